/*
 * Builds requests for a remote SQL and table service and sends them through one SQLAdapter,
 * attaching the token from UserManageService to each. Raw SQL goes as a URL-encoded query
 * parameter; inserts and updates go as multipart parts carrying the row JSON; deletes and queries
 * go as query strings. Each table method first checks that the path has the form db.table, and
 * each JSON-returning method turns a reply code of 200 into 1, so callers test for 1 on success
 * and -3 on local failure. checkTableExists builds on executeSQL.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class SQLManager {

    private SQLAdapter adapter;
    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * Source of the token; it is asked again on each request, not cached in this class.
     */
    private UserManageService userManageService;

    public SQLManager() {
        this.adapter = new SQLAdapter();
        this.userManageService = UserManageService.getInstance();
    }

    /**
     * Sends sqlinfo through the system endpoint when isSys is true and the ordinary one otherwise;
     * a null or empty statement returns -3 without any request.
     */
    public JSONObject executeSQL(String sqlinfo, boolean isSys) {
        JSONObject retObj = new JSONObject();
        try {
            if (sqlinfo == null || sqlinfo.isEmpty()) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "sqlinfo is null");
                logger.error("sqlinfo is null");
                return retObj;
            }

            logger.info("executeSQL ===》" + sqlinfo);

            // Encoding is needed because the statement goes inside the url; for example select *
            // from t becomes select+*+from+t, so spaces and symbols do not break the query string.
            sqlinfo = URLEncoder.encode(sqlinfo, "utf-8");
            String token = this.userManageService.getToken();
            if (isSys) {
                retObj = this.adapter.get("/syssql?token=" + token + "&sql=" + sqlinfo, true);
            } else {
                retObj = this.adapter.get("/sql?token=" + token + "&sql=" + sqlinfo, true);
            }
            // Only a 200 reply is rewritten to 1; every other code from the adapter, such as -3 or
            // a server error code, is returned as it came.
            if (retObj.getInt("returncode") == 200) {
                retObj.put("returncode", 1);
            }
        } catch (Throwable ex) {
            // Any Throwable, including one from the encoder or the token lookup, leaves a -3
            // result with a fixed message.
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "sql execute throws exception");
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

    /**
     * Inserts one row, given as a JSON object, into db.table by posting it to /table/; tablePath
     * and data must both be present and data must have at least one key.
     */
    public JSONObject executeInsert(String tablePath, JSONObject data) {
        JSONObject retObj = new JSONObject();
        try {
            // An empty result is set first so the early error returns still carry a result key; a
            // successful call replaces the whole object with the adapter's.
            String results = new String();
            retObj.put("result", results);

            if (tablePath == null || tablePath.isEmpty()) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "insert tablepath is null");
                logger.error("insert tablepath is null");
                return retObj;
            }

            if (data == null || data.length() == 0) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "insert data is null");
                logger.error("insert data is null");
                return retObj;
            }

            // split drops trailing empty strings, so main.users gives db main and table users,
            // while users, a.b.c and main. give one, three and one parts and are rejected, and
            // .users is rejected by the empty-part check.
            String[] array = tablePath.split("\\.");
            if (array.length != 2 || 
                    (array.length == 2 &&
                     (array[0].isEmpty() || array[1].isEmpty()) )) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "insert tablepath is invalidate");
                logger.error("insert tablepath is invalidate");
                return retObj;
            }

            String dataStr = data.toString();
            logger.info("executeInsert ===》table:" + tablePath + " data:" + dataStr);
            // Single quotes are doubled after logging, so the log shows the original text and the
            // server gets, for example, O''Neil for O'Neil.
            dataStr = dataStr.replaceAll("'", "''");

            // The four parts carry the token, database, table and row JSON; the adapter sends them
            // as a multipart post.
            Part[] parts = { new StringPart("token", this.userManageService.getToken()),
                             new StringPart("db", array[0]),
                             new StringPart("table", array[1]),
                             new StringPart("json", dataStr)
                           };

            retObj = this.adapter.post("/table/", parts);
            if (retObj.getInt("returncode") == 200) {
                retObj.put("returncode", 1);
            }
        } catch (Exception ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "insert execute throws exception");
                logger.error("insert execute throws exception");
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

    /**
     * Updates rows of db.table that match condition with the fields in data, sent by a multipart
     * put to /table/; the path and data checks match executeInsert.
     */
    public JSONObject executeUpdate(String tablePath, JSONObject data, String condition) {
        JSONObject retObj = new JSONObject();
        try {
            String results = new String();
            retObj.put("result", results);

            if (tablePath == null || tablePath.isEmpty()) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "update tablepath is null");
                logger.error("update tablepath is null");
                return retObj;
            }

            if (data == null || data.length() == 0) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "update data is null");
                logger.error("update data is null");
                return retObj;
            }

            // A null condition becomes empty so the cond part can always be built and sent; an
            // empty cond is passed on as is.
            if (condition == null) {
                condition = "";
            }

            String[] array = tablePath.split("\\.");
            if (array.length != 2 || 
                    (array.length == 2 &&
                     (array[0].isEmpty() || array[1].isEmpty()) )) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "update tablepath is invalidate");
                logger.error("update tablepath is invalidate");
                return retObj;
            }

            String dataStr = data.toString();
            logger.info("executeUpdate ===》table:" + tablePath + " data:" + dataStr);
            // Quotes are doubled as in executeInsert, but the condition is sent untouched.
            dataStr = dataStr.replaceAll("'", "''");

            Part[] parts = { new StringPart("token", this.userManageService.getToken()),
                             new StringPart("db", array[0]),
                             new StringPart("table", array[1]),
                             new StringPart("json", dataStr),
                             new StringPart("cond", condition)
                           };

            retObj = this.adapter.put("/table/", parts);
            if (retObj.getInt("returncode") == 200) {
                retObj.put("returncode", 1);
            }
        } catch (Exception ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "update execute throws exception");
                logger.error("update execute throws exception");
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

    /**
     * Deletes rows of db.table with a delete request whose parameters all sit in the query string,
     * since that request carries no parts.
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
            if (array.length != 2 || 
                    (array.length == 2 &&
                     (array[0].isEmpty() || array[1].isEmpty()) )) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "delete tablepath is invalidate");
                logger.error("delete tablepath is invalidate");
                return retObj;
            }

            // For db main, table users and condition id=5 this builds
            // token=T&db=main&table=users&cond=id%3D5; only the condition is URL-encoded, and
            // without one the string ends in a bare &.
            StringBuilder builder = new StringBuilder();
            builder.append("token=").append(this.userManageService.getToken()).append("&");
            builder.append("db=").append(array[0]).append("&");
            builder.append("table=").append(array[1]).append("&");
            if (condition != null && !condition.isEmpty()) {
                builder.append("cond=").append(URLEncoder.encode(condition, "utf-8"));
            }

            logger.info("executeDelete ===》table:" + tablePath + " condition:" + condition);

            retObj = this.adapter.delete("/table?" + builder.toString());

            if (retObj.getInt("returncode") == 200) {
                retObj.put("returncode", 1);
            }
        } catch (Exception ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "delete execute throws exception");
                logger.error("delete execute throws exception");
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

    /**
     * Reads fields from db.table, optionally filtered by condition and ordered by orderby; fields
     * is required, and the other two are added only when non-empty.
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
            if (array.length != 2 || 
                    (array.length == 2 &&
                     (array[0].isEmpty() || array[1].isEmpty()) )) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "query tablepath is invalidate");
                logger.error("query tablepath is invalidate");
                return retObj;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("token=").append(this.userManageService.getToken()).append("&");
            builder.append("db=").append(array[0]).append("&");
            builder.append("table=").append(array[1]).append("&");
            // fields has no leading & because table= already ends with one, while the optional
            // parameters add their own, so id,name with orderby id gives
            // fields=id%2Cname&orderby=id.
            builder.append("fields=").append(URLEncoder.encode(fields, "utf-8"));
            if (condition != null && !condition.isEmpty()) {
                builder.append("&cond=").append(URLEncoder.encode(condition, "utf-8"));
            }
            if (orderby != null && !orderby.isEmpty()) {
                builder.append("&orderby=").append(URLEncoder.encode(orderby, "utf-8"));
            }

            logger.info("executeQuery ===》table:" + tablePath +
                                         " fields:" + fields + 
                                         " condition:" + condition +
                                         " orderby:" + orderby);

            retObj = this.adapter.get("/table?" + builder.toString(), true);
            if (retObj.getInt("returncode") == 200) {
                retObj.put("returncode", 1);
            }
        } catch (Exception ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "query execute throws exception");
                logger.error("query execute throws exception");
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

    /**
     * Returns true only when the SQL catalog lists a table named by the part after the dot; an
     * invalid path, a failed request or an exception all give false.
     */
    public boolean checkTableExists(String tablePath) {
        boolean ret = false;
        try {
            if (tablePath == null || tablePath.isEmpty()) {
                logger.error("checktableexists tablepath is null");
                return ret;
            }

            String[] array = tablePath.split("\\.");
            if (array.length != 2 || 
                    (array.length == 2 &&
                     (array[0].isEmpty() || array[1].isEmpty()) )) {
                logger.error("checktableexists tablepath is invalidate");
                return ret;
            }

            // In the lookup below only a db part of sys selects the system endpoint, and any other
            // db part selects the ordinary one; the db part is not otherwise placed in the SQL.
            logger.info("checkTableExists ===》table:" + tablePath);

            // quotes in the table name are doubled so it stays inside the SQL literal
            JSONObject retObj = this.executeSQL(
                "select count(*) from sqlite_master where type='table' and name='" + array[1].replace("'", "''") + "'",
                (array[0].equals("sys") ? true : false));
            // executeSQL has already turned a 200 into 1; the first row's count(*) column holds
            // the number of matching tables, so 1 gives true and 0 gives false.
            if (retObj.optInt("returncode") == 1) {
                JSONArray retArray = retObj.optJSONArray("result");
                if (retArray.length() > 0) {
                    JSONObject countObj = retArray.getJSONObject(0);
                    int count = countObj.optInt("count(*)");
                    ret = count > 0;
                }
            }
        } catch (Exception ex) {
            logger.error("checktableexists execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

}
