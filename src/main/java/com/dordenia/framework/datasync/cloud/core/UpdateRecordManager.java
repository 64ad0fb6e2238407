/*
 * Stores per-record change entries for each module in the database and tracks whether each one has
 * been synced, with handlestate 0 for not synced and 1 for synced. recordUpdate inserts or
 * modifies one entry keyed by dataid. The other methods set or query handlestate using SQL
 * condition strings built from escaped values.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateRecordManager {
    private Logger logger = OriLog.getLogger(UpdateRecordManager.class);
    private static UpdateRecordManager inst = null;
    private DbAccessor dbAccessor;

    public UpdateRecordManager() {
        dbAccessor = new DbAccessor();
    }

    public static synchronized UpdateRecordManager getInstance() {
        if (inst == null) {
            inst = new UpdateRecordManager();
        }
        return inst;
    }

    // doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * An empty module id, a record type outside 1..3 or a missing data id is rejected with only an
     * error log, and a null recordTime becomes now. The lookup matches dataid alone, across all
     * modules. For example, if 'a1' is already stored under another module, isAdd becomes false
     * and the record is passed on for modification rather than added.
     */
    public void recordUpdate(String moduleId, int recordType, String dataId, String dataType, int handleState, Date recordTime) {
        try {
            if (moduleId == null || moduleId.isEmpty()) {
                logger.error("moduleid is null");
                return;
            }
            if (recordType < 1 || recordType > 3 || dataId == null) {
                logger.error("recordtype is invalid " + recordType);
                return;
            }
            if (dataId == null || dataId.isEmpty()) {
                logger.error("dataid is null");
                return;
            }
            UpdateRecord record = new UpdateRecord();
            record.setDataId(dataId);
            record.setModuleId(moduleId);
            record.setDataType(dataType);
            record.setRecordType(recordType);
            if (recordTime == null) {
                recordTime = new Date();
            }
            record.setRecordTime(recordTime);
            record.setHandleState(handleState);
            boolean isAdd = true;
            List<UpdateRecord> recordList = dbAccessor.getUpdateRecord("dataid='" + escapeSql(dataId) + "'");
            if (!recordList.isEmpty()) {
                isAdd = false;
            }
            dbAccessor.addOrModifyUpdateRecord(record, isAdd);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Marks every entry of the module as not synced in one statement, whatever its current state.
     */
    public void changeToNotSyncedByModuleId(String moduleId) {
        try {
            dbAccessor.executeUdpSqlToUpdateRecord("set handlestate=0 where moduleid='" + escapeSql(moduleId) + "'");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public List<UpdateRecord> getUpdRecordsWithNotSynced(String moduleId) {
        List<UpdateRecord> retList = new ArrayList<UpdateRecord>();
        try {
            // If this query throws, the empty list created above is returned instead.
            retList = dbAccessor.getUpdateRecord("handlestate=0 and moduleid='" + escapeSql(moduleId) + "'");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }

    /**
     * Builds a quoted, comma-separated IN list, so [a, b] gives 'a','b', and marks all those
     * entries synced in one statement; an empty list gives an empty IN ().
     */
    public void changeToSyncedByDataId(List<String> dataIdList) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < dataIdList.size(); ++i) {
                builder.append("'").append(escapeSql(dataIdList.get(i))).append("'");
                if (i != dataIdList.size() - 1) {
                    builder.append(",");
                }
            }
            dbAccessor.executeUdpSqlToUpdateRecord("set handlestate=1 where dataid in (" + builder.toString() + ")");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
