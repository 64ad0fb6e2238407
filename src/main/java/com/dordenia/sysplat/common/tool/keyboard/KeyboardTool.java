/*
 * Starts an on-screen keyboard. Without the Tabtip file it falls back to a native osk start,
 * returning false only when neither file exists. Otherwise it launches Tabtip; on Windows 10 build
 * 14393 or later it launches Tabtip only if that process is not already running, then asks the
 * native library to show it.
 */
package com.dordenia.sysplat.common.tool.keyboard;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;

import org.apache.log4j.Logger;

// 虚拟键盘操作工具
public class KeyboardTool {
	// 虚拟键盘软件路径
	private static String tabtipPath = "C:\\Program Files\\Common Files\\Microsoft Shared\\ink\\Tabtip.exe";
	private static String oskSrcPath = "C:\\Windows\\System32\\osk.exe";
	private static Logger logger = OriLog.getLogger(KeyboardTool.class);
	/**
	 * 开启虚拟键盘
	 * 
	 * @return
	 */
	public static boolean startVirtualKeyboard() {
		File tabtipFile = new File(tabtipPath);
		if (!tabtipFile.exists()) {
			File oskSrcFile = new File(oskSrcPath);
			if (!oskSrcFile.exists()) {
				return false;
			}
			
			ONativeFunctions keyboard = new ONativeFunctions();
			keyboard.startOsk();
			keyboard = null;
		} else {
			String osVersion = OsTool.getOsVersion();
			// Spaces are removed so a version such as "Windows 10 Pro" matches the prefix
			// "Windows10".
			osVersion = osVersion.replaceAll(" ", "");
			logger.info("startvirtualkeyboard os: " + osVersion);
			if (osVersion.startsWith("Windows10")) {
				ONativeFunctions nat = new ONativeFunctions();
				String buildNum = nat.GetOsBuildNumber();
				int build = 0;
				// A null or empty build number leaves build at 0 and takes the older-build path; a
				// non-numeric value throws NumberFormatException.
				if (buildNum != null && !buildNum.isEmpty()) {
					build = Integer.parseInt(buildNum);
				}
				if (build < 14393)
				{
					ProcessUtils.executeCommand(tabtipPath, true);
				}
				else {
					if (!ProcessUtils.isRunning("Tabtip.exe"))
					{
						ProcessUtils.executeCommand(tabtipPath, true);
						try {
							Thread.sleep(500);
						}
						catch (Exception ex)
						{
							logger.error(ex);
						}
					}
					nat.startTabtip();
				}
			} else {
				ProcessUtils.executeCommand(tabtipPath, true);
			}
		}
		return true;
	}
}
