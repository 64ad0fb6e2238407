/*
 * Groups numbered sync tasks under one module, records which other modules it listens to, and
 * offers a key-value map that its tasks use to share data. Adding a task links the task back to
 * the group. Aborting the group sets its own flag and type, drops the session id and passes the
 * same abort type to the tasks. The maps and list have no locking; only the abort flag, abort type
 * and session id are volatile.
 */
package com.dordenia.framework.datasync.cloud.task;

import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncTaskGroup {
    private String moduleId;
    /**
     * addListenModule keeps this free of duplicates, but setListenModuleIdList can replace it with
     * any list as given.
     */
    private List<String> listenModuleIdList = new ArrayList<String>();
    private int syncType;
    private HashMap<Integer, SyncTask> syncTaskMap = new HashMap<Integer, SyncTask>();
    private HashMap<String, Object> syncTaskCacheMap = new HashMap<String, Object>();// 用于任务间的共享数据

    private volatile boolean abort;
    private volatile int abortType = CloudDataSyncConstants.SYNCTASK_ABORT_ABNORMAL;
    private volatile String sessionId;

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public boolean isAbort() {
        return abort;
    }

    /**
     * Because the session id is cleared here, getSessionId() returns null after an abort until
     * setSessionId is called again.
     */
    public void abort(int abortType) {
        this.abort = true;
        this.abortType = abortType;
        if (sessionId != null) {
            sessionId = null;
        }
        // Tasks are looked up under keys 1 through the map size, so they must be added under
        // consecutive indexes starting at 1; with 3 tasks this reaches keys 1, 2 and 3.
        for (int i = 0 ; i < getSyncTaskCount() ; i++) {
            SyncTask syncTask = syncTaskMap.get(i+1);
            syncTask.abort(abortType);
        }
    }

    public int getAbortType() {
        return abortType;
    }

    public void setAbortType(int abortType) {
        this.abortType = abortType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void addListenModule(String moduleId) {
        if (!listenModuleIdList.contains(moduleId)) {
            listenModuleIdList.add(moduleId);
        }
    }

    public boolean isListenModuleExist(String moduleId) {
        return listenModuleIdList.contains(moduleId);
    }

    /**
     * A second task under an existing index replaces the first in the map, but the replaced task
     * still points at this group.
     */
    public void addSyncTask(Integer index, SyncTask syncTask) {
        syncTaskMap.put(index, syncTask);
        syncTask.setSyncTaskGroup(this);
    }

    public int getSyncTaskCount() {
        return syncTaskMap.size();
    }

    public SyncTask getSyncTask(Integer index) {
        return syncTaskMap.get(index);
    }

    public List<String> getListenModuleIdList() {
        return listenModuleIdList;
    }

    public void setListenModuleIdList(List<String> listenModuleIdList) {
        this.listenModuleIdList = listenModuleIdList;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void putSyncTaskCacheData(String key, Object data) {
        syncTaskCacheMap.put(key, data);
    }

    public Object getSyncTaskCacheData(String key) {
        return syncTaskCacheMap.get(key);
    }

    public void clearSyncTaskCacheData(String key) {
        syncTaskCacheMap.remove(key);
    }
}
