/*
 * Starts, tracks and displays cloud sync for the contacts module. checkAndStartSync probes the
 * network on a pool thread, then on the Swing event thread opens the login frame, calls startSync,
 * or shows a network-failure state. startSync hands a four-task group to CloudDataSyncService and
 * shows the pane. Events arriving through notifyStateChanged map onto the shared
 * DataSyncStatePane, and end states hide it again after a second. The pane's visibility doubles as
 * the busy flag: while it shows, new start requests are dropped.
 */
package com.dordenia.app.contacts.datasync.view;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.datasync.ContactsDataSyncer;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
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
import com.dordenia.framework.utils.DordeniaUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ContactsDataSyncController implements CloudDataSyncListener {

	/**
	 * One pane is reused for every state; showState rebuilds its contents each time, and isShowing
	 * tells whether a sync or its result is still on screen.
	 */
	private DataSyncStatePane statePane = new DataSyncStatePane();

	/**
	 * Set under the lock on the caller's thread and cleared inside invokeLater runnables on the
	 * event thread, hence volatile.
	 */
	private volatile boolean netProbeRunning;
	
	// 准备开始同步,检查DataSync的状态,看是否可以进行同步
	public synchronized void checkAndStartSync(final JComponent srcComponent) {
		// While the network probe runs or the pane is showing, a sync is starting, running or its
		// result is still visible, so further requests are ignored.
		if (netProbeRunning || statePane.isShowing())
			return;
		netProbeRunning = true;

		srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The reachability probe runs off the caller's thread; every UI change after it is posted
		// back with invokeLater.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// 检查网络
				final boolean netOK = NetWorkManager.isInternetReachable();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						srcComponent.setCursor(Cursor.getDefaultCursor());
					}
				});

				if (netOK) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Cleared before the login check, so a request refused for lack of
							// login does not block the next attempt.
							netProbeRunning = false;
							if (!DordeniaUtil.isLogin()) {
								DordeniaUtil.showLoginFrame(ContactsCacheManager.getAppFrame());
								return;
							}
							startSync();
						}
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Uses the same code the service's event 6 maps to, so both paths show
							// the same message, and the pane closes after one second.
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
	 * Rechecks the pane because it may have been shown between the probe starting and this call.
	 */
	public void startSync() {
		if (statePane.isShowing())		
			return;
		
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setSyncType(0);
		taskGroup.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

		//piStr下载
		SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1);//同步app的uuid
		pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");//同步模板的uuid

		//app下载
		AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
		appDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		
		//piStr上传
		SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2);
		pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		
		//app上传
		AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
		appUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		
		// Tasks are keyed 1 to 4, both downloads before both uploads.
		taskGroup.addSyncTask(1, pipsDownloadSyncTask);
		taskGroup.addSyncTask(2, appDownloadSyncTask);
		taskGroup.addSyncTask(3, pipsUploadSyncTask);
		taskGroup.addSyncTask(4, appUploadSyncTask);
		
		//启动同步
		CloudDataSyncService.getInstance().startSync(taskGroup);
		
		// State 0 holds until the first progress event replaces it.
		statePane.showState(0);
		ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
	}
	
	public void stopSync(){
		CloudDataSyncService.getInstance().stopSync("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
	}

	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {

		// The callback may arrive off the event thread, so all pane work is posted to it; in most
		// branches the event code is passed straight through as the pane state.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				
				switch (event.getEventType()) {
				case 3:
					// Event 3 picks state 32 or 31 from the failure check, then closes the pane
					// after a second.
					boolean hasManyFailed = ContactsDataSyncer.getInstance().hasManyFailed();
					statePane.showState(hasManyFailed ? DataSyncStatePane.STATE_COMPLETE_WITHFAILED : DataSyncStatePane.STATE_COMPLETE_SUCCESS);
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
					willCloseStatePane();
					break;

				// Shown as-is, then auto-closed, which also lets checkAndStartSync accept requests
				// again.
				case 5:
				case 6:
				case 7:
				case 12:
					statePane.showState(event.getEventType());
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
					willCloseStatePane();
					break;

				// Hides the pane at once and reports through an alert instead of the pane's own
				// case 8 text.
				case 8:
					ContactsCacheManager.getAppFrame().showSyncState(false, statePane);
					ContactsAlertFactoty.alert(24, null);
					break;

				// Progress codes keep the pane up with a spinner until a later event replaces it.
				case 0:
				case 1:
				case 9:
				case 10:
				case 11:
					statePane.showState(event.getEventType());
					ContactsCacheManager.getAppFrame().showSyncState(true, statePane);		
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Swing Timer repeats by default, so the listener stops its own timer after one firing; it
	 * already runs on the event thread.
	 */
	private void willCloseStatePane() {
		new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ContactsCacheManager.getAppFrame().showSyncState(false, statePane);

				((Timer) e.getSource()).stop();
			}
		}).start();
	}

	public void refleshSyncStatePane() {
		SwingUtilities.invokeLater(()->{
			// Acts only while the service reports this module's sync as running; an unrecognised
			// state code leaves the pane with an empty tip.
			if (CloudDataSyncService.getInstance().isSyncInProgress("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")){
				int curSyncEventType = CloudDataSyncService.getInstance().getSyncProgressState("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
				statePane.showState(curSyncEventType);
				ContactsCacheManager.getAppFrame().showSyncState(true, statePane);
			}
		});
	}
}
