/*
 * Stores and reads query records in the query.record table through one SQL storage service for the
 * USER database type. getInstance builds the single instance lazily, and its constructor sets the
 * static service, so every other method needs an instance obtained from getInstance. Each write
 * hands a JSON object or a where clause to the service and returns true only when the reply's
 * returncode is 1; a JSONException gives false.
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
    /**
     * Static but assigned in the constructor, so it stays null until getInstance first runs.
     */
    private static SQLStorageService service = null;

    /**
     * Synchronized so two threads cannot both see inst as null and each create an instance.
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

    public List<QueryRecord> getRecords(int limit) {
        List<QueryRecord> records = new ArrayList<>();
        try {
            // Rows come newest recordtime first and are capped at limit, e.g. limit 10 yields at
            // most the 10 latest records.
            JSONObject query = service.executeSQL("select * from query.record order by recordtime desc limit " + limit);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                // A missing or empty result array leaves the list empty rather than null.
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        QueryRecord queryRecord = new QueryRecord();
                        queryRecord.setSNO(obj.optString("sno"));
                        queryRecord.setId(obj.optString("id"));
                        queryRecord.setContent(obj.optString("content"));
                        // The date is parsed only when the column is neither JSON null nor an
                        // empty string; otherwise setRecordtime is not called.
                        if (!obj.isNull("recordtime") && !obj.optString("recordtime").isEmpty()) {
                            queryRecord.setRecordtime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
                        }
                        records.add(queryRecord);
                    }
                }
            }
        } catch (JSONException e) {

        }

        return records;
    }

    public boolean saveRecord(QueryRecord record) {
        try {
            JSONObject obj = new JSONObject();
            // sno is not sent; only id, content and, when present, recordtime are inserted.
            obj.put("id", record.getId());
            obj.put("content", record.getContent());
            if (record.getRecordtime() != null) {
                obj.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
            }

            JSONObject saveRet = service.insert("query.record", obj);

            if (saveRet.getInt("returncode") == 1) {
                return true;
            }
        } catch (JSONException ex) {
        }
        return false;
    }

    public boolean updateRecord(QueryRecord record) {
        try {
            JSONObject obj = new JSONObject();
            // Only recordtime is updated, and a record without one returns false before the
            // service is called.
            if (record.getRecordtime() != null) {
                obj.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
            } else {
                return false;
            }

            // quotes in the id are doubled so they stay inside the SQL string literal
            JSONObject saveRet = service.update("query.record", obj, "id='" + String.valueOf(record.getId()).replace("'", "''") + "'");

            if (saveRet.getInt("returncode") == 1) {
                return true;
            }
        } catch (JSONException ex) {
        }
        return false;
    }

    public boolean delRecord(QueryRecord record) {
        try {
            // Removes every row whose id matches, with quotes doubled as in updateRecord.
            JSONObject saveRet = service.delete("query.record", "id='" + String.valueOf(record.getId()).replace("'", "''") + "'");

            if (saveRet.getInt("returncode") == 1) {
                return true;
            }
        } catch (JSONException ex) {
        }
        return false;
    }

    public boolean delAllRecord() {
        try {
            // The condition 1=1 matches every row, so the whole table is emptied.
            JSONObject saveRet = service.delete("query.record", "1=1");

            if (saveRet.getInt("returncode") == 1) {
                return true;
            }
        } catch (JSONException ex) {
        }
        return false;
    }
}
