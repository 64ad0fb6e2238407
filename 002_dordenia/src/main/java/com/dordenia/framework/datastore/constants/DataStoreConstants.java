/*
 * Holds a relative data path built with the platform file separator and two date-time patterns,
 * the longer one adding milliseconds.
 */
package com.dordenia.framework.datastore.constants;

import java.io.File;

public class DataStoreConstants {
	public static final String PATH_DB = "pips" + File.separator
			+ "data";
	public static final String DATEFORMAT_SIMPLE = "yyyy-MM-dd HH:mm:ss";
	public static final String DATEFORMAT_LONG = "yyyy-MM-dd HH:mm:ss.SSS";


}
