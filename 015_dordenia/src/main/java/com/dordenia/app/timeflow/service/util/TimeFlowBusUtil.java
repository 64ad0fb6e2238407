/*
 * Static business helpers for card and date handling: a rule for whether an object may be pushed,
 * a Gregorian leap-year test with a February 29 adjustment, and a category test based on the
 * infocat string.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.timeflow.common.PIPSObject;

import java.util.Calendar;
import java.util.Date;

public class TimeFlowBusUtil {

	public static final String EFFECT = "effect";
	public static final String EXPIRE = "expire";

	public static final int CYCLE_DAY = 1;
	public static final int CYCLE_WORKDAY = 2;
	public static final int CYCLE_WEEK = 3;
	public static final int CYCLE_MONTH = 4;
	public static final int CYCLE_YEAR = 5;
	public static final int CYCLE_OTHER = 6;

	/** 判断是否可以将infoobject写入是象库 **/
	public static boolean checkCanPush(PIPSObject pobj) {
		// 当前时间开始
		Date curtime = new Date();
		// Type 1 is true from 30 days before the start time onward, including any time after it;
		// type 2 is true from the warning window before the end time onward; type 3 is always
		// true, and every other type is false.
		Calendar calendar = Calendar.getInstance();
		if (pobj.getType() == 1) // 计算存到未来30天的生日
		{
			Date birthday = pobj.getStarttime(); // 生日的提醒日期
			calendar.setTime(birthday);
			calendar.add(Calendar.DATE, -30); // 30天之前
			Date beforeBirthday = calendar.getTime();
			return curtime.after(beforeBirthday);
		}
		if (pobj.getType() == 2) // 过期的日期往前推
		{
			Date expiretime = pobj.getEndtime(); // 过期时间
			if (expiretime == null)
				return false;
			calendar.setTime(expiretime);
			if (pobj.getInfocat().contains("[2015]")) {
				calendar.add(Calendar.DATE, -1 * 7); // 提前7天
			} else {
				calendar.add(Calendar.DATE, -1 * 90); // 提前90天
			}

			Date beforeExpiretime = calendar.getTime();

			// Because the comparisons are strict, only the exact instants of the window start and
			// the end time return false.
			boolean res1 = curtime.after(beforeExpiretime) && curtime.before(pobj.getEndtime());
			boolean res2 = curtime.after(pobj.getEndtime());

			return res1 || res2;
		}
		// 日历卡片放进去
		if (pobj.getType() == 3) {
			return true;
		} else
			return false;

	}

	// 判断闰年
	public static boolean isLeapYear(int year) {
		// Gregorian rule: every fourth year is a leap year, except a year divisible by 100, unless
		// it is also divisible by 400.
		boolean yearleap = ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0)));
		return yearleap;
	}

	// 非闰年时将二月29日调整为28日
	public static int adjustDayOfFebruary(int year, int month, int day) {

		boolean yearleap = isLeapYear(year);

		int adjustDay = day;
		// Here month counts from 1, so 2 means February, unlike Calendar.MONTH.
		if (!yearleap && (month == 2) && (day == 29)) {
			adjustDay = 28;
		}

		return adjustDay;
	}
	
	// 判断是否为todo
	public static boolean isTodo(String infocat){
		// The bracketed codes must appear exactly; a null infocat throws a NullPointerException.
		if(infocat.contains("[2005]")||infocat.contains("[2003]")){
			return true;
		}
		else
			return false;
	}
}
