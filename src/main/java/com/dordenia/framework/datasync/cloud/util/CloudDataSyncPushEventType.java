package com.dordenia.framework.datasync.cloud.util;

public interface CloudDataSyncPushEventType {
	/**
	 * Eight-digit code like CommuErrorCode, under the 30105 prefix.
	 */
	int DATA_UPLOADED = 30105101; //数据已上传
}
