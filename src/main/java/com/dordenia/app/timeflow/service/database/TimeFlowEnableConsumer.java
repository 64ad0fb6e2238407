/*
 * Keeps the time-flow records for an information snippet in step with enable events from the
 * explorer. The records are a PIPS object holding the snippet's dates, one or more TimeFlowIS
 * cards, notify records, a card relation row and timers stored under moduleId.
 * explorerEnableEventChanged is the only entry point. It filters the event type, wraps its work in
 * callBeforeHandleEnableEvent and callAfterHandleEnableEvent, loads the snippet through the
 * service bus, then branches on event type and on the mode, where 1 adds, 2 updates and 3 deletes.
 * The private helpers share the mTimeFlowDB proxy to build PIPS objects and cards from the
 * snippet, derive reminder windows and turn a numeric mode into add, update or remove calls.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.timer.RegisterTimer;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 时光卡片中关于卡片的日志信息启用事件处理类
 * 
 */
public class TimeFlowEnableConsumer implements ExplorerEnableListener {
    /**
     * Timer lookups and every recordUpdate call use this id, so a timer stored under another id is
     * never found by the scans in this class.
     */
    private static String moduleId = "a3447940-3682-1350-c354-47e751052";

    /**
     * Every read and write in this class goes through this one proxy, so the helpers share its
     * state rather than holding their own.
     */
    private TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();

    private static final Logger logger = OriLog.getLogger(TimeFlowEnableConsumer.class.getName());

    /**
     * Used only by saveTimeFlowISObject, which writes a sync entry after a successful card write
     * for to-do cards that are TYPE 1 main cards or TYPE 3 cards.
     */
    private static DataSyncService syncService = DataSyncService.getInstance();

    /**
     * 处理InfoEnableEvent
     */
    public void explorerEnableEventChanged(ExplorerEnableEvent eee, ExplorerEnableCallbackListener el) {
        // Set once callBeforeHandleEnableEvent has run. The catch block reports failure only after
        // that point, so an event that is filtered out or fails before the call gets neither
        // callback.
        boolean callbackStarted = false;
        try {
            logger.info("TimeFlow start handle enableEvent!!!!!!!!!!");
            String enableEventType = eee.getEnableEventType();
            // optInt yields 0 when "mode" is missing. Mode 0 matches none of the delete, add or
            // update branches below, so such an event writes nothing but is still reported as
            // handled.
            int operateFlag = eee.getData().optInt("mode");
            // Any other type returns here, before either callback. Type "0" has no branch of its
            // own and does work only when an update (mode 2) turns it into type 1, 2 or 3 further
            // down.
            if (!(enableEventType.equals("0") || enableEventType.equals("1")
                || enableEventType.equals("3") || enableEventType.equals("2"))) {
                return;
            }
            // From here on each path has to end in callAfterHandleEnableEvent: true on a normal
            // return, false from the catch block.
            el.callBeforeHandleEnableEvent();
            callbackStarted = true;
            // ret holds only the result of the latest write and is overwritten step by step. The
            // after-callback does not use it; it reports true whenever no exception escapes.
            boolean ret = false;
            // These two are filled by the current-year scan below and read only by
            // batchHandleTimeFlowISObject in the type 1 update path.
            boolean hasCurrentYearCard = false;
            String currentYearCardId = "";
            String infoId = eee.getData().optString("infoid");
            // Snapshot of the snippet's stored cards, read before any write. The delete path and
            // the update branches index into this list, and it is not re-read after cards change.
            List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByISID(infoId);
            // Delete is handled before the snippet is loaded and whatever the event type, because
            // it needs only stored rows. It removes matching timers, the PIPS object, the first
            // relation row, each card and each notify record for the snippet.
            if (operateFlag == 3) {
                // Only the first PIPS object found for the isid is used and removed.
                List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", infoId);
                if (pipsobjList != null && pipsobjList.size() > 0) {
                    PIPSObject delobj = pipsobjList.get(0);
                    // Timers are scanned only when the object's timer flag is set. The loop then
                    // compares each module timer's content with the object id.
                    if (delobj.isTimerFlag()) {
                        List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
                        if (timers != null && timers.size() > 0) {
                            for (int i = 0; i < timers.size(); i++) {
                                Timer timer = timers.get(i);
                                String content = timer.getContent();
                                // Timer content is expected to be a single-key JSON text whose
                                // value is the PIPS object id; for example {"k":"X"} is split at
                                // the first colon, and removing the quotes and the closing brace
                                // leaves X. Content with no colon throws, and the outer catch then
                                // ends the handler and reports it as failed.
                                content = content.split(":")[1];
                                content = content.replace("\"", "");
                                content = content.replace("}", "");
                                if (content.equals(delobj.getID())) {
                                    // The loop keeps going after a match, so every timer naming
                                    // this object is removed, not just the first.
                                    ret = TimerService.getInstance().removeTimer(timer.getId());
                                }
                            }
                        }
                    }
                    // Mode 3 makes savePIPSObject call removePIPSObject with the object's id.
                    savePIPSObject(operateFlag, pipsobjList.get(0));
                }
                if (list != null && !list.isEmpty()) {
                    // The first card's ISID is the same snippet id used above. Only the first
                    // relation row found is deleted.
                    List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(list.get(0).getISID());
                    TimeCardRelation tcRelation = null;
                    if (tcRelations != null && tcRelations.size() > 0) {
                        tcRelation = tcRelations.get(0);
                        ret = mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
                    }

                    // Cards are deleted through saveTimeFlowISObject rather than the proxy
                    // directly, so to-do main cards and TYPE 3 cards also get a sync delete entry.
                    for (int i = 0; i < list.size(); i++) {
                        ret = saveTimeFlowISObject(operateFlag, list.get(i));
                    }
                    // The where clause is built by hand. quoteSql doubles single quotes so the id
                    // stays inside the literal; for example it's becomes isid='it''s'.
                    List<NotifyRecord> notifyRecordList = mTimeFlowDB.queryNotifyRecords("isid='" + quoteSql(infoId) + "'");
                    if (notifyRecordList != null && notifyRecordList.size() > 0) {
                        for (int i = 0; i < notifyRecordList.size(); i++) {
                            ret = saveNotifyRecordObject(3, notifyRecordList.get(i));
                        }
                    }
                }
                // The delete path ends here with success and never loads the snippet.
                el.callAfterHandleEnableEvent(true);
                return;
            }
            /** 读取信息碎片 */
            InfoSnippet info = null;
            String errorMsg = "";
            // Any failure to load the snippet is only logged and leaves info null. Every later
            // branch then skips its writes, either by its own null check or because
            // handlePIPSObject returns null, and the event still reports success.
            try {
                JSONObject Info = new JSONObject();
                Info.put("isid", infoId);
                Info.put("tpid", "");
                Info.put("loadunstruc", false);
                info =(InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }

            if (info != null) {
                // The full path is tested by substring, so any of the listed bracketed markers
                // anywhere in it stops handling with success and no records written.
                String nodeid = info.getFullpathList();
                // 这些节点下的信息不处理
                if (nodeid.contains("[2008]") || nodeid.contains("[2010]") || nodeid.contains("[2014]")
                        || nodeid.contains("[2016]") || nodeid.contains("[2023]")) {
                    el.callAfterHandleEnableEvent(true);
                    return;
                }
            }

            // Date.getYear returns the year minus 1900 on both sides, so the comparison is on
            // calendar years. When several cards fall in the current year, the last one in list
            // order is the one kept.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    TimeFlowIS tfis = list.get(i);
                    if (tfis.getSTARTTIME().getYear() == new Date().getYear()) {
                        hasCurrentYearCard = true;
                        currentYearCardId = tfis.getID();
                    }
                }
            }

            // An update of type "0" is reclassified from the main-structure keys. Process start or
            // end time makes it "3"; otherwise effect or expire time makes it "2"; otherwise
            // birthday or commemoration time makes it "1"; with none of these it stays "0" and no
            // branch below runs. For example, a structure with only expiretime becomes "2".
            if (enableEventType.equals("0") && operateFlag == 2 && info != null) {
                MainStruct ms = info.getMainstruct();
                if (!ms.containsKey("procstarttime") && !ms.containsKey("procendtime")) {
                    if (!ms.containsKey("effecttime") && !ms.containsKey("expiretime")) {
                        if (ms.containsKey("birthday") || ms.containsKey("commemortime")) {
                            enableEventType = "1";
                        }
                    } else {
                        enableEventType = "2";
                    }
                } else {
                    enableEventType = "3";
                }
            }

            // Type "1" is what the reclassification chooses for birthday or commemoration dates.
            // Its add path writes a main card, a relation row, an optional reminder and a timer
            // through RegisterTimer. Its update path rewrites the cards for each year.
            if (enableEventType.equals("1")) {
                PIPSObject pipsobj = null;
                if (operateFlag == 1) {
                    if (info != null) {
                        // With insertFlag true a new PIPS object is built, and handlePIPSObject
                        // sets its timer flag to true for type "1".
                        pipsobj = handlePIPSObject(true, info, enableEventType);
                        // This start time, copied from the snippet, decides which year the first
                        // card goes in.
                        Date commemortime = pipsobj.getStarttime();
                        if (pipsobj != null) {
                            // For an add, savePIPSObject returns the new id, or an empty string
                            // when the add failed. The empty check skips every card, reminder and
                            // relation write.
                            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                            if ("".equals(pipsobjId)) {
                                errorMsg = "savePIPSObject failed";
                                OriLog.getLogger(this.getClass()).error(errorMsg);
                            } else {
                                pipsobj.setID(pipsobjId);
                                TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
                                // The first card goes in the later of the date's own year and the
                                // current year, keeping its month and day. A date from an earlier
                                // year lands in this year; a date in a later year keeps that year.
                                if (commemortime.getYear() > new Date().getYear()) {
                                    timeFlowIS.getSTARTTIME().setYear(commemortime.getYear());
                                } else {
                                    timeFlowIS.getSTARTTIME().setYear(new Date().getYear());
                                }
                                // createTimeCardRelation looks for the main card by this flag, and
                                // it also lets saveTimeFlowISObject write a sync entry for a TYPE
                                // 1 to-do card.
                                timeFlowIS.setMainCard(true);
                                ret = saveTimeFlowISObject(operateFlag, timeFlowIS);
                                NotifyRecord record = null;
                                // A reminder is made only when beforetimelen is set and is not -1;
                                // either null or -1 skips it.
                                if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                    int timelen = pipsobj.getBeforetimelen();
                                    record = createNotifyRecord(timelen, timeFlowIS, true);
                                }
                                if (null != record) {
                                    ret = saveNotifyRecordObject(1, record);
                                }
                                // The relation must be built after the card is saved, because it
                                // reads the stored cards to find the main card's id. Its count
                                // starts at 1 and its recent year is the card's start year.
                                TimeCardRelation tfRelation = createTimeCardRelation(timeFlowIS);
                                ret = saveTimeCardRelationObject(tfRelation);

                                // The PIPS object is re-read by its new id so the stored copy is
                                // what gets registered. If the lookup returns nothing, get(0)
                                // throws and the catch block reports failure.
                                List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("id", pipsobjId);
                                RegisterTimer.registerCycleTimer(mTimeFlowDB, pipsobjList.get(0));
                            }
                        }
                    }
                } else if (operateFlag == 2) {
                    new Date();
                    if (info != null) {
                        // With insertFlag false, handlePIPSObject loads the first stored PIPS
                        // object for the snippet and overwrites it with the snippet's fields. It
                        // returns null when none is stored, and then nothing is written.
                        pipsobj = handlePIPSObject(false, info, enableEventType);
                        if (pipsobj != null) {
                            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                            if ("".equals(pipsobjId)) {
                                errorMsg = "savePIPSObject failed";
                                OriLog.getLogger(this.getClass()).error(errorMsg);
                            } else {
                                // This starting value is replaced by the relation's recent year
                                // before it is used to move a timer.
                                int recentYear = new Date().getYear();
                                // The stored cards are rewritten for the edited date, and the
                                // cards that remain come back. The result is null when the start
                                // time was cleared and all cards were deleted; in that case no
                                // reminders are rebuilt and no timer is moved.
                                List<TimeFlowIS> newLists = batchHandleTimeFlowISObject(list, pipsobj, hasCurrentYearCard, currentYearCardId);
                                // All old reminders for the snippet are removed before new ones
                                // are made from the returned cards, so the reminders match the
                                // card set now stored.
                                List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid='" + quoteSql(pipsobj.getISID()) + "'");

                                if (delList != null && !delList.isEmpty()) {
                                    for (int i = 0; i < delList.size(); i++) {
                                        ret = saveNotifyRecordObject(3, delList.get(i));
                                    }
                                }
                                // Each remaining card gets a new before-reminder when
                                // beforetimelen allows. Timers are moved only when at least one
                                // card remains.
                                if (newLists != null && !newLists.isEmpty()) {
                                    for (int i = 0; i < newLists.size(); i++) {
                                        if (pipsobj.getBeforetimelen() != null
                                                && pipsobj.getBeforetimelen().intValue() != -1) {
                                            int timelen = pipsobj.getBeforetimelen();
                                            NotifyRecord record = createNotifyRecord(timelen, newLists.get(i), true);
                                            if (null != record) {
                                                ret = saveNotifyRecordObject(1, record);
                                            }
                                        }
                                    }
                                    // Only timers whose content names this PIPS object id are
                                    // moved; timer content is parsed the same way as in the delete
                                    // path.
                                    List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
                                    if (timers != null && timers.size() > 0) {
                                        for (int i = 0; i < timers.size(); i++) {
                                            Timer timer = timers.get(i);
                                            String content = timer.getContent();
                                            content = content.split(":")[1];
                                            content = content.replace("\"", "");
                                            content = content.replace("}", "");
                                            if (content.equals(pipsobjId)) {
                                                Calendar calendar = Calendar.getInstance();
                                                Date startTime = pipsobj.getStarttime();
                                                List<TimeCardRelation> tcRelations = mTimeFlowDB
                                                    .getTimeCardRelationByISID(infoId);
                                                // The new notify time is 30 days before the date in
                                                // the year after the relation's recent year. For
                                                // example, a date of 10 March with recent year R
                                                // gives 8 or 9 February of year R+1, depending on
                                                // leap years. Nothing changes when no relation row
                                                // exists.
                                                if (tcRelations != null && tcRelations.size() > 0) {
                                                    recentYear = tcRelations.get(0).getRecentYear();
                                                    // setYear changes the PIPS object's own start Date
                                                    // in place; that object is not saved again in this
                                                    // branch.
                                                    startTime.setYear(recentYear + 1);
                                                    calendar.setTime(startTime);
                                                    calendar.add(Calendar.DAY_OF_MONTH, -30);
                                                    Date resultTime = calendar.getTime();
                                                    timer.setWishNotifyTime(resultTime);
                                                    ret = TimerService.getInstance().updateTimer(timer);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (enableEventType.equals("2")) {
                new Date();
                // Type "2" covers an effect date and an expire date. Each becomes its own point
                // card, with start equal to end: the effect card at the start time, the expiry
                // card at the end time.
                PIPSObject pipsobj = null;
                if (operateFlag == 1) {
                    if (info != null) {
                        // handlePIPSObject leaves the timer flag false when there is no end time
                        // or checkCanPush allows it, and true otherwise.
                        pipsobj = handlePIPSObject(true, info, enableEventType);
                        if (pipsobj != null) {
                            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                            if ("".equals(pipsobjId)) {
                                errorMsg = "savePIPSObject failed";
                                OriLog.getLogger(this.getClass()).error(errorMsg);
                            } else {
                                pipsobj.setID(pipsobjId);
                                Date effectTime = pipsobj.getStarttime();
                                Date expireTime = pipsobj.getEndtime();

                                if (effectTime != null) {
                                    TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                    // Setting end equal to start makes the effect card a single
                                    // point in time.
                                    effectCard.setENDTIME(effectCard.getSTARTTIME());
                                    ret = saveTimeFlowISObject(operateFlag, effectCard);
                                    NotifyRecord record = null;
                                    if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                        int timelen = pipsobj.getBeforetimelen();
                                        record = createNotifyRecord(timelen, effectCard, true);
                                    }
                                    if (null != record) {
                                        ret = saveNotifyRecordObject(1, record);
                                    }
                                }
                                // The expiry card is written only when checkCanPush allows it.
                                // Otherwise no expiry card exists yet, and the timer flag stays as
                                // handlePIPSObject set it.
                                if (expireTime != null && TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                    TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                    expireCard.setSTARTTIME(expireCard.getENDTIME());
                                    ret = saveTimeFlowISObject(operateFlag, expireCard);
                                    // After the expiry card is stored, the timer flag is cleared
                                    // and the object is saved again with mode 2.
                                    if (ret) {
                                        pipsobj.setTimerFlag(false);
                                        savePIPSObject(2, pipsobj);
                                    }
                                    NotifyRecord record = null;
                                    // The after-reminder is derived from aftertimelen and ends at
                                    // the expiry card's end time.
                                    if (pipsobj.getAftertimelen() != null && pipsobj.getAftertimelen().intValue() != -1) {
                                        int timelen = pipsobj.getAftertimelen();
                                        record = createNotifyRecord(timelen, expireCard, false);
                                    }
                                    if (null != record) {
                                        ret = saveNotifyRecordObject(1, record);
                                    }
                                }
                            }
                        }
                    }
                } else if (operateFlag == 2 && info != null) {
                    // The update path reuses the stored PIPS object. It first deletes every
                    // reminder, then each case below adds back only the reminders it needs.
                    pipsobj = handlePIPSObject(false, info, enableEventType);
                    if (pipsobj != null) {
                        String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                        if ("".equals(pipsobjId)) {
                            errorMsg = "savePIPSObject failed";
                            OriLog.getLogger(this.getClass()).error(errorMsg);
                        } else {
                            List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid='" + quoteSql(pipsobj.getISID())
                                + "'");
                            if (delList != null && !delList.isEmpty()) {
                                for (int i = 0; i < delList.size(); i++) {
                                    ret = saveNotifyRecordObject(3, delList.get(i));
                                }
                            }
                            pipsobj.setID(pipsobjId);
                            Date effectTime = pipsobj.getStarttime();
                            Date expireTime = pipsobj.getEndtime();
                            // Stored cards are matched by position. The first card is treated as
                            // the effect card and, when two exist, the second as the expiry card;
                            // a single stored card is reused for whichever date is present. This
                            // depends on the order the proxy returns them.
                            if (list != null && !list.isEmpty()) {
                                if (list.size() == 1) {
                                    // One stored card with both dates: the stored card becomes the
                                    // effect card, and a new expiry card is added when
                                    // checkCanPush allows.
                                    if (effectTime != null && expireTime != null) {
                                        TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                        effectCard.setID(list.get(0).getID());
                                        effectCard.setSTARTTIME(effectTime);
                                        effectCard.setENDTIME(effectTime);
                                        // Mode is 2 here, so the stored row is updated under its
                                        // existing id.
                                        ret = saveTimeFlowISObject(operateFlag, effectCard);
                                        NotifyRecord record = null;
                                        if (pipsobj.getBeforetimelen() != null
                                            && pipsobj.getBeforetimelen().intValue() != -1) {
                                            int timelen = pipsobj.getBeforetimelen();
                                            record = createNotifyRecord(timelen, effectCard, true);
                                        }
                                        if (null != record) {
                                            ret = saveNotifyRecordObject(1, record);
                                        }
                                        if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                            TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                            expireCard.setSTARTTIME(expireTime);
                                            expireCard.setENDTIME(expireTime);
                                            // Mode 1 is used on purpose: this expiry card is new,
                                            // since the only stored card was reused for the effect
                                            // date.
                                            ret = saveTimeFlowISObject(1, expireCard);
                                            if (ret) {
                                                pipsobj.setTimerFlag(false);
                                                savePIPSObject(2, pipsobj);
                                            }
                                            NotifyRecord record_end = null;
                                            if (pipsobj.getAftertimelen() != null
                                                && pipsobj.getAftertimelen().intValue() != -1) {
                                                int timelen = pipsobj.getAftertimelen();
                                                record_end = createNotifyRecord(timelen, expireCard, false);
                                            }
                                            if (null != record_end) {
                                                ret = saveNotifyRecordObject(1, record_end);
                                            }
                                        }
                                    } else if (effectTime != null && expireTime == null) {
                                        // Effect date only: the stored card is updated as a point
                                        // card at the start time, and the timer flag is cleared
                                        // when that update succeeds.
                                        TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                        effectCard.setID(list.get(0).getID());
                                        effectCard.setENDTIME(effectCard.getSTARTTIME());
                                        ret = saveTimeFlowISObject(operateFlag, effectCard);
                                        if (ret) {
                                            pipsobj.setTimerFlag(false);
                                            savePIPSObject(2, pipsobj);
                                        }
                                        NotifyRecord record = null;
                                        if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                            int timelen = pipsobj.getBeforetimelen();
                                            record = createNotifyRecord(timelen, effectCard, true);
                                        }
                                        if (null != record) {
                                            ret = saveNotifyRecordObject(1, record);
                                        }
                                    } else if (effectTime == null && expireTime != null) {
                                        // Expiry date only: the stored card becomes the expiry
                                        // card when checkCanPush allows. Otherwise it is deleted
                                        // and the timer flag is set to true.
                                        if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                            TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                            expireCard.setID(list.get(0).getID());
                                            expireCard.setSTARTTIME(expireCard.getENDTIME());
                                            ret = saveTimeFlowISObject(2, expireCard);
                                            if (ret) {
                                                pipsobj.setTimerFlag(false);
                                                savePIPSObject(2, pipsobj);
                                            }
                                            NotifyRecord record_end = null;
                                            if (pipsobj.getAftertimelen() != null
                                                && pipsobj.getAftertimelen().intValue() != -1) {
                                                int timelen = pipsobj.getAftertimelen();
                                                record_end = createNotifyRecord(timelen, expireCard, false);
                                            }
                                            if (null != record_end) {
                                                ret = saveNotifyRecordObject(1, record_end);
                                            }
                                        } else {
                                            ret = saveTimeFlowISObject(3, list.get(0));
                                            if (ret) {
                                                pipsobj.setTimerFlag(true);
                                                savePIPSObject(2, pipsobj);
                                            }
                                        }
                                    }
                                } else if (list.size() == 2) {
                                    // Two stored cards with both dates: the first is updated as
                                    // the effect card. The second is updated as the expiry card
                                    // when checkCanPush allows; otherwise it is deleted and the
                                    // timer flag is set.
                                    if (effectTime != null && expireTime != null) {
                                        TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                        effectCard.setID(list.get(0).getID());
                                        effectCard.setENDTIME(effectCard.getSTARTTIME());
                                        ret = saveTimeFlowISObject(2, effectCard);
                                        NotifyRecord record = null;
                                        if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                            int timelen = pipsobj.getBeforetimelen();
                                            record = createNotifyRecord(timelen, effectCard, true);
                                        }
                                        if (null != record) {
                                            ret = saveNotifyRecordObject(1, record);
                                        }
                                        if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                            TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                            expireCard.setID(list.get(1).getID());
                                            expireCard.setSTARTTIME(expireCard.getENDTIME());
                                            ret = saveTimeFlowISObject(2, expireCard);
                                            NotifyRecord record_end = null;
                                            if (pipsobj.getAftertimelen() != null
                                                && pipsobj.getAftertimelen().intValue() != -1) {
                                                int timelen = pipsobj.getAftertimelen();
                                                record_end = createNotifyRecord(timelen, expireCard, false);
                                            }
                                            if (null != record_end) {
                                                ret = saveNotifyRecordObject(1, record_end);
                                            }
                                        } else {
                                            ret = saveTimeFlowISObject(3, list.get(1));
                                            // Here the timer flag is set and saved whether or not
                                            // the delete succeeded.
                                            pipsobj.setTimerFlag(true);
                                            savePIPSObject(2, pipsobj);
                                        }
                                    } else if (effectTime != null && expireTime == null) {
                                        // Effect date only with two cards: the first card is
                                        // updated and the second deleted, and the timer flag is
                                        // cleared only when that delete succeeds.
                                        TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                        effectCard.setID(list.get(0).getID());
                                        effectCard.setENDTIME(effectCard.getSTARTTIME());
                                        ret = saveTimeFlowISObject(2, effectCard);
                                        NotifyRecord record = null;
                                        if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                            int timelen = pipsobj.getBeforetimelen();
                                            record = createNotifyRecord(timelen, effectCard, true);
                                        }
                                        if (null != record) {
                                            ret = saveNotifyRecordObject(1, record);
                                        }
                                        ret = saveTimeFlowISObject(3, list.get(1));
                                        if (ret) {
                                            pipsobj.setTimerFlag(false);
                                            savePIPSObject(2, pipsobj);
                                        }
                                    } else if (effectTime == null && expireTime != null) {
                                        // Expiry date only with two cards: the effect card is
                                        // deleted first. The second card is then updated as the
                                        // expiry card or, when checkCanPush refuses, deleted with
                                        // the timer flag set.
                                        ret = saveTimeFlowISObject(3, list.get(0));
                                        if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                            TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                            expireCard.setID(list.get(1).getID());
                                            expireCard.setSTARTTIME(expireCard.getENDTIME());
                                            ret = saveTimeFlowISObject(2, expireCard);
                                            NotifyRecord record_end = null;
                                            if (pipsobj.getAftertimelen() != null
                                                && pipsobj.getAftertimelen().intValue() != -1) {
                                                int timelen = pipsobj.getAftertimelen();
                                                record_end = createNotifyRecord(timelen, expireCard, false);
                                            }
                                            if (null != record_end) {
                                                ret = saveNotifyRecordObject(1, record_end);
                                            }
                                        } else {
                                            ret = saveTimeFlowISObject(3, list.get(1));
                                            if (ret) {
                                                pipsobj.setTimerFlag(true);
                                                savePIPSObject(2, pipsobj);
                                            }
                                        }
                                    }
                                }

                            } else {
                                // No stored cards: the same writes as the add path, creating
                                // effect and expiry cards as the dates and checkCanPush allow.
                                if (effectTime != null) {
                                    TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                                    effectCard.setENDTIME(effectCard.getSTARTTIME());
                                    ret = saveTimeFlowISObject(operateFlag, effectCard);
                                    NotifyRecord record = null;
                                    if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                        int timelen = pipsobj.getBeforetimelen();
                                        record = createNotifyRecord(timelen, effectCard, true);
                                    }
                                    if (null != record) {
                                        ret = saveNotifyRecordObject(1, record);
                                    }
                                }
                                if (expireTime != null && TimeFlowBusUtil.checkCanPush(pipsobj)) {
                                    TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                                    expireCard.setSTARTTIME(expireCard.getENDTIME());
                                    ret = saveTimeFlowISObject(operateFlag, expireCard);
                                    if (ret) {
                                        pipsobj.setTimerFlag(false);
                                        savePIPSObject(2, pipsobj);
                                    }
                                    NotifyRecord record = null;
                                    if (pipsobj.getAftertimelen() != null && pipsobj.getAftertimelen().intValue() != -1) {
                                        int timelen = pipsobj.getAftertimelen();
                                        record = createNotifyRecord(timelen, expireCard, false);
                                    }
                                    if (null != record) {
                                        ret = saveNotifyRecordObject(1, record);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (enableEventType.equals("3")) {
                // Type "3" keeps one card covering the process start to end time. handlePIPSObject
                // always sets its timer flag to false.
                PIPSObject pipsobj = null;
                if (operateFlag == 1) {
                    if (info != null) {
                        pipsobj = handlePIPSObject(true, info, enableEventType);
                        if (pipsobj != null) {
                            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                            if ("".equals(pipsobjId)) {
                                errorMsg = "savePIPSObject failed";
                                OriLog.getLogger(this.getClass()).error(errorMsg);
                            } else {
                                pipsobj.setID(pipsobjId);
                                TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
                                // The card carries both the start and end time from the PIPS
                                // object, so it is not a point card.
                                ret = saveTimeFlowISObject(operateFlag, timeFlowIS);
                                NotifyRecord record = null;
                                // Only a before-reminder is made for type "3"; aftertimelen is not
                                // used in this branch.
                                if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                    int timelen = pipsobj.getBeforetimelen();
                                    record = createNotifyRecord(timelen, timeFlowIS, true);
                                    if (null != record) {
                                        ret = saveNotifyRecordObject(1, record);
                                    }
                                }
                            }
                        }
                    }
                } else if (operateFlag == 2) {
                    // Here info is not checked first; handlePIPSObject returns null when info is
                    // null, so nothing is written.
                    pipsobj = handlePIPSObject(false, info, enableEventType);
                    if (pipsobj != null) {
                        String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                        if ("".equals(pipsobjId)) {
                            errorMsg = "updatePIPSObject failed";
                            OriLog.getLogger(this.getClass()).error(errorMsg);
                        } else {
                            pipsobj.setID(pipsobjId);
                            TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
                            // The update reuses the first stored card's id. This needs at least
                            // one stored card: with a null or empty list, get throws and the catch
                            // block reports failure.
                            timeFlowIS.setID(list.get(0).getID());
                            ret = saveTimeFlowISObject(operateFlag, timeFlowIS);
                            // Reminders are rebuilt after the card update: all old ones are
                            // deleted, then one before-reminder is added if beforetimelen allows.
                            List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid='"
                                + quoteSql(pipsobj.getISID()) + "'");
                            if (delList != null && !delList.isEmpty()) {
                                for (int i = 0; i < delList.size(); i++) {
                                    ret = saveNotifyRecordObject(3, delList.get(i));
                                }
                            }
                            NotifyRecord record = null;
                            if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen().intValue() != -1) {
                                int timelen = pipsobj.getBeforetimelen();
                                record = createNotifyRecord(timelen, timeFlowIS, true);
                                if (null != record) {
                                    ret = saveNotifyRecordObject(1, record);
                                }
                            }
                        }
                    }
                }
            }

            // 记录已经处理过该事件，返回处理成功
            el.callAfterHandleEnableEvent(true);
        } catch (Exception ex) {
            // Exceptions are logged, and once callbacks have started they are reported as failed.
            OriLog.getLogger(this.getClass()).error(ex);
            // The false callback goes out only if the before-callback already ran, keeping the two
            // calls paired.
            if (callbackStarted) {
                el.callAfterHandleEnableEvent(false);
            }
        }
    }

    /**
     * 转义查询条件中的单引号
     * 
     * @param value
     * @return
     */
    private static String quoteSql(String value) {
        // Null passes through unchanged. Any other value has each single quote doubled, as SQL
        // string literals need.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 保存PIPSObject
     * 
     * @param operateFlag
     *            数据库操作类型，add,update,delete
     * @param pobj
     * @return
     */
    private String savePIPSObject(int operateFlag, PIPSObject pobj) {
        // Callers treat an empty string as failure. For an add it is the new id; for update and
        // remove, whatever the proxy returns is passed on. A mode other than 1, 2 or 3 returns ""
        // without touching the database.
        if (operateFlag == 1) {
            return mTimeFlowDB.addPIPSObject(pobj);
        } else if (operateFlag == 2) {
            return mTimeFlowDB.updatePIPSObject(pobj);
        } else if (operateFlag == 3) {
            return mTimeFlowDB.removePIPSObject(pobj.getID());
        }

        return "";
    }

    /**
     * 保存TimeFlowIS，插入时光卡片、更新、删除
     * 
     * @param tfisobj
     * @return
     */
    private boolean saveTimeFlowISObject(int opt, TimeFlowIS tfisobj) {
        // The to-do category is worked out before the write. It decides whether a successful write
        // also records a sync entry under moduleId.
        boolean isTodo = TimeFlowBusUtil.isTodo(tfisobj.getInfocat());
        boolean succeeded = false;
        if (opt == 1) {
            String timeflowId = mTimeFlowDB.addTimeFlowIS(tfisobj);
            // An add counts as successful only when the proxy returns a non-empty id. That id, not
            // the card's own, is what the sync entry records.
            if (!"".equals(timeflowId)) {
                succeeded = true;
            }
            // Only to-do cards that are TYPE 1 main cards or TYPE 3 cards are synced. For example,
            // a TYPE 1 to-do card that is not the main card is stored with no sync entry.
            if (isTodo && succeeded
                && ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard()) || tfisobj
                    .getTYPE() == 3)) {
                // 同步添加待办轨迹
                syncService.recordUpdate(moduleId, 1, timeflowId, "1");
            }
        } else if (opt == 2) {
            succeeded = mTimeFlowDB.updateTimeFlowIS(tfisobj);
            if (isTodo && succeeded
                && ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard()) || tfisobj
                    .getTYPE() == 3)) {
                // 同步更新待办轨迹
                syncService.recordUpdate(moduleId, 2, tfisobj.getID(), "1");
            }
        } else if (opt == 3) {
            succeeded = mTimeFlowDB.deleteTimeFlowIS(tfisobj.getID());
            if (isTodo && succeeded
                && ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard()) || tfisobj
                    .getTYPE() == 3)) {
                // 同步删除待办轨迹
                syncService.recordUpdate(moduleId, 3, tfisobj.getID(), "1");
            }
        }
        return succeeded;
    }

    /**
     * 处理TimeFlowIS数据，转换卡片事件对象信息为TimeFlowIS对象信息
     * 
     * @param pobj
     */
    private TimeFlowIS handleTimeFlowIS(PIPSObject pobj) {
        // A new card built from the PIPS object's ids, type and times, with no id set unless the
        // source rule below applies. Callers updating an existing row set the id themselves
        // afterwards.
        TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(), pobj.getISID(), pobj.getType(), pobj.getStarttime(), pobj.getEndtime());
        tfis.setInhertitle(pobj.getInhertitle());
        tfis.setInfocat(pobj.getInfocat());
        tfis.setTITLE(pobj.getLocaltitle());
        tfis.setLabeladdress(pobj.getLabeladdress());
        // For source types 2 and 3 the card takes the source id as its own id, so later saves of
        // this card target that id.
        if (pobj.getInfoSource() != null) {
            if (pobj.getInfoSource().getSrcType() == 2 || pobj.getInfoSource().getSrcType() == 3) {
                tfis.setID(pobj.getInfoSource().getSrcId());
            }
            tfis.setSrcType(pobj.getInfoSource().getSrcType());
            tfis.setSrcChannel(pobj.getInfoSource().getSrcChannel());
            if (pobj.getInfoSource().getSrcData() != null) {
                Map srcData = pobj.getInfoSource().getSrcData();
                if (srcData != null && !srcData.isEmpty()) {
                    // A non-empty srcData map must contain isPastAnchor. A missing key gives null,
                    // and calling toString on it throws.
                    tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                }
            }
        }
        return tfis;
    }

    /**
     * 为TimeFlowIS生成提醒记录
     * 
     * @param timelen
     * @param tfis
     */
    private NotifyRecord createNotifyRecord(int timelen, TimeFlowIS tfis, boolean isBefore) {
        // Makes a window of timelen minutes that ends at the card's time. For example, 15 with a
        // start of 09:00 gives 08:45 to 09:00, while 0 gives a one-minute window of 09:00 to
        // 09:01. It never returns null, so the callers' null checks always pass.
        NotifyRecord notifyRecord = new NotifyRecord();
        // Before-reminders use the start time and record type 0. The other branch uses the end
        // time and record type 1, and its window also ends at that end time.
        if (isBefore) {
            Date stime = tfis.getSTARTTIME();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            if (timelen == 0) {
                notifyRecord.setStime(tfis.getSTARTTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            } else {
                notifyRecord.setEtime(tfis.getSTARTTIME());
                calendar.add(Calendar.MINUTE, timelen * -1);
                notifyRecord.setStime(calendar.getTime());
            }
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(0);
        } else {
            // Same window rule as above, but anchored on the card's end time, which is the expiry
            // time for type "2" expiry cards.
            Date stime = tfis.getENDTIME();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            if (timelen == 0) {
                notifyRecord.setStime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            } else {
                notifyRecord.setEtime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE, timelen * -1);
                notifyRecord.setStime(calendar.getTime());
            }
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(1);
        }
        return notifyRecord;
    }

    /**
     * 保存NotifyRecord对象，插入、更新、删除
     * 
     * @param opt
     * @param record
     * @return
     */
    private boolean saveNotifyRecordObject(int opt, NotifyRecord record) {
        // Maps the mode to add, update or remove by record id. Any other mode returns false
        // without a database call.
        if (opt == 1) {
            return mTimeFlowDB.addNotifyRecord(record);
        } else if (opt == 2) {
            return mTimeFlowDB.updateNotifyRecord(record);
        } else if (opt == 3) {
            return mTimeFlowDB.removeNotifyRecordByID(record.getID());
        } else {
            return false;
        }
    }

    /**
     * 批量处理TimeFlowIS数据，转换卡片事件对象信息为TimeFlowIS对象信息
     * 
     * @param lists
     * @param pobj
     */
    private List<TimeFlowIS> batchHandleTimeFlowISObject(List<TimeFlowIS> lists, PIPSObject pobj,
        boolean hasCurrentYearCard, String currentYearCardId) {
        // Rewrites the stored cards of a yearly date after an edit and returns the cards that
        // remain, which the caller uses to build reminders.
        List<TimeFlowIS> returnList = new ArrayList<TimeFlowIS>();
        Date starttime = pobj.getStarttime();
        // A cleared start date on a type 1 object removes the first relation row and each stored
        // card straight through the proxy, so no sync entries are written. It then returns null.
        if (starttime == null && pobj.getType() == 1) {
            if (lists != null && lists.size() > 0) {
                List<TimeCardRelation> tcRelations = mTimeFlowDB
                    .getTimeCardRelationByISID(lists.get(0).getISID());
                TimeCardRelation tcRelation = null;
                if (tcRelations != null && tcRelations.size() > 0) {
                    tcRelation = tcRelations.get(0);
                    mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
                }
                for (int i = 0; i < lists.size(); i++) {
                    mTimeFlowDB.deleteTimeFlowIS(lists.get(i).getID());
                }
            }
            return null;
        }
        // Both years use Date.getYear's minus-1900 offset, the same form stored as the relation's
        // recent year.
        int newYear = pobj.getStarttime().getYear();
        int currYear = new Date().getYear();
        // updateAllTimeCard changes the caller's card objects in place: each keeps its year and
        // takes the new month and day.
        List<TimeFlowIS> newlists = updateAllTimeCard(lists, pobj);
        boolean hasGenerateCurrYearCard = false;

        // The edited date is in this year or an earlier one. Past-year cards are updated. A
        // current-year card is updated unless a future main card was already moved into this year
        // earlier in the loop, in which case it is deleted. So the result depends on list order.
        if (newYear <= currYear) {
            if (newlists != null && newlists.size() > 0) {
                for (int i = 0; i < newlists.size(); i++) {
                    TimeFlowIS tfis = newlists.get(i);
                    if (tfis.getSTARTTIME().getYear() < currYear) {
                        saveTimeFlowISObject(2, tfis);
                        returnList.add(tfis);
                    } else if (tfis.getSTARTTIME().getYear() == currYear) {
                        if (hasGenerateCurrYearCard) {
                            mTimeFlowDB.deleteTimeFlowIS(tfis.getID());
                        } else {
                            saveTimeFlowISObject(2, tfis);
                            returnList.add(tfis);
                        }
                    } else {
                        // A main card from a future year is moved back to the current year.
                        // Non-main future cards are deleted, and either way the relation's recent
                        // year becomes the current year.
                        if (tfis.isMainCard()) {
                            tfis.getSTARTTIME().setYear(currYear);
                            saveTimeFlowISObject(2, tfis);
                            // Deletes the current-year card found before the edit, so the moved
                            // main card is the only card for this year.
                            if (hasCurrentYearCard) {
                                mTimeFlowDB.deleteTimeFlowIS(currentYearCardId);
                            }
                            hasGenerateCurrYearCard = true;
                            returnList.add(tfis);
                        } else {
                            mTimeFlowDB.deleteTimeFlowIS(tfis.getID());
                        }
                        updateTimeCardRelationYear(tfis, currYear);
                    }
                }
            } else {
                // With no stored cards, a new main card is added in the current year.
                // updateTimeCardRelationYear does nothing when there is no relation row.
                TimeFlowIS tfis_curr = handleTimeFlowIS(pobj);
                tfis_curr.getSTARTTIME().setYear(currYear);
                tfis_curr.setMainCard(true);
                saveTimeFlowISObject(1, tfis_curr);
                updateTimeCardRelationYear(tfis_curr, tfis_curr.getSTARTTIME().getYear());
                returnList.add(tfis_curr);
            }
        } else {
            // The edited date is in a future year. Cards at or before the current year stay as
            // history, and cards already past the current year follow the date into newYear.
            if (newlists != null && newlists.size() > 0) {
                for (int i = 0; i < newlists.size(); i++) {
                    TimeFlowIS tfis = newlists.get(i);
                    if (tfis.getSTARTTIME().getYear() <= currYear) {
                        if (tfis.isMainCard()) {
                            try {
                                // The current main card is split in two. A fresh main card built
                                // from the object takes over the old main id, and the old card is
                                // re-added as a non-main card under a new id. A missing relation
                                // makes getInt throw JSONException, which is logged, and that card
                                // is left as it was.
                                JSONObject jsobj = getTimeCardSum(tfis.getISID());
                                TimeFlowIS newIS = handleTimeFlowIS(pobj);
                                // The new history id is the relation's main id plus its count as
                                // six digits; for example, main id abc with count 1 gives
                                // abc000001. The count is read here, not incremented.
                                DecimalFormat df = new DecimalFormat("000000");
                                int count = jsobj.getInt("count");
                                String count_curr = df.format(count);
                                String mainId = jsobj.getString("mainId");
                                newIS.setID(tfis.getID());
                                tfis.setID(mainId + count_curr);
                                tfis.setMainCard(false);
                                newIS.setMainCard(true);
                                saveTimeFlowISObject(2, newIS);
                                saveTimeFlowISObject(1, tfis);
                                updateTimeCardRelationYear(newIS, newIS.getSTARTTIME().getYear());
                                returnList.add(tfis);
                                returnList.add(newIS);
                            } catch (JSONException ex) {
                                logger.info(ex);
                            }
                        } else {
                            saveTimeFlowISObject(2, tfis);
                            returnList.add(tfis);
                        }
                    } else {
                        // A future main card takes newYear and is updated; other future cards are
                        // deleted. Either way the relation's recent year becomes newYear.
                        if (tfis.isMainCard()) {
                            tfis.getSTARTTIME().setYear(newYear);
                            saveTimeFlowISObject(2, tfis);
                            returnList.add(tfis);
                        } else {
                            mTimeFlowDB.deleteTimeFlowIS(tfis.getID());
                        }
                        updateTimeCardRelationYear(tfis, newYear);
                    }
                }
            } else {
                // With no stored cards, one card is added in the future year and the relation's
                // recent year is set to match when a relation exists.
                TimeFlowIS tfis_future = handleTimeFlowIS(pobj);
                tfis_future.getSTARTTIME().setYear(newYear);
                saveTimeFlowISObject(1, tfis_future);
                updateTimeCardRelationYear(tfis_future, tfis_future.getSTARTTIME().getYear());
                returnList.add(tfis_future);
            }

        }
        return returnList;
    }

    /**
     * 根据InfoExplorer操作，处理PIPSObject数据
     * 
     * @param insertFlag
     * @param info
     * @param enableEventType
     */
    private PIPSObject handlePIPSObject(boolean insertFlag, InfoSnippet info, String enableEventType) {
        PIPSObject pipsObject = null;
        if (info != null) {

            // Insert builds a new object whose type is the event type parsed as an integer. Update
            // loads the first stored object by isid and returns null when none exists.
            if (insertFlag) {
                pipsObject = new PIPSObject(info.getTpid(), info.getId(), Integer.parseInt(enableEventType));
            } else {
                List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
                if (pipsobjList != null && pipsobjList.size() > 0) {
                    pipsObject = pipsobjList.get(0);
                }
            }
            if (pipsObject != null) {
                MainStruct ms = info.getMainstruct();
                pipsObject.setLocaltitle(info.getLocaltitle());
                // The casts expect String, Date and Integer values in the main structure; a value
                // of another type throws ClassCastException. On update, keys that are absent keep
                // the stored values.
                if (ms.containsKey("infocat")) {
                    pipsObject.setInfocat((String) ms.get("infocat"));
                }
                if (ms.containsKey("destpersonname")) {
                    pipsObject.setDestpersonname((String) ms.get("destpersonname"));
                }
                if (ms.containsKey("labeladdress")) {
                    pipsObject.setLabeladdress((String) ms.get("labeladdress"));
                }
                // The order sets which key wins. The start time is taken from procstarttime,
                // commemortime, birthday and effecttime in turn, each present key overwriting the
                // last; the end time from procendtime, then expiretime. For example, a structure
                // with both birthday and effecttime ends with effecttime as the start.
                if (ms.containsKey("procstarttime")) {
                    pipsObject.setStarttime((Date) ms.get("procstarttime"));
                }
                if (ms.containsKey("procendtime")) {
                    pipsObject.setEndtime((Date) ms.get("procendtime"));
                }
                if (ms.containsKey("commemortime")) {
                    pipsObject.setStarttime((Date) ms.get("commemortime"));
                }
                if (ms.containsKey("birthday")) {
                    pipsObject.setStarttime((Date) ms.get("birthday"));
                }
                if (ms.containsKey("effecttime")) {
                    pipsObject.setStarttime((Date) ms.get("effecttime"));
                }
                if (ms.containsKey("expiretime")) {
                    pipsObject.setEndtime((Date) ms.get("expiretime"));
                }
                if (info.getSource() != null) {
                    InfoSource source = info.getSource();
                    pipsObject.setInfoSource(source);
                }
                if (ms.containsKey("beforetimelen")) {
                    pipsObject.setBeforetimelen((Integer) ms.get("beforetimelen"));
                }
                if (ms.containsKey("aftertimelen")) {
                    pipsObject.setAftertimelen((Integer) ms.get("aftertimelen"));
                }
                // Timer flag by type: "3" is always false; "2" is false unless an end time exists
                // and checkCanPush refuses; "1" is always true; "0" leaves the flag unchanged.
                if (enableEventType.equals("3")) {
                    pipsObject.setTimerFlag(false);
                } else if (enableEventType.equals("2")) {
                    // The expiry time is read after the main-structure fields above are copied
                    // in, so it is the new end time when one is given.
                    Date expiretime = pipsObject.getEndtime();
                    if (expiretime == null) {
                        pipsObject.setTimerFlag(false);
                    } else if (TimeFlowBusUtil.checkCanPush(pipsObject)) {
                        pipsObject.setTimerFlag(false);
                    } else {
                        pipsObject.setTimerFlag(true);
                    }
                } else if (enableEventType.equals("1")) {
                    pipsObject.setTimerFlag(true);
                }
            }
            return pipsObject;
        } else {
            return null;
        }
    }

    /**
     * 生成TimeCardRelation对象
     * 
     * @param tfis
     */
    private TimeCardRelation createTimeCardRelation(TimeFlowIS tfis) {
        // Needs the card already stored, because the main-card id is read back from the database;
        // if several stored cards are main, the last one wins. Count starts at 1 and the recent
        // year is the card's start year.
        TimeCardRelation tcRelation = new TimeCardRelation(tfis.getISID());
        List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
        if (tfisList != null && tfisList.size() > 0) {
            for (int i = 0; i < tfisList.size(); i++) {
                TimeFlowIS tfis_temp = tfisList.get(i);
                if (tfis_temp.isMainCard()) {
                    tcRelation.setTimecardid(tfis_temp.getID());
                }
            }
        }
        tcRelation.setCount(1);
        tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
        return tcRelation;
    }

    /**
     * 保存TimeCardRelation对象
     * 
     * @param tcRelation
     */
    private boolean saveTimeCardRelationObject(TimeCardRelation tcRelation) {
        return mTimeFlowDB.addTimeCardRelationObject(tcRelation);
    }

    /**
     * 更新TimeCardRelation对象
     * 
     * @param tfis
     */
    private boolean updateTimeCardRelation(TimeFlowIS tfis) {
        // Uses only the first relation for the card's snippet. It deletes that relation when the
        // card lookup returns null; otherwise it points it at the main card, sets the recent year
        // from the given card's start and writes it back.
        boolean res = false;
        List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
        TimeCardRelation tcRelation = null;
        if (tcRelations != null) {
            tcRelation = tcRelations.get(0);
            List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
            if (tfisList == null) {
                res = mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
            } else {
                for (int i = 0; i < tfisList.size(); i++) {
                    TimeFlowIS tfis_temp = tfisList.get(i);
                    if (tfis_temp.isMainCard()) {
                        tcRelation.setTimecardid(tfis_temp.getID());
                    }
                }
                tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
                res = mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
            }
        }
        return res;
    }

    /**
     * 更新TimeCardRelation对象中的年份
     * 
     * @param tfis
     * @param count
     */
    private void updateTimeCardRelationYear(TimeFlowIS tfis, int count) {
        // The count parameter actually holds a year in Date.getYear's minus-1900 form, stored as
        // the recent year. With no relation row this does nothing.
        List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
        TimeCardRelation tcRelation = null;
        if (tcRelations != null && !tcRelations.isEmpty()) {
            tcRelation = tcRelations.get(0);
            tcRelation.setRecentYear(count);
            mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
        }
    }

    /**
     * Changes the given cards in place and returns them in a new list, so the caller's snapshot
     * list reflects the changes too. Each card keeps its year and takes the object's month and
     * day, title, category and address.
     */
    private List<TimeFlowIS> updateAllTimeCard(List<TimeFlowIS> lists, PIPSObject pobj) {
        List<TimeFlowIS> newLists = new ArrayList<TimeFlowIS>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                TimeFlowIS tfis = lists.get(i);
                // getSTARTTIME returns the card's own Date, so these setters change the card
                // directly. The month is set before the day.
                tfis.getSTARTTIME().setMonth(pobj.getStarttime().getMonth());
                tfis.getSTARTTIME().setDate(pobj.getStarttime().getDate());
                tfis.setInhertitle(pobj.getInhertitle());
                tfis.setInfocat(pobj.getInfocat());
                tfis.setTITLE(pobj.getLocaltitle());
                tfis.setLabeladdress(pobj.getLabeladdress());
                if (pobj.getInfoSource() != null) {
                    // Same source rule as handleTimeFlowIS: source types 2 and 3 replace the
                    // card's id with the source id, so later saves target that id.
                    if (pobj.getInfoSource().getSrcType() == 2 || pobj.getInfoSource().getSrcType() == 3) {
                        tfis.setID(pobj.getInfoSource().getSrcId());
                    }
                    tfis.setSrcType(pobj.getInfoSource().getSrcType());
                    tfis.setSrcChannel(pobj.getInfoSource().getSrcChannel());
                    if (pobj.getInfoSource().getSrcData() != null) {
                        Map srcData = pobj.getInfoSource().getSrcData();
                        if (srcData != null && !srcData.isEmpty()) {
                            tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                        }
                    }
                }
                newLists.add(tfis);
            }
        }
        return newLists;
    }

    /**
     * 获取主卡片ID、卡片数量和最近年份
     * 
     * @param isid
     */
    private JSONObject getTimeCardSum(String isid) {
        // Returns the first relation's main card id, count and recent year. With no relation the
        // object is empty, so a caller reading "count" or "mainId" gets a JSONException.
        JSONObject returnobj = new JSONObject();
        List<TimeCardRelation> relations = mTimeFlowDB.getTimeCardRelationByISID(isid);
        if (relations != null && relations.size() > 0) {
            TimeCardRelation rel = relations.get(0);
            try {
                returnobj.put("mainId", rel.getTimecardid());
                returnobj.put("count", rel.getCount());
                returnobj.put("recentYear", rel.getRecentYear());
            } catch (JSONException ex) {
                logger.info(ex);
            }
        }
        return returnobj;
    }
}
