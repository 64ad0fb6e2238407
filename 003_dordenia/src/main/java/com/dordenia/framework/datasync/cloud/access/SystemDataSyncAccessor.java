/*
 * Implements the cloud sync module accessor for system data. Only the abort notice does any work,
 * by passing the call to the shared MsgCenterAccessor singleton. The file, record, paging and
 * task-group methods return null, and the start and completion hooks do nothing.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.platform.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 系统数据同步模块的访问器实现
 *
 */
public class SystemDataSyncAccessor implements ICloudDataSyncModuleAccessor {

	@Override
	public List<String> handleBusinessDatas(List<File> dataFiles,
			List<BaseRecord> dataIds) {
		return null;
	}

	@Override
	public List<File> getBusinessDatas(List<BaseRecord> records) {
		return null;
	}

	@Override
	public void sendAbnormalAbortMsg() {
		// The message is built in one place, the singleton, so its fixed id, localized text and
		// settings-page command stay the same for every caller.
		MsgCenterAccessor.getInstance().sendAbnormalAbortMsg();
	}

	@Override
	public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
		return null;
	}

	@Override
	public SyncTaskGroup createSyncTaskGroup() {
		return null;
	}

	@Override
	public void startSync() {
		
	}

	@Override
	public void completeSync(JSONArray results) {
		
	}

}
