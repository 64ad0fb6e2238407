/*
 * Keeps an info snippet's type-1 time-flow card in step with the snippet's birthday.
 * modifyTimeFlowVcard loads the snippet and its existing type-1 PIPS object, then adds, updates or
 * deletes the card depending on whether the snippet's main struct holds a birthday. The add and
 * update paths build the PIPS object through handlePIPSObject. They then save it, its time cards,
 * notify records, card relation and cyclic timer through TimeFlowEnableConsumer, TimeFlowDBProxy
 * and TimerService. The delete path removes that same set of records together with any timer
 * pointing at the PIPS id. Apart from the logger, the only state is the lazily created singleton.
 */
package com.dordenia.app.timeflow.service.module;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.database.TimeFlowEnableConsumer;
import com.dordenia.app.timeflow.service.timer.RegisterTimer;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 电子名片模块管理
 */
public class TimeFlowVcardManager{
	private static final Logger logger = OriLog.getLogger(TimeFlowVcardManager.class);
	
	private static TimeFlowVcardManager instance=null;
	
	private TimeFlowVcardManager(){}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized TimeFlowVcardManager getInstance(){
		if(null == instance){
			instance = new TimeFlowVcardManager();
		}
		return instance;
	}
	
	/**
	 * 处理电子名片
	 * @param infoId
	 * @return
	 */
	public boolean modifyTimeFlowVcard(String infoId) {
		// A null snippet, either missing or from a failed service call, is the only case that
		// returns false.
		InfoSnippet info = getInfoSnippet(infoId);
		if(info == null) return false;
		PIPSObject newpips = null;
		
		// Only the first PIPS object of type 1 for this isid counts as the existing card; objects
		// of other types are ignored.
		List<PIPSObject> list = TimeFlowDBProxy.getInstance().getPIPSObjectByKeySet("isid", infoId);
		PIPSObject oldpips = null;
		if(list != null)
			for (PIPSObject p:list) {
				if(p.getType()==1){				
					oldpips = p;
					break;
				}
			}
		Date birthday = null;
		// With no main struct the birthday stays null, so the update path is skipped; an existing
		// card is still deleted.
		if(info.getMainstruct()==null) birthday=null;
		else birthday = (Date) info.getMainstruct().get("birthday");
			
		if(birthday!=null){
			if(oldpips!=null){//update
				newpips = handlePIPSObject(false,info,oldpips,"1");
				if(newpips != null){
					updateTimeFlowVcard(newpips);
				}
			}else{//add
				newpips = handlePIPSObject(true,info,null,"1");
				if(newpips != null){
					addTimeFlowVcard(newpips);
				}
			}
		}else if(oldpips!=null){		
			// Passes the ISID to the String overload, which looks up the type-1 PIPS object again
			// before deleting.
			deleteTimeFlowVcard(oldpips.getISID());
		}			
		return true;
	}
	
	private void addTimeFlowVcard(PIPSObject pips){
		logger.info("add vcard : "+pips.getLocaltitle());
		// Operation code 1 is used on the add path, 2 on update and 3 on delete. An empty returned
		// id is treated as a failed save and stops the add before anything else is written.
		String pipsobjId = TimeFlowEnableConsumer.savePIPSObject(1,pips);
		if("".equals(pipsobjId)){
			OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			return;
		}
		pips.setID(pipsobjId);
		TimeFlowIS timeFlowIS = TimeFlowEnableConsumer.handleTimeFlowIS(pips);
		// For a lunar card, a start whose lunar year is before the current lunar year is converted
		// to the solar date of the same lunar fields in the current lunar year.
		if(timeFlowIS.getCalendarType() != null && "1".equals(timeFlowIS.getCalendarType())){
			int year = ChineseCalendarUtils.getLunarYear(new Date());
			if(ChineseCalendarUtils.getLunarYear(pips.getStarttime())<year){
				Date time = ChineseCalendarUtils.lunarChangeFieldToSolar(pips.getStarttime(),801,year);			
				timeFlowIS.setSTARTTIME(time);
			}
		}else{
			// Date.getYear counts from 1900, so year is the later of the start year and the
			// current year, minus 1900.
			int year = 0;
			if(pips.getStarttime().getYear()>new Date().getYear()){
				year = pips.getStarttime().getYear();
			}else{
				year = new Date().getYear();
			}
			//从startTime中取出年份，再将其调整到目标年份
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeFlowIS.getSTARTTIME());
			int tmp_year = calendar.get(Calendar.YEAR);
			// The shift is the target year minus the card's year. For example, start 1990-05-12 in
			// 2024 gives year 124 and a shift of 1900+124-1990 = 34, so the card starts on
			// 2024-05-12.
			timeFlowIS.setSTARTTIME(TimeFlowBusUtils.add(timeFlowIS.getSTARTTIME(),Calendar.YEAR,(1900+year-tmp_year)));
		}
		timeFlowIS.setMainCard(true);
		TimeFlowEnableConsumer.saveTimeFlowISObject(1, timeFlowIS,true);
		
		NotifyRecord record = TimeFlowEnableConsumer.createBirthDayNotifyRecord(timeFlowIS, pips);
		if(null != record){
			TimeFlowEnableConsumer.saveNotifyRecordObject(1, record);
		}
		
		//添加PIPSObj、TimeFlowISObj、NotifyRecord对象之间的关系
		TimeCardRelation tfRelation = TimeFlowEnableConsumer.createTimeCardRelation(timeFlowIS);
		TimeFlowEnableConsumer.saveTimeCardRelationObject(tfRelation);
		//注册周期性循环定时卡片
		List<PIPSObject> pipsobjList = TimeFlowDBProxy.getInstance().getPIPSObjectByKeySet("id", pipsobjId);
		// The PIPS object is reloaded by its new id so that the timer registers against the stored
		// row; get(0) expects the save above to have produced one.
		RegisterTimer.registerCycleTimer(TimeFlowDBProxy.getInstance(), pipsobjList.get(0));
	}
	
	private void updateTimeFlowVcard(PIPSObject pips){
		logger.info("update vcard : "+pips.getLocaltitle());
		
		String pipsobjId = TimeFlowEnableConsumer.savePIPSObject(2,pips);
		if("".equals(pipsobjId)){
			OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			return;
		}
		
		int recentYear = 0;
		if(pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
				pips.getInfoSource().getSrcData().get("calendartype") != null && pips.getInfoSource().getSrcData().get("calendartype").equals("1")){
			// Both branches give a year counted from 1900, lunar or solar, so the value can be
			// compared with getYear and TimeCardRelation years.
			int recentYear1 = -1900+ChineseCalendarUtils.getLunarYear(new Date());
			recentYear = recentYear1;
		}else{
			recentYear = new Date().getYear();
		}
		//删除以前该电子名片的提醒
		String isid = pips.getISID() == null ? null : pips.getISID().replace("'", "''");
		String filter = "isid='"+isid+"'";
		List<NotifyRecord> delList = TimeFlowDBProxy.getInstance().queryNotifyRecords(filter);
		if(delList != null && !delList.isEmpty()){
			for(int i=0;i<delList.size();i++){
				// Only reminders with no PIPS id, or with this card's id, are deleted with code 3;
				// reminders for other PIPS objects under the same isid are kept.
				if(delList.get(i).getPipsID()==null || delList.get(i).getPipsID().equals(pipsobjId)){
					TimeFlowEnableConsumer.saveNotifyRecordObject(3, delList.get(i));
				}
			}
		}
		
		List<TimeFlowIS> list = TimeFlowDBProxy.getInstance().getTimeFlowISASCByID("isid", pips.getISID());
		boolean hasCurrentYearCard = false;
		String currentYearCardId = "";
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				// Cards of another type are removed in place, and i-- keeps the next card from
				// being skipped after the shift. Survivors are checked for a start in the current
				// (lunar or solar) year; if several match, the last one's id wins.
				if(list.get(i).getType()!=pips.getType()){
					list.remove(i);
					i--;
				}else{
					TimeFlowIS tfis=(TimeFlowIS) list.get(i);
					int lastYear=0;
					int currYear=0;
					if(tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())){
						lastYear = ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME())-1900;
						currYear = ChineseCalendarUtils.getLunarYear(new Date())-1900;
					}else{
						lastYear = tfis.getSTARTTIME().getYear();
						currYear = new Date().getYear();
					}
					if(lastYear==currYear){
						hasCurrentYearCard = true;
						currentYearCardId = tfis.getID();
					}
				}
			}
		}
			
		// Lets the consumer rebuild the remaining cards, knowing whether a current-year card
		// already exists; each returned card gets a fresh reminder below.
		List<TimeFlowIS> newLists = TimeFlowEnableConsumer.batchHandleTimeFlowISObject(list, pips,hasCurrentYearCard,currentYearCardId);
		if(newLists!=null && !newLists.isEmpty()){
			for(int i=0;i<newLists.size();i++){
				NotifyRecord record = null;
				// A lead time other than null or -1 gives a regular reminder with that lead;
				// otherwise a birthday reminder is made only when the card's infocat contains the
				// birthday category.
				if(pips.getBeforetimelen()!=null && pips.getBeforetimelen()!=-1){
					int timelen = pips.getBeforetimelen();
					record = TimeFlowEnableConsumer.createNotifyRecord(timelen, newLists.get(i), pips, true);
				}else{
					if(TimeFlowEnableConsumer.isContainBirthday(newLists.get(i).getInfocat())){
						record = TimeFlowEnableConsumer.createBirthDayNotifyRecord(newLists.get(i), pips);
					}
				}
				if(null != record){
					TimeFlowEnableConsumer.saveNotifyRecordObject(1, record);
				}
			}
			
			//更新定时器卡片的祝福提醒时间
			boolean containTimer=false;
			// Scans every timer under the fixed module id to find the one whose content points at
			// this PIPS id.
			List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052");
			if(timers!=null && timers.size()>0){
				for(int i=0;i<timers.size();i++){
					Timer timer = timers.get(i);
					String content = timer.getContent();
					// The content is cut to its second ':'-separated part and stripped of quotes
					// and '}'. For {"id":"abc"} this yields abc, which is then compared with the
					// saved id.
					content = content.split(":")[1];
					content = content.replace("\"", "");
					content = content.replace("}", "");
					if(content.equals(pipsobjId)){
						containTimer=true;
						//继续修改定时器
						Calendar calendar = Calendar.getInstance();
						Date startTime = pips.getStarttime();
						List<TimeCardRelation> tcRelations = TimeFlowDBProxy.getInstance().getTimeCardRelationByISID(pips.getISID());
						if(tcRelations!=null && tcRelations.size()>0){
							// With several relations, the one whose first time card has the same
							// type as this PIPS object is used; otherwise the first relation is
							// used.
							TimeCardRelation relation=tcRelations.get(0);
							//多条关系时取与当前卡片类型相同的那条
							if(tcRelations.size()>1){
								for(TimeCardRelation rel:tcRelations){
									List<TimeFlowIS> timecards = TimeFlowDBProxy.getInstance().getTimeFlowISByID(rel.getTimecardid());
									if(timecards!=null && !timecards.isEmpty()){
										if(timecards.get(0).getType()==pips.getType()){
											relation = rel;
											break;
										}
									}
								}
							}
							
							// From here recentYear is the relation's stored year, replacing the
							// value computed above.
							recentYear = relation.getRecentYear();
							int tmp_year=0;
							if(pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
									pips.getInfoSource().getSrcData().get("calendartype") != null && pips.getInfoSource().getSrcData().get("calendartype").equals("1")){
								startTime = ChineseCalendarUtils.lunarChangeFieldToSolar(startTime,801,1900+recentYear+1);
							}else{
								//从startTime中取出年份，再将其调整到下一年
								calendar.setTime(startTime);
								tmp_year = calendar.get(Calendar.YEAR);
								// Moves the start to the year after recentYear. For example,
								// recentYear 124 and start 1990-05-12 give 1900+124+1-1990 = 35
								// years, so the start becomes 2025-05-12.
								startTime = TimeFlowBusUtils.add(startTime,Calendar.YEAR,(1900+recentYear+1-tmp_year));
							}
							calendar.setTime(startTime);
							// The wish reminder fires 30 days before that date, here 2025-04-12.
							calendar.add(Calendar.DATE, -30);
							Date resultTime = calendar.getTime();
							
							//修改定时器定时提醒的时间
							timer.setWishNotifyTime(resultTime);
							TimerService.getInstance().updateTimer(timer);
						}
					}
				}
			}
			// If no existing timer points at this card, a new cyclic timer is registered instead.
			if(!containTimer){
				RegisterTimer.registerCycleTimer(TimeFlowDBProxy.getInstance(), pips);
			}
			
		}
	}
	
	/**
	 * 删除定时器卡片
	 * @param pips
	 * @return
	 */
	private boolean deleteTimeFlowVcard(PIPSObject pips){
		// A null PIPS object does nothing and still returns true, as happens when the isid has no
		// type-1 object.
		if(pips!=null){
			logger.info("delete vcard : "+pips.getLocaltitle());
			//删除定时器卡片
			List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052");
			if(timers!=null && timers.size()>0){
				for(int i=0;i<timers.size();i++){
					Timer timer = timers.get(i);
					String content = timer.getContent();
					content = content.split(":")[1];
					content = content.replace("\"", "");
					content = content.replace("}", "");
					if(content.equals(pips.getID())){
						// Every matching timer is removed, not only the first.
						TimerService.getInstance().removeTimer(timer.getId());
					}
				}
			}
			
			//删除PIPSObject
			TimeFlowEnableConsumer.savePIPSObject(3,pips);
			
			List<TimeCardRelation> tcRelations = TimeFlowDBProxy.getInstance().getTimeCardRelationByISID(pips.getISID());
			TimeCardRelation tcRelation = null;
			if(tcRelations!=null && tcRelations.size()>0){
				tcRelation=tcRelations.get(0);
				//多条关系时取与当前卡片类型相同的那条
				if(tcRelations.size()>1){
					for(TimeCardRelation rel:tcRelations){
						List<TimeFlowIS> timecards = TimeFlowDBProxy.getInstance().getTimeFlowISByID(rel.getTimecardid());
						if(timecards!=null && !timecards.isEmpty()){
							if(timecards.get(0).getType()==pips.getType()){
								tcRelation = rel;
								break;
							}
						}
					}
				}
				//删除TimeCardRelation对象
				TimeFlowDBProxy.getInstance().delTimeCardRelationObject(tcRelation.getID());
			}
			
			//删除NotifyRecord对象
			TimeFlowDBProxy.getInstance().removeNotifyRecordByISID(pips.getISID(),pips.getID());
			
			//删除TimeFlowIS对象
			List<TimeFlowIS> timecards = TimeFlowDBProxy.getInstance().getTimeFlowISASCByID("isid",pips.getISID());
			if(timecards!=null && !timecards.isEmpty()){
				for(int i=0;i<timecards.size();i++){
					// Keeps only cards of this PIPS type. The first survivor is deleted through
					// the consumer with code 3, and removeTimeFlowISByISID then clears every card
					// of this type for the ISID.
					if(timecards.get(i).getTYPE()!=pips.getType()){
						timecards.remove(i);
						i--;
					}
				}
				if(timecards.size()>0)
					TimeFlowEnableConsumer.saveTimeFlowISObject(3, timecards.get(0),false);
				
				TimeFlowDBProxy.getInstance().removeTimeFlowISByISID(pips.getISID(),pips.getType());
			}
			// Called once, after all records are removed.
			TimeFlowDBProxy.getInstance().NotifyDataChanged();
				
		}
		return true;
	}
	
	/**
	 * 删除定时器卡片
	 * @param infoId
	 */
	public void deleteTimeFlowVcard(String infoId) {
		// If no PIPS object of type 1 exists, null is passed on and the private overload does
		// nothing.
		List<PIPSObject> list = TimeFlowDBProxy.getInstance().getPIPSObjectByKeySet("isid", infoId);
		if(list != null && !list.isEmpty()){
			PIPSObject oldpips = null;
			for (PIPSObject p:list) {
				if(p.getType()==1){
					oldpips = p;
					break;
				}
			}
			deleteTimeFlowVcard(oldpips);
		}
	}
	
	/**
	 * 获取infoSnippet
	 * @param infoId
	 * @return
	 */
	private InfoSnippet getInfoSnippet(String infoId){
		InfoSnippet info = null;
		try {
			// Asks the explorer service for the snippet by isid, with loadunstruc false. Any
			// exception is logged and results in null.
			JSONObject Info = new JSONObject();
			Info.put("isid", infoId);
			Info.put("tpid","");
			Info.put("loadunstruc", false);
			info = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return info;
	}
	
	/**
	 * 处理PIPSObject电子名片数据
	 * @param insertFlag
	 * @param info
	 * @param oldpips
	 * @param enableEventType
	 * @return
	 */
	private PIPSObject handlePIPSObject(boolean insertFlag,InfoSnippet info,PIPSObject oldpips,String enableEventType){
		PIPSObject pipsObject = null;
		if(info != null){
			if(insertFlag){
				// A new PIPS object is built from the snippet's tpid and id, with the event type
				// parsed as its type. Otherwise the stored object is updated in place.
				pipsObject = new PIPSObject(info.getTpid(), info.getId(), Integer.parseInt(enableEventType));
			}else{
				pipsObject = oldpips;
			}
			if(pipsObject != null){
				MainStruct ms = info.getMainstruct();
				pipsObject.setLocaltitle(info.getLocaltitle());
				// The main struct is dereferenced without a null check; the sole caller reaches
				// here only after reading a birthday from it.
				if(ms.containsKey("infocat"))
					pipsObject.setInfocat((String) ms.get("infocat"));
				if(ms.containsKey("destpersonname"))
					pipsObject.setDestpersonname((String) ms.get("destpersonname"));
				if(ms.containsKey("labeladdress"))
					pipsObject.setLabeladdress((String) ms.get("labeladdress"));
				
				if(enableEventType.equals("3")){
					if(ms.containsKey("procstarttime"))
						pipsObject.setStarttime((Date)ms.get("procstarttime"));
					if(ms.containsKey("procendtime"))
						pipsObject.setEndtime((Date) ms.get("procendtime"));
				}else if(enableEventType.equals("1")){
					// For type 1, birthday is read after commemortime, so birthday wins when both
					// are present.
					if(ms.containsKey("commemortime"))
						pipsObject.setStarttime((Date) ms.get("commemortime"));
					if(ms.containsKey("birthday"))
						pipsObject.setStarttime((Date)ms.get("birthday"));
				}else if(enableEventType.equals("2")){
					if(ms.containsKey("effecttime"))
						pipsObject.setStarttime((Date) ms.get("effecttime"));
					if(ms.containsKey("expiretime"))
						pipsObject.setEndtime((Date) ms.get("expiretime"));
				}
				if(info.getSource() != null){
					InfoSource infoSource = info.getSource();
					pipsObject.setInfoSource(infoSource);
					int srcType = infoSource.getSrcType();
					String srcChannel = infoSource.getSrcChannel();
					// Source mapping: srcType 3 gives "1". srcType 2 keeps an existing source,
					// otherwise uses the cached source for srcId, or "0" when none is cached. Any
					// other type gives "1" for channel OriChannel and "0" otherwise.
					if (srcType == 3) {// srcType=3:手动
						pipsObject.setSource("1");
					} else if (srcType == 2) {// 绑定信息源
						String localSource = pipsObject.getSource();
						if (localSource == null || localSource.isEmpty()) {
							String source = (String) DataSyncCache.getSourceCache().get(infoSource.getSrcId());
							if (source == null || source.isEmpty()) {								
								source = "0";
							}
							pipsObject.setSource(source);
						}
					}else if(srcChannel!=null && srcChannel.equals("OriChannel")){
						pipsObject.setSource("1");
					}else{
						pipsObject.setSource("0");
					}
				}else{
					// Without a snippet source an empty InfoSource is attached, so the srcData
					// writes below always have a target.
					pipsObject.setInfoSource(new InfoSource());
				}
		
				// 设置提醒提前天数和顺延天数
				if (ms.containsKey("beforetimelen"))
					pipsObject.setBeforetimelen((Integer) ms.get("beforetimelen"));
				if (ms.containsKey("aftertimelen"))
					pipsObject.setAftertimelen((Integer) ms.get("aftertimelen"));
				//设置农历阳历标记
				if(pipsObject.getInfoSource().getSrcData()==null){
					pipsObject.getInfoSource().setSrcData(new HashMap<>());
				}
				// A missing calendartype is stored as "0". The update path treats only "1" as
				// lunar.
				if(ms.get("calendartype") != null){
					pipsObject.getInfoSource().getSrcData().put("calendartype", ms.get("calendartype"));
				}else{
					pipsObject.getInfoSource().getSrcData().put("calendartype", "0");
				}
				
				//设置周期性循环定时器属性
				if(ms.containsKey("cycle_type")){
					if(pipsObject.getInfoSource().getSrcData()==null){
						pipsObject.getInfoSource().setSrcData(new HashMap<>());
					}
					String cycle_type = (String) ms.get("cycle_type");
					// Cycle settings are copied under renamed keys only when cycle_type is not
					// blank. cycleendtime is always copied, while unit and frequency are copied
					// only when present.
					if(cycle_type!=null && !cycle_type.trim().isEmpty()){
						pipsObject.getInfoSource().getSrcData().put("cycletype", cycle_type);
						pipsObject.getInfoSource().getSrcData().put("cycleendtime", ms.get("cycle_endtime"));
						if(ms.containsKey("cycle_unit")){
							pipsObject.getInfoSource().getSrcData().put("cycleunit", ms.get("cycle_unit"));
						}
						if(ms.containsKey("cycle_frequency")){
							pipsObject.getInfoSource().getSrcData().put("cyclefrequency", ms.get("cycle_frequency"));
						}
					}
				}
				
				// Type 3 never gets a timer. Type 2 gets one only if it has an expiry time and
				// checkCanPush is false. Type 1 always gets one.
				if (enableEventType.equals("3")) {
					pipsObject.setTimerFlag(false);
				} else if (enableEventType.equals("2")) {
					Date expiretime = pipsObject.getEndtime();
					if(expiretime == null){
						pipsObject.setTimerFlag(false);
					}else{
						if (TimeFlowBusUtil.checkCanPush(pipsObject)) {
							pipsObject.setTimerFlag(false);
						} else {
							pipsObject.setTimerFlag(true);
						}
					}
				} else if (enableEventType.equals("1")) {
					pipsObject.setTimerFlag(true);
				}
			}				
		}
		return pipsObject;
	}
}
