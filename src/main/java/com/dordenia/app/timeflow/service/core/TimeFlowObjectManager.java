/*
 * Stores and loads the time-flow entities (PIPSObject, TimeFlowIS cards, NotifyRecord,
 * CycleRecord, TimeCardRelation, HistoryRecord and AppProperty) through the DBAccess singleton,
 * passing it condition strings built from quoted, escaped values. It also turns a PIPSObject's
 * cycle settings into CycleInfo and uses TimeFlowCycleUtil to compute start times for follow-on
 * cards of a repeating event. fillTimeFlowIS ties these together: cycle records lead to their
 * PIPSObject and existing cards, new cards are generated and saved, reminders are saved for them,
 * and the cycle record is then updated. Save methods give a blank id a new global id before
 * writing, so callers see the assigned id on the object they passed in.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowDataConverter;
import com.dordenia.app.timeflow.service.util.TimeFlowCycleUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Process-wide singleton; apart from the logger it keeps no state between calls, so every method
 * works only from its arguments and the database.
 */
public class TimeFlowObjectManager {

	private Logger logger = OriLog.getLogger(TimeFlowObjectManager.class);
	/**
	 * Created lazily by getInstance; the constructor is private, so this field is the only
	 * instance.
	 */
	private static TimeFlowObjectManager instance;
	
	private TimeFlowObjectManager()
	{
		
	}
	
	/**
	 * Synchronized so that two threads making the first call together still create only one
	 * instance.
	 */
	public synchronized static TimeFlowObjectManager getInstance()
	{
		if(instance == null)
		{
			instance = new TimeFlowObjectManager();
		}
		return instance;
	}

	/**
	 * 转义条件字符串中的单引号
	 * @param value - 原始值
	 * @return 转义后的值，null时返回null
	 */
	private static String escapeValue(String value)
	{
		// Doubles each single quote so a value can sit inside a quoted condition literal, e.g.
		// it's becomes it''s and the condition stays id='it''s'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 根据id获取PIPSObject
	 * @param id - String
	 * @return PIPSObject对象
	 */
	public PIPSObject getPIPSObjectById(String id)
	{
		// A null or empty id returns null without running a query.
		if(id != null && !id.isEmpty())
		{
			String fields = "*";
			String condition = "id='" + escapeValue(id) + "'";
			String orderby = null;
			List<PIPSObject> pipsList = DBAccess.getInstance().queryEntity(PIPSObject.class, fields, condition, orderby);
			if(pipsList != null && !pipsList.isEmpty())
			{
				// Only the first row is returned if several rows share the id.
				return pipsList.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 根据条件获取PIPSObject
	 * @param condition - String
	 * @return List<PIPSObject>
	 */
	public List<PIPSObject> getPIPSObjectByCondition(String condition)
	{
		String fields = "*";
		String orderby = null;
		// The condition is passed to DBAccess verbatim, so callers must quote and escape any
		// values themselves; a null orderby leaves the row order to DBAccess.
		return DBAccess.getInstance().queryEntity(PIPSObject.class, fields, condition, orderby);
	}
	
	/**
	 * 更新指定PIPSObject对象
	 * @param pipsObj - 指定PIPSObject
	 * @return 是否更新成功
	 */
	public boolean updatePIPSObject(PIPSObject pipsObj)
	{
		String id = pipsObj.getId();
		// An object without an id cannot be targeted, so the method reports failure and never
		// reaches the database.
		if(id == null || id.isEmpty())
		{
			return false;
		}
		String condition = "id = '" + escapeValue(id) + "'";
		return DBAccess.getInstance().updateEntity(pipsObj, condition);
	}
	
	/**
	 * 根据指定id删除PIPSObject对象
	 * @param id - 指定id
	 * @return 是否执行成功
	 */
	public boolean deletePIPSObjectById(String id)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("id = '").append(escapeValue(id)).append("'");
		return DBAccess.getInstance().deleteEntity(PIPSObject.class, condition.toString());
	}
	
	/**
	 * 根据指定条件删除PIPSObject对象
	 * @param condition - 指定条件
	 * @return 是否执行成功
	 */
	public boolean deletePIPSObjectByCondition(String condition)
	{
		// Unlike the by-id variant, the condition is used as given, with no escaping.
		return DBAccess.getInstance().deleteEntity(PIPSObject.class, condition.toString());
	}
	
	/**
	 * 将PIPSObject保存到数据库中
	 * @param pipsObject - engity对象
	 * @return true 或 false
	 */
	public boolean savePIPSObject(PIPSObject pipsObject)
	{
		String id = pipsObject.getId();
		// The new id is written back into the caller's object, so after the call the caller can
		// use it to build links or later updates.
		if(id == null || id.isEmpty())
		{
			id = DataStoreUtil.createGlobalID();
			pipsObject.setId(id);
		}
		return DBAccess.getInstance().saveEntity(pipsObject);
	}
	
	/**
	 * 将PIPSObject列表保存到数据库中
	 * @param pipsObjectList - engity对象list
	 * @return true 或 false
	 */
	public boolean savePIPSObject(List<PIPSObject> pipsObjectList)
	{
		// A null or empty list returns false without touching the database; otherwise each entry
		// with a blank id gets its own new id, and the whole list is saved in one saveEntities
		// call.
		if(pipsObjectList != null && !pipsObjectList.isEmpty())
		{
			for(PIPSObject pips : pipsObjectList)
			{
				if(pips.getId() == null || pips.getId().isEmpty())
				{
					pips.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(pipsObjectList);
		}
		return false;
	}
	
	/**
	 * 根据TimeFlowInfo对象来更新对应的PIPSObject对象，如果不存在，则返回空
	 * @param timeFlowInfo
	 * @return PIPSObject对象
	 */
	public PIPSObject handlePIPSObject(TimeFlowInfo timeFlowInfo, int type) {
		// Looks up the existing object by the snippet id and the type, then overwrites its fields
		// from the TimeFlowInfo in memory; no update call is made here, so a caller that needs the
		// change stored must pass the result to updatePIPSObject.
		if(timeFlowInfo == null || timeFlowInfo.getInfoSnippet() == null)
		{
			return null;
		}
		
		InfoSnippet infoSnippet = timeFlowInfo.getInfoSnippet();
		// The type is an int, so it is appended without quotes, e.g. isid ='x' and type =2.
		List<PIPSObject> pipsList = getPIPSObjectByCondition("isid ='" + escapeValue(infoSnippet.getId()) + "' and type =" + type);
		if(pipsList != null && !pipsList.isEmpty())
		{
			PIPSObject newPips = pipsList.get(0);
			TimeFlowDataConverter.toPIPSObject(timeFlowInfo, newPips, type);
			return newPips;
				
		}
		return null;
	}

	/**
	 * 根据TimeFlowInfo对象来创建对应的PIPSObject对象
	 * @param timeFlowInfo - TimeFlowInfo对象
	 * @param type - PIPSObject 类型
	 * @return 所创建的PIPSObject对象
	 */
	public PIPSObject createPIPSObject(TimeFlowInfo timeFlowInfo, int type)
	{
		if(timeFlowInfo == null || timeFlowInfo.getInfoSnippet() == null)
		{
			return null;
		}
		// The new object has no id yet; savePIPSObject assigns one when it is stored.
		PIPSObject newPips = new PIPSObject();
		TimeFlowDataConverter.toPIPSObject(timeFlowInfo, newPips, type);
		return newPips;
	}
	
	/**
	 * 根据周期事件信息，生成timeflow卡片数据
	 */
	public void fillTimeFlowIS()
	{
		// Runs once over all cycle records with type 3 and extends each record's card series;
		// records whose object or cards are missing, or that yield no new cards, are skipped
		// without any change.
		logger.info("start fillTimeFlowIS!");
		//先获取所有的周期事件
		List<CycleRecord> cycleRecords = getCycleRecordByCondition("type = 3");
		//循环每个周期事件
		if(cycleRecords != null)
		{
			for(CycleRecord cycleRecord : cycleRecords)
			{
				PIPSObject pips = getPIPSObjectById(cycleRecord.getPipsid());
				if(pips == null)
				{
					continue;
				}
				//获取改周期事件对应的所有卡片
				List<TimeFlowIS> cards = getTimeFlowISByCondition("pipsid = '" + escapeValue(pips.getId()) + "' order by starttime");
				// The ordering is embedded in the condition text itself, so the cards come back
				// sorted by start time, earliest first.
				if(cards == null || cards.isEmpty())
				{
					continue;
				}
				//获取最早的一张卡片,最后一张卡片
				TimeFlowIS mainCard = cards.get(0);
				// The latest existing card's start time is the anchor after which new cards are
				// computed; the earliest card is treated as the main card whose id prefixes the
				// new ids.
				Date beginTime = cards.get(cards.size() - 1).getStarttime();
				//创建cycleInfo
				CycleInfo cycleInfo = createCycleInfo(pips);
				//通过这张卡片获取副卡片列表
				List<TimeFlowIS> fillViceCards = createViceCards(pips, cycleInfo, beginTime, mainCard.getId(), cards.size() - 1);
				// Passing cards.size() - 1 continues the numbering, e.g. with 4 cards stored the
				// number starts at 3 and the first new card gets mainId000004.
				if(fillViceCards == null || fillViceCards.isEmpty())
				{
					continue;
				}
				//将卡片保存到数据库中
				boolean ret = this.saveTimeFlowIS(fillViceCards);
				// The cycle record is updated only if the cards were saved; the result of saving
				// the reminders is not checked and does not stop the update.
				if(ret)
				{
					//保存各类提醒
					List<NotifyRecord> notifyRecords = createNotifyRecords(pips,fillViceCards,true);//前置事件提醒
					if(notifyRecords != null && !notifyRecords.isEmpty())
					{
						this.saveNotifyRecords(notifyRecords);
					}
					//更新周期事件记录信息
					TimeFlowIS recentIS = fillViceCards.get(fillViceCards.size() - 1);
					// The last new card becomes the most recent one, and the count grows by the
					// number of cards added in this pass.
					cycleRecord.setRecentTime(recentIS.getStarttime());
					cycleRecord.setTimecardid(recentIS.getId());
					cycleRecord.setCount(cycleRecord.getCount() + fillViceCards.size());
					updateCycleRecord(cycleRecord);
				}
			}
		}
		logger.info("end fillTimeFlowIS!");
	}
	
	/**
	 * 当前未实现，始终返回null
	 * @param sTime - 起始时间
	 * @param eTime - 结束时间
	 * @param infocat - 类型
	 * @return null
	 */
	public List<TimeFlowIS> getTimeFlowISByDate(Date sTime, Date eTime, String infocat)
	{
		return null;
	}
	
	/**
	 * 将TimeFlowIS对象保持到数据库中
	 * @param timeFlowIS - 指定对象
	 * @return 是否保持成功
	 */
	public boolean saveTimeFlowIS(TimeFlowIS timeFlowIS)
	{
		String id = timeFlowIS.getId();
		if(id == null || id.isEmpty())
		{
			id = DataStoreUtil.createGlobalID();
			timeFlowIS.setId(id);
		}
		return DBAccess.getInstance().saveEntity(timeFlowIS);
	}
	
	/**
	 * List form of the save: a null or empty list returns false, and each entry with a blank id
	 * gets a new id before the single saveEntities call.
	 */
	public boolean saveTimeFlowIS(List<TimeFlowIS> timeFlowISList)
	{
		if(timeFlowISList != null && !timeFlowISList.isEmpty())
		{
			for(TimeFlowIS timeFlowIS : timeFlowISList)
			{
				if(timeFlowIS.getId() == null || timeFlowIS.getId().isEmpty())
				{
					timeFlowIS.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(timeFlowISList);
		}
		return false;
	}
	
	/**
	 * 根据指定id删除TimeFlowIS对象
	 * @param id - 指定id
	 * @return 是否执行成功
	 */
	public boolean deleteTimeFlowISById(String id)
	{
		// The id is escaped and quoted, so only the row with exactly that id matches.
		StringBuilder condition = new StringBuilder();
		condition.append("id = '").append(escapeValue(id)).append("'");
		return DBAccess.getInstance().deleteEntity(TimeFlowIS.class, condition.toString());
	}
	
	/**
	 * 根据指定条件删除TimeFlowIS对象
	 * @param condition - 指定条件
	 * @return 是否执行成功
	 */
	public boolean deleteTimeFlowISByCondition(String condition)
	{
		return DBAccess.getInstance().deleteEntity(TimeFlowIS.class, condition.toString());
	}
	
	/**
	 * 当前未实现，始终返回null
	 * @param timeFlowInfo - TimeFlowInfo对象
	 * @param type - 操作类型
	 * @return null
	 */
	public TimeFlowIS getTimeFlowIS(TimeFlowInfo timeFlowInfo, int type)
	{
		return null;
	}
	
	/**
	 * 根据条件获取TimeFlowIS对象列表
	 * @param condition - String
	 * @return List<TimeFlowIS>
	 */
	public List<TimeFlowIS> getTimeFlowISByCondition(String condition)
	{
		String fields = "*";
		String orderby = null;
		// Same contract as the PIPSObject query: the condition is used verbatim and may carry its
		// own order by clause, as fillTimeFlowIS does.
		return DBAccess.getInstance().queryEntity(TimeFlowIS.class, fields, condition, orderby);
	}
	
	/**
	 * 根据id获取TimeFlowIS对象
	 * @param id - String
	 * @return TimeFlowIS
	 */
	public TimeFlowIS getTimeFlowISById(String id)
	{
		if(id != null && !id.isEmpty())
		{
			String fields = "*";
			String condition = "id='" + escapeValue(id) + "'";
			String orderby = null;
			List<TimeFlowIS> timeFlowISList = DBAccess.getInstance().queryEntity(TimeFlowIS.class, fields, condition, orderby);
			if(timeFlowISList != null && !timeFlowISList.isEmpty())
			{
				return timeFlowISList.get(0);
			}
		}
		return null;
	}
	
	/**
	 * 根据PIPSObject对象来创建一个TimeFlowIS对象,并将PIPSObject相关字段
	 * 复制到TimeFlowIS对应字段中
	 * @param pipsObj - PIPSObject对象
	 * @param useSrcId - 是否使用源id
	 * @return TimeFlowIS
	 */
	public TimeFlowIS createTimeFlowIS(PIPSObject pipsObj, boolean useSrcId)
	{
		if(pipsObj == null)
		{
			return null;
		}
		TimeFlowIS timeFlowIS = new TimeFlowIS();
		// The converter copies the fields; useSrcId is passed through to it unchanged, and the
		// vice-card builders always pass false and set their own ids afterwards.
		TimeFlowDataConverter.toTimeFlowIS(pipsObj, timeFlowIS, useSrcId);
		return timeFlowIS;
	}

	/**
	 * 根据cycleinfo中各种信息将对应的后续的卡片创建出来
	 * @param pipsObj - 主卡片对应的对象
	 * @param cycleInfo - 周期事件信息
	 * @param beginTime - 起始时间(根据此时间进行计算周期的一些信息，第一个卡片的时间会处于这个开始时间后)
	 * @param mainCardId - 主卡片id
	 * @param number - 已有卡片个数
	 * @return TimeFlowIS列表
	 */
	public List<TimeFlowIS> createViceCards(PIPSObject pipsObj, CycleInfo cycleInfo, Date beginTime, String mainCardId, int number) {
		// Always returns a list, never null, so callers can test isEmpty directly; the list is
		// empty for a blank main id, a missing cycle, cycle id 1, or when no start times are
		// produced.
		List<TimeFlowIS> viceCards = new ArrayList<TimeFlowIS>();
		if(mainCardId == null || mainCardId.trim().equals("")) {
			return viceCards;
		}
		//周期id为1表示不循环
		if(cycleInfo == null || cycleInfo.getCycleId() == 1) {
			// Cycle id 1 is the non-repeating case, so no follow-on cards are produced.
			return viceCards;
		}
		
		List<Date> startTimes = new ArrayList<Date>();
		//计算后续卡片的开始时间, 周期id为11时按单位和频率计算
		if(cycleInfo.getCycleId() == 11) {
			// For cycle id 11 the unit type must be between 1 and 4 and the frequency positive;
			// otherwise startTimes stays empty and an empty list is returned.
			if(cycleInfo.getType() <= 4 && cycleInfo.getType() >= 1 && cycleInfo.getFrequency() > 0) {
				// Computes start times after beginTime, anchored at the object's own start time;
				// -1 is passed for the count argument, where handleViceCards passes the list size.
				TimeFlowCycleUtil.calCardStartTimes(
						startTimes,
						pipsObj.getStarttime(),
						beginTime,
						-1,
						cycleInfo.getDeadline(),
						cycleInfo.getType(),
						cycleInfo.getFrequency(),
						cycleInfo.getSelects());
			}
		} else {
			// For other cycle ids the cycle id itself and the selects string drive the
			// calculation, without unit or frequency.
			TimeFlowCycleUtil.calCardStartTimes(
					startTimes,
					pipsObj.getStarttime(),
					beginTime,
					-1,
					cycleInfo.getDeadline(),
					cycleInfo.getCycleId(), 
					cycleInfo.getSelects());
		}
		// Every new card keeps the object's duration, e.g. a 09:00 to 10:30 object gives a gap of
		// 90 minutes, so a card starting at S ends at S plus 90 minutes.
		long timegap = pipsObj.getEndtime().getTime() - pipsObj.getStarttime().getTime();
		for(Date start : startTimes) {
			// Incrementing before the id is built means the first card gets number + 1.
			number++;//每一个卡片号加1
			TimeFlowIS tfis = createTimeFlowIS(pipsObj,false);
			tfis.setStarttime(start);
			tfis.setEndtime(new Date(start.getTime() + timegap));
			// The derived id replaces any id set by the converter, giving each card a predictable
			// id made from the main card id and its position.
			tfis.setId(createViceCardId(mainCardId, number));
			viceCards.add(tfis);
		}
		return viceCards;
	}
	
	/**
	 * 根据以存在的卡片数量来创建副卡片
	 * @param pips -主PIPSOBJot对象
	 * @param list - 从当前日期创建的timeFlowIS列表
	 * @param mainCardId - 主卡片id
	 * @return 副卡片集合
	 */
	public List<TimeFlowIS> handleViceCards(PIPSObject pips, List<TimeFlowIS> list, String mainCardId)
	{
		// Always returns a list; a null object, null main id, or null or empty list gives an empty
		// result.
		List<TimeFlowIS> result = new ArrayList<TimeFlowIS>();
		if(pips == null || mainCardId == null || list == null || list.isEmpty()) {
			return result;
		}

		// The object is non-null here, so createCycleInfo returns a CycleInfo with at least the
		// default cycle id 1.
		CycleInfo cycleInfo = createCycleInfo(pips);
		List<Date> startTimes = new ArrayList<Date>();
		if(!list.isEmpty())
		{
			//计算后续卡片的开始时间, 周期id为11时按单位和频率计算
			if(cycleInfo.getCycleId() == 11) {
				if(cycleInfo.getType() <= 4 && cycleInfo.getType() >= 1 && cycleInfo.getFrequency() > 0) {
					// Unlike createViceCards, both the anchor and the begin time are the object's
					// own start time, and the size of the given list is passed as the count.
					TimeFlowCycleUtil.calCardStartTimes(
							startTimes,
							pips.getStarttime(),
							pips.getStarttime(),
							list.size(), 
							cycleInfo.getDeadline(),
							cycleInfo.getType(),
							cycleInfo.getFrequency(),
							cycleInfo.getSelects());
				}
			} else {
				// This method does not skip cycle id 1; it hands that id to calCardStartTimes like
				// any other id except 11.
				TimeFlowCycleUtil.calCardStartTimes(
						startTimes,
						pips.getStarttime(),
						pips.getStarttime(), 
						list.size(),
						cycleInfo.getDeadline(),
						cycleInfo.getCycleId(), 
						cycleInfo.getSelects());
			}
			long timegap = pips.getEndtime().getTime() - pips.getStarttime().getTime();
			// Numbering starts from zero here, so the first card is mainId000001, whatever ids the
			// cards in the input list already had.
			int number = 0;
			for(Date start : startTimes) {
				number++;//每一个卡片号加1
				TimeFlowIS tfis = createTimeFlowIS(pips,false);
				tfis.setStarttime(start);
				tfis.setEndtime(new Date(start.getTime() + timegap));
				tfis.setId(createViceCardId(mainCardId, number));
				result.add(tfis);
			}
		}
		return result;
	}
	
	/**
	 * 根据主卡片id和个数来生成副卡片id
	 * @param id - 主卡片id
	 * @param count - 卡片在卡片集合中的序号
	 * @return
	 */
	public String createViceCardId(String id, int count){
		// Left-pads the number with zeros to six digits after the main id, e.g. id abc and count 7
		// give abc000007; a count with six or more digits is appended unpadded.
		StringBuilder ret = new StringBuilder(id);
		String digits = count + "";
		// The loop bound is evaluated once per pass but stays constant, since digits does not
		// change inside the loop.
		for(int i = 0; i < 6 - digits.length(); i++) {
			ret.append("0");
		}
		ret.append(digits);
		return ret.toString();
	}
	
	/**
	 * 更新指定TimeFlowIS对象
	 * @param timeFlowIS - 指定对象
	 * @return 是否更新成功
	 */
	public boolean updateTimeFlowIS(TimeFlowIS timeFlowIS)
	{
		// An object without an id is rejected with false before any database call.
		String id = timeFlowIS.getId();
		if(id == null || id.isEmpty())
		{
			return false;
		}
		String condition = "id = '" + escapeValue(id) + "'";
		return DBAccess.getInstance().updateEntity(timeFlowIS, condition);
	}
	
	/**
	 * 更新指定条件的TimeFlowIS对象
	 * @param timeFlowIS - 指定对象
	 * @param condition - 指定条件
	 * @return 是否更新成功
	 */
	public boolean updateTimeFlowISByCondition(TimeFlowIS timeFlowIS, String condition)
	{
		// The condition is used verbatim; every row it matches is updated from this one object.
		return DBAccess.getInstance().updateEntity(timeFlowIS, condition);
	}
	/**
	 * 根据PIPSObject对象得到相应的周期事件信息对象
	 * @param pipsObj - PIPSObject对象
	 * @return CycleInfo对象
	 */
	public CycleInfo createCycleInfo(PIPSObject pipsObj)
	{
		// A null object gives null; an object without a cycletype entry gives the defaults of
		// cycle id 1, type 0, frequency 0, empty selects and no deadline.
		if(pipsObj == null)
		{
			return null;
		}
		int cycleId = 1;
		int type = 0;
		int frequency = 0;
		String selects = "";
		Date deadline = null;
		if( pipsObj.getInfoSourceMap() != null &&
			pipsObj.getInfoSourceMap().containsKey("cycletype")) {
			String cycletype = (String)pipsObj.getInfoSourceMap().get("cycletype");
			if(cycletype != null && !cycletype.isEmpty()) {
				// cycletype holds a cycle id, optionally followed by a dash and a selects string,
				// e.g. 11-abc gives cycle id 11 and selects abc, while 3 gives cycle id 3 and
				// empty selects.
				String[] splits = cycletype.split("-");
				if(splits.length == 1)
				{
					// Integer.parseInt throws NumberFormatException if the part before the dash is
					// not a whole number.
					cycleId = Integer.parseInt(splits[0]);
				}
				else if(splits.length == 2) {
					// With more than one dash, neither branch runs and the cycle id stays at the
					// default 1.
					cycleId = Integer.parseInt(splits[0]);
					selects = splits[1];
				}
			}
			
			// These lookups run whenever the map has a cycletype key, even if its value is empty;
			// the casts throw ClassCastException if the stored values are not a Date and Integers.
			deadline = (Date)pipsObj.getInfoSourceMap().get("cycleendtime");
			Object tempType = pipsObj.getInfoSourceMap().get("cycleunit");
			// Missing unit or frequency entries fall back to 0, which createViceCards treats as
			// invalid for cycle id 11.
			type = (tempType != null) ? ((Integer)tempType).intValue() : 0;
			Object tempFreq = pipsObj.getInfoSourceMap().get("cyclefrequency");
			frequency = (tempFreq != null) ? ((Integer)tempFreq).intValue() : 0;
		}
		CycleInfo cycleInfo = new CycleInfo();
		cycleInfo.setCycleId(cycleId);
		cycleInfo.setSelects(selects);
		cycleInfo.setType(type);
		cycleInfo.setFrequency(frequency);
		cycleInfo.setDeadline(deadline);
		return cycleInfo;
	}
	
	
	/**
	 * 保存通知列表
	 * @param notifyRecords - NotifyRecord列表
	 * @return 是否保存成功
	 */
	public boolean saveNotifyRecords(List<NotifyRecord> notifyRecords)
	{
		// A null or empty list returns false; otherwise blank ids are filled in and all records
		// are saved in one call.
		if(notifyRecords != null && !notifyRecords.isEmpty())
		{
			for(NotifyRecord notifyRecord : notifyRecords)
			{
				if(notifyRecord.getId() == null || notifyRecord.getId().isEmpty())
				{
					notifyRecord.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(notifyRecords);
		}
		return false;
	}
	
	/**
	 * 保存通知对象
	 * @param notifyRecord - NotifyRecord对象
	 * @return 是否保存成功
	 */
	public boolean saveNotifyRecord(NotifyRecord notifyRecord)
	{
		// A blank id is replaced with a new global id before the record is saved, and the id is
		// stored on the caller's object.
		if(notifyRecord.getId() == null || notifyRecord.getId().isEmpty())
		{
			notifyRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(notifyRecord);
	}
	
	/**
	 * 根据条件获取NotifyRecord列表
	 * @param condition - 条件
	 * @return List<NotifyRecord>
	 */
	public List<NotifyRecord> getNotifyRecordByCondition(String condition)
	{
		String fields = "*";
		String orderby = null;
		// The condition is passed through verbatim and the row order is left to DBAccess.
		return DBAccess.getInstance().queryEntity(NotifyRecord.class, fields, condition, orderby);
	}
	
	/**
	 * 更新通知信息
	 * @param notifyRecord - NotifyRecord对象
	 * @return 是否更新成功
	 */
	public boolean updateNotifyRecord(NotifyRecord notifyRecord)
	{
		String id = notifyRecord.getId();
		// A record without an id is rejected with false, so the update cannot match rows by an
		// empty condition.
		if(id == null || id.isEmpty())
		{
			return false;
		}
		String condition = "id = '" + escapeValue(id) + "'";
		return DBAccess.getInstance().updateEntity(notifyRecord, condition);
	}
	
	
	/**
	 * 通过卡片创建出NotifyRecords
	 * @param pipsObj - PIPSObject 原始pipsObject
	 * @param timeFlowISList - 卡片信息
	 * @param before - 对应前置事件还是后置事件
	 * @return - NotifyRecord列表
	 */
	public List<NotifyRecord> createNotifyRecords(PIPSObject pipsObj, List<TimeFlowIS> timeFlowISList, boolean before)
	{
		// Always returns a list, never null, so callers can test isEmpty directly.
		List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
		if(timeFlowISList == null)
		{
			return notifyRecords;
		}
		// Cards that produce no reminder, because their start has passed or no lead time is set,
		// are left out of the result.
		for(TimeFlowIS timeFlowIS : timeFlowISList)
		{
			NotifyRecord notifyRecord = createNotifyRecord(pipsObj, timeFlowIS, before);
			if(notifyRecord != null)
			{
				notifyRecords.add(notifyRecord);
			}
		}
		return notifyRecords;
	}
	
	/**
	 * 包括通知时间的生成 
 	 * 通过卡片创建出NotifyRecordS
	 * @param pipsObj - PIPSObject 原始pipsObject
	 * @param timeFlowIS - TimeFlowIS
	 * @param before - 对应前置事件还是后置事件
	 * @return - NotifyRecord
	 */
	public NotifyRecord createNotifyRecord(PIPSObject pipsObj, TimeFlowIS timeFlowIS, boolean before)
	{
		if(pipsObj == null || timeFlowIS == null)
		{
			return null;
		}
		// The before flag chooses which lead time is used; a null or -1 value means no reminder of
		// that kind is created.
		Integer timelen = (before) ? pipsObj.getBeforetimelen() : pipsObj.getAftertimelen();
		if(timelen == null || timelen == -1)
		{
			return null;
		}
		NotifyRecord notifyRecord = new NotifyRecord();
		// The converter is given the card, the object id and the lead time to fill in the record
		// before the start-time check below.
		TimeFlowDataConverter.toNotifyRecord(timeFlowIS, notifyRecord, pipsObj.getId(), timelen, before);
		// Only cards that start after the current moment get a reminder, so past occurrences in a
		// list are dropped.
		if(timeFlowIS.getStarttime().after(new Date()))
		{
			return notifyRecord;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 通过卡片创建生日卡片的NotifyRecords
	 * @param pipsObj - PIPSObject 原始pipsObject
	 * @param list - 卡片信息
	 * @param before - 对应前置事件还是后置事件
	 * @return - NotifyRecord列表
	 */
	public List<NotifyRecord> createBirthdayNotifyRecords(PIPSObject pipsObj, List<TimeFlowIS> list, boolean before) 
	{
		// Always returns a list, never null; cards whose reminder time has passed are omitted.
		List<NotifyRecord> notifyRecords = new ArrayList<NotifyRecord>();
		if(list == null)
		{
			return notifyRecords;
		}
		for(TimeFlowIS timeFlowIS : list)
		{
			NotifyRecord notifyRecord = createBirthdayNotifyRecord(pipsObj, timeFlowIS, before);
			if(notifyRecord != null)
			{
				notifyRecords.add(notifyRecord);
			}
		}
		return notifyRecords;
	}
	
	/**
	 * 创建生日卡片的notifyRecord
	 * @param pipsObj - PIPSObject 原始pipsObject
	 * @param timeFlowIS - 卡片信息
	 * @param before - true/false
	 * @return NotifyRecord
	 */
	public NotifyRecord createBirthdayNotifyRecord(PIPSObject pipsObj, TimeFlowIS timeFlowIS, boolean before) {
		// A null object or card gives null.
		if(pipsObj == null || timeFlowIS == null)
		{
			return null;
		}
		NotifyRecord notifyRecord = new NotifyRecord();
		// The lead time is fixed at 0 here, because the reminder time is set directly below.
		TimeFlowDataConverter.toNotifyRecord(timeFlowIS, notifyRecord, pipsObj.getId(), 0, before);
		Calendar cal = Calendar.getInstance();
		cal.setTime(timeFlowIS.getStarttime());
		// Moves the time to 08:00:00 on the card's start date in the default time zone, e.g. a
		// card starting at 15:20 on some day is reminded at 08:00 that same day.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
		notifyRecord.setStime(cal.getTime());
		// The end time is one minute after the start time.
		cal.add(Calendar.MINUTE, 1);
		notifyRecord.setEtime(cal.getTime());
		//生日提醒类型
		notifyRecord.setType(2);
		// The check uses the 08:00 reminder time rather than the card's start, so a card later
		// today gets no reminder once 08:00 has passed.
		if(notifyRecord.getStime().after(new Date()))
		{
			return notifyRecord;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 根据条件删除notifyRecord信息
	 * @param condition - 条件
	 * @return - boolean 是否删除成功
	 */
	public boolean deleteNotifyRecordByCondition(String condition) {
		// The condition is used verbatim, so every notify row it matches is removed.
		return DBAccess.getInstance().deleteEntity(NotifyRecord.class, condition);
	}
	
	
	/**
	 * 保存CycleRecord对象
	 * @param cycleRecord - CycleRecord对象
	 * @return 是否执行成功
	 */
	public boolean saveCycleRecord(CycleRecord cycleRecord)
	{
		// A blank id is replaced with a new global id before the save.
		if(cycleRecord.getId() == null || cycleRecord.getId().isEmpty())
		{
			cycleRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(cycleRecord);
	}
	
	/**
	 * 保存cycleRecord列表
	 * @param cycleRecords - CycleRecord列表
	 * @return 是否保存成功
	 */
	public boolean saveCycleRecords(List<CycleRecord> cycleRecords)
	{
		// A null or empty list returns false; otherwise ids are filled in where blank and one
		// saveEntities call stores them all.
		if(cycleRecords != null && !cycleRecords.isEmpty())
		{
			for(CycleRecord cycleRecord : cycleRecords)
			{
				if(cycleRecord.getId() == null || cycleRecord.getId().isEmpty())
				{
					cycleRecord.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(cycleRecords);
		}
		return false;
	}
	
	/**
	 * 根据pipsObject id删除对应的CycleRecord对象
	 * @param pipsObjId - pipsObject id
 	 * @return 是否执行成功
	 */
	public boolean deleteCycleRecordByPipsObjId(String pipsObjId)
	{
		StringBuilder condition = new StringBuilder();
		// Deletes every cycle record linked to the object id, not just the first.
		condition.append("pipsid = '").append(escapeValue(pipsObjId)).append("'");
		return DBAccess.getInstance().deleteEntity(CycleRecord.class, condition.toString());
	}

	/**
	 * 根据id删除CycleRecord
	 * 
	 * @param id
	 *            - CycleRecord的id
	 * @return 是否删除成功
	 */
	public boolean deleteCycleRecordById(String id) {
		StringBuilder condition = new StringBuilder();
		condition.append("id = '").append(escapeValue(id)).append("'");
		return DBAccess.getInstance().deleteEntity(CycleRecord.class, condition.toString());
	}
	
	/**
	 * 按照指定条件删除CycleRecord
	 * @param condition
	 *            - 条件
	 * @return 是否删除成功
	 */
	public boolean deleteCycleRecordByCondition(String condition) {
		return DBAccess.getInstance().deleteEntity(CycleRecord.class, condition);
	}
	
	/**
	 * 根据timeflow对象创建一个CycleRecord对象
	 * @param timeFlowIS - TimeFlowIS对象
	 * @param pipsObjId - PIPSObject id
	 * @param count - 卡片数量
	 * @param recentTime - 最近一张卡片时间
	 * @return CycleRecord对象
	 */
	public CycleRecord createCycleRecord(TimeFlowIS timeFlowIS, String pipsObjId, int count, Date recentTime)
	{
		CycleRecord cycleRecord = new CycleRecord();
		// The count and recent time are handed to the converter; fillTimeFlowIS later advances
		// them as cards are added.
		TimeFlowDataConverter.toCycleRecord(timeFlowIS, cycleRecord, pipsObjId, count, recentTime);
		return cycleRecord;
	}
	
	/**
	 * 更新指定cycleRecord信息
	 * @param cycleRecord - cycleRecord对象
	 * @return 是否更新成功
	 */
	public boolean updateCycleRecord(CycleRecord cycleRecord) {
		// A record without an id returns false and causes no update.
		String id = cycleRecord.getId();
		if(id == null || id.isEmpty())
		{
			return false;
		}
		String condition = "id = '" + escapeValue(id) + "'";
		return DBAccess.getInstance().updateEntity(cycleRecord, condition);
	}
	
	/**
	 * 根据pipsObj id获取对应CycleRecord
	 * @param pipsObjId - pipsObjId
	 * @return 对应的CycleRecord对象
	 */
	public CycleRecord getCycleRecordByPipsObjId(String pipsObjId)
	{
		StringBuilder condition = new StringBuilder();
		String fields = "*";
		String orderby = null;
		condition.append("pipsid = '").append(escapeValue(pipsObjId)).append("'");
		List<CycleRecord> cycleRecords = DBAccess.getInstance().queryEntity(CycleRecord.class, fields, condition.toString(), orderby);
		if(cycleRecords != null && !cycleRecords.isEmpty())
		{
			// If several cycle records share the object id, only the first row returned is used.
			return cycleRecords.get(0);
		}
		return null;
	}
	
	/**
	 * 根据指定条件获取CycleRecord
	 * @param condition - 条件
	 * @return 对应的CycleRecord列表
	 */
	public List<CycleRecord> getCycleRecordByCondition(String condition)
	{
		String fields = "*";
		String orderby = null;
		return DBAccess.getInstance().queryEntity(CycleRecord.class, fields, condition, orderby);
	}

	/**
	 * 根据指定条件获取TimeCardRelation
	 * @param condition - 条件
	 * @return 对应的TimeCardRelation列表
	 */
	public List<TimeCardRelation> getTimeCardRelationByCondition(String condition) {
		String fields = "*";
		String orderby = null;
		// The condition is used verbatim and the row order is left to DBAccess.
		return DBAccess.getInstance().queryEntity(TimeCardRelation.class, fields, condition, orderby);
	}
	/**
	 * 获取当前所有历史记录记录
	 * @param condition
	 * @return 
	 */
	public List<HistoryRecord> getHistoryRecords(String condition) {
		String fields = "*";
		// Rows are sorted newest first by record time.
		String orderby = "recordtime DESC";
		return DBAccess.getInstance().queryEntity(HistoryRecord.class,fields,condition,orderby);
	}
	

	/**
	 * 添加一个历史记录
	 * @param record
	 * @return
	 */
	public String saveHistoryRecord(HistoryRecord record) {
		// The generated id is stored on the caller's record before the save, so it is also what
		// gets returned.
		if(record.getId() == null || record.getId().isEmpty())
		{
			record.setId(DataStoreUtil.createGlobalID());
		}
		boolean ret = DBAccess.getInstance().saveEntity(record);
        if(ret)
        {
        	return record.getId();
        }
        // On a failed save the method returns an empty string rather than null, so callers should
        // test for emptiness.
        return "";
	}

	/**
	 * 删除一个历史记录
	 * @param condition
	 * @return
	 */
	public boolean deleteHistoryRecord(String condition) {
		return DBAccess.getInstance().deleteEntity(HistoryRecord.class, condition);
	}

	/**
	 * Updates every history row that matches the given condition from this one record.
	 */
	public boolean updateHistoryRecord(HistoryRecord record, String condition) {
		return DBAccess.getInstance().updateEntity(record, condition);
	}

	/**
	 * Matches on isid only, with no type filter, and reads calendartype from the first match; the
	 * cast throws ClassCastException if the stored value is not a String.
	 */
	public String getCalendarTypeByIsid(String isid) {
		List<PIPSObject> pipsList = this.getPIPSObjectByCondition("isid ='" + escapeValue(isid) + "'");
		if(pipsList != null && !pipsList.isEmpty())
		{
			// Returns null when no object matches or the map has no calendartype entry.
			return (String)pipsList.get(0).getInfoSourceMap().get("calendartype");
		}
		return null;
	}

	public AppProperty getProperty(String propertyKey) {
		String fields = "*";
		String orderby = null;
		// Only the first property with the escaped key is returned.
		List<AppProperty> propertyList = DBAccess.getInstance().queryEntity(AppProperty.class, fields, "prokey = '" + escapeValue(propertyKey) + "'", orderby);
		if(propertyList != null && !propertyList.isEmpty())
		{
			return propertyList.get(0);
		}
		return null;
	}

	/**
	 * The row to update is chosen by the property's own key, escaped and quoted.
	 */
	public boolean updateProperty(AppProperty property) {
		return DBAccess.getInstance().updateEntity(property, "prokey = '" + escapeValue(property.getProKey()) + "'");
	}
	
	/**
	 * Saved as given, with no id generation, unlike the other save methods.
	 */
	public boolean saveProperty(AppProperty property)
	{
		return DBAccess.getInstance().saveEntity(property);
	}
}
