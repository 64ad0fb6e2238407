/*
 * Static registry of open editors keyed by snippet id, plus a lazily created map of
 * before-time-length types. All of this state is shared by every caller for the life of the class.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.timeflow.client.util.TimeFlowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * TimeFlow Editor Cache
 */
public class TimeFlowEditorCache {
	private static Map<String, TimeFlowEditor> frameCache = new HashMap<String, TimeFlowEditor>();

	private static Map<String, String> beforeTimeLenCache;

	public static Map<String, String> getBeforeTimeLenTypes() {

		if (beforeTimeLenCache == null) {
			beforeTimeLenCache = new HashMap<String, String>();
			TimeFlowUtils.getBeforeTimeLenType();
		}

		return beforeTimeLenCache;
	}

	public static void add(String snippetId, TimeFlowEditor editor) {
		// A duplicate id keeps the editor that is already stored.
		if (!frameCache.containsKey(snippetId)) {
			frameCache.put(snippetId, editor);
		}
	}
	
	public static TimeFlowEditor remove(String snippetId) {
		if (frameCache.containsKey(snippetId)) {
			return frameCache.remove(snippetId);
		}
		return null;
	}

	public static TimeFlowEditor getEditor(String snippetId) {
		if (frameCache.containsKey(snippetId)) {
			return frameCache.get(snippetId);
		}
		return null;
	}

	public static Map<String, TimeFlowEditor> getEditors() {
		// Returns the live map, so changes made through it alter the cache itself.
		return frameCache;
	}
}
