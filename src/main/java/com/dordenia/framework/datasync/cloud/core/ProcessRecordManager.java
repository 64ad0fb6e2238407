/*
 * Reads, replaces and deletes per-data-item process records through DbAccessor, building SQL
 * condition and VALUES text with single quotes doubled. Replacement runs as read, then delete,
 * then insert. If the insert reports failure after a successful delete, the rows read beforehand
 * are inserted again. Exceptions are logged and swallowed.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.entity.ProcessRecord;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ProcessRecordManager {
	private Logger logger = OriLog.getLogger(ProcessRecordManager.class);
	private static ProcessRecordManager inst = null;
	private DbAccessor dbAccessor;
	
	public ProcessRecordManager(){
		dbAccessor = new DbAccessor();
	}
	
	public static synchronized ProcessRecordManager getInstance(){
		if(inst == null)
			inst = new ProcessRecordManager();
		return inst;
	}
	
	//doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public List<ProcessRecord> getProcessRecord(String moduleId){
		// An exception during the read leaves this empty list as the result.
		List<ProcessRecord> retList = new ArrayList<ProcessRecord>();
		try{
			retList =  dbAccessor.getProcessRecord("moduleid='"+escapeSql(moduleId)+"'");
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}
	
	public void replaceProcessRecords(List<ProcessRecord> toReplaceRecords){
		try{
			if(toReplaceRecords == null || toReplaceRecords.isEmpty()){
				logger.error("replaceprocessrecords failed: records is null");
				return;
			}
			
			ProcessRecord record;
			String moduleId,dataId,dataType,recordTime;
			int recordType;
			StringBuilder delBuilder = new StringBuilder();
			StringBuilder addBuilder = new StringBuilder();
			
			for(int i = 0; i < toReplaceRecords.size(); i++){
				record = toReplaceRecords.get(i);
				moduleId = escapeSql(record.getModuleId());
				dataId = escapeSql(record.getDataId());
				dataType = escapeSql(record.getDataType());
				recordTime = DataStoreUtil.getStringFromDate(record.getRecordTime());
				recordType = record.getRecordType();
				// The data ids collect into one list, such as 'x','y', used for both the read and
				// the delete. The same records also build the VALUES tuples in the order dataId,
				// moduleId, dataType, recordTime, recordType.
				delBuilder.append("'").append(dataId).append("'");
				if(i != toReplaceRecords.size()-1)
					delBuilder.append(",");
				addBuilder.append("(");
				addBuilder.append("'").append(dataId).append("',");
				addBuilder.append("'").append(moduleId).append("',");
				addBuilder.append("'").append(dataType).append("',");
				addBuilder.append("'").append(recordTime).append("',");
				addBuilder.append(recordType);
				addBuilder.append(")");
				if(i != toReplaceRecords.size()-1)
					addBuilder.append(",");
			}
			// The old rows are read before the delete so that they can be restored if the insert
			// fails.
			List<ProcessRecord> oldRecords = dbAccessor.getProcessRecord("dataid in("+delBuilder.toString()+")");
			boolean deleted = dbAccessor.deleteProcessRecord("dataid in("+delBuilder.toString()+")");
			// Restoring runs only when the insert returns false and the delete returned true; when
			// the delete returned false, no restore is attempted.
			if(!dbAccessor.batchAddProcessRecord(addBuilder.toString()) && deleted){
				// put the deleted rows back so the data ids are not lost
				if(oldRecords != null && !oldRecords.isEmpty())
					dbAccessor.batchAddProcessRecord(buildValues(oldRecords));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	//builds the insert values text for the given records
	private static String buildValues(List<ProcessRecord> records) throws Exception{
		StringBuilder builder = new StringBuilder();
		for(ProcessRecord r : records){
			// A comma is added before every tuple except the first, which gives the same layout as
			// the VALUES text built in replaceProcessRecords.
			if(builder.length() > 0)
				builder.append(",");
			builder.append("('").append(escapeSql(r.getDataId())).append("',");
			builder.append("'").append(escapeSql(r.getModuleId())).append("',");
			builder.append("'").append(escapeSql(r.getDataType())).append("',");
			// Any exception thrown here propagates to the catch in replaceProcessRecords, which
			// logs it.
			builder.append("'").append(DataStoreUtil.getStringFromDate(r.getRecordTime())).append("',");
			builder.append(r.getRecordType()).append(")");
		}
		return builder.toString();
	}
	
	public void deleteAllProcessRecords(String moduleId){
		try{
			// Removes all process records of the module, matched by module id alone.
			dbAccessor.deleteProcessRecord("moduleid='"+escapeSql(moduleId)+"'");
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
}
