/*
 * Stores and reads cleanup records in the fw.dstore_clrecord table of the user database through an
 * SQLStorageService. Records map to JSON rows with the keys id, cleantime and notifytime. Failures
 * are logged rather than thrown: a write then gives null and a read an empty or partial list.
 */
package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 清理记录存储数据库适配器
 * 
 */
public class StorageManageDbAdapter {
	// 连接实例
	private SQLStorageService sqlService = null;
	// 日志引用
	private Logger logger = OriLog.getLogger(StorageManageDbAdapter.class);

	/**
	 * The service is fetched once for the user database and reused by every call.
	 */
	public StorageManageDbAdapter() {
		sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	}

	// 添加或更新清理记录
	public String addOrUpdateRecord(CleanUpRecord record) {

		String rid = null;
		try {
			JSONObject obj = toJSONObject(record);
			JSONObject ret = null;

			String table = "fw.dstore_clrecord";
			
			// 有ID则按ID更新，否则插入
			if (record.getId() != null && !record.getId().isEmpty()) {
				ret = sqlService.update(table, obj, "id='" + record.getId() + "'");
			} else {
				ret = sqlService.insert(table, obj);
			}

			// 判断数据操作结果
			if (ret.getInt("returncode") == 1) {
				// rid comes from obj, not from record, so after an insert it is the id generated
				// in toJSONObject, which the caller's record does not get.
				rid = obj.optString("id");
			} else {
				logger.error("addorupdaterecord execute failed：" + ret.getInt("returncode") + " "
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("addorupdaterecord meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	// 查询记录
	public List<CleanUpRecord> queryRecords(String condition) {
		List<CleanUpRecord> list = new ArrayList<CleanUpRecord>();
		try {
			// A null or empty condition selects every row; otherwise it is appended after " where
			// " as raw SQL text.
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}

			String table = "fw.dstore_clrecord";
			
			// 读取表中数据
			JSONObject ret = sqlService.executeSQL("select * from " + table + condition);
			// 判断数据操作结果
			if (ret.getInt("returncode") == 1) {
				// Each row becomes a record via toRecord; an exception part-way through returns
				// the rows converted before it.
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data = dataArray.getJSONObject(i);
						CleanUpRecord message = toRecord(data); // 对象转换
						list.add(message);
					}
				}
			} else {
				logger.error("queryrecord execute failed：" + ret.getInt("returncode") + " " + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryrecord meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}

	private JSONObject toJSONObject(CleanUpRecord record) throws JSONException {
		JSONObject obj = new JSONObject();

		String tmpId = null;
		if (record.getId() != null && !record.getId().isEmpty()) {
			tmpId = record.getId();
		} else {
			// A record without an id gets a fresh global id here, which addOrUpdateRecord then
			// inserts under.
			tmpId = DataStoreUtil.createGlobalID();
		}

		obj.put("id", tmpId);
		obj.put("cleantime", DataStoreUtil.getStringFromDate(record.getCleanTime()));
		obj.put("notifytime", DataStoreUtil.getStringFromDate(record.getNotifyTime()));

		return obj;
	}

	private CleanUpRecord toRecord(JSONObject obj) throws JSONException {
		CleanUpRecord record = new CleanUpRecord();

		// optString tolerates missing keys instead of throwing.
		record.setId(obj.optString("id"));
		record.setCleanTime(DataStoreUtil.getDateFromString(obj.optString("cleantime")));
		record.setNotifyTime(DataStoreUtil.getDateFromString(obj.optString("notifytime")));

		return record;
	}
}
