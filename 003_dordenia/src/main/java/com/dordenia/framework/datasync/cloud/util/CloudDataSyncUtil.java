package com.dordenia.framework.datasync.cloud.util;

/**
 * 云端数据同步工具
 */
public class CloudDataSyncUtil {

}
