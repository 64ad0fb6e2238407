/*
 * Runs raw SQL against one of three databases and wraps each outcome in a JSONObject with result,
 * returncode (1 on success, -3 on failure) and returnmsg, so callers check returncode instead of
 * catching exceptions. Each operation borrows a connection from LocalDataSourceManager by database
 * code and releases it in a finally block. Failed single execute, query and update calls go
 * through retryExecute, which may start or restart the database under a shared lock and repeats
 * the statement once; batches are never retried.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class LocalSQLAdapter extends BaseStorageAdapter {
	
	@SuppressWarnings("static-access")
	private  Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * 
	 * <p>
	 * 描 述: [自定义sql的execute方法]
	 * </p>
	 * @param sql sql语句字符串
	 * @param dbTypeCode 数据库类型
	 * @return
	 * <pre>
	 *      returncode<=0 exec failed，see returnmsg
	 * 		returncode>0  exec successed
	 * </pre>
	 */
	public JSONObject execute(String sql, int dbTypeCode) {
		return doExecute(sql, dbTypeCode, true);
	}
	
	
	/**
	 * The retry flag is true from execute and false from retryExecute, which caps each statement
	 * at one repeat.
	 */
	public JSONObject doExecute(String sql, int dbTypeCode, boolean retry) {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		Statement statement = null;
		Connection conn = null;
		try {
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			// A null connection from the manager makes createStatement throw a
			// NullPointerException; the catch below maps that case to the
			// connection-does-not-exist state so it can be retried.
			statement = conn.createStatement();
			statement.execute(sql);
			// execute can run any statement; getResultSet is null for updates and DDL, which then
			// report an empty result array.
			ResultSet resultSet = statement.getResultSet();
			if(resultSet != null){
				array = LocalDBUtil.parseResultSet(resultSet);
				// A null from parseResultSet is turned into an exception so it takes the same
				// failure path as a database error.
				if (array == null) {
					throw new SQLException("parseresultset failed");
				}
				retObj.put("result", array);
				resultSet.close();
			}else{
				retObj.put("result", new JSONArray());
			}
			retObj.put("returncode", 1);
			retObj.put("returnmsg", "");
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				String strException = OriLog.logStack(ex);
				String exCode= "";
				if(ex instanceof PSQLException){
					PSQLException pex = (PSQLException) ex;
		    		exCode = pex.getSQLState();
		    		logger.error("exCode : " +exCode);
				}else if (null == conn){
					exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
		    		logger.error("exCode : " +exCode);
				}
				logger.error(strException);	
				// retryExecute runs inside this catch, so this call's statement is closed and its
				// connection released only after the retry has returned.
				if (!retry){
					return retObj;
				}
				return retryExecute(retObj, sql, dbTypeCode, exCode, strException, DataStoreConstants.JDBC_TYPE_EXECUTE);
			
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));;
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			// Runs on every path, including a return from the catch, so the borrowed connection is
			// always handed back to the manager.
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}
	
	/**
	 * 
	 * <p>
	 * 描 述: [批量自定义sql的executeBatch方法]
	 * </p>
	 *
	 * @param sqls 批量语句集合
	 * @param dbTypeCode 数据库类型
	 * @param  isTransaction 是否使用事物
	 * @return
	 * <pre>
	 *   return int[]
	 *      returncode<=0 exec failed，see returnmsg
	 * 		returncode>0  exec successed
	 * </pre>
	 */
	public JSONObject executeBatch(List<String> sqls, int dbTypeCode, boolean isTransaction){
		return doExecuteBatch(sqls, dbTypeCode, isTransaction);
	}
	
	
	public JSONObject doExecuteBatch(List<String> sqls, int dbTypeCode, boolean isTransaction) {
		JSONObject retObj = new JSONObject(); 
		Statement statement = null;
		Connection conn = null;
		try {
			conn= LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			statement= conn.createStatement();
			
			if(isTransaction){
				// With isTransaction set, auto-commit is turned off before statements are added,
				// so nothing commits unless executeBatch succeeds; on failure the commit is
				// skipped and releaseConnection later restores auto-commit.
				conn.setAutoCommit(false);
			}
			 
			for (int i = 0; i < sqls.size(); i++) {
				statement.addBatch(sqls.get(i));
			}
			int[] executeBatch = statement.executeBatch();
			
			if(isTransaction){
				conn.commit();
				conn.setAutoCommit(true);
			}
			
			// result holds the int[] of per-statement update counts in list order.
			retObj.put("result", executeBatch);
			retObj.put("returncode", 1);
			retObj.put("returnmsg", "");
		} catch (Throwable ex) { 
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				String strException = OriLog.logStack(ex);
				String exCode= "";
				if(ex instanceof PSQLException){
					PSQLException pex = (PSQLException) ex;
		    		exCode = pex.getSQLState();
		    		logger.error("exCode : " +exCode);
				}else if (null == conn){
					exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
		    		logger.error("exCode : " +exCode);
				}
				logger.error(strException);	
				return retObj;
			}  catch (Exception e) { 
				logger.error(OriLog.logStack(e));;
			}  
		} finally {
			if (null != statement) {
				try {
				 	statement.close();
				} catch (SQLException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}
	
	
	/**
	 * 
	 * <p>
	 * 描 述: [自定义sql的executeQuery 复杂查询]
	 * </p>
	 *
	 * @param sql sql语句字符串
	 * @param dbTypeCode 数据库类型
	 * @return
	 * <pre>
	 *      returncode<=0 exec failed，see returnmsg
	 * 		returncode>0  exec successed
	 * </pre>
	 */
	public JSONObject executeQuery(String sql, int dbTypeCode) {
		return doExecuteQuery(sql, dbTypeCode, true);
	}
	
	
	/**
	 * Same flow as doExecute, but executeQuery requires the statement to produce a result set; any
	 * other statement throws and takes the error path.
	 */
	public JSONObject doExecuteQuery(String sql, int dbTypeCode, boolean retry) {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		Statement statement = null;
		Connection conn = null;
		try {
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			statement = conn.createStatement();
			ResultSet resultSet  = statement.executeQuery(sql);
			if(resultSet != null){
				array = LocalDBUtil.parseResultSet(resultSet);
				if (array == null) {
					throw new SQLException("parseresultset failed");
				}
				retObj.put("result", array);
				resultSet.close();
			}else{
				retObj.put("result", new JSONArray());
			}
			retObj.put("returncode", 1);
			retObj.put("returnmsg", "");
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				String strException = OriLog.logStack(ex);
				String exCode= "";
				if(ex instanceof PSQLException){
					PSQLException pex = (PSQLException) ex;
		    		exCode = pex.getSQLState();
		    		logger.error("exCode : " +exCode);
				}else if (null == conn){
					exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
		    		logger.error("exCode : " +exCode);
				}
				logger.error(strException);	
				if (!retry){
					return retObj;
				}
				// Passing JDBC_TYPE_QUERY makes the retry repeat through doExecuteQuery rather
				// than doExecute.
				return retryExecute(retObj, sql, dbTypeCode, exCode, strException, DataStoreConstants.JDBC_TYPE_QUERY);
				
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));;
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}
	
	
	/**
	 * 
	 * <p>
	 * 描 述: [自定义sql的executeUpdate方法]
	 * </p>
	 *
	 * @param sql sql语句字符串
	 * @param dbTypeCode 数据库类型
	 * @return
	 * <pre>
	 *      returncode<=0 exec failed，see returnmsg
	 * 		returncode>0  exec successed
	 * </pre>
	 */
	public JSONObject executeUpdate(String sql, int dbTypeCode) {
		return doExecuteUpdate(sql, dbTypeCode, true);
	}
	
	
	public JSONObject doExecuteUpdate(String sql, int dbTypeCode, boolean retry) {
		JSONObject retObj = new JSONObject();
		Statement statement = null;
		Connection conn = null;
		try {
			conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
			statement = conn.createStatement();
			int rowCount  = statement.executeUpdate(sql);
			// result is the affected-row count from executeUpdate, for example 3 after an UPDATE
			// touching three rows; statements that return nothing report 0.
			retObj.put("result", rowCount);
			retObj.put("returncode", 1);
			retObj.put("returnmsg", "");
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				String strException = OriLog.logStack(ex);
				String exCode= "";
				if(ex instanceof PSQLException){
					PSQLException pex = (PSQLException) ex;
		    		exCode = pex.getSQLState();
		    		logger.error("exCode : " +exCode);
				}else if (null == conn){
					exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
		    		logger.error("exCode : " +exCode);
				}
				logger.error(strException);	
				if (!retry){
					return retObj;
				}
				return retryExecute(retObj, sql, dbTypeCode, exCode, strException, DataStoreConstants.JDBC_TYPE_UPDATE);
				
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));;
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
		}
		return retObj;
	}
	
	/**
	 * Decides whether a failed statement is worth repeating and, if so, repeats it once with retry
	 * disabled; otherwise it returns the original failure object lastRetObj unchanged.
	 */
	private synchronized JSONObject retryExecute(JSONObject lastRetObj, String sql, int dbTypeCode, String exCode, String strException, int exeType){
		JSONObject retObj = new JSONObject();
		boolean needRetry = false;
		
		try {
			// Locking the shared DataStoreConstants.Clock object lets only one thread at a time
			// check and start or restart the database, across every adapter instance.
			synchronized (DataStoreConstants.Clock) {
				logger.info("dbsql : enter the sync clock");
				// A stopped database process triggers a start and a retry whatever the error code
				// was.
				if(!DataStoreUtil.isDbProcessRunning()){
					// dbsql 未启动
					logger.info("dbsql : db process is not running");
					DataStoreUtil.startDbAndPips();
					needRetry = true;
				}else if(exCode.equals(PSQLState.CONNECTION_DOES_NOT_EXIST.getState())
						|| exCode.equals(PSQLState.CONNECTION_FAILURE.getState())
						|| exCode.equals(PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState())
						|| exCode.equals(PSQLState.CONNECTION_REJECTED.getState())
						|| exCode.equals("57P01")                           // postgresql 主动关闭数据库连接错误码
						){
					logger.info("dbsql : meet error");
					// For connection-class states, a restart happens only when the database is not
					// accessible, but the statement is repeated in both cases.
					if(!isDbAccessible()){
						logger.info("dbsql : db process is not accessible");
						DataStoreUtil.restartDbAndPips();
					}
					needRetry = true;
				}
			}
			// Any other error, such as a syntax error with a running database, ends here with the
			// first failure returned.
			if(!needRetry){
				return lastRetObj;
			}
			
			// The retry runs outside the Clock lock but still under this adapter's monitor, so
			// concurrent retries on one adapter run one after another.
			if(exeType == DataStoreConstants.JDBC_TYPE_EXECUTE){
				return doExecute(sql, dbTypeCode, false);
			}else if(exeType == DataStoreConstants.JDBC_TYPE_QUERY){
				return doExecuteQuery(sql, dbTypeCode, false);
			}else if(exeType == DataStoreConstants.JDBC_TYPE_UPDATE){
				return doExecuteUpdate(sql, dbTypeCode, false);
			}
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "retry meet exception\n "+ex.toString());
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));;
			}
		}
		// Reached only when the retry threw, or for an exeType matching none of the three
		// branches, which yields an object with no returncode.
		return retObj;
	}
	
}
