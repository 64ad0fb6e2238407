/*
 * Puts a string on the system clipboard, with the StringSelection serving as both the content and
 * its owner.
 */
package com.dordenia.framework.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * <p>
 * Description: [系统剪贴板]
 * </p>
 */
public class ClipboardUtils {

	/**
	 * 描 述: [把文字放到系统剪贴板]
	 */
	public static void setClipboardString(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}
}
