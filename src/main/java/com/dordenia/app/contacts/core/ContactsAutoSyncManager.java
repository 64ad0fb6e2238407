/*
 * Debounces automatic sync for one module: when auto sync is on, each checkAndDoSync call cancels
 * any pending run and schedules a new one 1.5 seconds later on a shared timer, so a burst of calls
 * yields one sync. The run builds a four-task group, two tasks from a service call and two app
 * tasks, and passes it to CloudDataSyncService. The timer and pending task are guarded by the
 * manager's monitor.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ContactsAutoSyncManager {

	private Logger logger = OriLog.getLogger(ContactsAutoSyncManager.class);

	private static ContactsAutoSyncManager inst;

	private CloudDataSyncService syncService;

	private Timer timer;

	private TimerTask lastTimerTask;

	private ContactsAutoSyncManager() {
		syncService = CloudDataSyncService.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ContactsAutoSyncManager getInstance() {
		if (inst == null) {
			inst = new ContactsAutoSyncManager();
		}
		return inst;
	}

	public synchronized void checkAndDoSync() {
		if (!syncService.isAutoSync("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
			return;
		}
		// A non-null timer means an earlier call also set lastTimerTask under this lock;
		// cancelling it drops that pending run, so calls at 0 ms and 1000 ms give one sync at 2500
		// ms.
		if (timer != null) {
			lastTimerTask.cancel();
			timer.purge();
		} else {
			timer = new Timer("ContactsSyncEventTimer");
		}
		lastTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					SyncTaskGroup taskGroup = new SyncTaskGroup();
					taskGroup.setSyncType(1);
					taskGroup.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

					SyncTask pipsDownloadSyncTask = createSyncTaskFromPips(1);
					pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
					AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
					appDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

					SyncTask pipsUploadSyncTask = createSyncTaskFromPips(2);
					pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
					AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
					appUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

					// Keys 1 to 4 put both download tasks before both upload tasks.
					taskGroup.addSyncTask(1, pipsDownloadSyncTask);
					taskGroup.addSyncTask(2, appDownloadSyncTask);
					taskGroup.addSyncTask(3, pipsUploadSyncTask);
					taskGroup.addSyncTask(4, appUploadSyncTask);
					CloudDataSyncService.getInstance().startSync(taskGroup);

					// The timer is dropped under the manager lock after a run unless a newer task
					// was scheduled on it, so the next call starts a fresh timer thread.
					synchronized (ContactsAutoSyncManager.this) {
						if (lastTimerTask == this) {
							timer.cancel();
							timer = null;
						}
					}
				} catch (Exception e) {
					// Failures are logged, not rethrown; if one occurs before the lock block, the
					// timer stays set and the next call reuses it.
					logger.error(OriLog.logStack(e));
				}
			}
		};
		timer.schedule(lastTimerTask, 1500);
	}

	/**
	 * The checked exception from the service call reaches the catch in run.
	 */
	private SyncTask createSyncTaskFromPips(int syncDirectionType) throws Exception {
		JSONObject info = new JSONObject();
		info.put("taskForModuleId", "d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		info.put("syncDirectionType", syncDirectionType);
		return (SyncTask) Service.execute("OriExplorerService.createSyncTask", info, true);
	}

}
