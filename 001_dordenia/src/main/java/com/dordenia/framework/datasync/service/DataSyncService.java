/*
 * Tracks data changes for synchronization and gives access to the sync transports. A shared
 * instance, created lazily, holds a map from type to synchronizer and a DataSyncDb. recordUpdate
 * saves an update record and raises a per-module counter, so the record and the counter carry the
 * same sequence number. getSyncId returns one id that is kept in the database. Both methods lock
 * the instance, so concurrent callers run one at a time.
 */
package com.dordenia.framework.datasync.service;

import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.synchronizer.DataSynchronizer;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DataSyncService {
	private static Logger logger= OriLog.getLogger(DataSyncService.class);
	
	private static DataSyncService inst=null;
	
	private HashMap<String, DataSynchronizer> syncMap=new HashMap<String, DataSynchronizer>();
	
	private DataSyncDb syncDb;
	
	private String syncid;
	
	/**
	 * Building the service builds the mobile synchronizer, which starts its TCP server, so the
	 * first getInstance call opens the listening port.
	 */
	public DataSyncService(){
		MobileDataSynchronizer mobileDataSync=new MobileDataSynchronizer();
		syncMap.put("mobile", mobileDataSync);
		syncDb=new DataSyncDb();
	}
	
	public synchronized static DataSyncService getInstance(){
		if(inst==null){
			inst=new DataSyncService();
		}
		return inst;
	}

	/**
	 * Returns null for any type other than "mobile".
	 */
	public DataSynchronizer getDataSynchronizer(String synchronizerType){
		return syncMap.get(synchronizerType);
	}
	
	//escapes single quotes for use inside a quoted SQL literal
	private static String quote(String value){
		// A null value becomes the text null; for example, a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Types outside 1 to 3 and a null dataId are ignored without notice. Any exception is only
	 * logged, and writes made before it are not undone.
	 */
	public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType){
		try{
			if(recordType<1 || recordType>3 || dataId==null)
				return;
			
			//recorder table
			UpdateRecord record=new UpdateRecord();
			record.setModuleId(moduleId);
			record.setRecordType(recordType);
			record.setDataId(dataId);
			record.setDataType(dataType);
			record.setRecordTime(new Date());
			
			//count table
			List<UpdateCounter> list=syncDb.getUpdateCount("moduleid='"+quote(moduleId)+"'");
			// Only the first counter row for the module is used: a stored count of 4 gives 5 to
			// both the record and the counter, and with no row the count starts at 1.
			int updCount=0;
			UpdateCounter countObj=null;
			if(!list.isEmpty()){
				countObj=list.get(0);
				updCount=countObj.getUpdateCount();
			}
			updCount++;
			record.setUpdateCount(updCount);
			
			//add or modify recorder
			if(recordType==1 || recordType==3){
				syncDb.addOrModifyUpdateRecord(record);
			}else if(recordType==2){
				List<UpdateRecord> recordList=syncDb.getUpdateRecord("dataid='"+quote(dataId)+"' and recordtype="+2);
				if(!recordList.isEmpty()){
					UpdateRecord existed=recordList.get(0);
					existed.setRecordTime(record.getRecordTime());
					existed.setUpdateCount(updCount);
					syncDb.addOrModifyUpdateRecord(existed);
				}else{
					syncDb.addOrModifyUpdateRecord(record);
				}
			}
			
			//add or modify counter
			if(countObj==null){
				countObj=new UpdateCounter();
				countObj.setModuleId(moduleId);
			}
			countObj.setUpdateTime(record.getRecordTime());
			countObj.setUpdateCount(updCount);
			//add or modify count table
			syncDb.addOrModifyUpdateCount(countObj);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * The id is cached in the field. A new UUID is made and stored only when the database has
	 * none.
	 */
	public synchronized String getSyncId(){
		if(syncid==null){
			syncid=syncDb.getSyncId();
			if(syncid==null){
				syncid=DordeniaUtil.getUUID();
				syncDb.addSyncId(syncid);
			}
		}
		return syncid;
	}
}
