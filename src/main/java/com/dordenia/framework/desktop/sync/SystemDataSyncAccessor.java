/*
 * Cloud data sync accessor for system-type data. It has no business files or records to process,
 * so those hooks return null. createSyncTaskGroup builds its group through CloudDataSyncUtil with
 * true, while the sync button's controller passes false.
 */
package com.dordenia.framework.desktop.sync;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 系统类型的数据同步访问器
 */

public class SystemDataSyncAccessor implements ICloudDataSyncModuleAccessor {
	@Override
	public List<String> handleBusinessDatas(List<File> dataFiles, List<BaseRecord> records) {
		// System类型的不需要处理
		return null;
	}

	@Override
	public List<File> getBusinessDatas(List<BaseRecord> records) {
		// System类型的不需要处理
		return null;
	}

	@Override
	public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
		// System类型的不需要处理
		return null;
	}

	@Override
	public SyncTaskGroup createSyncTaskGroup() {
		return CloudDataSyncUtil.createSyncTaskGroup(true);
	}

	/**
	 * startSync and completeSync take no action for this type.
	 */
	public void startSync(){}
	public void completeSync(JSONArray failArray){}

	@Override
	public String getMessageTitle() {
		return UIAdapterUtil.getInstance().getGlobalString("DataSync_MsgCenter_Title");
	}

	@Override
	public String getMessageId(int msgType) {
		// Message types 1 and 2 map to fixed message ids; any other type returns null.
		switch (msgType) {
			case 1:
				return "5f5095eb0aacc2d89cd45066";
			case 2:
				return "5f5095eb0aacc2d89cd45067";
		}
		return null;
	}
}
