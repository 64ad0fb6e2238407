/*
 * Gives shorter names to the same sync state key strings as SyncInfoBaseConstants, so either name
 * reads the same entry. It leaves out the transcode pair and adds a local autosync key.
 */
package com.dordenia.app.explorer.sync.base;

public class SyncInfoKey {

    public static final String LOCAL_LASTUPDCOUNT = "lastupdcount";
    public static final String LOCAL_LASTSYNCTIME = "lastsynctime";
    public static final String LOCAL_LASTSYNCSTATE = "lastsyncstate";
    /**
     * This is the only key here with no counterpart in SyncInfoBaseConstants.
     */
    public static final String LOCAL_AUTOSYNC = "autosync";
    public final static String LOCAL_LASTCLEARCOUNT = "lastclearcount";
    public final static String LOCAL_LASTCLEARTIME = "lastcleartime";
    public static final String CLOUD_UPDCOUNT = "updcount";
    public static final String CLOUD_UPDTIME = "updtime";
    public static final String CLOUD_TOTALSPACE = "totalspace";
    public static final String CLOUD_USEDSPACE = "usedspace";
    public final static String CLOUD_CLEARCOUNT = "clearcount";
    public final static String CLOUD_CLEARTIME = "cleartime";
}
