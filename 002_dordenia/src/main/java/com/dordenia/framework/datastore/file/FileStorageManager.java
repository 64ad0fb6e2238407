/*
 * Builds request URLs for four PIPS procedures that write a file into a table field, read one out,
 * clear one, or get its size, and sends each through a FileStorageAdapter. Each public method
 * first checks its arguments and returns -3 with a message at the first null or empty one. It then
 * appends tablename, fieldname, cond and, for upload and download, a URL-encoded filename after a
 * session token from PipsUserManageService. A 200 from the adapter is rewritten to 1, so callers
 * see 1 for success, -3 for local failures, and any other server code unchanged.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class FileStorageManager {
	private Logger logger=OriLog.getLogger(this.getClass());
	private FileStorageAdapter adapter;
	private PipsUserManageService pipsUserManageService;
	/**
	 * Each manager owns its own adapter, while the user service is a shared instance; the token is
	 * read from it on every call, not cached here.
	 */
	public FileStorageManager(){
		adapter=new FileStorageAdapter();
		pipsUserManageService=PipsUserManageService.getInstance();
	}
	
	/**
	 * 上传一个文件到pips的blob字段上
	 * @param tableName	表名
	 * @param fieldName	字段名
	 * @param condition	条件
	 * @param filePath	文件路径
	 */
	public JSONObject uploadFile(String tableName,String fieldName,
			String condition,String filePath){
		JSONObject retObj=new JSONObject();
		try{
			// Checks run in parameter order, so when several values are missing only the first is
			// reported.
			if(tableName==null || tableName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldName==null || fieldName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			if(filePath==null || filePath.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("filepath is null");
				return retObj;
			}
			logger.info("uploadFile ===》"+tableName+" "+fieldName+" "+condition+" "+filePath);
			// Every parameter starts with '&' because it follows '?token=...'. For table T, field
			// F, condition id=1 and path C:\a.txt, the query becomes
			// ?token=<token>&tablename=T&fieldname=F&cond=id=1&filename=C%3A%5Ca.txt.
			StringBuilder builder=new StringBuilder();
			builder.append("&tablename=").append(tableName);
			builder.append("&fieldname=").append(fieldName);
			builder.append("&cond=").append(condition);
			// Only the file path is URL-encoded as UTF-8; table, field and condition are appended
			// exactly as given.
			builder.append("&filename=").append(URLEncoder.encode(filePath, "utf-8"));
			String token=pipsUserManageService.getToken();
			// The adapter's object replaces the local one, so its result, code and message are
			// what this method returns on every path without an exception.
			retObj=adapter.get("/proc/filetofield"+"?token="+token+builder.toString());
			// getInt throws if returncode is missing or not numeric, which the catch below turns
			// into -3. Adapter outcomes other than 200, such as its own -3, are returned
			// unchanged.
			if(retObj.getInt("returncode")==200){
				retObj.put("returncode",1);
			}
		}catch(Throwable ex){
			try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "uploadfile execute throws exception");
				logger.error(OriLog.logStack(ex));
			}catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * 按照条件下载某个表的某个字段中的blob文件到本地
	 * @param tableName	表名
	 * @param fieldName	字段名
	 * @param condition	条件
	 * @param filePath	本地保存路径
	 */
	public JSONObject downloadFile(String tableName,String fieldName,
			String condition,String filePath){
		JSONObject retObj=new JSONObject();
		try{
			if(tableName==null || tableName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldName==null || fieldName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			if(filePath==null || filePath.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "filepath is null");
				logger.error("filepath is null");
				return retObj;
			}
			logger.info("downloadFile ===》"+tableName+" "+fieldName+" "+condition+" "+filePath);
			StringBuilder builder=new StringBuilder();
			builder.append("&tablename=").append(tableName);
			builder.append("&fieldname=").append(fieldName);
			builder.append("&cond=").append(condition);
			// Same parameter layout as uploadFile; here filename is the local destination path,
			// sent to the fieldtofile procedure.
			builder.append("&filename=").append(URLEncoder.encode(filePath, "utf-8"));
			String token=pipsUserManageService.getToken();
			retObj=adapter.get("/proc/fieldtofile"+"?token="+token+builder.toString());
			if(retObj.getInt("returncode")==200){
				retObj.put("returncode",1);
			}
		}catch(Throwable ex){
			try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "downloadfile execute throws exception");
				logger.error(OriLog.logStack(ex));
			}catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * 按照条件清空某个表的某个字段中的blob文件
	 * @param tableName	表名
	 * @param fieldName	字段名
	 * @param condition	条件
	 */
	public JSONObject clearFile(String tableName,String fieldName,
			String condition){
		JSONObject retObj=new JSONObject();
		try{
			if(tableName==null || tableName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldName==null || fieldName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			logger.info("clearFile ===》"+tableName+" "+fieldName+" "+condition);
			// No filename parameter: clearing and sizing need only table, field and condition.
			StringBuilder builder=new StringBuilder();
			builder.append("&tablename=").append(tableName);
			builder.append("&fieldname=").append(fieldName);
			builder.append("&cond=").append(condition);
			String token=pipsUserManageService.getToken();
			retObj=adapter.get("/proc/clearfield"+"?token="+token+builder.toString());
			if(retObj.getInt("returncode")==200){
				retObj.put("returncode",1);
			}
		}catch(Throwable ex){
			try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "clearfile execute throws exception");
				logger.error(OriLog.logStack(ex));
			}catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * 获取数据表存储的文件尺寸
	 * @param tableName	表名
	 * @param fieldName	字段名
	 * @param condition	条件
	 */
	public JSONObject getFileSize(String tableName,String fieldName,
			String condition){
		JSONObject retObj=new JSONObject();
		try{
			if(tableName==null || tableName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "tablename is null");
				logger.error("tablename is null");
				return retObj;
			}
			if(fieldName==null || fieldName.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "fieldname is null");
				logger.error("fieldname is null");
				return retObj;
			}
			if(condition==null || condition.isEmpty()){
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "condition is null");
				logger.error("condition is null");
				return retObj;
			}
			logger.info("getFileSize ===》"+tableName+" "+fieldName+" "+condition);
			StringBuilder builder=new StringBuilder();
			builder.append("&tablename=").append(tableName);
			builder.append("&fieldname=").append(fieldName);
			builder.append("&cond=").append(condition);
			String token=pipsUserManageService.getToken();
			// The size reaches the caller only as the raw response body string in the result
			// entry; this method does not parse it.
			retObj=adapter.get("/proc/getfieldsize"+"?token="+token+builder.toString());
			if(retObj.getInt("returncode")==200){
				retObj.put("returncode",1);
			}
		}catch(Throwable ex){
			try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", "getfilezize execute throws exception");
				logger.error(OriLog.logStack(ex));
			}catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
}
