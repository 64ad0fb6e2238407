/*
 * Handles a fired time-flow timer by pulling the object id out of the timer content, loading that
 * PIPSObject, turning it into a TimeFlowIS and storing a new time card from it. Periodic objects
 * (type 1) get a card one year past the year in their TimeCardRelation, which is then refreshed,
 * plus a reminder before the start. Non-periodic objects (type 2) get a card starting at their end
 * time plus a reminder before the end. The proxy field is set at the start of each non-empty
 * notification, and the private helpers read it, so they rely on timeNotify running first.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TimeFlowTimerListener implements TimerListener {
	
	private TimeFlowDBProxy proxy;

	public void timeNotify(TimerEvent te) {
		String data = te.getTimer().getContent();
		if(!"".equals(data)){
			boolean ret = false;
			proxy = TimeFlowDBProxy.getInstance();
			
			//提取内容中的id
			String content = data.split(":")[1];
			// The content is the JSON written by RegisterTimer, e.g. {"pipsobjectid":"abc"}; the
			// part after the colon is "abc"}, and removing the quotes and the brace leaves abc.
			content = content.replace("\"", "");
			content = content.replace("}", "");
			List<PIPSObject> lists = proxy.getPIPSObjectByKeySet("id", content);
			
			// Only the first match is used; a null or empty result ends the notification without
			// any change.
			if(lists != null && lists.size()>0){
				PIPSObject pipsobject = lists.get(0);
				TimeFlowIS tfis = handleTimeFlowIS(pipsobject);
				int type = pipsobject.getType();
				if (type == 1){ //周期性
					List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
			        if(tcRelations != null && tcRelations.size() > 0){
			        	int recentYear = tcRelations.get(0).getRecentYear();  //获取最近年
			        	// Date.setYear and getYear work on the year minus 1900, and
			        	// updateTimeCardRelation stores recentYear from getYear, so adding 1 puts
			        	// the new card one calendar year after the last recorded one.
			        	tfis.getSTARTTIME().setYear(recentYear+1);
			        	// updateTimeCardRelation runs only when addTimeFlowIS returned a non-empty
			        	// id, so the relation is refreshed only after the new card exists.
			        	String timecardId = proxy.addTimeFlowIS(tfis);
			        	if(!"".equals(timecardId))
			        		ret = updateTimeCardRelation(tfis);
					
		                //需要添加提醒记录？
		                NotifyRecord record = null;
		                // A null or -1 before-length means no reminder; otherwise it is the number
		                // of minutes ahead of the start.
		                if(pipsobject.getBeforetimelen() != null && pipsobject.getBeforetimelen().intValue()!=-1){
		                    int timelen = pipsobject.getBeforetimelen();
		                    record = createNotifyRecord(timelen, tfis, true);
		                }
		                
		                // In this branch ret ends as the reminder save result when a reminder is
		                // made, and otherwise as the relation update result; only type 2 acts on
		                // ret afterwards.
		                if(null != record)
		                    ret = saveNotifyRecordObject(1, record);
			        }
				}else if (type == 2){ //非周期性
					//修改日期
					tfis.setSTARTTIME(tfis.getENDTIME());
					String id = proxy.addTimeFlowIS(tfis);
					if(!"".equals(id)) ret = true;
					
	                //需要添加提醒记录？
	                NotifyRecord record = null;
	                if(pipsobject.getAftertimelen() != null && pipsobject.getAftertimelen().intValue()!=-1){
	                    int timelen = pipsobject.getAftertimelen();
	                    record = createNotifyRecord(timelen, tfis, false);
	                }
					
	                // Here the reminder is saved only when the card was added.
	                if(null != record && ret)
	                    ret = saveNotifyRecordObject(1, record);
				}
				
				// ret is true only if the card and any reminder were saved; only then is a
				// non-periodic object's timerFlag cleared and persisted, so a failed run leaves
				// the flag set.
				if (ret) {
					//进一步处理该数据是否可删除——针对非周期性
					if (type == 2){
						//已完成，该timer状态更改为false
						pipsobject.setTimerFlag(false);
						proxy.updatePIPSObject(pipsobject);
					}
				}//无异常，防止重复提醒
			}
		}
	}
	
	//解析数据
	private TimeFlowIS handleTimeFlowIS(PIPSObject pobj){
		// The local title becomes the card's TITLE.
		TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(),pobj.getISID(),pobj.getType(),pobj.getStarttime(),pobj.getEndtime());
    	tfis.setInhertitle(pobj.getInhertitle());
    	tfis.setInfocat(pobj.getInfocat());
    	tfis.setTITLE(pobj.getLocaltitle());
    	tfis.setLabeladdress(pobj.getLabeladdress());
    	
    	// Source fields are copied only when a source exists, and the card id is taken from the
    	// source id just for source types 2 and 3.
    	if(pobj.getSource() != null){
    		if(pobj.getSource().getSrcType() == 2 || pobj.getSource().getSrcType() == 3){
    			tfis.setID(pobj.getSource().getSrcId());
    		}
    		tfis.setSrcType(pobj.getSource().getSrcType());
    		tfis.setSrcChannel(pobj.getSource().getSrcChannel());
    		
    		if(pobj.getSource().getSrcData() != null){
    			Map srcData = pobj.getSource().getSrcData();
	    		// isPastAnchor is read through toString and Boolean.parseBoolean, so any value
	    		// whose text is not "true" (ignoring case) gives false.
	    		tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
    		}
    	}
    	return tfis;
	}
	
    //更新年份，返回更新状态
    private boolean updateTimeCardRelation(TimeFlowIS tfis){
        boolean res = false;
        
        // Reads the first relation for the ISID; when no card list is left for the ISID, the
        // relation is deleted instead of updated.
        List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(tfis.getISID());
        TimeCardRelation tcRelation = null;
        if(tcRelations != null){
            tcRelation = tcRelations.get(0);
            List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(tfis.getISID());
            if(tfisList == null){
                res = proxy.delTimeCardRelationObject(tcRelation.getID());
            }
            else{
                // Each main card overwrites timecardid, so when several cards are main the last
                // one in the list wins; with none, the old id stays.
                for(int i=0;i<tfisList.size();i++){
                    TimeFlowIS tfis_temp = tfisList.get(i);
                    if(tfis_temp.isMainCard())
                        tcRelation.setTimecardid(tfis_temp.getID());
                }
                // Stores the year in getYear form (year minus 1900), the same form that timeNotify
                // and registerCycleTimer add 1 to.
                tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
                res = proxy.updateTimeCardRelationObject(tcRelation);
            }
        }
        
        return res;
    }
    
    /**
     * 创建提醒记录
     * @param timelen 提前的分钟数
     * @param tfis 时间卡
     * @param isBefore true按开始时间，false按结束时间
     */
    private NotifyRecord createNotifyRecord(int timelen, TimeFlowIS tfis, boolean isBefore){
        NotifyRecord notifyRecord = new NotifyRecord();
        
        // With timelen 0 the window runs from the event time to one minute after it; otherwise it
        // ends at the event time and starts timelen minutes earlier, e.g. a start of 10:00 with
        // timelen 15 gives 09:45 to 10:00.
        if(isBefore){
            Date stime = tfis.getSTARTTIME();
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            if(timelen == 0){
                notifyRecord.setStime(tfis.getSTARTTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            }
            else{
                notifyRecord.setEtime(tfis.getSTARTTIME());
                calendar.add(Calendar.MINUTE, (timelen * -1));
                notifyRecord.setStime(calendar.getTime());
            }
            
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            // Type 0 marks a reminder tied to the start time; the end-time branch below uses type
            // 1.
            notifyRecord.setType(0);
        }else{
            Date stime = tfis.getENDTIME();
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            if(timelen == 0){
                notifyRecord.setStime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE, 1);
                notifyRecord.setEtime(calendar.getTime());
            }
            else{
                notifyRecord.setEtime(tfis.getENDTIME());
                calendar.add(Calendar.MINUTE, (timelen * -1));
                notifyRecord.setStime(calendar.getTime());
            }
            
            notifyRecord.setISID(tfis.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(1);
        }
        
        return notifyRecord;
    }
    
    /**
     * 保存提醒记录，操作点
     * @param opt 1添加 2修改 3删除
     * @param record 提醒记录
     */
    private boolean saveNotifyRecordObject(int opt, NotifyRecord record){
        // This class only passes opt 1; an opt outside 1 to 3 saves nothing and returns false.
        if(opt == 1){
            return proxy.addNotifyRecord(record);
        }
        else if(opt == 2){
            return proxy.updateNotifyRecord(record);
        }
        else if(opt == 3){
            return proxy.removeNotifyRecordByID(record.getID());
        }
        else{
            return false;
        }
    }
}
