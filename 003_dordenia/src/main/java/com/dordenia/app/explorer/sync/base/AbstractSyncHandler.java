package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AbstractSyncHandler同步处理器抽象类，实现同步的公共逻辑。
 *
 */
public abstract class AbstractSyncHandler {

    /** 所属同步执行器 */
    protected SyncExecuter executer;

    /**
     * 同步开始
     */
    public abstract void start();

    /**
     * 将下载的云端数据保存本地
     *
     * @param datas
     * @throws Exception
     */
    public abstract void saveDatasToLocal(Map<String, SyncUpdRecord> datas) throws Exception;

    /**
     * 获取本地数据大小
     *
     * @param datas
     * @throws Exception
     */
    public abstract void getLocalDatasSize(Map<String, SyncUpdRecord> datas) throws Exception;

    /**
     * 将本地修改的需要同步的数据传输到云端
     *
     * @param datas key = dataId
     * @throws Exception
     */
    public abstract void putDatasToCloud(Map<String, SyncUpdRecord> datas) throws Exception;

    /**
     * 判断是否需要同步
     *
     * @param syncUpdRecord
     * @return
     * @throws Exception
     */
    public abstract boolean checkNeedSync(SyncUpdRecord syncUpdRecord) throws Exception;

    /**
     * 本地与云端记录预比较
     *
     * @param localRecords 本地数据
     * @param cloudRecords 云端数据
     * @return
     */
    public abstract List<String> preCompareRecord(Map<String, SyncUpdRecord> localRecords,
            Map<String, UpdrecordCompareView> cloudRecords);

    /**
     * 比较本地与云端记录
     *
     * @param localRecord 本地数据
     * @param cloudRecord 云端数据
     * @return
     */
    public abstract long compareRecord(SyncUpdRecord localRecord, UpdrecordCompareView cloudRecord);

    /**
     * 处理同步异常
     */
    public abstract void handleException(Exception e);

    /**
     * 同步后置处理
     */
    public abstract void end();

    /**
     * 停止同步
     */
    public abstract void abort();

    /**
     * 记录同步至云端更新操作结果
     * @param records
     * @throws Exception
     */
    public void recordSyncResult(List<SyncResultRecord> records) throws Exception {
        // This persists the results locally only. Nothing is sent to the cloud here.
        SyncLocalAccess.getInstance().saveSyncResultRecords(records);
    }

    /**
     * 删除对应的云端临时记录，不再同步
     */
    public void ignoreSyncRecord(List<SyncUpdRecord> syncUpdRecords) throws Exception {
        // The ids are collected in record order. An empty record list passes an empty id list to
        // the delete.
        List<String> dataIds = new ArrayList<>();
        for (SyncUpdRecord syncUpdRecord : syncUpdRecords) {
            dataIds.add(syncUpdRecord.getDataId());
        }
        SyncLocalAccess.getInstance().deleteCloudRecordsTmp(dataIds);
    }

    /**
     * 清理不需要同步 need_sync 状态的同步缓存记录
     * @throws Exception
     */
    protected void clearSyncStateWhichNotNeedSync() throws Exception {
        SyncLocalAccess.getInstance().clearSyncStateWhichNotNeedSync();
    }

    /**
     * 根据dataId查询云端对应数据
     * @param dataIds
     * @return
     * @throws Exception
     */
    public Map<String, JSONObject> getDatasFromCloud(List<String> dataIds) throws Exception {
        // This uses the owning executer's session id, so executer must be set before cloud reads.
        return SyncCloudAccess.getInstance().getDataByDataIds(executer.sessionId, dataIds);
    }

    /**
     * 根据dataId、路径、listener 获取云端文件
     * @param dataId
     * @param targetFile
     * @param listener
     * @throws Exception
     */
    public void getFileFromCloud(String dataId, String targetFile, CloudClientListener listener) throws Exception {
        // Unlike the put calls, the file download passes no session id.
        SyncCloudAccess.getInstance().getFile(dataId, targetFile, listener);
    }

    /**
     * 将文件上传至云端
     * @param dataId
     * @param file
     * @param listener
     * @return
     * @throws Exception
     */
    protected Integer putFileToCloud(String dataId, String file, CloudClientListener listener) throws Exception {
        return SyncCloudAccess.getInstance().putFile(executer.sessionId, dataId, file, listener);
    }

    /**
    * 将数据上传至云端
    * @param puts key: SyncUpdRecord; value: data
    * @return
    * @throws Exception
    */
    protected List<SyncPutResult> doPutToCloud(Map<SyncUpdRecord, JSONObject> puts) throws Exception {
        // A null or empty map returns a new empty list without calling the cloud or
        // afterPutToLocal.
        if (puts == null || puts.isEmpty()) { return new ArrayList<>(); }
        List<SyncPutResult> results = SyncCloudAccess.getInstance().putDatas(executer.sessionId, puts);
        // The executer receives the put results before they are returned, so its post-processing
        // has run by the time the caller sees them.
        executer.afterPutToLocal(results);
        return results;
    }

    public boolean nodeIsRecordDeleted(String nodeId) throws Exception {
        return SyncLocalAccess.getInstance().nodeIsRecordDeleted(nodeId);
    }

    /**
     * 保存同步失败记录
     */
    public void saveRecordsErr(SyncFailedType failedType, String error, List<SyncUpdRecord> records) throws Exception {
        SyncLocalAccess.getInstance().saveRecordsErr(failedType, error, records);
    }
}
