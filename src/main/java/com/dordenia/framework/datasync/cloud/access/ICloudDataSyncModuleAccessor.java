/*
 * Contract that a data module implements to take part in cloud sync: turn sync records into files
 * and back, react to the start and end of a sync, supply its task group, give titles and ids for
 * its user messages, and split records into pages keyed by an integer.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.platform.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public interface ICloudDataSyncModuleAccessor {

    public List<String> handleBusinessDatas(List<File> bsnFileList, List<BaseRecord> delList);

    public List<File> getBusinessDatas(List<BaseRecord> addUpdList);

    public void startSync();

    public void completeSync(JSONArray errIds);

    public SyncTaskGroup createSyncTaskGroup();

    public String getMessageTitle();

    public String getMessageId(int type);

    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records);
}
