/*
 * Handles timer callbacks by reading a PIPSObject id from the timer's content, loading that object
 * and creating time cards for it. Type 1 objects are yearly items: each occurrence after the last
 * recorded year that falls before now plus 30 days becomes a card. After that, notify records are
 * written and the cycle record moves to the newest card. A type 2 object gets one card at its end
 * time, and then its timer flag is cleared. Other types and unknown ids do nothing.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowTimerListener implements TimerListener {

	@Override
	public void timeNotify(TimerEvent te) {

		String pipsid = getPipsidFromTimeEvent(te);
		if (pipsid == null || pipsid.trim().isEmpty()) {
			return;
		}

		PIPSObject pipsObj = TimeFlowObjectManager.getInstance().getPIPSObjectById(pipsid);

		if (pipsObj != null) {

			int type = pipsObj.getType();

			if (type == 1) {
				handleMemorialCardPush(pipsObj);
			} else if (type == 2) {
				handleValidCardPush(pipsObj);
			}

		}

	}

	private void handleMemorialCardPush(PIPSObject pipsObj) {

		// Without a cycle record, nothing is created.
		CycleRecord cycleRecord = TimeFlowObjectManager.getInstance().getCycleRecordByPipsObjId(pipsObj.getId());
		if (cycleRecord != null) {
			

			Date recentTime = cycleRecord.getRecentTime();
			Date currentTime = new Date();

			String calendarType = (String) pipsObj.getInfoSourceMap().get("calendartype");
			// Calendar type "1" selects lunar years for both the recorded time and the current
			// time, so the loop counts years in the same calendar it converts dates with.
			boolean lunar = (calendarType != null && calendarType.equals("1")) ? true : false;

			int recentYear ,currentYear;

			if (lunar) {
				recentYear = ChineseCalendarUtils.getLunarYear(recentTime);
				currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(recentTime);
				recentYear = cal.get(Calendar.YEAR);

				cal.setTime(currentTime);
				currentYear = cal.get(Calendar.YEAR);

			}

			List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
			// This is 30 days in milliseconds, 2,592,000,000. The product 30*24*3600 fits in an
			// int, and the L makes the final multiply by 1000 a long multiply, because
			// 2,592,000,000 exceeds the int range.
			long beforeTimelen = 30 * 24 * 3600 * 1000L;
			TimeFlowIS newRecentCard = null;

			// Catch-up loop that builds one candidate card per year after the recorded year, up to
			// the year after the current one. For example, recentYear N and currentYear N+2 give
			// N+1, N+2 and N+3. Only occurrences earlier than now plus 30 days become cards.
			while (recentYear <= currentYear) {
				
				recentYear ++;
				
				Date realDate = pipsObj.getStarttime();

				if (lunar) {
					// Converts the object's start time into the solar date of its occurrence in
					// lunar year recentYear.
					realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
				} else {
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(realDate);
					// Shifts the start time by the year difference and keeps month and day. For
					// example, a start in year S with recentYear S+5 adds 5 years.
					cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
					realDate = cal.getTime();
				}
				if (realDate.getTime() < currentTime.getTime() + beforeTimelen) {
					TimeFlowIS card = TimeFlowObjectManager.getInstance().createTimeFlowIS(pipsObj,false);
					card.setStarttime(realDate);
					allCards.add(card);
					// Cards are built in increasing year order, so after the loop this holds the
					// latest card created, or null if none qualified.
					newRecentCard = card;
				}

			}
			
			// Notify records and the cycle record update follow only a successful save.
			boolean ret = TimeFlowObjectManager.getInstance().saveTimeFlowIS(allCards);
			if (ret) {

				List<NotifyRecord> notifyRecords = null;
				// Birthday infocats use their own notify-record builder.
				if (TimeFlowBusUtils.isContainBirthday(pipsObj.getInfocat())) {
					notifyRecords = TimeFlowObjectManager.getInstance().createBirthdayNotifyRecords(pipsObj,allCards,true);
				} else {
					notifyRecords = TimeFlowObjectManager.getInstance().createNotifyRecords(pipsObj,allCards,true);
				}
				if (notifyRecords != null && !notifyRecords.isEmpty()) {
					TimeFlowObjectManager.getInstance().saveNotifyRecords(notifyRecords);
				}
				//更新循环记录表
				if(newRecentCard != null){
					// Moving the recent time to the newest card means the next run, and
					// TimeFlowTimerManager.registerCycleTimer, both start counting from that
					// occurrence.
					cycleRecord.setTimecardid(newRecentCard.getId());
					cycleRecord.setRecentTime(newRecentCard.getStarttime());
					TimeFlowObjectManager.getInstance().updateCycleRecord(cycleRecord);
				}
				
			}
			
		}
	}

	public void handleValidCardPush(PIPSObject pipsObj) {
		TimeFlowIS card = TimeFlowObjectManager.getInstance().createTimeFlowIS(pipsObj,false);
		if (card != null) {
			card.setStarttime(card.getEndtime());
			boolean ret = TimeFlowObjectManager.getInstance().saveTimeFlowIS(card);
			if (ret) {
				//更新
				pipsObj.setTimerFlag(false);
				// With timerFlag cleared, the timerFlag = 1 query in registerAllTimer no longer
				// picks up this object, so no timer is registered for it again there.
				TimeFlowObjectManager.getInstance().updatePIPSObject(pipsObj);
				//创建推送记录
				NotifyRecord notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pipsObj, card, false);
				if(notifyRecord != null)
				{
					TimeFlowObjectManager.getInstance().saveNotifyRecord(notifyRecord);
				}
			}
		}
	}

	/*
	 * content内容: { "pipsobjectid": "a3087910-1419-66c1-b117-443b54cb8" }
	 */
	private String getPipsidFromTimeEvent(TimerEvent te) {

		String pipsid = null;

		String data = te.getTimer().getContent();
		if (data != null && !data.trim().isEmpty()) {
			// Takes the text after the first colon and strips double quotes and closing braces, so
			// {"pipsobjectid":"abc"} yields abc. Content without a colon makes index 1 throw
			// ArrayIndexOutOfBoundsException, and any text after a second colon is dropped.
			String content = data.split(":")[1];
			content = content.replace("\"", "");
			content = content.replace("}", "");

			pipsid = content;
		}

		return pipsid;
	}


}
