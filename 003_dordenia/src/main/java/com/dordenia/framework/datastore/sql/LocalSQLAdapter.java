/*
 * Runs raw SQL against the database selected by a DataBaseType code and wraps the outcome in a
 * JSONObject with "result", "returncode" and "returnmsg". Each of the three public entry points
 * calls its do-variant with retry enabled. On failure, the do-variant stores returncode -3 and a
 * SQLSTATE, then hands over to retryExecute. Under a shared lock, retryExecute may start or
 * restart the database, then reruns the same do-variant once with retry disabled, which limits
 * recovery to one extra attempt. Every attempt borrows a connection from LocalDataSourceManager
 * and releases it in finally.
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

import org.apache.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class LocalSQLAdapter extends BaseStorageAdapter {
    private Logger logger = OriLog.getLogger(getClass());

    public LocalSQLAdapter() {
    }

    public JSONObject execute(String sql, int dbTypeCode) {
        return doExecute(sql, dbTypeCode, true);
    }

    /**
     * statement.execute accepts any statement type. If it produced a result set, the rows become
     * "result"; otherwise an empty array is stored. Success gives returncode 1 and an empty
     * message.
     */
    public JSONObject doExecute(String sql, int dbTypeCode, boolean retry) {
        JSONObject retObj = new JSONObject();

        JSONArray array = null;
        Statement statement = null;
        Connection conn = null;

        try {
            // getConnection may return null; createStatement then throws and the catch treats conn
            // == null as a missing connection.
            conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
            statement = conn.createStatement();

            statement.execute(sql);
            ResultSet resultSet = statement.getResultSet();
            if (resultSet != null) {
                array = LocalDBUtil.parseResultSet(resultSet);
                retObj.put("result", array);
                resultSet.close();
            } else {
                retObj.put("result", new JSONArray());
            }
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException)ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else if (conn == null) {
                    exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                    logger.error("exCode : " + exCode);
                }
                logger.error(exMsg);
                // False on the second attempt, so a repeated failure is returned as is, without
                // another round.
                if (retry == false) {
                    return retObj;
                }
                // Code 1 tells retryExecute to rerun through doExecute.
                retObj = retryExecute(retObj, sql, dbTypeCode, exCode, exMsg, 1);
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
            // Runs on every path; a retry borrows and releases its own connection separately from
            // this one.
            LocalDataSourceManager.getInstance().releaseConnection(conn, dbTypeCode);
        }
        return retObj;
    }

    public JSONObject executeQuery(String sql, int dbTypeCode) {
        return doExecuteQuery(sql, dbTypeCode, true);
    }

    /**
     * Same flow as doExecute, but executeQuery expects a statement that returns rows; other
     * statements fail and take the error path.
     */
    public JSONObject doExecuteQuery(String sql, int dbTypeCode, boolean retry) {
        JSONObject retObj = new JSONObject();

        JSONArray array = null;
        Statement statement = null;
        Connection conn = null;

        try {
            conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
            statement = conn.createStatement();

            ResultSet resultSet = statement.executeQuery(sql);
            if (resultSet != null) {
                array = LocalDBUtil.parseResultSet(resultSet);
                retObj.put("result", array);
                resultSet.close();
            } else {
                retObj.put("result", new JSONArray());
            }
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException)ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else if (conn == null) {
                    exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                    logger.error("exCode : " + exCode);
                }
                logger.error(exMsg);
                if (retry == false) {
                    return retObj;
                }
                // Code 2 routes the retry back through doExecuteQuery.
                retObj = retryExecute(retObj, sql, dbTypeCode, exCode, exMsg, 2);
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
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

    public JSONObject executeUpdate(String sql, int dbTypeCode) {
        return doExecuteUpdate(sql, dbTypeCode, true);
    }

    /**
     * "result" holds the affected row count instead of an array; for example, a DELETE that
     * removes three rows stores 3.
     */
    public JSONObject doExecuteUpdate(String sql, int dbTypeCode, boolean retry) {
        JSONObject retObj = new JSONObject();

        Statement statement = null;
        Connection conn = null;

        try {
            conn = LocalDataSourceManager.getInstance().getConnection(dbTypeCode);
            statement = conn.createStatement();

            int rowCount = statement.executeUpdate(sql);
            retObj.put("result", rowCount);
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException)ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else if (conn == null) {
                    exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                    logger.error("exCode : " + exCode);
                }
                logger.error(exMsg);
                if (retry == false) {
                    return retObj;
                }
                // Code 3 routes the retry back through doExecuteUpdate.
                retObj = retryExecute(retObj, sql, dbTypeCode, exCode, exMsg, 3);
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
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
     * 重试，确定为数据库异常后重启数据库再重试
     * @param lastRetObj
     * @param sql
     * @param dbTypeCode
     * @param exCode
     * @param exMsg
     * @param exeType 1:execute 2:executeQuery 3:executeUpdate
     * @return
     */
    private synchronized JSONObject retryExecute(JSONObject lastRetObj, String sql, int dbTypeCode, String exCode,
                                                 String exMsg, int exeType) {
        // Returned empty, with no returncode, when a retry is needed but exeType is not 1 to 3.
        JSONObject retObj = new JSONObject();
        try {
            boolean needRetry = false;
            // The shared Clock lock lets only one thread at a time check, start or restart the
            // database, across all adapter instances.
            synchronized(DataStoreConstants.Clock) {
                logger.info("dbsql : enter the sync clock");

                // 情况1：数据库进程不存在，则先启动数据库、再重新执行
                // 情况2：数据库不可访问，则重启数据库、再重新执行
                if (DataStoreUtil.isDbProcessRunning() == false) {
                    // A stopped process triggers a start and a retry whatever exCode is.
                    logger.info("dbsql : db process is not running");
                    DataStoreUtil.startDbAndPips();
                    needRetry = true;
                } else if (exCode.equals(PSQLState.CONNECTION_DOES_NOT_EXIST.getState()) ||
                        exCode.equals(PSQLState.CONNECTION_FAILURE.getState()) ||
                        exCode.equals(PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState()) ||
                        exCode.equals(PSQLState.CONNECTION_REJECTED.getState()) ||
                        exCode.equals("57P01") ) {
                    // Connection-type states or the literal state 57P01 land here. The database is
                    // restarted only when the probe query fails, but the statement is retried
                    // either way.
                    logger.info("dbsql : meet error");
                    if (isDbAccessible() == false) {
                        logger.info("dbsql : db process is not accessible");
                        DataStoreUtil.restartDbAndPips();
                    }
                    needRetry = true;
                }
            }

            // Any other state, such as a syntax error, leaves needRetry false, and the first
            // failure is returned unchanged.
            if (needRetry) {
                if (exeType == 1) {
                    // Passing false makes this the last attempt.
                    return doExecute(sql, dbTypeCode, false);
                } else if (exeType == 2) {
                    return doExecuteQuery(sql, dbTypeCode, false);
                } else if (exeType == 3) {
                    return doExecuteUpdate(sql, dbTypeCode, false);
                }
                return retObj;
            }
            return lastRetObj;
        } catch (Throwable ex) {
            try {
                // If starting, restarting or rerunning throws, the caller gets returncode -3 with
                // the message prefixed "retry meet exception".
                retObj.put("returncode", -3);
                retObj.put("returnmsg", "retry meet exception\n " + ex.toString());
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }

        return retObj;
    }

}
