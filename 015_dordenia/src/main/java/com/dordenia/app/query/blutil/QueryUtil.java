/*
 * Cleans query text by stripping HTML tags, tabs, line breaks, non-breaking-space entities, spaces
 * and '>' characters, and flags bracket-only keys.
 */
package com.dordenia.app.query.blutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryUtil {

	/**
	 * 去除HTML标签、制表符、换行符、&nbsp;及空格
	 * @param dstr 数据字符串
	 * @return 转换后的dstr
	 */
	public static String getSubData(String dstr) {
		String str_replace = dstr;
		// 定义正则表达式
		String regEx_html = "<[^>]+>\\s*|\t|\n|\r|&nbsp;";
		Pattern p_html = Pattern.compile(regEx_html);
		Matcher m_html = p_html.matcher(dstr);
		if (m_html.find()) {

			str_replace = m_html.replaceAll("");
		}
		String str_return = str_replace.replace(" ", "");
		// 去掉>
		String remark = str_return.replace(">", "").replace(">", "");
		return remark;
	}
	
	/**
	 * 源数据是否为特殊字符
	 * @param key 源数据
	 */
	public static boolean checkSpecialChars(String key){
		boolean rst = false;
		// Only these six exact strings match; a null key throws.
		if (key.equals("{") || key.equals("[") || key.equals("]") || key.equals("}")
				|| key.equals("{}") || key.equals("[]")) {
			rst = true;
		}
		return rst;
	}
}
