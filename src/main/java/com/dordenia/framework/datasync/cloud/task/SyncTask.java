/*
 * Base unit of cloud sync work, holding a module id, a direction, a space-check flag, a link to
 * its group and an abort flag that other threads can set while it runs. The base executeTask does
 * nothing and calculateSpaceChange reports zero, so subclasses supply the real work.
 */
package com.dordenia.framework.datasync.cloud.task;

import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;

public class SyncTask {
    protected String moduleId;
    /**
     * Volatile so an abort(...) from another thread is seen by the running task on its next
     * isAbort() check.
     */
    private volatile boolean abort = false;
    /**
     * Reads as an abnormal abort even before any abort(...) call, so check isAbort() before
     * trusting this value.
     */
    private volatile int abortType = CloudDataSyncConstants.SYNCTASK_ABORT_ABNORMAL;

    /**
     * Filled in by SyncTaskGroup.addSyncTask; that group's abort(...) also aborts this task.
     */
    protected SyncTaskGroup syncTaskGroup;
    protected int syncDirectionType;
    protected boolean needCheckCloudSpace;

    public void abort(int abortTypeFlag) {
        this.abort = true;
        abortType = abortTypeFlag;
    }

    public boolean isAbort() {
        return abort;
    }

    public void executeTask(boolean checkSpace) throws Exception {
        //暂时留空，需要子类去实现。
    }

    public int getAbortType() {
        return abortType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * 计算存储空间变化
     */
    public long calculateSpaceChange() {
        return 0L;//默认任意新增同步的空间变化为0，不影响可同步的固定限定空间。
                  //需要基于需求子类自己去实现。
    }

    public SyncTaskGroup getSyncTaskGroup() {
        return syncTaskGroup;
    }

    public void setSyncTaskGroup(SyncTaskGroup syncTaskGroup) {
        this.syncTaskGroup = syncTaskGroup;
    }

    public int getSyncDirectionType() {
        return syncDirectionType;
    }

    public void setSyncDirectionType(int syncDirectionType) {
        this.syncDirectionType = syncDirectionType;
    }

    public boolean isNeedCheckCloudSpace() {
        return needCheckCloudSpace;
    }

    public void setNeedCheckCloudSpace(boolean needCheckCloudSpace) {
        this.needCheckCloudSpace = needCheckCloudSpace;
    }

}
