/*
 * Holds the fixed values of the system update module: request parameter names, local folders for
 * installed, version and patch records, the update server host and port, element names read from
 * an update configuration XML, and the status strings and integer codes used to report outcomes.
 * The three local folders are made by appending "upgrade" directly to DIR_DORDENIA_TEMP with no
 * separator in between, so that base path must already end in one.
 */
package com.dordenia.framework.sysupd.util;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * Interface fields are implicitly public, static and final, so callers read these directly or
 * inherit them by implementing the interface.
 */
public interface SysUpdConstants {

    // 版本号版本参数
    String VERSION = "version";

    // 补丁版本参数
    String PATCH = "patch";

    // 版本显示名前缀
    String SHOWNAME_VERSION = "Sample_";

    // 临时文件后缀名
    String APPEND_TEMPFILE = ".tmp";

    //  锁文件后缀名
    String APPEND_LOCKFILE = ".lock";

    // 本地已安装版本文件存放目录
    String DIR_LOCALINSTALLED = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "installed";

    // 本地版本号文件存放目录
    String DIR_LOCALVERSION = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "version";

    // 本地补丁版本号文件存放目录
    String DIR_LOCALPATCH = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "patch";

    // 版本服务器地址
    String HOST = "api.sample.example";

    // 调试时所连接的版本服务器地址
    String HOST_DEBUG = "dev.sample.example";

    // 版本服务器端口
    int PORT = 8080;

    /**
     * Formats a date as eight digits with no separators: a four-digit year, then a two-digit month
     * and a two-digit day.
     */
    String DATE_PATTERN_VERSION = "yyyyMMdd";

    // configxml参数
    String CONFIGXML_CODE = "code";
    String CONFIGXML_UPDTYPE = "updtype";
    String CONFIGXML_PACKTYPE = "packtype";
    String CONFIGXML_NEEDEXIT = "needexit";
    String CONFIGXML_DLURLS = "dlurls";
    String CONFIGXML_DLURL = "dlurl";
    String CONFIGXML_SIZE = "size";
    String CONFIGXML_DELPATHS =  "delpaths";
    String CONFIGXML_DELPATH = "delpath";

    /**
     * Each outcome has a generic form plus download- and install-specific forms, and downloads add
     * two outcomes of their own, stopped and slow.
     */
    String COMMAND_SUCCESS = "success"; // 成功
    String COMMAND_DOWNLOAD_SUCCESS = "download_success"; // 下载
    String COMMAND_INSTALL_SUCCESS = "install_success"; // 安装
    String COMMAND_ERROR = "error"; // 失败
    String COMMAND_DOWNLOAD_ERROR = "download_error"; // 下载
    String COMMAND_INSTALL_ERROR = "install_error"; // 安装
    String COMMAND_DOWNLOAD_STOP = "download_stop"; // 下载停止
    String COMMAND_DOWNLOAD_SLOW = "download_slow"; // 下载速度小于一定值


    /**
     * The numeric codes stay separate from the command strings, with a positive value for success
     * and a negative one for error.
     */
    int RETURNCODE_SUCCESS = 1;
    int RETURNCODE_ERROR = -1;

    int TIMEOUT = 7000;

    // 有新版本提示
    String MSGID_NEW_VERSION = "63bcd66af1b9a120a354e70f";
}
