/*
 * Static helpers let the floating import window open its own dialogs and pass user actions on to
 * other apps. Each call to another app goes through OAppManager.execAction with an app name, an
 * action name and arguments, most often one map of parameters. The node-disabled tips build a
 * confirm dialog. Its yes button closes the dialog, brings the main desktop frame forward and asks
 * the settings app to select a menu item, sometimes with a parent node to refresh. Further helpers
 * report whether the desktop is locked and strip a fixed prefix from top-level names.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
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

public class ToolImportUtil {

	/**
	 * 显示悬浮窗本地提示框
	 */
	public static OAlertFrame showToolAlertFrame(String msg,
			OConfirmFrame.ConfirmType type) {
		// The second argument is empty. The alert opens in its own window, locked to the import
		// tool's main frame.
		final OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), "", msg, type);
		alert.setShowInWindow(true);
		final ToolImportMainFrame mainframe = ToolImportManager.getInstance()
				.getMainframe();
		alert.lockFrame(mainframe);
		alert.open();
		return alert;
	}

	/**
	 * 显示悬浮窗本地子窗口
	 * 
	 * @param frame
	 */
	public static void showToolBaseFrame(OBaseFrame frame) {
		// Window mode and the lock are set before open, the same way showToolAlertFrame does it,
		// so any base frame can be shown beside the tool.
		frame.setShowInWindow(true);
		final ToolImportMainFrame mainframe = ToolImportManager.getInstance()
				.getMainframe();
		frame.lockFrame(mainframe);
		frame.open();
	}

	/**
	 * 显示植档主框架
	 */
	public static void showDordeniaMainFrame() {
		// 显示主窗口
		if ((OBaseDesktopFrame.frame.getExtendedState() & Frame.ICONIFIED) != 0) {
			// The ICONIFIED bit is tested with a mask because the state can combine bits. For
			// example, ICONIFIED together with MAXIMIZED_BOTH is nonzero here, and NORMAL clears
			// both bits. Either way the frame is then raised.
			OBaseDesktopFrame.frame.setExtendedState(Frame.NORMAL);
			OBaseDesktopFrame.frame.toFront();
		} else {
			OBaseDesktopFrame.frame.toFront();
		}
	}

	/**
	 * 调用植档浏览定位
	 * 
	 * @param percpath
	 *            感知路径（导入的感知路径）
	 */
	public static void callExplorerLocate(String percpath) {
		OAppManager.getInstance().execAction("OriExplorer", "location",
				new Object[] { percpath }, true);
	}

	/**
	 * 调用信息编辑加工器、新建信息
	 * 
	 * @param percpath
	 *            初始路径（导入的感知路径）
	 */
	public static void callExplorerNewInfo(String percpath, String filetype) {
		// The message carries percpath and the WHOLE_CREATE action type at the top level, and
		// again percpath with filetype under data.initdata.
		Map msg = new HashMap();
		msg.put("percpath", percpath);
		msg.put("actiontype", OISEditorFactory.OISEditorType.WHOLE_CREATE);

		Map initdata = new HashMap();
		initdata.put("percpath", percpath);
		initdata.put("filetype", filetype);
		Map data = new HashMap();
		data.put("initdata", initdata);
		msg.put("data", data);

		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
				new Object[] { msg }, true);
	}

	/**
	 * 调用信息编辑加工器、打开信息
	 * 
	 * @param infoid
	 *            信息标识
	 */
	public static void callExplorerOpenInfo(String infoid) {
		// Info missing from the cache ends the call quietly, with no message sent.
		InfoSelect selectInfoFromCache = OISEditorProcessor
				.selectInfoFromCache(infoid);
		if (selectInfoFromCache == null) {
			return;
		}

		String nodeid = selectInfoFromCache.getNodeid();
		Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, false,
				false);

		// The path sent to the explorer comes from the node's full path list, not from the caller.
		String percpath = PercNodeHelper.getLifePath(percNode
				.getFullPathList());

		Map msg = new HashMap();
		msg.put("percpath", percpath);
		msg.put("actiontype", OISEditorFactory.OISEditorType.OPEN);

		Map data = new HashMap();
		// The open request always names exactly one info id, wrapped in a list.
		List<String> ids = new ArrayList<String>();
		ids.add(infoid);
		data.put("ids", ids);
		msg.put("data", data);

		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
				new Object[] { msg }, true);
	}

	/**
	 * 调用文档导入
	 */
	public static void callExplorerImportFiles() {
		// Sent with an empty map, so the import has no preset path or files.
		Map msg = new HashMap();
		OAppManager.getInstance().execAction("OriExplorer", "importFiles",
				new Object[] { msg }, false);
	}

	/**
	 * 调用植档新信息操作（无初始路径和内容）
	 */
	public static void callExplorerNewInfo() {
		Map msg = new HashMap();

		OAppManager.getInstance().execAction("OriExplorer", "newInfo",
				new Object[] { msg }, false);
	}

	/**
	 * 调用植档新信息操作（无初始路径，有初始文件类型）
	 * 
	 * @param filetype
	 */
	public static void callExplorerNewInfo(String filetype) {
		Map msg = new HashMap();
		// Both null and "" leave the map empty, so the result matches the no-argument overload.
		if (filetype != null && !filetype.isEmpty()) {
			msg.put("filetype", filetype);
		}
		OAppManager.getInstance().execAction("OriExplorer", "newInfo",
				new Object[] { msg }, false);
	}

	/**
	 * 调用待办区的新待办操作
	 */
	public static void callTimeflowNewTodo() {
		Map<String, Object> params = new HashMap<String, Object>();
		OAppManager.getInstance().execAction("OriTimeFlow", "newTodo",
				new Object[] { params }, true);
	}

	/**
	 * 调用纪念区
	 */
	public static void callTimeflowNewComm() {
		Map<String, Object> params = new HashMap<String, Object>();
		OAppManager.getInstance().execAction("OriTimeFlow", "newMemorial",
				new Object[] { params }, true);
	}

	/**
	 * 进行信息分享
	 */
	public static void callTimeflowInfoShare(List<String> infoIds,
			OBaseFrame parentFrame) {
		// The ids and the parent frame are passed as two arguments, not inside a map.
		OAppManager.getInstance().execAction("OriTimeFlow",
				"shareTimeFlowInfo", new Object[] { infoIds, parentFrame },
				false);
	}

	/**
	 * 调用通讯录新建名片
	 */
	public static void callContactNewVcard() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A new, empty vcard entity is the editor's data. Unlike callContactNewContact, this call
		// also sets extendLast.
		params.put("data", new ContactsVcard());
		params.put("inApp", true);
		params.put("extendLast", true);
		OAppManager.getInstance().execAction("OriContacts",
				"openContactsEditor", new Object[] { params }, false);
	}

	/**
	 * 调用通讯录新建单位或人员
	 */
	public static void callContactNewContact() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", new ContactsContact());
		params.put("inApp", true);
		OAppManager.getInstance().execAction("OriContacts",
				"openContactsEditor", new Object[] { params }, false);
	}

	/**
	 * 调用通道新建邮件
	 */
	public static void callChannelNewEmail() {
		// The action gets no argument array at all.
		OAppManager.getInstance().execAction("OriChannel",
				"openMessageEditor", null, false);
	}

	/**
	 * 启动检索功能
	 */
	public static void callQueryApp() {
		// Starts the whole query application rather than sending it an action.
		OAppManager.getInstance().execApplication("OriQuery", null);
	}

	/**
	 * 判断植档是否进入锁定状态，即植档被锁定，则所有悬浮窗相关操作需要进行禁用（遵循原有植档锁定不可操作）
	 * 
	 * @return
	 */
	public static boolean checkDordeniaLocked() {
		// 判断当前桌面板，是否为底版
		String curDesktopPaneKey = FrameManager.getInstance()
				.getCurDesktopPaneKey();
		// Only the exact key "session" counts as locked. A null key or any other key returns
		// false.
		if (curDesktopPaneKey != null && curDesktopPaneKey.equals("session")) {
			return true;
		}
		return false;
	}
	
    /**
     * 将植档一级目录中的【生活内容-】前缀去掉
     * @param fullname
     * @return
     */
    public static String loseLifeRootName(String fullname) {
        // Null and empty names come back unchanged.
        if (fullname == null || fullname.isEmpty()) {
            return fullname;
        }

        String key = "生活内容-";
        if (!fullname.startsWith(key)) {
            return fullname;
        }

        // Only one leading prefix is removed, so "生活内容-旅行" becomes "旅行" and a name without the
        // prefix is returned as is.
        return fullname.substring(key.length());
    }
    
    
	/**
	 * 显示结点禁用提示窗口
	 * @param nodeId 节点
	 */
    public static void showNodeDisableTips(String nodeId, String showname) {
    	
        // With no node for the id, no dialog is shown.
        Percnode percNode = OISEditorProcessor.getPercNode("", nodeId, true, true);
        if (percNode == null) {
            return;
        }

        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        
        // 获取节点的父路径和父名称，父名称作为提示语
        String parentPath = PercNodeHelper.getParentPath(PercNodeHelper.getLifePath(percNode.getFullPathList()));
        // The parent name fills the tip's first placeholder after its prefix is stripped, and
        // showname fills the second.
        String parentName = PercNodeHelper.getParentName(percNode.getInhertitleName());

        String text = String.format(adapter.getLocalString("ISEditor_Tip_NodeDisabled"), loseLifeRootName(parentName), showname);
        // The dialog's frame class comes from the tool's main frame. The close button is
        // relabelled Cancel and the yes button leads to enabling the node.
        OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), ToolImportManager.getInstance().getMainframe().getFrameClass(),
                text, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true}) {

        };
        alert.setSize(adapter.getLocalBaseSize("NullNode_Frame_Width"), adapter.getLocalBaseSize("NullNode_Frame_Height"));
        alert.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        alert.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_GoEnable"));
        alert.getBtnYes().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Map<String, Object> msg = new HashMap<String, Object>();
                msg.put("itemid", "OriExplorer.PipsSettingPage");

                // 找到生活内容结点所对应的所有感知分类结点
                Percnode percNode = OISEditorProcessor.getPercNode("1", parentPath, false, true);
                // Takes the first parent id that starts with "1". Parent ids ["0a", "1b", "1c"]
                // give "1b". With no match, msg has no refreshPage and only the menu item is
                // selected.
                for (String pId : percNode.getParentIdList()) {
                    if (!pId.startsWith("1")) {
                        continue;
                    }

                    // 只取第一个以1开头的父结点作为刷新目标
                    Map<String, Object> refreshData = new HashMap<String, Object>();
                    refreshData.put("contentType", 4);
                    refreshData.put("parentId", pId);
                    msg.put("refreshPage", refreshData);
                    break;
                }

                // The dialog closes before the main frame is raised and the settings menu item is
                // selected.
                alert.close();
                showDordeniaMainFrame();
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
            }
        });
        // Shown through showToolBaseFrame, so it opens in its own window locked to the tool's main
        // frame.
        showToolBaseFrame(alert);
    }
    
    
    /**
	 * 显示结点禁用提示窗口
     * @param alertMsg 提示信息
     * @param destpath 跳转路径
     * @param showInWindow 是否在独立窗口中显示
     * @param parentFrame 父窗口
	 */
    public static void showNodeDisableTips(String alertMsg, final String destpath,
			boolean showInWindow, OBaseFrame parentFrame) {
		// The caller supplies the message text and the destination path directly, instead of
		// deriving them from a node id. The yes handler behaves like the other overload's.
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		final OConfirmFrame alert = new OConfirmFrame(adapter
				.getGlobalString("Global_Title_Alert"), ToolImportManager
				.getInstance().getMainframe().getFrameClass(), alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, false,
						true }) {

		};
		alert.setSize(adapter.getLocalBaseSize("NullNode_Frame_Width"),
				adapter.getLocalBaseSize("NullNode_Frame_Height"));
		alert.getBtnClose().setText(
				adapter.getGlobalString("Global_Button_Cancel"));
		alert.getBtnYes().setText(
				adapter.getLocalString("ISEditor_Button_GoEnable"));
		alert.getBtnYes().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Map<String, Object> msg = new HashMap<String, Object>();
				msg.put("itemid", "OriExplorer.PipsSettingPage");

				// 找到生活内容结点所对应的所有感知分类结点
				Percnode percNode = OISEditorProcessor.getPercNode("1",
						destpath, false, true);
				for (String pId : percNode.getParentIdList()) {
					if (!pId.startsWith("1")) {
						continue;
					}

					// 只取第一个以1开头的父结点作为刷新目标
					Map<String, Object> refreshData = new HashMap<String, Object>();
					refreshData.put("contentType", 4);
					refreshData.put("parentId", pId);
					msg.put("refreshPage", refreshData);
					break;
				}

				alert.close();
				showDordeniaMainFrame();
				OAppManager.getInstance().execAction("OriSetting",
						"selectLeftMenuItem", new Object[] { msg }, true);
			}
		});
		
		// Here the caller chooses window mode and the lock target. A null parentFrame opens the
		// dialog without locking it to any frame.
		alert.setShowInWindow(showInWindow);
		if (parentFrame != null) {
			alert.lockFrame(parentFrame);
		}
		alert.open();

	}
}
