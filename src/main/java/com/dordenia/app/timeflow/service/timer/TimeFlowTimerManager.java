/*
 * Registers and removes TimerService timers for PIPSObjects, all filed under one fixed module id.
 * Each timer's content is JSON with a pipsobjectid key, which TimeFlowTimerListener parses when
 * the timer fires. One-shot timers serve type 2 objects and fire ahead of the end time. Cycle
 * timers serve type 1 objects and fire 30 days before the next yearly occurrence, which matches
 * the listener's 30-day card window. registerAllTimer registers timers again for every object
 * whose timerFlag is set.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowTimerManager {

	private Logger logger = OriLog.getLogger(TimeFlowTimerManager.class);

	private static TimeFlowTimerManager instance;

	private TimeFlowTimerManager() {

	}

	public static synchronized TimeFlowTimerManager getInstance() {

		if (instance == null) {
			instance = new TimeFlowTimerManager();
		}

		return instance;
	}

	/**
	 * @Description 根据议事流PIPSObject注册一个定时器
	 * @param pipsObj
	 * @return
	 */
	public String registerTimer(PIPSObject pipsObj) {
		// Returns "" when the end time is null or an exception is logged, and otherwise the id
		// from TimerService.
		String timerId = "";
		try {
			Timer timer = new Timer();
			timer.setModuleId("a3447940-3682-1350-c354-47e751052");
			timer.setType(1);
			timer.setOverduePolicy(2);

			Calendar calendar = Calendar.getInstance();
			Date endTime = pipsObj.getEndtime();
			// For an end time T, the wish-notify time is T minus 7 days for [2015] infocats and T
			// minus 90 days for any other. A null infocat throws inside the try and ends in the
			// logged catch.
			if (endTime != null) {
				calendar.setTime(endTime);
				if (pipsObj.getInfocat().contains("[2015]")) {
					// [2015]类型提前7天提醒
					calendar.add(Calendar.DAY_OF_MONTH, -7);
				} else {
					calendar.add(Calendar.DAY_OF_MONTH, -90);
				}
				Date resultTime = calendar.getTime();

				timer.setWishNotifyTime(resultTime);
				JSONObject contentObj = new JSONObject();
				contentObj.put("pipsobjectid", pipsObj.getId());
				timer.setContent(contentObj.toString());
				timerId = TimerService.getInstance().registerTimer(timer);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timerId;
	}

	/**
	 * @Description 根据议事流PIPSObject注册一个循环定时器
	 * @param pipsObj
	 * @return
	 */
	public String registerCycleTimer(PIPSObject pipsObj) {
		// Returns null when no cycle record exists, "" when its recent time is null or an
		// exception is logged, and the TimerService id otherwise.
		String timerId = "";
		try {
			Timer timer = new Timer();
			timer.setModuleId("a3447940-3682-1350-c354-47e751052");
			timer.setType(2);
			timer.setCycleType(1);
			timer.setOverduePolicy(2);
			timer.setCycleNumber(1);
			Calendar calendar = Calendar.getInstance();
			Date recentTime = null;
			Date notifyTime = null;
			logger.info("PIPSObject id:" + pipsObj.getId() + " title:" + pipsObj.getLocaltitle());

			CycleRecord cycleRecord = TimeFlowObjectManager.getInstance().getCycleRecordByPipsObjId(pipsObj.getId());
			if (cycleRecord == null) {
				logger.error("pipsObj id: " + pipsObj.getId() + " get CycleRecord is null!");
				return null;
			}
			recentTime = cycleRecord.getRecentTime();
			//历史遗留数据
			if (recentTime == null)
			{
				return timerId;
			}

			String calendarType = (String) pipsObj.getInfoSourceMap()
					.get("calendartype");
			// The next occurrence is computed as follows: solar adds one year to the recent time,
			// and lunar converts it into the solar date of the following lunar year.
			boolean lunar = (calendarType != null && calendarType.equals("1")) ? true : false;
			if (!lunar) {
				notifyTime = TimeFlowBusUtils.add(recentTime, 1, Calendar.YEAR);// 阳历下一年的此时
				logger.info("Solar NotifyTime :" + notifyTime);
			} else {
				notifyTime = ChineseCalendarUtils.lunarChangeFieldToSolar(recentTime,
						801, ChineseCalendarUtils.getLunarYear(recentTime) + 1);// 农历下一年的此时
				logger.info("Lunar NotifyTime :" + notifyTime);
			}

			calendar.setTime(notifyTime);
			// The timer fires 30 days before the next occurrence, so a recent time R gives R plus
			// one year minus 30 days. The listener's now-plus-30-days window then reaches that
			// occurrence.
			calendar.add(Calendar.DAY_OF_MONTH, -30);
			Date resultTime = calendar.getTime();

			timer.setWishNotifyTime(resultTime);
			JSONObject contentObj = new JSONObject();
			contentObj.put("pipsobjectid", pipsObj.getId());
			timer.setContent(contentObj.toString());
			timerId = TimerService.getInstance().registerTimer(timer);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timerId;
	}

	/**
	 * 删除该议事流对象对应的定时器
	 * @param pipsObj
	 */
	public void removeTimer(PIPSObject pipsObj) {

		// Matches timers by the id parsed from their content, using the same colon split as the
		// listener, and removes every match. Every timer under this module must have content
		// containing a colon.
		List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052");
		if (timers != null && timers.size() > 0) {
			for (int i = 0; i < timers.size(); i++) {
				Timer timer = timers.get(i);
				String content = timer.getContent();
				content = content.split(":")[1];
				content = content.replace("\"", "");
				content = content.replace("}", "");

				if (content.equals(pipsObj.getId())) {
					TimerService.getInstance().removeTimer(timer.getId());
				}
			}
		}
	}

	/**
	 * 注册所有定时器
	 */
	public void registerAllTimer() {

		/*
		 * 查询timerFlag为true的 议事流对象
		 */
		List<PIPSObject> lists = TimeFlowObjectManager.getInstance()
				.getPIPSObjectByCondition("timerFlag = 1");

		if (lists == null || lists.isEmpty()) {
			return;
		}

		// Types other than 1 and 2 are skipped, and the returned timer ids are discarded.
		for (int i = 0; i < lists.size(); i++) {
			PIPSObject pipsobject = lists.get(i);
			int type = pipsobject.getType();

			if (type == 1) {
				registerCycleTimer(pipsobject);
			} else if (type == 2) {
				registerTimer(pipsobject);
			}
		}

	}

}
