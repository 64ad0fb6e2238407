/*
 * Builds the list of future start times for a repeating card from its cycle type, optional weekday
 * set, deadline and maximum count. The search window runs from the later of the current time and
 * the card start, extends by a range that depends on the cycle type, and is rounded up to the next
 * midnight. The deadline can narrow that window, and a positive count replaces it. The boolean
 * result flags a window cut short by the deadline or a count that could not be filled.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowCycleUtil {

	/**
	 * In milliseconds: 30 days, 365 days and 182.5 days.
	 */
	public static final long MONTH_SCOPE = 2592000000L;
	public static final long YEAR_SCOPE = 31536000000L;
	public static final long HALF_YEAR_SCOPE = 15768000000L;

	/**
	 * 计算卡周期的开始时间
	 * 
	 * @param list
	 *            返回计算的开始时间列表
	 * @param startTime
	 *            开始时间
	 * @param  beginTime
	 *            比较时间点
	 * @param count
	 *            生成时间的最大个数，0表示无限制
	 * @param deadline
	 *            范围终点限制
	 * @param cycleId
	 *            卡周期的类型
	 * @param week
	 *            卡周期在一周中的日期设置
	 * @return 如果超出截止时间或生成的时间数小于指定时间数，则返回true,否则返回false
	 */
	public static boolean calCardStartTimes(List<Date> list, Date startTime, Date beginTime, int count, Date deadline,
			int cycleId, String week) {

		// Set when the deadline cuts the window short, or when fewer than count times are found.
		boolean outOfDate = false;
		int sum = count;
		boolean bCount = (count > 0);
		if (null == list) {
			list = new ArrayList<Date>();
		} else {
			list.clear();
		}
		// Cycle type 1 adds no times and always reports true.
		if (cycleId == 1) {
			return true;
		}

		// 设置时间增量范围
		Date rangeTime = null;
		int calendarField = 0;
		int amount = 0;
		long range = 0;
		// Each cycle type maps to a Calendar field, a step size and a look-ahead range; an unknown
		// type leaves all three at zero and goes to the error log below.
		if (cycleId == 2) { // 每天
			calendarField = Calendar.DATE;
			amount = 1;
			range = MONTH_SCOPE;
		} else if (cycleId == 3) { // 每周
			calendarField = Calendar.DATE;
			amount = 7;
			range = (long) (HALF_YEAR_SCOPE);
		} else if (cycleId == 4) { // 每两周
			calendarField = Calendar.DATE;
			amount = 2 * 7;
			range = YEAR_SCOPE;
		} else if (cycleId == 5) { // 每月
			calendarField = Calendar.MONTH;
			amount = 1;
			range = YEAR_SCOPE;
		} else if (cycleId == 6) { // 每季度
			calendarField = Calendar.MONTH;
			amount = 3;
			range = YEAR_SCOPE;
		} else if (cycleId == 7) { // 每半年
			calendarField = Calendar.MONTH;
			amount = 6;
			range = YEAR_SCOPE;
		} else if (cycleId == 8) { // 每年
			calendarField = Calendar.YEAR;
			amount = 1;
			range = YEAR_SCOPE;
		} else if (cycleId == 9 || cycleId == 10) { // 每个工作日或指定星期
			calendarField = Calendar.DATE;
			amount = 7;
			range = MONTH_SCOPE;
		}
		// 设置时间范围
		Date currTime = new Date();
		// 如果卡的开始时间大于当前时间，从卡开始时间开始生成
		if (startTime.before(currTime)) {
			// The window starts at the later of now and startTime, so a future card is measured
			// from its own start.
			rangeTime = new Date(currTime.getTime() + range);
		} else {
			rangeTime = new Date(startTime.getTime() + range);
		}
		// 设置范围的最大时间为第二天零时
		Calendar rangeCal = Calendar.getInstance();
		rangeCal.setTime(rangeTime);
		// Setting the date to day + 1 at 00:00:00 moves the limit to the next midnight; Calendar
		// carries the extra day into the next month when needed.
		rangeCal.set(rangeCal.get(Calendar.YEAR), rangeCal.get(Calendar.MONTH), rangeCal.get(Calendar.DATE) + 1, 0, 0,
				0);
		rangeTime = rangeCal.getTime();

		Date newDeadline = null;
		// 如果deadline不为null, 则取最小值为范围时间
		if (deadline != null) {
			rangeCal.setTime(deadline);
			rangeCal.set(rangeCal.get(Calendar.YEAR), rangeCal.get(Calendar.MONTH), rangeCal.get(Calendar.DATE) + 1, 0,
					0, 0);
			newDeadline = rangeCal.getTime();
			// The deadline limit applies only when the deadline falls before the window end, and
			// that also sets outOfDate.
			if (deadline.before(rangeTime)) {
				outOfDate = true;
				rangeTime = newDeadline;
			}
		}
		// 如果有最大数目限制，则此时间无效，只以截止时间为范围
		if (count > 0) {
			// With a positive count the window becomes the day after the deadline, or null when
			// there is no deadline, in which case only the count ends the loop.
			rangeTime = newDeadline;
		}

		Date nextStart = startTime;
		String _week = week;
		// 如果为每个工作日，则默认为1，2，3，4，5
		if (cycleId == 9) {
			// Type 9 ignores the week argument and uses Monday through Friday.
			_week = "1,2,3,4,5";
		}
		String[] weeks = null;
		if (_week != null) {
			weeks = _week.split(",");
		}
		Calendar cal = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();

		if ((cycleId == 9 || cycleId == 10) && weeks != null && weeks.length > 0) {
			cal.setTime(startTime);
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so after subtracting 1 Sunday is
			// remapped to 7, giving Monday = 1 through Sunday = 7.
			int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (weekDay == 0) {
				weekDay = 7;
			}
			// 增量数组
			int[] days = new int[weeks.length];
			// 生成增量数组
			int day = 0;
			// Each listed weekday becomes a day offset from the start. For example, a Wednesday
			// start (3) with weeks "1,5" gives Monday = 7 - 3 + 1 = 5 and Friday = 5 - 3 = 2,
			// sorted to [2, 5]. The start's own weekday gives offset 0.
			for (int i = 0; i < weeks.length; i++) {
				// 计算从开始日期到该星期几的天数
				int nextWeekDay = new Integer(weeks[i]);
				if (nextWeekDay >= weekDay) {
					day = nextWeekDay - weekDay;
				} else {
					day = 7 - weekDay + nextWeekDay;
				}
				days[i] = day;
			}
			// 升序排列
			Arrays.sort(days);
			// 生成日期
			calendar.setTime(nextStart);
			// Each pass tries every offset from nextStart and then moves nextStart forward by
			// seven days. The first time at or past the window end stops the whole loop, and the
			// sorted offsets keep the times in order.
			generate: while (true) {
				for (int i = 0; i < days.length; i++) {
					cal.setTime(nextStart);
					// A non-numeric entry in weeks makes the Integer conversion above throw a
					// NumberFormatException.
					cal.set(calendarField, cal.get(calendarField) + days[i]);
					// 不能大于最大时间范围
					if (rangeTime != null && !cal.getTime().before(rangeTime)) {
						// Only times strictly after beginTime are added; earlier candidates are
						// skipped but still advance the search.
						break generate;
					}

					// 需要比较提醒时间，需要在当前提醒时间之后
					if (cal.getTime().after(beginTime)) {
						list.add(cal.getTime());

						if (bCount) {
							count--;
							if (count <= 0) {
								break generate;
							}
						}
					}
				}

				// 生成新的开始日期
				calendar.add(calendarField, amount);
				nextStart = calendar.getTime();
			}
		} else if (cycleId == 2 || cycleId == 3 || cycleId == 4 || cycleId == 5 || cycleId == 6 || cycleId == 7
				|| cycleId == 8) {

			// 循环生成
			cal.setTime(startTime);
			// number starts at 1, so startTime itself is never listed.
			int number = 1;
			cal.add(calendarField, number * amount);
			while (true) {
				// 不能大于最大时间范围
				if (rangeTime != null && !cal.getTime().before(rangeTime)) {
					break;
				}
				// 需要比较提醒时间，需要在当前提醒时间之后
				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					if (bCount) {
						count--;
						if (count <= 0) {
							break;
						}
					}
				}
				number++;
				// 生成无积累错误的新时间
				cal.setTime(startTime);
				cal.add(calendarField, number * amount);
			}

		} else {
			// An unknown cycle type adds no times and is only logged; outOfDate can still be true
			// from the deadline or count checks.
			OriLog.getLogger(TimeFlowCycleUtil.class).error("calCardStartTimes parameter error! cycletype ='" + cycleId
					+ "-" + week + "' cycleendtime=" + deadline);
		}

		if (bCount) {
			// sum keeps the original count, because count is decremented in the loops.
			if (sum > list.size()) {
				outOfDate = true;
			}
		}

		return outOfDate;
	}

}
