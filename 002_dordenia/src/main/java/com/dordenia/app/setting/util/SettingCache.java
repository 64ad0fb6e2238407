/*
 * Keeps two process-wide maps keyed by string id, one for Swing components and one for arbitrary
 * objects, shared by all callers through static methods. Entries stay until they are removed or
 * their map is cleared.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class SettingCache {

	private static Map<String, JComponent> compCache = new HashMap<>();
	private static Map<String, Object> objCache = new HashMap<>();

	public static JComponent getCompFromCache(String id) {
		return compCache.get(id);
	}

	public static void putCompToCache(String id, JComponent comp) {
		compCache.put(id, comp);
	}

	public static void removeCompFromCache(String id) {
		if (compCache.containsKey(id)) {
			compCache.remove(id);
		}
	}

	public static void putObjectToCache(String id, Object obj) {
		objCache.put(id, obj);
	}

	public static Object getObjectFromCache(String id) {
		return objCache.get(id);
	}

	/**
	 * Returns null unless a component was put under the id "settingframe"; a component of another
	 * type there throws ClassCastException.
	 */
	public static SettingFrame getSettingFrame() {
		return (SettingFrame) compCache.get("settingframe");
	}

	public static void clearCompCache() {
		compCache.clear();
	}
	
	public static void clearObjCache() {
		objCache.clear();
	}
}
