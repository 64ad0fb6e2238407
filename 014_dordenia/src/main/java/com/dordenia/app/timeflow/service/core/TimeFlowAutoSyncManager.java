/*
 * Debounces cloud data sync requests: each call to checkAndDoSync, when auto sync is on, cancels
 * any sync still waiting and schedules a fresh one 1500 ms later on a shared Timer. The Timer and
 * the last scheduled task are shared state, guarded by the singleton's monitor. The task runs the
 * sync on the timer thread without holding that lock. Afterwards it releases the Timer only if no
 * newer request replaced it meanwhile. For example, calls at 0 ms and 1000 ms give a single sync
 * at about 2500 ms.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 时流代办同步管理
 */
public class TimeFlowAutoSyncManager {
    private Logger logger = OriLog.getLogger(TimeFlowAutoSyncManager.class);

    private static TimeFlowAutoSyncManager inst = null;
    private TimeFlowAutoSyncManager() {
    }

    public static synchronized TimeFlowAutoSyncManager getInstance() {
        if (inst == null) {
            inst = new TimeFlowAutoSyncManager();
        }
        return inst;
    }


    private CloudDataSyncService syncService = CloudDataSyncService.getInstance();


    private Timer timer = null;
    private TimerTask lastTimerTask = null;

    /**
     * 检测一下当前是否是自动同步，如果自动同步直接去同步一下
     */
    public synchronized void checkAndDoSync() {
        if (!syncService.isAutoSync()) {
            return;
        }

        // The timer is only created in the same locked block that assigns lastTimerTask, so a
        // non-null timer always comes with a non-null task to cancel. purge drops the cancelled
        // task from the queue so the timer can be reused.
        if (timer != null) {
            lastTimerTask.cancel();
            timer.purge();
        } else {
            timer = new Timer("TimeFlowSyncEventTimer");
        }

        lastTimerTask = new TimerTask() {
            public void run() {
                try {
                    SyncTaskGroup taskGroup = CloudDataSyncUtil.createSyncTaskGroup(true);
                    syncService.startSync(taskGroup);

                    synchronized(TimeFlowAutoSyncManager.this) {
                        // If checkAndDoSync ran while startSync was in progress, lastTimerTask is
                        // now a newer pending task. Keeping the timer alive lets that task still
                        // run.
                        if (lastTimerTask == this) {
                        timer.cancel();
                        timer = null;
                        }
                    }
                } catch (Exception e) {
                    logger.error("TimeFlow auto sync failed", e);
                }
            }
        };

        timer.schedule(lastTimerTask, 1500);
    }
}
