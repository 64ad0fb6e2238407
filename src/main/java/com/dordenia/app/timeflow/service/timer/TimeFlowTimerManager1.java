/*
 * Registers, rebuilds and removes TimerService timers for time cards, all under one module id.
 * Each timer's content is a JSON string of the form {"pipsid": value}, which
 * TimeFlowTimerListener1 parses when the timer fires. Cards of type 2 or 6 get a timer ahead of
 * their end date, and type 1 cards get a timer with cycle settings set 30 days before their next
 * yearly date. registerAllTimer rebuilds the type 1 timers from stored cards and releases hidden
 * type 2 and 6 cards at once through handleExpireCard.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TimeFlowTimerManager1 {

    private Logger logger = OriLog.getLogger(TimeFlowTimerManager1.class);
    /**
     * Created eagerly, so getInstance only returns it.
     */
    private static TimeFlowTimerManager1 instance = new TimeFlowTimerManager1();

    private TimeFlowTimerManager1() {
    }

    public static synchronized TimeFlowTimerManager1 getInstance() {
        return instance;
    }

    /**
     * 注册简单的提醒定时器
     * 有效期卡片在到期前提醒（[2015]节点提前7天，其余提前90天）
     *
     * @return
     */
    public String registerTimer(TimeCard card) {
        // Returns the id from TimerService, or an empty string when the card type is neither 2 nor
        // 6, infoEnd is null, or any exception is thrown, including one from a null infocat.
        // Exceptions are logged, not rethrown.
        String timerId = "";
        try {
            if (card.getType() == 2 || card.getType() == 6) {
                Date endTime = card.getInfoEnd();
                if (endTime != null) {
                    Timer timer = new Timer();
                    timer.setModuleId("a3447940-3682-1350-c354-47e751052");
                    timer.setType(1);
                    timer.setOverduePolicy(2);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endTime);
                    // Subtracting days through Calendar keeps the time of day and crosses month
                    // and year boundaries as needed.
                    if(card.getInfocat().contains("[2015]")){
                        calendar.add(Calendar.DATE, -7);
                    }else{
                        calendar.add(Calendar.DATE, -90);
                    }
                    Date resultTime = calendar.getTime();
                    timer.setWishNotifyTime(resultTime);
                    JSONObject content = new JSONObject();
                    // The listener and removeTimer read the pipsid back by splitting this string
                    // on colons.
                    content.put("pipsid", card.getPipsid());
                    timer.setContent(content.toString());
                    timerId = TimerService.getInstance().registerTimer(timer);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return timerId;
    }

    /**
     * 注册包含周期属性的定时器卡片
     *
     * @param lastCard
     * @return
     */
    public String registerCycleTimer(TimeCard lastCard) {
        // Returns an empty string unless the card is type 1 with a non-null start; exceptions are
        // logged and also give an empty string.
        String timerId = "";
        try {
            if (lastCard.getType() == 1) {
                Timer timer = new Timer();
                timer.setModuleId("a3447940-3682-1350-c354-47e751052");
                timer.setType(2);
                timer.setCycleType(1);
                timer.setOverduePolicy(2);
                timer.setCycleNumber(1);

                logger.debug("pipsid:" + lastCard.getPipsid()+" title:"+lastCard.getTitle());
                Date notifyTime = null;

                Calendar calendar = Calendar.getInstance();

                // The next occurrence is one year after the card's start: for lunar cards
                // ChineseCalendarUtils is given the following lunar year, and for solar cards
                // TimeFlowBusUtils adds one calendar year.
                Date recentTime = lastCard.getStart();
                if(recentTime != null) {
                    String calendarType = lastCard.getCalendarType();
                    boolean lunar = false;
                    if (calendarType != null && calendarType.equals("1")) {
                        lunar = true;
                    }
                    if (lunar) {
                        notifyTime = ChineseCalendarUtils.lunarChangeFieldToSolar(recentTime,801,ChineseCalendarUtils.getLunarYear(recentTime) + 1);
                        logger.debug("Lunar NotifyTime :"+notifyTime);
                    }else {
                        notifyTime= TimeFlowBusUtils.add(recentTime, Calendar.YEAR, 1);
                        logger.debug("Solar NotifyTime :"+notifyTime);
                    }

                    calendar.setTime(notifyTime);
                    // The timer is due 30 days before that occurrence, matching the 30-day window
                    // in which the listener creates the next cards.
                    calendar.add(Calendar.DATE, -30);
                    Date resultTime = calendar.getTime();
                    timer.setWishNotifyTime(resultTime);
                    JSONObject content = new JSONObject();
                    content.put("pipsid", lastCard.getPipsid());
                    timer.setContent(content.toString());
                    timerId = TimerService.getInstance().registerTimer(timer);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return timerId;
    }

    /**
     * Scans every timer of the module and removes each one whose parsed pipsid equals the given
     * one, so duplicates are all removed; a null pipsid matches nothing.
     */
    public void removeTimer(String pipsid) {
        List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052");
        if (timers != null && timers.size() > 0) {
            for (int i = 0; i < timers.size(); i++) {
                Timer timer = timers.get(i);
                String content = timer.getContent();
                content = content.split(":")[1];
                content = content.replace("\"", "");
                content = content.replace("}", "");
                if (content.equals(pipsid)) {
                    TimerService.getInstance().removeTimer(timer.getId());
                }
            }
        }
    }

    public void registerAllTimer() {
        List<TimeCard> lists = TimeFlowObjectManager1.getInstance().getTimeCardByCondition("type = 1 or ((type = 2 or type = 6) and hidden = 1)");
        if (lists != null && !lists.isEmpty()) {
            // Keeps, per pipsid, the card with the latest non-null start. A later card replaces
            // one with an earlier or null start, while a card with a null start stays only when it
            // is seen first.
            Map<String, TimeCard> map = new HashMap<String, TimeCard>();
            List<TimeCard> expireCards = new ArrayList<>();
            for (TimeCard card : lists) {
                TimeCard c = map.get(card.getPipsid());
                if (c == null) {
                    map.put(card.getPipsid(), card);
                } else if (card.getStart() != null && (c.getStart() == null || c.getStart().before(card.getStart()))) {
                    map.put(card.getPipsid(), card);
                }

                // Every hidden type 2 or 6 card is collected, not only the latest per pipsid, and
                // none of them gets a timer here.
                if(card.getType() == 2 || card.getType() == 6){
                    expireCards.add(card);
                }
            }

            for (Map.Entry<String, TimeCard> entry : map.entrySet()) {
               TimeCard tc = entry.getValue();
                int type = tc.getType();

                // Only pipsids whose latest card is type 1 get a timer, and registerCycleTimer
                // itself returns an empty id for a null start.
                if (type == 1) {
                    registerCycleTimer(tc);
                }
            }

            if(!expireCards.isEmpty()){
                // Hidden expiry cards are shown at once through handleExpireCard rather than
                // waiting for a timer.
                handleExpireCard(expireCards);
            }
        }
    }

    /**
     * Unhides each card and, only when its update succeeds, saves a type 1 notify record if one is
     * generated and fires a type 4 change event for the card's isid.
     */
    public void handleExpireCard(List<TimeCard> cards) {
        for (TimeCard card : cards) {
            card.setHidden(false);
            boolean ret = TimeFlowObjectManager1.getInstance().updateTimeCard(card);
            if (ret) {
                NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(card,1);
                if(notifyRecord != null){
                    TimeFlowObjectManager1.getInstance().saveNotifyRecord(notifyRecord);
                }
                TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(4, card.getIsid()));
            }
        }
    }
}
