/*
 * Runs one group of sync tasks against the cloud from start to end on the calling thread. It waits
 * until CloudAccessEngine reports no open sessions, creates a session, starts the heartbeat in
 * SessionHoldEngine, and then runs the group's tasks in order. The group's abort flag is checked
 * between stages; once it is set, abortTask closes the session and unregisters the group from both
 * engines, and otherwise finishTask closes it normally. Each stage change is broadcast as an event
 * code to the group's listening modules and to two fixed listeners.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.listener.SyncCloudClientListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class SyncTaskGroupExecute {
    private Logger logger = OriLog.getLogger(SyncTaskGroupExecute.class);
    /**
     * Poll interval, in milliseconds, while waiting for other sessions to close.
     */
    private final int SLEEPTIME = 3000;
    private SyncTaskGroup syncTaskGroup;
    private CloudAccessEngine cloudAccessEngine;
    /**
     * Volatile so that getSessionId on another thread sees the value set or cleared here; null
     * means there is no session to close.
     */
    private volatile String sessionId;
    private SyncCloudClientListener sendDataListener;

    public SyncTaskGroupExecute(SyncTaskGroup syncTaskGroup) {
        this.syncTaskGroup = syncTaskGroup;
        cloudAccessEngine = CloudAccessEngine.getInstance();
    }

    public void executeTask() {
        String moduleId = syncTaskGroup.getModuleId();
        try {
            SyncInfoManager.getInstance().updateSyncTime(moduleId);
            notifyModule(0, "");
            CloudAccessEngine.getInstance().setTaskGroup(syncTaskGroup);
            int sessionCount = cloudAccessEngine.getSessionCount();
            if (needAbortTask()) {
                return;
            }
            // Waits while sessions remain open and sends event 1 each round. For example, with two
            // open sessions it notifies, sleeps 3000 ms and polls again, until the count reaches 0
            // or the group is aborted. A count of 0 on the first read skips the wait entirely.
            while (sessionCount != 0) {
                notifyModule(1, "");
                Thread.sleep(SLEEPTIME);
                sessionCount = cloudAccessEngine.getSessionCount();
                if (syncTaskGroup.isAbort()) {
                    break;
                }
            }
            if (needAbortTask()) {
                return;
            }
            notifyModule(2, ""); // create session
            sessionId = cloudAccessEngine.createSession();
            if (needAbortTask()) {
                return;
            }

            syncTaskGroup.setSessionId(sessionId);
            // start heartbeat
            SessionHoldEngine.getInstance().setTaskGroup(syncTaskGroup);
            SessionHoldEngine.getInstance().startHold();

            if (needAbortTask()) {
                return;
            }
            int taskCount = syncTaskGroup.getSyncTaskCount();
            // Task indexes for getSyncTask start at 1, so i+1 covers 1..taskCount. The first task
            // that aborts copies its abort type onto the group and the remaining tasks are
            // skipped; the check after the loop then tears everything down.
            for (int i = 0; i < taskCount; ++i) {
                SyncTask syncTask = syncTaskGroup.getSyncTask(i + 1);
                syncTask.executeTask(sessionId);
                if (syncTask.isAbort()) {
                    syncTaskGroup.abort(syncTask.getAbortType());
                    break;
                }
            }
            if (needAbortTask()) {
                return;
            }
        } catch (Exception ex) {
            // Any exception marks the group aborted with type 2, which the check after the catch
            // turns into event 5 through abortTask.
            syncTaskGroup.abort(2);
            logger.error(OriLog.logStack(ex));
            logger.error("executetask meet an exception");
        }
        // Also reached after the catch, so the exception path aborts here instead of finishing.
        if (needAbortTask()) {
            return;
        }
        finishTask();
    }

    private boolean needAbortTask() {
        if (syncTaskGroup.isAbort()) {
            abortTask(syncTaskGroup.getAbortType());
            return true;
        } else {
            return false;
        }
    }

    /**
     * All steps run in order inside one try; if abortSession throws, the notification and the
     * unregistering are skipped and only the exception is logged.
     */
    private void abortTask(int abortType) {
        try {
            if (sessionId != null) {
                cloudAccessEngine.abortSession(sessionId);
            }
            notifyModule(changeAbortTypeToEventType(abortType), "");
            if (sendDataListener != null) {
                sendDataListener.cancel();
            }
            sessionId = null;
            SessionHoldEngine.getInstance().setTaskGroup(null);
            CloudAccessEngine.getInstance().setTaskGroup(null);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            logger.error("aborttask end meet an exception");
        }
    }

    /**
     * Maps abort types 1 to 5 onto event codes 4 to 8, so type 3 gives 6. Any other value,
     * including 0, gives 4, the same as type 1.
     */
    private int changeAbortTypeToEventType(int abortType) {
        int eventType = 4;
        if (abortType == 1) {
            eventType = 4;
        } else if (abortType == 2) {
            eventType = 5;
        } else if (abortType == 3) {
            eventType = 6;
        } else if (abortType == 4) {
            eventType = 7;
        } else if (abortType == 5) {
            eventType = 8;
        }
        return eventType;
    }

    /**
     * Event 3 goes out only when a session exists and finishSession returns normally. The group is
     * then unregistered from both engines, a step that is skipped if finishSession throws.
     */
    private void finishTask() {
        try {
            if (sessionId != null) {
                cloudAccessEngine.finishSession(sessionId);
                notifyModule(3, "");
            } else {
                logger.error("finishtask failed : sessionid is null");
            }
            sessionId = null;
            SessionHoldEngine.getInstance().setTaskGroup(null);
            CloudAccessEngine.getInstance().setTaskGroup(null);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            logger.error("finishtask end meet an exception");
        }
    }

    /**
     * Builds one event object that every listener shares. Listeners are looked up by module id on
     * each call; a missing listener is logged and skipped, but an exception from any listener
     * stops the notifications that follow it.
     */
    private void notifyModule(int eventType, Object data) {
        try {
            // inform modules
            CloudDataSyncEvent event = new CloudDataSyncEvent(eventType, data);
            List<String> moduleList = syncTaskGroup.getListenModuleIdList();
            for (int i = 0; i < moduleList.size(); ++i) {
                String moduleId = moduleList.get(i);
                CloudDataSyncListener listener = DataSyncListenerManager.getInstance().getDataSyncListener(moduleId);
                if (listener != null) {
                    listener.notifyStateChanged(event);
                    final StringBuilder builder = new StringBuilder();
                    builder.append("notifyModule: moduleId：").append(moduleId).append(" eventType：").append(eventType).append(" data：").append(data.toString());
                    logger.info(builder.toString());
                } else {
                    logger.info("notifymodule " + moduleId + " listener is null");
                }
            }
            // desktop key
            CloudDataSyncListener desktopListener = DataSyncListenerManager.getInstance().getDataSyncListener("Desktop");
            // The Desktop listener gets every event even when Desktop is not in the group's list,
            // and gets it a second time when it is.
            if (desktopListener != null) {
                desktopListener.notifyStateChanged(event);
            } else {
                logger.info("notifymodule desktop listener is null");
            }
            // setting key
            CloudDataSyncListener settingListener = DataSyncListenerManager.getInstance().getDataSyncListener("90d8fad6-2003-494b-a749-4401dcbaea05");
            if (settingListener != null) {
                settingListener.notifyStateChanged(event);
            } else {
                logger.info("notifymodule setting listener is null");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            logger.error("notifymodule end meet an exception");
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Reads the group's own flag, so it reflects an abort set by a task, by the exception path
     * here, or by any other caller of abort on the group.
     */
    public boolean isTaskAbort() {
        return syncTaskGroup.isAbort();
    }
}
