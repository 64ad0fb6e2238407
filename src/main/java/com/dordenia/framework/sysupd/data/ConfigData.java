/*
 * Holds the settings for one update: how it is applied, whether the package is full or partial,
 * the download URLs, the paths to delete, the update version code and whether sysupd must exit. It
 * is a plain bean with no checks, so any reference field stays null until set.
 */
package com.dordenia.framework.sysupd.data;

import java.util.List;

public class ConfigData {

    private UpdateType updateType;

    private PackageType packageType;

    private List<Dlurl> dlurls;

    private boolean needExit;//是否需要退出sysupd

    private List<String> delpaths;

    private String code;//更新升级版本号

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Dlurl> getDlurls() {
        return dlurls;
    }

    public void setDlurls(List<Dlurl> dlurls) {
        this.dlurls = dlurls;
    }

    public boolean isNeedExit() {
        return needExit;
    }

    public void setNeedExit(boolean needExit) {
        this.needExit = needExit;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public List<String> getDelpaths() {
        return delpaths;
    }

    public void setDelpaths(List<String> delpaths) {
        this.delpaths = delpaths;
    }
}
