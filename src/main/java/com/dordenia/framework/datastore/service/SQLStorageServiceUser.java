/*
 * Implements SQLStorageService for the per-user database. Every call is forwarded to a private
 * LocalSQLManager with DataBaseType.USER.getCode() appended, and return values, failure objects
 * included, pass through untouched.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalSQLManager;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

public class SQLStorageServiceUser implements SQLStorageService {

	/**
	 * Creates a new instance per call; nothing is cached, so two calls never return the same
	 * object.
	 */
	public static synchronized SQLStorageServiceUser getInstance() {
			return new SQLStorageServiceUser();
	}
	
	/** 实现类*/
	private LocalSQLManager manager ;
	
	/**
	 * 构造器
	 */
	public SQLStorageServiceUser() {
		manager = new LocalSQLManager();
	}

	@Override
	public JSONObject executeSQL(String sqlinfo) {
		// In LocalDataSourceManager.getConnection, a USER code, like any code other than SYS and
		// TEMPLATE, selects the per-user connection pool rather than a single shared connection.
		return manager.executeSQL(sqlinfo, DataBaseType.USER.getCode());
	}

	@Override
	public JSONObject executeBatchSQLs(List<String> sqls, boolean isTransaction) {
		return manager.executeBatchSQLs(sqls, DataBaseType.USER.getCode(), isTransaction);
	}

	@Override
	public JSONObject insert(String tablePath, JSONObject data) {
		return manager.executeInsert(tablePath, data, DataBaseType.USER.getCode());
	}	
	
	@Override
	public JSONObject update(String tablePath, JSONObject data, String condition) {
		return manager.executeUpdate(tablePath, data, condition, DataBaseType.USER.getCode());
	}
	
	@Override
	public JSONObject delete(String tablePath, String condition) {
		return manager.executeDelete(tablePath, condition, DataBaseType.USER.getCode());
	}

	@Override
	public JSONObject query(String tablePath, String fields, String condition ,
			String orderby  ) {
		return manager.executeQuery(tablePath, fields, condition , orderby, DataBaseType.USER.getCode());
	}
	
	@Override
	public boolean checkTableExists(String tablePath) {
		return manager.checkTableExists(tablePath, DataBaseType.USER.getCode());
	}
	
	@Override
	public boolean checkTableColumnExists(String tablePath, String colName) {
		return manager.checkTableColumnExists(tablePath, colName, DataBaseType.USER.getCode());
	}
}
