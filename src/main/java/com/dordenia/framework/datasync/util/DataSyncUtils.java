package com.dordenia.framework.datasync.util;

/**
 * the util used for data sync .
 * 
 * 
 */
public class DataSyncUtils {

    /**
     * convert the bytes to data item objects.
     */
    public static void convertBytesToJson() {
    }

}
