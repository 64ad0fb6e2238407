/*
 * Defines the hooks a sync handler implements (start, compare cloud records with local views, save
 * locally, put to the cloud, handle errors, end, abort) and supplies shared helpers that
 * subclasses call from those hooks. The helpers forward to the SyncLocalAccess and SyncCloudAccess
 * singletons. The cloud helpers other than getFileFromCloud read the session id from the executer
 * field, so it must be set before they run. doPutToCloud also hands the cloud's put results back
 * to that executer.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSyncHandler {
    /**
     * Supplies the session id for cloud requests and receives put results in doPutToCloud; while
     * it is null, those helpers throw NullPointerException.
     */
    protected SyncExecuter executer;

    public abstract void start();

    public abstract void saveDatasToLocal(Map<String, SyncUpdRecord> localPutRecords) throws Exception;

    public abstract void getLocalDatasSize(Map<String, SyncUpdRecord> localPutRecords) throws Exception;

    public abstract void putDatasToCloud(Map<String, SyncUpdRecord> cloudPutRecords) throws Exception;

    public abstract boolean checkNeedSync(SyncUpdRecord cloudRecord) throws Exception;

    public abstract List<String> preCompareRecord(Map<String, SyncUpdRecord> cloudRecords,
                                                  Map<String, UpdrecordCompareView> localviews);

    public abstract long compareRecord(SyncUpdRecord cloudRecord, UpdrecordCompareView localView);

    public abstract void handleException(Exception ex);

    public abstract void end();

    public abstract void abort();

    /**
     * Wraps the single record in a one-element list so it goes through the same batch save as the
     * list overload.
     */
    protected void recordSyncResult(SyncResultRecord resultRecord) throws Exception {
        List<SyncResultRecord> records = new ArrayList(0);
        records.add(resultRecord);
        SyncLocalAccess.getInstance().saveSyncResultRecords(records);
    }

    public void recordSyncResult(List<SyncResultRecord> record) throws Exception {
        SyncLocalAccess.getInstance().saveSyncResultRecords(record);
    }

    /**
     * Collects each record's data id and passes them to SyncLocalAccess.deleteCloudRecordsTmp in
     * one call; called with no arguments it passes an empty list.
     */
    protected void ignoreSyncRecord(SyncUpdRecord... cloudRecords) throws Exception {
        List<String> dataIds = new ArrayList();
        for (SyncUpdRecord syncUpdRecord : cloudRecords) {
            dataIds.add(syncUpdRecord.getDataId());
        }
        SyncLocalAccess.getInstance().deleteCloudRecordsTmp(dataIds);
    }

    /**
     * Same as the varargs form but takes a list; a null list throws NullPointerException in the
     * loop.
     */
    public void ignoreSyncRecord(List<SyncUpdRecord> cloudRecords) throws Exception {
        List<String> dataIds = new ArrayList();
        for (SyncUpdRecord syncUpdRecord : cloudRecords) {
            dataIds.add(syncUpdRecord.getDataId());
        }
        SyncLocalAccess.getInstance().deleteCloudRecordsTmp(dataIds);
    }

    protected void clearSyncStateWhichNotNeedSync() throws Exception {
        SyncLocalAccess.getInstance().clearSyncStateWhichNotNeedSync();
    }

    /**
     * SyncCloudAccess rejects an empty id list with a local SyncException before any request is
     * made.
     */
    public Map<String, JSONObject> getDatasFromCloud(List<String> dataIds) throws Exception {
        return SyncCloudAccess.getInstance().getDataByDataIds(executer.sessionId, dataIds);
    }

    protected Integer putFileToCloud(String dataId, String path, CloudClientListener listener) throws Exception {
        return SyncCloudAccess.getInstance().putFile(executer.sessionId, dataId, path, listener);
    }

    /**
     * Unlike the other cloud helpers this sends no session id, only the data id.
     */
    public void getFileFromCloud(String dataId, String path, CloudClientListener listener) throws Exception {
        SyncCloudAccess.getInstance().getFile(dataId, path, listener);
    }

    protected List<SyncPutResult> doPutToCloud(Map<SyncUpdRecord, JSONObject> localPutDatas) throws Exception {
        // Nothing to put means no cloud request at all, and the caller gets an empty list.
        if ((localPutDatas == null) || (localPutDatas.isEmpty())) {
            return new ArrayList();
        }
        List<SyncPutResult> putResults = SyncCloudAccess.getInstance().putDatas(executer.sessionId, localPutDatas);
        // The executer sees the results before they are returned, so if afterPutToLocal throws,
        // the caller never receives them.
        this.executer.afterPutToLocal(putResults);
        return putResults;
    }
}
