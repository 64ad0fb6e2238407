package com.dordenia.app.channel.pipe.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Turns Java escapes in text taken from web pages ("\u4e2d", "\n", "\"") back into characters.
 */
public class StringEscapeTools {

	public static String unescapeJava(String str) {
		return StringEscapeUtils.unescapeJava(str);
	}
}
