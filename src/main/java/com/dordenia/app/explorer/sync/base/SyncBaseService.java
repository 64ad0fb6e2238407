/*
 * Static helpers that record and query local sync state through the SyncLocalAccess singleton.
 * Each method wraps its single call in a try block that logs the stack with OriLog and swallows
 * the exception, so callers never see a failure. The query methods return an empty JSONArray or
 * list when the call fails. The addUpdRecord overloads chain down to one method that builds a
 * LocalUpdRecord and saves it as a one-element list.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.LocalUpdRecord;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncBaseService {

    /** Recorded now. */
    public static void addUpdRecord(String dataId, DataType dataType, RecordType recordType, String fullPathList,
            boolean needSync) {
        // Uses the current time as the record time.
        addUpdRecord(dataId, dataType, new Date(), recordType, fullPathList, needSync);
    }

    public static void addUpdRecord(String dataId, DataType dataType, Date recordTime, RecordType recordType, String fullPathList,
            boolean needSync) {
        // Passes true for neeClearTmpRecord, the same default that addUpdRecords(records) uses.
        addUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync, true);
    }

    public static void addUpdRecord(String dataId, DataType dataType, Date recordTime, RecordType recordType, String fullPathList,
            boolean needSync, boolean neeClearTmpRecord) {
        try {
            // A null time passed straight to the full overload is also replaced with the current
            // time, so a saved record always has a time.
            if (recordTime == null) {
                recordTime = new Date();
            }
            LocalUpdRecord record = new LocalUpdRecord(
                    dataId, dataType, recordTime, recordType, fullPathList, needSync);
            // saveLocalUpdRecords accepts only a list, so the single record is wrapped in a new
            // one-element list.
            List<LocalUpdRecord> records = new ArrayList<>();
            records.add(record);
            SyncLocalAccess.getInstance().saveLocalUpdRecords(records, neeClearTmpRecord);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    public static void addUpdRecords(List<LocalUpdRecord> records) {
        addUpdRecords(records, true);
    }

    public static void addUpdRecords(List<LocalUpdRecord> records, boolean neeClearTmpRecord) {
        try {
            // The whole list is saved in one call, so if that call throws, the error is only
            // logged and the caller gets no indication of what was saved.
            SyncLocalAccess.getInstance().saveLocalUpdRecords(records, neeClearTmpRecord);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    public static void updateNeedSyncByFullPath(List<String> fullPaths, boolean needSync) {
        try {
            SyncLocalAccess.getInstance().updateNeedSyncByFullPathLike(fullPaths, needSync);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }
    
    /**
     * 将指定数据的同步状态重置为未处理
     * @param dataIds
     */
    public static void recoverToUnhandled(List<String> dataIds) {
        try {
            SyncLocalAccess.getInstance().recoverToUnhandled(dataIds);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    /**
     * 按dataId列表记录同步状态
     * @param dataIds
     * @param recordType
     * @param recordTime
     */
    public static void recordDataIdIn(List<String> dataIds, RecordType recordType, Date recordTime) {
        try {
            SyncLocalAccess.getInstance().recordDataIdIn(dataIds, recordType, recordTime);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    /**
     * 记录dataId与like匹配的数据的同步状态
     * @param like
     * @param recordType
     * @param recordTime
     */
    public static void recordDataIdWith(String like, RecordType recordType, Date recordTime) {
        try {
            SyncLocalAccess.getInstance().recordDataIdWith(like, recordType, recordTime);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    public static void updateRecordsByCondition(String condition, LocalUpdRecord set) {
        try {
            SyncLocalAccess.getInstance().updateRecordsByCondition(condition, set);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    /**
     * 清除dataId与dataIdLike匹配的同步数据的处理状态
     * @param dataIdLike
     * @param recordTypes
     */
    public static void clearHandleState(String dataIdLike, RecordType... recordTypes) {
        try {
            SyncLocalAccess.getInstance().clearHandleState(dataIdLike, recordTypes);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    /**
     * An empty list is returned both on failure and when nothing matches, so callers cannot tell
     * the two cases apart.
     */
    public static List<String> getRecordDataIdsWith(String like) {
        try {
            return SyncLocalAccess.getInstance().getRecordDataIdsWith(like);
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
        return new ArrayList<>();
    }

    /**
     * 删除数据的本地更新记录（其数据已不存在）
     */
    public static void deleteSyncUpdrecord(String dataId) {
        try {
            // Wraps the single id in a list, because the delete call takes a list of ids.
            SyncLocalAccess.getInstance().deleteUpdRecords(java.util.Collections.singletonList(dataId));
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
    }

    /**
     * Returns an empty JSONArray if the lookup throws, so callers can iterate the result without a
     * null check.
     */
    public static JSONArray getInfoSyncFailedRecords() {
        try {
            return SyncLocalAccess.getInstance().getInfoSyncFailedRecords();
        } catch (Exception e) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
        }
        return new JSONArray();
    }

}
