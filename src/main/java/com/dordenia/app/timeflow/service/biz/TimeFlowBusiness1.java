/*
 * Keeps the stored timeline cards of each info item in step with that item. Insurance (type 7),
 * processes and to-dos (type 3), memorial days (type 1), validity items (types 2 and 6) and lesson
 * timetables (type 5) each get a main card plus generated vice cards, saved through the shared
 * object manager and followed by a sync record, a cycle record and notify records. Update paths
 * load the old cards by isid and type, derive an update level, then either patch shared fields
 * across the pipsid group or delete and regenerate the vice cards, re-applying the completed,
 * deleted and color flags carried as JSON in the business data. Status setters and deletions write
 * a patch card whose per-card fields are nulled to a whole pipsid group, add a sync record and
 * fire a change event through the listener manager. fillTimeCard extends memorial and cyclic
 * groups forward in time, and one instance created at class load is shared by all callers.
 */
package com.dordenia.app.timeflow.service.biz;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.bo.LessonTime;
import com.dordenia.app.timeflow.service.bo.TFServiceBizData;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.timer.TimeFlowTimerManager1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 时光主要的业务逻辑 添加 更新 删除 以及其他相关的业务
 */
public class TimeFlowBusiness1
{
    private Logger                   logger    = OriLog.getLogger(TimeFlowBusiness1.class);

    private SimpleDateFormat         format    = new SimpleDateFormat(
            "HH:mm");

    /**
     * Every read and write in this class goes through this shared manager: cards, notify records,
     * cycle records, properties and configs, mostly selected or changed with SQL condition
     * fragments assembled in this class.
     */
    private TimeFlowObjectManager1     objectMgr = TimeFlowObjectManager1.getInstance();

    /**
     * Used only by handleMemorialGeneralChange, to replace the cycle timer of a memorial group
     * whose card dates were kept.
     */
    private TimeFlowTimerManager1      timerMgr  = TimeFlowTimerManager1.getInstance();

    // 单例
    private static TimeFlowBusiness1 instance  = new TimeFlowBusiness1();

    private TimeFlowBusiness1()
    {}

    /**
     * Returns the instance built at class load; nothing is created lazily, so every caller gets
     * the same object and the same manager references.
     */
    public static synchronized TimeFlowBusiness1 getInstance()
    {
        return instance;
    }

    /*************************************************************************
     * 保险业务
     *************************************************************************/
    
    /**
     * 添加保险业务
     * 
     * @param timeInfo
     * @param callerType 1 表示同步
     * @param lastUpdateTime 同步时间, 为null时使用info的更新时间
     * @return 是否添加成功
     */
    public boolean addInsuranceInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // 处理用户输入的各种info 因为这里只是添加 所以oldCards为null
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null,
                7, callerType == 1,
                true);
        // 起始时间与周期类型不能为null
        if (bizData.getInfoStart() == null || bizData.getCycle() == null)
        {
            // Without a start date or a cycle nothing can be placed on the timeline, so the method
            // stops here before any card, sync, cycle or notify record is written.
            logger.error("addProcessInfo fail! starttime or endtime can't be null.");
            return false;
        }

        // 生成 main card 并设置 main card 的属性
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // The main card reuses the id carried in the business data when it has one, so the group's
        // main card keeps a stable id; a fresh global id is made only when that id is null or
        // empty.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            // 如果找不到 main card id 就创建一个
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        // Exactly one card of the group is flagged main; the vice cards generated below are
        // derived from it and start from its start time.
        mainCard.setMain(true);
        // An insurance item may lack an end date; the end then falls back to the start, so the
        // main card covers a single point in time.
        mainCard.setStart(bizData.getInfoStart());
        // 没有截止时间时使用起始时间
        mainCard.setEnd(bizData.getInfoEnd() != null ? bizData.getInfoEnd()
                : bizData.getInfoStart());

        // 生成副卡 allCards: mainCard+viceCards
        List<TimeCard> viceCards = TFBizUtil.generateViceCards(mainCard,
                mainCard.getStart(),
                0, -1, true);

        // 设置 main card以及viceCard的各种状态
        setCompletedState(mainCard, viceCards, bizData, false, callerType);
        // Completed state is settled before colors because setColorState reads each vice card's
        // completed flag for to-do and lesson categories. The vice cards come from
        // generateViceCards with offset 0 and count -1, the same arguments every add path uses to
        // produce a full cycle.
        setColorState(mainCard, viceCards, bizData, callerType);
        // With cycleUpdate false the deleted flags come straight from the deleteds JSON: its
        // "main" value for the main card and its "other" list of vice numbers for the rest.
        setDeletedState(mainCard, viceCards, bizData, false, callerType);
        // allCards holds the vice cards first and the main card last; this single list is what
        // gets saved and what the notify records are built from.
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        allCards.add(mainCard);

        // 隐藏今天之前的卡片 这里用的是本地时间
        Calendar calendar = Calendar.getInstance();
        // Midnight of the current local day is the cut-off. Run at 15:30, a card starting at 09:00
        // the same day stays visible, while one from the previous evening is hidden.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date current = calendar.getTime();
        for (TimeCard timeCard : allCards)
        {
            // Cards starting at or after midnight are left untouched here, so their hidden value
            // is whatever card generation gave them.
            if (timeCard.getStart().before(current))
            {
                timeCard.setHidden(true);
            }
        }

        // 保存卡片数据
        boolean ret = objectMgr.saveTimeCards(allCards);
        // Follow-up records are written only after the cards were saved; a failed save leaves no
        // sync, cycle or notify record behind.
        if (ret)
        {
            // 添加同步记录
            if (lastUpdateTime == null)
            {
                // Without an explicit sync time the info's own update time is recorded.
                lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 1 marks an add in the sync record; the update paths pass 2 and the
            // delete paths pass 3.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    1, callerType,
                    lastUpdateTime);

            // 添加循环卡片记录
            TimeCard lastCard = mainCard;
            // The cycle record is anchored on the last generated card, or on the main card when
            // there are no vice cards, together with the vice count; with 4 vice cards it points
            // at the fourth one with count 4.
            if (viceCards != null && !viceCards.isEmpty())
            {
                lastCard = viceCards.get(viceCards.size() - 1);
            }
            CycleRecord cycleRecord = TFBizUtil
                    .generateCycleRecord(lastCard, viceCards.size());
            // generateCycleRecord may return null, and then no cycle record is stored.
            if (cycleRecord != null)
            {
                objectMgr.saveCycleRecord(cycleRecord);
            }

            // 隐藏的卡片不推送
            List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
            List<TimeCard> notifyCards = new ArrayList<TimeCard>();
            for (TimeCard timeCard : allCards)
            {
                // getHidden is a Boolean that may be null; null counts as visible, so only cards
                // explicitly hidden are skipped.
                if (timeCard.getHidden() != null && timeCard.getHidden())
                {
                    continue;
                }
                notifyCards.add(timeCard);
            }
            // Insurance uses notify type 3 for its visible cards; the process and to-do paths use
            // types 0 and 1, lessons type 0.
            notifyRecords.addAll(TFBizUtil.generateNotifyRecords(notifyCards,
                    3));
            // 保存推送记录
            if (!notifyRecords.isEmpty())
            {
                objectMgr.saveNotifyRecords(notifyRecords);
            }
        }
        // The result reflects only the card save; the follow-up records do not change it.
        return ret;
    }

    /**
     * 更新保险业务
     * @param timeInfo
     * @param callerType
     * @param lastUpdateTime
     * @return
     */
    public boolean updateInsuranceInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // Existing insurance cards are found by isid and type 7 in start order, so oldCards.get(0)
        // is the earliest card, and its pipsid is used as the group key for the deletes below.
        String isid = timeInfo.getInfoSnippet().getId();
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='"
                        + escapeSql(isid)
                        + "' and type = "
                        + 7
                        + " order by starttime asc");
        // 没有旧卡片时按新增处理
        if (oldCards == null || oldCards.isEmpty())
        {
            // With nothing stored the update is turned into an add; unifyBothID is applied to the
            // TimeInfo first, and the add's result is returned.
            TFBizUtil.unifyBothID(timeInfo);
            return addInsuranceInfo(timeInfo, callerType, lastUpdateTime);
        }

        // 处理用户输入的各种info
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                oldCards, 7,
                callerType == 1, true);
        // Losing the start or the cycle removes the whole group instead of updating it: cards,
        // notify records and the cycle record of the old pipsid are deleted and false is returned.
        if (bizData.getInfoStart() == null || bizData.getCycle() == null)
        {
            // 起始时间与周期类型不能为null,否则就删了
            objectMgr.deleteTimeCardByCondition("pipsid ='"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            objectMgr.deleteCycleRecordByCondition("pipsid = '"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            return false;
        }

        // 起始时间晚于周期截止时间 删除后重新添加
        if (bizData.getInfoStart().after(bizData.getCycle().getDeadline()))
        {
            // A start later than the cycle deadline is handled by deleting the whole group and
            // building it again through addInsuranceInfo, whose result is returned.
            objectMgr.deleteTimeCardByCondition("pipsid ='"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            objectMgr.deleteCycleRecordByCondition("pipsid = '"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
            return addInsuranceInfo(timeInfo, callerType, lastUpdateTime);
        }

        // Every other change is applied in place against the old cards.
        handleInsuranceUpdate(bizData, oldCards, callerType, lastUpdateTime);
        // This path reports false to the caller whether or not the in-place update stored
        // anything.
        return false;
    }

    /**
     * 真正的保险业务更新
     * @param bizData
     * @param oldCards
     * @param callerType
     * @param lastUpdateTime
     */
    private void handleInsuranceUpdate(TFServiceBizData bizData,
            List<TimeCard> oldCards, int callerType, Date lastUpdateTime)
    {
        // 计算 info 更新等级 等级代表修改信息不同，需要采取的措施不同
        int updateLevel = TFBizUtil.calcProcessUpdLevel2(bizData,
                oldCards.get(0));
        // Any non-zero level means something changed, so all notify records of the pipsid are
        // dropped up front; they are rebuilt further down once the vice cards have been
        // regenerated.
        if (updateLevel != 0)
        {
            // 有变化时先删除推送记录
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(bizData.getPipsid()) + "'");
        }
        // Levels 1 and 2 count as a change to the cycle itself: vice cards are regenerated for the
        // full cycle and completed or deleted flags are cleared for non-sync callers, while other
        // levels keep the old card count.
        boolean cycleUpdate = updateLevel == 1 || updateLevel == 2;

        // 生成mainCard, 可得start,end,pipsid
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // Same id rule as in the add path; updateTimeCard below writes the main card under this
        // id.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            // 找不到main card id 就创建一个
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        // Unlike the add path, the main card's end is always its start here, even when the
        // business data has an end date.
        mainCard.setEnd(bizData.getInfoStart());

        // 查完成信息更新各卡片信息
        setCompletedState(mainCard, null, bizData, cycleUpdate, callerType);
        // 查删除信息，更新各卡片信息
        setDeletedState(mainCard, null, bizData, cycleUpdate, callerType);

        // 隐藏今天之前的卡片 这里用的是本地时间
        Calendar calendar = Calendar.getInstance();
        // The same local-midnight cut-off as in add; it is applied to the main card here and to
        // the vice cards once they exist.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date current = calendar.getTime();
        // 取最后一个未隐藏卡片的下标
        int notHiddenIndex = 0;
        // notHiddenIndex ends as the index of the last false entry in the hiddens list, or 0 when
        // there is none or the list is missing. For hiddens [true, true, false, true] it becomes
        // 2.
        if (bizData.getHiddens() != null)
        {
            for (int i = 0; i < bizData.getHiddens().size(); i++)
            {
                if (!bizData.getHiddens().get(i))
                {
                    notHiddenIndex = i;
                }
            }
        }
        if (cycleUpdate)
        {
            // After a cycle change hiding is recomputed from dates, exactly as when adding.
            if (mainCard.getStart().before(current))
            {
                mainCard.setHidden(true);
            }
        }
        else
        {
            // Without a cycle change hiding follows the stored pattern: the main card sits at
            // position 0 and is hidden whenever a later position was the last visible one.
            if (notHiddenIndex > 0)
            {
                mainCard.setHidden(true);
            }
        }

        // 完成maincard db存储 更新 完成后更新viceCard数据
        boolean ret = objectMgr.updateTimeCard(mainCard);
        // Vice cards, the cycle record and notify records are touched only after the main card
        // update succeeds; on failure only the notify deletion above has taken effect.
        if (ret)
        {
            // 更新成功 添加更新记录
            if (lastUpdateTime == null)
            {
                // Without an explicit sync time the info's update time is recorded.
                lastUpdateTime = lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 2 marks an update in the sync record.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    2, callerType,
                    lastUpdateTime);

            // Level 8 keeps only the main card: every other card of the pipsid and the cycle
            // record are deleted, and no vice cards or notify records are rebuilt.
            if (updateLevel == 8)
            { // 删除全部副卡和循环记录
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                objectMgr.deleteCycleRecordByCondition("pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
            }
            else
            {
                // Count -1 regenerates the whole cycle; otherwise the number of vice cards stays
                // as before, the old card count minus the main card. With 6 old cards, 5 vice
                // cards are generated.
                int count = cycleUpdate ? -1 : oldCards.size() - 1;
                // 生成viceCards
                List<TimeCard> viceCards = TFBizUtil
                        .generateViceCards(mainCard, mainCard.getInfoStart(),
                                0, count, true);
                // 查完成信息更新各卡片信息
                setCompletedState(mainCard, viceCards, bizData,
                        cycleUpdate, callerType);
                // 查删除信息，更新各卡片信息
                setDeletedState(mainCard, viceCards, bizData,
                        cycleUpdate, callerType);

                // 隐藏旧卡片
                if (cycleUpdate)
                {
                    // After a cycle change each vice card starting before today's midnight is
                    // hidden.
                    for (TimeCard timeCard : viceCards)
                    {
                        if (timeCard.getStart().before(current))
                        {
                            timeCard.setHidden(true);
                        }
                    }
                }
                else
                {
                    // Vice card i sits at position i + 1 behind the main card, so it is hidden
                    // when that position lies before the last visible one. With notHiddenIndex 3,
                    // vice cards 0 and 1 (positions 1 and 2) are hidden and the rest keep their
                    // state.
                    for (int i = 0; i < viceCards.size(); i++)
                    {
                        if (i + 1 < notHiddenIndex)
                        {
                            viceCards.get(i).setHidden(true);
                        }
                    }
                }
                // 删除旧的副卡
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                // 插入新的 viceCards
                if (!viceCards.isEmpty())
                {
                    // The delete just above removes every card of the pipsid except the main card
                    // by id, so after this save only the updated main card and the new vice set
                    // remain; an empty set leaves the main card alone.
                    objectMgr.saveTimeCards(viceCards);
                }

                // 更新循环卡片信息
                if (cycleUpdate || updateLevel == 3)
                {
                    // With no cycle, or a cycle whose id is 1, the cycle record is removed; any
                    // other cycle gets its record rewritten from the new last card.
                    if (bizData.getCycle() != null
                            && bizData.getCycle().getCycleId() != 1)
                    {
                        TimeCard lastCard = mainCard;
                        if (viceCards != null && !viceCards.isEmpty())
                        {
                            lastCard = viceCards.get(viceCards.size() - 1);
                        }
                        // The rewritten record takes the old record's id when one exists so the
                        // update overwrites it in place; otherwise a new global id is assigned.
                        CycleRecord oldCycleRecord = objectMgr
                                .getCycleRecordByPipsid(bizData.getPipsid());
                        CycleRecord cycleRecord = TFBizUtil
                                .generateCycleRecord(lastCard,
                                        viceCards.size());
                        if (oldCycleRecord != null)
                        {
                            cycleRecord.setId(oldCycleRecord.getId());
                        }
                        else
                        {
                            cycleRecord.setId(DataStoreUtil.createGlobalID());
                        }
                        // updateCycleRecord is used in both branches, including when the id was
                        // just created.
                        objectMgr.updateCycleRecord(cycleRecord);
                    }
                    else
                    {
                        objectMgr.deleteCycleRecordByCondition("pipsid = '"
                                + escapeSql(mainCard.getPipsid()) + "'");
                    }
                }

                if (updateLevel != 0)
                {
                    // The main card is appended only now, after the vice cards were saved and the
                    // cycle record was built from the vice count, so neither of those steps saw
                    // it.
                    viceCards.add(mainCard);
                    // 隐藏的卡片不推送
                    List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                    List<TimeCard> notifyCards = new ArrayList<TimeCard>();
                    for (TimeCard timeCard : viceCards)
                    {
                        // Hidden cards are left out, so only visible cards get reminders again.
                        if (timeCard.getHidden() != null
                                && timeCard.getHidden())
                        {
                            continue;
                        }
                        notifyCards.add(timeCard);
                    }
                    // Notify type 3 again, as in the insurance add path.
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                            notifyCards,
                            3));
                    // 添加推送记录
                    if (!notifyRecords.isEmpty())
                    {
                        objectMgr.saveNotifyRecords(notifyRecords);
                    }
                }
            }
        }
    }

    /*************************************************************************
     * 隐单业务
     *************************************************************************/

    /**
     * 添加普通隐单
     * 
     * @param timeInfo
     * @param callerType
     * @return
     */
    public boolean addProcessInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // 处理用户输入的各种info 因为这里只是添加 所以oldCards为null
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null,
                3, callerType == 1,
                true);
        // 起始时间与截止时间不能为null
        if (bizData.getInfoStart() == null || bizData.getInfoEnd() == null)
        {
            // Processes need both ends; without either of them nothing is saved and false is
            // returned.
            logger.error("addProcessInfo fail! starttime or endtime can't be null.");
            return false;
        }

        // 生成mainCard, 可得start,end,pipsid
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // Same id rule as the other add paths: the business data's main card id, or a new global
        // id when it is empty.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            // 找不到main card id 就创建一个
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        // Unlike insurance, the main card spans the real start and end of the process.
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());

        // 生成viceCards
        List<TimeCard> viceCards = new ArrayList<TimeCard>();
        boolean bothNull = false;
        // Start and end time types both equal to 2 mean the process gets no vice cards, no cycle
        // record and no notify records; only the main card and its sync record are stored.
        if (bizData.getStartTimeType().intValue() == 2
                && bizData.getEndTimeType().intValue() == 2)
        {
            bothNull = true;
        }
        else
        {
            // In every other case the vice cards cover the full cycle from the main card's start.
            viceCards = TFBizUtil.generateViceCards(mainCard,
                    mainCard.getStart(),
                    0, -1, true);
        }

        // 查完成信息更新各卡片信息
        setCompletedState(mainCard, viceCards, bizData, false, callerType);
        // 查颜色信息，更新各卡片信息
        setColorState(mainCard, viceCards, bizData, callerType);
        // 查删除信息，更新各卡片信息
        setDeletedState(mainCard, viceCards, bizData, false, callerType);
        // No cards are hidden on this path; allCards holds the vice cards first and the main card
        // last.
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        allCards.add(mainCard);

        // 存储mainCard和viceCards
        boolean ret = objectMgr.saveTimeCards(allCards);
        // Sync, cycle and notify records are written only after the cards were saved.
        if (ret)
        {
            // 添加同步记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 1 marks an add.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    1, callerType,
                    lastUpdateTime);

            // The bothNull case skips cycle and notify records entirely.
            if (!bothNull)
            {
                // 添加循环卡片记录
                TimeCard lastCard = mainCard;
                // The cycle record is anchored on the last vice card with the vice count, or on
                // the main card with count 0.
                if (viceCards != null && !viceCards.isEmpty())
                {
                    lastCard = viceCards.get(viceCards.size() - 1);
                }
                CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(
                        lastCard, viceCards.size());
                if (cycleRecord != null)
                {
                    objectMgr.saveCycleRecord(cycleRecord);
                }

                // 添加推送记录
                List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                // Two passes over the same cards, notify types 0 and 1; the validity path uses
                // type 0 for its start card and type 1 for its end card.
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards,
                        0));
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards,
                        1));
                // 保存推送记录
                if (!notifyRecords.isEmpty())
                {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }
        }
        // The result reflects only the card save.
        return ret;
    }

    /**
     * 更新普通隐单
     * 
     * @param timeInfo
     * @param callerType
     * @return
     */
    public boolean updateProcessInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // Old process cards are found by isid and type 3 in start order, so oldCards.get(0) is the
        // earliest card.
        String isid = timeInfo.getInfoSnippet().getId();
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='"
                        + escapeSql(isid)
                        + "' and type = "
                        + 3
                        + " order by starttime asc");
        // With nothing stored the update becomes an add after unifyBothID is applied to the
        // TimeInfo.
        if (oldCards == null || oldCards.isEmpty())
        {
            TFBizUtil.unifyBothID(timeInfo);
            return addProcessInfo(timeInfo, callerType, lastUpdateTime);
        }

        // 处理用户输入的各种info
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                oldCards, 3,
                callerType == 1, true);
        // 起始时间与截止时间不能为null
        if (bizData.getInfoStart() == null || bizData.getInfoEnd() == null)
        {
            // A process that lost either end is not deleted here; the old cards stay as they were
            // and false is returned.
            logger.error("updateProcessInfo fail! starttime or endtime can't be null.");
            return false;
        }

        // All other changes are applied in place.
        handleProcessUpdate(bizData, oldCards, callerType, lastUpdateTime);
        // Unlike the insurance update, this path returns true once the in-place update has run,
        // regardless of whether the main card was stored.
        return true;
    }

    /**
     * 真正的隐单业务更新
     * @param bizData
     * @param oldCards
     * @param callerType
     * @param lastUpdateTime
     */
    private void handleProcessUpdate(TFServiceBizData bizData,
            List<TimeCard> oldCards, int callerType, Date lastUpdateTime)
    {
        // 计算 info 更新等级 等级代表修改信息不同，需要采取的措施不同
        int updateLevel = TFBizUtil.calcProcessUpdLevel2(bizData,
                oldCards.get(0));
        // Any non-zero level drops the group's notify records first; they are rebuilt after the
        // vice cards when the level is not 0 and not 8.
        if (updateLevel != 0)
        {
            // 有变化时先删除推送记录
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(bizData.getPipsid()) + "'");
        }
        // Levels 1 and 2 count as a cycle change, which regenerates the full cycle and clears
        // flags for non-sync callers.
        boolean cycleUpdate = updateLevel == 1 || updateLevel == 2;

        // 生成mainCard, 可得start,end,pipsid
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            // 找不到main card id 就创建一个
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        // Unlike insurance, the main card keeps the real end, and no hiding is applied on the
        // process path.
        mainCard.setEnd(bizData.getInfoEnd());

        // 查完成信息更新各卡片信息
        setCompletedState(mainCard, null, bizData, cycleUpdate, callerType);
        // 查颜色信息，更新各卡片信息
        setColorState(mainCard, null, bizData, callerType);
        // 查删除信息，更新各卡片信息
        setDeletedState(mainCard, null, bizData, cycleUpdate, callerType);

        // 完成maincard db存储 更新 完成后更新viceCard数据
        boolean ret = objectMgr.updateTimeCard(mainCard);
        // Vice cards and follow-up records are handled only after the main card update succeeds.
        if (ret)
        {
            // 更新成功 添加更新记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = lastUpdateTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    2, callerType,
                    lastUpdateTime);

            // Level 8 keeps only the main card and removes every other card and the cycle record
            // of the pipsid.
            if (updateLevel == 8)
            { // 删除全部副卡和循环记录
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                objectMgr.deleteCycleRecordByCondition("pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
            }
            else
            {
                // 需要生成的副卡个数, -1 表示按循环重新生成
                int count = cycleUpdate ? -1 : oldCards.size() - 1;
                // 生成viceCards
                List<TimeCard> viceCards = TFBizUtil
                        .generateViceCards(mainCard, mainCard.getInfoStart(),
                                0, count, true);
                // 查完成信息更新各卡片信息
                setCompletedState(mainCard, viceCards, bizData,
                        cycleUpdate, callerType);
                // 查颜色信息，更新各卡片信息
                setColorState(mainCard, viceCards, bizData, callerType);
                // 查删除信息，更新各卡片信息
                setDeletedState(mainCard, viceCards, bizData,
                        cycleUpdate, callerType);

                // 删除旧的副卡
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                // 插入新的 viceCards
                if (!viceCards.isEmpty())
                {
                    // The old vice cards were removed by the delete above, which excludes the main
                    // card by id.
                    objectMgr.saveTimeCards(viceCards);
                }

                // 更新循环卡片信息
                if (cycleUpdate || updateLevel == 3)
                {
                    // With no cycle, or cycle id 1, the cycle record is removed; otherwise it is
                    // rewritten from the last new card, keeping the old record id when there is
                    // one.
                    if (bizData.getCycle() != null
                            && bizData.getCycle().getCycleId() != 1)
                    {
                        TimeCard lastCard = mainCard;
                        if (viceCards != null && !viceCards.isEmpty())
                        {
                            lastCard = viceCards.get(viceCards.size() - 1);
                        }
                        CycleRecord oldCycleRecord = objectMgr
                                .getCycleRecordByPipsid(bizData.getPipsid());
                        CycleRecord cycleRecord = TFBizUtil
                                .generateCycleRecord(lastCard,
                                        viceCards.size());
                        if (oldCycleRecord != null)
                        {
                            cycleRecord.setId(oldCycleRecord.getId());
                        }
                        else
                        {
                            cycleRecord.setId(DataStoreUtil.createGlobalID());
                        }
                        // updateCycleRecord is used whether the id was reused or freshly created.
                        objectMgr.updateCycleRecord(cycleRecord);
                    }
                    else
                    {
                        objectMgr.deleteCycleRecordByCondition("pipsid = '"
                                + escapeSql(mainCard.getPipsid()) + "'");
                    }
                }

                // 更新推送
                if (updateLevel != 0)
                {
                    // The main card joins the list only after the vice cards were saved and
                    // counted, so notify records now cover every card of the group.
                    viceCards.add(mainCard);
                    // 添加推送记录
                    List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                    // Notify types 0 and 1 over all cards, hidden or not, as in addProcessInfo.
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                            viceCards,
                            0));
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                            viceCards,
                            1));
                    // 保存推送记录
                    if (!notifyRecords.isEmpty())
                    {
                        objectMgr.saveNotifyRecords(notifyRecords);
                    }
                }
            }

        }
    }

    //-------------------
    // TodoNode code
    //-------------------

    public void updateTodoInfo(TimeInfo timeInfo, List<TimeCard> oldCards,
            TimeFlowConstants.ActionType actionType, TimeCard beginCard,
            boolean reset, int updateLevel, int callerType,
            Date lastUpdateTime, boolean useServerCfg)
    {
        // The relate card is the card the user acted on; it is null when the change did not come
        // from a specific card.
        TimeCard refer = timeInfo.getRelateCard(); // nullable
        // To-dos are built as type 3 like processes; useServerCfg is passed through as the last
        // flag of generateServiceData.
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                oldCards, 3,
                callerType == 1, useServerCfg);
        if (refer != null)
        {
            // With reset, the business data gets a brand-new pipsid and the cards are created as a
            // fresh group instead of patching the old one; oldCards, actionType and beginCard are
            // still forwarded.
            if (reset)
            {
                // 以新的pipsid重新创建
                bizData.setPipsid(DataStoreUtil.createGlobalID());
                createTodo(bizData, oldCards, actionType, beginCard,
                        updateLevel, callerType, lastUpdateTime);
            }
            else
            {
                updateTodo(bizData, oldCards, actionType, beginCard,
                        updateLevel, callerType, lastUpdateTime);
            }
        }
        else
        {
            // Without a relate card, reset is ignored and the existing group is updated.
            updateTodo(bizData, oldCards, actionType, beginCard, updateLevel,
                    callerType, lastUpdateTime);
        }
    }

    /**
     * 更新TodoNode
     * @param timeInfo
     * @param oldCards
     * @param actionType
     * @param beginCard
     * @param reset 是否重新创建
     * @param updateLevel 修改等级
     * @param callerType 1 表示同步
     * @param lastUpdateTime 同步时间
     */
    private void updateTodoInfo(TimeInfo timeInfo, List<TimeCard> oldCards,
            TimeFlowConstants.ActionType actionType, TimeCard beginCard,
            boolean reset, int updateLevel, int callerType,
            Date lastUpdateTime)
    {
        // Same as the public overload with useServerCfg fixed to true.
        boolean useServerCfg = true;
        this.updateTodoInfo(timeInfo, oldCards, actionType, beginCard, reset,
                updateLevel, callerType, lastUpdateTime, useServerCfg);
    }

    //-------------------
    // TodoNode Create code
    //-------------------

    private void createTodo(TFServiceBizData bizData, List<TimeCard> oldCards,
            TimeFlowConstants.ActionType actionType, TimeCard beginCard, int updateLevel,
            int callerType, Date lastUpdateTime)
    {
        // generate the main-card, get start/end/pipsid
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // The main card reuses the business data's main card id, or gets a new global id when it
        // is empty.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            // 找不到main card id 就创建一个
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());

        // generate the vice-cards
        List<TimeCard> viceCards = new ArrayList<TimeCard>();
        boolean bothNull = false;
        // Start and end time types both equal to 2 mean no vice cards are generated, and later no
        // cycle or notify records are written.
        if (bizData.getStartTimeType().intValue() == 2
                && bizData.getEndTimeType().intValue() == 2)
        {
            bothNull = true; // bothNull, no vice-cards
        }
        else
        {
            // Otherwise the full cycle is generated from the main card's start, with offset 0 and
            // count -1.
            viceCards = TFBizUtil.generateViceCards(mainCard,
                    mainCard.getStart(),
                    0, -1, true);
        }

        // completed and deleted state
        initCardState(mainCard, viceCards, oldCards, bizData, actionType,
                beginCard, true, updateLevel, callerType);
        // color state
        setColorState(mainCard, viceCards, bizData, callerType);

        //-----
        // the cards to be stored
        //-----
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        // By this point initCardState (with create true) has set completed and deleted flags and
        // setColorState has set colors, in that order, since colors depend on completed flags.
        allCards.add(mainCard);
        // Sync, cycle and notify records are written only if this save succeeds.
        boolean ret = objectMgr.saveTimeCards(allCards);
        if (ret) // after store successfully
        {
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 1 marks an add; the sync time falls back to the info's update time.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    1,
                    callerType, lastUpdateTime);

            //-----
            // add cycle related data              
            //-----
            if (!bothNull)
            {
                // add cycle-card-record
                TimeCard lastCard = mainCard;
                // The cycle record is anchored on the last vice card with the vice count, or on
                // the main card with count 0.
                if (viceCards != null && !viceCards.isEmpty())
                {
                    lastCard = viceCards.get(viceCards.size() - 1);
                }
                CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(
                        lastCard, viceCards.size());
                if (cycleRecord != null) // can be null
                {
                    objectMgr.saveCycleRecord(cycleRecord);
                }

                // add card-notification-record
                List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                // Notify types 0 and 1 over every card, as for processes.
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards,
                        0));
                notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards,
                        1));
                if (!notifyRecords.isEmpty())
                {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }
        }
    }

    //-------------------
    // TodoNode Update code
    //-------------------

    /**
     * 真正的TodoNode更新
     * @param bizData
     * @param oldCards
     * @param actionType
     * @param beginCard
     * @param updateLevel 修改等级
     * @param callerType
     * @param lastUpdateTime
     */
    private void updateTodo(TFServiceBizData bizData, List<TimeCard> oldCards,
            TimeFlowConstants.ActionType actionType, TimeCard beginCard, int updateLevel,
            int callerType, Date lastUpdateTime)
    {
        // Any non-zero level drops the group's notify records up front; they are rebuilt at the
        // end unless the level is 8.
        if (updateLevel != 0) // changed
        {
            // delete old notification records
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(bizData.getPipsid()) + "'");
        }

        //-----
        // generate mainCard valid attr: start,end,pipsid
        //-----
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // Same id rule as the other paths; updateTimeCard below writes the main card under this
        // id.
        mainCard.setId(bizData.getMainCardID());
        if (mainCard.getId() == null || mainCard.getId().isEmpty())
        {
            mainCard.setId(DataStoreUtil.createGlobalID());
        }
        // The main card keeps both the start and the end from the business data.
        mainCard.setMain(true);
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());

        // completed and deleted state
        initCardState(mainCard, null, oldCards, bizData, actionType, beginCard,
                false, updateLevel, callerType);
        // color state
        setColorState(mainCard, null, bizData, callerType);

        //-----
        // 完成maincard db存储 更新! 完成后更新viceCard数据
        //-----
        boolean ret = objectMgr.updateTimeCard(mainCard);
        // Vice cards and follow-up records are handled only after the main card update succeeds.
        if (ret)
        {
            // 更新成功 添加更新记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 2 marks an update; the sync time falls back to the info's update
            // time.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    2, callerType,
                    lastUpdateTime);

            // Level 8 keeps only the main card and removes all other cards and the cycle record of
            // the pipsid.
            if (updateLevel == 8) // 删除全部副卡和循环记录
            {
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                objectMgr.deleteCycleRecordByCondition("pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
            }
            else
            {
                // 需要生成的副卡个数, -1 表示按循环重新生成
                boolean cycleUpdate = updateLevel == 1 || updateLevel == 2;
                // Levels 1 and 2 regenerate the whole cycle (count -1); other levels rebuild the
                // same number of vice cards as before, the old card count minus one.
                int count = cycleUpdate ? -1 : oldCards.size() - 1;
                // 生成 viceCards
                List<TimeCard> viceCards = TFBizUtil
                        .generateViceCards(mainCard, mainCard.getInfoStart(),
                                0, count, true);

                // completed and deleted state
                initCardState(mainCard, viceCards, oldCards, bizData,
                        actionType, beginCard, false, updateLevel, callerType);
                // color state
                setColorState(mainCard, viceCards, bizData, callerType);

                // 删除旧的副卡
                objectMgr.deleteTimeCardByCondition("id != '"
                        + escapeSql(mainCard.getId()) + "' and pipsid = '"
                        + escapeSql(mainCard.getPipsid()) + "'");
                // The delete above removed every card of the pipsid except the main card, so this
                // save leaves exactly the new set.
                if (!viceCards.isEmpty())
                {
                    objectMgr.saveTimeCards(viceCards);
                }

                // update cycle info
                if (updateLevel == 1 || updateLevel == 2
                        || updateLevel == 3)
                {
                    // For levels 1 to 3 the cycle record is rewritten from the last new card,
                    // reusing the old record id when one exists, or removed when there is no cycle
                    // or its id is 1.
                    if (bizData.getCycle() != null
                            && bizData.getCycle().getCycleId() != 1)
                    {
                        TimeCard lastCard = mainCard;
                        if (viceCards != null && !viceCards.isEmpty())
                        {
                            lastCard = viceCards.get(viceCards.size() - 1);
                        }
                        // A missing old record gets a new global id, and updateCycleRecord is
                        // still used to store it.
                        CycleRecord oldCycleRecord = objectMgr
                                .getCycleRecordByPipsid(bizData.getPipsid());
                        CycleRecord cycleRecord = TFBizUtil
                                .generateCycleRecord(lastCard,
                                        viceCards.size());
                        if (oldCycleRecord != null)
                        {
                            cycleRecord.setId(oldCycleRecord.getId());
                        }
                        else
                        {
                            cycleRecord.setId(DataStoreUtil.createGlobalID());
                        }
                        objectMgr.updateCycleRecord(cycleRecord);
                    }
                    else
                    {
                        objectMgr.deleteCycleRecordByCondition("pipsid = '"
                                + escapeSql(mainCard.getPipsid()) + "'");
                    }
                }

                // 更新推送
                if (updateLevel != 0)
                {
                    // The main card joins the list only after the save and the cycle count, so
                    // notify records now cover all cards.
                    viceCards.add(mainCard);
                    // 添加推送记录
                    List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                    // Notify types 0 and 1 over all cards of the group.
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                            viceCards,
                            0));
                    notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                            viceCards,
                            1));
                    // 保存推送记录
                    if (!notifyRecords.isEmpty())
                    {
                        objectMgr.saveNotifyRecords(notifyRecords);
                    }
                }
            }
        }
    }

    //-------------------
    // Card Completeset, Deletedset, Colorset code
    //-------------------

    /**
     * 根据操作类型和更新等级设置卡片的完成、删除状态
     * @param mainCard 主卡
     * @param viceCards 副卡, 可为null
     * @param oldCards
     * @param bizData
     * @param actionType 操作类型
     * @param beginCard 操作起始卡片
     * @param create
     * @param updateLevel 修改等级
     * @param callerType
     */
    private void initCardState(TimeCard mainCard,
            List<TimeCard> viceCards,
            List<TimeCard> oldCards,
            TFServiceBizData bizData,
            TimeFlowConstants.ActionType actionType,
            TimeCard beginCard,
            boolean create,
            int updateLevel,
            int callerType)
    {
        // 被操作卡片的编号, 0 表示主卡
        Integer operateCardId = null;

        // For One and OneAndAfter flags are changed only when the action came from a card; without
        // a relate card they keep their generated values and operateCardId stays null, which also
        // skips force completion.
        if (actionType == TimeFlowConstants.ActionType.One
                || actionType == TimeFlowConstants.ActionType.OneAndAfter)
        {
            // A relate card is required before any flag is cleared or carried over for these
            // actions.
            if (bizData.getRelateCard() != null)
            {
                // For these actions levels 1, 2 and 3 all clear every completed and deleted flag,
                // whereas the All branch below keeps deleted flags at level 3.
                if (updateLevel == 1 || updateLevel == 2
                        || updateLevel == 3) // 更新循环规则
                {
                    // state reset
                    mainCard.setDeleted(false);
                    mainCard.setCompleted(false);
                    if (viceCards != null)
                    {
                        for (TimeCard viceCard : viceCards)
                        {
                            viceCard.setDeleted(false);
                            viceCard.setCompleted(false);
                        }
                    }
                }
                else
                {
                    // Other levels carry the old flags over, with card numbers shifted by
                    // beginCard's number.
                    keepCompletedState(mainCard, viceCards, bizData,
                            beginCard);
                    keepDeletedState(mainCard, viceCards, bizData,
                            beginCard);
                }
                // For these actions the operated card is always treated as the main card, number
                // 0.
                operateCardId = 0;
            }
        }
        else if (actionType == TimeFlowConstants.ActionType.All)
        {
            // For All the numbering shift uses beginCard only when the action came from a card;
            // otherwise old numbers map onto the same new numbers.
            TimeCard keepBegin = bizData.getRelateCard() != null ? beginCard
                    : null;
            // Levels 1 and 2 clear both flags on every card, as a cycle change does elsewhere.
            if (updateLevel == 1 || updateLevel == 2) // 更新循环规则
            {
                // state reset
                mainCard.setDeleted(false);
                mainCard.setCompleted(false);
                if (viceCards != null)
                {
                    for (TimeCard viceCard : viceCards)
                    {
                        viceCard.setDeleted(false);
                        viceCard.setCompleted(false);
                    }
                }
            }
            else if (updateLevel == 3)
            {
                // 只重置完成状态, 保留删除状态
                mainCard.setCompleted(false);
                // Level 3 clears completion on every card while deletion is carried over from the
                // deleteds JSON.
                if (viceCards != null)
                {
                    for (TimeCard viceCard : viceCards)
                    {
                        viceCard.setCompleted(false);
                    }
                }
                keepDeletedState(mainCard, viceCards, bizData, keepBegin);
            }
            else
            {
                // Any other level carries both flags over.
                keepCompletedState(mainCard, viceCards, bizData, keepBegin);
                keepDeletedState(mainCard, viceCards, bizData, keepBegin);
            }
            if (bizData.getRelateCard() != null)
            {
                // fetchCardNumber gives 0 for the main card and the parsed vice number otherwise,
                // so a relate card numbered 3 yields 3.
                operateCardId = fetchCardNumber(bizData.getRelateCard().getId(),
                        bizData.getRelateCard().getMain());
            }
        }

        // force complete setting
        Boolean force = bizData.getForceCompleted();
        // Force completion copies the relate card's completed flag onto one new card, and only
        // when an operated card number was determined above.
        if (force != null && force && bizData.getRelateCard() != null
                && operateCardId != null)
        {
            // Number 0 targets the main card directly.
            if (operateCardId.intValue() == 0)
            {
                mainCard.setCompleted(bizData.getRelateCard()
                        .getCompleted());
            }
            else
            {
                // Any other number is resolved by start time: the main card if its start equals
                // the relate card's start, else the first vice card with that start; with no match
                // nothing changes.
                Date updateDate = bizData.getRelateCard().getStart();
                if (updateDate != null && force != null && force)
                {
                    if (mainCard.getStart().equals(updateDate))
                    {
                        mainCard.setCompleted(bizData.getRelateCard()
                                .getCompleted());
                    }
                    else if (viceCards != null)
                    {
                        for (TimeCard viceCard : viceCards)
                        {
                            if (viceCard.getStart().equals(updateDate))
                            {
                                viceCard.setCompleted(bizData
                                        .getRelateCard().getCompleted());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 保留完成状态
     * @param mainCard
     * @param viceCards
     * @param bizData
     * @param beginCard 编号偏移的起始卡片, 可为null
     */
    private void keepCompletedState(TimeCard mainCard,
            List<TimeCard> viceCards, TFServiceBizData bizData,
            TimeCard beginCard)
    {
        // mc is the numbering offset: 0 when beginCard is null, has no main flag, or is the main
        // card, otherwise its vice number. A new card numbered n inherits the completed flag
        // stored for old vice number n + mc.
        int mc = 0;
        if (beginCard != null && beginCard.getMain() != null)
        {
            mc = fetchCardNumber(beginCard.getId(),
                    beginCard.getMain());
        }

        JSONObject completeds = bizData.getCompleteds();
        // Without a completeds JSON nothing is changed at all, so the cards keep their current
        // flags.
        if (completeds != null)
        {
            // The "other" array lists the vice numbers of completed cards; when it is absent, list
            // stays null and no vice card can match.
            JSONArray jsonArr = completeds
                    .optJSONArray("other");
            List<String> list = null;
            if (jsonArr != null)
            {
                list = jsonArr.getList();
            }

            // main card
            if (mc == 0)
            {
                // With no offset the main card takes the "main" value; optInt gives 0 when it is
                // absent, which leaves the card uncompleted.
                int mainCompleted = completeds
                        .optInt("main");
                mainCard.setCompleted(mainCompleted == 1);
            }
            else
            {
                // With an offset the main card stands where old vice number mc was, so it is
                // completed when that id is listed; e.g. mc 2 maps the new main card to old vice
                // 2. When not listed its flag is left unchanged.
                String id = mapOldCardNumberId(0, mc);
                if (id != null && list != null && list.contains(id))
                {
                    mainCard.setCompleted(true);
                }
            }

            // vice cards
            if (viceCards != null)
            {
                for (TimeCard viceCard : viceCards)
                {
                    // Each vice card starts uncompleted and is set only when its mapped old number
                    // is listed.
                    viceCard.setCompleted(false);
                    int thisNumber = fetchCardNumber(viceCard.getId(), false);
                    // mapOldCardNumberId turns thisNumber + mc into a vice id string with an empty
                    // prefix, and that string is what is looked up in the list.
                    String oldId = mapOldCardNumberId(thisNumber, mc);
                    if (oldId != null && list != null
                            && list.contains(oldId))
                    {
                        viceCard.setCompleted(true);
                    }
                }
            }
        }
    }

    /**
     * 保留删除状态
     * @param mainCard
     * @param viceCards
     * @param bizData
     * @param beginCard 编号偏移的起始卡片, 可为null
     */
    private void keepDeletedState(TimeCard mainCard,
            List<TimeCard> viceCards, TFServiceBizData bizData,
            TimeCard beginCard)
    {
        // Same numbering offset as in keepCompletedState: 0 unless beginCard is a vice card, whose
        // number then shifts every lookup.
        int mc = 0;
        if (beginCard != null && beginCard.getMain() != null)
        {
            mc = fetchCardNumber(beginCard.getId(),
                    beginCard.getMain());
        }

        // Without a deleteds JSON every deleted flag is left unchanged.
        JSONObject deleteds = bizData.getDeleteds();
        if (deleteds != null)
        {
            JSONArray jsonArr = deleteds
                    .optJSONArray("other");
            List<String> list = null;
            if (jsonArr != null)
            {
                list = jsonArr.getList();
            }

            // main card
            if (mc == 0)
            {
                // With no offset the main card takes the "main" value, where a missing value reads
                // as 0 and means not deleted.
                int mainDeleted = deleteds.optInt("main");
                mainCard.setDeleted(mainDeleted == 1);
            }
            else
            {
                // With an offset the main card is marked deleted only if old vice number mc is
                // listed; otherwise its flag is left unchanged.
                String id = mapOldCardNumberId(0, mc);
                if (id != null && list != null && list.contains(id))
                {
                    mainCard.setDeleted(true);
                }
            }

            // vice cards
            if (viceCards != null)
            {
                for (TimeCard viceCard : viceCards)
                {
                    // Each vice card starts not deleted and becomes deleted only when its shifted
                    // old number is in the "other" list.
                    viceCard.setDeleted(false);
                    int vc = fetchCardNumber(viceCard.getId(), false);
                    String oldId = mapOldCardNumberId(vc, mc);
                    if (oldId != null && list != null && list.contains(oldId))
                    {
                        viceCard.setDeleted(true);
                    }
                }
            }

        }
    }

    /**
     * Returns 0 for the main card or a null id; for a vice card it parses the number
     * fetchViceNumber extracts from the id, and parseInt throws NumberFormatException when that
     * text is not an integer. Callers passing a Boolean main flag must make sure it is not null,
     * since it is unboxed here.
     */
    private int fetchCardNumber(String id, boolean isMain)
    {
        if (!isMain && id != null)
        {
            String viceNumber = TFBizUtil.fetchViceNumber(id);
            return Integer.parseInt(viceNumber);
        }
        return 0;
    }

    /**
     * Adds the two numbers and builds a vice id with an empty prefix from the sum; (3, 2) gives
     * the id for vice number 5.
     */
    private String mapOldCardNumberId(int re, int reOther)
    {
        return TFBizUtil.generateViceId("", re + reOther);
    }

    /*************************************************************************
     * 纪念日业务
     *************************************************************************/

    /**
     * 添加纪念日
     * @param timeInfo
     * @param callerType
     * @param lastUpdateTime
     * @return 起始时间为空时返回false
     */
    public boolean addMemorialInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // When the info's path marks a birthday, the last flag to generateServiceData is false;
        // other memorials pass true, the same flag updateTodoInfo calls useServerCfg.
        boolean useSystemBirth = TimeFlowUtil
                .isBirthDay(timeInfo.getInfoSnippet().getFullpathList());
        // 处理用户输入的各种info 因为这里只是添加 所以oldCards为null
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null,
                1, callerType == 1,
                !useSystemBirth);

        // 纪念日起始时间必须有
        if (bizData.getInfoStart() == null)
        {
            // A missing start is logged only for memo-day categories; any other category returns
            // false without a log entry.
            if (TimeFlowUtil.isMemoDay(bizData.getInfocat()))
            {
                logger.error("addMemorialInfo fail! starttime can't be null.");
            }
            return false;
        }

        // 计算起始时间,以当前年份和下一年的纪念日作为starttime
        List<Date> firstStarts = calcMemorialMainCardStart(
                bizData.getInfoStart(),
                bizData.getCalendarType());
        // 生成卡片
        List<TimeCard> cards = new ArrayList<TimeCard>();
        // One card per date from calcMemorialMainCardStart: this year's and next year's
        // anniversary, or only the original date when it lies in a later year; each card has start
        // and end on that same date.
        for (Date date : firstStarts)
        {
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            // generateCommonCard may already provide an id; otherwise each card gets its own
            // global id.
            if (card.getId() == null || card.getId().isEmpty())
            {
                card.setId(DataStoreUtil.createGlobalID());
            }
            card.setStart(date);
            card.setEnd(date);
            cards.add(card);
        }

        TimeCard mainCard = null;
        // The first date, the current year's anniversary when there are two, becomes the main
        // card.
        if (!cards.isEmpty()) // 第一张卡片是MainCard
        {
            mainCard = cards.get(0);
        }
        boolean ret = false;
        if (mainCard != null)
        {
            // The main card takes the business data's main card id only when one is set, replacing
            // the generated id.
            if (!StringUtils.isEmpty(bizData.getMainCardID()))
            {
                mainCard.setId(bizData.getMainCardID());
            }
            // Only this card is flagged main; the next-year card stays a plain card.
            mainCard.setMain(true);

            // 查颜色信息
            setColorState(mainCard, cards, bizData, callerType);
            // 存储卡片
            ret = objectMgr.saveTimeCards(cards);
        }

        // Sync, cycle and notify records are written only after the cards were saved.
        if (ret) // 保存成功 创建循环卡片 推送记录
        {
            // 添加同步记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    1, callerType,
                    lastUpdateTime);

            // 添加循环卡片记录
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(mainCard,
                    0);
            // The cycle record is anchored on the main card with count 0, not on the last card as
            // in the process paths.
            if (cycleRecord != null)
            {
                objectMgr.saveCycleRecord(cycleRecord);
            }

            // Categories containing a birthday use notify type 2; other memorials use type 0.
            int notifyType = TFBizUtil
                    .isContainBirthday(mainCard.getInfocat()) ? 2
                    : 0;
            // 添加推送记录
            List<NotifyRecord> notifyRecords = TFBizUtil.generateNotifyRecords(
                    cards, notifyType);
            // Every saved card gets reminders, including the next-year card.
            if (!notifyRecords.isEmpty())
            {
                objectMgr.saveNotifyRecords(notifyRecords);
            }
        }
        return ret;
    }

    /**
     * 更新纪念日
     * @param timeInfo
     * @param callerType
     * @param lastUpdateTime
     * @return
     */
    public boolean updateMemorialInfo(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // Old memorial cards are found by isid and type 1 in start order.
        String isid = timeInfo.getInfoSnippet().getId();
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='"
                        + escapeSql(isid)
                        + "' and type = "
                        + 1
                        + " order by starttime asc");
        // 没有旧卡片时按新增处理
        if (oldCards == null || oldCards.isEmpty())
        {
            // With nothing stored the update becomes an add after unifyBothID is applied to the
            // TimeInfo.
            TFBizUtil.unifyBothID(timeInfo);
            return addMemorialInfo(timeInfo, callerType, lastUpdateTime);
        }

        // The same birthday check as in add decides the last flag passed to generateServiceData.
        boolean useSystemBirth = TimeFlowUtil
                .isBirthDay(timeInfo.getInfoSnippet().getFullpathList());
        // 处理用户输入的各种info
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                oldCards, 1,
                callerType == 1, !useSystemBirth);
        // 起始时间不能为null
        if (bizData.getInfoStart() == null)
        {
            // A birthday that lost its start is removed entirely through deleteInfo with type 1,
            // caller type 0 and no sync time, which also writes a delete sync record and fires a
            // change event.
            if (TimeFlowUtil.isBirthDay(bizData.getInfocat()))
            { // 没有起始时间的生日直接删除
                // The birthday check here uses the category, while the add path checks the info's
                // path list.
                deleteInfo(bizData.getIsid(), 1, 0, null);
            }
            else
            {
                logger.error("updateMemorialInfo fail! starttime or endtime can't be null.");
            }
            return false;
        }

        // 计算 info 更新等级 等级代表修改信息不同，需要采取的措施不同
        int updateLevel = TFBizUtil.calcMemorialUpdLevel(bizData,
                oldCards.get(0));

        // Any non-zero level drops the group's notify records first; the handlers below rebuild
        // them where needed.
        if (updateLevel != 0)
        { // 更新的情况下删除推送
            objectMgr.deleteNotifyRecordByCondition("pipsid ='"
                    + escapeSql(bizData.getPipsid()) + "'");
        }

        // Levels 0 and 1 keep the card dates and only rewrite shared fields; levels 2 and 3
        // rebuild every card. Any other level changes nothing beyond the notify deletion and still
        // returns true.
        if (updateLevel == 0 || updateLevel == 1)
        {
            handleMemorialGeneralChange(bizData, oldCards, updateLevel,
                    callerType, lastUpdateTime);
        }
        else if (updateLevel == 3 || updateLevel == 2)
        {
            handleMemorialCycleChange(bizData, oldCards, updateLevel,
                    callerType, lastUpdateTime);
        }
        // Returns true whenever a start exists, whichever handler ran and whatever it returned.
        return true;
    }

    /**
     * 处理不影响卡片时间的更新
     * @param bizData 
     * @param oldCards
     * @param updateLevel 
     * @param callerType
     * @param lastUpdateTime
     * @return
     */
    private boolean handleMemorialGeneralChange(TFServiceBizData bizData,
            List<TimeCard> oldCards, int updateLevel, int callerType,
            Date lastUpdateTime)
    {
        // 找到起始时间最晚的旧卡片
        TimeCard oldLastCard = null;
        // Picks the card with the latest start; on a tie the first one found is kept. Its dates
        // are used at the end to re-register the timer.
        for (TimeCard card : oldCards)
        {
            if (oldLastCard == null)
            {
                oldLastCard = card;
                continue;
            }
            if (oldLastCard.getStart().before(card.getStart()))
            {
                oldLastCard = card;
            }
        }

        // 生成maincard
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        mainCard.setId(bizData.getMainCardID());
        // Start and end are cleared because this path must not move any card's dates.
        mainCard.setStart(null);
        mainCard.setEnd(null);
        mainCard.setMain(true);

        // 查颜色信息，更新各卡片信息
        setColorState(mainCard, null, bizData, callerType);

        // 完成maincard db存储
        boolean ret = objectMgr.updateTimeCard(mainCard);
        // The other cards, notify records and timer are updated only after the main card update
        // succeeds; otherwise false is returned.
        if (ret) // 更新成功
        {
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    2, callerType,
                    lastUpdateTime);

            // 更新其余全部卡片,但保留main cardId
            String mainCardId = mainCard.getId();
            // The same object becomes the patch for every other card of the group: id, dates and
            // main flag are nulled so only the remaining shared fields are written to those rows.
            mainCard.setId(null);
            mainCard.setStart(null);
            mainCard.setEnd(null);
            mainCard.setMain(false);
            // The condition keeps the main card out by id, since it was already written above with
            // its main flag.
            objectMgr.updateTimeCardByCondition(mainCard, "pipsid ='"
                    + escapeSql(mainCard.getPipsid()) + "'and id != '"
                    + escapeSql(mainCardId)
                    + "'");
            // Level 1 rebuilds notify records for every card of the group, read back from storage
            // after the patch; the caller deleted the old ones.
            if (updateLevel == 1)
            { // 重新生成推送
                List<TimeCard> allCards = objectMgr
                        .getTimeCardByCondition("pipsid = '"
                                + escapeSql(bizData.getPipsid()) + "'");
                // Birthday categories use notify type 2, other memorials type 0.
                int notifyType = TFBizUtil.isContainBirthday(mainCard
                        .getInfocat()) ? 2
                        : 0;
                List<NotifyRecord> notifyRecords = TFBizUtil
                        .generateNotifyRecords(allCards, notifyType);
                if (notifyRecords != null && !notifyRecords.isEmpty())
                {
                    objectMgr.saveNotifyRecords(notifyRecords);
                }
            }

            // 需要重置一下startTime
            mainCard.setStart(oldLastCard.getStart());
            // The object takes the newest old card's dates and main flag so the timer is
            // registered for that card's time.
            mainCard.setEnd(oldLastCard.getEnd());
            mainCard.setMain(oldLastCard.getMain());
            // 重新注册定时器
            timerMgr.removeTimer(mainCard.getPipsid());
            // The timer keyed by pipsid is removed before the cycle timer is registered again, so
            // only one timer remains for the group.
            timerMgr.registerCycleTimer(mainCard);
            return true;
        }
        return false;
    }

    /**
     * 处理影响卡片时间的更新, 重新生成全部卡片
     * @param bizData
     * @param oldCards
     * @param updateLevel 
     * @param callerType
     * @param lastUpdateTime
     * @return
     */
    private boolean handleMemorialCycleChange(TFServiceBizData bizData,
            List<TimeCard> oldCards, int updateLevel, int callerType,
            Date lastUpdateTime)
    {
        // 1-计算当前年份
        Date now = new Date();
        String calendarType = bizData.getCalendarType();
        // Calendar type "1" means lunar, as in the other memorial helpers; years are then compared
        // as lunar years.
        boolean isLunar = calendarType != null
                && calendarType
                        .equals("1");
        int nowYear = 0;
        if (isLunar)
        {
            ChineseCalendarUtils.getLunarYear(bizData.getInfoStart());
            // nowYear is the current year in the same calendar as the item.
            nowYear = ChineseCalendarUtils.getLunarYear(now);
        }
        else
        {
            // Solar items read the current Gregorian year instead.
            Calendar cal = Calendar.getInstance();
            cal.setTime(bizData.getInfoStart());
            cal.get(Calendar.YEAR);
            cal.setTime(now);
            nowYear = cal.get(Calendar.YEAR);
        }

        // 按旧卡片的年份生成新卡片
        List<TimeCard> list = handleMemorialCards(bizData, oldCards);

        // 2-删除全部卡片
        objectMgr.deleteTimeCardByCondition("pipsid = '"
                + escapeSql(bizData.getPipsid())
                + "'");

        // list now holds one rebuilt card per old card, in old order, each on the new date within
        // its old card's year; every stored card of the pipsid was deleted just before.
        TimeCard mainCard = null, nowCard = null;
        // 寻找本年card,去除未来的卡片
        for (int i = 0; i < list.size(); i++)
        {
            // Every card loses its main flag here; the main card is picked again below.
            list.get(i).setMain(false);
            int year = 0;
            if (isLunar)
            {
                year = ChineseCalendarUtils.getLunarYear(list.get(i).getStart());
            }
            else
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(list.get(i).getStart());
                year = cal.get(Calendar.YEAR);
            }
            // Cards in years after the current one are dropped; removal shifts the list, so i is
            // decremented to visit the same index again.
            if (year > nowYear)
            {
                list.remove(i);
                i--;
            }
            else if (year == nowYear)
            {
                // A card in the current year becomes the main card; if several fall in that year,
                // the last one wins.
                nowCard = list.get(i);
                mainCard = nowCard;
            }
        }

        // The standard dates (this year and next year, or only a future start) are added, except
        // that this year's date is skipped when such a card already exists; next year's card was
        // removed above, so it is added again here.
        List<Date> cardStarts = calcMemorialMainCardStart(bizData.getInfoStart(),
                bizData.getCalendarType());
        for (Date start : cardStarts)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            int year = cal.get(Calendar.YEAR);
            // The year of each date is read with a Gregorian Calendar, also for lunar items.
            if (nowCard != null && year == nowYear)
            { // 今年的卡片已经有了
                continue;
            }
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            if (card.getId() == null || card.getId().isEmpty())
            {
                card.setId(DataStoreUtil.createGlobalID());
            }
            card.setStart(start);
            card.setEnd(start);
            list.add(card);
            // 当前年份
            if (year == nowYear)
            {
                // A newly made current-year card becomes the main card.
                mainCard = card;
            }
        }

        // 没有本年卡片时使用最后一张
        if (mainCard == null)
        {
            // If no card falls in the current year, for example when the anniversary starts in a
            // later year, the last card in the list becomes main.
            mainCard = list.get(list.size() - 1);
        }
        // The main card takes the business data's main card id, replacing whatever id it had.
        mainCard.setId(bizData.getMainCardID()); // 需要重新设置id
        mainCard.setMain(true);
        // 查颜色信息
        setColorState(mainCard, list, bizData, callerType);

        // 3-存储
        boolean ret = objectMgr.saveTimeCards(list);

        // Sync, cycle and notify records are written only after all cards were saved; otherwise
        // false is returned.
        if (ret) // 保存成功 创建循环卡片 推送记录
        {
            // 添加同步记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 2 marks an update.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    2, callerType,
                    lastUpdateTime);

            // 添加循环卡片记录
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(mainCard,
                    list.size() - 1);
            // The cycle record is anchored on the main card, and its count is the number of cards
            // other than the main one.
            if (cycleRecord != null)
            {
                CycleRecord oldCycleRecord = objectMgr
                        .getCycleRecordByPipsid(bizData.getPipsid());
                // An existing record keeps its id and is updated; otherwise the new record is
                // saved.
                if (oldCycleRecord != null)
                {
                    cycleRecord.setId(oldCycleRecord.getId());
                    objectMgr.updateCycleRecord(cycleRecord);
                }
                else
                {
                    objectMgr.saveCycleRecord(cycleRecord);
                }
            }

            // Birthday categories use notify type 2, other memorials type 0.
            int notifyType = TFBizUtil
                    .isContainBirthday(mainCard.getInfocat()) ? 2
                    : 0;
            // 添加推送记录
            List<NotifyRecord> notifyRecords = TFBizUtil
                    .generateNotifyRecords(list, notifyType);
            // Reminders are rebuilt for every card in the rebuilt list.
            if (notifyRecords != null && !notifyRecords.isEmpty())
            {
                objectMgr.saveNotifyRecords(notifyRecords);
            }

            return true;
        }
        return false;
    }

    /**
     * 按旧卡片的年份和新的起始日期生成纪念日卡片
     * @param bizData
     * @param oldCards
     * @return
     */
    private List<TimeCard> handleMemorialCards(TFServiceBizData bizData,
            List<TimeCard> oldCards)
    {
        List<TimeCard> cards = new ArrayList<TimeCard>();
        // Calendar type "1" selects the lunar conversion below; anything else, including null, is
        // handled as solar.
        String calendarType = bizData.getCalendarType();
        boolean isLunar = calendarType != null
                && calendarType
                        .equals("1");
        // Exactly one new card is produced per old card, keeping the old cards' order.
        for (int i = 0; i < oldCards.size(); i++)
        {
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            if (isLunar)
            {
                // Lunar: the new lunar month and day are converted to a solar date in the lunar
                // year of the old card, with the same 801 argument the other lunar conversions
                // pass.
                card.setStart(ChineseCalendarUtils.lunarChangeFieldToSolar(
                        bizData.getInfoStart(),
                        801,
                        ChineseCalendarUtils.getLunarYear(oldCards.get(i)
                                .getStart())));
            }
            else
            {
                // Solar: the new month, day and time of day are moved onto the old card's year;
                // milliseconds come from the old card's start.
                Calendar cal = Calendar.getInstance();
                cal.setTime(bizData.getInfoStart());
                int date = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                cal.setTime(oldCards.get(i).getStart());
                // Day is set to 1 before the month changes so the switch cannot roll into the next
                // month; the day is then clamped to the month's length, so day 31 moved into a
                // 30-day month lands on day 30.
                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.MONTH, month);
                // 当月天数不足时取当月最后一天
                if (cal.getActualMaximum(Calendar.DATE) < date)
                {
                    cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                }
                else
                {
                    cal.set(Calendar.DATE, date);
                }
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);
                card.setStart(cal.getTime());
            }
            // Each new card keeps its old card's main flag.
            card.setMain(oldCards.get(i).getMain());
            cards.add(card);
        }
        return cards;
    }

    /**
     * 计算和设置某一个纪念日的starttime为当前年份/当前农历年份
     * @param main
     */
    private void calculateMemorialStartTime(TimeCard main)
    {
        // Lunar items whose start lies in an earlier lunar year are moved to the same lunar month
        // and day in the current lunar year; a start in the current or a later year is used as is.
        if (main.getCalendarType() != null
                && "1".equals(main
                        .getCalendarType())) // 农历
        {
            int currentYear = ChineseCalendarUtils.getLunarYear(new Date());
            int beginYear = ChineseCalendarUtils
                    .getLunarYear(main.getInfoStart());
            // 比当前年份小 ,则改成当前年份
            if (beginYear < currentYear)
            {
                Date time = ChineseCalendarUtils.lunarChangeFieldToSolar(
                        main.getInfoStart(),
                        801, currentYear);
                main.setStart(time);
            }
            else
            {
                main.setStart(main.getInfoStart());
            }
        }
        else
        // 阳历
        {
            // Solar items are shifted by whole years; a start five years back is moved forward by
            // exactly 5 years, keeping month and day.
            Calendar beginCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            beginCalendar.setTime(main.getInfoStart());
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int beginYear = beginCalendar.get(Calendar.YEAR);
            if (beginYear < currentYear)
            {
                main.setStart(TimeFlowBusUtils.add(main.getInfoStart(),
                        Calendar.YEAR, currentYear - beginYear));
            }
            else
            {
                main.setStart(main.getInfoStart());
            }
        }
    }

    /*************************************************************************
     * 证件业务
     *************************************************************************/

    /**
     * 添加证件业务
     * @param timeInfo
     * @return 是否添加成功
     */
    public boolean addValidInfo(TimeInfo timeInfo)
    {
        // For vcard paths the last flag of generateServiceData is false; validity items are built
        // as type 8 and never treated as sync calls.
        boolean vcard = TimeFlowUtil.isVcard(timeInfo.getInfoSnippet()
                .getFullpathList());
        // 处理用户输入的各种info 因为这里只是添加 所以oldCards为null
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo, null,
                8, false, !vcard);

        // 生效时间和失效时间不能都为空
        if (bizData.getInfoStart() == null && bizData.getInfoEnd() == null)
        {
            // Either date alone is enough; only when both are missing is nothing stored and false
            // returned.
            return false;
        }

        // 获取生效时间、失效时间
        Date effectTime = bizData.getInfoStart();
        // The start date yields a type 2 card and the end date a type 6 card, each with a single
        // reminder; no vice cards, cycle records or sync records are created on this path.
        Date expireTime = bizData.getInfoEnd();
        // 生成卡片
        List<TimeCard> allCards = new ArrayList<TimeCard>();
        // 生成推送
        List<NotifyRecord> allRecords = new ArrayList<NotifyRecord>();
        if (effectTime != null)
        {
            TimeCard effectCard = TFBizUtil.generateCommonCard(bizData);
            // The start card is stored as type 2 and gets notify type 0.
            effectCard.setType(2);
            effectCard.setStart(bizData.getInfoStart());
            effectCard.setEnd(bizData.getInfoStart());
            // Each validity card gets a fresh global id, unlike the other add paths that reuse a
            // main card id.
            effectCard.setId(DataStoreUtil.createGlobalID());
            allCards.add(effectCard);

            NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(
                    effectCard, 0);
            if (notifyRecord != null)
            {
                allRecords.add(notifyRecord);
            }
        }
        if (expireTime != null)
        {
            TimeCard expireCard = TFBizUtil.generateCommonCard(bizData);
            // The end card is stored as type 6 and gets notify type 1.
            expireCard.setType(6);
            expireCard.setStart(bizData.getInfoEnd());
            expireCard.setEnd(bizData.getInfoEnd());
            expireCard.setId(DataStoreUtil.createGlobalID());
            allCards.add(expireCard);

            NotifyRecord notifyRecord = TFBizUtil.generateNotifyRecord(
                    expireCard, 1);
            if (notifyRecord != null)
            {
                allRecords.add(notifyRecord);
            }
        }

        // 存储
        boolean ret = objectMgr.saveTimeCards(allCards);
        // Notify records are saved only when the cards were saved.
        if (ret)
        {
            if (!allRecords.isEmpty())
            {
                // 存储推送
                objectMgr.saveNotifyRecords(allRecords);
            }
        }
        return ret;
    }

    /**
     * 更新证件隐单
     * @param timeInfo
     * @return
     */
    public boolean updateValidInfo(TimeInfo timeInfo)
    {
        // Both card types of a validity item are loaded in one query, in start order.
        String isid = timeInfo.getInfoSnippet().getId();
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='"
                        + escapeSql(isid)
                        + "' and (type = "
                        + 2
                        + " or type = "
                        + 6
                        + ") order by starttime asc");
        // 没有旧卡片时按新增处理
        if (oldCards == null || oldCards.isEmpty())
        {
            // With nothing stored the update becomes a plain add, without unifyBothID.
            return addValidInfo(timeInfo);
        }
        // The same vcard check as in add decides the last flag passed to generateServiceData.
        boolean vcard = TimeFlowUtil.isVcard(timeInfo.getInfoSnippet()
                .getFullpathList());
        // 处理用户输入的各种info
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                oldCards, 8, false, !vcard);

        // The group is always rebuilt, and true is returned whether or not anything was saved.
        handleValidUpdate(bizData, oldCards);

        return true;
    }

    /**
     * 真正的处理证件隐单业务变更, 删除旧卡片和推送后重新生成
     * @param bizData
     * @param oldCards
     */
    private void handleValidUpdate(TFServiceBizData bizData,
            List<TimeCard> oldCards)
    {
        // Everything stored for the old pipsid is deleted first; the rebuilt cards reuse the old
        // ids so each card keeps its id across the update.
        objectMgr.deleteNotifyRecordByCondition("pipsid ='"
                + escapeSql(oldCards.get(0).getPipsid()) + "'");
        objectMgr.deleteTimeCardByCondition("pipsid ='"
                + escapeSql(oldCards.get(0).getPipsid()) + "'");

        // 找到旧effectCard,expireCard
        TimeCard oldEffectCard = null;
        TimeCard oldExpireCard = null;
        // If several cards share a type, the last one in start order is kept.
        for (TimeCard card : oldCards)
        {
            if (card.getType() == 2)
            {
                oldEffectCard = card;
            }
            else if (card.getType() == 6)
            {
                oldExpireCard = card;
            }
        }

        List<TimeCard> allCards = new ArrayList<TimeCard>();
        // 生成推送
        List<NotifyRecord> allNotifyRecord = new ArrayList<NotifyRecord>();

        // A start date yields a type 2 card with notify type 0.
        if (bizData.getInfoStart() != null)
        {
            // 生成生效卡片
            TimeCard effect = TFBizUtil.generateCommonCard(bizData);
            if (oldEffectCard != null)
            {
                effect.setId(oldEffectCard.getId());
            }
            else
            {
                effect.setId(DataStoreUtil.createGlobalID());
            }
            effect.setStart(bizData.getInfoStart());
            effect.setEnd(bizData.getInfoStart());
            effect.setType(2);
            allCards.add(effect);

            NotifyRecord nRecord = TFBizUtil.generateNotifyRecord(effect,
                    0);
            if (nRecord != null)
            {
                allNotifyRecord.add(nRecord);
            }
        }
        TimeCard expire = null;
        // An end date yields a type 6 card with notify type 1.
        if (bizData.getInfoEnd() != null)
        {
            // 生成过期卡片
            expire = TFBizUtil.generateCommonCard(bizData);
            if (oldExpireCard != null)
            {
                expire.setId(oldExpireCard.getId());
            }
            else
            {
                expire.setId(DataStoreUtil.createGlobalID());
            }
            expire.setType(6);
            expire.setStart(bizData.getInfoEnd());
            expire.setEnd(bizData.getInfoEnd());
            NotifyRecord nRecord = TFBizUtil.generateNotifyRecord(expire,
                    1);
            if (nRecord != null)
            {
                allNotifyRecord.add(nRecord);
            }
            allCards.add(expire);

        }

        // 存储卡片
        if (!allCards.isEmpty())
        {
            // If both dates were cleared the group stays deleted and nothing is saved.
            objectMgr.saveTimeCards(allCards);

            // 存储推送记录
            if (!allNotifyRecord.isEmpty())
            {
                objectMgr.saveNotifyRecords(allNotifyRecord);
            }
        }
    }

    /*************************************************************************
     * 其他业务
     *************************************************************************/

    /**
     * 删除isid对应所有时光
     * @param isid 
     * @param callerType 
     * @param lastUpdateTime 
     * @return
     */
    public boolean deleteInfo(String isid, int callerType, Date lastUpdateTime)
    {
        // Returns false without touching storage for a null or empty isid.
        if (isid == null || isid.isEmpty())
        { // isid为空,不作处理
            return false;
        }

        // 删除前先查出卡片, 用于添加同步记录
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='" + escapeSql(isid) + "' order by starttime asc");
        // Cycle and notify records are removed before the cards, and the cards were read first
        // because the sync records below need their ids and categories.
        objectMgr.deleteCycleRecordByCondition("isid = '" + escapeSql(isid) + "'");
        objectMgr.deleteNotifyRecordByCondition("isid = '" + escapeSql(isid)
                + "'");
        // 执行删除
        boolean ret = objectMgr.deleteTimeCardByCondition("isid = '" + escapeSql(isid) + "'");
        // Sync records and the change event follow only when the card deletion succeeded; the
        // cycle and notify deletions above happen either way.
        if (ret) // 删除成功
        {
            // 按类型分组
            Map<Integer, List<TimeCard>> map = new HashMap<Integer, List<TimeCard>>();
            // The deleted cards are grouped by type so each kind can follow its own sync rule.
            for (TimeCard card : oldCards)
            {
                List<TimeCard> tmp = map.get(card.getType());
                if (tmp == null)
                {
                    tmp = new ArrayList<TimeCard>();
                    tmp.add(card);
                    map.put(card.getType(), tmp);
                }
                else
                {
                    tmp.add(card);
                }
            }
            Iterator<Map.Entry<Integer, List<TimeCard>>> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Integer, List<TimeCard>> entry = it.next();
                int type = entry.getKey();
                // Processes and memorials record one delete per type, on the first card with a
                // true main flag or else the earliest card; getMain is unboxed in that search.
                // Types other than 1, 3 and 5 get no sync record.
                if (type == 3
                        || type == 1)
                {
                    // 隐单与纪念日只对主卡添加同步记录
                    TimeCard mainCard = entry.getValue().get(0);
                    for (TimeCard tc : entry.getValue())
                    {
                        if (tc.getMain())
                        {
                            mainCard = tc;
                            break;
                        }
                    }
                    // All sync records of one call share a single time: the first group that needs
                    // one fixes lastUpdateTime to now.
                    if (lastUpdateTime == null)
                    {
                        lastUpdateTime = new Date();
                    }
                    // A card already flagged as info-deleted gets no delete sync record.
                    if (mainCard.getInfoDeleted() == null
                            || !mainCard.getInfoDeleted())
                    { // 未标记info删除时才添加删除记录
                        TFBizUtil.addSyncRecord(mainCard.getId(),
                                mainCard.getInfocat(),
                                3,
                                callerType, lastUpdateTime);
                    }
                }
                else if (type == 5)
                {
                    // 课程表每门课程的主卡都添加同步记录
                    if (lastUpdateTime == null)
                    {
                        lastUpdateTime = new Date();
                    }
                    // Every lesson main card gets its own record, since each lesson is its own
                    // group.
                    for (TimeCard tc : entry.getValue())
                    {
                        if (tc.getMain() != null
                                && tc.getMain()
                                && (tc.getInfoDeleted() == null || !tc
                                        .getInfoDeleted()))
                        {
                            TFBizUtil
                                    .addSyncRecord(
                                            tc.getId(),
                                            tc.getInfocat(),
                                            3,
                                            callerType, lastUpdateTime);
                        }
                    }
                }
            }

            // 判断是否是Todo
            boolean isTodo = false;
            if (!oldCards.isEmpty())
            {
                // The category of the earliest card decides whether the to-do event id 90 or the
                // general id 9 is fired.
                isTodo = TimeFlowUtil.isTodo(oldCards.get(0).getInfocat());
            }
            // 发送变更
            int eventId = isTodo ? 90
                    : 9;
            TimeFlowListenerManager.getInstance().fireChanged(
                    new TimeFlowEvent(eventId, isid));
            return true;
        }
        return false;
    }

    /**
     * 删除指定类型记录
     * @param isid
     * @param type
     * @param callerType 
     * @param lastUpdateTime 
     * @return
     */
    public boolean deleteInfo(String isid, int type, int callerType,
            Date lastUpdateTime)
    {
        // Returns false without touching storage for a null or empty isid.
        if (isid == null || isid.isEmpty())
        { // isid为空,不作处理
            return false;
        }

        // 查询到该 type的pipsid
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='" + escapeSql(isid) + "' and type= " + type
                        + " order by starttime asc");
        // Without matching cards nothing is deleted, no event fires and false is returned.
        if (oldCards != null && !oldCards.isEmpty()) // 有数据才进行删除操作
        {
            // Only the pipsid of the earliest matching card is deleted; cards of this type under
            // another pipsid stay.
            String pipsid = oldCards.get(0).getPipsid();
            objectMgr.deleteCycleRecordByCondition("pipsid = '" + escapeSql(pipsid)
                    + "'");
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(pipsid) + "'");
            // 执行删除
            boolean ret = objectMgr.deleteTimeCardByCondition("pipsid = '" + escapeSql(pipsid)
                    + "'");
            // The sync record is written only when the card deletion succeeded.
            if (ret) // 删除成功
            {
                // 添加同步记录
                TimeCard mainCard = oldCards.get(0);
                // The first card with a true main flag carries the record, or the earliest card
                // when none is flagged; getMain is unboxed here.
                for (TimeCard tc : oldCards)
                {
                    if (tc.getMain())
                    {
                        mainCard = tc;
                        break;
                    }
                }
                if (lastUpdateTime == null)
                {
                    lastUpdateTime = new Date();
                }
                // Operation code 3 marks a delete; the time falls back to now.
                TFBizUtil.addSyncRecord(mainCard.getId(),
                        mainCard.getInfocat(),
                        3, callerType,
                        lastUpdateTime);
            }

            // 判断是否是Todo
            boolean isTodo = false;
            if (!oldCards.isEmpty())
            {
                isTodo = TimeFlowUtil.isTodo(oldCards.get(0).getInfocat());
            }
            // 发送变更
            int eventId = isTodo ? 90
                    : 9;
            TimeFlowListenerManager.getInstance().fireChanged(
                    new TimeFlowEvent(eventId, isid));
            // Returns true once matching cards were found, even when the card deletion failed.
            return true;
        }
        return false;
    }

    /**
     * 批量添加普通隐单，方法内部还是循环调用
     * @param timeInfos
     * @return
     */
    public boolean batchAddProcessInfo(List<TimeInfo> timeInfos, int callerType,
            Date lastUpdateTime)
    {
        // The single adds' results are ignored; the batch always returns true, and a null list
        // throws.
        for (TimeInfo timeInfo : timeInfos)
        {
            this.addProcessInfo(timeInfo, callerType,
                    lastUpdateTime);
        }
        return true;
    }

    /**
     * 批量添加保险，方法内部还是循环调用
     * @param timeInfos
     * @return
     */
    public boolean batchAddInsuranceInfo(List<TimeInfo> timeInfos,
            int callerType, Date lastUpdateTime)
    {
        // Each insurance item is added on its own; the batch result is always true.
        for (TimeInfo timeInfo : timeInfos)
        {
            this.addInsuranceInfo(timeInfo, callerType,
                    lastUpdateTime);
        }
        return true;
    }

    /**
     * 批量添加纪念日，方法内部还是循环调用
     * @param timeInfos
     * @return
     */
    public boolean batchAddMemorialInfo(List<TimeInfo> timeInfos,
            int callerType, Date lastUpdateTime)
    {
        // Each memorial is added on its own; the batch result is always true.
        for (TimeInfo timeInfo : timeInfos)
        {
            this.addMemorialInfo(timeInfo, callerType,
                    lastUpdateTime);
        }
        return true;
    }

    /**
     * 批量添加证件，方法内部还是循环调用
     * @param timeInfos
     * @return
     */
    public boolean batchAddValidInfo(List<TimeInfo> timeInfos)
    {
        // Each validity item is added on its own; the batch result is always true.
        for (TimeInfo timeInfo : timeInfos)
        {
            this.addValidInfo(timeInfo);
        }
        return true;
    }

    /**
     * 批量添加课程表，方法内部还是循环调用
     * @param timeInfos
     * @return
     */
    public boolean batchAddLessonInfo(List<TimeInfo> timeInfos,
            int callerType, Date lastUpdateTime)
    {
        // Each timetable is added on its own; the batch result is always true.
        for (TimeInfo timeInfo : timeInfos)
        {
            this.addTimeTable(timeInfo, callerType,
                    lastUpdateTime);
        }
        return true;
    }

    /**
     * 设置置顶状态
     * @param card
     * @param setAnchor
     * @return
     */
    public boolean setAnchorStatus(TimeCard card, boolean setAnchor)
    {
        // An anchor equal to the requested state means there is nothing to do and false is
        // returned; a null anchor always proceeds.
        if (card.getAnchor() != null && card.getAnchor() == setAnchor)
        { // 状态相同,不需要重复设置
            return false;
        }
        // The passed card is turned into a patch in place: id, dates and per-card flags are nulled
        // so only anchor and the remaining shared fields are written to every card of the same
        // pipsid. The caller's object stays in this state.
        card.setStart(null);
        card.setEnd(null);
        card.setId(null);
        card.setAnchor(setAnchor);
        card.setCompleted(null);
        card.setDeleted(null);
        card.setMain(null);
        card.setHidden(null);
        // 根据pipsid更新, 置空的属性不更新
        objectMgr.updateTimeCardByCondition(card,
                "pipsid ='" + escapeSql(card.getPipsid()) + "'");

        // 添加同步记录
        List<TimeCard> list = objectMgr
                .getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid())
                        + "' and ismaincard = 1");
        // The sync record goes to the stored main card, found by ismaincard = 1, with caller type
        // 0 and the current time.
        if (list != null && !list.isEmpty())
        {
            // Operation code 2 marks an update.
            TFBizUtil.addSyncRecord(list.get(0).getId(), list.get(0)
                    .getInfocat(), 2,
                    0,
                    new Date());
        }

        // 判断是否是Todo
        boolean isTodo = TimeFlowUtil.isTodo(card.getInfocat());
        // 发送变更
        int eventId = isTodo ? 70
                : 7;
        // Event ids 70 and 7 are used for per-card status changes (to-do or other), while
        // deletions fire 90 and 9.
        TimeFlowListenerManager.getInstance().fireChanged(
                new TimeFlowEvent(eventId, card.getIsid()));
        return true;
    }

    /**
     * 设置多个卡片为删除
     * @param isid
     * @param pipsid
     * @param list 卡片id
     * @return
     */
    public boolean setCardDeleted(String isid, String pipsid,
            List<String> list)
    {
        // An empty or null id list changes nothing and returns false.
        if (list == null || list.isEmpty())
        {
            return false;
        }
        // Builds a quoted, escaped, comma-separated list for an SQL IN clause; the ids a and it's
        // give 'a','it''s'.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            if (i == list.size() - 1)
            {
                sb.append("'").append(escapeSql(list.get(i))).append("'");
            }
            else
            {
                sb.append("'").append(escapeSql(list.get(i))).append("'").append(",");
            }
        }

        // sb is never empty here, since the list had at least one id.
        if (sb.length() > 0)
        {
            // 查询maincard
            List<TimeCard> oldcards = objectMgr
                    .getTimeCardByCondition("pipsid = '" + escapeSql(pipsid)
                            + "' and ismaincard = 1");
            // Without a stored main card for the pipsid nothing is updated and false is returned.
            if (oldcards != null && !oldcards.isEmpty())
            {
                // The main card's id and category are kept before the object is nulled into a
                // patch that only sets deleted to true.
                TimeCard card = oldcards.get(0);
                String mainId = card.getId();
                String infocat = card.getInfocat();
                // 设置属性
                card.setStart(null);
                card.setEnd(null);
                card.setId(null);
                card.setAnchor(null);
                card.setCompleted(null);
                card.setMain(null);
                card.setHidden(null);
                card.setDeleted(true); // 只存储该属性
                // 更新数据
                String where = "id in (" + sb.toString() + ")";
                // The update targets exactly the listed ids; the pipsid is used only to find the
                // main card.
                objectMgr.updateTimeCardByCondition(card, where);

                // 添加同步记录
                TFBizUtil.addSyncRecord(mainId, infocat,
                        2, 0,
                        new Date());

                // 判断是否是Todo
                boolean isTodo = TimeFlowUtil.isTodo(oldcards.get(0)
                        .getInfocat());
                // 发送变更
                int eventId = isTodo ? 90
                        : 9;
                // The to-do check uses the category read from the stored main card.
                TimeFlowListenerManager.getInstance().fireChanged(
                        new TimeFlowEvent(eventId, isid));
                return true;
            }
        }
        return false;
    }

    /**
     * 设置已完成的卡片为删除
     * @param isid
     * @param pipsid
     * @return
     */
    public boolean setCompletedCardDeleted(String isid, String pipsid)
    {
        // 查询maincard
        List<TimeCard> oldcards = objectMgr
                .getTimeCardByCondition("pipsid = '" + escapeSql(pipsid)
                        + "' and ismaincard = 1");
        if (oldcards != null && !oldcards.isEmpty())
        {
            // The main card's id and category are kept for the sync record before the object
            // becomes a patch that only sets deleted.
            TimeCard card = oldcards.get(0);
            String mainId = card.getId();
            String infocat = card.getInfocat();
            // 设置属性
            card.setStart(null);
            card.setEnd(null);
            card.setId(null);
            card.setAnchor(null);
            card.setCompleted(null);
            card.setMain(null);
            card.setHidden(null);
            card.setDeleted(true); // 只存储该属性
            // 更新数据
            String where = "pipsid = '" + escapeSql(pipsid) + "' and completed = 1";
            // Every card of the group that is currently completed is marked deleted; the others
            // keep their flags.
            objectMgr.updateTimeCardByCondition(card, where);

            // 添加同步记录
            TFBizUtil.addSyncRecord(mainId, infocat,
                    2, 0, new Date());

            // 判断是否是Todo
            boolean isTodo = TimeFlowUtil.isTodo(infocat);
            // 发送变更
            int eventId = isTodo ? 90
                    : 9;
            // The isid is read from the patched object, whose isid field was not cleared.
            TimeFlowListenerManager.getInstance().fireChanged(
                    new TimeFlowEvent(eventId, card.getIsid()));
            return true;
        }
        return false;
    }

    /**
     * 设置Info删除状态
     * @param isid
     * @param isDeleted
     * @param callerType 
     * @param lastUpdateTime 
     * @param sendEvent 是否发送变更事件
     * @return
     */
    public boolean setCardInfoDeleted(String isid, boolean isDeleted,
            int callerType, Date lastUpdateTime,
            boolean sendEvent)
    {
        // 查询到所有的cards,按照pipsid分组
        List<TimeCard> oldCards = objectMgr
                .getTimeCardByCondition("isid ='" + escapeSql(isid) + "' order by starttime asc");
        // Cards of one isid may belong to several pipsid groups; each group is patched separately.
        Map<String, List<TimeCard>> groups = new HashMap<String, List<TimeCard>>();
        // One to-do card anywhere among the isid's cards is enough to fire the to-do event.
        boolean isTodo = false;
        if (oldCards != null && !oldCards.isEmpty())
        {
            // 按照pipsid分类
            for (TimeCard card : oldCards)
            {
                List<TimeCard> list = groups.get(card.getPipsid());
                if (list == null)
                {
                    list = new ArrayList<TimeCard>();
                    list.add(card);
                    groups.put(card.getPipsid(), list);
                }
                else
                {
                    list.add(card);
                }
                // 判断是否是Todo
                if (!isTodo && TimeFlowUtil.isTodo(card.getInfocat()))
                {
                    isTodo = true;
                }
            }

            // 根据pipsid更新删除属性
            Iterator<Map.Entry<String, List<TimeCard>>> it = groups.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, List<TimeCard>> entry = it.next();
                String pipsid = entry.getKey();
                List<TimeCard> cards = entry.getValue();
                // The first card of each group serves as the patch; its id is saved and restored
                // after the update so the main card search below still sees real ids.
                TimeCard card = cards.get(0);

                String id = card.getId();
                // 设置属性
                card.setStart(null);
                card.setEnd(null);
                card.setId(null);
                card.setAnchor(null);
                card.setCompleted(null);
                card.setMain(null);
                card.setHidden(null);
                card.setDeleted(null);
                // Only the info-deleted flag is written, to every card of the group.
                card.setInfoDeleted(isDeleted); // 只存储该属性
                // 更新数据
                boolean ret = objectMgr.updateTimeCardByCondition(card,
                        "pipsid = '" + escapeSql(pipsid) + "'");
                card.setId(id);
                // The delete sync record is written on the group's main card, or its first card
                // when none is flagged main.
                if (ret) // 更新成功,添加同步记录
                {
                    TimeCard mainCard = cards.get(0);
                    for (TimeCard cd : cards)
                    {
                        if (cd.getMain() != null && cd.getMain())
                        {
                            mainCard = cd;
                            break;
                        }
                    }
                    // All groups share the sync time, fixed to now by the first group that needs
                    // it.
                    if (lastUpdateTime == null)
                    {
                        lastUpdateTime = new Date();
                    }
                    // 添加同步记录
                    TFBizUtil.addSyncRecord(mainCard.getId(),
                            mainCard.getInfocat(),
                            3, callerType,
                            lastUpdateTime);
                }
            }

            // 发送变更
            if (sendEvent)
            {
                // The event is optional so callers can fire it themselves.
                int eventId = isTodo ? 90
                        : 9;
                TimeFlowListenerManager.getInstance().fireChanged(
                        new TimeFlowEvent(eventId, isid));
            }
        }
        // Returns true even when the isid has no cards.
        return true;
    }

    /**
     * 设置已完成状态
     * @param card
     * @param completed
     * @return
     */
    public boolean setCompletedStatus(TimeCard card, boolean completed)
    {
        // A completed flag equal to the requested one means there is nothing to do and false is
        // returned.
        if (card.getCompleted() != null && card.getCompleted() == completed)
        { // 已经设置过了
            return false;
        }
        card.setCompleted(completed);
        // The card's own row is updated first with the new flag; the object is then nulled into a
        // patch and written to the whole group, so shared fields are aligned while the other
        // cards' completed flags are untouched.
        objectMgr.updateTimeCard(card);

        // 设置属性
        card.setStart(null);
        // As in setAnchorStatus, the caller's object is left nulled after this call.
        card.setEnd(null);
        card.setId(null);
        card.setAnchor(null);
        card.setCompleted(null);
        card.setDeleted(null);
        card.setMain(null);
        card.setHidden(null);
        // 根据pipsid更新, 置空的属性不更新
        objectMgr.updateTimeCardByCondition(card,
                "pipsid ='" + escapeSql(card.getPipsid()) + "'");

        // The sync record goes to the stored main card with caller type 0 and the current time.
        List<TimeCard> list = objectMgr
                .getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid())
                        + "' and ismaincard = 1");
        if (list != null && !list.isEmpty())
        {
            // 添加同步记录
            TFBizUtil.addSyncRecord(list.get(0).getId(), list.get(0)
                    .getInfocat(), 2,
                    0,
                    new Date());
        }

        // 判断是否是Todo
        boolean isTodo = TimeFlowUtil.isTodo(card.getInfocat());
        // 发送变更
        int eventId = isTodo ? 70
                : 7;
        TimeFlowListenerManager.getInstance().fireChanged(
                new TimeFlowEvent(eventId, card.getIsid()));

        // Event 70 or 7 was fired with the card's isid before returning true.
        return true;
    }

    /**
     * 获取配置
     * @param propertyKey
     * @return
     */
    public AppProperty getProperty(String propertyKey)
    {
        return objectMgr.getProperty(propertyKey);
    }

    /**
     * 设置配置
     * @param property
     * @return
     */
    public boolean setProperty(AppProperty property)
    {
        // An existing key is updated, otherwise the property is saved as new; the stored result is
        // returned either way.
        AppProperty oldProperty = objectMgr.getProperty(property.getProKey());
        if (oldProperty != null)
        {
            return objectMgr.updateProperty(property);
        }
        return objectMgr.saveProperty(property);
    }

    //----------------------------------------
    // 状态公共设置方法
    //----------------------------------------

    /**
     * 设置完成状态
     * @param mainCard
     * @param viceCards
     * @param bizData
     * @param cycleUpdate
     * @param callerType
     */
    private void setCompletedState(TimeCard mainCard,
            List<TimeCard> viceCards, TFServiceBizData bizData,
            boolean cycleUpdate, int callerType)
    {
        // The completeds JSON holds a "main" value (1 for completed) and an "other" array of
        // completed vice numbers.
        JSONObject completeds = bizData.getCompleteds();
        if (completeds != null)
        {
            // optInt yields 0 when "main" is missing, so the main card becomes uncompleted unless
            // the JSON says 1.
            int mainCompleted = completeds.optInt("main");
            mainCard.setCompleted(mainCompleted == 1);
            JSONArray jsonArr = completeds
                    .optJSONArray("other");
            List<String> list = null;
            if (jsonArr != null)
            {
                list = jsonArr.getList();
            }
            if (viceCards != null)
            {
                for (TimeCard viceCard : viceCards)
                {
                    viceCard.setCompleted(false);
                    // The vice number is taken from the card id by TimeFlowBusUtils and looked up
                    // in the completed list; a vice card whose number is absent stays uncompleted.
                    String id = TimeFlowBusUtils.fetchViceNumber(viceCard
                            .getId());
                    if (id != null && list != null && list.contains(id))
                    {
                        viceCard.setCompleted(true);
                    }
                }
            }

            // 非同步且循环设置变更时,设置为未完成
            if (callerType != 1)
            {
                // Sync callers (type 1) keep the flags exactly as received; other callers clear
                // them all when the cycle changed.
                if (cycleUpdate)
                {
                    mainCard.setCompleted(false);
                    if (viceCards != null)
                    {
                        for (TimeCard viceCard : viceCards)
                        {
                            viceCard.setCompleted(false);
                        }
                    }

                    // After that reset, force completion restores the relate card's flag on the
                    // one card starting at the same time: the main card if its start matches, else
                    // the first matching vice card.
                    Boolean forceCompleted = bizData.getForceCompleted();
                    if (forceCompleted != null && forceCompleted
                            && bizData.getRelateCard() != null
                            && bizData.getRelateCard().getStart() != null)
                    {
                        // 保留相同起始时间卡片的完成状态
                        Date updateDate = bizData.getRelateCard()
                                .getStart();
                        // The main card's start is compared first; a match there stops the search.
                        if (!mainCard.getStart().equals(updateDate))
                        {
                            if (viceCards != null)
                            {
                                for (TimeCard viceCard : viceCards)
                                {
                                    if (viceCard.getStart().equals(updateDate))
                                    {
                                        viceCard.setCompleted(bizData
                                                .getRelateCard()
                                                .getCompleted());
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            mainCard.setCompleted(bizData.getRelateCard()
                                    .getCompleted());
                        }
                    }

                }
                else
                {
                    // Without a cycle change, a relate card with a null id or the main card's id
                    // targets the main card directly.
                    Boolean forceCompleted = bizData.getForceCompleted();
                    if (forceCompleted != null && forceCompleted
                            && bizData.getRelateCard() != null)
                    {
                        // Any other id is resolved by start time instead of by id.
                        String id = bizData.getRelateCard().getId();
                        if (id == null || id.equals(mainCard.getId()))
                        {
                            mainCard.setCompleted(bizData.getRelateCard()
                                    .getCompleted());
                        }
                        else
                        {
                            // 保留相同起始时间卡片的完成状态
                            Date updateDate = bizData.getRelateCard()
                                    .getStart();
                            if (updateDate != null
                                    && mainCard.getStart().equals(updateDate))
                            {
                                mainCard.setCompleted(bizData
                                        .getRelateCard().getCompleted());
                            }
                            else if (updateDate != null && viceCards != null)
                            {
                                // Every vice card with that start takes the flag, since the loop
                                // does not stop at the first match.
                                for (TimeCard viceCard : viceCards)
                                {
                                    if (viceCard.getStart().equals(updateDate))
                                    {
                                        viceCard.setCompleted(bizData
                                                .getRelateCard()
                                                .getCompleted());
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        else
        {
            // With no completeds JSON only force completion applies, and it always targets the
            // main card.
            Boolean forceCompleted = bizData.getForceCompleted();
            if (forceCompleted != null && forceCompleted
                    && bizData.getRelateCard() != null)
            {
                mainCard.setCompleted(bizData.getRelateCard().getCompleted());
            }
        }
    }

    /**
     * 设置颜色状态
     * @param mainCard
     * @param viceCards
     * @param bizData
     * @param callerType
     */
    private void setColorState(TimeCard mainCard, List<TimeCard> viceCards,
            TFServiceBizData bizData, int callerType)
    {
        // Colors are JSON pairs "color1" and "color2"; what the incoming object looks like depends
        // on the category.
        JSONObject colors = bizData.getColors();
        if (colors != null)
        {
            try
            {
                // To-do and lesson colors carry a "def" object with the default pair and an
                // "other" array of per-card overrides, each with "id", "color1" and "color2".
                if (TimeFlowUtil.isTodo(bizData.getInfocat())
                        || TimeFlowUtil.isLesson(bizData.getInfocat())) // to-do,课程隐单
                {
                    JSONObject def = colors
                            .optJSONObject("def");
                    JSONArray other = colors
                            .optJSONArray("other");

                    // All vice cards share this one mainColor object; it stays empty when "def" is
                    // missing, and the fallback at the end then replaces it with the fixed color.
                    JSONObject mainColor = new JSONObject();
                    if (def != null && def.length() > 0)
                    {
                        mainColor.put("color1",
                                def.get("color1"));
                        mainColor.put("color2",
                                def.get("color2"));
                        if (mainCard != null)
                        {
                            mainCard.setColor(mainColor);
                        }
                    }
                    // 设置副卡颜色
                    if (viceCards != null)
                    {
                        // Only completed vice cards may take an override, and getCompleted is
                        // unboxed, so completed flags must be set before colors.
                        for (TimeCard viceCard : viceCards)
                        {
                            // 默认颜色
                            viceCard.setColor(mainColor);
                            // 已完成的副卡使用单独设置的颜色
                            if (viceCard.getCompleted()
                                    && other != null
                                    && other.length() > 0)
                            {
                                // An override applies when the card id ends with the entry's id
                                // and the first match wins, so the order in "other" decides
                                // between entries such as 1 and 11.
                                for (int i = 0; i < other.length(); i++)
                                {
                                    JSONObject ele = other.optJSONObject(i);
                                    String no = ele
                                            .optString("id");
                                    if (!StringUtils.isEmpty(no)
                                            && viceCard.getId()
                                                    .endsWith(no))
                                    {
                                        JSONObject color = new JSONObject();
                                        color.put("color1",
                                                ele.get("color1"));
                                        color.put("color2",
                                                ele.get("color2"));
                                        viceCard.setColor(color);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                else if (TimeFlowUtil.isMemoDay(bizData.getInfocat())
                        && colors.length() > 0) // 纪念日
                {
                    // Memorial colors are a flat object with color1 and color2, and optInt reads a
                    // missing value as 0.
                    JSONObject color = new JSONObject();
                    color.put("color1",
                            colors.optInt("color1"));
                    color.put("color2",
                            colors.optInt("color2"));
                    if (mainCard != null)
                    {
                        mainCard.setColor(color);
                    }
                    if (viceCards != null)
                    {
                        for (TimeCard viceCard : viceCards)
                        {
                            viceCard.setColor(color);
                        }
                    }
                }

                // 非同步
                if (callerType != 1)
                {
                    // 使用关联卡片的颜色
                    if (bizData.getRelateCard() != null
                            && bizData.getRelateCard().getColor() != null)
                    {
                        // For non-sync callers a relate card with a color overrides everything set
                        // above, on the main card and every vice card.
                        JSONObject color = bizData.getRelateCard().getColor();
                        if (mainCard != null)
                        {
                            mainCard.setColor(color);
                        }
                        if (viceCards != null)
                        {
                            for (TimeCard viceCard : viceCards)
                            {
                                viceCard.setColor(color);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // A JSON failure is logged and the cards keep whatever colors were already set;
                // the fixed-color fallback below still runs.
                logger.error(OriLog.logStack(ex));
            }
        }
        else
        { // 使用关联卡片的颜色
            // Without any colors JSON the relate card's color is used when present, whatever the
            // caller type.
            if (bizData.getRelateCard() != null
                    && bizData.getRelateCard().getColor() != null)
            {
                JSONObject color = bizData.getRelateCard().getColor();
                if (mainCard != null)
                {
                    mainCard.setColor(color);
                }
                if (viceCards != null)
                {
                    for (TimeCard viceCard : viceCards)
                    {
                        viceCard.setColor(color);
                    }
                }
            }
        }
        // 没有颜色的卡片使用默认颜色
        int color1 = getFixColorIndex(bizData.getInfocat(), bizData.getType());
        try
        {
            // Any card still without a color, or whose color object has fewer than two keys, gets
            // the fixed index for both color1 and color2; the index is computed once for all
            // cards.
            if (mainCard != null
                    && (mainCard.getColor() == null || mainCard.getColor()
                            .length() < 2))
            {
                JSONObject color = new JSONObject();
                color.put("color1", color1);
                color.put("color2", color1);
                mainCard.setColor(color);
            }

            if (viceCards != null)
            {
                for (TimeCard viceCard : viceCards)
                {
                    if (viceCard.getColor() == null
                            || viceCard.getColor().length() < 2)
                    {
                        JSONObject color = new JSONObject();
                        color.put("color1", color1);
                        color.put("color2", color1);
                        viceCard.setColor(color);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure here is logged and the remaining cards keep their current colors.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 设置删除状态
     * @param mainCard
     * @param viceCards
     * @param bizData
     * @param cycleUpdate
     * @param callerType
     */
    private void setDeletedState(TimeCard mainCard,
            List<TimeCard> viceCards, TFServiceBizData bizData,
            boolean cycleUpdate, int callerType)
    {
        // Unlike completion, there is no fallback: without a deleteds JSON no deleted flag is
        // changed.
        JSONObject deleteds = bizData.getDeleteds();
        if (deleteds != null)
        {
            // optInt yields 0 for a missing "main" value, so the main card becomes not deleted
            // unless the JSON says 1.
            int mainDeleted = deleteds.optInt("main");
            mainCard.setDeleted(mainDeleted == 1);
            JSONArray jsonArr = deleteds
                    .optJSONArray("other");
            List<String> list = null;
            if (jsonArr != null)
            {
                list = jsonArr.getList();
            }
            if (viceCards != null)
            {
                for (TimeCard viceCard : viceCards)
                {
                    // Each vice card starts not deleted and becomes deleted only when its vice
                    // number is in the "other" list.
                    viceCard.setDeleted(false);
                    String id = TimeFlowBusUtils.fetchViceNumber(viceCard
                            .getId());
                    if (id != null && list != null && list.contains(id))
                    {
                        viceCard.setDeleted(true);
                    }
                }
            }
            // 非同步且循环设置变更时,设置为未删除
            if (callerType != 1)
            {
                // Non-sync callers clear every deleted flag after a cycle change; sync callers
                // keep the received flags.
                if (cycleUpdate)
                {
                    mainCard.setDeleted(false);
                    if (viceCards != null)
                    {
                        for (TimeCard viceCard : viceCards)
                        {
                            viceCard.setDeleted(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取固定颜色
     * @param infocat
     * @param type
     * @return
     */
    public int getFixColorIndex(String infocat, int type)
    {
        // index stays null until a configured or default value is found.
        Integer index = null;
        // todo,课程表,纪念日,判断是否使用默认颜色配置
        if (TimeFlowUtil.isTodo(infocat) || TimeFlowUtil.isLesson(infocat)
                || TimeFlowUtil.isMemoDay(infocat))
        {
            // The config with this fixed id holds, as its status string, a JSON object from
            // category node id to color index; setTimeFlowConfig fires event 19 when this config
            // changes.
            TimeFlowConfig config = getTimeFlowConfig("64216ae03f3c1de4c4338ea3");
            if (config != null && !StringUtils.isEmpty(config.getStatus()))
            {
                try
                {
                    JSONObject color = new JSONObject(config.getStatus());
                    if (color != null && color.length() > 0)
                    {
                        // The key is the third node (index 2) of the category path. A missing key
                        // or a value of 0 falls back to the type default, and any exception, such
                        // as a shorter path or unparsable JSON, is swallowed and also falls back.
                        String nodeId = TimeFlowUtil.getInfocatNodes(infocat)
                                .get(2);
                        int tmp = color.optInt(nodeId, 0);
                        index = tmp != 0 ? tmp : null; // color == 0 使用默认
                    }
                }
                catch (Exception ex)
                {}
            }
        }
        // 使用默认颜色
        if (index == null)
        {
            // Types 5, 3, 0 and any unlisted type use the process color; type 1 uses the memo
            // color; types 7, 8, 6 and 2 use the notice color.
            if (type == 5
                    || type == 3
                    || type == 0)
            {
                index = ColorTools.PROCESS_FIX_COLORINDEX.getIndex();
            }
            else if (type == 1)
            {
                index = ColorTools.MEMO_FIX_COLORINDEX.getIndex(); // 纪念日
            }
            else if (type == 7
                    || type == 8
                    || type == 6
                    || type == 2)
            {
                index = ColorTools.NOTICE_FIX_COLORINDEX.getIndex(); // 保险证件类
            }
            else
            {
                index = ColorTools.PROCESS_FIX_COLORINDEX.getIndex();
            }
        }
        // Every branch above leaves index non-null, so the unboxing on return cannot fail.
        return index;
    }

    /*************************************************************************
     * 定时器业务
     *************************************************************************/

    /**
     * 确定纪念日主卡的startTime
     * @param main
     */
    private void handleMemorialMainCardStart(TimeCard main)
    {
        // Lunar items whose start lies in an earlier lunar year are moved to the same lunar month
        // and day in the current lunar year; otherwise the start is used as is.
        if (main.getCalendarType() != null
                && "1".equals(main
                        .getCalendarType())) // 农历
        {
            int currYear = ChineseCalendarUtils.getLunarYear(new Date());
            int beginYear = ChineseCalendarUtils
                    .getLunarYear(main.getInfoStart());
            // 比当前年份小 ,则改成当前年份
            if (beginYear < currYear)
            {
                Date newTime = ChineseCalendarUtils.lunarChangeFieldToSolar(
                        main.getInfoStart(),
                        801, currYear);
                main.setStart(newTime);
            }
            else
            {
                main.setStart(main.getInfoStart());
            }
        }
        else
        // 阳历
        {
            // Solar items are shifted forward by the difference in Gregorian years, so month and
            // day are preserved.
            Calendar beginCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            beginCalendar.setTime(main.getInfoStart());
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int beginYear = beginCalendar.get(Calendar.YEAR);
            if (beginYear < currentYear)
            {
                main.setStart(TimeFlowBusUtils.add(main.getInfoStart(),
                        Calendar.YEAR, currentYear - beginYear));
            }
            else
            {
                main.setStart(main.getInfoStart());
            }
        }
    }

    /**
     * 计算当前年份和明年的starttime, 起始年份在今年之后时只返回起始时间
     * @param infoStart
     * @param calendarType
     * @return
     */
    private List<Date> calcMemorialMainCardStart(Date infoStart,
            String calendarType)
    {
        // Returns one or two dates; the first is the date used for the main card by the callers.
        List<Date> ret = new ArrayList<Date>();
        if (calendarType != null
                && calendarType
                        .equals("1")) // 农历
        {
            int currYear = ChineseCalendarUtils.getLunarYear(new Date());
            int beginYear = ChineseCalendarUtils.getLunarYear(infoStart);
            // When the start's lunar year is not after the current one, two solar dates are
            // produced for the same lunar month and day, in this lunar year and the next;
            // otherwise only the original start.
            if (beginYear <= currYear)
            {
                Date newTime = ChineseCalendarUtils.lunarChangeFieldToSolar(
                        infoStart, 801,
                        currYear);
                ret.add(newTime);
                // add next year card
                Date nextTime = ChineseCalendarUtils.lunarChangeFieldToSolar(
                        infoStart, 801,
                        currYear + 1);
                ret.add(nextTime);
            }
            else
            {
                ret.add(infoStart);
            }
        }
        else
        // 阳历
        {
            Calendar beginCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            beginCalendar.setTime(infoStart);
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int beginYear = beginCalendar.get(Calendar.YEAR);
            // Solar items shift by whole years: a start five years back gives the start plus 5 and
            // plus 6 years, a start in the current year gives itself and one year later, and a
            // start in a later year is returned alone.
            if (beginYear <= currentYear)
            {
                ret.add(TimeFlowBusUtils.add(infoStart, Calendar.YEAR, currentYear
                        - beginYear));
                ret.add(TimeFlowBusUtils.add(infoStart, Calendar.YEAR, (currentYear + 1)
                        - beginYear));
            }
            else
            {
                ret.add(infoStart);
            }
        }
        return ret;
    }

    /**
     * 计算从最后一张卡片的下一年到明年的纪念日时间
     * @param infoStart
     * @param start
     * @param calendarType
     * @return
     */
    private List<Date> fillMemoCardStarts(Date infoStart, Date start,
            String calendarType)
    {
        // Returns the dates that extend a memorial group from the year after its last card up to
        // next year.
        List<Date> ret = new ArrayList<Date>();

        Calendar calendar = Calendar.getInstance();
        // currentYear is read before the calendar is set, so it is the current Gregorian year.
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(start);
        // beginYear and infoYear are Gregorian years even for lunar items; the lunar conversion
        // takes beginYear directly as its target year.
        int beginYear = calendar.get(Calendar.YEAR);
        calendar.setTime(infoStart);
        int infoYear = calendar.get(Calendar.YEAR);
        // One date is produced per year from the year after the last card through the current year
        // plus one. With the last card in the current year the loop runs once; with the last card
        // two years back it yields three dates; a last card already in a later year yields
        // nothing.
        while (beginYear <= currentYear)
        {
            beginYear++;
            if (calendarType != null
                    && calendarType
                            .equals("1")) // 农历
            {
                Date newTime = ChineseCalendarUtils.lunarChangeFieldToSolar(
                        infoStart, 801,
                        beginYear);
                ret.add(newTime);
            }
            else
            {
                // Solar dates shift infoStart by the difference to its own year, so the original
                // month and day are kept.
                ret.add(TimeFlowBusUtils.add(infoStart, Calendar.YEAR, (beginYear)
                        - infoYear));
            }
        }
        return ret;
    }

    /**
     * 补齐纪念日和循环隐单的后续卡片
     */
    public void fillTimeCard()
    {
        // Two passes: memorial groups are extended year by year, then cyclic process and insurance
        // groups get further vice cards.
        logger.info("start fillTimeFlowIS!");

        // 处理纪念日,补齐后续纪念日卡片
        List<TimeCard> memoCards = objectMgr
                .getTimeCardByCondition("type = 1 and infodeleted = 0 order by starttime");
        // Memorial cards of items not info-deleted are read in start order and grouped by pipsid;
        // the order holds within each group, so the last card of a group is its latest.
        if (memoCards != null && !memoCards.isEmpty())
        {
            // Group with pipsid
            Map<String, List<TimeCard>> groupByPipsid = new HashMap<String, List<TimeCard>>();
            for (TimeCard card : memoCards)
            {
                String pipsid = card.getPipsid();
                List<TimeCard> list = groupByPipsid.get(pipsid);
                if (list == null)
                {
                    list = new ArrayList<TimeCard>();
                    list.add(card);
                    groupByPipsid.put(pipsid, list);
                }
                else
                {
                    list.add(card);
                }
            }
            // loop every group
            Iterator<Map.Entry<String, List<TimeCard>>> it = groupByPipsid.entrySet()
                    .iterator();
            // Each group is handled independently; a failed save affects only that group.
            while (it.hasNext())
            {
                List<TimeCard> cards = it.next().getValue();
                // find the last card
                TimeCard lastCard = cards.get(cards.size() - 1);

                // The current year is taken before the calendar is reused for the last card's
                // year.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.setTime(lastCard.getStart());
                int lastCardYear = calendar.get(Calendar.YEAR);
                // Only groups whose latest card is not after the current year are extended.
                if (lastCardYear <= currentYear) // 最后一张卡片不晚于今年,需要补充
                {
                    List<TimeCard> allCards = new ArrayList<TimeCard>();
                    // The new dates are derived from the latest card's info start, calendar type
                    // and start.
                    List<Date> starts = fillMemoCardStarts(lastCard.getInfoStart(),
                            lastCard.getStart(), lastCard.getCalendarType());
                    TimeCard currentCard = null;
                    for (Date start : starts)
                    {
                        // New cards are copied from the latest card via generateCommonCard, each
                        // with a fresh id; the one falling in the current year is flagged main and
                        // remembered.
                        TimeCard card = TFBizUtil.generateCommonCard(lastCard);
                        card.setStart(start);
                        card.setEnd(start);
                        card.setId(DataStoreUtil.createGlobalID());
                        calendar.setTime(start);
                        if (calendar.get(Calendar.YEAR) == currentYear)
                        {
                            card.setMain(true);
                            currentCard = card;
                        }
                        allCards.add(card);
                    }
                    // Nothing is saved when no new dates came back.
                    if (!allCards.isEmpty())
                    {
                        // 存储所有
                        boolean ret = objectMgr.saveTimeCards(allCards);
                        // Notify records, the cycle record and the event follow only a successful
                        // save.
                        if (ret)
                        {
                            // Birthday categories use notify type 2, other memorials type 0.
                            int notifyType = TFBizUtil
                                    .isContainBirthday(lastCard
                                            .getInfocat()) ? 2
                                    : 0;
                            // 添加推送记录
                            List<NotifyRecord> notifyRecords = TFBizUtil
                                    .generateNotifyRecords(allCards,
                                            notifyType);
                            if (notifyRecords != null
                                    && !notifyRecords.isEmpty())
                            {
                                objectMgr.saveNotifyRecords(notifyRecords);
                            }

                            // 更新循环信息
                            CycleRecord newCycleRecord = objectMgr
                                    .getCycleRecordByPipsid(lastCard.getPipsid());
                            // The cycle record is pointed at the current-year card; if none of the
                            // new cards is in the current year, the record is left as it was.
                            if (newCycleRecord != null && currentCard != null)
                            {
                                newCycleRecord.setTimecardid(currentCard
                                        .getId());
                                newCycleRecord.setRecentTime(currentCard
                                        .getStart());
                                // Event id 1 is fired once per extended group with the group's
                                // isid.
                                objectMgr.updateCycleRecord(newCycleRecord);
                            }
                            // 发送更新事件
                            TimeFlowListenerManager.getInstance().fireChanged(
                                    new TimeFlowEvent(
                                            1,
                                            lastCard.getIsid()));
                        }
                    }
                }
            }
        }

        // 处理循环
        List<CycleRecord> cycleRecords=objectMgr.getCycleRecordByCondition(
                "type = 3 or type = 7");
        // Cycle records of types 3 and 7 drive the second pass, one group per record.
        if(cycleRecords!=null)
        {
            for(CycleRecord cycleRecord:cycleRecords)
            {
                // 获取该pipsid下全部卡片
                List<TimeCard> cards = objectMgr
                        .getTimeCardByCondition("pipsid = '"
                                + escapeSql(cycleRecord.getPipsid())
                                + "' and infodeleted = 0 order by starttime");
                // 没有卡片时不填充
                if (cards != null && !cards.isEmpty())
                {
                    // The earliest card, by start order, is passed to generateViceCards as the
                    // main card.
                    TimeCard mainCard = cards.get(0);
                    // Generation continues after the latest card's start.
                    Date beginTime = cards.get(cards.size() - 1).getStart();
                    // The existing vice count (cards minus one) is passed as the starting number
                    // with count -1; for a main card and 4 vice cards numbering continues from 4.
                    List<TimeCard> fillViceCards = TFBizUtil.generateViceCards(
                            mainCard, beginTime, cards.size() - 1, -1, true);
                    // No new cards means the cycle is already filled, and the record is left as it
                    // is.
                    if(fillViceCards==null || fillViceCards.isEmpty())
                    {
                        continue;
                    }
                    boolean ret = objectMgr.saveTimeCards(fillViceCards);
                    if (ret)
                    {
                        // 添加推送记录
                        List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
                        notifyRecords.addAll(TFBizUtil.generateNotifyRecords(
                                fillViceCards,
                                0));
                        // Only the new cards get reminders, notify types 0 and 1.
                        notifyRecords
                                .addAll(TFBizUtil.generateNotifyRecords(
                                        fillViceCards,
                                        1));
                        // 保存推送记录
                        if (!notifyRecords.isEmpty())
                        {
                            objectMgr.saveNotifyRecords(notifyRecords);
                        }
                        // 更新循环信息
                        TimeCard recentIS = fillViceCards.get(fillViceCards
                                .size() - 1);
                        // The record advances to the newest card.
                        cycleRecord.setRecentTime(recentIS.getStart());
                        cycleRecord.setTimecardid(recentIS.getId());
                        // The count grows by the number of cards added, e.g. from 4 to 7 after
                        // adding 3.
                        cycleRecord.setCount(cycleRecord.getCount()
                                + fillViceCards.size());
                        objectMgr.updateCycleRecord(cycleRecord);
                    }
                }
            }
        }

        logger.info("end fillTimeFlowIS!");
    }

    //----------------------------------------
    // Other
    //----------------------------------------

    /**
     * 获取已完成Json数据
     * @param pipsid
     * @return
     */
    public JSONObject getCompleteds(String pipsid)
    {
        // Reads every card of the group and lets TFBizUtil build the completed JSON from their
        // flags.
        List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '"
                + escapeSql(pipsid) + "'");
        return TFBizUtil.generateCompleteds(cards);
    }

    /**
     * 获取颜色Json数据
     * @param pipsid
     * @return
     */
    public JSONObject getColors(String pipsid)
    {
        // Reads every card of the group and lets TFBizUtil build the colors JSON.
        List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '"
                + escapeSql(pipsid) + "'");
        return TFBizUtil.generateColors(cards);
    }

    /**
     * 获取删除json数据
     * @param pipsid
     * @return
     */
    public JSONObject getDeleteds(String pipsid)
    {
        // Reads every card of the group and lets TFBizUtil build the deleted JSON.
        List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '"
                + escapeSql(pipsid) + "'");
        return TFBizUtil.generateDeleteds(cards);
    }

    public void handleMemorialGeneralUpdate()
    {}

    public void handleMemorialCycleUpdate()
    {}

    /*************************************************************************
     * 课程表业务
     *************************************************************************/

    /**
     * 添加课程表
     * 
     * @param timeInfo
     * @return
     */
    public boolean addTimeTable(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        // Timetable settings live in the snippet's main structure, read by key.
        MainStruct ms = infoSnippet.getMainstruct();
        // 开学时间与周数不能为空
        Date beginDate = (Date) ms.get("procstarttime");
        // Both values are cast straight from the main structure, so they must hold a Date and an
        // Integer or a ClassCastException is thrown.
        Integer schoolweeknum = (Integer) ms.get("schoolweeknum");
        if (beginDate == null || schoolweeknum == null)
        {
            logger.error("the timetable procstarttime or schoolweeknum cant be null！ infoid = "
                    + infoSnippet.getId());
            return false;
        }
        // 已过期的课程表不处理
        if (TFBizUtil.checkTimeTableExpire(beginDate, schoolweeknum))
        {
            // An expired timetable returns false without storing anything.
            return false;
        }
        // 获取lessonTimes集合
        List<LessonTime> lessonTimes = TFBizUtil.fetchLessonTime(infoSnippet);
        // Each lesson becomes its own card group; the single results are not checked, so true only
        // means the timetable was accepted.
        if (lessonTimes != null && !lessonTimes.isEmpty())
        {
            for (LessonTime lessonTime : lessonTimes)
            {
                addLessonTime(lessonTime, timeInfo, callerType,
                        lastUpdateTime);
            }
        }
        return true;
    }

    /**
     * 更新课程表
     * 
     * @param timeInfo
     * @return
     */
    public boolean updateTimeTable(TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        // The current lessons are read from the snippet and matched against the stored cards
        // below.
        List<LessonTime> lessonTimes = TFBizUtil.fetchLessonTime(infoSnippet);
        // 获取旧的timecard
        List<TimeCard> cards = objectMgr
                .getTimeCardByCondition("isid = '" + escapeSql(infoSnippet.getId())
                        + "' and type = "
                        + 5
                        + " order by starttime asc");

        // 按照pipsid分组
        Map<String, ArrayList<TimeCard>> allMap = new HashMap<String, ArrayList<TimeCard>>();
        // 旧的mainCard, 按id索引
        Map<String, TimeCard> mainMap = new HashMap<String, TimeCard>();
        // The query result is iterated without a null check; each card goes into its pipsid group,
        // and main cards are also indexed by id.
        for (TimeCard card : cards)
        {
            String key = card.getPipsid();
            ArrayList<TimeCard> arr = allMap.get(key);
            if (arr != null)
            {
                arr.add(card);
            }
            else
            {
                arr = new ArrayList<TimeCard>();
                arr.add(card);
                allMap.put(key, arr);
            }

            // Lessons are matched by main card id, since addLessonTime uses the lesson id as the
            // main card id.
            if (card.getMain())
            {
                mainMap.put(card.getId(), card);
            }
        }

        // 已存在的课程更新, 新课程添加
        if (lessonTimes != null && !lessonTimes.isEmpty())
        {
            for (int i = 0; i < lessonTimes.size(); i++)
            {
                LessonTime lessonTime = lessonTimes.get(i);
                String id = lessonTime.getId();
                TimeCard card = mainMap.get(id);
                if (card != null)
                { // 更新,去除mainMap中数据
                    // Removing the matched entry leaves mainMap holding only lessons that no
                    // longer exist.
                    mainMap.remove(id);
                    updateLessonTime(lessonTime,
                            allMap.get(card.getPipsid()), timeInfo, callerType,
                            lastUpdateTime);
                }
                else
                {
                    // 全新课程,直接添加
                    addLessonTime(lessonTime, timeInfo, callerType,
                            lastUpdateTime);
                }
            }
        }

        // 剩下未更新的课程需要删除
        if (mainMap != null && !mainMap.isEmpty())
        {
            // Those leftover lessons are deleted together with their groups.
            List<TimeCard> list = new ArrayList<TimeCard>(mainMap.values());
            deleteLessonTime(list, timeInfo, callerType, lastUpdateTime);
        }
        // Always returns true; the per-lesson results are not checked.
        return true;
    }

    /**
     * 删除课程
     * 
     * @param mainCards
     * @param timeInfo
     * @param callerType
     * @param lastUpdateTime
     */
    private void deleteLessonTime(List<TimeCard> mainCards,
            TimeInfo timeInfo, int callerType, Date lastUpdateTime)
    {
        if (mainCards != null && !mainCards.isEmpty())
        {
            InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
            // The category comes from the info's main structure and is used for every delete sync
            // record.
            String infocat = (String) infoSnippet.getMainstruct().get(
                    "infocat");
            for (TimeCard time : mainCards)
            {
                // Deletion matches every card whose id contains the lesson's main card id.
                String id = time.getId();
                // 执行删除
                boolean ret = objectMgr.deleteTimeCardByCondition("id like '%" + escapeSql(id)
                        + "%'");
                // The sync record and the cycle and notify cleanup follow only a successful card
                // delete.
                if (ret) // 删除成功
                {
                    // 添加同步记录
                    if (lastUpdateTime == null)
                    {
                        // All deletes of one call share the sync time, fixed to now by the first
                        // one.
                        lastUpdateTime = new Date();
                    }
                    TFBizUtil.addSyncRecord(id, infocat,
                            3,
                            callerType, lastUpdateTime);

                    // 删除循环和推送记录
                    objectMgr.deleteCycleRecordByCondition("timecardid like '%"
                            + escapeSql(id) + "%'");
                    // Notify records are removed with the same containment match on timecardid as
                    // the cycle records above.
                    objectMgr.deleteNotifyRecordByCondition("timecardid like '%"
                            + escapeSql(id) + "%'");
                }
            }
        }
    }

    /**
     * 添加一个课程卡片
     * 
     * @param lessonTime
     * @param timeInfo
     * @param callerType
     * @param lastUpdateTime
     */
    private void addLessonTime(LessonTime lessonTime, TimeInfo timeInfo,
            int callerType, Date lastUpdateTime)
    {
        // 处理用户输入的各种info 因为这里只是添加 所以oldCards为null
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                lessonTime, null, 5,
                callerType == 1);
        // 生成mainCard, 可得start,end,pipsid
        TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
        // The lesson id becomes the main card id, which is how updateTimeTable finds the lesson
        // again.
        mainCard.setId(lessonTime.getId());
        mainCard.setStart(bizData.getInfoStart());
        mainCard.setEnd(bizData.getInfoEnd());
        // The vice cards are generated from the lesson weeks starting at the timetable begin date;
        // lessons get completion and colors but no deleted handling.
        mainCard.setMain(true);

        // 按照上课周生成viceCards
        List<TimeCard> viceCards = TFBizUtil.generateLessonViceCards(mainCard,
                bizData.getBeginDate());
        // 查完成信息更新各卡片信息
        setCompletedState(mainCard, viceCards, bizData, false, callerType);
        // 查颜色信息，更新各卡片信息
        setColorState(mainCard, viceCards, bizData, callerType);
        // allCards holds the vice cards first and the main card last.
        List<TimeCard> allCards = new ArrayList<TimeCard>(viceCards);
        allCards.add(mainCard);

        // 存储mainCard和viceCards
        boolean ret = objectMgr.saveTimeCards(allCards);
        // Sync, cycle and notify records follow only a successful save.
        if (ret)
        {
            // 添加同步记录
            if (lastUpdateTime == null)
            {
                lastUpdateTime = bizData.getUpdateTime();
            }
            // Operation code 1 marks an add.
            TFBizUtil.addSyncRecord(mainCard.getId(),
                    mainCard.getInfocat(),
                    1, callerType,
                    lastUpdateTime);

            // 添加循环卡片记录
            TimeCard lastCard = mainCard;
            // The cycle record is anchored on the last vice card with the vice count, or on the
            // main card with count 0.
            if (viceCards != null && !viceCards.isEmpty())
            {
                lastCard = viceCards.get(viceCards.size() - 1);
            }
            CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard,
                    viceCards.size());
            if (cycleRecord != null)
            {
                objectMgr.saveCycleRecord(cycleRecord);
            }

            // 添加推送记录
            List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
            // Lessons use notify type 0 only.
            notifyRecords.addAll(TFBizUtil.generateNotifyRecords(allCards,
                    0));
            // 保存推送记录
            if (!notifyRecords.isEmpty())
            {
                objectMgr.saveNotifyRecords(notifyRecords);
            }
        }
    }

    /**
     * 更新一个课程
     * 
     * @param lessonTime 
     * @param oldCards 
     * @param timeInfo
     */
    private void updateLessonTime(LessonTime lessonTime,
            List<TimeCard> oldCards, TimeInfo timeInfo, int callerType,
            Date lastUpdateTime)
    {
        // Without old cards for this lesson the whole timetable is added again.
        if (oldCards == null || oldCards.isEmpty())
        {
            addTimeTable(timeInfo, callerType, lastUpdateTime);
            return;
        }
        // The old main card is the first card with a true main flag, or the first card when none
        // is flagged.
        TimeCard oldMainCard = oldCards.get(0);
        for (TimeCard card : oldCards)
        {
            if (card.getMain())
            {
                oldMainCard = card;
                break;
            }
        }
        // 计算更新等级
        int updateLevel = calculateUpdateLevel(lessonTime, oldMainCard,
                oldCards.size());
        if (updateLevel == 0)
        { // 数据未变更,无需更新
            return;
        }
        TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
                lessonTime, oldCards, 5,
                callerType == 1);

        // 影响推送的变更,删除老的推送信息
        if (updateLevel == 1 || updateLevel == 2 || updateLevel == 3
                || updateLevel == 5)
        {
            // Levels 1, 2, 3 and 5 change when reminders fire, so the group's notify records are
            // dropped first.
            objectMgr.deleteNotifyRecordByCondition("pipsid = '"
                    + escapeSql(oldCards.get(0).getPipsid()) + "'");
        }

        boolean ret = false;
        // Levels 1 to 4 rebuild the vice cards around an updated main card; only levels 1 and 2
        // count as a cycle change that clears completion for non-sync callers.
        if (updateLevel == 1 || updateLevel == 2 || updateLevel == 3
                || updateLevel == 4)
        {
            // 生成maincard
            TimeCard mainCard = TFBizUtil.generateCommonCard(bizData);
            // The main card keeps the old main id, so the update writes the same row.
            mainCard.setId(oldMainCard.getId()); // 保留main id
            mainCard.setMain(true);
            mainCard.setStart(bizData.getInfoStart());
            mainCard.setEnd(bizData.getInfoEnd());

            boolean update = updateLevel == 1 || updateLevel == 2;
            // 查完成信息更新各卡片信息
            setCompletedState(mainCard, null, bizData, update, callerType);
            // 查颜色信息，更新各卡片信息
            setColorState(mainCard, null, bizData, callerType);

            // 完成maincard db存储 更新
            ret = objectMgr.updateTimeCard(mainCard);
            // Vice cards, the cycle record and reminders are rebuilt only after the main card
            // update succeeds.
            if (ret)
            { // 更新成功之后 更新viceCard数据
                // 按照周生成viceCards
                List<TimeCard> viceCards = TFBizUtil.generateLessonViceCards(
                        mainCard,
                        bizData.getBeginDate());
                // 查完成信息更新各卡片信息
                setCompletedState(mainCard, viceCards, bizData, update, callerType);
                // 查颜色信息，更新各卡片信息
                setColorState(mainCard, viceCards, bizData, callerType);
                // 删除旧的副卡
                objectMgr.deleteTimeCardByCondition("id != '" + escapeSql(mainCard.getId())
                        + "' and pipsid = '" + escapeSql(mainCard.getPipsid()) + "'");
                // 插入新的副卡
                if (viceCards != null && !viceCards.isEmpty())
                {
                    // The delete above removed every card of the pipsid except the main card, so
                    // this leaves exactly the new vice set.
                    objectMgr.saveTimeCards(viceCards);
                }

                // update cycle info
                TimeCard lastCard = mainCard;
                // The cycle record is anchored on the last vice card, or the main card when there
                // are none.
                if (viceCards != null && !viceCards.isEmpty())
                {
                    lastCard = viceCards.get(viceCards.size() - 1);
                }
                CycleRecord oldCycleRecord = objectMgr
                        .getCycleRecordByPipsid(bizData.getPipsid());
                CycleRecord cycleRecord = TFBizUtil.generateCycleRecord(lastCard,
                        viceCards.size());
                // An existing record keeps its id and is updated; unlike the other update paths, a
                // missing one is saved as new.
                if (oldCycleRecord != null)
                {
                    cycleRecord.setId(oldCycleRecord.getId());
                    objectMgr.updateCycleRecord(cycleRecord);
                }
                else
                {
                    cycleRecord.setId(DataStoreUtil.createGlobalID());
                    objectMgr.saveCycleRecord(cycleRecord);
                }

                // 更新推送
                if (updateLevel == 1 || updateLevel == 2 || updateLevel == 3)
                {
                    // Reminders are rebuilt for levels 1 to 3 only; level 4 moves end times and
                    // keeps the existing reminders.
                    viceCards.add(mainCard);
                    // 添加推送记录
                    List<NotifyRecord> nRecords = TFBizUtil.generateNotifyRecords(
                            viceCards,
                            0);
                    if (!nRecords.isEmpty())
                    {
                        objectMgr.saveNotifyRecords(nRecords);
                    }
                }

            }
        }
        else
        { // 仅修改一些不影响周期的字段
            // Levels 5 and 6 patch the shared fields of every card in the group without touching
            // hidden, main, completed or color.
            TimeCard card = TFBizUtil.generateCommonCard(bizData);
            card.setHidden(null);
            card.setMain(null);
            card.setCompleted(null);
            card.setColor(null);
            // 根据pipsid更新, 置空的属性不更新
            ret = objectMgr.updateTimeCardByCondition(card,
                    "pipsid = '" + escapeSql(oldCards.get(0).getPipsid())
                            + "'");
            // 提前提醒时长变化需要重新生成推送
            if (updateLevel == 5)
            {
                // A changed reminder lead time needs fresh notify records, built from the group's
                // cards read back in start order.
                List<TimeCard> timeCards = objectMgr.getTimeCardByCondition("pipsid = '"
                        + escapeSql(oldCards.get(0).getPipsid()) + "' order by starttime asc");
                List<NotifyRecord> nRecords = TFBizUtil.generateNotifyRecords(
                        timeCards, 0);
                if (!nRecords.isEmpty())
                {
                    objectMgr.saveNotifyRecords(nRecords);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first hit decides: 1 for a start change, 2 or 3 for a
     * week-setting change, 3 for a card count mismatch, 4 for an end change, 5 for a reminder lead
     * change; every remaining path returns 6.
     */
    private int calculateUpdateLevel(LessonTime time, TimeCard oldCard,
            int oldCardsSum)
    {
        // 起始时间与起始时间类型是否有变化
        if (!time.getStartTime().equals(oldCard.getStart())
                || time.getStartTimeType() != oldCard.getStartTimeType().intValue())
        {
            // 第1级更新,时间变化
            return 1;
        }
        // 上课周设置是否有变化
        String lessonWeeks = time.getLessonWeeks();
        String oldLessonWeeks = oldCard.getCycle().getSelects();
        // Null-safe comparison: both null counts as equal, one null as a change.
        if (lessonWeeks != null ? !lessonWeeks.equals(oldLessonWeeks) : oldLessonWeeks != null)
        { // 第2,3级更新,周设置变化
            // When one week string is a prefix of the other, e.g. 1,2,3 against 1,2,3,4,5, weeks
            // were only added or cut at the end and level 3 is returned; any other difference is
            // level 2.
            if (lessonWeeks != null && oldLessonWeeks != null
                    && (lessonWeeks.startsWith(oldLessonWeeks) || oldLessonWeeks
                            .startsWith(lessonWeeks)))
            { // 一个是另一个的前缀
                return 3;
            }
            return 2;
        }

        // 上课周数与旧卡片数量不等时需要更新
        Date beginDate = time.getBeginDate();
        String lessonWeekIndex = time.getLessonWeekIndex();
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); minus one with 0 mapped to 7 gives
        // Monday 1 through Sunday 7.
        int beginIndex = cal.get(Calendar.DAY_OF_WEEK) - 1; // 开学日是周几, 周日为7
        if (beginIndex == 0)
        {
            beginIndex = 7;
        }
        int diff = 0;
        if (lessonWeekIndex != null && !lessonWeekIndex.trim().isEmpty())
        {
            try
            {
                // If the lesson day comes earlier in the week than the first day, the first week
                // has no lesson. A start on Wednesday (3) with a lesson on Monday (1) gives diff
                // 1; an unparsable index is logged and leaves diff at 0.
                int lIndex = Integer.parseInt(lessonWeekIndex); // 上课是周几
                if (beginIndex > lIndex)
                { // 开学那周的课已经过了,少一节
                    diff = 1;
                }
            }
            catch (NumberFormatException ex)
            {
                logger.error(OriLog.logStack(ex));
            }
        }
        // The expected count is the number of comma-separated weeks minus that first-week gap, and
        // it is compared with the total of old cards including the main card; weeks 1,2,3,4 with
        // diff 1 expect 3.
        int newSum = lessonWeeks.split(",").length - diff;
        if (newSum != oldCardsSum)
        {
            return 3;
        }

        // 截止时间与截止时间类型
        if (!time.getEndTime().equals(oldCard.getEnd())
                || time.getEndTimeType() != oldCard.getEndTimeType().intValue())
        { // 第4级更新,下课时间变化
            // A changed end time or end time type is level 4.
            return 4;
        }

        // 提前提醒时长变化
        if (time.getBeforeTimeLen() != oldCard.getBeforeTimeLen().intValue())
        {
            // A changed reminder lead time is level 5.
            return 5;
        }
        // Section, teacher, classroom and title differences each return 6, the same value every
        // path below reaches.
        if (time.getLessonIndex() != null ? !time.getLessonIndex().equals(oldCard.getSection())
                : oldCard.getSection() != null)
        {
            return 6;
        }
        if (time.getTeacher() != null ? !time.getTeacher().equals(oldCard.getLabelPersonName())
                : oldCard.getLabelPersonName() != null)
        {
            return 6;
        }
        if (time.getClassRoom() != null ? !time.getClassRoom().equals(oldCard.getAddress())
                : oldCard.getAddress() != null)
        {
            return 6;
        }
        if (time.getLessonName() != null ? !time.getLessonName().equals(oldCard.getTitle())
                : oldCard.getTitle() != null)
        {
            return 6;
        }
        return 6;
    }

    /**
     * 课程表同步信息更新
     * @param syncInfo
     * @return
     */
    public boolean updateLessonSyncInfo(LessonSyncInfo syncInfo)
    {
        boolean ret = false;
        String mainCardId = syncInfo.getId();
        // A null id returns false without any change.
        if (mainCardId != null)
        {
            // All cards whose id contains the lesson's main id are loaded in start order; the main
            // card is then taken out so the rest are treated as vice cards.
            List<TimeCard> allCards = objectMgr
                    .getTimeCardByCondition("id like '" + "%" + escapeSql(mainCardId) + "%"
                            + "' order by starttime");
            if (allCards != null && !allCards.isEmpty())
            {
                // 提取出mainCard
                TimeCard card = allCards.get(0);
                // The first card with a true main flag is taken, or the first card when none is
                // flagged.
                for (TimeCard tc : allCards)
                {
                    if (tc.getMain())
                    {
                        card = tc;
                        break;
                    }
                }
                allCards.remove(card);

                // card属性赋值
                card.setAnchor(syncInfo.getAnchor());
                // The source is replaced only while the stored card's source is "0".
                if ("0".equals(card.getSource()))
                {
                    card.setSource(syncInfo.getSource());
                }
                // The update time is set to now on the patch.
                card.setUpdateTime(new Date());
                card.setMoreFields(syncInfo.getMoreFields());

                // 按完成状态区分卡片id
                List<String> completedList = new ArrayList<String>();
                List<String> uncompletedList = new ArrayList<String>();
                JSONObject completeds = syncInfo.getCompleteds();
                // Without a completeds JSON both id lists stay empty, no card is updated and ret
                // stays false.
                if (completeds != null)
                {
                    // The main card's id lands in the completed list when "main" is 1, otherwise
                    // in the uncompleted list.
                    int mainCompleted = completeds
                            .optInt("main");
                    if (mainCompleted == 1)
                    {
                        completedList.add(card.getId());
                    }
                    else
                    {
                        uncompletedList.add(card.getId());
                    }
                    JSONArray jsonArr = completeds
                            .optJSONArray("other");
                    List<String> list = null;
                    if (jsonArr != null)
                    {
                        list = jsonArr.getList();
                    }
                    if (allCards != null)
                    {
                        for (TimeCard viceCard : allCards)
                        {
                            viceCard.setCompleted(false);
                            // Each vice card is sorted into the completed or uncompleted list by
                            // whether its vice number appears in "other".
                            String number = TimeFlowBusUtils
                                    .fetchViceNumber(viceCard.getId());
                            if (number != null && list != null
                                    && list.contains(number))
                            {
                                completedList.add(viceCard.getId());
                            }
                            else
                            {
                                uncompletedList.add(viceCard.getId());
                            }
                        }
                    }
                }
                JSONObject color = null;
                JSONObject colors = syncInfo.getColors();
                // A color is applied only when the "def" pair is present and both values are
                // non-zero; otherwise color stays null.
                if (colors != null && colors.length() > 0)
                {
                    JSONObject def = colors
                            .optJSONObject("def");
                    if (def != null && def.length() > 0)
                    {
                        int color1 = def.optInt("color1", 0);
                        int color2 = def.optInt("color2", 0);
                        if (color1 != 0 && color2 != 0)
                        {
                            try
                            {
                                color = new JSONObject();
                                color.put("color1", color1);
                                color.put("color2", color2);
                            }
                            catch (JSONException ex)
                            {
                                logger.error(OriLog.logStack(ex));
                            }
                        }
                    }
                }
                // 设置值存储到数据库
                card.setMain(null);
                // The patch loses its id, dates, main and hidden flags so only shared fields,
                // completion and color are written.
                card.setId(null);
                card.setStart(null);
                card.setEnd(null);
                card.setHidden(null);

                // The same patch is written twice: completed true to the completed ids, then
                // completed false to the rest, each time limited to the group's pipsid.
                card.setCompleted(true);
                card.setColor(color);
                card.setDeleted(null);
                if (!completedList.isEmpty())
                {
                    String sqlIn = createSqlIn(completedList);
                    boolean state = objectMgr.updateTimeCardByCondition(
                            card,
                            "pipsid = '" + escapeSql(card.getPipsid()) + "' and id in "
                                    + sqlIn);
                    // ret becomes true once either update succeeds and stays true afterwards.
                    ret = ret ? ret : state;
                }
                card.setCompleted(false);
                if (!uncompletedList.isEmpty())
                {
                    String sqlIn = createSqlIn(uncompletedList);
                    boolean state = objectMgr.updateTimeCardByCondition(
                            card,
                            "pipsid = '" + escapeSql(card.getPipsid()) + "' and id in "
                                    + sqlIn);
                    ret = ret ? ret : state;
                }

                // 添加同步记录
                TFBizUtil.addSyncRecord(mainCardId, card.getInfocat(),
                        2, 1,
                        syncInfo.getUpdateDate());
                // The sync record is written with operation 2 and caller type 1 even when neither
                // update ran.
                return ret;
            }
        }
        return ret;
    }

    /**
     * 创建SqlIn
     * @param list
     * @return
     */
    private String createSqlIn(List<String> list)
    {
        // Builds a parenthesised, quoted, escaped list: [a, b] gives ('a','b'); an empty list
        // gives an empty string, which callers avoid by checking emptiness first.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            if (i == 0)
            {
                builder.append("(");
            }
            if (i < list.size() - 1)
            {
                builder.append("'").append(escapeSql(list.get(i))).append("',");
            }
            else
            {
                builder.append("'").append(escapeSql(list.get(i))).append("')");
            }
        }
        return builder.toString();
    }

    /**
     * 转义SQL字符串值中的单引号
     * @param value
     * @return
     */
    private static String escapeSql(String value)
    {
        // escapeSql from commons-lang doubles each single quote, so it's becomes it''s inside a
        // quoted literal; a null value returns null.
        return StringEscapeUtils.escapeSql(value);
    }

    /**
     * 获取课程卡片的SyncInfo
     * @param id 卡片id
     * @return
     */
    public SyncInfo getSyncInfo(String id)
    {
        TimeCard card = objectMgr.getTimeCardById(id);
        // Only lesson cards (type 5) yield sync info; a missing card or any other type gives null.
        if (card != null
                && card.getType() == 5)
        {
            LessonSyncInfo info = new LessonSyncInfo();
            info.setId(id);
            info.setAnchor(card.getAnchor());
            // 获取已完成数据
            List<TimeCard> cards = objectMgr.getTimeCardByCondition("pipsid = '"
                    + escapeSql(card.getPipsid()) + "'");
            // Completed flags and colors are rebuilt from every card of the group, not only the
            // requested one.
            info.setCompleteds(TFBizUtil.generateCompleteds(cards));
            info.setColors(TFBizUtil.generateColors(cards));
            info.setSource(card.getSource());
            info.setMoreFields(card.getMoreFields());
            info.setType(card.getType());
            info.setInfocat(card.getInfocat());
            return info;
        }
        return null;
    }

    /*************************************************************************
     * 配置业务
     *************************************************************************/

    /**
     * 获取TimeFlowConfig
     * @param id
     * @return
     */
    public TimeFlowConfig getTimeFlowConfig(String id)
    {
        return objectMgr.getTimeFlowConfig(id);
    }

    /**
     * 设置TimeFlowConfig
     * @param config
     * @param callerType
     * @return
     */
    public boolean setTimeFlowConfig(TimeFlowConfig config, int callerType)
    {
        // An existing id is updated and a new one added; the sync record uses operation 2 or 1
        // accordingly.
        TimeFlowConfig oldConfig = objectMgr.getTimeFlowConfig(config.getId());
        boolean ret = false;
        // 存储数据
        if (oldConfig != null)
        { // 更新
            ret = objectMgr.updateTimeFlowConfig(config);
            if (ret)
            {
                // The sync record is written only when the store succeeded, with the config's own
                // update time.
                TFBizUtil.addSyncRecordByConfig(config.getId(),
                        2, callerType,
                        config.getUpdateTime());
            }
        }
        else
        { // 新增
            // A new config is added and recorded with operation 1.
            ret = objectMgr.addTimeFlowConfig(config);
            if (ret)
            {
                TFBizUtil.addSyncRecordByConfig(config.getId(),
                        1, callerType,
                        config.getUpdateTime());
            }
        }

        // 颜色配置变更,发送变更消息
        if (ret && config.getId().equals("64216ae03f3c1de4c4338ea3"))
        {
            // Changing the config whose id getFixColorIndex reads fires event 19 so listeners can
            // recolor.
            TimeFlowListenerManager.getInstance().fireChanged(
                    new TimeFlowEvent(19,
                            config.getId()));
        }

        return ret;
    }

    /**
     * 删除TimeFlowConfig
     * @param id
     * @param callerType
     * @return
     */
    public boolean deleteTimeFlowConfig(String id, int callerType)
    {
        boolean ret = false;
        // Deletion result drives everything that follows; a failed delete writes no sync record
        // and fires no event.
        ret = objectMgr.deleteTimeFlowConfig(id);
        if (ret)
        {
            // Operation code 3 marks the delete, timestamped now.
            TFBizUtil.addSyncRecordByConfig(id,
                    3, callerType,
                    new Date());

            // 颜色配置删除,发送变更消息
            if ("64216ae03f3c1de4c4338ea3".equals(id))
            {
                // Deleting the color config also fires event 19.
                TimeFlowListenerManager.getInstance().fireChanged(
                        new TimeFlowEvent(19,
                                id));
            }
        }

        return ret;
    }

    //----------------------------------------
    // 颜色存储/显示业务
    //----------------------------------------

    /**
     * 获取卡片颜色
     * @param infoid
     * @param type
     * @return
     */
    public ColorTools.ColorIndex getCardColor(String infoid, int type)
    {
        ColorTools.ColorIndex index = null;
        String addon = "isid = '" + infoid + "' and type= " + type
                + " order by starttime asc";

        List<TimeCard> cards = objectMgr.getTimeCardByCondition("");
        if (cards != null && !cards.isEmpty())
        {
            cards.get(0).getColor();
        }
        return index;
    }

    /**
     * 设置颜色
     * @param card
     * @param selectIndex
     * @return
     */
    public boolean setColorStatus(TimeCard card, int selectIndex)
    {
        try
        {
            // The chosen index is used for both color1 and color2.
            int color1 = selectIndex;
            JSONObject color = new JSONObject();
            color.put("color1", color1);
            color.put("color2", color1);
            // The color is set on the caller's object, which then becomes the patch for the whole
            // group.
            card.setColor(color);

            // 设置属性
            card.setStart(null);
            // Id, dates and per-card flags are nulled so the color and remaining shared fields go
            // to every card with this pipsid.
            card.setEnd(null);
            card.setId(null);
            card.setAnchor(null);
            card.setCompleted(null);
            card.setDeleted(null);
            card.setMain(null);
            card.setHidden(null);
            // 根据pipsid更新
            objectMgr.updateTimeCardByCondition(card,
                    "pipsid ='" + escapeSql(card.getPipsid()) + "'");

            // 添加同步记录
            List<TimeCard> list = objectMgr
                    .getTimeCardByCondition("pipsid = '" + escapeSql(card.getPipsid())
                            + "' and ismaincard = 1");
            // The sync record goes to the stored main card, with caller type 0 and the current
            // time.
            if (list != null && !list.isEmpty())
            {
                TFBizUtil.addSyncRecord(list.get(0).getId(), list.get(0)
                        .getInfocat(),
                        2, 0,
                        new Date());
            }

            // 判断是否是Todo
            boolean isTodo = TimeFlowUtil.isTodo(card.getInfocat());
            // 发送变更
            int eventId = isTodo ? 70
                    : 7;
            // Event 70 or 7 is fired with the card's isid, as for other per-card status changes.
            TimeFlowListenerManager.getInstance().fireChanged(
                    new TimeFlowEvent(eventId, card.getIsid()));
            return true;
        }
        catch (Exception ex)
        {
            // Any failure is logged and false is returned; changes already written are kept.
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

}
