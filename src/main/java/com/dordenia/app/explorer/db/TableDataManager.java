/*
 * Creates the explorer's three working tables on demand through the shared SQLStorageService. Each
 * create method checks for the table under its "user."-qualified name, runs CREATE TABLE only when
 * it is missing, and returns the executeSQL result, or null when the table already exists.
 */
package com.dordenia.app.explorer.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class TableDataManager {

	protected static Logger log = OriLog.getLogger(TableDataManager.class);

	private static TableDataManager inst = null;

	protected static SQLStorageService sqlservice = SQLStorageService.getInstance();

	/**
	 * Synchronized so concurrent first calls build one instance.
	 */
	public static synchronized TableDataManager getInstance() {
		if (inst == null) {
			inst = new TableDataManager();
		}
		return inst;
	}
	/**
	 * A null result means the table was found and nothing was executed.
	 */
	public JSONObject createThumbImage(){
		if (!sqlservice.checkTableExists("user.explorer_thumbImage")) {
			String sql = "CREATE TABLE explorer_thumbImage("
					+ "id varchar(40) primary key not null ,"
					+ "isid varchar(24),"
					+ "image BLOB );";
			return SQLStorageService.getInstance().executeSQL(sql);
		}
		return null;
	}
	public JSONObject createNodeUpdatedtime(){
		if (!sqlservice.checkTableExists("user.explorer_nodeUpdatedtime")) {
			String sql = "CREATE TABLE explorer_nodeUpdatedtime("
					+ "id varchar(40) primary key not null ,"
					+ "nodeid INTEGER,"
					+"updatedtime datetime);";
			return SQLStorageService.getInstance().executeSQL(sql);
		}
		return null;
	}
	/**
	 * Usage rows record per-node counts with first and last use times and a path type.
	 */
	public JSONObject createNodeUsage(){
		if (!sqlservice.checkTableExists("user.explorer_nodeUsage")) {
			String sql = "CREATE TABLE explorer_nodeUsage("
					+ "id varchar(40) primary key not null ,"
					+ "nodeid INTEGER,"
					+"path  varchar(100),"
					+ "fullname varchar(100) ,"
					+ "usagecount INTEGER , "
					+ "firstusetime datetime,"
					+ "lastusetime datetime,"
					+"pathtype varchar(40) );";
			return SQLStorageService.getInstance().executeSQL(sql);
		}
		return null;
	}
}
