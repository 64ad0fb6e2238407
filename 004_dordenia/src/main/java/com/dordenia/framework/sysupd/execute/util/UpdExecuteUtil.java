/*
 * Loads SQL scripts from the classpath, runs them against the user or template store, and checks
 * whether an update code already has a row in the update table. Both script runners read the
 * resource line by line and pass each line through stripComment. One runs each ";"-terminated
 * statement as soon as it is complete; the other sends the whole script as one string to each
 * requested store. Errors are logged and never thrown, so hasBeenExecuted returns false on any
 * failure.
 */
package com.dordenia.framework.sysupd.execute.util;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class UpdExecuteUtil {
    private static Logger logger = OriLog.getLogger(UpdExecuteUtil.class);
    
    /**
     * Both services are fetched once, when the class loads, and shared by every call.
     */
    private static SQLStorageService userSqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static SQLStorageService templateSqlService = SQLStorageFactory.getService(DataBaseType.TEMPLATE);
    
    public static void executeSql( String sqlPath) {
    	// Java picks the fixed-arity overload before the varargs one, so this runs statement by
    	// statement.
    	executeSql(sqlPath, DataBaseType.USER);
    }
    
    /**
     * Runs one statement per line ending in ";". Lines are joined with a space, and text
     * after the last ";" is never run. Errors are logged, not thrown.
     */
    public static void executeSql( String sqlPath, DataBaseType type ) {
    	logger.info("start execute sql : " + sqlPath);
    	BufferedReader reader = null;
		try {
			InputStream is = UpdExecuteUtil.class.getResourceAsStream( sqlPath );
			StringBuilder sql = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "" ;
			while ( (line=reader.readLine())!=null ) {
				// a SQL comment marker outside a literal ends the line
				line = stripComment(line);
				// The space keeps words apart across lines, so "SELECT a" and "FROM t;" become
				// "SELECT a FROM t; ".
				sql.append(line).append(" ");
				if ( line.trim().endsWith(";") ) {
					if(type.equals(DataBaseType.USER)){
						userSqlService.executeSQL(sql.toString());
					}else if(type.equals(DataBaseType.TEMPLATE)){
						templateSqlService.executeSQL(sql.toString());
					}
					// Without this, every later statement would be sent together with all earlier
					// ones.
					sql.delete(0, sql.length());
				}
				
			}
		} catch ( Exception ex ) {
			logger.error( OriLog.logStack(ex) );
		}
		// Closing happens here, after the catch, so it also runs when reading failed.
		if ( reader != null ) {
			try {
				reader.close();
			} catch ( Exception ex ) {
				logger.error( OriLog.logStack(ex) );
			}
		}
		logger.info("end execute sql");
	}
    
    /**
     * With no types, the file is read but nothing runs. Success is judged only by a returncode of
     * 1.
     */
    public static void executeSql( String sqlPath, DataBaseType... types ) {
    	logger.info("start execute sql : " + sqlPath);
    	BufferedReader reader = null;
		try {
			InputStream is = UpdExecuteUtil.class.getResourceAsStream( sqlPath );
			StringBuilder sql = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "" ;
			while ( (line=reader.readLine())!=null ) {
				line = stripComment(line);
				sql.append(line).append(" ");
			}
			for (DataBaseType type : types) {
				JSONObject executeSQL = null;
				if(type.equals(DataBaseType.USER)){
					executeSQL = userSqlService.executeSQL(sql.toString());
				}else if(type.equals(DataBaseType.TEMPLATE)){
					executeSQL = templateSqlService.executeSQL(sql.toString());
				}
				if(executeSQL != null && executeSQL.optInt("returncode") == 1){
					logger.info("execute sql successful.");
				}else{
					logger.error("execute sql failed. " + (executeSQL == null ? "" : executeSQL.optString("returnmsg")));
				}
			}
			 
		} catch ( Exception ex ) {
			logger.error( OriLog.logStack(ex) );
		}
		if ( reader != null ) {
			try {
				reader.close();
			} catch ( Exception ex ) {
				logger.error( OriLog.logStack(ex) );
			}
		}
		logger.info("end execute sql");
	}
    
	public static boolean hasBeenExecuted(String code) {
		boolean executed= false;
		try{
			// escape single quotes so the code cannot break out of the literal
			String safeCode = code == null ? null : code.replace("'", "''");
			JSONObject ret = userSqlService.executeSQL("SELECT * FROM "+UpdExecuteConstants.DB_TABLE_UPD+" where code='"+safeCode+"'");
			if ( ret.optInt("returncode")==1 ) {
				JSONArray dataArray = ret.getJSONArray("result");
				// Any matching row counts as executed.
				if(dataArray != null && dataArray.length() > 0){
					executed = true;
				}
			} else {
				logger.error("execute sql failed. "+ret.optString("returnmsg") );
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return executed;
	}

	/**
	 * Each quote flips the state, so a doubled quote leaves it unchanged. In 'it''s -- x' the
	 * dashes stay, while "a = 1 -- note" becomes "a = 1 ".
	 */
	private static String stripComment(String line) {
		boolean inQuote = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (!inQuote && c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
				return line.substring(0, i);
			}
		}
		return line;
	}
    
}
