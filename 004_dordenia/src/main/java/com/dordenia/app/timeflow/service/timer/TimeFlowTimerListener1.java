/*
 * Reacts to timer firings for time cards. The timer content is parsed for a pipsid, all cards of
 * that pipsid are loaded oldest first, and the first card's type picks the handler. Type 1 cards
 * are extended by yearly copies up to 30 days ahead, saved with notify records, and the cycle
 * record is pointed at the newest copy. Type 2 cards are unhidden one by one with a notify record
 * each.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowTimerListener1 implements TimerListener {
	private TimeFlowObjectManager1 objectMgr;
	
	public TimeFlowTimerListener1(){
		objectMgr = TimeFlowObjectManager1.getInstance();
	}
	
	@Override
	public void timeNotify(TimerEvent te) {
		String pipsid = getPipsidFromTimeEvent(te);
		if(pipsid == null || pipsid.trim().isEmpty()){
			return;
		}
		// Single quotes are doubled so the pipsid stays inside the SQL string literal. Ascending
		// start order puts the latest card last, which the memorial handler uses as its template.
		String condition = "pipsid ='"+pipsid.replace("'", "''")+"' order by starttime asc"; 
		List<TimeCard> cards = objectMgr.getTimeCardByCondition(condition);
		if(cards == null || cards.isEmpty() ){
			return ;
		}
		// Only the first card's type is checked, and any type other than 1 or 2 does nothing.
		int type = cards.get(0).getType();
		if (type == 1) {
			handleMemorialCardPush(cards);
		} else if (type == 2) {
			handleValidCardPush(cards);
		}
	}
	
	private void handleMemorialCardPush(List<TimeCard> cards) {
		TimeCard lastCard = cards.get(cards.size()-1);
		Date recentTime = lastCard.getStart();
		Date currentTime = new Date();
		
		boolean lunar = false;
		String calendarType = lastCard.getCalendarType();
		if (calendarType != null && calendarType.equals("1")) {
			lunar = true;
		}
		
		// 获得年份
		int recentYear;
		int currentYear;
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

		List<TimeCard> allCards = new ArrayList<TimeCard>();
		// The L suffix keeps the product in long: 30 days is 2,592,000,000 ms, above int's maximum
		// of 2,147,483,647.
		long beforeTimelen = 30L * 24 * 60 * 60 * 1000;
		TimeCard newRecentCard = null;
		// Runs once for each year after the last card's year up to one past the current year. With
		// the last card in year Y and now in Y+2, it tries Y+1, Y+2 and Y+3.
		while (recentYear < currentYear + 1) {
			recentYear ++;

			Date realDate = lastCard.getInfoStart();
			if (lunar) {
				realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(realDate);
				// Shifts infoStart by the year difference so month and day stay; a February 29
				// becomes February 28 in a non-leap target year.
				cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
				realDate = cal.getTime();
			}
			
			// Only anniversaries before now plus 30 days become cards, so newRecentCard ends as
			// the latest one inside that window.
			if (realDate.getTime() < (currentTime.getTime()+beforeTimelen)) {
				TimeCard card = TFBizUtil.generateCommonCard(lastCard);
				card.setStart(realDate);
				card.setId(DataStoreUtil.createGlobalID());
				allCards.add(card);
				newRecentCard = card;
			}
		}
		
		// Notify records, the cycle update and the change event follow only a successful save.
		boolean ret = objectMgr.saveTimeCards(allCards);
		if (ret) {
			// 新生成提醒
			// type = 2 生日
			int notifyType = 0;
			if (TFBizUtil.isContainBirthday(lastCard.getInfocat())) {
				notifyType = 2;
			}
			List<NotifyRecord> notifyRecords = TFBizUtil.generateNotifyRecords(allCards, notifyType); 
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				objectMgr.saveNotifyRecords(notifyRecords);
			}
			
			// 更新循环记录
			if (newRecentCard != null) {
				CycleRecord cycleRecord = objectMgr.getCycleRecordByPipsid(lastCard.getPipsid());
				if (cycleRecord != null) {
					cycleRecord.setTimecardid(newRecentCard.getId());
					cycleRecord.setRecentTime(newRecentCard.getStart());
					objectMgr.updateCycleRecord(cycleRecord);
				}
			}
			
			// 通知manager
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(1, null));
		}
	}
	
	/**
	 * Each card is handled alone; a failed update skips only that card's notify record and event.
	 */
	public void handleValidCardPush(List<TimeCard> cards) { 
		for (TimeCard card:cards) {
			card.setHidden(false);
			boolean ret = objectMgr.updateTimeCard(card);
			if(ret) {
				NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(card, 1);
				if(notifyRecord != null){
					objectMgr.saveNotifyRecord(notifyRecord);
				}
				TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(4, null));
			}
		}
	}

	private String getPipsidFromTimeEvent(TimerEvent te) {
		String data = te.getTimer().getContent();
		if (data == null || data.trim().isEmpty()) {
			return null;
		}
		
		// Expects JSON like {"pipsid":"X"}: the text after the first colon, with quotes and braces
		// stripped, gives X. Content without a colon throws ArrayIndexOutOfBoundsException.
		String content = data.split(":")[1];
		content = content.replace("\"", "");
		content = content.replace("}", "");

		return content;
	}

}
