package com.dordenia.app.explorer.widget.sync;

import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 执行自动同步时，会出现一种连续同步的情况，比如用户连续导入了两个文件，第一个文件完成后会执行自动同步，第二个文件完成后也会执行自动同步。
 * 所以需要使用Timer执行同步，只有在空闲一定时间后才会执行同步操作。
 */
public class ExplorerAutoSyncManager {
	private Logger logger = OriLog.getLogger(ExplorerAutoSyncManager.class);
	private static ExplorerAutoSyncManager inst;
	private CloudDataSyncService syncService;
	private Timer timer;
	private TimerTask lastTimerTask;
	
	private ExplorerAutoSyncManager() {
		syncService = CloudDataSyncService.getInstance();
	}
	
	public static synchronized ExplorerAutoSyncManager getInstance() {
		if (inst == null)
			inst = new ExplorerAutoSyncManager();
		return inst;
	}
	
	/**
	 * Each call cancels the pending task and schedules a new one 1500 ms later, so a burst of
	 * calls yields a single sync 1.5 s after the last one. Nothing happens while auto sync is off.
	 */
	public synchronized void checkAndDoSync() {
		if (!syncService.isAutoSync("a3447940-3682-1350-c354-47e751050"))
			return;
		// timer and lastTimerTask are set together under this lock, so a non-null timer always has
		// a task to cancel.
		if (timer != null) {
			lastTimerTask.cancel();
			timer.purge();
		} else {
			timer = new Timer(  "ExplorerSyncEventTimer" );
		}
		lastTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					SyncTaskGroup taskGroup = CloudDataSyncUtil.createSyncTaskGroup(true);
					syncService.startSync(taskGroup);
					
					// A cancelled Timer cannot schedule again, so when no newer task is pending it is
					// dropped and the next call creates a fresh thread. If startSync throws, this step
					// is skipped and the timer is reused.
					synchronized (ExplorerAutoSyncManager.this) {
						if (lastTimerTask == this) {
							timer.cancel();
							timer = null;
						}
					}
				} catch (Exception e) {
					logger.error(OriLog.logStack(e));
				}
			}
		};
		timer.schedule(lastTimerTask, 1500);
	}
}
