/*
 * Gives modules one entry point to cloud data sync: registering listeners and accessors, recording
 * updates, starting, stopping and querying syncs, and handling business data that failed to load
 * or save. Most methods forward to singleton managers and engines. The first getInstance call
 * builds the service, which starts the sync engines. Sync progress for each module lives in a
 * static map that the sync executor writes on every event it sends and that getSyncProgressState
 * reads.
 */
package com.dordenia.framework.datasync.cloud.service;

import com.dordenia.framework.datasync.cloud.core.FailBsnDataManager;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.AutoSyncEngine;
import com.dordenia.framework.datasync.cloud.core.DataSyncListenerManager;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SessionHoldEngine;
import com.dordenia.framework.datasync.cloud.core.SyncExecuteEngine;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.core.UpdateRecordManager;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Entry point for modules. It delegates to the sync managers and engines and starts the engines
 * when it is constructed.
 */
public class CloudDataSyncService {
    private Logger logger = OriLog.getLogger(CloudDataSyncService.class);

    /**
     * Created lazily by getInstance under the class lock and never reset anywhere in this class.
     */
    private static CloudDataSyncService inst = null;

    private UpdateRecordManager updateRecordManager;

    private SyncInfoManager syncInfoManager;

    private AutoSyncEngine autoSyncEngine;

    private SessionHoldEngine sessionHoldEngine;

    private SyncExecuteEngine syncExecuteEngine;

    /**
     * Each construction starts an AutoSyncEngine and calls start on the shared SessionHoldEngine
     * and SyncExecuteEngine.
     */
    public CloudDataSyncService() {
        this.updateRecordManager = UpdateRecordManager.getInstance();
        this.syncInfoManager = SyncInfoManager.getInstance();

        this.autoSyncEngine = new AutoSyncEngine();
        this.autoSyncEngine.start();

        this.sessionHoldEngine = SessionHoldEngine.getInstance();
        this.sessionHoldEngine.start();

        this.syncExecuteEngine = SyncExecuteEngine.getInstance();
        this.syncExecuteEngine.start();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance and start the engines
     * only once.
     */
    public static synchronized CloudDataSyncService getInstance() {
        if (inst == null)
            inst = new CloudDataSyncService();
        return inst;
    }

    /**
     * SyncTaskGroupExecute looks up the listener registered under a module id whenever that module
     * is in a group's listening list. That listener then receives every sync event for that group.
     */
    public void registerListener(String moduleId, CloudDataSyncListener dataSyncListener) {
        this.logger.info("register listener moduleId : " + moduleId);

        DataSyncListenerManager.getInstance().addDataSyncListener(moduleId, dataSyncListener);
    }

    public void unRegisterListener(String moduleId) {
        this.logger.info("unregister listener moduleId : " + moduleId);

        DataSyncListenerManager.getInstance().removeDataSyncListener(moduleId);
    }

    /**
     * A group's executor asks the accessor of the group's module for message ids 1 and 2 and a
     * message title. It uses them to send the space message or delete the module's messages. With
     * no accessor registered, those message steps are skipped.
     */
    public void registerAccessor(String moduleId, ICloudDataSyncModuleAccessor moduleAccessor) {
        this.logger.info("register accessor moduleId : " + moduleId);

        ModuleAccessorManager.getInstance().addModuleAccessor(moduleId, moduleAccessor);
    }

    /**
     * The recordUpdate overloads lock this service, so calls reach the manager one at a time.
     */
    public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType, int handleState, Date recordTime) {
        this.updateRecordManager.recordUpdate(moduleId, recordType, dataId, dataType, handleState, recordTime);
    }

    /**
     * Same as the full overload, with recordTime null.
     */
    public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType, int handleState) {
        this.updateRecordManager.recordUpdate(moduleId, recordType, dataId, dataType, handleState, null);
    }

    /**
     * Same as the full overload, with handleState 0 and recordTime null.
     */
    public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType) {
        this.updateRecordManager.recordUpdate(moduleId, recordType, dataId, dataType, 0, null);
    }

    public void setSyncType(String moduleId, int syncType) {
        this.syncInfoManager.setSyncType(moduleId, syncType);
    }

    public boolean isAutoSync(String moduleId) {
        return this.syncInfoManager.isAutoSync(moduleId);
    }

    public void startSync(SyncTaskGroup syncTaskGroup) {
        this.syncExecuteEngine.startSync(syncTaskGroup);
    }

    public void stopSync(String moduleId) {
        this.syncExecuteEngine.stopSync(moduleId);
    }

    public boolean isSyncInProgress(String moduleId) {
        return SyncExecuteEngine.getInstance().isSyncInProgress(moduleId);
    }

    /**
     * Same query with an empty module id.
     */
    public boolean isSyncInProgress() {
        return SyncExecuteEngine.getInstance().isSyncInProgress("");
    }

    public boolean isSyncAbort(String moduleId) {
        return SyncExecuteEngine.getInstance().isTaskAbort(moduleId);
    }

    /**
     * 记录同步中加载或保存失败的业务数据
     */
    public void addFailBsnDatas(List<FailBsnData> failBsnDataList) {
        FailBsnDataManager.getInstance().addFailBsnDatas(failBsnDataList);
    }

    public List<FailBsnData> getFailBsnDataByModuleId(String moduleId) {
        return FailBsnDataManager.getInstance().getFailBsnDataByModuleId(moduleId);
    }

    public void deleteFailBsnDataByModuleId(String moduleId) {
        FailBsnDataManager.getInstance().deleteFailBsnDataByModuleId(moduleId);
    }

    public SyncInfo getSyncInfo(String moduleId) {
        return this.syncInfoManager.getSyncInfoByModuleId(moduleId);
    }

    public void handleLastAbnormalAbort() {
        this.syncInfoManager.handleLastAbnormalAbort();
    }

    /**
     * Static, so it is shared by every instance, and concurrent because executor threads write it
     * while other callers read it. ConcurrentHashMap rejects null keys, so a null module id makes
     * both the getter and the recorder throw NullPointerException.
     */
    private static final java.util.Map<String, Integer> progressStates = new java.util.concurrent.ConcurrentHashMap<>();

    /** The type of the last event a running sync sent to the module (0 before any). */
    public int getSyncProgressState(String moduleId) {
        // A module that was never notified also reads 0, the same value as the start event, so the
        // two cases cannot be told apart.
        return progressStates.getOrDefault(moduleId, 0);
    }

    /**
     * Overwrites the previous value. The executor's notifyModule calls this before it looks up the
     * listener, so the state updates even for a module with no registered listener. Example: a
     * group aborted for lack of space, abort type 4, leaves event type 7 here.
     */
    public static void recordSyncProgressState(String moduleId, int eventType) {
        progressStates.put(moduleId, eventType);
    }
}
