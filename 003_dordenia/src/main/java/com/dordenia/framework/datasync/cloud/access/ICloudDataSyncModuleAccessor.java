package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.platform.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 同步模块访问器
 *
 */
public interface ICloudDataSyncModuleAccessor {
	/**
	 * 处理业务数据
	 * @param dataFiles 需要处理的同步包
	 * @param dataIds 同步包对应的记录
	 * @return dataId列表
	 */
	public List<String> handleBusinessDatas(List<File> dataFiles,List<BaseRecord> dataIds);
	
	/**
	 * 提供待同步给云端的业务数据
	 * @param records
	 * @return
	 */
	public List<File> getBusinessDatas(List<BaseRecord> records);
	
	/**
	 * 启动同步，前置处理
	 */
	public void startSync();
	
	/**
	 * 同步结束，后置处理
	 * @param results 同步失败的结果
	 */
	public void completeSync(JSONArray results);
	
	/**
	 * 发送同步异常中止的中心消息
	 */
	public void sendAbnormalAbortMsg();
	
	/**
	 * 记录分页
	 * @param records
	 * @return
	 */
	public HashMap<Integer,List<BaseRecord>> pageRecords(List<BaseRecord> records);
	
	/**
	 * 创建SyncTaskGroup
	 * @return
	 */
	public SyncTaskGroup createSyncTaskGroup();
}
