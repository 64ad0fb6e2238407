/*
 * Keeps one process-wide group of six String-keyed maps that hold deleted ids, info-source maps,
 * moreFields, origin and presrc JSON objects, and room ids. getInstance creates the single
 * instance on first use. Each getter returns the live map rather than a copy, so every caller
 * reads and writes the same shared state.
 */
package com.dordenia.app.timeflow.service.cache;

import com.dordenia.platform.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * TimeFlow 缓存，一个字段一个单独的存储空间
 */
public class TimeFlowCache {
    private Map<String,String> deletedIds;

    private Map<String,HashMap<String, HashMap>> deletedInfoSourceMaps;

    private Map<String,JSONObject> deletedMoreFields;

    private Map<String,JSONObject> deletedOrigin;

    private Map<String,JSONObject> deletedPresrc;

    private Map<String,String> deletedRoomIds;

    /**
     * Set once by getInstance and never reset, so the maps live for as long as the class stays
     * loaded.
     */
    private static TimeFlowCache instance;

    private TimeFlowCache(){
        // Each map is wrapped by Collections.synchronizedMap, so a single get or put locks that
        // map. Iterating, or a check followed by a put, still needs the caller to hold
        // synchronized on the map.
        deletedIds = Collections.synchronizedMap(new HashMap<>());

        deletedInfoSourceMaps = Collections.synchronizedMap(new HashMap<>());

        deletedMoreFields = Collections.synchronizedMap(new HashMap<>());

        deletedOrigin = Collections.synchronizedMap(new HashMap<>());

        deletedPresrc = Collections.synchronizedMap(new HashMap<>());

        deletedRoomIds = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Declared synchronized so that two threads making the first call cannot each create their own
     * instance and end up with separate maps.
     */
    public static synchronized TimeFlowCache getInstance() {
        if(instance == null) {
            instance = new TimeFlowCache();
        }
        return instance;
    }


    public Map<String, String> getDeletedIds() {
        return deletedIds;
    }

    /**
     * The inner HashMap values are raw-typed, so callers must cast whatever they read from them.
     */
    public Map<String, HashMap<String, HashMap>> getDeletedInfoSourceMaps() {
        return deletedInfoSourceMaps;
    }

    public Map<String, JSONObject> getDeletedMoreFields() {
        return deletedMoreFields;
    }

    public Map<String, JSONObject> getDeletedOrigin() {
        return deletedOrigin;
    }

    public Map<String, JSONObject> getDeletedPresrc() {
        return deletedPresrc;
    }

    public Map<String, String> getDeletedRoomIds() {
        return deletedRoomIds;
    }


}
