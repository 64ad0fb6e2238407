/*
 * Module accessor for system data. Only getMessageTitle and getMessageId do work. The other
 * methods return null or do nothing, so callers get null for files, record ids, pages and the task
 * group.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SystemDataSyncAccessor implements ICloudDataSyncModuleAccessor {

    @Override
    public List<String> handleBusinessDatas(List<File> bsnFileList, List<BaseRecord> delList) {
        return null;
    }

    @Override
    public List<File> getBusinessDatas(List<BaseRecord> addUpdList) {
        return null;
    }

    @Override
    public void startSync() {

    }

    @Override
    public void completeSync(JSONArray errIds) {

    }

    @Override
    public String getMessageTitle() {
        // The title is looked up by key in the global string table on every call.
        return UIAdapterUtil.getInstance().getGlobalString("DataSync_MsgCenter_Title");
    }

    @Override
    public String getMessageId(int type) {
        // Type 1, commented as abnormal exit, and type 2, commented as not enough cloud space,
        // each map to one fixed message id. Any other type yields null.
        switch (type){
            // 异常退出消息
            case 1:{
                return "5f5095eb0aacc2d89cd45066";
            }
            // 云空间不足消息
            case 2:{
                return "5f5095eb0aacc2d89cd45067";
            }
            default:{
                return null;
            }
        }

    }

    @Override
    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
        return null;
    }

    @Override
    public SyncTaskGroup createSyncTaskGroup() {
        return null;
    }
}
