/*
 * Routes requests, each passed as an Object[] argument array, to the explorer and messaging UI. It
 * locates nodes, restores a file into a chosen node, starts the import and new-info shortcuts and
 * controls tool import. It also posts init-info notices, starts data sync, shows transmitted
 * messages, opens commu rooms and runs contact import and image selection. Several entry points
 * start the "OriExplorer" application through OAppManager before they use the percept frame. The
 * static newMessageFrame and alertFrame fields are shared by all instances and reset to null by
 * their close executers. Many entry points catch exceptions and log them instead of throwing.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.commu.CommuNewMsgFrame;
import com.dordenia.app.explorer.data.constant.ExplorerConstants;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.importcontact.util.ImportContactManager;
import com.dordenia.app.explorer.percept.shortcut.controller.ImExportShortCutController;
import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncController;
import com.dordenia.app.explorer.share.ReceiptNewMsgFrame;
import com.dordenia.app.explorer.share.ShareNewMsgFrame;
import com.dordenia.app.explorer.transmit.ExplorerTransmitUtils;
import com.dordenia.app.explorer.transmit.NewMsgFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OPipsSelectFilesUtil;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.OPipsSelectFilesCallBack;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Explorer Message Provider
 *
 */
public class ExplorerProvider {

	/**
	 * Source of the localized strings, global strings and images used for window titles, labels,
	 * alerts and icons.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	protected static Logger logger = OriLog.getLogger(ExplorerProvider.class);
	
	/**
	 * The message viewer opened by openReceiptMessage or openNewMessage; both check it for reuse
	 * and close it before replacing it, and its close executer sets it back to null.
	 */
	private static NewMsgFrame newMessageFrame = null;

	/**
	 * Holds the alert shown when a shared message turns out to be handled or expired; cleared
	 * again by that alert's close executer.
	 */
	private static OConfirmFrame alertFrame = null;

	/**
	 * Passes obj unchanged to the percept frame; startDataSync and openSyncFailedDetail call the
	 * same frame method with a single empty string, and showInitInfoTip builds a command naming
	 * this action.
	 */
	public void location(Object[] obj) {
		OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(obj);
	}
	
	/**
	 * Entry reached by newISViewer through execAction("OriExplorer", "perceptAction", ...),
	 * carrying the message map it builds.
	 */
	public void perceptAction(Object[] obj) {
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.perceptAction(obj);		
	}
	/**
	 * Synchronized, so only one call at a time builds and opens the path window; objs[0] must be a
	 * String file path, and a null or empty array or a null first element returns without opening
	 * anything.
	 */
	public synchronized void restoreInfo(Object[] objs) {
		logger.info("restoreInfo");
		if((objs==null)||(objs.length==0)){
			logger.info("Object[] objs is empty,return");
			return;
		}
		
		Object obj = objs[0];
		if(obj==null){
			return;
		}
		final String filePath = (String)obj;
		String extname="";
		String filename="";
		filename=filePath;
		// Keeps the text after the last backslash, or the whole path when there is none (-1 + 1 =
		// 0); for example "C:\docs\Report.DOCX" gives "Report.DOCX" and then the extension "docx".
		// A name without a dot yields the whole name as its extension.
		filename=filename.substring(filename.lastIndexOf("\\")+1);
		extname=filename.substring(filename.lastIndexOf(".")+1,filename.length());
		extname=extname.toLowerCase();
		final String filetype=extname;
		// Initial tree selection handed to setTreePath below.
		final String treePath = "[1]";
		String path = OISEditorProcessor.getDefaultPercPath();
		// Path window opened at the default perc path, with a localized title and a localized
		// label for the OK button.
		final OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
			adapter.getLocalString("Pips_NewIs_SelectPath"),	
				path,
			1,	
				"",	
				true,
				"",
				adapter.getLocalString("Pips_Warn_Go"),
				true,
				false,
				"",
				false,
				false);  
			
		// The file is already given by filePath, so the file name field and its label are hidden
		// and only a target path is chosen.
		fileWin.getFileTextField().setVisible(false);
		fileWin.getLabel().setVisible(false);
		
		fileWin.setIconifiable(true);	  
		fileWin.setTreePath(treePath);  
		fileWin.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png"))); 
		fileWin.setFrameClass("OriExplorerFrame"); 
		// The window's own OK handler is removed so that only the format check below runs when OK
		// is pressed.
		fileWin.getBtnOK().removeActionListener(fileWin);
		fileWin.getBtnOK().setActionCommand("Import_SelecetPath_Next");  
		fileWin.getBtnOK().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				JComponent c = (JComponent)e.getSource();
				c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String selectPath = fileWin.getPerPath().getPath();
				// Only leaf nodes are checked; pressing OK on a non-leaf node does nothing but
				// reset the cursor.
				if(PercNodeHelper.isLeaf(selectPath)){  					
					Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
					List<String> dformat = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);  
					List<String> canImportFiles = new ArrayList<String>();
					List<String> notImportFiles = new ArrayList<String>();
					// With a single file exactly one of the two lists receives it, and a null
					// format list sends it to notImportFiles.
					if(dformat != null && dformat.contains(filetype)){  
						canImportFiles.add(filePath);
					}else{
						notImportFiles.add(filePath);
					}
					if(!notImportFiles.isEmpty()){
						// The warning text is filled with the comma-joined extensions from
						// getFileDformat, and the alert is locked to the path window, which stays
						// open for another choice.
						String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), getFileDformat(notImportFiles));
						nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"),  message,fileWin);
					}else{
						// On a supported format the window's listeners are notified and the chosen
						// path's usage is recorded.
						fileWin.notifyListeners();
						fileWin.updatePathUsageRecord();
					}
				}

				c.setCursor(null);
			}

		});
		// The tree and the path selector get filters built with the same list of four type names.
		OPipsTreeFilterNewisImpl treefilter=new OPipsTreeFilterNewisImpl();
		List<String> treetype=new ArrayList<String>();
		treetype.add("html");
		treetype.add("word");
		treetype.add("excel");
		treetype.add("ppt");
		treefilter.setOldertypes(treetype);
		fileWin.getPipsTree().addFilter(treefilter);
		
		OPathSelectorFilterNewisImpl pathfilter=new OPathSelectorFilterNewisImpl();
		pathfilter.setOldertypes(treetype);
		fileWin.getPathSelector().addFilter(pathfilter);
		
		fileWin.addListeners(new OPipsSelectFilesWindowListener(){
			
			// Checks the format again, this time with getEnableFileFormats and isFormatMatch; on a
			// mismatch the window still closes without opening the editor.
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {  
				logger.info("select path complete");
				String selectPath = opsfwe.getPath();
				String path = selectPath;   
				Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
				List<String> enableFileFormats = InfoSnippetHelper.getEnableFileFormats(infoSnippetFormat);
				if(InfoSnippetHelper.isFormatMatch(enableFileFormats,filetype)){
					// The first file type that ToolManager maps to the extension is used, and the
					// editor opens in WHOLE_CREATE mode on the selected path.
					newISViewer(path,ToolManager.getToolManager().getFileType(filetype).get(0),filePath,OISEditorFactory.OISEditorType.WHOLE_CREATE);
				}
				fileWin.close();
			}
		});
		
		// Opened only after the OK handler, both filters and the listener are attached.
		fileWin.open();  
		
	}
	/**
	 * Builds the distinct extensions of the given paths, joined by commas in first-seen order;
	 * matching is case-sensitive, so ["a.doc","b.DOC","c.doc"] gives "doc,DOC", and an empty list
	 * gives "".
	 */
	private String getFileDformat(List<String> files){
		StringBuilder builder = new StringBuilder();
		List<String> dformats = new ArrayList<String>();  
		for(int i=0; i<files.size(); i++){
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".")+1, file.length());
			if(!dformats.contains(dformat)){
				dformats.add(dformat);
			}
		}
		for (int i=0; i<dformats.size(); i++) {
			builder.append(dformats.get(i));
			// Skips the separator after the last extension, so the result has no trailing comma.
			if (i == dformats.size()-1) {
				continue;
			}
			builder.append(",");
		}
		return builder.toString();
	}
	/**
	 * Shows a warning alert with the given title and text and locks it to the given frame.
	 */
	private void nullSelectedAlert(String title,String message,OBaseFrame frame){
		OAlertFrame alertdialog = new OAlertFrame(title,"OriExplorerFrame",message, OConfirmFrame.ConfirmType.WARN);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}
	/**
	 * Builds msg {percpath (if non-empty), actiontype, data: {initdata: {filetype, percpath,
	 * switchpath, unstrucdata}}}, starts the application and sends msg to perceptAction. Any
	 * exception, including one from copying the file, is logged and nothing is sent.
	 */
	public void newISViewer(String path,String fileType, String filePath,OISEditorFactory.OISEditorType iseType){
		try {
			HashMap<String,Object> initdata = new HashMap<String,Object>();
			initdata.put("filetype", fileType);
			initdata.put("percpath", path);
			initdata.put("switchpath", path);
			
			UnstruData unstruData = new UnstruData();
			// The editor receives the path of a temporary copy of the source file made by
			// copyTempDocument.
			unstruData.setPath(OISEditorTool.copyTempDocument(filePath));
			
			initdata.put("unstrucdata", unstruData);

			HashMap<String,Object> msg = new HashMap<String,Object>();
			// initdata holds path even when it is null or empty; msg carries percpath only when it
			// has text.
			if (path != null && !path.isEmpty()) {
				msg.put("percpath", path);
			}
			msg.put("actiontype", iseType);

			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("initdata",initdata);
			
			msg.put("data", data);
			
			OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Opens the file import, configured by the optional keys of the map in data[0]:
	 * contactid, iSEditorListener, parentFrame, defaultPercPath, importFrameTitle,
	 * containsDestpathList and openApp.
	 * @param data
	 */
	public void importFiles(Object[]data){
		// A new controller is made on each call; when data[0] is not a HashMap the import runs
		// with the controller's own settings and setOpenExplorerApp is not called. A null data
		// array fails at data.length and is only logged.
		try{
			ImExportShortCutController imExportShortCutController = new ImExportShortCutController(null);
			
			if(data.length > 0 && data[0] instanceof HashMap){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> msg = (HashMap<String, Object>) data[0];
				Object contactid = msg.get("contactid");
				if(contactid != null){
					imExportShortCutController.setContactid(contactid.toString());
				}
				
				Object iSEditorListener = msg.get("iSEditorListener");
				if(iSEditorListener != null){
					imExportShortCutController.setiSEditorListener((ISEditorListener) iSEditorListener);
				}
				
				Object parentFrame = msg.get("parentFrame");
				if(parentFrame != null){
					imExportShortCutController.setParentFrame((OBaseFrame)parentFrame);
				}
				
				Object defaultPercPath = msg.get("defaultPercPath");
				if(defaultPercPath != null){
					imExportShortCutController.getImportModel().setPercPath(defaultPercPath.toString());
				}
				
				Object importFrameTitle = msg.get("importFrameTitle");
				if(importFrameTitle != null){
					imExportShortCutController.setImportFrameTitle(importFrameTitle.toString());
				}
				
				Object containsDestpathList = msg.get("containsDestpathList");
				if(containsDestpathList != null){
					// Raw List cast; element types are not checked here.
					imExportShortCutController.setContainsDestpathList((List) containsDestpathList);
				}
				
				Object openApp = msg.get("openApp");
				if(openApp != null){
					// openApp must be a Boolean; any other type throws, which the outer catch
					// logs, so the import is not started.
					imExportShortCutController.setOpenExplorerApp((Boolean)openApp);
				} else {
					imExportShortCutController.setOpenExplorerApp(true);
				}
			}
			
			imExportShortCutController.importFiles();
		} catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Uses a shared singleton, so the contact id is cleared first to keep one call's contact from
	 * carrying into the next. Nothing is created unless data[0] is a HashMap.
	 */
	public void newInfo(Object[] data) {
		try {
			NewIsShortCutControl newIsShortCutController = NewIsShortCutControl.getInstance();
			
			newIsShortCutController.setContactid(null);
			if(data.length > 0 && data[0] instanceof HashMap){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> msg = (HashMap<String, Object>) data[0];
				Object contactid = msg.get("contactid");
				if(contactid != null){
					newIsShortCutController.setContactid(contactid.toString());
				}
				
				Object openApp = msg.get("openApp");
				if(openApp != null){
					newIsShortCutController.setOpenExplorerApp((Boolean)openApp);
				} else {
					newIsShortCutController.setOpenExplorerApp(true);
				}
				
				Object filetype = msg.get("filetype");
				// A non-empty filetype starts creation for that type; a missing or empty one falls
				// back to newIs().
				if(filetype != null && !filetype.toString().isEmpty()){
					newIsShortCutController.newIsWithFiletype(filetype.toString());
				}else{
					newIsShortCutController.newIs();
				}

			}
			
		} catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Starts tool import only when a setting exists and its autostart flag is set; data is not
	 * used.
	 */
	public void autoStartToolImport(Object[] data){
		ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
		if(toolImportSetting == null){
			return;
		}
		if(!toolImportSetting.isAutostart()){
			return;
		}
		ToolImportManager.getInstance().autoStartToolImport();
	}
	/**
	 * This and the two exit methods below forward to the ToolImportManager singleton and ignore
	 * data.
	 */
	public void startToolImport(Object[] data){
		ToolImportManager.getInstance().startToolImport();
	}
	public void exitToolImport(Object[] data){
		ToolImportManager.getInstance().exitToolImport();
	}
	public void exitToolImportNoAsk(Object[] data){
		ToolImportManager.getInstance().exitToolImportNoAsk();
	}
	
	/**
	 * Finds the first record that is initialized, not yet read, has an existing perc node and
	 * matches at least one info snippet, and takes that node's first full path. For that path it
	 * posts a message-center notice whose command runs this provider's "location" action.
	 */
	public void showInitInfoTip(Object[] obj){
		try{
			String locatePath = null;
			List<InitInfoRecord> listInitInfo = OISEditorProcessor.getNeedReadInitInfo();
			for(InitInfoRecord record : listInitInfo){
				if(!record.isInit()){
					continue;
				}
				if(record.isRead()){
					continue;
				}
				Percnode percNode = OISEditorProcessor.getPercNode("1", record.getNodeid(), false, false, true);
				if(percNode == null){
					continue;
				}
				// Looks up snippets by an infoid filter; an empty or null result moves on to the
				// next record.
				List<IsView> isViews = OISEditorProcessor.lookISLists("infoid='"+record.getInfoid()+"'", "", 0, 0);
				if(isViews != null && !isViews.isEmpty()){
					locatePath = percNode.getFullPathList().get(0);
					break;
				}
			}
			// When no record qualifies, no message is sent.
			if(locatePath != null){
				Message message = new Message();
				message.setModuleId("OriExplorer");
				message.setGroupId(3);
				message.setBizType(ExplorerConstants.MSGCENTER_BTYPE_INITINFO);
				message.setSource("OriExplorer");
				message.setDestination("System");
				message.setDataType(0);
				message.getBroadcastPolicy().setType(0);
				message.getNotifyUserPolicy().setType(2);
				JSONObject content = new JSONObject();
				// The content carries a fixed nodeid string, and the command lists locatePath as
				// its single param with openflag false.
				content.put("nodeid", "1405");
				message.setTitle("init infos");
				message.setContent(content.toString());
				JSONObject command = new JSONObject();
				command.put("appname", "OriExplorer");
				JSONArray params = new JSONArray();
				params.put(locatePath);
				command.put("params", params);
				command.put("action", "location");
				command.put("openflag", false);
				message.setCommand(command.toString());
				
				MessageCenter.getInstance().sendMessage(message);
			}
			
		}catch(Exception e){
			// Failures are logged under the PerceptFrame logger, not this class's logger.
			OriLog.getLogger(PerceptFrame.class).error(OriLog.logStack(e));
		}
	}
	/**
	 * Moves the percept frame to an empty location before the sync controller for that frame
	 * checks and starts synchronization; the application is not started here.
	 */
	public void startDataSync(Object[] obj){
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(new Object[]{""});
		ExplorerDataSyncController.getInstance(perceptFrame).checkAndStartSync(perceptFrame);
	}
	
	/**
	 * Unlike location, obj itself is passed to execApplication as the application's arguments.
	 */
	public void openSyncFailedDetail(Object[] obj){
		OAppManager.getInstance().execApplication("OriExplorer", obj);
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(new Object[]{""});
		ExplorerDataSyncController.getInstance(perceptFrame).showFailedDetail();
	}
	
	/**
	 * Expected layout: params[1] message id and params[2] notice id, both Strings, with an
	 * optional parent frame as the last element, e.g. {x, "m1", "n1", frame}. Any other shape
	 * leaves both ids null, and a missing frame leaves parent null.
	 */
	public void openReceiptMessage(final Object[] params) {
		final String mId;
		final String nId;
		final OBaseFrame parent;
		if (params == null || params.length < 3 ||
				!(params[1] instanceof String) ||
				!(params[2] instanceof String)) {
			mId = null;
			nId = null;
		} else {
			mId = (String) params[1];
			nId = (String) params[2];
		}
		if (params == null || params.length <= 0 ||
				!(params[params.length - 1] instanceof OBaseFrame)) {
			parent = null;
		} else {
			parent = (OBaseFrame) params[params.length - 1];
		}
		// An existing viewer that is locking or already shows this message is brought forward
		// instead of being replaced.
		if (newMessageFrame != null) {
			if (newMessageFrame.isFrameLocking() || newMessageFrame.isShowingMsg(mId)) {
				newMessageFrame.active();
				return;
			} 
		}
		final TransMessage transMessage = ExplorerTransmitUtils.getTransMessage(mId);
		// A message that can no longer be found gives a "deleted" warning instead of a viewer.
		if (transMessage == null) {
			String alertMessage = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Deleted");
			OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
			showAlertFrame(alertMessage, confirmType, parent);
			return;
		}
		// Any open previous viewer is closed before the receipt viewer replaces it.
		if (newMessageFrame != null && !newMessageFrame.isClosed()) {
			newMessageFrame.close();
			newMessageFrame = null;
		}
		// Here the message is loaded before the frame opens, while openNewMessage opens the frame
		// first.
		newMessageFrame = new ReceiptNewMsgFrame();
		newMessageFrame.showMessage(transMessage, nId);
		newMessageFrame.open();
		if (parent != null) {
			newMessageFrame.lockFrame(parent);
		}
		// mark a newly created message as read
		if (transMessage.getHandleState() == 0) {
			ExplorerTransmitUtils.changeTransMessageStatus(mId, 1);
		}
		// The executer clears the static reference on close, so later calls see no viewer and
		// build a new one.
		newMessageFrame.setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doAfterClose() {
				newMessageFrame = null;
			}

			@Override
			public void doBeforeClose() {
			}

			
		});
	}
	
	/**
	 * Same argument layout as openReceiptMessage, but it returns silently when either id is empty.
	 * Order: fetch the message, mark it read, try the invite shortcut, check the network, reuse or
	 * close the current viewer, then finish on a pool thread.
	 */
	public void openNewMessage(final Object[] params){
		
		final String newMsgId;
		final String noticeId;
		final OBaseFrame parentFrame;
		if (params == null || params.length < 3 ||
				!(params[1] instanceof String) ||
				!(params[2] instanceof String)) {
			newMsgId = null;
			noticeId = null;
		} else {
			newMsgId = (String) params[1];
			noticeId = (String) params[2];
		}
		if (params == null || params.length <= 0 ||
				!(params[params.length - 1] instanceof OBaseFrame)) {
			parentFrame = null;
		} else {
			parentFrame = (OBaseFrame) params[params.length - 1];   
		}
		if (StringUtils.isEmpty(newMsgId)
				|| StringUtils.isEmpty(noticeId))
			return;
		final TransMessage transMessage = ExplorerTransmitUtils.getTransMessage(newMsgId);  
		
		if (transMessage == null) {  
			String alertMessage = adapter.getGlobalString("Transmit_Msg_Deleted"); 
			OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
			showAlertFrame(alertMessage, confirmType, parentFrame);
			return;
		}
				
		// mark a newly created message as read
		if (transMessage.getHandleState() == 0) {
			ExplorerTransmitUtils.changeTransMessageStatus(newMsgId, 1);
		}
		
		String action = transMessage.getBody().optString("action");
		if(action.equals("invite")){
			try{
				// For an invite whose room already contains the current user, the room opens
				// directly and no viewer is shown; any failure here is logged and the normal path
				// continues.
				Integer roomId = transMessage.getBody().getJSONObject("data").getInt("roomid");
				boolean curUserIsInRoom = CommuTool.curUserIsInRoom(roomId);
				if(curUserIsInRoom){
					CommuRoom room = CommuService.getInstance().getRoom(roomId);
					CommuRoomFrameManager.getInstance().openCommuRoom(room, null, null);
					return;
				}
			}catch(Exception ex){
				OriLog.getLogger(ExplorerProvider.class).error(OriLog.logStack(ex));
			}
		}
		// The network check comes after marking the message read and after the invite shortcut, so
		// a room the user already belongs to opens without it.
		final boolean connect = NetWorkManager.isInternetReachable();
		if (!connect) {
			String alertMessage = adapter.getGlobalString("Global_Tip_NoNetwork"); 
			OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
			showAlertFrame(alertMessage, confirmType, parentFrame);
			return;
		}
		// Decides both the viewer class (share or commu) and whether the cloud status is checked.
		final boolean isShare = ExplorerTransmitUtils.checkActionType(transMessage);
		if (newMessageFrame != null) {
			if (newMessageFrame.isFrameLocking()|| newMessageFrame.isShowingMsg(newMsgId)) {  
				newMessageFrame.active();
				return;
			} else if (!newMessageFrame.isClosed()) {
				newMessageFrame.close();
				newMessageFrame = null;
			}
		}
		// The cloud status lookup runs on the pool thread; all frame work is posted back with
		// SwingUtilities.invokeLater.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if(isShare) {
					JSONObject bizData = transMessage.getBizData();
					// Cloud status is queried only for share messages without biz data; otherwise
					// the viewer opens directly.
					if (bizData == null) {
						try {
							final int cloudStatus = ExplorerTransmitUtils.getTransMessageStatus(newMsgId);
							// 2: handled, 3: expired
							if (cloudStatus == 2
									|| cloudStatus == 3) {
								// For a handled or expired message the status is stored locally
								// and the notice is deleted, and an information alert replaces the
								// viewer; other statuses fall through to open the viewer.
								ExplorerTransmitUtils.changeTransMessageStatusToLocal(newMsgId, cloudStatus);
								MessageCenter.getInstance().deleteMessageById(noticeId, true);
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										if (newMessageFrame != null) {
											newMessageFrame.close();
										}
										String msg = null;
										if (cloudStatus == 2) {
											msg = adapter.getGlobalString("Transmit_Msg_Handled_Tip");
											
										} else if (cloudStatus == 3) {
											msg = adapter.getGlobalString("Transmit_Msg_Expired_Tip");
										}
										alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
												"OriExplorerFrame", 
												msg, 
												OConfirmFrame.ConfirmType.INFORMATION);
										alertFrame.open();
										if (parentFrame != null) {
											alertFrame.lockFrame(parentFrame);
										}
										alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
											@Override
											public void doAfterClose() {
												alertFrame = null;
											}

											@Override
											public void doBeforeClose() {
											}

											
										});
									}
								});
								return;
							}
						} catch (final Exception e) {
							// Error path: the exception message is parsed as JSON, and returncode
							// 106 selects the network tip as INFORMATION; a non-JSON message, a
							// missing code or any other code ends in the unknown-error WARN alert.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									if (newMessageFrame != null) {
										newMessageFrame.close();
									}
									String msg = "";
									OConfirmFrame.ConfirmType confirmType = null;
									try {
										JSONObject errJson = new JSONObject(e.getMessage());
										if (errJson.isNull("returncode")) {
											;
										} else if (errJson.optInt("returncode") == 106) {
											msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_NetWork_Err_Tip");
											confirmType = OConfirmFrame.ConfirmType.INFORMATION;
										}
									} catch (Exception ex) {
										
									} 
									if (confirmType == null) {
										msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Unknown_Err_Tip");
										confirmType = OConfirmFrame.ConfirmType.WARN;
									}
									OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
										       "OriExplorerFrame", 
										       msg,
										       confirmType);
									alertdialog.open();
									if (parentFrame != null) {
										alertdialog.lockFrame(parentFrame); 
									}
								}
								
							});
							return;
						}
					}
				}
				// Creates the viewer on the event thread, sets its executer before opening it,
				// then locks it to the parent and shows the message with the notice id.
				SwingUtilities.invokeLater(() -> {
					if (isShare) {
						newMessageFrame = new ShareNewMsgFrame();
					} else {
						newMessageFrame = new CommuNewMsgFrame();
					}
					newMessageFrame.setFrameExecuter(new OBaseFrameExecuter() {
						@Override
						public void doAfterClose() {
							newMessageFrame = null;
						}
	
						@Override
						public void doBeforeClose() {
						}
	
					});
					newMessageFrame.open();
					if (parentFrame != null) {
						newMessageFrame.lockFrame(parentFrame);
					}
					newMessageFrame.showMessage(transMessage, noticeId);
				});
								
			}

		});
	}
	
	/**
	 * Shows an alert with the global alert title and the given type, locked to parentFrame when
	 * one is given.
	 */
	private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, OBaseFrame parentFrame) {
		OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
					"OriExplorerFrame", 
					msg,
					type);
		alertdialog.open();
		
		if (parentFrame != null) {
			alertdialog.lockFrame(parentFrame);
		}
	}
	
	/**
	 * params[1] must be an Integer room id; a wrong shape or an unknown room does nothing.
	 */
	public void openCommuRoom(Object[] params){
		if(params==null||params.length<2||!(params[1] instanceof Integer)){
			return;
		}
		int roomId=(Integer)params[1];
		CommuRoom r = CommuService.getInstance().getRoom(roomId);
		if(r==null){
			return;
		}
		CommuRoomFrameManager.getInstance().openCommuRoom(r, null, null);
	}
	
	/**
	 * Runs only when data[0] is a HashMap; an empty percpath falls back to the fixed path "1414",
	 * and the import gets the map's parentframe.
	 */
	public void importContactFromCSV(Object[] data){
		if(data.length>0&&data[0] instanceof HashMap){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> msg = (HashMap<String,Object>)data[0];

			String percpath = (String) msg.get("percpath");
			if(StringUtils.isEmpty(percpath))
				 percpath = "1414";
			 
			OBaseFrame parentframe = (OBaseFrame) msg.get("parentframe");
			 
			ImportContactManager importContactManager = new ImportContactManager(percpath, parentframe);
			importContactManager.startImport();
		}
	}
	/**
	 * Runs only when data[0] is a HashMap, passing its parentframe and callback to the
	 * single-image picker.
	 */
	public void selectImageFileFromPips(Object[] data){
		if(data.length>0&&data[0] instanceof HashMap){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> msg = (HashMap<String,Object>)data[0];

			OBaseFrame parentframe = (OBaseFrame) msg.get("parentframe");
			OPipsSelectFilesCallBack callback = (OPipsSelectFilesCallBack) msg.get("callback");
			OPipsSelectFilesUtil.selectOneImage(parentframe, callback);
		}
	}
}
