/*
 * Implements SQLStorageService for the system configuration database. Every method forwards its
 * arguments unchanged to a private LocalSQLManager and appends DataBaseType.SYS.getCode() as the
 * database selector, so callers never pass a database type themselves. Results come back exactly
 * as the manager returns them.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalSQLManager;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

public class SQLStorageServiceSys implements SQLStorageService {

	/**
	 * Builds a fresh instance on every call rather than caching one, so each caller gets its own
	 * LocalSQLManager; the synchronized modifier only serialises construction.
	 */
	public static synchronized SQLStorageServiceSys getInstance() {
			return new SQLStorageServiceSys();
	}
	
	/** 实现类*/
	private LocalSQLManager manager ;
	
	/**
	 * 构造器
	 */
	public  SQLStorageServiceSys() {
		manager = new LocalSQLManager();
	}
	
	@Override
	public JSONObject executeSQL(String sqlinfo) {
		// The SYS code is the only thing that separates this class from its template and user
		// counterparts, which forward to the same manager methods.
		return manager.executeSQL(sqlinfo, DataBaseType.SYS.getCode());
	}


	@Override
	public JSONObject executeBatchSQLs(List<String> sqls, boolean isTransaction) {
		return manager.executeBatchSQLs(sqls, DataBaseType.SYS.getCode(), isTransaction);
	}

	@Override
	public JSONObject insert(String tablePath, JSONObject data) {
		return manager.executeInsert(tablePath, data, DataBaseType.SYS.getCode());
	}	
	
	@Override
	public JSONObject update(String tablePath, JSONObject data, String condition) {
		return manager.executeUpdate(tablePath, data, condition, DataBaseType.SYS.getCode());
	}
	
	@Override
	public JSONObject delete(String tablePath, String condition) {
		return manager.executeDelete(tablePath, condition, DataBaseType.SYS.getCode());
	}
	


	@Override
	public JSONObject query(String tablePath, String fields, String condition ,
			String orderby  ) {
		return manager.executeQuery(tablePath, fields, condition , orderby, DataBaseType.SYS.getCode());
	}

	@Override
	public boolean checkTableExists(String tablePath) {
		return manager.checkTableExists(tablePath, DataBaseType.SYS.getCode());
	}
	
	@Override
	public boolean checkTableColumnExists(String tablePath, String colName) {
		return manager.checkTableColumnExists(tablePath, colName, DataBaseType.SYS.getCode());
	}
	
}
