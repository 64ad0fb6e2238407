package com.dordenia.app.explorer.widget.islist.util;

import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

/**
 * Pinyin of item titles, the sort key of the item lists.
 */
public class PinyinUtil {

	/**
	 * The lower-case pinyin of the text run together ("张三" gives "zhangsan"); other characters stay as they are.
	 */
	public static String getPinyin(String src) {
		return HanziToPinyin.getPinyinText(src);
	}
}
