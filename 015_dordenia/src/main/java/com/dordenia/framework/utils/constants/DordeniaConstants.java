/*
 * Holds shared string and int constants: icon size level names, resource path templates, button
 * kind names, a topic name, and paired exit status codes and lock file names.
 */
package com.dordenia.framework.utils.constants;

/**
 * 框架中用到的常量
 */
public class DordeniaConstants {

	/**
	 * The three level names match the last folder of the three image path templates below, e.g.
	 * LEVEL_SMALL and /image/small/.
	 */
	public static final String LEVEL_LARGE = "large";
	public static final String LEVEL_NORMAL = "normal";
	public static final String LEVEL_SMALL = "small";

	public static final String TASKBAR_HEIGHT_ID = "TASKBAR_HEIGHT";
	
	//本地lib路径
	public static final String LOCAL_LIB_FILE_URL = "file:"
			+ System.getProperty("user.dir") + "\\lib\\";
	
	/**
	 * The resource path templates carry %s slots that must be filled, for instance with
	 * String.format, before use; String.format(RES_COLORPATH, "x") gives /res/x/color/color.xml.
	 */
	public static final String RES_IMAGEPATH_BIG = "/res/%s/image/large/";

	public static final String RES_IMAGEPATH_NORMAL = "/res/%s/image/normal/";

	public static final String RES_IMAGEPATH_SMALL = "/res/%s/image/small/";

	public static final String RES_SETTINGPATH = "/res/%s/layout/%s/layout.xml";

	/**
	 * Takes three arguments, filled in order: the resource folder, the font subfolder, and a
	 * suffix placed right after "font" in the file name.
	 */
	public static final String RES_FONTPATH = "/res/%s/font/%s/font%s.xml";

	public static final String RES_COLORPATH = "/res/%s/color/color.xml";

	public static final String RES_PLAFPATH = "/res/%s/plaf/DordeniaLookAndFeel.xml";

	/**
	 * Unlike the constants above, this and the next two fields are not final, so any code can
	 * replace them at runtime.
	 */
	public static String RES_PROPERTIESPATH = "/res/%s/language/string_zh-cn.properties";

	public static String RES_DOCUMENTPATH = "/res/%s/document/";

	/**
	 * Has no %s slot, so it is used as it stands.
	 */
	public static String RES_APPPATH = "/Registry.xml";

	public static final String BUTTON_FUNCTION = "FUNCTION";
	public static final String BUTTON_PAGE = "PAGE";
	public static final String BUTTON_OTHER = "OTHER";
	
	public static final String GLOBAL_TOPIC_PIPS = "Global_Topic_Pips";
	
	/* *************************
	 * 应用框架退出相关
	 **************************/
	public static final int EXIT_STATUS_NORMAL = 0;
	/**
	 * Each nonzero exit status below has a lock file name with the matching suffix, e.g.
	 * EXIT_STATUS_BACKUP and EXIT_LOCK_BACKUP.
	 */
	public static final int EXIT_STATUS_INSTALLUPDATE = 2206;
	public static final int EXIT_STATUS_BACKUP = 2207;
	public static final int EXIT_STATUS_RESTORE = 2208;
	public static final int EXIT_STATUS_RESTART = 2209;
	public static final int EXIT_STATUS_ROLLBACK = 2210;
	public static final String EXIT_LOCK_NORMAL = "exit_normal.lock";
	public static final String EXIT_LOCK_INSTALLUPDATE = "exit_installupdate.lock";
	public static final String EXIT_LOCK_BACKUP = "exit_backup.lock";
	public static final String EXIT_LOCK_RESTORE = "exit_restore.lock";
	public static final String EXIT_LOCK_RESTART = "exit_restart.lock";
	public static final String EXIT_LOCK_ROLLBACK = "exit_rollback.lock";
}
