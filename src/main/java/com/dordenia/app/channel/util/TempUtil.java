/*
 * Maps a type code to a temp directory URI for phone message or feedback files: getDir4Phone
 * returns a path named by the current millisecond under it, and clearDir4Phone deletes that
 * directory.
 */
package com.dordenia.app.channel.util;

import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.net.URI;
import java.util.Date;

public class TempUtil {
	public static int TEMP_MESSAGE_PHONE = 0;

	public static int TEMP_FEEDBACK_PHONE = 1;
	public static String getDir4Phone(int tempType) {
		String tempDir = "";
		if (tempType == TEMP_MESSAGE_PHONE) {
			tempDir = Utilies.getTempDir(null, "temp4message");
		} else if (tempType == TEMP_FEEDBACK_PHONE) {
			tempDir = Utilies.getTempDir(null, "temp4feedback");
		}
		try {
			// An unknown type leaves tempDir empty, and a non-absolute URI makes File throw, so
			// null is returned.
			File temp = new File(new URI(tempDir));
			return temp.getAbsolutePath() + "/" + new Date().getTime();
		} catch (Exception ex) {
			return null;
		}
	}
	public static void clearDir4Phone(int tempType) {
		String tempDir = "";
		if (tempType == TEMP_MESSAGE_PHONE) {
			tempDir = Utilies.getTempDir(null, "temp4message");
		} else if (tempType == TEMP_FEEDBACK_PHONE) {
			tempDir = Utilies.getTempDir(null, "temp4feedback");
		}
		try {
			File temp = new File(new URI(tempDir));
			// Deletion failures are silently ignored.
			OFileTool.deleteDirectory(temp.getAbsolutePath());
		} catch (Exception ex) {
		}
	}
}
