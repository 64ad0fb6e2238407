/*
 * Decides whether a new version or patch should be installed by comparing codes fetched from the
 * update server with those read from local text files. Each check method first resets returnCode
 * and returnMsg, and sets an error code and message only on failure. A caller therefore reads
 * getReturnCode and getReturnMsg right after the check it made. Server answers are cached in
 * fields once they are non-empty, while local values are re-read from disk on every call.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;

import java.io.File;
import java.util.Properties;

public class UpdCheck {

    private String latestVersion;
    private String latestVersionConfig;
    private String latestPatch;
    private String latestPatchConfig;
    private String localVersion;
    private String lcoalPatch;

    /** return code 1 success,-1 error **/
    private int returnCode;

    /** return msg **/
    private String returnMsg;


    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * whether need check update when start
     * 
     * @return
     */
    public boolean needCheckUpdateWhenStart() {

        // Always returns true; no setting is consulted.
        return true;

    }

    /**
     * check internet
     * 
     * @return
     */
    public boolean checkInternet() {
        returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        returnMsg = "";
        if (!NetWorkUtils.isInternetReachable()) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_Broken_Network_And_Try_To_Connect_First");
            return false;
        }
        return true;

    }

    /**
     * check server
     * 
     * @return
     */
    public boolean checkServer() {

        returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        returnMsg = "";
        String serverUrl = SysUpdUtils.getServerUrl();
        if (serverUrl == null || serverUrl.isEmpty()) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }
        // Reachability is tested on the latest-version interface path without the version-type
        // suffix. Any non-200 answer counts as a server error.
        if (!SysUpdUtils.checkNetworkConnection(serverUrl + SysUpdConstants.INTERFACE_GETLATESTVERSION)) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }
        return true;
    }

    /**
     * whether need install version
     * 
     * @return true yes,false no
     */
    public boolean needInstallVersion() {

        returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        returnMsg = "";
        latestVersion = getLatestVersion();
        if (latestVersion == null || latestVersion.isEmpty()) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }
        // getLocalVersion re-reads the file on each call, so this method can read it from disk up
        // to three times.
        if (getLocalVersion() == null || getLocalVersion().isEmpty()) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_CheckLocalError");
            return false;
        }
        int compereVersion = compereVersion(latestVersion, getLocalVersion());
        // A server version equal to or older than the local one returns false with a success code,
        // meaning no install is needed.
        if (compereVersion <= 0) {
            return false;
        }
        return true;
    }

    /**
     * compere version
     * 
     * @param ver1
     * @param ver2
     * @return
     */
    private int compereVersion(String ver1, String ver2) {

        // Compares the integers after the last '_'. For example, "x_20" against "x_19" compares 20
        // with 19 and gives a positive result. Text after the underscore that is not an integer
        // throws NumberFormatException.
        String verStr1 = ver1.substring(ver1.lastIndexOf("_") + 1, ver1.length());
        String verStr2 = ver2.substring(ver2.lastIndexOf("_") + 1, ver2.length());
        Integer verCode1 = Integer.valueOf(verStr1);
        Integer verCode2 = Integer.valueOf(verStr2);
        return verCode1.compareTo(verCode2);

    }

    /**
     * whether need install patch
     * 
     * @return
     */
    public boolean needInstallPatch() {

        returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        returnMsg = "";

        if (getLocalVersion() == null || getLocalVersion().isEmpty()) {
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_CheckLocalError");
            return false;
        }
        // A local version whose name contains "Int" never takes patches, and this is not reported
        // as an error.
        if (getLocalVersion().contains(SysUpdConstants.VERTYPE_INT)) {
            return false;
        }
        if (getLatestPatch() == null || getLatestPatch().isEmpty()) {
            // When the server gives no latest patch, the local patch file is deleted before the
            // error is set. A later check that finds a matching server patch then sees no local
            // patch and asks for it.
            File pathFile = new File(SysUpdConstants.PATH_LOCALPATCH);
            if (pathFile.exists()) {
                pathFile.delete();
            }
            returnCode = SysUpdConstants.RETURNCODE_ERROR;
            returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }
        // A patch applies only when getVersionInteger extracts the same code from both names. For
        // example, local "a.3_20" and patch "a.3_5_patch" both give 3.
        if (SysUpdUtils.getVersionInteger(getLocalVersion()) - SysUpdUtils.getVersionInteger(getLatestPatch()) != 0) {
            return false;
        }
        if (getLocalPatch() == null || getLocalPatch().isEmpty()) {
            // No local patch record means no patch is installed yet, so the matching server patch
            // is wanted.
            return true;
        }
        int comperePatch = comperePatch(getLatestPatch(), getLocalPatch());
        if (comperePatch <= 0) {
            return false;
        }
        return true;
    }

    /**
     * compere patch
     * 
     * @param patch1
     * @param patch2
     * @return
     */
    private int comperePatch(String patch1, String patch2) {

        // Removes "_patch" before taking the digits after the last '_'. For example, "a.3_5_patch"
        // becomes "a.3_5" and yields 5.
        patch1 = patch1.replace("_" + SysUpdConstants.PATCH, "");
        patch2 = patch2.replace("_" + SysUpdConstants.PATCH, "");
        String patchStr1 = patch1.substring(patch1.lastIndexOf("_") + 1, patch1.length());
        String patchStr2 = patch2.substring(patch2.lastIndexOf("_") + 1, patch2.length());
        Integer patchCode1 = Integer.valueOf(patchStr1);
        Integer patchCode2 = Integer.valueOf(patchStr2);
        return patchCode1.compareTo(patchCode2);
    }

    /**
     * get latest version
     * 
     * @return
     */
    public String getLatestVersion() {

        if (latestVersion == null || latestVersion.isEmpty()) {
            // The server URL, the interface path and the version type are joined in that order. A
            // null or empty answer is not cached, so the next call asks the server again.
            String lastVer = SysUpdConstants.INTERFACE_GETLATESTVERSION + VersionManager.getInstance().getVersionType();
            latestVersion = SysUpdUtils.executeInterface(SysUpdUtils.getServerUrl() + lastVer);
        }
        return latestVersion;
    }

    /**
     * get latest version config info
     * 
     * @return
     */
    public String getLatestVersionConfig() {

        if (latestVersionConfig == null || latestVersionConfig.isEmpty()) {
            String lastVerConfig = SysUpdConstants.INTERFACE_GETLATESTVERSIONCONFIG + VersionManager.getInstance().getVersionType();
            latestVersionConfig = SysUpdUtils.executeInterface(SysUpdUtils.getServerUrl() + lastVerConfig);
        }
        return latestVersionConfig;
    }

    /**
     * get latest patch
     * 
     * @return
     */
    public String getLatestPatch() {

        if (latestPatch == null || latestPatch.isEmpty()) {
            String lastPatch = SysUpdConstants.INTERFACE_GETLATESTPATCH + VersionManager.getInstance().getVersionType();
            latestPatch = SysUpdUtils.executeInterface(SysUpdUtils.getServerUrl() + lastPatch);
        }
        return latestPatch;
    }

    /**
     * get latest patch config info
     * 
     * @return
     */
    public String getLatestPatchConfig() {

        if (latestPatchConfig == null || latestPatchConfig.isEmpty()) {
            String lastPatchConfig = SysUpdConstants.INTERFACE_GETLATESTPATCHCONFIG + VersionManager.getInstance().getVersionType();
            latestPatchConfig = SysUpdUtils.executeInterface(SysUpdUtils.getServerUrl() + lastPatchConfig);
        }
        return latestPatchConfig;
    }

    /**
     * get local version
     * 
     * @return
     */
    public String getLocalVersion() {

        // Returns null when the file is missing or unreadable. localVersion is updated only when
        // the file loads.
        Properties property = SysUpdUtils.getProperties(SysUpdConstants.PATH_LOCALVERSION);
        if (property == null) {
            return null;
        }
        String version = property.getProperty("vesion");
        localVersion = version.trim();
        return localVersion;
    }

    /**
     * get local patch
     * 
     * @return
     */
    public String getLocalPatch() {

        Properties property = SysUpdUtils.getProperties(SysUpdConstants.PATH_LOCALPATCH);
        if (property == null) {
            return null;
        }
        String patch = property.getProperty("patch");
        lcoalPatch = patch.trim();
        return lcoalPatch;
    }

    /**
     * return code 1 success,-1 error
     * 
     * @return
     */
    public int getReturnCode() {

        return returnCode;
    }

    /**
     * return error info
     * 
     * @return
     */
    public String getReturnMsg() {

        return returnMsg;
    }

}
