/*
 * A static store shared by all callers, keyed by string ids and split into three maps: Swing
 * components, OISEditor instances and arbitrary objects. A put with the same id replaces an entry,
 * and only the matching remove call drops it. The object map starts with NEW_IS_COUNT mapped to 1.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * 存储组件、信息公式编辑器和相关属性的缓存
 */
public class OISEditorCache {

	private static Map<String, JComponent> compCache = new HashMap<>();
	private static Map<String, OISEditor> iseditorCache = new HashMap<>();
	private static Map<String, Object> objectCache = new HashMap<>();
	private static int newISCount = 1;
	static{
		objectCache.put(OISEditorConstant.NEW_IS_COUNT, newISCount);
	}
	
	public static JComponent getCompFromCache(String id){
		return compCache.get(id);
	}
	
	public static void putCompToCache(String id, JComponent comp){
		compCache.put(id, comp);
	}
	
	public static void removeCompFromCache(String id){
		if(compCache.containsKey(id)){
			compCache.remove(id);
		}
	}

	public static OISEditor getISEditorFromCache(String id){
		return iseditorCache.get(id);
	}

	public static void putISEditorToCache(String id, OISEditor comp){
		if(comp == null){
			return;
		}

		// Null editors are skipped silently, and closed ones are logged and not stored, so an
		// editor is added only if it was open when put.
		if(comp.isClosed()){
			OriLog.getLogger(OISEditorCache.class).error("putISEditorToCache failed: iseditor closed.");
			return;
		}

		iseditorCache.put(id, comp);
	}
	
	public static void removeISEditorFromCache(String id){
		if(iseditorCache.containsKey(id)){
			iseditorCache.remove(id);
		}
	}
	
	public static Object getObjectFromCache(String id){
		return objectCache.get(id);
	}
	
	public static void putObjectToCache(String id, Object comp){
		objectCache.put(id, comp);
	}
	
	public static void removeObjectFromCache(String id){
		if(objectCache.containsKey(id)){
			objectCache.remove(id);
		}
	}

	/**
	 * 获取已缓存的信息公式编辑器的id
	 *
	 * @return
	 */
	public static List<String> getOpenedIsids(){
		// Returns a new list of editor ids in HashMap order, so callers can change it without
		// touching the cache.
		List<String> ret = new ArrayList<>();

		Set<String> keySet = iseditorCache.keySet();
		ret.addAll(keySet);

		return ret;
	}
	
	
}
