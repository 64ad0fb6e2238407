/*
 * Static helpers that let the tool-import window drive other applications and show its own
 * dialogs. Most methods build a HashMap of named parameters and pass it to OAppManager.execAction
 * with a target application and action name, so the keys written here must match what the
 * receiving action reads. The info-related calls first look up the info in the editor cache,
 * resolve its node, and turn the node's full path list into a life-path string sent as "percpath".
 * Dialogs are locked to the ToolImportManager's main frame. The node-disabled tips raise the
 * desktop frame and then send the user to a settings page.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Holds no state of its own: every method is static and reads shared singletons
 * (ToolImportManager, OAppManager, UIAdapterUtil, FrameManager) afresh on each call, so it can run
 * whenever those are available.
 */
public class ToolImportUtil {
	/**
	 * 弹出窗口显示-初始化全局弹窗
	 */
	public static OAlertFrame showToolAlertFrame(String msg, OConfirmFrame.ConfirmType type){
		// The title comes from the global string table and msg is shown as the body. The alert is
		// returned after opening so the caller can keep a handle to it.
		OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
				"",
                msg, //
                type);
    	// Order matters: show-in-window and the lock to the tool-import main frame are set before
    	// open(), so the alert appears tied to that frame from the start.
    	alert.setShowInWindow(true);
    	ToolImportMainFrame mainframe = ToolImportManager.getInstance().getMainframe();
		alert.lockFrame(mainframe);
		alert.open();
		return alert;
	}
	
	/**
	 * Same sequence as showToolAlertFrame but for any prebuilt frame. It also sets show-in-window
	 * and locks the frame to the tool-import main frame.
	 */
	public static void showToolBaseFrame(OBaseFrame frame) {
		frame.setShowInWindow(true);
		ToolImportMainFrame mainframe = ToolImportManager.getInstance().getMainframe();
		frame.lockFrame(mainframe);
		frame.open();
	}


	public static void showDordeniaMainFrame(){
		// A state with the ICONIFIED bit set is restored to NORMAL before raising. Any other state
		// is just brought to front.
		if((OBaseDesktopFrame.frame.getExtendedState() & Frame.ICONIFIED) != 0){
			OBaseDesktopFrame.frame.setExtendedState(Frame.NORMAL);
			OBaseDesktopFrame.frame.toFront();
		}
		else{
			OBaseDesktopFrame.frame.toFront();
		}		
	}
	
	
	/**
	 * 推送至知感应用
	 * @param percpath 所选节点路径
	 */
	public static void callExplorerLocate(String percpath) {
		//定位视图至所选节点	
		OAppManager.getInstance().execAction("OriExplorer", "location", 
				new Object[]{percpath},
				true);
	}
	
	/**
	 * 推送至知感应用
	 * @param percpath 所选节点路径
	 * @param filetype 格式
	 */
	public static void callExplorerNewInfo(String percpath, String filetype) {		
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Shape of the message: the target path and action type sit at the top level, and the
		// payload sits under "data". For a new-info request, the payload holds an "initdata" map
		// that repeats percpath alongside the file type.
		msg.put("percpath", percpath);
		msg.put("actiontype", OISEditorType.WHOLE_CREATE);

		HashMap<String, Object> initdata = new HashMap<String, Object>();		
		initdata.put("percpath", percpath);
		initdata.put("filetype", filetype);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("initdata", initdata);
		msg.put("data", data);
		
		//分发调用
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", 
				new Object[]{msg},
				true);
	}
	
	
	/**
	 * 推送至知感应用
	 * @param infoid 信息id
	 */
	public static void callExplorerOpenInfo(String infoid) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		// An infoid missing from the cache ends the call silently, and nothing is dispatched.
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		// The node is found by the cached info's nodeid. Its full path list is converted into a
		// life-path string, which becomes percpath in the message.
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		msg.put("actiontype", OISEditorType.OPEN);

		HashMap<String, Object> data = new HashMap<String, Object>();
		// The open action receives the id as a one-element list under "ids", not as a plain
		// string.
		List<String> ids = new ArrayList<String>();
		ids.add(infoid);
		data.put("ids", ids);
		msg.put("data", data);
		
		//分发调用
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", 
				new Object[]{msg},
				true);
	}
	
	
	/**
	 * 创建信息编辑器
	 * @param infoid 信息id
	 * @return OISEditor
	 */
	public static ONormalFrame createInfoEditor(String infoid) {
		//生成参数
		OISEditorFactory editorfactory = new OISEditorFactory();
		// Only the info id is passed under "isid", and the editor is built with the OPEN type. The
		// returned frame is not opened here; the caller must open it.
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		
		//信息id
		initdata.put("isid", infoid);		
		
		ONormalFrame editor = editorfactory
				.createOISEditor(
						OISEditorType.OPEN,
						initdata);
		
		return editor;
	}

	
	/**
	 * 创建信息编辑器
	 * @param percpath 表达节点路径
	 * @return OISEditor
	 */
	public static ONormalFrame createNewInfoEditor(String percpath, String contactid) {
		//生成参数
		OISEditorFactory editorfactory = new OISEditorFactory();
		// The percpath and contactid keys are both stored even when null. As in createInfoEditor,
		// the returned frame is left unopened.
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		
		//表达节点路径
		initdata.put("percpath", percpath);
		//对应的联系人id
		initdata.put("contactid", contactid);
				
		ONormalFrame editor = editorfactory
				.createOISEditor(
						OISEditorType.OPEN,
						initdata);
		
		return editor;
	}
	
	/**
	 * 推送至知感应用，打开信息并展示讨论
	 * @param infoid 信息id
	 */
	public static void callExplorerOpenInfoAndLookCommu(String infoid) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		// Same action type as callExplorerOpenInfoAndCreateCommu. Only the boolean flag key under
		// "data" differs ("openAndLookCommu" here, "openAndCreateCommu" there).
		msg.put("actiontype", OISEditorType.OPEN_AND_COMMU);

		HashMap<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(infoid);
		data.put("ids", ids);
		//讨论区
		data.put("openAndLookCommu", true);
		msg.put("data", data);
		
		//分发调用
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", 
				new Object[]{msg},
				true);
	}
	
	
	/**
	 * 推送至知感应用，打开信息并直接切换对应的讨论
	 * @param infoid 信息id
	 */
	public static void callExplorerOpenInfoAndCreateCommu(String infoid) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		// Shares OPEN_AND_COMMU with the look variant. The receiver tells the two apart only by
		// the "openAndCreateCommu" flag.
		msg.put("actiontype", OISEditorType.OPEN_AND_COMMU);

		HashMap<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(infoid);
		data.put("ids", ids);
		//讨论区
		data.put("openAndCreateCommu", true);
		msg.put("data", data);
		
		//分发调用
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", 
				new Object[]{msg},
				true);
	}
	
	
	/**
	 * 直接在应用内创建编辑器，并打开信息对应的讨论
	 * @param infoid 信息id
	 */
	public static void callOpenInfoAndCreateCommu(String infoid) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//生成参数
		OISEditorFactory editorfactory = new OISEditorFactory();
		// Builds the editor inside this application instead of dispatching to the explorer. The
		// editor receives the id, the resolved path and the discussion flag directly in its init
		// data.
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", infoid);
		//节点路径		
		initdata.put("percpath", percpath);	
		//讨论
		initdata.put("openAndCreateCommu", true);
		
		final ONormalFrame editor = editorfactory
				.createOISEditor(
						OISEditorType.OPEN_AND_COMMU,
						initdata);
		
		// The editor is created on the calling thread, but open() is queued on the Swing event
		// thread so it runs after the current event finishes.
		SwingUtilities.invokeLater(()->{
			editor.open();
		});
	}
	
	
	/**
	 * 直接在应用内创建编辑器，并打开信息对应的讨论
	 * @param infoid 信息id
	 */
	public static void callOpenInfoAndLookCommu(String infoid) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//生成参数
		OISEditorFactory editorfactory = new OISEditorFactory();
		// Mirrors callOpenInfoAndCreateCommu, differing only in the "openAndLookCommu" flag key.
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", infoid);
		//节点路径		
		initdata.put("percpath", percpath);	
		//讨论
		initdata.put("openAndLookCommu", true);
		
		final ONormalFrame editor = editorfactory
				.createOISEditor(
						OISEditorType.OPEN_AND_COMMU,
						initdata);
		
		// Deferred open, as in callOpenInfoAndCreateCommu.
		SwingUtilities.invokeLater(()->{
			editor.open();
		});
	}

	
	/**
	 * 推送至知感应用，打开信息并附带消息
	 */
	public static void callExplorerOpenInfoAndAddContact(String infoid, TransMessage message) {
		//获取所选信息节点路径
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(infoid);
		if(info == null) {
			return;
		}
		String nodeid = info.getNodeid();
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String percpath = PercNodeHelper.getLifePath(percnode.getFullPathList());
		
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		msg.put("actiontype", OISEditorType.OPEN);

		HashMap<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(infoid);
		data.put("ids", ids);
		// The TransMessage rides inside "data" next to the one-element id list, and the action
		// type stays OPEN.
		data.put("message", message);
		msg.put("data", data);
		
		//分发调用
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", 
				new Object[]{msg},
				true);
	}
	
	/**
	 * 从外部导入文件
	 */
	public static void callExplorerImportFiles() {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Sends an empty map to importFiles, so every option is left to the receiver's defaults.
		OAppManager.getInstance().execAction("OriExplorer", "importFiles", 
				new Object[]{msg},
				false);
	}
	
	/**
	 * 从外部导入文件
	 */
	public static void callExplorerImportFiles(boolean openApp) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// The only difference from the no-argument overload is the explicit "openApp" flag.
		msg.put("openApp", openApp);
		OAppManager.getInstance().execAction("OriExplorer", "importFiles", 
				new Object[]{msg},
				false);
	}
	
	
	/**
	 * 从外部导入文件
	 */
	public static void callExplorerImportFiles(OBaseFrame parentFrame, 
			List<String> containsDestpathList,
			String defaultPercPath,
			ISEditorListener iSEditorListener,
			String importFrameTitle) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Passes the caller's parent frame, listener, default path, allowed destination list and
		// title through unchanged, and forces "openApp" to false.
		msg.put("parentFrame", parentFrame);
		msg.put("iSEditorListener", iSEditorListener);
		msg.put("defaultPercPath", defaultPercPath);
		msg.put("containsDestpathList", containsDestpathList);
		msg.put("importFrameTitle", importFrameTitle);
		msg.put("openApp", false);
		OAppManager.getInstance().execAction("OriExplorer", "importFiles", 
				new Object[]{msg},
				false);
	}
	
	/**
	 * 从外部导入文件
	 */
	public static void callExplorerImportFilesWithContact(String contactid) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Import carrying a contact id, with "openApp" forced to false.
		msg.put("contactid", contactid);
		msg.put("openApp", false);
		OAppManager.getInstance().execAction("OriExplorer", "importFiles", 
				new Object[]{msg},
				false);
	}
	
	/**
	 * 创建信息
	 */
	public static void callExplorerNewInfo() {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Unlike callExplorerNewInfo(String, String), which sends perceptAction with WHOLE_CREATE,
		// this family of overloads targets the "newInfo" action.
		OAppManager.getInstance().execAction("OriExplorer", "newInfo", 
				new Object[]{msg},
				false);
	}
	
	/**
	 * 创建信息
	 */
	public static void callExplorerNewInfo(boolean openApp) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// Adds only the "openApp" flag to the otherwise empty map.
		msg.put("openApp", openApp);
		OAppManager.getInstance().execAction("OriExplorer", "newInfo", 
				new Object[]{msg},
				false);
	}
	
	/**
	 * 创建信息
	 */
	public static void callExplorerNewInfoWithContact(String contactid) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// New info tied to a contact, with "openApp" forced to false.
		msg.put("contactid", contactid);
		msg.put("openApp", false);
		OAppManager.getInstance().execAction("OriExplorer", "newInfo", 
				new Object[]{msg},
				false);
	}
	
	
	/**
	 * 创建信息
	 */
	public static void callExplorerNewInfo(String filetype) {
		//数据参数
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// A null or empty filetype leaves the map empty, so the call then behaves like the
		// no-argument overload.
		if(filetype != null && !filetype.isEmpty())
			msg.put("filetype", filetype);
		OAppManager.getInstance().execAction("OriExplorer", "newInfo", 
				new Object[]{msg},
				false);
	}
	
	
	/**
	 * 创建待办
	 */
	public static void callTimeflowNewTodo() {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Dispatches an empty parameter map to the time-flow app's newTodo action.
		OAppManager.getInstance().execAction("OriTimeFlow", "newTodo", 
				new Object[]{params},
				true);
	}
	
	/**
	 * 创建回忆
	 */
	public static void callTimeflowNewComm() {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Dispatches an empty map to newMemorial, following the same pattern as
		// callTimeflowNewTodo.
		OAppManager.getInstance().execAction("OriTimeFlow", "newMemorial", 
				new Object[]{params},
				true);
	}
	
	
	/**
	 * 信息分享到线上空间
	 */
	public static void callTimeflowInfoShare(List<String> infoIds, OBaseFrame parentFrame) {
		//数据参数
		OAppManager.getInstance().execAction("OriTimeFlow", "shareTimeFlowInfo", 
				new Object[]{infoIds, parentFrame},
				false);
	}
	
	
	/**
	 * 创建vcard
	 */
	public static void callContactNewVcard() {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Opens the contacts editor on a fresh, empty vcard. The "extendLast" flag is set only
		// here; callContactNewContact omits it.
		params.put("data", new ContactsVcard());
		params.put("inApp", true);
		params.put("extendLast", true);

		OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", 
				new Object[]{params},
				false);
	}
	
	
	/**
	 * 创建存量联系人
	 */
	public static void callContactNewContact() {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Same editor action as callContactNewVcard, but with a new ContactsContact and no
		// "extendLast" key.
		params.put("data", new ContactsContact());
		params.put("inApp", true);
		
		OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", 
				new Object[]{params},
				false);
	}
	
	
	/**
	 * 创建联系人记录
	 * @param sourceInfoid 上游信息id
	 */
	public static void callContactNewRecord(InfoSnippet info,
			String sourceInfoid, 
			boolean locateToContact) {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", info);	
		params.put("sourceInfoid", sourceInfoid);
		// Marks this as a non-first record. The two first-record methods below set "isFirst" to
		// true and supply a callback instead of a source id.
		params.put("isFirst", false);
		params.put("locateToContact", locateToContact);
		
		OAppManager.getInstance().execAction("OriContacts", "openRecordEditor", 
				new Object[]{params}, 
				false);
	}
	
	
	/**
	 * 创建记录-第一联系人
	 */
	public static void callContactNewFirstRecord(ContactsContact contact, OInitialRecordEditor.OInitialRecordEditorCallBack callback) {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		// The create variant passes the contact object under "data". callContactOpenFirstRecord
		// instead passes an existing info id under "id"; both share the action name and the
		// "isFirst" flag.
		params.put("data", contact);
		params.put("callback", callback);
		params.put("isFirst", true);
		
		OAppManager.getInstance().execAction("OriContacts", "openRecordEditor", 
				new Object[]{params},
				false);
	}
	
	/**
	 * 打开记录-第一联系人
	 */
	public static void callContactOpenFirstRecord(String infoid, OInitialRecordEditor.OInitialRecordEditorCallBack callback) {
		//数据参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", infoid);
		params.put("callback", callback);
		params.put("isFirst", true);
		
		OAppManager.getInstance().execAction("OriContacts", "openRecordEditor", 
				new Object[]{params},
				false);
	}
	
	
	/**
	 * 创建邮件
	 */
	public static void callChannelNewEmail() {
		// A null argument array is passed, so the message editor opens with no parameters.
		OAppManager.getInstance().execAction("OriChannel", "openMessageEditor", 
				null,
				false);
	}
	
	
	/**
	 * 打开查询中心
	 */
	public static void callQueryApp(){
		// Launches the query application through execApplication, not through an action dispatch.
		OAppManager.getInstance().execApplication("OriQuery", null);
	}
	
	
	/**
	 * 返回当前是否在专注模式下
	 */
	public static boolean checkDordeniaLocked() {
		// Only the exact key "session" counts as locked. A null key, or any other key, returns
		// false.
		String curkey = FrameManager.getInstance().getCurDesktopPaneKey();
		if(curkey != null && curkey.equals("session")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 去掉生活内容-节点名称
	 */
	public static String loseLifeRootName(String fullname){
		// Null and empty input come back unchanged.
		if(fullname == null || fullname.isEmpty())
			return fullname;
		
		// Only a leading prefix is removed. For example, the prefix followed by "X" returns "X",
		// the bare prefix returns "", and text where the prefix appears later is returned as is.
		String key = "生活内容-";
		if(!fullname.startsWith(key))
			return fullname;
		else{
			return fullname.substring(key.length());
		}
	}
	
	/**
	 * 定位至设置界面
	 */
	public static void showNodeDisableTips(final String nodeId, String showname) {
		// The node is looked up with both boolean options true. A null result shows no dialog at
		// all.
		Percnode currentnode = OISEditorProcessor.getPercNode("", nodeId, true, true);
		if (currentnode == null) return;
		
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		
		// Marked final because the Yes-button listener below uses it after this method returns.
		final String parentPath = PercNodeHelper.getParentPath(PercNodeHelper.getLifePath(currentnode.getFullPathList()));
		String parentName = PercNodeHelper.getParentName(currentnode.getInhertitleName());
		// The localized template gets two arguments in order: the parent name with the root prefix
		// removed, then showname.
		String text = String.format(adapter.getLocalString("ISEditor_Tip_NodeDisabled"), loseLifeRootName(parentName), showname);
		final OConfirmFrame alert = new OConfirmFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				ToolImportManager.getInstance().getMainframe().getFrameClass(),
				text,
				OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[] {true, false, true}) {};
		// The dialog size comes from the local base-size table.
		alert.setSize(adapter.getLocalBaseSize("NullNode_Frame_Width"),
				adapter.getLocalBaseSize("NullNode_Frame_Height"));
		// The close button is relabelled as Cancel and the yes button as the go-enable action, so
		// the dialog offers just those two choices.
		alert.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		alert.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_GoEnable"));
		alert.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicking yes always sends the settings page item id. The parent node is looked
				// up by path with "1" as the first argument.
				HashMap<String, Object> msg = new HashMap<String, Object>();
				msg.put("itemid", "OriExplorer.PipsSettingPage");
				Percnode node = OISEditorProcessor.getPercNode("1", parentPath, false, true);
				// Only the first parent id that starts with "1" becomes the refresh target, and
				// the loop stops there. If none matches, the message carries no "refreshPage"
				// entry.
				for(String pId : node.getParentIdList()){
					if(!pId.startsWith("1")){
						continue;
					}
					HashMap<String, Object> refreshData = new HashMap<String, Object>();
					refreshData.put("contentType", 4);
					refreshData.put("parentId", pId);
					msg.put("refreshPage", refreshData);
					break;
				}
				
				// The alert is closed and the desktop frame raised before the settings action is
				// dispatched, so the settings page appears in the foreground window.
				alert.close();
				showDordeniaMainFrame();
				OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
						new Object[]{msg}, 
						true);
			}});
		
		// Unlike the overload below, this dialog is always shown in a window and locked to the
		// tool-import main frame.
		showToolBaseFrame(alert);
	}
	
	/**
	 * 定位至设置界面
	 */
	public static void showNodeDisableTips(String alertMsg, String destpath, boolean showInWindow, OBaseFrame parentFrame) {
		// This overload takes a ready-made message and a destination path instead of resolving a
		// node to build the text.
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		final OConfirmFrame alert = new OConfirmFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				ToolImportManager.getInstance().getMainframe().getFrameClass(),
				alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[] {true, false, true}) {};
		alert.setSize(adapter.getLocalBaseSize("NullNode_Frame_Width"),
				adapter.getLocalBaseSize("NullNode_Frame_Height"));
		alert.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		alert.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_GoEnable"));
		alert.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				msg.put("itemid", "OriExplorer.PipsSettingPage");
				// The destination node is resolved at click time, not when the dialog is built.
				Percnode node = OISEditorProcessor.getPercNode("1", destpath, false, true);
				// For nodes deeper than height 2, the first parent id is used, whatever its
				// prefix, and the loop breaks after one pass; an empty parent list adds no refresh
				// entry. For height 2 or less, the node's own id is the refresh target.
				if(node.getHeight() > 2){
					for(String pId : node.getParentIdList()){
						HashMap<String, Object> refreshData = new HashMap<String, Object>();
						refreshData.put("contentType", 4);
						refreshData.put("parentId", pId);
						msg.put("refreshPage", refreshData);
						break;
					}
				}
				else{
					HashMap<String, Object> refreshData = new HashMap<String, Object>();
					refreshData.put("contentType", 4);
					refreshData.put("parentId", node.getId());
					msg.put("refreshPage", refreshData);
				}
				
				// Same order as the other overload: close, raise the main frame, then dispatch.
				alert.close();
				showDordeniaMainFrame();
				OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
						new Object[]{msg}, 
						true);
			}});
		
		// The caller chooses window mode. With a null parentFrame the dialog is opened without
		// being locked to any frame.
		alert.setShowInWindow(showInWindow);
		if(parentFrame != null) {
			alert.lockFrame(parentFrame);
		}
		alert.open();
	}

}
