/*
 * Runs the 4.0.0 contact data migration as four passes, in the order handleDataUpgrade calls them.
 * The first pass folds retired contact fields and fax properties into the remarks text. It then
 * copies the new note and any interests into the matching pips.infopiece structured data and
 * resets the related sync records. The other three passes move named keys out of the morefields
 * JSON of contacts, vcards and groups into their own columns. Values are embedded in SQL strings
 * through escapeSql, and a row that fails to parse or update is logged and skipped without
 * stopping its pass.
 */
package com.dordenia.app.contacts.dataupgrade;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataUpgrade4_0_0 {
	private Logger logger = OriLog.getLogger(DataUpgrade4_0_0.class);

	/**
	 * Each pass returns on its own when its query finds nothing, so a pass with no work never
	 * stops the ones after it.
	 */
	public void handleDataUpgrade() {
		logger.info("OriContactService start handle 4.0.0 DataUpgrade");
		handleContactRemoveFields();
		handleContactMoreFields();
		handleContactVcardMoreFields();
		handleContactGroupMoreFields();
	}

	/**
	 * Works in two rounds. The first round covers contacts that hold any retired field. The second
	 * covers contacts reached only through a fax entry the first round did not consume. Both
	 * rounds collect the infoids of changed contacts, plus contacts with interests, for
	 * handlePipsFields.
	 */
	private void handleContactRemoveFields() {
		JSONArray arrayContact = DataAccess
				.getInstance()
				.excuteSQL(
						"select id,infoid,meetoccasion,nativeplace,edubackground,degree,company,remarks,interests from contacts.contact where "
								+ "meetoccasion!='' or nativeplace!='' or edubackground!='' or degree!='' or interests!='';");
		if (arrayContact == null) {
			arrayContact = new JSONArray();
		}
		JSONArray arrayContactFax = DataAccess
				.getInstance()
				.excuteSQL(
						"SELECT id,type,value from contacts.properties WHERE type='fax.default';");
		if (arrayContactFax == null) {
			arrayContactFax = new JSONArray();
		}

		// With no legacy fields and no faxes, no remarks change, so the pips step is skipped as
		// well.
		if (arrayContact.length() == 0 && arrayContactFax.length() == 0) {
			logger.info("Upgrade4.0.0 not need handleContactRemoveFields");
			return;
		}
		logger.info("handleContactRemoveFields has " + arrayContact.length()
				+ " Contact, has " + arrayContactFax.length() + " Fax");

		// The map is keyed by properties.id, and that key is then looked up with the contact id in
		// getUpdateRemarks and below.
		Map<String, String> mapContactFax = getContactFaxMap(arrayContactFax);
		List<String> sqlList = new ArrayList<String>();
		JSONObject contactData = null;
		String id = null;
		String updContactSql = null;
		// One builder is reused for every row, and getUpdateRemarks empties it at the start of
		// each call.
		StringBuilder strBuilder = new StringBuilder();
		List<String> updInfoidList = new ArrayList<String>();
		Map<String, JSONObject> updPipsDataMap = new HashMap<String, JSONObject>();
		int size = arrayContact.length();
		for (int i = 0; i < size; i++) {
			try {
				contactData = arrayContact.getJSONObject(i);
				id = contactData.optString("id");
				if (id.isEmpty()) {
					continue;
				}
				updContactSql = getUpdateContactRemarksSql(contactData,
						mapContactFax, strBuilder);
				if (updContactSql != null) {
					sqlList.add(updContactSql);
					// Setting the fax to null marks it as consumed, so this contact is left out of
					// hasFaxInfoidList and does not get the fax appended a second time.
					mapContactFax.put(id, null);
					updInfoidList.add(contactData.optString("infoid"));// 有变更的联系人ID才需要处理pips字段
					updPipsDataMap.put(contactData.optString("infoid"), contactData);
				} else if (!contactData.optString("interests").isEmpty()) {
					updInfoidList.add(contactData.optString("infoid"));// 有变更的联系人ID才需要处理pips字段
					updPipsDataMap.put(contactData.optString("infoid"), contactData);
				}
			} catch (Exception e) {
				logger.error("Upgrade4.0.0 getContactFaxMap fialed:\n"
						+ arrayContact.opt(i).toString(), e);
			}
		}

		// Despite the name, this list collects contact ids: those whose fax entry is still
		// non-empty because the first query did not select them.
		List<String> hasFaxInfoidList = new ArrayList<String>();
		Set<Map.Entry<String, String>> entrySet = mapContactFax.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				hasFaxInfoidList.add(entry.getKey());
			}
		}
		if (!sqlList.isEmpty()) {// 执行Fax整合的SQL
			logger.info("handleContactRemoveFields executeBatchSQLs size "
					+ sqlList.size());
			DataAccess.getInstance().executeBatchSQLs(sqlList);
			// The list is cleared so the second round's batch holds only its own statements.
			sqlList.clear();
		}

		if (hasFaxInfoidList.isEmpty()) {
			logger.info("handleContactRemoveFields only no fax is empty");
			handlePipsFields(updInfoidList, updPipsDataMap);
		} else {
			// 查找只有传真的联系人
			JSONArray arrayContactOnlyFax = DataAccess.getInstance().excuteSQL(
					"select id,infoid,remarks from contacts.contact where id in("
							+ Utils.changeListToString(escapeSqlList(hasFaxInfoidList), "'",
									",") + ");");
			// Even if the lookup fails, changes from the first round still reach pips.
			if (arrayContactOnlyFax == null) {
				handlePipsFields(updInfoidList, updPipsDataMap);
				return;
			}

			logger.info("handleContactRemoveFields has "
					+ arrayContactOnlyFax.length() + " ContactOnlyFax");
			int size1 = arrayContactOnlyFax.length();
			for (int i = 0; i < size1; i++) {
				try {
					contactData = arrayContactOnlyFax.getJSONObject(i);
					id = contactData.optString("id");
					if (id.isEmpty()) {
						continue;
					}
					// These rows select only id, infoid and remarks, so the result is the old
					// remarks plus the fax text, and it is non-null whenever the fax is non-empty.
					updContactSql = getUpdateContactRemarksSql(contactData,
							mapContactFax, strBuilder);
					if (updContactSql != null) {
						sqlList.add(updContactSql);
						mapContactFax.put(id, null);
						updInfoidList.add(contactData.optString("infoid"));// 有变更的联系人ID才需要处理pips字段
						updPipsDataMap.put(contactData.optString("infoid"), contactData);
					}
				} catch (Exception e) {
					logger.error(
							"Upgrade4.0.0 getContactFaxMap fialed:\n"
									+ arrayContactOnlyFax.opt(i).toString(), e);
				}
			}
			if (!sqlList.isEmpty()) {
				logger.info("handleContactRemoveFields ContactOnlyFax executeBatchSQLs size "
						+ sqlList.size());
				DataAccess.getInstance().executeBatchSQLs(sqlList);
			}
			handlePipsFields(updInfoidList, updPipsDataMap);
		}
	}

	/**
	 * The ids in updInfoidList are contact infoids, and they are matched here against
	 * pips.infopiece.infoid. An empty note or interest leaves the existing key in structeddata
	 * unchanged. Each match emits three statements: the structeddata update and two sync-record
	 * resets to handlestate=0, with recordtime moved back one second.
	 */
	private void handlePipsFields(List<String> updInfoidList,
			Map<String, JSONObject> updPipsDataMap) {
		// 查找需要添加的联系人Info
		JSONArray arrayInfo = DataAccess
				.getInstance()
				.excuteSQL(
						"select infoid,structeddata from pips.infopiece where infoid in("
								+ Utils.changeListToString(escapeSqlList(updInfoidList), "'",
										",") + ");");
		if (arrayInfo == null) {
			return;
		}

		logger.info("handlePipsFields has " + arrayInfo.length() + " Info");
		if (arrayInfo.length() == 0) {
			return;
		}
		List<String> sqlList = new ArrayList<String>();
		JSONObject infoData = null;
		JSONObject contactData = null;
		JSONObject mainstruct = null;
		String sql = null;
		String infoid = null;
		String note = null;
		String interest = null;
		for (int i = 0; i < arrayInfo.length(); i++) {
			try {
				infoData = arrayInfo.getJSONObject(i);
				infoid = infoData.optString("infoid");
				if (infoid.isEmpty()) {
					continue;
				}

				// The map is keyed by infoid, and a later contact with the same infoid replaces an
				// earlier one.
				contactData = updPipsDataMap.get(infoid);
				if (contactData == null) {
					continue;
				}
				// "note" exists only if getUpdateContactRemarksSql built new remarks. "interests"
				// exists only on rows from the first query, so second-round rows yield an empty
				// interest.
				note = contactData.optString("note");
				interest = contactData.optString("interests");
				mainstruct = new JSONObject(infoData.optString("structeddata"));
				if (!note.isEmpty()) {
					mainstruct.put("note", note);
				}
				if (!interest.isEmpty()) {
					mainstruct.put("interest", interest);
				}

				sql = "update pips.infopiece set structeddata='"
						+ escapeSql(mainstruct.toString()) + "' where infoid='" + escapeSql(infoid)
						+ "';";
				sqlList.add(sql);

				sql = "update explorer.sync_updrecord set handlestate=0,recordtime=recordtime - interval '1 sec' where dataid like '"
						+ escapeSql(infoid) + "%' and datatype in ('2','10');";
				sqlList.add(sql);

				sql = "update fw.dsync_cl_updrecord set handlestate=0,recordtime=recordtime - interval '1 sec' where dataid= '"
						+ escapeSql(infoid) + "';";
				sqlList.add(sql);
			} catch (Exception e) {
				logger.error(
						"Upgrade4.0.0 handlePipsFields fialed:\n"
								+ arrayInfo.opt(i).toString(), e);
			}
		}
		logger.info("handlePipsFields executeBatchSQLs size " + sqlList.size());
		// This runs even when every row was skipped, in which case it receives an empty list.
		DataAccess.getInstance().executeBatchSQLs(sqlList);
	}

	/**
	 * Returns null when the combined remarks are empty. Otherwise it also stores them under "note"
	 * in contactData, which handlePipsFields reads later, so this must run first.
	 */
	private String getUpdateContactRemarksSql(JSONObject contactData,
			Map<String, String> contactFaxMap, StringBuilder strBuilder)
			throws JSONException {
		String id = contactData.optString("id");
		String sql = null;
		String remarks = getUpdateRemarks(contactData, contactFaxMap,
				strBuilder);
		if (!remarks.isEmpty()) {
			contactData.put("note", remarks);
			sql = "update contacts.contact set remarks='" + escapeSql(remarks)
					+ "' where id='" + escapeSql(id) + "';";
		}
		return sql;
	}

	/**
	 * Appends the old remarks, then meetoccasion, fax, nativeplace, edubackground and degree,
	 * skipping any that are empty. For example, remarks "Old", meetoccasion "Expo" and fax "123"
	 * give "Old\n结识场合：Expo；传真：123；".
	 */
	private String getUpdateRemarks(JSONObject contactData,
			Map<String, String> contactFaxMap, StringBuilder strBuilder) {
		strBuilder.delete(0, strBuilder.length());
		String id = contactData.optString("id");
		String remarks = contactData.optString("remarks");
		if (!remarks.isEmpty()) {
			strBuilder.append(remarks).append("\n");
		}
		String append = contactData.optString("meetoccasion");
		if (!append.isEmpty()) {
			strBuilder.append("结识场合：").append(append).append("；");
		}

		append = contactFaxMap.get(id);
		if (append != null && !append.isEmpty()) {
			strBuilder.append("传真：").append(append).append("；");
		}
		append = contactData.optString("nativeplace");
		if (!append.isEmpty()) {
			strBuilder.append("籍贯：").append(append).append("；");
		}
		append = contactData.optString("edubackground");
		if (!append.isEmpty()) {
			strBuilder.append("学历：").append(append).append("；");
		}
		append = contactData.optString("degree");
		if (!append.isEmpty()) {
			strBuilder.append("学位：").append(append).append("；");
		}
		return strBuilder.toString();
	}

	/**
	 * Skips rows with an empty id or value. Several fax rows under one id are joined with commas,
	 * so values "111" then "222" give "111,222".
	 */
	private Map<String, String> getContactFaxMap(JSONArray array) {
		Map<String, String> mapContactFax = new HashMap<String, String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject one = array.getJSONObject(i);
				String id = null;
				if (one.optString("id").isEmpty()
						|| one.optString("value").isEmpty()) {
					continue;
				}

				id = one.optString("id");
				if (mapContactFax.containsKey(id)) {
					mapContactFax.put(
							id,
							mapContactFax.get(id) + "," + one.optString("value"));
				} else {
					mapContactFax.put(id, one.optString("value"));
				}
			} catch (Exception e) {
				logger.error(
						"Upgrade4.0.0 getContactFaxMap fialed:\n"
								+ array.opt(i).toString(), e);
			}
		}
		return mapContactFax;
	}

	/**
	 * Moves city, importance, initialrecordid, logo, maritalstatus, childstatus and anothernames
	 * out of morefields. A key that is missing or JSON-null writes '' to its column, and '[]' for
	 * anothernames.
	 */
	private void handleContactMoreFields() {
		JSONArray array = DataAccess
				.getInstance()
				.excuteSQL(
						"select id, morefields from contacts.contact where morefields is not null and morefields!='' and morefields!='{}'");
		if (array == null || array.length() <= 0)
			return;

		List<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject one = array.getJSONObject(i);
				if (one.isNull("morefields")
						|| one.optString("morefields").isEmpty())
					continue;
				// Rows whose morefields is not valid JSON throw here and are logged and skipped.
				JSONObject more = new JSONObject(one.optString("morefields"));
				if (more.length() == 0) {
					continue;
				}

				String city = "";
				if (!more.isNull("city")) {
					city = more.optString("city");
					more.remove("city");
				}
				String importance = "";
				if (!more.isNull("importance")) {
					importance = more.optString("importance");
					more.remove("importance");
				}
				String initialrecordid = "";
				if (!more.isNull("initialrecordid")) {
					initialrecordid = more.optString("initialrecordid");
					more.remove("initialrecordid");
				}
				String logo = "";
				if (!more.isNull("logo")) {
					logo = more.optString("logo");
					more.remove("logo");
				}
				String maritalstatus = "";
				if (!more.isNull("maritalstatus")) {
					maritalstatus = more.optString("maritalstatus");
					more.remove("maritalstatus");
				}
				String childstatus = "";
				if (!more.isNull("childstatus")) {
					childstatus = more.optString("childstatus");
					more.remove("childstatus");
				}
				String anothernames = "[]";
				if (!more.isNull("anothernames")) {
					// opt().toString() keeps the JSON text, so an array is stored as its
					// serialized form.
					anothernames = more.opt("anothernames").toString();
					more.remove("anothernames");
				}

				String upSql = "update contacts.contact set morefields='"
						+ escapeSql(more.toString()) + "', city='" + escapeSql(city)
						+ "', importance='" + escapeSql(importance)
						+ "', initialrecordid='" + escapeSql(initialrecordid)
						+ "', logo='" + escapeSql(logo) + "', maritalstatus='"
						+ escapeSql(maritalstatus) + "', childstatus='" + escapeSql(childstatus)
						+ "', anothernames='" + escapeSql(anothernames) + "' where id='"
						+ escapeSql(one.optString("id")) + "'";
				sqlList.add(upSql);
				// Each update runs at once, one statement per row, so one failing row does not
				// undo the others.
				DataAccess.getInstance().excuteSQL(upSql);
			} catch (Exception e) {
				logger.error(
						"Upgrade4.0.0 fetch contact morefields fialed:\n"
								+ array.opt(i).toString(), e);
			}
		}
	}

	/**
	 * Same steps as handleContactMoreFields, limited to city and logo on contacts.vcard.
	 */
	private void handleContactVcardMoreFields() {
		JSONArray array = DataAccess
				.getInstance()
				.excuteSQL(
						"select id, morefields from contacts.vcard where morefields is not null and morefields!='' and morefields!='{}'");
		if (array == null || array.length() <= 0)
			return;

		List<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject one = array.getJSONObject(i);
				if (one.isNull("morefields")
						|| one.optString("morefields").isEmpty())
					continue;
				JSONObject more = new JSONObject(one.optString("morefields"));
				if (more.length() == 0) {
					continue;
				}

				String city = "";
				if (!more.isNull("city")) {
					city = more.optString("city");
					more.remove("city");
				}
				String logo = "";
				if (!more.isNull("logo")) {
					logo = more.optString("logo");
					more.remove("logo");
				}

				String upSql = "update contacts.vcard set morefields='"
						+ escapeSql(more.toString()) + "', city='" + escapeSql(city) + "', logo='"
						+ escapeSql(logo) + "' where id='" + escapeSql(one.optString("id")) + "'";
				sqlList.add(upSql);
				DataAccess.getInstance().excuteSQL(upSql);
			} catch (Exception e) {
				logger.error(
						"Upgrade4.0.0 fetch contact vcard morefields fialed:\n"
								+ array.opt(i).toString(), e);
			}
		}
	}

	/**
	 * Same steps as handleContactMoreFields, moving only parentid into its own column on
	 * contacts.group.
	 */
	private void handleContactGroupMoreFields() {
		JSONArray array = DataAccess
				.getInstance()
				.excuteSQL(
						"select id, morefields from contacts.group where morefields is not null and morefields!='' and morefields!='{}'");
		if (array == null || array.length() <= 0)
			return;

		List<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject one = array.getJSONObject(i);
				if (one.isNull("morefields")
						|| one.optString("morefields").isEmpty())
					continue;
				JSONObject more = new JSONObject(one.optString("morefields"));
				if (more.length() == 0) {
					continue;
				}

				String parentid = "";
				if (!more.isNull("parentid")) {
					parentid = more.optString("parentid");
					more.remove("parentid");
				}

				String upSql = "update contacts.group set morefields='"
						+ escapeSql(more.toString()) + "', parentid='" + escapeSql(parentid)
						+ "' where id='" + escapeSql(one.optString("id")) + "'";
				sqlList.add(upSql);
				DataAccess.getInstance().excuteSQL(upSql);
			} catch (Exception e) {
				logger.error(
						"Upgrade4.0.0 fetch contact group morefields fialed:\n"
								+ array.opt(i).toString(), e);
			}
		}
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static List<String> escapeSqlList(List<String> values) {
		// Keeps the order and size of the input, and null entries stay null.
		List<String> escaped = new ArrayList<String>(values.size());
		for (String value : values) {
			escaped.add(escapeSql(value));
		}
		return escaped;
	}
}
