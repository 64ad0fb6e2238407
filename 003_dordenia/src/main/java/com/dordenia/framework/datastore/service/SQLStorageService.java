package com.dordenia.framework.datastore.service;

import com.dordenia.platform.json.JSONObject;

/**
 * 面向前端提供服务接口
 */
public interface SQLStorageService {

    /**
     * 执行SQL
     * @param sqlinfo
     * @return
     */
    public JSONObject executeSQL(String sqlinfo);

    /**
     * 插入表
     * @param tablePath
     * @param data
     * @return
     */
    public JSONObject insert(String tablePath, JSONObject data);

    /**
     * 更新表
     * @param tablePath
     * @param data
     * @param condition
     * @return
     */
    public JSONObject update(String tablePath, JSONObject data, String condition);

    /**
     * 删除表数据
     * @param tablePath
     * @param condition
     * @return
     */
    public JSONObject delete(String tablePath, String condition);

    /**
     * 查询表
     * @param tablePath
     * @param fields
     * @param condition
     * @param orderby
     * @return
     */
    public JSONObject query(String tablePath, String fields, String condition, String orderby);

    /**
     * 检查表是否存在
     * @param tablePath
     * @return
     */
    public boolean checkTableExists(String tablePath);

    /**
     * 检查表的列是否存在
     * @param tablePath
     * @param colName
     * @return
     */
    public boolean checkTableColumnExists(String tablePath, String colName);

}
