package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.app.timeflow.service.timer.RegisterTimer;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowCycleUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowDateUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Every field is static, so instances carry no state of their own. The listener method and the
 * private operations use the same DB proxy, sync service and module key as the public static
 * helpers.
 */
public class TimeFlowEnableConsumer implements ExplorerEnableListener {
    /**
     * Module key used in two places. Timer lookups in this class filter by it
     * (getTimerByModuleId), and saveTimeFlowISObject tags sync change records with it. Changing it
     * changes which timers these lookups find.
     */
    private static String moduleId = "a3447940-3682-1350-c354-47e751052";
    /**
     * Persistence gateway shared by every method here, for PIPS objects, time cards, notify
     * records, time-card relations and cycle records. Some methods call
     * TimeFlowDBProxy.getInstance() directly instead of using this field.
     */
    private static TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
    private final static Logger logger = OriLog.getLogger(TimeFlowEnableConsumer.class);

    private static DataSyncService syncService = DataSyncService.getInstance();

    /**
     * Entry point for enable events. The callback protocol is: callBeforeHandleEnableEvent once,
     * then exactly one callAfterHandleEnableEvent. The after call passes true on every normal
     * exit, including skipped snippets and operations that returned false. It passes false only
     * when an exception escapes after the before call was made.
     */
    @Override
    public void explorerEnableEventChanged(ExplorerEnableEvent eee, ExplorerEnableCallbackListener el) {
        // Set only after callBeforeHandleEnableEvent has run. An exception thrown before that
        // point, for example while reading the event, then produces no unmatched after callback.
        boolean handling = false;
        try {
            logger.info("TimeFlow start handle enableEvent!");
            String enableEventType = eee.getEnableEventType();
            // The mode codes match savePIPSObject and saveTimeFlowISObject: 1 add, 2 update, 3
            // delete. Any other value passes through the dispatch below without running an
            // operation, and the event is still acknowledged as handled.
            int operateFlag = eee.getData().optInt("mode");

            // Unsupported event types return before callBeforeHandleEnableEvent, so the listener
            // gets neither a before nor an after callback for them.
            if (!(enableEventType.equals("0") || enableEventType.equals("1")
                    || enableEventType.equals("3") || enableEventType.equals("2"))) {
                return;
            }

            el.callBeforeHandleEnableEvent();
            handling = true;
            boolean ret = false;
            boolean hasCurrentYearCard = false;
            String currentYearCardId = "";
            String infoId = eee.getData().optString("infoid");
            // The cards of this info item are loaded once and reused: first for the current-year
            // search, then by the update operations, which filter this same list in place, and by
            // deleteOperation.
            List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISASCByID("isid", infoId);

            // Delete runs before the snippet is fetched, so removal works even when the snippet
            // can no longer be loaded. The event type is not consulted here, and the result is not
            // reported; the after callback always says true.
            if (operateFlag == 3) {
                ret = deleteOperation(infoId, list, operateFlag);
                el.callAfterHandleEnableEvent(true);
                return;
            }

            InfoSnippet info = null;
            // Asks the bus service for the snippet without its unstructured part. Any failure is
            // only logged, leaves info null, and ends up in the null check below.
            try {
                JSONObject Info = new JSONObject();
                Info.put("isid", infoId);
                Info.put("tpid", "");
                Info.put("loadunstruc", false);
                info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
            } catch(Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
            // A snippet that cannot be loaded is acknowledged as handled, not as failed, so the
            // caller does not see an error for it.
            if (info == null) {
                el.callAfterHandleEnableEvent(true);
                return;
            }

            // Items whose full path contains any of these bracketed codes are acknowledged and
            // ignored. The [1580] code is ignored only for type "1" events. Note that
            // isContainBirthday also tests [1580], against a card's infocat.
            String nodeid = info.getFullpathList();
            if (nodeid.contains("[2008]") || nodeid.contains("[2010]") || nodeid.contains("[2014]")
                    || nodeid.contains("[2016]") || nodeid.contains("[2023]")
                    || (nodeid.contains("[1580]") && enableEventType.equals("1"))) {
                el.callAfterHandleEnableEvent(true);
                return;
            }

            // 查找当年的时间卡蹭
            if (list != null && list.size() > 0) {
                // Years are put on one scale before comparing. Example: a card starting on a 2024
                // Gregorian date gives getYear() = 124, and a lunar year of 2024 minus 1900 also
                // gives 124. Lunar years are used only when the card's calendar type is "1".
                for (int i = 0; i < list.size(); i++) {
                    TimeFlowIS tfis = list.get(i);
                    int recentYear = 0;
                    int currYear = 0;
                    if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())) {
                        recentYear = ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME())-1900;
                        currYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
                    } else {
                        recentYear = tfis.getSTARTTIME().getYear();
                        currYear = new Date().getYear();
                    }

                    // When several cards fall in the current year, the last one in list order
                    // wins. batchHandleTimeFlowISObject later deletes the card with this ID when
                    // it moves a main card into the current year.
                    if (recentYear == currYear) {
                        hasCurrentYearCard = true;
                        currentYearCardId = tfis.getID();
                    }
                }
            }

            // An update carrying type "0" gets its real type from the fields in the snippet's main
            // struct. If none of those fields are present, it stays "0", no branch below matches,
            // and nothing is written.
            if (enableEventType.equals("0") && operateFlag == 2) {
                enableEventType = updateUnenableOperation(info);
            }

            // Dispatch by type and mode. The add operations build a new PIPSObject. The update
            // operations edit the stored one that has the same type, and do nothing useful if none
            // exists.
            if (enableEventType.equals("1")) {
                if (operateFlag == 1) {
                    ret = addMemorialOperation(operateFlag, info, enableEventType);
                } else if (operateFlag == 2) {
                    ret = updateMemorialOperation(operateFlag, info, infoId, enableEventType, list, hasCurrentYearCard, currentYearCardId);
                }
            } else if (enableEventType.equals("2")) {
                if (operateFlag == 1) {
                    ret = addValidOperation(info, enableEventType, operateFlag);
                } else if (operateFlag == 2) {
                    ret = updateValidOperation(info, enableEventType, operateFlag, list);
                }
            } else if (enableEventType.equals("3")) {
                if (operateFlag == 1) {
                    ret = addCycleProcessOperation(info, enableEventType, operateFlag);
                } else if (operateFlag == 2) {
                    ret = updateCycleProcessOperation(info, enableEventType, operateFlag);
                }
            }
            // Reached whatever the operations returned; ret does not affect the callback.
            el.callAfterHandleEnableEvent(true);
        } catch (Exception ex) {
            // Exceptions are logged, not rethrown, so a failure never reaches the event source
            // except through the false callback.
            logger.error(OriLog.logStack(ex));
            if (handling) {
                el.callAfterHandleEnableEvent(false);
            }
        }
    }

    /**
     * Maps the mode onto the proxy and returns its string result. Add and update return the stored
     * ID; callers treat "" as failure. Remove uses only the object's ID. Any other flag returns ""
     * without touching the store.
     */
    public static String savePIPSObject(int operateFlag, PIPSObject pobj) {
        if (operateFlag == 1) {
            return TimeFlowDBProxy.getInstance().addPIPSObject(pobj);
        } else if (operateFlag == 2) {
            return TimeFlowDBProxy.getInstance().updatePIPSObject(pobj);
        } else if (operateFlag == 3) {
            return TimeFlowDBProxy.getInstance().removePIPSObject(pobj.getID());
        }
        return "";
    }

    public static boolean saveTimeFlowISObject(int opt, TimeFlowIS tfisobj, boolean notify) {
        boolean isTodo = TimeFlowBusUtil.isTodo(tfisobj.getInfocat());
        boolean flag = false;
        if (opt == 1) {
            // On add, the ID from the proxy is written back into the card even when it is "", so
            // callers can read the stored ID from the object. flag stays false for "".
            String timeflowId = mTimeFlowDB.addTimeFlowIS(tfisobj, notify);
            if (!"".equals(timeflowId)) flag = true;
            tfisobj.setID(timeflowId);
            // && binds tighter than ||, so the condition reads: a type 1 card that is the main
            // card, or any type 3 card. Vice cards of type 1 are never recorded as sync changes.
            if (isTodo && flag && (tfisobj.getTYPE() == 1 && tfisobj.isMainCard() || tfisobj.getTYPE() == 3)) { // 记录待办的同步变更
                syncService.recordUpdate(moduleId, 1, timeflowId, "1");
            }
        } else if (opt == 2) {
            flag = mTimeFlowDB.updateTimeFlowIS(tfisobj, notify);
            if (isTodo && flag && (tfisobj.getTYPE() == 1 && tfisobj.isMainCard() || tfisobj.getTYPE() == 3)) { // 记录待办的同步变更
                syncService.recordUpdate(moduleId, 2, tfisobj.getID(), "1");
            }
        } else if (opt == 3) {
            // Delete needs only the ID, but the type and main-card flag of the passed card still
            // decide whether a sync delete is recorded.
            flag = mTimeFlowDB.deleteTimeFlowIS(tfisobj.getID(), notify);
            if (isTodo && flag && (tfisobj.getTYPE() == 1 && tfisobj.isMainCard() || tfisobj.getTYPE() == 3)) { // 记录待办的同步变更
                syncService.recordUpdate(moduleId, 3, tfisobj.getID(), "1");
            }
        }

        return flag;
    }

    /**
     * Builds an unsaved card from a PIPSObject: times, titles, category and label copied over,
     * plus source fields taken from its InfoSource. The ID stays unset unless the source supplies
     * one. Callers then adjust times, the ID or the main-card flag before saving.
     */
    public static TimeFlowIS handleTimeFlowIS(PIPSObject pobj) {
        TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(), pobj.getISID(), pobj.getType(), pobj
                .getStarttime(), pobj.getEndtime());
        tfis.setInhertitle(pobj.getInhertitle());
        tfis.setInfocat(pobj.getInfocat());
        tfis.setTITLE(pobj.getLocaltitle());
        tfis.setLabeladdress(pobj.getLabeladdress());
        if (pobj.getInfoSource() != null) {
            
        	int srcType = pobj.getInfoSource().getSrcType();
        	String srcChannel = pobj.getInfoSource().getSrcChannel();
        	String source = pobj.getSource();
        	
       	    // For source types 2 and 3, the card takes the source's own ID instead of one from the
       	    // proxy. Two cards built from the same PIPSObject therefore share this ID until a
       	    // caller overrides it.
       	    if (srcType == 2 
       	    		|| srcType == 3) { // 沿用来源ID
       	    	tfis.setID(pobj.getInfoSource().getSrcId());
       	    }
       	    if (source == null || source.isEmpty()) {
       	    	source = "0";
       	    }
        	tfis.setSource(source);
        	tfis.setSrcType(srcType);
            tfis.setSrcChannel(srcChannel);

            // The calendar type falls back to "0" when there is no source data, when it is empty,
            // or when it has no "calendartype" entry. Only "1" switches the year logic elsewhere
            // to lunar years.
            if (pobj.getInfoSource().getSrcData() != null) {
                Map srcData = pobj.getInfoSource().getSrcData();
                if (srcData == null || srcData.isEmpty()) {
                    tfis.setCalendarType("0");
                } else {
                    // isPastAnchor is read through toString, so both a Boolean and the text "true"
                    // give true. Any other value gives false.
                    if (srcData.containsKey("isPastAnchor")){
                        tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                    }
                    else{
                        tfis.setPastAnchor(false);
                    }
                    if (srcData.get("calendartype") != null) {
                        tfis.setCalendarType((String)srcData.get("calendartype"));
                    } else {
                        tfis.setCalendarType("0");
                    }
                }
            } else {
                tfis.setCalendarType("0");
            }
        } else {
        	tfis.setSource("0");
            tfis.setCalendarType("0");
        }
        return tfis;
    }

    /**
     * Builds a type 2 reminder at 08:00:00 on the card's start date, used when no lead time is set
     * for birthday-style categories. With no start time, an empty record with no fields set is
     * returned.
     */
    public static NotifyRecord createBirthDayNotifyRecord(TimeFlowIS tfis, PIPSObject pips)  {
        NotifyRecord record = new NotifyRecord();
        if (tfis.getStarttime() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(tfis.getStarttime());
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
            Date notifyTime = cal.getTime();
            record.setStime(notifyTime);
            record.setEtime(notifyTime);
            record.setPipsID(pips.getID());
            record.setISID(tfis.getISID());
            record.setNotified(false);
            record.setType(2);
        }
        return record;
    }

    /**
     * Builds a reminder window next to the card's start (isBefore, type 0) or end (type 1).
     * Example: start 10:00 and timelen 30 give 09:30 to 10:00. timelen 0 gives a one-minute
     * window, 10:00 to 10:01. The card must have the chosen time set.
     */
    public static NotifyRecord createNotifyRecord(int timelen, TimeFlowIS tfis, PIPSObject pips, boolean isBefore) {
        NotifyRecord notifyRecord = new NotifyRecord();
        if (isBefore) {
            Date stime = tfis.getSTARTTIME();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            // A zero lead would give an empty window, so the window is stretched one minute
            // forward from the event time.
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
        notifyRecord.setPipsID(pips.getID());
        return notifyRecord;
    }

    /**
     * 1 insert, 2 update and 3 delete go to the proxy. Any other code returns false without a
     * write. Delete uses only the record's ID.
     */
    public static boolean saveNotifyRecordObject(int opt, NotifyRecord record) {
        if (opt == 1) { // insert
            return mTimeFlowDB.addNotifyRecord(record);
        }

        if (opt == 2) { // update
            return mTimeFlowDB.updateNotifyRecord(record);
        }

        if (opt == 3) { // delete
            return mTimeFlowDB.removeNotifyRecordByID(record.getID());
        }

        return false;
    }

    /**
     * Updates the cards of a yearly item after its date changed and returns the cards that stay
     * (or were created), so the caller can make reminders for them. The result depends on whether
     * the new date's year is after the current year. Cards are handled in list order, and that
     * order decides which card survives as the current-year card.
     */
    public static List<TimeFlowIS> batchHandleTimeFlowISObject(List<TimeFlowIS> lists,
                                                        PIPSObject pobj, boolean hasCurrentYearCard, String currentYearCardId) {
        List<TimeFlowIS> returnList = new ArrayList<TimeFlowIS>();
        Date newdate = pobj.getStarttime();
        boolean calendartype = false;
        int newYear;
        int currYear;
        // The lunar calendar is used only when the PIPSObject's source data says "1". Both years
        // are then lunar years minus 1900, so they can be compared with Date.getYear values.
        if (pobj.getInfoSource() != null
                && pobj.getInfoSource().getSrcData() != null 
                && pobj.getInfoSource().getSrcData().get("calendartype") != null
                && pobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
            calendartype = true;
            newYear = ChineseCalendarUtils.getLunarYear(pobj
                    .getStarttime()) - 1900;
            currYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
        } else {
            calendartype = false;
            newYear = pobj.getStarttime().getYear();
            currYear = new Date().getYear();
        }

        // Every card first takes the new month and day and the new titles and source fields. The
        // year logic below therefore only has to move cards between years.
        List<TimeFlowIS> newlists = updateAllTimeCard(lists, pobj);

        // Becomes true once a future main card has been moved into the current year. From then on,
        // the remaining current-year cards in the list are deleted as duplicates.
        boolean hasGenerateCurrYearCard = false;
        // Case one: the new date is this year or earlier. Past-year cards are kept, current-year
        // cards are updated, and future-year cards are pulled back to this year.
        if (newYear <= currYear) { // 新时间不晚于当年
            if (newlists != null && newlists.size() > 0) {
                for (int i = 0; i < newlists.size(); i++) {
                    TimeFlowIS tfis = newlists.get(i);
                    int year;
                    if (calendartype) {
                        year = ChineseCalendarUtils.getLunarYear(tfis
                                .getSTARTTIME()) - 1900;
                    } else {
                        year = tfis.getSTARTTIME().getYear();
                    }
                    if (year < currYear) {// 卡蹭年份早于当年，直接更新
                        saveTimeFlowISObject(2, tfis, true);
                        returnList.add(tfis);
                    } else if (year == currYear) {// 卡蹭年份是当年，则更新
                        if (hasGenerateCurrYearCard) {// 如果已经生成当下时间的时间卡蹭，则删除冗余卡蹭
                            TimeFlowDBProxy.getInstance().deleteTimeFlowIS(tfis.getID(), true);
                        } else {
                            saveTimeFlowISObject(2, tfis, true);
                            returnList.add(tfis);
                        }
                    } else {// 卡蹭年份晚于当年：主卡移到当年，其余删除
                        if (tfis.isMainCard()) {
                            if (calendartype) {
                                tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis.getSTARTTIME(),
                                        801, currYear + 1900));
                            } else {
                                // Date.setYear takes the year minus 1900, the same scale as
                                // currYear, so no offset is added here.
                                tfis.getSTARTTIME().setYear(currYear);
                            }
                            saveTimeFlowISObject(2, tfis, true);
                            // 删除已存在的当年卡蹭
                            if (hasCurrentYearCard) {
                                TimeFlowDBProxy.getInstance().deleteTimeFlowIS(currentYearCardId, true);
                            }
                            hasGenerateCurrYearCard = true;
                            returnList.add(tfis);
                        } else {
                            TimeFlowDBProxy.getInstance().deleteTimeFlowIS(tfis.getID(), true); // 如果不是主卡，则删除
                        }
                        // Runs for both main and non-main cards. The relation's recent year
                        // becomes the current year even when the card was deleted.
                        updateTimeCardRelationYear(tfis, currYear);
                    }
                }
            } else { // 如果没有，则新建一张当前时间的卡蹭
                // With no cards, a new main card is made from the PIPSObject, set to the current
                // year, and saved. Its relation year is read back from the adjusted start time.
                TimeFlowIS tfis_curr = TimeFlowEnableConsumer
                        .handleTimeFlowIS(pobj);
                if (calendartype) {
                    tfis_curr.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis_curr.getSTARTTIME(),
                            801, currYear + 1900));
                } else {
                    tfis_curr.getSTARTTIME().setYear(currYear);
                }
                tfis_curr.setMainCard(true);
                saveTimeFlowISObject(1, tfis_curr, true);
                int tmpYear = 0;
                if (calendartype) {
                    tmpYear = ChineseCalendarUtils.getLunarYear(
                            tfis_curr.getSTARTTIME()) - 1900;
                } else {
                    tmpYear = tfis_curr.getSTARTTIME().getYear();
                }
                updateTimeCardRelationYear(tfis_curr, tmpYear);
                returnList.add(tfis_curr);
            }
        } else { // 如果创建的卡蹭的时间是当下之后的时间
            // Case two: the new date is in a later year. The card for that year must become the
            // main card, and cards for the current year or earlier stay behind as vice cards.
            if (newlists != null && newlists.size() > 0) {
                for (int i = 0; i < newlists.size(); i++) {
                    TimeFlowIS tfis = newlists.get(i);
                    int year = 0;
                    if (calendartype) {
                        year = ChineseCalendarUtils.getLunarYear(
                                tfis.getSTARTTIME()) - 1900;
                    } else {
                        year = tfis.getSTARTTIME().getYear();
                    }
                    // A past or current main card is split. The stored main row keeps its ID but
                    // is overwritten with the new PIPS data, and the old card is reinserted under
                    // a vice ID.
                    if (year <= currYear) {// 主卡转为副卡，并按新时间生成主卡
                        if (tfis.isMainCard()) {
                            try {
                                JSONObject jsobj = TimeFlowEnableConsumer
                                        .getTimeCardSum(tfis);
                                TimeFlowIS newIS = TimeFlowEnableConsumer
                                        .handleTimeFlowIS(pobj);
                                // The vice ID is the relation's main ID plus the count padded to
                                // six digits. Example: main ID "M" and count 3 give "M000003".
                                // createViceCardId builds the same form.
                                DecimalFormat df = new DecimalFormat("000000");
                                int count = jsobj.getInt("count");// 主卡已有的次数
                                String count_curr = df.format(count);// 转化成字符串
                                String mainId = jsobj.getString("mainId");// 拿到对应的主卡ID
                                // The swap must happen before either save. The update goes to the
                                // existing main row, and the insert creates the vice row with the
                                // new ID.
                                newIS.setID(tfis.getID());
                                tfis.setID(mainId + count_curr);// 将传入的数据更新为副卡
                                tfis.setMainCard(false);
                                newIS.setMainCard(true);
                                saveTimeFlowISObject(2, newIS, true);
                                saveTimeFlowISObject(1, tfis, true);
                                int tmpYear = 0;
                                if (calendartype) {
                                    tmpYear = ChineseCalendarUtils
                                            .getLunarYear(
                                                    newIS.getSTARTTIME()) - 1900;
                                } else {
                                    tmpYear = newIS.getSTARTTIME().getYear();
                                }
                                updateTimeCardRelationYear(newIS, tmpYear);
                                // Both cards are returned, so the caller makes reminders for the
                                // old date, now a vice card, and for the new main card.
                                returnList.add(tfis);// 返回旧的主卡，因为被更新成副卡了
                                returnList.add(newIS);
                            } catch (JSONException ex) {
                                // If the relation data cannot be read, this main card is logged
                                // and left unchanged, and nothing is added to the result for it.
                                logger.info(OriLog.logStack(ex));
                            }
                        } else {
                            saveTimeFlowISObject(2, tfis, true);
                            returnList.add(tfis);
                        }
                    } else {
                        // Future-year cards: the main card moves to the new date's year and other
                        // cards are deleted. The relation records the new year in either case.
                        if (tfis.isMainCard()) {// 卡蹭年份晚于当年，主卡移到新时间的年份
                            if (calendartype) {
                                tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(
                                        tfis.getSTARTTIME(),
                                        801, newYear + 1900));
                            } else {
                                tfis.getSTARTTIME().setYear(newYear);
                            }
                            saveTimeFlowISObject(2, tfis, true);
                            returnList.add(tfis);
                        } else {
                            TimeFlowDBProxy.getInstance().deleteTimeFlowIS(tfis.getID(), true);
                        }
                        updateTimeCardRelationYear(tfis, newYear);
                    }
                }
            } else {
                // With no cards, one main card is created in the new date's future year and its
                // relation year is stored from its start time.
                TimeFlowIS tfis_future = TimeFlowEnableConsumer
                        .handleTimeFlowIS(pobj);
                if (calendartype) {
                    tfis_future.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(
                            tfis_future
                                    .getSTARTTIME(),
                            801,
                            newYear + 1900));
                } else {
                    tfis_future.getSTARTTIME().setYear(newYear);
                }
                saveTimeFlowISObject(1, tfis_future, true);
                int tmpYear = 0;
                if (calendartype) {
                    tmpYear = ChineseCalendarUtils
                            .getLunarYear(
                                    tfis_future.getSTARTTIME()) - 1900;
                } else {
                    tmpYear = tfis_future
                            .getSTARTTIME().getYear();
                }
                updateTimeCardRelationYear(tfis_future, tmpYear);
                returnList.add(tfis_future);
            }
        }
        return returnList;
    }

    /**
     * Builds (insertFlag) or loads and refreshes the PIPSObject for a snippet, using the fields of
     * the snippet's main struct. It returns null when there is no snippet, or, on update, when no
     * stored object of that type exists for the item. Every caller skips its work on null.
     */
    public static PIPSObject handlePIPSObject(boolean insertFlag, InfoSnippet info, String enableEventType) {
        PIPSObject pipsObject = null;
        if (info != null) {
            if (insertFlag) {
                // The type is the numeric event type, so a non-numeric type would throw here. Only
                // "1" to "3" reach this point.
                pipsObject = new PIPSObject(info.getTpid(), info.getId(), Integer.parseInt(enableEventType));
            } else {
                // When several stored objects share the item ID, the first whose type equals the
                // event type is chosen. Objects of other types belonging to the same item are left
                // alone.
                List<PIPSObject> pipsobjList = TimeFlowDBProxy.getInstance().getPIPSObjectByKeySet("isid", info.getId());
                if (pipsobjList != null && pipsobjList.size() > 0) {
                    for(PIPSObject pips : pipsobjList) {
                        if(pips.getType() == Integer.valueOf(enableEventType)) {
                            pipsObject = pips;
                            break;
                        }
                    }
                }
            }

            if (pipsObject != null) {
                MainStruct ms = info.getMainstruct();
                pipsObject.setLocaltitle(info.getLocaltitle());
                if (ms.containsKey("infocat")) pipsObject.setInfocat((String) ms.get("infocat"));
                if (ms.containsKey("destpersonname")) pipsObject.setDestpersonname((String) ms.get("destpersonname"));
                if (ms.containsKey("labeladdress")) pipsObject.setLabeladdress((String)ms.get("labeladdress"));

                // Each type reads its own time fields. A missing key leaves the value the object
                // already had, which on update is the stored time.
                if (enableEventType.equals("3")) {
                    if (ms.containsKey("procstarttime")) pipsObject.setStarttime((Date)ms.get("procstarttime"));
                    if (ms.containsKey("procendtime")) pipsObject.setEndtime((Date)ms.get("procendtime"));
                } else if (enableEventType.equals("1")) {
                    if (ms.containsKey("commemortime")) pipsObject.setStarttime((Date)ms.get("commemortime"));
                    // When both keys are present, the birthday overwrites the commemoration time
                    // because it is set second.
                    if (ms.containsKey("birthday")) pipsObject.setStarttime((Date)ms.get("birthday"));
                } else if (enableEventType.equals("2")) {
                    if (ms.containsKey("effecttime")) pipsObject.setStarttime((Date)ms.get("effecttime"));
                    if (ms.containsKey("expiretime")) pipsObject.setEndtime((Date)ms.get("expiretime"));
                }

                // Source status rules: type 3 and the listed channel give "1"; type 2 keeps a
                // local status if set, otherwise it uses the cached remote status for the source
                // ID, defaulting to "0"; anything else gives "0". With no snippet source, an empty
                // InfoSource is attached and the status is left as it was.
                if(info.getSource() == null) {
                	pipsObject.setInfoSource(new InfoSource());
                } else {
                	InfoSource infoSource = info.getSource();
                	pipsObject.setInfoSource(infoSource);
                	
                	int srcType = infoSource.getSrcType();
                	String srcChannel = infoSource.getSrcChannel();
                	
                	if(srcType == 3) {
                		pipsObject.setSource("1");
                	} else if(srcType == 2) {
                		String localSource = pipsObject.getSource(); // 本地的同步状态
                		if(localSource == null || localSource.isEmpty()) {
                			String source = (String)DataSyncCache.getSourceCache().get(infoSource.getSrcId()); // 远程的同步状态
                			if(source == null || source.isEmpty()) {
                				source = "0";
                			}
                			pipsObject.setSource(source);
                		}
                		
                	} else if(srcChannel != null && srcChannel.equals("OriChannel")) {
                		pipsObject.setSource("1");
                		
                	} else {
                		pipsObject.setSource("0");
                	}
                }

                // Lead and lag times are cast straight to Integer. A value of another type in the
                // main struct throws ClassCastException, which reaches the listener's catch.
                if(ms.containsKey("beforetimelen")) pipsObject.setBeforetimelen((Integer) ms.get("beforetimelen"));
                if(ms.containsKey("aftertimelen")) pipsObject.setAftertimelen((Integer) ms.get("aftertimelen"));
                // A calendar type is always written into the source data ("0" when absent).
                // handleTimeFlowIS and the year logic can therefore rely on the key being present.
                if (ms.get("calendartype") != null) {
                    if (pipsObject.getInfoSource().getSrcData() == null)
                        pipsObject.getInfoSource().setSrcData(new HashMap());
                    pipsObject.getInfoSource().getSrcData().put("calendartype", ms.get("calendartype"));
                } else {
                    if (pipsObject.getInfoSource().getSrcData() == null)
                        pipsObject.getInfoSource().setSrcData(new HashMap());
                    pipsObject.getInfoSource().getSrcData().put("calendartype", "0");
                }

                // 周期信息存入infosrc.srcdata
                if(ms.containsKey("cycle_type")) {
                    if (pipsObject.getInfoSource().getSrcData() == null) {
                        pipsObject.getInfoSource().setSrcData(new HashMap());
                    }
                    // The cycle fields are copied under new keys (cycletype, cycleendtime,
                    // cycleunit, cyclefrequency), which fillTimeFlowIS and calculateUpdateLevel
                    // read back. A blank cycle type copies nothing, and that item counts as
                    // non-repeating.
                    String cycle_type = (String) ms.get("cycle_type");
                    if(cycle_type != null && !cycle_type.trim().isEmpty()) {
                        pipsObject.getInfoSource().getSrcData().put("cycletype", cycle_type);
                        pipsObject.getInfoSource().getSrcData().put("cycleendtime", ms.get("cycle_endtime"));
                        if(ms.containsKey("cycle_unit")) {
                            pipsObject.getInfoSource().getSrcData().put("cycleunit", ms.get("cycle_unit"));
                        }
                        if(ms.containsKey("cycle_frequency")) {
                            pipsObject.getInfoSource().getSrcData().put("cyclefrequency", ms.get("cycle_frequency"));
                        }
                    }
                }

                // The timer flag decides whether deleteOperation looks for timers to remove. Type
                // 3 never uses it; type 1 always does; type 2 does only when an expiry exists that
                // checkCanPush does not yet allow as a card.
                if (enableEventType.equals("3")) {
                    pipsObject.setTimerFlag(false);
                } else if (enableEventType.equals("2")) {
                    Date expiretime = pipsObject.getEndtime();
                    if (expiretime == null) { // 没有过期时间
                        pipsObject.setTimerFlag(false);
                    } else { // 有过期时间
                        if (TimeFlowBusUtil.checkCanPush(pipsObject)) {
                            pipsObject.setTimerFlag(false);
                        } else {
                            pipsObject.setTimerFlag(true);
                        }
                    }
                } else if (enableEventType.equals("1")) {
                    pipsObject.setTimerFlag(true);
                }
            }
        } else {
            return null;
        }
        return pipsObject;
    }

    /**
     * Records how many vice cards a cycle has and the start of the last one. Callers pass the main
     * card, so timecardid points at the main card.
     */
    public static CycleRecord createCycleRecord(TimeFlowIS tfis, int count, Date time) {
        CycleRecord tcRelation = new CycleRecord(tfis.getISID());
        tcRelation.setCount(count);
        tcRelation.setRecentTime(time);
        tcRelation.setTimecardid(tfis.getID());
        return tcRelation;
    }

    /**
     * Builds a fresh relation with count 1. It points at the first stored card of this item that
     * has the same type, and its recent year comes from the card's start. If no card is stored
     * yet, the relation has no card ID.
     */
    public static TimeCardRelation createTimeCardRelation(TimeFlowIS tfis) {
        TimeCardRelation tcRelation = new TimeCardRelation(tfis.getISID());
        List<TimeFlowIS> tfisList = TimeFlowDBProxy.getInstance().getTimeFlowISByISID(tfis.getISID());
        if (tfisList != null) {
            // Entries are removed while looping, so i is stepped back to avoid skipping the
            // element that moves into the freed slot.
            for (int i = 0; i < tfisList.size(); i++) {
                if (tfisList.get(i).getTYPE() != tfis.getType()) {
                    tfisList.remove(i);
                    i--;
                }
            }
        }
        if (tfisList != null && tfisList.size() > 0) {
            tcRelation.setTimecardid(tfisList.get(0).getID());
        }
        tcRelation.setCount(1);
        // Any calendar type other than "0" uses the lunar year here, while most other methods in
        // this class switch to lunar years only for "1".
        if (tfis.getCalendarType() != null && !tfis.getCalendarType().equals("0")) {
            tcRelation.setRecentYear(ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900);
        } else {
            tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
        }
        return tcRelation;
    }

    public static boolean saveTimeCardRelationObject(TimeCardRelation tcRelation) {
        boolean flag = TimeFlowDBProxy.getInstance().addTimeCardRelationObject(tcRelation);
        return flag;
    }

    public static boolean saveCycleRecordObject(CycleRecord tcRelation) {
        boolean flag = mTimeFlowDB.addCycleRecordObject(tcRelation);
        return flag;
    }

    /**
     * Points the item's first relation at whichever card is currently main (the last main card in
     * list order wins) and refreshes its recent year. If the item has no cards left, the relation
     * is deleted instead.
     */
    private boolean updateTimeCardRelation(TimeFlowIS tfis) {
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
                if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())) {
                    tcRelation.setRecentYear(ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900);
                } else {
                    tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
                }
                res = mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
            }
        }
        return res;
    }

    /**
     * Same pattern as updateTimeCardRelation but for cycle records. The recent time becomes the
     * card's start time for both calendar types, and the record is deleted when no cards remain.
     */
    private boolean updateCycleRecord(TimeFlowIS tfis) {
        boolean res = false;
        List<CycleRecord> tcRelations = mTimeFlowDB.getCycleRecordByISID(tfis.getISID());
        CycleRecord tcRelation = null;
        if (tcRelations != null) {
            tcRelation = tcRelations.get(0);
            List<TimeFlowIS> tfisList = mTimeFlowDB
                    .getTimeFlowISByISID(tfis.getISID());
            if (tfisList == null) {
                res = mTimeFlowDB.delCycleRecordObject(tcRelation.getID());
            } else {
                for (int i = 0; i < tfisList.size(); i++) {
                    TimeFlowIS tfis_temp = tfisList.get(i);
                    if (tfis_temp.isMainCard()) {
                        tcRelation.setTimecardid(tfis_temp.getID());
                    }
                }
                if (tfis.getCalendarType() != null
                        && "1"
                        .equals(tfis.getCalendarType())) {
                    tcRelation.setRecentTime(tfis.getSTARTTIME());
                } else {
                    tcRelation.setRecentTime(tfis.getSTARTTIME());
                }
                res = mTimeFlowDB.updateCycleRecordObject(tcRelation);
            }
        }
        return res;
    }

    /**
     * Sets the recent year of the item's relation to count, a year on the getYear scale despite
     * its name. If no relation exists and the card has a start time, a new relation is created
     * with count 1 instead.
     */
    private static void updateTimeCardRelationYear(TimeFlowIS tfis, int count) {
        List<TimeCardRelation> tcRelations = (TimeFlowDBProxy.getInstance()).getTimeCardRelationByISID(tfis.getISID());
        TimeCardRelation tcRelation = null;
        if (tcRelations != null && !tcRelations.isEmpty()) {
            // 有多条关系时取类型一致的那条
            tcRelation = tcRelations.get(0);
            // Several relations can exist for one item. The one whose linked card has the same
            // type as this card is preferred, and the first relation is the fallback.
            if (tcRelations.size() > 1) {
                for (TimeCardRelation rel : tcRelations) {
                    List<TimeFlowIS> timecards = (TimeFlowDBProxy
                            .getInstance()).getTimeFlowISByID(rel.getTimecardid());
                    if (timecards != null && !timecards.isEmpty()) {
                        // 检查该安排所对应的timecard是否是同条件的timecard
                        if (timecards.get(0).getType() == tfis.getType()) {
                            tcRelation = rel;
                            break;
                        }
                    }
                }
            }

            tcRelation.setRecentYear(count);
            (TimeFlowDBProxy.getInstance()).updateTimeCardRelationObject(tcRelation);
        }else if(tfis.getSTARTTIME() != null){
            TimeCardRelation tfRelation = createTimeCardRelation(tfis);
            saveTimeCardRelationObject(tfRelation);
        }
    }

    /**
     * Copies the new date's month and day and the PIPS attributes onto each existing card while
     * keeping each card's own year. The same card objects are returned in a new list, so the
     * caller's list now holds the changed objects too.
     */
    private static List<TimeFlowIS> updateAllTimeCard(List<TimeFlowIS> lists,
                                               PIPSObject pobj) {
        List<TimeFlowIS> newLists = new ArrayList<TimeFlowIS>();
        if (lists != null && lists.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pobj.getStarttime());
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);

            for (int i = 0; i < lists.size(); i++) {
                TimeFlowIS tfis = lists.get(i);
                // Lunar cards are converted through ChineseCalendarUtils, and the year is taken
                // from the card's previous start (tmp), so each card stays in its own lunar year.
                if (pobj.getInfoSource() != null
                        && pobj.getInfoSource().getSrcData() != null 
                        && pobj.getInfoSource().getSrcData().get("calendartype") != null
                        && pobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
                    Date tmp = tfis.getSTARTTIME();
                    tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(
                            pobj.getStarttime(), 802, ChineseCalendarUtils
                                    .getLunarMonth(pobj.getStarttime())));
                    tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(
                            pobj.getStarttime(), 803,
                            ChineseCalendarUtils.getLunarDay(pobj.getStarttime())));
                    tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(
                            pobj.getStarttime(), 801,
                            ChineseCalendarUtils.getLunarYear(tmp)));
                } else {
                    // 沿用新的月日，日数超出当月时取月末
                    calendar.setTime(tfis.getSTARTTIME());
                    // The day is set to 1 before the month changes. Otherwise a card on the 31st
                    // moved into a shorter month would roll over into the following month under
                    // Calendar's lenient handling.
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.MONTH, month);
                    // A day that does not exist in the target year is clamped to the month's last
                    // day. Example: new date 29 Feb 2024 and a card in 2023 give 28 Feb 2023.
                    if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) < date) {
                        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    } else {
                        calendar.set(Calendar.DATE, date);
                    }
                    tfis.setSTARTTIME(calendar.getTime());
                }
                tfis.setInhertitle(pobj.getInhertitle());
                tfis.setInfocat(pobj.getInfocat());
                tfis.setTITLE(pobj.getLocaltitle());
                tfis.setLabeladdress(pobj.getLabeladdress());
                
                if (pobj.getInfoSource() != null) {
                	
                	int srcType = pobj.getInfoSource().getSrcType();
                	String srcChannel = pobj.getInfoSource().getSrcChannel();
                	String source = pobj.getSource();
                	
               	    // Source types 2 and 3 give every card the source's ID, as handleTimeFlowIS
               	    // does. The caller saves these cards by ID, so they then address the same
               	    // stored card.
               	    if (srcType == 2 
               	    		|| srcType == 3) { // 沿用来源ID
               	    	tfis.setID(pobj.getInfoSource().getSrcId());
               	    }
               	    if (source == null || source.isEmpty()) {
               	    	source = "0";
               	    }
                	tfis.setSource(source);
               		tfis.setSrcType(srcType);
               		tfis.setSrcChannel(srcChannel);
               		
                    if (pobj.getInfoSource().getSrcData() != null) {
                        Map srcData = pobj.getInfoSource().getSrcData();
                        if (srcData == null || srcData.isEmpty()) {
                            tfis.setCalendarType("0");
                        } else {
                            if (srcData.containsKey("isPastAnchor")){
                                tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                            }
                            else{
                                tfis.setPastAnchor(false);
                            }
                            if (srcData.get("calendartype") != null) {
                                tfis.setCalendarType((String)srcData.get("calendartype"));
                            } else {
                                tfis.setCalendarType("0");
                            }
                        }
                    } else {
                        tfis.setCalendarType("0");
                    }
                } else {
                	tfis.setSource("0");
                    tfis.setCalendarType("0");
                }
                newLists.add(tfis);
            }
        }
        return newLists;
    }

    /**
     * Returns the main card ID, vice count and recent year from the item's relation whose card
     * type matches. With no relation, the JSON object is empty, and the caller's JSON reads fail
     * into its JSONException handler.
     */
    private static JSONObject getTimeCardSum(TimeFlowIS tfis) {
        JSONObject returnobj = new JSONObject();
        List<TimeCardRelation> relations = (TimeFlowDBProxy.getInstance()).getTimeCardRelationByISID(tfis.getISID());
        if (relations != null && !relations.isEmpty()) {
            TimeCardRelation rel = relations.get(0);
            if (relations.size() > 1) {
                for (TimeCardRelation rela : relations) {
                    List<TimeFlowIS> timecards = (TimeFlowDBProxy.getInstance())
                            .getTimeFlowISByID(rela.getTimecardid());
                    if (timecards != null && !timecards.isEmpty()) {
                        // 检查该安排所对应的timecard是否是同条件的timecard
                        if (timecards.get(0).getType() == tfis.getType()) {
                            rel = rela;
                            break;
                        }
                    }
                }
            }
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

    /**
     * Removes everything stored for an item: matching timers, the first PIPSObject, the first
     * relation, all cycle records, and then all cards and notify records by item ID. The returned
     * flag reflects the last step that set it, which is the first card's delete when cards exist.
     */
    private boolean deleteOperation(String infoId, List<TimeFlowIS> list, int operateFlag) {
        boolean result = false;

        List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", infoId);
        if (pipsobjList != null && pipsobjList.size() > 0) {

            PIPSObject delobj = pipsobjList.get(0);
            // Timers are looked for only when the stored object's timer flag says one may have
            // been registered.
            if (delobj.isTimerFlag()) {
                List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
                if (timers != null && timers.size() > 0) {
                    for (int i = 0; i < timers.size(); i++) {
                        Timer timer = timers.get(i);
                        String content = timer.getContent();
                        // Timer content is parsed as text: the part after the first colon with
                        // quotes and closing braces stripped. Example: {"k":"abc"} gives abc,
                        // which is compared with the PIPS ID. The same parsing is repeated in the
                        // update operations.
                        content = content.split(":")[1];
                        content = content.replace("\"", "");
                        content = content.replace("}", "");
                        if (content.equals(delobj.getID())) {
                            result = TimerService.getInstance().removeTimer(timer.getId());
                        }
                    }
                }
            }
            // Only the first stored PIPSObject of the item is removed, whatever its type.
            savePIPSObject(operateFlag, pipsobjList.get(0));
        }

        // The relation and cycle records are found through the item ID of the first card, so
        // nothing beyond the PIPSObject is cleaned up when the item has no cards.
        if (list != null && !list.isEmpty()) {
            List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(list.get(0).getISID());
            TimeCardRelation tcRelation = null;
            if (tcRelations != null && tcRelations.size() > 0) {
                tcRelation = tcRelations.get(0);
                result = mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
            }

            List<CycleRecord> cycleRecords = mTimeFlowDB.getCycleRecordByISID(list.get(0).getISID());
            if (cycleRecords != null && !cycleRecords.isEmpty()) {
                for (CycleRecord record : cycleRecords) {
                    mTimeFlowDB.delCycleRecordObject(record.getID());
                }
            }

            TimeFlowIS is = list.get(0);
            result = saveTimeFlowISObject(operateFlag, is, false);

            mTimeFlowDB.removeTimeFlowISByISID(infoId);
            mTimeFlowDB.removeNotifyRecordByISID(infoId);
        }

        // Called on every path, even when nothing was found, because each delete above ran without
        // its own notification.
        mTimeFlowDB.NotifyDataChanged();
        return result;
    }

    /**
     * Infers the type from which time fields the main struct holds. Process times win over effect
     * or expire times, and those win over birthday or commemoration times. Example: a struct with
     * both "effecttime" and "birthday" gives "2".
     */
    private String updateUnenableOperation(InfoSnippet info) {
        String enableEventType = "0";
        MainStruct ms = info.getMainstruct();
        if (ms.containsKey("procstarttime") || ms.containsKey("procendtime")) {
            enableEventType = "3";
        } else if (ms.containsKey("effecttime") || ms.containsKey("expiretime")) {
            enableEventType = "2";
        } else if (ms.containsKey("birthday") || ms.containsKey("commemortime")) {
            enableEventType = "1";
        }
        return enableEventType;
    }

    /**
     * Creates the PIPSObject, one main card moved to the current or a later year, its reminder,
     * its time-card relation and a cycle timer. Nothing after the PIPS save runs if that save
     * returns "".
     */
    private boolean addMemorialOperation(int operateFlag, InfoSnippet info, String enableEventType) {
        boolean ret = false;
        PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);
        Date commemortime = pipsobj.getStarttime();
        if (pipsobj != null) {
            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
            if("".equals(pipsobjId)){
                OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
            } else {
                pipsobj.setID(pipsobjId);
                TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);

                // Lunar case: a commemoration from an earlier lunar year is moved to the current
                // lunar year. A date already in this year or later is kept as it is.
                if (timeFlowIS.getCalendarType() != null && "1".equals(timeFlowIS.getCalendarType())) {
                    int year = ChineseCalendarUtils.getLunarYear(new Date());
                    if (ChineseCalendarUtils.getLunarYear(commemortime) < year) {
                        //农历
                        Date time = ChineseCalendarUtils.lunarChangeFieldToSolar(commemortime, 801, year);
                        timeFlowIS.setSTARTTIME(time);
                    }
                } else {
                    int year = 0;
                    // Gregorian case: the target is the later of the commemoration's year and the
                    // current year. The card is shifted by the year difference, so month and day
                    // are kept.
                    if (commemortime.getYear() > (new Date()).getYear()){
                        year = commemortime.getYear();
                    } else {
                        year = (new Date()).getYear();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(timeFlowIS.getSTARTTIME());
                    int tmp_year = calendar.get(Calendar.YEAR);
                    // The target year is put back on the calendar scale before subtracting.
                    // Example: start 10 May 2019, year 124 (2024) and tmp_year 2019 give an offset
                    // of 1900+124-2019 = 5, so the card lands on 10 May 2024.
                    timeFlowIS.setSTARTTIME(TimeFlowDateUtil.add(timeFlowIS.getSTARTTIME(),Calendar.YEAR,1900+year -tmp_year));
                }

                timeFlowIS.setMainCard(true);
                ret = saveTimeFlowISObject(operateFlag, timeFlowIS, true);

                NotifyRecord record = null;
                // An explicit lead time (anything but null or -1) wins. Otherwise only
                // birthday-style categories get the fixed 08:00 reminder.
                if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
                    int timelen = (int) pipsobj.getBeforetimelen();
                    record = createNotifyRecord(timelen, timeFlowIS, pipsobj, true);
                } else if(isContainBirthday(timeFlowIS.getInfocat())) { //添加一条当天8:00的提醒
                    record = createBirthDayNotifyRecord(timeFlowIS, pipsobj);
                }
                if(null != record) {
                    ret = saveNotifyRecordObject(1, record);
                }

                // The PIPSObject is read back by ID so the timer is registered with its stored
                // form rather than with the edited in-memory object.
                if (timeFlowIS.getSTARTTIME() != null) {
                    TimeCardRelation tfRelation = createTimeCardRelation(timeFlowIS);
                    ret = saveTimeCardRelationObject(tfRelation);
                    List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("id", pipsobjId);
                    RegisterTimer.registerCycleTimer(mTimeFlowDB, pipsobjList.get(0));
                }
            }
        }
        return ret;
    }

    /**
     * Refreshes a yearly item: drops its old reminders, moves or recreates its cards, adds new
     * reminders and moves the yearly timer. When the start time was cleared, it removes timers,
     * the relation and the cards instead.
     */
    private boolean updateMemorialOperation(int operateFlag, InfoSnippet info, String infoId,
                                            String enableEventType, List<TimeFlowIS> list, boolean hasCurrentYearCard, String currentYearCardId) {
        boolean ret = false;
        // 只保留纪念日类型的时间卡蹭
        for (int i = 0; i < list.size(); i++) {
            // Keeps only type 1 cards, changing the caller's list in place. Entries are removed
            // while looping, so i is stepped back each time.
            if (list.get(i).getTYPE() != 1) {
                list.remove(i);
                i--;
            }
        }

        PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType);
        if (pipsobj != null) {
            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
            if("".equals(pipsobjId)){
                OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
            } else  {
                int recentYear;

                // This default recent year is replaced by the relation's recent year below, before
                // it is used for the timer.
                if (pipsobj.getInfoSource() != null
                        && pipsobj.getInfoSource().getSrcData() != null 
                        && pipsobj.getInfoSource().getSrcData().get("calendartype") != null
                        && pipsobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
                    recentYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
                } else {
                    recentYear = new Date().getYear();
                }

                // The item ID is quoted by sqlStringLiteral before it is put into the query text,
                // so a quote inside the ID stays part of the literal.
                List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid=" + sqlStringLiteral(pipsobj.getISID()));
                if (delList != null && !delList.isEmpty()) { // 先做一遍清理操作
                    for (int i = 0; i < delList.size(); i++) {
                        // Reminders of other PIPS objects for the same item are left alone. Only
                        // reminders with no PIPS ID, or with this object's ID, are deleted.
                        if(delList.get(i).getPipsID() == null
                                || delList.get(i).getPipsID().equals(pipsobjId)) // 仅清理没有pips id或与当前pips id一致的提醒
                            ret = saveNotifyRecordObject(3, delList.get(i));
                    }
                }

                // 没有开始时间：移除定时器、卡蹭关系和时间卡蹭
                if (pipsobj.getStarttime() == null && pipsobj.getType() == 1) {
                    // Clearing the start time removes the cards of this type together with the
                    // first relation and any timers that point at this object. The PIPSObject
                    // itself stays stored.
                    if (list != null && list.size() > 0) {
                        List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
                        if (timers != null && timers.size() > 0) {
                            for (int i = 0; i < timers.size(); i++) {
                                Timer timer = timers.get(i);
                                String content = timer.getContent();
                                content = content.split(":")[1];
                                content = content.replace("\"", "");
                                content = content.replace("}", "");
                                if (content.equals(pipsobj.getID())) {
                                    TimerService.getInstance().removeTimer(timer.getId());
                                }
                            }
                        }
                        List<TimeCardRelation> tcRelations = mTimeFlowDB .getTimeCardRelationByISID(list.get(0).getISID());
                        TimeCardRelation tcRelation = null;
                        if (tcRelations != null && tcRelations.size() > 0) {
                            tcRelation = tcRelations.get(0);
                            mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
                        }

                        // 删除timeflowisbase
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getType() == pipsobj.getType()) {
                                mTimeFlowDB.deleteTimeFlowIS(list.get(i).getID(), true);
                            }
                        }
                    }
                    return ret;
                }

                // Moves the cards between years; see batchHandleTimeFlowISObject. Each returned
                // card, including a main card just turned into a vice card, gets its own reminder
                // below.
                List<TimeFlowIS> newLists = batchHandleTimeFlowISObject(list, pipsobj, hasCurrentYearCard, currentYearCardId);

                if (newLists != null && !newLists.isEmpty()) {
                    for (int i = 0; i < newLists.size(); i++) {
                        NotifyRecord record = null;
                        if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
                            int timelen = (int) pipsobj.getBeforetimelen();
                            record = createNotifyRecord(timelen, newLists.get(i), pipsobj, true);
                        } else if(isContainBirthday(newLists.get(i).getInfocat())) { //添加一条当天8:00的提醒
                            record = createBirthDayNotifyRecord(newLists.get(i), pipsobj);
                        }

                        if(null != record) {
                            ret = saveNotifyRecordObject(1, record);
                        }
                    }

                    // Tracks whether a timer for this object already exists. If none does, a new
                    // cycle timer is registered after the loop.
                    boolean containTimer = false;
                    // 如果存在定时器任务，需要更新定时器
                    List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
                    if (timers != null && timers.size() > 0) {
                        for (int i = 0; i < timers.size(); i++) {
                            Timer timer = timers.get(i);
                            String content = timer.getContent();
                            content = content.split(":")[1];
                            content = content.replace("\"", "");
                            content = content.replace("}", "");
                            if (content.equals(pipsobjId)) {
                                containTimer = true;
                                Calendar calendar = Calendar.getInstance();
                                Date t;
                                Date startTime = pipsobj.getStarttime();
                                // The next occurrence is the relation's recent year plus one. The
                                // timer's wish time is then put 30 days before that date.
                                List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(infoId);

                                if (tcRelations != null && tcRelations.size() > 0) {
                                    recentYear = tcRelations.get(0).getRecentYear();

                                    if (pipsobj.getInfoSource() != null
                                            && pipsobj.getInfoSource().getSrcData() != null
                                            && pipsobj.getInfoSource().getSrcData().get("calendartype") != null
                                            && pipsobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
                                        startTime = ChineseCalendarUtils.lunarChangeFieldToSolar(startTime, 801, recentYear + 1900 + 1);
                                    } else {
                                        calendar.setTime(startTime);
                                        int tmp_year = calendar.get(Calendar.YEAR);
                                        // Example: recentYear 124 (2024) and a start of 15 Mar
                                        // 2020 give an offset of 1900+124+1-2020 = 5, so 15 Mar
                                        // 2025; thirty days earlier is 13 Feb 2025.
                                        startTime = TimeFlowDateUtil.add(startTime, Calendar.YEAR, 1900 + recentYear + 1 - tmp_year);
                                    }
                                    calendar.setTime(startTime);
                                    calendar.add(Calendar.DATE, -30);
                                    t = calendar.getTime();
                                    timer.setWishNotifyTime(t);
                                    ret = TimerService.getInstance().updateTimer(timer);
                                }
                            }
                        }
                    }
                    // Without a matching timer, one is registered for the refreshed object, so the
                    // item keeps a yearly timer.
                    if (!containTimer) {
                        RegisterTimer.registerCycleTimer(mTimeFlowDB, pipsobj);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Creates the PIPSObject and up to two instant cards, one at the effect time and one at the
     * expire time, with their reminders. An expire card that checkCanPush does not yet allow is
     * replaced by a timer.
     */
    private boolean addValidOperation(InfoSnippet info, String enableEventType, int operateFlag) {
        boolean ret = false;
        PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);
        if (pipsobj != null) {
            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
            if("".equals(pipsobjId)){
                OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
            } else {
                pipsobj.setID(pipsobjId);
                Date effectTime = pipsobj.getStarttime();
                Date expireTime = pipsobj.getEndtime();

                if(effectTime != null) {
                    //有生效时间则生成一个生效时间行程
                    TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
                    // Start and end are set to the same instant so the effect card shows as a
                    // single moment. Its reminder, when a lead time is set, leads up to that
                    // moment.
                    effectCard.setENDTIME(effectCard.getSTARTTIME()); //设置成瞬间事件
                    ret = saveTimeFlowISObject(operateFlag, effectCard, true);

                    // 如果提前提醒时间不为空，需要创建日程提醒
                    NotifyRecord record = null;
                    if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
                        int timelen = (int) pipsobj.getBeforetimelen();
                        record = createNotifyRecord(timelen, effectCard, pipsobj, true);
                    }

                    if(null != record) {
                        ret = saveNotifyRecordObject(1, record);
                    }
                }

                if(expireTime != null) {
                    //有失效时间则生成一个失效时间行程
                    if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
                        // The expire card copies the end time into the start, making it an instant
                        // at expiry. Its reminder uses the lag time and is measured back from the
                        // end (isBefore false).
                        TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
                        expireCard.setSTARTTIME(expireCard.getENDTIME()); //设置成瞬间事件
                        ret = saveTimeFlowISObject(operateFlag, expireCard, true);

                        // 已生成失效卡蹭，关闭定时器标志
                        if(ret) {
                            // The timer flag was set by handlePIPSObject because an expiry exists.
                            // Once the expire card is stored, no timer is needed, and the cleared
                            // flag is saved at once.
                            pipsobj.setTimerFlag(false);
                            savePIPSObject(2, pipsobj);
                        }

                        NotifyRecord record = null;
                        if (pipsobj.getAftertimelen() != null && pipsobj.getAftertimelen() != -1) {
                            int timelen = (int) pipsobj.getAftertimelen();
                            record = createNotifyRecord(timelen, expireCard, pipsobj, false);
                        }

                        if(null != record) {
                            ret = saveNotifyRecordObject(1, record);
                        }

                    } else { //不能直接生成卡蹭时注册定时器
                        // The stored object is read back by ID, so the timer is registered with
                        // the saved form.
                        List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("id", pipsobjId);
                        RegisterTimer.registerSpecifiedTimer(pipsobjList.get(0));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Updates a validity item. It finds the stored type 2 object and cleans up its reminders and
     * timers, works out which existing card is the effect card and which is the expire card, and
     * then inserts, updates or deletes each of the two independently.
     */
    private boolean updateValidOperation(InfoSnippet info, String enableEventType, int operateFlag,
                                            List<TimeFlowIS> list) {
        boolean ret = false;
        if (info == null) {
            return ret;
        }

        // 只保留有效期类型的时间卡蹭
        for (int i = 0; i < list.size(); i++) {
            // Keeps only type 2 cards, changing the caller's list in place, and steps i back after
            // each removal.
            if (list.get(i).getTYPE() != 2) {
                list.remove(i);
                i--;
            }
        }

        // The old object's times decide below which existing card plays which role, so it is
        // looked up before handlePIPSObject refreshes the stored object.
        List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
        if (pipsobjList == null || pipsobjList.isEmpty()) {
            return ret;
        } else {
            PIPSObject oldpipsobj = null;
            for (PIPSObject pips : pipsobjList) {
                if (pips.getType() == 2) {
                    oldpipsobj = pips;
                    break;
                }
            }
            if (oldpipsobj == null) {
                return ret;
            }

            PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType); //更新老的pipsobj
            if (pipsobj == null) {
                return ret;
            }

            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
            if("".equals(pipsobjId)){
                OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
                return ret;
            }

            // The quoted item ID keeps quotes inside the ID from ending the literal. Only
            // reminders with no PIPS ID or with the old object's ID are removed.
            List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid=" + sqlStringLiteral(pipsobj.getISID()));
            if (delList != null && !delList.isEmpty()) { // 先做一遍清理操作
                for (int i = 0; i < delList.size(); i++) {
                    if(delList.get(i).getPipsID() == null
                            || delList.get(i).getPipsID().equals(oldpipsobj.getID())) // 仅清理没有pips id或与旧pips id一致的提醒
                        ret = saveNotifyRecordObject(3, delList.get(i));
                }
            }

            // 释放旧的定时器
            List<Timer> timerlist = TimerService.getInstance().getTimerByModuleId(moduleId);
            // Any timer pointing at the old object is removed. handleValidTimeFlowIS registers a
            // new one if the expire card still cannot be created.
            if (timerlist != null && timerlist.size() > 0) {
                for (int i = 0; i < timerlist.size(); i++) {
                    Timer timer = timerlist.get(i);
                    String content = timer.getContent();
                    content = content.split(":")[1];
                    content = content.replace("\"", "");
                    content = content.replace("}", "");
                    if (content.equals(oldpipsobj.getID())) {
                        ret = TimerService.getInstance().removeTimer(timer.getId());
                    }
                }
            }

            pipsobj.setID(pipsobjId);

            TimeFlowIS effect = null;
            TimeFlowIS expire = null;
            boolean bl_effectCard = false;
            boolean bl_expireCard = false;
            // Card roles come from the old object's times, because the existing cards were created
            // from them.
            if (list != null) {
                Date oldEffectTime = oldpipsobj.getStarttime();
                Date oldExpireTime = oldpipsobj.getEndtime();
                // A single card is the effect card when the old object had an effect time,
                // otherwise the expire card. If the old object had neither time, the card is
                // deleted.
                if (list.size() == 1) {
                    if (oldEffectTime != null) {
                        bl_effectCard = true;
                        effect = list.get(0);
                    } else if (oldExpireTime != null) {
                        bl_expireCard = true;
                        expire = list.get(0);
                    } else {
                        for (TimeFlowIS is : list) {
                            ret = saveTimeFlowISObject(3, is, false);
                        }
                    }
                } else if (list.size() == 2) {
                    bl_expireCard = true;
                    bl_effectCard = true;
                    // With two cards, the one that starts earlier is taken as the effect card and
                    // the other as the expire card.
                    if (list.get(0).getStarttime().before(list.get(1).getStarttime())) {
                        effect = list.get(0);
                        expire = list.get(1);
                    } else {
                        effect = list.get(1);
                        expire = list.get(0);
                    }
                } else {
                    // More than two cards (or none) cannot be matched to roles, so any that exist
                    // are deleted. Both roles then count as absent and are inserted fresh if their
                    // times are set.
                    logger.error("There are same error cards in timeflow, the type is valid card!");
                    for (TimeFlowIS is : list) {
                        ret = saveTimeFlowISObject(3, is, false);
                    }
                }
            }
            // Which new times exist decides, together with which cards exist, what happens to each
            // card role.
            boolean bl_effectTime = pipsobj.getStarttime() != null;
            boolean bl_expireTime = pipsobj.getEndtime() != null;

            int operateEffectCard = operateOfValidCard(bl_effectCard, bl_effectTime);
            int operateExpireCard = operateOfValidCard(bl_expireCard, bl_expireTime);
            handleValidTimeFlowIS("effect", operateEffectCard, pipsobj, effect, expire);
            handleValidTimeFlowIS("expire", operateExpireCard, pipsobj, effect, expire);
        }
        return ret;
    }


    /**
     * Decision table for one card role. Card and time give 2 (update). Card without time gives 3
     * (delete). Time without card gives 1 (insert). Neither gives 100, which handleValidTimeFlowIS
     * treats as nothing to do.
     */
    private int operateOfValidCard(boolean blCard, boolean blTime) {
        if (blCard && blTime) {
            return 2; //表示需要更新卡蹭
        } else if (blCard && !blTime) {
            return 3; //表示需要删除卡蹭
        } else if (!blCard && blTime) {
            return 1; //表示需要插入卡蹭
        } else {
            return 100; //表示不做任何操作
        }
    }

    /**
     * Applies one decision from operateOfValidCard to the effect or expire card. The operate code
     * doubles as the save opt for insert and update. Code 100 falls through and returns true.
     */
    private boolean handleValidTimeFlowIS(String cardtype, int operate, PIPSObject pipsobj,
                                          TimeFlowIS effect, TimeFlowIS expire) {
        boolean ret = false;
        boolean isEffect = false;
        if ("effect".equals(cardtype)) {
            isEffect = true;
        } else {
            isEffect = false;
        }

        if (operate == 1) { // insert
            if (!isEffect) {
                // An expire card that is not yet allowed is never created here; a timer is
                // registered instead and false is returned.
                if (TimeFlowBusUtil.checkCanPush(pipsobj) == false) { //不能直接生成失效卡蹭，仅注册定时器
                    RegisterTimer.registerSpecifiedTimer(pipsobj);
                    return ret;
                }
            }
            TimeFlowIS tf_card = handleTimeFlowIS(pipsobj);
            if (isEffect) {
                tf_card.setENDTIME(tf_card.getSTARTTIME()); //设置成瞬间事件
            } else {
                tf_card.setSTARTTIME(tf_card.getENDTIME()); //设置成瞬间事件
            }
            ret = saveTimeFlowISObject(operate, tf_card, true);

            NotifyRecord record = null;
            Integer timelen = null;
            boolean isBefore = false;
            // Only a stored expire card clears the timer flag. The effect card uses the lead time,
            // the expire card the lag time.
            if(!isEffect) {
                // 已生成失效卡蹭，关闭定时器标志
                if(ret) {
                    pipsobj.setTimerFlag(false);
                    savePIPSObject(2, pipsobj);
                }
                timelen = pipsobj.getAftertimelen();
                isBefore = false;
            } else {
                timelen = pipsobj.getBeforetimelen();
                isBefore = true;
            }

            if(timelen != null && timelen != -1) {
                record = createNotifyRecord((int)timelen, tf_card, pipsobj, isBefore);
            }

            if(null != record) {
                ret = saveNotifyRecordObject(1, record);
            }
            return ret;

        } else if (operate == 2) { // update
            if (!isEffect) {
                if (TimeFlowBusUtil.checkCanPush(pipsobj) == false) { //不能直接生成失效卡蹭，删除旧卡蹭后仅注册定时器
                    // On update, an expire card that is no longer allowed is deleted before the
                    // timer is registered, so no stale expire card remains.
                    ret = saveTimeFlowISObject(3, expire, true);
                    RegisterTimer.registerSpecifiedTimer(pipsobj);
                    return ret;
                }
            }

            TimeFlowIS tf_card = handleTimeFlowIS(pipsobj);
            if (isEffect) {
                tf_card.setENDTIME(tf_card.getSTARTTIME()); //设置成瞬间事件
                // The rebuilt card takes over the stored card's ID, so the save overwrites it
                // instead of adding a new card.
                tf_card.setID(effect.getID());
            } else {
                tf_card.setSTARTTIME(tf_card.getENDTIME()); //设置成瞬间事件
                tf_card.setID(expire.getID());
            }
            ret = saveTimeFlowISObject(operate, tf_card, true);

            NotifyRecord record = null;
            Integer timelen = null;
            boolean isBefore = false;
            if(!isEffect) {
                // 已生成失效卡蹭，关闭定时器标志
                if(ret) {
                    pipsobj.setTimerFlag(false);
                    savePIPSObject(2, pipsobj);
                }
                timelen = pipsobj.getAftertimelen();
                isBefore = false;
            } else {
                timelen = pipsobj.getBeforetimelen();
                isBefore = true;
            }

            if(timelen != null && timelen != -1) {
                record = createNotifyRecord((int)timelen, tf_card, pipsobj, isBefore);
            }

            if(null != record) {
                ret = saveNotifyRecordObject(1, record);
            }
            return ret;

        } else if (operate == 3) {//delete
            // Delete uses the card picked for that role earlier.
            if (isEffect) {
                ret = saveTimeFlowISObject(3, effect, true);
            } else {
                ret = saveTimeFlowISObject(3, expire, true);
            }
            return ret;
        }
        return true;
    }

    /**
     * Creates the PIPSObject and its main card and, for repeating cycles, all vice cards from the
     * start time onward. It also creates their reminders and a cycle record. Each card is saved
     * without notification, and a single NotifyDataChanged runs at the end.
     */
    private boolean addCycleProcessOperation(InfoSnippet info, String enableEventType, int operateFlag) {
        boolean ret = false;
        PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);
        if (pipsobj != null) {
            String pipsobjId = savePIPSObject(operateFlag, pipsobj);
            if("".equals(pipsobjId)){
                OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
            } else {
                pipsobj.setID(pipsobjId);
                TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
                timeFlowIS.setIsMainCard(true);
                // notify is false here; the NotifyDataChanged at the end covers this card and the
                // batch-added vice cards together.
                ret = saveTimeFlowISObject(operateFlag, timeFlowIS, false);

                String cycletype = null;
                if(pipsobj.getInfoSource()!= null
                        && pipsobj.getInfoSource().getSrcData() != null
                        && pipsobj.getInfoSource().getSrcData().containsKey("cycletype")) {
                    cycletype = (String) pipsobj.getInfoSource().getSrcData().get("cycletype");
                }

                if(cycletype == null || cycletype.trim().isEmpty()) {
                    cycletype = "1";
                }

                // The cycle type is "id" or "id-week". Example: "2-5" gives cycleId 2 and week
                // "5", and a plain "3" gives cycleId 3. Missing or blank means 1, a single
                // occurrence with no vice cards.
                String[] arrStr = cycletype.split("-");
                int cycleId = 1;
                String week = "";

                if(arrStr.length == 1) {
                    cycleId = Integer.parseInt(arrStr[0]);
                } else if(arrStr.length == 2) {
                    cycleId = Integer.parseInt(arrStr[0]);
                    week = arrStr[1];
                }

                // The main card's reminder goes through the same filter as the vice cards, so long
                // leads are saved only for single items or when the reminder still lies ahead.
                if(pipsobj.getBeforetimelen() != null) {
                    createAndSaveNotifyRecord(pipsobj, timeFlowIS, pipsobj.getBeforetimelen(), cycleId);
                }

                TimeFlowIS lastIs = timeFlowIS;
                if(cycleId != 1) {
                    // Vice numbering starts at 0, so the first generated card gets suffix 000001
                    // after the main ID.
                    List<TimeFlowIS> fillCards = fillTimeFlowIS(pipsobj, pipsobj.getStarttime(), timeFlowIS.getID(), 0);
                    if(!fillCards.isEmpty()) {
                        lastIs = fillCards.get(fillCards.size() - 1);
                    }
                    ret = mTimeFlowDB.batchAddTimeFlowIS(fillCards);
                    List<NotifyRecord> records = new ArrayList<>();
                    for(TimeFlowIS is : fillCards) {
                        // Records filtered out by createNotifyRecord come back as null and are not
                        // added.
                        NotifyRecord record = pipsobj.getBeforetimelen() == null ? null : createNotifyRecord(pipsobj, is, pipsobj.getBeforetimelen(), cycleId);
                        if(record != null) {
                            records.add(record);
                        }
                    }
                    ret = mTimeFlowDB.batchAddNotifyRecord(records);
                    // The count is the number of generated vice cards. The recent time is the last
                    // vice card's start, or the main card's start when none were generated.
                    CycleRecord tcRelation = createCycleRecord(timeFlowIS, fillCards.size(), lastIs.getSTARTTIME());
                    saveCycleRecordObject(tcRelation);
                }
            }
            mTimeFlowDB.NotifyDataChanged();
        }
        return ret;
    }

    /**
     * Refreshes a cycle item. It compares the refreshed object with the stored one, clears all of
     * the item's reminders, and lets handleCycleProcessOperation rebuild cards and reminders
     * according to the change level.
     */
    private boolean updateCycleProcessOperation(InfoSnippet info, String enableEventType, int operateFlag) {
        boolean ret = false;
        PIPSObject oldpips = null;
        List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
        if (pipsobjList != null && pipsobjList.size() > 0) {
            // The first stored object of the item serves as the old state, whatever its type.
            // handlePIPSObject below picks the stored object of type "3".
            oldpips = pipsobjList.get(0);

            PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType);
            if (pipsobj != null) {
                String pipsobjId = savePIPSObject(operateFlag, pipsobj);
                if ("".equals(pipsobjId)) {
                    OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
                } else {
                    pipsobj.setID(pipsobjId);

                    // The level is computed before the cards are touched; see calculateUpdateLevel
                    // for the rules behind each value.
                    int level = calculateUpdateLevel(pipsobj, oldpips);

                    List<TimeFlowIS> tfs = mTimeFlowDB.getTimeFlowISASCByID("isid", info.getId());
                    if (tfs == null || tfs.isEmpty()) {
                        return false; // 没有时间卡蹭
                    }
                    // Every reminder of the item is deleted up front, because each level handler
                    // writes the reminders it needs again.
                    mTimeFlowDB.removeNotifyRecordByISID(info.getId());
                    handleCycleProcessOperation(pipsobj, tfs, level);
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     *  按更新的level处理周期安排
     * @param pips
     * @param list
     * @param level 3: 非周期安排更新为周期安排; 2: 周期安排更新为非周期安排;
     *              1: 周期或时间变更; 0: 仅更新属性
     */
    public void handleCycleProcessOperation(PIPSObject pips, List<TimeFlowIS> list , int level) {
        if(level == 3) { // 非周期安排更新为周期安排
            trainsferCycleProcess(pips, list);
        } else if (level == 2) { // 周期安排更新为非周期安排
            trainsferNotCycleProcess(pips, list);
        } else if(level == 1) { // 周期或时间变更
            updateCycleChangedProcess(pips, list);
        } else { // level为0: 仅更新属性
            updateGeneralChangedProcess(pips, list);
        }
    }

    /**
     *    非周期安排更新为周期安排
     * @param pips
     * @param list
     */
    private static void trainsferCycleProcess(PIPSObject pips, List<TimeFlowIS> list) {
        // Turns the first card into the main card with the new data and generates vice cards after
        // it. Vice numbering continues after the number of existing cards minus one, so with one
        // existing card the first vice ID ends in 000001.
        TimeFlowIS firstIs = list.get(0);
        TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
        newfirstIs.setID(firstIs.getID());
        newfirstIs.setIsMainCard(true);
        saveTimeFlowISObject(2, newfirstIs, false);

        String cycletype = null;
        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
        }

        if(cycletype == null || cycletype.trim().isEmpty()) {
            cycletype = "1";
        }

        String[] arrStr = cycletype.split("-");
        int cycleId = 1;
        String week = "";

        if(arrStr.length == 1) {
            cycleId = Integer.parseInt(arrStr[0]);
        } else if(arrStr.length == 2) {
            cycleId = Integer.parseInt(arrStr[0]);
            week = arrStr[1];
        }

        // The main card's reminder is filtered by createAndSaveNotifyRecord.
        createAndSaveNotifyRecord(pips, newfirstIs, pips.getBeforetimelen(), cycleId);

        List<TimeFlowIS> newList = fillTimeFlowIS(pips, pips.getStarttime(), firstIs.getID(), list.size() - 1);
        TimeFlowIS lastIs = newfirstIs;
        if(!newList.isEmpty()) {
            lastIs = newList.get(newList.size() - 1);
        }
        mTimeFlowDB.batchAddTimeFlowIS(newList);
        List<NotifyRecord> records = new ArrayList<>();
        for(TimeFlowIS is : newList) {
            NotifyRecord record = createNotifyRecord(pips, is, pips.getBeforetimelen(), cycleId);
            if(record != null) {
                records.add(record);
            }
        }
        mTimeFlowDB.batchAddNotifyRecord(records);
        // A cycle record is created fresh here; no earlier cycle record is removed first.
        CycleRecord tcRelation = createCycleRecord(newfirstIs, newList.size(), lastIs.getSTARTTIME());
        saveCycleRecordObject(tcRelation);

        mTimeFlowDB.NotifyDataChanged();
    }

    /**
     *   周期安排更新为非周期安排
     * @param pips
     * @param list
     */
    private static void trainsferNotCycleProcess(PIPSObject pips, List<TimeFlowIS> list) {
        // The first card is taken out of the list and kept as the single main card; every vice
        // card of it is then deleted in bulk, together with the cycle records.
        TimeFlowIS firstIs = list.remove(0);
        TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
        newfirstIs.setID(firstIs.getID());
        newfirstIs.setIsMainCard(true);
        saveTimeFlowISObject(2, newfirstIs, false);

        String cycletype = null;
        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
        }

        if(cycletype == null || cycletype.trim().isEmpty()) {
            cycletype = "1";
        }

        String[] arrStr = cycletype.split("-");
        int cycleId = 1;
        String week = "";

        if(arrStr.length == 1) {
            cycleId = Integer.parseInt(arrStr[0]);
        } else if(arrStr.length == 2) {
            cycleId = Integer.parseInt(arrStr[0]);
            week = arrStr[1];
        }

        createAndSaveNotifyRecord(pips, newfirstIs, pips.getBeforetimelen(), cycleId);
        // Bulk removal is keyed on the main card's ID. The proxy decides which rows count as vice
        // cards of it.
        mTimeFlowDB.batchDeleteViceTimeCard(newfirstIs.getID());

        List<CycleRecord> records = mTimeFlowDB.getCycleRecordByISID(pips.getISID());
        if(records != null) {
            for(CycleRecord record : records) {
                mTimeFlowDB.delCycleRecordObject(record.getID());
            }
        }
        mTimeFlowDB.NotifyDataChanged();
    }

    /**
     * 周期或时间变更，重新生成副卡
     * @param pips
     * @param list
     */
    private static void updateCycleChangedProcess(PIPSObject pips, List<TimeFlowIS> list) {
        // Keeps the first card as main and rebuilds the vice cards. As many are regenerated as
        // existed before (the list after removing the main card), and more are then added after
        // the last one.
        TimeFlowIS firstIs = list.remove(0);
        TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
        newfirstIs.setID(firstIs.getID());
        newfirstIs.setIsMainCard(true);
        saveTimeFlowISObject(2, newfirstIs, false);

        String cycletype = null;
        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
        }

        if(cycletype == null || cycletype.trim().isEmpty()) {
            cycletype = "1";
        }

        String[] arrStr = cycletype.split("-");
        int cycleId = 1;
        String week = "";

        if(arrStr.length == 1) {
            cycleId = Integer.parseInt(arrStr[0]);
        } else if(arrStr.length == 2) {
            cycleId = Integer.parseInt(arrStr[0]);
            week = arrStr[1];
        }

        createAndSaveNotifyRecord(pips, newfirstIs, pips.getBeforetimelen(), cycleId);
        // Old vice cards are deleted before the rebuilt ones are inserted with the same ID scheme.
        mTimeFlowDB.batchDeleteViceTimeCard(newfirstIs.getID());

        /**
         * 按现有副卡数量重新计算timecard
         */
        List<TimeFlowIS> newExistIs = updateExistTimeFlowIS(pips, list, newfirstIs.getID());
        // When no vice card was regenerated, filling continues from the main card's start.
        TimeFlowIS lastIs = newfirstIs;
        if(!newExistIs.isEmpty()) {
            lastIs = newExistIs.get(newExistIs.size() - 1);
        }

        /**
         * 从最后一张卡蹭起补全新增的timecard
         */
        List<TimeFlowIS> newfillIs = fillTimeFlowIS(pips, lastIs.getSTARTTIME(), newfirstIs.getID(), newExistIs.size());
        // Filling starts from the last regenerated card, and numbering continues after the
        // regenerated count, so IDs do not collide.
        if(!newfillIs.isEmpty()) {
            lastIs = newfillIs.get(newfillIs.size() - 1);
        }

        // Regenerated and filled cards are inserted in one batch and get their reminders together.
        newExistIs.addAll(newfillIs);

        /**
         * 批量添加timeflow
         */
        mTimeFlowDB.batchAddTimeFlowIS(newExistIs);
        List<NotifyRecord> notifyRecords = new ArrayList<>();
        for(TimeFlowIS is : newExistIs) {
            NotifyRecord record = createNotifyRecord(pips, is, pips.getBeforetimelen(), cycleId);
            if(record != null) {
                notifyRecords.add(record);
            }
        }
        mTimeFlowDB.batchAddNotifyRecord(notifyRecords);

        // Old cycle records are replaced by a single new one holding the total vice count and the
        // last card's start.
        List<CycleRecord> records = mTimeFlowDB.getCycleRecordByISID(pips.getISID());
        if(records != null) {
            for(CycleRecord record : records) {
                mTimeFlowDB.delCycleRecordObject(record.getID());
            }
        }
        CycleRecord cycleRecord = createCycleRecord(newfirstIs, newExistIs.size(), lastIs.getSTARTTIME());
        saveCycleRecordObject(cycleRecord);

        mTimeFlowDB.NotifyDataChanged();

    }

    /**
     *  仅更新属性，周期不变
     * @param pips
     * @param list
     */
    private static void updateGeneralChangedProcess(PIPSObject pips, List<TimeFlowIS> list) {
        // Only attributes changed, so the first card keeps its ID and times and gets the new
        // titles, category and source fields. Unlike handleTimeFlowIS, the source ID is not copied
        // into the card ID here.
        TimeFlowIS is = list.remove(0);
        is.setInhertitle(pips.getInhertitle());
        is.setInfocat(pips.getInfocat());
        is.setTITLE(pips.getLocaltitle());
        is.setLabeladdress(pips.getLabeladdress());
        if(pips.getInfoSource() != null) {
        	int srcType = pips.getInfoSource().getSrcType();
        	String srcChannel = pips.getInfoSource().getSrcChannel();
        	String source = pips.getSource();
    	    if (source == null || source.isEmpty()) {
    	    	source = "0";
    	    }
        	is.setSource(source);
        	is.setSrcType(srcType);
        	is.setSrcChannel(srcChannel);
            if (pips.getInfoSource().getSrcData() != null) {
                Map srcData = pips.getInfoSource().getSrcData();
                if (srcData == null || srcData.isEmpty()) {
                    is.setCalendarType("0");
                } else {
                    if (srcData.containsKey("isPastAnchor")){
                        is.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                    }
                    else{
                        is.setPastAnchor(false);
                    }
                    if (srcData.get("calendartype") != null) {
                        is.setCalendarType((String)srcData.get("calendartype"));
                    } else {
                        is.setCalendarType("0");
                    }
                }
            } else {
                is.setCalendarType("0");
            }
        } else {
        	is.setSource("0");
            is.setCalendarType("0");
        }
        // The first card is saved as the main card before the vice cards are updated from it.
        is.setMainCard(true);
        saveTimeFlowISObject(2, is, false);

        String cycletype = null;
        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
        }

        if(cycletype == null || cycletype.trim().isEmpty()) {
            cycletype = "1";
        }

        String[] arrStr = cycletype.split("-");
        int cycleId = 1;
        String week = "";

        if(arrStr.length == 1) {
            cycleId = Integer.parseInt(arrStr[0]);
        } else if(arrStr.length == 2) {
            cycleId = Integer.parseInt(arrStr[0]);
            week = arrStr[1];
        }

        createAndSaveNotifyRecord(pips, is, pips.getBeforetimelen(), cycleId);
        if(cycleId != 1) {
            is.setMainCard(false);
            // The flag is set to false so that the proxy gets a non-main template. The proxy then
            // updates the vice cards of this main card from it; the main row was already saved
            // above.
            mTimeFlowDB.batchUpdateTimeFlowISByMainCard(is);

            List<NotifyRecord> records = new ArrayList<>();
            for (TimeFlowIS tfis : list) {
                NotifyRecord record = createNotifyRecord(pips, tfis, pips.getBeforetimelen(), cycleId);
                if (record != null) {
                    records.add(record);
                }
            }
            mTimeFlowDB.batchAddNotifyRecord(records);
        }
        mTimeFlowDB.NotifyDataChanged();
    }

    /**
     * Appends the count to the ID, left-padded with zeros to six digits. Example: "abc" with 12
     * gives "abc000012". A count with more than six digits is appended unpadded.
     */
    public static String createViceCardId(String id, int count) {
        StringBuilder ret = new StringBuilder(id);
        String s = count + "";
        for(int i = 0; i < 6 - s.length(); i++){
            ret.append("0");
        }
        ret.append(s);
        return ret.toString();
    }

    /**
     * Saves a lead-time reminder when a lead is set (not null or -1). It returns false when
     * nothing was saved.
     */
    public static boolean createAndSaveNotifyRecord(PIPSObject pips, TimeFlowIS tfis, Integer beforetimelen, int cycletype) {
        boolean ret = false;
        NotifyRecord record = null;
        if(beforetimelen != null && beforetimelen != -1) {
            int timelen = (int)beforetimelen;
            record = createNotifyRecord(timelen, tfis, pips, true);
            // Filter shared with createNotifyRecord: single occurrences (cycle 1) always keep
            // their reminder; repeating ones keep it when the lead is at most 1440 minutes (one
            // day) or when the reminder window has not started yet. Example: a weekly card with a
            // 2880-minute lead whose window start is already past gets no reminder.
            if(null != record && (cycletype == 1 || timelen <= 1440 || record.getStime().after(new Date()))) {
                ret = saveNotifyRecordObject(1, record);
            }
        }

        return ret;
    }

    /**
     * Builds the reminder without saving it, using the same filter as createAndSaveNotifyRecord,
     * so the caller can add it in a batch. It returns null for a -1 lead or when the filter
     * rejects it.
     */
    public static NotifyRecord createNotifyRecord(PIPSObject pips, TimeFlowIS tfis, int beforetimelen, int cycletype) {
        NotifyRecord record = null;
        if(beforetimelen != -1) {
            int timelen = (int)beforetimelen;
            record = createNotifyRecord(timelen, tfis, pips, true);
            if(null != record && (cycletype == 1 || timelen <= 1440 || record.getStime().after(new Date()))) {
                return record;
            }
        }

        return null;
    }

    /**
     * Generates unsaved vice cards for a repeating item, starting from beginTime, with IDs
     * numbered after number. It returns an empty list when the main card ID is blank or the object
     * has no cycle type.
     */
    public static List<TimeFlowIS> fillTimeFlowIS(PIPSObject pips, Date beginTime, String mainCardId, int number) {
        List<TimeFlowIS> result = new ArrayList<>();
        if(mainCardId == null || mainCardId.trim().equals("")) {
            return result;
        }

        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            String cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
            // The deadline, unit and frequency are read from the keys handlePIPSObject wrote. A
            // missing unit or frequency stays 0.
            Date deadline = (Date) pips.getInfoSource().getSrcData().get("cycleendtime");
            Object tmpType = pips.getInfoSource().getSrcData().get("cycleunit");
            int type = 0;
            if(tmpType != null) {
                type = (int) tmpType;
            }
            Object tmpFreq = pips.getInfoSource().getSrcData().get("cyclefrequency");
            int freq = 0;
            if(tmpFreq != null) {
                freq = (int) tmpFreq;
            }

            if(cycletype == null || cycletype.trim().isEmpty()) {
                cycletype = "1";
            }

            String[] arrStr = cycletype.split("-");
            int cycleId = 1;
            String week = "";

            if(arrStr.length == 1) {
                cycleId = Integer.parseInt(arrStr[0]);
            } else if(arrStr.length == 2) {
                cycleId = Integer.parseInt(arrStr[0]);
                week = arrStr[1];
            }

            List<Date> startTimes = new ArrayList<>();
            // Cycle 11 uses a unit and a frequency. It is generated only for units 1 to 4 with a
            // positive frequency; otherwise no vice cards are made.
            if(cycleId == 11) {
                if (type <= 4 && type >= 1 && freq > 0) {
                    TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), beginTime, -1, deadline, type, freq, week);
                }
            } else {
                // The count argument is -1 here, while updateExistTimeFlowIS passes the number of
                // existing cards. How many dates come back is decided by TimeFlowCycleUtil.
                TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), beginTime, -1, deadline, cycleId, week);
            }

            // Each vice card keeps the main item's length. Example: 09:00 to 10:30 gives a gap of
            // 90 minutes, so a vice card starting at 14:00 ends at 15:30.
            long timegap = pips.getEndtime().getTime() - pips.getStarttime().getTime();
            for(Date start : startTimes) {
                // The counter is increased before use, so the first card gets number+1. Callers
                // pass the number of cards already in place.
                number++;
                TimeFlowIS tfis = handleTimeFlowIS(pips);
                tfis.setStarttime(start);
                tfis.setEndtime(new Date(start.getTime() + timegap));
                tfis.setID(createViceCardId(mainCardId, number));
                result.add(tfis);
            }
        }
        return result;
    }

    /**
     * Regenerates as many vice cards as existed, starting from the item's own start time, with IDs
     * numbered from 000001. The empty cases match fillTimeFlowIS, and an empty existing list also
     * gives an empty result.
     */
    public static List<TimeFlowIS> updateExistTimeFlowIS(PIPSObject pips, List<TimeFlowIS> existIs, String mainCardId) {
        List<TimeFlowIS> result = new ArrayList<>();
        if(mainCardId == null || mainCardId.trim().equals("")) {
            return result;
        }

        if(pips.getInfoSource() != null
                && pips.getInfoSource().getSrcData() != null
                && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
            String cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
            Date deadline = (Date) pips.getInfoSource().getSrcData().get("cycleendtime");

            if(cycletype == null || cycletype.trim().isEmpty()) {
                cycletype = "1";
            }

            String[] arrStr = cycletype.split("-");
            int cycleId = 1;
            String week = "";

            if(arrStr.length == 1) {
                cycleId = Integer.parseInt(arrStr[0]);
            } else if(arrStr.length == 2) {
                cycleId = Integer.parseInt(arrStr[0]);
                week = arrStr[1];
            }

            Object tmpType = pips.getInfoSource().getSrcData().get("cycleunit");
            int type = 0;
            if(tmpType != null) {
                type = (int) tmpType;
            }
            Object tmpFreq = pips.getInfoSource().getSrcData().get("cyclefrequency");
            int freq = 0;
            if(tmpFreq != null) {
                freq = (int) tmpFreq;
            }

            List<Date> startTimes = new ArrayList<>();
            // Unlike fillTimeFlowIS, both time arguments are the item's start time and the count
            // is the existing card count.
            if(!existIs.isEmpty()) {
                if(cycleId == 11) {
                    if (type <= 4 && type >= 1 && freq > 0) {
                        TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), pips.getStarttime(), existIs.size(), deadline, type, freq, week);
                    }
                } else {
                    TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), pips.getStarttime(), existIs.size(), deadline, cycleId, week);
                }

                long timegap = pips.getEndtime().getTime() - pips.getStarttime().getTime();
                // Numbering restarts at 1 because the old vice cards were deleted before these are
                // inserted.
                int number = 0;
                for (Date start : startTimes) {
                    number++;
                    TimeFlowIS tfis = handleTimeFlowIS(pips);
                    tfis.setStarttime(start);
                    tfis.setEndtime(new Date(start.getTime() + timegap));
                    tfis.setID(createViceCardId(mainCardId, number));
                    result.add(tfis);
                }
            }
        }
        return result;
    }

    /**
     * 通过新旧日程比较结果，给出比较的level。
     * @param newPips
     * @param oldPips
     * @return level 
     *      level == 3;
     *              旧日程非周期，新日程为周期安排
     *      level == 2;
     *              旧日程为周期安排，新日程非周期
     *      level == 1;
     *              满足以下任意一种情况：
     *              1.周期类型变化
     *              2.自定义周期的单位或频率变化
     *              3.开始时间变化
     *              4.结束时间变化
     *              5.周期截止时间变化
     *      level == 0;
     *              以上都没有变化
     */
    public static int calculateUpdateLevel(PIPSObject newPips, PIPSObject oldPips) {
        // Each side's cycle data is read the same way. A missing cycle type key, or a blank value,
        // counts as "1" (no repetition), and a missing unit or frequency counts as 0.
        Date newStartTime = newPips.getStarttime();
        Date oldStartTime = oldPips.getStarttime();
        Date newEndTime = newPips.getEndtime();
        Date oldEndTime = oldPips.getEndtime();
        String newCycleType;
        Date newDeadline = null;
        int newType = 0;
        int newFreq = 0;
        String oldCycleType;
        Date oldDeadline = null;
        int oldType = 0;
        int oldFreq = 0;

        if(newPips.getInfoSource() != null
                && newPips.getInfoSource().getSrcData() != null
                && newPips.getInfoSource().getSrcData().containsKey("cycletype")) {
            newCycleType = (String) newPips.getInfoSource().getSrcData().get("cycletype");
            if(newCycleType == null || newCycleType.trim().isEmpty()) {
                newCycleType = "1";
            }
            newDeadline = (Date) newPips.getInfoSource().getSrcData().get("cycleendtime");
            Object typeObj = newPips.getInfoSource().getSrcData().get("cycleunit");
            if(typeObj != null) {
                newType = (int) typeObj;
            }

            Object freqObj = newPips.getInfoSource().getSrcData().get("cyclefrequency");
            if(freqObj != null) {
                newFreq = (int) freqObj;
            }
        } else {
            newCycleType = "1";
        }

        if(oldPips.getInfoSource() != null
                && oldPips.getInfoSource().getSrcData() != null
                && oldPips.getInfoSource().getSrcData().containsKey("cycletype")) {
            oldCycleType = (String) oldPips.getInfoSource().getSrcData().get("cycletype");
            if(oldCycleType == null || oldCycleType.trim().isEmpty()) {
                oldCycleType = "1";
            }
            oldDeadline = (Date) oldPips.getInfoSource().getSrcData().get("cycleendtime");
            Object oldTypeObj = oldPips.getInfoSource().getSrcData().get("cycleunit");
            if(oldTypeObj != null) {
                oldType = (int) oldTypeObj;
            }

            Object oldFreqObj = oldPips.getInfoSource().getSrcData().get("cyclefrequency");
            if(oldFreqObj != null) {
                oldFreq = (int) oldFreqObj;
            }
        } else {
            oldCycleType = "1";
        }

        // The cycle ID is the part before "-". Example: "2-5" gives 2, and "11" gives 11 with an
        // empty week.
        String[] newArrStr = newCycleType.split("-");
        String[] oldArrStr = oldCycleType.split("-");

        int newCycleId = 1;
        int oldCycleId = 1;
        String newWeek = "";
        String oldWeek = "";

        if(newArrStr.length == 1) {
            newCycleId = Integer.parseInt(newArrStr[0]);
        } else if(newArrStr.length == 2) {
            newCycleId = Integer.parseInt(newArrStr[0]);
            newWeek = newArrStr[1];
        }

        if(oldArrStr.length == 1) {
            oldCycleId = Integer.parseInt(oldArrStr[0]);
        } else if(oldArrStr.length == 2) {
            oldCycleId = Integer.parseInt(oldArrStr[0]);
            oldWeek = oldArrStr[1];
        }

        int level = 0;
        // Switching to or from cycle 1 wins over every other change. Otherwise any change to the
        // full cycle text (for repeating items), to the unit or frequency (for cycle 11), to start
        // or end, or to the deadline gives 1. Example: old "2" and new "2-3" give 1; identical
        // data gives 0.
        if(oldCycleId == 1 && newCycleId != 1) {
            level = 3;
        } else if(oldCycleId != 1 && newCycleId == 1) {
            level = 2;
        } else if(((newCycleId != 1 && !newCycleType.equals(oldCycleType))
                || (newCycleId == 11 && (newType != oldType || newFreq != oldFreq)))
                || !newStartTime.equals(oldStartTime)
                || !newEndTime.equals(oldEndTime)
                || (newDeadline == null && newDeadline != oldDeadline)
                || (newDeadline != null && !newDeadline.equals(oldDeadline))) {
            level = 1;
        } else {
            level = 0;
        }

        return level;
    }


    /**
     * Quotes a value for the query text: it wraps the value in single quotes and doubles any inner
     * quote. Example: ab'c gives 'ab''c'. null gives '', an empty literal.
     */
    private static String sqlStringLiteral(String value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * True when the category path contains any of the three bracketed codes. This decides whether
     * a yearly card without a lead time gets the fixed 08:00 reminder.
     */
    public static boolean isContainBirthday(String path) {
        boolean retVal = false;
        if(path != null) {
            if(path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]")) return true;
        }

        return retVal;
    }
}
