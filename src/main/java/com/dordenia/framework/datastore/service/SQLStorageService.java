package com.dordenia.framework.datastore.service;

import com.dordenia.platform.json.JSONObject;

import java.util.List;

/**
 * <p>
 * Description: [SQL存储服务]
 * </p>
 *
 */
public interface SQLStorageService {
	
	/**
	 * 执行原生SQL.
	 *
	 * @param sqlinfo
	 * @return
	 */
	public JSONObject executeSQL(String sqlinfo);

	/**
	 * 
	 * 原生SQL的批量执行方法.
	 * 
	 * @param sqls
	 * @param isTransaction true 要求事务执行 ， false 不要求事务执行
	 * @return
	 */
	public JSONObject executeBatchSQLs(List<String> sqls,boolean isTransaction);
	
	/**
	 * <p>
	 * 描 述: [新增]
	 * </p>
	 * 
	 * @param data
	 * @return
	 */
	public JSONObject insert(String tablePath,  JSONObject data );

	/**
	 * <p>
	 * 描 述: [更新]
	 * </p>
	 * 
	 * @param data
	 * @param condition
	 * @return
	 */
	public JSONObject update(String tablePath, JSONObject data, String condition);

	/**
	 * <p>
	 * 描 述: [删除]
	 * </p>
	 * 
	 * @param condition
	 * @return
	 */
	public JSONObject delete(String tablePath, String condition);

	/**
	 * <p>
	 * 描 述: [查询]
	 * </p>
	 *
	 * @param fields
	 * @param condition
	 * @param orderby
	 * @return
	 */
	public JSONObject query(String tablePath, String fields, String condition, String orderby);
	
	/**
	 * Answers for the database the implementing class is bound to.
	 */
	public boolean checkTableExists(String tablePath);

	/**
	 * Like checkTableExists, limited to one column name in that table.
	 */
	public boolean checkTableColumnExists(String tablePath, String colName);

	/** The user database's service, as the callers of the one-database generation ask for it. */
	public static SQLStorageService getInstance() {
		return SQLStorageFactory.getService(com.dordenia.framework.datastore.sql.DataBaseType.USER);
	}
}
