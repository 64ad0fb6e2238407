/*
 * Date-time pattern strings, with and without milliseconds.
 */
package com.dordenia.framework.datastore.constants;

public class DataStoreConstants {
	public static final String DATEFORMAT_LONG="yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATEFORMAT_SIMPLE="yyyy-MM-dd HH:mm:ss";


}
