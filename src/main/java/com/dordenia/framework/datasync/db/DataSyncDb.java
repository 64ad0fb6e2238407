/*
 * Moves the sync bookkeeping rows between database tables and bean objects through
 * SQLStorageService. That service answers every call with a JSONObject carrying returncode, result
 * and returnmsg. Readers take a raw WHERE fragment from the caller, build a select, and copy each
 * result row into a new bean. Writers insert when the bean has no id and update by id when it has
 * one. Every method catches its own exceptions, logs them, and falls back to an empty list, an
 * empty array, null or nothing. A returncode of 1 is the only value treated as success.
 */
package com.dordenia.framework.datasync.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.data.SyncCounter;
import com.dordenia.framework.datasync.data.SyncRecord;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DataSyncDb {

	protected static Logger logger = OriLog.getLogger(DataSyncDb.class);
	/**
	 * Each DataSyncDb takes the service from SQLStorageService.getInstance() when it is
	 * constructed.
	 */
	private SQLStorageService sqlservice = SQLStorageService.getInstance();

	/**
	 * The condition is pasted verbatim after " where ", so callers must escape any values they
	 * embed, as UpdateRecordManager does by doubling quotes. A null or empty condition selects
	 * every row.
	 */
	public List<UpdateCounter> getUpdateCount(String condition) {

		String col = null;
		List<UpdateCounter> updateCountList = new ArrayList<UpdateCounter>();
		try {
			col = DataSyncConstants.DB_COL_UPDCOUNT;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice
					.executeSQL("select * from "+col +condition);
			// Rows are read only on returncode 1. On any other code the failure is logged and the
			// empty list is still returned.
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");

				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						UpdateCounter count = new UpdateCounter();
						count.setId(obj.optString("id"));
						count.setModuleId(obj.optString("moduleid"));
						count.setUpdateTime(DataStoreUtil.getDateFromString(obj
								.optString("updatetime")));
						count.setUpdateCount(obj.optInt("updatecount"));
						updateCountList.add(count);
					}
				}
			} else {
				logger.error("getupdatecount execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return updateCountList;
	}

	/**
	 * Insert-or-update keyed on the counter's id. With an id, the matching row is updated and the
	 * id is left out of the JSON. Without one, a new global id is generated, put in the row and
	 * inserted. Returns the id on success and null on failure. The counter object itself is not
	 * given the new id, so saving the same unsaved object again inserts a second row.
	 */
	public String addOrModifyUpdateCount(UpdateCounter counter) {
		String rid = null;
		try {
			JSONObject obj = new JSONObject();

			String tmpId = null;
			if (counter.getId() != null && !counter.getId().isEmpty()) {
				tmpId = counter.getId();
			} else {
				tmpId = DataStoreUtil.createGlobalID();
				obj.put("id", tmpId);
			}

			obj.put("moduleid", counter.getModuleId());
			obj.put("updatetime",
					DataStoreUtil.getStringFromDate(counter.getUpdateTime()));
			obj.put("updatecount", counter.getUpdateCount());

			String db = DataSyncConstants.DB;
			String col = DataSyncConstants.DB_COL_UPDCOUNT;
			JSONObject ret = null;
			// This repeats the id test from above, so the choice between update and insert always
			// agrees with whether id was put into obj.
			if (counter.getId() != null && !counter.getId().isEmpty()) {
				ret = sqlservice.update(db + "." + col, obj, "id='"
						+ counter.getId().replace("'", "''") + "'");
			} else {
				ret = sqlservice.insert(db + "." + col, obj);
			}
			if (ret.getInt("returncode") == 1) {
				rid = tmpId;
			} else {
				logger.error("addormodifyupdatecount execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	/**
	 * Same read pattern as getUpdateCount, applied to the sync counter table and also copying
	 * syncid.
	 */
	public List<SyncCounter> getSyncCount(String condition) {

		String col = null;
		List<SyncCounter> syncCountList = new ArrayList<SyncCounter>();
		try {
			col = DataSyncConstants.DB_COL_SYNCCOUNT;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice
					.executeSQL("select * from "+col+condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");

				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						SyncCounter count = new SyncCounter();
						count.setId(obj.optString("id"));
						count.setModuleId(obj.optString("moduleid"));
						count.setSyncId(obj.optString("syncid"));
						count.setUpdateTime(DataStoreUtil.getDateFromString(obj
								.optString("updatetime")));
						count.setSyncCount(obj.optInt("synccount"));
						syncCountList.add(count);
					}
				}
			} else {
				logger.error("getsynccount execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return syncCountList;
	}

	/**
	 * Same insert-or-update pattern as addOrModifyUpdateCount, with syncid stored alongside the
	 * module.
	 */
	public String addOrModifySyncCount(SyncCounter counter) {

		String cid = null;

		try {
			JSONObject obj = new JSONObject();

			String tmpId = null;
			if (counter.getId() != null && !counter.getId().isEmpty()) {
				tmpId = counter.getId();
			} else {
				tmpId = DataStoreUtil.createGlobalID();
				obj.put("id", tmpId);
			}

			obj.put("moduleid", counter.getModuleId());
			obj.put("syncid", counter.getSyncId());
			obj.put("updatetime",
					DataStoreUtil.getStringFromDate(counter.getUpdateTime()));
			obj.put("synccount", counter.getSyncCount());
			String db = DataSyncConstants.DB;
			String col = DataSyncConstants.DB_COL_SYNCCOUNT;
			JSONObject ret = null;
			if (counter.getId() != null && !counter.getId().isEmpty()) {
				ret = sqlservice.update(db + "." + col, obj, "id='"
						+ counter.getId().replace("'", "''") + "'");
			} else {
				ret = sqlservice.insert(db + "." + col, obj);
			}
			if (ret.getInt("returncode") == 1) {
				cid = tmpId;
			} else {
				logger.error("addormodifysynccount execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return cid;
	}

	/**
	 * Same insert-or-update pattern. The updatecount stored here is the module counter value
	 * assigned by UpdateRecordManager when the change happened.
	 */
	public String addOrModifyUpdateRecord(UpdateRecord record) {
		String rid = null;
		try {
			JSONObject obj = new JSONObject();

			String tmpId = null;
			if (record.getId() != null && !record.getId().isEmpty()) {
				tmpId = record.getId();
			} else {
				tmpId = DataStoreUtil.createGlobalID();
				obj.put("id", tmpId);
			}

			obj.put("moduleid", record.getModuleId());
			obj.put("recordtime",
					DataStoreUtil.getStringFromDate(record.getRecordTime()));
			obj.put("recordtype", record.getRecordType());
			obj.put("dataid", record.getDataId());
			obj.put("datatype", record.getDataType());
			obj.put("updatecount", record.getUpdateCount());

			String db = DataSyncConstants.DB;
			String col = DataSyncConstants.DB_COL_UPDRECORD;
			JSONObject ret = null;
			if (record.getId() != null && !record.getId().isEmpty()) {
				ret = sqlservice.update(db + "." + col, obj, "id='"
						+ record.getId().replace("'", "''") + "'");
			} else {
				ret = sqlservice.insert(db + "." + col, obj);
			}
			if (ret.getInt("returncode") == 1) {
				rid = tmpId;
			} else {
				logger.error("addormodifyupdaterecord execute failed" + "："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return rid;
	}

	/**
	 * Same insert-or-update pattern for sync records, which store both the sync time and state and
	 * the original record type and time.
	 */
	public String addOrModifySyncRecord(SyncRecord record) {
		String rid = null;

		try {
			JSONObject obj = new JSONObject();

			String tmpId = null;
			if (record.getId() != null && !record.getId().isEmpty()) {
				tmpId = record.getId();
			} else {
				tmpId = DataStoreUtil.createGlobalID();
				obj.put("id", tmpId);
			}

			obj.put("moduleid", record.getModuleId());
			obj.put("syncid", record.getSyncId());
			obj.put("synctime",
					DataStoreUtil.getStringFromDate(record.getSyncTime()));
			obj.put("syncstate", record.getSyncState());
			obj.put("dataid", record.getDataId());
			obj.put("datatype", record.getDataType());
			obj.put("recordtype", record.getRecordType());
			obj.put("recordtime",
					DataStoreUtil.getStringFromDate(record.getRecordTime()));

			String db = DataSyncConstants.DB;
			String col = DataSyncConstants.DB_COL_SYNCRECORD;
			JSONObject ret = null;
			if (record.getId() != null && !record.getId().isEmpty()) {
				ret = sqlservice.update(db + "." + col, obj, "id='"
						+ record.getId().replace("'", "''") + "'");
			} else {
				ret = sqlservice.insert(db + "." + col, obj);
			}
			if (ret.getInt("returncode") == 1) {
				rid = tmpId;
			} else {
				logger.error("addormodifysyncrecord execute failed" + "："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	/**
	 * UpdateRecordManager calls this with a dataid and recordtype condition to find an existing
	 * update row to reuse. An empty list means none was found or the query failed.
	 */
	public List<UpdateRecord> getUpdateRecord(String condition) {
		List<UpdateRecord> recordList = new ArrayList<UpdateRecord>();
		try {
			String col = DataSyncConstants.DB_COL_UPDRECORD;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice
					.executeSQL("select * from " + col + condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");

				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						UpdateRecord record = new UpdateRecord();
						record.setId(obj.optString("id"));
						record.setModuleId(obj.optString("moduleid"));
						record.setRecordType(obj.optInt("recordtype"));
						record.setRecordTime(DataStoreUtil.getDateFromString(obj
								.optString("recordtime")));
						record.setDataId(obj.optString("dataid"));
						record.setDataType(obj.optString("datatype"));
						record.setUpdateCount(obj.optInt("updatecount"));
						recordList.add(record);
					}
				}
			} else {
				logger.error("getupdaterecord execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return recordList;
	}

	public List<SyncRecord> getSyncRecord(String condition) {
		List<SyncRecord> recordList = new ArrayList<SyncRecord>();
		try {
			String col = DataSyncConstants.DB_COL_SYNCRECORD;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice
					.executeSQL("select * from " + col + condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");

				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						SyncRecord record = new SyncRecord();
						record.setId(obj.optString("id"));
						record.setModuleId(obj.optString("moduleid"));
						record.setRecordType(obj.optInt("recordtype"));
						record.setRecordTime(DataStoreUtil.getDateFromString(obj
								.optString("recordtime")));
						record.setDataId(obj.optString("dataid"));
						record.setDataType(obj.optString("datatype"));
						record.setSyncId(obj.optString("syncid"));
						record.setSyncTime(DataStoreUtil.getDateFromString(obj
								.optString("synctime")));
						record.setSyncState(obj.optInt("syncstate"));
						recordList.add(record);
					}
				}
			} else {
				logger.error("getsyncrecord execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return recordList;
	}

	/**
	 * Both fields and condition are inserted verbatim. For example, fields "dataid,updatecount"
	 * and condition "moduleid='m1'" give "select dataid,updatecount from fw_dsync_updrecord where
	 * moduleid='m1'". The raw result array is returned, or an empty array on failure.
	 */
	public JSONArray getUpdateRecordWithJson(String fields, String condition) {

		String col = null;
		JSONArray array = new JSONArray();

		try {
			col = DataSyncConstants.DB_COL_UPDRECORD;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice.executeSQL("select " + fields
					+ " from "+col + condition);
			if (ret.getInt("returncode") == 1) {
				array = ret.getJSONArray("result");
			} else {
				logger.error("getupdaterecordwithjson execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return array;
	}

	/**
	 * Only the first returned row with name = SYNC_ID is used, and its val is returned. The result
	 * is null when no row exists or the query fails.
	 */
	public String getSyncId() {
		String syncId = null;

		try {
			String col = DataSyncConstants.DB_COL_IDENTIFY;
			StringBuilder builder = new StringBuilder();
			builder.append("select * from ").append(col)
					.append(" where name='").append(DataSyncConstants.SYNC_ID)
					.append("'");
			JSONObject ret = sqlservice.executeSQL(builder.toString());
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");

				if (dataArray != null && dataArray.length() > 0) {
					JSONObject obj = dataArray.getJSONObject(0);
					syncId = obj.optString("val");
				}
			} else {
				logger.error("getsyncid execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return syncId;
	}

	/**
	 * Always inserts a new identify row without looking for an existing one. Two calls leave two
	 * syncid rows, and getSyncId reads whichever comes first. The return value is the generated
	 * row id, not syncId, or null on failure.
	 */
	public String addSyncId(String syncId) {
		String rid = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", DataStoreUtil.createGlobalID());
			obj.put("name", DataSyncConstants.SYNC_ID);
			obj.put("val", syncId);
			obj.put("createtime",
					DataStoreUtil.getStringFromDate(new Date()));
			String db = DataSyncConstants.DB;
			String col = DataSyncConstants.DB_COL_IDENTIFY;
			JSONObject ret = sqlservice.insert(db + "." + col, obj);
			if (ret.getInt("returncode") == 1) {
				rid = obj.optString("id");
			}else {
				logger.error("addsyncid execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	/**
	 * Mirrors getUpdateRecordWithJson against the sync record table: the fields and condition go
	 * in verbatim, and an empty array comes back on failure.
	 */
	public JSONArray getSyncRecordWithJson(String fields, String condition) {

		String col = null;
		JSONArray array = new JSONArray();

		try {
			col = DataSyncConstants.DB_COL_SYNCRECORD;
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlservice.executeSQL("select " + fields
					+ " from "+col + condition);
			if (ret.getInt("returncode") == 1) {
				array = ret.getJSONArray("result");
			} else {
				logger.error("getsyncrecordwithjson execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return array;
	}

	/**
	 * Deletes the sync record of this module and syncId with this dataId.
	 */
	public void deleteSyncRecord(String moduleId, String syncId, String dataId) {
		String col = null;
		String condition = null;

		try {
			col = DataSyncConstants.DB_COL_SYNCRECORD;
			// Unlike the readers, this condition already carries " where ". Each value has its
			// quotes doubled. A null argument becomes the text null inside quotes, so it matches a
			// stored 'null' string rather than SQL NULL.
			condition = " where moduleid='" + (moduleId == null ? null : moduleId.replace("'", "''"))
					+ "' and syncid='" + (syncId == null ? null : syncId.replace("'", "''"))
					+ "' and dataid='"
					+ (dataId == null ? null : dataId.replace("'", "''")) + "'";
			JSONObject ret = sqlservice.executeSQL("delete from "+col + condition);
			// A failed delete is only logged; the void return gives the caller no sign of it.
			if (ret.getInt("returncode") != 1) {
				logger.error("deletesyncrecord execute failed："
						+ ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
}
