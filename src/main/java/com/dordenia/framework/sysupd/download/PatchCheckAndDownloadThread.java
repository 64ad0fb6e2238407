/*
 * Runs as a background thread that polls the update server for patches and downloads the newest
 * one into the local patch directory. Each round first calls loadSysInfoFromServer, which fills
 * the latestVersion, latestPatch and latestPatchConfig fields. checkNeedDownloadPatch then
 * compares those fields with the local version, and only after that does downloadPatch read
 * latestPatchConfig, so the three calls must run in that order. downloadPatch fetches and parses
 * the patch configuration, picks a URL by update and package type, and streams the file to a
 * temporary name before renaming it and adding a lock file. Failures in a round are logged, and
 * the loop tries again after the sleep.
 */
package com.dordenia.framework.sysupd.download;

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
 * 补丁管理类 : 定期去升级服务器检查是否有补丁更新
 */
public class PatchCheckAndDownloadThread extends Thread {

    private Logger            logger             = OriLog.getLogger(getClass());

    // 每5分钟检查一次升级服务器是否有补丁更新
    private long              sleepTime          = 1000 * 60 * 5;

    /**
     * These three fields are overwritten by each successful loadSysInfoFromServer and read later
     * in the same round; a failed load leaves the previous round's values in place.
     */
    private String            latestVersion;                                                // 最新版本号
    private String            latestPatch;                                                  // 最新补丁版本号
    private String            latestPatchConfig;

    private VersionManageService   versionManageService = VersionManageService.getInstance();

    /**
     * config, downloadUrl and downloadFilename are set by downloadPatch and kept between rounds.
     */
    private ConfigData        config;

    private String            downloadUrl;
    private String            downloadFilename;

    private HttpClient        client             = new HttpClient();

    @Override
    public void run() {
        try {
            // Waits 10 seconds (10 * 1000 ms) before the first check. A Throwable raised here, or
            // one that escapes mainLoop, is logged and ends the thread.
            Thread.sleep(10 * 1000);
            mainLoop();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 核心主程序入口
     */
    private void mainLoop() {
        // Never exits on its own; each round's Throwable is caught, so one failed check does not
        // stop later rounds.
        while (true) {
            try {
                boolean needDownloadPatch = false;
                boolean loadRet = loadSysInfoFromServer();
                if (loadRet) {
                    needDownloadPatch = checkNeedDownloadPatch();
                } else {
                    logger.error("load sysinfo from server failed");
                }
                logger.info("check need download patch : " + needDownloadPatch);
                if (needDownloadPatch) {
                    downloadPatch();
                }
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }

            // sleep
            try {
                // sleepTime is 1000 * 60 * 5 = 300000 ms, so each round starts about five minutes
                // after the previous one ends. An interrupt is logged and the loop carries on.
                Thread.sleep(this.sleepTime);
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 去更新服务器去获取最新的系统版本
     */
    private boolean loadSysInfoFromServer() {
        // A null reply counts as a failed load and leaves the fields unchanged.
        String sysInfo = SysUpdUtils.getSysInfoFromServer();
        if (sysInfo == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(sysInfo);
            // optString turns missing keys into empty strings, and the later checks treat those as
            // absent.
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
     * 判定最新补丁包是否需要下载
     */
    private boolean checkNeedDownloadPatch() {
        boolean needDownloadPatch = false;
        // 本地系统版本
        String localVer = versionManageService.getVersion();
        // 本地补丁版本
        String localPatch = versionManageService.getPatch();
            // A download is wanted only when the local version equals the server's latest version
            // and the server names a latest patch. In that case, either an empty local patch or a
            // negative compareCode result (local patch against latest) triggers the download. A
            // version mismatch never leads to a download here.
            if (localVer != null && !localVer.isEmpty() && !latestVersion.isEmpty()) {
                if (localVer.equals(latestVersion)) {
                    if (latestPatch != null && !latestPatch.isEmpty()) {
                        if (localPatch != null && !localPatch.isEmpty()) {
                            int compareRet = SysUpdUtils.compareCode(localPatch, latestPatch);
                            logger.info("compare " + localPatch + " " + latestPatch + " " + compareRet);
                            if (compareRet < 0) {
                                needDownloadPatch = true;
                            }
                        } else {
                            logger.info("local patch is null");
                            needDownloadPatch = true;
                        }
                    } else {
                        logger.info("latest patch is null");
                    }
                } else {
                    logger.info("versions are not equals : " + localVer + " " + latestVersion);
                }
            } else {
                logger.error("some version is null : " + localVer + " " + latestVersion);
            }
        return needDownloadPatch;
    }

    /**
     * 下载补丁包
     */
    public void downloadPatch() {
        if (latestPatchConfig == null || latestPatchConfig.isEmpty()) {
            logger.error("latest patch config is null : " + latestPatchConfig);
            return;
        }

        // 从服务器下载配置文件内容
        String configStr = SysUpdUtils.getLatestPatchConfigFromServer(latestPatchConfig);
        if (configStr == null || configStr.isEmpty()) {
            logger.error("get latest patch config from server failed : " + configStr);
            return;
        }

        File patchDir = new File(SysUpdConstants.DIR_LOCALPATCH);
        // 创建本地补丁存储目录
        if (!patchDir.exists()) {
            boolean mkRet = patchDir.mkdirs();
            logger.info("mk patch download dir : " + mkRet);
        }
        // 将补丁配置信息写到本地补丁存储目录
        try {
            // Keeps the text after the last slash, so a/b/patch.xml gives patch.xml. With no
            // slash, lastIndexOf returns -1 and the whole string is kept.
            String filename = latestPatchConfig.substring(latestPatchConfig.lastIndexOf("/") + 1, latestPatchConfig.length());
            // The configuration is written to disk first because readConfigXml parses it from that
            // file path.
            OFileTool.createFile(configStr.getBytes("UTF-8"), SysUpdConstants.DIR_LOCALPATCH, filename);
            // 解析补丁配置信息
            config = SysUpdUtils.readConfigXml(SysUpdConstants.DIR_LOCALPATCH + File.separator + filename);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return;
        }
        if (config == null) {
            return;
        }

        // 按更新类型和包类型从补丁配置中选出下载地址
        downloadUrl = getDownloadUrl(config.getDlurls(), config.getUpdateType(), config.getPackageType());
        // getDownloadUrl returns null when no entry matches both the update type and the package
        // type of the configuration, which ends this round.
        if (downloadUrl == null) {
            logger.error("no download url for update type and package type in patch config");
            return;
        }
        // 下载地址中的文件名
        downloadFilename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        // 需要下载的补丁文件的全路径名
        File downfile = new File(SysUpdConstants.DIR_LOCALPATCH + File.separator + downloadFilename);
        // An existing final file means an earlier round already finished this download, so nothing
        // is fetched again.
        if (downfile.exists()) { // 需要下载的补丁文件已经存在
            logger.info("downfile exists");
            return;
        }

        // 需要下载的补丁文件暂存名
        String tmpFilename = downloadFilename.concat(".tmp");
        File tmpfile = new File(SysUpdConstants.DIR_LOCALPATCH + File.separator + tmpFilename);
        if (tmpfile.exists()) { // 需要下载的补丁文件暂存已经存在,则删除之
            tmpfile.delete();
        }

        // 下载补丁文件
        GetMethod method = null;
        try {
            method = new GetMethod(downloadUrl);
            client.executeMethod(method);
            // Only status 200 is written to disk; any other status is logged with its text.
            if (method.getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = method.getResponseBodyAsStream();
                boolean ret = writeToFile(tmpfile, inputStream);
                if (ret == true) {
                    // 改名为真正的下载补丁包文件名
                    if (!tmpfile.renameTo(downfile)) {
                        logger.error("rename patch file failed : " + downfile.getName());
                        return;
                    }
                    logger.info("download patch success : " + downfile.getName());
                    // 创建对应的锁文件
                    String lockFilename = SysUpdConstants.DIR_LOCALPATCH + File.separator
                            + SysUpdUtils.getFileNameWithoutExt(downloadFilename) + ".lock";
                    // The lock file is named from getFileNameWithoutExt(downloadFilename) plus
                    // .lock and created in the same directory after the rename; a failure to
                    // create it is only logged.
                    File lockfile = new File(lockFilename);
                    try {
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
        } finally {
            // Releasing the connection in finally returns it to the client on every path,
            // including the early return after a failed rename.
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Copies the stream to the file in 8192-byte chunks and returns true only when the whole copy
     * and the flush succeed. Both streams are closed in every case, and errors are logged rather
     * than thrown.
     */
    private boolean writeToFile(File file, InputStream inputStream) {
        boolean dlRet = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            dlRet = true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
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
     * Returns the URL of the first entry whose package type and update type both equal the given
     * ones, or null when none match or the list is empty.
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
