package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.app.timeflow.service.bo.TFServiceBizData;
import com.dordenia.app.timeflow.service.cache.SharePersonCache;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TFCycleUtil;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * TimeInfo服务管理，提供对TimeInfo的访问及操作
 * 
 */
public class TimeInfoManager {
	private Logger logger = OriLog.getLogger(TimeInfoManager.class);
	/**
	 * The collaborators are fetched once, when the eagerly built single instance is constructed
	 * during class initialization, so their own getInstance calls must already work at that point.
	 */
	private TimeFlowExplorerAccess infoAccess = TimeFlowExplorerAccess.getInstance();
	private TimeFlowBusiness1 bizMgr = TimeFlowBusiness1.getInstance();
	private TimeFlowObjectManager1 objectMgr = TimeFlowObjectManager1.getInstance();
	
	private static TimeInfoManager instance = new TimeInfoManager();
	
	private TimeInfoManager(){
	}
	
	public static TimeInfoManager getInstance(){
		return instance;
	}


	/**
	 * 添加单个TimeInfo
	 * @return 返回创建后的infosnippet的ID
	 */
	public String addTimeInfo(TimeInfo timeInfo, int syncType, Date syncTime) {
		// Rejects a missing TimeInfo or snippet before any side effect; null is the failure signal
		// for every early exit in this method.
		if (timeInfo == null || timeInfo.getInfoSnippet() == null) {
			logger.error("addIimeInfo error! timeInfo or getInfoSnippet can't be null!");
			return null;
		}
		InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
		//统一ID
		TFBizUtil.unifyBothID(timeInfo);
		// Timestamps are stamped only when syncType is not 1; with syncType 1 the incoming
		// updatedtime and createdtime are stored as given. An existing createdtime is kept, so it
		// is never overwritten here.
		if (syncType != 1) {
			Date now = new Date();
			infoSnippet.getMainstruct().put("updatedtime", now);
			if (infoSnippet.getMainstruct().get("createdtime")==null) {
				infoSnippet.getMainstruct().put("createdtime", now);
			}
		}
		
		// The snippet is stored before infocat is checked, so an unsupported infocat below still
		// leaves the created snippet in place while the method returns null.
		String isid = infoAccess.createInfoSnippet(infoSnippet);
		if (isid == null) {
			logger.error("infosnippet create fail!");
			return null;
		}
		
		String infocat = (String)infoSnippet.getMainstruct().get("infocat");
		// findRuleType may yield several rule types, and each listed type triggers its own
		// business add: a list holding 3 and 1 runs addProcessInfo and then addMemorialInfo.
		// Values other than 1, 2 and 3 are ignored.
		List<Integer> types = TimeFlowUtil.findRuleType(infocat);
		if (types == null || types.isEmpty()) {
			logger.error("addIimeInfo error! the type is not support! infocat ="+infocat);
			return null;
		}
		
		for (Integer type : types) {
			if(type == 3){
				bizMgr.addProcessInfo(timeInfo, syncType, syncTime);
			}else if (type == 1) {
				bizMgr.addMemorialInfo(timeInfo, syncType, syncTime);
			}else if (type == 2) {
				bizMgr.addValidInfo(timeInfo);
			}
		}
		
		boolean isTodo = TimeFlowUtil.isTodo(infocat);
		int eventId = isTodo?60:6;
		if(isTodo && TimeFlowUtil.isOutside(infoSnippet)){
			SharePersonCache.getInstance().loadSharePersons();
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, infoSnippet.getFullpathList()));
		}
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventId, isid));
		return isid;
	}
	
	
	
	/**
	 * 批量添加TimeInfo
	 * @param timeInfos		TimeInfo集合
	 * @return 返回创建后的infoSnippet的ID集合
	 */
	public List<String> batchAddTimeInfo(List<TimeInfo> timeInfos, int syncType, Date syncTime) {
		// Returns null on empty input, unlike the failure path below, which returns the access
		// layer's own result.
		if (timeInfos == null || timeInfos.isEmpty()) {
			logger.error("batchAddTimeInfo error, timeInfos is null or empty!");
			return null;
		}

		List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
		// The first pass prepares every snippet the same way addTimeInfo does, so the whole batch
		// can be created with one createInfoSnippets call.
		for (TimeInfo timeInfo : timeInfos) {
			//统一ID
			TFBizUtil.unifyBothID(timeInfo);
			if (syncType != 1) {
				Date now = new Date();
				timeInfo.getInfoSnippet().getMainstruct().put("updatedtime", now);
				if (timeInfo.getInfoSnippet().getMainstruct().get("createdtime")==null) {
					timeInfo.getInfoSnippet().getMainstruct().put("createdtime", now);
				}
			}
			
			infoSnippets.add(timeInfo.getInfoSnippet());
		}
		
		List<String> list = infoAccess.createInfoSnippets(infoSnippets);	
		// On failure, the null or empty list is returned unchanged, and no business routine or
		// event runs.
		if (list == null || list.isEmpty()) {
			logger.error("batchAddTimeInfo error! infosnippet batch add fail!");
			return list;
		}
		
		//分类（待办，纪念日）
		List<TimeInfo> processDatas = new ArrayList<TimeInfo>(); 
		List<TimeInfo> memorialDatas = new ArrayList<TimeInfo>();
		List<TimeInfo> validDatas = new ArrayList<TimeInfo>();
		boolean isTodo = false;
		// The second pass sorts each TimeInfo into the rule-type buckets. A TimeInfo whose rule
		// list holds several types lands in several buckets, and one with an unsupported infocat
		// is skipped even though its snippet was already created.
		for (TimeInfo timeInfo : timeInfos) {
			String infocat = (String)timeInfo.getInfoSnippet().getMainstruct().get("infocat");
			
			List<Integer> types = TimeFlowUtil.findRuleType(infocat);
			// isTodo is reassigned on every pass, before the type check, so after the loop it
			// reflects the infocat of the last TimeInfo in the list.
			isTodo = TimeFlowUtil.isTodo(infocat);
			if (types == null || types.isEmpty()) {
				logger.error("batchAddTimeInfo error! the type is error! infocat ="+infocat);
				continue;
			}

			for (Integer type : types) {
				if(type == 3){
					processDatas.add(timeInfo);
				}else if (type == 1) {
					memorialDatas.add(timeInfo);
				}else if (type == 2) {
					validDatas.add(timeInfo);
				}
			}
		}

		// Each non-empty bucket goes to its business routine in one batch call, in the order
		// process, memorial, valid.
		if (!processDatas.isEmpty()) {
			bizMgr.batchAddProcessInfo(processDatas, syncType, syncTime);
		}

		if (!memorialDatas.isEmpty()) {
			bizMgr.batchAddMemorialInfo(memorialDatas, syncType, syncTime);
		}
		
		if (!validDatas.isEmpty()) {
			bizMgr.batchAddValidInfo(validDatas);
		}

		// A single event covers the whole batch and carries the list of created IDs: 130 when
		// isTodo is set, otherwise 13.
		int eventId = isTodo?130:13;
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventId, list));
		
		return list;
	}

	/**
	 * 更新单个TimeInfo
	 * @return 返回更新后的infosnippet的ID
	 */
	public String updateTimeInfo(TimeInfo timeInfo, int syncType, Date syncTime, boolean updateStruct) {
		if (timeInfo == null || timeInfo.getInfoSnippet() == null) {
			logger.error("updateTimeInfo error! timeInfo is null or empty!");
			return null;
		}
		InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
		String isid = null;
		// There are three paths. A non-sync call stamps updatedtime and writes the snippet. A sync
		// call (syncType 1) writes it only when isUpdate is set. Otherwise the stored snippet is
		// left alone and its current id is used.
		if(syncType != 1){
			Date now = new Date();
			infoSnippet.getMainstruct().put("updatedtime", now);//外部修改时间
			isid = infoAccess.updateInfoSnippet(infoSnippet,updateStruct);
			if (isid == null || isid.isEmpty()) {
				logger.error("updateTimeInfo error ! infosnippet update fail! isid = "+infoSnippet.getId());
				return null;
			}
		}else if(timeInfo.isUpdate()){
			isid = infoAccess.updateInfoSnippet(infoSnippet,updateStruct);
			if (isid == null || isid.isEmpty()) {
				logger.error("updateTimeInfo error ! infosnippet update fail! isid = "+infoSnippet.getId());
				return null;
			}
		}else{
			isid = infoSnippet.getId();//同步接口来的不需要更新info，只用更新timecard
		}
		

		// An unknown infocat still returns isid after the snippet step, so the snippet write stays
		// while no business update or event happens.
		String infocat = (String)timeInfo.getInfoSnippet().getMainstruct().get("infocat");
		List<Integer> types = TimeFlowUtil.findRuleType(infocat);
		if (types == null || types.isEmpty()) {
			logger.error("updateTimeInfo error! the type is error! infocat ="+infocat);
			return isid;
		}
		
		int eventId = 7;
		for (Integer type : types) {
			if(type == 3){
				bizMgr.updateProcessInfo(timeInfo, syncType, syncTime);
				eventId = 7;
			}else if (type == 1) {
				bizMgr.updateMemorialInfo(timeInfo, syncType, syncTime);
				eventId = 1;
			}else if (type == 2) {
				bizMgr.updateValidInfo(timeInfo);
				eventId = 4;
			}
			
			boolean isTodo = TimeFlowUtil.isTodo(infocat);
			if(isTodo){
				eventId = 70;
			}
			
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventId, isid));
		}
		return isid;
	}

	
	/**
	 * 更新单个待办事项
	 * @return 返回更新后的infosnippet的ID
	 */
	public String updateTodoInfo(TimeInfo timeInfo,TimeFlowConstants.ActionType actionType,TimeCard beginCard,boolean create,
			boolean fireChange,int syncType, Date syncTime, boolean keepSource) {
		// Returns null when the input is missing, when actionType is null, or when the chosen
		// handler yields null.
		String isid = null;
		if(timeInfo==null||null==timeInfo.getInfoSnippet()){
			logger.error("updateTodoInfo error! timeInfo is null or empty!");
			return isid;
		}
		
		// A null actionType skips all work but still reaches the event step below.
		if(null!=actionType){
			switch(actionType){
			case One:
				isid = handleTodoInfoByOne(timeInfo,beginCard,create,syncType, syncTime, keepSource);
				break;
			case OneAndAfter:
				isid = handleTodoInfoByOneAndAfter(timeInfo,beginCard,create,syncType, syncTime, keepSource);
				break;
			case All:
				isid = handleTodoInfoByAll(timeInfo,beginCard,create,syncType, syncTime, keepSource);
				break;
			default:
				break;
			}
		}
		// With fireChange set, event 60 is fired even when isid is null.
		if (fireChange) {
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(60, isid));
		}
		return isid;
	}
	
	private String handleTodoInfoByOne(TimeInfo timeInfo,TimeCard beginCard,boolean create,
			int syncType, Date syncTime, boolean keepSource){
		// Edits a single occurrence. It reads the series, decides the update level, strips the
		// recurrence when that level is not 1, then writes the snippet and hands off to bizMgr
		// with ActionType.One.
		String isid = null;
		InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
		//统一ID
		TFBizUtil.unifyBothID(timeInfo);
		if (syncType != 1) {
			Date now = new Date();
			infoSnippet.getMainstruct().put("updatedtime", now);
			if (infoSnippet.getMainstruct().get("createdtime")==null) {
				infoSnippet.getMainstruct().put("createdtime", now);
			}
		}
		
		TimeCard relatedCard = timeInfo.getRelateCard();
		
		// Loads every card that shares the related card's pipsid, earliest start first;
		// quoteLiteral doubles single quotes in the id before it is spliced into the condition
		// text.
		List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("pipsid = '"+quoteLiteral(relatedCard.getPipsid())+"'  order by starttime asc");
		// The argument 3 and the flag syncType == 1 go straight to generateServiceData; the result
		// feeds the update level and supplies the source tested below.
		TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
				null, 3, syncType == 1,keepSource);
		// Picks the stored card being edited. If the related card has an id, the old card with
		// that id is used (the last match wins, and with no match relatedCard itself is kept). If
		// it has no id, the earliest old card is used. With no old cards, relatedCard is used as
		// is.
		TimeCard editCard = relatedCard;
		if(oldCards!=null && !oldCards.isEmpty()){
			if(editCard.getId() != null && !editCard.getId().isEmpty()){
				for(TimeCard td:oldCards){
					if(td.getId().equals(relatedCard.getId())){
						editCard = td;
					}
				}
			}else{
				editCard = oldCards.get(0);
			}
		}
		
		
		// The level decides how far the edit reaches; any level other than 1 turns this snippet
		// into a non-repeating one.
		int updLevel = TFBizUtil.calcProcessUpdLevel2(bizData, editCard);
		if(updLevel != 1){
			//不是全部待办，这侧的循环周期都是无
			infoSnippet.getMainstruct().put("cycle_type", "1");
			infoSnippet.getMainstruct().remove("cycle_unit");
			infoSnippet.getMainstruct().remove("cycle_frequency");
			infoSnippet.getMainstruct().remove("cycle_endtime");
		}
		
		if(create){//添加
			isid = infoAccess.createInfoSnippet(infoSnippet);
		}else{
			isid = infoAccess.updateInfoSnippet(infoSnippet);
		}
		// oldCards is passed on as loaded, possibly null or empty, together with updLevel, so
		// bizMgr works from the same view of the series.
		bizMgr.updateTodoInfo(timeInfo,oldCards,TimeFlowConstants.ActionType.One,beginCard,create,updLevel, syncType, syncTime, keepSource);
		if("1".equals(bizData.getSource())){
			SharePersonCache.getInstance().loadSharePersons();
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, infoSnippet.getFullpathList()));
		}
		return isid;
	}
	/**
	 * Follows the same steps as handleTodoInfoByOne, except that the recurrence fields are kept
	 * whatever updLevel is, and bizMgr receives ActionType.OneAndAfter.
	 */
	private String handleTodoInfoByOneAndAfter(TimeInfo timeInfo,TimeCard beginCard,boolean create,
			int syncType, Date syncTime, boolean keepSource){
		String isid = null;
		InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
		//统一ID
		TFBizUtil.unifyBothID(timeInfo);
		if (syncType != 1) {
			Date now = new Date();
			infoSnippet.getMainstruct().put("updatedtime", now);
			if (infoSnippet.getMainstruct().get("createdtime")==null) {
				infoSnippet.getMainstruct().put("createdtime", now);
			}
		}
		
		TimeCard relatedCard = timeInfo.getRelateCard();
		
		List<TimeCard> oldCards = objectMgr.getTimeCardByCondition("pipsid = '"+quoteLiteral(relatedCard.getPipsid())+"'  order by starttime asc");
		TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
				null, 3, syncType == 1,keepSource);
		TimeCard editCard = relatedCard;
		if(oldCards!=null && !oldCards.isEmpty()){
			if(editCard.getId() != null && !editCard.getId().isEmpty()){
				for(TimeCard td:oldCards){
					if(td.getId().equals(relatedCard.getId())){
						editCard = td;
					}
				}
			}else{
				editCard = oldCards.get(0);
			}
		}
		
		
		int updLevel = TFBizUtil.calcProcessUpdLevel2(bizData, editCard);
		if(create){//添加
			isid = infoAccess.createInfoSnippet(infoSnippet);
		}else{
			isid = infoAccess.updateInfoSnippet(infoSnippet);
		}
		bizMgr.updateTodoInfo(timeInfo,oldCards,TimeFlowConstants.ActionType.OneAndAfter,beginCard,create,updLevel, syncType, syncTime, keepSource);
		if("1".equals(bizData.getSource())){
			SharePersonCache.getInstance().loadSharePersons();
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, infoSnippet.getFullpathList()));
		}
		return isid;
	}
	/**
	 * Edits the whole series. Unlike the other handlers, it finds old cards by the related card's
	 * isid with type 3, accepts a null relatedCard, and returns null without writing anything when
	 * no such cards exist.
	 */
	private String handleTodoInfoByAll(TimeInfo timeInfo,TimeCard beginCard,boolean create,
			int syncType, Date syncTime, boolean keepSource){
		String isid = null;
		InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
		//统一ID
		TFBizUtil.unifyBothID(timeInfo);
		if (syncType != 1) {
			Date now = new Date();
			infoSnippet.getMainstruct().put("updatedtime", now);
			if (infoSnippet.getMainstruct().get("createdtime")==null) {
				infoSnippet.getMainstruct().put("createdtime", now);
			}
		}
		
		TimeCard relatedCard = timeInfo.getRelateCard();
		TFServiceBizData bizData = TFBizUtil.generateServiceData(timeInfo,
				null, 3, syncType == 1,keepSource);
		
		
		List<TimeCard> oldCards = null;
		if(relatedCard != null){
			oldCards = objectMgr.getTimeCardByCondition("isid ='" + quoteLiteral(relatedCard.getIsid())
				 + "' and type = " + 3 + " order by starttime asc");
		}
		
		if(oldCards == null || oldCards.isEmpty()){
			return isid;
		}
		TimeCard editCard = relatedCard;
		// Here a null related card also falls back to the earliest old card.
		if(editCard != null && editCard.getId() != null && !editCard.getId().isEmpty()){
			for(TimeCard td:oldCards){
				if(td.getId().equals(relatedCard.getId())){
					editCard = td;
				}
			}
		}else{
			editCard = oldCards.get(0);
		}
		int updLevel = TFBizUtil.calcProcessUpdLevel2(bizData, editCard);
		// Non-sync calls recompute procstarttime, procendtime and the recurrence from the earliest
		// old card before writing. Sync calls follow the same three paths as updateTimeInfo.
		if(syncType != 1){
			if(relatedCard!=null){
				// For levels outside 1 to 3, the series is re-anchored on the earliest card while
				// keeping the edited length: a 90-minute item whose earliest card starts at 14:00
				// becomes 14:00 to 15:30.
				if(updLevel != 1 && updLevel != 2 && updLevel != 3){
					//更新待办开始结束时间
					long diff = bizData.getInfoEnd().getTime() - bizData.getInfoStart().getTime();
					infoSnippet.getMainstruct().put("procstarttime", oldCards.get(0).getStart());
					infoSnippet.getMainstruct().put("procendtime", new Date(oldCards.get(0).getStart().getTime()+diff));
				}else if(updLevel == 3){
					//更新待办开始结束时间
					long diff = bizData.getInfoEnd().getTime() - bizData.getInfoStart().getTime();
					// Level 3 keeps the new time of day but moves it to the calendar day of the
					// earliest card. Calendar.set(year, month, date) changes only those fields, so
					// a new start at 08:30 lands at 08:30 on that card's day, and the end adds the
					// same duration.
					Calendar newStart = Calendar.getInstance();
					newStart.setTime(bizData.getInfoStart());
					
					Calendar oldStart = Calendar.getInstance();
					oldStart.setTime(oldCards.get(0).getStart());
					newStart.set(oldStart.get(Calendar.YEAR),oldStart.get(Calendar.MONTH), oldStart.get(Calendar.DATE));
					Date newDate = newStart.getTime();
					infoSnippet.getMainstruct().put("procstarttime", newDate);
					infoSnippet.getMainstruct().put("procendtime", new Date(newDate.getTime()+diff));
				}
				
				// Recurrence fields are rebuilt from bizData after the time fields, and only when
				// a related card exists.
				initTimeAndCycle(infoSnippet,bizData, relatedCard,oldCards);
			}
			if(create){//添加
				isid = infoAccess.createInfoSnippet(infoSnippet);
			}else{
				isid = infoAccess.updateInfoSnippet(infoSnippet);
			}
		}else if(timeInfo.isUpdate()){
			isid = infoAccess.updateInfoSnippet(infoSnippet);
		}else{
			isid = infoSnippet.getId();
		}
		
		// bizMgr runs on every path that gets this far, including the sync path that left the
		// snippet unwritten.
		bizMgr.updateTodoInfo(timeInfo,oldCards,TimeFlowConstants.ActionType.All,beginCard,create,updLevel, syncType, syncTime, keepSource);
		if("1".equals(bizData.getSource())){
			SharePersonCache.getInstance().loadSharePersons();
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, infoSnippet.getFullpathList()));
		}
		return isid;
	}
	
	/**
	 * Writes the recurrence into mainstruct from bizData's cycle, or from a default with cycleId 1
	 * when there is none. cycle_endtime is always put, possibly as null. cycle_type is either the
	 * cycle id alone or the id, a hyphen and the selects. cycle_unit and cycle_frequency are
	 * written only for cycleId 11, so for other ids any values already in mainstruct stay.
	 * relatedCard and oldCards are not read.
	 */
	private void initTimeAndCycle(InfoSnippet infoSnippet,TFServiceBizData bizData,
			TimeCard relatedCard,List<TimeCard> oldCards){
		CycleInfo newCycleInfo = new CycleInfo();
		newCycleInfo.setCycleId(1);
		
        //取出原始设定
        CycleInfo cycleInfo = bizData.getCycle();
        if(cycleInfo != null){
        	newCycleInfo.setCycleId(cycleInfo.getCycleId());
        	newCycleInfo.setType(cycleInfo.getType());
        	newCycleInfo.setFrequency(cycleInfo.getFrequency());
        	newCycleInfo.setSelects(cycleInfo.getSelects());
        	newCycleInfo.setDeadline(cycleInfo.getDeadline());
        }
        infoSnippet.getMainstruct().put("cycle_endtime",newCycleInfo.getDeadline());
        if(newCycleInfo.getSelects() != null && !newCycleInfo.getSelects().isEmpty()){
            infoSnippet.getMainstruct().put("cycle_type"
            		,newCycleInfo.getCycleId()+"-"+newCycleInfo.getSelects());
        }else{
        	infoSnippet.getMainstruct().put("cycle_type",newCycleInfo.getCycleId()+"");
        }
        if(newCycleInfo.getCycleId() == 11){
        	infoSnippet.getMainstruct().put("cycle_unit",newCycleInfo.getType());
        	infoSnippet.getMainstruct().put("cycle_frequency",newCycleInfo.getFrequency());
        }
	}
	
	/**
	 * Doubles each single quote, so a'b becomes a''b inside the quoted condition. A null value
	 * stays null, and string concatenation then puts the text null between the quotes.
	 */
	private static String quoteLiteral(String value){
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	private Date calcRealMainDate(Date editCardStart,Date tempMainTime,CycleInfo cycleInfo){
		return TFCycleUtil.calcMainCardTime(editCardStart, tempMainTime, cycleInfo.getCycleId(),
				cycleInfo.getType(), cycleInfo.getFrequency(),cycleInfo.getSelects());
	}
	
	
	
	
	/**
	 * 删除单个time info数据
	 */
	public boolean deleteTimeInfo(String isid, int syncType, Date syncTime) {
		// A null or empty id returns false without touching storage.
		if(isid == null || isid.isEmpty()){
			logger.error("deleteTimeInfo error! parameter is null!");
			return false;
		}
		
		// The snippet is deleted first; bizMgr.deleteInfo and event 9 run only after that
		// succeeds.
		boolean result = infoAccess.deleteInfoSnippet(isid, null, true);
		if(!result){
			logger.error("deleteTimeInfo error! delete fail! isid = "+isid);
			return false;
		}
		
		bizMgr.deleteInfo(isid, syncType, syncTime);
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(9, isid));
		return result;
		
	}

	/**
	 * 设置完成状态
	 */
	public boolean setCompletedStatus(String id, boolean completed) {
		// Looks up the card, re-saves its snippet unchanged, then passes the flag to bizMgr. The
		// result reports only the snippet save, and bizMgr is called even when that save fails. A
		// missing card or snippet returns false with nothing done.
		boolean ret = false;
		TimeCard card = TimeFlowObjectManager1.getInstance().getTimeCardById(id);
		if(card != null){
			InfoSnippet infoSnippet = infoAccess.getInfoSnippet(card.getIsid());
			if (infoSnippet != null) {
				String isid = infoAccess.updateInfoSnippet(infoSnippet);
				if (isid != null && !isid.isEmpty()) {
					ret = true;
				}
				bizMgr.setCompletedStatus(card,completed);
			}
		}
		return ret;
	}

	public boolean setColorStatus(String id, int selectIndex) {
		// Follows the same pattern as setCompletedStatus, passing the color index to bizMgr.
		boolean ret = false;
		TimeCard card = TimeFlowObjectManager1.getInstance().getTimeCardById(id);
		if(card != null){
			InfoSnippet infoSnippet = infoAccess.getInfoSnippet(card.getIsid());
			if (infoSnippet != null) {
				String isid = infoAccess.updateInfoSnippet(infoSnippet);
				if (isid != null && !isid.isEmpty()) {
					ret = true;
				}
				bizMgr.setColorStatus(card,selectIndex);
			}
		}
		return ret;
	}

	public boolean setAnchorStatus(String id, boolean anchor) {
		// Follows the same pattern as setCompletedStatus, passing the anchor flag to bizMgr.
		boolean ret = false;
		TimeCard card = TimeFlowObjectManager1.getInstance().getTimeCardById(id);
		if(card != null){
			InfoSnippet infoSnippet = infoAccess.getInfoSnippet(card.getIsid());
			if (infoSnippet != null) {
				String isid = infoAccess.updateInfoSnippet(infoSnippet);
				if (isid != null && !isid.isEmpty()) {
					ret = true;
				}
				bizMgr.setAnchorStatus(card,anchor);
			}
		}
		return ret;
	}

	public boolean setCardDeleted(String isid, String pipsid,List<String> cardIds) {
		boolean ret = false;
		// A null or empty id list returns false before any lookup.
		if(cardIds == null || cardIds.isEmpty()){
			return ret;
		}
		InfoSnippet infoSnippet = infoAccess.getInfoSnippet(isid);
		if (infoSnippet != null) {
			String result = infoAccess.updateInfoSnippet(infoSnippet);
			if (result != null && !result.isEmpty()) {
				ret = true;
			}
			bizMgr.setCardDeleted(isid, pipsid,cardIds);
		}
		return ret;
	}

	public boolean setCardInfoDeleted(String isid, String operid, int syncType, Date syncTime) {
		// The business call runs whatever the deletion result is, and only the deletion result is
		// returned.
		boolean result = infoAccess.deleteInfoSnippet(isid, operid, false);
		
		bizMgr.setCardInfoDeleted(isid,true, syncType, syncTime, true);
		return result;
	}

	public boolean setCompletedCardDeleted(String isid, String pipsid) {
		return bizMgr.setCompletedCardDeleted(isid, pipsid);
	}
	public boolean syncInfoUpdate(SyncInfo info) {
		// Only LessonSyncInfo is handled: it goes to bizMgr, and event 11 with the info id is
		// fired whatever the outcome. Any other SyncInfo returns false.
		if(info instanceof LessonSyncInfo){
			boolean ret = bizMgr.updateLessonSyncInfo((LessonSyncInfo)info);
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(11, info.getInfoId()));
			return ret;
		}
		return false;
	}

	public boolean syncInfoDelete(SyncInfo info) {
		//TODO: 删除外部同步信息
		return false;
	}

	public boolean syncInfoAdd(SyncInfo info) {
		//TODO: 增加外部同步信息
		return false;
	}

	
}
