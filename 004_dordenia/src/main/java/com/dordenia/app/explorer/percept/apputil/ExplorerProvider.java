/*
 * Exposes explorer entry points that the app manager invokes with an Object[] argument array. Most
 * of them forward to the PerceptFrame instance, the tool-import manager or the shortcut
 * controllers, or they launch the OriExplorer application. restoreInfo lets the user pick a tree
 * location for a file, checks the file's extension against that node's formats, and hands the file
 * to newISViewer, which sends a perceptAction request. openNewMessage fetches a transmitted
 * message on a pool thread and shows the result on the Swing thread. It keeps at most one detail
 * window in the static singleDetailFrame, which its close executer resets to null.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.shortcut.controller.ImExportShortCutController;
import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncController;
import com.dordenia.app.explorer.share.ReceiveDetailFrame;
import com.dordenia.app.explorer.transmit.ExplorerTransmitUtils;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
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
 * Explorer Provider提供main app之外的对外接口，被appmanager执行。<br>
 *
 */
@SuppressWarnings("deprecation")
public class ExplorerProvider {
	
	/**
	 * Instance field, so the anonymous listeners and runnables below reach localized strings and
	 * images through the enclosing instance.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	protected static Logger logger=OriLog.getLogger(ExplorerProvider.class);
	
	/**
	 * Holds the one open receive-detail window; it is assigned only on the Swing thread and reset
	 * to null by its own doAfterClose.
	 */
	private static ReceiveDetailFrame singleDetailFrame = null;
	
	/**
	 * Holds the handled/expired notice opened by openNewMessage; its doAfterClose resets it to
	 * null.
	 */
	private static OConfirmFrame alertFrame = null;
	
	/**
	 * explorer跳转接口
	 */
	public void location(Object[] obj) {
		// The application is launched before the PerceptFrame instance is fetched, and the whole
		// argument array is forwarded unchanged.
		OAppManager.getInstance().execApplication("OriExplorer",
				new Object[] { false });
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(obj);
	}
	
	/**
	 * Unlike location, this does not launch the application first; newISViewer launches it itself
	 * before calling this action through the app manager.
	 */
	public void perceptAction(Object[] obj){
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.perceptAction(obj);
	}

	/**
	 * explorer相关提供的恢复窗口接口
	 * objs[0]，文件路径
	 */
	public synchronized void restoreInfo(Object[] objs){
		// Calls are synchronized on this instance. A null or empty array, or a null first element,
		// returns without opening anything.
		logger.info("restoreInfo");
		if(objs == null || objs.length == 0){
			logger.info("Object[] objs is empty,return");
			return;
		}
		Object obj = objs[0];
		if(obj == null){
			return;
		}
		// A first element that is not a String throws ClassCastException here, since nothing
		// catches it.
		String filePath = (String)obj;
		String filetype = "";
		filetype = filePath;
		// Extension trace: "C:\docs\report.v2.DOCX" becomes "report.v2.DOCX", then "DOCX", then
		// "docx". A name with no dot is kept whole, because lastIndexOf gives -1 and +1 turns that
		// into 0.
		filetype = filetype.substring(filetype.lastIndexOf("\\") + 1);
		filetype = filetype.substring(filetype.lastIndexOf(".") + 1, filetype.length());
		filetype = filetype.toLowerCase();
		final String filetype_ = filetype;
		final String initSelPath = "[1]";
		String locationPath = OISEditorProcessor.getDefaultPercPath();
		final OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(adapter.getLocalString("Pips_NewIs_SelectPath"),
				locationPath,1,"",true,"",
				adapter.getLocalString("Pips_Warn_Go"),true,false,"",false, false);
		// The file is already fixed by filePath, so the file-name field and its label are hidden
		// and only a tree location is picked.
		fileWin.getFileTextField().setVisible(false);
		fileWin.getLabel().setVisible(false);
		fileWin.setIconifiable(true);
		fileWin.setTreePath(initSelPath);
		fileWin.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png")));
		fileWin.setFrameClass("OriExplorerFrame");
		// The window's own OK handler is removed so that OK runs the format check below. Only a
		// passing check reaches notifyListeners; without the removal the default handler would
		// also fire.
		fileWin.getBtnOK().removeActionListener(fileWin);
		fileWin.getBtnOK().setActionCommand("Import_SelecetPath_Next");
		fileWin.getBtnOK().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComponent source = (JComponent) e.getSource();
				source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String selectPath = fileWin.getPerPath().getPath();
				// Selecting a non-leaf node does nothing, and the window stays open.
				if (PercNodeHelper.isLeaf(selectPath)) {
					Istemplate istpl = OISEditorProcessor
							.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
					List<String> dformat = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);
					List<String> canImportFiles = new ArrayList<String>(); 
					List<String> notImportFiles = new ArrayList<String>();
					// A null format list counts as unsupported; the comparison uses the lowercased
					// extension.
					if (dformat != null && dformat.contains(filetype_)) {
						canImportFiles.add(filePath);
					} else {
						notImportFiles.add(filePath);
					}
					// Only one file is checked, so exactly one of the two lists holds it, and the
					// warning names that file's extension.
					if (!notImportFiles.isEmpty()) {
						String message = String.format(
								UIAdapterUtil.getInstance().getLocalString(
										"Pips_ImExport_NodeNotSupport"),
								getFileDformat(notImportFiles));
						nullSelectedAlert(UIAdapterUtil
								.getInstance().getLocalString(
										"Pips_ImExport_DialogTitle"), message,
										fileWin);
					} else {
						// notifyListeners reaches the actionCompleted listener registered below,
						// which opens the editor and closes the window.
						fileWin.notifyListeners();
						fileWin.updatePathUsageRecord();
					}
				}
				source.setCursor(null);
			}
		});
		// The same four type names are given to both the tree filter and the path-selector filter,
		// so both views are restricted alike.
		OPipsTreeFilterNewisImpl treefilter = new OPipsTreeFilterNewisImpl();
		List<String> treetype = new ArrayList<String>();
		treetype.add("html");
		treetype.add("word");
		treetype.add("excel");
		treetype.add("ppt");
		treefilter.setOldertypes(treetype);
		fileWin.getPipsTree().addFilter(treefilter);
		OPathSelectorFilterNewisImpl pathfilter = new OPathSelectorFilterNewisImpl();
		pathfilter.setOldertypes(treetype);
		fileWin.getPathSelector().addFilter(pathfilter);
		fileWin.addListeners(new OPipsSelectFilesWindowListener() {
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe){
				logger.info("select path complete");
				String selectPath = opsfwe.getPath();
				String path = selectPath;
				Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
				// This second check uses getEnableFileFormats and isFormatMatch, not the WithIS
				// variant the OK handler used. If it does not match, the window just closes and no
				// editor opens.
				List<String> enableFileFormats = InfoSnippetHelper.getEnableFileFormats(infoSnippetFormat);
				boolean match = InfoSnippetHelper.isFormatMatch(enableFileFormats, filetype_);
				if (match) {
					// The first entry ToolManager returns for the extension becomes the editor's
					// file type.
					newISViewer(path, (String) ToolManager.getToolManager().getFileType(filetype_).get(0), filePath, OISEditorFactory.OISEditorType.WHOLE_CREATE);
				} 
				fileWin.close();
			}
		});
		fileWin.open();
	}
	
	/**
	 * 获取文件列表内的文件类型
	 * @param files 文件列表
	 * @return 文件格式列表
	 */
	private String getFileDformat(List<String> files){
		// Keeps each distinct extension once, in first-seen order and with case unchanged. For
		// example, "a.doc", "b.DOC", "c.doc" gives "doc,DOC", and an empty list gives "".
		StringBuilder  sb = new StringBuilder();
		List<String> dformats = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".") + 1, file.length());
			if(!dformats.contains(dformat)){
				dformats.add(dformat);
			}
		}
		for(int i=0; i< dformats.size(); i++){
			sb.append(dformats.get(i));
			if(i != dformats.size()-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	private void nullSelectedAlert(String title, String message,OBaseFrame frame) {
		OAlertFrame alertdialog = new OAlertFrame(
				title, 
				"OriExplorerFrame",
				message, 
				OConfirmFrame.ConfirmType.WARN);
		// The alert is opened first and then locked to the given frame.
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}
	
	
	public void newISViewer(String path,String fileType,String filePath, OISEditorFactory.OISEditorType iseType){
		try{
			// Builds msg = {percpath (only if non-empty), actiontype, data: {initdata: {filetype,
			// percpath, switchpath, unstrucdata}}}, where percpath and switchpath carry the same
			// value.
			HashMap<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("filetype",fileType);
			initdata.put("percpath",path);
			initdata.put("switchpath", path);
			UnstruData unstruData = new UnstruData();
			// The editor gets a temporary copy made by OISEditorTool, not the original file path.
			unstruData.setPath(
					OISEditorTool.copyTempDocument(filePath));
			initdata.put("unstrucdata", unstruData);
			HashMap<String, Object> msg = new HashMap<String, Object>();
			if (path != null && !path.isEmpty()) {
				msg.put("percpath", path);
			}
			msg.put("actiontype", iseType);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("initdata", initdata);
			msg.put("data", data);
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
					new Object[] { msg }, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 导入文件至explorer的接口
	 */
	public void importFiles(Object[] data) {
		try {
			// The argument array is ignored, and the controller is built with a null argument.
			ImExportShortCutController imExportShortCutController = new ImExportShortCutController(null);
			imExportShortCutController.importFiles();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 新建信息片接口
	 * 
	 * @param data
	 */
	public void newInfo(Object[] data) {
		try {
			NewIsShortCutControl newIsShortCutController = NewIsShortCutControl.getInstance();
			// Only a HashMap first element is acted on. An empty array or another type does
			// nothing, and a null array throws a NullPointerException that the catch below logs.
			if (data.length > 0) {
				if (data[0] instanceof HashMap) {
					HashMap<String, Object> msg = (HashMap) data[0];
					Object filetype = msg.get("filetype");
					// A missing or empty filetype falls back to the plain newIs; any other value
					// is passed on as a string.
					if (filetype == null || filetype.toString().isEmpty()) {
						newIsShortCutController.newIs();
					}else{
						newIsShortCutController.newIsWithFiletype(filetype.toString());
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 开机启动中间库导入
	 * 
	 * @param data
	 */
	public void autoStartToolImport(Object[] data) {
		// Import runs only when a setting exists and its autostart flag is set; the argument array
		// is ignored.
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
	 * 手动启用中间库导入
	 * 
	 * @param data
	 */
	public void startToolImport(Object[] data) {
		// These start/exit calls are forwarded without consulting the setting, and their arguments
		// are ignored.
		ToolImportManager.getInstance().startToolImport();
	}
	
	public void exitToolImport(Object[] data){
		ToolImportManager.getInstance().exitToolImport();
	}
	
	public void exitToolImportNoAsk(Object[] data){
		ToolImportManager.getInstance().exitToolImportNoAsk();
	}

	public void showInitInfoTip(Object[] obj) {
		try {			
			String locatePath = null;
			// Picks the first record that is marked init, is not yet read, has a resolvable node
			// and has at least one info view. Every other record is skipped.
			List<InitInfoRecord> listInitInfo = OISEditorProcessor.getNeedReadInitInfo();
			for (InitInfoRecord record : listInitInfo) {
				if (!record.isInit()) {
					continue;
				}
				if (record.isRead()) {
					continue;
				}
				Percnode percNode = OISEditorProcessor.getPercNode("1",
					record.getNodeid(), false, false,true);
				if (percNode == null) {
					continue;
				}
				// The filter string is built by concatenating the record's infoid into an
				// infoid='…' clause.
				List<IsView> isViews = OISEditorProcessor.lookISLists("infoid='"
						+ record.getInfoid() + "'", "", 0, 0);
				if (isViews == null || isViews.isEmpty()) {
					continue;
				}
				// Only the first of the node's full paths becomes the location target.
				locatePath = (String) percNode.getFullPathList().get(0);
				break;
			}
			// If no record qualifies, no message is sent.
			if (locatePath != null) {
				Message message = new Message();
				message.setModuleId("OriExplorer");
				message.setGroupId(3);
				message.setBizType(1);
				message.setSource("OriExplorer"); 
				message.setDestination("System"); 
				message.setDataType(0); 
				message.getBroadcastPolicy().setType(0);
				message.getNotifyUserPolicy().setType(2);
				JSONObject obj_ = new JSONObject();
				obj_.put("nodeid", "1405");
				message.setTitle("init infos");
				message.setContent(obj_.toString());
				// The command names OriExplorer and the location action with locatePath as its
				// single parameter, for example
				// {"appname":"OriExplorer","params":[path],"action":"location","openflag":false}.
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
		} catch (Exception e) {
			// Errors are logged under the PerceptFrame logger, not this class's logger.
			OriLog.getLogger(PerceptFrame.class).error(
					OriLog.logStack(e));
		}
	}
	
	/**
	 * 开启局域网端和局域网中心端的数据同步
	 * @param obj
	 */
	public void startDataSync(Object[] obj){
		// Location is set with a single empty-string argument before the sync check runs.
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(new Object[] { "" });;
		ExplorerDataSyncController.getInstance(perceptFrame).checkAndStartSync(perceptFrame);
	}
	
	public void openSyncFailedDetail(Object[] obj){
		// The caller's arguments are passed straight to the application launch here, unlike
		// location, which passes {false}.
		OAppManager.getInstance().execApplication("OriExplorer", obj);
		PerceptFrame perceptFrame = PerceptFrame.getPerceptFrame();
		perceptFrame.location(new Object[] { "" });;
		ExplorerDataSyncController.getInstance(perceptFrame).showFailedDetail();
	}
	

	/**
	 * 打开局域网消息好友发送的消息内容
	 * 
	 * @param params
	 */
	public void openNewMessage(Object[] params) {
		String mId = null;
		String nId = null;
		OBaseFrame parent = null;
		// Expected layout: index 1 is the message id, index 2 is the notice id, and the last
		// element is an optional parent frame. For {x, "m1", "n1", frame}, this gives m1, n1 and
		// frame. With exactly three elements the last one is the notice-id String, so parent stays
		// null.
		if (params != null && params.length >= 3 && params[1] instanceof String) {
			if (params[2] instanceof String) {
				mId = (String) params[1];
				nId = (String) params[2];
			}
		}
		if (params != null && params.length > 0) {
			if (params[params.length - 1] instanceof OBaseFrame) {
				parent = (OBaseFrame) params[params.length - 1];
			}
		}
		// Both ids must be non-empty Strings; otherwise nothing is shown.
		if(StringUtils.isEmpty(mId)||StringUtils.isEmpty(nId)){
			return;
		}
		final String newMsgId = mId;
		final String noticeId = nId;
		final OBaseFrame parentFrame = parent;
		if (singleDetailFrame != null) {
			// A locked window, or one already showing this message, is only brought forward. Any
			// other open window is closed and dropped before a fresh fetch.
			if(singleDetailFrame.isFrameLocking()||singleDetailFrame.isShowingMsg(newMsgId)){
				singleDetailFrame.active();
				return;
			}else if(!singleDetailFrame.isClosed()){
				singleDetailFrame.close();
				singleDetailFrame = null;
			}
		}
		// The server fetch and the status lookup run on a pool thread. Every window is created
		// inside invokeLater, on the Swing thread.
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				/**
				 * 从服务端获取Message的状态信息
				 */
				final TransMessage transMessage = ExplorerTransmitUtils.getTransMessage(newMsgId);
				// A null message means it was deleted, so only an alert is shown and no detail
				// window opens.
				if (transMessage == null) {
					SwingUtilities.invokeLater(()->
					        {
								String msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Deleted");
								OAlertFrame alertdialog = new OAlertFrame(
										UIAdapterUtil.
										getInstance().
										getGlobalString("Global_Title_Alert"), 
										"OriExplorerFrame",
										msg, 
										OConfirmFrame.ConfirmType.WARN);
								alertdialog.open();
								if(parentFrame!=null){
									alertdialog.lockFrame(parentFrame);
								}
					        }
					);
					return;
				}
				try {
					int status = ExplorerTransmitUtils.getTransMessageStatus(newMsgId);
					// Status 2 uses the handled tip key and status 3 uses the expired key. Both
					// mark the message handled locally, delete the notice from MessageCenter and
					// close any open detail window.
					if (status == 2 || status == 3) {
						if (transMessage != null) {
							ExplorerTransmitUtils.setTransMessageHandledToLocal(newMsgId);
						}
						MessageCenter.getInstance().deleteMessageById(noticeId, true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (singleDetailFrame != null) {
									singleDetailFrame.close();
								}
								String msg;
								if (status == 2) {
									msg = adapter.getGlobalString("Transmit_Msg_Handled_Tip");
								} else {
									msg = adapter.getGlobalString("Transmit_Msg_Expired_Tip");
								}
								alertFrame = new OAlertFrame(
										UIAdapterUtil.
										getInstance().
										getGlobalString("Global_Title_Alert"), 
										"OriExplorerFrame",
										msg, 
										OConfirmFrame.ConfirmType.INFORMATION);
								alertFrame.open();
								if(parentFrame!=null){
									alertFrame.lockFrame(parentFrame);
								}
								alertFrame.setFrameExecuter(new OBaseFrameExecuter(){
									public void doBeforeClose() {
									}
									public void doAfterClose() {
										alertFrame = null;
									}
								});
							}
						});
						return;
					}
				} catch (Exception e) {
					// The exception message is parsed as JSON. Returncode 106 selects the
					// network-error key as an information alert; anything else gets the
					// unknown-error warning.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (singleDetailFrame != null) {
								singleDetailFrame.close();
							}
							String msg = "";
							OConfirmFrame.ConfirmType confirmType = null;
							try {
								JSONObject errJson = new JSONObject(e.getMessage());
								if (!errJson.isNull("returncode")
										&& errJson.optInt("returncode") == 106) {
									msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_NetWork_Err_Tip");
									confirmType = OConfirmFrame.ConfirmType.INFORMATION;
								}
							} catch (Exception e1) {
							}
							if (confirmType == null) {
								msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Unknown_Err_Tip");
								confirmType = OConfirmFrame.ConfirmType.WARN;
							}
							OAlertFrame alertdialog = new OAlertFrame(
									UIAdapterUtil.
									getInstance().
									getGlobalString("Global_Title_Alert"), 
									"OriExplorerFrame",
									msg, 
									confirmType);
							alertdialog.open();
							if(parentFrame!=null){
								alertdialog.lockFrame(parentFrame);
							}
						}
					});
					return;
				}
				SwingUtilities.invokeLater(()->
				        {
							// The executer resets the static field on close, so the next call
							// builds a new window instead of reusing a closed one.
							singleDetailFrame = new ReceiveDetailFrame();
							singleDetailFrame.setFrameExecuter(new OBaseFrameExecuter(){
								public void doBeforeClose() {
								}
								public void doAfterClose() {
									singleDetailFrame = null;
								}
							});
							singleDetailFrame.open();
							// The window is opened before the message and notice id are shown in
							// it.
							singleDetailFrame.showMessage(transMessage, noticeId);
				        }
				);
			}
		});

	}
}
