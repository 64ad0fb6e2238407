/*
 * Copies data between explorer info snippets and the time-flow records built from them.
 * toPIPSObject fills a PIPSObject from the snippet inside a TimeFlowInfo, choosing its dates by a
 * type number; toTimeFlowIS copies that PIPSObject into a TimeFlowIS, from which toNotifyRecord
 * and toCycleRecord derive reminder and cycle records. Every method writes into a target the
 * caller passes in and returns nothing, so fields it does not set keep their earlier values.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;

import java.util.Calendar;
import java.util.Date;

public class TimeFlowDataConverter{
	/**
	 * type selects the mainstruct dates: 3 reads procstarttime and procendtime, 1 reads
	 * commemortime or birthday, 2 reads effecttime and expiretime; the listener passes 3, 1 and 2
	 * for process, memorial and valid info.
	 */
	public static void toPIPSObject(TimeFlowInfo timeFlowInfo,PIPSObject pipsobject,
			int type){
		// A null argument or a TimeFlowInfo without a snippet leaves the target untouched with no
		// error.
		if(timeFlowInfo == null){
			return;
		}
		if(timeFlowInfo.getInfoSnippet() == null ){
			return;
		}
		if(pipsobject == null){
			return;
		}
		InfoSnippet info = timeFlowInfo.getInfoSnippet();
		MainStruct ms = info.getMainstruct();
		pipsobject.setTpid(info.getTpid());
		pipsobject.setIsid(info.getId());
		pipsobject.setType(type);
		pipsobject.setLocaltitle(info.getLocaltitle());
		pipsobject.setInfocat((String)ms.get("infocat"));
		pipsobject.setDestpersonname((String)ms.get("destpersonname"));
		pipsobject.setLabeladdress((String)ms.get("labeladdress"));
		if(type == 3){
			pipsobject.setStarttime((Date)ms.get("procstarttime"));
			pipsobject.setEndtime((Date)ms.get("procendtime"));
		}else if(type == 1){
			// containsKey, not a null check, picks the field: a commemortime key holding null sets
			// a null start time instead of falling back to birthday; the end time is not set for
			// type 1.
			if(ms.containsKey("commemortime")){
				pipsobject.setStarttime((Date)ms.get("commemortime"));
			}else if(ms.containsKey("birthday")){
				pipsobject.setStarttime((Date)ms.get("birthday"));
			}else{
				pipsobject.setStarttime(null);
			}
		}else if(type == 2){
			pipsobject.setStarttime((Date)ms.get("effecttime"));
			pipsobject.setEndtime((Date)ms.get("expiretime"));
		}
		if(info.getSource() != null){
			InfoSource infoSource = info.getSource();
			pipsobject.getInfoSourceMap().put("srcType", infoSource.getSrcType());
			pipsobject.getInfoSourceMap().put("srcChannel",infoSource.getSrcChannel());
			// srcType 3 is checked first, then 2, so the channel test only applies to other source
			// types; for 2 a non-empty source already on the target is kept. Example: srcType 2,
			// no source on the PIPSObject and none on the TimeFlowInfo gives "0".
			int srcType = infoSource.getSrcType();
			String srcChannel = infoSource.getSrcChannel();
			if( srcType == 3){
				pipsobject.getInfoSourceMap().put("source", "1");
			}else if(srcType == 2){
				String localSource =  (String) pipsobject.getInfoSourceMap().get("source");
				if(localSource == null || localSource.isEmpty() ){
					String source  = (String)timeFlowInfo.getInfoSourceMap().get("source");
					if(source == null || source.isEmpty()){
						source = "0";
					}
					pipsobject.getInfoSourceMap().put("source", source);
				}
			}else if((srcChannel != null) && srcChannel.equals("OriChannel")){
				pipsobject.getInfoSourceMap().put("source", "1");
			}else{
				pipsobject.getInfoSourceMap().put("source", "0");
			}
		}
		if(ms.get("beforetimelen") != null){
			pipsobject.setBeforetimelen((Integer)ms.get("beforetimelen"));
		}
		if(ms.get("aftertimelen") != null){
			pipsobject.setAftertimelen((Integer)ms.get("aftertimelen"));
		}
		// calendartype is always written, even as null; the cycle fields below are only written
		// when cycle_type is non-blank.
		pipsobject.getInfoSourceMap().put("calendartype", ms.get("calendartype"));
		if(ms.containsKey("cycle_type")){
			String cycle_type = (String) ms.get("cycle_type");
			if( cycle_type != null && !cycle_type.trim().isEmpty()){
			pipsobject.getInfoSourceMap().put("cycletype", cycle_type);	
			pipsobject.getInfoSourceMap().put("cycleendtime", ms.get("cycle_endtime"));
			pipsobject.getInfoSourceMap().put("cycleunit", ms.get("cycle_unit"));
			pipsobject.getInfoSourceMap().put("cyclefrequency", ms.get("cycle_frequency"));	
			}
		}
		
		// Origin, presrc and moreFields only overwrite the target when non-empty, so values
		// already on it survive an empty source.
		if(timeFlowInfo.getOrigin() != null && timeFlowInfo.getOrigin().length()>0){
			pipsobject.setOrigin(timeFlowInfo.getOrigin());
		}
		if(timeFlowInfo.getPresrc() != null && timeFlowInfo.getPresrc().length()>0){
			pipsobject.setPresrc(timeFlowInfo.getPresrc());
		}
		if(timeFlowInfo.getMoreFields() != null 
				&& timeFlowInfo.getMoreFields().length()>0){
			pipsobject.setMoreFields(timeFlowInfo.getMoreFields());
		}
		if(timeFlowInfo.getInfoSourceMap().get("srcId")!= null){
			pipsobject.getInfoSourceMap().put("srcId",timeFlowInfo.getInfoSourceMap().get("srcId"));
		}	
	    if(timeFlowInfo.getInfoSourceMap().get("isPastAnchor")!= null){
			pipsobject.getInfoSourceMap().put("isPastAnchor",timeFlowInfo.getInfoSourceMap().get("isPastAnchor"));
		}	
		// Decided after the dates are set, since type 2 reads back the end time taken from
		// expiretime: no expiry or checkCanPush true gives false, otherwise true. Other type
		// numbers leave the flag as it was.
		if(type == 3){
			pipsobject.setTimerFlag(false);
		}else if(type == 2){
			Date expiretime = pipsobject.getEndtime();
			if(expiretime == null){
				pipsobject.setTimerFlag(false);
			}else{
				if(TimeFlowBusUtils.checkCanPush(pipsobject)){
					pipsobject.setTimerFlag(false);
				}else{
					pipsobject.setTimerFlag(true);
				}
			}
		}else if(type == 1){
			pipsobject.setTimerFlag(true);
		}	
	}
	public static void toTimeFlowIS(PIPSObject pipsobject,TimeFlowIS timeFlowIS,boolean check){

		if(pipsobject == null || timeFlowIS == null){
			return;
		}
		// With check set and no id yet, srcId becomes the TimeFlowIS id; for example srcId "abc"
		// with a null id sets id "abc", while an empty srcId leaves the id null.
		String srcId = (String) pipsobject.getInfoSourceMap().get("srcId");
		if(check && timeFlowIS.getId() == null){
			if(srcId != null && !srcId.isEmpty()){
				timeFlowIS.setId(srcId);
			}
		}
		timeFlowIS.setTpid(pipsobject.getTpid());
		timeFlowIS.setIsid(pipsobject.getIsid());
		timeFlowIS.setPipsid(pipsobject.getId());
		timeFlowIS.setType(pipsobject.getType());
		timeFlowIS.setStarttime(pipsobject.getStarttime());
		timeFlowIS.setEndtime(pipsobject.getEndtime());
		timeFlowIS.setInhertitle(pipsobject.getInhertitle());	
		timeFlowIS.setInfocat(pipsobject.getInfocat());
		timeFlowIS.setTitle(pipsobject.getLocaltitle());
		timeFlowIS.setLabeladdress(pipsobject.getLabeladdress());
		if(pipsobject.getOrigin() != null && pipsobject.getOrigin().length()>0){
		    timeFlowIS.setOrigin(pipsobject.getOrigin());
		}
		// Source fields are copied only from a non-empty map; then a missing srcType becomes 0 and
		// a missing isPastAnchor becomes false.
		if(pipsobject.getInfoSourceMap() != null && !pipsobject.getInfoSourceMap().isEmpty()){
			if(pipsobject.getInfoSourceMap().get("srcType") != null){
				timeFlowIS.setSrcType((Integer)pipsobject.getInfoSourceMap().get("srcType"));
			}else{
				timeFlowIS.setSrcType(0);
			}
		    timeFlowIS.setSrcChannel((String)pipsobject.getInfoSourceMap().get("srcChannel"));
			timeFlowIS.setSource((String)pipsobject.getInfoSourceMap().get("source"));	
		    if(pipsobject.getInfoSourceMap().get("isPastAnchor") != null){
		    	timeFlowIS.setIsPastAnchor((Boolean)pipsobject.getInfoSourceMap().get("isPastAnchor"));
			}else{
				timeFlowIS.setIsPastAnchor(false);
			}
		    timeFlowIS.setCalendarType((String)pipsobject.getInfoSourceMap().get("calendartype"));
		}
	}
	
	/**
	 * Both branches build the same window from the start time and differ only in record type, 0
	 * for isBefore and 1 otherwise; the start time must be non-null, as Calendar.setTime throws on
	 * null.
	 */
	public static void toNotifyRecord(TimeFlowIS timeFlowIS,NotifyRecord notifyRecord,
			String pipsObjId,int timelen,boolean isBefore){
		if(isBefore){
			Date stime = timeFlowIS.getStarttime();
			Calendar calendar;
			calendar = Calendar.getInstance();
			calendar.setTime(stime);
			// A zero timelen gives a one-minute window from the start; otherwise the window ends
			// at the start and begins timelen minutes earlier, so start 10:00 with timelen 30
			// gives 9:30 to 10:00.
			if(timelen == 0){
				notifyRecord.setStime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE, 1);
				notifyRecord.setEtime(calendar.getTime());
			}else{
				notifyRecord.setEtime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE, timelen * -1);
				notifyRecord.setStime(calendar.getTime());
			}
			notifyRecord.setIsid(timeFlowIS.getIsid());
			notifyRecord.setNotified(false);
			notifyRecord.setType(0);
		}else{
			Date stime = timeFlowIS.getStarttime();
			Calendar calendar;
			calendar = Calendar.getInstance();
			calendar.setTime(stime);	
			if(timelen == 0){
				notifyRecord.setStime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE, 1);
				notifyRecord.setEtime(calendar.getTime());
			}else{
				notifyRecord.setEtime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE, timelen * -1);
				notifyRecord.setStime(calendar.getTime());
			}	
			notifyRecord.setIsid(timeFlowIS.getIsid());
			notifyRecord.setNotified(false);
			notifyRecord.setType(1);
		}
		notifyRecord.setPipsid(pipsObjId);
		notifyRecord.setTimecardid(timeFlowIS.getId());
	}

	/**
	 * Copies the snippet, type and time-card ids from the TimeFlowIS and stores the given count
	 * and most recent time unchanged.
	 */
	public static void toCycleRecord(TimeFlowIS timeFlowIS,CycleRecord cycleRecord,
			String pipsObjId,int count,Date recentTime){
		cycleRecord.setIsid(timeFlowIS.getIsid());
		cycleRecord.setPipsid(pipsObjId);
		cycleRecord.setType(timeFlowIS.getType());
		cycleRecord.setCount(count);
		cycleRecord.setRecentTime(recentTime);
		cycleRecord.setTimecardid(timeFlowIS.getId());
	}
}
