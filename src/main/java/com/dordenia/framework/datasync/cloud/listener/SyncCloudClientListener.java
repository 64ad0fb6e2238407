package com.dordenia.framework.datasync.cloud.listener;

import com.dordenia.framework.cloud.CloudClientEvent;
import com.dordenia.framework.cloud.CloudClientListener;

/**
 * 客户端异步消息监听器，主要用于单个异步消息处理中
 */
public class SyncCloudClientListener extends CloudClientListener {
	
	/**
	 * 触发事件：需要处理并行进程中的异步消息
	 * @param cEvent
	 */
	@Override
	public void notifyPostBinaryProcess(CloudClientEvent cEvent) {
		// 这里无需进行异步消息的处理
	}
	
}
