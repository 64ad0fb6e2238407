package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalSQLManager;
import com.dordenia.platform.json.JSONObject;

/**
 * SQLStorageServiceTemplate类
 */
public class SQLStorageServiceTemplate implements SQLStorageService {

    /**
     * getInstance
     * @return
     */
    public static synchronized SQLStorageServiceTemplate getInstance() {
        return new SQLStorageServiceTemplate();
    }

    /** LocalSQLManager */
    private LocalSQLManager manager;

    /**
     * constructor
     */
    public SQLStorageServiceTemplate() {
        //LocalSQLManager
        this.manager = new LocalSQLManager();
    }

    /**
     * 执行SQL
     * @param sqlinfo
     * @return
     */
    public JSONObject executeSQL(String sqlinfo) {
        return this.manager.executeSQL(sqlinfo, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * insert
     * @param tablePath
     * @param data
     * @return
     */
    public JSONObject insert(String tablePath, JSONObject data) {
        return this.manager.executeInsert(tablePath, data, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * update
     * @param tablePath
     * @param data
     * @param condition
     * @return
     */
    public JSONObject update(String tablePath, JSONObject data, String condition) {
        return this.manager.executeUpdate(tablePath, data, condition, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * delete
     * @param tablePath
     * @param condition
     * @return
     */
    public JSONObject delete(String tablePath, String condition) {
        return this.manager.executeDelete(tablePath, condition, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * query
     * @param tablePath
     * @param fields
     * @param condition
     * @param orderby
     * @return
     */
    public JSONObject query(String tablePath, String fields, String condition, String orderby) {
        return this.manager.executeQuery(tablePath, fields, condition, orderby, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * checkTableExists
     * @param tablePath
     * @return
     */
    public boolean checkTableExists(String tablePath) {
        return this.manager.checkTableExists(tablePath, DataBaseType.TEMPLATE.getCode());
    }

    /**
     * checkTableColumnExists
     * @param tablePath
     * @param colName
     * @return
     */
    public boolean checkTableColumnExists(String tablePath, String colName) {
        return this.manager.checkTableColumnExists(tablePath, colName, DataBaseType.TEMPLATE.getCode());
    }
}
