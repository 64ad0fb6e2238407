/*
 * Records add, update and delete events for a module as update records in the sync database, and
 * keeps a running update counter for each module. recordUpdate checks the type, gets the module's
 * counter from the cache map or from the database on first use, and increments it. It then stamps
 * the record with the new count, stores the record and writes the counter back. The counter map
 * persists across calls, so each module's count grows from its stored value for as long as the
 * instance lives.
 */
package com.dordenia.framework.datasync.core;

import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateRecordManager {
	
	private Logger logger = OriLog.getLogger(UpdateRecordManager.class);
	
	private DataSyncDb syncDb = new DataSyncDb();
	
	/**
	 * Counters keyed by module id; each cached counter object is mutated in place, so later calls
	 * see the incremented value without rereading the database.
	 */
	private HashMap<String,UpdateCounter> ucMap = new HashMap<String,UpdateCounter>();
	
	/**
	 * 
	 * <Pre>
	 * 
	 * 注：moduleId、dataType都是用于后期区分处理的类型字段，在记录更新记录时，为便于筛选
	 *                                                          会有1对多的这种业务数据需求
	 *                          （例如：内容模块下有业务数据实体K、H，对应moduleId为C，此时：
	 *                           C下有更新次数、K下有本次更新次数、H下有本次更新次数）
	 * 
	 * 记录模块的更新记录:
	 * （1）根据模块id、更新类型和数据id保存更新记录；
	 *       如果recordType=2，则检测已存在的记录中recordType是否=2，如果不是，则新增，否则更新
	 * （2）根据模块id，在更新次数data缓存中更新；
	 *       如果已经存在moduleId，则更新次数++；否则新增；
	 * </Pre>
	 * 
	 * @param moduleId
	 * @param recordType
	 * @param dataId
	 * @param dataType 
	 */
	public void recordUpdate(
			String moduleId,int recordType,String dataId,String dataType) {
		try {
			// Only types from add through delete pass; for example, recordType 0 or 4 returns
			// before anything is written or counted.
			if(recordType < DataSyncConstants.RECORD_TYPE_ADD || 
					recordType > DataSyncConstants.RECORD_TYPE_DEL) {
				return;
			}
			// A null dataId returns before the counter is touched, so no count is consumed.
			if(dataId == null) {
				return;
			}
			UpdateRecord record = new UpdateRecord();
			record.setModuleId(moduleId);
			record.setRecordType(recordType);
			record.setDataId(dataId);
			record.setDataType(dataType);
			record.setRecordTime(new Date());
			
			UpdateCounter countObj = ucMap.get(moduleId);
			if(countObj == null) {
				// On a cache miss the module's stored counter row is used if one exists; otherwise
				// a new counter starts at 0, so a new module's first update gets count 1.
				List<UpdateCounter> list = syncDb.getUpdateCount("moduleid='"+moduleId+"'");
				if(!list.isEmpty()) {
					countObj = list.get(0);
				}
				else {
					countObj = new UpdateCounter();
					countObj.setModuleId(moduleId);
					countObj.setUpdateCount(0);
				}
				ucMap.put(moduleId, countObj);
			}
			// The counter is incremented before any save, so the record carries the new value; for
			// example, stored count 4 gives this record count 5.
			countObj.setUpdateCount(countObj.getUpdateCount()+1);
			record.setUpdateCount(countObj.getUpdateCount());
			
			switch(recordType) {
			case DataSyncConstants.RECORD_TYPE_ADD:
			case DataSyncConstants.RECORD_TYPE_DEL:
				syncDb.addOrModifyUpdateRecord(record);
				break;
			case DataSyncConstants.RECORD_TYPE_UPD:
				// For updates, an existing update record with the same dataId is reused and only
				// its time and count are refreshed, so repeated edits to one item keep a single
				// update row.
				List<UpdateRecord> recordList = 
					syncDb.getUpdateRecord("dataid='"+dataId+"' and recordtype="+DataSyncConstants.RECORD_TYPE_UPD);
				if(!recordList.isEmpty()) {
					UpdateRecord urecord = recordList.get(0);
					urecord.setRecordTime(record.getRecordTime());
					urecord.setUpdateCount(countObj.getUpdateCount());
					syncDb.addOrModifyUpdateRecord(urecord);
				}
				else {
					syncDb.addOrModifyUpdateRecord(record);
				}
				break;
			}
			// The counter takes the record's timestamp, so both carry the same time.
			countObj.setUpdateTime(record.getRecordTime());
			
			//update count if exist id,update anyway in this function
			String rid = syncDb.addOrModifyUpdateCount(countObj);
			// The id returned by the save is kept only when the counter has none yet, so a counter
			// created above stores its new id and later saves modify that row.
			if(rid!=null && !rid.isEmpty() && 
					(countObj.getId()==null || countObj.getId().isEmpty())) {
				countObj.setId(rid);
			}
		}
		catch(Exception ex) {
			// Every exception is logged and swallowed, so callers get no signal that the write did
			// not happen.
			logger.error(OriLog.logStack(ex));
		}
	}
	
	
	
	/**
	 * 
	 * 根据dataid列表删除对应的更新记录
	 * 
	 * @param dataIdList 
	 */
	public void deleteUpdRecords(List<String> dataIdList) {
		// Null and empty lists are both rejected here, so the database layer only ever receives at
		// least one id.
		if(dataIdList == null || dataIdList.isEmpty()) {
			logger.error("deleteupdrecords failed : data id list is null");
			return;
		}
		syncDb.deleteUpdRecords(dataIdList);	
	}
	
	
}
