/*
 * Stores and reads backup records in one table of the user database through SQLStorageService. It
 * converts between BackupRecord objects and JSON rows with id, backuptime and notifytime fields.
 * Failures are logged rather than thrown. addOrUpdateRecord then returns null, and queryRecords
 * returns the rows gathered so far.
 */
package com.dordenia.framework.sysmanage.access;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants;
import com.dordenia.framework.sysmanage.entity.BackupRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccessor {

	private Logger logger = OriLog.getLogger(DbAccessor.class);
	
	/**
	 * 涉及到用户数据的增删改查操作，统一使用用户coredb
	 */
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	
	/**
	 * 添加或更新备份记录表，无ID时生成全局ID
	 * 
	 * @param record
	 * @return
	 */
	public String addOrUpdateRecord(BackupRecord record) {
		// Stays null when the storage call reports failure or throws.
		String rid = null;

		try {

			JSONObject obj = toJSONObject(record);
			JSONObject ret = null;

			String table = BackupAndRestoreConstants.DB_TABLE_BAKRECORD;
			// A null or empty ID means insert under a newly generated ID. Otherwise the row with
			// that ID is updated, with single quotes doubled for the SQL literal, so O'k becomes
			// 'O''k'.
			if (record.getId() == null || record.getId().isEmpty()) {// 新记录
				ret = this.sqlService.insert(table, obj);
			} else {// 已有记录
				ret = this.sqlService.update(table, obj,
						"id='" + record.getId().replace("'", "''") + "'");
			}

			// A returncode of 1 counts as success; any other code is logged with its message.
			if (ret.getInt("returncode") == 1) {
				// For a new record this is the generated ID, which is never written back into the
				// passed record.
				rid = obj.optString("id");
			} else
				logger.error("addorupdaterecord execute failed："
						+ ret.getInt("returncode") + " "
						+ ret.optString("returnmsg"));

		} catch (Exception ex) {
			logger.error("addorupdaterecord meet exception");
			logger.error(OriLog.logStack(ex));
		}

		return rid;
	}
	
	/**
	 * 按条件查询
	 * 
	 * @param condition
	 * @return
	 */
	public List<BackupRecord> queryRecords(String condition) {

		List<BackupRecord> list = new ArrayList<BackupRecord>();

		try {

			// The condition is placed verbatim after where, so it must already be valid SQL with
			// any quoting done. An empty or null condition selects every row.
			if (condition != null && condition.length() > 0)
				condition = " where " + condition;
			else
				condition = "";

			String table = BackupAndRestoreConstants.DB_TABLE_BAKRECORD;
			JSONObject ret = this.sqlService.executeSQL("select * from "
					+ table + condition);

			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				// A missing or empty result array leaves the list empty.
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data = dataArray.getJSONObject(i);
						BackupRecord message = toRecord(data);
						list.add(message);
					}
				}
			} else
				logger.error("queryrecord execute failed："
						+ ret.getInt("returncode") + " "
						+ ret.optString("returnmsg"));

		} catch (Exception ex) {
			logger.error("queryrecord meet exception");
			logger.error(OriLog.logStack(ex));
		}

		return list;
	}
	
	// ///////////////////////////////////////////////////////////////////
	// /////////////////////////私有方法//////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	/**
	 * 转换为JSONObject
	 * 
	 * @param record
	 * @return
	 * @throws JSONException
	 */
	private JSONObject toJSONObject(BackupRecord record) throws JSONException {

		JSONObject obj = new JSONObject();

		String tmpId = null;
		// The generated ID lives only in the returned JSON object.
		if (record.getId() != null && !record.getId().isEmpty())// 已有ID
			tmpId = record.getId();
		else
			// 生成新ID
			tmpId = DataStoreUtil.createGlobalID();

		obj.put("id", tmpId);
		// Dates are stored as strings, and toRecord parses them back with the matching
		// DataStoreUtil call.
		obj.put("backuptime",
				DataStoreUtil.getStringFromDate(record.getBackupTime()));
		obj.put("notifytime",
				DataStoreUtil.getStringFromDate(record.getNotifyTime()));

		return obj;
	}
	
	/**
	 * 转换为backuprecord对象
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	private BackupRecord toRecord(JSONObject obj) throws JSONException {

		BackupRecord record = new BackupRecord();

		record.setId(obj.optString("id"));
		record.setBackupTime(DataStoreUtil
				.getDateFromString(obj.optString("backuptime")));
		record.setNotifyTime(DataStoreUtil
				.getDateFromString(obj.optString("notifytime")));

		return record;
	}

}
