/*
 * Handles timer callbacks for time cards. The timer content carries a pipsid, all cards with that
 * pipsid are loaded oldest first, and the first card's type picks the handler. For type 1, yearly
 * copies of the latest card are generated up to the year after the current one and saved with
 * notify records, and the cycle record is pointed at the newest copy. For type 2, every card is
 * unhidden and gets a notify record. Successful changes are announced through
 * TimeFlowListenerManager, and cards of other types are ignored.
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

    private TimeFlowObjectManager1 objectMgr = TimeFlowObjectManager1.getInstance();

    @Override
    public void timeNotify(TimerEvent te) {
        String pipsid = getPipsidFromTimeEvent(te);
        if (pipsid != null && !pipsid.trim().isEmpty()) {
            // Single quotes in the pipsid are doubled so the value stays within the quoted
            // literal; ordering by start time puts the latest card last, which
            // handleMemorialCardPush relies on.
            List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid ='" + pipsid.replace("'", "''") + "' order by starttime asc");
            if (cards != null && !cards.isEmpty()) {
                int type = cards.get(0).getType();
                if (type == 1) {
                    handleMemorialCardPush(cards);
                } else if (type == 2) {
                    handleValidCardPush(cards);
                }
            }
        }
    }

    private void handleMemorialCardPush(List<TimeCard> cards) {

        // The latest card is the template for new cards and the source of the calendar type,
        // infocat and pipsid; calendar type "1" selects lunar years.
        TimeCard lastCard = cards.get(cards.size() - 1);
        Date recentTime = lastCard.getStart();
        Date currentTime = new Date();
        String calendarType = lastCard.getCalendarType();
        boolean lunar = false;
        if (calendarType != null && calendarType.equals("1")) {
            lunar = true;
        }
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

        //notifyTime - currentTime > 30 day 就不需要建卡了
        List<TimeCard> allCards = new ArrayList<TimeCard>();
        // Thirty days in milliseconds, 2,592,000,000; the int product 60*60*24*30 is widened to
        // long by the final 1000L.
        long beforeTimelen = 60 * 60 * 24 * 30 * 1000L;
        TimeCard newRecentCard = null;
        // Visits every year after the latest card's year up to the year after the current one.
        // With the latest card two years back, it tries last year, this year and next year; when
        // the latest card is already in next year or later, nothing is generated.
        while (recentYear < (currentYear + 1)) {
            recentYear++;
            // Each year starts again from the card's infoStart rather than from the previous
            // result. The solar branch moves it to the target year keeping month and day, and
            // Calendar.add turns 29 February into 28 February in a non-leap year.
            Date realDate = lastCard.getInfoStart();
            if (lunar) {
                realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(realDate);
                cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
                realDate = cal.getTime();
            }
            // Only dates earlier than 30 days from now get a card, so newRecentCard ends as the
            // card for the latest such year.
            if (realDate.getTime() < ((currentTime.getTime() + beforeTimelen))) {
                TimeCard card = TFBizUtil.generateCommonCard(lastCard);
                card.setStart(realDate);
                card.setId(DataStoreUtil.createGlobalID());
                allCards.add(card);
                newRecentCard = card;
            }
        }

        // allCards may be empty when no year qualified; the notify records, cycle record update
        // and change event follow only a successful save.
        boolean ret = objectMgr.saveTimeCards(allCards);
        if (ret) {
            // Notify type is 2 when TFBizUtil finds a birthday category in the latest card's
            // infocat, and 0 otherwise.
            int notifyType = TFBizUtil.isContainBirthday(lastCard.getInfocat()) ? 2 : 0;

            List<NotifyRecord> notifyRecords = TFBizUtil.generateNotifyRecords(allCards, notifyType);
            if (notifyRecords != null && !notifyRecords.isEmpty()) {
                objectMgr.saveNotifyRecords(notifyRecords);
            }
            if (newRecentCard != null) {
                CycleRecord cycleRecord = objectMgr.getCycleRecordByPipsid(lastCard.getPipsid());
                if (cycleRecord != null) {
                    cycleRecord.setTimecardid(newRecentCard.getId());
                    cycleRecord.setRecentTime(newRecentCard.getStart());
                    objectMgr.updateCycleRecord(cycleRecord);
                }
            }
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(1, lastCard.getIsid()));
        }
    }

    /**
     * 有效卡片在更新card状态后还需要产生notifyRecord提醒记录
     * @param cards
     */
    public void handleValidCardPush(List<TimeCard> cards) {
        // Follows the same steps as TimeFlowTimerManager1.handleExpireCard: each card is unhidden
        // and, only if its update succeeds, gets a type 1 notify record and a type 4 change event;
        // a failed update skips both for that card.
        for (TimeCard card : cards) {
            card.setHidden(false);
            boolean ret = objectMgr.updateTimeCard(card);
            if (ret) {
                NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(card,1);
                if(notifyRecord != null){
                    objectMgr.saveNotifyRecord(notifyRecord);
                }
                TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(4, card.getIsid()));
            }
        }
    }


    /**
     * 得到定时器内容{"pipsid":"pipsid value"}中的pipsid
     *
     * @param te
     * @return
     */
    private String getPipsidFromTimeEvent(TimerEvent te) {
        // Takes the text between the first and second colon and strips quotes and closing braces,
        // so {"pipsid":"abc"} gives abc. Null or blank content gives null, which timeNotify
        // ignores.
        String data = te.getTimer().getContent();
        if (data != null && !data.trim().isEmpty()) {
            String content = data.split(":")[1];
            content = content.replace("\"", "");
            content = content.replace("}", "");
            return content;
        }

        return null;
    }
}
