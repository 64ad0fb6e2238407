/*
 * Turns time-flow info snippets, timetable lessons and stored time cards into TFServiceBizData,
 * then into TimeCard objects, their repeat ("vice") cards, reminder records and cycle records, and
 * ranks how far an incoming update differs from a stored card. For timetables, fetchLessonTime or
 * fetchLessonTimeByRecord yields LessonTime entries, and each entry goes through the LessonTime
 * overload of generateServiceData. In both overloads of generateServiceData, values read from the
 * snippet's MainStruct are overlaid first by fields that transferServiceData collects from the
 * stored cards, then by the non-empty fields of the TimeInfo. generateCommonCard copies the shared
 * fields into a card. generateViceCards or generateLessonViceCards then adds repeats, whose ids
 * come from generateViceId and are read back with fetchViceNumber. The class keeps no per-call
 * state; the static logger and the static HH:mm parser are shared by every caller.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.service.bo.LessonTime;
import com.dordenia.app.timeflow.service.bo.TFServiceBizData;
import com.dordenia.app.timeflow.service.core.TimeFlowAutoSyncManager;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * 业务相关的工具类。
 */
public class TFBizUtil {

    private static Logger logger = OriLog.getLogger(TFBizUtil.class);
    /**
     * Parses only hour and minute, so a parsed Date falls on the epoch day; the lesson parsers
     * then copy year, month and day from the lesson's first date onto it. Both fetchLessonTime and
     * fetchLessonTimeByRecord use this one instance.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Builds the biz data for one timetable lesson time. Fields set from lessonTime come first; if
     * local cards exist they replace pipsid, completeds, mainCardID, moreFields, origin, presrc
     * and anchor; last, every TimeInfo field that is set wins. mainCardID therefore starts as the
     * lesson time id, becomes the stored main card's id when cards exist, and becomes TimeInfo's
     * id if it has one.
     */
    public static TFServiceBizData generateServiceData(TimeInfo timeInfo, LessonTime lessonTime,
                                                       List<TimeCard> localCards, int type, boolean tfSync) {
        TFServiceBizData bizData = new TFServiceBizData();
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        MainStruct ms = infoSnippet.getMainstruct();

        bizData.setType(type);
        bizData.setIsid(infoSnippet.getId());
        bizData.setTpid(infoSnippet.getTpid());
        bizData.setInfocat((String) ms.get("infocat"));
        bizData.setTitle(lessonTime.getLessonName());
        bizData.setInfoStart(lessonTime.getStartTime());
        bizData.setInfoEnd(lessonTime.getEndTime());
        bizData.setStartTimeType(lessonTime.getStartTimeType());
        bizData.setEndTimeType(lessonTime.getEndTimeType());
        bizData.setBeforeTimeLen(lessonTime.getBeforeTimeLen());
        bizData.setAddress(lessonTime.getClassRoom());
        bizData.setBeginDate(lessonTime.getBeginDate());
        bizData.setLessonWeeks(lessonTime.getLessonWeeks());
        bizData.setLessonIndex(lessonTime.getLessonIndex());
        bizData.setTeacher(lessonTime.getTeacher());
        bizData.setMainCardID(lessonTime.getId());

        if (infoSnippet.getSource() != null) {
            bizData.setSrcType(infoSnippet.getSource().getSrcType());
            bizData.setSrcChannel(infoSnippet.getSource().getSrcChannel());
        }

        // A missing calendartype becomes "0", the same default that calcMemorialUpdLevel applies
        // to blank values.
        if (ms.get("calendartype") != null) {
            bizData.setCalendarType((String) ms.get("calendartype"));
        } else {
            bizData.setCalendarType("0");
        }

        if (ms.get("createdtime") != null) {
            bizData.setCreateTime((Date) ms.get("createdtime"));
        }

        if (ms.get("updatedtime") != null) {
            bizData.setUpdateTime((Date) ms.get("updatedtime"));
        }

        // Cycle id 12 carries the lesson's week list as its selects (for example "1,2,4");
        // generateLessonViceCards later splits this same string to place one card per listed week.
        CycleInfo cycleInfo = new CycleInfo();
        cycleInfo.setCycleId(12);
        cycleInfo.setSelects(bizData.getLessonWeeks());
        bizData.setCycle(cycleInfo);
        // Source is "1" when the snippet's srcType is 3 or its channel is exactly "OriChannel",
        // otherwise "0"; a non-null TimeInfo source still overrides it further down.
        if (bizData.getSrcType() == 3) {
            bizData.setSource("1");
        } else if (bizData.getSrcChannel() != null && bizData.getSrcChannel().equals("OriChannel")) {
            bizData.setSource("1");
        } else {
            bizData.setSource("0");
        }

        // Reusing the stored cards' pipsid keeps a regenerated lesson under the group id it
        // already has. Unlike the generic overload, this one does not take deleteds, infoDeleted
        // or source from the stored cards.
        if (localCards != null && !localCards.isEmpty()) {
            TFServiceBizData oldBizData = transferServiceData(localCards);
            bizData.setPipsid(oldBizData.getPipsid());
            bizData.setCompleteds(oldBizData.getCompleteds());
            bizData.setMainCardID(oldBizData.getMainCardID());
            bizData.setMoreFields(oldBizData.getMoreFields());
            bizData.setOrigin(oldBizData.getOrigin());
            bizData.setPresrc(oldBizData.getPresrc());
            bizData.setAnchor(oldBizData.getAnchor());
        } else {
            // With no stored cards this is a first insert, so a new global id is created for
            // pipsid.
            bizData.setPipsid(DataStoreUtil.createGlobalID());
        }

        // TimeInfo values override everything set so far, but only when present: objects when
        // non-null, strings only when non-empty, so an empty string never clears an inherited
        // value.
        if (timeInfo.getAnchor() != null) {
            bizData.setAnchor(timeInfo.getAnchor());
        }

        if (timeInfo.getCompleteds() != null) {
            bizData.setCompleteds(timeInfo.getCompleteds());
        }

        if (timeInfo.getDeleteds() != null) {
            bizData.setDeleteds(timeInfo.getDeleteds());
        }

        if (timeInfo.getAfterTimeLen() != null) {
            bizData.setAfterTimeLen(timeInfo.getAfterTimeLen());
        }

        if (timeInfo.getMainCardID() != null) {
            bizData.setMainCardID(timeInfo.getMainCardID());
        }

        if (timeInfo.getMoreFields() != null && timeInfo.getMoreFields().length() > 0) {
            bizData.setMoreFields(timeInfo.getMoreFields());
        }

        if (timeInfo.getOrigin() != null && timeInfo.getOrigin().length() > 0) {
            bizData.setOrigin(timeInfo.getOrigin());
        }

        if (timeInfo.getPresrc() != null && timeInfo.getPresrc().length() > 0) {
            bizData.setPresrc(timeInfo.getPresrc());
        }

        if (timeInfo.getSource() != null) {
            bizData.setSource(timeInfo.getSource());
        }
        return bizData;
    }


    /**
     * Generic overload for non-lesson infos. The numeric type decides which MainStruct keys give
     * start and end: 3 uses procstarttime/procendtime with their datetime types, 1 uses
     * commemortime or birthday as start only, 2 uses effecttime/expiretime. For any other type
     * both stay unset. The overlay order is the same as in the lesson overload: MainStruct, then
     * stored cards, then TimeInfo.
     */
    public static TFServiceBizData generateServiceData(TimeInfo timeInfo, List<TimeCard> localCards, int type, boolean tfSync) {
        TFServiceBizData bizData = new TFServiceBizData();
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        bizData.setType(type);
        bizData.setIsid(infoSnippet.getId());
        bizData.setTpid(infoSnippet.getTpid());
        bizData.setTitle(infoSnippet.getLocaltitle());

        MainStruct ms = infoSnippet.getMainstruct();

        bizData.setInfocat((String) ms.get("infocat"));

        // For type 3 a missing datetime type counts as 0 for both start and end.
        if (type == 3) {
            bizData.setInfoStart((Date) ms.get("procstarttime"));
            bizData.setInfoEnd((Date) ms.get("procendtime"));
            if (ms.get("procstarttime_datetimetype") != null) {
                bizData.setStartTimeType((Integer) ms.get("procstarttime_datetimetype"));
            } else {
                bizData.setStartTimeType(0);
            }
            if (ms.get("procendtime_datetimetype") != null) {
                bizData.setEndTimeType((Integer) ms.get("procendtime_datetimetype"));
            } else {
                bizData.setEndTimeType(0);
            }

            // The pair returned by TimeFlowUtil.adjustTimeByType replaces start and end only when
            // it has at least two entries; otherwise the raw MainStruct values stay.
            List<Date> list = TimeFlowUtil.adjustTimeByType(bizData.getInfoStart(), bizData.getStartTimeType(), bizData.getInfoEnd(), bizData.getEndTimeType());
            if (list != null && list.size() >= 2) {
                bizData.setInfoStart(list.get(0));
                bizData.setInfoEnd(list.get(1));
            }
        } else if (type == 1) {
            // commemortime is preferred over birthday when both keys exist; because containsKey is
            // used, a key that is present but null still sets a null start and stops the fallback.
            if (ms.containsKey("commemortime")) {
                bizData.setInfoStart((Date) ms.get("commemortime"));
            } else if (ms.containsKey("birthday")) {
                bizData.setInfoStart((Date) ms.get("birthday"));
            }
        } else if (type == 2) {
            bizData.setInfoStart((Date) ms.get("effecttime"));
            bizData.setInfoEnd((Date) ms.get("expiretime"));
        }

        // Reminder lengths are set only when present in MainStruct, so a missing value leaves the
        // TFServiceBizData default rather than forcing one.
        if (ms.get("beforetimelen") != null) {
            bizData.setBeforeTimeLen((Integer) ms.get("beforetimelen"));
        }

        if (ms.get("aftertimelen") != null) {
            bizData.setAfterTimeLen((Integer) ms.get("aftertimelen"));
        }

        bizData.setAddress((String) ms.get("labeladdress"));
        if (infoSnippet.getSource() != null) {
            bizData.setSrcType(infoSnippet.getSource().getSrcType());
            bizData.setSrcChannel(infoSnippet.getSource().getSrcChannel());
        }

        if (ms.get("calendartype") != null) {
            bizData.setCalendarType((String) ms.get("calendartype"));
        } else {
            bizData.setCalendarType("0");
        }

        if (ms.get("destpersonname") != null) {
            bizData.setDestPersonName((String) ms.get("destpersonname"));
        }

        if (ms.get("createdtime") != null) {
            bizData.setCreateTime((Date) ms.get("createdtime"));
        }

        if (ms.get("updatedtime") != null) {
            bizData.setUpdateTime((Date) ms.get("updatedtime"));
        }


        // The cycle stays null when cycle_type is absent or blank. A cycle_endtime at epoch
        // millisecond 0 is treated as no deadline before parsing, the same rule as
        // generateCycleInfo(InfoSnippet).
        CycleInfo cycleInfo = null;
        if (ms.containsKey("cycle_type")) {
            String cycle_type = (String) ms.get("cycle_type");
            if (cycle_type != null && !cycle_type.trim().isEmpty()) {

                Date cycleEndTime = (Date) ms.get("cycle_endtime");
                if (cycleEndTime != null && cycleEndTime.getTime() == 0) {
                    cycleEndTime = null;
                }

                cycleInfo = generateCycleInfo(cycle_type, cycleEndTime, (Integer) ms.get("cycle_unit"),
                        (Integer) ms.get("cycle_frequency"));
            }
        }

        bizData.setCycle(cycleInfo);

        // Same source rule as the lesson overload; here stored cards can overwrite it as well.
        if (bizData.getSrcType() == 3) {
            bizData.setSource("1");
        } else if (bizData.getSrcChannel() != null && bizData.getSrcChannel().equals("OriChannel")) {
            bizData.setSource("1");
        } else {
            bizData.setSource("0");
        }

        // Stored cards also supply deleteds, infoDeleted and source in this overload, and for type
        // 3 their afterTimeLen replaces the value just read from MainStruct. TimeInfo can still
        // override each of these below.
        if (localCards != null && !localCards.isEmpty()) {
            TFServiceBizData oldBizData = transferServiceData(localCards);
            bizData.setPipsid(oldBizData.getPipsid());
            bizData.setCompleteds(oldBizData.getCompleteds());
            bizData.setDeleteds(oldBizData.getDeleteds());
            bizData.setInfoDeleted(oldBizData.getInfoDeleted());
            bizData.setMainCardID(oldBizData.getMainCardID());
            bizData.setMoreFields(oldBizData.getMoreFields());
            bizData.setOrigin(oldBizData.getOrigin());
            bizData.setPresrc(oldBizData.getPresrc());
            bizData.setAnchor(oldBizData.getAnchor());
            bizData.setSource(oldBizData.getSource());
            if (type == 3) {
                bizData.setAfterTimeLen(oldBizData.getAfterTimeLen());
            }
        } else {
            bizData.setPipsid(DataStoreUtil.createGlobalID());
        }

        if (timeInfo.getAnchor() != null) {
            bizData.setAnchor(timeInfo.getAnchor());
        }

        if (timeInfo.getCompleteds() != null) {
            bizData.setCompleteds(timeInfo.getCompleteds());
        }

        if (timeInfo.getDeleteds() != null) {
            bizData.setDeleteds(timeInfo.getDeleteds());
        }

        if (timeInfo.getAfterTimeLen() != null) {
            bizData.setAfterTimeLen(timeInfo.getAfterTimeLen());
        }

        if (timeInfo.getMainCardID() != null) {
            bizData.setMainCardID(timeInfo.getMainCardID());
        }

        if (timeInfo.getMoreFields() != null && timeInfo.getMoreFields().length() > 0) {
            bizData.setMoreFields(timeInfo.getMoreFields());
        }

        if (timeInfo.getOrigin() != null && timeInfo.getOrigin().length() > 0) {
            bizData.setOrigin(timeInfo.getOrigin());
        }

        if (timeInfo.getPresrc() != null && timeInfo.getPresrc().length() > 0) {
            bizData.setPresrc(timeInfo.getPresrc());
        }

        if (timeInfo.getSource() != null) {
            bizData.setSource(timeInfo.getSource());
        }

        // These two are copied as they are, even when null, so they never keep a value from the
        // stored cards.
        bizData.setRelateCard(timeInfo.getRelateCard());
        bizData.setForceCompleted(timeInfo.getForceCompleted());

        return bizData;
    }

    /**
     * Rewrites start and/or end in place for type 3 only; other types return untouched. The cases
     * follow the start/end time-type pairs in the comments below, and pairs not listed (such as
     * 0/0, or a type above 2) change nothing.
     */
    public static void adjustTimeByType(TFServiceBizData bizData) {
        if (bizData.getType() == 3) {
            Integer sType = bizData.getStartTimeType();
            // A null time type is read as 0 on both sides.
            if (sType == null) {
                sType = 0;
            }
            Integer eType = bizData.getEndTimeType();
            if (eType == null) {
                eType = 0;
            }

            // cal starts at the current time; only the 2/2 case uses that value directly, every
            // other case first loads a stored date into it.
            Calendar cal = Calendar.getInstance();
            if (sType == 0) {
                if (eType == 1) {
                    //开始时间为9：15
                    //结束时间为yyyy-MM-dd
                    //更新结束时间为yyyy-MM-dd 10:15
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(bizData.getInfoEnd());
                    cal.setTime(bizData.getInfoStart());
                    // set(year, month, day) keeps the start's hour, minute and second and moves
                    // only the date, so the hour is then added on the end's day. Adding an hour
                    // past midnight rolls the date: a 23:30 start with end day D gives D+1 00:30.
                    cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    bizData.setInfoEnd(cal.getTime());
                } else if (eType == 2) {
                    //开始时间为9：15
                    //结束时间yyyy-MM-ddTHH:mm
                    //更新结束时间为开始时间加1小时
                    cal.setTime(bizData.getInfoStart());
                    // The end becomes start plus one hour; the original end date and clock are
                    // discarded.
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    bizData.setInfoEnd(cal.getTime());
                }
            } else if (sType == 1) {
                if (eType == 0) {
                    //开始时间为yyyy-MM-dd
                    //结束时间为10：15
                    //更新开始时间为yyyy-MM-dd 9:15
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(bizData.getInfoStart());
                    cal.setTime(bizData.getInfoEnd());
                    // The start takes the end's clock on the start's date, minus an hour; an end
                    // of 00:30 gives a start of 23:30 on the day before the start date.
                    cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                    bizData.setInfoStart(cal.getTime());
                } else if (eType == 1) {
                    //开始时间为yyyy-MM-dd
                    //结束时间为yyyy-MM-dd
                    //更新开始时间为yyyy-MM-dd 23:00
                    //更新结束时间为yyyy-MM-dd 00:00，早于原结束时间时为01:00
                    cal.setTime(bizData.getInfoStart());
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    bizData.setInfoStart(cal.getTime());
                    // cal still holds the start's 23:00 here, so the end becomes the next day's 00:00.
                    // It becomes 01:00 only when that midnight is before the original end.
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    if (cal.getTime().before(bizData.getInfoEnd())) {
                        cal.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    bizData.setInfoEnd(cal.getTime());
                } else if (eType == 2) {
                    //开始时间为yyyy-MM-dd
                    //结束时间为yyyy-MM-ddTHH:mm
                    //更新开始时间为yyyy-MM-dd 23:00
                    //更新结束时间为yyyy-MM-dd 23:59
                    cal.setTime(bizData.getInfoStart());
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    bizData.setInfoStart(cal.getTime());
                    // Only the minute changes, so the end is 23:59:00 on the start's date; the
                    // original end date is dropped.
                    cal.set(Calendar.MINUTE, 59);
                    bizData.setInfoEnd(cal.getTime());
                }
            } else if (sType == 2) {
                if (eType == 0) {
                    //开始时间为yyyy-MM-ddTHH:mm
                    //结束时间为10:15
                    //更新开始时间为结束时间减1小时
                    cal.setTime(bizData.getInfoEnd());
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                    bizData.setInfoStart(cal.getTime());
                } else if (eType == 1) {
                    //开始时间为yyyy-MM-ddTHH:mm
                    //结束时间为yyyy-MM-dd
                    //更新开始时间为结束日期的23:00
                    //更新结束时间为结束日期的23:59
                    cal.setTime(bizData.getInfoEnd());
                    // Both values come from the end's date; the original start is ignored
                    // completely.
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    bizData.setInfoStart(cal.getTime());
                    cal.set(Calendar.MINUTE, 59);
                    bizData.setInfoEnd(cal.getTime());

                } else if (eType == 2) {
                    //开始时间为yyyy-MM-ddTHH:mm
                    //结束时间为yyyy-MM-ddTHH:mm
                    //更新开始时间为当前时间，结束时间为当前时间加1小时
                    bizData.setInfoStart(cal.getTime());
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    bizData.setInfoEnd(cal.getTime());

                }
            }
        }
    }


    /**
     * Summarises stored cards of one info as biz data: plain fields come from the first card,
     * completeds and deleteds are built from all cards, and mainCardID names the card flagged as
     * main. Returns null for a null or empty list; the callers in this class check for that before
     * calling.
     */
    public static TFServiceBizData transferServiceData(List<TimeCard> cards) {
        //确认数据的正确性
        if (cards != null && !cards.isEmpty()) {
            TimeCard card = cards.get(0);
            TFServiceBizData serviceData = new TFServiceBizData();
            serviceData.setTpid(card.getTpid());
            serviceData.setType(card.getType());
            serviceData.setIsid(card.getIsid());
            serviceData.setPipsid(card.getPipsid());
            serviceData.setTitle(card.getTitle());
            serviceData.setInfoStart(card.getInfoStart());
            serviceData.setStartTimeType(card.getStartTimeType());
            serviceData.setInfoEnd(card.getInfoEnd());
            serviceData.setEndTimeType(card.getEndTimeType());
            serviceData.setBeforeTimeLen(card.getBeforeTimeLen());
            serviceData.setAfterTimeLen(card.getAfterTimeLen());
            serviceData.setAddress(card.getAddress());
            serviceData.setAnchor(card.getAnchor());
            serviceData.setSrcType(card.getSrcType());
            serviceData.setSrcChannel(card.getSrcChannel());
            serviceData.setCalendarType(card.getCalendarType());
            serviceData.setCycle(card.getCycle());
            serviceData.setSource(card.getSource());
            serviceData.setMoreFields(card.getMoreFields());
            serviceData.setOrigin(card.getOrigin());
            serviceData.setPresrc(card.getPresrc());
            // Either summary may be null when the first card's category is not one that
            // generateCompleteds or generateDeleteds handles.
            serviceData.setCompleteds(generateCompleteds(cards));
            serviceData.setDeleteds(generateDeleteds(cards));
            serviceData.setInfoDeleted(card.getInfoDeleted());
            serviceData.setDestPersonName(card.getDestPersonName());
            serviceData.setCreateTime(card.getCreateTime());
            serviceData.setUpdateTime(card.getUpdateTime());
            // The main card is the first card if it is flagged main, else the first flagged card
            // in list order; if none is flagged, it falls back to the first card.
            TimeCard mainCard = cards.get(0);
            if (!mainCard.getMain()) {
                for (TimeCard tc : cards) {
                    if (tc.getMain()) {
                        mainCard = tc;
                        break;
                    }
                }
            }
            serviceData.setMainCardID(mainCard.getId());
            return serviceData;
        }

        return null;

    }


    /**
     * Reads the cycle fields of a snippet; returns null when cycle_type is absent or blank, and
     * treats an epoch-zero cycle_endtime as no deadline, as generateServiceData does.
     */
    public static CycleInfo generateCycleInfo(InfoSnippet info) {
        CycleInfo cycleInfo = null;
        MainStruct ms = info.getMainstruct();
        if (ms.containsKey("cycle_type")) {
            String cycle_type = (String) ms.get("cycle_type");
            if (cycle_type != null && !cycle_type.trim().isEmpty()) {

                Date cycleEndTime = (Date) ms.get("cycle_endtime");
                if (cycleEndTime != null && cycleEndTime.getTime() == 0) {
                    cycleEndTime = null;
                }

                cycleInfo = generateCycleInfo(cycle_type, cycleEndTime, (Integer) ms.get("cycle_unit"),
                        (Integer) ms.get("cycle_frequency"));
            }

        }
        return cycleInfo;
    }


    public static JSONObject generateCompleteds(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            if (!TimeFlowUtil.checkTodo(cards.get(0).getInfocat()) && !TimeFlowUtil.checkLesson(cards.get(0).getInfocat())) {
                return null;
            }

            // Same main-card choice as transferServiceData, so "main" refers to the same card as
            // mainCardID.
            TimeCard mainCard = cards.get(0);
            if (!mainCard.getMain()) {
                for (TimeCard card : cards) {
                    if (card.getMain()) {
                        mainCard = card;
                        break;
                    }
                }
            }
            JSONObject completeds = new JSONObject();
            try {
                completeds.put("main", mainCard.getCompleted() ? "1" : "0");
                List<String> list = new ArrayList<>();
                for (TimeCard card : cards) {
                    // Reference comparison skips only the chosen main object itself; any other
                    // card, even one flagged main, is counted as a vice card.
                    if (card != mainCard) {
                        if (card.getCompleted()) {
                            String viceNumber = fetchViceNumber(card.getId());
                            if (viceNumber != null) {
                                list.add(viceNumber);
                            }
                        }
                    }
                }
                completeds.put("other", new JSONArray(list));
            } catch (Exception ex) {
                logger.error(ex);
            }

            return completeds;
        }
        return null;

    }

    public static JSONObject generateDeleteds(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            if (!TimeFlowUtil.checkTodo(cards.get(0).getInfocat())) {
                return null;
            }

            TimeCard mainCard = cards.get(0);
            if (!mainCard.getMain()) {
                for (TimeCard card : cards) {
                    if (card.getMain()) {
                        mainCard = card;
                        break;
                    }
                }
            }
            JSONObject deletes = new JSONObject();
            try {
                deletes.put("main", mainCard.getDeleted() ? "1" : "0");
                List<String> list = new ArrayList<>();
                for (TimeCard card : cards) {
                    if (card != mainCard) {
                        if (card.getDeleted()) {
                            String viceNumber = fetchViceNumber(card.getId());
                            if (viceNumber != null) {
                                list.add(viceNumber);
                            }
                        }
                    }
                }
                deletes.put("other", new JSONArray(list));
            } catch (Exception ex) {
                logger.error(ex);
            }

            return deletes;
        }
        return null;

    }

    /**
     * Returns the last six characters of the id, the suffix that generateViceId appends; an id
     * shorter than six characters throws StringIndexOutOfBoundsException. A null id returns null,
     * and both summary builders drop it.
     */
    public static String fetchViceNumber(String viceId) {
        if (viceId != null) {
            return viceId.substring(viceId.length() - 6);
        }
        return null;
    }


    /**
     * Appends the number zero-padded to six digits: ("m1", 3) gives "m1000003". A number of seven
     * or more digits is appended unpadded, and fetchViceNumber then reads back only its last six.
     */
    public static String generateViceId(String mainCardId, int number) {
        StringBuilder ret = new StringBuilder(mainCardId);
        String s = number + "";
        for (int i = 0; i < 6 - s.length(); i++) {
            ret.append("0");
        }
        ret.append(s);
        return ret.toString();
    }



    /**
     * Copies the fields shared by every card of one info from biz data into a new card, mapping
     * teacher to labelPersonName and lessonIndex to section. The id, the start/end pair (separate
     * from infoStart/infoEnd) and the completed/deleted flags are not set here; callers fill them
     * in.
     */
    public static TimeCard generateCommonCard(TFServiceBizData bizData) {
        TimeCard commonCard = new TimeCard();
        commonCard.setAddress(bizData.getAddress());
        commonCard.setAnchor(bizData.getAnchor());
        commonCard.setBeforeTimeLen(bizData.getBeforeTimeLen());
        commonCard.setAfterTimeLen(bizData.getAfterTimeLen());
        commonCard.setCalendarType(bizData.getCalendarType());
        commonCard.setCycle(bizData.getCycle());
        commonCard.setInfocat(bizData.getInfocat());
        commonCard.setIsid(bizData.getIsid());
        commonCard.setMoreFields(bizData.getMoreFields());
        commonCard.setOrigin(bizData.getOrigin());
        commonCard.setPresrc(bizData.getPresrc());
        commonCard.setSource(bizData.getSource());
        commonCard.setTitle(bizData.getTitle());
        commonCard.setTpid(bizData.getTpid());
        commonCard.setPipsid(bizData.getPipsid());
        commonCard.setType(bizData.getType());
        commonCard.setInfoStart(bizData.getInfoStart());
        commonCard.setInfoEnd(bizData.getInfoEnd());
        commonCard.setSrcType(bizData.getSrcType());
        commonCard.setSrcChannel(bizData.getSrcChannel());
        commonCard.setDestPersonName(bizData.getDestPersonName());
        commonCard.setStartTimeType(bizData.getStartTimeType());
        commonCard.setEndTimeType(bizData.getEndTimeType());
        commonCard.setCreateTime(bizData.getCreateTime());
        commonCard.setUpdateTime(bizData.getUpdateTime());
        commonCard.setLabelPersonName(bizData.getTeacher());
        commonCard.setSection(bizData.getLessonIndex());
        commonCard.setInfoDeleted(bizData.getInfoDeleted());
        return commonCard;
    }

    /**
     * Same field set as the biz-data version, copied from an existing card; the vice generators
     * use it as a template and then set start, end and id themselves.
     */
    public static TimeCard generateCommonCard(TimeCard card) {
        TimeCard commonCard = new TimeCard();
        commonCard.setAddress(card.getAddress());
        commonCard.setAnchor(card.getAnchor());
        commonCard.setBeforeTimeLen(card.getBeforeTimeLen());
        commonCard.setAfterTimeLen(card.getAfterTimeLen());
        commonCard.setCalendarType(card.getCalendarType());
        commonCard.setCycle(card.getCycle());
        commonCard.setInfocat(card.getInfocat());
        commonCard.setIsid(card.getIsid());
        commonCard.setMoreFields(card.getMoreFields());
        commonCard.setOrigin(card.getOrigin());
        commonCard.setPresrc(card.getPresrc());
        commonCard.setSource(card.getSource());
        commonCard.setTitle(card.getTitle());
        commonCard.setTpid(card.getTpid());
        commonCard.setPipsid(card.getPipsid());
        commonCard.setType(card.getType());
        commonCard.setInfoStart(card.getInfoStart());
        commonCard.setInfoEnd(card.getInfoEnd());
        commonCard.setStartTimeType(card.getStartTimeType());
        commonCard.setEndTimeType(card.getEndTimeType());
        commonCard.setSrcType(card.getSrcType());
        commonCard.setSrcChannel(card.getSrcChannel());
        commonCard.setDestPersonName(card.getDestPersonName());
        commonCard.setCreateTime(card.getCreateTime());
        commonCard.setUpdateTime(card.getUpdateTime());
        commonCard.setLabelPersonName(card.getLabelPersonName());
        commonCard.setSection(card.getSection());
        commonCard.setInfoDeleted(card.getInfoDeleted());
        return commonCard;
    }

    /**
     * Builds the repeats of a main card that follow beginTime. No cycle, or cycle id 1, gives an
     * empty list. TFCycleUtil.calcCycleTime fills the start list, and each vice keeps the main
     * card's start-to-end span. hasViceNumber is the count of vice numbers already used, so
     * numbering continues after it: with 4 already used, two new starts get suffixes 000005 and
     * 000006.
     */
    public static List<TimeCard> generateViceCards(TimeCard timeCard, Date beginTime, int hasViceNumber,
                                                   int count, boolean selectMore) {
        List<TimeCard> viceCards = new ArrayList<TimeCard>();
        CycleInfo cycleInfo = timeCard.getCycle();
        if (cycleInfo == null || cycleInfo.getCycleId() == 1) {
            return viceCards;
        }

        List<Date> viceStarts = new ArrayList<Date>();
        TFCycleUtil.calcCycleTime(viceStarts, timeCard.getInfoStart(), beginTime, count, selectMore,
                cycleInfo.getCycleId(), cycleInfo.getDeadline(), cycleInfo.getType(), cycleInfo.getFrequency(),
                cycleInfo.getSelects());
        // The span uses start/end rather than infoStart/infoEnd; a card without both set fails
        // here.
        long timeDiffer = timeCard.getEnd().getTime() - timeCard.getStart().getTime();
        for (Date start : viceStarts) {
            hasViceNumber++;
            TimeCard vice = generateCommonCard(timeCard);
            vice.setStart(start);
            vice.setEnd(new Date(start.getTime() + timeDiffer));
            vice.setId(generateViceId(timeCard.getId(), hasViceNumber));
            viceCards.add(vice);
        }
        return viceCards;
    }


    /**
     * Places one lesson card per week listed in the cycle selects, on the main card's weekday and
     * clock time. firstDiff moves beginDate back to the Monday of its week (DAY_OF_WEEK minus 2,
     * with Sunday's -1 wrapped to 6), and diff is the main start's offset from Monday. Example:
     * main start Thursday 10:00 in week 1, selects "1,2,4": week 1 equals the main start and is
     * skipped, then vices fall on Thursday 10:00 of weeks 2 and 4. Vice numbers start at 1 on
     * every call, and a non-numeric week throws NumberFormatException.
     */
    public static List<TimeCard> generateLessonViceCards(TimeCard mainCard, Date beginDate) {
        List<TimeCard> viceCards = new ArrayList<TimeCard>();
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);

        int firstDiff = beginCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (firstDiff < 0) {
            firstDiff += 7;
        }

        beginCal.add(Calendar.DATE, -firstDiff);

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(mainCard.getInfoStart());
        int diff = startCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (diff < 0) {
            diff += 7;
        }

        // Seconds and milliseconds are cleared so candidates compare cleanly with the main start,
        // which lets the week-1 date equal it and be skipped.
        beginCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        beginCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);
        Date firstDate = beginCal.getTime();

        List<Date> viceStarts = new ArrayList<Date>();
        CycleInfo cycleInfo = mainCard.getCycle();
        String selection = cycleInfo.getSelects();
        if (selection != null && !selection.trim().isEmpty()) {
            String[] weeks = selection.split(",");
            for (String week : weeks) {
                Integer index = Integer.parseInt(week);
                beginCal.add(Calendar.DATE, 7 * (index - 1) + diff);
                Date date = beginCal.getTime();
                // Only dates strictly after the main start become vices; the main card itself
                // covers its own first occurrence.
                if (date.after(mainCard.getInfoStart())) {
                    viceStarts.add(date);
                }
                // Reset to the week-1 Monday so each listed week is offset from the same base
                // instead of adding up.
                beginCal.setTime(firstDate);
            }
        }

        int viceNumber = 0;
        // The duration comes from infoStart/infoEnd here, unlike generateViceCards, which uses
        // start/end.
        long interval = mainCard.getInfoEnd().getTime() - mainCard.getInfoStart().getTime();
        for (Date start : viceStarts) {
            viceNumber++;
            TimeCard vice = generateCommonCard(mainCard);
            vice.setStart(start);
            vice.setEnd(new Date(start.getTime() + interval));
            vice.setId(generateViceId(mainCard.getId(), viceNumber));
            viceCards.add(vice);
        }

        return viceCards;
    }

    /**
     * Stores the progress of a repeating series: the last card's start as recentTime and the count
     * of generated cards. Non-repeating cards (no cycle or cycle id 1) give null.
     */
    public static CycleRecord generateCycleRecord(TimeCard lastCard, int count) {
        if (lastCard.getCycle() == null || lastCard.getCycle().getCycleId() == 1) {
            return null;
        }
        CycleRecord cycleRecord = new CycleRecord();
        cycleRecord.setPipsid(lastCard.getPipsid());
        cycleRecord.setIsid(lastCard.getIsid());
        cycleRecord.setType(lastCard.getType());
        cycleRecord.setTimecardid(lastCard.getId());
        cycleRecord.setRecentTime(lastCard.getStart());
        cycleRecord.setCount(count);
        return cycleRecord;
    }

    public static NotifyRecord generateNotifyRecord(TimeCard card, int notifyType) {
        NotifyRecord notifyRecord = null;

        Integer beforeLen = -1;
        boolean todo = false;
        boolean lesson = false;
        switch (notifyType) {
            case 0: {
                beforeLen = card.getBeforeTimeLen();
                todo = TimeFlowUtil.checkTodo(card.getInfocat());
                lesson = TimeFlowUtil.checkLesson(card.getInfocat());
                if ((lesson || todo) && card.getStartTimeType() != 0) {
                    beforeLen = -1;
                }
                break;
            }

            case 1: {
                beforeLen = card.getAfterTimeLen();
                todo = TimeFlowUtil.checkTodo(card.getInfocat());
                lesson = TimeFlowUtil.checkLesson(card.getInfocat());
                if ((lesson || todo) && card.getEndTimeType() != 0) {
                    beforeLen = -1;
                }
                break;
            }

            case 2:
                beforeLen = 1;
                break;
        }

        // -1 stands for no reminder, as in the update-level methods where a null length is
        // replaced by -1.
        if (beforeLen == null || beforeLen == -1) {
            return notifyRecord;
        }

        Date sTime = null;
        Date eTime = null;

        // Type 2 window: 08:00:00 to 08:00:10 on the start's day, whatever the length.
        if (2 == notifyType) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(card.getStart());
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    8, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            sTime = cal.getTime();

            cal.set(Calendar.SECOND, 10);
            eTime = cal.getTime();
        } else if (0 == notifyType) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(card.getStart());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, -beforeLen);
            sTime = calendar.getTime();
            calendar.setTime(card.getStart());
            calendar.set(Calendar.SECOND, 10);
            calendar.set(Calendar.MILLISECOND, 0);
            eTime = calendar.getTime();
        } else if (1 == notifyType) {
            Calendar calendar = Calendar.getInstance();
            if (todo) {
                calendar.setTime(card.getEnd());
            } else {
                calendar.setTime(card.getStart());
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date tmp = calendar.getTime();
            calendar.add(Calendar.MINUTE, -beforeLen);
            sTime = calendar.getTime();
            calendar.setTime(tmp);
            calendar.set(Calendar.SECOND, 10);
            calendar.set(Calendar.MILLISECOND, 0);
            eTime = calendar.getTime();
        }

        notifyRecord = new NotifyRecord();
        notifyRecord.setType(notifyType);
        notifyRecord.setStime(sTime);
        notifyRecord.setEtime(eTime);
        notifyRecord.setIsid(card.getIsid());
        notifyRecord.setNotified(false);
        notifyRecord.setPipsid(card.getPipsid());
        notifyRecord.setTimecardid(card.getId());
        return notifyRecord;
    }

    /**
     * Returns null for a null or empty input; otherwise a list, possibly empty, holding only the
     * cards that produced a reminder.
     */
    public static List<NotifyRecord> generateNotifyRecords(List<TimeCard> cards, int notifyType) {
        if (cards != null && !cards.isEmpty()) {
            List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
            for (TimeCard card : cards) {
                NotifyRecord notifyRecord = generateNotifyRecord(card, notifyType);
                if (notifyRecord != null) {
                    notifyRecords.add(notifyRecord);
                }
            }
            return notifyRecords;
        }


        return null;
    }


    /**
     * A null expiry returns false. Example: an expiry 30 days ahead is pushable for a general
     * category (90-day lead) but not for one whose infocat contains "2015" (7-day lead). Both
     * comparisons are strict, so a current time exactly at the window start or at the expiry
     * itself returns false.
     */
    public static boolean checkPushEnable(Date expiretime, String infocat) {
        final Date curtime = new Date();
        Calendar calendar = Calendar.getInstance();
        if (expiretime == null) {
            return false;
        }

        calendar.setTime(expiretime);
        //临近到期（7天或90天内）或已过期时才允许推送
        if (infocat.contains("2015")) {
            calendar.add(Calendar.DATE, -7);
        } else {
            calendar.add(Calendar.DATE, -90);
        }
        Date beforeExpiretime = calendar.getTime();

        boolean res1 = curtime.after(beforeExpiretime) && curtime.before(expiretime);
        boolean res2 = curtime.after(expiretime);
        return res1 || res2;
    }

    /**
     * Parses "cycleId" or "cycleId-selects": "12-1,3,5" gives id 12 with selects "1,3,5", and "3"
     * gives id 3 with empty selects. A string with two or more dashes keeps id 1 and empty selects
     * but still takes the deadline, unit and frequency. A null or empty type gives id 1 with every
     * other field at its default. A non-numeric id throws NumberFormatException.
     */
    public static CycleInfo generateCycleInfo(String cycleType, Date cycleEndTime, Integer cycleUnit,
                                              Integer cycleFrequency) {
        CycleInfo cycleInfo = new CycleInfo();
        //获取并处理循环数据
        int cycleId = 1;
        int type = 0;
        int frequency = 0;
        String selects = "";
        Date deadline = null;
        if (cycleType != null && !cycleType.isEmpty()) {
            String[] splits = cycleType.split("-");
            if (splits.length == 1) {
                cycleId = Integer.parseInt(splits[0]);
            } else if (splits.length == 2) {
                cycleId = Integer.parseInt(splits[0]);
                selects = splits[1];
            }
            deadline = cycleEndTime;
            // Missing unit or frequency becomes 0, so callers always get int values.
            type = (cycleUnit == null ? 0 : cycleUnit);
            frequency = (cycleFrequency == null ? 0 : cycleFrequency);
        }

        cycleInfo.setCycleId(cycleId);
        cycleInfo.setSelects(selects);
        cycleInfo.setType(type);
        cycleInfo.setFrequency(frequency);
        cycleInfo.setDeadline(deadline);
        return cycleInfo;
    }


    public static void addSyncRecord(String mainCardId, String infocat, int recordType, int syncType, Date syncTime) {
        if (!TimeFlowUtil.checkTodo(infocat) && !TimeFlowUtil.checkMemorialDay(infocat) && !TimeFlowUtil.checkLesson(infocat)) {
            return;
        }
        if (syncType == 2) {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType,
                    mainCardId, "1", 1, syncTime);
        } else if (syncType == 1) {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType,
                    mainCardId, "1", 1, syncTime);
        } else {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType,
                    mainCardId, "1", 0, syncTime);
            TimeFlowAutoSyncManager.getInstance().checkAndDoSync();
        }
    }

    /**
     * 当更新来的时候计算需要更新的策略级别。
     *
     * @param bizData
     * @param oldCard
     * @return 0为无变化，1为开始时间类型、开始时间或循环变化，2为提前提醒与结束（延后提醒）均变化，3为仅提前提醒变化，
     * 4为仅结束时间或延后提醒变化，5为开始与结束均为日期时间类型，6为截止日期变化。
     */
    public static int calcProcessUpdLevel(TFServiceBizData bizData, TimeCard oldCard) {
        // Checks run in a fixed order and the first match returns, so a later change is not
        // reported when an earlier one applies. A start-type change returns 1 before anything
        // else, and a 2/2 start/end type pair returns 5 without comparing times, cycle or
        // reminders. Example: same start, cycle and deadline, beforeTimeLen 10 to 15 with the same
        // end returns 3.
        Integer oldStartTimeType = oldCard.getStartTimeType();
        oldStartTimeType = oldStartTimeType != null ? oldStartTimeType : 0;
        Integer oldEndTimeType = oldCard.getEndTimeType();
        oldEndTimeType = oldEndTimeType != null ? oldEndTimeType : 0;
        Integer newStartTimeType = bizData.getStartTimeType();
        newStartTimeType = newStartTimeType != null ? newStartTimeType : 0;
        Integer newEndTimeType = bizData.getEndTimeType();
        newEndTimeType = newEndTimeType != null ? newEndTimeType : 0;
        if (oldStartTimeType != newStartTimeType) {
            return 1;
        } else {
            if (newStartTimeType == 2 && newEndTimeType == 2) {
                return 5;
            }
        }

        Date newStart = bizData.getInfoStart();
        Date oldStart = oldCard.getStart();
        CycleInfo newCycleInfo = bizData.getCycle();
        int newCycleId = 1;
        int newType = 0;
        int newFreq = 0;
        Date newDeadline = null;
        String newSelects = "";
        if (newCycleInfo != null) {
            newCycleId = newCycleInfo.getCycleId();
            newType = newCycleInfo.getType();
            newFreq = newCycleInfo.getFrequency();
            newSelects = newCycleInfo.getSelects();
            newDeadline = newCycleInfo.getDeadline();
        }

        // Cycle id and selects are joined into one string for comparison; id 12 with selects "1,2"
        // gives "121,2".
        String newCycleType = newCycleId + newSelects;
        CycleInfo oldCycleInfo = oldCard.getCycle();
        int oldCycleId = 1;
        int oldType = 0;
        int oldFreq = 0;
        Date oldDeadline = null;
        String oldSelects = "";
        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelects = oldCycleInfo.getSelects();
            oldDeadline = oldCycleInfo.getDeadline();
        }
        String oldCycleType = oldCycleId + oldSelects;

        // The new infoStart is compared with the stored card's start field, not its infoStart.
        if (!newStart.equals(oldStart)) {
            return 1;
        }

        // Unit and frequency count only for cycle id 11; for other ids only the id and selects are
        // compared.
        if (!newCycleType.equals(oldCycleType) || (newCycleId == 11 && (newType != oldType || newFreq != oldFreq))) {
            return 1;
        }

        // Any deadline change returns 6: removed (new null, old set), added or moved (new set and
        // not equal to old).
        if (newDeadline == null && oldDeadline != null || (newDeadline != null && !newDeadline.equals(oldDeadline))) {
            return 6;
        }

        boolean before = false;
        boolean after = false;

        // A missing reminder length is treated as -1 on both sides, so null against null counts as
        // unchanged.
        Integer newBefore = bizData.getBeforeTimeLen();
        if (newBefore == null) {
            newBefore = -1;
        }

        Integer oldBefore = oldCard.getBeforeTimeLen();
        if (oldBefore == null) {
            oldBefore = -1;
        }

        if (!newBefore.equals(oldBefore)) {
            before = true;
        }

        Date newEnd = bizData.getInfoEnd();
        Date oldEnd = oldCard.getEnd();
        Integer newAfter = bizData.getAfterTimeLen();
        if (newAfter == null) {
            newAfter = -1;
        }

        Integer oldAfter = oldCard.getAfterTimeLen();
        if (oldAfter == null) {
            oldAfter = -1;
        }
        // The after flag covers either an end-time change or an after-reminder change.
        if (!newEnd.equals(oldEnd) || !newAfter.equals(oldAfter)) {
            after = true;
        }
        //两个都不一样
        if (before && after) {
            return 2;
        }

        if (before) {
            return 3;
        }

        if (after) {
            return 4;
        }

        return 0;
    }

    /**
     * 当更新来的时候计算需要更新的策略级别。
     *
     * @param bizData
     * @param oldCard
     * @return 0为无变化，1为循环变化，2为日期变化，3为开始时间类型或时间变化，4为提前提醒与结束（延后提醒）均变化，
     * 5为仅提前提醒变化，6为仅结束时间或延后提醒变化，7为截止日期变化，8为开始与结束均为日期时间类型。
     */
    public static int calcProcessUpdLevel2(TFServiceBizData bizData, TimeCard oldCard) {
        // The order differs from calcProcessUpdLevel: cycle first, then a day-level date check,
        // then exact times, reminders, deadline, and last the 2/2 type pair. Example: same cycle,
        // start moved from 09:00 to 10:00 on the same day returns 3; moved to another day returns
        // 2.
        CycleInfo newCycleInfo = bizData.getCycle();
        int newCycleId = 1;
        int newType = 0;
        int newFreq = 0;
        Date newDeadline = null;
        String newSelects = "";
        if (newCycleInfo != null) {
            newCycleId = newCycleInfo.getCycleId();
            newType = newCycleInfo.getType();
            newFreq = newCycleInfo.getFrequency();
            newSelects = newCycleInfo.getSelects();
            newDeadline = newCycleInfo.getDeadline();
        }

        String newCycleType = newCycleId + newSelects;
        CycleInfo oldCycleInfo = oldCard.getCycle();
        int oldCycleId = 1;
        int oldType = 0;
        int oldFreq = 0;
        Date oldDeadline = null;
        String oldSelects = "";
        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelects = oldCycleInfo.getSelects();
            oldDeadline = oldCycleInfo.getDeadline();
        }
        String oldCycleType = oldCycleId + oldSelects;


        if (!newCycleType.equals(oldCycleType) || (newCycleId == 11 && (newType != oldType || newFreq != oldFreq))) {
            return 1;
        }

        Integer oldStartTimeType = oldCard.getStartTimeType();
        oldStartTimeType = oldStartTimeType != null ? oldStartTimeType : 0;
        Integer oldEndTimeType = oldCard.getEndTimeType();
        oldEndTimeType = oldEndTimeType != null ? oldEndTimeType : 0;
        Integer newStartTimeType = bizData.getStartTimeType();
        newStartTimeType = newStartTimeType != null ? newStartTimeType : 0;
        Integer newEndTimeType = bizData.getEndTimeType();
        newEndTimeType = newEndTimeType != null ? newEndTimeType : 0;
        Date newStart = bizData.getInfoStart();
        Date newEnd = bizData.getInfoEnd();
        Date oldStart = oldCard.getStart();
        Date oldEnd = oldCard.getEnd();
        // When both the old and new start types are 2 the day check uses the end date; otherwise
        // it uses the start date.
        if (oldStartTimeType == 2 && newStartTimeType == 2) {
            if (!DateUtils.isSameDay(oldEnd, newEnd)) {
                return 2;
            }
        } else {
            if (!DateUtils.isSameDay(oldStart, newStart)) {
                return 2;
            }
        }
        // Objects.equals compares the boxed types by value, so equal types that are separate
        // objects are not taken as a change.
        if (!Objects.equals(oldStartTimeType, newStartTimeType) || (!newStart.equals(oldStart))) {
            return 3;
        }

        // For the 2/2 case an exact end change also counts as a time change (3), before reminders
        // are looked at.
        if (oldStartTimeType == 2 && newStartTimeType == 2) {
            if (!newEnd.equals(oldEnd)) {
                return 3;
            }
        }

        boolean before = false;
        boolean after = false;

        Integer newBefore = bizData.getBeforeTimeLen();
        if (newBefore == null) {
            newBefore = -1;
        }

        Integer oldBefore = oldCard.getBeforeTimeLen();
        if (oldBefore == null) {
            oldBefore = -1;
        }

        if (!newBefore.equals(oldBefore)) {
            before = true;
        }

        Integer newAfter = bizData.getAfterTimeLen();
        if (newAfter == null) {
            newAfter = -1;
        }

        Integer oldAfter = oldCard.getAfterTimeLen();
        if (oldAfter == null) {
            oldAfter = -1;
        }
        if (!newEnd.equals(oldEnd) || !newAfter.equals(oldAfter)) {
            after = true;
        }
        //两个都不一样
        if (before && after) {
            return 4;
        }

        if (before) {
            return 5;
        }

        if (after) {
            return 6;
        }

        // The deadline is checked only after reminders, so a deadline change together with a
        // reminder change reports the reminder level.
        if (newDeadline == null && oldDeadline != null || (newDeadline != null && !newDeadline.equals(oldDeadline))) {
            return 7;
        }


        // Returned only when nothing earlier differed and the new start and end types are both 2.
        if (newEndTimeType == 2 && newStartTimeType == 2) {
            return 8;
        }
        return 0;
    }

    /**
     * Compares id, unit, frequency and selects for every cycle id, which is stricter than the
     * update-level methods, where unit and frequency count only for id 11. A null cycle counts as
     * id 1 with zero unit and frequency, and null selects count as "".
     */
    public static boolean isCycleChanged(TFServiceBizData bizData, TimeCard card) {
        CycleInfo newCycleInfo = bizData.getCycle();
        CycleInfo oldCycleInfo = card.getCycle();
        int newCycleId = 1;
        int newType = 0;
        int newFreq = 0;
        String newSelect = "";
        int oldCycleId = 1;
        int oldType = 0;
        int oldFreq = 0;
        String oldSelect = "";
        if (newCycleInfo != null) {
            newCycleId = newCycleInfo.getCycleId();
            newType = newCycleInfo.getType();
            newFreq = newCycleInfo.getFrequency();
            newSelect = newCycleInfo.getSelects();

            if (newSelect == null) {
                newSelect = "";
            }
        }

        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelect = oldCycleInfo.getSelects();
            if (oldSelect == null) {
                oldSelect = "";
            }
        }

        if (newCycleId != oldCycleId || newType != oldType || newFreq != oldFreq || !newSelect.equals(oldSelect)) {
            return true;
        }

        return false;
    }


    /**
     * True only when the update makes a repeating card non-repeating: the new cycle is absent or
     * id 1 and the old id is not 1.
     */
    public static boolean isToNotCyle(TFServiceBizData bizData, TimeCard card) {
        CycleInfo newCycleInfo = bizData.getCycle();
        CycleInfo oldCycleInfo = card.getCycle();
        int newCycleId = 1;
        int newType = 0;
        int newFreq = 0;
        String newSelect = "";
        int oldCycleId = 1;
        int oldType = 0;
        int oldFreq = 0;
        String oldSelect = "";
        if (newCycleInfo != null) {
            newCycleId = newCycleInfo.getCycleId();
            newType = newCycleInfo.getType();
            newFreq = newCycleInfo.getFrequency();
            newSelect = newCycleInfo.getSelects();

            if (newSelect == null) {
                newSelect = "";
            }
        }

        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelect = oldCycleInfo.getSelects();
            if (oldSelect == null) {
                oldSelect = "";
            }
        }

        if (newCycleId == 1 && oldCycleId != 1) {
            return true;
        }

        return false;
    }

    /**
     * Priority order: start date change 3, calendar type change 2, before-reminder change 1,
     * otherwise 0. Blank or null calendar types count as "0", and missing reminders count as -1.
     * Dates are compared through infoStart on both sides.
     */
    public static int calcMemorialUpdLevel(TFServiceBizData bizData, TimeCard oldCard) {
        String newCalendarType = bizData.getCalendarType();
        String oldCalendarType = oldCard.getCalendarType();
        if (newCalendarType == null || newCalendarType.trim().isEmpty()) {
            newCalendarType = "0";
        }

        if (oldCalendarType == null || oldCalendarType.trim().isEmpty()) {
            oldCalendarType = "0";
        }

        Date newDate = bizData.getInfoStart();
        Date oldDate = oldCard.getInfoStart();
        Integer newTimeLen = bizData.getBeforeTimeLen();
        if (newTimeLen == null) {
            newTimeLen = -1;
        }

        Integer oldTimeLen = oldCard.getBeforeTimeLen();
        if (oldTimeLen == null) {
            oldTimeLen = -1;
        }

        int level = 0;
        if (!newDate.equals(oldDate)) {
            level = 3;
        } else if (!newCalendarType.equals(oldCalendarType)) {
            level = 2;
        } else if (!newTimeLen.equals(oldTimeLen)) {
            level = 1;
        }

        return level;
    }


    /**
     * Null gives false; otherwise true when the path contains any of the three bracketed codes.
     */
    public static boolean isContainBirthday(String path) {
        boolean retVal = false;
        if (path == null) {
            return retVal;
        }

        if (path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]")) {
            return true;
        }

        return retVal;
    }

    /**
     * 待办与纪念日：统一信息ID与主卡片ID。
     *
     * @param info
     */
    public static void unifyBothID(TimeInfo info) {
        InfoSnippet infoSnippet = info.getInfoSnippet();
        String infocat = (String) infoSnippet.getMainstruct().get("infocat");
        boolean todo = TimeFlowUtil.checkTodo(infocat);
        boolean memorialDay = TimeFlowUtil.checkMemorialDay(infocat);
        if (todo || memorialDay) {
            String isid = infoSnippet.getId();
            if (isid == null && info.getMainCardID() == null) {
                String id = DataStoreUtil.createGlobalID();
                infoSnippet.setId(id);
                info.setMainCardID(id);
            } else if (isid != null && info.getMainCardID() == null) {
                info.setMainCardID(isid);
            } else if (isid == null && info.getMainCardID() != null) {
                infoSnippet.setId(info.getMainCardID());
            }
        }
    }


    /**
     * 课表是否过期。
     *
     * @param beginDate     开课日期
     * @param schoolWeekNum 学期周数
     * @return
     */
    public static boolean checkTimeTableExpire(Date beginDate, int schoolWeekNum) {
        // The term ends at 00:00 on the Monday that is schoolWeekNum weeks after the Monday of the
        // start week. Example: start on a Wednesday with 20 weeks gives the Monday 140 days after
        // that week's Monday. The timetable counts as expired from that instant on, including
        // exactly at it.
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);

        int diff = beginCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (diff < 0) {
            diff += 7;
        }

        beginCal.add(Calendar.DATE, -diff);
        beginCal.add(Calendar.DATE, 7 * schoolWeekNum);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);
        Date expireDate = beginCal.getTime();

        if (new Date().before(expireDate)) {
            return false;
        } else {
            return true;
        }
    }


    /***
     * 从info中获取课程的具体的时间信息。
     *
     * @param info
     * @return
     */
    public static List<LessonTime> fetchLessonTime(InfoSnippet info) {
        // Flattens a timetable snippet into one LessonTime per lesson time entry. A missing
        // procstarttime or schoolweeknum, or no lessons, gives an empty list. Each entry resolves
        // its schooltimetable, first date and section clock times, and falls back to 08:00 to
        // 08:45 with time types 1. Every entry runs in its own try block, so a bad entry is logged
        // and skipped and the rest are still returned.
        List<LessonTime> ret = new ArrayList<LessonTime>();
        MainStruct ms = info.getMainstruct();

        Date beginDate = (Date) ms.get("procstarttime");
        Integer schoolweeknum = (Integer) ms.get("schoolweeknum");
        if (beginDate == null || schoolweeknum == null) {
            logger.error("the timetable procstarttime or schoolweeknum cant be null！ infoid = " + info.getId());
            return ret;
        }

        ArrayList<MainStruct> tables = (ArrayList) ms.get("schooltimetable");
        ArrayList<MainStruct> lessons = (ArrayList) ms.get("lessons");
        if (lessons == null || lessons.isEmpty()) {
            return ret;
        }

        for (MainStruct lesson : lessons) {
            String lessonId = (String) lesson.get("id");
            String lessonName = (String) lesson.get("localtitle");
            ArrayList<MainStruct> lessonTimes = (ArrayList) lesson.get("lessontimes");
            // Lessons without time entries are skipped and add nothing.
            if (lessonTimes == null || lessonTimes.isEmpty()) {
                continue;
            }
            for (MainStruct lessonTime : lessonTimes) {
                try {
                    String lessonTimeId = (String) lessonTime.get("id");
                    String schooltimetableid = (String) lessonTime.get("schooltimetableid");
                    String lessonweeks = (String) lessonTime.get("lessonweeks");
                    String lessonweekindex = (String) lessonTime.get("lessonweekindex");
                    String lessonindex = (String) lessonTime.get("lessonindex");
                    Integer beforeremindminutes = (Integer) lessonTime.get("beforeremindminutes");
                    String labelpersonname = (String) lessonTime.get("labelpersonname");
                    String labeladdress = (String) lessonTime.get("labeladdress");

                    // An entry missing its week list, weekday index or section list is logged and
                    // skipped, not filled with defaults.
                    if (lessonweeks == null || lessonindex == null || lessonweekindex == null) {
                        logger.error(
                                "the lessonweeks, lessonweekindex or lessonindex can't be null！ " +
                                        "infoid = " + info.getId() + " lessonid = " + lessonId + " lessonTimeId = " +
                                        lessonTimeId
                        );
                        continue;
                    }
                    ArrayList<MainStruct> schoolTimes = fetchSchoolTimes(tables, schooltimetableid);
                    // A null first date means none of the listed weeks falls on or after the term
                    // start, so the entry is skipped without a log line.
                    Date firstDate = calculateFirstDate(beginDate, lessonweeks, lessonweekindex);
                    if (firstDate == null) {
                        continue;
                    }

                    // Sections are a comma list such as "3,4"; only the first and last are used,
                    // so "3,4,5" takes its start from section 3 and its end from section 5. A
                    // non-numeric part throws and is caught below.
                    String[] indexs = lessonindex.split(",");
                    int[] sections = new int[indexs.length];
                    for (int i = 0; i < indexs.length; i++) {
                        sections[i] = Integer.parseInt(indexs[i]);
                    }

                    String start = null;
                    String end = null;

                    int starttimetype = 0;
                    int endtimetype = 0;

                    MainStruct schoolTime = fetchTime(schoolTimes, sections[0]);
                    if (schoolTime != null) {
                        start = (String) schoolTime.get("starttime");
                        // A single-section entry takes both times from the same school-time row.
                        // If the last section has no row, the lookup returns null, the call below
                        // it throws, and the entry is skipped by the catch.
                        if (sections[0] == sections[sections.length - 1]) {
                            end = (String) schoolTime.get("endtime");
                        } else {
                            schoolTime = fetchTime(schoolTimes, sections[sections.length - 1]);
                            end = (String) schoolTime.get("endtime");
                        }
                    }

                    //如果为空，则默认补充时间上午8：00-8：45
                    if (start == null || end == null || start.trim().isEmpty() || end.trim().isEmpty()) {
                        // Time types 1 are set only on this fallback path; times taken from the
                        // table keep types 0.
                        start = "08:00";
                        end = "08:45";
                        starttimetype = 1;
                        endtimetype = 1;
                    }

                    // Example: "10:05" parses to 10:05 on the epoch day, and copying the first
                    // date's year, month and day gives 10:05 on that lesson date.
                    Date fullStart = format.parse(start);
                    Date fullEnd = format.parse(end);

                    //设置实际的上课比较时间.
                    Calendar calendar = Calendar.getInstance();
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(firstDate);
                    calendar.setTime(fullStart);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    fullStart = calendar.getTime();
                    calendar.setTime(fullEnd);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    fullEnd = calendar.getTime();

                    //设置lessonTime
                    LessonTime lessonTimeObj = new LessonTime();
                    lessonTimeObj.setId(lessonTimeId);
                    lessonTimeObj.setLessonId(lessonId);
                    lessonTimeObj.setLessonName(lessonName);
                    lessonTimeObj.setLessonWeeks(lessonweeks);
                    lessonTimeObj.setLessonWeekIndex(lessonweekindex);
                    lessonTimeObj.setLessonIndex(lessonindex);
                    lessonTimeObj.setClassRoom(labeladdress);
                    lessonTimeObj.setTeacher(labelpersonname);
                    lessonTimeObj.setBeforeTimeLen(beforeremindminutes);
                    lessonTimeObj.setEndTime(fullEnd);
                    lessonTimeObj.setStartTime(fullStart);
                    lessonTimeObj.setStartTimeType(starttimetype);
                    lessonTimeObj.setEndTimeType(endtimetype);
                    lessonTimeObj.setBeginDate(beginDate);
                    ret.add(lessonTimeObj);
                } catch (Throwable ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        return ret;
    }


    /**
     * Mirrors fetchLessonTime step by step but reads the timetable from a stored record's JSON
     * value through the opt accessors. It does not require schoolweeknum. A null value or an
     * unparsable procstarttime gives an empty list.
     */
    public static List<LessonTime> fetchLessonTimeByRecord(InfoRecord infoRecord) {
        List<LessonTime> ret = new ArrayList<LessonTime>();

        JSONObject value = infoRecord.getValue();
        if (value == null) {
            return ret;
        }
        Date beginDate = null;
        if (value.optString("procstarttime") != null) {
            beginDate = DataStoreUtil.getDateFromString(value.optString("procstarttime"));
        }

        if (beginDate == null) {
            logger.error("the timetable procstarttime cant be null！ infoid = " + infoRecord.getInfoId());
            return ret;
        }

        JSONArray tables = value.optJSONArray("schooltimetable");
        JSONArray lessons = value.optJSONArray("lessons");
        if (lessons == null || lessons.length() <= 0) {
            return ret;
        }

        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.optJSONObject(i);
            String lessonId = lesson.optString("id");
            String lessonName = lesson.optString("localtitle");
            JSONArray lessonTimes = lesson.optJSONArray("lessontimes");
            if (lessonTimes == null || lessonTimes.length() <= 0) {
                continue;
            }

            for (int j = 0; j < lessonTimes.length(); j++) {
                try {
                    JSONObject lessonTime = lessonTimes.optJSONObject(j);
                    String lessonTimeId = lessonTime.optString("id");
                    String schooltimetableid = lessonTime.optString("schooltimetableid");
                    String lessonweeks = lessonTime.optString("lessonweeks");
                    String lessonweekindex = lessonTime.optString("lessonweekindex");
                    String lessonindex = lessonTime.optString("lessonindex");
                    // Read as a primitive int, so the LessonTime always gets a number here, unlike
                    // the MainStruct version, where a missing value stays null.
                    int beforeremindminutes = lessonTime.optInt("beforeremindminutes");
                    String labelpersonname = lessonTime.optString("labelpersonname");
                    String labeladdress = lessonTime.optString("labeladdress");

                    if (lessonweeks == null || lessonindex == null || lessonweekindex == null) {
                        logger.error(
                                "the lessonweeks, lessonweekindex or lessonindex can't be null！ " +
                                        "infoid = " + infoRecord.getInfoId() + " lessonid = " + lessonId +
                                        " lessonTimeId = " +
                                        lessonTimeId
                        );
                        continue;
                    }
                    // Table lookup uses fetchSchoolTimesByRecord, where the last matching table id
                    // wins, whereas fetchSchoolTimes keeps the first match.
                    JSONArray schoolTimes = fetchSchoolTimesByRecord(tables, schooltimetableid);
                    Date firstDate = calculateFirstDate(beginDate, lessonweeks, lessonweekindex);
                    if (firstDate == null) {
                        continue;
                    }

                    String[] indexs = lessonindex.split(",");
                    int[] sections = new int[indexs.length];
                    for (int k = 0; k < indexs.length; k++) {
                        sections[k] = Integer.parseInt(indexs[k]);
                    }

                    String start = null;
                    String end = null;

                    int starttimetype = 0;
                    int endtimetype = 0;

                    JSONObject schoolTime = fetchTimeByRecord(schoolTimes, sections[0]);
                    if (schoolTime != null) {
                        start = schoolTime.optString("starttime");
                        if (sections[0] == sections[sections.length - 1]) {
                            end = schoolTime.optString("endtime");
                        } else {
                            schoolTime = fetchTimeByRecord(schoolTimes, sections[sections.length - 1]);
                            end = schoolTime.optString("endtime");
                        }
                    }

                    //如果为空，则默认补充时间上午8：00-8：45
                    if (start == null || end == null || start.trim().isEmpty() || end.trim().isEmpty()) {
                        start = "08:00";
                        end = "08:45";
                        starttimetype = 1;
                        endtimetype = 1;
                    }

                    Date fullStart = format.parse(start);
                    Date fullEnd = format.parse(end);

                    //设置实际的上课比较时间.
                    Calendar calendar = Calendar.getInstance();
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(firstDate);
                    calendar.setTime(fullStart);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    fullStart = calendar.getTime();
                    calendar.setTime(fullEnd);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    fullEnd = calendar.getTime();

                    //设置lessonTime
                    LessonTime lessonTimeObj = new LessonTime();
                    lessonTimeObj.setId(lessonTimeId);
                    lessonTimeObj.setLessonId(lessonId);
                    lessonTimeObj.setLessonName(lessonName);
                    lessonTimeObj.setLessonWeeks(lessonweeks);
                    lessonTimeObj.setLessonWeekIndex(lessonweekindex);
                    lessonTimeObj.setLessonIndex(lessonindex);
                    lessonTimeObj.setClassRoom(labeladdress);
                    lessonTimeObj.setTeacher(labelpersonname);
                    lessonTimeObj.setBeforeTimeLen(beforeremindminutes);
                    lessonTimeObj.setEndTime(fullEnd);
                    lessonTimeObj.setStartTime(fullStart);
                    lessonTimeObj.setStartTimeType(starttimetype);
                    lessonTimeObj.setEndTimeType(endtimetype);
                    lessonTimeObj.setBeginDate(beginDate);
                    ret.add(lessonTimeObj);
                } catch (Throwable ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        return ret;
    }

    /**
     * Returns the first school-time row whose lessonindex equals the boxed int, or null when there
     * are none; equals on an Integer matches only a stored Integer with the same value.
     */
    private static MainStruct fetchTime(ArrayList<MainStruct> schoolTimes, int index) {
        if (schoolTimes != null && !schoolTimes.isEmpty()) {
            for (MainStruct schoolTime : schoolTimes) {
                if (schoolTime.get("lessonindex").equals(index)) {
                    return schoolTime;
                }
            }
        }
        return null;
    }

    /**
     * JSON twin of fetchTime: returns the first row whose lessonindex reads as the given int, or
     * null.
     */
    private static JSONObject fetchTimeByRecord(JSONArray schoolTimes, int index) {
        if (schoolTimes != null && schoolTimes.length() > 0) {
            for (int i = 0; i < schoolTimes.length(); i++) {
                JSONObject schoolTime = schoolTimes.optJSONObject(i);
                if (schoolTime.optInt("lessonindex") == index) {
                    return schoolTime;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the first table when no id matches, and the first match ends the search; a
     * null or empty table list returns null.
     */
    private static ArrayList<MainStruct> fetchSchoolTimes(ArrayList<MainStruct> tables, String schooltimetableid) {
        if (tables == null || tables.isEmpty()) {
            return null;
        }

        MainStruct table = tables.get(0);
        for (MainStruct tb : tables) {
            if (tb.get("id").equals(schooltimetableid)) {
                table = tb;
                break;
            }
        }
        return (ArrayList) table.get("schooltimes");
    }

    /**
     * Without a break the loop keeps going, so when several tables share the id the last one is
     * used; with no match the first table is the fallback.
     */
    public static JSONArray fetchSchoolTimesByRecord(JSONArray tables, String schooltimetableid) {
        if (tables == null || tables.length() <= 0) {
            return null;
        }

        JSONObject table = tables.optJSONObject(0);
        for (int i = 0; i < tables.length(); i++) {
            JSONObject tb = tables.optJSONObject(i);
            if (tb.optString("id").equals(schooltimetableid)) {
                table = tb;
            }
        }
        return table.optJSONArray("schooltimes");
    }

    /**
     * lessonWeekIndex runs 1 = Monday to 7 = Sunday, and 0 wraps to 6, which is also Sunday. The
     * begin date is moved back to its week's Monday, and for each listed week in the order given
     * the candidate is Monday + 7*(week-1) + diff; the first candidate not before the begin date's
     * midnight is returned. Example: begin Wednesday, index 1, weeks "1,2": week 1's Monday is
     * earlier and skipped, week 2's Monday is returned. The result keeps the begin date's time of
     * day; callers use only its date.
     */
    private static Date calculateFirstDate(Date beginDate, String lessonWeeks, String lessonWeekIndex) {
        Date firstDate = null;

        Integer weekIndex = Integer.parseInt(lessonWeekIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDate);
        int diff = weekIndex - 1;
        if (diff < 0) {
            diff += 7;
        }

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDiff = weekday - 2;
        if (firstDiff < 0) {
            firstDiff += 7;
        }
        calendar.add(Calendar.DATE, -firstDiff);
        Date first = calendar.getTime();
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);
        String[] weeks = lessonWeeks.split(",");
        for (int i = 0; i < weeks.length; i++) {
            Integer wk = Integer.parseInt(weeks[i]);
            if (wk != null) {
                calendar.setTime(first);
                calendar.add(Calendar.DATE, (wk - 1) * 7 + diff);
                // Comparing against the begin day's midnight lets a class on the start day itself
                // count, even when beginDate carries a later clock time.
                if (calendar.before(beginCal)) {
                    continue;
                }
                firstDate = calendar.getTime();
                break;
            }
        }
        return firstDate;
    }


    /**
     * Decides whether an info still has or can still get active cards; the first card's cycle must
     * be non-null. It returns true when there is no deadline and the action is One or Completed,
     * when any card is neither deleted nor info-deleted, or when fewer cards exist than the
     * cycle's occurrences plus the main card. Example: 3 computed occurrences need 4 cards, so 3
     * stored and all deleted still returns true.
     */
    public static boolean hasCard(List<TimeCard> oldCards, TimeFlowConstants.ActionType actionType) {
        if (oldCards == null || oldCards.isEmpty()) {
            return false;
        }

        TimeCard one = oldCards.get(0);
        Date deadline = one.getCycle().getDeadline();
        if (deadline == null && (actionType == TimeFlowConstants.ActionType.One || actionType == TimeFlowConstants
                .ActionType.Completed)) {
            return true;
        }
        for (TimeCard card : oldCards) {
            if (!card.getDeleted() && !card.getInfoDeleted()) {
                return true;
            }
        }
        CycleInfo cycle = one.getCycle();
        List<Date> list = TFCycleUtil.calcAllCycleTime(one.getInfoStart(), one.getStart(), cycle.getCycleId(),
                cycle.getDeadline(), cycle.getType(), cycle.getFrequency(), cycle.getSelects());
        if (list != null) {
            int sum = list.size() + 1;
            if (oldCards.size() < sum) {
                return true;
            }
        }
        return false;
    }


    /**
     * Maps a date to a 1-based value for the given Calendar field: DAY_OF_WEEK gives Monday 1 to
     * Sunday 7 (Calendar's Sunday is 1, which wraps from 0 to 7), DAY_OF_MONTH gives 1 to 31, and
     * MONTH gives 1 to 12 because Calendar months start at 0. Any other field returns 0.
     */
    public static int translateDateToValue(Date date, int calendarType) {
        if (calendarType == Calendar.DAY_OF_WEEK) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int value = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (value == 0) {
                value = 7;
            }
            return value;
        } else if (calendarType == Calendar.DAY_OF_MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);
        } else if (calendarType == Calendar.MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.MONTH) + 1;
        }

        return 0;
    }

}
