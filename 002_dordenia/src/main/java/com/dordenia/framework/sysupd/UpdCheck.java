/*
 * Runs the startup update check step by step and records the outcome of each step in returnCode
 * and returnMsg for the caller to read. checkInternet, loadSysInfoFromServer and
 * needInstallVersion are meant to run in that order. The server info step fills the latest
 * version, upgrade, patch and config values that needInstallVersion and the getters read. Creating
 * the first instance also starts a background patch check thread shared by all later instances.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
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
   * Static, so the patch thread is created and started once, however many UpdCheck objects are
   * made.
   */
  private static PatchCheckAndDownloadThread patchCheckAndDownloadThread;
  
  /**
   * 构造方法 定期检查补丁
   */
  public UpdCheck(){
    if(patchCheckAndDownloadThread == null){
      patchCheckAndDownloadThread = new PatchCheckAndDownloadThread();
      patchCheckAndDownloadThread.start();
    }
  }
  
  /**
   * 检测-启动的时候是否需要检测更新。
   */
  public boolean needCheckUpdateWhenStart() {
    return true;
  }

  /**
   * 先检测网络是否存在
   */
  public boolean checkInternet() {
    // Each step first resets the outcome to success, so returnCode and returnMsg describe only the
    // latest step.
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
   * server当前环境信息
   */
  public boolean loadSysInfoFromServer() {
    returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
    returnMsg = "";

    String sysInfo = SysUpdUtils.getSysInfoFromServer();
    // null means the request failed or returned a status other than 200.
    if (sysInfo == null) {
      returnCode = SysUpdConstants.RETURNCODE_ERROR;
      returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
      return false;
    }
    try {
      // The response is a JSON object whose lversion, lupgrade, lverconfig, lpatch and lpatconfig
      // fields fill the matching latest values. Unparseable text is reported as a system info
      // error.
      JSONObject obj = new JSONObject(sysInfo);
      latestVersion = obj.optString("lversion");
      latestUpgrade = obj.optString("lupgrade");
      latestVersionConfig = obj.optString("lverconfig");
      latestPatch = obj.optString("lpatch");
      latestPatchConfig = obj.optString("lpatconfig");
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      returnCode = SysUpdConstants.RETURNCODE_ERROR;
      returnMsg = adapter.getGlobalString("Launch_SysUpd_SysInfo_Error");
      return false;
    }

    return true;
  }

  public boolean needInstallVersion() {
    returnCode = SysUpdConstants.RETURNCODE_SUCCESS;
    returnMsg = "";
    latestVersion = getLatestVersion();
    if (latestVersion == null || latestVersion.isEmpty()) {
      returnCode = SysUpdConstants.RETURNCODE_ERROR;
      returnMsg = adapter.getGlobalString("Launch_SysUpd_Server_Error");
      return false;
    }

    String localVersion = getLocalVersion();
    if (localVersion == null || localVersion.isEmpty()) {
      returnCode = SysUpdConstants.RETURNCODE_ERROR;
      returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_CheckLocalError");
      return false;
    }

    // Only a strictly newer server version requires an install. Example: latest "2020.1.2" against
    // local "2019.12.31" compares 202001020000000000 with 201912310000000000, so this returns
    // true. An unparseable code yields -1 and false, while returnCode stays at success.
    int compareVersion = SysUpdUtils.compareCode(latestVersion, localVersion);
    logger.info("compare version : latest " + latestVersion + " local " + localVersion);
    if (compareVersion > 0) {
      return true;
    } else {
      return false;
    }
  }

  public String getLatestVersion() {
    return latestVersion;
  }

  public String getLatestVersionConfig() {
    return latestVersionConfig;
  }

  public String getLatestPatch() {
    return latestPatch;
  }

  public String getLatestPatchConfig() {
    return latestPatchConfig;
  }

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
    return returnCode;
  }

  public String getReturnMsg() {
    return returnMsg;
  }

  public String getLatestUpgrade() {
    return latestUpgrade;
  }
}
