/*
 * Wraps each browser operation in a single Service.execute call whose name starts with
 * "WebBrowserService." and whose argument is a JSONObject holding one entry. Every method catches
 * any exception, logs it at SEVERE through java.util.logging, and returns null, or false for
 * deletes, just as it does for a null reply. Replies are converted by kind: toString for ids, a
 * Boolean cast for deletes, a WebBrowserSetting cast for the setting and JSONArray.getList for
 * record lists.
 */
package com.dordenia.app.webbrowser.util;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * web browser service process utility.
 *
 */
public class WebBrowserServiceProcessor {

    private static WebBrowserServiceProcessor instance;

    private WebBrowserServiceProcessor() {
    }

    /**
     * The single instance is created on the first call; it holds no other state.
     */
    public static WebBrowserServiceProcessor getInstance() {
        if (instance == null) {
            instance = new WebBrowserServiceProcessor();
        }
        return instance;
    }

    /**
     * Sends the whole setting under "setting" and returns the reply's string form, which
     * BrowserPageModel.save treats as the record id.
     */
    public String addOrUpdateWebBrowserSetting(WebBrowserSetting setting) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("setting", setting);
            Object obj = Service.execute(
                    "WebBrowserService.addOrUpdateWebBrowserSetting",
                    Info, true);
            if (obj == null) {
                return null;
            }
            return obj.toString();
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }

    public String addOrUpdateFavorite(FavoriteRecord favorite) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("favorite", favorite);
            Object obj = Service.execute(
                    "WebBrowserService.addOrUpdateFavoriteRecord",
                    Info, true);
            if (obj == null) {
                return null;
            }
            return obj.toString();
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }

    public boolean deleteFavorite(FavoriteRecord favorite) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("favorite", favorite);
            Object obj = Service.execute(
                    "WebBrowserService.deleteFavoriteRecord",
                    Info, true);
            if (obj == null) {
                return false;
            }
            // A reply that is not a Boolean throws ClassCastException here, which the catch logs
            // before returning false.
            return (Boolean) obj;
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return false;
    }

    public WebBrowserSetting getWebBrowserSetting() {
        try {
            JSONObject Info = new JSONObject();
            String condition = "homepage";
            // Always asks for the "homepage" setting, the only name BrowserPageModel.save writes.
            Info.put("condition", condition);
            Object obj = Service.execute(
                    "WebBrowserService.getWebBrowserSetting",
                    Info, true);
            if (obj == null) {
                return null;
            }
            // A reply of another type fails this cast and ends up as a logged null.
            return (WebBrowserSetting) obj;
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }

    public List<FavoriteRecord> getFavorites() {
        try {
            JSONObject Info = new JSONObject();
            String condition = "";
            Info.put("condition", condition);
            Object obj = Service.execute(
                    "WebBrowserService.getFavoriteRecords",
                    Info, true);
            if (obj == null) {
                return null;
            }
            // The reply must be a JSONArray; the element type of the returned list is not checked
            // here.
            JSONArray array = (JSONArray) obj;
            return array.getList();
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }

    public String addOrUpdateHistory(HistoryRecord history) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("history", history);
            Object obj = Service.execute(
                    "WebBrowserService.addOrUpdategetHistoryRecord",
                    Info, true);
            if (obj == null) {
                return null;
            }
            return obj.toString();
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }

    public boolean deleteHistory(HistoryRecord history) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("history", history);
            Object obj = Service.execute(
                    "WebBrowserService.deleteHistoryRecord",
                    Info, true);
            if (obj == null) {
                return false;
            }
            // As in deleteFavorite, a non-Boolean reply is logged and reported as false.
            return (Boolean) obj;
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return false;
    }

    public List<HistoryRecord> getHistories() {
        try {
            JSONObject Info = new JSONObject();
            String condition = "";
            Info.put("condition", condition);
            Object obj = Service.execute(
                    "WebBrowserService.getHistoryRecords",
                    Info, true);
            if (obj == null) {
                return null;
            }
            JSONArray array = (JSONArray) obj;
            return array.getList();
        } catch (Exception ex) {
            Logger.getLogger(WebBrowserServiceProcessor.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        return null;
    }
}
