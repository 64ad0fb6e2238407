/*
 * Drives the import panel: it handles the panel's button commands, drag-and-drop, combo and node
 * selection, and explorer events, and feeds the chosen files into the import main frame. Files
 * picked in the local file window are checked by extension, then gathered on a background thread.
 * Phone items are copied into a fresh temp folder while a waiting frame lets the user cancel
 * through the volatile stopLoad flag. On "ok" the import editor opens directly for one file, or
 * through a frame that picks single, sequence or version import for several. The shared system
 * properties "istoolimportstartsave" and "istoolimportsaving" are set while those frames are open
 * or saving, and setMainframe must be called before "add_file" or "ok", since both dereference
 * mainframe.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.toolimport.ToolImportMainFrame;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.comp.InfoImportPanel;
import com.dordenia.app.explorer.widget.toolimport.model.InfoImportModel;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectEvent;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * One instance serves as action, drag-and-drop, change and item listener for the panel, and also
 * listens for node selection and explorer events, so its fields are shared by all those callbacks
 * and by the import thread.
 */
public class InfoImportController implements ActionListener, PercnodeSelectListener, ExplorerListener, DropTargetListener, ChangeListener, ItemListener {

	private static Logger				logger				= OriLog.getLogger(InfoImportController.class.getName());

	private InfoImportPanel view;
	private InfoImportModel model;
	private ToolImportMainFrame mainframe;
	private UIAdapterUtil uIAdapterUtil;
	private OLocalSelectFilesWindow imLocalFileWindow; // 选择文件窗口
	/**
	 * Collects every file copied from a phone, across runs; a failed or cancelled run takes its
	 * own additions back out, and deleteTempFiles removes the rest from disk.
	 */
	private List<File> tempFiles; // 临时文件
	/**
	 * Reset on each copy run to the system temp directory, a separator and the current time in
	 * epoch milliseconds, so each run copies into a new folder.
	 */
	private String tempPath; // 临时文件夹路径

	/**
	 * Created once in the constructor and reused by every run; it is shown only when a phone item
	 * is copied.
	 */
	private WaitingFrame waitingFrame;
	/**
	 * Written by the waiting frame's close hook and read by the copy thread, hence volatile; each
	 * copy run resets it to false at its start.
	 */
	private volatile boolean stopLoad; // 判断是否停止加载文件
	/**
	 * Set by the file window's completion callback just before the copy thread starts, and read by
	 * createTempFiles on that thread.
	 */
	private List<FileItem> fileItems;

	public InfoImportController(InfoImportPanel view, InfoImportModel model) {
		this.view = view;
		this.model = model;

		this.uIAdapterUtil = UIAdapterUtil.getInstance();

		tempFiles = new ArrayList<File>();

		waitingFrame = new WaitingFrame(uIAdapterUtil.getLocalString("Pips_Import_DialogWaiting"));
		try {
			// The waiting frame starts closed, so it stays hidden until a phone copy begins; a
			// veto is only logged.
			waitingFrame.setClosed(true);
		} catch (PropertyVetoException e1) {
			logger.error(OriLog.logStack(e1));
		}
	}

	public ToolImportMainFrame getMainframe ( ) {
	
		return mainframe;
	}

	public void setMainframe (ToolImportMainFrame mainframe) {
	
		this.mainframe = mainframe;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		if (cmd.equals("ok")) {

			// A false value from the view stops the "ok" command before any check or import.
			if (view.getValue() == false) {
				return;
			}
			// When "ispercnodeupdating" is set to true, the import is refused with a warning; when
			// the property is missing, the import goes on.
			final Object property = DordeniaSystem.getInstance().getProperty("ispercnodeupdating");
			if (property != null && (boolean) property) {
				ToolImportUtil.showToolAlertFrame(
					String.format(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_ImportErr"),
						UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_ImportErr_PercnodeUpdating")),
					OConfirmFrame.ConfirmType.WARN);
				return;
			}
			// The cache update runs on its own thread, so the editor opens without waiting for it.
			updatePercpath();
			// Two or more listed files go through the choose frame; one file, or none, opens the
			// editor directly, and with none getListFilePath yields an empty list.
			if (model.getListFile().size() > 1) {
				showChooseImportWayFrame();
			} else {
				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));

				InfoSource source = new InfoSource();
				source.setSrcType(1);
				initdata.put("source", source);
				/* 导入源文件 */
				initdata.put("filepath", getListFilePath(model.getListFile()));

				initdata.put("openExplorerApp", true);
				showImportDialog(initdata);
			}
		} else if (cmd.equals("cancel")) {
			// Cancel only clears the panel's file list; temp files are left in place.
			view.clearFileList();
			
        } else if (cmd.equals("changerow")) {
            view.setButtonState();
        } else if (cmd.equals("add_file")) {
            addFiles();
		} else if (cmd.equals("Import_SelecetFile_Next")) { // 选择文件的下一步
			List<FileItem> files = imLocalFileWindow.getSelectedFiles();

			String fileNames = "";
			String filename = "";
			for (FileItem file : files) {
				filename = file.getName();
				// Keeps the text after the last backslash; a name with no backslash is kept whole,
				// since lastIndexOf gives -1 and +1 makes the start 0.
				filename = filename.substring(filename.lastIndexOf("\\") + 1);
				fileNames += "," + filename;
			}
			List<String> canImportFiles = new ArrayList<String>();
			List<String> notImportFiles = new ArrayList<String>();
			String message;
			for (FileItem file : files) {
				filename = file.getName();
				filename = filename.substring(filename.lastIndexOf("\\") + 1);
				// Lower-cased text after the last dot, e.g. "Scan.PNG" gives "png"; a name with no
				// dot uses the whole name as its type.
				String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
				type = type.toLowerCase();
				if (model.getAllDataFormat().contains(type)) {
					canImportFiles.add(filename);
				} else {
					notImportFiles.add(filename);
				}
			}

			// Any unsupported file keeps the window open behind a warning that lists the distinct
			// unsupported extensions; only when every file passes is the window closed and
			// COMPLETE fired, which runs the listener added in addFiles.
			if (files.size() == 1 && !notImportFiles.isEmpty()) {
				message = String.format(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),
					getFileDformat(notImportFiles));
				nullSelectedAlert(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"),
					message, imLocalFileWindow);
			} else if (files.size() != 1 && !notImportFiles.isEmpty()) {
				message = String.format(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),
					getFileDformat(notImportFiles));

				nullSelectedAlert(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"),
					message, imLocalFileWindow);
			} else {
				imLocalFileWindow.close();
				imLocalFileWindow.notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
			}
		} else if (cmd.equals("change_path")) {

			// Flips visibility from the model's current flag; if the model then reports the list
			// as shown, a "max_import" action is fired on the view.
			view.setShowPercnodeList(!model.isShowPercnodeList());
			if (model.isShowPercnodeList()) {
				view.fireActionPerformed(new ActionEvent(this, 0, "max_import"));
			}
		} else if (cmd.equals("ShowNodeHistory")) {

			view.refreshComboPercnode();
		}
	}

	/**
	 * Opens a warning alert under the given frame's class, shown in a window, and passes that
	 * frame to the alert's lockFrame.
	 */
	private void nullSelectedAlert(String title, String message, OBaseFrame frame) {

		OAlertFrame alertdialog = new OAlertFrame(title, frame.getFrameClass(), message, OConfirmFrame.ConfirmType.WARN);
		alertdialog.setShowInWindow(true);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}

	/**
	 * Builds a new file window on each call, using mainframe's icon and class, so mainframe must
	 * already be set.
	 */
	private void addFiles ( ) {

		imLocalFileWindow = new OLocalSelectFilesWindow(
			uIAdapterUtil.getLocalString("Pips_ImExport_SelectFile"),
			uIAdapterUtil.getLocalString("Pips_ImExport_ImFileNameLabel"),
			false, null, null,
			uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
			OLocalSelectFilesWindow.ChooseDataType.FILE, false, "", true, true);

		imLocalFileWindow
			.setShowInWindow(true);
		imLocalFileWindow.setIconifiable(false);
		imLocalFileWindow.setHasIconBgColor(false);
		imLocalFileWindow
			.setFrameIcon(mainframe.getFrameIcon());
		imLocalFileWindow.setFrameClass(mainframe
			.getFrameClass());
		// The window's own handler is removed so that OK no longer completes the window directly;
		// completion now waits for the check in actionPerformed.
		imLocalFileWindow.getBtnOK().removeActionListener(imLocalFileWindow);
		imLocalFileWindow.getBtnOK().setActionCommand("Import_SelecetFile_Next");
		imLocalFileWindow.getBtnOK().addActionListener(this);

		imLocalFileWindow
			.addWindowListener(new OLocalSelectFilesWindowListener() {
				@Override
				public void actionCompleted (OLocalSelectFilesWindowEvent olsfwe) {

					// The chosen items are stored before the copy thread starts, because that
					// thread reads fileItems.
					fileItems = olsfwe.getFiles();
					showImportDialog();
				}
			});
		imLocalFileWindow.open();
		imLocalFileWindow
			.lockFrame(mainframe);
	}

	/**
	 * Returns the distinct extensions in first-seen order, comma-joined and with case kept; e.g.
	 * ["a.txt", "b.TXT", "c.txt"] gives "txt,TXT".
	 */
	private String getFileDformat (List<String> files) {

		StringBuilder builder = new StringBuilder();
		List<String> dformats = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".") + 1, file.length());
			if (!dformats.contains(dformat)) {
				dformats.add(dformat);
			}
		}
		for (int i = 0; i < dformats.size(); i++) {
			builder.append(dformats.get(i));
			if (i != dformats.size() - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Copies on a background thread. On failure or cancel, the files this run added to tempFiles
	 * are deleted and removed from the list; those kept from earlier runs stay.
	 */
	private void showImportDialog(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// Size before this run; the sublist taken from here covers only the copies this
				// run added.
				int start = tempFiles.size();
				boolean result = createTempFiles(this);
				if(result == false){
					// subList is a view, so clearing it also removes those entries from tempFiles
					// itself.
					List<File> added = tempFiles.subList(start, tempFiles.size());
					Iterator<File> ite = added.iterator();
					while(ite.hasNext()){
						File file = ite.next();
						file.delete();
					}
					added.clear();
					return ;
				}
			}
		};
		thread.setName("importFiles");
		thread.start();
	}

	/**
	 * Walks fileItems: phone items are copied one at a time into tempPath, system items are used
	 * as they are, and items from any other source add no path, so the counts no longer match and
	 * the run fails. E.g. three items where one phone copy returns an empty list leave pathList at
	 * 2, not 3, so the result is false.
	 */
	private boolean createTempFiles ( Thread thread) {

		logger.info("createTempFiles start");
		stopLoad = false;
		FileItemManager manager = new FileItemManager();
		tempPath = System.getProperty("java.io.tmpdir") + File.separator + new Date().getTime();

		List<File> pathList = new ArrayList<File>();
		File tempfile = null;
		List<String> filePathes = new ArrayList<String>();

		List<FileItem> phoneItems = new ArrayList<FileItem>();

		boolean hasPhonefile = false;
		boolean hasException = false;
		boolean successful = true;
		Iterator<FileItem> it = fileItems.iterator();
		while (it.hasNext()) {
			FileItem fileItem = it.next();
			if (fileItem.getSource().equals(DataSource.Phone)) {
				// The waiting frame is opened and bound to this run's cancel hook only for the
				// first phone item of the run.
				if(waitingFrame !=null && hasPhonefile ==false){
					addListenerToWaitingFrame(thread);
					waitingFrame.open();
					try {
						waitingFrame.setClosed(false);
					} catch (PropertyVetoException e) {
						logger.error(OriLog.logStack(e));
					}
				}
				hasPhonefile = true;
				// Reused as a one-element list, so each copy call handles a single item.
				phoneItems.clear();
				phoneItems.add(fileItem);
				try {
					// Cancel is checked only before each copy; a cancel made during a copy is seen
					// at the next item or after the loop.
					if(!stopLoad){
						filePathes = manager.copyFilesFromDevice(phoneItems, tempPath);
					}else{
						return false;
					}
				} catch (Exception e) {
					// A copy exception ends the loop at once and marks the run as failed.
					logger.error(OriLog.logStack(e));
					successful = false;
					hasException = true;
					break;
				}
				// Only the first returned path is used, and only when it is non-null and
				// non-empty.
				if (filePathes != null && !filePathes.isEmpty() 
						&& filePathes.get(0) != null && !filePathes.get(0).isEmpty()) {
					tempfile = new File(filePathes.get(0));

					tempFiles.add(tempfile);
					pathList.add(tempfile);
				}
			} else if (fileItem.getSource().equals(DataSource.System)) {
				pathList.add(fileItem.getFile());
			}
		}

		if (pathList.size() != fileItems.size()) {
			successful = false;
		}
		// On failure an alert is shown only if a phone item was involved; failures with system
		// items alone are only logged.
		if(!successful){
			logger.info(" createTempFiles failed");
			if(hasPhonefile){
				// Closing through normalCloseWaitingFrame swaps in an empty executor, so this
				// close does not set stopLoad.
				normalCloseWaitingFrame();				
				OAlertFrame alertdialog = new OAlertFrame(
						uIAdapterUtil.getGlobalString("Global_Title_Alert"), mainframe.getFrameClass(),
						uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert")) {
					
				};
				alertdialog.setShowInWindow(true);
				alertdialog.open();
				logger.info("hasPhonefile createTempFiles failed");
			}
		}else{
			if(hasPhonefile){
				normalCloseWaitingFrame();			
			}
		}
		// A cancel seen after the loop still returns false, so the caller deletes this run's
		// copies even if all of them succeeded.
		if(stopLoad){
			return false;
		}
		if(successful){
			// Only a fully successful run hands its paths, copies and system files alike, to the
			// main frame.
			ToolImportManager.getInstance().getMainframe().addFiles(pathList);
		}
		return successful;
	}

	private void normalCloseWaitingFrame(){
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {

			}

			@Override
			public void doAfterClose() {

			}
		};
		// The empty executor replaces the cancel hook before closing, so a normal close does not
		// count as a cancel.
		waitingFrame.setFrameExecuter(frameExecuter);
		waitingFrame.close();
	}
	
	private void addListenerToWaitingFrame(final Thread thread){
		
		// Existing No-button listeners are stripped first, so repeated runs do not stack handlers
		// on the shared frame.
		ActionListener[] actionListeners = waitingFrame.getBtnNo().getActionListeners();
		for(int i =0 ; i<actionListeners.length ; i++){
			ActionListener actionListener = actionListeners[i];
			waitingFrame.getBtnNo().removeActionListener(actionListener);
		}

		waitingFrame.getBtnNo().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {

				waitingFrame.close();
			}
		});
		// Any close that goes through this executor, including the one from the No button, sets
		// stopLoad; the thread is used only in the log line.
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {
				stopLoad =true;
				logger.info("thread.stop(),stopLoad=true"+thread);
			}

			@Override
			public void doAfterClose() {
			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
	}

	private void updatePercpath() {

		Thread thread = new Thread() {
			public void run ( ) {

				// The model's node is read when the thread runs, not when it is started.
				ExplorerCache.getInstance().updateByOKclick(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
			}

		};

		thread.setName("UpdatePercPathUsageThread");
		thread.start();
	}

	private List<String> getListFilePath(List<File> listFile) {

		List<String> ret = new ArrayList<String>();
		// A null or empty list gives an empty result; otherwise the absolute paths are returned in
		// list order.
		if (listFile == null || listFile.isEmpty()) {
			return ret;
		}
		for (int i = 0; i < listFile.size(); i++) {
			ret.add(listFile.get(i).getAbsolutePath());
		}
		return ret;
	}

	private void showChooseImportWayFrame() {

		OISEditorFactory.OISEditorType type = OISEditorFactory.OISEditorType.IMPORT;
		ChooseImportWayFrame chooseImportWayFrame = new ChooseImportWayFrame(true, true, true, type) {
			public void close ( ) {

				super.close();
				// Closing the choose frame clears the flag set after it opened.
				DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
			}

			@Override
			public boolean checkGroupName(String groupName) {
				// Checks the name against the selected node's id as a whole-create conflict; on a
				// clash it shows the same-name tip and refuses the name.
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
				mapdata.put("percpath",model.getPercnode().getId());
				mapdata.put("localtitle", groupName);
				ConflictResolutionEx conflict =new ConflictResolutionEx(mapdata);
				conflict.startcheck();		
				if( conflict.isConflict() ){		
					setCheckTip(model.getAdapter().getLocalString("Pips_Group_SameName"));
					return false;
				}
				return true;
			}

			@Override
			public void btnImportClick() {

				super.btnImportClick();
				int importType = getImportType();

				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));

				InfoSource source = new InfoSource();
				source.setSrcType(1);
				initdata.put("source", source);

				// Type 0 sets "singleimport"; type 1 sets "sequenceimport" with the group name;
				// any other value sets "versionimport" with the group name.
				if (importType == 0) {
					initdata.put("singleimport", true);
				} else if (importType == 1) {
					initdata.put("sequenceimport", true);
					initdata.put("sergroupname", getGroupName());
				} else {
					initdata.put("versionimport", true);
					initdata.put("vergroupname", getGroupName());
				}

				/* 导入源文件 */
				initdata.put("filepath", getListFilePath(model.getListFile()));

				initdata.put("openExplorerApp", true);
				showImportDialog(initdata);
			}

		};

		chooseImportWayFrame
			.setGroupName(OFileTool.getFileNameNoEx(model.getListFile().get(0).getName()));
		chooseImportWayFrame.setFrameIcon(new ImageIcon(model.getAdapter()
			.getLocalImage("/explorer/logo/pips.png")));
		chooseImportWayFrame.setShowInWindow(true);
		// The Yes button is hidden, so import goes through btnImportClick.
		chooseImportWayFrame.getBtnYes().setVisible(false);
		chooseImportWayFrame.open();
		chooseImportWayFrame.lockFrame(mainframe);
		DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);
	}

	private void showImportDialog(Map<String, Object> initdata) {

		final OISEditorFactory factory = new OISEditorFactory();

		// The editor's view and parent model are read through the factory after creation to attach
		// the listeners below.
		OISEditor isditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
		factory.getOISEditorView().addISEditorListener(new ISEditorListener() {

			@Override
			public void fireISEditorChanged (ISEditorEvent editorEvent) {

				// Closing the editor clears both save flags.
				if (editorEvent.getType() == ISEditorEvent.ISEDITOR_CLOSE) {
					DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
					DordeniaSystem.getInstance().putProperty("istoolimportsaving", false);
				} else if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
					// On an explorer update the file list is cleared, and success is reported only
					// when no file failed and the editor is not opening the explorer.
					view.clearFileList();
					OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView()
						.getParentModel();
					List<String> listErrorFilepath = importmodel.getListErrorFilepath();
					if ((listErrorFilepath == null || listErrorFilepath.isEmpty()) && !importmodel.isOpenExplorer()) {
						ToolImportUtil.showToolAlertFrame(UIAdapterUtil.getInstance().getLocalString(
							"ToolImportMainFrame_Tip_SaveSuccess"), OConfirmFrame.ConfirmType.OK);
					}
				}
			}

		});

		factory.getOISEditorView().getParentModel().addISEditorModelChangeListener(new ISEditorModelChangeListener() {

			@Override
			public void fireISEditorModelChanged (ISEditorModelChangeEvent modelChangeEvent) {

				// Change types -1 and 6 set the saving flag; type 10 with error paths trims the
				// file list down to the failed files.
				if (modelChangeEvent.getChangeType() == -1) {
					DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
				} else if (modelChangeEvent.getChangeType() == 6) {
					DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
				} else if (modelChangeEvent.getChangeType() == 10) {
					OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView()
						.getParentModel();
					List<String> listErrorFilepath = importmodel.getListErrorFilepath();
					if (listErrorFilepath != null && !listErrorFilepath.isEmpty()) {
						handleFileList(listErrorFilepath);
					}
				}
			}

		});
		isditor.setShowInWindow(true);
		isditor.open();
		isditor.lockFrame(mainframe);
		// Set after the editor opens; the close event clears it again.
		DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);

	}

	/**
	 * Removes every listed file whose absolute path is not among the errors, so only failed files
	 * stay listed. E.g. files A, B and C with errors [B] remove the rows for A and C.
	 */
	private void handleFileList(List<String> listErrorFilepath) {

		List<File> listFile = model.getListFile();
		List<File> delFile = new ArrayList<File>();
		for (int i = 0; i < listFile.size(); i++) {
			if (!listErrorFilepath.contains(listFile.get(i).getAbsolutePath())) {
				delFile.add(listFile.get(i));
			}
		}
		if (delFile.isEmpty()) {
			return;
		}
		for (int i = 0; i < delFile.size(); i++) {
			view.getFileTablePane().removeRow(delFile.get(i));
		}
	}

	@Override
	public void percnodeSelected(PercnodeSelectEvent event) {

		Percnode value = event.getValue();
		// A null selection is ignored and the current node is kept.
		if (value == null) {
			return;
		}

		model.setPercnode(value);

		view.setSelectPercnode(value);
	
	}

	@Override
	public void explorerStateChanged(ExplorerEvent e) {

		// Only event types 3, 4 and 5 reload the node list.
		if (e.getEventType() == 3 || e.getEventType() == 5
			|| e.getEventType() == 4) {
			view.refreshPercnodeList();
		}
	}

	/**
	 * Deletes every recorded temp file from disk, ignoring the result of each delete; the list
	 * keeps its entries.
	 */
	public void deleteTempFiles() {

		if (tempFiles == null || tempFiles.isEmpty()) {
			return;
		}
		Iterator<File> it = tempFiles.iterator();
		while (it.hasNext()) {
			File file = it.next();
			file.delete();
		}
	}

	/**
	 * DragAndDrop：
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// The drop tip is hidden both when the drag leaves and when it drops.
		if (view.getTipIcon().isVisible()) {
			view.getTipIcon().setVisible(false);
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (view.getTipIcon().isVisible()) {
			view.getTipIcon().setVisible(false);
		}
		try {
			// Only file lists are accepted, as copy or move. Dropped files skip the type check
			// made for picked files, and any failure is logged and reported to the drag source.
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				// The file list is cast without a check; an empty or null list ends the drop as
				// failed.
				List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				if (files == null || files.isEmpty()) {
					dtde.dropComplete(false);
					return;
				}
				ToolImportManager.getInstance().getMainframe().addFiles(files);
				dtde.dropComplete(true);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			dtde.dropComplete(false);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Each change event triggers a revalidate and repaint of the view.
		view.revalidate();
		view.repaint();
	}
	
	/**
	 * 当选择要导入节点时 ，需更新选择导入节点路径
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A null combo selection, or the node already in the model (same id), changes nothing;
		// otherwise the model's node and the path pane's default path are updated.
		Percnode comboSelectPercnode = view.getComboSelectPercnode();
		if(comboSelectPercnode == null){
			return ;
		}
		if(model.getPercnode()!=null && model.getPercnode().getId().equals(comboSelectPercnode.getId())){
			return ;
		}
		model.setPercnode(comboSelectPercnode);
		view.getListPathPane().setDefaultPath(PercNodeHelper.getLifePath(comboSelectPercnode.getFullPathList()));
		
	}

}
