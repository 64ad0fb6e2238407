/*
 * Logs each business change to a document into the sync bookkeeping tables. It reads the module's
 * update counter, increments it, writes an update record stamped with the new count, and then
 * stores the counter back, in that order. All database access goes through one DataSyncDb. Any
 * exception is logged and swallowed, so the caller never learns whether anything was written.
 */
package com.dordenia.framework.datasync.core;

import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateRecordManager {
	private Logger logger = OriLog.getLogger(UpdateRecordManager.class);
	private DataSyncDb syncDb = new DataSyncDb();

	/**
	 * 记录单据更新信息
	 * 接口由业务逻辑在单据更新时调用，本处只将更新信息记录到数据库即可
	 * moduleId-模块id,recordType-记录类型,dataId-单据ID,dataType-单据类型
	 */
	public void recordUpdate(String moduleId, int recordType, String dataId,
			String dataType) {
		// A type outside 1..3 or a null dataId returns without writing anything. A null moduleId
		// or dataType is accepted.
		try {
			if (recordType < DataSyncConstants.RECORD_TYPE_ADD
					|| recordType > DataSyncConstants.RECORD_TYPE_DEL
					|| dataId == null) {
				return;
			}
			UpdateRecord record = new UpdateRecord();
			record.setModuleId(moduleId);
			record.setRecordType(recordType);
			record.setDataId(dataId);
			record.setDataType(dataType);
			record.setRecordTime(new Date());

			// Quotes in moduleId are doubled for the SQL literal. With no counter row the count
			// starts at 0, so a module's first change gets count 1; a stored count of 41 gives 42.
			List<UpdateCounter> list = syncDb.getUpdateCount("moduleid='"
					+ (moduleId == null ? null : moduleId.replace("'", "''")) + "'");
			int updCount = 0;
			UpdateCounter countObj = null;
			if (!list.isEmpty()) {
				countObj = list.get(0);
				updCount = countObj.getUpdateCount();
			}
			updCount++;
			record.setUpdateCount(updCount);

			// Adds and deletes always insert a fresh row, because the new record has no id. An
			// update reuses the existing type-2 row for the same dataId, matched on dataId alone,
			// so repeated edits keep one row whose time and count move forward.
			if (recordType == DataSyncConstants.RECORD_TYPE_ADD
					|| recordType == DataSyncConstants.RECORD_TYPE_DEL) {
				syncDb.addOrModifyUpdateRecord(record);
			} else if (recordType == DataSyncConstants.RECORD_TYPE_UPD) {
				List<UpdateRecord> recordList = syncDb.getUpdateRecord("dataid='"
						+ dataId.replace("'", "''")
						+ "' and recordtype="
						+ DataSyncConstants.RECORD_TYPE_UPD);
				if (!recordList.isEmpty()) {
					UpdateRecord existed = recordList.get(0);
					existed.setRecordTime(record.getRecordTime());
					existed.setUpdateCount(updCount);
					syncDb.addOrModifyUpdateRecord(existed);
				} else {
					syncDb.addOrModifyUpdateRecord(record);
				}
			}

			// A missing counter is created here without an id, so addOrModifyUpdateCount inserts
			// it; an existing counter is updated in place.
			if (countObj == null) {
				countObj = new UpdateCounter();
				countObj.setModuleId(moduleId);
			}
			countObj.setUpdateTime(record.getRecordTime());
			countObj.setUpdateCount(updCount);

			syncDb.addOrModifyUpdateCount(countObj);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
}
