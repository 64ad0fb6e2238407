/*
 * Drives the sync settings page: its buttons arrive in actionPerformed as commands, and sync
 * progress comes back through notifyMessage and notifyStateChanged, which both redraw the same
 * view. Toggling auto-sync and starting a manual sync both need a logged-in cloud user, and a
 * manual sync also needs internet reachability, which is tested before login. setView must be
 * called before any event is delivered, because every handler calls into the view.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.SyncSettingPageModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.SyncSettingPage;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SyncSettingPageController implements ActionListener, MessageNotifyListener, CloudDataSyncListener{

	private Logger logger = OriLog.getLogger(SyncSettingPageController.class);
	private SyncSettingPageModel model;

	private SyncSettingPage view;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		JComponent cursorOwer = (JComponent) e.getSource();
		// The event source is cast to JComponent, so only Swing components can send these
		// commands. Each early return below resets the cursor itself, because returning skips the
		// reset at the end.
		cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (command.equals("open_autosync")) {
			if (!checkLoginCloudUser()) {
				cursorOwer.setCursor(null);
				return;
			}

			SyncInfo syncInfo = CloudDataSyncService.getInstance().getSyncInfo(
					"System");
			// The type is read and written under the key "System". Any stored value other than 0
			// turns into 0, so a stored 2 would also become 0.
			int syncType = syncInfo.getSyncType();
			// toggle between manual (0) and automatic (1) sync
			if (syncType == 0) {
				CloudDataSyncService.getInstance().setSyncType(
						"System",
						1);
			} else {
				CloudDataSyncService.getInstance().setSyncType(
						"System",
						0);
			}
			view.handleSyncInfo();
		} else if (command.equals("sync")) {
			// The network is tested first, so an offline user sees only the no-network alert and
			// is not asked to log in.
			boolean connect = NetWorkManager.isInternetReachable();
			if (!connect) {
				cursorOwer.setCursor(null);
				showAlertFrame(adapter.getLocalString("Setting_Sync_Tip_NoNetwork"),
						OConfirmFrame.ConfirmType.INFORMATION);
				return;
			}
			if (!checkLoginCloudUser()) {
				cursorOwer.setCursor(null);
				return;
			}
			syncGlobal();
		} else if (command.equals("sync_nodeset")) {
			// The request names the pips settings page as the left-menu item. It nests refresh
			// data (contentType 5, parentId "1") under "refreshPage" and hands the request to the
			// OriSetting app's selectLeftMenuItem action.
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("itemid", "OriExplorer.PipsSettingPage");
			HashMap<String, Object> refreshData = new HashMap<String, Object>();
			refreshData.put("contentType", 5);
			refreshData.put("parentId", "1");
			msg.put("refreshPage", refreshData);

			OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
					new Object[] { msg }, true);
		}
		cursorOwer.setCursor(null);
	}

	private void syncGlobal() {
		try {
			// Failures are only logged, and actionPerformed still resets the cursor normally.
			SyncTaskGroup taskGroup = CloudDataSyncUtil.createSyncTaskGroup(false);
			CloudDataSyncService.getInstance().startSync(taskGroup);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 检查当前是否已经登录，未登录时打开登录窗口
	 * 
	 * @return true 已登录
	 */
	private boolean checkLoginCloudUser() {
		boolean ret = false;
		if (DordeniaUtil.isLogin()) {
			ret = true;
			return ret;
		}

		// When the user is not logged in, the login frame opens over the cached settings frame and
		// false is returned at once, whatever happens in that frame. The command is dropped and
		// has to be sent again after login.
		SettingFrame settingFrame = SettingCache.getSettingFrame();
		DordeniaUtil.showLoginFrame(settingFrame);
		return ret;
	}

	private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {

		SettingFrame settingFrame = SettingCache.getSettingFrame();

		// The alert is an empty anonymous subclass titled with the global alert string. It is
		// opened first and then locked to the settings frame.
		OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass(), msg, type) {
		};

		alertdialog.open();
		alertdialog.lockFrame(settingFrame);
	}

	public void notifyMessage(MessageNotifyEvent mne) {
		Message message = mne.getMessage();
		if (message.getSource().equals("CloudDataSync")) {
			if (message.getCommand().equals("sync_executed")) {
				// The redraw is posted with invokeLater, so the view is touched only on the Swing
				// event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						view.handleSyncInfo();
					}
				});
			}
		}
	}

	public SyncSettingPageModel getModel() {
		return model;
	}

	public void setModel(SyncSettingPageModel model) {
		this.model = model;
	}

	public SyncSettingPage getView() {
		return view;
	}

	public void setView(SyncSettingPage view) {
		this.view = view;
	}

	@Override
	public void notifyStateChanged(CloudDataSyncEvent event) {
		int type = event.getEventType();
		// Types 0, 1, 9, 10 and 11 update the page with true, and types 3, 5, 6, 7 and 8 update it
		// with false. Any other type, such as 2 or 4, leaves the page as it is. Unlike
		// notifyMessage, this runs on the caller's thread.
		switch (type) {
		case 0:
		case 1:
		case 9:
		case 10:
		case 11:
			view.updateSyncPage(true);
			break;
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
			view.updateSyncPage(false);
			break;
		}
	}

}
