/*
 * Maps each solar term's Gregorian date in a year, as yyyy-MM-dd, to its name; the day comes from
 * LunarTools.sTerm and the month from the term's position.
 */
package com.dordenia.framework.common.date;

import java.util.HashMap;

/**
 * <p>
 * Description: [一年的二十四节气]
 * </p>
 */
public class LunarCalendar {

	/** 节气名, 自小寒起 */
	private static final String[] TERM_NAMES = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满",
			"芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	/**
	 * 描 述: [某年二十四节气的公历日期(yyyy-MM-dd) -> 节气名]
	 */
	public HashMap<String, String> qiCalc(int year) {
		HashMap<String, String> terms = new HashMap<String, String>();
		for (int n = 0; n < TERM_NAMES.length; n++) {
			// Terms come two per month from January: n=0 and n=1 give month 1, n=23 gives month
			// 12.
			int month = n / 2 + 1;
			int day = LunarTools.sTerm(year, n);
			terms.put(String.format("%04d-%02d-%02d", year, month, day), TERM_NAMES[n]);
		}
		return terms;
	}
}
