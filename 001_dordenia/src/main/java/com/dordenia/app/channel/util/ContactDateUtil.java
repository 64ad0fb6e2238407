/*
 * Sorts a past moment into a localized label relative to a reference day: today, yesterday, the
 * day before, a weekday name, last week, two or three weeks ago, or history. Weeks run Monday to
 * Sunday. The day-of-week remap turns Calendar's Sunday-first numbering into a count of days since
 * the previous Sunday. Both the same-week test and the step back to last week's Sunday rely on
 * that count. The enum's labels are fetched once when it loads, and getTypeByName matches against
 * those strings.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

/**
 * 联系人日期Util
 *
 */
public final class ContactDateUtil {
	/**
	 * 日期标识类型
	 */
	public enum DateMarkType {
		/**
		 * 今天
		 */
		TODAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Today")),
		/**
		 * 昨天
		 */
		YESTERDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Yesterday")),
		/**
		 * 前天
		 */
		DAY_BEFORE_YESTERDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_DayBeforeYes")),
		/**
		 * Only Monday to Thursday have weekday labels: within one week, a Friday or Saturday
		 * before today is always one or two days back, so it gets yesterday or the day before
		 * instead.
		 */
		THURSDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Thursday")),
		WEDNESDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Wednesday")),
		TUESDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Tuesday")),
		MONDAY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Monday")),
		LAST_WEEK(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Lastweek")),
		TWO_WEEKS_AGO(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Twoweeksago")),
		THREE_WEEKS_AGO(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_Threeweeksago")),
		HISTORY(UIAdapterUtil.getInstance().getLocalString(
				"Channel_ContactList_DateMarkType_History"));
		private final String typeName;

		private DateMarkType(String typeName) {
			this.typeName = typeName;
		}

		public final String getTypeName() {
			return typeName;
		}

		/**
		 * Reverse lookup by localized label; returns null when no label equals name.
		 */
		public static DateMarkType getTypeByName(String name) {
			for (DateMarkType type : DateMarkType.values()) {
				if (type.getTypeName().equals(name))
					return type;
			}
			return null;
		}
	}

	// JAVA中的一周是从周日开始的。。。
	// 为了方便CALENDAR_DAY_OF_WEEK_MAPPING设计的时候做了一个MAPPING
	private static final Map<Integer, Integer> CALENDAR_DAY_OF_WEEK_MAPPING = new HashMap<Integer, Integer>();
	static {
		// Each value equals the days since the preceding Sunday, so Wednesday maps to 3.
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.MONDAY, 1);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.TUESDAY, 2);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.WEDNESDAY, 3);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.THURSDAY, 4);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.FRIDAY, 5);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.SATURDAY, 6);
		CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.SUNDAY, 7);
	}

	private static final Map<Integer, DateMarkType> DATE_MARK_TYPE_BY_DAY_OF_WEEK = new HashMap<Integer, DateMarkType>();
	static {
		DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(1, DateMarkType.MONDAY);
		DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(2, DateMarkType.TUESDAY);
		DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(3, DateMarkType.WEDNESDAY);
		DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(4, DateMarkType.THURSDAY);
	}

	private ContactDateUtil() {
	}

	/**
	 * Returns null if either argument is null or if calendar is a later instant than today, even a
	 * later hour of the same day.
	 */
	public static DateMarkType getDateMarkType(Calendar today, Calendar calendar) {
		if (today == null)
			return null;
		if (calendar == null)
			return null;
		if (calendar.after(today))
			return null;

		if (DateUtils.isSameDay(today, calendar))
			return DateMarkType.TODAY; // 是否是今天
		if (isSameWeek(today, calendar)) {
			// 是否是前天、昨天或者周几
			int dayOfToday = CALENDAR_DAY_OF_WEEK_MAPPING.get(today
					.get(Calendar.DAY_OF_WEEK));
			int dayOfCalendar = CALENDAR_DAY_OF_WEEK_MAPPING.get(calendar
					.get(Calendar.DAY_OF_WEEK));
			// diff is at least 1 here; with today Thursday (4) and calendar Monday (1) it is 3,
			// which falls through to the MONDAY label.
			int diff = dayOfToday - dayOfCalendar;
			if (diff == 1) {
				return DateMarkType.YESTERDAY;
			}
			if (diff == 2) {
				return DateMarkType.DAY_BEFORE_YESTERDAY;
			}
			return DATE_MARK_TYPE_BY_DAY_OF_WEEK.get(dayOfCalendar);
		} else {
			// Stepping back by today's mapped number lands on the previous Sunday, for example
			// Wednesday minus 3 days. isSameWeek from that Sunday then covers the seven days of
			// last week, and each further 7-day step covers one older week.
			Calendar clone = (Calendar) today.clone();
			// 回到周日
			clone.add(Calendar.DAY_OF_WEEK, -1
					* CALENDAR_DAY_OF_WEEK_MAPPING
							.get(clone.get(Calendar.DAY_OF_WEEK)));
			if (isSameWeek(clone, calendar)) {
				return DateMarkType.LAST_WEEK;
			}
			clone.add(Calendar.DAY_OF_WEEK, -7);
			if (isSameWeek(clone, calendar)) {
				return DateMarkType.TWO_WEEKS_AGO;
			}
			clone.add(Calendar.DAY_OF_WEEK, -7);
			if (isSameWeek(clone, calendar)) {
				return DateMarkType.THREE_WEEKS_AGO;
			}
			return DateMarkType.HISTORY;
		}
	}

	// 判断是否是同一星期
	private static boolean isSameWeek(Calendar today, Calendar calendar) {
		// 从当天往前查找到本周一
		Calendar clone = (Calendar) today.clone();
		int dayOfToday = CALENDAR_DAY_OF_WEEK_MAPPING.get(clone
				.get(Calendar.DAY_OF_WEEK));
		int i = dayOfToday;
		// Checks today and each earlier day back to Monday, dayOfToday days in all, so a Sunday
		// checks seven days and a Monday only itself.
		while (i >= 1) {
			if (DateUtils.isSameDay(clone, calendar)) {
				return true;
			}
			i--;
			clone.add(Calendar.DAY_OF_WEEK, -1);
		}
		return false;
	}
}
