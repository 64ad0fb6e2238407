/*
 * Holds the dotted names of the config, favorite and history tables as shared constants.
 */
package com.dordenia.app.webbrowser.constants;

public class WebBrowserConstants {

	public static final String TABLE_CONFIG = "webbrowser.config";
	
	public static final String TABLE_FAVORITE = "webbrowser.favorite";
	
	public static final String TABLE_HISTORY = "webbrowser.history";

}
