package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalSQLManager;
import com.dordenia.platform.json.JSONObject;

/**
 * SQLStorageServiceUser类
 */
public class SQLStorageServiceUser implements SQLStorageService {

    public static synchronized SQLStorageServiceUser getInstance() {
        return new SQLStorageServiceUser();
    }

    /** LocalSQLManager */
    private LocalSQLManager manager;

    /**
     * constructor
     */
    public SQLStorageServiceUser() {
        //LocalSQLManager
        this.manager = new LocalSQLManager();
    }

    /**
     * 执行SQL
     * @param sqlinfo
     * @return
     */
    public JSONObject executeSQL(String sqlinfo) {
        return this.manager.executeSQL(sqlinfo, DataBaseType.USER.getCode());
    }

    /**
     * 插入
     * @param tablePath
     * @param data
     * @return
     */
    public JSONObject insert(String tablePath, JSONObject data) {
        return this.manager.executeInsert(tablePath, data, DataBaseType.USER.getCode());
    }

    /**
     * 更新
     * @param tablePath
     * @param data
     * @param condition
     * @return
     */
    public JSONObject update(String tablePath, JSONObject data, String condition) {
        return this.manager.executeUpdate(tablePath, data, condition, DataBaseType.USER.getCode());
    }

    /**
     *删除
     * @param tablePath
     * @param condition
     * @return
     */
    public JSONObject delete(String tablePath, String condition) {
        return this.manager.executeDelete(tablePath, condition, DataBaseType.USER.getCode());
    }

    /**
     * 查询
     * @param tablePath
     * @param fields
     * @param condition
     * @param orderby
     * @return
     */
    public JSONObject query(String tablePath, String fields, String condition, String orderby) {
        return this.manager.executeQuery(tablePath, fields, condition, orderby, DataBaseType.USER.getCode());
    }

    /**
     * 检查数据表是否存在
     * @param tablePath
     * @return
     */
    public boolean checkTableExists(String tablePath) {
        return this.manager.checkTableExists(tablePath, DataBaseType.USER.getCode());
    }

    /**
     * 检查数据表的列是否存在
     * @param tablePath
     * @param colName
     * @return
     */
    public boolean checkTableColumnExists(String tablePath, String colName) {
        return this.manager.checkTableColumnExists(tablePath, colName, DataBaseType.USER.getCode());
    }
}
