/*
 * Shared constants: user state labels, resolution folder names, resource path templates filled by
 * String.format, version file locations, button types, a topic name, and exit status codes with
 * matching lock file names. The local file locations are resolved from the user.dir system
 * property once, when the class is initialized.
 */
package com.dordenia.framework.utils.constants;

/**
 * 外壳项目常量类
 */
public class DordeniaConstants{
  //用户状态--正常
  public static final String USER_NORMAL = "正常";
  //用户状态--无效
  public static final String USER_INVALID = "无效";
  //用户状态--锁定
  public static final String USER_LOCK = "锁定";
  //大分辨率
  public static final String LEVEL_LARGE = "large";
  //普通分辨率
  public static final String LEVEL_NORMAL = "normal";
  //小分辨率
  public static final String LEVEL_SMALL = "small";
  //配置项--proxy地址
  public static final String SYS_PROXY = "SYS_PROXY";
  //配置项--任务栏高度
  public static final String TASKBAR_HEIGHT_ID = "TASKBAR_HEIGHT";
  //本地lib目录路径
  public static final String LOCAL_LIB_FILE_URL = "file:" + System.getProperty("user.dir") + "\\lib\\"; ;
  //本地版本配置文件路径
  public static final String LOCAL_VER_FILE_URL = "file:///" + System.getProperty("user.dir")
      + "/config/version.xml";
  /**
   * A plain file path to the same file that LOCAL_VER_FILE_URL names as a URL;
   * XmlParser.getVerFile needs the URL form.
   */
  public static final String LOCAL_VER_FILE_PATH = System.getProperty("user.dir")
      + "/config/version.xml";
  //服务器版本配置文件路径
  public static final String SERVER_VER_FILE_NAME = "/AutoUpdate/ver/version.xml"; //nostringcheck
  public static final String SERVER_URL = "http://localhost";
  //处理资源文件用到的常量
  public static final String RES_IMAGEPATH_BIG = "res/%s/image/large/"; //nostringcheck
  public static final String RES_IMAGEPATH_NORMAL = "res/%s/image/normal/"; //nostringcheck
  public static final String RES_IMAGEPATH_SMALL = "res/%s/image/small/"; //nostringcheck
  /**
   * Templates with a leading slash are classpath paths. The first %s is the app name and the
   * second is the resolution folder; XmlParser fills the font template's third %s with an empty
   * string.
   */
  public static final String RES_SETTINGPATH = "/res/%s/layout/%s/layout.xml"; //nostringcheck
  public static final String RES_FONTPATH = "/res/%s/font/%s/font%s.xml"; //nostringcheck
  public static final String RES_COLORPATH = "/res/%s/color/color.xml"; //nostringcheck
  public static final String RES_PLAFPATH = "/res/%s/plaf/DordeniaLookAndFeel.xml"; //nostringcheck
  //语言属性文件路径
  public static String RES_PROPERTIESPATH = "/res/%s/language/string_zh-cn.properties"; //nostringcheck
  public static String RES_APPPATH = "/Registry.xml"; //nostringcheck
  //按键类型--功能按键
  public static final String BUTTON_FUNCTION = "FUNCTION";
  //按键类型--翻页按键
  public static final String BUTTON_PAGE = "PAGE";
  //按键类型--其他按键
  public static final String BUTTON_OTHER = "OTHER";
  //全局的 topic 名称--应用间的通讯
  public static final String GLOBAL_TOPIC_PIPS = "Global_Topic_Pips";
  //正常退出
  public static final int EXIT_STATUS_NORMAL = 0;
  //更新退出锁定
  public static final int EXIT_STATUS_INSTALLUPDATE = 2206;
  //备份退出锁定
  public static final int EXIT_STATUS_BACKUP = 2207;
  //恢复退出锁定
  public static final int EXIT_STATUS_RESTORE = 2208;
  //重起退出锁定
  public static final int EXIT_STATUS_RESTART = 2209;
  //回退退出自锁定
  public static final int EXIT_STATUS_ROLLBACK = 2210;

  /**
   * One lock file name for each EXIT_STATUS_* constant above, matched by suffix.
   */
  public static final String EXIT_LOCK_NORMAL = "exit_normal.lock";
  public static final String EXIT_LOCK_INSTALLUPDATE = "exit_installupdate.lock";
  public static final String EXIT_LOCK_BACKUP = "exit_backup.lock";
  public static final String EXIT_LOCK_RESTORE = "exit_restore.lock";
  public static final String EXIT_LOCK_RESTART = "exit_restart.lock";
  public static final String EXIT_LOCK_ROLLBACK = "exit_rollback.lock";

}
