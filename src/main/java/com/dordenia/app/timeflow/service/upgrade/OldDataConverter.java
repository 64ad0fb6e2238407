/*
 * Turns stored timeline entities into flat JSONObject rows. Each static method casts a generic
 * Object to one entity type and copies its fields under lowercase keys, with dates turned into
 * strings and booleans into ints through DataStoreUtil. TimeFlowIS, CycleRecord and NotifyRecord
 * each have two converters, a reduced one whose name contains No_ and a full one, so a caller can
 * produce either key set. The methods share only the logger. A failure inside a conversion is
 * logged, and the partly filled object is returned.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Map;

import org.apache.log4j.Logger;

public class OldDataConverter {

    /**
     * This is the only state in the class, and it only receives stack traces of failed
     * conversions.
     */
    protected static Logger logger = OriLog.getLogger(OldDataConverter.class);

    /**
     * This writes the same keys as transTimeFlowIS except pipsid.
     */
    public static JSONObject transTimeFlowIS_No_pipsid_2019_9_9(Object obj) {
        JSONObject jsonobj = new JSONObject();
        // The cast sits outside the try, so passing anything other than a TimeFlowIS throws
        // ClassCastException to the caller instead of being logged. A null obj passes the cast and
        // fails on the first getter inside the try.
        TimeFlowIS tfis = (TimeFlowIS) obj;
        try {
            jsonobj.put("id", tfis.getId());
            jsonobj.put("tpid", tfis.getTpid());
            jsonobj.put("isid", tfis.getIsid());
            jsonobj.put("type", tfis.getType());
            jsonobj.put("title", tfis.getTitle());
            jsonobj.put("inhertitle", tfis.getInhertitle());
            jsonobj.put("infocat", tfis.getInfocat());
            jsonobj.put("labeladdress", tfis.getLabeladdress());
            jsonobj.put("starttime", DataStoreUtil.getStringFromDate(tfis.getStarttime()));
            jsonobj.put("endtime", DataStoreUtil.getStringFromDate(tfis.getEndtime()));
            jsonobj.put("srctype", tfis.getType());
            jsonobj.put("srcchannel", tfis.getSrcChannel());
            jsonobj.put("source", tfis.getSource());
            // Booleans become numeric flags through DataStoreUtil, so consumers of this JSON read
            // these keys as numbers, not true/false.
            jsonobj.put("ispastanchor", DataStoreUtil.getIntFromBoolean(tfis.isIsPastAnchor()));
            jsonobj.put("ismaincard", DataStoreUtil.getIntFromBoolean(tfis.isIsMainCard()));
            jsonobj.put("calendartype", tfis.getCalendarType());
        } catch (Exception ex) {
            // Any exception stops copying at the failing key. Keys written before it stay in the
            // object and later ones are absent, so the caller gets a partial row rather than an
            // error.
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the full layout: every key of the No_pipsid variant plus pipsid.
     */
    public static JSONObject transTimeFlowIS(Object obj) {
        JSONObject jsonobj = new JSONObject();
        TimeFlowIS tfis = (TimeFlowIS) obj;
        try {
            jsonobj.put("id", tfis.getId());
            jsonobj.put("tpid", tfis.getTpid());
            jsonobj.put("isid", tfis.getIsid());
            jsonobj.put("pipsid", tfis.getPipsid());
            jsonobj.put("type", tfis.getType());
            jsonobj.put("title", tfis.getTitle());
            jsonobj.put("inhertitle", tfis.getInhertitle());
            jsonobj.put("infocat", tfis.getInfocat());
            jsonobj.put("labeladdress", tfis.getLabeladdress());
            jsonobj.put("starttime", DataStoreUtil.getStringFromDate(tfis.getStarttime()));
            jsonobj.put("endtime", DataStoreUtil.getStringFromDate(tfis.getEndtime()));
            jsonobj.put("srctype", tfis.getType());
            jsonobj.put("srcchannel", tfis.getSrcChannel());
            jsonobj.put("source", tfis.getSource());
            jsonobj.put("ispastanchor", DataStoreUtil.getIntFromBoolean(tfis.isIsPastAnchor()));
            jsonobj.put("ismaincard", DataStoreUtil.getIntFromBoolean(tfis.isIsMainCard()));
            jsonobj.put("calendartype", tfis.getCalendarType());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the reduced CycleRecord layout with id, isid, timecardid, recenttime and count;
     * pipsid and type are left out.
     */
    public static JSONObject transCycleRecord_No_pipsid_type_2019_9_9(Object obj) {
        JSONObject jsonobj = new JSONObject();
        CycleRecord cr = (CycleRecord) obj;
        try {
            jsonobj.put("id", cr.getId());
            jsonobj.put("isid", cr.getIsid());
            jsonobj.put("timecardid", cr.getTimecardid());
            jsonobj.put("recenttime", DataStoreUtil.getStringFromDate(cr.getRecentTime()));
            jsonobj.put("count", cr.getCount());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the full CycleRecord layout, which adds pipsid and type to the reduced key set.
     */
    public static JSONObject transCycleRecord(Object obj) {
        JSONObject jsonobj = new JSONObject();
        CycleRecord cr = (CycleRecord) obj;
        try {
            jsonobj.put("id", cr.getId());
            jsonobj.put("isid", cr.getIsid());
            jsonobj.put("pipsid", cr.getPipsid());
            jsonobj.put("timecardid", cr.getTimecardid());
            jsonobj.put("type", cr.getType());
            jsonobj.put("recenttime", DataStoreUtil.getStringFromDate(cr.getRecentTime()));
            jsonobj.put("count", cr.getCount());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * PIPSObject has a single layout. Its info-source map is copied into a nested JSONObject
     * stored under "infodata", keeping the map's own key names.
     */
    public static JSONObject transPIPSObject(Object obj) {
        JSONObject jsonobj = new JSONObject();
        PIPSObject pobj = (PIPSObject) obj;
        try {
            jsonobj.put("id", pobj.getId());
            jsonobj.put("tpid", pobj.getTpid());
            jsonobj.put("isid", pobj.getIsid());
            jsonobj.put("type", pobj.getType());
            jsonobj.put("timerflag", DataStoreUtil.getIntFromBoolean(pobj.isTimerFlag()));
            jsonobj.put("infocat", pobj.getInfocat());
            jsonobj.put("inhertitle", pobj.getInhertitle());
            jsonobj.put("localtitle", pobj.getLocaltitle());
            jsonobj.put("starttime", DataStoreUtil.getStringFromDate(pobj.getStarttime()));
            jsonobj.put("endtime", DataStoreUtil.getStringFromDate(pobj.getEndtime()));
            jsonobj.put("destpersonname", pobj.getDestpersonname());
            jsonobj.put("beforetimelen", pobj.getBeforetimelen());
            jsonobj.put("aftertimelen", pobj.getAftertimelen());
            jsonobj.put("labeladdress", pobj.getLabeladdress());
            // This is a raw Map read by string keys. Map.get returns null for an absent key, and
            // that null is handed to put unchanged.
            Map infoSource = pobj.getInfoSourceMap();
            JSONObject infoData = new JSONObject();
            // Without a map, infodata is still written as an empty object, so the key exists
            // whenever the method reaches that put.
            if (infoSource != null) {
                infoData.put("srcId", infoSource.get("srcId"));
                infoData.put("srcType", infoSource.get("srcType"));
                infoData.put("srcChannel", infoSource.get("srcChannel"));
                infoData.put("source", infoSource.get("source"));
                // The null check keeps the unboxing cast from throwing when the flag is absent. A
                // value that is not a Boolean still throws ClassCastException; the catch logs it,
                // and infodata is then never attached.
                if (infoSource.get("isPastAnchor") != null) {
                    infoData.put("isPastAnchor", DataStoreUtil.getIntFromBoolean((boolean) infoSource.get("isPastAnchor")));
                }
                infoData.put("calendartype", infoSource.get("calendartype"));
                infoData.put("cycletype", infoSource.get("cycletype"));
                infoData.put("cycleendtime", infoSource.get("cycleendtime"));
                infoData.put("cycleunit", infoSource.get("cycleunit"));
                infoData.put("cyclefrequency", infoSource.get("cyclefrequency"));
            }
            // Because infodata is written last, any failure earlier in the method leaves the
            // result without it.
            jsonobj.put("infodata", infoData);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the reduced NotifyRecord layout: everything transNotifyRecord writes except
     * timecardid.
     */
    public static JSONObject transNotifyRecord_No_timecardid_2019_9_9(Object obj) {
        JSONObject jsonobj = new JSONObject();
        NotifyRecord nr = (NotifyRecord) obj;
        try {
            jsonobj.put("id", nr.getId());
            jsonobj.put("isid", nr.getIsid());
            jsonobj.put("pipsid", nr.getPipsid());
            jsonobj.put("type", nr.getType());
            jsonobj.put("stime", DataStoreUtil.getStringFromDate(nr.getStime()));
            jsonobj.put("etime", DataStoreUtil.getStringFromDate(nr.getEtime()));
            jsonobj.put("notified", DataStoreUtil.getIntFromBoolean(nr.isNotified()));

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the full NotifyRecord layout. stime and etime pass through the same date-to-string
     * conversion as the other converters, and notified through the boolean-to-int one.
     */
    public static JSONObject transNotifyRecord(Object obj) {
        JSONObject jsonobj = new JSONObject();
        NotifyRecord nr = (NotifyRecord) obj;
        try {
            jsonobj.put("id", nr.getId());
            jsonobj.put("isid", nr.getIsid());
            jsonobj.put("pipsid", nr.getPipsid());
            jsonobj.put("timecardid", nr.getTimecardid());
            jsonobj.put("type", nr.getType());

            jsonobj.put("stime", DataStoreUtil.getStringFromDate(nr.getStime()));
            jsonobj.put("etime", DataStoreUtil.getStringFromDate(nr.getEtime()));

            jsonobj.put("notified", DataStoreUtil.getIntFromBoolean(nr.isNotified()));
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * TimeCardRelation has a single layout. recentyear is copied as getRecentYear returns it, with
     * no date conversion, unlike recenttime in the CycleRecord converters.
     */
    public static JSONObject transTimeCardRelation(Object obj) {
        JSONObject jsonobj = new JSONObject();
        TimeCardRelation tcr = (TimeCardRelation) obj;
        try {
            jsonobj.put("id", tcr.getId());
            jsonobj.put("isid", tcr.getIsid());
            jsonobj.put("timecardid", tcr.getTimecardid());

            jsonobj.put("recentyear", tcr.getRecentYear());
            jsonobj.put("count", tcr.getCount());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }

    /**
     * This is the smallest converter: id, content and recordtime, with recordtime turned into a
     * string.
     */
    public static JSONObject transHistoryRecord(Object obj) {
        JSONObject jsonobj = new JSONObject();
        HistoryRecord hr = (HistoryRecord) obj;
        try {
            jsonobj.put("id", hr.getId());
            jsonobj.put("content", hr.getContent());
            jsonobj.put("recordtime", DataStoreUtil.getStringFromDate(hr.getRecordtime()));
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return jsonobj;
    }
}
