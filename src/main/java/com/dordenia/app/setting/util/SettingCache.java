/*
 * Keeps two static maps, one of components and one of plain objects, keyed by id, shared by the
 * whole settings module. getSettingFrame reads the "settingframe" entry of the component map, so
 * that entry must be stored before callers that need the window run.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class SettingCache {
	private static Map<String, JComponent> compCache = new HashMap<String,JComponent>();
	private static Map<String, Object> objCache = new HashMap<String, Object>();
	
	public static JComponent getCompFromCache(String id) {
		return compCache.get(id);
	}
	
	public static void putCompToCache(String id, JComponent comp) {
		compCache.put(id, comp);
	}
	
	public static void removeCompFromCache(String id) {
		if(compCache.containsKey(id)) {
			compCache.remove(id);
		}
	}
	
	public static void putObjectToCache(String id, Object obj) {
		objCache.put(id, obj);
	}
	
	public static Object getObjectFromCache(String id) {
		return objCache.get(id);
	}
	
	public static SettingFrame getSettingFrame() {
		// Returns null when nothing is stored under "settingframe"; an entry of another type fails
		// the cast.
		return (SettingFrame)compCache.get("settingframe");
	}
	
	public static void clearCompCache() {
		compCache.clear();
	}

	public static void clearObjCache() {
		objCache.clear();
	}

	/**
	 * Returns the live map, so changes made through it affect the cache itself.
	 */
	public static Map<String, JComponent> getCompCache() {
		return compCache;
	}
}
