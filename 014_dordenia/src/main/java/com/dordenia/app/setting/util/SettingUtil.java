/*
 * Static helpers for the settings screens: one turns a byte count into display text, and two
 * choose a web root from the edition that VersionManageService reports, picking the release root
 * only when the edition is exactly "Release".
 */
package com.dordenia.app.setting.util;

import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.sysplat.common.tool.io.OFileTool;

public class SettingUtil {

	/**
	 * Any count from 1 to 1023 bytes shows as "1KB", so 500 gives "1KB"; zero, negative values and
	 * counts of 1024 or more go to OFileTool.byteCountToDisplaySize.
	 */
	public static String getSpaceText(long space){
		if (space>0&&space<1024)
			return "1KB";
		else 
			return OFileTool.byteCountToDisplaySize(space,"");
	}

	public static String getWebRootForSpace() {
		VersionManageService versionManageService = VersionManageService.getInstance();
		String editon = versionManageService.getEdition();

		String root = "https://dev.app.example/space-counter/";
		// The comparison is case-sensitive, so "release" or a null or empty edition keeps the
		// development root.
		if (null != editon && !editon.isEmpty() && editon.equals("Release")) {
			root = "https://web.app.example/space-counter/";
		}
		return root;
	}

	public static String getWebRootForReferee() {
		VersionManageService versionManageService = VersionManageService.getInstance();
		String editon = versionManageService.getEdition();

		String root = "https://dev.app.example/client-web/";
		// This uses the same edition rule as getWebRootForSpace, but for the referee web roots.
		if (null != editon && !editon.isEmpty() && editon.equals("Release")) {
			root = "https://web.app.example/client-web/";
		}
		return root;
	}
}
