/*
 * Builds and registers framework timers for a PIPSObject under the same module id that
 * TimeFlowTimerService registers its listener with. Each timer's content is a JSON object holding
 * pipsobjectid, which TimeFlowTimerListener parses when the timer fires. Both methods return the
 * registered timer id, or an empty string when nothing was registered or when an exception was
 * caught and logged.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterTimer {

	//指定时间注册
	public static String registerSpecifiedTimer(PIPSObject pipsobject){
		String timerId = "";
		try {
			Timer timer = new Timer();
			timer.setModuleId("a3447940-3682-1350-c354-47e751052");// 设置时间流模块id
			timer.setType(1);// 1指定时间 2周期性
			timer.setOverduePolicy(2);// 过期策略
			
			//设置提醒时间
			Calendar calendar = Calendar.getInstance();
			Date endTime = pipsobject.getEndtime();
			// Without an end time no timer is registered and the empty id is returned; with one,
			// the wish time is 90 days before the end, at the same clock time.
			if(endTime != null){
				calendar.setTime(endTime);
				calendar.add(Calendar.DATE, -90);
				Date resultTime = calendar.getTime();
				timer.setWishNotifyTime(resultTime);
				//设置定时器内容
				JSONObject contentObj = new JSONObject();
				contentObj.put("pipsobjectid", pipsobject.getID());
				timer.setContent(contentObj.toString());
				
				//注册定时器
				timerId = TimerService.getInstance().registerTimer(timer);
			}
		} catch (Exception ex) {
			OriLog.getLogger(RegisterTimer.class).info(ex);
		}
		return timerId;
	}
	
	//周期性时间注册
	public static String registerCycleTimer(TimeFlowDBProxy proxy, PIPSObject pipsobject){
		String timerId = "";
		try {
			Timer timer = new Timer();
			timer.setModuleId("a3447940-3682-1350-c354-47e751052");// 设置时间流模块id
			timer.setType(2);// 1指定时间 2周期性
			timer.setCycleType(1);// 周期类型
			timer.setOverduePolicy(2);// 过期策略
			timer.setCycleNumber(1);//设置循环执行次数
			
			//设置提醒时间
            Calendar calendar = Calendar.getInstance();
            Date startTime = pipsobject.getStarttime();
            
            // When a relation exists, the start year becomes the recorded recent year plus 1
            // (getYear form, year minus 1900) before the 30-day step back; without one, the
            // object's own start time is used.
            List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
	        if(tcRelations != null && tcRelations.size() > 0){
	        	int recentYear = tcRelations.get(0).getRecentYear();
	        	startTime.setYear(recentYear+1);
	        }
			
            calendar.setTime(startTime);
            calendar.add(Calendar.DATE, -30);  
			Date resultTime = calendar.getTime();
			timer.setWishNotifyTime(resultTime);
			
			//设置定时器内容
			JSONObject contentObj = new JSONObject();
			contentObj.put("pipsobjectid", pipsobject.getID());
			timer.setContent(contentObj.toString());
			
			//注册定时器
			timerId = TimerService.getInstance().registerTimer(timer);
		} catch (Exception ex) {
			OriLog.getLogger(RegisterTimer.class).info(ex);
		}
		return timerId;
	}

}
