/*
 * Debounces automatic cloud sync for one module. When auto sync is enabled, each checkAndDoSync
 * call cancels any pending run and schedules a new one 1.5 seconds later on a shared Timer. That
 * run builds a group of four tasks (service-built download, local download, service-built upload,
 * local upload) and passes it to CloudDataSyncService.startSync. The manager's lock guards timer
 * and lastTimerTask both in callers and on the timer thread.
 */
package com.dordenia.app.timeflow.service.core;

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

public class TimeFlowAutoSyncManager {

    private Logger logger = OriLog.getLogger(TimeFlowAutoSyncManager.class);

    private static TimeFlowAutoSyncManager inst;

    private CloudDataSyncService syncService;

    private Timer timer;

    /**
     * Holds the task most recently scheduled; run compares itself with this field to tell whether
     * a newer call has replaced it.
     */
    private TimerTask lastTimerTask;

    private TimeFlowAutoSyncManager() {
        syncService = CloudDataSyncService.getInstance();
    }

    public static synchronized TimeFlowAutoSyncManager getInstance() {

        if (inst == null) {
            inst = new TimeFlowAutoSyncManager();
        }

        return inst;

    }


    /**
     * Returns at once when auto sync is off, leaving any task already scheduled in place.
     */
    public synchronized void checkAndDoSync() {

        if (!syncService.isAutoSync("a3447940-3682-1350-c354-47e751052")) {
            // 未启用自动同步
            return;
        }

        // In a burst of calls within 1.5 seconds, each call cancels the earlier task, so only the
        // last one runs; purge removes the cancelled tasks from the timer's queue.
        if (timer != null) {
            lastTimerTask.cancel();
            timer.purge();
        } else {
            timer = new Timer("TimeFlowSyncEventTimer");
        }

        // After a run, the timer is cancelled and cleared under the manager's lock unless a newer
        // task was scheduled, so the next call creates a new Timer. If startSync throws, the timer
        // is kept and reused by the next
        // call.
        lastTimerTask = new TimerTask() {

            @Override
            public void run() {
                try {

                    // 创建同步任务分组基本信息
                    SyncTaskGroup taskGroup = new SyncTaskGroup();
                    taskGroup.setSyncType(1);
                    taskGroup.setModuleId("a3447940-3682-1350-c354-47e751052");

                    // 创建PIPS云端下载任务
                    SyncTask pipsDownloadSyncTask = createSyncTaskFromPips(1);
                    pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

                    // 创建本地下载的任务
                    AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
                    appDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

                    // 创建PIPS云端上传的任务
                    SyncTask pipsUploadSyncTask = createSyncTaskFromPips(2);
                    pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

                    // 创建本地上传的任务
                    AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
                    appUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

                    // 增加需要顺序执行的任务列表，任务按照如下顺序排列：
                    // 1、PIPS数据下载
                    // 2、本地数据下载
                    // 3、PIPS数据上传
                    // 4、本地数据上传
                    taskGroup.addSyncTask(1, pipsDownloadSyncTask);
                    taskGroup.addSyncTask(2, appDownloadSyncTask);
                    taskGroup.addSyncTask(3, pipsUploadSyncTask);
                    taskGroup.addSyncTask(4, appUploadSyncTask);

                    // 开始同步
                    syncService.startSync(taskGroup);

                    // run executes on the timer thread, so it takes the manager's lock before
                    // reading lastTimerTask or touching timer.
                    synchronized (TimeFlowAutoSyncManager.this) {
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
        // Runs once, 1500 milliseconds after this call.
        timer.schedule(lastTimerTask, 1500);
    }


    /**
     * Builds a task through the named service call, passing 1 for the download task and 2 for the
     * upload task. Failures propagate to run, where they are logged.
     */
    private SyncTask createSyncTaskFromPips(int syncDirectionType) throws Exception {
        JSONObject info = new JSONObject();
        info.put("taskForModuleId", "a3447940-3682-1350-c354-47e751052");
        info.put("syncDirectionType", syncDirectionType);
        // The result is cast to SyncTask, so any other return type throws ClassCastException,
        // which run logs.
        return (SyncTask) Service.execute("OriExplorerService.createSyncTask", info, true);
    }
}
