/*
 * Starts contact cloud sync and shows its progress in a DataSyncStatePane inside the contacts app
 * frame. checkAndStartSync tests reachability on a pool thread, then on the Swing event thread
 * either asks for login, calls startSync, or shows an offline state. startSync hands a two-task
 * group to CloudDataSyncService, whose events arrive in notifyStateChanged and become pane states.
 * A pane that is already showing blocks both entry points, and a one-second timer hides it after
 * several states.
 */
package com.dordenia.app.contacts.view.sync;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.datasync.ContactsDataSyncer;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 通讯录数据同步控制类
 *
 */
public class DataSyncController implements CloudDataSyncListener {

	/**
	 * The single pane shared by every path; its isShowing() is the guard against starting a second
	 * sync.
	 */
	private DataSyncStatePane statePane = new DataSyncStatePane();
	
	/**
	 * 检查、执行同步
	 * @param srcComponent
	 */
	public synchronized void checkAndStartSync(final JComponent srcComponent) {
		if (statePane.isShowing()) {
			return;
		}
		// The wait cursor covers the blocking network check, which runs on FixedThreadPool to keep
		// the event thread free. The cursor is reset through invokeLater so Swing is touched only
		// on the event thread.
		srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				boolean netOK = NetWorkManager.isInternetReachable();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						srcComponent.setCursor(Cursor.getDefaultCursor());
					}
				});
				if (netOK) {	//检查网络是否可用
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Without a current cloud user, a login prompt locked onto the app
							// frame is shown and no sync starts.
							if (CloudUserManageService.getInstance().getCurrentUser() == null) {//检查是否登录云
								CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
								alertFrame.getMsg().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Sync_NeedLogin"));
								alertFrame.open();
								alertFrame.lockFrame(ContactsCacheManager.getAppFrame());
								return;
							}
							startSync();
						}
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							statePane.showState(6);
							ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
							willCloseStatePane();
							srcComponent.setCursor(Cursor.getDefaultCursor());
						}
					});
				}
			}
		});
	}
	
	public void startSync() {
		if (statePane.isShowing()) {
			return;
		}
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setSyncType(0);
		// The same module id string is used for the group, its listened module, stopSync and
		// isSyncInProgress, so all four must stay equal.
		taskGroup.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		SyncTask pipsSyncTask = OISEditorProcessor.createSyncTask("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		pipsSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		CommonSyncTask syncTask = new CommonSyncTask();
		syncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		taskGroup.addSyncTask(1, pipsSyncTask);
		taskGroup.addSyncTask(2, syncTask);
		CloudDataSyncService.getInstance().startSync(taskGroup);
		// State 0 is shown as soon as the sync is requested, before any event arrives.
		statePane.showState(0);
		ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
	}
	
	public void stopSync() {
		CloudDataSyncService.getInstance().stopSync("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
	}
	
	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {
		// Events are applied on the event thread. Codes 0–2 show their own number and keep the
		// pane open, while 5–7 show their number and close it after a second. Code 3 shows 12 or
		// 11 depending on hasManyFailed(), and 8 hides the pane and raises alert 24. Code 4 and
		// any other code are ignored.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch (event.getEventType()) {
				case 0:
				case 1:
				case 2:
					statePane.showState(event.getEventType());
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
					break;
				case 3:
					boolean hasManyFailed = ContactsDataSyncer.getInstance().hasManyFailed();
					statePane.showState(hasManyFailed ? 12 : 11);
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
					willCloseStatePane();
					break;
				case 5:
				case 6:
				case 7:
					statePane.showState(event.getEventType());
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
					willCloseStatePane();
					break;
				case 8:
					ContactsCacheManager.getAppFrame().showSyncState(false, statePane);
					ContactsAlertFactoty.alert(24, null);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void willCloseStatePane() {
		// Each call starts its own timer, which stops itself after the first tick, hiding the pane
		// once 1000 ms later, even if a newer state was shown meanwhile.
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContactsCacheManager.getAppFrame().showSyncState(false, statePane);
				((Timer)e.getSource()).stop();
			}
		});
		timer.start();
	}
	
	/**
	 * 如果有正在同步中的任务，则刷新同步状态面板
	 */
	public void refleshSyncStatePane() {
		// Shows state 2 only while the service reports this module's sync in progress; otherwise
		// nothing changes.
		if (CloudDataSyncService.getInstance().isSyncInProgress("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statePane.showState(2);
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
				}
			});
		}
	}

}
