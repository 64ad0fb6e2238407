/*
 * Converts between JDBC and JSON and builds literal SQL text. Query results become a JSONArray
 * with one JSONObject per row, keyed by column name, with dates formatted by DataStoreUtil. In the
 * other direction, JSON objects become INSERT or UPDATE statements whose values are rendered as
 * quoted, escaped literals by getSqlStr.
 */
package com.dordenia.framework.datastore.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LocalDBUtil {

    private static org.apache.log4j.Logger logger = OriLog.getLogger(LocalDBUtil.class);

    /**
     * Returns null rather than an empty array when the metadata reports no columns or when any
     * exception occurs, so callers must tell null apart from "no rows".
     */
    public static JSONArray parseResultSet(ResultSet resultSet) {
        JSONArray array = new JSONArray();
        try {
            if (resultSet.wasNull()) {
                logger.error("parseresultset failed :rs was null");
                return null;
            }
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            if (columnCount <= 0) {
                logger.error("parseresultset failed :columncount is " + columnCount);
                return null;
            }
            JSONObject json = null;
            while (resultSet.next()) {
                json = new JSONObject();
                for (int i = 1; i <= columnCount; i++) {
                    Object object = resultSet.getObject(i);
                    // Date subclasses such as java.sql.Timestamp also match, so temporal columns
                    // come out as "yyyy-MM-dd HH:mm:ss.SSS" strings instead of Date objects.
                    if (object instanceof Date) {
                        object = DataStoreUtil.getStringFromDate((Date) object);
                    }
                    json.put(metaData.getColumnName(i), object);
                }
                array.put(json);
            }
        } catch (Exception ex) {
            array = null;
            logger.error("parseresultset meet an exception");
            logger.error(OriLog.logStack(ex));
        }
        return array;
    }

    public static Object getSqlObject(Object o){
        if(o instanceof java.util.Date){
            // Wraps a Date as a java.sql.Timestamp for JDBC binding, keeping millisecond
            // precision; any other object is returned as is.
            return new Timestamp(((java.util.Date) o).getTime());
        }
        return o;
    }
    /**
     * Renders a value as SQL literal text: null and JSONObject.NULL become NULL; strings and JSON
     * text are single-quoted with inner quotes doubled; byte arrays become a quoted hex literal
     * with a "\x" prefix; dates use the millisecond string format. Other types, such as numbers
     * and booleans, are returned unchanged and are written via their toString.
     */
    public static Object getSqlStr(Object o){
        if(o == null){
            return "NULL";
        }
        if(o instanceof String){
            return "'" + DataStoreUtil.sqlEscapeSingleQuote(o.toString()) + "'";
        } else if(o instanceof JSONObject){
            if(o == JSONObject.NULL){
                return "NULL";
            }else{
                return "'" + DataStoreUtil.sqlEscapeSingleQuote(o.toString()) + "'";
            }
        } else if(o instanceof JSONArray){
            return "'" + DataStoreUtil.sqlEscapeSingleQuote(o.toString()) + "'";
        } else if (o instanceof byte[]) {
            return "'\\x" + DataStoreUtil.bytes2Hex((byte[]) o) + "'";
        } else if (o instanceof Date) {
            return "'" + DataStoreUtil.getStringFromDate((Date) o) + "'";
        }
        return o;
    }
    /**
     * 生成插入语句。
     */
    public static String getInsertSql(String tablePath, JSONObject data) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("insert into ").append(tablePath).append("(");
        // 遍历所有的keys，拼接column
        Iterator keys = data.keys();
        // Keys are kept in a list so the values are later emitted in the same order as the column
        // names.
        List<String> listKey = new ArrayList<String>();
        String nextKey = "";
        while (keys.hasNext()) {
            nextKey = keys.next().toString();
            listKey.add(nextKey);
            sqlBuilder.append(nextKey).append(",");

        }
        // Removes the trailing comma; with an empty object, no comma is written and the statement
        // becomes "insert into t() values();".
        if (sqlBuilder.toString().endsWith(",")) {
            sqlBuilder.delete(sqlBuilder.length() - 1, sqlBuilder.length());
        }
        sqlBuilder.append(") values(");
        Object nextValue;
        for (int i = 0; i < listKey.size(); i++) {
            nextKey = listKey.get(i);
            nextValue = data.opt(nextKey);
            sqlBuilder.append(getSqlStr(nextValue));
            sqlBuilder.append(",");
        }
        if (sqlBuilder.toString().endsWith(",")) {
            sqlBuilder.delete(sqlBuilder.length() - 1, sqlBuilder.length());
        }
        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    public static String getUpdateSql(String tablePath, JSONObject data, String condition) {
        StringBuilder sqlBuilder = new StringBuilder(); // 拼接update sql的StringBuilder
        Iterator keys = data.keys(); // 待更新的字段
        sqlBuilder.append("update ").append(tablePath).append(" set ");
        while (keys.hasNext()) {
            String key = keys.next().toString();
            // Each pair is written as "key=literal, " and the last ", " is trimmed below.
            sqlBuilder.append(key.toString()).append("=").append( getSqlStr(data.opt(key))).append(", ");
        }
        if (sqlBuilder.toString().endsWith(", ")) {
            sqlBuilder.delete(sqlBuilder.length() - 2, sqlBuilder.length());
        }
        // The condition is appended as given; when it is null or empty, no WHERE clause is added
        // and the statement applies to every row of the table.
        if (condition != null && !condition.isEmpty()) {
            sqlBuilder.append(" where ").append(condition);
        }
        return sqlBuilder.toString();
    }
}
