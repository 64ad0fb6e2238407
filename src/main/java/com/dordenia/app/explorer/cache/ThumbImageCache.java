/*
 * A process-wide key/value store in one static HashMap shared by all callers. A put replaces any
 * earlier value for the key, and a get returns null for an absent key.
 */
package com.dordenia.app.explorer.cache;

import java.util.HashMap;
import java.util.Map;

public class ThumbImageCache {
    private static Map<String,Object> mapCache = new HashMap<String,Object>();
    
    public static void putObjToCache(String key,Object obj)
    {
        mapCache.put(key, obj);
    }
    
    public static void removeObjFromCache(String key)
    {
        mapCache.remove(key);
    }
    
    public static Object getObjFromCache(String key)
    {
        return mapCache.get(key);
    }
    
    public static void clearCache()
    {
        mapCache.clear();
    }
}
