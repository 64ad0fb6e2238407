/*
 * Reads and writes the browser's favourite, history and config tables through the user database's
 * SQL storage service. Each save builds a JSON row, keeps the record's id or makes a global one,
 * then updates by id or inserts. It answers that id only when the service reports returncode 1.
 * Queries build a select of all columns with an optional where clause and map each result row back
 * to a record. Failures are logged, not thrown: saves answer null, deletes false, the setting
 * query null, and the list queries whatever rows were mapped before the failure.
 */
package com.dordenia.app.webbrowser.db;

import com.dordenia.app.webbrowser.constants.WebBrowserConstants;
import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccess {
	
	private Logger logger = OriLog.getLogger(DbAccess.class);
	
	/**
	 * Bound to DataBaseType.USER once per instance; every method here goes through this service.
	 */
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// For example, it's becomes it''s, which SQL reads back as it's.
		return value == null ? null : value.replace("'", "''");
	}

	public String addOrUpdateWebBrowserSetting(WebBrowserSetting setting)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			// A non-empty id means the row already exists, and it is kept for the where clause.
			// Otherwise a fresh global id is made before the insert, and the caller learns it only
			// from the return value.
			if(setting.getId()!=null && !setting.getId().isEmpty()) {
				jsonobj.put("id", setting.getId());
			}else {
				jsonobj.put("id", DataStoreUtil.createGlobalID());
			}
			jsonobj.put("name", setting.getName());
			jsonobj.put("sname", setting.getShowName());
			jsonobj.put("val", setting.getValue());
			
			
			String db_table = WebBrowserConstants.TABLE_CONFIG;
			JSONObject ret = null;
			// This tests the setting's own id again, not the JSON one, so a generated id always
			// leads to an insert.
			if(setting.getId()!=null && !setting.getId().isEmpty()) {
				ret = sqlService.update(db_table, jsonobj, "id='" + escapeSql(setting.getId())+"'");
			}
			else {
				ret = sqlService.insert(db_table, jsonobj);
			}
			
			// A returncode of 1 is the only success. The id answered is the one in the JSON row,
			// whether it was given or generated.
			if (ret.getInt("returncode") == 1)
			{
				rid = jsonobj.optString("id");
			}else {
				logger.error("addOrUpdateWebBrowserSetting execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		return rid;
	}
	
	public String addOrUpdateFavoriteRecord(FavoriteRecord favorite)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			if(favorite.getId()!=null && !favorite.getId().isEmpty()) {
				jsonobj.put("id", favorite.getId());
			}else {
				jsonobj.put("id", DataStoreUtil.createGlobalID());
			}
			jsonobj.put("title", favorite.getTitle());
			jsonobj.put("url", favorite.getUrl());
			// Stored as DataStoreUtil's string form and parsed back with getDateFromString in
			// queryFavoriteRecords, so both must use the same format.
			jsonobj.put("createdtime", DataStoreUtil.getStringFromDate(favorite.getCreatedTime()));
			// The record's desc goes to the description column; its tag has no column here and is
			// not written.
			jsonobj.put("description", favorite.getDesc());
			
			
			String db_table = WebBrowserConstants.TABLE_FAVORITE;
			JSONObject ret = null;
			if(favorite.getId()!=null && !favorite.getId().isEmpty()) {
				ret = sqlService.update(db_table, jsonobj, "id='" + escapeSql(favorite.getId())+"'");
			}
			else {
				ret = sqlService.insert(db_table, jsonobj);
			}
			
			if (ret.getInt("returncode") == 1)
			{
				rid = jsonobj.optString("id");
			}else {
				logger.error("addOrUpdateFavoriteRecord execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		return rid;
	}
	
	public boolean deleteFavoriteRecord(FavoriteRecord favorite)
	{
		boolean deleted = false;
		try
		{
			// Deleting needs an existing id; without one nothing is sent and the method answers
			// false.
			if(favorite.getId() == null || favorite.getId().isEmpty()) {
				logger.error("deleteFavoriteRecord failed,FavoriteRecord id is null!");
				return false;
			}
			String db_table = WebBrowserConstants.TABLE_FAVORITE;
			JSONObject ret = ret = sqlService.delete(db_table, "id='" + escapeSql(favorite.getId())+"'");;
			
			if (ret.getInt("returncode") == 1)
			{
				deleted = true;
			}
			else{
				logger.error("deleteFavoriteRecord execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		return deleted;
	}
	
	public WebBrowserSetting queryWebBrowserSetting(String condition)
	{
		WebBrowserSetting setting = null;
		
		try
		{
			String cond = "";
			// The condition is raw SQL placed after where. For example, name='home' yields a
			// select on the config table where name='home'. A null or empty condition selects all
			// rows.
			if(condition != null && condition.length() > 0) {
				cond = " where "+condition;
			}
			String sql = "select * from "+WebBrowserConstants.TABLE_CONFIG + cond;
			
			JSONObject ret = sqlService.executeSQL(sql);
			
			if (ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				// Only the first row is used, even when the condition matches several. No rows
				// leaves the answer null and is logged at info level, not as an error.
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject jsonobj = dataArray.getJSONObject(0);
					setting = new WebBrowserSetting();
					setting.setId(jsonobj.optString("id"));
					setting.setName(jsonobj.optString("name"));
					setting.setShowName(jsonobj.optString("sname"));
					setting.setValue(jsonobj.optString("val"));
				}
				else {
					logger.info("queryWebBrowserSetting result is null");
				}
			}
			else {
				logger.error("queryWebBrowserSetting execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		
		return setting;
	}
	
	public List<FavoriteRecord> queryFavoriteRecords(String condition)
	{
		// Created before the try, so callers get an empty list, not null, when the query fails or
		// finds no rows.
		List<FavoriteRecord> favorites = new ArrayList<FavoriteRecord>();
		
		try
		{
			String cond = "";
			if(condition != null && condition.length() > 0) {
				cond = " where "+condition;
			}
			String sql = "select * from "+WebBrowserConstants.TABLE_FAVORITE + cond;
			
			JSONObject ret = sqlService.executeSQL(sql);
			
			if (ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0; i<dataArray.length(); i++) {
						JSONObject jsonobj = dataArray.getJSONObject(i);
						FavoriteRecord favorite = new FavoriteRecord();
						favorite.setId(jsonobj.optString("id"));
						favorite.setTitle(jsonobj.optString("title"));
						favorite.setUrl(jsonobj.optString("url"));
						// Parses the stored createdtime string back into the Date that compareTo
						// sorts on.
						favorite.setCreatedTime(DataStoreUtil.getDateFromString(jsonobj.optString("createdtime")));
						favorite.setDesc(jsonobj.optString("description"));
						
						favorites.add(favorite);
					}
				}
			}
			else {
				logger.error("queryFavoriteRecords execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		
		return favorites;
	}
	
	
	/**
	 * Follows the same save pattern as addOrUpdateFavoriteRecord, with accesstime as the stored
	 * time and no description column.
	 */
	public String addOrUpdateHistory(HistoryRecord history)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			if(history.getId()!=null && !history.getId().isEmpty()) {
				jsonobj.put("id", history.getId());
			}else {
				jsonobj.put("id", DataStoreUtil.createGlobalID());
			}
			jsonobj.put("title", history.getTitle());
			jsonobj.put("url", history.getUrl());
			jsonobj.put("accesstime", DataStoreUtil.getStringFromDate(history.getAccessTime()));
			
			
			String db_table = WebBrowserConstants.TABLE_HISTORY;
			JSONObject ret = null;
			if(history.getId()!=null && !history.getId().isEmpty()) {
				ret = sqlService.update(db_table, jsonobj, "id='" + escapeSql(history.getId())+"'");
			}
			else {
				ret = sqlService.insert(db_table, jsonobj);
			}
			
			if (ret.getInt("returncode") == 1)
			{
				rid = jsonobj.optString("id");
			}else {
				logger.error("addOrUpdateHistory execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		return rid;
	}
	
	/**
	 * Answers true only when the service reports returncode 1; any other code or an exception is
	 * logged and gives false.
	 */
	public boolean deleteHistory(HistoryRecord history)
	{
		try
		{
			String db_table = WebBrowserConstants.TABLE_HISTORY;
			JSONObject ret = ret = sqlService.delete(db_table, "id='" + escapeSql(history.getId())+"'");;
			
			if (ret.getInt("returncode") == 1)
			{
				return true;
			}
			logger.error("deleteHistory execute failed：" + ret.optString("returnmsg"));
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		return false;
	}
	
	public List<HistoryRecord> queryHistoryRecords(String condition)
	{
		// No order is applied here; rows keep the order the service returns, and HistoryRecord's
		// compareTo puts the newest first if the caller sorts.
		List<HistoryRecord> histories = new ArrayList<HistoryRecord>();
		
		try
		{
			String cond = "";
			if(condition != null && condition.length() > 0) {
				cond = " where "+condition;
			}
			String sql = "select * from "+WebBrowserConstants.TABLE_HISTORY + cond;
			
			JSONObject ret = sqlService.executeSQL(sql);
			
			if (ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0; i<dataArray.length(); i++) {
						JSONObject jsonobj = dataArray.getJSONObject(i);
						HistoryRecord record = new HistoryRecord();
						record.setId(jsonobj.optString("id"));
						record.setTitle(jsonobj.optString("title"));
						record.setUrl(jsonobj.optString("url"));
						// Parses accesstime back from the string form that addOrUpdateHistory
						// wrote.
						record.setAccessTime(DataStoreUtil.getDateFromString(jsonobj.optString("accesstime")));
						
						histories.add(record);
					}
				}
			}
			else {
				logger.error("queryHistoryRecords execute failed：" + ret.optString("returnmsg"));
			}
		} 
		catch (Exception ex) {
			logger.error(ex);
		}
		
		return histories;
	}
}
