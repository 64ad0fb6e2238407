/*
 * Sends SQL statements and table operations to a remote data service and reports each outcome as a
 * JSONObject with a uniform returncode. Every operation attaches the token from
 * PipsUserManageService, calls one SQLAdapter HTTP method (GET, POST, PUT or DELETE), and rewrites
 * the adapter's returncode 200 to 1. Input that fails validation and caught exceptions produce
 * returncode -3 with a returnmsg. A table is named as "db.table", which is split into the db and
 * table request parameters. The two check methods build sqlite_master queries and run them through
 * executeSQL.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class SQLManager {

	/**
	 * Carries out every HTTP request; each public method replaces its local retObj with this
	 * adapter's response object.
	 */
	private SQLAdapter adapter;
	private Logger logger;
	/**
	 * Supplies the token that is fetched again on every request rather than cached here.
	 */
	private PipsUserManageService pipsUserManageService;

	public SQLManager() {
		logger = OriLog.getLogger(getClass());
		adapter = new SQLAdapter();
		pipsUserManageService = PipsUserManageService.getInstance();
	}
	
	/**
	 * Returns returncode 1 on success, -3 for empty input or any Throwable, and otherwise keeps
	 * the adapter's own returncode and body unchanged. isSys selects the /syssql endpoint instead
	 * of /sql, and timeout is passed straight to the adapter.
	 */
	public JSONObject executeSQL(String sqlinfo, boolean isSys, boolean timeout) {
		JSONObject retObj = new JSONObject();
		try {
			if (sqlinfo == null || sqlinfo.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sqlinfo is null");
				logger.error("sqlinfo is null");
				return retObj;
			}
			logger.debug("execute sql ===》" + sqlinfo);
			// The statement is URL-encoded so it can travel as one query parameter; from here on
			// sqlinfo holds the encoded form, so the failure logs below print encoded text while
			// the debug line above shows the raw SQL.
			sqlinfo = URLEncoder.encode(sqlinfo, "utf-8");
			String token = pipsUserManageService.getToken();
			if (isSys) {
				retObj = adapter.get("/syssql?token=" + token + "&sql=" + sqlinfo, timeout);
			} else {
				retObj = adapter.get("/sql?token=" + token + "&sql=" + sqlinfo, timeout);
			}
			// If the response has no int returncode, getInt throws and the catch overwrites the
			// adapter's object with -3.
			if (retObj.getInt("returncode") == 200) {
				retObj.put("returncode", 1);
			} else {
				logger.error("execute sql failed ===》" + sqlinfo);
			}
			return retObj;
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "sql execute throws exception");
				logger.error("execute sql throws exception ===》" + sqlinfo);
				logger.error(OriLog.logStack(ex));
				return retObj;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return retObj;
			}
		}
	}

	/**
	 * Sends one row as JSON in a multipart POST to /table/ with token, db, table and json parts.
	 */
	public JSONObject executeInsert(String tablePath, JSONObject data) {
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		try {
			// The empty result is visible only on validation failures, because a successful call
			// replaces retObj with the adapter response.
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is null");
				logger.error("insert tablepath is null");
				return retObj;
			}
			if (null == data || data.length() == 0) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert data is null");
				logger.error("insert data is null");
				return retObj;
			}

			// Split rule example: "main.users" gives ["main", "users"] and passes; "users" and
			// "a.b.c" give lengths 1 and 3; ".users" has an empty db; "main." collapses to length
			// 1 because split drops trailing empty strings, so all four are rejected.
			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert tablepath is invalidate");
				logger.error("insert tablepath is invalidate");
				return retObj;
			}
			// dataStr is declared outside the try so the exception log can still print the data;
			// it stays null if the failure happens before this point.
			dataStr = data.toString();
			logger.debug("execute insert ===》table:" + tablePath + " data:" + dataStr);

			// 单引号避免在sql语句中注入引发的问题，所以dataStr中的单引号变成两个
			dataStr = dataStr.replaceAll("'", "''");

			Part[] parts = { new StringPart("token", pipsUserManageService.getToken()),
					new StringPart("db", array[0]), new StringPart("table", array[1]),
					new StringPart("json", dataStr) };
			retObj = adapter.post("/table/", parts);

			if (retObj.getInt("returncode") == 200) {
				retObj.put("returncode", 1);
			} else {
				logger.error("execute insert failed ===》table:" + tablePath + " data:" + dataStr);
			}
			return retObj;
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "insert execute throws exception");
				logger.error("execute insert throws exception ===》table:" + tablePath + " data:" + dataStr);
				logger.error(OriLog.logStack(ex));
				return retObj;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return retObj;
			}
		}
	}

	/**
	 * Same flow as executeInsert, but uses PUT and adds a cond part that carries the row
	 * condition.
	 */
	public JSONObject executeUpdate(String tablePath, JSONObject data, String condition) {
		JSONObject retObj = new JSONObject();
		String dataStr = null;
		try {
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is null");
				logger.error("update tablepath is null");
				return retObj;
			}
			if (null == data || data.length() == 0) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update data is null");
				logger.error("update data is null");
				return retObj;
			}
			// A null condition becomes empty, so the cond part is always sent, empty when the
			// caller gives no condition.
			if (null == condition) {
				condition = "";
			}

			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update tablepath is invalidate");
				logger.error("update tablepath is invalidate");
				return retObj;
			}
			dataStr = data.toString();
			logger.debug("execute update ===》table:" + tablePath + " data:" + dataStr);

			// 单引号避免在sql语句中注入引发的问题，所以dataStr中的单引号变成两个
			dataStr = dataStr.replaceAll("'", "''");

			Part[] parts = { new StringPart("token", pipsUserManageService.getToken()),
					new StringPart("db", array[0]), new StringPart("table", array[1]),
					new StringPart("json", dataStr), new StringPart("cond", condition) };
			retObj = adapter.put("/table/", parts);

			if (retObj.getInt("returncode") == 200) {
				retObj.put("returncode", 1);
			} else {
				logger.error("execute update failed ===》table:" + tablePath + " data:" + dataStr);
			}
			return retObj;
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "update execute throws exception");
				logger.error("execute update throws exception ===》table:" + tablePath + " data:" + dataStr);
				logger.error(OriLog.logStack(ex));
				return retObj;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return retObj;
			}
		}
	}

	/**
	 * Builds the request as a query string instead of multipart parts; only the condition is
	 * URL-encoded, while token, db and table are appended as they are.
	 */
	public JSONObject executeDelete(String tablePath, String condition) {
		JSONObject retObj = new JSONObject();
		try {
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is null");
				logger.error("delete tablepath is null");
				return retObj;
			}

			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete tablepath is invalidate");
				logger.error("delete tablepath is invalidate");
				return retObj;
			}

			logger.debug("execute delete ===》table:" + tablePath + " condition:" + condition);

			StringBuilder builder = new StringBuilder();
			builder.append("token=").append(pipsUserManageService.getToken()).append("&");
			builder.append("db=").append(array[0]).append("&");
			builder.append("table=").append(array[1]).append("&");
			// The cond parameter is left out entirely when condition is null or empty, so the
			// request then carries only token, db and table.
			if (condition != null && !condition.isEmpty()) {
				builder.append("cond=").append(URLEncoder.encode(condition, "utf-8"));
			}

			retObj = adapter.delete("/table?" + builder.toString());
			if (retObj.getInt("returncode") == 200) {
				retObj.put("returncode", 1);
			} else {
				logger.error("execute delete failed ===》table:" + tablePath + " condition:" + condition);
			}
			return retObj;
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "delete execute throws exception");
				logger.error("execute delete throws exception ===》table:" + tablePath + " condition:" + condition);
				logger.error(OriLog.logStack(ex));
				return retObj;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return retObj;
			}
		}
	}

	/**
	 * fields is required and is placed last among the fixed parameters; cond and orderby are
	 * optional and each adds its own leading "&" only when non-empty.
	 */
	public JSONObject executeQuery(String tablePath, String fields, String condition, String orderby) {
		JSONObject retObj = new JSONObject();
		try {
			String results = new String();
			retObj.put("result", results);

			if (tablePath == null || tablePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is null");
				logger.error("query tablepath is null");
				return retObj;
			}
			if (fields == null || fields.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query fields is null");
				logger.error("query fields is null");
				return retObj;
			}

			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query tablepath is invalidate");
				logger.error("query tablepath is invalidate");
				return retObj;
			}

			logger.debug("execute query ===》table:" + tablePath + " fields:" + fields + " condition:" + condition
					+ " orderby:" + orderby);

			StringBuilder builder = new StringBuilder();
			builder.append("token=").append(pipsUserManageService.getToken()).append("&");
			builder.append("db=").append(array[0]).append("&");
			builder.append("table=").append(array[1]).append("&");
			builder.append("fields=").append(URLEncoder.encode(fields, "utf-8"));
			if (condition != null && !condition.isEmpty()) {
				builder.append("&cond=").append(URLEncoder.encode(condition, "utf-8"));
			}
			if (orderby != null && !orderby.isEmpty()) {
				builder.append("&orderby=").append(URLEncoder.encode(orderby, "utf-8"));
			}
			// Queries always pass true as the adapter's timeout flag, unlike executeSQL, where the
			// caller chooses it.
			retObj = adapter.get("/table?" + builder.toString(),true);
			if (retObj.getInt("returncode") == 200) {
				retObj.put("returncode", 1);
			} else {
				logger.error("execute query failed ===》table:" + tablePath + " fields:" + fields + " condition:" + condition
					+ " orderby:" + orderby);
			}
			return retObj;
		} catch (Exception ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "query execute throws exception");
				logger.error("execute query throws exception ===》table:" + tablePath + " fields:" + fields
						+ " condition:" + condition + " orderby:" + orderby);
				logger.error(OriLog.logStack(ex));
				return retObj;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return retObj;
			}
		}
	}

	/**
	 * Returns false for invalid input, a failed request, an empty result or any exception, so
	 * false cannot tell "absent" apart from "could not check".
	 */
	public boolean checkTableExists(String tablePath) {
		boolean ret = false;
		try {
			if (tablePath == null || tablePath.isEmpty()) {
				logger.error("checktableexists tablepath is null");
				return ret;
			}

			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				logger.error("checktableexists tablepath is invalidate");
				return ret;
			}

			logger.debug("check table exists ===》table:" + tablePath);

			// The db part does not choose a database inside the SQL; it only picks the endpoint,
			// where "sys" routes to /syssql and every other db goes to /sql. Doubling quotes keeps
			// a name like o'x inside the literal as 'o''x'.
			JSONObject retObj = executeSQL("select count(*) from sqlite_master where type='table' and name='"
					+ array[1].replace("'", "''") + "'", array[0].equals("sys"), true);

			// executeSQL has already mapped 200 to 1, so 1 is the only success value checked here.
			if (retObj.optInt("returncode") == 1) {
				JSONArray retArray = retObj.optJSONArray("result");
				if (retArray.length() > 0) {
					JSONObject countObj = retArray.getJSONObject(0);
					// The row key is the literal column label count(*); for example, a row
					// {"count(*)": 1} makes ret true, while 0 leaves it false.
					int count = countObj.optInt("count(*)");
					ret = count > 0;
				}
			} else {
				logger.error("check table exists failed ===》table:" + tablePath);
			}
			return ret;
		} catch (Exception ex) {
			logger.error("check table exists throws exception ===》table:" + tablePath);
			logger.error(OriLog.logStack(ex));
			return ret;
		}
	}

	/**
	 * Looks up the table's stored CREATE statement in sqlite_master and tests whether the column
	 * name appears in that text.
	 */
	public boolean checkTableColumnExists(String tablePath, String colName) {
		boolean ret = false;
		try {
			if (tablePath == null || tablePath.isEmpty()) {
				logger.error("checktablecolumnexists tablepath is null");
				return ret;
			}

			if (colName == null || colName.isEmpty()) {
				logger.error("checktablecolumnexists colname is null");
				return ret;
			}

			String[] array = tablePath.split("\\.");
			if ((array.length != 2) || (array.length == 2 && (array[0].isEmpty() || array[1].isEmpty()))) {
				logger.error("checktablecolumnexists tablepath is invalidate");
				return ret;
			}

			logger.debug("check tablecolumn exists ===》table:" + tablePath);

			JSONObject retObj = executeSQL("select * from sqlite_master where type='table' and name='"
					+ array[1].replace("'", "''") + "'", array[0].equals("sys"), true);

			if (retObj.optInt("returncode") == 1) {
				JSONArray retArray = retObj.optJSONArray("result");
				if (retArray.length() > 0) {
					JSONObject allObj = retArray.getJSONObject(0);
					String sql = allObj.optString("sql");
					// This is a plain substring test on the whole statement, so colName "id" also
					// matches a column such as "userid" or any other text in the definition
					// containing "id".
					ret = sql.contains(colName);
				}
			} else {
				logger.error("check tablecolumn exists failed ===》table:" + tablePath);
			}
			return ret;
		} catch (Exception ex) {
			logger.error("check tablecolumn exists throws exception ===》table:" + tablePath);
			logger.error(OriLog.logStack(ex));
			return ret;
		}
	}
}
