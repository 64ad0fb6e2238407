/*
 * Holds one instant in a GregorianCalendar and answers lunar fields 801–803 by converting it
 * through ICU's ChineseCalendar on every call. Any other field goes straight to the Gregorian
 * calendar. Lunar years are shifted by YEAR_OFFSET so they follow Gregorian numbering, and a leap
 * month is a negative month number. Lunar set and add change only the date and keep the time of
 * day.
 */
package com.dordenia.framework.common.date;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Description: [公历日期与农历日期. 字段 801 农历年(公历纪年)、802 农历月(闰月为负)、803 农历日; 其他字段为公历 Calendar 的字段]
 * </p>
 */
public class ChineseCalendar {

	public static final int CHINESE_YEAR = 801;

	public static final int CHINESE_MONTH = 802;

	public static final int CHINESE_DATE = 803;

	/** 农历纪年与公历纪年之差 */
	private static final int YEAR_OFFSET = 2637;

	/**
	 * Indexed by absolute lunar month minus one, so month 1 is index 0 and leap month -4 uses
	 * index 3.
	 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	/**
	 * Indexed by day / 10; day 15 gives index 1 and day 21 gives index 2.
	 */
	private static final String[] DAY_TEN = { "初", "十", "廿", "三" };

	private static final String[] DAY_ONE = { "日", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** 公历日期(含时间) */
	private GregorianCalendar solar = new GregorianCalendar();

	public ChineseCalendar(Date date) {
		solar.setTime(date);
	}

	public ChineseCalendar(Calendar calendar) {
		solar.setTimeInMillis(calendar.getTimeInMillis());
	}

	/**
	 * 公历年、月(0起)、日
	 */
	public ChineseCalendar(int year, int month, int day) {
		// clear() zeroes the time fields; otherwise the current time of day from new
		// GregorianCalendar() would stay.
		solar.clear();
		solar.set(year, month, day);
	}

	/**
	 * isChinese为true时是农历年、月(闰月为负)、日, 否则是公历年、月(0起)、日
	 */
	public ChineseCalendar(boolean isChinese, int year, int month, int day) {
		solar.clear();
		if (isChinese) {
			com.ibm.icu.util.ChineseCalendar cc = new com.ibm.icu.util.ChineseCalendar();
			cc.clear();
			// ICU's MONTH is 0-based and leap is a separate field; month -4 becomes MONTH 3 with
			// IS_LEAP_MONTH 1.
			cc.set(com.ibm.icu.util.ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET);
			cc.set(com.ibm.icu.util.ChineseCalendar.MONTH, Math.abs(month) - 1);
			cc.set(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH, month < 0 ? 1 : 0);
			cc.set(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH, day);
			solar.setTimeInMillis(cc.getTimeInMillis());
		} else {
			solar.set(year, month, day);
		}
	}

	public int get(int field) {
		// Values other than 801–803 must be valid Calendar field constants, since they go to
		// GregorianCalendar unchanged.
		if (field < CHINESE_YEAR || field > CHINESE_DATE) {
			return solar.get(field);
		}
		// A fresh ICU calendar is built from the current instant on each call; nothing lunar is
		// cached.
		com.ibm.icu.util.ChineseCalendar cc = lunar();
		switch (field) {
		case CHINESE_YEAR:
			return cc.get(com.ibm.icu.util.ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
		case CHINESE_MONTH:
			int month = cc.get(com.ibm.icu.util.ChineseCalendar.MONTH) + 1;
			// A leap month comes back negative, so the fourth leap month is -4.
			return cc.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
		default:
			return cc.get(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH);
		}
	}

	/**
	 * 描 述: [设字段值; 设农历年或月后, 该年没有这个闰月时取同号的平月, 日超出该月时取月末]
	 */
	public void set(int field, int value) {
		if (field < CHINESE_YEAR || field > CHINESE_DATE) {
			solar.set(field, value);
			return;
		}
		// All three lunar values are read before one is replaced, so setting only the day keeps
		// year and month.
		int year = get(CHINESE_YEAR);
		int month = get(CHINESE_MONTH);
		int day = get(CHINESE_DATE);
		if (field == CHINESE_YEAR) {
			year = value;
		} else if (field == CHINESE_MONTH) {
			month = value;
		} else {
			day = value;
		}
		setLunar(year, month, day);
	}

	public void add(int field, int amount) {
		if (field < CHINESE_YEAR || field > CHINESE_DATE) {
			solar.add(field, amount);
			return;
		}
		com.ibm.icu.util.ChineseCalendar cc = lunar();
		int icuField = field == CHINESE_YEAR ? com.ibm.icu.util.ChineseCalendar.EXTENDED_YEAR
				: field == CHINESE_MONTH ? com.ibm.icu.util.ChineseCalendar.MONTH
						: com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH;
		// amount is in lunar units; ICU carries overflow into the next month or year.
		cc.add(icuField, amount);
		keepTime(cc.getTimeInMillis());
	}

	/**
	 * 描 述: [公历日期(时间为0点)]
	 */
	public Date getSimpleGregorianDate() {
		// Built from year, month and day only, so the time is midnight in the default zone.
		GregorianCalendar c = new GregorianCalendar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH),
				solar.get(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * 描 述: [农历字段的中文: 801 如"2012年", 802 如"正月"、"闰四月", 803 如"初一"]
	 */
	public String getChinese(int field) {
		switch (field) {
		case CHINESE_YEAR:
			return get(CHINESE_YEAR) + "年";
		case CHINESE_MONTH:
			int month = get(CHINESE_MONTH);
			// Negative months get the leap prefix; -4 gives the prefix, MONTH_NAMES[3] and the
			// month sign.
			return (month < 0 ? "闰" : "") + MONTH_NAMES[Math.abs(month) - 1] + "月";
		case CHINESE_DATE:
			int day = get(CHINESE_DATE);
			// Days 10, 20 and 30 are spelled out; otherwise day 21 gives DAY_TEN[2] + DAY_ONE[1].
			return day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : DAY_TEN[day / 10] + DAY_ONE[day % 10];
		default:
			// Only fields 801–803 have a Chinese form.
			throw new IllegalArgumentException("not a chinese field: " + field);
		}
	}

	/**
	 * 描 述: [农历日期, 如"2012年二月初一"]
	 */
	public String getChineseDateString() {
		return getChinese(CHINESE_YEAR) + getChineseMonthAndDay();
	}

	/**
	 * 描 述: [农历月日, 如"二月初一"]
	 */
	public String getChineseMonthAndDay() {
		return getChinese(CHINESE_MONTH) + getChinese(CHINESE_DATE);
	}

	private com.ibm.icu.util.ChineseCalendar lunar() {
		com.ibm.icu.util.ChineseCalendar cc = new com.ibm.icu.util.ChineseCalendar();
		cc.setTimeInMillis(solar.getTimeInMillis());
		return cc;
	}

	/**
	 * Starts on day 1 of the plain month so the month length below is measured on the right month.
	 */
	private void setLunar(int year, int month, int day) {
		com.ibm.icu.util.ChineseCalendar cc = new com.ibm.icu.util.ChineseCalendar();
		cc.clear();
		cc.set(com.ibm.icu.util.ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET);
		cc.set(com.ibm.icu.util.ChineseCalendar.MONTH, Math.abs(month) - 1);
		cc.set(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH, 0);
		cc.set(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH, 1);
		if (month < 0) {
			// 闰月在同号平月之后; 该年没有这个闰月时留在平月
			com.ibm.icu.util.ChineseCalendar leap = (com.ibm.icu.util.ChineseCalendar) cc.clone();
			leap.add(com.ibm.icu.util.ChineseCalendar.MONTH, 1);
			if (leap.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1) {
				cc = leap;
			}
		}
		// Clamps the day to the month's length: day 30 in a 29-day month becomes 29.
		int max = cc.getActualMaximum(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH);
		cc.set(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH, Math.min(day, max));
		keepTime(cc.getTimeInMillis());
	}

	/** 换成新的公历日期, 保留原时间 */
	private void keepTime(long dateMillis) {
		GregorianCalendar d = new GregorianCalendar();
		d.setTimeInMillis(dateMillis);
		// Only year, month and day are copied, so solar keeps its hour, minute, second and
		// millisecond, e.g. 14:30 stays 14:30.
		solar.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
	}
}
