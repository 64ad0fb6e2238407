/*
 * Stores and maintains the time cards behind each info snippet, together with their cycle records,
 * notify records and sync records, for four entry kinds that the add methods tag as process (type
 * 3), memorial (type 1), valid-period (type 2) and lesson timetable (type 5). Each public add,
 * update or delete call turns a TimeInfo into a TFServiceBizData through TFBizUtil, builds a main
 * card plus any vice cards, and persists them through the shared TimeFlowObjectManager1 singleton.
 * After a successful save it writes a sync record and then cycle and notify records, and for
 * memorial and valid entries it registers or removes timers through TimeFlowTimerManager1. Updates
 * first load the old cards by isid and type and fall back to the matching add when none exist.
 * They then use an update level to decide how much to rebuild. Card ids, pipsids and isids are put
 * into SQL-like condition strings only after escapeSql has doubled their quotes.
 */
package com.dordenia.app.timeflow.service.biz;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.bo.LessonTime;
import com.dordenia.app.timeflow.service.bo.TFServiceBizData;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.timer.TimeFlowTimerManager1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 服务类核心bc方法类
 **/
public class TimeFlowBusiness1 {

    private Logger logger = OriLog.getLogger(TimeFlowBusiness1.class);

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Shared with every other user of the object manager; all card, cycle, notify and property
     * reads and writes in this class go through it.
     */
    private TimeFlowObjectManager1 objectMgr = TimeFlowObjectManager1.getInstance();

    /**
     * Holds the cycle timers for memorial cards and the display timers for hidden expire cards,
     * keyed by pipsid when they are removed.
     */
    private TimeFlowTimerManager1 timerMgr = TimeFlowTimerManager1.getInstance();

    /**
     * Created eagerly when the class loads, so getInstance only returns this one object and the
     * private constructor keeps others from being made.
     */
    private static TimeFlowBusiness1 instance = new TimeFlowBusiness1();

    private TimeFlowBusiness1() {
    }

    public synchronized static TimeFlowBusiness1 getInstance() {
        return instance;
    }

    /****************************************************************
     * 过程 IS的增删改方法
     ****************************************************************/

    /**
     * 添加过程型时间信息
     *
     * @param timeInfo 过程型TimeInfo对象
     * @param syncType 同步类型
     * @param syncTime 系统任务更新时间
     * @return 保存状态
     */
    public boolean addProcessInfo(TimeInfo timeInfo, int syncType, Date syncTime) {
        // Type 3 marks a process entry, and null old cards mark a fresh add. The last flag is true
        // only for syncType 1, the same value that setCompletedState uses to skip its local
        // overrides.
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null, 3, syncType == 1);
        // A process entry needs both ends. If either is missing nothing is stored and no sync
        // record is written.
        if (bizData.getInfoStart() == null || bizData.getInfoEnd() == null) {
            logger.error("addProcessInfo fail! starttime or endtime can't be null.");
            return false;
        }
        /*****************************************************
         * step 1. create main card
         *****************************************************/
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        mainCard.setId(bizData.getMainCardID());
        // Reuses the main card id carried in the biz data when there is one, so a re-added snippet
        // keeps its id; a fresh global id is used only when that id is null or empty.
        if (mainCard.getId() == null || mainCard.getId().isEmpty()) {
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());

        /*****************************************************
         * step 2. create vice card list
         *****************************************************/
        List<TimeCard> viceCards = new ArrayList<TimeCard>();
        boolean bothNull = false;
        // When both time types are 2, no vice cards are generated and bothNull skips the cycle and
        // notify steps, so the entry is stored as a lone main card. In any other case vice cards
        // are generated from the main card start with the arguments 0, -1 and true.
        if (bizData.getStartTimeType() == 2
                && bizData.getEndTimeType() == 2) {
            bothNull = true;
        } else {
            viceCards = TFBizUtil.generateViceCards(mainCard, mainCard.getStart(), 0, -1, true);
        }
        // Completion flags are applied before the save so the stored cards already carry them.
        // cycleUpdate is false because a fresh add has no earlier cycle to reset.
        setCompletedState(mainCard, viceCards, bizData, false, syncType);

        /*****************************************************
         * step 3. save time cards
         *****************************************************/
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        allCards.add(mainCard);
        boolean ret = objectMgr.saveTimeCards(allCards);
        if (ret) {
            // Sync records are written only after the cards are saved. Code 1 is what every add
            // path passes, while update paths pass 2 and delete paths pass 3, and a null syncTime
            // falls back to the biz data update time.
            if (syncTime == null) {
                syncTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 1, syncType, syncTime);

            if (!bothNull) {
                // The cycle record is anchored on the latest generated vice card, or on the main
                // card when there are none, and its count is the number of vice cards. With four
                // vice cards it points at the fourth and gets count 4.
                TimeCard lastCard = mainCard;
                if (viceCards != null && !viceCards.isEmpty()) {
                    lastCard = viceCards.get(viceCards.size() - 1);
                }
                /*****************************************************
                 * step 4. save pip cycle record
                 *****************************************************/
                CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard, viceCards.size());
                if (cycleRecord != null) {
                    objectMgr.saveCycleRecord(cycleRecord);
                }

                /*****************************************************
                 * step 5. save pip notify record
                 *****************************************************/
                List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                // Notify records are generated twice over every card, once with kind 0 and once
                // with kind 1, and the combined list is saved in one call only when it is not
                // empty.
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards, 0));
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards, 1));
                if (!notifyRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }
        }
        return ret;
    }

    /**
     * 更新过程型时间信息
     *
     * @param timeInfo 要更新的过程型TimeInfo对象
     * @param syncType 同步类型
     * @param syncTime 系统任务更新时间
     * @return 更新状态
     */
    public boolean updateProcessInfo(TimeInfo timeInfo, int syncType, Date syncTime) {
        // Old type-3 cards of this snippet are read sorted by start time ascending, so index 0 is
        // the earliest card, and both the level calculation and the update work from it.
        String isid = timeInfo.getInfoSnippet().getId();
        List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("isid ='" + escapeSql(isid) + "' and type = "
                + 3 + " order by starttime asc");
        if (oldCards == null || oldCards.isEmpty()) {//旧IS不存在，转为插入操作
            // With no stored cards the update becomes an add. unifyBothID runs first so that the
            // add sees the ids it expects.
            TFBizUtil.unifyBothID(timeInfo);
            return addProcessInfo(timeInfo, syncType, syncTime);
        }
        /*******************************************************
         * step 1. generate biz data
         *******************************************************/
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, oldCards, 3,
                syncType == 1);
        // Unlike the add path, the old cards are passed to generateServiceData here, so the biz
        // data can draw on what is already stored.
        if (bizData.getInfoStart() == null || bizData.getInfoEnd() == null) {
            logger.error("updateProcessInfo fail! starttime or endtime can't be null.");
            return false;
        }
        /*******************************************************
         * step 2. handle update.
         *******************************************************/
        handleProcessUpdate(bizData, oldCards, syncType, syncTime);
        // The result is true once both ends are present, whatever the storage calls inside
        // handleProcessUpdate report.
        return true;
    }

    /**
     * 更新日程流类型为过程型的IS
     *
     * @param bizData  服务业务数据对象
     * @param oldCards 旧的日程卡片集合
     * @param syncType 同步类型
     * @param syncTime
     */
    private void handleProcessUpdate(TFServiceBizData bizData, List<TimeCard> oldCards, int syncType, Date syncTime) {
        /*******************************************************
         * step 1. calculate update level. 等级越大，影响范围越大
         *******************************************************/
        int level = TFBizUtil.calcProcessUpdLevel(bizData, oldCards.get(0));

        // The level from calcProcessUpdLevel compares the new data with the earliest old card, and
        // a higher level reaches further. At level 0 the existing notify records stay in place.
        // Any other level deletes every notify record of the pipsid so that step 6 can regenerate
        // them.
        if (level != 0) {
            /*******************************************************
             * step 2. delete old notify records
             *******************************************************/
            objectMgr.deleteNotifyRecordByCondition("pipsid = '" + escapeSql(bizData.getPipsid()) + "'");
        }

        /*******************************************************
         * step 3. save main card
         *******************************************************/
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // The main card is rebuilt from the biz data and keeps the main id. A fresh global id is
        // used only when that id is null or empty, which mirrors addProcessInfo.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty()) {
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());
        // This first pass has no vice cards, so only the main card completion is set. A level-1
        // change, which is a cycle change, resets completion to false unless a forced completion
        // applies.
        setCompletedState(mainCard, null, bizData, level == 1, syncType);

        // The main card is updated in place. If that fails the method stops, and old vice cards
        // and cycle records stay as they are, but the notify-record deletion above has already
        // run.
        boolean ret = objectMgr.updateTimeCard(mainCard);
        if (!ret) {
            return;
        }
        if (syncTime == null) {
            syncTime = syncTime = bizData.getUpdateTime();
        }
        // Code 2 marks an update in the sync record, and it is keyed by the main card id.
        TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 2, syncType, syncTime);

        /*******************************************************
         * step 4. save vice card
         *******************************************************/
        if (level == 5) {//只需要更新主卡即可
            // Level 5 collapses the entry to its main card. Every other card of the pipsid and its
            // cycle record are removed, and no notify records are regenerated.
            objectMgr.deleteTimeCardByCondition("id != '" + escapeSql(mainCard.getId()) + "' and pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");

            objectMgr.deleteCycleRecordByCondition("pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");
        } else {
            // Vice cards are regenerated from the info start. The third argument is one less than
            // the old card count, so five old cards give 4.
            List<TimeCard> viceCards = TFBizUtil.generateViceCards(mainCard, mainCard.getInfoStart(), 0, oldCards.size() - 1, true);
            // This second pass now includes the vice cards, so their completion is restored from
            // the completeds JSON or reset for a cycle change.
            setCompletedState(mainCard, viceCards, bizData, level == 1, syncType);

            // Old vice cards are removed by excluding the main card id before the new ones are
            // saved, so the main card row updated above survives.
            objectMgr.deleteTimeCardByCondition("id != '" + escapeSql(mainCard.getId()) + "' and pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");
            if (!viceCards.isEmpty()) {
                objectMgr.saveTimeCards(viceCards);
            }

            /********************************************************
             * step 5. update cycle record
             ********************************************************/
            if (level == 1) {//只有更新循环方式才会影响到循环记录
                // Only a level-1 change touches the cycle record. A missing cycle or cycle id 1
                // removes the record. Otherwise a new record is built from the latest vice card
                // and keeps the old record id when one exists.
                if (bizData.getCycle() == null || bizData.getCycle().getCycleId() == 1) {
                    objectMgr.deleteCycleRecordByCondition("pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");
                } else {
                    TimeCard lastCard = mainCard;
                    if (viceCards != null && !viceCards.isEmpty()) {
                        lastCard = viceCards.get(viceCards.size() - 1);
                    }
                    CycleRecord oldCycleRecord = objectMgr.getCycleRecordByPipsid(bizData.getPipsid());
                    CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard, viceCards.size());
                    if (oldCycleRecord != null) {
                        cycleRecord.setId(oldCycleRecord.getId());
                    } else {
                        cycleRecord.setId(DataStoreUtil.createGlobalID());
                    }
                    objectMgr.updateCycleRecord(cycleRecord);
                }
            }
            /********************************************************
             * step 6. update notify records
             ********************************************************/
            if (level != 0) {
                // The main card is added to the list only after the vice cards have been saved, so
                // it is not saved twice but still gets kind-0 and kind-1 notify records.
                viceCards.add(mainCard);
                List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(viceCards, 0));
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(viceCards, 1));
                if (!notifyRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }
        }
    }

    /****************************************************************
     * 纪念日 IS的增删改方法
     ****************************************************************/

    /**
     * 添加纪念日时间信息
     *
     * @param timeInfo 纪念日型TimeInfo对象
     * @param syncType 同步类型
     * @param syncTime 系统任务更新时间
     * @return
     */
    public boolean addMemorialInfo(TimeInfo timeInfo, int syncType, Date syncTime) {
        // Type 1 marks a memorial entry, and only the start time is required.
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null, 1,
                syncType == 1);
        if (bizData.getInfoStart() == null) {
            // The error is logged only when checkMemorialDay accepts the infocat. In either case
            // the add returns false without storing anything.
            if (TimeFlowUtil.checkMemorialDay(bizData.getInfocat())) {
                logger.error("addMemorialInfo fail! starttime can't be null.");
            }
            return false;
        }
        /*****************************************************
         * step 1. create main card
         *****************************************************/
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty()) {
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        // Moves the start into the current year, or keeps it when its year is not earlier. The end
        // is then set equal to the start, because a memorial card is a single point in time.
        handleMemorialMainCardStart(mainCard);
        mainCard.setEnd(mainCard.getStart());

        boolean ret = objectMgr.saveTimeCard(mainCard);
        if (ret) {
            if (syncTime == null) {
                syncTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 1, syncType, syncTime);
            /***********************************************
             * save cycle record
             ***********************************************/
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(mainCard, 0);
            if (cycleRecord != null) {
                objectMgr.saveCycleRecord(cycleRecord);
            }
            /***********************************************
             * save notify record
             ***********************************************/
            int notifyType = TFBizUtil.isContainBirthday(mainCard.getInfocat()) ? 2 : 0;
            NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(mainCard, notifyType);
            if (notifyRecord != null) {
                objectMgr.saveNotifyRecord(notifyRecord);
            }

            // The cycle timer is registered only after the card has been saved.
            timerMgr.registerCycleTimer(mainCard);
        }
        return ret;
    }

    /**
     * 更新纪念日型IS
     *
     * @param timeInfo 要更新的纪念日型TimeInfo对象
     * @param syncType 同步类型
     * @param syncTime 系统任务更新时间
     * @return 更新状态
     */
    public boolean updateMemorialInfo(TimeInfo timeInfo, int syncType, Date syncTime) {
        String isid = timeInfo.getInfoSnippet().getId();
        // Old type-1 cards are loaded sorted by start ascending. If there are none, the ids are
        // unified and the update becomes an add.
        List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("isid ='" + escapeSql(isid) + "' and type = "
                + 1 + " order by starttime asc");
        if (oldCards == null || oldCards.isEmpty()) {//旧IS不存在，转为插入操作
            TFBizUtil.unifyBothID(timeInfo);
            return addMemorialInfo(timeInfo, syncType, syncTime);
        }
        /*******************************************************
         * step 1. generate biz data
         *******************************************************/
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, oldCards, 1,
                syncType == 1);
        if (bizData.getInfoStart() == null) {
            logger.error("updateMemorialInfo fail! starttime or endtime can't be null.");
            return false;
        }
        /*******************************************************
         * step 2. handle update.
         *******************************************************/
        int level = TFBizUtil.calcMemorialUpdLevel(bizData, oldCards.get(0));
        // The level from calcMemorialUpdLevel compares the new data with the earliest old card.
        // Any nonzero level removes all notify records of the pipsid first, and the handlers then
        // regenerate them.
        if (level != 0) {
            /*******************************************************
             * step 2. delete old notify records
             *******************************************************/
            objectMgr.deleteNotifyRecordByCondition("pipsid ='" + escapeSql(bizData.getPipsid()) + "'");
        }
        // The timer is removed before either handler runs, because each handler registers a new
        // one on success.
        timerMgr.removeTimer(oldCards.get(0).getPipsid());
        // Levels 0 and 1 change only the card content. Levels 2 and 3 change the date or cycle and
        // rebuild the cards. Any other level only removes the timer and the notify records, and
        // the method still returns true.
        if (level == 0 || level == 1) {
            handleMemorialGeneralChange(bizData, oldCards, level, syncType, syncTime);
        } else if (level == 3 || level == 2) {
            handleMemorialCycleChange(bizData, oldCards, level, syncType, syncTime);
        }
        return true;
    }

    /**
     * Finds the latest old card by start time. The loop seeds it with the first card and replaces
     * it whenever a later start turns up.
     */
    private boolean handleMemorialGeneralChange(TFServiceBizData bizData, List<TimeCard> oldCards, int level, int syncType, Date syncTime) {
        TimeCard oldLastCard = null;
        for (TimeCard card : oldCards) {
            if (oldLastCard == null) {
                oldLastCard = card;
                continue;
            }
            if (oldLastCard.getStart().before(card.getStart())) {
                oldLastCard = card;
            }
        }
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        mainCard.setId(bizData.getMainCardID());
        // Start and end are cleared on this object before it is used to update the main card by
        // id.
        mainCard.setStart(null);
        mainCard.setEnd(null);
        mainCard.setMain(true);
        boolean ret = objectMgr.updateTimeCard(mainCard);
        if (ret) {
            if (syncTime == null) {
                syncTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 2, syncType, syncTime);
            String mainCardId = mainCard.getId();
            // The same object is then turned into a template: id, start and end are cleared and
            // main is set to false before it is applied to every other card of the pipsid.
            mainCard.setId(null);
            mainCard.setStart(null);
            mainCard.setEnd(null);
            mainCard.setMain(false);
            // Only level 1 pushes the template onto the vice cards and regenerates notify records.
            // This reloads all cards of the pipsid because the notify records that were deleted
            // covered all of them.
            if (level == 1) {
                objectMgr.updateTimeCardByCondition(mainCard, "pipsid ='" + escapeSql(mainCard.getPipsid())
                        + "'and id != '" + escapeSql(mainCardId) + "'");
                List<TimeCard> allCards = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(bizData.getPipsid()) + "'");
                int notifyType = TFBizUtil.isContainBirthday(mainCard.getInfocat()) ? 2 : 0;
                List<NotifyRecord> notifyRecords = TFBizUtil.generateNotifyRecords(allCards, notifyType);
                if (notifyRecords != null && !notifyRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }

            // The template takes the start, end and main flag of the latest old card, so the cycle
            // timer is set from the most recent occurrence rather than from the cleared fields.
            mainCard.setStart(oldLastCard.getStart());
            mainCard.setEnd(oldLastCard.getEnd());
            mainCard.setMain(oldLastCard.getMain());
            timerMgr.registerCycleTimer(mainCard);
            return true;
        }
        return false;
    }

    private boolean handleMemorialCycleChange(TFServiceBizData bizData, List<TimeCard> oldCards, int level, int syncType, Date syncTime) {
        Date currentTime = new Date();

        String calendarType = bizData.getCalendarType();
        // Calendar type "1" selects the ChineseCalendarUtils year. Any other value, including
        // null, uses the Gregorian year from java.util.Calendar.
        boolean lunar = (calendarType != null && calendarType.equals("1"));
        int newYear;
        int currentYear;
        if (lunar) {
            newYear = ChineseCalendarUtils.getLunarYear(bizData.getInfoStart());
            currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(bizData.getInfoStart());
            newYear = cal.get(Calendar.YEAR);
            cal.setTime(currentTime);
            currentYear = cal.get(Calendar.YEAR);
        }
        // Every old card is rebuilt with the new date placed in that card's own year, and then all
        // stored cards of the pipsid are deleted so the rebuilt list can replace them.
        List<TimeCard> list = handleMemorialCards(bizData, oldCards);
        objectMgr.deleteTimeCardByCondition("pipsid = '" + escapeSql(bizData.getPipsid()) + "'");
        TimeCard mainCard = null;
        boolean hasCurrentCard = false;
        // Cards whose year is after the current year are dropped, and i-- keeps the loop from
        // skipping the next element after a removal. The main card is captured before that check,
        // so it can be a card that has just been dropped.
        for (int i = 0; i < list.size(); i++) {
            int cardYear;
            if (lunar) {
                cardYear = ChineseCalendarUtils.getLunarYear(list.get(i).getStart());
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(list.get(i).getStart());
                cardYear = cal.get(Calendar.YEAR);
            }
            if (list.get(i).getMain()) {
                mainCard = list.get(i);
                mainCard.setId(bizData.getMainCardID());
            }
            if (cardYear > currentYear) {
                list.remove(i);
                i--;
            } else if (cardYear == currentYear) {
                hasCurrentCard = true;
            }
        }
        // A new card is added when the new start lies in a future year, or when no rebuilt card
        // falls in the current year. The second clause of the condition reduces to
        // !hasCurrentCard. For example, with old cards in 2022 and 2023, a current year of 2024
        // and a new start in 2020, a 2024 card is added.
        if (newYear > currentYear || (newYear <= currentYear && !hasCurrentCard)) {
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            calculateMemorialStartTime(card);
            card.setId(DataStoreUtil.createGlobalID());
            list.add(card);
        }
        // The main flag and the main id always move to the last list entry, the most recent
        // occurrence. When that entry is a different card, the two cards swap ids and main flags.
        if (mainCard != null) {
            TimeCard recentIS = list.get(list.size() - 1);
            if (mainCard != recentIS) {//更换主卡片
                String recentISId = recentIS.getId();
                recentIS.setId(mainCard.getId());
                mainCard.setId(recentISId);
                recentIS.setMain(true);
                mainCard.setMain(false);
                mainCard = recentIS;
            }
        } else {
            mainCard = list.get(list.size() - 1);
            mainCard.setMain(true);
            mainCard.setId(bizData.getMainCardID());
        }
        // Returns true only when the save succeeds and a cycle record is produced. The cycle
        // record count is the number of non-main cards, list size minus one.
        boolean ret = objectMgr.saveTimeCards(list);
        if (ret) {
            if (syncTime == null) {
                syncTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 2, syncType, syncTime);
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(mainCard, list.size() - 1);
            if (cycleRecord != null) {
                // The old cycle record id is reused when one exists, so the record is updated
                // rather than duplicated.
                CycleRecord oldCycleRecord = objectMgr.getCycleRecordByPipsid(bizData.getPipsid());
                if (oldCycleRecord != null) {
                    cycleRecord.setId(oldCycleRecord.getId());
                    objectMgr.updateCycleRecord(cycleRecord);
                } else {
                    objectMgr.saveCycleRecord(cycleRecord);
                }
                int notifyType = TFBizUtil.isContainBirthday(mainCard.getInfocat()) ? 2 : 0;
                List<NotifyRecord> notifyRecords = TFBizUtil.generateNotifyRecords(list, notifyType);
                if (notifyRecords != null && !notifyRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
                timerMgr.registerCycleTimer(mainCard);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one fresh card per old card, copying the old card's main flag. The new info start
     * supplies the month, day and time, and the old card supplies the year.
     */
    private List<TimeCard> handleMemorialCards(TFServiceBizData bizData, List<TimeCard> oldCards) {
        List<TimeCard> cards = new ArrayList<TimeCard>();
        String calendarType = bizData.getCalendarType();
        boolean lunar = (calendarType != null && calendarType.equals("1"));
        for (int i = 0; i < oldCards.size(); i++) {
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            if (lunar) {
                // For lunar entries the new info start is converted to a solar date in the lunar
                // year of the old card's start.
                card.setStart(ChineseCalendarUtils.lunarChangeFieldToSolar(bizData.getInfoStart(), 801, ChineseCalendarUtils.getLunarYear(oldCards.get(i).getStart())));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(bizData.getInfoStart());
                int date = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                cal.setTime(oldCards.get(i).getStart());
                // The day is set to 1 before the month is changed, because otherwise a lenient
                // Calendar would roll over. For example, January 31 set to February would become a
                // day in March.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, month);
                // The day is clamped to the month length. A new start of 29 February 10:00 placed
                // into a 2023 card gives 28 February 2023 10:00. Milliseconds are never set, so
                // they come from the old card.
                if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) < date) {
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    cal.set(Calendar.DAY_OF_MONTH, date);
                }
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);
                card.setStart(cal.getTime());
            }
            card.setMain(oldCards.get(i).getMain());
            cards.add(card);
        }
        return cards;
    }

    /**
     * Gives a newly added memorial card a start in the current year. An info start of 1 June 2019
     * checked in 2024 adds 5 years and gives 1 June 2024, even if that date has already passed.
     * Starts in the current year or later are kept as they are.
     */
    private void calculateMemorialStartTime(TimeCard card) {
        if (card.getCalendarType() == null || !"1".equals(card.getCalendarType())) {
            Calendar beginCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            beginCalendar.setTime(card.getInfoStart());
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int beginYear = beginCalendar.get(Calendar.YEAR);
            if (beginYear < currentYear) {
                card.setStart(TimeFlowBusUtils.add(card.getInfoStart(), Calendar.YEAR, currentYear - beginYear));
            } else {
                card.setStart(card.getInfoStart());
            }
        } else {
            // The lunar branch compares lunar years and converts the info start to a solar date in
            // the current lunar year.
            int currentYear = ChineseCalendarUtils.getLunarYear(new Date());
            int beginYear = ChineseCalendarUtils.getLunarYear(card.getInfoStart());
            if (beginYear < currentYear) {
                Date time = ChineseCalendarUtils.lunarChangeFieldToSolar(card.getInfoStart(), 801, currentYear);
                card.setStart(time);
            } else {
                card.setStart(card.getInfoStart());
            }
        }
    }

    /****************************************************************
     * 有效时间 IS的增删改方法
     ****************************************************************/

    /**
     * 添加有效时间信息
     *
     * @param timeInfo 有效时间型TimeInfo对象
     * @return 添加状态
     */
    public boolean addValidInfo(TimeInfo timeInfo) {
        // Type 2 marks a valid-period entry, and the sync flag is always false here. No sync
        // record is written on this path.
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null, 2, false);
        // Either the start or the end may be missing, but not both. Each time that is present
        // becomes its own single-point card.
        if (bizData.getInfoStart() == null && bizData.getInfoEnd() == null) {
            logger.error("createMemorialInfo fail! starttime and endtime is null.");
            return false;
        }
        Date effectTime = bizData.getInfoStart();
        Date expireTime = bizData.getInfoEnd();
        List<TimeCard> allCards = new ArrayList<TimeCard>();
        List<NotifyRecord> allRecords = new ArrayList<NotifyRecord>();
        // The effect card gets start equal to end equal to the info start, a fresh id and a notify
        // record of kind 0.
        if (effectTime != null) {
            TimeCard effectCard = TFBizUtil.generateCommonCard(bizData);
            effectCard.setStart(bizData.getInfoStart());
            effectCard.setEnd(bizData.getInfoStart());
            effectCard.setId(DataStoreUtil.createGlobalID());
            allCards.add(effectCard);
            NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(effectCard, 0);
            if (notifyRecord != null) {
                allRecords.add(notifyRecord);
            }
        }
        // The expire card gets a notify record of kind 1. When checkPushEnable rejects the expire
        // time, the card is also hidden and a timer is registered so it can be shown later.
        if (expireTime != null) {
            TimeCard expireCard = TFBizUtil.generateCommonCard(bizData);
            expireCard.setStart(bizData.getInfoEnd());
            expireCard.setEnd(bizData.getInfoEnd());
            expireCard.setId(DataStoreUtil.createGlobalID());
            allCards.add(expireCard);
            NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(expireCard, 1);
            if (notifyRecord != null) {
                allRecords.add(notifyRecord);
            }
            if (!TFBizUtil.checkPushEnable(expireTime, bizData.getInfocat())) {
                expireCard.setHidden(true);
                // The timer is registered before the save below, and it stays registered even if
                // that save fails.
                timerMgr.registerTimer(expireCard);//设置定时器去推送跨天的展示卡
            }
        }
        // Notify records are saved only when the cards were saved and at least one record was
        // produced.
        boolean ret = objectMgr.saveTimeCards(allCards);
        if (ret && !allRecords.isEmpty()) {
            objectMgr.saveNotifyRecords(allRecords);
        }
        return ret;
    }

    /**
     * 更新有效时间信息Is
     *
     * @param timeInfo 要更新的有效时间型timeInfo对象
     * @return 更新状态
     */
    public boolean updateValidInfo(TimeInfo timeInfo) {
        String isid = timeInfo.getInfoSnippet().getId();
        // Old type-2 cards are loaded sorted by start. If none exist the update becomes an add,
        // and the timer for the old pipsid is removed before the rebuild.
        List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("isid ='" + escapeSql(isid) + "' and type = "
                + 2 + " order by starttime asc");
        if (oldCards == null || oldCards.isEmpty()) {//旧IS不存在，转为插入操作
            return addValidInfo(timeInfo);
        }
        /*******************************************************
         * step 1. generate biz data
         *******************************************************/
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, oldCards, 2, false);
        //remove timer
        timerMgr.removeTimer(oldCards.get(0).getPipsid());
        handleValidUpdate(bizData, oldCards);
        return true;
    }

    private void handleValidUpdate(TFServiceBizData bizData, List<TimeCard> oldCards) {
        /*******************************************************
         * step 1. delete old notify records & timeimecards.
         *******************************************************/
        objectMgr.deleteNotifyRecordByCondition("pipsid ='" + escapeSql(oldCards.get(0).getPipsid()) + "'");
        objectMgr.deleteTimeCardByCondition("pipsid ='" + escapeSql(oldCards.get(0).getPipsid()) + "'");

        TimeCard oldEffectCard = null;
        TimeCard oldExpireCard = null;
        int size = oldCards.size();
        // With one old card, its role comes from which info field it carries: the effect role when
        // it has an info start, otherwise the expire role when it has an info end. With two cards
        // the ascending order makes the first the effect card. With any other count no old id is
        // reused.
        if (size == 1) {
            if (oldCards.get(0).getInfoStart() != null) {
                oldEffectCard = oldCards.get(0);
            } else if (oldCards.get(0).getInfoEnd() != null) {
                oldExpireCard = oldCards.get(0);
            }
        } else if (size == 2) {
            oldEffectCard = oldCards.get(0);
            oldExpireCard = oldCards.get(1);
        }
        List<TimeCard> allCards = new ArrayList<TimeCard>();
        List<NotifyRecord> allNotifyRecord = new ArrayList<NotifyRecord>();
        if (bizData.getInfoStart() != null) {
            TimeCard effect = TFBizUtil.generateCommonCard(bizData);
            // The effect card keeps the old effect id when there is one, so its identity survives
            // the delete-and-save.
            if (oldEffectCard != null) {
                effect.setId(oldEffectCard.getId());
            } else {
                effect.setId(DataStoreUtil.createGlobalID());
            }
            effect.setStart(bizData.getInfoStart());
            effect.setEnd(bizData.getInfoStart());
            allCards.add(effect);
            NotifyRecord nRecord = TFBizUtil.generateNotifyRecord(effect, 0);
            if (nRecord != null) {
                allNotifyRecord.add(nRecord);
            }
        }
        boolean pushTimer = false;
        TimeCard expire = null;
        if (bizData.getInfoEnd() != null) {
            expire = TFBizUtil.generateCommonCard(bizData);
            // A reused expire card keeps its old hidden flag. A new expire card is hidden exactly
            // when checkPushEnable returns false.
            if (oldExpireCard != null) {//结束时间不为空，但是对旧的不为空的IS来说
                expire.setId(oldExpireCard.getId());
                expire.setHidden(oldExpireCard.getHidden());
            } else {
                expire.setId(DataStoreUtil.createGlobalID());
                boolean push = TFBizUtil.checkPushEnable(expire.getStart(), expire.getInfocat());
                expire.setHidden(push ? false : true);
            }
            // Only a visible expire card gets a kind-1 notify record. A hidden one is handled by
            // the timer instead.
            if (!expire.getHidden()) {//如果可以推送，这里写入对应提醒
                NotifyRecord nRecord = TFBizUtil.generateNotifyRecord(expire, 1);
                if (nRecord != null) {
                    allNotifyRecord.add(nRecord);
                }
            }
            // pushTimer copies the hidden flag before the start and end are overwritten with the
            // info end, so the flag is based on the card as first generated.
            pushTimer = expire.getHidden();
            //强制覆盖展示卡片时间，为结束时间后
            expire.setStart(bizData.getInfoEnd());
            expire.setEnd(bizData.getInfoEnd());
            allCards.add(expire);
        }
        if (!allCards.isEmpty()) {
            objectMgr.saveTimeCards(allCards);
            if (!allNotifyRecord.isEmpty()) {
                objectMgr.saveNotifyRecords(allNotifyRecord);
            }
        }
        // The timer is registered after the save, and only for a hidden expire card.
        if (pushTimer && expire != null) {
            timerMgr.registerTimer(expire);//设置定时器去推送跨天的展示卡
        }
    }

    /****************************************************************
     * 共用 IS的增删改方法
     ****************************************************************/

    /**
     * 删除单个IS，自动区分类型
     *
     * @param isid 要删除的IS的id
     */
    public boolean deleteInfo(String isid, int syncType, Date syncTime) {
        // A null or empty isid returns false without touching storage.
        if (isid == null || isid.isEmpty()) {
            return false;
        }
        // Cards of every type are read before the deletes so that sync records can still be
        // written for what was removed.
        List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("isid ='" + escapeSql(isid) + "' order by starttime asc");
        // Cycle and notify records are deleted by isid first. The result of the method depends
        // only on the card deletion.
        objectMgr.deleteCycleRecordByCondition("isid = '" + escapeSql(isid) + "'");
        objectMgr.deleteNotifyRecordByCondition("isid = '" + escapeSql(isid) + "'");
        boolean ret = objectMgr.deleteTimeCardByCondition("isid = '" + escapeSql(isid) + "'");

        if (ret) {
            /*******************************************************
             * 给删除的日程添加同步标记.
             * 这里放到一个容器里面，然后判断更新类型去更新
             *******************************************************/
            Map<Integer, List<TimeCard>> map = new HashMap<Integer, List<TimeCard>>();
            for (TimeCard card : oldCards) {
                List<TimeCard> tmp = map.get(card.getType());
                if (tmp == null) {
                    tmp = new ArrayList<TimeCard>();
                    tmp.add(card);
                    map.put(card.getType(), tmp);
                } else {
                    tmp.add(card);
                }
            }
            int type;
            for (Map.Entry<Integer, List<TimeCard>> entry : map.entrySet()) {
                type = entry.getKey();
                // Process and memorial types write one sync record, for the card flagged main or
                // else the earliest card. Lesson type 5 writes one per main card, since each
                // lesson has its own main card. Other types, such as valid type 2, write none.
                if (type == 3 || type == 1) {
                    TimeCard mainCard = entry.getValue().get(0);
                    for (TimeCard tc : entry.getValue()) {
                        if (tc.getMain()) {
                            mainCard = tc;
                            break;
                        }
                    }
                    // The fallback time is set once and then shared by every group.
                    if (syncTime == null) {
                        syncTime = new Date();
                    }
                    TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 3, syncType, syncTime);
                } else if (type == 5) {
                    if (syncTime == null) {
                        syncTime = new Date();
                    }
                    for (TimeCard card : entry.getValue()) {
                        if (card.getMain() != null && card.getMain()) {
                            TFBizUtil.addSyncRecord(card.getId(), card.getInfocat(), 3, syncType, syncTime);
                        }
                    }
                }
            }
            // Event 9 is fired only after a successful card deletion.
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(9, null));
            return true;
        }
        return false;
    }

    /**
     * 删除单个IS中某类型的日程
     *
     * @param isid 要删除的IS的id
     * @param type 要删除的日程类型
     * @return
     */
    public boolean deleteInfo(String isid, int type, int syncType, Date syncTime) {
        if (isid == null || isid.isEmpty()) {
            return false;
        }
        // Only the pipsid of the earliest card of this type is removed. Other pipsids with the
        // same isid and type, such as further lessons, stay stored.
        List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("isid ='" + escapeSql(isid) + "' and type= "
                + type + " order by starttime asc");
        if (oldCards == null || oldCards.isEmpty()) {
            return false;
        }
        String pipsid = oldCards.get(0).getPipsid();
        objectMgr.deleteCycleRecordByCondition("pipsid = '" + escapeSql(pipsid) + "'");
        objectMgr.deleteNotifyRecordByCondition("pipsid = '" + escapeSql(pipsid) + "'");
        boolean ret = objectMgr.deleteTimeCardByCondition("pipsid = '" + escapeSql(pipsid) + "'");
        // The sync record is written only when the card deletion succeeds, but once cards were
        // found the event fires and true is returned either way.
        if (ret) {
            TimeCard mainCard = oldCards.get(0);
            for (TimeCard tc : oldCards) {
                if (tc.getMain()) {
                    mainCard = tc;
                    break;
                }
            }
            if (syncTime == null) {
                syncTime = new Date();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 3, syncType, syncTime);
        }
        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(9, null));
        return true;
    }


    /**
     * 批量添加过程型日程
     *
     * @param timeInfos 要添加的TimeInfo集合
     * @return 批量添加操作结果
     */
    public boolean batchAddProcessInfo(List<TimeInfo> timeInfos, int syncType, Date syncTime) {
        // The result of each item is ignored, and the batch always reports true. One failing entry
        // does not stop the rest.
        for (TimeInfo timeInfo : timeInfos) {
            addProcessInfo(timeInfo, syncType, syncTime);
        }
        return true;
    }

    /**
     * 批量添加纪念日型日程
     *
     * @param timeInfos 要添加的TimeInfo集合
     * @return 批量添加操作结果
     */
    public boolean batchAddMemorialInfo(List<TimeInfo> timeInfos, int syncType, Date syncTime) {
        // Each memorial entry goes through addMemorialInfo, so a valid one also gets its cycle
        // timer.
        for (TimeInfo timeInfo : timeInfos) {
            addMemorialInfo(timeInfo, syncType, syncTime);
        }
        return true;
    }

    /**
     * 批量添加有效时间类型IS
     *
     * @param timeInfos 要添加的TimeInfo集合
     * @return 批量添加的操作结果
     */
    public boolean batchAddValidInfo(List<TimeInfo> timeInfos) {
        // These entries carry no sync type or time because the valid-period path writes no sync
        // records.
        for (TimeInfo timeInfo : timeInfos) {
            addValidInfo(timeInfo);
        }
        return true;
    }

    /**
     * 批量添加课表的IS
     *
     * @param timeInfos
     * @return
     */
    public boolean batchAddLessonInfo(List<TimeInfo> timeInfos, int syncType, Date syncTime) {
        // Each timetable expands into one main card per lesson through addTimeTable.
        for (TimeInfo timeInfo : timeInfos) {
            addTimeTable(timeInfo, syncType, syncTime);
        }
        return true;
    }

    /**
     * 主卡片标记
     *
     * @param card
     * @param anchor
     * @return
     */
    public boolean setAnchorStatus(TimeCard card, boolean anchor) {
        // Returns false when the stored anchor already equals the requested value. A null stored
        // anchor always counts as a change.
        if (card.getAnchor() != null && card.getAnchor() == anchor) {
            return false;
        }
        // Alters the caller's card: the per-card fields are cleared, leaving the anchor and the
        // shared fields, and the object is then applied as a template to every card of the pipsid.
        card.setStart(null);
        card.setEnd(null);
        card.setId(null);
        card.setAnchor(anchor);
        card.setCompleted(null);
        card.setMain(null);
        card.setHidden(null);
        objectMgr.updateTimeCardByCondition(card, "pipsid ='" + escapeSql(card.getPipsid()) + "'");
        // The sync record goes to the card flagged ismaincard = 1, with update code 2, syncType 0
        // and the current time. Event 7 follows whether or not a main card was found.
        List<TimeCard> list = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid())
                + "' and ismaincard = 1");
        if (list != null && !list.isEmpty()) {
            TFBizUtil.addSyncRecord(list.get(0).getId(), list.get(0).getInfocat(),
                    2, 0, new Date());
        }
        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(7, null));
        return true;
    }

    /**
     * 设置日程完成状态
     *
     * @param card
     * @param completed
     * @return
     */
    public boolean setCompletedStatus(TimeCard card, boolean completed) {
        // An unchanged completion state returns false without any write.
        if (card.getCompleted() != null && card.getCompleted() == completed) {
            return false;
        }
        // The flag is first written to this one card by its id. After that the same object, with
        // its per-card fields cleared, is applied to all cards of the pipsid.
        card.setCompleted(completed);
        objectMgr.updateTimeCard(card);

        card.setStart(null);
        card.setEnd(null);
        card.setId(null);
        card.setAnchor(null);
        card.setCompleted(null);
        card.setMain(null);
        card.setHidden(null);
        objectMgr.updateTimeCardByCondition(card, "pipsid ='" + escapeSql(card.getPipsid()) + "'");

        // As in setAnchorStatus, the main card of the pipsid receives an update sync record and
        // event 7 is fired.
        List<TimeCard> list = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid()) + "' and ismaincard = 1");
        if (list != null && !list.isEmpty()) {
            TFBizUtil.addSyncRecord(list.get(0).getId(), list.get(0).getInfocat(),
                    2, 0, new Date());
        }
        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(7, null));
        return true;
    }

    public AppProperty getProperty(String propertyKey) {
        return objectMgr.getProperty(propertyKey);
    }

    /**
     * The property key decides between an update of the existing row and a new save.
     */
    public boolean setProperty(AppProperty property) {
        AppProperty oldProperty = objectMgr.getProperty(property.getProKey());
        if (oldProperty != null) {
            return objectMgr.updateProperty(property);
        } else {
            return objectMgr.saveProperty(property);
        }
    }

    /**
     * 设置日程的完成状态
     *
     * @param mainCard
     * @param viceCards
     */
    private void setCompletedState(TimeCard mainCard, List<TimeCard> viceCards, TFServiceBizData bizData, boolean cycleUpdate, int syncType) {
        // When completeds JSON exists, "main" equal to 1 marks the main card done. A missing value
        // reads as 0, so the main card is not done. A vice card is done when the number
        // fetchViceNumber takes from its id appears in the "other" array. With "other" =
        // ["2","5"], only the vice cards numbered 2 and 5 end up completed.
        JSONObject completeds = bizData.getCompleteds();
        if (completeds != null) {
            int mainCompleted = completeds.optInt("main");
            mainCard.setCompleted(mainCompleted == 1 ? true : false);
            JSONArray jsonArr = completeds.optJSONArray("other");
            List<String> list = jsonArr != null ? jsonArr.getList() : null;
            if (viceCards != null) {
                for (TimeCard vice : viceCards) {
                    vice.setCompleted(false);
                    String number = TimeFlowBusUtils.fetchViceNumber(vice.getId());
                    if (number != null && list != null && list.contains(number)) {
                        vice.setCompleted(true);
                    }
                }
            }
            // A syncType of 1 keeps exactly what the JSON says. Any other sync type applies the
            // local rules below on top of the JSON state.
            if (syncType != 1) {
                // A cycle change resets every card to not completed. The only exception is a
                // forced completion from the related card, which is copied onto the main card.
                if (cycleUpdate) {
                    mainCard.setCompleted(false);
                    if (viceCards != null) {
                        for (TimeCard vice : viceCards) {
                            vice.setCompleted(false);
                        }
                    }
                    Boolean forceCompleted = bizData.getForceCompleted();
                    if (forceCompleted != null && forceCompleted && bizData.getRelateCard() != null) {
                        mainCard.setCompleted(bizData.getRelateCard().getCompleted());
                    }
                } else {
                    // Without a cycle change, a forced completion goes to the card whose id
                    // matches the related card. A null id or the main id means the main card. The
                    // return leaves the loop once the matching vice card is set.
                    Boolean forceCompleted = bizData.getForceCompleted();
                    if (forceCompleted != null && forceCompleted && bizData.getRelateCard() != null) {
                        String id = bizData.getRelateCard().getId();
                        if (id == null || id.equals(mainCard.getId())) {
                            mainCard.setCompleted(bizData.getRelateCard().getCompleted());
                        } else {
                            if (viceCards != null) {
                                for (TimeCard vice : viceCards) {
                                    if (id.equals(vice.getId())) {
                                        vice.setCompleted(bizData.getRelateCard().getCompleted());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without completeds JSON the cards keep their generated state, apart from a forced
            // completion copied onto the main card.
            Boolean forceCompleted = bizData.getForceCompleted();
            if (forceCompleted != null && forceCompleted && bizData.getRelateCard() != null) {
                mainCard.setCompleted(bizData.getRelateCard().getCompleted());
            }
        }
    }

    private void setCompletedState(TimeCard mainCard, List<TimeCard> viceCards, JSONObject completeds) {
    }

    private void handleMemorialMainCardStart(TimeCard mainCard) {
        //handle time
        String calendarType = mainCard.getCalendarType();
        // Calendar type "1" uses lunar years and converts the info start to a solar date in the
        // current lunar year. The other branch adds the year difference. For example, a 2020 start
        // checked in 2024 moves forward four years.
        if (calendarType != null && calendarType.equals("1")) {
            int currYear = ChineseCalendarUtils.getLunarYear(new Date());
            int beginYear = ChineseCalendarUtils.getLunarYear(mainCard.getInfoStart());
            if (beginYear < currYear) {
                Date newTime = ChineseCalendarUtils.lunarChangeFieldToSolar(mainCard.getInfoStart(), 801, currYear);
                mainCard.setStart(newTime);
            } else {
                mainCard.setStart(mainCard.getInfoStart());
            }
        } else {
            Calendar beginCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            beginCalendar.setTime(mainCard.getInfoStart());
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int beginYear = beginCalendar.get(Calendar.YEAR);
            if (beginYear < currentYear) {
                mainCard.setStart(TimeFlowBusUtils.add(mainCard.getInfoStart(), Calendar.YEAR, currentYear - beginYear));
            } else {
                mainCard.setStart(mainCard.getInfoStart());
            }
        }
    }

    /**
     * 把过程IS 补齐所有的卡片
     */
    public void fillTimeCard() {
        logger.info("start fillTimeFlowIS!");
        // Extends every type-3 cycle with further vice cards. Entries that have no cards, or for
        // which no new cards are generated, are skipped.
        List<CycleRecord> cycleRecords = objectMgr.getCycleRecordByCondition("type = 3");
        if (cycleRecords != null) {
            for (CycleRecord cycleRecord : cycleRecords) {
                /*******************************************************
                 * step 1. gainer old timecards
                 *******************************************************/
                List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(cycleRecord.getPipsid())
                        + "' order by starttime");
                if (cards == null || cards.isEmpty()) {
                    continue;
                }
                /*******************************************************
                 * step 2. create new vice cards
                 *******************************************************/
                TimeCard mainCard = cards.get(0);
                Date beginTime = cards.get(cards.size() - 1).getStart();
                List<TimeCard> fillViceCards = TFBizUtil.generateViceCards(mainCard, beginTime, cards.size() - 1, -1, true);
                if (fillViceCards == null || fillViceCards.isEmpty()) {
                    continue;
                }
                /*******************************************************
                 * step 3. save new vice cards
                 *******************************************************/
                boolean ret = objectMgr.saveTimeCards(fillViceCards);
                /*******************************************************
                 * step 4. update notify records
                 *******************************************************/
                if (ret) {
                    // Notify records of kinds 0 and 1 are added only for the new cards, because
                    // the existing cards already have theirs.
                    List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(fillViceCards, 0));
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(fillViceCards, 1));
                    if (!notifyRecords.isEmpty()) {
                        objectMgr.saveNotifyRecords(notifyRecords);
                    }
                    /*******************************************************
                     * step 5. save update cycle record
                     *******************************************************/
                    TimeCard recentIS = fillViceCards.get(fillViceCards.size() - 1);
                    cycleRecord.setRecentTime(recentIS.getStart());
                    cycleRecord.setTimecardid(recentIS.getId());
                    cycleRecord.setCount(cycleRecord.getCount() + fillViceCards.size());
                    objectMgr.updateCycleRecord(cycleRecord);
                }
            }
        }
        logger.info("end fillTimeFlowIS!");
    }

    /**
     * 查找关联日程的完成状态
     *
     * @param pipsid
     * @return
     */
    public JSONObject getCompleteds(String pipsid) {
        // Reads the completion state of all cards of the pipsid in the same JSON form that
        // setCompletedState reads.
        List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(pipsid) + "'");
        return TFBizUtil.generateCompleteds(cards);
    }

    public void handleMemorialGeneralUpdate() {
    }

    public void handleMemorialCycleUpdate() {
    }

    /*********************************** 课表 add update delete ******************************************/

    /**
     * 生成课表类日程
     *
     * @param timeInfo
     * @param syncType 同步类型
     * @param syncTime 同步时间
     * @return
     */
    public boolean addTimeTable(TimeInfo timeInfo, int syncType, Date syncTime) {
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        MainStruct ms = infoSnippet.getMainstruct();
        // procstarttime and schoolweeknum are cast straight from the main struct. Both must be
        // present, and an expired timetable, as judged by checkTimeTableExpire, stores nothing and
        // returns false.
        Date beginDate = (Date) ms.get("procstarttime");
        Integer schoolweeknum = (Integer) ms.get("schoolweeknum");
        if (beginDate == null || schoolweeknum == null) {
            logger.error("the timetable procstarttime or schoolweeknum cant be null！ infoid = "
                    + infoSnippet.getId());
            return false;
        }
        if (TFBizUtil.checkTimeTableExpire(beginDate, schoolweeknum)) {
            return false;
        }
        List<LessonTime> lessonTimes = TFBizUtil.fetchLessonTime(infoSnippet);
        // A timetable with no lessons counts as a success with nothing stored.
        if (lessonTimes == null || lessonTimes.isEmpty()) {
            return true;
        }
        for (LessonTime lessonTime : lessonTimes) {
            addLessonTime(lessonTime, timeInfo, syncType, syncTime);
        }
        return true;
    }

    public boolean updateTimeTable(TimeInfo timeInfo, int syncType, Date syncTime) {
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        List<LessonTime> lessonTimes = TFBizUtil.fetchLessonTime(infoSnippet);

        // Old lesson cards are grouped twice: every card by pipsid, and main cards by their id,
        // which equals the lesson id that addLessonTime gave it.
        List<TimeCard> cards = objectMgr.getTimeCardByCondition("isid = '" + escapeSql(infoSnippet.getId()) + "'" +
                " and type = " + 5 + " order by starttime asc");
        Map<String, ArrayList<TimeCard>> allMap = new HashMap<String, ArrayList<TimeCard>>();
        Map<String, TimeCard> mainMap = new HashMap<String, TimeCard>();
        /*********************************************
         * 归类主卡片 和 所有卡片
         **********************************************/
        for (TimeCard card : cards) {
            String key = card.getPipsid();
            ArrayList<TimeCard> arr = allMap.get(key);
            if (arr != null) {
                arr.add(card);
            } else {
                arr = new ArrayList<TimeCard>();
                arr.add(card);
                allMap.put(key, arr);
            }
            if (card.getMain()) {
                mainMap.put(card.getId(), card);
            }
        }

        /*********************************************
         * 获取新课表的课程数据，准备更新
         **********************************************/
        if (lessonTimes != null && !lessonTimes.isEmpty()) {
            // A lesson whose id matches an old main card is updated with that card's pipsid group
            // and removed from mainMap. An unmatched lesson is added as new.
            for (int i = 0; i < lessonTimes.size(); i++) {
                LessonTime lessonTime = lessonTimes.get(i);
                String id = lessonTime.getId();
                TimeCard card = mainMap.get(id);
                if (card != null) {
                    mainMap.remove(id);
                    updateLessonTime(lessonTime, allMap.get(card.getPipsid()), timeInfo, syncType, syncTime);
                } else {// add new main and vice cards
                    addLessonTime(lessonTime, timeInfo, syncType, syncTime);
                }
            }
        }
        /*********************************************
         * 删除旧的课表多余数据
         **********************************************/
        if (mainMap != null && !mainMap.isEmpty()) {
            List<TimeCard> list = new ArrayList<TimeCard>(mainMap.values());
            deleteLessonTime(list, timeInfo, syncType, syncTime);
        }
        return true;
    }

    private void deleteLessonTime(List<TimeCard> mainCards, TimeInfo timeInfo, int syncType, Date syncTime) {
        if (mainCards == null || mainCards.isEmpty()) {
            return;
        }
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        // The infocat for the sync records comes from the snippet's main struct, not from the
        // cards.
        String infocat = (String) infoSnippet.getMainstruct().get("infocat");
        for (TimeCard time : mainCards) {
            String id = time.getId();
            // Deletes every card whose id contains the main card id as a substring, which includes
            // the main card itself. Each main card gets a delete sync record (code 3), and its
            // cycle and notify records are matched on timecardid in the same way.
            boolean ret = objectMgr.deleteTimeCardByCondition("id like '%" + escapeSql(id) + "%'");
            if (ret) {
                if (syncTime == null) {
                    syncTime = new Date();
                }
                TFBizUtil.addSyncRecord(id, infocat, 3, syncType, syncTime);
                objectMgr.deleteCycleRecordByCondition("timecardid like '%" + escapeSql(id) + "%'");
                objectMgr.deleteNotifyRecordByCondition("timecardid like '%" + escapeSql(id) + "%'");
            }
        }
    }

    private void addLessonTime(LessonTime lessonTime, TimeInfo timeInfo, int syncType, Date syncTime) {
        // Uses the generateServiceData overload that takes the lesson, with type 5. No start or
        // end check is made before the cards are built.
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, lessonTime, null, 5,
                syncType == 1);
        /*****************************************************
         * step 1. create main card
         *****************************************************/
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // The main card id is the lesson id, and updateTimeTable later relies on this to match
        // lessons to stored main cards.
        mainCard.setId(lessonTime.getId());
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());
        mainCard.setMain(true);

        /*****************************************************
         * step 2. create vice cards
         *****************************************************/
        List<TimeCard> viceCards = TFBizUtil.generateLessonViceCards(mainCard, bizData.getBeginDate());
        setCompletedState(mainCard, viceCards, bizData, false, syncType);
        /*****************************************************
         * step 3. save time cards
         *****************************************************/
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        allCards.add(mainCard);
        boolean ret = objectMgr.saveTimeCards(allCards);

        if (ret) {
            if (syncTime == null) {
                syncTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(), mainCard.getInfocat(), 1, syncType, syncTime);
            TimeCard lastCard = mainCard;
            if (viceCards != null && !viceCards.isEmpty()) {
                lastCard = viceCards.get(viceCards.size() - 1);
            }
            /*****************************************************
             * step 4. save pip cycle record
             *****************************************************/
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard, viceCards.size());
            if (cycleRecord != null) {
                objectMgr.saveCycleRecord(cycleRecord);
            }

            /*****************************************************
             * step 5. save pip notify record
             *****************************************************/
            List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
            // Lessons get only kind-0 notify records, while process entries get kinds 0 and 1.
            notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards, 0));
            if (!notifyRecords.isEmpty()) {
                objectMgr.saveNotifyRecords(notifyRecords);
            }
        }
    }

    /**
     * 课表课程更新，类型多种，需要区分
     *
     * @param lessonTime
     */
    private void updateLessonTime(LessonTime lessonTime, List<TimeCard> oldCards, TimeInfo timeInfo, int syncType, Date syncTime) {
        // Without old cards the whole timetable is added again through addTimeTable, not just this
        // lesson.
        if (oldCards == null || oldCards.isEmpty()) {// whatever should convert to add in this case.
            addTimeTable(timeInfo, syncType, syncTime);
            return;
        }
        TimeCard oldMainCard = oldCards.get(0);
        for (TimeCard card : oldCards) {
            if (card.getMain()) {
                oldMainCard = card;
                break;
            }
        }
        // The card flagged main is used for the comparison, and the first card is used if none is
        // flagged. Level 0 means nothing differs, so nothing is written.
        int leval = calculateUpdateLevel(lessonTime, oldMainCard);
        if (leval == 0) {// without any changed
            return;
        }
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, lessonTime, oldCards, 5,
                syncType == 1);
        // Levels 1, 2, 3 and 5 delete the old notify records because those levels regenerate them.
        // Level 4 keeps them.
        if (leval == 1 || leval == 2 || leval == 3 || leval == 5) {//需要重刷卡片的情况
            //step 1 delete old notify recored
            objectMgr.deleteNotifyRecordByCondition("pipsid = '" + escapeSql(oldCards.get(0).getPipsid()) + "'");
        }
        boolean ret = false;
        // Levels 1 to 4 rebuild the main card and all vice cards. Completion is reset only for
        // levels 1 and 2, because those change the start or the week pattern.
        if (leval == 1 || leval == 2 || leval == 3 || leval == 4) {
            TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
            mainCard.setId(oldMainCard.getId());
            mainCard.setMain(true);
            mainCard.setStart(bizData.getInfoStart());
            mainCard.setEnd(bizData.getInfoEnd());

            boolean update = (leval == 1 || leval == 2);
            setCompletedState(mainCard, null, bizData, update, syncType);
            /*****************************************************
             * step 1. save main card
             *****************************************************/
            ret = objectMgr.updateTimeCard(mainCard);
            if (!ret) {
                return;
            }
            /*****************************************************
             * step 2. save vice cards
             *****************************************************/
            List<TimeCard> viceCards = TFBizUtil.generateLessonViceCards(mainCard, bizData.getBeginDate());
            setCompletedState(mainCard, viceCards, bizData, update, syncType);

            // Old vice cards are removed by excluding the main id, then the regenerated ones are
            // saved. This runs only after the main card update succeeded.
            objectMgr.deleteTimeCardByCondition("id != '" + escapeSql(mainCard.getId()) + "' and pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");
            if (viceCards != null && !viceCards.isEmpty()) {
                objectMgr.saveTimeCards(viceCards);
            }
            /*****************************************************
             * step 3. update cycle reocrd
             *****************************************************/
            TimeCard lastCard = mainCard;
            if (viceCards != null && !viceCards.isEmpty()) {
                lastCard = viceCards.get(viceCards.size() - 1);
            }
            // The cycle record keeps the old id when one exists, otherwise it gets a new global id
            // and is saved as a new record.
            CycleRecord oldCycleRecord = objectMgr.getCycleRecordByPipsid(bizData.getPipsid());
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard, viceCards.size());
            if (oldCycleRecord != null) {
                cycleRecord.setId(oldCycleRecord.getId());
                objectMgr.updateCycleRecord(cycleRecord);
            } else {
                cycleRecord.setId(DataStoreUtil.createGlobalID());
                objectMgr.saveCycleRecord(cycleRecord);
            }

            /*****************************************************
             * step 4. save pip notify record
             *****************************************************/
            if (leval == 1 || leval == 2 || leval == 3) {
                viceCards.add(mainCard);
                List<NotifyRecord> nRecords = TFBizUtil.generateNotifyRecords(viceCards, 0);
                if (!nRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(nRecords);
                }
            }
        } else {//更新主卡片的课程信息即可
            // Levels 5 and 6 push the shared lesson fields onto every card of the pipsid. The
            // per-card hidden, main and completed fields are cleared so they are not part of the
            // template.
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            card.setHidden(null);
            card.setMain(null);
            card.setCompleted(null);
            ret = objectMgr.updateTimeCardByCondition(card, "pipsid = '" + escapeSql(oldCards.get(0).getPipsid()) + "'");
            /*****************************************************
             * step 5. save pip notify record(pip courseName update)
             *****************************************************/
            if (leval == 5) {
                List<TimeCard> timeCards = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(oldCards.get(0).getPipsid())
                        + "' order by starttime asc");
                List<NotifyRecord> nRecords = TFBizUtil.generateNotifyRecords(timeCards, 0);
                if (!nRecords.isEmpty()) {
                    objectMgr.saveNotifyRecords(nRecords);
                }
            }
        }
    }

    /**
     * calcu課表IS的更新範圍
     *
     * @param newTime
     * @param oldTime
     * @return int 返回 0~6.
     * 1. 返回0时，则不需要更新。
     * 2. 返回1时，更新全部日程以及提醒
     * 3. 返回2时，更新全部日程及提醒
     * 4. 返回3时， 更新全部日程
     * 5. 返回4时，更新 主卡片时间
     * 6. 返回5时 ，更新提醒
     * 7. 返回6时，仅需更新主卡片的课程其他信息
     */
    private int calculateUpdateLevel(LessonTime newTime, TimeCard oldTime) {
        // The checks run in priority order and the first difference wins. Start time or start type
        // gives 1, the week pattern gives 2 or 3, end time or end type gives 4, the lead time
        // gives 5, and section, teacher, room or title gives 6.
        if (!newTime.getStartTime().equals(oldTime.getStart())
                || newTime.getStartTimeType() != oldTime.getStartTimeType()) {
            return 1;
        }
        String lessonWeeks = newTime.getLessonWeeks();
        String oldLessonWeeks = oldTime.getCycle().getSelects();
        // When the week strings differ and one is a prefix of the other, the result is 3,
        // otherwise 2. "1,2,3" against "1,2,3,4" gives 3. "1,2" against "3,4", or any case where
        // one side is null, gives 2.
        if (lessonWeeks == null ? oldLessonWeeks != null : !lessonWeeks.equals(oldLessonWeeks)) {
            return (lessonWeeks != null && oldLessonWeeks != null)
                    && (lessonWeeks.startsWith(oldLessonWeeks) || oldLessonWeeks.startsWith(lessonWeeks)) ? 3 : 2;
        }
        if (!newTime.getEndTime().equals(oldTime.getEnd())
                || newTime.getEndTimeType() != oldTime.getEndTimeType()) {
            return 4;
        }
        if (newTime.getBeforeTimeLen() != oldTime.getBeforeTimeLen()) {
            return 5;
        }
        // Each of the remaining fields is compared null-aware, so a null on both sides counts as
        // equal.
        if (newTime.getLessonIndex() == null ? oldTime.getSection() != null : !newTime.getLessonIndex().equals(oldTime.getSection())) {
            return 6;
        }
        if (newTime.getTeacher() == null ? oldTime.getLabelPersonName() != null : !newTime.getTeacher().equals(oldTime.getLabelPersonName())) {
            return 6;
        }
        if (newTime.getClassRoom() == null ? oldTime.getAddress() != null : !newTime.getClassRoom().equals(oldTime.getAddress())) {
            return 6;
        }
        if (newTime.getLessonName() == null ? oldTime.getTitle() != null : !newTime.getLessonName().equals(oldTime.getTitle())) {
            return 6;
        }
        return 0;
    }

    /*********************************** merge ******************************************/

    /**
     * 更新同步信息
     *
     * @param info
     * @return
     */
    public boolean updateLessonSyncInfo(LessonSyncInfo info) {
        boolean ret = false;
        String mainCardId = info.getId();
        // Applies remote lesson sync data to local cards. A null id, or no card whose id contains
        // it, returns false.
        if (mainCardId == null) {
            return ret;
        }
        List<TimeCard> allCards = objectMgr.getTimeCardByCondition("id like '%" + escapeSql(mainCardId) + "%' order by " +
                "starttime");
        if (allCards == null || allCards.isEmpty()) {
            return ret;
        }
        // The card flagged main, or else the earliest card, is taken out of the list so that the
        // rest are treated as vice cards.
        TimeCard card = allCards.get(0);
        for (TimeCard tc : allCards) {
            if (tc.getMain()) {
                card = tc;
                break;
            }
        }
        allCards.remove(card);
        card.setAnchor(info.getAnchor());
        // The source is replaced only when the local source is "0". Anchor, update time and
        // more-fields are always taken from the sync info.
        if ("0".equals(card.getSource())) {//update为外部来源
            card.setSource(info.getSource());
        }
        card.setUpdateTime(new Date());
        card.setMoreFields(info.getMoreFields());
        List<String> completedList = new ArrayList<String>();
        List<String> uncompletedList = new ArrayList<String>();
        JSONObject completeds = info.getCompleteds();
        // The completeds JSON splits card ids into a completed list and an uncompleted list, using
        // "main" for the main card and the "other" numbers for vice cards. Without completeds both
        // lists stay empty, so no card is updated and the result is false.
        if (completeds != null) {
            int mainCompleted = completeds.optInt("main");
            if (mainCompleted == 1) {
                completedList.add(card.getId());
            } else {
                uncompletedList.add(card.getId());
            }
            JSONArray jsonArr = completeds.optJSONArray("other");
            List<String> list = jsonArr != null ? jsonArr.getList() : null;
            if (allCards != null) {
                for (TimeCard vice : allCards) {
                    vice.setCompleted(false);
                    String number = TimeFlowBusUtils.fetchViceNumber(vice.getId());
                    if (number != null && list != null && list.contains(number)) {
                        completedList.add(vice.getId());
                    } else {
                        uncompletedList.add(vice.getId());
                    }
                }
            }
        }
        // The main card becomes a template: per-card fields are cleared, and the completed flag is
        // set to true and then false for the two id lists. The pipsid is kept so each update is
        // confined to this lesson.
        card.setMain(null);
        card.setId(null);
        card.setStart(null);
        card.setEnd(null);
        card.setHidden(null);
        card.setCompleted(true);
        if (!completedList.isEmpty()) {
            String sqlIn = createSqlIn(completedList);
            boolean state = objectMgr.updateTimeCardByCondition(card, "pipsid = '" + escapeSql(card.getPipsid())
                    + "' and id in " + sqlIn);
            // The result is true when either of the two updates succeeds.
            ret = ret ? ret : state;
        }
        card.setCompleted(false);
        if (!uncompletedList.isEmpty()) {
            String sqlIn = createSqlIn(uncompletedList);
            boolean state = objectMgr.updateTimeCardByCondition(card, "pipsid = '" + escapeSql(card.getPipsid())
                    + "' and id in " + sqlIn);
            ret = ret ? ret : state;
        }
        // The update sync record (code 2) is written with syncType 1 and the remote update date,
        // whatever the card updates returned.
        TFBizUtil.addSyncRecord(mainCardId, card.getInfocat(), 2, 1, info.getUpdateDate());
        return ret;
    }

    /**
     * Builds a quoted, comma-separated list in parentheses, so ["a","b"] becomes ('a','b'). An
     * empty list gives an empty string, and both callers check for non-empty lists first.
     */
    private String createSqlIn(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                builder.append("(");
            }
            if (i < list.size() - 1) {
                builder.append("'").append(escapeSql(list.get(i))).append("',");
            } else {
                builder.append("'").append(escapeSql(list.get(i))).append("')");
            }
        }
        return builder.toString();
    }

    /**
     * Doubles each single quote so a value stays inside its quoted literal, so O'Neil becomes
     * O''Neil. A null stays null and appears as the text null when concatenated.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取用于远程同步的对象
     *
     * @param id
     * @return
     */
    public SyncInfo getSyncInfo(String id) {
        // Only lesson cards (type 5) produce a LessonSyncInfo. A missing card, or one of another
        // type, returns null.
        TimeCard card = objectMgr.getTimeCardById(id);
        if (card != null && card.getType() == 5) {
            LessonSyncInfo info = new LessonSyncInfo();
            info.setId(id);
            info.setAnchor(card.getAnchor());
            // Completion is gathered from every card of the lesson's pipsid and is written in the
            // same JSON form that updateLessonSyncInfo reads back.
            List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid()) + "'");
            info.setCompleteds(TFBizUtil.generateCompleteds(cards));
            info.setSource(card.getSource());
            info.setMoreFields(card.getMoreFields());
            info.setType(card.getType());
            info.setInfocat(card.getInfocat());
            return info;
        }
        return null;
    }

}
