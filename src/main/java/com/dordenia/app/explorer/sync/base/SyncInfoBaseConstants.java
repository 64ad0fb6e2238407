/*
 * Holds the key names under which sync state is stored. The local keys cover the last update
 * count, the sync time and state, and the last clear count and time. The cloud keys cover the
 * update count and time, total and used space, and the clear count and time.
 */
package com.dordenia.app.explorer.sync.base;

public class SyncInfoBaseConstants {

    /** 本地同步状态信息 */
    public final static String SYNCINFO_KEY_LOCAL_LASTUPDCOUNT = "lastupdcount";
    public final static String SYNCINFO_KEY_LOCAL_LASTSYNCTIME = "lastsynctime";
    public final static String SYNCINFO_KEY_LOCAL_LASTSYNCSTATE = "lastsyncstate";
    public final static String SYNCINFO_KEY_LOCAL_LASTCLEARCOUNT = "lastclearcount";
    public final static String SYNCINFO_KEY_LOCAL_LASTCLEARTIME = "lastcleartime";

    public final static String SYNCINFO_KEY_CLOUD_TRANSCODE = "transcode";

    /** 云端同步状态信息 */
    public final static String SYNCINFO_KEY_CLOUD_UPDCOUNT = "updcount";
    public final static String SYNCINFO_KEY_CLOUD_UPDTIME = "updtime";
    public final static String SYNCINFO_KEY_CLOUD_TOTALSPACE = "totalspace";
    public final static String SYNCINFO_KEY_CLOUD_USEDSPACE = "usedspace";
    public final static String SYNCINFO_KEY_CLOUD_CLEARCOUNT = "clearcount";
    public final static String SYNCINFO_KEY_CLOUD_CLEARTIME = "cleartime";

    /**
     * This is a fixed value, unlike every other constant here, which is a key name.
     */
    public static final String SYNCINFO_VALUE_LOCAL_TRANSCODE = "1";

}
