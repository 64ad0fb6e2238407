/*
 * Exposes browser settings, favorite records and history records as request handlers, each handing
 * the work to the shared WebBrowserManager singleton. Every handler reads the "request" object
 * from Info and takes either a typed record or a condition string from it. It then calls the
 * manager and merges the manager's JSONObject reply into RetPackage through append. Exceptions are
 * not rethrown: instead returncode is set to -3 and returnmsg gets the logged stack text. Only if
 * writing those fails does the second exception go to the class logger.
 */
package com.dordenia.app.webbrowser.service;

import com.dordenia.app.webbrowser.business.WebBrowserManager;
import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

public class WebBrowserService extends ServiceListenerBase {

	public WebBrowserService() {
		super("WebBrowserService", "浏览器应用服务");
	}

	/**
	 * The request must already hold a WebBrowserSetting object under "setting", because the value
	 * is cast rather than parsed; any other type ends in the catch as a ClassCastException.
	 */
	public void addOrUpdateWebBrowserSetting(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			WebBrowserSetting setting = (WebBrowserSetting) requestdata.get("setting");
			JSONObject responsedata = WebBrowserManager.getInstance().addOrUpdateWebBrowserSetting(setting);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			// Reporting the error inside its own try keeps a failing put from escaping the
			// handler, so that failure is only logged.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Follows the same cast-and-delegate flow with a FavoriteRecord under "favorite"; the manager
	 * makes the choice between adding and updating.
	 */
	public void addOrUpdateFavoriteRecord(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			FavoriteRecord favorite = (FavoriteRecord) requestdata.get("favorite");
			JSONObject responsedata = WebBrowserManager.getInstance().addOrUpdateFavoriteRecord(favorite);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Deletion hands the whole FavoriteRecord to the manager rather than a key.
	 */
	public void deleteFavoriteRecord(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			FavoriteRecord favorite = (FavoriteRecord) requestdata.get("favorite");
			JSONObject responsedata = WebBrowserManager.getInstance().deleteFavoriteRecord(favorite);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * optString yields an empty string when "condition" is absent, and an empty condition is
	 * passed on unchanged.
	 */
	public void getWebBrowserSetting(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition = requestdata.optString("condition");
			// For example, a name such as O'Neil becomes the condition name='O''Neil'.
			if (!condition.isEmpty()) {
				// the name is embedded as a quoted SQL literal, so single quotes are doubled
				condition = "name='" + condition.replace("'", "''") + "'";
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			JSONObject responsedata = WebBrowserManager.getInstance().getWebBrowserSetting(condition);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Unlike the setting lookup, this condition reaches the manager exactly as the caller sent it,
	 * without being wrapped in a name clause.
	 */
	public void getFavoriteRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition = requestdata.optString("condition");
			JSONObject responsedata = WebBrowserManager.getInstance().getFavoriteRecord(condition);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Stores one HistoryRecord taken from "history", using the same flow as the favorite handlers.
	 */
	public void addOrUpdategetHistoryRecord(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HistoryRecord history = (HistoryRecord) requestdata.get("history");
			JSONObject responsedata = WebBrowserManager.getInstance().addOrUpdateHistoryRecord(history);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * On any error, RetPackage carries returncode -3 and the stack text instead of the manager's
	 * reply.
	 */
	public void deleteHistoryRecord(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HistoryRecord history = (HistoryRecord) requestdata.get("history");
			JSONObject responsedata = WebBrowserManager.getInstance().deleteHistoryRecord(history);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Passes the "condition" text straight to the manager's history lookup, or an empty string
	 * when the field is missing.
	 */
	public void getHistoryRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition = requestdata.optString("condition");
			JSONObject responsedata = WebBrowserManager.getInstance().getHistoryRecord(condition);
			RetPackage.append(responsedata);
		} catch (Exception e) {

			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
}
