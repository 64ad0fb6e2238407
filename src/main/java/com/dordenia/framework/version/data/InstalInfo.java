/*
 * Holds one install record: a name with a getter and a setter, and an install time that can be set
 * but not read here.
 */
package com.dordenia.framework.version.data;

import java.util.Date;

/**
 * <p>
 * Description: [安装记录(fw.install)]
 * </p>
 */
public class InstalInfo {

	private String name;

	private Date installTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInstallTime(Date installTime) {
		this.installTime = installTime;
	}
}
