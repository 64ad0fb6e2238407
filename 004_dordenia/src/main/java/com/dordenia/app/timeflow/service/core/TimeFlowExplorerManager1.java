/*
 * Passes add, update, delete and restore requests from the explorer side to the TimeFlowBusiness1
 * singleton, then tells time-flow listeners what changed. Add and update wrap the snippet in a new
 * TimeInfo, while the delete methods pass only the snippet's id. Every public method fires one
 * TimeFlowEvent through TimeFlowListenerManager after the business call and returns that call's
 * boolean unchanged. The first call to getInstance also registers a TimeFlowExplorerListener1 with
 * TimeFlowExplorerAccess, so that listener is only in place once this class has been obtained.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerListener1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowExplorerManager1 {
	private static final Logger logger = OriLog.getLogger(TimeFlowExplorerManager1.class.getName());
	/**
	 * Created lazily; the synchronized getInstance keeps it to a single instance.
	 */
	private static TimeFlowExplorerManager1 instance = null;

	private TimeFlowExplorerManager1(){
 
		// Runs only when the single instance is built, so the explorer listener is registered
		// once.
		TimeFlowExplorerAccess.getInstance().addExplorerListener(new TimeFlowExplorerListener1());
	}

	public static synchronized TimeFlowExplorerManager1 getInstance(){
		if(instance == null){
			instance = new TimeFlowExplorerManager1();
		}
		return instance;
	}

   
	public boolean deleteInfoFromExplorer(InfoSnippet infoSnippet,int byInfoSync,Date recordTime){
		boolean ret = TimeFlowBusiness1.getInstance().deleteInfo(infoSnippet.getId(),byInfoSync,recordTime);
		// Fired whatever deleteInfo returned, so listeners refresh even when the delete failed.
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(9,null));
		return ret;
	}
	
	
	public boolean setDeleteFromExplorer(InfoSnippet infoSnippet,int byInfoSync,Date recordTime){
		// Sets a deleted flag on the card instead of removing it; restoreDeleteFromExplorer clears
		// the same flag by passing false.
		boolean ret = TimeFlowBusiness1.getInstance().setCardInfoDeleted(infoSnippet.getId(),true,byInfoSync,recordTime);
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(9,null));
		return ret;
	}	
	
	
	public boolean restoreDeleteFromExplorer(InfoSnippet infoSnippet,int byInfoSync,Date recordTime){
	    boolean ret = TimeFlowBusiness1.getInstance().setCardInfoDeleted(infoSnippet.getId(),false,byInfoSync,recordTime);
	
	    
	    // 添加其相应待办事项成员的提醒信息
	    if(TimeFlowUtil.checkTodo(infoSnippet.getFullpathList()) || TimeFlowUtil.checkMemorialDay(infoSnippet.getFullpathList())){
	    	// A null subject id leaves the list empty, and the empty list is still passed to
	    	// receiveForSubjects.
	    	String subjectId = TimeFlowBusUtils.getSubjectIdByInfoSnippet(infoSnippet);
	    	List<String> subjectIds = new ArrayList<String>();
	    	if(subjectId != null){
	    		subjectIds.add(subjectId);
	    	}
	    	// Runs before the change event is fired and does not depend on whether the restore
	    	// succeeded.
	    	CommuService.getInstance().receiveForSubjects(subjectIds);
	    }

	    TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(7,null));

		return ret;
	}	

	
	
	public boolean updateInfoFromExplorer(InfoSnippet infoSnippet,int type,int byInfoSync,Date recordTime){
		//根据InfoSnippet的ID和类型，操作相应数据库将其更新
		boolean ret = false;
		TimeInfo info = new TimeInfo();
		info.setInfoSnippet(infoSnippet);
		
		// Stays 0 when type is none of the four handled values. For example, type 4 calls no
		// business method, returns false and still fires an event with type 0.
		int eventType = 0;
		// type: 3 process, 1 memorial day, 2 valid card, 5 timetable
		if (type == 3) {
			ret = TimeFlowBusiness1.getInstance().updateProcessInfo(info,byInfoSync,recordTime);
			eventType =  7;
		}else if(type == 1){
			ret = TimeFlowBusiness1.getInstance().updateMemorialInfo(info,byInfoSync,recordTime);
			eventType =  1;
		}else if(type == 2){
			// The valid-card update is the only branch that ignores byInfoSync and recordTime.
			ret = TimeFlowBusiness1.getInstance().updateValidInfo(info);
			eventType =  4;
		}else if(type == 5){
			ret = TimeFlowBusiness1.getInstance().updateTimeTable(info,byInfoSync,recordTime);
			eventType =  11;
		}
		 
		
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType,null));
		return ret;
						
	}
	
	
	public boolean addInfoFromExplorer(InfoSnippet infoSnippet,int type,int byInfoSync,Date recordTime){
		
		boolean ret = false;
		TimeInfo info = new TimeInfo();
		info.setInfoSnippet(infoSnippet);
		
		int eventType = 0;
		// type: 3 process, 1 memorial day, 2 valid card, 5 timetable
		if (type == 3) {
			// Only the process and memorial-day adds call unifyBothID before inserting.
			TFBizUtil.unifyBothID(info);
			ret = TimeFlowBusiness1.getInstance().addProcessInfo(info,byInfoSync,recordTime);
			eventType =  6;
		}else if(type == 1){
			TFBizUtil.unifyBothID(info);
			ret = TimeFlowBusiness1.getInstance().addMemorialInfo(info,byInfoSync,recordTime);
			eventType =  0;
		}else if(type == 2){
			ret = TimeFlowBusiness1.getInstance().addValidInfo(info);
			eventType =  3;
		}else if(type == 5){
			ret = TimeFlowBusiness1.getInstance().addTimeTable(info,byInfoSync,recordTime);
			eventType =  10;
		}
		 
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType,null));
		return ret;
	}
	
	public boolean batchAddInfoFromExplorer(List<InfoSnippet> infos,int type,int byInfoSync,Date recordTime){
		boolean ret = false;
		int eventType = 0;
	
		// Every snippet is wrapped first. An empty list still reaches the business batch call as
		// an empty list.
		List<TimeInfo> timeInfos = new ArrayList<TimeInfo>();
		for(InfoSnippet info:infos){
			TimeInfo timeInfo = new TimeInfo();
			timeInfo.setInfoSnippet(info);
			timeInfos.add(timeInfo);
		}
		
		// type: 3 process, 1 memorial day, 2 valid card, 5 timetable
		if (type == 3) {
			ret = TimeFlowBusiness1.getInstance().batchAddProcessInfo(timeInfos,byInfoSync,recordTime);
			eventType =  6;
		}
		
		// These are separate ifs rather than else-ifs, but type can equal only one value, so at
		// most one branch runs.
		if(type == 1){
			ret = TimeFlowBusiness1.getInstance().batchAddMemorialInfo(timeInfos,byInfoSync,recordTime);
			eventType =  0;
		}
		
		if(type == 2){
			ret = TimeFlowBusiness1.getInstance().batchAddValidInfo(timeInfos);
			eventType =  3;
		}
		
		if(type == 5){
			// Timetable items go through batchAddLessonInfo, not a method named for timetables.
			ret = TimeFlowBusiness1.getInstance().batchAddLessonInfo(timeInfos,byInfoSync,recordTime);
			eventType =  10;
		}
		
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType,null));
		return ret;
	}
	
}
