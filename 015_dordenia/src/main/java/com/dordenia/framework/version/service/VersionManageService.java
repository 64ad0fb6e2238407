/*
 * Passes version queries and install record calls straight through to one VersionManager, so the
 * manifest is read when this service is created.
 */
package com.dordenia.framework.version.service;

import com.dordenia.framework.version.manager.VersionManager;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 版本服务
 */
@SuppressWarnings("rawtypes")
public class VersionManageService {

	private Logger logger = OriLog.getLogger(VersionManageService.class);
	/**
	 * Created lazily by getInstance; the method is synchronized so concurrent first calls build
	 * only one.
	 */
	private static VersionManageService inst = null;
	private VersionManager versionManager;

	public static synchronized VersionManageService getInstance() {
		if (inst == null) {
			inst = new VersionManageService();
		}
		return inst;
	}

	/**
	 * Public, so code can also build extra instances beside the shared one, each reading the
	 * manifest again.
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

	public String getPatch() {
		return versionManager.getPatch();
	}

	/**
	 * 添加安装记录
	 * 
	 * @param code
	 */
	public void addInstall(String code) {
		versionManager.addInstall(code);
	}

	/**
	 * 检查该补丁是否已经被安装过
	 * 
	 * @param code
	 * @return
	 */
	public boolean checkInstalled(String code) {
		return versionManager.checkInstalled(code);
	}
}
