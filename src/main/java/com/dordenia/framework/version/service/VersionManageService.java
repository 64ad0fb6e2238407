/*
 * Exposes the version details and install-record operations of one VersionManager through a lazily
 * created shared instance, forwarding each call unchanged. getInstance is synchronized, so
 * concurrent first calls create only one instance.
 */
package com.dordenia.framework.version.service;

import com.dordenia.framework.version.manager.VersionManager;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class VersionManageService {
	private Logger logger = OriLog.getLogger(VersionManageService.class);

	private static VersionManageService inst = null;

	private VersionManager versionManager;

	public static synchronized VersionManageService getInstance() {
		if (inst == null) {
			inst = new VersionManageService();
		}
		return inst;
	}

	/**
	 * Because the constructor is public, code can also create separate instances, and each one
	 * rereads the manifest through its own VersionManager.
	 */
	public VersionManageService() {
		versionManager = new VersionManager();
	}

	public String getBuild() {
		return versionManager.getBuild();
	}

	public String getEdition() {
		return versionManager.getEdition();
	}

	public String getDate() {
		return versionManager.getDate();
	}

	public String getLanguage() {
		return versionManager.getLanguage();
	}

	public String getVersion() {
		return versionManager.getVersion();
	}

	public String getUpgrade() {
		return versionManager.getUpgrade();
	}

	public String getPatch() {
		return versionManager.getPatch();
	}

	public void addInstall(String code) {
		versionManager.addInstall(code);
	}

	public boolean checkInstalled(String code) {
		return versionManager.checkInstalled(code);
	}

}
