/*
 * Converts time data between a TimeCard and the editor's form map, where "procstarttime" and
 * "procendtime" each hold a sub-map with a "date" and a "type". setDataBeforeShow copies a saved
 * card's times into the map. setDataBeforeSave copies them back; if the start is unchanged, it
 * first moves the form's times to the snippet's stored start. handleToDoTimes passes both dates
 * through TimeFlowUtil.adjustTimeByType and writes the result back into the same sub-maps.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EditorUtils {

    /**
     * 在保存数据之前，处理mapData
     */
    public static void setDataBeforeSave(Map<String,Object> mapData, InfoSnippet infoSnippet,TimeCard card) {
        // A null card makes the whole method a no-op, so "aftertimelen" is not read either.
        if(card == null) return;
        // Only cards with a non-blank id have their times compared and copied. Other cards go
        // straight to the "aftertimelen" step.
        if(card.getId() != null && ! card.getId().trim().isEmpty()){
            Map<String,Object> procStartTime = (Map<String,Object>)mapData.get("procstarttime");
            Date sStart = (Date)procStartTime.get("date");
            Integer startTimeType = (Integer)procStartTime.get("type");
            Map<String,Object> procEndTime = (Map<String,Object>)mapData.get("procendtime");
            Date sEnd = (Date)procEndTime.get("date");
            Integer endTimeType = (Integer)procEndTime.get("type");

            // The start counts as unchanged when the type is equal and both times fall in the same
            // minute. Integer division by 60000 drops the seconds, so 10:15:20 and 10:15:59 match.
            if(Objects.equals(card.getStartTimeType(), startTimeType)
                    && card.getStart().getTime() / (60 * 1000) == sStart.getTime()/(60*1000)){
                Date infoSnippetStartTime = (Date)infoSnippet.getMainstruct().get("procstarttime");
                procStartTime.put("date",new Date(infoSnippetStartTime.getTime()));
                // The form's duration is kept. For a start of 09:00, an end of 10:30 and a stored
                // snippet start of 14:00, the map gets 14:00 to 15:30.
                long span = sEnd.getTime() - sStart.getTime();
                Date eDate1 = new Date(infoSnippetStartTime.getTime()+span);
                procEndTime.put("date",new Date(eDate1.getTime()));
            }else{
                card.setId(null);
            }
            // Fresh Date and Integer objects are stored, so the card shares no objects with the
            // map.
            card.setStart(new Date(sStart.getTime()));
            card.setStartTimeType(new Integer(startTimeType));
            card.setEnd(new Date(sEnd.getTime()));
            card.setEndTimeType(new Integer(endTimeType));
        }

        Object afterTimeLenData = mapData.get("aftertimelen");
        // On save the value must be a numeric String. Any other text makes parseInt throw
        // NumberFormatException, and a non-String value is ignored.
        if(afterTimeLenData != null && afterTimeLenData instanceof String){
            card.setAfterTimeLen(Integer.parseInt((String)afterTimeLenData));
        }
    }

    /**
     * 在界面显示Editor前，处理mapData
     */
    public static void setDataBeforeShow(Map<String,Object> mapData, TimeCard card){
        if(card == null) return;
        // New sub-maps replace any existing "procstarttime"/"procendtime" entries, so a card
        // loaded from the store overrides whatever the form held.
        if(card.getId() != null && ! card.getId().trim().isEmpty()){
            Map<String,Object> procStartTime = new HashMap<String,Object>();
            Map<String,Object> procEndTime = new HashMap<String,Object>();

            procStartTime.put("date",new Date(card.getStart().getTime()));
            procStartTime.put("type",new Integer(card.getStartTimeType()));
            procEndTime.put("date",new Date(card.getEnd().getTime()));
            procEndTime.put("type",new Integer(card.getEndTimeType()));

            mapData.put("procstarttime",procStartTime);
            mapData.put("procendtime",procEndTime);
        }

        Object afterTimeLenData = mapData.get("aftertimelen");
        // On show the form entry is a HashMap, and its "input" key receives the card's value. A
        // null card value leaves "input" untouched.
        if(afterTimeLenData != null && afterTimeLenData instanceof HashMap){
            HashMap<String,Object> sData = (HashMap<String,Object>)afterTimeLenData;
            if(card.getAfterTimeLen() != null)
                sData.put("input",new Integer(card.getAfterTimeLen()));
        }

    }


    /**
     * 根据时间类型调整todo的开始时间和结束时间
     */
    public static void handleToDoTimes(Map<String,Object> mapData){
        // Both keys must hold sub-maps, or the lookups below throw NullPointerException.
        Map<String,Object> procStartTime = (Map<String,Object>)mapData.get("procstarttime");
        Map<String,Object> procEndTime = (Map<String,Object>)mapData.get("procendtime");

        Date sStart = (Date)procStartTime.get("date");
        Integer startTimeType = (Integer)procStartTime.get("type");

        Date sEnd = (Date)procEndTime.get("date");
        Integer endTimeType = (Integer)procEndTime.get("type");

        List<Date> dateList = TimeFlowUtil.adjustTimeByType(sStart,startTimeType,sEnd,endTimeType);
        // The adjusted dates are used only when at least two come back. Otherwise the original
        // dates are written back unchanged.
        if(dateList != null && dateList.size() >= 2){
            sStart = dateList.get(0);
            sEnd = dateList.get(1);
        }

        procStartTime.put("date",sStart);
        procEndTime.put("date",sEnd);
    }
}
