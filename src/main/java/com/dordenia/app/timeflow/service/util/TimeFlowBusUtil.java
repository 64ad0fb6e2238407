package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.timeflow.common.PIPSObject;

import java.util.Calendar;
import java.util.Date;

public class TimeFlowBusUtil 
{
	/**
	 * 对该对象进行提醒是否满足条件
	 * @param pobj 个人信息对象
	 * @return 是否满足提醒条件
	 */
	public static boolean checkCanPush(PIPSObject pobj)
	{
		java.util.Date curtime = new java.util.Date();
		Calendar calendar  =  Calendar.getInstance();
		
		//处理生日提醒规则
		if(pobj.getType() == 1)
		{
			java.util.Date birthday = pobj.getStarttime();
			calendar.setTime(birthday);
			// The window opens 30 days before the stored date, and the year is never rolled
			// forward, so the result stays true after that date.
			calendar.add(Calendar.DATE, -30);  /*生日前30天后开始提醒*/
			java.util.Date beforeBirthday = calendar.getTime();
			return curtime.after(beforeBirthday);
		}
		else if(pobj.getType() == 2) /*处理证件过期提醒规则*/
		{
			java.util.Date expiretime = pobj.getEndtime();
			if(expiretime == null)
				return false;
			calendar.setTime(expiretime);
			calendar.add(Calendar.DATE, -90);  /*过期前90天后开始提醒*/
			java.util.Date beforeExpiretime = calendar.getTime();
			boolean res1 = curtime.after(beforeExpiretime) && curtime.before(pobj.getEndtime());
			boolean res2 = curtime.after(pobj.getEndtime());/*过期之后就一直提醒*/
			return res1||res2;
		}
		else if(pobj.getType() == 3) /*处理证券提醒规则*/
		{
			// Type 3 always qualifies; types other than 1 to 3 never do.
			return true;
		}
		return false;
	}
	
	/**
	 * 判断年是否是闰年
	 * @param year 年信息
	 * @return 是否是闰年
	 */
	public static boolean isLeapYear(int year)
	{
		// For example, 2000 and 2024 are leap years, while 1900 is not.
		return (year % 400 == 0)||(year % 4 == 0&&year % 100 != 0);
	}
	
	/**
	 * 调整二月份日期，非闰年的2月29日调整为28日
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 调整后的日
	 */
	public static int adjustDayOfFebruary(int year,int month,int day)
	{
		boolean yearleap = isLeapYear(year);
		int adjustDay = day;
		// Only 29 February in a non-leap year changes, so (2023, 2, 29) gives 28.
		if(!yearleap && month == 2 && day ==29)
		{
			adjustDay = 28;
		}
		return adjustDay;
	}
	
	/**
	 * 判断对应的信息分类是否是待办
	 * @param infocat 信息分类
	 * @return 是否是待办
	 */
	public static boolean isTodo(String infocat)
	{
		// This is a substring test, so the bracketed code may sit anywhere in the category string.
		if((infocat.contains("[2005]"))
				||(infocat.contains("[2003]")))
		{
			return true;
		}
		return false;
	}
}
