/*
 * Converts the timeflow entity objects into flat JSONObject rows. entityToJson picks a private
 * converter by the object's runtime type, and each converter copies getter values into a new
 * JSONObject under lowercase keys. Dates become strings through DataStoreUtil.getStringFromDate
 * and Booleans become ints through DataStoreUtil.getIntFromBoolean. Nested JSON values are usually
 * stored as their string form. Every converter catches any exception while filling, logs the stack
 * trace and returns whatever keys were already written. The converters share no state beyond the
 * logger, and the TimeCard converter reuses the CycleInfo converter for its nested cycle.
 */
package com.dordenia.app.timeflow.data.converter;

import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDataConverter {
    /**
     * Shared by every converter to record the stack trace of an exception caught while a
     * JSONObject is being filled.
     */
    protected static Logger logger = OriLog.getLogger(LDataConverter.class);

    /**
     * Returns null for null input and also for any type not listed below. The instanceof chain is
     * checked top to bottom and the first match wins, so if one entity class extended another, the
     * earlier branch would decide its conversion.
     */
    public static JSONObject entityToJson(Object obj) {
        if (obj == null) {
            return null;
        }
        JSONObject result = null;
        if (obj instanceof TimeFlowIS) {
            result = LDataConverter.transTimeFlowIS(obj);
        } else if (obj instanceof TimeCard) {
            result = LDataConverter.transTimeCard(obj);
        } else if (obj instanceof CycleInfo) {
            result = LDataConverter.transCycleInfo(obj);
        } else if (obj instanceof PIPSObject) {
            result = LDataConverter.transPIPSObject(obj);
        } else if (obj instanceof CycleRecord) {
            result = LDataConverter.transCycleRecord(obj);
        } else if (obj instanceof NotifyRecord) {
            result = LDataConverter.transNotifyRecord(obj);
        } else if (obj instanceof TimeCardRelation) {
            result = LDataConverter.transTimeCardRelation(obj);
        } else if (obj instanceof HistoryRecord) {
            result = LDataConverter.transHistoryRecord(obj);
        } else if (obj instanceof AppProperty) {
            result = LDataConverter.trainsAppProperty(obj);
        } else if (obj instanceof InfoRecord) {
            result = LDataConverter.trainsInfoRecord(obj);
        } else if (obj instanceof TimeFlowConfig) {
            result = LDataConverter.transTimeFlowConfig(obj);
        }
        return result;
    }

    /**
     * Most optional fields are written only when their getter is non-null, so a missing value
     * means an absent key rather than a JSON null. A few keys are always present: type, srctype,
     * createtime, updatetime, origin, presrc, color, morefields and cycleinfo.
     */
    private static JSONObject transTimeCard(Object obj) {
        JSONObject result = new JSONObject();
        TimeCard temp = (TimeCard) obj;
        try {
            if (temp.getId() != null) {
                result.put("id", temp.getId());
            }
            if (temp.getTitle() != null) {
                result.put("title", temp.getTitle());
            }
            if (temp.getIsid() != null) {
                result.put("isid", temp.getIsid());
            }
            if (temp.getPipsid() != null) {
                result.put("pipsid", temp.getPipsid());
            }
            if (temp.getTpid() != null) {
                result.put("tpid", temp.getTpid());
            }
            // Written with no null check, unlike the surrounding fields; the same holds for
            // srctype below.
            result.put("type", temp.getType());
            if (temp.getInfocat() != null) {
                result.put("infocat", temp.getInfocat());
            }
            if (temp.getInhertitle() != null) {
                result.put("inhertitle", temp.getInhertitle());
            }
            if (temp.getDestPersonName() != null) {
                result.put("destpersonname", temp.getDestPersonName());
            }
            // Start and end times, and the info start and end times further down, are turned into
            // strings by DataStoreUtil, so readers of this JSON see text rather than Date objects.
            if (temp.getStart() != null) {
                result.put("starttime", DataStoreUtil.getStringFromDate(temp.getStart()));
            }
            if (temp.getEnd() != null) {
                result.put("endtime", DataStoreUtil.getStringFromDate(temp.getEnd()));
            }
            if (temp.getBeforeTimeLen() != null) {
                result.put("beforetimelen", temp.getBeforeTimeLen());
            }
            if (temp.getAfterTimeLen() != null) {
                result.put("aftertimelen", temp.getAfterTimeLen());

            }
            if (temp.getInfoStart() != null) {
                result.put("infostart", DataStoreUtil.getStringFromDate(temp.getInfoStart()));
            }
            if (temp.getInfoEnd() != null) {
                result.put("infoend", DataStoreUtil.getStringFromDate(temp.getInfoEnd()));
            }
            if (temp.getStartTimeType() != null) {
                result.put("starttimetype", temp.getStartTimeType());
            }
            if (temp.getEndTimeType() != null) {
                result.put("endtimetype", temp.getEndTimeType());
            }
            if (temp.getAddress() != null) {
                // The address is stored under labeladdress, the same key the TimeFlowIS and
                // PIPSObject converters use, even though the getter here is named differently.
                result.put("labeladdress", temp.getAddress());
            }
            if (temp.getCalendarType() != null) {
                result.put("calendartype", temp.getCalendarType());
            }
            if (temp.getSource() != null) {
                result.put("source", temp.getSource());
            }
            if (temp.getAnchor() != null) {
                // Boolean flags are written as ints via getIntFromBoolean, and only when the
                // wrapper is non-null. The key names do not always match the getters, for example
                // getAnchor maps to ispastanchor and getMain maps to ismaincard.
                result.put("ispastanchor", DataStoreUtil.getIntFromBoolean(temp.getAnchor()));
            }
            if (temp.getLabelPersonName() != null) {
                result.put("labelpersonname", temp.getLabelPersonName());
            }
            if (temp.getSection() != null) {
                result.put("section", temp.getSection());
            }
            result.put("srctype", temp.getSrcType());
            if (temp.getSrcChannel() != null) {
                result.put("srcchannel", temp.getSrcChannel());
            }
            if (temp.getCompleted() != null) {
                result.put("completed", DataStoreUtil.getIntFromBoolean(temp.getCompleted()));
            }
            if (temp.getMain() != null) {
                result.put("ismaincard", DataStoreUtil.getIntFromBoolean(temp.getMain()));
            }
            if (temp.getHidden() != null) {
                result.put("hidden", DataStoreUtil.getIntFromBoolean(temp.getHidden()));
            }
            if (temp.getDeleted() != null) {
                result.put("deleted", DataStoreUtil.getIntFromBoolean(temp.getDeleted()));
            }
            if (temp.getInfoDeleted() != null) {
                result.put("infodeleted", DataStoreUtil.getIntFromBoolean(temp.getInfoDeleted()));
            }
            // A missing createtime or updatetime falls back to the current time, so the output
            // always carries both. Each fallback calls new Date() separately, so two defaults can
            // differ by a few milliseconds.
            if (temp.getCreateTime() != null) {
                result.put("createtime", DataStoreUtil.getStringFromDate(temp.getCreateTime()));
            } else {
                result.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
            }
            if (temp.getUpdateTime() != null) {
                result.put("updatetime", DataStoreUtil.getStringFromDate(temp.getUpdateTime()));
            } else {
                result.put("updatetime", DataStoreUtil.getStringFromDate(new Date()));
            }
            // origin and presrc become an empty string when absent and the object's toString text
            // otherwise.
            JSONObject originData = temp.getOrigin();
            if (originData == null) {
                result.put("origin", "");
            } else {
                result.put("origin", originData.toString());
            }
            JSONObject preSrcData = temp.getPresrc();
            if (preSrcData == null) {
                result.put("presrc", "");
            } else {
                result.put("presrc", preSrcData.toString());
            }
            // color is written as its string form, or as "" when null.
            result.put("color", temp.getColor() == null ? "" : temp.getColor().toString());
            JSONObject moreFields = temp.getMoreFields();
            // A missing morefields is written as the text "{}" rather than "", so the stored value
            // still parses as a JSON object.
            if (moreFields == null) {
                result.put("morefields", "{}");
            } else {
                result.put("morefields", moreFields.toString());
            }

            CycleInfo cycleInfo = temp.getCycle();
            // handleCycleInfo runs with the info start time before the cycle is serialized, and it
            // runs even when the cycle is null. Any change it makes to cycleInfo shows up in the
            // cycleinfo string.
            TimeFlowUtil.handleCycleInfo(temp.getInfoStart(), cycleInfo);
            if (cycleInfo == null) {
                result.put("cycleinfo", "");
            } else {
                // The nested cycle is stored as JSON text, not as a nested object, which differs
                // from the infodata object built for PIPSObject.
                result.put("cycleinfo", LDataConverter.transCycleInfo(cycleInfo).toString());
            }
        } catch (Exception e) {
            // Logging stops the exception here, so a caller gets a partly filled object rather
            // than null or a thrown error.
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Unlike the TimeCard converter, this one writes every key with no null checks, so whatever
     * each getter returns is put as is.
     */
    private static JSONObject transTimeFlowIS(Object obj) {
        JSONObject result = new JSONObject();
        TimeFlowIS temp = (TimeFlowIS) obj;
        try {
            result.put("id", temp.getId());
            result.put("tpid", temp.getTpid());
            result.put("isid", temp.getIsid());
            result.put("pipsid", temp.getPipsid());
            result.put("type", temp.getType());
            result.put("title", temp.getTitle());
            result.put("inhertitle", temp.getInhertitle());
            result.put("infocat", temp.getInfocat());
            result.put("labeladdress", temp.getLabeladdress());
            result.put("starttime", DataStoreUtil.getStringFromDate(temp.getStarttime()));
            result.put("endtime", DataStoreUtil.getStringFromDate(temp.getEndtime()));
            // srctype is filled from getType(), so here it always carries the same value as type.
            result.put("srctype", temp.getType());
            result.put("srcchannel", temp.getSrcChannel());
            result.put("source", temp.getSource());
            // The two flags are read through isIsPastAnchor and isIsMainCard and stored as ints
            // under the same keys the TimeCard converter uses.
            result.put("ispastanchor", DataStoreUtil.getIntFromBoolean(temp.isIsPastAnchor()));
            result.put("ismaincard", DataStoreUtil.getIntFromBoolean(temp.isIsMainCard()));
            result.put("calendartype", temp.getCalendarType());
            JSONObject originData = temp.getOrigin();
            if (originData == null) {
                result.put("origin", "");
            } else {
                result.put("origin", originData.toString());
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;

    }

    /**
     * timerflag, origin, presrc, morefields and the nested infodata object appear here but not in
     * the other converters. localtitle is used where the TimeCard converter writes title.
     */
    private static JSONObject transPIPSObject(Object obj) {
        JSONObject result = new JSONObject();
        PIPSObject temp = (PIPSObject) obj;
        try {
            result.put("id", temp.getId());
            result.put("tpid", temp.getTpid());
            result.put("isid", temp.getIsid());
            result.put("type", temp.getType());
            // The timer flag is written as an int, like the other boolean fields.
            result.put("timerflag", DataStoreUtil.getIntFromBoolean(temp.isTimerFlag()));
            result.put("infocat", temp.getInfocat());
            result.put("inhertitle", temp.getInhertitle());
            result.put("localtitle", temp.getLocaltitle());
            result.put("starttime", DataStoreUtil.getStringFromDate(temp.getStarttime()));
            result.put("endtime", DataStoreUtil.getStringFromDate(temp.getEndtime()));
            result.put("destpersonname", temp.getDestpersonname());
            result.put("beforetimelen", temp.getBeforetimelen());
            result.put("aftertimelen", temp.getAftertimelen());
            result.put("labeladdress", temp.getLabeladdress());
            JSONObject originData = temp.getOrigin();
            if (originData == null) {
                result.put("origin", "");
            } else {
                result.put("origin", originData.toString());
            }
            JSONObject preData = temp.getPresrc();
            if (preData == null) {
                result.put("presrc", "");
            } else {
                result.put("presrc", preData.toString());
            }
            JSONObject moreFields = temp.getMoreFields();
            if (moreFields == null) {
                result.put("morefields", "{}");
            } else {
                result.put("morefields", moreFields.toString());
            }
            // Selected entries of the info source map are copied into infodata. Their keys are
            // partly camelCase (srcId, isPastAnchor) and partly lowercase (calendartype,
            // cycletype). When the map is null, infodata is still written as an empty object.
            Map<String, Object> infoSrcMap = temp.getInfoSourceMap();
            JSONObject infoData = new JSONObject();
            if (infoSrcMap != null) {
                infoData.put("srcId", infoSrcMap.get("srcId"));
                infoData.put("srcType", infoSrcMap.get("srcType"));
                infoData.put("srcChannel", infoSrcMap.get("srcChannel"));
                infoData.put("source", infoSrcMap.get("source"));
                // isPastAnchor is copied only when present and is cast to Boolean. If the map held
                // another type, the ClassCastException would go to the outer catch, and the result
                // would then lack infodata and would stop at morefields.
                if (infoSrcMap.get("isPastAnchor") != null) {
                    infoData.put("isPastAnchor", DataStoreUtil.getIntFromBoolean((Boolean) infoSrcMap
                            .get("isPastAnchor")));
                }
                infoData.put("calendartype", infoSrcMap.get("calendartype"));
                infoData.put("cycletype", infoSrcMap.get("cycletype"));
                // cycleendtime is cast to Date before formatting. A non-Date value fails the same
                // way as a non-Boolean isPastAnchor.
                infoData.put("cycleendtime", DataStoreUtil.getStringFromDate((Date) infoSrcMap.get("cycleendtime")));
                infoData.put("cycleunit", infoSrcMap.get("cycleunit"));
                infoData.put("cyclefrequency", infoSrcMap.get("cyclefrequency"));
            }
            // infodata is stored as a nested JSONObject, not as a string.
            result.put("infodata", infoData);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Copies a cycle record's ids, type, count and its recent time, which is formatted as a
     * string.
     */
    private static JSONObject transCycleRecord(Object obj) {
        JSONObject result = new JSONObject();
        CycleRecord temp = (CycleRecord) obj;
        try {
            result.put("id", temp.getId());
            result.put("isid", temp.getIsid());
            result.put("pipsid", temp.getPipsid());
            result.put("timecardid", temp.getTimecardid());
            result.put("type", temp.getType());
            result.put("recenttime", DataStoreUtil.getStringFromDate(temp.getRecentTime()));
            result.put("count", temp.getCount());
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Copies a notify record's ids, type and its start and end times (stime, etime) as strings,
     * and stores the notified flag as an int.
     */
    private static JSONObject transNotifyRecord(Object obj) {
        JSONObject result = new JSONObject();
        NotifyRecord temp = (NotifyRecord) obj;
        try {
            result.put("id", temp.getId());
            result.put("isid", temp.getIsid());
            result.put("pipsid", temp.getPipsid());
            result.put("timecardid", temp.getTimecardid());
            result.put("type", temp.getType());
            result.put("stime", DataStoreUtil.getStringFromDate(temp.getStime()));
            result.put("etime", DataStoreUtil.getStringFromDate(temp.getEtime()));
            result.put("notified", DataStoreUtil.getIntFromBoolean(temp.isNotified()));
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Stores the relation between a time card and its ids together with the recent year and count,
     * with no date conversion.
     */
    private static JSONObject transTimeCardRelation(Object obj) {
        JSONObject result = new JSONObject();
        TimeCardRelation temp = (TimeCardRelation) obj;
        try {
            result.put("id", temp.getId());
            result.put("isid", temp.getIsid());
            result.put("timecardid", temp.getTimecardid());
            result.put("recentyear", temp.getRecentYear());
            result.put("count", temp.getCount());
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * A history entry needs only id, content and the formatted recordtime.
     */
    private static JSONObject transHistoryRecord(Object obj) {
        JSONObject result = new JSONObject();
        HistoryRecord temp = (HistoryRecord) obj;
        try {
            result.put("id", temp.getId());
            result.put("content", temp.getContent());
            result.put("recordtime", DataStoreUtil.getStringFromDate(temp.getRecordtime()));
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Produces a two-key object with prokey and provalue and no id, unlike the other converters.
     */
    private static JSONObject trainsAppProperty(Object obj) {
        JSONObject result = new JSONObject();
        AppProperty temp = (AppProperty) obj;
        try {
            result.put("prokey", temp.getProKey());
            result.put("provalue", temp.getProValue());
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;

    }

    /**
     * Returns null for a null cycle; otherwise the result always has cycletype, cycleendtime,
     * cycleunit and cyclefrequency unless an exception is caught.
     */
    private static JSONObject transCycleInfo(Object obj) {
        CycleInfo temp = (CycleInfo) obj;
        if (temp == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        // cycletype joins the cycle id and the selects text with a dash. For example, id 3 with
        // selects "1,3" gives "3-1,3", while null, empty or whitespace-only selects gives just
        // "3".
        String cycleType = temp.getCycleId() + "";
        String selects = temp.getSelects();
        if (selects != null && !selects.trim().isEmpty()) {
            cycleType += ("-" + selects);
        }
        // The deadline becomes cycleendtime, the type becomes cycleunit and the frequency becomes
        // cyclefrequency; these are the same keys that PIPSObject reads from its info source map.
        Date cycleEndTime = temp.getDeadline();
        int cycleUnit = temp.getType();
        int cycleFrequency = temp.getFrequency();
        try {
            result.put("cycletype", cycleType);
            result.put("cycleendtime", DataStoreUtil.getStringFromDate(cycleEndTime));
            result.put("cycleunit", cycleUnit);
            result.put("cyclefrequency", cycleFrequency);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * dispname and status default to "" and morefields defaults to "{}", so those keys are always
     * present with string values.
     */
    private static JSONObject transTimeFlowConfig(Object obj) {
        TimeFlowConfig temp = (TimeFlowConfig) obj;
        JSONObject result = new JSONObject();
        try {
            result.put("id", temp.getId());
            result.put("dispname", temp.getDispname() == null ? "" : temp.getDispname());
            result.put("status", temp.getStatus() == null ? "" : temp.getStatus());
            result.put("updatetime", DataStoreUtil.getStringFromDate(temp.getUpdateTime()));
            result.put("morefields", temp.getMorefields() == null ? "{}" : temp.getMorefields().toString());
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }

    /**
     * Returns null only for a null record; otherwise it copies id, infoid and value without null
     * checks.
     */
    private static JSONObject trainsInfoRecord(Object obj) {
        InfoRecord temp = (InfoRecord) obj;
        if (temp == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("id", temp.getId());
            result.put("infoid", temp.getInfoId());
            result.put("value", temp.getValue());
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return result;
    }
}
