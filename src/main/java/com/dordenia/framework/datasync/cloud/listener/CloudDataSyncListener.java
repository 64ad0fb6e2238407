package com.dordenia.framework.datasync.cloud.listener;

/**
 * 数据同步监听器接口
 */
public interface CloudDataSyncListener {
	
	/**
	 * 同步状态变化时调用
	 * @param cEvent
	 */
	public void notifyStateChanged(CloudDataSyncEvent cEvent);
	
}
