/*
 * Collects the framework's shared string and integer constants: fixed app IDs, the three
 * display-level names, button type names, a topic name, and exit status codes with one lock-file
 * name for each. The RES_ templates are classpath paths with %s slots that callers fill through
 * String.format, with the app name in the first slot. The layout and font templates take the level
 * name (large, normal or small) as their second slot, matching the LEVEL_ values.
 * LOCAL_LIB_FILE_URL is computed once at class load from the user.dir system property and joins
 * its parts with backslashes. RES_PROPERTIESPATH, RES_DOCUMENTPATH and RES_APPPATH are not final,
 * so code can reassign them.
 */
package com.dordenia.framework.utils.constants;

public class DordeniaConstants {

    /**系统App ID*/
    public final static String SYSTEM_ID = "System";

    /**桌面App ID*/
    public final static String DESKTOP_ID = "Desktop";

    /**设置App ID*/
    public final static String SETTING_ID = "90d8fad6-2003-494b-a749-4401dcbaea05";

    /**显示档3*/
    public final static String LEVEL_LARGE = "large";
    /**显示档2*/
    public final static String LEVEL_NORMAL = "normal";
    /**显示档1*/
    public final static String LEVEL_SMALL = "small";

    /** 任务栏高度ID */
    public final static String TASKBAR_HEIGHT_ID = "TASKBAR_HEIGHT";

    /** 本地库文件URL */
    public final static String LOCAL_LIB_FILE_URL = "file:"+System.getProperty("user.dir")+"\\lib\\";
    /**
     * 访问指定路径下面的资源文件*
     */
    /*
     * 访问大图片资源
     */
    public final static String RES_IMAGEPATH_BIG = "/res/%s/image/large/";
    /*
     * 访问中图片资源
     */
    public final static String RES_IMAGEPATH_NORMAL = "/res/%s/image/normal/";
    /*
     * 访问小图片资源
     */
    public final static String RES_IMAGEPATH_SMALL = "/res/%s/image/small/";
    /*
     * 访问布局配置文件
     */
    public final static String RES_SETTINGPATH = "/res/%s/layout/%s/layout.xml";
    /*
     * 访问指定字体配置文件
     */
    public final static String RES_FONTPATH = "/res/%s/font/%s/font%s.xml";
    /*
     * 访问指定颜色配置文件
     */
    public final static String RES_COLORPATH = "/res/%s/color/color.xml";

    /*
     * 访问指定Plaf配置文件
     */
    public final static String RES_PLAFPATH = "/res/%s/plaf/DordeniaLookAndFeel.xml";

    /*
     * 访问系统指定的国际化资源文件 /res/简体中文/language/string_zh-cn.properties
     */
    public static String RES_PROPERTIESPATH = "/res/%s/language/string_zh-cn.properties";
    /*
     * 访问系统指定的文档资源目录
     */
    public static String RES_DOCUMENTPATH = "/res/%s/document/";
    /**
     * 访问Registry.xml紧邻的system目录下的Registry.xml*
     */
    public static String RES_APPPATH = "/Registry.xml";

    /**
     * 按钮类型*
     */
    public final static String BUTTON_FUNCTION = "FUNCTION";
    public final static String BUTTON_PAGE = "PAGE";
    public final static String BUTTON_OTHER = "OTHER";

    public final static String GLOBAL_TOPIC_PIPS = "Global_Topic_Pips";

    /**
     * 退出*
     */
    public final static int EXIT_STATUS_NORMAL = 0;
    /**
     * The non-zero exit codes run consecutively from 2206 to 2213, one for each special shutdown
     * action. Each code pairs, by position, with an EXIT_LOCK_ file name below.
     */
    public final static int EXIT_STATUS_INSTALLUPDATE = 2206;
    public final static int EXIT_STATUS_BACKUP = 2207;
    public final static int EXIT_STATUS_RESTORE = 2208;
    public final static int EXIT_STATUS_RESTART = 2209;
    public final static int EXIT_STATUS_ROLLBACK = 2210;
    public final static int EXIT_STATUS_CLEANUP = 2211;
    public final static int EXIT_STATUS_DELETE_USERDATA = 2212;
    public final static int EXIT_STATUS_DELETE_ALLDATA = 2213;

    /**
     * Lock-file names, one for each exit status above and in the same order. The normal exit also
     * has a lock name, even though its status code is 0.
     */
    public final static String EXIT_LOCK_NORMAL = "exit_normal.lock";
    public final static String EXIT_LOCK_INSTALLUPDATE = "exit_installupdate.lock";
    public final static String EXIT_LOCK_BACKUP = "exit_backup.lock";
    public final static String EXIT_LOCK_RESTORE = "exit_restore.lock";
    public final static String EXIT_LOCK_RESTART = "exit_restart.lock";
    public final static String EXIT_LOCK_ROLLBACK = "exit_rollback.lock";
    public final static String EXIT_LOCK_CLEANUP = "exit_cleanup.lock";
    public final static String EXIT_LOCK_DELETE_USERDATA = "exit_deluserdata.lock";
    public final static String EXIT_LOCK_DELETE_ALLDATA = "exit_delalldata.lock";
}
