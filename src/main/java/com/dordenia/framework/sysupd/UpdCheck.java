/*
 * Runs the update check as a series of steps: checkInternet, loadSysInfoFromServer, then
 * needInstallVersion. Each step first resets returnCode to success and returnMsg to "", then on
 * failure sets the error code and a localized message and returns false, so callers read
 * getReturnCode and getReturnMsg right after the step they just called. loadSysInfoFromServer
 * fills the latest* fields from the server's JSON. needInstallVersion reads latestVersion, so it
 * reports a server error unless loading ran first. Constructing any instance also starts one
 * shared patch check and download thread.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sysupd.download.PatchCheckAndDownloadThread;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class UpdCheck {

    private Logger logger = OriLog.getLogger(UpdCheck.class);

    private String latestVersion;

    private String latestUpgrade;

    private String latestVersionConfig;

    private String latestPatch;

    private String latestPatchConfig;

    private int returnCode;

    private String returnMsg;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Static, so the thread is shared by all instances and only the first construction starts it.
     */
    private static PatchCheckAndDownloadThread patchCheckAndDownloadThread;

    public UpdCheck() {
        if (patchCheckAndDownloadThread == null) {
            patchCheckAndDownloadThread = new PatchCheckAndDownloadThread();
            patchCheckAndDownloadThread.start();
        }
    }

    public boolean needCheckUpdateWhenStart() {
        return true;
    }

    public boolean checkInternet() {
        // Resetting here keeps an error from an earlier step from showing after this one succeeds.
        this.returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        this.returnMsg = "";
        boolean net = NetWorkManager.isInternetReachable();
        if (!net) {
            this.returnCode = SysUpdConstants.RETURNCODE_ERROR;
            this.returnMsg = this.adapter.getGlobalString("Launch_Broken_Network_And_Try_To_Connect_First");
            return false;
        }
        return true;
    }

    public boolean loadSysInfoFromServer() {
        this.returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        this.returnMsg = "";
        String sysInfo = SysUpdUtils.getSysInfoFromServer();
        // A null reply means nothing usable came back from the server.
        if (sysInfo == null) {
            this.returnCode = SysUpdConstants.RETURNCODE_ERROR;
            this.returnMsg = this.adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }
        try {
            // Each field keeps whatever optString returns for its key. A parse failure lands in
            // the catch and leaves the fields as they were.
            JSONObject obj = new JSONObject(sysInfo);
            this.latestVersion = obj.optString("lversion");
            this.latestUpgrade = obj.optString("lupgrade");
            this.latestVersionConfig = obj.optString("lverconfig");
            this.latestPatch = obj.optString("lpatch");
            this.latestPatchConfig = obj.optString("lpatconfig");
            return true;
        } catch (Exception ex) {
            this.logger.error(OriLog.logStack(ex));
            this.returnCode = SysUpdConstants.RETURNCODE_ERROR;
            this.returnMsg = this.adapter.getGlobalString("Launch_SysUpd_SysInfo_Error");
            return false;
        }
    }

    public boolean needInstallVersion() {
        this.returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
        this.returnMsg = "";

        this.latestVersion = getLatestVersion();
        // Null or empty means no server data has been loaded, so this is reported as a server
        // error.
        if (this.latestVersion == null || this.latestVersion.isEmpty()) {
            this.returnCode = SysUpdConstants.RETURNCODE_ERROR;
            this.returnMsg = this.adapter.getGlobalString("Launch_SysUpd_Server_Error");
            return false;
        }

        String localVersion = getLocalVersion();
        if (localVersion == null || localVersion.isEmpty()) {
            this.returnCode = SysUpdConstants.RETURNCODE_ERROR;
            this.returnMsg = this.adapter.getGlobalString("Launch_SysUpd_Tip_CheckLocalError");
            return false;
        }

        // Only a positive result, meaning the server copy is newer, requires an install.
        int compareVersion = SysUpdUtils.compareCode(this.latestVersion, localVersion);

        logger.info("compare version : latest " + latestVersion + " local " + localVersion);

        // Not newer returns false yet keeps the success code, which is how a caller tells "no
        // update" apart from a failed check.
        if (compareVersion <= 0) {
            return false;
        }
        return true;
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public String getLatestVersionConfig() {
        return this.latestVersionConfig;
    }

    public String getLatestPatch() {
        return this.latestPatch;
    }

    public String getLatestPatchConfig() {
        return this.latestPatchConfig;
    }

    /**
     * Local values are read fresh from VersionManageService on each call rather than stored in
     * this object.
     */
    public String getLocalVersion() {
        return VersionManageService.getInstance().getVersion();
    }

    public String getLocalUpgrade() {
        return VersionManageService.getInstance().getUpgrade();
    }

    public String getLocalPatch() {
        return VersionManageService.getInstance().getPatch();
    }

    public int getReturnCode() {
        return this.returnCode;
    }

    public String getReturnMsg() {
        return this.returnMsg;
    }

    public String getLatestUpgrade() {
        return this.latestUpgrade;
    }

}
