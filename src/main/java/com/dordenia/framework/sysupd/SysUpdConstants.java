/*
 * Shared constants for the system update feature. They cover property keys, temporary and lock
 * file suffixes, local upgrade directories, the update server host and port, element names read
 * from update config XML, command status strings and numeric return codes. UpdCheck uses the
 * return codes to report each check step, and the rest are plain values for other update code.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public interface SysUpdConstants {

    String VERSION = "version";

    String PATCH = "patch";

    String SHOWNAME_VERSION = "Dordenia_";

    String APPEND_TEMPFILE = ".tmp";

    String APPEND_LOCKFILE = ".lock";

    /**
     * No separator is inserted before "upgrade", so these paths rely on DIR_DORDENIA_TEMP already
     * ending in one.
     */
    String DIR_LOCALINSTALLED = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "installed";

    String DIR_LOCALVERSION = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "version";

    String DIR_LOCALPATCH = DordeniaDataUtils.DIR_DORDENIA_TEMP + "upgrade" + File.separator + "patch";

    String HOST = "api.updates.example";

    String HOST_DEBUG = "dev.updates.example";

    int PORT = 8080;

    /**
     * SimpleDateFormat-style pattern that produces eight digits with no separators.
     */
    String DATE_PATTERN_VERSION = "yyyyMMdd";

    String CONFIGXML_CODE = "code";

    String CONFIGXML_UPDTYPE = "updtype";

    String CONFIGXML_PACKTYPE = "packtype";

    String CONFIGXML_NEEDEXIT = "needexit";

    String CONFIGXML_DLURLS = "dlurls";

    String CONFIGXML_DLURL = "dlurl";

    String CONFIGXML_SIZE = "size";

    String CONFIGXML_DELPATHS = "delpaths";

    String CONFIGXML_DELPATH = "delpath";

    String COMMAND_SUCCESS = "success";

    String COMMAND_DOWNLOAD_SUCCESS = "download_success";

    String COMMAND_INSTALL_SUCCESS = "install_success";

    String COMMAND_ERROR = "error";

    String COMMAND_DOWNLOAD_ERROR = "download_error";

    String COMMAND_INSTALL_ERROR = "install_error";

    String COMMAND_DOWNLOAD_STOP = "download_stop";

    String COMMAND_DOWNLOAD_SLOW = "download_slow";

    /**
     * Stored by UpdCheck in returnCode; success is 1 and failure is -1.
     */
    int RETURNCODE_SUCCESS = 1;

    int RETURNCODE_ERROR = -1;

    int TIMEOUT = 7000;
}
