/*
 * Runs one-off data migrations chosen by an upgrade id string. handleData compares the id with
 * each known id and runs the matching handler. An id that matches nothing does nothing. Each
 * handler reads timeline cards, PIPS objects, notify records or cycle records through the shared
 * static proxy, changes them and writes them back. Where a change moves card times, the dependent
 * notify or cycle records are rebuilt through TimeFlowEnableConsumer. An exception inside a
 * handler is logged by handleData and stops that handler, and writes already made are kept.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.database.TimeFlowEnableConsumer;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @ClassName: OldDataHandler 
 * @Description: 处理老数据
 */
public class OldDataHandler {

	protected static Logger log = OriLog.getLogger(OldDataHandler.class);
	private static OldDataHandler instance;
	
	/**
	 * Static, and set only on the first getInstance call, so every handler depends on getInstance
	 * having run.
	 */
	private static TimeFlowDBProxy proxy;

	private OldDataHandler() {
	}

	public synchronized static OldDataHandler getInstance() {
		if (instance == null) {
			instance = new OldDataHandler();
			proxy = TimeFlowDBProxy.getInstance();
		}
		return instance;
	}

	/**
	 * 要处理的数据
	 * 
	 * @param handlerId
	 */
	public void handleData(String handlerId) {
		// Without an id no migration can be selected, so the method returns at once.
		if (handlerId == null || handlerId.isEmpty()) {
			return;
		}
		
		try {
			// The ids are compared exactly, and since they are all distinct at most one handler
			// runs per call.
			if(handlerId.equals("2.0.090_Release_20170715")){
				this.handleData20170715();
			}
			
			if(handlerId.equals("2.2.092_Release_20181207_patch")){//特殊处理
				this.handleData20181207_patch();
			}
			
			if (handlerId.equals("2.2.092_Release_20190102_patch")){//特殊处理
				this.handleData20190102_patch();
			}
			
			if (handlerId.equals("2.2.13")) {//特殊处理
				this.handleData20190122();
			}
			
			if (handlerId.equals("2.2.15.002")){//特殊处理
				this.handleData20190415();
			}
			if(handlerId.equals("2.3.0")){
				this.handleData20190621();
			}
			
			if(handlerId.equals("2.3.1")){
				this.handleData20190720();
			}

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
	
	private void handleData20190720() {
		//查询类型为1的PIPS
		List<PIPSObject> list  = proxy.getPIPSObjectsByType(1);
		if(list == null)
			return;
		
		for (PIPSObject pips : list) {
			// Only PIPS whose infocat passes isContainBirthday get birthday reminders.
			if(pips == null || !TimeFlowEnableConsumer.isContainBirthday(pips.getInfocat())){
				continue;
			}
			
			List<TimeFlowIS> timecards = proxy.getTimeFlowISByISID(pips.getISID());
			if(timecards == null || timecards.isEmpty()){
				continue;
			}
			
			for (TimeFlowIS card : timecards) {
				// A card gets a reminder only if its type equals the PIPS type.
				if(card.getType() != pips.getType())
					continue;
				
				//创建和保存生日提醒
				NotifyRecord record = TimeFlowEnableConsumer.createBirthDayNotifyRecord(card, pips);
				TimeFlowEnableConsumer.saveNotifyRecordObject(1, record);
			}
		}
	}
	
	/**
	 * 2.3.0，批量修改以前的循环PIPS
	 */
	private void handleData20190621() {
		List<PIPSObject> pipsList = proxy.getAllPIPSObject();
		for (PIPSObject pips : pipsList) {
			if (pips.getInfoSource() == null || pips.getInfoSource().getSrcData() == null){
				continue;
			}
			Map srcDataMap = pips.getInfoSource().getSrcData();
			// A cycletype of "11" or "112" matches the check below, but "1" does not. A matching
			// entry loses its unit, frequency and end time and becomes a plain "1" cycle.
			if(srcDataMap.get("cycletype") != null){
				String cycletype = (String) srcDataMap.get("cycletype");
				if(cycletype.startsWith("11")){
					srcDataMap.remove("cycleunit");
					srcDataMap.remove("cyclefrequency");
					srcDataMap.remove("cycleendtime");
					srcDataMap.put("cycletype", "1");
					// The PIPS is saved before its cycle records are deleted, so each of its
					// CycleRecord rows is removed after the type change.
					proxy.updatePIPSObject(pips);
					List<CycleRecord> records = proxy.getCycleRecordByISID(pips.getISID());
					if(records != null && !records.isEmpty()){
						for (CycleRecord record : records) {
							TimeFlowDBProxy.delCycleRecordObject(record.getID());
						}
					}
				}
			}
		}
	}

	private void handleData20170715() {
		List<TimeFlowIS> lists = proxy.getAllTimeFlowIS();
		if (lists == null || lists.isEmpty())
			return;

		for (int i = 0; i < lists.size(); i++) {
			TimeFlowIS tfis = lists.get(i);

			String infocat = tfis.getInfocat();
			// For each matching card the reminder window ends at the card's start and begins 10080
			// minutes earlier. For a start at minute T the window is [T-10080, T], not yet
			// notified, type 0.
			if (infocat.contains("[2003]")) {
				NotifyRecord notifyRecord = new NotifyRecord();
				int timelen = 10080;//7天倒序距离（分钟为单位）
				Date stime = tfis.getSTARTTIME();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(stime);
				notifyRecord.setEtime(tfis.getSTARTTIME());
				calendar.add(Calendar.MINUTE, timelen * (-1));
				notifyRecord.setStime(calendar.getTime());
				notifyRecord.setISID(tfis.getISID());
				notifyRecord.setNotified(false);
				notifyRecord.setType(0);
				proxy.addNotifyRecord(notifyRecord);
			}
		}
	}

	/**
	 * @Description: 把type为3的卡片全部设为主卡片
	 */
	private void handleData20181207_patch() {
		StringBuilder sql = new StringBuilder();
		sql.append("update ").append("timeflow_timecard")
				.append(" set ismaincard = 1 where type = 3");
		// Plain SQL with no parameters. Every type 3 row in timeflow_timecard is marked as a main
		// card.
		proxy.executeSQL(sql.toString());
	}
	
	/** 
	* @Title: handleData20190102_patch 
	* @Description: 修复月末日期的周期卡片及其提醒记录
	*/
	private void handleData20190102_patch(){
		List<PIPSObject> pipsList = proxy.getAllPIPSObject();
		// A single Calendar is reused across the loop, and each pass resets it with setTime.
		Calendar calendar = Calendar.getInstance();
		if(pipsList == null || pipsList.isEmpty()){
			return;
		}
		for (int i = 0; i < pipsList.size(); i++) {
			PIPSObject pips = pipsList.get(i);
			String infocat = pips.getInfocat();
			String calendartype = null;
			if(pips.getInfoSource() != null && pips.getInfoSource().getSrcData()!= null
					&& pips.getInfoSource().getSrcData().get("calendartype") != null){
				calendartype = (String) pips.getInfoSource().getSrcData().get("calendartype");
			}
			
			calendar.setTime(pips.getStarttime());
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so month 1 with day 29 selects PIPS that start on 29
			// February. A calendartype of "1" is skipped.
			if(infocat != null && (infocat.contains("2003") || infocat.contains("2002") || infocat.contains("2011"))
			&& month == 1 && day == 29 && (calendartype==null || !calendartype.trim().equals("1"))){//只选择在2月29号的周期对象
				
				//修复卡片本身
				this.correctCycleViceCard(pips,pips.getStarttime(),infocat);
				
				//修复对应的NotifyRecord
				this.correctCycleNotifyRecord(pips,8,pips.getBeforetimelen(),"2003");
				
			}else if(infocat != null && infocat.contains("2005")){
				String cycletype = null;
				if(pips.getInfoSource() != null && pips.getInfoSource().getSrcData()!= null
						&& pips.getInfoSource().getSrcData().containsKey("cycletype")){
					cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
					if(cycletype != null && (cycletype.trim().equals("5") || cycletype.trim().equals("6")
							|| cycletype.trim().equals("7") || cycletype.trim().equals("8"))){
						// Cycle type 8 is corrected only for starts on 29 February. Types 5, 6 and
						// 7 are corrected for starts on the 29th, 30th or 31st of any month.
						if(cycletype.trim().equals("8")){
							//2月29号
							if(month == 1 && day == 29){
								this.correctCycleViceCard(pips,pips.getStarttime(),infocat);
								this.correctCycleNotifyRecord(pips,new Integer(cycletype),pips.getBeforetimelen(),"2005");
							}
						}else{
							if(day == 29 || day == 30 || day == 31){
								this.correctCycleViceCard(pips,pips.getStarttime(),infocat);
								this.correctCycleNotifyRecord(pips,new Integer(cycletype),pips.getBeforetimelen(),"2005");
							}
						}
					}
				}
			}
		}
	}
	
	/** 
	* @Title: correctCycleViceCard 
	* @Description: 修复周期成员本身
	* @param startTime void    返回类型 
	 */
	private void correctCycleViceCard(PIPSObject pips,Date startTime,String type) {
		// The month and day are taken from the PIPS start. These are the target values that each
		// card is moved back to.
		List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(pips.getISID());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if(type !=null && (type.contains("2003") || type.contains("2002") || type.contains("2011"))){
			for (int i = 0 ; i < tfisList.size() ; i++) {
				TimeFlowIS is = tfisList.get(i);
				Date start = is.getSTARTTIME();
				calendar.setTime(start);
				// The day is set to 1 before the month changes so that a day like the 31st cannot
				// roll into the next month. The day is then clamped. For a PIPS start of 29 Feb, a
				// card in a non-leap year goes to Feb 28.
				calendar.set(Calendar.DAY_OF_MONTH, 1);//每次月初开始
				calendar.set(Calendar.MONTH, month);
			    int max = calendar.getActualMaximum(Calendar.DATE);
			    calendar.set(Calendar.DATE,max<day?max:day);
			    
			    is.setSTARTTIME(calendar.getTime());
			    proxy.updateTimeFlowIS(is, false);
			}
		}else if(type !=null && type.trim().contains("2005")){
			// Taken from the first card only, this duration becomes the new end-minus-start of
			// every corrected card.
			long timeGap = 0;
			for (int i = 0 ; i < tfisList.size() ; i++) {
				TimeFlowIS is = tfisList.get(i);
				if(timeGap == 0){
					timeGap = is.getENDTIME().getTime()-is.getSTARTTIME().getTime();
				}
				
				Date start = is.getSTARTTIME();
				calendar.setTime(start);
				int tmp_day = calendar.get(Calendar.DAY_OF_MONTH);
				// Cards on a different day are moved back one month and clamped. With a PIPS day
				// of 31, a card on 3 March goes to 28 February, or to the 29th in a leap year.
				if(tmp_day != day){
					calendar.add(Calendar.MONTH, -1);
					int max = calendar.getActualMaximum(Calendar.DATE);
					calendar.set(Calendar.DATE,max<day?max:day);
				    
				    is.setSTARTTIME(calendar.getTime());
				    is.setENDTIME(new Date(calendar.getTimeInMillis()+timeGap));
				    proxy.updateTimeFlowIS(is, false);
				}
			}
		}
	}

	/** 
	* @Title: correctCycleNotifyRecord 
	* @Description: 卡片的修复会影响到提醒对象里面对应卡片的时间，所以要把之前的提醒记录清理掉重新创建
	* void    返回类型 
	*/
	private void correctCycleNotifyRecord(PIPSObject pips,int cycletype,Integer beforetimelen,String type) {
		// Every reminder of the PIPS is deleted first, because corrected cards make the old
		// reminder times stale. They are then rebuilt from the reloaded cards.
		proxy.removeNotifyRecordByISID(pips.getISID());
		List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(pips.getISID());
		if(type !=null && (type.contains("2003") || type.contains("2002") || type.contains("2011"))){
			for(TimeFlowIS is :tfisList){
				NotifyRecord record = null;
				// A null or -1 lead time creates no reminder, so that card is left with none after
				// the removal above.
				if(null != beforetimelen && beforetimelen != -1){
					int timelen = beforetimelen.intValue();
					record = TimeFlowEnableConsumer.createNotifyRecord(timelen, is, pips, true);
				}
				
				if(null != record){
					TimeFlowEnableConsumer.saveNotifyRecordObject(1, record);
				}
			}
		}else if(type !=null && type.trim().contains("2005")){
			for(TimeFlowIS is :tfisList){
				// The 2005 branch hands lead-time handling and the cycle type to
				// createAndSaveNotifyRecord.
				TimeFlowEnableConsumer.createAndSaveNotifyRecord(pips,is,beforetimelen,cycletype);
			}
		}
	}

	/**
	 * @Description: 为类型为3的循环PIPS补充CycleRecord，用来表征最后的一个日历卡片
	 */
	private void handleData20190122() {
		List<PIPSObject> pips = proxy.getPIPSObjectsByType(3);
		// All cycle records are loaded once and passed to addCycleRecord to detect PIPS that
		// already have one.
		List<CycleRecord> records  = proxy.getAllCycleRecord();
		if (pips == null || pips.isEmpty()){
			return;
		}
		for (PIPSObject pi : pips) {
			if (pi.getInfoSource() != null 
					&& pi.getInfoSource().getSrcData() != null) {
				String cycletype = (String) pi.getInfoSource().getSrcData().get("cycletype");
				// A missing, blank or "1" cycletype is skipped, so only repeating PIPS get a cycle
				// record.
				if (cycletype == null || cycletype.trim().isEmpty() || cycletype.trim().equals("1")) {
					continue;
				}
				//根据isid把循环卡片加入到cyclerecord对象中
				addCycleRecord(records,pi);
			}
		}
	}
	
	/** 
	* @Title: addCycleRecord 
	* @Description: 根据isid把循环卡片加入到cyclerecord对象中
	* @param pi void    返回类型 
	*/
	private void addCycleRecord(List<CycleRecord> records,PIPSObject pi) {
		// If any existing record has the same ISID, the PIPS is left alone.
		if(records != null && !records.isEmpty()){
			for(CycleRecord record:records){
				if(record.getISID().equals(pi.getISID())){
					return;
				}
			}
		}
		 List<TimeFlowIS> list = proxy.getTimeFlowISASCByID("isid", pi.getISID());
		 if(list == null || list.isEmpty()){
			 return;
		 }
		 TimeFlowIS mainCard = null;
		 for(TimeFlowIS card : list){
			 if(card.isIsMainCard()){
				 mainCard = card;
				 break;
			 }
		 }
		 // If no card is flagged as the main card, the first card of the ascending list is used.
		 if(mainCard == null){
			 mainCard = list.get(0);
		 }
		 
		 TimeFlowIS recentCard = list.get(list.size()-1);
		 // The count is the number of cards minus one, and the last card's start marks the newest
		 // card. With 5 cards this passes 4 and the fifth card's start.
		 CycleRecord cycleRecord = TimeFlowEnableConsumer.createCycleRecord(mainCard, (list.size()-1), recentCard.getSTARTTIME());
		 TimeFlowEnableConsumer.saveCycleRecordObject(cycleRecord);
	}
	
	/** 
	* @Title: handleData20190415 
	* @Description: 对isPastAnchor为true的循环PIPS，若其卡片中有isPastAnchor不为true的，按主卡片批量修复
	*	void    返回类型 
	*/
	private void handleData20190415() {
		List<PIPSObject> pipsList = proxy.getAllPIPSObject();
		List<PIPSObject> cyclePips = new ArrayList<PIPSObject>();
		for (PIPSObject pips : pipsList) {
			if (pips.getInfoSource() == null || pips.getInfoSource().getSrcData() == null){
				continue;
			}
			Map srcDataMap = pips.getInfoSource().getSrcData();
			
			// Only PIPS whose source data has isPastAnchor set to true are considered here.
			if(!srcDataMap.containsKey("isPastAnchor") || !(boolean)srcDataMap.get("isPastAnchor")){
				continue;
			}
			
			if(srcDataMap.containsKey("cycletype") && !(((String) srcDataMap.get("cycletype")).trim().equals("1"))){
				cyclePips.add(pips);
			}
				
		}
		
		List<TimeFlowIS> errMainCards = new ArrayList<TimeFlowIS>();
		for (PIPSObject pips : cyclePips) {
			List<TimeFlowIS> tfis = proxy.getTimeFlowISASCByID("isid", pips.getISID());
			if(tfis == null || tfis.isEmpty()){
				continue;
			}
			
			boolean error=false;
			for(TimeFlowIS is : tfis){
				// One card that is not past the anchor is enough to queue the whole PIPS for
				// repair.
				if(!is.isPastAnchor()){//只要有一张卡片的ispastanchor不是true就需要修复
					error = true;
					break;
				}
			}
			if(!error){
				continue;
			}
			// The first card of the ascending list is taken as the main card, without checking its
			// isMainCard flag.
			errMainCards.add(tfis.get(0));//循环主卡片
		}
			
		for (TimeFlowIS mainCard : errMainCards) {
			// Each queued main card drives a batch update of the cards that belong to it.
			proxy.batchUpdateTimeFlowISByMainCard(mainCard);
		}
		
	}
}
