/*
 * Shared constants: identifiers, level names, resource path templates whose %s placeholders are
 * filled with String.format, button kinds, a topic name, process exit codes and their lock-file
 * names. ImageReader formats the image path templates with an app name and then appends an image
 * id.
 */
package com.dordenia.framework.utils.constants;

public class DordeniaConstants {
	public final static String SYSTEM_ID = "System";
	public final static String DESKTOP_ID = "Desktop";
	public final static String SETTING_ID = "90d8fad6-2003-494b-a749-4401dcbaea05";

	/**
	 * These level strings are the same words as the size directories in the RES_IMAGEPATH_*
	 * templates below.
	 */
	public final static String LEVEL_LARGE = "large";
	public final static String LEVEL_NORMAL = "normal";
	public final static String LEVEL_SMALL = "small";
	public final static String TASKBAR_HEIGHT_ID = "TASKBAR_HEIGHT";

	/**
	 * Built once when the class loads, from the user.dir property at that moment, and ends with a
	 * separator so a file name can be appended.
	 */
	public final static String LOCAL_LIB_FILE_URL = "file:" + System.getProperty("user.dir") + "\\lib\\";

	/**
	 * Each image template takes one %s, the app name, and ends in a slash so an id can be
	 * appended.
	 */
	public final static String RES_IMAGEPATH_BIG = "/res/%s/image/large/";
	public final static String RES_IMAGEPATH_NORMAL = "/res/%s/image/normal/";
	public final static String RES_IMAGEPATH_SMALL = "/res/%s/image/small/";

	/**
	 * Placeholder counts differ: RES_SETTINGPATH needs two arguments and RES_FONTPATH three, and
	 * String.format throws if given fewer.
	 */
	public final static String RES_SETTINGPATH = "/res/%s/layout/%s/layout.xml";
	public final static String RES_FONTPATH = "/res/%s/font/%s/font%s.xml";
	public final static String RES_COLORPATH = "/res/%s/color/color.xml";
	public final static String RES_PLAFPATH = "/res/%s/plaf/DordeniaLookAndFeel.xml";
	/**
	 * Unlike the constants around them, these three are not final, so other code can reassign them
	 * at run time.
	 */
	public static String RES_PROPERTIESPATH = "/res/%s/language/string_zh-cn.properties";
	public static String RES_DOCUMENTPATH = "/res/%s/document/";
	public static String RES_APPPATH = "/Registry.xml";

	public final static String BUTTON_FUNCTION = "FUNCTION";
	public final static String BUTTON_PAGE = "PAGE";
	public final static String BUTTON_OTHER = "OTHER";

	public final static String GLOBAL_TOPIC_PIPS = "Global_Topic_Pips";

	/**
	 * Each exit status from EXIT_STATUS_INSTALLUPDATE onward pairs by name with one EXIT_LOCK_*
	 * file name below.
	 */
	public static final int EXIT_STATUS_NORMAL = 0;
	public static final int EXIT_STATUS_INSTALLUPDATE = 2206;
	public static final int EXIT_STATUS_BACKUP = 2207;
	public static final int EXIT_STATUS_RESTORE = 2208;
	public static final int EXIT_STATUS_RESTART = 2209;
	public static final int EXIT_STATUS_ROLLBACK = 2210;
	public static final int EXIT_STATUS_CLEANUP = 2211;
	public static final int EXIT_STATUS_DELETE_USERDATA = 2212;
	public static final int EXIT_STATUS_DELETE_ALLDATA = 2213;
	public static final int EXIT_STATUS_RESTART_MAIN = 2214;

	public static final String EXIT_LOCK_NORMAL = "exit_normal.lock";
	public static final String EXIT_LOCK_INSTALLUPDATE = "exit_installupdate.lock";
	public static final String EXIT_LOCK_BACKUP = "exit_backup.lock";
	public static final String EXIT_LOCK_RESTORE = "exit_restore.lock";
	public static final String EXIT_LOCK_RESTART = "exit_restart.lock";
	public static final String EXIT_LOCK_ROLLBACK = "exit_rollback.lock";
	public static final String EXIT_LOCK_CLEANUP = "exit_cleanup.lock";
	public static final String EXIT_LOCK_DELETE_USERDATA = "exit_deluserdata.lock";
	public static final String EXIT_LOCK_DELETE_ALLDATA = "exit_delalldata.lock";
	public static final String EXIT_LOCK_RESTART_MAIN = "exit_restart_main.lock";
}
