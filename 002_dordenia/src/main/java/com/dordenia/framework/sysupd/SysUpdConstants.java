/*
 * Holds the shared names and settings of the automatic update code: local upgrade directories, the
 * update server host and port, element and attribute names of the update configuration XML, status
 * strings, return codes and the HTTP timeout.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

// 更新机制–软件自动更新
public interface SysUpdConstants {
  public static final String VERSION = "version";
  public static final String PATCH = "patch";

  public static final String SHOWNAME_VERSION = "Dordenia_";
  public static final String APPEND_TEMPFILE = ".tmp";
  public static final String APPEND_LOCKFILE = ".lock";

  // 安装目录
  public static final String DIR_LOCALINSTALLED = DordeniaDataUtils.DIR_DORDENIA_FRAMEWORK + "upgrade" + File.separator + "installed";
  // 升级存储目录
  public static final String DIR_LOCALVERSION = DordeniaDataUtils.DIR_DORDENIA_FRAMEWORK + "upgrade" + File.separator + "version";
  public static final String DIR_LOCALPATCH = DordeniaDataUtils.DIR_DORDENIA_FRAMEWORK + "upgrade" + File.separator + "patch";

  /**
   * SysUpdUtils.getSysInfoFromServer uses HOST for the Release edition and HOST_DEBUG for Dev,
   * both on PORT.
   */
  public static final String HOST = "api.updates.example";
  public static final String HOST_DEBUG = "dev.updates.example";
  public static final int PORT = 8080;

  // 日期格式
  public static final String DATE_PATTERN_VERSION = "yyyyMMdd";

  /**
   * Element names read by SysUpdUtils.parseToConfigData. updtype and packtype are also read as
   * attributes of each dlurl element, and size is read only as an attribute.
   */
  public static final String CONFIGXML_CODE = "code";
  public static final String CONFIGXML_UPDTYPE = "updtype";
  public static final String CONFIGXML_PACKTYPE = "packtype";
  public static final String CONFIGXML_NEEDEXIT = "needexit";

  public static final String CONFIGXML_DLURLS = "dlurls";
  public static final String CONFIGXML_DLURL = "dlurl";
  public static final String CONFIGXML_SIZE = "size";

  public static final String CONFIGXML_DELPATHS = "delpaths";
  public static final String CONFIGXML_DELPATH = "delpath";

  public static final String COMMAND_SUCCESS = "success";
  public static final String COMMAND_DOWNLOAD_SUCCESS = "download_success";
  public static final String COMMAND_INSTALL_SUCCESS = "install_success";
  public static final String COMMAND_ERROR = "error";
  public static final String COMMAND_DOWNLOAD_ERROR = "download_error";
  public static final String COMMAND_INSTALL_ERROR = "install_error";
  public static final String COMMAND_DOWNLOAD_STOP = "download_stop";
  public static final String COMMAND_DOWNLOAD_SLOW = "download_slow";

  /**
   * UpdCheck stores these in returnCode after each check step.
   */
  public static final int RETURNCODE_SUCCESS = 1;
  public static final int RETURNCODE_ERROR = -1;

  /**
   * Milliseconds, applied as the socket read timeout of every GET in SysUpdUtils.
   */
  public static final int TIMEOUT = 7 * 1000;
}
