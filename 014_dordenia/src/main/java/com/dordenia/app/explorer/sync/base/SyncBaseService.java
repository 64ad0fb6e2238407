/*
 * Static entry points that write local update records and change their sync state through the
 * SyncLocalAccess singleton. Every method catches any Exception, logs its stack through OriLog and
 * returns normally, so a caller cannot tell whether a write took effect. The single query,
 * getRecordDataIdsWith, returns an empty list when it fails. The overloads that build records
 * create LocalUpdRecord objects from their arguments and save them as one batch.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.LocalUpdRecord;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncBaseService {
    /**
     * Builds one LocalUpdRecord per data id, all with the same type, record type, fullPathList and
     * needSync, and saves them in one call. For ids a and b, both records carry the single Date
     * taken on entry, so they share the same timestamp. An empty id list still calls
     * saveLocalUpdRecords, with an empty list.
     */
    public static void addUpdRecords(List<String> dataIds, DataType dataType, RecordType recordType, String fullPathList, boolean needSync) {
        try {
            Date recordTime = new Date();
            List<LocalUpdRecord> updRecords = new ArrayList(0);
            for (String dataId : dataIds) {
                LocalUpdRecord updRecord = new LocalUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync);
                updRecords.add(updRecord);
            }
            SyncLocalAccess.getInstance().saveLocalUpdRecords(updRecords);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Keeps the caller's recordTime and replaces it with the current time only when it is null, so
     * LocalUpdRecord never receives a null timestamp from here.
     */
    public static void addUpdRecord(String dataId, DataType dataType, Date recordTime, RecordType recordType, String fullPathList, boolean needSync) {
        try {
            if (recordTime == null) {
                recordTime = new Date();
            }
            LocalUpdRecord updRecord = new LocalUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync);
            List<LocalUpdRecord> updRecords = new ArrayList(0);
            updRecords.add(updRecord);
            SyncLocalAccess.getInstance().saveLocalUpdRecords(updRecords);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Same as the overload above except that it always stamps the current time.
     */
    public static void addUpdRecord(String dataId, DataType dataType, RecordType recordType, String fullPathList, boolean needSync) {
        try {
            Date recordTime = new Date();
            LocalUpdRecord updRecord = new LocalUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync);
            List<LocalUpdRecord> updRecords = new ArrayList(0);
            updRecords.add(updRecord);
            SyncLocalAccess.getInstance().saveLocalUpdRecords(updRecords);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Saves records the caller has already built; no timestamp or other field is filled in here.
     */
    public static void addUpdRecords(List<LocalUpdRecord> updRecords) {
        try {
            SyncLocalAccess.getInstance().saveLocalUpdRecords(updRecords);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Sets needSync on the records matched by each full-path pattern;
     * SyncLocalAccess.updateNeedSyncByFullPathLike does the matching.
     */
    public static void updateNeedSyncByFullPath(List<String> fullPathLikes, boolean needSync) {
        try {
            SyncLocalAccess.getInstance().updateNeedSyncByFullPathLike(fullPathLikes, needSync);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    public static void recoverToUnhandled(List<String> dataIds) {
        try {
            SyncLocalAccess.getInstance().recoverToUnhandled(dataIds);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Marks the given data ids with the record type and time; a failure is only logged.
     */
    public static void recordDataIdIn(List<String> dataIds, RecordType recordType, Date recordTime) {
        try {
            SyncLocalAccess.getInstance().recordDataIdIn(dataIds, recordType, recordTime);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Works like recordDataIdIn but selects records by a data id pattern instead of a list.
     */
    public static void recordDataIdWith(String dataIdLike, RecordType recordType, Date recordTime) {
        try {
            SyncLocalAccess.getInstance().recordDataIdWith(dataIdLike, recordType, recordTime);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * An empty result can mean either that nothing matched or that the lookup failed and was
     * logged.
     */
    public static List<String> getRecordDataIdsWith(String dataIdLike) {
        try {
            return SyncLocalAccess.getInstance().getRecordDataIdsWith(dataIdLike);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
        // Reached only after an exception has been caught, because a successful lookup returns
        // inside the try.
        return new ArrayList();
    }

    /**
     * Passes the pattern and record types through unchanged; with no types given it passes an
     * empty array.
     */
    public static void clearHandleState(String dataIdLike, RecordType... recordTypes) {
        try {
            SyncLocalAccess.getInstance().clearHandleState(dataIdLike, recordTypes);
        } catch (Exception ex) {
            OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(ex));
        }
    }
}
