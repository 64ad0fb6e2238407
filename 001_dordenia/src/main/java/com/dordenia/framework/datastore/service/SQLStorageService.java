/*
 * Exposes SQL and table operations by forwarding each call to one SQLManager created with the
 * service and returning its result; table paths take the db.table form that the manager checks.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.SQLManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class SQLStorageService {

    /**
     * Each call returns a new service, and so a new manager; nothing is shared between calls.
     */
    public static synchronized SQLStorageService getInstance() {
        return new SQLStorageService();
    }

    private SQLManager manager;

    private Logger logger = OriLog.getLogger(this.getClass());

    public SQLStorageService() {
        this.manager = new SQLManager();
    }

    /**
     * Runs SQL through the manager's ordinary endpoint; executeSysSQL below differs only by
     * passing true, which sends it to the system endpoint.
     */
    public JSONObject executeSQL(String sqlinfo) {
        return this.manager.executeSQL(sqlinfo, false);
    }

    public JSONObject executeSysSQL(String sqlinfo) {
        return this.manager.executeSQL(sqlinfo, true);
    }

    public JSONObject insert(String tablePath, JSONObject data) {
        return this.manager.executeInsert(tablePath, data);
    }

    public JSONObject update(String tablePath, JSONObject data, String condition) {
        return this.manager.executeUpdate(tablePath, data, condition);
    }

    public JSONObject delete(String tablePath, String condition) {
        return this.manager.executeDelete(tablePath, condition);
    }

    public JSONObject query(String tablePath, String fields, String condition, String orderby) {
        return this.manager.executeQuery(tablePath, fields, condition, orderby);
    }

    public boolean checkTableExists(String tablePath) {
        return this.manager.checkTableExists(tablePath);
    }

}
