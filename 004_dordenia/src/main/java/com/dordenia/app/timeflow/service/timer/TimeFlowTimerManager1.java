/*
 * Schedules framework timers that later reach the timer listener, each carrying JSON {"pipsid":
 * ...} content under one fixed module id. Type 2 cards with an end date get a one-shot timer ahead
 * of that end, and type 1 cards get a cyclic timer 30 days before their next anniversary.
 * removeTimer finds timers by parsing that same content, and registerAllTimer rebuilds timers from
 * stored cards, one per pipsid.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TimeFlowTimerManager1 {

	private Logger logger = OriLog.getLogger(TimeFlowTimerManager1.class);

	/**
	 * Eagerly built singleton; the constructor is private, so getInstance is the only way to reach
	 * it.
	 */
	private static TimeFlowTimerManager1 instance = new TimeFlowTimerManager1();
			
	private TimeFlowTimerManager1(){
		
	}

	public static synchronized TimeFlowTimerManager1 getInstance() {
		return instance;
	}
	
	/**
	 * Returns the new timer id, or an empty string when the card is not type 2, has no info end,
	 * or any step throws (the exception is logged, not rethrown).
	 */
	public String registerTimer(TimeCard card) {
		String timerId = "";
		try {
			if (card.getType() == 2) {
				Date endTime = card.getInfoEnd();
				if (endTime != null) {
					Timer timer = new Timer();
					timer.setModuleId("a3447940-3682-1350-c354-47e751052");
					timer.setType(1);
					timer.setOverduePolicy(2);
			
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(endTime);
					// An infocat containing "[2015]" fires 7 days before the end; all others fire
					// 90 days before.
					if (card.getInfocat().contains("[2015]")) {
						calendar.add(Calendar.DAY_OF_MONTH, -7);
					} else {
						calendar.add(Calendar.DAY_OF_MONTH, -90);
					}
					Date resultTime = calendar.getTime();
					timer.setWishNotifyTime(resultTime);
			
					JSONObject content = new JSONObject();
					content.put("pipsid", card.getPipsid());
					timer.setContent(content.toString());
			
					timerId = TimerService.getInstance().registerTimer(timer);
				}
			}
		} catch (Exception ex ) {
			logger.error(OriLog.logStack(ex));
		}
		
		return timerId;
	}
	
	/**
	 * Returns an empty string unless the card is type 1 with a start date and registration
	 * succeeds.
	 */
	public String registerCycleTimer(TimeCard lastCard) {
		String timerId = "";
		try {
			if(lastCard.getType() == 1) {	
				Timer timer = new Timer();
				timer.setModuleId("a3447940-3682-1350-c354-47e751052");
				timer.setType(2);
				timer.setCycleType(1);
				timer.setOverduePolicy(2);
				timer.setCycleNumber(1);
				logger.info("pipsid:" + lastCard.getPipsid() + " title:" + lastCard.getTitle());
					
				Date notifyTime = null;
				Calendar calendar = Calendar.getInstance();
				Date recentTime = lastCard.getStart();
				if (recentTime != null) {
					boolean lunar = false;
					String calendarType = lastCard.getCalendarType();
					if (calendarType != null && calendarType.equals("1")) {
						lunar = true;
					}
					
					if (lunar) {
						// Lunar cards map the start's lunar fields onto the next lunar year and
						// convert back to a solar date; solar cards simply add one year.
						notifyTime =  ChineseCalendarUtils.lunarChangeFieldToSolar(recentTime, 801, ChineseCalendarUtils.getLunarYear(recentTime) + 1 );
						logger.info("Lunar NotifyTime :" + notifyTime);
					} else {
						notifyTime = TimeFlowBusUtils.add(recentTime, Calendar.YEAR, 1);
						logger.info("Solar NotifyTime :" + notifyTime);
					}
					
					
					calendar.setTime(notifyTime);
					// Firing 30 days early matches the 30-day look-ahead the listener uses when it
					// creates yearly cards.
					calendar.add(Calendar.DAY_OF_MONTH, -30); // 提前30天
					Date resultTime = calendar.getTime();
					timer.setWishNotifyTime(resultTime);
							
					JSONObject content = new JSONObject();
					content.put("pipsid", lastCard.getPipsid());
					timer.setContent(content.toString());
							
					timerId = TimerService.getInstance().registerTimer(timer);
				}
			}
		} catch (Exception ex ) {
			logger.error(OriLog.logStack(ex));
		}
		
		return timerId;
	}
	
	public void removeTimer(String pipsid) {
		List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052");
		if(timers != null && timers.size() > 0) {
			for (int i=0; i<timers.size(); i++){
				Timer timer = timers.get(i);
				
				String content = timer.getContent();
				// Same parsing as the listener: the text after the first colon, with quotes and
				// braces removed, must equal pipsid.
				content = content.split(":")[1];
				content = content.replace("\"", "");
				content = content.replace("}", "");
				
				if(content.equals(pipsid)) {
					TimerService.getInstance().removeTimer(timer.getId());				
				}
			}
		}
	}
	
	public void registerAllTimer() {
		// Takes memorial cards plus type 2 cards still hidden, which the listener unhides when
		// their timer fires.
		String condition = "type = 1 or ( type = 2 and hidden = 1)";
		
		List<TimeCard> lists = TimeFlowObjectManager1.getInstance().getTimeCardByCondition(condition);
		if (lists == null || lists.isEmpty()) {
			return;
		}
		
		// 每个pipsid只保留开始时间最晚的卡片
		Map<String, TimeCard> map = new HashMap<String, TimeCard>();
		for (TimeCard card:lists) {
			TimeCard c = map.get(card.getPipsid());
			if (c == null) {
				map.put(card.getPipsid(), card);
			} else if (card.getStart() != null && (c.getStart() == null || c.getStart().before(card.getStart()))) {
				map.put(card.getPipsid(), card);
			}
		}
		
		// Registration goes through the same type checks as the single-card methods, and each
		// result id is discarded.
		for (Map.Entry<String, TimeCard> entry: map.entrySet()) {
			TimeCard tc = entry.getValue();
			int type = tc.getType();
			if (type == 1) {
				registerCycleTimer(tc);
			} else if (type == 2) {
				registerTimer(tc);
			}
		}
		
	}
	
}
