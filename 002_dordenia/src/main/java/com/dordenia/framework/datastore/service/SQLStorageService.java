/*
 * Forwards every call to the SQLManager created along with the service. The three SQL entry points
 * differ only in the two flags they pass on. executeSysSQL sets the second flag to true and the
 * other two set it to false. The third flag is true except when a caller of the two-argument form
 * passes false.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.SQLManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class SQLStorageService {
    private SQLManager manager;

    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * The method is synchronized, yet it returns a new service on each call, so callers share no
     * manager or state through it.
     */
    public synchronized static SQLStorageService getInstance() {
        return new SQLStorageService();
    }

    public SQLStorageService() {
        this.manager = new SQLManager();
    }

    /**
     * The caller's boolean goes straight through as the third flag, with the second flag fixed at
     * false as in the one-argument form.
     */
    public JSONObject executeSQL(String sqlinfo, boolean timeout) {
        return manager.executeSQL(sqlinfo, false, timeout);
    }

    //this interface can be only limited for user operation.
    public JSONObject executeSQL(String sqlinfo) {
        return manager.executeSQL(sqlinfo, false, true);
    }

    //public method for system only.
    public JSONObject executeSysSQL(String sqlinfo) {
        return manager.executeSQL(sqlinfo, true, true);
    }

    public JSONObject insert(String tablePath, JSONObject data) {
        return manager.executeInsert(tablePath, data);
    }

    public JSONObject update(String tablePath, JSONObject data, String condition) {
        return manager.executeUpdate(tablePath, data, condition);
    }

    public JSONObject delete(String tablePath, String condition) {
        return manager.executeDelete(tablePath, condition);
    }

    public JSONObject query(String tablePath, String fields, String condition,
                            String orderby) {
        return manager.executeQuery(tablePath, fields, condition, orderby);
    }

    public boolean checkTableExists(String tablePath) {
        return manager.checkTableExists(tablePath);
    }

    public boolean checkTableColumnExists(String tablePath, String colName) {
        return manager.checkTableColumnExists(tablePath, colName);
    }
}
