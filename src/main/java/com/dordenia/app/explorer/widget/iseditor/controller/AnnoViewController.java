/*
 * Handles action commands from the annotation view of an info snippet: an automatic key-phrase
 * scan, adding tags from an input map, and moving a tag to a new type. A scan takes its plain text
 * from the current editor. HTML editors give it directly. Office and PDF editors are read on the
 * Swing event thread, and their file is then converted to text. A scanned file path, when set,
 * overrides both. The key phrases become tags, and those already stored as global annotations are
 * marked. Tags that pass the model's filter are offered to the user; otherwise an alert is shown.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.anno.util.KeyPhraseCalc;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.AnnoViewProxy;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.converter.ConverterFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The controller for annoview of infosnippet.
 */
public class AnnoViewController implements ActionListener {

	private Logger log = OriLog.getLogger(AnnoViewController.class);
	
	/**
	 * The view of the annoview proxy. 
	 */
	private AnnoViewProxy viewProxy;
	/**
	 * Editor value read during a scan of an Office or PDF editor; only its path is used, and it is
	 * passed to the converter.
	 */
	private UnstruData dataPack;
	private CommonEditor nonStructEditor;
	/**
	 * When non-empty, the file at this path replaces the editor text as the scan source.
	 */
	private String scannedFilepath;
	/**
	 * Set to false before the editor read is queued and to true by the queued task, which lets the
	 * scanning thread wait for that read.
	 */
	private boolean saved = false;
	private UIAdapterUtil adapter;
	
	public AnnoViewController(AnnoViewProxy viewProxy) {
		this.viewProxy = viewProxy;
		this.adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * 标注视图的操作事件处理.
	 */
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// A scan runs only while there are fewer than 20 user tags; at 20 or more an alert is
		// shown instead.
		if(command.equals("AUTO_FULL_CONTEXT_SCAN")) {				
			//Process full context scan.
			if(checkCanAddTag()) {
				OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), 
						adapter.getLocalString("ISEditor_OCatTagPane_Tip_AnnoLimit"));
			} else {
				autoContextScan();
			}
		} else if(command.equals("ADD_ANNO_WITH_INPUT")) {
			// For this command the event source carries the data, a map of type names to the words
			// joined by ",".
			Map<String, StringBuilder> map = (Map<String, StringBuilder>)e.getSource();
			// The map is turned into tags for the current snippet and its template before they are
			// added to the annotation pane.
			viewProxy.getAnnoPane().addTags(OISEditorTool.transAnnoMap(
					map, viewProxy.getInfo(), viewProxy.getInfo().getIstemplate()));
		} else if(command.equals("UPDATE_ANNO_WITH_INPUT")) {
			// The map's "anno" entry holds an AnnoPair; the tag found under its previous type name
			// and word is moved to the pair's current type name.
			if(e.getSource() != null && e.getSource() instanceof Map) {
				Map<String, Object> data = (Map<String, Object>)e.getSource();
				Object obj = data.get("anno");
				if(obj != null && obj instanceof AnnoPair) {
					AnnoPair pair = (AnnoPair)obj;
					viewProxy.getAnnoPane().updateTagCat(
							viewProxy.getAnnoPane().getAnnoTag(pair.getTypePrevious().getShowName(), pair.getWord()),
							pair.getType().getShowName());
				}
			}
			
		}
	}

	/**
	 * Use keypharse to 扫描 anno item for infosnippet.
	 */
	@SuppressWarnings("unchecked")
	private void autoContextScan() {
		// Starts empty, so if no editor or scanned path gives text, the last branch shows the
		// no-annotation alert.
		String plainText = "";
		if(nonStructEditor != null) {
			if(nonStructEditor instanceof HtmlEditor) {
				plainText = ((HtmlEditor)nonStructEditor).getPlainText();
				
			} else if(nonStructEditor instanceof OfficeExcelEditor 
					|| nonStructEditor instanceof OfficePptEditor
					|| nonStructEditor instanceof OfficeWordEditor
					|| nonStructEditor instanceof PdfEditor) {
				try {
					saved = false;
					// Read the editor value on the event thread and wait for it.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dataPack = (UnstruData)nonStructEditor.getValue();
							saved = true;
						}});
					// Polls every 100 ms until the queued task has set saved; an interrupt is
					// logged and polling goes on.
					while(! saved)
						try { Thread.sleep(100); } 
						catch (InterruptedException ex) { log.error(OriLog.logStack(ex)); }
					// The text comes from the file at the editor value's path, not from the editor
					// component.
					plainText = ConverterFactory.getPlainText(dataPack.getPath());
				} catch (Throwable ex) {
					log.error(OriLog.logStack(ex));
				}
				
			} 
		}
		// Runs after the editor branch, so a scanned path overrides editor text; if conversion
		// fails the error is logged and the editor text is kept.
		if(scannedFilepath != null && ! scannedFilepath.isEmpty()) {
			try { plainText = ConverterFactory.getPlainText(scannedFilepath); } 
			catch (Throwable ex) {
				log.error(OriLog.logStack(ex));}
		}
		if(plainText!=null && !plainText.isEmpty()) {
			try {
				KeyPhraseCalc keyphrase = new KeyPhraseCalc();
				
				List<AnnoPair> keywords = keyphrase.fetchKeyPhrase(plainText);
				if(keywords != null && ! keywords.isEmpty()) {
					//clear auto scan tags first
					viewProxy.getAutoScanner().clearTags();
					
					//process keyword
					List<AnnoTag> tags = new ArrayList<AnnoTag>();
					AnnoTag annoTag = null;
					String cond = "";
					List<GlobalAnnotation> lookGlobalAnnotations = null;
					// Each key phrase becomes a user tag, and its type name and word form the
					// query against stored global annotations.
					for (AnnoPair keyword : keywords) {
						if(! keyword.getType().equals(AnnotationType.NONE)) {
						}
						
						annoTag = new AnnoTag(keyword.getType().getShowName(), keyword.getWord(), "user");
						annoTag.setAutoScan(false);
						// The word is escaped with sqlEscapeSingleQuote because it sits inside
						// single quotes in the condition.
						cond = "name='" + keyword.getType().getName() + "' and val='"
								+ DataStoreUtil.sqlEscapeSingleQuote(keyword.getWord()) + "'";
						lookGlobalAnnotations = OISEditorProcessor.lookGlobalAnnotations(cond,
								"", 0, 0);
						if(lookGlobalAnnotations != null && ! lookGlobalAnnotations.isEmpty()) {
							//有数据库记录则标黄
							annoTag.setMarked(true);
						}
						tags.add(annoTag);
					}
					
					// Only tags the model keeps are offered; if none remain, an information alert
					// replaces the result dialog.
					tags = viewProxy.getAnnoPane().getTagpane().getModel().filterAutoScanTags(tags);
					if(! tags.isEmpty()) {
						viewProxy.showHandleAutoScanTags(tags);
					} else {
						OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), 
								adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
								OConfirmFrame.ConfirmType.INFORMATION);
					}
				} else {
					OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), 
							adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
							OConfirmFrame.ConfirmType.INFORMATION);
				}
			} catch (Exception e) {
				// Any failure while finding or looking up key phrases is logged and reported with
				// the same no-annotation alert.
				log.error(OriLog.logStack(e));
				OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), 
						adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
						OConfirmFrame.ConfirmType.INFORMATION);
			}
		} else {
			OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), 
					adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"),
					OConfirmFrame.ConfirmType.INFORMATION);
		}
	}
	
	public CommonEditor getCommonEditor() {
		return nonStructEditor;
	}

	/**
	 * Must be set before a scan for the editor to supply text; with null, only a scanned path can.
	 */
	public void setCommonEditor(CommonEditor editor) {
		this.nonStructEditor = editor;
	}

	public String getScannedFilepath() {
		return scannedFilepath;
	}

	public void setScannedFilepath(String scannedFilepath) {
		this.scannedFilepath = scannedFilepath;
	}
	
	/**
	 * Check whether the user annotation limit has been reached.
	 */
	private boolean checkCanAddTag() {
		boolean ret = false;
		int size = viewProxy.getAnnoPane().getTagpane().getModel().getUserTags().size();
		// True means the limit has been reached: 20 user tags gives true, 19 gives false.
		if(size >= 20){
			ret = true;
		}
		return ret;
	}
}
