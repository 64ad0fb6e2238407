/*
 * Handles input for a read-only editor page. An "openfile" custom event opens the named file in a
 * new read-only editor, or reactivates the one already cached for that path. Fold events record in
 * the model which side is folded. The PROP, USAGE and TRACE commands show one tab of a "more"
 * frame. OISEditorCache keeps one component per key, either a file path or the model's id plus "
 * more". Call setPage and setModel before any event arrives, because the handlers dereference
 * both.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class OISEditorReadOnlyController implements ActionListener, CustomChangeListener, HorizontalFolderListener {
	private Logger	log	= OriLog.getLogger(OISEditorReadOnlyController.class);

	private OISEditorReadOnlyPanel		page;

	private OISEditorReadOnlyModel		model;

	private ONormalFrame				moreFrame;

	/**
	 * @return the model
	 */
	public OISEditorReadOnlyModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(OISEditorReadOnlyModel model) {
		this.model = model;
	}

	public OISEditorReadOnlyPanel getPage() {
		return page;
	}

	public void setPage(OISEditorReadOnlyPanel page) {
		this.page = page;
	}

	@Override
	public void customStateChanged(CustomChangeEvent event) {
		String changeType = event.getChangeType();
		if (changeType == null || changeType.isEmpty()) {
			return;
		}
		Map<String, Object> data = event.getData();
		if (changeType.equals("openfile")) {
			// Needs a "filepath" entry in the event data. The file type is looked up from the
			// extension, and a null result shows an alert instead of opening anything.
			String filepath = data.get("filepath").toString();
			String extensionName = OFileTool.getExtensionName(filepath);
			String filetype = FileHelper.getFileTypeByName(extensionName);
			if (filetype == null) {
				OISEditorTool.showAlertFrame(page, "暂不支持该格式文件的打开！");
			} else {
				File fileOpen = new File(filepath);
				JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
				if (compFromCache == null) {
					Map<String, Object> initdata = new HashMap<String, Object>();
					initdata.put("filetype", filetype);
					initdata.put("filepath", filepath);
					// The frame title is the bare file name plus the read-only marker.
					initdata.put("containerTitle", fileOpen.getName() + " (只读)");

					OISEditorFactory editorFactory = new OISEditorFactory();
					OISEditor editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY, initdata);
					if (editor != null) {
						OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
						// In both branches, any frame from the parent's getAntiSelectFrame is
						// closed before the target editor is opened or activated.
						OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
						if (lockFrame != null) {
							lockFrame.close();
						}
						editor.open(2);
						// Caching under the file path makes a second open of the same path
						// activate this editor instead of creating another.
						OISEditorCache.putCompToCache(filepath, editor);
					}
				} else {
					OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
					OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
					if (lockFrame != null) {
						lockFrame.close();
					}
					// A cache entry keyed by a file path is expected to be an OISEditor.
					OISEditor editor = (OISEditor) compFromCache;
					editor.active();
				}
			}
		}
	}

	@Override
	public void hironzontalFolded(HorizontalFolderEvent e) {
		model.setRight(e.isRight());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		JComponent comp = null;
		if (e.getSource() instanceof JComponent) {
			comp = (JComponent) e.getSource();
		}
		// These branches need a JComponent source. It shows a wait cursor while the frame is
		// built, and setting null afterwards makes it use its parent's cursor again.
		if (command.equals("PROP"))// 属性
		{
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
			comp.setCursor(null);
		} else if (command.equals("USAGE"))// 使用
		{
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
			comp.setCursor(null);
		} else if (command.equals("TRACE"))// 追溯
		{
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
			comp.setCursor(null);
		}
	}

	public void showMoreTabFrame(final OISTabMoreModel.MoreTabCode code) {
		// For example, a model id of 42 gives the cache key "42 more".
		final String frameId = String.format("%s more", this.model.getIsid());
		JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
		if (compFromCache != null) {
			try {
				ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
				Component[] components = cacheFrame.getWorkpane().getComponents();
				// Only the first OISTabMorePanel in the cached frame's work pane is switched to
				// the requested tab.
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof OISTabMorePanel) {
						OISTabMorePanel workpane = (OISTabMorePanel) components[i];
						workpane.showItemByCode(code);
						break;
					}
				}
				cacheFrame.toFront();
				cacheFrame.setSelected(true);
				return;
			} catch (PropertyVetoException e) {
				log.error(OriLog.logStack(e));
			}
		}
		// Closing the frame removes its cache entry, so the next request builds a fresh frame
		// instead of reusing a closed one.
		moreFrame = new OISEditorMoreFrame() {
			public void doDefaultCloseAction() {
				super.doDefaultCloseAction();
				OISEditorCache.removeCompFromCache(frameId);
			}
		};
		// The panel gets the requested tab code, the model's info snippet, the page and the
		// model's node flag. Its title call then renames the frame to match that tab.
		OISTabMorePanel morePanel = new OISTabMorePanel(code, this.model.getInfoSnippet(), page, this.model.getPercnode());
		moreFrame.setWorkPane(morePanel);
		morePanel.chengeParentFrameTitle(code);
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
		moreFrame.setFrameOwner(parentFrame);
		OISEditorCache.putCompToCache(frameId, moreFrame);
		moreFrame.open();
	}
}
