/*
 * Names the database and the three tables that DbAccess reads and writes for settings, favorites
 * and history.
 */
package com.dordenia.app.webbrowser.constants;

public class WebBrowserConstants {
	public static final String DB_NAME = "user";
	public static final String TABLE_CONFIG = "webbrowser_config";
	public static final String TABLE_FAVORITE = "webbrowser_favorite";
	public static final String TABLE_HISTORY = "webbrowser_history";
}
