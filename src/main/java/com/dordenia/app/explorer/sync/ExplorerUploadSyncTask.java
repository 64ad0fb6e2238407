/*
 * Runs the upload direction of an explorer sync, marked as direction 2 and with the cloud-space
 * check turned on. It borrows the ExplorerSyncHandler that the download task cached in the shared
 * task group, then uploads. When the checkSpace condition matches, it updates the sync time and
 * reports the failed-record count to the module accessor.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.sync.handle.ExplorerSyncHandler;
import com.dordenia.app.explorer.sync.model.CheckSpaceType;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.platform.json.JSONArray;

public class ExplorerUploadSyncTask extends ExplorerSyncTask
{
	public ExplorerUploadSyncTask(String taskForModuleId)
	{
		// Starts with no handler. executeTask and calculateSpaceChange fetch it from the
		// task-group cache, so the download task must have cached it first.
		super(taskForModuleId, null);
		syncDirectionType = 2;
		this.needCheckCloudSpace = true; // 执行上传任务时检测云空间
	}

	public void executeTask(boolean checkSpace) throws Exception
	{
		String sessionId = syncTaskGroup.getSessionId();

		ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
		super.setExplorerSyncHandler((ExplorerSyncHandler) syncTaskGroup.getSyncTaskCacheData("a3447940-3682-1350-c354-47e751050"));
		if (moduleAccessor != null) moduleAccessor.startSync();

		doUploadSync(sessionId, checkSpace ? CheckSpaceType.CHECK : CheckSpaceType.NO_CHECK);

		// 避免同一任务组中的多个任务重复执行以下步骤
		if (("76c295a8-c1e7-406f-8842-05149d4867af".equals(taskForModuleId) && !checkSpace) ||
			(!"76c295a8-c1e7-406f-8842-05149d4867af".equals(taskForModuleId)) && checkSpace)
		{
			if (moduleId.equals(taskForModuleId))
			{
				SyncInfoManager.getInstance().updateSyncTime(moduleId);
			}

			if (!isAbort() && isAppTask() && moduleAccessor != null)
			{
				int num = explorerSyncHandler.saveFailedRecords();
				// Sets the static flag that the next download task reads to decide whether to
				// clear failed records first.
				ExplorerUploadSyncTask.lastTaskHasFailedRecords = (num > 0);

				JSONArray failArray = new JSONArray();
				// completeSync receives a one-element array holding the failed-record count.
				failArray.put(num);

				moduleAccessor.completeSync(failArray);
			}
		}
	}

	@Override
	public long calculateSpaceChange()
	{ // 计算空间前先取得下载任务缓存的处理器
		super.setExplorerSyncHandler((ExplorerSyncHandler) syncTaskGroup.getSyncTaskCacheData("a3447940-3682-1350-c354-47e751050"));
		return super.calculateSpaceChange();
	}

}
