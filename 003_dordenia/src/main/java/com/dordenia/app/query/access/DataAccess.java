/*
 * Reads and writes rows of the query.record table through a SQL storage service for the USER
 * database type, converting between JSON rows and QueryRecord objects. One lazily created instance
 * keeps that service in a static field, so callers must go through getInstance before any read,
 * save, update or delete. Every operation treats a returncode of 1 in the service's JSON reply as
 * success. A JSONException turns into false for writes, or into the rows read so far for reads.
 */
package com.dordenia.app.query.access;

import com.dordenia.app.query.data.QueryRecord;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataAccess {
    private static DataAccess inst = null;
    private static SQLStorageService service = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; the constructor is
     * what fills the static service field.
     */
    public synchronized static DataAccess getInstance() {
        if (inst == null) {
            inst = new DataAccess();
        }

        return inst;
    }

    private DataAccess() {
        service = SQLStorageFactory.getService(DataBaseType.USER);
    }

    // Escapes single quotes so the value can be embedded in a quoted SQL literal.
    private static String quote(String value) {
        // For example, it's becomes it''s, which stays one literal inside id='...'.
        return String.valueOf(value).replace("'", "''");
    }

    public List<QueryRecord> getRecords(int limit) {
        List<QueryRecord> records = new ArrayList<>();
        try {
            // Newest rows come first, and limit caps how many are returned.
            JSONObject query = service
                    .executeSQL("select * from query.record order by recordtime desc limit " + limit);

            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);

                        QueryRecord queryRecord = new QueryRecord();
                        queryRecord.setSNO(obj.optString("sno"));
                        queryRecord.setId(obj.optString("id"));
                        queryRecord.setContent(obj.optString("content"));
                        // The time is parsed only when the column is present, not JSON null and
                        // not empty; otherwise the record's time is left unset.
                        if (!obj.isNull("recordtime") && !obj.optString("recordtime").isEmpty())
                            queryRecord.setRecordtime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
                        records.add(queryRecord);
                    }
                }
            }

        } catch (JSONException ex) {
            // return whatever records were read before the error
        }

        return records;
    }

    public boolean saveRecord(QueryRecord record) {
        try {
            JSONObject obj = new JSONObject();
            // sno is not written here; only id, content and, when set, the formatted recordtime go
            // into the insert.
            obj.put("id", record.getId());
            obj.put("content", record.getContent());
            if (record.getRecordtime() != null) {
                obj.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
            }

            JSONObject saveRet = service.insert("query.record", obj);
            if (saveRet.getInt("returncode") == 1) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException ex) {
            return false;
        }

    }

    public boolean updateRecord(QueryRecord record) {
        try {
            JSONObject obj = new JSONObject();
            // Only recordtime is written by this update, so without a time there is nothing to
            // send and the service is not called.
            if (record.getRecordtime() == null)
                return false;

            obj.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
            // The row to change is matched by id, passed through quote so an apostrophe in it does
            // not end the literal early.
            JSONObject saveRet = service.update("query.record", obj, "id='" + quote(record.getId()) + "'");
            if (saveRet.getInt("returncode") == 1) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException ex) {
            return false;
        }

    }

    public boolean delRecord(QueryRecord record) {
        try {
            // Deletes by id alone; the other fields of the record are ignored.
            JSONObject saveRet = service.delete("query.record", "id='" + quote(record.getId()) + "'");
            if (saveRet.getInt("returncode") == 1) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException ex) {
            return false;
        }

    }

    public boolean delAllRecord() {
        try {
            // The condition 1=1 holds for every row, so this clears the whole table.
            JSONObject saveRet = service.delete("query.record", "1=1");
            if (saveRet.getInt("returncode") == 1) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException ex) {
            return false;
        }

    }
}
