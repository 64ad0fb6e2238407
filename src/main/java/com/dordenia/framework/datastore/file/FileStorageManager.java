/*
 * Moves file contents between local paths and the user database, either into and out of a BLOB
 * column addressed by table, column and a raw WHERE condition, or as a large object addressed by a
 * numeric OID. Most public methods validate their arguments first, answering with a JSONObject
 * whose returncode is -3 and whose returnmsg names the problem, and otherwise hand the work to the
 * one FileStorageAdapter and return that adapter's JSONObject. The table, column and condition
 * strings are pasted into SQL text as given, so callers must pass them already in valid SQL form.
 * getFileSize alone queries the database directly through LocalDataSourceManager.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalDataSourceManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 二进制及大对象访问的入口
 */
public class FileStorageManager {

	// 二进制输入输出无业务过程控制，无业务事务控制
	private FileStorageAdapter adapter = null;

	private Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * One adapter is built per manager and shared by every call on it.
	 */
	public FileStorageManager() {
		adapter = new FileStorageAdapter();
	}

	/**
	 * 文件存储的公开API，将文件内容保存到指定的Blob字段 tablename:String，目标表名 fieldname:String，目标字段名
	 * condition:String，更新条件，需要更新的记录的查询条件 filepath:String，上传文件绝对路径
	 * 
	 *
	 */
	public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
		JSONObject retObj = new JSONObject();
		try {

			// Checks run in argument order and the first null or empty one wins, e.g. a null table
			// together with a null field reports only "tablename is null".
			if (tableName == null || tableName.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("uploadbinary tablename is null");
				return retObj;
			}

			if (fieldName == null || fieldName.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("uploadbinary fieldname is null");
				return retObj;
			}

			if (condition == null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("uploadbinary condition is null");
				return retObj;
			}

			if (filePath == null || filePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("uploadbinary filepath is null");
				return retObj;
			}

			// Only existence is tested before the path goes to the adapter.
			File file = new File(filePath);
			if (!file.exists()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "file not exists");
				logger.error("uploadbinary file not exists");
				return retObj;
			}

			logger.info("uploadbinary ===》" + tableName + " " + fieldName + " " + condition + " " + filePath);
			StringBuilder builder = new StringBuilder();
			// With table "t", field "f" and condition "id='1'" the text becomes "update t set f=?
			// where id='1'", leaving one placeholder for putBinary, which receives the file path
			// alongside the statement.
			builder.append("update ").append(tableName).append(" set ").append(fieldName).append("=? where ")
					.append(condition);
			// On success the adapter's own result object replaces retObj, so its returncode and
			// fields are what the caller sees.
			retObj = adapter.putBinary(builder.toString(), filePath);

		} catch (Throwable ex) {
			// The put calls are wrapped again so the handler itself cannot throw; if building the
			// error object fails, only the log records it.
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "uploadbinary execute throws exception");
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * 大对象存储的对外API，将大对象保存到数据库中，返回存储成功的OID filepath:String 上传文件绝对路径
	 * 
	 *
	 */
	public JSONObject uploadFileToLargeObject(String filePath) {
		JSONObject retObj = new JSONObject();
		try {

			if (filePath == null || filePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("uploadoid filepath is null");
				return retObj;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "file not exists");
				logger.error("uploadoid file not exists");
				return retObj;
			}

			// A directory passes the exists test, so this extra check turns it away before putOID.
			if (!file.isFile()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "file is not file format");
				logger.error("uploadoid file is not file format");
				return retObj;
			}

			logger.info("uploadoid ===》" + filePath);

			retObj = adapter.putOID(filePath);

		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "uploadoid execute throws exception");
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * 将指定文件的内容存入指定位置 tablename:String 源表名 fieldname:String 源字段名 condition:String
	 * 数据查询条件filepath:String 需要下载的文件路径
	 * 
	 *
	 */
	public JSONObject downloadFile(String tableName, String fieldName, String condition, String filePath) {
		JSONObject retObj = new JSONObject();
		Connection conn = null;
		try {

			if (tableName == null || tableName.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("downloadbinary tablename is null");
				return retObj;
			}

			if (fieldName == null || fieldName.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("downloadbinary fieldname is null");
				return retObj;
			}

			if (condition == null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("downloadbinary condition is null");
				return retObj;
			}

			// Here filePath is the destination, so it is only checked for emptiness, not
			// existence.
			if (filePath == null || filePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("downloadbinary filepath is null");
				return retObj;
			}

			logger.info("downloadbinary ===》" + tableName + " " + fieldName + " " + condition + " " + filePath);

			StringBuilder builder = new StringBuilder();

			// Same shape as the upload, e.g. "select f from t where id='1'"; getBinary receives
			// this query and the destination path.
			builder.append("select ").append(fieldName).append(" from ").append(tableName).append(" where ")
					.append(condition);

			retObj = adapter.getBinary(builder.toString(), filePath);
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "downloadbinary execute throws exception");
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * 根据OID将大对象下载到指定文件
	 * 
	 * oid:long 大对象的OID，唯一标识存储在数据库中的大对象 filepath:String 需要下载的文件路径
	 * 
	 *
	 */
	public JSONObject downloadFileFromLargeObject(long oid, String filePath) {
		JSONObject retObj = new JSONObject();
		Connection conn = null;
		try {

			// Zero and negative OIDs are rejected and echoed in the message, e.g. -5 gives "oid is
			// invalid -5".
			if (oid <= 0) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "oid is invalid " + oid);
				logger.error("downloadoid oid is invalid");
				return retObj;
			}

			if (filePath == null || filePath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("downloadoid filepath is null");
				return retObj;
			}

			logger.info("downloadoid ===》" + oid + " " + filePath);
			retObj = adapter.getOID(oid, filePath);
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "downloadoid execute throws exception");
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * 删除大对象数据 oid:long 大对象的OID，唯一标识存储在数据库中的大对象
	 * 
	 *
	 */
	public JSONObject deleteFileFromLargeObject(long oid) {
		JSONObject retObj = new JSONObject();
		Connection conn = null;
		try {

			// No argument check happens here: any oid, including 0, goes straight to deleteOID,
			// and logging is at debug rather than info.
			logger.debug("deleteoid ===》" + oid);
			retObj = adapter.deleteOID(oid);
		} catch (Throwable ex) {
			try {
				if (conn != null) {
					conn.rollback();
				}
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "clearfile execute throws exception");
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * 清空Blob字段的文件内容 tablename:String，目标表名 fieldname:String，目标字段名 condition:String，记录的查询条件
	 */
	public JSONObject clearFile(String tableName, String fieldName, String condition) {
		// checkField returns null when all three strings are present, otherwise the ready error
		// object.
		JSONObject retObj = checkField(tableName, fieldName, condition);
		if (retObj != null) {
			return retObj;
		}
		logger.info("clearbinary ===》" + tableName + " " + fieldName + " " + condition);
		// Exceptions from deleteBinary are not caught in this method and reach the caller.
		return adapter.deleteBinary("update " + tableName + " set " + fieldName + " = ? where " + condition);
	}

	/**
	 * Blob字段的文件字节数，在result里（没有记录或内容时为0）
	 */
	public JSONObject getFileSize(String tableName, String fieldName, String condition) {
		// Same validation as clearFile; on success result holds the byte count, with returncode 1
		// and an empty returnmsg.
		JSONObject retObj = checkField(tableName, fieldName, condition);
		if (retObj != null) {
			return retObj;
		}
		retObj = new JSONObject();
		Connection conn = null;
		try {
			conn = LocalDataSourceManager.getInstance().getConnectionUser();
			// octet_length gives the value's size in bytes; with field "f", table "t" and
			// condition "id='1'" the query is "select octet_length(f) from t where id='1'".
			try (PreparedStatement ps = conn.prepareStatement("select octet_length(" + fieldName + ") from " + tableName + " where " + condition);
					ResultSet rs = ps.executeQuery()) {
				// Only the first row is read; no row gives 0, and a NULL value also reads as 0
				// because ResultSet.getLong maps SQL NULL to 0.
				retObj.put("result", rs.next() ? rs.getLong(1) : 0L);
			}
			retObj.put("returncode", 1);
			retObj.put("returnmsg", "");
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				// Unlike the other methods, the message here is the exception text itself.
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		} finally {
			// The connection is handed back in finally, so it is released on both the success and
			// the error path.
			LocalDataSourceManager.getInstance().releaseConnection(conn, DataBaseType.USER.getCode());
		}
		return retObj;
	}

	private JSONObject checkField(String tableName, String fieldName, String condition) {
		// The chained conditions pick the first missing name, e.g. table "t" with an empty field
		// yields "fieldname", giving {"returncode":-3,"returnmsg":"fieldname is null"}.
		String missing = tableName == null || tableName.isEmpty() ? "tablename"
				: fieldName == null || fieldName.isEmpty() ? "fieldname"
				: condition == null || condition.isEmpty() ? "condition" : null;
		if (missing == null) {
			return null;
		}
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("returncode", -3);
			retObj.put("returnmsg", missing + " is null");
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		// The error is logged even if filling the object failed, in which case the caller receives
		// an object without those keys.
		logger.error(missing + " is null");
		return retObj;
	}
}
