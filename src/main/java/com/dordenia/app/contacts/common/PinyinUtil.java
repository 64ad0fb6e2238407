package com.dordenia.app.contacts.common;

import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

/**
 * Pinyin of names, used to sort and index contacts and groups.
 */
public class PinyinUtil {

	/**
	 * The lower-case pinyin of the text run together ("张三" gives "zhangsan"); other characters stay as they are.
	 */
	public static String getPinyin(String src) {
		return HanziToPinyin.getPinyinText(src);
	}
}
