/*
 * Shared constants for the Bluetooth layer: the service UUID, the charset used to decode frames,
 * the frame tokens, and the result codes. The DATA_SORT values double as the server's frame
 * counter, so their order decides which frame fills which model slot.
 */
package com.dordenia.framework.comm.bluetooth.constants;

import javax.bluetooth.UUID;

/**
 * Function：蓝牙常量类
 */
public class BluetoothConstants {
    public final static UUID UUID = new UUID(0x1101);
    public final static String FONT_TYPE = "GBK";
    public final static String APP_MARK = "dordenia";

    public final static String END_TOKEN = "-0-0";
    public final static String PARTITION_TOKEN = "-1-1";

    public final static String OPEN_DEVICE_NORMAL = "0";
    public final static String OPEN_DEVICE_NOT_HAVE = "1";
    public final static String OPEN_DEVICE_NOT_OPEN = "2";

    public final static int DATA_SORT_APP = 0;
    public final static int DATA_SORT_USER = 1;
    public final static int DATA_SORT_PWD = 2;
    public final static int DATA_SORT_IN = 3;

    /**
     * The client stores one of these after each service search.
     */
    public final static String SERVICE_SEARCH_COMPLETED = "0";
    public final static String SERVICE_SEARCH_TERMINATED = "1";
    public final static String SERVICE_SEARCH_ERROR = "2";
    public final static String SERVICE_SEARCH_NO_RECORDS = "3";
    public final static String SERVICE_SEARCH_DEVICE_NOT_REACHABLE = "4";
}
