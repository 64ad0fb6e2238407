/*
 * Gives callers one shared entry point to the cloud data sync engines. The first getInstance call
 * builds it, and construction fetches the update-record and sync-info managers, then creates an
 * AutoSyncEngine and calls start on it, on SessionHoldEngine and on SyncExecuteEngine. Each public
 * method then hands off by module id. Listeners go to DataSyncListenerManager and accessors to
 * ModuleAccessorManager. Update records go to UpdateRecordManager, sync type and info to
 * SyncInfoManager, and starting, stopping and status checks to SyncExecuteEngine.
 */
package com.dordenia.framework.datasync.cloud.service;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.AutoSyncEngine;
import com.dordenia.framework.datasync.cloud.core.DataSyncListenerManager;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SessionHoldEngine;
import com.dordenia.framework.datasync.cloud.core.SyncExecuteEngine;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.core.UpdateRecordManager;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 云端数据同步服务
 */
public class CloudDataSyncService {
	
	private Logger logger = OriLog.getLogger(CloudDataSyncService.class);
	
	/**
	 * The lazily created shared service; only getInstance assigns it, under the class lock.
	 */
	private static CloudDataSyncService inst = null;
	
	/* 各引擎实例 */
	private UpdateRecordManager updateRecordManager;
	private SyncInfoManager syncInfoManager;
	private SessionHoldEngine sessionHoldEngine;
	private SyncExecuteEngine syncExecuteEngine;
	
	private AutoSyncEngine autoSyncEngine;
	
	/**
	 * 初始化
	 */
	public CloudDataSyncService() {
		// The managers are fetched before any engine is started; the three start calls then run in
		// a fixed order: auto sync, session hold, execute.
		updateRecordManager = UpdateRecordManager.getInstance();
		syncInfoManager = SyncInfoManager.getInstance();
		// Unlike the other engines, AutoSyncEngine is built with new, so every construction of
		// this service makes and starts a separate one.
		autoSyncEngine = new AutoSyncEngine();
		autoSyncEngine.start();
		sessionHoldEngine = SessionHoldEngine.getInstance();
		sessionHoldEngine.start();
		syncExecuteEngine = SyncExecuteEngine.getInstance();
		syncExecuteEngine.start();
	}
	
	/**
	 * 获取静态数据同步服务实例
	 * @return
	 */
	public synchronized static CloudDataSyncService getInstance() {
		// Because the method is static synchronized, two threads calling it first at the same time
		// cannot both reach the constructor and start the engines twice.
		if(inst == null) {
			inst = new CloudDataSyncService();
		}
		return inst;
	}
	
	/* ********** 主要方法（供外部调用） ********** */
	
	/**
	 * 注册同步监听器
	 * @param moduleId
	 * @param oListener
	 */
	public void registerListener(String moduleId, CloudDataSyncListener oListener) {
		logger.info("register listener moduleId : " + moduleId);
		// Listeners are keyed only by moduleId, and unRegisterListener removes by that same key.
		DataSyncListenerManager.getInstance().addDataSyncListener(moduleId, oListener);
	}
	
	/**
	 * 反注册同步监听器（退出时或不再需要同步时）
	 * @param moduleId
	 */
	public void unRegisterListener(String moduleId) {
		logger.info("unregister listener moduleId : " + moduleId);
		DataSyncListenerManager.getInstance().removeDataSyncListener(moduleId);
	}
	
	/**
	 * 注册模块访问器
	 * @param moduleId
	 * @param mAccessor
	 */
	public void registerAccessor(String moduleId, ICloudDataSyncModuleAccessor mAccessor) {
		logger.info("register accessor moduleId : " + moduleId);
		ModuleAccessorManager.getInstance().addModuleAccessor(moduleId, mAccessor);
	}
	
	/**
	 * 记录更新
	 */
	public synchronized void recordUpdate(String moduleId, int actionType, String dataId, String dataType, int handleState, Date operTime) {
		// All three recordUpdate overloads lock the service instance, so records from different
		// threads reach UpdateRecordManager one at a time.
		updateRecordManager.recordUpdate(moduleId, actionType, dataId, dataType, handleState, operTime);
	}
	
	/**
	 * 记录更新
	 */
	public synchronized void recordUpdate(String moduleId, int actionType, String dataId, String dataType, int handleState) {
		// Passes null for operTime; what that means is left to UpdateRecordManager.
		updateRecordManager.recordUpdate(moduleId, actionType, dataId, dataType, handleState, null);
	}
	
	/**
	 * 记录更新
	 */
	public synchronized void recordUpdate(String moduleId, int actionType, String dataId, String dataType) {
		// Defaults handleState to HANDLESTATE_NOTSYNCED (0), so this record is stored as not yet
		// synced.
		updateRecordManager.recordUpdate(moduleId, actionType, dataId, dataType, CloudDataSyncConstants.HANDLESTATE_NOTSYNCED, null);
	}
	
	/**
	 * 设置同步类型
	 * @param moduleId
	 * @param syncType
	 */
	public void setSyncType(String moduleId, int syncType) {
		syncInfoManager.setSyncType(moduleId, syncType);
	}
	
	/**
	 * 是否为自动同步
	 * @param moduleId
	 * @return
	 */
	public boolean isAutoSync(String moduleId) {
		return syncInfoManager.isAutoSync(moduleId);
	}
	
	/**
	 * 启动同步
	 * @param syncTaskGroup
	 */
	public void startSync(SyncTaskGroup syncTaskGroup) {
		syncExecuteEngine.startSync(syncTaskGroup);
	}
	
	/**
	 * 强制停止（用户主动停止；正常但意外的停止）
	 * @param moduleId
	 */
	public void stopSync(String moduleId) {
		syncExecuteEngine.stopSync(moduleId);
	}
	
	/**
	 * 是否有要开始同步、或已在同步过程中（false时，同步的模块即结束）
	 * @param moduleId
	 */
	public boolean isSyncInProgress(String moduleId) {
		// Reads the engine through SyncExecuteEngine.getInstance() rather than the
		// syncExecuteEngine field set in the constructor.
		return SyncExecuteEngine.getInstance().isSyncInProgress(moduleId);
	}
	
	/**
	 * 是否有要开始同步、或已在同步过程中
	 */
	public boolean isSyncInProgress() {
		return SyncExecuteEngine.getInstance().isSyncInProgress("");
	}
	
	/**
	 * 同步过程中异常终止
	 * @param moduleId
	 * @return
	 */
	public boolean isSyncAbort(String moduleId) {
		// Abort status comes from isTaskAbort, a separate query from isSyncInProgress, so a
		// finished sync and an aborted one can be told apart.
		return SyncExecuteEngine.getInstance().isTaskAbort(moduleId);
	}
	
	/**
	 * 获取同步组信息
	 * @param moduleId
	 * @return
	 */
	public SyncInfo getSyncInfo(String moduleId) {
		return syncInfoManager.getSyncInfoByModuleId(moduleId);
	}
	
	/* ********** 主要方法（内部调用） ********** */
	
	/**
	 * 处理上一次异常中断的情况（供客户端启动时调用）
	 */
	public void handleLastAbnormalAbort() {
		syncInfoManager.handleLastAbnormalAbort();
	}
	
}
