/*
 * Turns Gregorian dates into Chinese lunar month-and-day text through ICU's ChineseCalendar, and
 * computes the day each solar term falls on. solarTolunar parses with toChinese and then formats
 * with monthAndDay. today passes the current moment straight to monthAndDay. sTerm is separate
 * arithmetic over S_TERM_INFO.
 */
package com.dordenia.framework.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.ibm.icu.util.ChineseCalendar;

/**
 * <p>
 * Description: [公历转农历与二十四节气]
 * </p>
 */
public class LunarTools {

	/** 节气距1900年小寒的分钟数 */
	private static final int[] S_TERM_INFO = { 0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149,
			195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795,
			462224, 483532, 504758 };

	/**
	 * Indexed by ICU's zero-based MONTH field, so index 0 is the first lunar month.
	 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	private static final String[] DAY_TEN = { "初", "十", "廿", "三" };

	private static final String[] DAY_ONE = { "日", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 描 述: [公历日期(yyyy-MM-dd)的农历月日, 如"正月初一", 闰月前加"闰"; 日期不合法时为空串]
	 */
	public static String solarTolunar(String date) {
		ChineseCalendar cc = toChinese(date);
		return cc == null ? "" : monthAndDay(cc);
	}

	/**
	 * 描 述: [某年第n个节气(0为小寒)所在的公历日]
	 */
	public static int sTerm(int year, int n) {
		// Scales the whole years since 1900 by the constant and adds the term's minute offset in
		// milliseconds; long arithmetic keeps the sum from overflowing int.
		long offset = (long) (31556925974.7 * (year - 1900)) + S_TERM_INFO[n] * 60000L;
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		base.clear();
		// clear() has already zeroed seconds and milliseconds, so the base is exactly this UTC
		// moment, which S_TERM_INFO is measured from. For year 1900, n=1 adds 21208 minutes (14
		// days 17 h 28 min), which lands on day 20.
		base.set(1900, Calendar.JANUARY, 6, 2, 5);
		base.setTimeInMillis(base.getTimeInMillis() + offset);
		return base.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 描 述: [今天的农历月日, 如"腊月初八"]
	 */
	public static String today() {
		return monthAndDay(new ChineseCalendar(new Date()));
	}

	private static String monthAndDay(ChineseCalendar cc) {
		int day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		// Day 15 gives DAY_TEN[1]+DAY_ONE[5] = 十五 and day 21 gives 廿一; multiples of ten are
		// handled first, so DAY_ONE[0] is not reached.
		String dayName = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
				: DAY_TEN[day / 10] + DAY_ONE[day % 10];
		return (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTH_NAMES[cc.get(ChineseCalendar.MONTH)]
				+ "月" + dayName;
	}

	private static ChineseCalendar toChinese(String date) {
		try {
			// A new non-lenient formatter is made per call because SimpleDateFormat is not
			// thread-safe. Out-of-range fields such as day 30 of month 02 throw ParseException,
			// and a null date throws NullPointerException; both give null.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			return new ChineseCalendar(format.parse(date));
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}
