/*
 * Copies files between the local filesystem and a PostgreSQL user database, either through a
 * bytea-style column addressed by caller-supplied SQL or as large objects addressed by OID. Each
 * public method calls a private worker with retry enabled. The worker borrows a user connection
 * from LocalDataSourceManager, does the transfer, and hands the connection back in its finally
 * block. Results are JSON objects: returncode 1 with an empty returnmsg on success, or -3 with the
 * exception text on failure. On failure the worker derives a SQLState and passes it to
 * retryExecute, which may start or restart the database and then reruns the same worker once with
 * retry off, so a call makes at most two attempts.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.sql.BaseStorageAdapter;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalDataSourceManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

/**
 * @ClassName FileStorageAdapter
 * @Description    postgres文件存储
 */
public class FileStorageAdapter extends BaseStorageAdapter {

    /**
     * Obtained for the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = OriLog.getLogger(getClass());

    public FileStorageAdapter() {
        super();
    }


    /**
     * psStr must be a statement whose first parameter receives the file contents. Any other
     * parameters have to be literal in the SQL, because only parameter 1 is bound.
     */
    public JSONObject putBinary(String psStr, String filePath) {
        return doPutBinary(psStr, filePath, true);
    }

    /**
     * retry is true only on the first attempt. retryExecute passes false, which keeps the chain to
     * two attempts.
     */
    private JSONObject doPutBinary(String psStr, String filePath, boolean retry) {
        JSONObject retObj = new JSONObject();
        PreparedStatement ps = null;
        FileInputStream fin = null;
        Connection conn = null;
        try {
            conn = LocalDataSourceManager.getInstance().getConnectionUser();
			ps = conn.prepareStatement(psStr);
			File file = new File(filePath);
			fin = new FileInputStream(file);
			// The length comes from File.length(). A missing file fails one line earlier with
			// FileNotFoundException, which lands in the catch below with a live connection.
			ps.setBinaryStream(1, fin, file.length());
            ps.executeUpdate();
            // Closed here and again in finally. A second close is a no-op for a JDBC statement and
            // for a FileInputStream.
            ps.close();
            fin.close();

            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
		} catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                // exCode stays empty for a non-PostgreSQL failure that happens after a connection
                // was obtained, such as the missing-file case. retryExecute never matches an empty
                // code, so that case is only retried when the database process is found not
                // running.
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    // A failure before any connection existed is labelled as a missing connection,
                    // so retryExecute treats it like a dropped link.
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    // retryExecute runs before this method's finally block. The first attempt's
                    // statement, stream and connection therefore stay open during the second
                    // attempt and are released only after it returns.
                    return retryExecute(psStr, 0, filePath, DataStoreConstants.FILE_OPER_TYPE_BYTE_PUT, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (fin != null) {
                    fin.close();
                }
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        // Reached only when retry is false, or when building or logging the failure result threw.
        return retObj;
    }

    public JSONObject putOID(String filePath) {
        return doPutOID(filePath, true);
    }

    private JSONObject doPutOID(String filePath, boolean retry)  {
        JSONObject retObj = new JSONObject();
        FileInputStream fin = null;
        LargeObject lobj = null;
        Connection conn = null;
        try {
            conn = LocalDataSourceManager.getInstance().getConnectionUser();
			// PostgreSQL large-object calls must run inside a transaction, so autocommit is turned
			// off. The create and the writes then commit together.
			conn.setAutoCommit(false);
			LargeObjectManager largeObjectAPI = conn.unwrap(PGConnection.class)
					.getLargeObjectAPI();
			// createLO allocates the new object and returns its OID. The retry path therefore
			// needs no OID from the caller.
			long oid = largeObjectAPI.createLO(LargeObjectManager.READ | LargeObjectManager.WRITE);
			lobj = largeObjectAPI.open(oid, LargeObjectManager.WRITE);
			File file = new File(filePath);
			fin = new FileInputStream(file);
			byte buf[] = new byte[8192];
			int total = 0, count = 0;
			// Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte file is
			// written as 8192, 8192 and 3616 bytes.
			while((count = fin.read(buf, 0, buf.length)) > 0) {
				lobj.write(buf, 0, count);
				total += count;
			}
            lobj.close();
            conn.commit();
            // Only this success result carries the OID. Callers must keep it to read or delete the
            // object later.
            retObj.put("result", oid);
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
            return retObj;
		} catch (Throwable ex) {
            try {
                if (conn != null) {
                    // Rolling back undoes the createLO and any partial writes, so a failed upload
                    // leaves no half-written object behind.
                    conn.rollback();
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    // psStr and oid are unused on this path, since a retry creates a fresh object.
                    return retryExecute(null, 0, filePath, DataStoreConstants.FILE_OPER_TYPE_OID_PUT, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                // The connection goes back to the pool with autocommit on again. When no
                // connection was obtained, this call throws, the exception is only logged, and
                // releaseConnection is not reached.
                conn.setAutoCommit(true);
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * psStr must be a query. Only column 1 of the first row is written to filePath.
     */
    public JSONObject getBinary(String psStr, String filePath) {
        return doGetBinary(psStr, filePath, true);
    }

    private JSONObject doGetBinary(String psStr, String filePath, boolean retry)  {
        JSONObject retObj = new JSONObject();
        PreparedStatement ps = null;
        InputStream in = null;
        FileOutputStream fout = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
			conn = LocalDataSourceManager.getInstance().getConnectionUser();
			ps = conn.prepareStatement(psStr);
			rs = ps.executeQuery();
			// When there is no row, or the value is SQL NULL, no file is created, yet the result
			// is still returncode 1.
			if (rs.next() && (in = rs.getBinaryStream(1)) != null) {
				File file = new File(filePath);
                fout = new FileOutputStream(file);
				byte buf[] = new byte[8192];
				int count = 0;
				// Unlike the large-object loops, this copy stops only on -1, the InputStream
				// end-of-stream marker.
				while((count = in.read(buf)) != -1) {
					fout.write(buf, 0, count);
				}
				fout.flush();
                fout.close();
                in.close();
			}
			rs.close();
            ps.close();

            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
            // Returning inside try still runs the finally block, which closes everything a second
            // time without effect.
            return retObj;
		} catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    return retryExecute(psStr, 0, filePath, DataStoreConstants.FILE_OPER_TYPE_BYTE_GET, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                if (in != null) {
                    in.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * oid is normally the result value from putOID.
     */
    public JSONObject getOID(long oid, String filePath) {
        return doGetOID(oid, filePath, true);
    }

    private JSONObject doGetOID(long oid, String filePath, boolean retry)  {
        JSONObject retObj = new JSONObject();
        LargeObject lobj = null;
        FileOutputStream fout = null;
        Connection conn = null;
        try {
            conn = LocalDataSourceManager.getInstance().getConnectionUser();
			// Large-object reads also need a transaction, which the commit below ends.
			conn.setAutoCommit(false);
			LargeObjectManager largeObjectAPI = conn.unwrap(PGConnection.class)
					.getLargeObjectAPI();
            lobj = largeObjectAPI.open(oid, LargeObjectManager.READ);
			File file = new File(filePath);
            fout = new FileOutputStream(file);
			byte buf[] = new byte[8192];
			int total = 0, count = 0;
			// The loop stops when read returns 0 bytes, meaning the object has been fully read.
			// Flushing after every chunk pushes each piece to the file as it arrives.
			while((count = lobj.read(buf, 0, buf.length)) > 0) {
				fout.write(buf, 0, count);
				fout.flush();
				total += count;
			}
            lobj.close();
            conn.commit();
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
            return retObj;
		} catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    // A retry reopens the same oid and rewrites filePath from the beginning,
                    // because FileOutputStream truncates the file.
                    return retryExecute(null, oid, filePath, DataStoreConstants.FILE_OPER_TYPE_OID_GET, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                // No rollback is done on failure here. Under the JDBC rule for setAutoCommit,
                // switching autocommit back on ends any transaction the failed read left open by
                // committing it.
                conn.setAutoCommit(true);
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * psStr must be an update with at least one parameter. What gets removed depends entirely on
     * that SQL.
     */
    public JSONObject deleteBinary(String psStr) {
        return doDeleteBinary(psStr, true);
    }

    private JSONObject doDeleteBinary(String psStr, boolean retry)  {
        JSONObject retObj = new JSONObject();
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = LocalDataSourceManager.getInstance().getConnectionUser();
			ps = conn.prepareStatement(psStr);
			// A null stream is bound as parameter 1, so the statement still has to declare that
			// placeholder even though no file data is sent.
			ps.setBinaryStream(1, null);
			ps.executeUpdate();
            ps.close();

            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
            return retObj;
		} catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    // filePath is null because the retried delete needs no file.
                    return retryExecute(psStr, 0, null, DataStoreConstants.FILE_OPER_TYPE_BYTE_DELETE, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * Removes the large object with this oid. The row that held the OID is not touched here.
     */
    public JSONObject deleteOID(long oid) {
        return doDeleteOID(oid, true);
    }

    private JSONObject doDeleteOID(long oid, boolean retry) {
        JSONObject retObj = new JSONObject();
        Connection conn = null;
        try {
            conn = LocalDataSourceManager.getInstance().getConnectionUser();
            // Autocommit is off because the large-object API is transactional, and the delete only
            // takes effect at the commit.
            conn.setAutoCommit(false);
            LargeObjectManager largeObjectAPI = conn.unwrap(PGConnection.class)
                    .getLargeObjectAPI();
            largeObjectAPI.delete(oid);
            conn.commit();
            retObj.put("returncode", 1);
            retObj.put("returnmsg", "");
            return retObj;
		} catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                String exMsg = OriLog.logStack(ex);
                String exCode = "";
                if (ex instanceof PSQLException) {
                    PSQLException pex = (PSQLException) ex;
                    exCode = pex.getSQLState();
                    logger.error("exCode : " + exCode);
                } else {
                    if (conn == null) {
                        exCode = PSQLState.CONNECTION_DOES_NOT_EXIST.getState();
                        logger.error("exCode : " + exCode);
                    }
                }
                logger.error(exMsg);
                if (retry) {
                    return retryExecute(null, oid, null, DataStoreConstants.FILE_OPER_TYPE_OID_DELETE, exCode, exMsg);
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        } finally {
            try {
                // As in the other large-object workers, this line throws and skips the release
                // when no connection was obtained.
                conn.setAutoCommit(true);
                LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * The method is synchronized on the adapter instance, so retries from one adapter run one at a
     * time, including the rerun of the worker. The inner Clock block also serializes the database
     * checks and restarts with any other code that locks DataStoreConstants.Clock.
     */
    private synchronized JSONObject retryExecute(String psStr, long oid, String filePath, int operType, String exCode, String exMsg) {
        JSONObject retObj = new JSONObject();
        try {
            boolean needRetry = false;
            synchronized (DataStoreConstants.Clock) {
                logger.info("dbfile : enter the sync clock");
                // If the database process is not running, it is started and the operation is
                // retried whatever exCode says.
                if (!DataStoreUtil.isDbProcessRunning()) {
                    logger.info("dbfile : db process is not running");
                    DataStoreUtil.startDbAndPips();
                    needRetry = true;
                } else {
                    // With the process running, only connection-class SQLStates and the literal
                    // state 57P01 trigger a retry. For example, the empty code from a missing
                    // local file matches none of them and yields -3 without a second attempt.
                    if (exCode.equals(PSQLState.CONNECTION_DOES_NOT_EXIST.getState())
                            || exCode.equals(PSQLState.CONNECTION_FAILURE.getState())
                            || exCode.equals(PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState())
                            || exCode.equals(PSQLState.CONNECTION_REJECTED.getState())
                            || exCode.equals("57P01")) {
                        logger.info("dbfile : meet I/O error");
                        // A restart happens only when the database cannot be reached. A retry
                        // follows whether or not a restart was needed.
                        if (!isDbAccessible()) {
                            logger.info("dbfile : db process is not accessible");
                            DataStoreUtil.restartDbAndPips();
                        }
                        needRetry = true;
                    }
                }
            }
            // Without a retry, a -3 result carrying exMsg is returned in place of the one the
            // caller had built.
            if (!needRetry) {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", exMsg);
                return retObj;
            }
            // Each branch reruns the matching worker with retry false, so a second failure returns
            // that worker's own -3 result. An unrecognised operType returns an empty object with
            // no returncode.
            if (operType == DataStoreConstants.FILE_OPER_TYPE_BYTE_PUT) {
                return doPutBinary(psStr, filePath, false);
            } else if (operType == DataStoreConstants.FILE_OPER_TYPE_BYTE_GET) {
                return doGetBinary(psStr, filePath, false);
            } else if (operType == DataStoreConstants.FILE_OPER_TYPE_BYTE_DELETE) {
                return doDeleteBinary(psStr, false);
            } else if (operType == DataStoreConstants.FILE_OPER_TYPE_OID_PUT) {
                return doPutOID(filePath, false);
            } else if (operType == DataStoreConstants.FILE_OPER_TYPE_OID_GET) {
                return doGetOID(oid, filePath, false);
            } else if (operType == DataStoreConstants.FILE_OPER_TYPE_OID_DELETE) {
                return doDeleteOID(oid, false);
            } else {
                return retObj;
            }
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                return retObj;
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;
    }

}
