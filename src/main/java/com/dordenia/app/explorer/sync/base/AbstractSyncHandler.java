/*
 * Base for a sync handler that an executer drives. Subclasses supply the lifecycle steps: start,
 * compare, save to local, put to cloud, exception handling, end and abort. This class supplies
 * shared helpers. Local helpers forward to the SyncLocalAccess singleton, and cloud helpers
 * forward to SyncCloudAccess, mostly passing the session id held by executer. Unlike
 * SyncBaseService, these helpers declare their exceptions and let them propagate to the caller.
 */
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

/*
 * 同步处理类
 */

public abstract class AbstractSyncHandler
{
	/**
	 * Source of the session id for cloud calls, receiver of put results and target of first-sync
	 * updates. Nothing in this class assigns it, so it must be set before those helpers run.
	 */
	protected SyncExecuter executer;
	/**
	 * Set through setSessionId. The cloud helpers below read executer.sessionId, not this field.
	 */
	protected String sessionId;
	/**
	 * One-shot flag, consumed by updateFirstSyncState.
	 */
	private boolean needMergeSensestru;

	/*===========================需要在同步任务中实现的基本方法===========================*/
	/*
	 * 开始同步
	 */
	public abstract void start();

	/*
	 * 将集合获取到的数据注入到本地（用户处理完毕后需调用recordSyncResult）
	 * dataMap 拉取到的云数据
	 */
	public abstract void saveDatasToLocal(Map<String, SyncUpdRecord> dataMap) throws Exception;

	/*
	 * 计算将集合获取到的数据注入到本地后的空间变化数据（在不改变本地正常的数据状态前提下根据拉取的数据进行预计算,不包含文件类型的计算）
	 * dataMap 拉取到的云数据
	 */
	public abstract void calculateLocalDatasSize(Map<String, SyncUpdRecord> dataMap) throws Exception;

	/*
	 * 将本地需要同步的数据放入云端（用户处理完毕后需调用recordSyncResult）
	 */
	public abstract void putDatasToCloud(Map<String, SyncUpdRecord> dataMap) throws Exception;

	/*
	 * 判断记录是否需要同步
	 */
	public abstract boolean checkNeedSync(SyncUpdRecord needSync) throws Exception;

	/*
	 * 对比数据预处理 cloudRecords与localRecords集合传入时对应的key是同一个值
	 */
	public abstract List<String> preCompareRecord(Map<String, SyncUpdRecord> cloudRecords, Map<String, UpdrecordCompareView> localRecords);

	/*
	 * 对比数据
	 */
	public abstract long compareRecord(SyncUpdRecord cloudRecord, UpdrecordCompareView localRecord);

	/*
	 * 异常处理
	 */
	public abstract void handleException(Exception e);

	/*
	 * 本次同步结束
	 */
	public abstract void end();

	public abstract void abort();

	/*==========================================系统实现的基本方法=============================================*/
	/*
	 * 记录同步结果
	 * 若记录失败，会触发同步中断操作，因此需要在当前方法内进行try/cath处理
	 */
	public void recordSyncResult(List<SyncResultRecord> results) throws Exception
	{
		SyncLocalAccess.getInstance().saveSyncResultRecords(results);
	}

	public void ignoreSyncRecord(List<SyncUpdRecord> updRecord) throws Exception
	{
		// Only the data ids are kept. An empty input still passes an empty id list to
		// deleteCloudRecordsTmp.
		List<String> ids = new ArrayList<>();
		for (SyncUpdRecord record : updRecord)
		{
			ids.add(record.getDataId());
		}
		SyncLocalAccess.getInstance().deleteCloudRecordsTmp(ids);
	}

	/*
	 * 将当前同步方向的所有重复索引数据更新置为设置为不需要再同步
	 */
	protected void clearSyncStateWhichNotNeedSync() throws Exception
	{
		SyncLocalAccess.getInstance().clearSyncStateWhichNotNeedSync();
	}

	/*
	 * 需要合并sensestru时更新首次同步状态
	 */
	protected void updateFirstSyncState() throws Exception
	{
		if (needMergeSensestru)
		{
			// Cleared before the executer call, so a second call does nothing even if
			// updateFirstSyncState(1) throws.
			needMergeSensestru = false;
			executer.updateFirstSyncState(1);
		}
	}

	/*
	 * 从云端获取数据
	 */
	public Map<String, JSONObject> getDatasFromCloud(List<String> ids) throws Exception
	{
		return SyncCloudAccess.getInstance().getDataByDataIds(executer.sessionId, ids);
	}

	/*
	 * 上传文件到云端
	 */
	protected Integer putFileToCloud(String fileId, String filePath, final CloudClientListener listener) throws Exception
	{
		return SyncCloudAccess.getInstance().putFile(executer.sessionId, fileId, filePath, listener);
	}

	/*
	 * 获取云端文件
	 */
	public void getFileFromCloud(String filePath, String localPath, CloudClientListener listener) throws Exception
	{
		// Unlike putFileToCloud, no session id is passed for file downloads.
		SyncCloudAccess.getInstance().getFile(filePath, localPath, listener);
	}

	/*
	 * 将数据放入云端，并交由执行器处理结果
	 */
	protected List<SyncPutResult> doPutToCloud(Map<SyncUpdRecord, JSONObject> data) throws Exception
	{
		// A null or empty map returns a new empty list without contacting the cloud or notifying
		// the executer.
		if (data == null || data.isEmpty()) return new ArrayList<>();
		List<SyncPutResult> ret = SyncCloudAccess.getInstance().putDatas(executer.sessionId, data);
		// The results reach the executer before the caller sees them, so executer must be non-null
		// on this path.
		executer.afterPutToLocal(ret);
		return ret;
	}

	/*
	 * 判断节点是否已记录为删除
	 */
	public boolean nodeIsRecordDeleted(String nodeid) throws Exception
	{
		return SyncLocalAccess.getInstance().nodeIsRecordDeleted(nodeid);
	}

	public void saveRecordsErr(SyncFailedType failedType, String errorDetail, List<SyncUpdRecord> syncRecords) throws Exception
	{
		SyncLocalAccess.getInstance().saveRecordsErr(failedType, errorDetail, syncRecords);
	}

	/*==========================================getter & setter=============================================*/
	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public boolean isNeedMergeSensestru()
	{
		return needMergeSensestru;
	}

	public void setNeedMergeSensestru(boolean needMergeSensestru)
	{
		this.needMergeSensestru = needMergeSensestru;
	}

}
