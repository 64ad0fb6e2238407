/*
 * Saves and reads clean-up records, each an id and a clean time, in the fw_dstore_clrecord table
 * through the shared SQLStorageService. Records are converted to and from JSON, with the time
 * stored as a formatted string.
 */
package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据存储管理数据库操作类
 */
public class StorageManageDbAdapter {
	private String DBNAME="user";
	private String TABLENAME="fw_dstore_clrecord";
	/**
	 * Relies on the two fields above being set first; field initialisers run in declaration order,
	 * so moving this line above them would yield "null.null".
	 */
	private String DBNAME_COLLECTION=DBNAME+"."+TABLENAME;
	private SQLStorageService sqlservice=SQLStorageService.getInstance();
	private Logger logger=OriLog.getLogger(StorageManageDbAdapter.class);

	/**
	 * 新增或更新清理记录
	 * @param record
	 * @return 记录ID
	 */
	public String addOrUpdateRecord(CleanUpRecord record){
		String rid=null;
		try{
			JSONObject obj=toJSONObject(record);
			JSONObject ret=null;
			// A record without an id is inserted under a freshly generated one; otherwise the row
			// whose id matches is updated.
			if(record.getId()==null || record.getId().isEmpty()) {
				ret=sqlservice.insert(DBNAME_COLLECTION, obj);
			}else {
				ret = sqlservice.update(DBNAME_COLLECTION, obj, "id='" + record.getId() + "'");
			}
			if(ret.getInt("returncode")==1){
				// The id is read from the built JSON, not from the record, so an insert returns
				// the generated id while the record object itself keeps its empty id.
				rid=obj.optString("id");
			}else{
				logger.error("addorupdaterecord execute failed："+ret.getInt("returncode")+" "+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error("addorupdaterecord meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}
	
	/**
	 * 查询清理记录
	 * @param condition
	 * @return 清理记录
	 */
	public List<CleanUpRecord> queryRecords(String condition){
		List<CleanUpRecord> list=new ArrayList<CleanUpRecord>();
		try{
			// For the condition "cleantime<'x'" the query is select * from fw_dstore_clrecord
			// where cleantime<'x'; null or empty selects all rows. Unlike insert and update, the
			// query names the table without the user prefix.
			if(condition!=null && condition.length()>0) {
				condition=" where "+condition;
			}else {
				condition="";
			}
			JSONObject ret=sqlservice.executeSQL("select * from "+TABLENAME+condition);
			// Failures and exceptions yield an empty list, never null, so callers cannot tell an
			// error from having no rows.
			if(ret.getInt("returncode")==1){
				JSONArray dataArray=ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0){
					for(int i=0; i<dataArray.length(); i++){
						JSONObject data=dataArray.getJSONObject(i);
						CleanUpRecord message=toRecord(data);
						list.add(message);
					}
				}
			}else{
				logger.error("queryrecord execute failed："+ret.getInt("returncode")+" "+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error("queryrecord meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}
	
	private JSONObject toJSONObject(CleanUpRecord record) throws JSONException {
		JSONObject obj = new JSONObject();
		String tmpId = null;
		if (record.getId() == null || record.getId().isEmpty()) {
			tmpId = DataStoreUtil.createGlobalID();
		}else{
			tmpId=record.getId();
		}
		obj.put("id", tmpId);
		obj.put("cleantime", DataStoreUtil.getStringFromDate(record.getCleanTime()));
		return obj;
	}
	
	private CleanUpRecord toRecord(JSONObject obj) throws JSONException {
		CleanUpRecord record = new CleanUpRecord();
		record.setId(obj.optString("id"));
		record.setCleanTime(DataStoreUtil.getDateFromString(obj.optString("cleantime")));
		return record;
	}
}
