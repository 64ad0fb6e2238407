/*
 * Holds the constants shared by the update check and its helpers. They cover relative local paths,
 * server interface paths, the XML element and attribute names of an update configuration, status
 * keywords, return codes and the HTTP socket timeout in milliseconds.
 */
package com.dordenia.framework.sysupd;

public interface SysUpdConstants {
    public final static String VERSION = "version";
    /**
     * PATCH is also the suffix that UpdCheck removes, as "_patch", from patch names before it
     * reads their trailing number.
     */
    public final static String PATCH = "patch";

    public final static String SHOWNAME_VERSION = "Dordenia-v";
    public final static String APPEND_TEMPFILE = ".tmp";
    public final static String APPEND_LOCKFILE = ".lock";

    public final static String VERTYPE_RELEASE = "Release";
    public final static String VERTYPE_INT = "Int";
    public final static String VERTYPE_DEV = "Dev";

    /**
     * These paths are relative, so java.io.File resolves them against the process working
     * directory. They use backslash separators.
     */
    public final static String PATH_LOCALVERSION = "config\\Dordenia.txt";
    public final static String PATH_LOCALPATCH = "config\\Patch.txt";
    public final static String PATH_DORDENIA_CONFIG = "config\\cydow.properties";
    public final static String DIR_PAST_LOCALVERSION = "install\\system\\version\\past";
    public final static String DIR_PAST_LOCALPATCH = "install\\system\\patch\\past";
    public final static String DIR_LOCALVERSION = "install\\system\\version";
    public final static String DIR_LOCALPATCH = "install\\system\\patch";

    /** interface **/
    public final static String INTERFACE_GETLATESTVERSION = "ointerface/getLatestVersion";
    /**
     * Each interface path is appended to the configured server URL with no separator added, and
     * the version type is then appended straight after it. The server URL must therefore end with
     * the separator these paths expect.
     */
    public final static String INTERFACE_GETLATESTVERSIONCONFIG = "ointerface/getLatestVersionConfig";
    public final static String INTERFACE_GETLATESTPATCH = "ointerface/getLatestPatch";
    public final static String INTERFACE_GETLATESTPATCHCONFIG = "ointerface/getLatestPatchConfig";

    /** datetime **/
    public final static String DATE_PATTERN_VERSION = "yyyyMMdd";

    /** Xml Element **/
    public final static String CONFIGXML_CODE = "code";
    /**
     * updtype, packtype and size also serve as attribute names on each dlurl element. The other
     * names are child elements of the configuration root.
     */
    public final static String CONFIGXML_UPDTYPE = "updtype";
    public final static String CONFIGXML_PACKTYPE = "packtype";
    public final static String CONFIGXML_NEEDEXIT = "needexit";
    public final static String CONFIGXML_DLURLS = "dlurls";
    public final static String CONFIGXML_DLURL = "dlurl";
    public final static String CONFIGXML_SIZE = "size";
    public final static String CONFIGXML_DELPATHS = "delpaths";
    public final static String CONFIGXML_DELPATH = "delpath";

    /** command **/
    public final static String COMMAND_SUCCESS = "success";
    public final static String COMMAND_DOWNLOAD_SUCCESS = "download_success";
    public final static String COMMAND_INSTALL_SUCCESS = "install_success";
    public final static String COMMAND_ERROR = "error";
    public final static String COMMAND_DOWNLOAD_ERROR = "download_error";
    public final static String COMMAND_INSTALL_ERROR = "install_error";
    public final static String COMMAND_DOWNLOAD_STOP = "download_stop";
    public final static String COMMAND_DOWNLOAD_SLOW = "download_slow";

    /** return code **/
    public final static int RETURNCODE_SUCCESS = 1;
    /**
     * UpdCheck resets its return code to RETURNCODE_SUCCESS at the start of every check and sets
     * RETURNCODE_ERROR only on failure. A false check result with the success code means nothing
     * needs installing.
     */
    public final static int RETURNCODE_ERROR = -1;

    /** http socket timeout in milliseconds **/
    public final static int TIMEOUT = 7000;

}
