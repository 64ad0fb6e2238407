/*
 * Handles timer callbacks by creating the next timeflow card for the PIPSObject whose id is in the
 * timer content. Type 1 objects repeat: the new card is shifted to the year after the relation's
 * recent year, the relation is updated, and a before-start reminder may be stored. Type 2 objects
 * get a single card starting at their end time, an optional after-end reminder, and have their
 * timer flag cleared. The helpers share the proxy field that timeNotify sets, so they depend on
 * timeNotify running first.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.util.TimeFlowDateUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TimeFlowTimerListener implements TimerListener 
{
    
    /**
     * Assigned at the start of each timeNotify call and read by every helper below; it is null
     * until the first notification.
     */
    private TimeFlowDBProxy proxy;
    @Override
    public void timeNotify(TimerEvent te) 
    {
        String data = te.getTimer().getContent();     
        // A timer with empty content carries no object id, so the notification is ignored.
        if(!"".equals(data))
        {
            boolean ret = false;
            proxy = TimeFlowDBProxy.getInstance();
            // The content is the JSON text built by registration, e.g. {"pipsobjectid":"abc"}; the
            // part after the colon is "abc"}, and removing quotes and the brace leaves abc.
            String content = data.split(":")[1];
            content=content.replace("\"", "");
            content=content.replace("}", "");
            List<PIPSObject> lists =proxy.getPIPSObjectByKeySet("id", content);
            if(lists != null && lists.size()>0)
            {
                PIPSObject pipsobject = lists.get(0); 
                // The new card is built from the object's current fields before any date shift is
                // applied.
                TimeFlowIS tfis = handleTimeFlowIS(pipsobject);
                
                int type = pipsobject.getType();
                if (type == 1)
                {
                    // 自动顺延，重复提醒。
                    // 获取最后一次循环录入的日期。
                    
                    List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
                    if (tcRelations != null && tcRelations.size() > 0)
                    {
                        // timeCardRelation记录了该循环追踪在指定模块中的最近信息。
                        int recentYear = getTypeRelation(tcRelations, pipsobject.getType()).getRecentYear();				
                        
                        // 判断是否为农历。
                        if (  pipsobject.getInfoSource() != null && pipsobject.getInfoSource().getSrcData() != null
                        && pipsobject.getInfoSource().getSrcData().get("calendartype") != null 
                        && pipsobject.getInfoSource().getSrcData().get("calendartype").equals("1"))
                        {
                            // Lunar objects are converted through ChineseCalendarUtils for the
                            // target year rather than shifted by whole solar years.
                            tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis.getSTARTTIME(),
                                    801,
                                    1900+recentYear+1));
                        }
                        else 
                        {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(tfis.getSTARTTIME());
                            
                            int _year = calendar.get(Calendar.YEAR);
                            
                            // Example: a card starting in 2020 with recentYear 124 is moved by
                            // 1900 + 124 + 1 - 2020 = 5 years, into 2025.
                            tfis.setSTARTTIME( TimeFlowDateUtil.add(tfis.getSTARTTIME(), 
                                    Calendar.YEAR, 1900+recentYear+1-_year));
                        }

                        // The relation is updated only when the add returned a non-empty id, so it
                        // is rebuilt from the list of stored cards, which includes this one.
                        String timecardId = proxy.addTimeFlowIS(tfis, true);
                        if(!"".equals( timecardId))
                        {
                            ret = updateTimeCardRelation(tfis);
                        }

                        //add notification
                        NotifyRecord record = null;
                            // A null or -1 lead time means no reminder; any other value is minutes
                            // before the card's start.
                            if(pipsobject.getBeforetimelen()==null || pipsobject.getBeforetimelen().intValue()==-1 )
                        {
                            //不需要提醒
                        }
                                    else
                        {
                            int timelen= pipsobject.getBeforetimelen();
                            record = createNotifyRecord(timelen,tfis,true);
                        }

                        // When a reminder is saved, ret is replaced by the result of that save.
                        if(null != record)
                            ret = saveNotifyRecordObject(1, record);
                    }
                }
                else if(type == 2)
                {
                    // A one-off object gets a card whose start equals its end time.
                    tfis.setSTARTTIME(tfis.getENDTIME());
                    String id = proxy.addTimeFlowIS(tfis, true);
                    if(!"".equals( id))
                    {
                        ret = true;
                    }
                    //add notification
                    NotifyRecord record = null;
                    // Same convention as above, but using the after lead time and the card's end
                    // time.
                    if(pipsobject.getAftertimelen()==null || pipsobject.getAftertimelen().intValue()==-1 )
                    {
                        //不需要提醒
                    }
                    else
                    {
                        int timelen= pipsobject.getAftertimelen();
                        record = createNotifyRecord(timelen,tfis,false);
                    }
                    if(null != record)
                        ret = saveNotifyRecordObject(1, record);
                }
                // Only type 2 clears the flag, which removes the object from the timerFlag "1" set
                // that TimeFlowTimerService.registerAllTimer registers at startup; type 1 objects
                // keep their flag and stay registered.
                if(ret && type == 2 )
                {
                    pipsobject.setTimerFlag(false);
                    proxy.updatePIPSObject(pipsobject);
                }
            }
            
        }
    }
    
    /**
     * Copies the object's ids, type, dates, titles, category and label into a new card, then takes
     * source, source type, channel, past-anchor flag and calendar type from the info source,
     * defaulting source and calendar type to "0".
     */
    private TimeFlowIS handleTimeFlowIS(PIPSObject pobj)
    {
        TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(), pobj.getISID(), pobj.getType(), pobj.getStarttime(),pobj.getEndtime());
        tfis.setInhertitle(pobj.getInhertitle());

        tfis.setInfocat(pobj.getInfocat());
        tfis.setTITLE(pobj.getLocaltitle());
        tfis.setLabeladdress(pobj.getLabeladdress());
        if(pobj.getInfoSource() != null)
        {
            int srcType = pobj.getInfoSource().getSrcType();
            String srcChannel = pobj.getInfoSource().getSrcChannel();
            String source  = pobj.getSource();
            // For source types 2 and 3 the card takes the source's id; for other types the id is
            // left as the constructor set it.
            if(srcType == 2 || srcType == 3 )
                tfis.setID(pobj.getInfoSource().getSrcId());
			
            if(source == null || source.isEmpty())
                source = "0";
            tfis.setSource(source);
            tfis.setSrcType(srcType);
            tfis.setSrcChannel(srcChannel);
            if(pobj.getInfoSource().getSrcData()!=null){
                Map srcData = pobj.getInfoSource().getSrcData();	
                // The past-anchor flag is read through toString and Boolean.parseBoolean, so any
                // value other than the text "true" (ignoring case) yields false.
                if(srcData.containsKey("isPastAnchor"))
                    tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
                else
                    tfis.setPastAnchor(false);
				
                // The calendar type "1" marks lunar data and is read back by
                // updateTimeCardRelation; a missing value becomes "0".
                if(srcData.get("calendartype") != null)
                {
                    tfis.setCalendarType((String)srcData.get("calendartype"));
                }
                else
                {
                    tfis.setCalendarType("0");
                }
            }else
            {
                // 未配置srcData时，日历类型默认为0。
                tfis.setCalendarType("0");
            }
        }else{
            tfis.setSource("0");
            tfis.setCalendarType("0");
        }
        
        return tfis;
    }
	
    /**
     * Re-reads the relation for the card's ISID and type after a new card is stored, and points it
     * at the main card and the new start year. The relation is deleted when no card list comes
     * back. It returns the proxy's result, or false when there are no relations.
     */
    private boolean updateTimeCardRelation(TimeFlowIS tfis)
    {
        boolean res = false;
        
        List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(tfis.getISID());
        
        TimeCardRelation tcRelation = null;
        if(tcRelations != null)
        {
            tcRelation = getTypeRelation(tcRelations, tfis.getType());
            List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(tfis.getISID());
            if(tfisList == null)
            {
                res = proxy.delTimeCardRelationObject(tcRelation.getID());
            }else{
                // 获取最新的timeCard版本。
                for (int i = 0; i < tfisList.size(); i++)
                {
                    // The loop does not break, so when several cards are main cards the last one
                    // in the list becomes the relation's timecard.
                    TimeFlowIS tfis_temp = tfisList.get(i);
                    if ( tfis_temp.isMainCard() )
                    {
                        tcRelation.setTimecardid(tfis_temp.getID());
                    }
                }
                
                // For lunar data the stored year is the lunar year minus 1900, matching the 1900 +
                // recentYear + 1 arithmetic used when the next card is computed.
                if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType()))
                {
                    // 如果为1，说明是农历数据。
                    tcRelation.setRecentYear(
                            ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME())-1900);
                }
                else
                {
                    // Date.getYear returns the year minus 1900, so a 2025 start is stored as 125.
                    tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());	
                }
                
                res = proxy.updateTimeCardRelationObject(tcRelation);
            }
        }
		
        return res;
    }
	
    /**
     * 选取相应类型的relation: as at registration, the first relation whose first timecard has the
     * given type; otherwise the first relation.
     */
    private TimeCardRelation getTypeRelation(List<TimeCardRelation> tcRelations, int type)
    {
        TimeCardRelation tcRelation = tcRelations.get(0);
        if (tcRelations.size() > 1 )
        {
            for( TimeCardRelation rel:tcRelations )
            {
                List<TimeFlowIS> timecards = proxy.getTimeFlowISByID(rel.getTimecardid());
                if (timecards == null || timecards.isEmpty()) continue;
                
                if (timecards.get(0).getType() == type)
                {
                    tcRelation = rel;
                    break;
                }
            }
        }
        return tcRelation;
    }
	
    /**
     * Builds an unsent reminder window for the card: before-start reminders (type 0) use the start
     * time and after-end reminders (type 1) use the end time. A lead of 0 gives a one-minute
     * window beginning at that time; any other lead gives a window ending at it.
     */
    private NotifyRecord createNotifyRecord(int timelen,TimeFlowIS tfis,boolean isBefore)
    {
        NotifyRecord notifyRecord = new NotifyRecord();
        if(isBefore)
        {
            Date stime = tfis.getSTARTTIME();				

            Calendar calendar= Calendar.getInstance();
            calendar.setTime(stime);

            // Example: a start of 10:00 with lead 0 gives the window 10:00 to 10:01.
            if(timelen==0){
                notifyRecord.setStime(tfis.getSTARTTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            }
            else
            {
                notifyRecord.setEtime(tfis.getSTARTTIME());
                // Example: a start of 10:00 with lead 30 gives the window 09:30 to 10:00.
                calendar.add(Calendar.MINUTE,timelen*-1);
                notifyRecord.setStime(calendar.getTime());
            }
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(0);//类型0为时间前提醒
        }else{
            Date stime = tfis.getENDTIME();				
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(stime);
            if(timelen==0){
                notifyRecord.setStime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            }
            else
            {
                notifyRecord.setEtime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE,timelen*-1);
                notifyRecord.setStime(calendar.getTime());
            }
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(1);//类型1为时间后提醒
        }
        return notifyRecord;
    }
    /**
     * Chooses the proxy operation by code: 1 adds, 2 updates, 3 removes by the record's id. This
     * class only ever passes 1.
     */
    private boolean saveNotifyRecordObject(int opt, NotifyRecord record){

        if(opt == 1)
        {
            return proxy.addNotifyRecord(record);
        }
        else if(opt == 2)
        {
            return proxy.updateNotifyRecord(record);
        }
        else if(opt == 3)
        {
            return proxy.removeNotifyRecordByID(record.getID());
        }
        // Any other code performs nothing and reports failure.
        return false;
    }
       
}
