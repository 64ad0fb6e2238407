/*
 * Converts between Gregorian dates and Chinese lunar dates. Each call builds a fresh
 * ChineseCalendar, may add to or set a field, and then reads back either the Chinese date string
 * or a Gregorian Date. Lunar text of the form year年month月day is parsed by lunarTransform into
 * three numbers through the static, read-only transformMap: month characters are multiplied and
 * day characters are summed.
 */
package com.dordenia.framework.common.date;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 农历工具类
 */
public final class ChineseCalendarUtils {

	/** 
	* 数字转换 
	*/
	private final static Map<Character, Integer> transformMap = new HashMap<Character, Integer>();
	
	static {
		// 初 maps to 0 so it adds nothing to a day sum, and 廿 counts as a full 20.
		transformMap.put('正', 1);	
		transformMap.put('一', 1);
		transformMap.put('二', 2);
		transformMap.put('三', 3);
		transformMap.put('四', 4);
		transformMap.put('五', 5);
		transformMap.put('六', 6);
		transformMap.put('七', 7);
		transformMap.put('八', 8);
		transformMap.put('九', 9);
		transformMap.put('十', 10);
		transformMap.put('初', 0);
		transformMap.put('廿', 20);
		
		transformMap.put('冬', 11);
		transformMap.put('腊', 12);
		
		// Because monthToNumber multiplies, 闰 makes a leap month negative: 闰四 gives -1 × 4 = -4.
		transformMap.put('闰', -1);
	}

	public static String solarToLunar(Date date) {
		ChineseCalendar cc = new ChineseCalendar(date);
		return cc.getChineseDateString();
	}

	public static String solarToLunar(Calendar calendar) {
		ChineseCalendar cc = new ChineseCalendar(calendar);
		return cc.getChineseDateString();
	}

	/**
	 * 公历转换为农历 
	 */
	public static String solarToLunar(int year, int month, int day) {
		ChineseCalendar cc = new ChineseCalendar(year, month, day);
		return cc.getChineseDateString();
	}

	/**
	 * 农历转换为公历
	 */
	public static Date lunarToSolar(String lunar) {
		int lunarArr[] = lunarTransform(lunar);
		ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
		return cc.getSimpleGregorianDate();
	}

	/**
	 * 公历计算
	 */
	public static Date solarChange(Date solar, int field, int num) {
		ChineseCalendar cc = new ChineseCalendar(solar);
		cc.add(field, num);
		return cc.getSimpleGregorianDate();
	}

	/**
	 * 农历计算
	 */
	public static String lunarChange(String lunar, int field, int num) {
		int lunarArr[] = lunarTransform(lunar);
		ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
		cc.add(field, num);
		return cc.getChineseDateString();
	}

	/** 
	 * 农历计算，返回公历日期
	 */
	public static Date lunarChangeToSolar(String lunar, int field, int num) {
		int lunarArr[] = lunarTransform(lunar);
		ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
		cc.add(field, num);
		return cc.getSimpleGregorianDate();
	}

	/**
	 * 获取农历年份
	 */
	public static int getLunarYear(Date date) {
		ChineseCalendar cc = new ChineseCalendar(date);
		return cc.get(801);
	}

	/**
	 * 获取农历月份
	 */
	public static int getLunarMonth(Date date) {
		ChineseCalendar cc = new ChineseCalendar(date);
		return cc.get(802);
	}

	/**
	 * 获取农历天
	 */
	public static int getLunarDay(Date date) {
		ChineseCalendar cc = new ChineseCalendar(date);
		return cc.get(803);
	}

	/**
	 * 转换农历字段为公历
	 */
	public static Date lunarChangeFieldToSolar(Date date, int field, int value) {
		ChineseCalendar cc = new ChineseCalendar(date);
		cc.set(field, value);
		Date ret = cc.getSimpleGregorianDate();
		// 额外处理“时：分：秒：毫秒”
		Calendar oldCal = Calendar.getInstance();
		oldCal.setTime(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(ret);
		// The calendar date comes from ret and the time of day from the input, so an input at
		// 14:30:05.250 yields 14:30:05.250 on the converted day.
		cal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, oldCal.get(Calendar.MILLISECOND));
		return cal.getTime();
	}

	/**
	 *  解析农历日期，返回[年, 月, 日]
	 */
	private static int[] lunarTransform(String text) {
		int ret[] = new int[3];

		// 分割年、月、日
		String[] lunarDate = text.split("年");
		// Text lacking 年 or 月 makes the [1] lookups throw ArrayIndexOutOfBoundsException. For
		// example, 2023年冬月十六 splits into 2023, 冬 and 十六 and is returned as [2023, 11, 16].
		String year = lunarDate[0];

		// 分割月、日//冬月十六
		lunarDate = lunarDate[1].split("月");
		String month = lunarDate[0];
		String day = lunarDate[1];

		// The year must be written in Arabic digits, because new Integer throws
		// NumberFormatException on anything else.
		ret[0] = new Integer(year);
		ret[1] = monthToNumber(month);
		ret[2] = dayToNumber(day);

		return ret;
	}

	/**
	 * 解析月份[注意，可能为闰月]
	 */
	private static int monthToNumber(String text) {

		char chars[] = text.toCharArray();
		// The product starts at 1, so 腊 gives 12 and 正 gives 1.
		int ret = 1;
		for (char c : chars) {
			// A character that is not in transformMap yields null, and unboxing it throws
			// NullPointerException, both here and in dayToNumber.
			int value = transformMap.get(c);
			ret *= value;
		}

		return ret;

	}

	/**
	 * 解析天
	 */
	private static int dayToNumber(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		//特例
		if (text.trim().equals("二十")) {
			return 20;
		}
		if (text.trim().equals("三十")) {
			return 30;
		}
		char chars[] = text.toCharArray();
		// Other days are summed: 初五 is 0 + 5 = 5, 十六 is 10 + 6 = 16, and 廿三 is 20 + 3 = 23.
		int ret = 0;
		for (char c : chars) {
			int value = transformMap.get(c);
			ret += value;
		}
		return ret;

	}

}
