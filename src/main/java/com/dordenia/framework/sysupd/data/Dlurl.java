/*
 * One download entry of an update config: the URL text, plus the size, update type and package
 * type that SysUpdUtils.parseToConfigData reads from the element's attributes. Size stays the raw
 * attribute string, and any field may be null.
 */
package com.dordenia.framework.sysupd.data;

import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;

/**
 * <p>
 * Description: [更新包的下载地址]
 * </p>
 */
public class Dlurl {

	private String url;

	private String size;

	private PackageType packageType;

	private UpdateType updateType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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
}
