/*
 * Computes the dates on which a repeating item recurs, such as daily, weekly, every other week,
 * monthly, quarterly, half-yearly, yearly, weekdays, or a custom every N days, weeks, months or
 * years. It starts from infoTime and keeps only dates strictly after beginTime. Both public entry
 * points turn a numeric cycleId into a Calendar field, a step size and a selection type, parse the
 * selection string into an int array, then dispatch to one of four generators: plain intervals,
 * weekdays, days of the month or months of the year. calcCycleTime bounds the result by a
 * look-ahead window, the deadline and an optional count, and reports whether a limit cut it short;
 * calcAllCycleTime lists every date up to the deadline. No state is shared between calls.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TFCycleUtil {
	/**
	 * 一个月的毫秒数
	 */
	public static final long MONTH_SCOPE = 30L * 24L * 60L * 60L * 1000L;
	/**
	 * 一年的毫秒数
	 */
	public static final long YEAR_SCOPE = 365L * 24L * 60L * 60L * 1000L;
	/**
	 * 半年的毫秒数
	 */
	public static final long HALF_YEAR_SCOPE = YEAR_SCOPE / 2L;
	/**
	 * 按周期计算开卡时间，返回结果是否受截止时间限制
	 */
	public static boolean calcCycleTime(List<Date> list, Date infoTime, Date beginTime, int count,
			boolean selectMore, int cycleId, Date deadline, int type, int freq, String selection) {
		// Becomes true when the deadline falls before the look-ahead window end, or when fewer
		// dates than count were produced; false is also returned for an unknown cycleId or custom
		// type.
		boolean hasDeadlineInScope = false;
		// count <= 0 means no count limit; sum keeps the requested number for the final comparison
		// with list.size().
		boolean bCount = (count > 0);
		int sum = count;
		// Results are appended to the given list after clearing it, so it holds only this call's
		// dates; a null argument gets a fresh local list, which is not returned.
		if (list == null) {
			list = new ArrayList<Date>();
		} else {
			list.clear();
		}
		// 只执行一次
		if (cycleId == 1) {
			// A one-off item has no recurrence, so the list stays empty and the method reports
			// true.
			return true;
		}
		int amount = 0;
		int calendarField = 0;
		long scope = 0L;
		// Each branch picks the Calendar field and step used to advance one period and the
		// look-ahead scope, and sets type so the matching generator runs.
		if (cycleId == 2) {// cycle 几天一次
			amount = 1;
			calendarField = Calendar.DAY_OF_MONTH;
			scope = MONTH_SCOPE;
			type = 1;
		} else if (cycleId == 3) {// cycle 每周一次
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			scope = HALF_YEAR_SCOPE;
			type = 2;
			// Weekly cycles select one weekday, 1 for Monday to 7 for Sunday; an invalid value
			// falls back to infoTime's weekday.
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 4) {// cycle 隔周一次
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 14;
			scope = YEAR_SCOPE;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 5) {// cycle 每月一次
			calendarField = Calendar.MONTH;
			amount = 1;
			scope = YEAR_SCOPE;
			type = 3;
			// Monthly, quarterly and half-yearly cycles select one day of the month, 1 to 31,
			// defaulting to infoTime's day.
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 6) {// cycle 每季一次
			calendarField = Calendar.MONTH;
			amount = 3;
			scope = YEAR_SCOPE;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 7) {// cycle 每半年一次
			calendarField = Calendar.MONTH;
			amount = 6;
			scope = YEAR_SCOPE;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 8) {// cycle 每年一次
			calendarField = Calendar.YEAR;
			amount = 1;
			scope = YEAR_SCOPE;
			type = 4;
			// Yearly cycles select one month, 1 to 12, defaulting to infoTime's month.
			selection = "" + calcSelectionInYear(infoTime, selection);
		} else if (cycleId == 9 || cycleId == 10) { // 每周工作日及周末
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			scope = MONTH_SCOPE;
			type = 2;
			// Cycle 9 always uses Monday to Friday; cycle 10 keeps the caller's selection as
			// given.
			if (cycleId == 9) {
				selection = "1,2,3,4,5";
			}
		} else if (cycleId == 11) { // 自定义 -天、-周、-月、-年
			// Custom cycles keep the caller's type and step by freq units; for example, type 2
			// with freq 3 steps 21 days per period.
			if (type == 1) {// cycle 几天一次
				calendarField = Calendar.DAY_OF_MONTH;
				amount = freq;
				scope = MONTH_SCOPE;
			} else if (type == 2) {// cycle 几周一次
				calendarField = Calendar.DAY_OF_MONTH;
				amount = 7 * freq;
				scope = HALF_YEAR_SCOPE;
			} else if (type == 3) {// cycle 几月一次
				calendarField = Calendar.MONTH;
				amount = freq;
				scope = YEAR_SCOPE;
			} else if (type == 4) {// cycle 几年一次
				calendarField = Calendar.YEAR;
				amount = freq;
				scope = YEAR_SCOPE;
			} else {
				OriLog.getLogger(TFCycleUtil.class).error("calCardStartTimes parameter error! type =" + type);
				return hasDeadlineInScope;
			}
		} else {
			OriLog.getLogger(TFCycleUtil.class).error("calCardStartTimes parameter error! cycleId =" + cycleId);
			return hasDeadlineInScope;
		}

		Date scopeTime = null;
		Date endTime = null;
		Date currTime = new Date();
		// The window starts at now or at infoTime, whichever is later, and extends by scope; for
		// example, a daily cycle whose infoTime is in the past looks 30 days ahead of now.
		if (infoTime.before(currTime)) {
			endTime = new Date(currTime.getTime() + scope);
		} else {
			endTime = new Date(infoTime.getTime() + scope);
		}
		// 将时间设定为次日的零点，否则会影响一些计算，比如按周台卡，如果截止时间为周三的零点，
		// 那么计算开卡日期时会把周三排除
		Calendar rangeCal = Calendar.getInstance();
		rangeCal.setTime(endTime);
		int year = rangeCal.get(Calendar.YEAR);
		int month = rangeCal.get(Calendar.MONTH);
		int day = rangeCal.get(Calendar.DAY_OF_MONTH);
		// Day overflow is handled by the lenient Calendar, so day 31 + 1 rolls to the 1st of the
		// next month.
		rangeCal.set(year, month, day + 1, 0, 0, 0);
		rangeCal.set(Calendar.MILLISECOND, 0);
		endTime = rangeCal.getTime();
		Date newDeadline = null;
		if (deadline != null) {
			rangeCal.setTime(deadline);
			year = rangeCal.get(Calendar.YEAR);
			month = rangeCal.get(Calendar.MONTH);
			day = rangeCal.get(Calendar.DAY_OF_MONTH);
			rangeCal.set(year, month, day + 1, 0, 0, 0);
			newDeadline = rangeCal.getTime();
			// A deadline earlier than the rounded window end replaces it as the bound, and the
			// result is flagged as limited.
			if (deadline.before(endTime)) {
				hasDeadlineInScope = true;
				endTime = newDeadline;
			}
		}
		// scopeTime keeps the bound that applies without a count; with selectMore, the generators
		// switch to it once count dates are found.
		scopeTime = (Date) endTime.clone();
		// With a positive count, the generators stop on the count or on the day after the
		// deadline; with no deadline, endTime becomes null and only the count ends the search.
		if (count > 0) {
			endTime = newDeadline;
		}
		int[] selectArr = null;
		// Selection is a comma-separated list of integers such as "1,2,3,4,5"; an element that is
		// not a plain integer makes new Integer throw NumberFormatException.
		if (selection != null && !selection.trim().isEmpty()) {
			String[] selects = selection.split(",");
			selectArr = new int[selects.length];
			for (int i = 0; i < selects.length; i++) {
				selectArr[i] = new Integer(selects[i]).intValue();
			}
		}
		// type chooses the generator: 1 steps by plain intervals, 2 by weekdays, 3 by days of the
		// month, 4 by months of the year.
		if (type == 1) {
			List<Date> tmpList = calcCustomDay(infoTime, beginTime, endTime, count, selectMore, calendarField, amount,
					scopeTime);
			list.addAll(tmpList);
		} else if (type == 2) {
			List<Date> tmpList = calcCustomWeek(infoTime, beginTime, endTime, selectArr, count, selectMore,
					calendarField, amount, scopeTime);
			list.addAll(tmpList);
		} else if (type == 3) {
			List<Date> tmpList = calcCustomMonth(infoTime, beginTime, endTime, selectArr, count, selectMore,
					calendarField, amount, scopeTime);
			list.addAll(tmpList);
		} else if (type == 4) {
			List<Date> tmpList = calcCustomYear(infoTime, beginTime, endTime, selectArr, count, selectMore,
					calendarField, amount, scopeTime);
			list.addAll(tmpList);
		}
		// A count that could not be filled within the bounds also reports a limit; for example,
		// count 10 with only 6 dates found returns true.
		if (bCount) {
			if (sum > list.size()) {
				hasDeadlineInScope = true;
			}
		}
		return hasDeadlineInScope;
	}

	/**
	 * Steps from infoTime by amount units of calendarField and collects each date strictly after
	 * beginTime and before endTime. Each candidate is recomputed as infoTime plus number*amount,
	 * keeping infoTime's time of day. Once count dates are collected, it either returns or, with
	 * selectMore, continues up to scopeTime.
	 */
	private static List<Date> calcCustomDay(Date infoTime, Date beginTime, Date endTime, int count, boolean selectMore,
			int calendarField, int amount, Date scopeTime) {
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(infoTime);
		boolean bCount = (count > 0);
		int number = 0;
		// A null endTime leaves the loop bounded only by the count.
		while (endTime == null || cal.getTime().before(endTime)) {
			if (cal.getTime().after(beginTime)) {
				list.add(cal.getTime());
				if (bCount) {
					count--;
					if (count <= 0) {
						if (selectMore) {
							endTime = scopeTime;
						} else {
							return list;
						}
					}
				}
			}
			number++;
			cal.setTime(infoTime);
			cal.add(calendarField, number * amount);
		}
		return list;
	}

	/**
	 * Turns each selected weekday into an offset in days from startTime, then adds each offset to
	 * the start of every period of amount days. The offsets are sorted so the dates within a
	 * period ascend, which lets the first date at or past endTime end the whole search.
	 */
	private static List<Date> calcCustomWeek(Date startTime, Date beginTime, Date endTime, int[] selectArr, int count,
			boolean selectMore, int calendarField, int amount, Date scopeTime) {
		boolean bCount = (count > 0);
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar tmpCalendar = Calendar.getInstance();
		calendar.setTime(startTime);
		tmpCalendar.setTime(startTime);
		Date nextStart = startTime;
		// Calendar numbers Sunday as 1; subtracting one and mapping 0 to 7 gives Monday 1 to
		// Sunday 7, matching the selection values.
		int weekDay = tmpCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekDay == 0)
			weekDay = 7;
		int days[] = new int[selectArr.length];
		int day = 0;
		for (int i = 0; i < selectArr.length; i++) {
			int nextWeekDay = selectArr[i];
			// Offset to the next occurrence of the selected weekday, 0 to 6 days; for example, a
			// Wednesday start (3) with selection 1,5 gives Monday 7-3+1=5 and Friday 5-3=2, sorted
			// to [2,5].
			if (nextWeekDay >= weekDay) {
				day = nextWeekDay - weekDay;
			} else {
				day = 7 - weekDay + nextWeekDay;
			}
			days[i] = day;
		}
		Arrays.sort(days);
		calendar.setTime(nextStart);
		while (true) {
			for (int i = 0; i < days.length; i++) {
				tmpCalendar.setTime(nextStart);
				// Adding past the month's end relies on the lenient Calendar to roll into the next
				// month.
				tmpCalendar.set(calendarField, tmpCalendar.get(calendarField) + days[i]);
				if (endTime != null) {
					if (tmpCalendar.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (tmpCalendar.getTime().after(beginTime)) {
					list.add(tmpCalendar.getTime());
					if (bCount) {
						count--;
						if (count <= 0) {
							if (selectMore) {
								endTime = scopeTime;
							} else {
								return list;
							}
						}
					}
				}
			}
			// calendar holds the period start and advances by amount days each round; only endTime
			// or the count ends this loop.
			calendar.add(calendarField, amount);
			nextStart = calendar.getTime();
		}
	}

	/**
	 * For each period, sets the day of month to each selected day in the given order and collects
	 * dates after beginTime and before endTime. Once the count is reached, it returns, or with
	 * selectMore continues up to scopeTime.
	 */
	private static List<Date> calcCustomMonth(Date startTime, Date beginTime, Date endTime, int[] selectArr, int count,
			boolean selectMore, int calendarField, int amount, Date scopeTime) {
		boolean bCount = (count > 0);
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int number = 0;
		while (true) {
			// Length of the month the current period falls in.
			int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			boolean hasLastDay = false;
			for (int i = 0; i < selectArr.length; i++) {
				int day = selectArr[i];
				// Days at or beyond the month's length collapse to its last day at most once per
				// month; for example, February 2023 with selection 30,31 yields only the 28th.
				if (day >= daysOfMonth) {
					if (hasLastDay) {
						continue;
					}
					hasLastDay = true;
					day = daysOfMonth;
				}
				// Changes cal in place, so later selections in this period stay in the same month
				// and year.
				cal.set(Calendar.DATE, day);
				if (endTime != null) {
					if (cal.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					if (bCount) {
						count--;
						if (count <= 0) {
							if (selectMore) {
								endTime = scopeTime;
							} else {
								return list;
							}
						}
					}

				}
			}
			number++;
			// The next period's month is startTime plus number*amount months, independent of the
			// day set during the previous period.
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}

	}

	/**
	 * Selections are months 1 to 12; each gives a date in that month of the current period's year,
	 * on startTime's day of month clamped to that month's length. Years advance from startTime by
	 * number*amount.
	 */
	private static List<Date> calcCustomYear(Date startTime, Date beginTime, Date endTime, int[] selectArr, int count,
			boolean selectMore, int calendarField, int amount, Date scopeTime) {
		boolean bCount = (count > 0);
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		int number = 0;
		while (true) {
			for (int i = 0; i < selectArr.length; i++) {
				int month = selectArr[i];
				int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
				int day = calendar.get(Calendar.DATE);
				// For example, a startTime on the 31st with selection 2 in 2023 gives February 28.
				if (day >= daysOfMonth) {
					day = daysOfMonth;
				}
				// Calendar months are 0-based, hence month - 1; the time of day stays as in
				// startTime.
				cal.set(cal.get(Calendar.YEAR), month - 1, day);
				if (endTime != null) {
					if (cal.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					if (bCount) {
						count--;
						if (count <= 0) {
							if (selectMore) {
								endTime = scopeTime;
							} else {
								return list;
							}
						}
					}
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}

	/**
	 * Takes a 1-based month and returns its length. Passed as a 0-based index it names the
	 * following month, and day 0 rolls back to the last day of the requested one; for example,
	 * (2024, 2) sets March 0, which is February 29, giving 29.
	 */
	private static int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 0);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns the stored weekday if it parses to 1 to 7. A non-empty invalid value is logged;
	 * invalid or empty values fall back to date's weekday, Monday 1 to Sunday 7.
	 */
	private static int calcSelectionInWeek(Date date, String oldSelection) {
		if (oldSelection != null && oldSelection.trim().isEmpty() == false) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 7) {
					// 选择值正确直接返回
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(TFCycleUtil.class).error("cycle is error! week cycle but selection is wrong!");
		}
		// 选择值不正确通过开始时间反算一个Selection
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0)
			day = 7;

		return day;
	}

	/**
	 * Same scheme for the day of month: 1 to 31 is kept, otherwise date's day of month is used.
	 */
	private static int calcSelectionInMonth(Date date, String oldSelection) {
		if (oldSelection != null && oldSelection.trim().isEmpty() == false) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 31) {
					// 选择值正确直接返回
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(TFCycleUtil.class).error("cycle is error! month cycle but selection is wrong!");
		}
		// 选择值不正确通过开始时间反算一个Selection
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Same scheme for the month: 1 to 12 is kept, otherwise date's 0-based Calendar month plus
	 * one.
	 */
	private static int calcSelectionInYear(Date date, String oldSelection) {
		if (oldSelection != null && oldSelection.trim().isEmpty() == false) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 12) {
					// 选择值正确直接返回
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(TFCycleUtil.class).error("cycle is error! year cycle but selection is wrong!");
		}
		// 选择值不正确通过开始时间反算一个Selection
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 计算所有日历
	 */
	public static List<Date> calcAllCycleTime(Date infoTime, Date beginTime, int cycleId, Date deadline, int type,
			int freq, String selection) {
		// Returns null, not an empty list, for a one-off cycle, a missing deadline, an unknown
		// cycleId or an invalid custom type, and logs nothing in those cases.
		List<Date> list = new ArrayList<Date>();
		// 只执行一次
		if (cycleId == 1) {
			return null;
		}
		if (deadline == null) {
			return null;
		}
		int amount = 0;
		int calendarField = 0;
		// Same cycle mapping as calcCycleTime but without a look-ahead scope, since the deadline
		// alone bounds the result.
		if (cycleId == 2) {// cycle 几天一次
			amount = 1;
			calendarField = Calendar.DAY_OF_MONTH;
			type = 1;
		} else if (cycleId == 3) {// cycle 每周一次
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 4) {// cycle 隔周一次
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 14;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 5) {// cycle 每月一次
			calendarField = Calendar.MONTH;
			amount = 1;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 6) {// cycle 每季一次
			calendarField = Calendar.MONTH;
			amount = 3;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 7) {// cycle 每半年一次
			calendarField = Calendar.MONTH;
			amount = 6;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 8) {// cycle 每年一次
			calendarField = Calendar.YEAR;
			amount = 1;
			type = 4;
			selection = "" + calcSelectionInYear(infoTime, selection);
		} else if (cycleId == 9 || cycleId == 10) { // 每周工作日及周末
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			if (cycleId == 9) {
				selection = "1,2,3,4,5";
			}
		} else if (cycleId == 11) { // 自定义 -天、-周、-月、-年
			if (type == 1) {// cycle 几天一次
				calendarField = Calendar.DAY_OF_MONTH;
				amount = freq;
			} else if (type == 2) {// cycle 几周一次
				calendarField = Calendar.DAY_OF_MONTH;
				amount = 7 * freq;
			} else if (type == 3) {// cycle 几月一次
				calendarField = Calendar.MONTH;
				amount = freq;
			} else if (type == 4) {// cycle 几年一次
				calendarField = Calendar.YEAR;
				amount = freq;
			} else {
				return null;
			}
		} else {
			return null;
		}
		// 截止时间为周三的23:59分，那么结束时间得+1天变成周四的零点，保证周计算能够计算到周三
		Calendar rangeCal = Calendar.getInstance();
		rangeCal.setTime(deadline);
		int year = rangeCal.get(Calendar.YEAR);
		int month = rangeCal.get(Calendar.MONTH);
		int day = rangeCal.get(Calendar.DAY_OF_MONTH);
		rangeCal.set(year, month, day + 1, 0, 0, 0);
		Date endTime = rangeCal.getTime();
		int[] selectArr = null;
		if (selection != null && !selection.trim().isEmpty()) {
			String[] selects = selection.split(",");
			selectArr = new int[selects.length];
			for (int i = 0; i < selects.length; i++) {
				selectArr[i] = new Integer(selects[i]).intValue();
			}
		}
		// These overloads take no count, so every date after beginTime and before the day after
		// the deadline is returned.
		if (type == 1) {
			List<Date> tmpList = calcCustomDay(infoTime, beginTime, endTime, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 2) {
			List<Date> tmpList = calcCustomWeek(infoTime, beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 3) {
			List<Date> tmpList = calcCustomMonth(infoTime, beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 4) {
			List<Date> tmpList = calcCustomYear(infoTime, beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		}
		return list;
	}

	/**
	 * cycle 几天一次 包含endTime当天的卡片
	 */
	private static List<Date> calcCustomDay(Date infoTime, Date beginTime, Date endTime, int calendarField,
			int amount) {
		// Same stepping as the counted variant: infoTime plus number*amount units, kept when
		// strictly after beginTime, until endTime is reached.
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(infoTime);
		int number = 0;
		while (endTime == null || cal.getTime().before(endTime)) {
			if (cal.getTime().after(beginTime)) {
				list.add(cal.getTime());
			}
			number++;
			cal.setTime(infoTime);
			cal.add(calendarField, number * amount);
		}
		return list;
	}

	/**
	 * 包含endTime当天的卡片
	 */
	private static List<Date> calcCustomWeek(Date startTime, Date beginTime, Date endTime, int[] selectArr,
			int calendarField, int amount) {
		// Same weekday-offset scheme as the counted variant; the first date at or past endTime
		// ends the loop.
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar tmpCalendar = Calendar.getInstance();
		calendar.setTime(startTime);
		tmpCalendar.setTime(startTime);
		Date nextStart = startTime;
		int weekDay = tmpCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekDay == 0)
			weekDay = 7;
		int days[] = new int[selectArr.length];
		int day = 0;
		for (int i = 0; i < selectArr.length; i++) {
			int nextWeekDay = selectArr[i];
			if (nextWeekDay >= weekDay) {
				day = nextWeekDay - weekDay;
			} else {
				day = 7 - weekDay + nextWeekDay;
			}
			days[i] = day;
		}
		Arrays.sort(days);
		calendar.setTime(nextStart);
		while (true) {
			for (int i = 0; i < days.length; i++) {
				tmpCalendar.setTime(nextStart);
				tmpCalendar.set(calendarField, tmpCalendar.get(calendarField) + days[i]);
				if (endTime != null) {
					if (tmpCalendar.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (tmpCalendar.getTime().after(beginTime)) {
					list.add(tmpCalendar.getTime());
				}
			}
			calendar.add(calendarField, amount);
			nextStart = calendar.getTime();
		}
	}

	private static List<Date> calcCustomMonth(Date startTime, Date beginTime, Date endTime, int[] selectArr,
			int calendarField, int amount) {
		// Day-of-month generation as in the counted variant: out-of-range selections clamp once
		// per month to the last day, and periods advance from startTime by number*amount months.
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int number = 0;
		while (true) {
			int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			boolean hasLastDay = false;
			for (int i = 0; i < selectArr.length; i++) {
				int day = selectArr[i];
				if (day >= daysOfMonth) {
					if (hasLastDay) {
						continue;
					}
					hasLastDay = true;
					day = daysOfMonth;
				}
				cal.set(Calendar.DATE, day);
				if (endTime != null) {
					if (cal.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}

	}

	private static List<Date> calcCustomYear(Date startTime, Date beginTime, Date endTime, int[] selectArr,
			int calendarField, int amount) {
		// Month-of-year generation as in the counted variant, with startTime's day clamped to each
		// selected month's length.
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		int number = 0;
		while (true) {
			for (int i = 0; i < selectArr.length; i++) {
				int month = selectArr[i];
				int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
				int day = calendar.get(Calendar.DATE);
				if (day >= daysOfMonth) {
					day = daysOfMonth;
				}
				cal.set(cal.get(Calendar.YEAR), month - 1, day);
				if (endTime != null) {
					if (cal.getTime().before(endTime) == false) {
						return list;
					}
				}
				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}

	/**
	 * Prints the custom monthly dates on the 1st of each month from now until 100 days ahead.
	 */
	public static void main(String[] args) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date infoTime = new Date();
		Date beginTime = new Date();
		int count = -1;
		boolean selectMore = true;
		int cycleId = 11;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 100);
		Date deadline = cal.getTime();
		int type = 3;
		int freq = 1;
		String selection = "1";
		List<Date> list = calcAllCycleTime(infoTime, beginTime, cycleId, deadline, type, freq, selection);
		System.out.println("size : " + list.size());
		for (Date s : list) {
			System.out.println(format.format(s));
		}
	}
}
