/*
 * Runs the cyserver.exe process behind Pips through Windows commands and checks for a current Pips
 * user. restartPips chains the running check, stop, start and re-login.
 */
package com.dordenia.framework.pips.util;

import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.pips.constants.PipsConstants;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;

import java.io.File;

/**
 * Pips工具类
 */
public class PipsUtil
{

	public static boolean isCurrentPipsUserExist()
	{
		PipsUser currentUser = PipsUserManageService.getInstance().getCurrentUser();
		return (currentUser != null);
	}

	/**
	 * 启动Pips服务
	 */
	public static boolean startPips()
	{
		File dbBinFile = new File(DataStoreConstants.DB_BIN_PATH);
		File cyserverFile = new File(PipsConstants.FILE_PIPS_CYSERVER);

		// Quotes the absolute paths of the database bin directory and the cyserver file so that
		// spaces survive, and passes them to startcyserver.bat. Only exit code 0 counts as
		// started.
		int code = ProcessUtils.executeCommand("startcyserver.bat \"" + dbBinFile.getAbsolutePath() + "\" \"" + cyserverFile.getAbsolutePath() + "\"", "pips", true);
		return code == 0;
	}

	/**
	 * 关闭Pips
	 */
	public static void stopPips()
	{
		// /F forces termination and /T also ends child processes of every cyserver.exe.
		ProcessUtils.executeCommand("taskkill /F /T /IM cyserver.exe", true);
	}

	/**
	 * 重启Pips
	 */
	public static void restartPips()
	{
		if (isPipsProcessRunning()) {
			stopPips();
		}
		startPips();
		// Logs the current user, if any, back in with USER_DEFAULT_PASSWORD; startPips's result is
		// not checked first.
		PipsUser curUser = PipsUserManageService.getInstance().getCurrentUser();
		if (curUser != null) {
			PipsUserManageService.getInstance().login(curUser.getUserName(), PipsConstants.USER_DEFAULT_PASSWORD);
		}
	}

	/**
	 * 判断Pips服务(cyserver.exe)是否正在运行
	 */
	public static boolean isPipsProcessRunning()
	{
		return ProcessUtils.isRunning("cyserver.exe");
	}
}
