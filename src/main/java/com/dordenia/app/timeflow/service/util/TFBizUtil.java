/*
 * Turns timetable lessons, info snippets and existing time cards into TFServiceBizData, then into
 * TimeCard entities, and derives the records that follow from them. Both generateServiceData
 * overloads build their values in layers: main-structure or lesson fields first, then data kept
 * from existing cards through transferServiceData, then non-null TimeInfo fields.
 * generateCommonCard makes a card template, and the vice-card generators copy it once per repeat,
 * naming each copy with generateViceId. fetchViceNumber cuts that six-digit suffix back out to key
 * the completed, deleted and color maps. Other helpers build notify and cycle records, grade
 * edits, record sync updates and parse lessons.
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
 * Every member is static, so the only shared state is the logger and the time parser below.
 */
public class TFBizUtil {
    private static Logger logger = OriLog.getLogger(TFBizUtil.class);

    /**
     * Parses the "HH:mm" section times of timetable entries. Parsed values carry only hour and
     * minute, and the lesson parsers move them onto the lesson's date afterwards. The one instance
     * is shared by every call.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * 将数据实体信息封装为TimeFlow业务数据
     *
     * @param timeInfo
     * @param lessonTime
     * @param localCards
     * @param type
     * @param tfSync
     * @return
     */
    public static TFServiceBizData generateServiceData(TimeInfo timeInfo, LessonTime lessonTime, List<TimeCard> localCards, int type, boolean tfSync) {
        // Builds the business data for one lesson time of a timetable. Each of three layers
        // overrides the one before it: lesson and snippet fields first, then values kept from
        // existing local cards, then any non-null field the caller set on timeInfo.
        TFServiceBizData bizData = new TFServiceBizData();
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
        MainStruct ms = infoSnippet.getMainstruct();

        bizData.setType(type);
        bizData.setIsid(infoSnippet.getId());
        bizData.setTpid(infoSnippet.getTpid());
        bizData.setInfocat((String) ms.get("infocat"));
        bizData.setTitle(lessonTime.getLessonName());
        // Start and end are the first-occurrence instants that fetchLessonTime or
        // fetchLessonTimeByRecord computed for this lesson time.
        bizData.setInfoStart(lessonTime.getStartTime());
        bizData.setInfoEnd(lessonTime.getEndTime());
        bizData.setStartTimeType(lessonTime.getStartTimeType());
        bizData.setEndTimeType(lessonTime.getEndTimeType());
        // 提醒时间
        bizData.setBeforeTimeLen(lessonTime.getBeforeTimeLen());
        bizData.setAddress(lessonTime.getClassRoom());
        // The week list stored here also becomes the cycle selects below.
        bizData.setBeginDate(lessonTime.getBeginDate());
        bizData.setLessonWeeks(lessonTime.getLessonWeeks());
        bizData.setLessonIndex(lessonTime.getLessonIndex());
        bizData.setTeacher(lessonTime.getTeacher());
        // 课程时间id
        bizData.setMainCardID(lessonTime.getId());

        // Without a snippet source, srcType and srcChannel stay at their defaults, and those
        // defaults feed the source decision below.
        if (infoSnippet.getSource() != null) {
            bizData.setSrcType(infoSnippet.getSource().getSrcType());
            bizData.setSrcChannel(infoSnippet.getSource().getSrcChannel());
        }

        // A missing calendar type is stored as "0". calcMemorialUpdLevel assumes the same default
        // for blank values.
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
        // 周循环
        CycleInfo cycleInfo = new CycleInfo();
        // Lessons repeat weekly on chosen weeks. Cycle id 12 carries the lesson's week list, such
        // as "1,3,5", as selects, and generateLessonViceCards later splits that list on commas
        // into week numbers.
        cycleInfo.setCycleId(12);
        cycleInfo.setSelects(bizData.getLessonWeeks());
        bizData.setCycle(cycleInfo);

        // Source is "1" when srcType is 3 or the channel equals "OriChannel", and "0" otherwise. A
        // non-null timeInfo source at the end of the method replaces this value.
        if (bizData.getSrcType() == 3) {
            bizData.setSource("1");
        } else {
            if (bizData.getSrcChannel() != null && bizData.getSrcChannel().equals("OriChannel")) {
                bizData.setSource("1");
            } else {
                bizData.setSource("0");
            }
        }

        // 有本地卡片时沿用旧卡片的数据
        if (localCards != null && !localCards.isEmpty()) {
            // transferServiceData takes scalar fields from the first card and merges completed and
            // color state across all cards. Copying pipsid, those maps, the main card id and the
            // extra fields keeps the item's identity and user state. A null in the old data also
            // overwrites what was set above.
            TFServiceBizData oldBizData = transferServiceData(localCards);

            bizData.setPipsid(oldBizData.getPipsid());
            bizData.setCompleteds(oldBizData.getCompleteds());
            bizData.setColors(oldBizData.getColors());
            bizData.setMainCardID(oldBizData.getMainCardID());
            bizData.setMoreFields(oldBizData.getMoreFields());
            bizData.setOrigin(oldBizData.getOrigin());
            bizData.setPresrc(oldBizData.getPresrc());
            bizData.setAnchor(oldBizData.getAnchor());

        } else {
            // 不用继续沿用旧的，新建
            bizData.setPipsid(DataStoreUtil.createGlobalID());
        }

        // From here on, each value the caller set on timeInfo wins over both the lesson data and
        // the carried-over card data.
        if (timeInfo.getAnchor() != null) {
            bizData.setAnchor(timeInfo.getAnchor());
        }
        if (timeInfo.getCompleteds() != null) {
            bizData.setCompleteds(timeInfo.getCompleteds());
        }
        if (timeInfo.getColors() != null) {
            bizData.setColors(timeInfo.getColors());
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
        // Empty strings count as unset for moreFields, origin and presrc, so they cannot clear a
        // carried-over value.
        if (timeInfo.getMoreFields() != null && timeInfo.getMoreFields().length() > 0) {
            bizData.setMoreFields(timeInfo.getMoreFields());
        }
        if (timeInfo.getOrigin() != null && timeInfo.getOrigin().length() > 0) {
            bizData.setOrigin(timeInfo.getOrigin());
        }
        if (timeInfo.getPresrc() != null && timeInfo.getPresrc().length() > 0) {
            bizData.setPresrc(timeInfo.getPresrc());
        }
        // The timeInfo source is checked only for null, so an empty string from the caller does
        // replace the computed source.
        if (timeInfo.getSource() != null) {
            bizData.setSource(timeInfo.getSource());
        }
        return bizData;
    }

    /**
     * 将数据实体信息封装为TimeFlow业务数据
     *
     * @param timeInfo    参数封装的新实体
     * @param localCards  本地卡片信息
     * @param type        卡片类型
     * @param tfSync      是否是同步过来的卡片
     * @param keepSource  来源是否需要保持原来的
     * @return TFServiceBizData
     */
    @SuppressWarnings("unchecked")
    public static TFServiceBizData generateServiceData(TimeInfo timeInfo, List<TimeCard> localCards, int type, boolean tfSync, boolean keepSource) {
        // Builds business data for non-lesson cards. Time fields come from the snippet's main
        // structure according to type: 3, 7, 1 and 8 have their own branches, and any other type
        // sets no start or end here. The same three-layer override as the lesson overload follows,
        // plus the keepSource rule. The title is the snippet's local title.
        TFServiceBizData bizData = new TFServiceBizData();
        InfoSnippet infoSnippet = timeInfo.getInfoSnippet();

        bizData.setType(type);
        bizData.setIsid(infoSnippet.getId());
        bizData.setTpid(infoSnippet.getTpid());
        bizData.setTitle(infoSnippet.getLocaltitle());

        MainStruct ms = infoSnippet.getMainstruct();
        bizData.setInfocat((String) ms.get("infocat"));
        // Type 3 reads the process start and end and their datetime types, with missing types
        // defaulting to 0. TimeFlowUtil.adjustTimeByType may then rewrite both instants, but its
        // result is applied only when it returns at least two dates: the first becomes the start
        // and the second the end.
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

            List<Date> list = TimeFlowUtil.adjustTimeByType(bizData.getInfoStart(), bizData.getStartTimeType(), bizData.getInfoEnd(), bizData.getEndTimeType());
            if (list != null && list.size() >= 2) {
                bizData.setInfoStart(list.get(0));
                bizData.setInfoEnd(list.get(1));
            }

        } else if (type == 7) {

            // For type 7 the start prefers next_payment_time and falls back to effecttime; with
            // neither set, the start stays unset. orgname and named_insured fill the address and
            // person name, but labeladdress and destpersonname below take precedence when present.
            if (ms.get("next_payment_time") != null) {
                bizData.setInfoStart((Date) ms.get("next_payment_time"));
            } else if (ms.get("effecttime") != null) {
                bizData.setInfoStart((Date) ms.get("effecttime"));
            }
            if (ms.get("orgname") != null) {
                bizData.setAddress((String) ms.get("orgname"));
            }
            if (ms.get("named_insured") != null) {
                bizData.setDestPersonName((String) ms.get("named_insured"));
            }

        } else if (type == 1) {

            // containsKey is used here, so a commemortime key holding null still wins over
            // birthday and leaves the start null.
            if (ms.containsKey("commemortime")) {
                bizData.setInfoStart((Date) ms.get("commemortime"));
            } else if (ms.containsKey("birthday")) {
                bizData.setInfoStart((Date) ms.get("birthday"));
            }

        } else if (type == 8) {
            // Type 8 takes its range directly from effecttime and expiretime. Insurer and insured
            // names are copied only when TimeFlowUtil classifies the infocat as insurance.
            bizData.setInfoStart((Date) ms.get("effecttime"));
            bizData.setInfoEnd((Date) ms.get("expiretime"));
            if (TimeFlowUtil.isInsurance((String) ms.get("infocat"))) {
                if (ms.get("orgname") != null) {
                    bizData.setAddress((String) ms.get("orgname"));
                }
                if (ms.get("named_insured") != null) {
                    bizData.setDestPersonName((String) ms.get("named_insured"));
                }
            }

        }

        // The infocat must be non-null here because contains is called on it. Infocats containing
        // the Account_BaoXian node id take a lead time only for type 7, read from
        // payment_beforetimelen; all other infocats use beforetimelen. A type 8 card under that
        // node therefore gets no lead time from this block.
        if (bizData.getInfocat().contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
            if (type == 7) {
                if (ms.get("payment_beforetimelen") != null) {
                    bizData.setBeforeTimeLen((Integer) ms.get("payment_beforetimelen"));
                }
            }
        } else {
            if (ms.get("beforetimelen") != null) {
                bizData.setBeforeTimeLen((Integer) ms.get("beforetimelen"));
            }
        }
        if (ms.get("aftertimelen") != null) {
            bizData.setAfterTimeLen((Integer) ms.get("aftertimelen"));
        }
        // labeladdress is applied after the type branches, so it overrides the orgname address.
        if (ms.get("labeladdress") != null) {
            bizData.setAddress((String) ms.get("labeladdress"));
        }

        if (infoSnippet.getSource() != null) {
            bizData.setSrcType(infoSnippet.getSource().getSrcType());
            bizData.setSrcChannel(infoSnippet.getSource().getSrcChannel());
        }

        if (ms.get("calendartype") != null) {
            bizData.setCalendarType((String) ms.get("calendartype"));
        } else {
            bizData.setCalendarType("0");
        }
        // destpersonname likewise overrides the named_insured value set in the type 7 and 8
        // branches.
        if (ms.get("destpersonname") != null) {
            bizData.setDestPersonName((String) ms.get("destpersonname"));
        }
        if (ms.get("labelpersonname") != null) {
            bizData.setLabelPersonName((String) ms.get("labelpersonname"));
        }
        if (ms.get("createdtime") != null) {
            bizData.setCreateTime((Date) ms.get("createdtime"));
        }
        if (ms.get("updatedtime") != null) {
            bizData.setUpdateTime((Date) ms.get("updatedtime"));
        }
        // 周期信息
        CycleInfo cycleInfo = null;
        // A present cycle_type string is parsed, for example "12-1,3" into id 12 with selects
        // "1,3". If the key exists but is blank, the cycle stays null and no payment-based cycle
        // is built. An end time of epoch millisecond 0 is treated as no end.
        if (ms.containsKey("cycle_type")) {
            String cycle_type = (String) ms.get("cycle_type");
            if (cycle_type != null && !cycle_type.trim().isEmpty()) {
                Date cycleEndTime = (Date) ms.get("cycle_endtime");
                if (cycleEndTime != null && cycleEndTime.getTime() == 0) {
                    cycleEndTime = null;
                }
                // The four-argument generateCycleInfo parses the id and selects. Unit and
                // frequency fall back to 0 when missing.
                cycleInfo = generateCycleInfo(cycle_type, cycleEndTime, (Integer) ms.get("cycle_unit"), (Integer) ms.get("cycle_frequency"));
            }
        } else {
            // 根据缴费信息手动生成周期
            if (type == 7) {
                // Only when the cycle_type key is absent does a type 7 card get a cycle built from
                // payment data. This needs a positive payment_length and at least one of
                // effecttime or next_payment_time; otherwise the cycle stays null.
                Date effectTime = (Date) ms.get("effecttime");
                Date next_payment_time = (Date) ms.get("next_payment_time");
                Integer payment_length = (Integer) ms.get("payment_length");
                Integer cycleId = (Integer) ms.get("payment_frequency");
                if (ms.get("payment_length") != null && (Integer) ms.get("payment_length") > 0 && (effectTime != null || next_payment_time != null)) {
                    cycleInfo = new CycleInfo();
                    Date deadLine = null;
                    // payment_frequency maps to cycle ids as follows: null to 1, 2 to 3, 3 to 5, 4
                    // to 8, and any other value, including 1, to 1.
                    if (cycleId == null) {
                        cycleId = 1;
                    } else if (cycleId == 2) {
                        cycleId = 3;
                    } else if (cycleId == 3) {
                        cycleId = 5;
                    } else if (cycleId == 4) {
                        cycleId = 8;
                    } else {
                        cycleId = 1;
                    }
                    cycleInfo.setCycleId(cycleId);
                    // The deadline counts from effecttime when present, otherwise from
                    // next_payment_time. It adds 365 × payment_length − 1 days and pins the time
                    // to 23:59:00.000. For example, payment_length 2 gives the evening of the day
                    // 729 days after the base day.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(effectTime != null ? effectTime : next_payment_time);

                    cal.add(Calendar.DATE, 365 * payment_length - 1);

                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    deadLine = cal.getTime();
                    cycleInfo.setDeadline(deadLine);
                    // Unit and frequency are fixed at 0 for cycles built from payment data.
                    cycleInfo.setType(0);
                    cycleInfo.setFrequency(0);
                }
            }
        }

        // The cycle is null when none was found or built; generateViceCards and
        // generateCycleRecord treat null like cycle id 1.
        bizData.setCycle(cycleInfo);

        // Source is computed as in the lesson overload. When local cards exist, their stored
        // source replaces it, and keepSource false then forces "0".
        if (bizData.getSrcType() == 3) {
            bizData.setSource("1");
        } else {
            if (bizData.getSrcChannel() != null && bizData.getSrcChannel().equals("OriChannel")) {
                bizData.setSource("1");
            } else {
                bizData.setSource("0");
            }
        }

        // 有本地卡片时沿用旧卡片的数据
        if (localCards != null && !localCards.isEmpty()) {
            // More is carried over here than in the lesson overload, adding deleteds, hiddens, the
            // infoDeleted flag and the source. The after-time length is kept only for type 3;
            // other types take it from the main structure or timeInfo.
            TFServiceBizData oldBizData = transferServiceData(localCards);

            bizData.setPipsid(oldBizData.getPipsid());
            bizData.setCompleteds(oldBizData.getCompleteds());
            bizData.setColors(oldBizData.getColors());
            bizData.setDeleteds(oldBizData.getDeleteds());
            bizData.setHiddens(oldBizData.getHiddens());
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
            // 不用继续沿用旧的，新建
            bizData.setPipsid(DataStoreUtil.createGlobalID());
        }
        // keepSource false resets the source to "0" after the carry-over but before the timeInfo
        // override, so a non-null timeInfo source still wins.
        if (!keepSource) {
            bizData.setSource("0");
        }
        if (timeInfo.getAnchor() != null) {
            bizData.setAnchor(timeInfo.getAnchor());
        }
        if (timeInfo.getCompleteds() != null) {
            bizData.setCompleteds(timeInfo.getCompleteds());
        }
        if (timeInfo.getColors() != null) {
            bizData.setColors(timeInfo.getColors());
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
        // relateCard and forceCompleted are copied as they are, nulls included, with no fallback
        // to old cards.
        bizData.setRelateCard(timeInfo.getRelateCard());
        bizData.setForceCompleted(timeInfo.getForceCompleted());
        return bizData;
    }

    /**
     * 将旧的时间记录信息转换为新的TimeFlow业务信息
     *
     * @param cards
     * @return
     */
    public static TFServiceBizData transferServiceData(List<TimeCard> cards) {
        // Returns null for a null or empty list. Both generateServiceData overloads call this only
        // after checking that the list is non-empty.
        if (cards == null || cards.isEmpty()) {
            return null;
        }

        // Scalar fields come from the first card only. Per-card state (completed, color, deleted,
        // hidden) is merged from the whole list by the generate helpers below.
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
        // Each of these four helpers returns null for infocats or types it does not handle, and
        // that null is stored as it is.
        serviceData.setCompleteds(generateCompleteds(cards));
        serviceData.setColors(generateColors(cards));
        serviceData.setDeleteds(generateDeleteds(cards));
        serviceData.setHiddens(generateHiddens(cards));
        serviceData.setInfoDeleted(card.getInfoDeleted());
        serviceData.setDestPersonName(card.getDestPersonName());
        serviceData.setLabelPersonName(card.getLabelPersonName());
        serviceData.setCreateTime(card.getCreateTime());
        serviceData.setUpdateTime(card.getUpdateTime());

        // The main card id is the id of the first card flagged main, or the first card's id when
        // none is flagged. For example, cards [vice, main, vice] give the second card's id.
        TimeCard mainCard = cards.get(0);
        if (mainCard.getMain() == false) {
            for (TimeCard tc : cards) {
                if (tc.getMain() == true) {
                    mainCard = tc;
                    break;
                }
            }
        }

        serviceData.setMainCardID(mainCard.getId());

        return serviceData;
    }

    /**
     * 根据InfoSnippet表中的cycle_type项和元结构生成周期信息
     *
     * @param info
     * @return
     */
    public static CycleInfo generateCycleInfo(InfoSnippet info) {
        // Returns null when the main structure has no cycle_type key or holds a blank one;
        // otherwise the four-argument overload parses the string. Unlike generateServiceData,
        // there is no type 7 payment fallback here.
        CycleInfo cycleInfo = null;
        MainStruct ms = info.getMainstruct();
        if (ms.containsKey("cycle_type")) {
            String cycle_type = (String) ms.get("cycle_type");
            if (cycle_type != null && !cycle_type.trim().isEmpty()) {
                Date cycleEndTime = (Date) ms.get("cycle_endtime");
                if (cycleEndTime != null && cycleEndTime.getTime() == 0) {
                    cycleEndTime = null;
                }
                cycleInfo = generateCycleInfo(cycle_type, cycleEndTime, (Integer) ms.get("cycle_unit"), (Integer) ms.get("cycle_frequency"));
            }
        }
        return cycleInfo;
    }

    /**
     * 根据旧的TimeCard数据生成包括completeds新属性的JSONObject
     *
     * @param cards
     * @return
     */
    public static JSONObject generateCompleteds(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            if (!TimeFlowUtil.isTodo(cards.get(0).getInfocat()) && !TimeFlowUtil.isLesson(cards.get(0).getInfocat())) {
                return null;
            }
            TimeCard mainCard = cards.get(0);
            if (mainCard.getMain() == false) {
                for (TimeCard card : cards) {
                    if (card.getMain() == true) {
                        mainCard = card;
                        break;
                    }
                }
            }
            JSONObject completeds = new JSONObject();
            // A failure while building the JSON is logged, and the partly filled object is still
            // returned rather than null.
            try {
                completeds.put("main", mainCard.getCompleted() ? "1" : "0");
                List<String> list = new ArrayList<String>();
                for (TimeCard card : cards) {
                    // Identity comparison leaves out exactly the main card object chosen above.
                    if (card != mainCard && card.getCompleted() == true) {
                        String viceNumber = TFBizUtil.fetchViceNumber(card.getId());
                        if (viceNumber != null) {
                            list.add(viceNumber);
                        }
                    }
                }
                completeds.put("other", new JSONArray(list));
            } catch (Exception ex) {
                logger.error(ex);
            }
            return completeds;
        } else {
            return null;
        }
    }

    /**
     * 根据旧的TimeCard数据生成包括colors新属性的JSONObject
     *
     * @param cards
     * @return
     */
    public static JSONObject generateColors(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            try {
                if (TimeFlowUtil.isTodo(cards.get(0).getInfocat()) || TimeFlowUtil.isLesson(cards.get(0).getInfocat())) {
                    TimeCard mainCard = cards.get(0);
                    JSONObject colors = new JSONObject();
                    JSONArray other = new JSONArray();
                    for (TimeCard card : cards) {
                        if (card.getCompleted() == true) {
                            if (card.getColor() != null && card.getColor().length() > 0) {
                                JSONObject obj = new JSONObject();
                                String id = "000000";
                                if (card.getMain() == false) {
                                    id = TFBizUtil.fetchViceNumber(card.getId());
                                } else {
                                    // "def" takes its colors from a completed main card with a
                                    // color when one is seen; otherwise it uses the first card in
                                    // the list, whatever its state.
                                    mainCard = card;
                                }
                                JSONObject cardColor = card.getColor();
                                obj.put("id", id);
                                obj.put("color1", cardColor.get("color1"));
                                obj.put("color2", cardColor.get("color2"));

                                other.put(obj);
                            }
                        }
                    }
                    colors.put("other", other);
                    JSONObject def = new JSONObject();
                    if (mainCard.getColor() != null && mainCard.getColor().length() > 0) {
                        def.put("color1", mainCard.getColor().get("color1"));
                        def.put("color2", mainCard.getColor().get("color2"));
                    }
                    colors.put("def", def);
                    return colors;
                } else if (TimeFlowUtil.isMemoDay(cards.get(0).getInfocat())) {
                    TimeCard mainCard = cards.get(0);
                    JSONObject colors = new JSONObject();
                    if (mainCard.getColor() != null && mainCard.getColor().length() > 0) {
                        colors.put("color1", mainCard.getColor().get("color1"));
                        colors.put("color2", mainCard.getColor().get("color2"));
                    }
                    return colors;
                }
            } catch (Exception ex) {
                // Any exception gives null here, whereas generateCompleteds returns its partial
                // object.
                logger.error(ex);
                return null;
            }

        }
        return null;
    }

    /**
     * 根据旧的TimeCard数据生成包括deleteds新属性的JSONObject
     *
     * @param cards
     * @return
     */
    public static JSONObject generateDeleteds(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {

            if (TimeFlowUtil.isTodo(cards.get(0).getInfocat())) {
                TimeCard mainCard = cards.get(0);
                if (mainCard.getMain() == false) {
                    for (TimeCard card : cards) {
                        if (card.getMain() == true) {
                            mainCard = card;
                            break;
                        }
                    }
                }
                JSONObject deletes = new JSONObject();
                try {
                    deletes.put("main", mainCard.getDeleted() ? "1" : "0");
                    List<String> list = new ArrayList<String>();
                    for (TimeCard card : cards) {
                        if (card != mainCard && card.getDeleted() == true) {
                            String viceNumber = TFBizUtil.fetchViceNumber(card.getId());
                            if (viceNumber != null) {
                                list.add(viceNumber);
                            }
                        }
                    }
                    deletes.put("other", new JSONArray(list));
                } catch (Exception ex) {
                    logger.error(ex);
                }
                return deletes;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据旧的TimeCard数据生成hiddens新属性的列表
     *
     * @param cards
     * @return
     */
    public static List<Boolean> generateHiddens(List<TimeCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            // Only when the first card's type is 7 is a list built, with one boolean per card in
            // list order and a null hidden flag counted as false. The list holds no ids, so
            // entries match cards only by position.
            if (7 == cards.get(0).getType()) {
                List<Boolean> hiddens = new ArrayList<Boolean>();
                for (TimeCard card : cards) {
                    boolean hidden = card.getHidden() != null ? card.getHidden() : false;
                    hiddens.add(hidden);
                }
                return hiddens;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 根据副卡长id，截出页面使用的短id，这里使用末尾的6位
     *
     * @param viceId
     * @return
     */
    public static String fetchViceNumber(String viceId) {
        // Returns the last six characters, so "abc000012" gives "000012". Ids shorter than six
        // characters make substring throw StringIndexOutOfBoundsException; null gives null.
        if (viceId != null) {
            return viceId.substring(viceId.length() - 6);
        } else {
            return null;
        }
    }

    /**
     * 根据mainCardId和副卡序号，生成副卡的id
     *
     * @param mainCardId
     * @param number
     * @return
     */
    public static String generateViceId(String mainCardId, int number) {
        // Appends the number left-padded with zeros to six characters, so ("abc", 12) gives
        // "abc000012". Numbers of seven or more digits are appended whole with no padding. A
        // negative number is padded around its sign, so -5 gives "0000-5".
        StringBuilder ret = new StringBuilder(mainCardId);
        String digits = number + "";
        for (int i = 0; i < 6 - digits.length(); i++) {
            ret.append("0");
        }
        ret.append(digits);
        return ret.toString();
    }

    /**
     * 根据TFServiceBizData业务数据生成TimeCard 数据实体
     * 公共数据
     *
     * @param bizData
     * @return
     */
    public static TimeCard generateCommonCard(TFServiceBizData bizData) {
        // Copies the fields shared by every card of one item. Id, start, end, color and the
        // completed and deleted flags are not set here and are left for the caller to set per
        // card.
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
        commonCard.setLabelPersonName(bizData.getLabelPersonName());

        commonCard.setStartTimeType(bizData.getStartTimeType());
        commonCard.setEndTimeType(bizData.getEndTimeType());

        commonCard.setCreateTime(bizData.getCreateTime());
        commonCard.setUpdateTime(bizData.getUpdateTime());
        // 课表老师覆盖
        if (bizData.getTeacher() != null && !bizData.getTeacher().trim().isEmpty()) {
            // A blank or whitespace-only teacher leaves the label person name copied above
            // unchanged.
            commonCard.setLabelPersonName(bizData.getTeacher());
        }
        // The lesson index string, such as "3,4", becomes the card section, and is copied even
        // when null.
        commonCard.setSection(bizData.getLessonIndex());

        commonCard.setInfoDeleted(bizData.getInfoDeleted());

        return commonCard;
    }

    /**
     * 根据旧的TimeCard数据生成TimeCard 数据实体
     * 公共数据
     *
     * @param card
     * @return
     */
    public static TimeCard generateCommonCard(TimeCard card) {
        // Makes a template copy of an existing card for the vice-card generators. Unlike the
        // bizData overload it also copies color, but id, start, end and the completed, deleted and
        // hidden flags are left unset.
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
        commonCard.setColor(card.getColor());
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
     * 根据卡片的周期信息生成副卡
     *
     * @param timeCard
     * @param beginTime
     * @param hasViceNumber
     * @param count
     * @param selectMore    是否更多
     * @return
     */
    public static List<TimeCard> generateViceCards(TimeCard timeCard, Date beginTime, int hasViceNumber, int count, boolean selectMore) {
        // Expands a repeating card into vice cards. Each one is a copy of the card with its own
        // start, end and suffixed id.
        List<TimeCard> viceCards = new ArrayList<TimeCard>();

        CycleInfo cycleInfo = timeCard.getCycle();
        // A card with no cycle, or with cycle id 1, gets an empty list.
        if (cycleInfo == null || cycleInfo.getCycleId() == 1) {
            return viceCards;
        }

        List<Date> viceStarts = new ArrayList<Date>();
        // TFCycleUtil.calcCycleTime fills viceStarts with the repeat start instants. It works from
        // the card's info start, beginTime, count, selectMore and the full cycle definition.
        TFCycleUtil.calcCycleTime(viceStarts, timeCard.getInfoStart(), beginTime, count, selectMore, cycleInfo.getCycleId(), cycleInfo.getDeadline(), cycleInfo.getType(), cycleInfo.getFrequency(), cycleInfo.getSelects());

        // 副卡的持续时间跟主卡保持一致
        long timeDiffer = 0;
        // Each vice keeps the main card's duration, end minus start in milliseconds. If either
        // value is missing the duration is 0, so end equals start. For example, a 45-minute card
        // gives vices ending 45 minutes after each of their starts.
        if (timeCard.getEnd() != null && timeCard.getStart() != null) {
            timeDiffer = timeCard.getEnd().getTime() - timeCard.getStart().getTime();
        }

        // Numbering continues after hasViceNumber, so a value of 3 makes the new ids end 000004,
        // 000005 and so on.
        int viceNumber = hasViceNumber;

        TimeCard vice;
        Date viceEnd;
        for (Date start : viceStarts) {
            viceNumber++;
            // generateCommonCard copies the shared fields but not id, start or end; those three
            // are set just below.
            vice = TFBizUtil.generateCommonCard(timeCard);

            // 设置副卡特有的数据
            vice.setStart(start);
            viceEnd = new Date(start.getTime() + timeDiffer);
            vice.setEnd(viceEnd);
            vice.setId(TFBizUtil.generateViceId(timeCard.getId(), viceNumber));

            viceCards.add(vice);
        }

        return viceCards;
    }

    /**
     * 根据主卡数据生成课程表副卡
     *
     * @param mainCard
     * @param beginDate
     * @return
     */
    public static List<TimeCard> generateLessonViceCards(TimeCard mainCard, Date beginDate) {
        // Expands a lesson main card into one vice per selected week after the main occurrence.
        // Each vice is placed on the main card's weekday and time of day.
        List<TimeCard> viceCards = new ArrayList<TimeCard>();

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so day − 2, plus 7 when negative, is the
        // number of days since Monday. Subtracting it moves beginDate back to the Monday of its
        // week: a Wednesday (4) goes back 2 days and a Sunday (1) goes back 6.
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);
        int firstDiff = beginCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (firstDiff < 0) {
            firstDiff += 7;
        }
        beginCal.add(Calendar.DATE, (0 - firstDiff));

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(mainCard.getInfoStart());
        // diff is the main card's weekday offset from Monday, used to place every selected week on
        // the same weekday.
        int diff = startCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (diff < 0) {
            diff = 7 + diff;
        }
        // The Monday takes the main card's hour and minute with zero seconds, so every vice starts
        // at the lesson's time of day.
        beginCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        beginCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);
        Date firstDate = beginCal.getTime();

        List<Date> viceStarts = new ArrayList<Date>();

        // The cycle must be set. Its selects list week numbers counted from the begin week, so
        // "1,3" gives Monday + diff and Monday + 14 days + diff. Null or blank selects give no
        // vices, and non-numeric entries throw NumberFormatException.
        CycleInfo cycleInfo = mainCard.getCycle();
        String selection = cycleInfo.getSelects();
        if ((selection == null) || (selection.trim().isEmpty())) {
            return viceCards;
        }
        String[] weeks = selection.split(",");
        Date date;
        for (String week : weeks) {
            Integer index = Integer.parseInt(week);
            beginCal.add(Calendar.DATE, 7 * (index - 1) + diff);
            date = beginCal.getTime();

            // Only dates strictly after the main card's start become vices, so the main card's own
            // occurrence and any earlier week are skipped.
            if (date.after(mainCard.getInfoStart())) {
                viceStarts.add(date);
            }
            // beginCal is reset on each pass because add() accumulates; without the reset, week
            // offsets would stack.
            beginCal.setTime(firstDate);
        }

        // Numbering restarts at 1 here, giving suffixes 000001, 000002 and so on in the order of
        // the kept weeks.
        int viceNumber = 0;
        Date viceEnd;
        TimeCard vice;
        // The duration comes from the main card's info start and end, and both must be set.
        long interval = (mainCard.getInfoEnd().getTime() - mainCard.getInfoStart().getTime());
        for (Date start : viceStarts) {
            viceNumber++;
            vice = TFBizUtil.generateCommonCard(mainCard);

            // 设置副卡特有的数据
            vice.setStart(start);
            viceEnd = new Date(start.getTime() + interval);
            vice.setEnd(viceEnd);
            vice.setId(TFBizUtil.generateViceId(mainCard.getId(), viceNumber));

            viceCards.add(vice);
        }

        return viceCards;
    }

    /**
     * 根据旧的TimeCard数据生成生成cycle表记录
     *
     * @param lastCard
     * @param count
     * @return
     */
    public static CycleRecord generateCycleRecord(TimeCard lastCard, int count) {
        // Cards with no cycle, or with cycle id 1, get no record. Otherwise the record points at
        // lastCard, storing its start as recentTime together with the caller's count.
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

    /**
     * 根据旧的TimeCard数据生成生成提醒记录表数据
     *
     * @param card
     * @param notifyType
     * @return
     */
    public static NotifyRecord generateNotifyRecord(TimeCard card, int notifyType) {
        // beforeLen ends up as the reminder's lead in minutes, or as -1 or null for no reminder.
        // Type 0 uses the before length and type 1 the after length. Type 2 uses a fixed 1 that
        // only marks the reminder as on, and type 3 uses the before length without the time-type
        // check. Any other type gives null.
        NotifyRecord notifyRecord = null;
        Integer beforeLen = -1;

        boolean todo = false;
        boolean lesson = false;
        boolean baoxin = false;
        switch (notifyType) {
            case 0:
                beforeLen = card.getBeforeTimeLen();
                todo = TimeFlowUtil.isTodo(card.getInfocat());
                lesson = TimeFlowUtil.isLesson(card.getInfocat());
                if ((lesson || todo) && card.getStartTimeType().intValue() != 0) {
                    beforeLen = -1;
                }
                break;

            case 1:
                beforeLen = card.getAfterTimeLen();
                todo = TimeFlowUtil.isTodo(card.getInfocat());
                lesson = TimeFlowUtil.isLesson(card.getInfocat());
                if ((lesson || todo) && card.getEndTimeType().intValue() != 0) {
                    beforeLen = -1;
                }
                break;

            case 2:
                beforeLen = 1;
                break;

            case 3:
                beforeLen = card.getBeforeTimeLen();
                break;

            default:
                break;
        }

        // 如果没有提醒，就不需要再记录提醒表
        if (beforeLen == null || beforeLen == -1) {
            return notifyRecord;// 此时notifyRecord = null
        }
        Date sTime = null;
        Date eTime = null;
        // 当天8点提醒
        if (2 == notifyType) {
            // The 08:00 window uses the start's calendar date with milliseconds zeroed and closes
            // at 08:00:10.
            Calendar cal = Calendar.getInstance();
            cal.setTime(card.getStart());
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 8, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            sTime = cal.getTime();
            cal.set(Calendar.SECOND, 10);
            eTime = cal.getTime();
        } else if (3 == notifyType) {
            // Types 3 and 0 compute the same window. It opens at the start, truncated to the
            // minute, minus beforeLen minutes, and closes 10 seconds past the start minute. For
            // example, a start of 09:30:45 with beforeLen 15 gives 09:15:00 to 09:30:10.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(card.getStart());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, (0 - beforeLen));
            sTime = calendar.getTime();
            calendar.setTime(card.getStart());
            calendar.set(Calendar.SECOND, 10);
            calendar.set(Calendar.MILLISECOND, 0);
            eTime = calendar.getTime();
        } else if (0 == notifyType) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(card.getStart());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, (0 - beforeLen));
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
            calendar.add(Calendar.MINUTE, (0 - beforeLen));
            sTime = calendar.getTime();
            // tmp holds the truncated base so the window's close is taken from the base, not from
            // the shifted opening time.
            calendar.setTime(tmp);
            calendar.set(Calendar.SECOND, 10);
            calendar.set(Calendar.MILLISECOND, 0);
            eTime = calendar.getTime();
        }

        // Records start unnotified and link to the card through its id, pipsid and isid.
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
     * 根据旧TimeCard数据列表生成提醒记录表数据（批量）
     *
     * @param cards
     * @param notifyType
     * @return
     */
    public static List<NotifyRecord> generateNotifyRecords(List<TimeCard> cards, int notifyType) {
        // Applies generateNotifyRecord to each card and drops the nulls, so the result can be
        // shorter than the input. A null or empty list gives an empty list, never null.
        List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
        if (cards == null || cards.isEmpty()) {
            return notifyRecords;
        }

        NotifyRecord notifyRecord;
        for (TimeCard card : cards) {
            notifyRecord = TFBizUtil.generateNotifyRecord(card, notifyType);
            if (notifyRecord != null) {
                notifyRecords.add(notifyRecord);
            }
        }

        return notifyRecords;
    }

    /**
     * 根据cycletype字符串以及相应信息生成CycleInfo数据实体
     *
     * @param cycleType
     * @param cycleEndTime
     * @param cycleUnit
     * @param cycleFrequency
     * @return
     */
    public static CycleInfo generateCycleInfo(String cycleType, Date cycleEndTime, Integer cycleUnit, Integer cycleFrequency) {
        // The defaults describe a cycle that does not repeat: id 1, empty selects, unit and
        // frequency 0, no deadline. A null or empty cycleType returns exactly that.
        CycleInfo cycleInfo = new CycleInfo();
        int cycleId = 1;
        int type = 0;
        int frequency = 0;
        String selects = "";
        Date deadline = null;
        if (cycleType == null || cycleType.isEmpty()) {
            // 生成没有周期的周期信息（没有截止时间）
        } else {
            // 根据周期格式得到cycleId以及选项
            String[] splits = cycleType.split("-");
            // Parses either "<id>" or "<id>-<selects>": "12-1,3" gives id 12 with selects "1,3",
            // and "5" gives id 5. Three or more parts leave id 1 and empty selects but still take
            // the deadline, unit and frequency. A non-numeric id throws NumberFormatException.
            if (splits.length == 1) {
                cycleId = Integer.parseInt(splits[0]);
            } else if (splits.length == 2) {
                cycleId = Integer.parseInt(splits[0]);
                selects = splits[1];
            }
            deadline = cycleEndTime;
            // A null unit or frequency becomes 0.
            type = cycleUnit != null ? cycleUnit : 0;
            frequency = cycleFrequency != null ? cycleFrequency : 0;
        }

        cycleInfo.setCycleId(cycleId);
        cycleInfo.setSelects(selects);
        cycleInfo.setType(type);
        cycleInfo.setFrequency(frequency);
        cycleInfo.setDeadline(deadline);

        return cycleInfo;
    }

    /**
     * 添加增量数据库数据同步记录
     *
     * @param mainCardId
     * @param infocat
     * @param recordType
     * @param syncType
     * @param syncTime
     */
    public static void addSyncRecord(String mainCardId, String infocat, int recordType, int syncType, Date syncTime) {
        if (!TimeFlowUtil.isTodo(infocat) && !TimeFlowUtil.isMemoDay(infocat) && !TimeFlowUtil.isLesson(infocat)) {
            return;
        }

        // Sync types 1 and 2 record the update with 1 as the fifth argument and start no sync. Any
        // other sync type records with 0 and then asks TimeFlowAutoSyncManager to check for and
        // run a sync straight away.
        if (syncType == 2) {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCardId, "1", 1, syncTime);
        } else if (syncType == 1) {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCardId, "1", 1, syncTime);
        } else {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCardId, "1", 0, syncTime);
            // 执行同步
            TimeFlowAutoSyncManager.getInstance().checkAndDoSync();
        }
    }

    /**
     * Acts on one fixed configuration id only and ignores every other id. It passes "8" where
     * addSyncRecord passes "1". syncType 1 records with 1 and runs no sync; any other value
     * records with 0 and triggers checkAndDoSync.
     */
    public static void addSyncRecordByConfig(String id, int recordType, int syncType, Date syncTime) {
        // 只处理该配置记录
        if (!"64216ae03f3c1de4c4338ea3".equals(id)) {
            return;
        }

        if (syncType == 1) {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, id, "8", 1, syncTime);
        } else {
            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, id, "8", 0, syncTime);
            // 执行同步
            TimeFlowAutoSyncManager.getInstance().checkAndDoSync();
        }
    }

    /**
     * 比较计算进度水印更新级别
     *
     * @param bizData
     * @param oldCard
     * @return
     */
    public static int calcProcessUpdLevel(TFServiceBizData bizData, TimeCard oldCard) {
        // Grades the change between an old card and new business data, and the first check that
        // matches wins. The order is: 1 for a changed start time type; 5 when both new types are
        // 2; 1 for a changed start, cycle, or cycle-11 unit or frequency; 6 for a deadline-only
        // change; then 2, 3 or 4 for lead and end-side changes; otherwise 0. Null time types count
        // as 0 and null lengths as -1.
        Integer oldStartTimeType = oldCard.getStartTimeType();
        oldStartTimeType = (oldStartTimeType != null ? oldStartTimeType : 0);

        Integer oldEndTimeType = oldCard.getEndTimeType();
        oldEndTimeType = (oldEndTimeType != null ? oldEndTimeType : 0);

        Integer newStartTimeType = bizData.getStartTimeType();
        newStartTimeType = (newStartTimeType != null ? newStartTimeType : 0);

        Integer newEndTimeType = bizData.getEndTimeType();
        newEndTimeType = (newEndTimeType != null ? newEndTimeType : 0);

        // 时间类型变了，进度直接置初
        if (oldStartTimeType != newStartTimeType) {
            return 1;
        }

        // 开始和结束时间类型都为2
        if (newStartTimeType == 2 && newEndTimeType == 2) {
            // Because this check comes before the start and cycle comparison, such cards get 1
            // only from a start type change, never from a changed start or cycle.
            return 5;
        }

        Date newStart = bizData.getInfoStart();
        Date oldStart = oldCard.getStart();
        // 新的周期信息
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
        // Cycle id and selects are compared as one joined string, so id 12 with "1,3" becomes
        // "121,3".
        String newCycleType = "" + newCycleId + newSelects;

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
        String oldCycleType = "" + oldCycleId + oldSelects;

        // 开始时间或者周期改变，重置进度
        if (!newStart.equals(oldStart) || !newCycleType.equals(oldCycleType) || (newCycleId == 11 && (newType != oldType || newFreq != oldFreq))) {
            // newStart must be non-null, since equals is called on it.
            return 1;
            // 截止时间变化
        } else if ((newDeadline == null && oldDeadline != null) || (newDeadline != null && !newDeadline.equals(oldDeadline))) {
            // A deadline that is added, removed or changed gives 6.
            return 6;
        }

        // Null lead times count as -1, so setting or clearing a lead counts as a change.
        boolean before = false;
        boolean after = false;
        Integer newBefore = bizData.getBeforeTimeLen();
        newBefore = (newBefore != null ? newBefore : -1);
        Integer oldBefore = oldCard.getBeforeTimeLen();
        oldBefore = (oldBefore != null ? oldBefore : -1);
        if (!newBefore.equals(oldBefore)) {
            before = true;
        }
        Date newEnd = bizData.getInfoEnd();
        Date oldEnd = oldCard.getEnd();
        Integer newAfter = bizData.getAfterTimeLen();
        newAfter = (newAfter != null ? newAfter : -1);
        Integer oldAfter = oldCard.getAfterTimeLen();
        oldAfter = (oldAfter != null ? oldAfter : -1);
        // The end counts as changed only when both ends are present and differ, or when the after
        // length differs. A card that gains an end where it had none is not counted.
        if ((newEnd != null && oldEnd != null && !newEnd.equals(oldEnd)) || !newAfter.equals(oldAfter)) {
            after = true;
        }

        // Both kinds of change give 2, only the lead gives 3, and only the end side gives 4.
        if (before && after) {
            return 2;
        } else if (before) {
            return 3;
        } else if (after) {
            return 4;
        }

        return 0;
    }

    /**
     * 比较计算进度水印更新级别
     *
     * @param bizData 新值
     * @param oldCard 旧值
     * @return
     */
    public static int calcProcessUpdLevel2(TFServiceBizData bizData, TimeCard oldCard) {
        // 新的周期信息
        CycleInfo newCycleInfo = bizData.getCycle();
        // A second grading with a different order and scale. It returns 1 for a cycle change, 2
        // for a day change, and 3 for a start instant or type change within the same day. Then
        // come 4, 5 or 6 for lead and duration changes, 7 for a deadline change, 8 when both new
        // types are 2, and otherwise 0.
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
        String newCycleType = "" + newCycleId + newSelects;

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
        String oldCycleType = "" + oldCycleId + oldSelects;

        // Here the cycle is checked first, before any time type, unlike in calcProcessUpdLevel.
        if (!newCycleType.equals(oldCycleType) || (newCycleId == 11 && (newType != oldType || newFreq != oldFreq))) {
            return 1;
        }

        Integer oldStartTimeType = oldCard.getStartTimeType();
        oldStartTimeType = (oldStartTimeType != null ? oldStartTimeType : 0);

        Integer oldEndTimeType = oldCard.getEndTimeType();
        oldEndTimeType = (oldEndTimeType != null ? oldEndTimeType : 0);

        Integer newStartTimeType = bizData.getStartTimeType();
        newStartTimeType = (newStartTimeType != null ? newStartTimeType : 0);

        Integer newEndTimeType = bizData.getEndTimeType();
        newEndTimeType = (newEndTimeType != null ? newEndTimeType : 0);

        Date newStart = bizData.getInfoStart();
        Date newEnd = bizData.getInfoEnd();
        Date oldStart = oldCard.getStart();
        Date oldEnd = oldCard.getEnd();

        // 新旧开始时间类型都为2时，只比较结束日期是否同一天
        if (oldStartTimeType == 2 && newStartTimeType == 2) {
            // When both start types are 2, only the end days are compared, and only when both ends
            // exist.
            if (oldEnd != null && newEnd != null) {
                if (!DateUtils.isSameDay(oldEnd, newEnd)) {
                    return 2;
                }
            }
            // 其它情况只比较开始日期
        } else {
            // Otherwise the start days are compared with DateUtils.isSameDay, which throws for a
            // null date. Moving a start from 09:00 to 14:00 on the same day passes this check and
            // is caught below as 3.
            if (!DateUtils.isSameDay(oldStart, newStart)) {
                return 2;
            }
        }

        // 时间类型或开始时间变了
        if (!Objects.equals(oldStartTimeType, newStartTimeType) || !newStart.equals(oldStart)) {
            // This point is reached only when the day is unchanged, so this catches a changed
            // start instant or start type within the same day.
            return 3;
        }

        // 新旧开始时间类型都为2时，结束时间改变
        if (oldStartTimeType == 2 && newStartTimeType == 2) {
            if (oldEnd != null && newEnd != null) {
                if (!newEnd.equals(oldEnd)) {
                    return 3;
                }
            }
        }
        // As in calcProcessUpdLevel, null lead and after lengths count as -1 before they are
        // compared.
        boolean before = false;
        boolean after = false;
        Integer newBefore = bizData.getBeforeTimeLen();
        newBefore = (newBefore != null ? newBefore : -1);
        Integer oldBefore = oldCard.getBeforeTimeLen();
        oldBefore = (oldBefore != null ? oldBefore : -1);
        if (!newBefore.equals(oldBefore)) {
            before = true;
        }

        Integer newAfter = bizData.getAfterTimeLen();
        newAfter = (newAfter != null ? newAfter : -1);
        Integer oldAfter = oldCard.getAfterTimeLen();
        oldAfter = (oldAfter != null ? oldAfter : -1);

        // 时长改变：1.新旧都有结束时间且不相等；2.提醒时间改变
        if ((oldEnd != null && newEnd != null && !newEnd.equals(oldEnd)) || !newAfter.equals(oldAfter)) {
            after = true;
        }

        // 提醒时间和时长都改变
        if (before && after) {
            return 4;
        }

        // 提醒时间改变
        if (before) {
            return 5;
        }

        // 时长改变
        if (after) {
            return 6;
        }

        // 截止周期变化
        if ((newDeadline == null && oldDeadline != null) || (newDeadline != null && !newDeadline.equals(oldDeadline))) {
            // The deadline is compared only after no time, lead or duration change was found. A
            // deadline that is added, removed or changed gives 7.
            return 7;
        }

        // 开始和结束时间类型都为2
        if (newEndTimeType == 2 && newStartTimeType == 2) {
            return 8;
        }

        // 其它情况不处理
        return 0;
    }

    /**
     * 计算周期是否发生改变
     *
     * @param bizData
     * @param card
     * @return
     */
    public static boolean isCycleChanged(TFServiceBizData bizData, TimeCard card) {
        // Returns true when any of cycle id, unit, frequency or selects differs. A missing cycle
        // counts as id 1, unit 0, frequency 0 and empty selects, and null selects count as empty.
        // So a null cycle equals the default cycle that generateCycleInfo builds for a blank type.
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
            newSelect = newSelect == null ? "" : newSelect;
        }

        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelect = oldCycleInfo.getSelects();
            oldSelect = oldSelect == null ? "" : oldSelect;
        }

        return !(newCycleId == oldCycleId && newType == oldType && newFreq == oldFreq && newSelect.equals(oldSelect));

    }

    /**
     * 重复改为不重复
     *
     * @param bizData
     * @param card
     * @return
     */
    public static boolean isToNotCyle(TFServiceBizData bizData, TimeCard card) {
        // Returns true only when the new cycle id is 1, or there is no new cycle, and the old id
        // is not 1. Unit, frequency and selects do not affect the result.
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
            newSelect = newSelect == null ? "" : newSelect;
        }

        if (oldCycleInfo != null) {
            oldCycleId = oldCycleInfo.getCycleId();
            oldType = oldCycleInfo.getType();
            oldFreq = oldCycleInfo.getFrequency();
            oldSelect = oldCycleInfo.getSelects();
            oldSelect = oldSelect == null ? "" : oldSelect;
        }

        return newCycleId == 1 && oldCycleId != 1;

    }

    /**
     * 计算内置纪念日水印更新级别
     *
     * @param bizData
     * @param oldCard
     * @return
     */
    public static int calcMemorialUpdLevel(TFServiceBizData bizData, TimeCard oldCard) {
        // Returns the highest level that applies. It is 3 when the info start differs, else 2 when
        // the calendar type differs (blank counts as "0"), else 1 when the lead time differs (null
        // counts as -1), else 0. newDate must be non-null.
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
        newTimeLen = newTimeLen != null ? newTimeLen : -1;
        Integer oldTimeLen = oldCard.getBeforeTimeLen();
        oldTimeLen = oldTimeLen != null ? oldTimeLen : -1;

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
     * 判断当前内置节日的originid是否属于生日
     *
     * @param path
     * @return
     */
    public static boolean isContainBirthday(String path) {
        // Returns true when the path contains any of the three bracketed tokens as a substring; a
        // null path gives false.
        boolean retVal = false;
        if (path != null && (path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]"))) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * 统一待办、内置纪念日的两个id类型：infosnippet id == maincard id
     *
     * @param info
     */
    public static void unifyBothID(TimeInfo info) {
        InfoSnippet infoSnippet = info.getInfoSnippet();
        String infocat = (String) infoSnippet.getMainstruct().get("infocat");
        boolean todo = TimeFlowUtil.isTodo(infocat);
        boolean memorialDay = TimeFlowUtil.isMemoDay(infocat);
        if (!todo && !memorialDay) {
            return;
        }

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

    /**
     * 比较当前时间和课程表过期时间
     *
     * @param beginDate
     * @param schoolWeekNum
     * @return true表示过期
     */
    public static boolean checkTimeTableExpire(Date beginDate, int schoolWeekNum) {
        // Expiry falls on the Monday of the begin week plus schoolWeekNum weeks, at 00:00. For
        // example, a Wednesday begin with 16 weeks goes back 2 days and then forward 112 days, so
        // the Sunday of week 16 is the last day that is not expired.
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);
        int diff = beginCal.get(Calendar.DAY_OF_WEEK) - 2;
        if (diff < 0) {
            diff += 7;
        }
        beginCal.add(Calendar.DATE, (0 - diff));
        // 开学所在周的周一加上授课周数即为过期日期
        beginCal.add(Calendar.DATE, 7 * schoolWeekNum);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);
        Date expireDate = beginCal.getTime();
        // A current time equal to the expiry instant already counts as expired.
        if (new Date().before(expireDate)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 从InfoSnippet中获取全部的课程作息信息
     *
     * @param info
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<LessonTime> fetchLessonTime(InfoSnippet info) {
        // Flattens a timetable into one LessonTime per lesson time entry. procstarttime gives the
        // term start; lessons[].lessontimes[] give the weeks, weekday and sections;
        // schooltimetable gives each section's clock times. Entries with missing or bad data are
        // skipped one by one.
        List<LessonTime> ret = new ArrayList<LessonTime>();

        MainStruct ms = info.getMainstruct();

        // 课程表开始时间
        Date beginDate = (Date) ms.get("procstarttime");

        // 课程表授课周数
        Integer schoolweeknum = (Integer) ms.get("schoolweeknum");
        // A missing term start or week count is logged and gives an empty list.
        if (beginDate == null || schoolweeknum == null) {
            logger.error("the timetable procstarttime or schoolweeknum cant be null！ infoid = " + info.getId());
            return ret;
        }

        // 作息时间数组
        ArrayList<MainStruct> tables = (ArrayList<MainStruct>) ms.get("schooltimetable");

        // 课程数组
        ArrayList<MainStruct> lessons = (ArrayList<MainStruct>) ms.get("lessons");
        // Without lessons the list is empty. schooltimetable may be absent, in which case every
        // entry falls back to the default times below.
        if (lessons == null || lessons.isEmpty()) {
            return ret;
        }

        ArrayList<MainStruct> schoolTimes;
        String lessonId;
        String lessonName;
        ArrayList<MainStruct> lessonTimes;

        // 上课时间
        String lessontimeid;
        String schooltimetableid;
        String lessonweeks;
        String lessonweekindex;
        String lessonindex;
        Integer beforeremindminutes;

        String labelpersonname;
        String labeladdress;

        Date firstDate;
        LessonTime lessonTimeObj;
        for (MainStruct lesson : lessons) {
            lessonId = (String) lesson.get("id");
            lessonName = (String) lesson.get("localtitle");

            lessonTimes = (ArrayList<MainStruct>) lesson.get("lessontimes");
            // Lessons with no lesson times add nothing.
            if (lessonTimes == null || lessonTimes.isEmpty()) {
                continue;
            }

            for (MainStruct lessonTime : lessonTimes) {
                try {
                    // 时间相关
                    lessontimeid = (String) lessonTime.get("id");
                    schooltimetableid = (String) lessonTime.get("schooltimetableid");
                    lessonweeks = (String) lessonTime.get("lessonweeks");
                    lessonweekindex = (String) lessonTime.get("lessonweekindex");
                    lessonindex = (String) lessonTime.get("lessonindex");
                    beforeremindminutes = (Integer) lessonTime.get("beforeremindminutes");

                    labelpersonname = (String) lessonTime.get("labelpersonname");
                    labeladdress = (String) lessonTime.get("labeladdress");

                    // Weeks, weekday index and section list are required; when any is missing, the
                    // entry is logged and skipped.
                    if (lessonweeks == null || lessonindex == null || lessonweekindex == null) {
                        logger.error("the lessonweeks, lessonweekindex or lessonindex can't be null！ " + "infoid = " + info.getId() + " lessonid = " + lessonId + " lessonTimeId = "
                                + lessontimeid);
                        continue;
                    }

                    // 根据标准课程表信息获取对应的课程具体时间信息
                    schoolTimes = fetchSchoolTimes(tables, schooltimetableid);

                    // 根据第一次上课是星期几获取第一次上课具体日期
                    firstDate = calculateFirstDate(beginDate, lessonweeks, lessonweekindex);
                    // A null first date means none of the listed weeks falls on or after the term
                    // start day, so the entry is skipped.
                    if (firstDate == null) {
                        continue;
                    }

                    // Sections are comma-separated, as in "3,4". The start comes from the first
                    // section's starttime and the end from the last section's endtime, so "3,4"
                    // spans both periods and only those two sections are looked up.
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
                        // 节次的开始时间
                        start = (String) schoolTime.get("starttime");
                        // 节次的结束时间
                        if (sections[0] == sections[sections.length - 1]) {
                            end = (String) schoolTime.get("endtime");
                        } else {
                            schoolTime = fetchTime(schoolTimes, sections[sections.length - 1]);
                            end = (String) schoolTime.get("endtime");
                        }
                    }
                    // When there are no usable timetable times, the lesson gets 08:00 to 08:45
                    // with time types 1 instead of 0.
                    if (start == null || end == null || start.trim().isEmpty() || end.trim().isEmpty()) {
                        start = "08:00";
                        end = "08:45";
                        starttimetype = 1;
                        endtimetype = 1;
                    }

                    // The parsed values hold only a time of day. Setting the year, month and day
                    // from firstDate moves them onto the first lesson date while keeping the hour
                    // and minute.
                    Date fullStart = format.parse(start);
                    Date fullEnd = format.parse(end);
                    Calendar calendar = Calendar.getInstance();
                    Calendar temp = Calendar.getInstance();
                    // 根据具体日期设置上课具体时间
                    temp.setTime(firstDate);
                    calendar.setTime(fullStart);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
                    fullStart = calendar.getTime();
                    calendar.setTime(fullEnd);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
                    fullEnd = calendar.getTime();

                    lessonTimeObj = new LessonTime();
                    lessonTimeObj.setId(lessontimeid);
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
                    // Any failure in one entry, such as a bad number, a bad time string or a
                    // missing last section, is logged and loses only that entry; the loop goes on.
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        return ret;
    }

    /**
     * 从课程作息信息中获取全部的课程作息信息
     *
     * @param infoRecord
     * @return
     */
    public static List<LessonTime> fetchLessonTimeByRecord(InfoRecord infoRecord) {
        // Performs the same flattening as fetchLessonTime, but reads the JSON value of an
        // InfoRecord. Only procstarttime, parsed by DataStoreUtil.getDateFromString, is required;
        // schoolweeknum is not checked. Table lookup goes through fetchSchoolTimesByRecord and
        // section lookup through fetchTimeByRecord.
        List<LessonTime> ret = new ArrayList<LessonTime>();
        JSONObject value = infoRecord.getValue();
        if (value == null) {
            return ret;
        }

        // 课程表开始时间
        Date beginDate = null;
        // When no start date results, the error is logged and an empty list is returned.
        if (value.optString("procstarttime") != null) {
            beginDate = DataStoreUtil.getDateFromString(value.optString("procstarttime"));
        }
        if (beginDate == null) {
            logger.error("the timetable procstarttime cant be null！ infoid = " + infoRecord.getInfoId());
            return ret;
        }

        // 作息时间数组
        JSONArray tables = value.optJSONArray("schooltimetable");

        // 课程数组
        JSONArray lessons = value.optJSONArray("lessons");
        if (lessons == null || lessons.length() <= 0) {
            return ret;
        }

        JSONArray schoolTimes;
        String lessonId;
        String lessonName;
        JSONArray lessonTimes;

        // 上课时间
        String lessontimeid;
        String schooltimetableid;
        String lessonweeks;
        String lessonweekindex;
        String lessonindex;
        int beforeremindminutes;

        String labelpersonname;
        String labeladdress;

        Date firstDate;
        LessonTime lessonTimeObj;
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.optJSONObject(i);
            lessonId = lesson.optString("id");
            lessonName = lesson.optString("localtitle");

            lessonTimes = lesson.optJSONArray("lessontimes");
            if (lessonTimes == null || lessonTimes.length() <= 0) {
                continue;
            }

            for (int j = 0; j < lessonTimes.length(); j++) {
                try {
                    JSONObject lessonTime = lessonTimes.optJSONObject(j);
                    // 时间相关
                    lessontimeid = lessonTime.optString("id");
                    schooltimetableid = lessonTime.optString("schooltimetableid");
                    lessonweeks = lessonTime.optString("lessonweeks");
                    lessonweekindex = lessonTime.optString("lessonweekindex");
                    lessonindex = lessonTime.optString("lessonindex");
                    // Read with optInt, so this value is a plain int, unlike the nullable Integer
                    // in fetchLessonTime.
                    beforeremindminutes = lessonTime.optInt("beforeremindminutes");

                    labelpersonname = lessonTime.optString("labelpersonname");
                    labeladdress = lessonTime.optString("labeladdress");

                    if (lessonweeks == null || lessonindex == null || lessonweekindex == null) {
                        logger.error("the lessonweeks, lessonweekindex or lessonindex can't be null！ " + "infoid = " + infoRecord.getInfoId() + " lessonid = " + lessonId + " lessonTimeId = "
                                + lessontimeid);
                        continue;
                    }

                    // 根据标准课程表信息获取对应的课程具体时间信息
                    schoolTimes = fetchSchoolTimesByRecord(tables, schooltimetableid);

                    // 根据第一次上课是星期几获取第一次上课具体日期
                    firstDate = calculateFirstDate(beginDate, lessonweeks, lessonweekindex);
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
                        // 节次的开始时间
                        start = schoolTime.optString("starttime");
                        // 节次的结束时间
                        if (sections[0] == sections[sections.length - 1]) {
                            end = schoolTime.optString("endtime");
                        } else {
                            schoolTime = fetchTimeByRecord(schoolTimes, sections[sections.length - 1]);
                            end = schoolTime.optString("endtime");
                        }
                    }
                    if (start == null || end == null || start.trim().isEmpty() || end.trim().isEmpty()) {
                        start = "08:00";
                        end = "08:45";
                        starttimetype = 1;
                        endtimetype = 1;
                    }

                    Date fullStart = format.parse(start);
                    Date fullEnd = format.parse(end);
                    Calendar calendar = Calendar.getInstance();
                    Calendar temp = Calendar.getInstance();
                    // 根据具体日期设置上课具体时间
                    temp.setTime(firstDate);
                    calendar.setTime(fullStart);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
                    fullStart = calendar.getTime();
                    calendar.setTime(fullEnd);
                    calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
                    fullEnd = calendar.getTime();

                    lessonTimeObj = new LessonTime();
                    lessonTimeObj.setId(lessontimeid);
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
     * 根据节次获取对应的作息时间
     *
     * @param schoolTimes
     * @param index
     * @return
     */
    private static MainStruct fetchTime(ArrayList<MainStruct> schoolTimes, int index) {
        // Returns the first section entry whose lessonindex equals the boxed int, so only an
        // Integer value can match. A null or empty list, or no match, gives null.
        if (schoolTimes == null || schoolTimes.isEmpty()) {
            return null;
        }
        for (MainStruct schoolTime : schoolTimes) {
            if (schoolTime.get("lessonindex").equals(index)) {
                return schoolTime;
            }
        }
        return null;
    }

    /**
     * 根据节次获取对应的作息时间
     *
     * @param schoolTimes
     * @param index
     * @return
     */
    private static JSONObject fetchTimeByRecord(JSONArray schoolTimes, int index) {
        if (schoolTimes == null || schoolTimes.length() <= 0) {
            return null;
        }
        for (int i = 0; i < schoolTimes.length(); i++) {
            JSONObject schoolTime = schoolTimes.optJSONObject(i);
            // Compares the integer value of lessonindex, and the first match wins.
            if (schoolTime.optInt("lessonindex") == index) {
                return schoolTime;
            }
        }
        return null;
    }

    /**
     * 根据作息表id获取对应的作息时间列表，找不到时使用第一个作息表
     *
     * @param tables
     * @param schooltimetableid
     * @return
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<MainStruct> fetchSchoolTimes(ArrayList<MainStruct> tables, String schooltimetableid) {
        // Falls back to the first table when no id matches, and the first match ends the search.
        // Every table checked needs a non-null id, since equals is called on it.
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
        return (ArrayList<MainStruct>) table.get("schooltimes");
    }

    /**
     * 根据作息表id获取对应的作息时间列表，找不到时使用第一个作息表
     *
     * @param tables
     * @param schooltimetableid
     * @return
     */
    public static JSONArray fetchSchoolTimesByRecord(JSONArray tables, String schooltimetableid) {
        if (tables == null || tables.length() <= 0) {
            return null;
        }

        // Scans every table without stopping, so when several tables share the id, the last one is
        // used. With no match, the first table is used.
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
     * 计算第一次上课具体日期
     *
     * @param beginDate
     * @param lessonWeeks
     * @param lessonWeekIndex
     * @return
     */
    private static Date calculateFirstDate(Date beginDate, String lessonWeeks, String lessonWeekIndex) {
        // weekIndex is the lesson weekday with Monday as 1, and diff is its offset from Monday.
        // Index 1 gives 0 days, 7 gives 6, and 0 also gives 6.
        Date firstDate = null;

        Integer weekIndex = Integer.parseInt(lessonWeekIndex);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDate);

        int diff = weekIndex - 1;
        if (diff < 0) {
            diff += 7;
        }
        // 定位到开学所在周的周一
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDiff = weekday - 2;
        if (firstDiff < 0) {
            firstDiff += 7;
        }
        calendar.add(Calendar.DATE, (0 - firstDiff));
        Date first = calendar.getTime();
        // beginCal is the term-start day at midnight. A candidate on the start day itself keeps
        // the start's time of day and therefore counts.
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(beginDate);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        beginCal.set(Calendar.MILLISECOND, 0);

        String[] weeks = lessonWeeks.split(",");
        // Weeks are tried in the order listed, and the first candidate not before the start day
        // wins. For example, with a Wednesday term start and Monday lessons in weeks "1,2", week
        // 1's Monday falls two days early and is skipped, so week 2's Monday is chosen. Null is
        // returned when every listed week is earlier.
        for (int i = 0; i < weeks.length; i++) {
            Integer wk = Integer.parseInt(weeks[i]);
            if (wk != null) {
                calendar.setTime(first);
                calendar.add(Calendar.DATE, 7 * (wk - 1) + diff);
                if (!calendar.before(beginCal)) {
                    firstDate = calendar.getTime();
                    break;
                }
            }
        }

        return firstDate;
    }

    /**
     * 是否存在正常的非删除卡片
     *
     * @param oldCards
     * @param actionType
     * @return
     */
    public static boolean hasCard(List<TimeCard> oldCards, TimeFlowConstants.ActionType actionType) {
        // The first card's cycle must be non-null. The result is true straight away for a cycle
        // with no deadline on One or Completed actions. It is also true when any card is live, or
        // when fewer cards exist than the cycle yields.
        if (oldCards == null || oldCards.isEmpty()) {
            return false;
        }

        TimeCard one = oldCards.get(0);
        Date deadline = one.getCycle().getDeadline();
        if (deadline == null && (actionType == TimeFlowConstants.ActionType.One || actionType == TimeFlowConstants.ActionType.Completed)) {
            return true;
        }

        // 只要还有存在的卡片，就说明有卡可以续写
        for (TimeCard card : oldCards) {
            // A card counts as live when both its deleted and infoDeleted flags are false.
            if (!card.getDeleted() && !card.getInfoDeleted()) {
                return true;
            }
        }

        // 已有卡片数少于周期总卡片数时仍可补充
        CycleInfo cycle = one.getCycle();
        List<Date> list = TFCycleUtil.calcAllCycleTime(one.getInfoStart(), one.getStart(), cycle.getCycleId(), cycle.getDeadline(), cycle.getType(), cycle.getFrequency(), cycle.getSelects());
        if (list != null) {
            // calcAllCycleTime lists the repeat times, and +1 counts the main card. For example, 4
            // repeat times mean 5 cards, so 3 existing cards still return true.
            int sum = list.size() + 1;
            if (oldCards.size() < sum) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据日期获取当前周几、日几或月份值  1~7周一到周日, 日按照每月的日期, 月份1~12
     *
     * @param date
     * @param calendarType      Calendar.DAY_OF_WEEK、Calendar.DAY_OF_MONTH或Calendar.MONTH
     * @return
     */
    public static int translateDateToValue(Date date, int calendarType) {
        // Weekdays are remapped from Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7:
        // Monday 2 becomes 1, and Sunday 1 becomes 0 and then 7. Months are shifted from 0-based
        // to 1 to 12, days of the month are returned unchanged, and any other field gives 0.
        if (calendarType == Calendar.DAY_OF_WEEK) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int value = calendar.get(calendarType) - 1;
            if (value == 0) {
                value = 7;
            }
            return value;
        } else if (calendarType == Calendar.DAY_OF_MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(calendarType);
        } else if (calendarType == Calendar.MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(calendarType) + 1;
        }
        return 0;
    }
}
