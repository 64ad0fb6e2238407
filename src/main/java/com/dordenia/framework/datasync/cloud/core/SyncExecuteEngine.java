/*
 * Queues SyncTaskGroups and runs them one at a time, oldest first, on a single worker thread
 * started by start. addTaskGroup merges groups by module id and wakes the worker. The worker keeps
 * the group it is running at the head of the list until it finishes. While it runs, the group
 * therefore stays visible to the in-progress and abort queries and to later merges. Around each
 * run the worker writes the module's sync state through SyncInfoManager and records that the
 * module has run. SyncInfoManager later reads that record when it reports leftover syncs.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.MsgCenterAccessor;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncExecuteEngine {
    private Logger logger = OriLog.getLogger(SyncExecuteEngine.class);

    private static SyncExecuteEngine inst = null;

    /**
     * addTaskGroup keeps at most one group per module id. While a group runs it stays at index 0,
     * so the head is either the running group or the next one due.
     */
    private LinkedList<SyncTaskGroup> taskGroupList;

    private Object executeLock = new Object();

    private CDSSyncExecuteEngineThread engineThread;
    
    /**
     * One entry per module id that has started a group in this process. Entries are never removed.
     */
    private List<String> executeRecordList;
    
    private Object recordLock = new Object();

    public SyncExecuteEngine() {
        this.taskGroupList = new LinkedList<SyncTaskGroup>();
        this.engineThread = new CDSSyncExecuteEngineThread();
        executeRecordList = new ArrayList<String>();
    }

    public static synchronized SyncExecuteEngine getInstance() {
        if (inst == null) {
            inst = new SyncExecuteEngine();
        }

        return inst;
    }
    
    /**
     * Queues on the shared instance returned by getInstance, not necessarily on this object.
     */
    public void startSync(SyncTaskGroup group){
        logger.info("startsync taskgroup " + group.getModuleId() + " " + group.getListenModuleIdList().toString() +
                    " " + group.getSyncTaskCount());
        this.getInstance().addTaskGroup(group);
     }
    
    /**
     * Aborts the queued or running group of that module with code 2 but does not remove it. The
     * worker removes it once its execution returns or throws.
     */
    public void stopSync(String moduleId){
        SyncTaskGroup taskGroup = this.getInstance().getTaskGroup(moduleId);
        if (taskGroup != null) {
            taskGroup.abort(2);
        }
    }

    /**
     * For an existing group with the same module id, its listen list is replaced unless the old
     * list is non-empty and the new one is empty. Old [] and new [A] gives [A]. Old [A] and new []
     * keeps [A]. Old [A] and new [B] gives [B]. No second group is queued.
     */
    public void addTaskGroup(SyncTaskGroup taskGroup) {
        synchronized (executeLock) {
            boolean find = false;
            for (int i = 0; i < taskGroupList.size(); i++) {
                SyncTaskGroup findGroup = taskGroupList.get(i);
                if (findGroup.getModuleId().equals(taskGroup.getModuleId())) {
                    find = true;
                    if (findGroup.getListenModuleIdList().isEmpty() || !taskGroup.getListenModuleIdList().isEmpty()) {
                        findGroup.setListenModuleIdList(taskGroup.getListenModuleIdList());
                    }
                    break;
                }
            }
            
            if (!find) {
                taskGroupList.add(taskGroup);
            }
            // The worker is notified even on a merge. In that case the list is already non-empty,
            // so the wake changes nothing.
            executeLock.notify();
        }
    }
    
    public SyncTaskGroup getTaskGroup(String moduleId) {
        synchronized(executeLock) {
            for (int i = 0; i < taskGroupList.size(); i++) {
                SyncTaskGroup tarTaskGroup = taskGroupList.get(i);
                if (tarTaskGroup.getModuleId().equals(moduleId)) {
                    return tarTaskGroup;
                }
            }
            return null;
        }
    }

    /**
     * Only the head group, the one running or next due, is searched. Its tasks are fetched with
     * 1-based indices. The result is true when the list is empty or no task has this module id.
     */
    public boolean isTaskAbort(String moduleId) {
        synchronized (executeLock) {
            boolean abort = true;
            if (!taskGroupList.isEmpty()) {
                SyncTaskGroup tarTaskGroup = taskGroupList.get(0);
                int taskCount = tarTaskGroup.getSyncTaskCount();
                for (int j = 0; j < taskCount; j++) {
                    SyncTask syncTask = tarTaskGroup.getSyncTask(j + 1);
                    if (syncTask.getModuleId().equals(moduleId)){
                        abort =  syncTask.isAbort();
                        break;
                    }
                }
            }
            
            return abort;
        }
    }
    
    /**
     * An empty module id asks whether any group is queued. Otherwise the module is matched against
     * each group's listen list, not the group's own module id. A group for module X listening to
     * [Y] returns true for Y and false for X.
     */
    public boolean isSyncInProgress(String moduleId) {
        synchronized(executeLock){
            int taskGroupSize = taskGroupList.size();
            if (moduleId.isEmpty()) {
                return taskGroupSize > 0;
            } else if (taskGroupSize > 0) {
                for (int i = 0; i < taskGroupSize; i++) {
                    SyncTaskGroup tarTaskGroup = taskGroupList.get(i);
                    List<String> lMList = tarTaskGroup.getListenModuleIdList();
                    int lmSize = lMList.size();
                    for (int j = 0; j < lmSize; j++) {
                        if (lMList.get(j).equals(moduleId)) {
                            return true;
                        }
                    }
                }
                
            } 
            
            return false;
        }
    }
    
    /**
     * Once true for a module, this stays true for the life of the process.
     */
    public boolean hasTaskBeenExecutedByModule(String moduleId){
        boolean ret = false;
        synchronized(recordLock){
            ret = executeRecordList.contains(moduleId);
        }
        return ret;
    }
    
    private void recordTaskHasBeenExecutedByModule(String moduleId) {
        synchronized(recordLock) {
            if (!executeRecordList.contains(moduleId)) {
                executeRecordList.add(moduleId);
            }
        }
    }

    public void start() {
        engineThread.start();
    }

    class CDSSyncExecuteEngineThread extends Thread {

        public CDSSyncExecuteEngineThread() {
            this.setName("CDSSyncExecuteEngineThread");
        }

        public void run() {
            try {
                executeTasks();
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        /**
         * Runs forever. An Exception from one group is logged and the loop moves on. The finally
         * block has already removed that group, so it is not retried.
         */
        public void executeTasks() {
            while (true) {
                try {
                    SyncTaskGroup toExeTaskGroup = null;
                    synchronized (executeLock) {
                        // A single wait before reading the head. addTaskGroup always leaves the
                        // list non-empty before it notifies.
                        if (taskGroupList.isEmpty()) {
                            try {
                                executeLock.wait();
                            } catch (Exception ex) {
                                logger.error(ex);
                            }
                        }

                        // The head is read, not removed, so it stays visible to queries and merges
                        // while it runs.
                        toExeTaskGroup = taskGroupList.get(0);
                    }

                    // Recorded before execution, so a group that throws still counts as executed
                    // for this module.
                    SyncExecuteEngine.this.recordTaskHasBeenExecutedByModule(toExeTaskGroup.getModuleId());

                    changeSyncStateBeforeExecute(toExeTaskGroup);
                    try {
                        SyncTaskGroupExecute taskExecute = new SyncTaskGroupExecute(toExeTaskGroup);
                        taskExecute.executeTask();

                        changeSyncStateAfterExecute(toExeTaskGroup);

                        // The message is sent after every group whatever the outcome. The group is
                        // removed, by reference, after that, or when executing throws.
                        MsgCenterAccessor.getInstance().sendSyncExecutedMsg();

                        taskExecute = null;
                    } finally {
                        // Removed by reference, so a group for the same module that arrived during
                        // the run is merged, not removed. A group for another module stays queued
                        // behind it.
                        synchronized (executeLock) {
                            taskGroupList.remove(toExeTaskGroup);
                        }
                    }
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        
        private void changeSyncStateBeforeExecute(SyncTaskGroup syncTaskGroup){
            // before execution: sync type 0 marks the module as in sync, any other type clears the state
            int syncState = syncTaskGroup.getSyncType();
            String moduleId = syncTaskGroup.getModuleId();
            if (syncState == 0) {
                SyncInfoManager.getInstance().updateSyncState(moduleId, 1);
            } else {
                SyncInfoManager.getInstance().updateSyncState(moduleId, 0);
            }
        }
        
        private void changeSyncStateAfterExecute(SyncTaskGroup syncTaskGroup){
            // after execution: sync type 0 clears the state again, other types are left as they are
            int syncState = syncTaskGroup.getSyncType();
            String moduleId = syncTaskGroup.getModuleId();
            if (syncState == 0) {
                SyncInfoManager.getInstance().updateSyncState(moduleId, 0);
            }
        }
    }
}
