/*
 * Four operations on a file tied to a table field in the row picked by a condition: upload,
 * download, clear and size query. Each one is sent as a GET to a /proc endpoint through
 * FileStorageAdapter. Each method checks its arguments, URL-encodes them as UTF-8 query parameters
 * after a token taken from the shared UserManageService, and turns the adapter's 200 into
 * returncode 1. Failed checks and thrown errors return returncode -3 with a message instead of
 * throwing.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class FileStorageManager {

	private FileStorageAdapter adapter = null;
	
	private Logger logger = OriLog.getLogger(this.getClass());
	
	private UserManageService userManageService = null;
	
	public FileStorageManager() {
		this.adapter = new FileStorageAdapter();
		// The service is fetched once here, while the token is requested again on every call.
		this.userManageService = UserManageService.getInstance();
	}
	
	/**
	 * Sends the table, field, condition and file path to /proc/filetofield; the returned object is
	 * the adapter's, with 200 turned into 1.
	 */
	public JSONObject uploadFile(String tablename,String fieldname,String condition,String filepath) {
		JSONObject retObj = new JSONObject();
		try {
			// Arguments are checked in order and only the first empty one is reported, e.g. a null
			// tablename and null filepath report only tablename.
			if(tablename==null || tablename.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldname==null || fieldname.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			if(filepath==null || filepath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("filepath is null");
				return retObj;
			}

			logger.info("uploadFile ===》"+tablename+" "+fieldname+" "+condition+" "+filepath);
			StringBuilder builder = new StringBuilder();
			// Each parameter begins with '&' because the string is appended after the token
			// parameter; URLEncoder turns "a b" into "a+b" and "=" into "%3D", so a condition
			// cannot break the query.
			builder.append("&tablename=").append(URLEncoder.encode(tablename,"utf-8")).append("&fieldname=").append(URLEncoder.encode(fieldname,"utf-8")).append("&cond=").append(URLEncoder.encode(condition,"utf-8")).append("&filename=").append(URLEncoder.encode(filepath,"utf-8"));

			String token = this.userManageService.getToken();
			// The adapter's object replaces retObj, so its returnmsg and any result key reach the
			// caller unchanged.
			retObj = this.adapter.get("/proc/filetofield?token="+token+builder.toString());
			// Only 200 is turned into 1; HTTP error codes and the adapter's -3 pass through as
			// they are.
			if(retObj.getInt("returncode")==200) {
				retObj.put("returncode", 1);
			}
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "uploadfile execute throws exception");
				logger.error(OriLog.logStack(ex));	
			}
			catch (Exception e) {
				logger.error(OriLog.logStack(e));	
			}
		}
		return retObj;
	}
	
	/**
	 * Same flow as uploadFile, sent to /proc/fieldtofile with the same four parameters.
	 */
	public JSONObject downloadFile(String tablename,String fieldname,String condition,String filepath) {
		JSONObject retObj = new JSONObject();
		try {
			if(tablename==null || tablename.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldname==null || fieldname.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			if(filepath==null || filepath.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("filepath is null");
				return retObj;
			}
			
			logger.info("downloadFile ===》"+tablename+" "+fieldname+" "+condition+" "+filepath);
            StringBuilder builder = new StringBuilder();
            builder.append("&tablename=").append(URLEncoder.encode(tablename,"utf-8")).append("&fieldname=").append(URLEncoder.encode(fieldname,"utf-8")).append("&cond=").append(URLEncoder.encode(condition,"utf-8")).append("&filename=").append(URLEncoder.encode(filepath,"utf-8"));
			
			String token = this.userManageService.getToken();
			retObj = this.adapter.get("/proc/fieldtofile?token="+token+builder.toString());
			if(retObj.getInt("returncode")==200) {
				retObj.put("returncode", 1);
			}
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "downloadfile execute throws exception");
				logger.error(OriLog.logStack(ex));	
			}
			catch (Exception e) {
				logger.error(OriLog.logStack(e));	
			}
		}
		return retObj;
	}
	
	/**
	 * Same flow with only three parameters and no file path, sent to /proc/clearfield.
	 */
	public JSONObject clearFile(String tablename,String fieldname,String condition) {
		JSONObject retObj = new JSONObject();
		try {
			if(tablename==null || tablename.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldname==null || fieldname.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			
			logger.info("clearFile ===》"+tablename+" "+fieldname+" "+condition);
            StringBuilder builder = new StringBuilder();
            // Without a filename parameter the query ends after cond.
            builder.append("&tablename=").append(URLEncoder.encode(tablename,"utf-8")).append("&fieldname=").append(URLEncoder.encode(fieldname,"utf-8")).append("&cond=").append(URLEncoder.encode(condition,"utf-8"));
			
			String token = this.userManageService.getToken();
			retObj = this.adapter.get("/proc/clearfield?token="+token+builder.toString());			
			if(retObj.getInt("returncode")==200) {
				retObj.put("returncode", 1);
			}
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "clearfile execute throws exception");
				logger.error(OriLog.logStack(ex));	
			}
			catch (Exception e) {
				logger.error(OriLog.logStack(e));	
			}
		}
		return retObj;
	}
	
	/**
	 * Same three-parameter flow sent to /proc/getfieldsize; on success the size text is whatever
	 * body the adapter stored under result.
	 */
	public JSONObject getFileSize(String tablename,String fieldname,String condition) {
		JSONObject retObj = new JSONObject();
		try {
			if(tablename==null || tablename.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldname==null || fieldname.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()) {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}

			logger.info("getFileSize ===》"+tablename+" "+fieldname+" "+condition);
            StringBuilder builder = new StringBuilder();
            builder.append("&tablename=").append(URLEncoder.encode(tablename,"utf-8")).append("&fieldname=").append(URLEncoder.encode(fieldname,"utf-8")).append("&cond=").append(URLEncoder.encode(condition,"utf-8"));
			
			String token = this.userManageService.getToken();
			retObj = this.adapter.get("/proc/getfieldsize?token="+token+builder.toString());		
			// A 200 with a null body has already been reported as -3 by the adapter, so it is not
			// turned into 1.
			if(retObj.getInt("returncode")==200) {
				retObj.put("returncode", 1);
			}
			
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "getfilezize execute throws exception");
				logger.error(OriLog.logStack(ex));	
			}
			catch (Exception e) {
				logger.error(OriLog.logStack(e));	
			}
		}
		return retObj;
	}
	
}
