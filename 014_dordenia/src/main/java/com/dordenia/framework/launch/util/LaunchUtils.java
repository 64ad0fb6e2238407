/*
 * Holds the final startup helpers. closeStartWindow closes the native start window, found by its
 * localized title, and then writes the closed.lock file. loadFileSelectWindow opens a local
 * file-selection window on its own thread. Both log errors instead of throwing them.
 */
package com.dordenia.framework.launch.util;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.launch.constants.LaunchConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import org.apache.log4j.Logger;

public class LaunchUtils {

	private static Logger logger = OriLog.getLogger(LaunchUtils.class);

	/**
	 * 关闭start窗口，然后建立文件锁
	 */
	public static void closeStartWindow() {
		// The lock file is created after this try block, so it is written even when closing the
		// native window throws.
		try {
			ONativeFunctions nativeFunc = new ONativeFunctions();
			nativeFunc.closeWindow(UIAdapterUtil.getInstance().getGlobalString(
					"System_Start_Load_Name"));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		// 建立文件锁
		createClosedLock();
	}

	public static void loadFileSelectWindow() {
		try {
			// The window is built inside a new thread. This try/catch only covers starting that
			// thread, so exceptions thrown inside run() never reach it.
			new Thread(new Runnable() {
				public void run() {
					new OLocalSelectFilesWindow(
							UIAdapterUtil
									.getInstance()
									.getGlobalString(
											"LocalSelectFileWindow_SelectFile"),
							UIAdapterUtil.getInstance().getGlobalString(
									"LocalSelectFileWindow_FileNameLabel"),
							false,
							null,
							null,
							UIAdapterUtil.getInstance().getGlobalString(
									"LocalSelectFileWindow_Next"),
							OLocalSelectFilesWindow.ChooseDataType.FILE, false,
							"", true, true);
				}
			}).start();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 创建closed.lock文件
	 */
	private static void createClosedLock() {
		try {
			File launchTmpDir = new File(LaunchConstants.LAUNCH_TEMPDIR);
			// If a plain file sits at the folder path, it is deleted and replaced by a directory.
			// An existing directory is kept as it is.
			if (launchTmpDir.exists()) {
				if (launchTmpDir.isFile()) {
					launchTmpDir.delete();
					launchTmpDir.mkdirs();
				}
			} else {
				launchTmpDir.mkdirs();
			}
			File lockFile = new File(LaunchConstants.LAUNCH_LOCKFILE);
			// An existing lock file is left alone, so repeated calls are harmless. The boolean
			// results of delete, mkdirs and createNewFile are ignored, so only thrown exceptions
			// get logged.
			if (!lockFile.exists()) {
				lockFile.createNewFile();
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
}
