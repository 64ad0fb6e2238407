/*
 * Wraps each DbAccess call for browser settings, favorites and history in a JSONObject reply with
 * a "returncode" key. The code starts at 1 and becomes -3 when a required field is empty or the
 * database step gives no id or false. Write methods check their input before any database call and
 * return early on failure. Query methods put whatever DbAccess returns under "result" with no
 * checks. Callers share one lazily created instance through getInstance, and all methods use its
 * single DbAccess.
 */
package com.dordenia.app.webbrowser.business;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.app.webbrowser.db.DbAccess;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

public class WebBrowserManager {

	/**
	 * Stays null until the first getInstance call creates the shared instance.
	 */
	private static WebBrowserManager instance = null;
	
	/**
	 * One DbAccess serves every method of the shared instance.
	 */
	private DbAccess db = new DbAccess();
	
	private WebBrowserManager()
	{
		
	}
	
	public static WebBrowserManager getInstance()
	{
		// Only the first call constructs the object; each later call returns that same instance.
		if (instance == null) {
			instance = new WebBrowserManager();
		}
		return instance;
	}
	
	public JSONObject addOrUpdateWebBrowserSetting(WebBrowserSetting setting) throws Exception
	{
		OriLog.getLogger(this.getClass()).debug("addOrUpdateWebBrowserSetting==========>");
		
		JSONObject result = new JSONObject();
		// Starts as success; each failure branch overwrites the same key with -3.
		result.put("returncode", 1);
		String rid = db.addOrUpdateWebBrowserSetting(setting);
		// A null or empty id counts as failure: an empty string gives returncode -3, a message,
		// and no "result" key.
		if(rid!=null && !rid.isEmpty()) {
			result.put("result", rid);
		}else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新浏览器设置失败！");
		}
		return result;
	}
	
	public JSONObject addOrUpdateFavoriteRecord(FavoriteRecord favorite) throws Exception
	{
		OriLog.getLogger(this.getClass()).debug("addFavoriteRecord==========>");
		
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String url = favorite.getUrl();
		// A URL is required, so an empty one returns -3 before DbAccess is called.
		if(url==null || url.isEmpty()) {

			result.put("returncode", -3);
			result.put("returnmsg", "收藏地址不能为空！");
			
			return result;
		}
		
		String rid = db.addOrUpdateFavoriteRecord(favorite);
		if(rid!=null && !rid.isEmpty()) {
			result.put("result", rid);
		}else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新收藏记录失败！");
		}
		return result;
	}
	
	public JSONObject deleteFavoriteRecord(FavoriteRecord favorite) throws Exception
	{
		OriLog.getLogger(this.getClass()).debug("deleteFavoriteRecord==========>");
		
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String id = favorite.getId();
		// Deleting needs the record id; without it the method returns before calling DbAccess.
		if(id==null || id.isEmpty()) {

			result.put("returncode", -3);
			result.put("returnmsg", "收藏记录标识不能为空！");
			
			return result;
		}
		
		boolean ret = db.deleteFavoriteRecord(favorite);
		if(ret) {
			result.put("result", true);
		}else {
			// A failed delete sets "result" to false and adds no "returnmsg", unlike the add
			// paths.
			result.put("returncode", -3);
			result.put("result", false);
		}
		return result;
	}
	
	public JSONObject getWebBrowserSetting(String condition) throws Exception
	{
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		WebBrowserSetting setting = db.queryWebBrowserSetting(condition);
		// The setting is stored as returned, with no null check, and returncode stays 1.
		result.put("result", setting);
		return result;
	}
	
	public JSONObject getFavoriteRecord(String condition) throws Exception
	{
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		List<FavoriteRecord> list = db.queryFavoriteRecords(condition);
		result.put("result", list);
		return result;
	}
	
	public JSONObject addOrUpdateHistoryRecord(HistoryRecord history) throws Exception
	{
		OriLog.getLogger(this.getClass()).debug("addHistoryRecord==========>");
		
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String url = history.getUrl();
		// Applies the same empty-URL rule as favorites before writing history.
		if(url==null || url.isEmpty()) {

			result.put("returncode", -3);
			result.put("returnmsg", "历史记录链接地址不能为空！");
			
			return result;
		}
		
		String rid = db.addOrUpdateHistory(history);
		if(rid!=null && !rid.isEmpty()) {
			result.put("result", rid);
		}else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新历史记录失败！");
		}
		return result;
	}
	
	public JSONObject deleteHistoryRecord(HistoryRecord history) throws Exception
	{
		OriLog.getLogger(this.getClass()).debug("deleteHistoryRecord==========>");
		
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String id = history.getId();
		// Applies the same id requirement as favorite deletion.
		if(id==null || id.isEmpty()) {

			result.put("returncode", -3);
			result.put("returnmsg", "历史记录标识不能为空！");
			
			return result;
		}
		
		boolean ret = db.deleteHistory(history);
		if(ret) {
			result.put("result", true);
		}else {
			result.put("returncode", -3);
			result.put("result", false);
		}
		return result;
	}
	
	public JSONObject getHistoryRecord(String condition) throws Exception
	{
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		List<HistoryRecord> list = db.queryHistoryRecords(condition);
		result.put("result", list);
		return result;
	}
}
