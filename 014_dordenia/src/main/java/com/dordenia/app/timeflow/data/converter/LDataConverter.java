/*
 * Turns the timeflow entity objects into flat JSONObject rows. entityToJson is the single public
 * entry: it picks a private builder by the runtime class of its argument. Each builder copies the
 * entity's getters into keys, formatting dates through DataStoreUtil.getStringFromDate and
 * booleans through DataStoreUtil.getIntFromBoolean. JSON-valued fields are stored as their string
 * form, and only a PIPSObject's info-source data becomes a nested object. Builders catch any
 * exception, log its stack and still return the object with whatever keys were put before the
 * failure.
 */
package com.dordenia.app.timeflow.data.converter;

import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 转换java对象并在json之间转换
 */
public class LDataConverter {

    /**
     * Shared by all builders to log the exceptions they swallow, so a failed conversion shows up
     * only in the log.
     */
    protected static Logger logger = OriLog.getLogger(LDataConverter.class);

    /**
     * Returns null both for a null argument and for any class not matched below, so the caller
     * cannot tell those cases apart from the result; a TimeFlowInfo, for example, falls through to
     * null. Each builder casts its argument, so every instanceof test must stay paired with the
     * builder for that same class.
     */
    public static JSONObject entityToJson(Object obj){
        if(obj==null) return  null;
        if(obj instanceof TimeFlowIS ){
            return transTimeFlowIS(obj);
        }else if(obj instanceof PIPSObject){
            return transPIPSObject(obj);
        }else if(obj instanceof CycleRecord){
            return transCycleRecord(obj);
        }else if(obj instanceof NotifyRecord){
            return transNotifyRecord(obj);
        }else if(obj instanceof TimeCardRelation){
            return transTimeCardRelation(obj);
        }else if(obj instanceof HistoryRecord){
            return transHistoryRecord(obj);
        }else if(obj instanceof AppProperty){
            return trainsAppProperty(obj);
        }else return null;
    }

    /**
     * Writes all eighteen TimeFlowIS properties under lower-case keys (srcType becomes "srctype"),
     * and readers of the row must match them exactly.
     */
    private static JSONObject transTimeFlowIS(Object obj){
        JSONObject res=new JSONObject();
        TimeFlowIS tfs=(TimeFlowIS)obj;
        try{
            res.put("id",tfs.getId());
            res.put("tpid",tfs.getTpid());
            res.put("isid",tfs.getIsid());
            res.put("pipsid",tfs.getPipsid());
            res.put("type",tfs.getType());
            res.put("title",tfs.getTitle());
            res.put("inhertitle",tfs.getInhertitle());
            res.put("infocat",tfs.getInfocat());
            res.put("labeladdress",tfs.getLabeladdress());
            res.put("starttime",DataStoreUtil.getStringFromDate(tfs.getStarttime()));
            res.put("endtime",DataStoreUtil.getStringFromDate(tfs.getEndtime()));
            res.put("srctype",tfs.getSrcType());
            res.put("srcchannel",tfs.getSrcChannel());
            res.put("source",tfs.getSource());
            // The two flags are stored as integers, not as JSON booleans.
            res.put("ispastanchor", DataStoreUtil.getIntFromBoolean(tfs.isIsPastAnchor()));
            res.put("ismaincard", DataStoreUtil.getIntFromBoolean(tfs.isIsMainCard()));
            res.put("calendartype",tfs.getCalendarType());
            // A missing origin becomes the empty string rather than an absent key, so "origin" is
            // written whether or not it was set.
            JSONObject orgi=tfs.getOrigin();
            if(orgi==null){
                res.put("origin", "");
            }else {
                res.put("origin", orgi.toString());
            }
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;
    }
    /**
     * Follows the same scheme as transTimeFlowIS, plus three JSON-valued fields and an "infodata"
     * object built from the raw info-source map.
     */
    private static JSONObject transPIPSObject(Object obj){
        JSONObject res =new JSONObject();
        PIPSObject pis=(PIPSObject)obj;
        try{
        res.put("id", pis.getId());
        res.put("tpid", pis.getTpid());
        res.put("isid", pis.getIsid());
        res.put("type", pis.getType());
        res.put("timerflag", DataStoreUtil.getIntFromBoolean(pis.isTimerFlag()));
        res.put("infocat",pis.getInfocat());
        res.put("inhertitle",pis.getInhertitle());
        res.put("localtitle",pis.getLocaltitle());
        res.put("starttime", DataStoreUtil.getStringFromDate(pis.getStarttime()));
        res.put("endtime", DataStoreUtil.getStringFromDate(pis.getEndtime()));
        res.put("destpersonname",pis.getDestpersonname());
        // Both lengths are Integer and are put as they are, with no default substituted for null.
        res.put("beforetimelen",pis.getBeforetimelen());
        res.put("aftertimelen",pis.getAftertimelen());
        res.put("labeladdress",pis.getLabeladdress());

        JSONObject orgi=pis.getOrigin();
        if(orgi==null){
            res.put("origin", "");
        }else {
            res.put("origin", orgi.toString());
        }
        JSONObject presrc=pis.getPresrc();
        if(presrc==null){
            res.put("presrc", "");
        }else {
            res.put("presrc", presrc.toString());
        }

        // Unlike origin and presrc, which fall back to "", a missing moreFields falls back to the
        // text "{}", so this value is JSON object text in both branches.
        JSONObject morefields=pis.getMoreFields();
        if(morefields==null){
            res.put("morefields", "{}");
        }else {
            res.put("morefields",morefields.toString());
        }

        // The map is read by fixed keys, and a missing key just yields a null value from Map.get.
        // A null map leaves "infodata" as an empty object rather than omitting it.
        Map m=pis.getInfoSourceMap();
        JSONObject data= new JSONObject();
        if(m!=null){

            // Key case is mixed: srcId, srcType, srcChannel and isPastAnchor are camel case, while
            // calendartype and the cycle keys are lower case, both in the map and in the output.
            data.put("srcId", m.get("srcId"));
            data.put("srcType",m.get("srcType"));
            data.put("srcChannel",m.get("srcChannel"));
            data.put("source",m.get("source"));
            // The null check is needed because unboxing a null would throw. A non-Boolean value
            // makes the cast throw, and because data joins res only at the end, the row then has
            // no "infodata".
            if(m.get("isPastAnchor")!=null)
            data.put("isPastAnchor", DataStoreUtil.getIntFromBoolean((boolean)m.get("isPastAnchor")));
            data.put("calendartype",m.get("calendartype"));
            data.put("cycletype",m.get("cycletype"));
            // The stored value must be a Date or null for this cast to succeed.
            data.put("cycleendtime", DataStoreUtil.getStringFromDate((Date)m.get("cycleendtime")));
            data.put("cycleunit",m.get("cycleunit"));
            data.put("cyclefrequency",m.get("cyclefrequency"));
        }
        // Put last, so any failure earlier in this method leaves the row without "infodata".
        res.put("infodata",data);
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;
    }
    /**
     * Copies a CycleRecord's seven fields; recentTime is written under "recenttime".
     */
    private static JSONObject transCycleRecord(Object obj){
        JSONObject res =new JSONObject();
        CycleRecord cr=(CycleRecord)obj;
        try{
            res.put("id",cr.getId());
            res.put("isid",cr.getIsid());
            res.put("pipsid",cr.getPipsid());
            res.put("timecardid",cr.getTimecardid());
            res.put("type",cr.getType());
            res.put("recenttime",DataStoreUtil.getStringFromDate(cr.getRecentTime()));
            res.put("count",cr.getCount());
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
            }
        return res;
    }
    /**
     * Copies a NotifyRecord's fields; the notified flag is stored as an integer.
     */
    private static JSONObject transNotifyRecord(Object obj){
        JSONObject res =new JSONObject();
        NotifyRecord nr=(NotifyRecord)obj;
        try {
            res.put("id", nr.getId());
            res.put("isid", nr.getIsid());
            res.put("pipsid", nr.getPipsid());
            res.put("timecardid", nr.getTimecardid());
            res.put("type", nr.getType());
            res.put("stime",DataStoreUtil.getStringFromDate(nr.getStime()));
            res.put("etime",DataStoreUtil.getStringFromDate(nr.getEtime()));
            res.put("notified", DataStoreUtil.getIntFromBoolean(nr.isNotified()));
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;
    }
    /**
     * Copies a TimeCardRelation's five values; recentYear is written as "recentyear".
     */
    private static JSONObject transTimeCardRelation(Object obj){
        JSONObject res =new JSONObject();
        TimeCardRelation tcr=(TimeCardRelation)obj;
        try {
            res.put("id",tcr.getId());
            res.put("isid",tcr.getIsid());
            res.put("timecardid",tcr.getTimecardid());
            res.put("recentyear",tcr.getRecentYear());
            res.put("count",tcr.getCount());
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;
    }

    /**
     * Copies a HistoryRecord's id, its content and its formatted record time.
     */
    private static JSONObject transHistoryRecord(Object obj){
        JSONObject res=new JSONObject();
        HistoryRecord hr=(HistoryRecord)obj;
        try{
            res.put("id",hr.getId());
            res.put("content",hr.getContent());
            res.put("recordtime",DataStoreUtil.getStringFromDate(hr.getRecordtime()));
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;
    }
    /**
     * Writes only the key and value of an AppProperty, under "prokey" and "provalue".
     */
    private static JSONObject trainsAppProperty(Object obj){
        JSONObject res=new JSONObject();
        AppProperty ap=(AppProperty)obj;
        try{
            res.put("prokey",ap.getProKey());
            res.put("provalue",ap.getProValue());
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
        return res;

    }

}
