/*
 * Provides one shared gateway to the SQL storage service. Each entity class is mapped to a table
 * path, and results pass through JDataConverter and LDataConverter between JSON rows and entity
 * objects. Single-row query, insert, update and delete go through the service's own calls. Bulk
 * saves instead build multi-row INSERT statements by hand, in slices of batchSize rows. Most
 * methods report failure by logging and returning false, an empty list or null rather than
 * throwing, so callers must check return values. getInstance must run before any method, because
 * the static service handle is only set inside the constructor.
 */
package com.dordenia.app.timeflow.service.access;

import com.dordenia.app.timeflow.data.converter.JDataConverter;
import com.dordenia.app.timeflow.data.converter.LDataConverter;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every data method resolves its table through clazzMap, so a class missing from the map yields a
 * null table name from Map.get.
 */
public class DBAccess {

    protected static Logger logger = OriLog.getLogger(DBAccess.class);

    private static DBAccess instance = null;
    /**
     * Static but assigned only by the private constructor, so it stays null until getInstance has
     * created the instance.
     */
    private static SQLStorageService sqlService = null;

    /**
     * Keys are compared by exact runtime class. TimeCard and TimeFlowIS share one table path, so
     * both kinds of object read and write the same table.
     */
    private final Map<Class, String> clazzMap = new HashMap<Class, String>();

    //批量插入数据的大小
    private static final int batchSize = 500;

    private DBAccess() {
        // The storage service for the USER database type is fetched once here and reused by every
        // later call.
        sqlService = SQLStorageFactory.getService(DataBaseType.USER);
        clazzMap.put(TimeCard.class, "timeflow.timecard");
        clazzMap.put(TimeFlowIS.class, "timeflow.timecard");
        clazzMap.put(PIPSObject.class, "timeflow.pipsobject");
        clazzMap.put(CycleRecord.class, "timeflow.cyclerecord");
        clazzMap.put(NotifyRecord.class, "timeflow.notifyrecord");
        clazzMap.put(TimeCardRelation.class, "timeflow.timecardrelation");
        clazzMap.put(HistoryRecord.class, "timeflow.historyrecord");
        clazzMap.put(AppProperty.class, "timeflow.property");
        clazzMap.put(InfoRecord.class, "timeflow.inforecord");
        clazzMap.put(TimeFlowConfig.class, "timeflow.timeflowconfig");

    }

    /**
     * Synchronized lazy creation guarantees the constructor, and so the clazzMap filling and
     * sqlService assignment, runs at most once even with concurrent first callers.
     */
    public static synchronized DBAccess getInstance() {
        if (instance == null) {
            instance = new DBAccess();
        }
        return instance;
    }

    /**
     * <br>
     * <b>功能：</b>查询<br>
     */
    public <T> List<T> queryEntity(Class<T> clazz,
                                   String fields, String condition, String orderby) {
        // The caller always gets a list back; it is empty when the query fails or matches nothing.
        List<T> entitys = new ArrayList<T>();
        try {
            // fields, condition and orderby are passed to the service as they are, with no checks
            // or escaping here.
            JSONObject query = sqlService.query(clazzMap.get(clazz), fields,
                    condition, orderby);
            // A returncode of 1 is the only reply treated as success. Any other code is logged
            // with the table and filters, and the empty list is returned.
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // The cast is unchecked and relies on jsonToEntity building an instance of
                        // clazz. If an exception is thrown midway, rows converted before it stay
                        // in the returned list.
                        entitys.add((T) JDataConverter.jsonToEntity(
                                dataArray.getJSONObject(i), clazz));
                    }
                }
            } else {
                logger.error("queryEntity(Class<T> clazz, String fields, "
                        + "String condition, String orderby) execute fail! "
                        + "table: " + clazzMap.get(clazz)
                        + " condition: " + condition + " orderby: " + orderby);
            }
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return entitys;
    }

    /**
     * <br>
     * <b>功能：</b>保存<br>
     */
    public <T> Boolean saveEntity(T entity) {
        // Kept as a primitive and returned boxed, so the method never returns null.
        boolean ret = false;
        JSONObject data = null;
        try {
            // The entity is converted before the insert. If conversion throws, data stays null and
            // the failure log below prints "null" for it.
            data = LDataConverter.entityToJson(entity);
            // The table comes from entity.getClass(), the runtime class, so an instance of a
            // subclass of a mapped type finds no table path.
            JSONObject addRet = sqlService.insert(clazzMap.get(entity.getClass()),
                    data);
            if (addRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        // A single failure log covers both a non-1 returncode and an exception from conversion or
        // the service call.
        if (!ret) {
            logger.error("saveEntity(T entity) execute fail!" + " table: "
                    + clazzMap.get(entity.getClass()) + " data: " + data);
        }

        return ret;
    }

    /**
     * <br>
     * <b>功能：</b>save<br>
     */
    public <T> Boolean saveEntity(Class<T> clazz, JSONObject data) {
        // The JSON is inserted as given, with no entity conversion, so its keys must already match
        // the table's columns.
        boolean ret = false;
        try {
            JSONObject addRet = sqlService.insert(clazzMap.get(clazz), data);
            if (addRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        if (!ret) {
            logger.error("saveEntity(Class<T> clazz, JSONObject data) execute fail!"
                    + " table: " + clazzMap.get(clazz) + " data: " + data);
        }
        return ret;
    }

    public <T> Boolean saveEntities(List<T> entities) {
        // Starts true and is only ever cleared. The result is true only when every batch reported
        // returncode 1.
        Boolean ret = true;
        if (entities == null || entities.isEmpty()) {
            // An empty or null list counts as a failure rather than a no-op success.
            return false;
        }
        StringBuilder sql = new StringBuilder();
        Set<String> keySet = new HashSet<String>();
        List<JSONObject> entityJsons = new ArrayList<>();
        JSONObject json = null;
        //分批插入数据
        for (int start = 0; entities.size() > start; start += batchSize) {
            // These three buffers are reused across batches, so each must be emptied before a
            // slice is built.
            sql.delete(0, sql.length());
            keySet.clear();
            entityJsons.clear();
            List<T> subEntities = null;
            // Trims the last slice. With 1200 entities and start 1000, 1200 < 1500, so the slice
            // ends at 1200 instead of running past the list.
            if (entities.size() < start + batchSize) {
                subEntities = entities.subList(start, entities.size());
            } else {
                subEntities = entities.subList(start, start + batchSize);
            }

            boolean batchOk = false;
            try {
                for (T object : subEntities) {
                    json = LDataConverter.entityToJson(object);
                    entityJsons.add(json);
                    // The column set is the union of keys over every row in the slice. Each row
                    // then gets a value for every column through the checks below, even for keys
                    // it does not have.
                    keySet.addAll(json.getMap().keySet());
                }

                // HashSet order is unspecified. Building one list and using it for both the column
                // list and every value tuple keeps columns and values in the same position.
                List<String> keys = new ArrayList<>(keySet);

                StringBuilder fields = new StringBuilder();
                fields.append(" (");
                // The last key closes the parenthesis, so keys a,b,c produce " (a,b,c) ".
                for (int i = 0; i < keys.size(); i++) {
                    if (i == keys.size() - 1) {
                        fields.append(keys.get(i)).append(") ");
                    } else {
                        fields.append(keys.get(i)).append(",");
                    }
                }

                StringBuilder values = new StringBuilder();
                values.append("values ");
                for (int i = 0; i < entityJsons.size(); i++) {
                    values.append("(");
                    for (int j = 0; j < keys.size(); j++) {
                        // Values are written as SQL literals. JSON null becomes null. A String is
                        // quoted after sqlEscapeSingleQuote. A nested JSONObject is turned into
                        // text with toString(4), then escaped and quoted. Anything else, such as
                        // numbers or booleans, is appended through its toString without quotes.
                        if (entityJsons.get(i).isNull(keys.get(j))) {
                            values.append("null");
                        } else if (entityJsons.get(i).opt(keys.get(j)) instanceof String) {
                            values.append("'").append(
                                    DataStoreUtil.sqlEscapeSingleQuote(
                                            entityJsons.get(i).optString(keys.get(j)))).append("'");
                        } else if (entityJsons.get(i).opt(keys.get(j)) instanceof JSONObject) {
                            values.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(
                                    ((JSONObject) entityJsons.get(i).opt(keys.get(j))).toString(4)))
                                    .append("'");
                        } else {
                            values.append(entityJsons.get(i).opt(keys.get(j)));
                        }
                        // Commas go between columns but not after the last one, so each tuple
                        // matches the column count.
                        if (j != keys.size() - 1) {
                            values.append(",");
                        }
                    }
                    // Tuples are joined as "(..),(..)", with no comma after the final tuple.
                    if (i == entityJsons.size() - 1) {
                        values.append(")");
                    } else {
                        values.append("),");
                    }
                }

                // The table path comes from the first entity of the slice, so the whole slice is
                // written to that one table whatever the classes of the later entities.
                sql.append("insert into ").append(clazzMap.get(subEntities.get(0).getClass()))
                        .append(fields).append(values);

                // The statement goes through executeSQL rather than the service's insert call,
                // because it carries many rows at once.
                JSONObject saveRet = sqlService.executeSQL(sql.toString());
                if (saveRet.getInt("returncode") == 1) {
                    batchOk = true;
                }
            } catch (Throwable ex) {
                logger.error(ex);
            }

            // After an exception, the logged sql may be empty, because the buffer is only filled
            // just before execution.
            if (!batchOk) {
                ret = false;
                logger.error("saveEntities(List<T> entities) execute fail!"
                        + " sql: " + sql.toString());
            }
        }

        return ret;
    }

    /**
     * Works like the entity version but takes ready JSON rows and a fixed table from clazz. Here
     * the try wraps the whole loop, so an exception stops all remaining batches instead of only
     * the current one.
     */
    public <T> Boolean saveEntities(Class<T> clazz, List<JSONObject> entityJsons) {
        Boolean ret = true;
        if (entityJsons == null || entityJsons.isEmpty()) {
            return false;
        }

        try {
            //分批插入数据
            for (int start = 0; entityJsons.size() > start; start += batchSize) {
                // A fresh builder per slice, so the log below shows only the failing slice's
                // statement.
                StringBuilder sql = new StringBuilder();

                List<JSONObject> subList = null;
                if (entityJsons.size() < start + batchSize) {
                    subList = entityJsons.subList(start, entityJsons.size());
                } else {
                    subList = entityJsons.subList(start, start + batchSize);
                }

                Set<String> keySet = new HashSet<String>();
                for (JSONObject json : subList) {
                    keySet.addAll(json.getMap().keySet());
                }

                List<String> keys = new ArrayList<>(keySet);

                StringBuilder fields = new StringBuilder();
                fields.append(" (");
                for (int i = 0; i < keys.size(); i++) {
                    if (i == keys.size() - 1) {
                        fields.append(keys.get(i)).append(") ");
                    } else {
                        fields.append(keys.get(i)).append(",");
                    }
                }

                StringBuilder values = new StringBuilder();
                values.append("values ");
                for (int i = 0; i < subList.size(); i++) {
                    values.append("(");
                    for (int j = 0; j < keys.size(); j++) {
                        if (subList.get(i).isNull(keys.get(j))) {
                            values.append("null");
                        } else if (subList.get(i).opt(keys.get(j)) instanceof String) {
                            values.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(
                                    subList.get(i).optString(keys.get(j)))).append("'");
                        } else if (subList.get(i).opt(keys.get(j)) instanceof JSONObject) {
                            values.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(
                                    ((JSONObject) subList.get(i).opt(keys.get(j))).toString(4))).append("'");
                        } else {
                            values.append(subList.get(i).opt(keys.get(j)));
                        }
                        if (j != keys.size() - 1) {
                            values.append(",");
                        }
                    }
                    if (i == subList.size() - 1) {
                        values.append(")");
                    } else {
                        values.append("),");
                    }
                }

                sql.append("insert into ").append(clazzMap.get(clazz))
                        .append(fields.toString()).append(values.toString());

                JSONObject saveRet = sqlService.executeSQL(sql.toString());
                // A failing slice clears ret and is logged, and the loop keeps going with the next
                // slice.
                if (saveRet.getInt("returncode") != 1) {
                    ret = false;
                    logger.error("saveEntities(Class<T> clazz, List<JSONObject> entityJsons) execute fail!"
                            + " sql: " + sql.toString());
                }
            }

        } catch (Throwable ex) {
            // An exception ends the loop. Slices already executed stay written, and later ones are
            // never sent.
            ret = false;
            logger.error(ex);
        }
        return ret;
    }

    /**
     * Same batching and literal rendering as the class-based JSON version, but tablePath is used
     * directly without clazzMap. This allows tables with no entity class mapped.
     */
    public Boolean saveEntities(String tablePath, List<JSONObject> entityJsons) {
        Boolean ret = true;
        if (entityJsons == null || entityJsons.isEmpty()) {
            return false;
        }

        try {
            //分批插入数据
            for (int start = 0; entityJsons.size() > start; start += batchSize) {
                StringBuilder sql = new StringBuilder();

                List<JSONObject> subList = null;
                if (entityJsons.size() < start + batchSize) {
                    subList = entityJsons.subList(start, entityJsons.size());
                } else {
                    subList = entityJsons.subList(start, start + batchSize);
                }

                Set<String> keySet = new HashSet<String>();
                for (JSONObject json : subList) {
                    keySet.addAll(json.getMap().keySet());
                }

                List<String> keys = new ArrayList<>(keySet);

                StringBuilder fields = new StringBuilder();
                fields.append(" (");
                for (int i = 0; i < keys.size(); i++) {
                    if (i == keys.size() - 1) {
                        fields.append(keys.get(i)).append(") ");
                    } else {
                        fields.append(keys.get(i)).append(",");
                    }
                }

                StringBuilder values = new StringBuilder();
                values.append("values ");
                for (int i = 0; i < subList.size(); i++) {
                    values.append("(");
                    for (int j = 0; j < keys.size(); j++) {
                        if (subList.get(i).isNull(keys.get(j))) {
                            values.append("null");
                        } else if (subList.get(i).opt(keys.get(j)) instanceof String) {
                            values.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(
                                    subList.get(i).optString(keys.get(j)))).append("'");
                        } else if (subList.get(i).opt(keys.get(j)) instanceof JSONObject) {
                            values.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(
                                    ((JSONObject) subList.get(i).opt(keys.get(j))).toString(4))).append("'");
                        } else {
                            values.append(subList.get(i).opt(keys.get(j)));
                        }
                        if (j != keys.size() - 1) {
                            values.append(",");
                        }
                    }
                    if (i == subList.size() - 1) {
                        values.append(")");
                    } else {
                        values.append("),");
                    }
                }

                // tablePath is concatenated straight into the statement, so it must already be a
                // valid table path.
                sql.append("insert into ").append(tablePath)
                        .append(fields.toString()).append(values.toString());

                JSONObject saveRet = sqlService.executeSQL(sql.toString());
                if (saveRet.getInt("returncode") != 1) {
                    ret = false;
                    logger.error("saveEntities(String tablePath, List<JSONObject> entityJsons) execute fail!"
                            + " sql: " + sql.toString());
                }
            }

        } catch (Throwable ex) {
            ret = false;
            logger.error(ex);
        }
        return ret;
    }

    /**
     * <br>
     * <b>功能：</b>删除<br>
     */
    public <T> Boolean deleteEntity(Class<T> clazz, String condition) {
        boolean ret = false;
        try {
            // The condition goes to the service as given. A failure log is written both for a
            // non-1 returncode and for an exception.
            JSONObject delRet = sqlService.delete(clazzMap.get(clazz), condition);
            if (delRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        if (!ret) {
            logger.error("deleteEntity(Class<T> clazz, String condition) execute fail!" + " table: "
                    + clazzMap.get(clazz) + "condition: " + condition);
        }
        return ret;
    }

    /**
     * <br>
     * <b>功能：</b>更新<br>
     */
    public <T> Boolean updateEntity(T entity, String condition) {
        boolean ret = false;
        JSONObject data = null;
        try {
            // The whole entity is converted, so every property the converter emits is sent as a
            // column to update for the rows matching condition.
            data = LDataConverter.entityToJson(entity);
            JSONObject updRet = sqlService.update(clazzMap.get(entity.getClass()), data, condition);
            if (updRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        if (!ret) {
            logger.error("updateEntity(T entity, String condition) execute fail!" + " table: "
                    + clazzMap.get(entity.getClass())
                    + "  data: " + data + "condition: " + condition);
        }
        return ret;
    }

    /**
     * <br>
     * <b>功能：</b>更新<br>
     */
    public <T> Boolean updateEntity(Class<T> clazz, JSONObject data,
                                    String condition) {
        boolean ret = false;
        try {
            // Only the keys present in data are sent, which allows updating a subset of columns
            // without building an entity.
            JSONObject updRet = sqlService.update(clazzMap.get(clazz), data, condition);
            if (updRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        if (!ret) {
            logger.error("updateEntity(Class<T> clazz, JSONObject data, String condition) execute fail!" + " table: "
                    + clazzMap.get(clazz)
                    + "  data: " + data + "condition: " + condition);
        }
        return ret;
    }

    /**
     * <br>
     * <b>功能：</b>excute SQL<br>
     */
    public <T> List<T> excuteSQL(Class<T> clazz, String sql) {
        List<T> entitys = new ArrayList<>();
        // A null or blank statement returns an empty list at once, without calling the service.
        if (sql == null || sql.trim().isEmpty()) {
            return entitys;
        }

        try {
            JSONObject query = sqlService.executeSQL(sql);

            // Rows are converted to clazz exactly as in queryEntity, so the SQL's column names
            // must match what jsonToEntity expects for that class.
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add((T) JDataConverter.jsonToEntity(
                                dataArray.getJSONObject(i), clazz));
                    }
                }
            } else {
                logger.error("excuteSQL(Class<T> clazz, String sql) execute fail!" + "   sql: " + sql);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return entitys;
    }

    /**
     * Returns the raw result array. It returns null when the statement fails, throws, or succeeds
     * without a "result" array, so callers must handle null.
     */
    public JSONArray excuteSQL(String sql) {
        try {
            JSONObject sqlRet = sqlService.executeSQL(sql);
            if (sqlRet.getInt("returncode") == 1) {
                return sqlRet.optJSONArray("result");
            } else {
                logger.error("excuteSQL(String sql) execute fail!" + "   sql: " + sql);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /** Runs the statements in one transaction; whether all of them went through. */
    public boolean executeBatchSQLs(List<String> sqls) {
        try {
            // The true argument is what requests the single transaction. Success is again judged
            // only by a returncode of 1.
            JSONObject ret = sqlService.executeBatchSQLs(sqls, true);
            if (ret.getInt("returncode") == 1) {
                return true;
            }
            // Only the number of statements is logged, not their text.
            logger.error("executeBatchSQLs execute fail! size: " + sqls.size());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public boolean checkTableExists(String tableName) {
        // Unlike the other methods, neither table check catches exceptions; anything the service
        // throws reaches the caller.
        return sqlService.checkTableExists(tableName);
    }

    public boolean checkTableColumnExists(String tableName, String columnName) {
        return sqlService.checkTableColumnExists(tableName, columnName);
    }

}
