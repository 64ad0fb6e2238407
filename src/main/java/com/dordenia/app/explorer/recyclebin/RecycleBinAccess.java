/*
 * Reads and writes recycle-bin delete records in the explorer.delete_record table through one
 * SQLStorageService bound to the USER database. Reads turn each JSON result row into a
 * DeleteRecord with JDataConverter. Writes turn a DeleteRecord into JSON with LDataConverter, then
 * either pass it to the storage service or build SQL text from it with LocalDBUtil. A write
 * reports success only when the storage result is non-null and its returncode is 1. Inserts check
 * the required fields first, so a record missing one fails with NullPointerException before any
 * SQL runs.
 */
package com.dordenia.app.explorer.recyclebin;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.recyclebin.DeleteStatusEnum;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class RecycleBinAccess {
    
    private Logger log = OriLog.getLogger(RecycleBinAccess.class);

    private SQLStorageService sqlservice;

    private static RecycleBinAccess inst = null;
    
    private final String TABLENAME = "explorer.delete_record";

    /**
     * Used only for reading rows into entities; lConverter is used for every write.
     */
    private JDataConverter jConverter = new JDataConverter();

    private LDataConverter lConverter = new LDataConverter();
    
    /**
     * Lazily creates the one shared instance; synchronization keeps concurrent first callers from
     * each constructing an instance with its own storage service handle.
     */
    public static synchronized RecycleBinAccess getInstance() {
        if (inst == null)
            inst = new RecycleBinAccess();
        return inst;
    }

    private RecycleBinAccess() {
        sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
    }
    
    public List<DeleteRecord> loadAllDeleteRecords(){
        // Only rows whose status code is not 1 are loaded. Null is returned both when the query
        // fails and when it finds no rows, so callers must treat null as empty.
        JSONObject qryRes = this.sqlservice.executeSQL("select * from " + TABLENAME+" where status!=1;");
        int returnCode = qryRes.optInt("returncode");
        if (returnCode == 1) {
            JSONArray result = qryRes.optJSONArray("result");
            if (Objects.isNull(result) || result.length() < 1)
                return null;
            int size = result.length();
            Object jsonToEntity = null;
            List<DeleteRecord> ret = new ArrayList<DeleteRecord>();
            DeleteRecord record = null;
            for (int i = 0; i < size; i++) {
                // A row the converter cannot map yields null and is skipped rather than failing
                // the whole load.
                jsonToEntity = jConverter.JsonToEntity(result.optJSONObject(i), DeleteRecord.class);
                if (Objects.nonNull(jsonToEntity)) {
                    record=(DeleteRecord)jsonToEntity;
                    ret.add(record);
                }
            }
            return ret;
        }
        return null;
    }
    
    /**
     * Throws NullPointerException on the first missing required field, so callers stop before
     * building any SQL.
     */
    private void checkData(DeleteRecord record) {
        Objects.requireNonNull(record.getDataid());
        Objects.requireNonNull(record.getDatatype());
        Objects.requireNonNull(record.getDeletetime());
        Objects.requireNonNull(record.getFullpathlist());
        Objects.requireNonNull(record.getStatus());
    }
    
    /**
     * A null result counts as failure, as does any returncode other than 1.
     */
    private boolean isSuccess(JSONObject result) {
        if(Objects.nonNull(result) && result.optInt("returncode")==1)
            return true;
        return false;
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    public boolean addDeleteRecord(DeleteRecord record) {
        checkData(record);
        JSONObject jsondata = lConverter.EntityToJson(record);
        JSONObject jsonResult = sqlservice.insert(TABLENAME, jsondata);
        return this.isSuccess(jsonResult);
    }

    public boolean updateDeleteRecord(DeleteRecord r) {
        Objects.requireNonNull(r.getDataid());
        Objects.requireNonNull(r.getStatus());
        try {
            // Every field the converter emits for the record is written, matched by dataid. A null
            // or empty generated statement is reported as failure, and any exception is logged and
            // turned into false.
            String sql = LocalDBUtil.getUpdateSql(TABLENAME, this.lConverter.EntityToJson(r),"dataid='"+escapeSql(r.getDataid())+"'");
            if(Objects.isNull(sql) || sql.isEmpty())
                return false;
            JSONObject jsonResult = this.sqlservice.executeSQL(sql);
            return this.isSuccess(jsonResult);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return false;
        }
    }
    
    public boolean updateDeleteRecordStatus(String dataid,DeleteStatusEnum status) {
        Objects.requireNonNull(dataid);
        Objects.requireNonNull(status);
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("status", status.getCode());
            // Only the status column is written, holding the enum's code.
            JSONObject jsonResult=this.sqlservice.update(TABLENAME, jsondata, "dataid='"+escapeSql(dataid)+"'");
            return this.isSuccess(jsonResult);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    public boolean updateDeleteRecordStatus(List<String> dataids,DeleteStatusEnum status) {
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("status", status.getCode());
            // The ids are joined by Utils.changeListToString into the IN list, so one call updates
            // every matching row.
            JSONObject jsonResult=this.sqlservice.update(TABLENAME, jsondata, "dataid in ("+Utils.changeListToString(dataids)+")");
            return this.isSuccess(jsonResult);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    public boolean deleteRecord(String dataid) {
        String cond = "dataid='"+escapeSql(dataid)+"'";
        JSONObject jsonResult = this.sqlservice.delete(TABLENAME, cond);
        return this.isSuccess(jsonResult);
    }

    public boolean deleteAll() {
        // The always-true condition makes the delete remove every row in the table.
        String cond = "1=1";
        JSONObject jsonResult = this.sqlservice.delete(TABLENAME, cond);
        return this.isSuccess(jsonResult);
    }

    public boolean addDeleteRecords(List<DeleteRecord> records) {
        // A null or empty list counts as success without touching the database.
        if (records == null || records.isEmpty())
            return true;
        List<String> sqls = new ArrayList<String>();
        int length = records.size();
        DeleteRecord record = null;
        for (int i = 0; i < length; i++) {
            record = records.get(i);
            // Every record is checked before the batch is sent, so one record with a missing field
            // aborts the whole batch and no SQL runs.
            checkData(record);
            sqls.add(LocalDBUtil.getInsertSql(TABLENAME,this.lConverter.EntityToJson(record)));
        }
        JSONObject jsonResult = this.sqlservice.executeBatchSQLs(sqls, true);
        return this.isSuccess(jsonResult);
    }
}
