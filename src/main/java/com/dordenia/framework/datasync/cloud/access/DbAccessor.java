/*
 * Reads and writes the cloud-sync bookkeeping tables in the user database: per-module sync info,
 * update records, fail records, failed business data and in-process records. Each method builds
 * SQL text, or a JSON row for insert and update, and sends it through one SQLStorageService. A
 * returncode of 1 means success, and result rows are mapped onto entity objects by lower-case
 * column name. Condition and values arguments are raw SQL fragments spliced into the statement.
 * All methods except batchAddFailBsnData and deleteFailBsnData catch exceptions, log them, and
 * return an empty list, false or null.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.entity.FailRecord;
import com.dordenia.framework.datasync.cloud.entity.ProcessRecord;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccessor {
	private Logger logger = OriLog.getLogger(DbAccessor.class);
	/**
	 * Bound to the USER database type when each instance is constructed, and used for every
	 * statement below.
	 */
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	
	/**
	 * 获取所有模块的同步信息
	 * @return
	 */
	public List<SyncInfo> getAllSyncInfos(){
		// The query has no filter, so every module's row is read.
		List<SyncInfo> syncInfoList = new ArrayList<SyncInfo>();
		try{
			String table = "fw.dsync_cl_syncinfo";
			JSONObject ret = this.sqlService.executeSQL("select * from "+table);
			// Only returncode 1 counts as success; any other code is logged together with
			// returnmsg, and an empty list comes back.
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						SyncInfo info = new SyncInfo();
						info.setModuleId(obj.optString("moduleid"));
						info.setSyncCount(obj.optInt("synccount"));
						// The table stores dates as strings; DataStoreUtil parses them back here,
						// and updateSyncInfo formats them the other way.
						info.setSyncTime(DataStoreUtil.getDateFromString(obj.optString("synctime")));
						info.setSyncState(obj.optInt("syncstate"));
						info.setSyncType(obj.optInt("synctype"));
						info.setClearCount(obj.optInt("clearcount"));
						info.setClearTime(DataStoreUtil.getDateFromString(obj.optString("cleartime")));
						syncInfoList.add(info);
					}
				}
			}else{
				this.logger.error("getallsyncinfos failed"+"："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			// Catching at this point returns whatever rows were already mapped, so a failure part
			// way through the loop gives a partial list.
			logger.error(OriLog.logStack(ex));
		}
		return syncInfoList;
	}
	
	/**
	 * 更新模块同步信息
	 * @param syncInfo
	 * @return
	 */
	public boolean updateSyncInfo(SyncInfo syncInfo){
		boolean ret = false;
		try{
			JSONObject obj = new JSONObject();
			// Every column is written from syncInfo, so a field left unset overwrites the stored
			// value with its default.
			obj.put("moduleid", syncInfo.getModuleId());
			obj.put("synccount", syncInfo.getSyncCount());
			obj.put("synctime", DataStoreUtil.getStringFromDate(syncInfo.getSyncTime()));
			obj.put("syncstate", syncInfo.getSyncState());
			obj.put("synctype", syncInfo.getSyncType());
			obj.put("clearcount", syncInfo.getClearCount());
			obj.put("cleartime", DataStoreUtil.getStringFromDate(syncInfo.getClearTime()));
			
			// Only an update keyed by moduleid is issued; this method never inserts a missing
			// module row.
			String table = "fw.dsync_cl_syncinfo";
			// 单引号转义，防止拼接条件被注入
			JSONObject retObj = this.sqlService.update(table, obj, "moduleid='"+String.valueOf(syncInfo.getModuleId()).replace("'", "''")+"'");
			if(retObj.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("updatesyncinfo failed"+"："+retObj.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 新增或更新更新记录
	 * @param record
	 * @return
	 */
	public String addOrModifyUpdateRecord(UpdateRecord record,boolean isAdd){
		// Returns the record's own dataId on success, and null on a bad code or an exception; a
		// record with a null dataId therefore gives null either way.
		String rid = null;
		try{
			JSONObject obj = new JSONObject();
			obj.put("dataid", record.getDataId());
			obj.put("moduleid", record.getModuleId());
			obj.put("datatype", record.getDataType());
			obj.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordTime()));
			obj.put("recordtype", record.getRecordType());
			obj.put("handlestate", record.getHandleState());
			
			String table = "fw.dsync_cl_updrecord";
			JSONObject ret = null;
			// isAdd chooses between inserting a new row and updating existing rows. Updates match
			// on dataid alone, so rows sharing that dataId under different modules are all
			// rewritten.
			if(isAdd){
				ret = this.sqlService.insert(table, obj);
			}else{
				// 单引号转义，防止拼接条件被注入
				ret = this.sqlService.update(table, obj, "dataid='"+String.valueOf(record.getDataId()).replace("'", "''")+"'");
			}
			if(ret.getInt("returncode") == 1){
				rid = record.getDataId();
			}else{
				this.logger.error("addormodifyupdaterecord failed"+"："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}
	
	/**
	 * 获取更新记录
	 * @param condition
	 * @return
	 */
	public List<UpdateRecord> getUpdateRecord(String condition){
		List<UpdateRecord> recordList = new ArrayList<UpdateRecord>();
		try{
			String table = "fw.dsync_cl_updrecord";
			// condition is a predicate without the where keyword. For example, "handlestate=0"
			// becomes select * from fw.dsync_cl_updrecord where handlestate=0, while null or empty
			// reads the whole table.
			if(condition != null && condition.length() > 0){
				condition = " where "+condition;
			}else{
				condition = "";
			}
			JSONObject ret = this.sqlService.executeSQL("select * from "+table+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						UpdateRecord record = new UpdateRecord();
						record.setModuleId(obj.optString("moduleid"));
						record.setDataId(obj.optString("dataid"));
						record.setDataType(obj.optString("datatype"));
						record.setRecordType(obj.optInt("recordtype"));
						record.setRecordTime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
						record.setHandleState(obj.optInt("handlestate"));
						
						recordList.add(record);
					}
				}
			}else{
				this.logger.error("getupdaterecord failed"+"："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return recordList;
	}
	
	/**
	 * 执行更新SQL
	 * @param updSql
	 * @return
	 */
	public boolean executeUdpSqlToUpdateRecord(String updSql){
		boolean ret = false;
		try{
			String table = "fw.dsync_cl_updrecord";
			// updSql must start with the SET clause. For example, "set handlestate=1 where
			// dataid='d1'" gives update fw.dsync_cl_updrecord set handlestate=1 where dataid='d1';
			// with no where part, every row changes.
			JSONObject exeRet = this.sqlService.executeSQL("update "+table+" "+updSql);
			if(exeRet.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("executeudpsqltoupdaterecord failed"+"："+exeRet.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 获取失败记录
	 * @param condition
	 * @return
	 */
	public List<FailRecord> getFailRecord(String condition){
		List<FailRecord> recordList = new ArrayList<FailRecord>();
		try{
			String table = "fw.dsync_cl_failrecord";
			// Handles condition the same way getUpdateRecord does; these rows map no handlestate
			// column.
			if(condition != null && condition.length() > 0){
				condition = " where "+condition;
			}else{
				condition = "";
			}
			JSONObject ret = this.sqlService.executeSQL("select * from "+table+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						FailRecord record = new FailRecord();
						record.setModuleId(obj.optString("moduleid"));
						record.setDataId(obj.optString("dataid"));
						record.setDataType(obj.optString("datatype"));
						record.setRecordType(obj.optInt("recordtype"));
						record.setRecordTime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
						
						recordList.add(record);
					}
				}
			}else{
				this.logger.error("getfailrecord execute failed"+"："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return recordList;
	}
	
	
	/**
	 * 根据条件删除失败记录
	 * @param condition
	 * @return
	 */
	public boolean deleteFailRecord(String condition){
		boolean ret = false;
		try{
			String table = "fw.dsync_cl_failrecord";
			// A null or empty condition is refused before any SQL runs, so this method can never
			// clear the whole table.
			if(condition != null && condition.length() > 0){
				condition = " where "+condition;
			}else{
				this.logger.error("deletefailrecord failed"+"："+"condition is null");
				return ret;
			}
			JSONObject exeRet = this.sqlService.executeSQL("delete from "+table+condition);
			if(exeRet.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("deletefailrecord failed"+"："+exeRet.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 批量新增失败记录
	 * @param values
	 * @return
	 */
	public boolean batchAddFailRecord(String values){
		boolean ret = false;
		try{
			String table = "fw.dsync_cl_failrecord";
			// values follows the keyword directly, so it must hold one or more parenthesised
			// tuples in the column order dataid, moduleid, datatype, recordtime, recordtype, such
			// as ('d1','m1','t1',...,1),('d2',...). All tuples go in a single statement.
			JSONObject exeRet = this.sqlService.executeSQL("insert into "+table+" (dataid,moduleid,datatype,recordtime,recordtype) values"
					+values);
			if(exeRet.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("batchaddfailrecord failed"+"："+exeRet.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 批量新增失败的业务数据；values为按(moduleid,dataid,datatype,content,failreason,direct,createtime)排列的值组
	 * @param values
	 * @return
	 */
	public boolean batchAddFailBsnData(String values){
		// With no try block here, an exception from the service reaches the caller instead of
		// turning into false.
		JSONObject exeRet = this.sqlService.executeSQL("insert into fw.dsync_cl_failbsndata (moduleid,dataid,datatype,content,failreason,direct,createtime) values" + values);
		if(exeRet.optInt("returncode") != 1){
			this.logger.error("batchaddfailbsndata failed"+"："+exeRet.optString("returnmsg"));
			return false;
		}
		return true;
	}

	/**
	 * 根据条件删除失败的业务数据
	 * @param condition
	 * @return
	 */
	public boolean deleteFailBsnData(String condition){
		// where is always added and condition is not checked, so the caller must pass a non-empty
		// predicate; this method does not guard against deleting with a bare where.
		JSONObject exeRet = this.sqlService.executeSQL("delete from fw.dsync_cl_failbsndata where " + condition);
		if(exeRet.optInt("returncode") != 1){
			this.logger.error("deletefailbsndata failed"+"："+exeRet.optString("returnmsg"));
			return false;
		}
		return true;
	}

	/**
	 * 获取失败的业务数据
	 * @param condition
	 * @return
	 */
	public List<FailBsnData> getFailBsnData(String condition){
		List<FailBsnData> dataList = new ArrayList<FailBsnData>();
		try{
			// As in deleteFailBsnData, where is always added, so condition must be non-empty;
			// unlike the other readers, it cannot read the whole table.
			JSONObject ret = this.sqlService.executeSQL("select * from fw.dsync_cl_failbsndata where " + condition);
			if(ret.getInt("returncode") != 1){
				this.logger.error("getfailbsndata execute failed"+"："+ret.optString("returnmsg"));
				return dataList;
			}
			JSONArray dataArray = ret.getJSONArray("result");
			// The null check sits in the loop test, so a missing result array ends in an empty
			// list.
			for(int i = 0; dataArray != null && i < dataArray.length(); i++){
				JSONObject obj = dataArray.getJSONObject(i);
				FailBsnData data = new FailBsnData();
				data.setModuleId(obj.optString("moduleid"));
				data.setDataId(obj.optString("dataid"));
				data.setDataType(obj.optString("datatype"));
				data.setContent(obj.optString("content"));
				data.setFailReason(obj.optInt("failreason"));
				// Only the DOWN code, 1, maps to DOWN; 0 and any other stored value, such as 7,
				// map to UP.
				data.setDirect(obj.optInt("direct") == FailBsnData.LoadDirection.DOWN.getCode() ? FailBsnData.LoadDirection.DOWN : FailBsnData.LoadDirection.UP);
				data.setCreateTime(DataStoreUtil.getDateFromString(obj.optString("createtime")));
				dataList.add(data);
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return dataList;
	}

	/**
	 * 获取进行中记录
	 * @param condition
	 * @return
	 */
	public List<ProcessRecord> getProcessRecord(String condition){
    	List<ProcessRecord> recordList = new ArrayList<ProcessRecord>();
		try{
			String table = "fw.dsync_cl_processrecord";
			// Handles condition the same way as the other readers: null or empty reads every
			// in-process row.
			if(condition != null && condition.length() > 0){
				condition = " where "+condition;
			}else{
				condition = "";
			}
			JSONObject ret = this.sqlService.executeSQL("select * from "+table+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						ProcessRecord record = new ProcessRecord();
						record.setModuleId(obj.optString("moduleid"));
						record.setDataId(obj.optString("dataid"));
						record.setDataType(obj.optString("datatype"));
						record.setRecordType(obj.optInt("recordtype"));
						record.setRecordTime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
						
						recordList.add(record);
					}
				}
			}else{
				this.logger.error("getprocessrecord execute failed"+"："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return recordList;
    }
	
	/**
	 * 批量新增进行中记录
	 * @param values
	 * @return
	 */
	public boolean batchAddProcessRecord(String values){
		boolean ret = false;
		try{
			String table = "fw.dsync_cl_processrecord";
			// Takes the same tuple shape and column order as batchAddFailRecord, but writes to the
			// in-process table.
			JSONObject exeRet = this.sqlService.executeSQL("insert into "+table+" (dataid,moduleid,datatype,recordtime,recordtype) values"
					+values);
			if(exeRet.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("batchaddprocessrecord failed"+"："+exeRet.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 删除进行中记录
	 * @param condition
	 * @return
	 */
	public boolean deleteProcessRecord(String condition){
		boolean ret = false;
		try{
			String table = "fw.dsync_cl_processrecord";
			// Like deleteFailRecord, it refuses an empty condition rather than deleting every row.
			if(condition != null && condition.length() > 0){
				condition = " where "+condition;
			}else{
				this.logger.error("deleteprocessrecord failed"+"："+"condition is null");
				return ret;
			}
			JSONObject exeRet = this.sqlService.executeSQL("delete from "+table+condition);
			if(exeRet.getInt("returncode") == 1){
				ret = true;
			}else{
				this.logger.error("deleteprocessrecord failed"+"："+exeRet.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
}
