/*
 * Runs a background thread that checks the server for a newer patch every five minutes, after a
 * ten-second start delay, and downloads it when the local major version matches the server's. Each
 * cycle, loadSysInfoFromServer fills latestVersion, latestPatch and latestPatchConfig.
 * checkNeedDownloadPatch compares those fields with the local values from VersionManageService.
 * downloadPatch then uses latestPatchConfig to fetch the patch config XML, picks a URL from it and
 * streams the patch into the local patch directory. These fields carry state between the steps, so
 * downloadPatch works on whatever the last successful load stored.
 */
package com.dordenia.framework.sysupd.download;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sysupd.SysUpdConstants;
import com.dordenia.framework.sysupd.SysUpdUtils;
import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * 检查补丁 并下载补丁
 */
public class PatchCheckAndDownloadThread extends Thread {

    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * Pause between two check cycles: 5 × 60 × 1000 = 300000 ms, or five minutes.
     */
    private long sleepTime = 5 * 60 * 1000;
    /**
     * These three are overwritten on every successful load; because optString is used, a key
     * missing from the server reply becomes "" rather than null.
     */
    private String latestVersion;
    private String latestPatch;
    private String latestPatchConfig;
    private VersionManageService versionManageService;
    /**
     * Parsed patch config from the latest downloadPatch call; it supplies the update type, package
     * type and URL list used to choose downloadUrl.
     */
    private ConfigData config;
    private String downloadUrl;
    private String downloadFilename;
    private HttpClient client;

    public PatchCheckAndDownloadThread() {
        this.setName("PatchCheckAndDownloadThread");
        this.versionManageService = VersionManageService.getInstance();
        client = NetWorkManager.getDefaultHttpClient();
    }

    @Override
    public void run() {
        try {
            // Waits ten seconds before the first check. An interrupt here, or any Throwable
            // escaping mainLoop, is logged and ends the thread for good.
            Thread.sleep(10 * 1000);
            this.mainLoop();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Never returns. Each cycle catches every Throwable, so one failed check or download does not
     * stop later cycles.
     */
    private void mainLoop() {
        while (true) {
            try {
                boolean needDownloadPatch = false;
                boolean loadRet = this.loadSysInfoFromServer();
                if (loadRet) {
                    // The check runs only after a load succeeds in this cycle, so it never
                    // compares against fields from a failed parse.
                    needDownloadPatch = this.checkNeedDownloadPatch();
                } else {
                    logger.error("load sysinfo from server failed");
                }
                logger.info("check need download patch : " + needDownloadPatch);
                if (needDownloadPatch) {
                    this.downloadPatch();
                }
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
            try {
                // An interrupt during this sleep is swallowed and the loop simply starts the next
                // cycle.
                Thread.sleep(sleepTime);
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Returns false when the server gives no text or the text is not a JSON object; in both cases
     * the fields keep their previous values.
     */
    private boolean loadSysInfoFromServer() {
        String sysInfo = SysUpdUtils.getSysInfoFromServer();
        if (sysInfo == null) {
            return false;
        }
        // parse to latestversioninfo
        try {
            JSONObject obj = new JSONObject(sysInfo);
            latestVersion = obj.optString("lversion");
            latestPatch = obj.optString("lpatch");
            latestPatchConfig = obj.optString("lpatconfig");
            return true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Decides only on patches. If compareCode says the major versions differ, or the server lists
     * no patch, the result is false. With equal versions, a server patch and no local patch, the
     * result is true. Otherwise the result is true only when compareCode(localPatch, latestPatch)
     * returns a negative number.
     */
    private boolean checkNeedDownloadPatch() {
        boolean needDownloadPatch = false;
        String localVer = versionManageService.getVersion();
        String localPatch = versionManageService.getPatch();
        // latestVersion cannot be null here, because it is only set through optString during a
        // successful load.
        if (localVer == null || localVer.isEmpty() || latestVersion.isEmpty()) {
            logger.error("some version is null : " + localVer + " " + latestVersion);
            return needDownloadPatch;
        }
        //比对大版本
        int verCompare = SysUpdUtils.compareCode(localVer, latestVersion);
        if (verCompare == 0) {
            if (latestPatch != null && !latestPatch.isEmpty()) {
                if (localPatch == null || localPatch.isEmpty()) {
                    logger.info("local patch is null");
                    needDownloadPatch = true;
                } else {
                    int compareRet = SysUpdUtils.compareCode(localPatch, latestPatch);
                    logger.info("compare " + localPatch + " " + latestPatch + " " + compareRet);
                    if (compareRet < 0) {
                        needDownloadPatch = true;
                    }
                }
            } else {
                logger.info("latest patch is null");
            }
        } else {
            logger.info("versions are not equals : " + localVer + " " + latestVersion);
        }
        return needDownloadPatch;
    }

    /**
     * Does nothing if no config path was loaded or the config cannot be fetched. The patch is
     * written as name.tmp and renamed to its final name only after the whole body is stored, so a
     * file with the final name means a finished download. A .lock file is then created next to it.
     */
    public void downloadPatch() {
        //下载补丁配置文件
        if (latestPatchConfig == null || latestPatchConfig.isEmpty()) {
            logger.error("latest patch config is null : " + latestPatchConfig);
            return;
        }

        String configStr = SysUpdUtils.getLatestPatchConfigFromServer(latestPatchConfig);
        if (configStr == null || configStr.isEmpty()) {
            logger.error("get latest patch config from server failed : " + configStr);
            return;
        }

        File patchDir = new File(SysUpdConstants.DIR_LOCALPATCH);
        if (!patchDir.exists()) {
            boolean mkRet = patchDir.mkdirs();
            logger.info("mk patch download dir : " + mkRet);
        }
        String filename;
        try {
            // Keeps the last path segment, so a path ending in "/patch/cfg.xml" gives "cfg.xml". A
            // path with no slash gives lastIndexOf -1 + 1 = 0, which keeps the whole string.
            filename = latestPatchConfig.substring(latestPatchConfig.lastIndexOf("/") + 1, latestPatchConfig.length());
            //保存补丁配置文件并读取
            OFileTool.createFile(configStr.getBytes("UTF-8"), SysUpdConstants.DIR_LOCALPATCH, filename);
            config = SysUpdUtils.readConfigXml(SysUpdConstants.DIR_LOCALPATCH + File.separator + filename);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return;
        }

        downloadUrl = getDownloadUrl(config.getDlurls(), config.getUpdateType(), config.getPackageType());
        // Same last-segment rule as the config filename; the patch and its .tmp file are named
        // after the URL's final segment.
        downloadFilename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        //检查文件是否已经下载过，
        File downfile = new File(SysUpdConstants.DIR_LOCALPATCH + File.separator + downloadFilename);
        // A finished patch with this name is treated as already downloaded, so the method returns
        // before making any network call.
        if (downfile.exists()) {
            logger.info("downfile exists");
            return;
        }
        //下载到临时文件
        String tmpFilename = downloadFilename.concat(".tmp");
        File tmpfile = new File(SysUpdConstants.DIR_LOCALPATCH + File.separator + tmpFilename);
        // Clears any leftover partial file from an earlier interrupted attempt before writing
        // again.
        if (tmpfile.exists()) {
            tmpfile.delete();
        }
        try {
            //补丁的下载地址
            GetMethod method = new GetMethod(downloadUrl);
            //从服务器中获取补丁
            client.executeMethod(method);
            if (method.getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = method.getResponseBodyAsStream();
                boolean ret = writeToFile(tmpfile, inputStream);
                if (ret) {
                    logger.info("download patch success : " + downfile.getName());
                    //下载成功 重命名
                    if (!tmpfile.renameTo(downfile)) {
                        logger.error("rename patch file failed : " + downfile.getName());
                        return;
                    }
                    // The lock name is getFileNameWithoutExt(downloadFilename) followed by
                    // ".lock", in the same patch directory.
                    String lockFilename = SysUpdConstants.DIR_LOCALPATCH
                            + File.separator + SysUpdUtils.getFileNameWithoutExt(downloadFilename) + ".lock";
                    File lockfile = new File(lockFilename);
                    try {
                        // A failure to create the lock file is only logged; the renamed patch file
                        // stays in place.
                        lockfile.createNewFile();
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                } else {
                    logger.error("download patch failed : " + downfile.getName());
                }
            } else {
                logger.error("download patch from server failed : " + method.getStatusCode() + " " + method.getStatusText());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Copies the stream in 8 KB chunks and closes both streams whatever happens. It returns true
     * only if every read, write and the flush finish without an exception; errors while closing
     * are logged but do not change the result.
     */
    private boolean writeToFile(File file, InputStream is) {
        boolean dlRet = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] b = new byte[8192];
            int len;
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            fos.flush();
            dlRet = true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return dlRet;
    }

    /**
     * Returns the URL of the first entry, in list order, whose package type and update type both
     * equal the arguments, or null when none match.
     */
    private String getDownloadUrl(List<Dlurl> dlurls, UpdateType updateType, PackageType packType) {
        for (int i = 0; i < dlurls.size(); i++) {
            if (dlurls.get(i).getPackageType().equals(packType) && dlurls.get(i).getUpdateType().equals(updateType)) {
                return dlurls.get(i).getUrl();
            }
        }
        return null;
    }
}
