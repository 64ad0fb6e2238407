/*
 * Reads, adds and deletes failed-sync records through DbAccessor, turning module ids and records
 * into SQL condition or VALUES text with single quotes doubled. Each public method logs and
 * swallows exceptions instead of throwing. The batch methods return without touching the database
 * when given a null or empty list.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.entity.FailRecord;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FailRecordManager {
	private Logger logger = OriLog.getLogger(FailRecordManager.class);
	private static FailRecordManager inst = null;
	private DbAccessor dbAccessor;
	
	public FailRecordManager(){
		dbAccessor = new DbAccessor();
	}
	
	public static synchronized FailRecordManager getInstance(){
		if(inst == null)
			inst = new FailRecordManager();
		return inst;
	}
	
	//doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public List<FailRecord> getFailRecord(String moduleId){
		// Starts as an empty list, so an exception during the read returns an empty list rather
		// than null.
		List<FailRecord> retList = new ArrayList<FailRecord>();
		try{
			// A null module id is concatenated as the text null, which gives moduleid='null'.
			retList = dbAccessor.getFailRecord("moduleid='"+escapeSql(moduleId)+"'");
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}
	
	public void addFailRecords(List<FailRecord> toAddRecords){
		try{
			if(toAddRecords == null || toAddRecords.isEmpty()){
				logger.error("addfairecords failed: records is null");
				return;
			}
			
			FailRecord record;
			String moduleId,dataId,dataType,recordTime;
			int recordType;
			StringBuilder builder = new StringBuilder();
			
			for(int i = 0 ; i < toAddRecords.size(); i++){
				record	=  toAddRecords.get(i);
				moduleId = escapeSql(record.getModuleId());
				dataId = escapeSql(record.getDataId());
				dataType = escapeSql(record.getDataType());
				recordTime = DataStoreUtil.getStringFromDate(record.getRecordTime());
				recordType = record.getRecordType();
				// Each record becomes one tuple in the order dataId, moduleId, dataType,
				// recordTime, recordType. For example, two records give
				// ('d1','m','t','time',0),('d2','m','t','time',1), with only recordType unquoted.
				builder.append("(");
				builder.append("'").append(dataId).append("',");
				builder.append("'").append(moduleId).append("',");
				builder.append("'").append(dataType).append("',");
				builder.append("'").append(recordTime).append("',");
				builder.append(recordType);
				builder.append(")");
				// The comma goes only between tuples, never after the last one.
				if(i != toAddRecords.size()-1)
					builder.append(",");
			}
			dbAccessor.batchAddFailRecord(builder.toString());
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public void deleteFailRecords(List<String> dataIdList){
		try{
			if(dataIdList == null || dataIdList.isEmpty()){
				logger.error("deletefairecords failed: dataidlist is null");
				return;
			}
			
			String dataId;
			// Builds a condition such as dataid in('a','b') for the ids a and b.
			StringBuilder builder = new StringBuilder("dataid in(");
			for(int i = 0 ; i < dataIdList.size(); i++){
				dataId = escapeSql(dataIdList.get(i));
				builder.append("'").append(dataId).append("'");
				if(i != dataIdList.size()-1)
					builder.append(",");
			}
			builder.append(")");
			dbAccessor.deleteFailRecord(builder.toString());
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public void deleteFailRecordByDataId(List<String> dataIdList){
		try{
			if(dataIdList == null || dataIdList.isEmpty()){
				logger.error("deletefairecordbydataid failed: dataidlist is null");
				return;
			}
			
			String dataId;
			// Builds the same dataid in(...) condition as deleteFailRecords and passes it to the
			// same DbAccessor call.
			StringBuilder builder = new StringBuilder("dataid in(");
			for(int i = 0 ; i < dataIdList.size(); i++){
				dataId = escapeSql(dataIdList.get(i));
				builder.append("'").append(dataId).append("'");
				if(i != dataIdList.size()-1)
					builder.append(",");
			}
			builder.append(")");
			dbAccessor.deleteFailRecord(builder.toString());
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public void deleteAllFailRecords(String moduleId){
		try{
			// Removes every failed record of the module, matched by module id alone.
			dbAccessor.deleteFailRecord("moduleid='"+escapeSql(moduleId)+"'");
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
}
