/*
 * Runs a contacts cloud sync when the user asks for one, and mirrors its progress in one shared
 * DataSyncStatePane. checkAndStartSync probes the network on a pool thread. Then, on the event
 * dispatch thread, it shows a login alert, shows the network-failure state, or calls startSync.
 * startSync builds a four-task group and passes it to CloudDataSyncService. As a
 * CloudDataSyncListener, notifyStateChanged maps incoming event types to pane states on the event
 * dispatch thread. Most finishing states hide the pane one second later through
 * willCloseStatePane, and statePane.isShowing() stops a new run from starting while the pane is
 * visible.
 */
package com.dordenia.app.contacts.view.sync;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.datasync.ContactsDataSyncer;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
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
 * 个人通讯录与云通讯录同步控制器
 */
public class ContactsDataSyncController implements CloudDataSyncListener {

	/**
	 * One pane instance is reused for every state. Its visibility is the guard checked by
	 * checkAndStartSync and startSync.
	 */
	private DataSyncStatePane statePane = new DataSyncStatePane();

	/**
	 * Set on the calling thread and cleared inside event-dispatch runnables, so it is volatile. It
	 * stays true until the probe result has been handled.
	 */
	private volatile boolean netProbeRunning;

	/**
	 * Returns early while the network probe is running or the state pane is showing, so a second
	 * click during the probe, a sync or its closing delay starts nothing. Being synchronized keeps
	 * two callers from passing this check together.
	 */
	public synchronized void checkAndStartSync(final JComponent srcComponent) {
		if (netProbeRunning || statePane.isShowing()) {
			return;
		}
		netProbeRunning = true;
		// The wait cursor is reset on the event dispatch thread once the probe returns, whatever
		// the result.
		srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// This blocking check runs on the pool thread, so a call from the event dispatch
				// thread does not freeze the UI.
				boolean netOK = NetWorkManager.isInternetReachable();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						srcComponent.setCursor(Cursor.getDefaultCursor());
					}
				});
				// Both branches move to the event dispatch thread because they touch Swing
				// components.
				if (netOK) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Cleared before the login check, so a click after the login alert
							// probes again instead of being ignored.
							netProbeRunning = false;
							if (CloudUserManageService.getInstance().getCurrentUser() == null) {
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
						@Override
						public void run() {
							// State 6 is the same code notifyStateChanged shows for an interrupted
							// network, so both paths display the same message and close after one
							// second.
							statePane.showState(6);
							ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
							willCloseStatePane();
							srcComponent.setCursor(Cursor.getDefaultCursor());
							netProbeRunning = false;
						}
					});
				}
			}
		});
	}

	/**
	 * Only the visible pane stops this method. Login and network are checked by checkAndStartSync
	 * before it calls here.
	 */
	public void startSync() {
		if (statePane.isShowing()) {
			return;
		}
		// The group's module id is the same string that stopSync and refleshSyncStatePane query,
		// so all of these must match for stop and refresh to find this sync.
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setSyncType(0);
		taskGroup.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

		SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask(
				"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1);
		// The two tasks from OISEditorProcessor get a different module id from the group and the
		// app tasks.
		pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

		AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
		appDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

		SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask(
				"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2);
		pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

		AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
		appUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

		// The keys 1 to 4 put the two download tasks before the two upload tasks.
		taskGroup.addSyncTask(1, pipsDownloadSyncTask);
		taskGroup.addSyncTask(2, appDownloadSyncTask);
		taskGroup.addSyncTask(3, pipsUploadSyncTask);
		taskGroup.addSyncTask(4, appUploadSyncTask);

		// State 0 is shown right after hand-off, and later events from notifyStateChanged
		// overwrite it.
		CloudDataSyncService.getInstance().startSync(taskGroup);
		statePane.showState(0);
		ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
	}

	public void stopSync() {
		CloudDataSyncService.getInstance().stopSync("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
	}

	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Types 0 to 2 show the running spinner with no close timer, so the pane stays up
				// until a finishing event arrives.
				switch (event.getEventType()) {
					case 0:
					case 1:
					case 2:
						statePane.showState(event.getEventType());
						ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
						break;
					case 3:
						// On completion, the failure flag picks pane state 12 (error icon) over 11
						// (success icon).
						boolean hasManyFailed = ContactsDataSyncer.getInstance().hasManyFailed();
						int state = hasManyFailed ? DataSyncStatePane.STATE_COMPLETE_WITHFAILED
								: DataSyncStatePane.STATE_COMPLETE_SUCCESS;
						statePane.showState(state);
						ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
						willCloseStatePane();
						break;
					case 5://异常
					case 6://网络中断
					case 7://存储空间不足
						statePane.showState(event.getEventType());
						ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
						willCloseStatePane();						
						break;
					// Type 8 hides the pane at once and raises alert 24 instead of showing a pane
					// state.
					case 8:
						ContactsCacheManager.getAppFrame().showSyncState(false, statePane);
						ContactsAlertFactoty.alert(24, null);
						break;
					// Any other type, such as 4, changes nothing.
					default:
						break;
				}
			}
		});
	}

	/**
	 * 延时隐藏同步状态窗体
	 */
	private void willCloseStatePane() {
		// The Timer fires on the event dispatch thread after 1000 ms and stops itself on the first
		// firing, so it acts as a one-shot delay.
		new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	ContactsCacheManager.getAppFrame().showSyncState(false, statePane);
            	((Timer) e.getSource()).stop();
            }
        }).start();
	}

	/**
	 * 刷新同步状态面板,如果此时有同步任务则显示同步状态
	 */
	public void refleshSyncStatePane() {
		// The service is queried on the calling thread, and only the pane update is moved to the
		// event dispatch thread. State 2 shows the running spinner.
		if (CloudDataSyncService.getInstance().isSyncInProgress("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					statePane.showState(2);
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
				}
			});
		}
	}

}
