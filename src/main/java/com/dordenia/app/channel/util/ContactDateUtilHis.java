/*
 * Labels dates and weekdays. parseDate buckets a date by elapsed milliseconds against the current
 * local time of day into today, yesterday, the day before or history. getWeekOfDate reads a
 * day-of-week number. getDateMark lists the group labels for a given weekday number, newest first.
 * The enum's labels are localized when it loads and can be replaced through setTypeName.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;

public class ContactDateUtilHis {
	
	public enum DateMarkType {
		TODAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Today")), 
		YESTERDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Yesterday")), 
		BEFORE_YESTERDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_DayBeforeYes")),
		
		HISTORY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_History")); 
		
		private String typeName;
		
		private DateMarkType(String typeName) {
			this.typeName = typeName;
		}

		public static DateMarkType getTypeByName(String name) {
			for (DateMarkType type : DateMarkType.values()) {
				if (type.getTypeName().equals(name))
					return type;
			}
			return null;
		}

		public String getTypeName() {
			return typeName;
		}

		/**
		 * Enum constants are shared, so a name set here is seen by every caller and by
		 * getTypeByName.
		 */
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
	}
	/**
	 * 返回标识日期
	 * @param createTime
	 * @return
	 */
	public static DateMarkType parseDate(Date createTime) {
		// Null input yields HISTORY, while any exception is logged and yields null.
		DateMarkType ret = DateMarkType.HISTORY;
		try{
			if(createTime == null){
				return ret;
			}
			long create = createTime.getTime();
			Calendar now = Calendar.getInstance();
			// Milliseconds elapsed since local midnight, ignoring the current millisecond; at
			// 10:00:00 this is 36,000,000.
			long ms = 1000*(now.get(Calendar.HOUR_OF_DAY)*3600 + now.get(Calendar.MINUTE)*60 + now.get(Calendar.SECOND));
			long ms_now = now.getTimeInMillis();
			// Each bucket widens by a fixed 24 hours: at 10:00, a time 14 hours back (50,400,000
			// ms) is under 36,000,000 + 86,400,000, so it is YESTERDAY. A future createTime gives
			// a negative difference and lands in TODAY.
			if(ms_now - create < ms){
				ret = DateMarkType.TODAY;
			} else if(ms_now - create < ms + 24*3600000){
				ret = DateMarkType.YESTERDAY;
			} else if(ms_now - create < ms + 2*24*3600000){
				ret = DateMarkType.BEFORE_YESTERDAY;
			} else{
				ret = DateMarkType.HISTORY;
			}
		} catch(Exception e){
				OriLog.getLogger(ContactDateUtilHis.class).error(e);
				return null;
		}
		return ret;
	}
	/**
	 * 按照java中的CalendarWeek记录星期几
	 * @param dt
	 * @return
	 */
	public static int getWeekOfDate(Date dt) {
		int[] weekDays = { 1, 2, 3, 4, 5, 6, 7 };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// weekDays[w] is w + 1, so the result keeps Calendar's own numbering: Sunday 1, Monday 2,
		// through Saturday 7.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}
	/**
	 * 根据当前星期几生成日期标识字符串数组
	 * @param currentWeek
	 * @return
	 */
	public static String[] getDateMark(int currentWeek) {
		String[] ret = new String[0];
		String TODAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Today"); 
		String YESTERDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Yesterday");
		String DAY_BEFORE_YESTERDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_DayBeforeYes");
		String THURSDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Thursday");
		String WEDNESDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Wednesday");
		String TUESDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Tuesday");
		String MONDAY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Monday");
		String LAST_WEEK = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Lastweek");
		String TWO_WEEKS_AGO = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Twoweeksago");
		String THREE_WEEKS_AGO = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Threeweeksago");
		String HISTORY = UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_History");
		// The labels between TODAY and LAST_WEEK number currentWeek - 1, so 4 adds yesterday, the
		// day before and Monday. Any value outside 1 to 7 returns an empty array.
		switch (currentWeek) {
		case 1:
			ret = new String[]{TODAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 2:
			ret = new String[]{TODAY, YESTERDAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 3:
			ret = new String[]{TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 4:
			ret = new String[]{TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY, MONDAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 5:
			ret = new String[]{TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY, MONDAY, TUESDAY , LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 6:
			ret = new String[]{TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY, MONDAY, TUESDAY, WEDNESDAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		case 7:
			ret = new String[]{TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, LAST_WEEK, TWO_WEEKS_AGO, THREE_WEEKS_AGO, HISTORY};
			break;
		default:
			break;
		}
		return ret;
	}
}
