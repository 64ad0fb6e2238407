/*
 * Runs the download direction of an explorer sync, marked as direction 1 and with the cloud-space
 * check turned off. It caches its ExplorerSyncHandler in the task group for the upload task and
 * starts the module accessor if one exists. It then returns early on abort, optionally clears old
 * failed records, and downloads.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.sync.handle.ExplorerSyncHandler;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;

public class ExplorerDownloadSyncTask extends ExplorerSyncTask
{
	public ExplorerDownloadSyncTask(String taskForModuleId)
	{
		super(taskForModuleId, new ExplorerSyncHandler());
		syncDirectionType = 1;
		this.needCheckCloudSpace = false; // 执行下载任务时不检测云空间
	}

	public void executeTask(boolean checkSpace) throws Exception
	{
		String sessionId = syncTaskGroup.getSessionId();

		ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);

		// 缓存处理器，供同组的上传任务使用
		syncTaskGroup.putSyncTaskCacheData("a3447940-3682-1350-c354-47e751050", explorerSyncHandler);

		if (moduleAccessor != null) moduleAccessor.startSync();
		if (this.isAbort()) return;

		if (this.isAppTask() && ExplorerSyncTask.lastTaskHasFailedRecords)
			explorerSyncHandler.clearFailedRecords();

		doDownloadSync(sessionId);
	}

}
