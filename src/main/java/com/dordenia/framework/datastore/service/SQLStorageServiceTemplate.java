/*
 * Implements SQLStorageService for the template database by forwarding each call unchanged to a
 * private LocalSQLManager together with DataBaseType.TEMPLATE.getCode(). Apart from that code it
 * matches the system and user variants method for method, so a change to one forwarding signature
 * usually has to be made in all three.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalSQLManager;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

public class SQLStorageServiceTemplate implements SQLStorageService {

	/**
	 * Returns a new object on each call instead of a shared singleton, so instances and their
	 * managers are never shared between callers.
	 */
	public static synchronized SQLStorageServiceTemplate getInstance() {
			return new SQLStorageServiceTemplate();
	}
	
	/** 实现类*/
	private LocalSQLManager manager ;
	
	/**
	 * 构造器
	 */
	public SQLStorageServiceTemplate() {
		manager = new LocalSQLManager();
	}

	
	@Override
	public JSONObject executeSQL(String sqlinfo) {
		// The TEMPLATE code is passed last on every call; a mismatch here would send template
		// reads and writes to another database.
		return manager.executeSQL(sqlinfo, DataBaseType.TEMPLATE.getCode());
	}

	@Override
	public JSONObject executeBatchSQLs(List<String> sqls, boolean isTransaction) {
		return manager.executeBatchSQLs(sqls, DataBaseType.TEMPLATE.getCode(), isTransaction);
	}

	@Override
	public JSONObject insert(String tablePath, JSONObject data) {
		return manager.executeInsert(tablePath, data, DataBaseType.TEMPLATE.getCode());
	}	
	
	@Override
	public JSONObject update(String tablePath, JSONObject data, String condition) {
		return manager.executeUpdate(tablePath, data, condition, DataBaseType.TEMPLATE.getCode());
	}
	
	@Override
	public JSONObject delete(String tablePath, String condition) {
		return manager.executeDelete(tablePath, condition, DataBaseType.TEMPLATE.getCode());
	}

	@Override
	public JSONObject query(String tablePath, String fields, String condition ,
			String orderby  ) {
		return manager.executeQuery(tablePath, fields, condition , orderby, DataBaseType.TEMPLATE.getCode());
	}
	
	@Override
	public boolean checkTableExists(String tablePath) {
		return manager.checkTableExists(tablePath, DataBaseType.TEMPLATE.getCode());
	}
	
	@Override
	public boolean checkTableColumnExists(String tablePath, String colName) {
		return manager.checkTableColumnExists(tablePath, colName, DataBaseType.TEMPLATE.getCode());
	}
}
