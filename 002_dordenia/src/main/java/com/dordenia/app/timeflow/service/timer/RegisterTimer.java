/*
 * Schedules a framework timer for a PIPSObject and returns the timer id. The method computes a
 * wish-notify time from the object's dates and stores the object id as JSON content. It hands the
 * timer to TimerService and returns the id, or an empty string when nothing was registered. Both
 * methods use the same module id literal as TimeFlowTimerService, whose listener later reads the
 * content back.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.util.TimeFlowDateUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterTimer
{
	/**
	 * Registers a type 1 timer tied to the object's end time. When the end time is null, or any
	 * step throws, no timer is registered and the empty string is returned; the exception is only
	 * logged at info level.
	 */
	public static String registerSpecifiedTimer(PIPSObject pipsobject)
	{
		String timerId = "";
		try
		{
			Timer timer = new Timer();
			timer.setModuleId("a3447940-3682-1350-c354-47e751052");
			timer.setType(1);
			timer.setOverduePolicy(2);
			Calendar calendar = Calendar.getInstance();

			Date endTime = pipsobject.getEndtime();

			if (endTime != null)

			{
				calendar.setTime(endTime);
				if (pipsobject.getInfocat().contains("[2015]"))
				{
					// Field 5 is Calendar.DATE, so this steps back by days: an infocat containing
					// "[2015]" notifies 7 days early (end 31 March gives 24 March), any other
					// infocat 90 days early. A null infocat throws here and ends in the empty id.
					calendar.add(5, -7);
				} else
				{
					calendar.add(5, -90);
				}
				Date resultTime = calendar.getTime();
				timer.setWishNotifyTime(resultTime);
				JSONObject contentObj = new JSONObject();
				// The content string is a JSON object holding only the object id;
				// TimeFlowTimerListener.timeNotify splits this exact string to find the id again.
				contentObj.put("pipsobjectid", pipsobject.getID());
				timer.setContent(contentObj.toString());

				timerId = TimerService.getInstance().registerTimer(timer);
			}

		} catch (Exception ex)
{
    OriLog.getLogger(RegisterTimer.class).info(ex);
}

return timerId;
}

/**
 * Registers a repeating timer (type 2, cycle type 1, cycle number 1) whose notify time is 30 days
 * before the object's start date, moved to the year after the most recent recorded cycle.
 */
public static String registerCycleTimer(TimeFlowDBProxy proxy, PIPSObject pipsobject)
{
	String timerId = "";
	try
	{
		Timer timer = new Timer();
		timer.setModuleId("a3447940-3682-1350-c354-47e751052");
		timer.setType(2);
		timer.setCycleType(1);
		timer.setOverduePolicy(2);
		timer.setCycleNumber(1);
		Calendar calendar = Calendar.getInstance();

		Date startTime = pipsobject.getStarttime();

		// 获取最后一次循环录入的日期。
		List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
		if (tcRelations != null && tcRelations.size() > 0)
		{
			// 选取相应类型的relation。
			TimeCardRelation tcRelation = tcRelations.get(0);
			// With several relations it takes the first whose first timecard has the object's
			// type, falling back to the first relation; TimeFlowTimerService.registerCycleTimer
			// instead always takes the first.
			if (tcRelations.size() > 1 )
			{
				for( TimeCardRelation rel:tcRelations )
				{
					List<TimeFlowIS> timecards = TimeFlowDBProxy.getInstance().getTimeFlowISByID(rel.getTimecardid());
					if (timecards == null || timecards.isEmpty()) continue;
					
					TimeFlowIS mainCard_temp = timecards.get(0);
					if (mainCard_temp.getType() == pipsobject.getType())
					{
						tcRelation = rel;
						break;
					}
				}
			}

			// recentYear is kept as the year minus 1900 (see updateTimeCardRelation in the
			// listener), so 1900 + recentYear + 1 is the calendar year after the last cycle.
			int recentYear = tcRelation.getRecentYear();
			boolean flag = true;
			if (pipsobject.getInfoSource() != null && pipsobject.getInfoSource().getSrcData() != null
			   && pipsobject.getInfoSource().getSrcData().get("calendartype") != null 
			   && pipsobject.getInfoSource().getSrcData().get("calendartype").equals("1"))
			{
				flag = false;
			}

			if (flag)
			{
				calendar.setTime(startTime);
				int _year = calendar.get(Calendar.YEAR);

				// Example: a start in 2020 with recentYear 124 passes 1900 + 124 + 1 - 2020 = 5
				// years to TimeFlowDateUtil.add.
				startTime = TimeFlowDateUtil.add(startTime, Calendar.YEAR, 1900 + recentYear + 1 - _year);
			} 
			else
			{
				// A "calendartype" of "1" in the source data marks lunar dates, so the date is
				// recomputed through ChineseCalendarUtils for the target year instead of a plain
				// year shift.
				startTime = ChineseCalendarUtils.lunarChangeFieldToSolar(startTime,
						801, 1900 + recentYear + 1);
			}
			
		}

		// Without any relation the object's own start time is used unchanged.
		calendar.setTime(startTime);
		
		// Calendar.DATE again: the notification is wished for 30 days before the computed start.
		calendar.add(5, -30);

		Date resultTime = calendar.getTime();
		timer.setWishNotifyTime(resultTime);
		JSONObject contentObj = new JSONObject();
		contentObj.put("pipsobjectid", pipsobject.getID());
		timer.setContent(contentObj.toString());

		timerId = TimerService.getInstance().registerTimer(timer);

	} catch (Exception ex)
	{
		OriLog.getLogger(RegisterTimer.class).info(ex);
	}

	return timerId;
}

}
