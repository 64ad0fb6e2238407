package com.dordenia.platform.util.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.dordenia.platform.object.StreamData;

/**
 * The binary data a data-layer session has in hand (read from files or the database), by name, until it is
 * stored or written out.
 */
public class FileExchange {
    private static Logger log = Logger.getLogger(FileExchange.class);
    private static FileExchange instance;

    private final Map<String, StreamData> context = new LinkedHashMap<String, StreamData>();

    public static synchronized FileExchange getInstance() {
        if (instance == null) {
            instance = new FileExchange();
        }
        return instance;
    }

    public synchronized void addContextVariable(String name, StreamData data) {
        context.put(name, data);
    }

    /** The data of that name, or null; it stays in hand. */
    public StreamData getContextVariable(String name) {
        return getContextVariable(name, false);
    }

    /** The data of that name, or null; remove takes it out of hand. */
    public synchronized StreamData getContextVariable(String name, boolean remove) {
        return remove ? context.remove(name) : context.get(name);
    }

    /** Closes and drops all data in hand. */
    public synchronized void clearContext() {
        for (StreamData sd : context.values()) {
            sd.close();
        }
        context.clear();
    }

    /**
     * Writes every data in hand to a file of its name in the folder (made when missing), then drops it. When a
     * write fails, all data stays in hand and an IllegalStateException is thrown.
     */
    public synchronized void writeAllDataToFile(String dir) {
        new File(dir).mkdirs();
        Exception failure = null;
        for (Map.Entry<String, StreamData> e : context.entrySet()) {
            try {
                e.getValue().writeToFile(dir + File.separator + e.getKey());
            } catch (Exception ex) {
                log.error("write " + e.getKey() + " to " + dir + ": " + ex.getMessage());
                if (failure == null) {
                    failure = ex;
                }
            }
        }
        if (failure != null) {
            throw new IllegalStateException("write to " + dir + " failed", failure);
        }
        clearContext();
    }
}
