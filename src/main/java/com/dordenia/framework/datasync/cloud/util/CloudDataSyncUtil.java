package com.dordenia.framework.datasync.cloud.util;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;

/**
 * 云端数据同步工具
 */
public class CloudDataSyncUtil {

	/** The module whose accessor builds the whole sync (the information base, with the apps that keep their data in it). */
	private static final String GLOBAL_SYNC_MODULE_ID = "a3447940-3682-1350-c354-47e751050";

	/**
	 * The sync of all data: the tasks of the information base's module accessor. An automatic
	 * sync (auto) is only made while automatic sync is on for a module; null when none is made.
	 */
	public static SyncTaskGroup createSyncTaskGroup(boolean auto) {
		if (auto && SyncInfoManager.getInstance().getModulesWithAutoType().isEmpty()) {
			return null;
		}
		ICloudDataSyncModuleAccessor accessor = ModuleAccessorManager.getInstance().getModuleAccessor(GLOBAL_SYNC_MODULE_ID);
		return accessor == null ? null : accessor.createSyncTaskGroup();
	}
}
