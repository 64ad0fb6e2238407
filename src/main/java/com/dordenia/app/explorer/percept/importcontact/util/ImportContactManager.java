/*
 * Runs the CSV contact import. It opens a file-selection dialog. When a choice is made, a
 * background thread copies any phone-sourced files into a per-instance temp directory behind a
 * cancellable waiting dialog, then parses the first path as CSV and turns the rows into
 * InfoSnippets with TransContactToIs. If snippets result, it opens an import editor with them;
 * otherwise it shows an alert. The import thread and the Swing event thread share the tempFiles
 * list and the stopLoad flag, which the waiting dialog's close hook sets and the copy loop reads,
 * and every UI step is posted through SwingUtilities.invokeLater.
 */
package com.dordenia.app.explorer.percept.importcontact.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.percept.importcontact.comp.CsvMatchAlertFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.SelectCsvFileFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ImportContactManager {
    public Logger log = OriLog.getLogger(ImportContactManager.class);
	private final UIAdapterUtil adapterUtil;
	private String percpath;
	private OBaseFrame parentFrame;
	private WaitingFrame waitingFrame;
	private String tempPath;
	private List<File> tempFiles;
	/**
	 * Written by the waiting dialog's close hook on the event thread and read by the import thread
	 * between copies, hence volatile.
	 */
	private volatile boolean stopLoad;
	
	public ImportContactManager(String percpath,OBaseFrame parentFrame){
		this.percpath = percpath;
		this.parentFrame = parentFrame;
		adapterUtil = UIAdapterUtil.getInstance();
		// One directory name per manager, e.g. "<tmpdir>/<millis at construction>", so repeated
		// imports through the same manager share it.
		tempPath = System.getProperty("java.io.tmpdir") + File.separator
				+ new Date().getTime();
		tempFiles = new ArrayList<File>();
		waitingFrame = new WaitingFrame(adapterUtil.getLocalString("Pips_Import_DialogWaiting"));
	}
	/**
	 * Runs on import failure and when the editor closes; the result of each delete is not checked,
	 * and the list is emptied afterwards either way.
	 */
	private void deleteTempFiles() {
		if (tempFiles.isEmpty()) {
			return;
		}
		for (Iterator<File> it = tempFiles.iterator(); it.hasNext();) {
			File file = it.next();
			file.delete();
		}
		tempFiles.clear();
	}
	/**
	 * With no parent the frame opens on its own; otherwise it is shown nested in the parent
	 * dialog.
	 */
	private void addInnerFrame(OBaseFrame innerFrame) { 
		if (parentFrame == null) {
			innerFrame.open();
		} else {  
			OISEditorTool.showDialogInDialog(parentFrame, innerFrame); 
		} 
	}
	private void nullSelectedAlert(String title, String message) {
		OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame",
				message) {
		};
		addInnerFrame(alertdialog); 
	} 
	// 缓存文件到本地临时目录 返回是否成功
	private boolean createTempFiles(final Thread thread, List<FileItem> fileItems,
			List<String> pathList) {
		// Reset for each run so that a cancel from an earlier import does not abort this one.
		stopLoad = false;
		File tempfile = null;
		List<String> filePathes = new ArrayList<String>();
		List<FileItem> phoneItems = new ArrayList<FileItem>();
		boolean hasPhonefile = false, hasException = false;
		boolean successful = true;
		FileItemManager manager = new FileItemManager();
		for (Iterator<FileItem> it = fileItems.iterator(); it.hasNext();) {
			FileItem fileItem = it.next(); 
			if (fileItem.getSource().equals(DataSource.Phone)) {   
				// The cancel hook is installed and the waiting dialog shown only for the first
				// phone item; hasPhonefile then stays true for the rest of the loop.
				if ((waitingFrame != null) && (!hasPhonefile)) {
					addListenerToWaitingFrame(thread);
					addInnerFrame(waitingFrame);
				}
				hasPhonefile = true;   
				// Phone files are copied one at a time so stopLoad is checked before each copy.
				phoneItems.clear();
				phoneItems.add(fileItem);
				try {                    
					if (!stopLoad) { 
						filePathes = manager.copyFilesFromDevice(phoneItems,
								tempPath);
						// 复制文件返回的localPath只有一个String对应一个phone文件
						if ((filePathes != null && !filePathes.isEmpty())
								&& (filePathes.get(0) != null && !filePathes
										.get(0).isEmpty())) { 
							// Only the first returned path is used, one local file per phone item.
							tempfile = new File(filePathes.get(0)); 
							tempFiles.add(tempfile);
							pathList.add(tempfile.getPath());
						}
					} else {
						// 已经关闭窗口
						return false;
					}  
				} catch (Exception e) {
					// The first failing copy abandons the whole batch; pathList is emptied so the
					// size check below also fails.
					hasException = true;
					successful = false;
					pathList.clear();
					log.error(e);
					break;
				}
			} else if (fileItem.getSource().equals(DataSource.System)) {
				// System files are read in place and are not recorded in tempFiles, so they are
				// never deleted.
				pathList.add(fileItem.getPath());
			}
		}

		// Every item must yield exactly one path. For example, 3 items where one phone copy
		// returns an empty list give 2 paths, so the batch fails; an item of any other source is
		// counted the same way.
		if (pathList.size() != fileItems.size()) {
			successful = false;
		}
		// Cancelled: return without an alert, since the waiting dialog is already closing.
		if (stopLoad) {
			return false;
		}
		if (!successful) {
			// The alert is shown only when phone files were involved; a pure System batch fails
			// silently.
			if (hasPhonefile) {
				normalCloseWaitingFrame();
				nullSelectedAlert(
					adapterUtil.getGlobalString("Global_Title_Alert"),
					adapterUtil.getGlobalString("Widget_FileList_FileAlert"));
			}  
			pathList.clear(); 
		} else {
			if (hasPhonefile) {
				normalCloseWaitingFrame();
			}
		}
		return successful;
	}
	/**
	 * Replaces the cancel hook with a no-op before closing, so a normal close does not set
	 * stopLoad.
	 */
	private void normalCloseWaitingFrame() {
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
			public void doBeforeClose() {

			} 
			public void doAfterClose() {

			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);  
		waitingFrame.close();
	}
	/**
	 * Existing No-button listeners are removed first so repeated imports don't stack handlers.
	 * Closing the dialog, by No or otherwise, runs doBeforeClose, which sets stopLoad; the thread
	 * itself is only logged.
	 */
	private void addListenerToWaitingFrame(final Thread thread) {
		ActionListener[] actionListeners = waitingFrame.getBtnNo().getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			waitingFrame.getBtnNo().removeActionListener(actionListeners[i]);
		}
		waitingFrame.getBtnNo().addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();
			}
		}); 
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {   
			public void doBeforeClose() {
				stopLoad = true;
				log.info("thread.stop —" + thread);
			} 
			public void doAfterClose() {
				  
			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
	}
	public void startImport() {
		try{
			log.info("imporContactFromCSV start");
			// chooseFileCompleted is the callback that receives the chosen files.
			SelectCsvFileFrame selectCsvFileFrame = new SelectCsvFileFrame() { 
				public void chooseFileCompleted(List<FileItem> files) { 
					final Thread importThread = new Thread() {
						@Override
						public void run() {
							// Inside the thread, showWaiting and close resolve to the selection
							// frame, since neither Thread nor this manager declares them.
							SwingUtilities.invokeLater(()->{
								showWaiting();
							}); 
							List<String> filePathes = new ArrayList<String>();
							// Passes this thread so the cancel hook can name it in the log.
							boolean result = createTempFiles(this, files,
									filePathes);
							if (!result) {
								// 说明已经关闭窗口或者copy文件异常
								deleteTempFiles();
								return;
							}  
							try {
								// Only the first selected file is parsed. An empty selection
								// passes createTempFiles, then get(0) throws and the catch shows
								// the format alert.
								String filename = filePathes.get(0);
								List<EmailCsvEntity> entities = null;
								List<InfoSnippet> infoSnippets = null;
								// null and empty results are told apart further down to choose the
								// alert text.
								entities = CsvUtil.readeCsv(filename);
								boolean isSuc = true; 
								if (entities != null && !entities.isEmpty()) {
									 
									infoSnippets = TransContactToIs.contactToIS(
											percpath, "", entities);
									if (infoSnippets != null
											&& !infoSnippets.isEmpty()) { 
										final OISEditorFactory factory = new OISEditorFactory();
										Map<String, Object> initdata = new HashMap<String, Object>();
										initdata.put("switchpath", percpath);
										initdata.put(
												"param_showcontinuebutton",
												true);
										initdata.put("infosnippets",
												infoSnippets); 
										final ONormalFrame editor = factory.createOISEditor(
										OISEditorFactory.OISEditorType.IMPORT_INFO,
												initdata); 
										// Temp files must outlive the import until the editor
										// closes, so they are deleted from its close event here
										// rather than in this thread.
										factory.getOISEditorView()
												.addISEditorListener(
														new ISEditorListener() {
															public void fireISEditorChanged(
																	ISEditorEvent editorEvent) {
																// 编辑器事件类型3时清理临时文件
																if (editorEvent.getType() == ISEditorEvent.ISEDITOR_CLOSE) { 
																	deleteTempFiles(); 
																} 
															}
														});
										SwingUtilities.invokeLater(()->{
											log.info("open editor,editor="+editor);
											close();
											addInnerFrame(editor);	
										});
									} else {
										isSuc = false;
									}
								} else {
									isSuc = false;
								} 

								if (!isSuc) {
									// null entities give the format-mismatch text. An empty list,
									// or rows that produced no snippets, give the no-contact text.
									String msg = entities == null ? adapterUtil
											.getLocalString("Pips_ImportContact_ImportCSV_Tip_FormatNotMatch") : adapterUtil
											.getLocalString("Pips_ImportContact_ImportCSV_Tip_NoContact");
									SwingUtilities.invokeLater(()-> {
										close();
										CsvMatchAlertFrame alertFrame = new CsvMatchAlertFrame(
												adapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
												"", msg);
										alertFrame.setSize(
												adapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_WIDTH"),
												adapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_HEIGHT"));
										addInnerFrame(alertFrame);
									});
								}
								
							} catch (Exception ex) { 
								log.error(OriLog.logStack(ex));
								deleteTempFiles();
								SwingUtilities.invokeLater(()-> {
									close();
									nullSelectedAlert(
										adapterUtil.getGlobalString("Global_Title_Alert"),
										adapterUtil.getLocalString("Pips_ImportContact_ImportCSV_Tip_FormatNotMatch"));
								});
							}
						}
					};
					importThread.setName("imporContactFromCSV");
					importThread.start();
				}
			}; 
			selectCsvFileFrame.setSize(adapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_WIDTH"),
					adapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_HEIGHT"));
			
			addInnerFrame(selectCsvFileFrame);	 
			log.info("imporContactFromCSV end");
		}catch(Exception ex){
			log.error(OriLog.logStack(ex));
		} 
	}

}
