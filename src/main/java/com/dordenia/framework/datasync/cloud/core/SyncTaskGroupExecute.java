/*
 * Runs one sync task group through a fixed sequence. It records the sync time, waits until the
 * cloud access engine reports no open sessions, opens and holds a session, and runs the pull
 * tasks, a first push pass, a cloud-space check and a second push pass. Between steps it checks
 * the group's abort flag; an abort ends the session, reports an event type derived from the abort
 * type, and clears the group from both engine singletons. Progress events go through notifyModule
 * to every listening module plus two fixed listeners. On success it deletes the module's two
 * related messages and finishes the session.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.access.MsgCenterAccessor;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.listener.SyncCloudClientListener;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncTaskGroupExecute {
    private Logger logger = OriLog.getLogger(SyncTaskGroupExecute.class);

    private CloudAccessEngine cloudAccessEngine;

    private SyncTaskGroup syncTaskGroup;

    /**
     * Pause in milliseconds between polls of the engine's open session count.
     */
    private final int SLEEPTIME = 3000;

    /**
     * Volatile so that getSessionId, called from another thread, sees the latest id or the null
     * written on finish or abort.
     */
    private volatile String sessionId;

    private SyncCloudClientListener sendDataListener;

    public SyncTaskGroupExecute(SyncTaskGroup syncTaskGroup) {
        this.syncTaskGroup = syncTaskGroup;
        this.cloudAccessEngine = CloudAccessEngine.getInstance();
    }

    public void executeTask() {
        String syncTaskModuleId = this.syncTaskGroup.getModuleId();

        try {
            // The sync time is recorded and event 0 sent before any waiting, so listeners learn of
            // the start even if the group aborts at once.
            SyncInfoManager.getInstance().updateSyncTime(syncTaskModuleId);
            notifyModule(0, "");
            CloudAccessEngine.getInstance().setTaskGroup(this.syncTaskGroup);
            int sessionCount = this.cloudAccessEngine.getSessionCount();
            if (needAbortTask()) {
                return;
            }
            // Polls every 3 seconds, sending event 1 each round, until no session is open; an
            // abort breaks out early and the check just below then reports it.
            while (sessionCount != 0) {
                notifyModule(1, "");
                Thread.sleep(SLEEPTIME);
                sessionCount = this.cloudAccessEngine.getSessionCount();
                if (this.syncTaskGroup.isAbort()) break;
            }
            if (needAbortTask()) {
                return;
            }
            notifyModule(2, "");
            // A session is created only after the engine's session count has dropped to zero.
            this.sessionId = this.cloudAccessEngine.createSession();

            if (needAbortTask()) {
                return;
            }
            // The id is stored on the group before the hold engine receives it, so holding starts
            // with the group already carrying its session id.
            this.syncTaskGroup.setSessionId(this.sessionId);
            SessionHoldEngine.getInstance().setTaskGroup(this.syncTaskGroup);
            SessionHoldEngine.getInstance().startHold();
            if (needAbortTask()) {
                return;
            }
            int syncTaskCount = this.syncTaskGroup.getSyncTaskCount();

            ArrayList<SyncTask> pullTaskList = new ArrayList<SyncTask>();
            ArrayList<SyncTask> pushTaskList = new ArrayList<SyncTask>();
            ArrayList<SyncTask> needCheckCloudSpaceTaskList = new ArrayList<SyncTask>();
            // Task indices are 1-based: with a count of 3 the group is asked for tasks 1, 2 and 3.
            for (int i = 0; i < syncTaskCount; i++) {
                SyncTask syncTask = this.syncTaskGroup.getSyncTask(i + 1);
                // A task can sit both in this list and in a direction list, so its space change is
                // summed independently of its direction.
                if (syncTask.isNeedCheckCloudSpace()) {
                    needCheckCloudSpaceTaskList.add(syncTask);
                }
                // Direction 1 means pull and 2 means push; any other value is only logged, but the
                // task may still be in the space-check list.
                switch (syncTask.getSyncDirectionType()) {
                    case 1:
                        pullTaskList.add(syncTask);
                        break;
                    case 2:
                        pushTaskList.add(syncTask);
                        break;
                    default:
                        this.logger.error("executetask failed : sync task direction type is invalid " + syncTask.getSyncDirectionType());
                }

            }

            // All pulls run before any push; the first task that aborts copies its abort type to
            // the group and stops the loop.
            for (SyncTask syncTask : pullTaskList) {
                syncTask.executeTask(false);
                if (syncTask.isAbort()) {
                    this.syncTaskGroup.abort(syncTask.getAbortType());
                    break;
                }
            }
            if (needAbortTask()) {
                return;
            }
            // First push pass uses false; the same tasks run again with true only after the space
            // check passes.
            for (SyncTask syncTask : pushTaskList) {
                syncTask.executeTask(false);
                if (syncTask.isAbort()) {
                    this.syncTaskGroup.abort(syncTask.getAbortType());
                    break;
                }
            }


            if (needAbortTask()) {
                return;
            }

            int checkCloudSpaceTaskCount = needCheckCloudSpaceTaskList.size();

            if (checkCloudSpaceTaskCount > 0) {
                // Sum of every checked task's space change; a task that aborts stops the summing,
                // and the group abort is still reported after the comparison.
                long needSpace = 0L;
                for (SyncTask syncTask : needCheckCloudSpaceTaskList) {
                    needSpace += syncTask.calculateSpaceChange();
                    if (syncTask.isAbort()) {
                        this.syncTaskGroup.abort(syncTask.getAbortType());
                        break;
                    }

                }


                CloudSpaceState cloudSpaceState = this.cloudAccessEngine.getCloudSpaceState();
                if (cloudSpaceState != null) {
                    long totalSpace = cloudSpaceState.getTotalSpace();
                    long usedSpace = cloudSpaceState.getUsedSpace();
                    // Example: total 1000, used 900, needed 150 gives 1050 > 1000, so the group
                    // aborts with type 4, which maps to event 7.
                    if (usedSpace + needSpace > totalSpace) {
                        this.syncTaskGroup.abort(4);
                        ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(syncTaskModuleId);
                        if (moduleAccessor != null) {
                            String messageId = moduleAccessor.getMessageId(2);
                            // True while some space remains (used 900 of 1000); false when the
                            // space is already full (used 1000 of 1000).
                            boolean isSpaceNotEnough = usedSpace < totalSpace;
                            MsgCenterAccessor.getInstance().sendSpaceNotEnoughMsg(messageId, moduleAccessor.getMessageTitle(), isSpaceNotEnough, needSpace);


                            // After the space warning is sent, the message under id 1 is removed.
                            messageId = moduleAccessor.getMessageId(1);
                            MsgCenterAccessor.getInstance().deleteMessage(messageId);
                        }
                    }
                } else {
                    // Without a space state the check cannot be made, so the group aborts with
                    // type 2.
                    this.syncTaskGroup.abort(2);
                }
                if (needAbortTask()) return;

            }


            // Reached only when the space check passed or no task required it.
            for (SyncTask syncTask : pushTaskList) {
                syncTask.executeTask(true);
                if (syncTask.isAbort()) {
                    this.syncTaskGroup.abort(syncTask.getAbortType());
                    break;
                }
            }
            if (needAbortTask()) {
                return;
            }
        } catch (Exception e) {
            // Any exception becomes abort type 2, which the check after the catch turns into event
            // 5.
            this.syncTaskGroup.abort(2);
            this.logger.error(OriLog.logStack(e));
            this.logger.error("executetask meet an exception");
        }
        // Needed after the catch, because the normal path already returned on every earlier abort.
        if (needAbortTask()) return;

        // Messages are deleted and the session finished only when no abort happened.
        deleteRelatedMessages(syncTaskModuleId);

        finishTask();
    }

    /**
     * Besides testing the flag it performs the whole abort, so callers only need to return when it
     * gives true.
     */
    private boolean needAbortTask() {
        if (this.syncTaskGroup.isAbort()) {
            abortTask(this.syncTaskGroup.getAbortType());
            return true;
        }
        return false;
    }

    /**
     * Aborts the open session first, then notifies, cancels the listener if one is set, and clears
     * the id and both engine task groups; errors are logged so executeTask still returns normally.
     */
    private void abortTask(int abortType) {
        try {
            if (this.sessionId != null) {
                this.cloudAccessEngine.abortSession(this.sessionId);
            }
            notifyModule(changeAbortTypeToEventType(abortType), "");
            if (this.sendDataListener != null) {
                this.sendDataListener.cancel();
            }
            this.sessionId = null;
            SessionHoldEngine.getInstance().setTaskGroup(null);
            CloudAccessEngine.getInstance().setTaskGroup(null);
        } catch (Exception e) {
            this.logger.error(OriLog.logStack(e));
            this.logger.error("aborttask end meet an exception");
        }
    }

    /**
     * Abort types 1 to 5 map to events 4 to 8 (for example 3 to 6); any other type falls back to
     * event 4.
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
     * Event 3 is sent only when a session was finished; the id and both engine task groups are
     * cleared in either case.
     */
    private void finishTask() {
        try {
            if (this.sessionId != null) {
                this.cloudAccessEngine.finishSession(this.sessionId);
                notifyModule(3, "");
            } else {
                this.logger.error("finishtask failed : sessionid is null");
            }
            this.sessionId = null;
            SessionHoldEngine.getInstance().setTaskGroup(null);
            CloudAccessEngine.getInstance().setTaskGroup(null);
        } catch (Exception e) {
            this.logger.error(OriLog.logStack(e));
            this.logger.error("finishtask end meet an exception");
        }
    }

    /**
     * The same event object goes to each listening module, after its progress state is recorded,
     * then to the "Desktop" listener and to a listener under a fixed id. An exception stops the
     * remaining notifications for this event but never reaches executeTask.
     */
    private void notifyModule(int eventType, Object data) {
        try {
            CloudDataSyncEvent dataSyncEvent = new CloudDataSyncEvent(eventType, data);
            List<String> listenerModuleIdList = this.syncTaskGroup.getListenModuleIdList();
            for (int i = 0; i < listenerModuleIdList.size(); i++) {
                String moduleId = listenerModuleIdList.get(i);
                com.dordenia.framework.datasync.cloud.service.CloudDataSyncService.recordSyncProgressState(moduleId, eventType);
                CloudDataSyncListener dataSyncListener = DataSyncListenerManager.getInstance().getDataSyncListener(moduleId);
                if (dataSyncListener != null) {
                    dataSyncListener.notifyStateChanged(dataSyncEvent);
                    StringBuilder builder = new StringBuilder();
                    // Every call in this class passes an empty string; a null data would throw
                    // here and skip the listeners still to be notified.
                    builder.append("notifyModule: moduleId：").append(moduleId).append(" eventType：").append(eventType).append(" data：").append(data.toString());
                    this.logger.info(builder.toString());
                } else {
                    this.logger.info("notifymodule " + moduleId + " listener is null");
                }
            }

            CloudDataSyncListener pushListener = DataSyncListenerManager.getInstance().getDataSyncListener("Desktop");
            if (pushListener != null) {
                pushListener.notifyStateChanged(dataSyncEvent);
            } else {
                this.logger.info("notifymodule desktop listener is null");
            }


            CloudDataSyncListener settingListener = DataSyncListenerManager.getInstance().getDataSyncListener("90d8fad6-2003-494b-a749-4401dcbaea05");
            if (settingListener != null) {
                settingListener.notifyStateChanged(dataSyncEvent);
            } else {
                this.logger.info("notifymodule setting listener is null");
            }
        } catch (Exception e) {
            this.logger.error(OriLog.logStack(e));
            this.logger.error("notifymodule end meet an exception");
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Reads the group flag directly, so this is true as soon as the group is aborted, even before
     * abortTask has run.
     */
    public boolean isTaskAbort() {
        return this.syncTaskGroup.isAbort();
    }

    /**
     * Removes the messages under ids 1 and 2; when no accessor is registered for the module,
     * nothing is deleted.
     */
    private void deleteRelatedMessages(String moduleId) {
        ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
        if (moduleAccessor != null) {

            String messageId = moduleAccessor.getMessageId(1);
            MsgCenterAccessor.getInstance().deleteMessage(messageId);

            messageId = moduleAccessor.getMessageId(2);
            MsgCenterAccessor.getInstance().deleteMessage(messageId);
        }
    }
}
