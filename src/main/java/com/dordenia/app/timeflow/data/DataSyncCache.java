/*
 * Holds one process-wide ConcurrentHashMap; the getter returns that same map, so every caller sees
 * every change.
 */
package com.dordenia.app.timeflow.data;

import java.util.concurrent.ConcurrentHashMap;

public class DataSyncCache {
    private static ConcurrentHashMap<String, String> sourceCache = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, String> getSourceCache() {
        return sourceCache;
    }
}
