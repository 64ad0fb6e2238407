/*
 * Runs a background thread that waits 20 seconds, then polls the server every five minutes for the
 * latest version, patch number and patch-config path, and caches them in fields that the check
 * methods read. Each cycle can compare versions, record a newer one in a stored parameter and
 * announce it through the message center. It then checks whether the local patch is behind on the
 * same version. When it is, downloadPatch fetches and saves the patch config and picks a URL
 * matching its update and package types. It streams the package to a .tmp file, renames it into
 * place and creates a matching .lock file.
 */
package com.dordenia.framework.sysupd.download;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.framework.sysupd.util.SysUpdConstants;
import com.dordenia.framework.sysupd.util.SysUpdUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class UpdateCheckAndDownloadThread extends Thread{

	private Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * Pause between poll cycles in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	private long sleepTime = 5 * 60 * 1000;

	/**
	 * Latest version, patch and patch-config path from the server's last reply; each successful
	 * load overwrites them, and the check and download methods read them.
	 */
	private String latestVersion;
	private String latestPatch;
	private String latestPatchConfig;

	private VersionManageService versionManageService;

	/**
	 * Patch config parsed by the most recent downloadPatch run; downloadUrl and downloadFilename
	 * below are derived from it.
	 */
	private ConfigData config;
	

	private String downloadUrl;
	private String downloadFilename;

	private HttpClient client;

	// 版本检查开关，true表示启用版本检查，false表示关闭版本检查
	private boolean versionCheckEnabled = false;

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Names the thread and takes the shared version service and HTTP client; no network work
	 * happens until the thread is started.
	 */
	public UpdateCheckAndDownloadThread() {
		this.setName("UpdateCheckAndDownloadThread");
		versionManageService = VersionManageService.getInstance();
		client = NetWorkManager.getDefaultHttpClient();
	}

	@Override
	public void run() {
		try {
			// Any Throwable escaping here is logged and ends the thread, which is why mainLoop
			// catches errors for each cycle itself.
			Thread.sleep(20 * 1000);
			mainLoop();
		} catch (Throwable e) {
			logger.error(OriLog.logStack(e));
		}
	}

	private void mainLoop() {
		// Loops forever: a failure in one cycle is logged and the next cycle still runs after
		// sleepTime, and an interrupted sleep is ignored rather than ending the loop.
		while (true) {
			try {
				boolean loadRet = loadSysInfoFromServer();
				if (!loadRet) {
					logger.error("load sysinfo from server failed");
				} else {
					// Version notification runs only when enabled through
					// setVersionUpdAutoCheckEnabled, while the patch check runs after every
					// successful load.
					if (versionCheckEnabled) {
						checkNewVersion();
					}
					checkNewPatch();
				}
			} catch (Throwable e1) {
				logger.error(OriLog.logStack(e1));
			}
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keeps the newest announced version under the NewVersionNotify parameter so a version is
	 * announced once. With no stored value it stores latestVersion and notifies. Otherwise it
	 * updates and notifies only when compareCode ranks latestVersion above the stored one, so a
	 * server still reporting the stored version sends nothing.
	 */
	private void checkNewVersion() throws JSONException {
		boolean hasNewVersion = checkHasNewVersion();
		logger.info("check has new version : " + hasNewVersion);
		if (hasNewVersion) {
			ParamConfig paramConfig = ParamConfigService.getInstance()
					.getParamConfig("NewVersionNotify");
			if (paramConfig == null) {
				JSONObject obj = new JSONObject();
				obj.put("newversion", latestVersion);
				ParamConfigService.getInstance().addParamConfigValue(
						"NewVersionNotify", obj.toString());
				notifyMsgCenter(latestVersion);
			} else {
				JSONObject obj = new JSONObject(paramConfig.getValue());
				String newVersion = obj.getString("newversion");

				int compareVersion = SysUpdUtils.compareCode(latestVersion,
						newVersion);
				if (compareVersion > 0) {
					obj.put("newversion", latestVersion);
					ParamConfigService.getInstance().updateParamConfigValue(
							"NewVersionNotify", obj.toString());
					notifyMsgCenter(latestVersion);
				}
			}
		}
	}

	/**
	 * Deletes any earlier message with the same fixed id before sending, so a repeated
	 * announcement replaces the previous one instead of adding another. The new message carries a
	 * command for the OriSetting app's checkNewVersion action; failures are only logged.
	 */
	private void notifyMsgCenter(String newVersion) {
		try {
			List<Message> queryMessageList = MessageCenter.getInstance()
					.queryMessage("id='63bcd66af1b9a120a354e70f'");
			if (queryMessageList != null && !queryMessageList.isEmpty()) {
				MessageCenter.getInstance().deleteMessageById(
						"63bcd66af1b9a120a354e70f", true);
			}
			Message message = new Message();
			message.setId("63bcd66af1b9a120a354e70f");
			message.setSource("UpdateCheckAndDownload");
			message.setTitle(adapterUtil
					.getGlobalString("SysUpd_New_Version_Msg_Title"));
			// The localized content template is formatted with the version string as its single
			// argument.
			String content = String.format(
					adapterUtil.getGlobalString("SysUpd_New_Version_Msg_Content"),
					newVersion);
			message.setContent(content);
			message.setDestination("System");
			message.setModuleId("System");
			message.setDataType(0);
			message.setBizType(5);
			message.setGroupId(5);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(Boolean.FALSE);
			command.put("params", params);
			command.put("appname", "OriSetting");
			command.put("action", "checkNewVersion");
			command.put("openflag", false);
			message.setCommand(command.toString());
			
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(e));
		}
	}

	private void checkNewPatch() {
		boolean needDownloadPatch = checkNeedDownloadPatch();
		logger.info("check need download patch : " + needDownloadPatch);
		if (needDownloadPatch) {
			downloadPatch();
		}
	}

	/**
	 * Returns false when the server gives no reply or the reply does not parse as JSON; in either
	 * case the three latest* fields keep their previous values, and mainLoop skips the checks.
	 */
	private boolean loadSysInfoFromServer() {
		String sysInfo = SysUpdUtils.getSysInfoFromServer();
		if (sysInfo == null) {
			return false;
		}

		try {
			JSONObject obj = new JSONObject(sysInfo);
			latestVersion = obj.optString("lversion");
			latestPatch = obj.optString("lpatch");
			latestPatchConfig = obj.optString("lpatconfig");

			return true;
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}

		return false;
	}

	// 判断是否有新版本
	private boolean checkHasNewVersion() {
		// True only when both versions are non-empty and compareCode ranks the server's version
		// above the local one.
		if (latestVersion == null || latestVersion.isEmpty()) {
			return false;
		}

		String localVersion = versionManageService.getVersion();
		if (localVersion == null || localVersion.isEmpty()) {
			return false;
		}

		int compareVersion = SysUpdUtils.compareCode(latestVersion,
				localVersion);
		if (compareVersion > 0) {
			return true;
		}

		return false;
	}

	// 判断本地版本是否要升级补丁包
	private boolean checkNeedDownloadPatch() {
		// Patches apply only within the same version, so differing local and latest versions leave
		// the result false. With equal versions, an empty server patch gives false, an empty local
		// patch gives true, and otherwise a negative compareCode of the local against the latest
		// patch gives true.
		boolean needDownloadPatch = false;

		// 获取本地版本号和补丁号
		String localVer = versionManageService.getVersion();
		String localPatch = versionManageService.getPatch();

		if (localVer == null || localVer.isEmpty() || latestVersion.isEmpty()) {
			logger.error("some version is null : " + localVer + " "
					+ latestVersion);
			return false;
		}
		int verCompare = SysUpdUtils.compareCode(localVer, latestVersion);
		if (verCompare != 0) {
			// 版本不相等
			logger.info("versions are not equals : " + localVer + " "
					+ latestVersion);
		} else {
			if (latestPatch == null || latestPatch.isEmpty()) {
				logger.info("latest patch is null");
				return false;
			}
			if (localPatch == null || localPatch.isEmpty()) {
				logger.info("local patch is null");
				return true;
			}

			int compareRet = SysUpdUtils.compareCode(localPatch, latestPatch);
			logger.info("compare " + localPatch + " " + latestPatch + " "
					+ compareRet);
			if (compareRet < 0) {
				// 最新补丁号大于本地补丁号，需要下载最新补丁到本地
				needDownloadPatch = true;
			}
		}

		return needDownloadPatch;
	}

	// 下载补丁
	public void downloadPatch() {
		// 获取最新补丁的配置文件
		if (latestPatchConfig == null || latestPatchConfig.isEmpty()) {
			logger.error("latest patch config is null : " + latestPatchConfig);
			return;
		}
		// Fetches the patch config named by latestPatchConfig; an empty reply ends the run before
		// any directory or file is created.
		String configStr = SysUpdUtils
				.getLatestPatchConfigFromServer(latestPatchConfig);
		if (configStr == null || configStr.isEmpty()) {
			logger.error("get latest patch config from server failed : "
					+ configStr);
			return;
		}

		// 判断补丁配置文件目录
		File patchDir = new File(SysUpdConstants.DIR_LOCALPATCH);
		// A failed mkdirs is only logged; it then surfaces as an exception when the config file is
		// written.
		if (!patchDir.exists()) {
			boolean mkRet = patchDir.mkdirs();
			logger.info("mk patch download dir : " + mkRet);
		}

		// 存储配置文件并解析
		try {
			// Saves the config under the last segment of its server path, so a/b/patch.xml becomes
			// patch.xml in the patch directory, then parses it back from disk.
			String filename = latestPatchConfig.substring(
					latestPatchConfig.lastIndexOf("/") + 1,
					latestPatchConfig.length());
			OFileTool.createFile(configStr.getBytes("UTF-8"),
					SysUpdConstants.DIR_LOCALPATCH, filename);

			config = SysUpdUtils.readConfigXml(SysUpdConstants.DIR_LOCALPATCH
					+ File.separator + filename);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			return;
		}
		// A null parse result stops the run just as an exception does, and config stays null until
		// the next run.
		if (config == null) {
			return;
		}

		// 根据配置文件中的东西进行下载
		downloadUrl = getDownloadUrl(config.getDlurls(),
				config.getUpdateType(), config.getPackageType());
		// downloadUrl is null when no entry matches both the config's update type and its package
		// type.
		if (downloadUrl == null) {
			logger.error("no download url for update type and package type in patch config");
			return;
		}
		// The package name is the URL's last segment, so .../p/pkg.zip gives pkg.zip.
		downloadFilename = downloadUrl.substring(
				downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		// 1. 判断本地是否已经存在下载文件
		File downfile = new File(SysUpdConstants.DIR_LOCALPATCH + File.separator
				+ downloadFilename);
		// An existing file with the package name counts as already downloaded, so that name is
		// never fetched again.
		if (downfile.exists()) {
			logger.info("downfile exists");
			return;
		} else {
			// 如果不存在原包则下载文件
			// 临时文件路径
			String tmpFilename = downloadFilename.concat(".tmp");
			File tmpfile = new File(SysUpdConstants.DIR_LOCALPATCH
					+ File.separator + tmpFilename);
			if (tmpfile.exists()) {
				tmpfile.delete();
			}

			GetMethod method = null;
			try {
				method = new GetMethod(downloadUrl);
				client.executeMethod(method);
				// Only status 200 writes the body; any other status logs the code and text and
				// leaves no file.
				if (method.getStatusCode() == 200) {
					InputStream inputStream = method
							.getResponseBodyAsStream();
					boolean ret = writeToFile(tmpfile, inputStream);
					if (ret) {
						// 下载成功，改变文件名称
						if (!tmpfile.renameTo(downfile)) {
							logger.error("rename patch file failed : "
									+ downfile.getName());
							return;
						}
						logger.info("download patch success : "
								+ downfile.getName());

						// 生成锁文件
						String lockFilename = SysUpdConstants.DIR_LOCALPATCH
								+ File.separator
								+ SysUpdUtils
										.getFileNameWithoutExt(downloadFilename)
								+ ".lock";
						File lockfile = new File(lockFilename);
						try {
							lockfile.createNewFile();
						} catch (Exception e) {
							logger.error(OriLog.logStack(e));
						}
					} else {
						// 下载失败
						logger.error("download patch failed : "
								+ downfile.getName());
					}
				} else {
					// 下载失败
					logger.error("download patch from server failed : "
							+ method.getStatusCode() + " "
							+ method.getStatusText());
				}
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			} finally {
				if (method != null) {
					// Runs on every outcome, including the early return after a failed rename.
					method.releaseConnection();
				}
			}

		}
	}

	/**
	 * Copies the stream in 8192-byte chunks and returns true only when the copy and flush finish
	 * without an exception. It closes both streams itself, so the caller must not reuse the input
	 * stream.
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
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return dlRet;
	}

	/**
	 * 根据packagetype,updatetype得到下载位置
	 */
	private String getDownloadUrl(List<Dlurl> dlurls, UpdateType updateType,
			PackageType packType) {

		// Returns the URL of the first entry in list order whose package type and update type both
		// equal the requested ones, or null when none does.
		for (int i = 0; i < dlurls.size(); i++) {
			Dlurl dlurl = dlurls.get(i);
			if (dlurl.getPackageType().equals(packType)
					&& dlurl.getUpdateType().equals(updateType)) {
				return dlurl.getUrl();
			}
		}
		return null;
	}

	/**
	 * Takes effect on the next poll cycle, because mainLoop reads the flag anew in each cycle.
	 */
	public void setVersionUpdAutoCheckEnabled(boolean enabled) {
		this.versionCheckEnabled = enabled;
	}

}
