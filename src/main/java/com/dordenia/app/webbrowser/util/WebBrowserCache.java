/*
 * Keeps browser objects in one static map shared by the whole process, keyed by string id. The
 * settings frame lives under the fixed key "settingframe", so putObjectToCache with that id
 * replaces it, and clearObjCache removes it along with every other entry.
 */
package com.dordenia.app.webbrowser.util;

import com.dordenia.app.webbrowser.WebBrowserFrame;

import java.util.HashMap;
import java.util.Map;

public class WebBrowserCache {

    private static Map<String, Object> objCache = new HashMap<>();

    public static void putObjectToCache(String id, Object obj) {
        objCache.put(id, obj);
    }

    public static Object getObjectFromCache(String id) {
        return objCache.get(id);
    }

    public static void putWebBrowserFrame(WebBrowserFrame frame) {
        objCache.put("settingframe", frame);
    }

    public static WebBrowserFrame getWebBrowserFrame() {
        // Returns null when nothing is stored under the key, and throws ClassCastException when a
        // different type was stored there.
        return (WebBrowserFrame) objCache.get("settingframe");
    }

    public static void clearObjCache() {
        objCache.clear();
    }
}
