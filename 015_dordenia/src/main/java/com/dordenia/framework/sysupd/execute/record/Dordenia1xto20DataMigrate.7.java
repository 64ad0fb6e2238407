package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Copies records from the old store (read through MigrateOldService) into the new SQL store
 * (written through MigrateSQLService). There is one public method per table, and each returns true
 * on success.
 */
public class Dordenia1xto20DataMigrate {

	private static final Logger logger = OriLog
			.getLogger(Dordenia1xto20DataMigrate.class);

	private MigrateOldService oldDbService = new MigrateOldService();

	private MigrateSQLService newSQLService = new MigrateSQLService();

	private String tpdbName = "";


	private String datakey;

	public boolean explorer_thumbImage() {

		boolean exeRet;
		JSONObject ret;
		JSONArray resultArray;
		List<JSONObject> oldRecords;
		List<JSONObject> newRecords;
		JSONObject oldrecord;
		String sql;

		oldRecords = null;
		newRecords = null;

		exeRet = true;
		String detailMsg ="";
		try {

			sql = "select * from dordenia_explorer.thumb_image";
			ret = oldDbService.execute(sql);
			resultArray = null;

			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_thumbImage old error: " + ret.toString());
				return exeRet;
			}

			// Rows sit at result[0].result in the reply.
			resultArray = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			// An empty old table counts as success.
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();

			// Thumbnails whose isid belongs to an islist entry with a status other than 'normal'
			// are skipped below.
			sql = "select id from " + tpdbName + ".islist where status !='normal'";
			ret = oldDbService.execute(sql);
			List<JSONObject> isids = null;
			if (ret.optInt("returncode")!= 1) {
				exeRet = false;
				logger.error("explorer_thumbImage old error: " + ret.toString());
				return exeRet;
			}

			resultArray = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			if(resultArray.length() != 0){
				isids = resultArray.getList();
			}
			List<String> oldidList = new ArrayList<String>();
			if(isids != null && !isids.isEmpty()){
				for(Iterator<JSONObject> it = isids.iterator();it.hasNext();){
					JSONObject oldisid = it.next();
					oldidList.add(oldisid.getString("id"));
				}
			}

			newRecords =  new ArrayList<JSONObject>();
			JSONObject newRecord = null;
			String isid = "";
			for(Iterator<JSONObject> it = oldRecords.iterator();it.hasNext();){
				oldrecord = it.next();
				isid = oldrecord.getString("isid");
				if(oldidList != null && !oldidList.isEmpty() && oldidList.contains(isid)){
					continue;
				}
				newRecord = new JSONObject();
				newRecord.put("id",oldrecord.getString("id"));
				newRecord.put("isid", isid);
				newRecord.put("image",oldrecord.get("image"));
				newRecords.add(newRecord);
			}

			JSONObject insertRet = null;
			JSONObject record = null;
			// A failed insert sets the result to false but does not stop the loop. The progress
			// message counts successes by position out of the full total.
			for (int i = 0; i < newRecords.size(); i++) {
				record = newRecords.get(i);
				insertRet = newSQLService.insert("user.explorer_thumbImage",
						record);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("explorer_thumbImage new error: "
							+ insertRet.toString());
				} else {
					detailMsg = String.format("缩略图文件  %d/%d", (i+1),newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_thumbImage new ret: "
							+ record.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}

		return exeRet;
	}

	public boolean infosnippet() {
		String detailMsg;
		notifyMessage("信息片段");
		// The snippet tables live under tpdbName, so without it nothing can be read.
		if(tpdbName == null || tpdbName.isEmpty()){
			logger.error("infosnippet old error: tpdbName is null");
			return false;
		}
		// Selects the data key the old service uses for the reads below; setDataKey(null) clears
		// it again.
		oldDbService.setDataKey(datakey);
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ");
			sql.append(tpdbName);
			sql.append(".infosnippet");
			// Newest first, by property.updatedtime.
			sql.append(" order by property.updatedtime desc");

			JSONObject ret = oldDbService.execute(sql.toString());
			JSONArray arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("infosnippet old error: " + ret.toString());
				oldDbService.setDataKey(null);
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			JSONObject jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);

				// A snippet that fails to move is logged and skipped; later ones still run.
				boolean moveRet = moveInfoSnippet(jsonInfo);
				if (!moveRet) {
					logger.error("infosnippet moveInfoSnippet error: "
							+ jsonInfo.optString("id"));
				} else {
					// The new row is then stamped with the old record's updatedtime, both inside
					// its property JSON and as modifyDate, so the migrated row keeps the original
					// update time.
					postSaveIsInfo(jsonInfo.optString("id"));

					JSONObject queryProperty = newSQLService.query(
							"user.infopiece", "property",
							"infoid='" + jsonInfo.optString("id") + "'", "");
					if (queryProperty.optInt("returncode") == 1) {

						JSONArray arrayresult = queryProperty
								.optJSONArray("result");
						// The property column holds a JSON string, so it is parsed, edited and
						// stored back as a string.
						JSONObject property = new JSONObject(
								arrayresult.getJSONObject(0).optString(
										"property"));

						// If this date fails to parse, the exception reaches the outer catch and
						// ends the whole migration with false.
						Date updatedtime = Utils.getSDF().parse(
								jsonInfo.optJSONObject("property").optString(
										"updatedtime"));
						property.put("updatedtime", Utils.getSDF().format(
								updatedtime));

						JSONObject requestdata = new JSONObject();
						requestdata.put("property", property.toString());
						requestdata.put("modifyDate",
								Utils.getSDF().format(updatedtime));
						PipsResponse update = newSQLService.update("1",
								"user.infopiece", requestdata,
								"infoid='" + jsonInfo.optString("id") + "'");

						if (update.getReturnCode() == 200) {
							logger.info("infosnippet moveInfoSnippet update updatedtime success: "
									+ jsonInfo.optString("id"));
						} else {
							logger.error("infosnippet moveInfoSnippet update updatedtime error: "
									+ update.getReturnMsg());
						}
					} else {
						logger.error("infosnippet moveInfoSnippet query property error: "
								+ queryProperty.optString("returnmsg"));
					}
					detailMsg = String.format("信息片段  %d/%d", (i+1),arrayInfo.length());
					notifyMessage(detailMsg);
				}
			}

			// Every unread IsEnable event from both consumers is marked done ("1"). The result of
			// each mark is not checked.
			JSONArray loadAllIsEnableEventsUnRead = loadAllIsEnableEventsUnRead();
			if (loadAllIsEnableEventsUnRead.length() > 0) {
				for (int j = 0; j < loadAllIsEnableEventsUnRead.length(); j++) {
					JSONObject jsonEnable = loadAllIsEnableEventsUnRead
							.optJSONObject(j);
					markIsEnableEvent(jsonEnable.optString("sno"), "1");
				}
			}

			JSONObject jsonInfo1 = null;
			// Second pass over the same rows, run only after every snippet has been moved and the
			// events marked. Unlike the first pass, one failed attachment move aborts the whole
			// method with false.
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo1 = arrayInfo.optJSONObject(i);
				if (jsonInfo1.optJSONObject("mainstruct").isNull("dcontent")) {
					continue;
				}
				Object dcontent = jsonInfo1.optJSONObject("mainstruct").get(
						"dcontent");

				// Moves the attachment unless dcontent is an empty string or a byte array of
				// length 0 or 1. Values of any other type always pass.
				if (dcontent != null
						&& (!(dcontent instanceof String) || !dcontent
								.toString().isEmpty())
						&& (!(dcontent instanceof byte[]) || ((byte[]) dcontent).length > 1)) {
					boolean moveRet = moveUnstrucData(jsonInfo1);
					if (!moveRet) {
						logger.error("infosnippet moveUnstrucData error: "
								+ jsonInfo1.optString("id"));
						oldDbService.setDataKey(null);
						return false;
					}
					detailMsg = String.format("信息片段附件  %d/%d", (i+1),arrayInfo.length());
					notifyMessage(detailMsg);
				}
			}
			// Group ids are assigned only after all snippets and attachments are in the new store,
			// because the grouping queries read the complete infopiece table.
			boolean addGroupIdToInfo = addGroupIdToInfo();
			if (!addGroupIdToInfo) {
				return false;
			}
			oldDbService.setDataKey(null);
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			oldDbService.setDataKey(null);
		}

		return false;
	}

	/**
	 * Concatenates timeflow events, then channel events. A null from either source counts as no
	 * events.
	 */
	public JSONArray loadAllIsEnableEventsUnRead() {
		JSONArray ret = new JSONArray();

		JSONArray timeflowEvents = loadIsEnableEventsUnRead("timeflow");
		if (timeflowEvents != null && timeflowEvents.length() > 0) {
			for (int i = 0; i < timeflowEvents.length(); i++) {
				ret.put(timeflowEvents.optJSONObject(i));
			}
		}

		JSONArray channelEvents = loadIsEnableEventsUnRead("channel");
		if (channelEvents != null && channelEvents.length() > 0) {
			for (int i = 0; i < channelEvents.length(); i++) {
				ret.put(channelEvents.optJSONObject(i));
			}
		}
		return ret;
	}

	/**
	 * Returns null on a non-200 reply, on an unparsable body, or when the array is empty. It never
	 * returns an empty array.
	 */
	public JSONArray loadIsEnableEventsUnRead(String consumer) {

		String url = null;
		JSONArray events = null;

		StringBuilder sb = new StringBuilder();
		sb.append("/proc/loadIsEnableEventsUnRead");
		sb.append("?token=");
		sb.append(PipsUserManageService.getInstance().getToken());
		sb.append("&consumer=");
		sb.append(consumer);

		url = sb.toString();

		PipsResponse response = PipsClientUtil.get(url);

		if (response.getReturnCode() == 200) {
			String body = response.getBody();
			try {
				events = new JSONArray(body);

				if (events != null && events.length() > 0) {
					return events;
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				return null;
			}
		}

		return null;
	}

	/**
	 * True only for a non-null response with status 200.
	 */
	public boolean markIsEnableEvent(String SNO, String done) {
		String url = null;

		StringBuilder sb = new StringBuilder();
		sb.append("/proc/markIsEnableEvent");
		sb.append("?token=");
		sb.append(PipsUserManageService.getInstance().getToken());
		sb.append("&sno=");
		sb.append(SNO);
		sb.append("&done=");
		sb.append(done);

		url = sb.toString();

		PipsResponse response = PipsClientUtil.get(url);

		if (response != null && response.getReturnCode() == 200) {
			return true;
		}

		return false;
	}

	/**
	 * Finds nodeids holding more than one infopiece, then titles repeated within each of those
	 * nodeids. Only these (nodeid, localtitle) pairs are grouped. For example, three pieces under
	 * one node, two titled "A" and one "B", lead to a single addGroupId call for "A".
	 */
	private boolean addGroupIdToInfo() {
		boolean ret = true;
		try {
			StringBuilder sqlinfo = new StringBuilder();
			sqlinfo.append("select nodeid,count(*) count from infopiece group by nodeid;");
			JSONObject executeSQL = newSQLService.executeSQL(sqlinfo
					.toString());

			if (executeSQL.optInt("returncode") != 1) {
				logger.error("infopiece new add serialno or version error: "
						+ executeSQL.toString());
				return false;
			}
			JSONArray jSONArray = executeSQL.getJSONArray("result");
			if (jSONArray.length() < 1) {	//没有片段或没有适合的片段
				return ret;
			}
			List<String> listNodeid = new ArrayList<String>();
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject optJSONObject = jSONArray.optJSONObject(i);

				// count comes back as a string; a non-numeric value throws and ends up in the
				// catch.
				int count = Integer.parseInt(optJSONObject.optString("count"));
				if(count > 1){
					listNodeid.add(optJSONObject.optString("nodeid"));
				}
			}
			if(listNodeid.isEmpty()){
				return ret;
			}
			for(int i = 0; i < listNodeid.size();i++){
				sqlinfo.delete(0, sqlinfo.length());
				sqlinfo.append("select localtitle,nodeid,count(*) count from infopiece where nodeid=");
				// nodeid is written unquoted into the SQL.
				sqlinfo.append(listNodeid.get(i));
				sqlinfo.append(" group by localtitle;");
				executeSQL = newSQLService.executeSQL(sqlinfo.toString());

				if (executeSQL.optInt("returncode") != 1) {
					logger.error("infopiece new add serialno or version error: "
							+ executeSQL.toString());
					return false;
				}
				jSONArray = executeSQL.getJSONArray("result");
				if (jSONArray.length() >= 1) {
					for(int j = 0; j < jSONArray.length();j++){
						JSONObject optJSONObject = jSONArray.optJSONObject(j);
						int count = Integer.parseInt(optJSONObject.optString("count"));
						if(count > 1){
							boolean addGroupId = addGroupId(optJSONObject.optString("nodeid"), optJSONObject.optString("localtitle"));
							if(!addGroupId){
								return false;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Within one set of rows sharing a nodeid and localtitle, every row with a versionName joins
	 * one shared version group. Rows without a versionName but with a serialno join one shared
	 * serial group. Rows with neither are left unchanged. Each group is created lazily on its
	 * first qualifying row, so no empty group is inserted.
	 */
	private boolean addGroupId(String nodeid, String localtitle) {
		boolean ret = true;
		try {
			StringBuilder sqlinfo = new StringBuilder();
			sqlinfo.append("select infoid,serialno,versionName from infopiece where nodeid=");
			sqlinfo.append(nodeid);
			sqlinfo.append(" and localtitle='");
			// single quotes are doubled so the title stays inside the SQL literal
			sqlinfo.append(localtitle == null ? null : localtitle.replace("'", "''"));
			sqlinfo.append("';");
			JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());

			if (executeSQL.optInt("returncode") != 1) {
				logger.error("infopiece new add serialno or version error: "
						+ executeSQL.toString());
				return false;
			}
			JSONArray jSONArray = executeSQL.getJSONArray("result");
			if (jSONArray.length() < 1) {	//没有片段或没有适合的片段
				return ret;
			}
			String createVersionGroupId = "";
			String createSerialnoGroupId = "";

			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject optJSONObject = jSONArray.optJSONObject(i);

				String infoid = optJSONObject.optString("infoid");
				String version = optJSONObject.optString("versionname");
				if (!version.isEmpty()) {
					if (createVersionGroupId.isEmpty()) {
						createVersionGroupId = createVersionGroupId(nodeid);
					}
					if (createVersionGroupId == null
							|| createVersionGroupId.isEmpty()) {
						return false;
					}
					JSONObject updateData = new JSONObject();
					updateData.put("versionGroupId", createVersionGroupId);
					// Writes back the row's current modifydate, so the group assignment leaves the
					// stored date as it was.
					updateData.put("modifyDate", getModifyDate(infoid));
					PipsResponse update = newSQLService.update("1",
							"user.infopiece", updateData, "infoid='" + infoid
							+ "'");
					if (update.getReturnCode() != 200) {
						return false;
					}
				} else {
					String serialno = optJSONObject.optString("serialno");
					if (!serialno.isEmpty()) {
						if (createSerialnoGroupId.isEmpty()) {
							createSerialnoGroupId = createSerialnoGroupId(nodeid);
						}
						if (createSerialnoGroupId == null) {
							return false;
						}
						JSONObject updateData = new JSONObject();
						updateData.put("serialGroupId", createSerialnoGroupId);
						updateData.put("modifyDate", getModifyDate(infoid));
						PipsResponse update = newSQLService.update("1",
								"user.infopiece", updateData, "infoid='"
								+ infoid + "'");
						if (update.getReturnCode() != 200) {
							return false;
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Returns "" when the query fails or the stored date is empty.
	 */
	private String getModifyDate(String infoid) {
		JSONObject query = newSQLService.query("user.infopiece", "modifydate",
				"infoid='" + infoid + "'", "");
		if (query.optInt("returncode") == 1) {
			JSONObject json = query.optJSONArray("result").optJSONObject(0);
			if (!json.optString("modifydate").isEmpty()) {
				return json.optString("modifydate");
			}
		}
		return "";
	}

	/**
	 * Returns the new id only when the serialGroup row was inserted; null otherwise.
	 */
	private String createSerialnoGroupId(String nodeid) {
		try {
			JSONObject data = new JSONObject();
			String createGlobalID = DataStoreUtil.createGlobalID();
			data.put("serialGroupId", createGlobalID);
			data.put("nodeid", nodeid);
			data.put("createdate", Utils.getSDF().format(new Date()));
			data.put("deleteflag", "0");
			JSONObject insert = newSQLService.insert("user.serialGroup", data);
			if (insert.optInt("returncode") == 1) {
				return createGlobalID;
			} else {
				return null;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same contract as createSerialnoGroupId, writing to user.versionGroup.
	 */
	private String createVersionGroupId(String nodeid) {
		try {
			JSONObject data = new JSONObject();
			String createGlobalID = DataStoreUtil.createGlobalID();
			data.put("versionGroupId", createGlobalID);
			data.put("nodeid", nodeid);
			data.put("createdate", Utils.getSDF().format(new Date()));
			data.put("deleteflag", "0");
			JSONObject insert = newSQLService.insert("user.versionGroup", data);
			if (insert.optInt("returncode") == 1) {
				return createGlobalID;
			} else {
				return null;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public boolean timeperiod() {

		boolean exeRet = true;
		JSONObject ret;
		JSONArray arrayInfo;
		JSONObject jsonInfo;
		StringBuilder sb;

		try {
			notifyMessage("时间阶段");

			sb = new StringBuilder();
			// Reads a fixed schema, not tpdbName.
			sb.append("select * from pipsdb_overtp.timeperiod");

			ret = oldDbService.execute(sb.toString());
			arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("timeperiod old error: " + ret.toString());
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				// Stops at the first failure. Time periods inserted before it remain in the new
				// store.
				exeRet = moveTimeperiod(jsonInfo);
				if (!exeRet) {
					return exeRet;
				}
				logger.info("timeperiod moveTimeperiod ret: "
						+ jsonInfo.optString("id"));
			}
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}

	private boolean moveTimeperiod(JSONObject json) {

		JSONObject jsonTpNew = new JSONObject();

		try {

			jsonTpNew.put("tpId", json.optString("tpid"));
			jsonTpNew.put("tpName", json.optString("name"));
			// stime must be a java.util.Date. Another type throws, and the method returns false.
			jsonTpNew.put("startDate",
					Utils.getSDF().format((java.util.Date) json.opt("stime")));
			jsonTpNew.put("status", "0");

			if (!json.isNull("profile")) {

				JSONObject additionalInfo = json.optJSONObject("profile");

				// These three profile fields are stored as explicit JSON nulls.
				additionalInfo.put("birthday", JSONObject.NULL);
				additionalInfo.put("uhead", JSONObject.NULL);
				additionalInfo.put("email", JSONObject.NULL);
				if (!json.isNull("pipstpls")
						&& json.optJSONArray("pipstpls") != null
						&& json.optJSONArray("pipstpls").length() > 0) {
					// The first template's name is used; without templates the default
					// "workwithchild" applies.
					additionalInfo.put("pipstpl", json.optJSONArray("pipstpls")
							.getJSONObject(0).optString("name"));
				} else {
					additionalInfo.put("pipstpl", "workwithchild");
				}

				// Stored as a JSON string, and only when the old record has a profile.
				jsonTpNew.put("additionalInfo", additionalInfo.toString());

			}

			JSONObject insert = newSQLService
					.insert("user.timeperiod", jsonTpNew);

			if (insert.optInt("returncode") == 1) {
				return true;
			} else {
				logger.error("moveTimeperiod error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}
	public boolean annotation() {

		boolean exeRet = true;
		JSONObject ret;
		JSONArray arrayInfo;
		JSONObject jsonInfo;
		StringBuilder sb;

		try {
			notifyMessage("信息片段内容标注");
			String detailMsg;
			sb = new StringBuilder();
			sb.append("select * from ");
			sb.append(tpdbName);
			sb.append(".annotation");

			ret = oldDbService.execute(sb.toString());
			arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("annotation old error: " + ret.toString());
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				// Stops at the first annotation that fails to move and returns false.
				exeRet = moveAnnotation(jsonInfo);
				if (!exeRet) {
					return false;
				}
				detailMsg = String.format("信息片段内容标注  %d/%d", (i+1),arrayInfo.length());
				notifyMessage(detailMsg);
				logger.info("annotation moveAnnotation ret: "
						+ jsonInfo.optString("id"));
			}
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}
}
