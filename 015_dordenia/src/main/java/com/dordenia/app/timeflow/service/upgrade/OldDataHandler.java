/*
 * Runs one-off migrations of stored data, chosen by a handler id passed to handleData. Each
 * migration reads rows through the shared TimeFlowDBProxy and writes fixes back: new notify
 * records, a direct SQL update, shifted card start times with rebuilt notify records, or missing
 * cycle records. getInstance must be called before handleData, because it is the only place the
 * static proxy is assigned. Any exception thrown by a migration is logged and swallowed, so a
 * failed step leaves earlier writes in place.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.database.TimeFlowEnableConsumer;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/***
 * 历史数据处理器
 */
public class OldDataHandler {

	protected static Logger log = OriLog.getLogger(OldDataHandler.class);

	private static OldDataHandler instance;
	/**
	 * Static and assigned together with instance inside getInstance; every migration below depends
	 * on it.
	 */
	private static TimeFlowDBProxy proxy;

	private OldDataHandler() {
	}

	public static synchronized OldDataHandler getInstance() {
		if (instance == null) {
			instance = new OldDataHandler();
			proxy = TimeFlowDBProxy.getInstance();
		}
		return instance;
	}

	/**
	 * A null or empty id does nothing; since the ids are compared with equals, at most one
	 * migration runs per call.
	 */
	public void handleData(String handlerId) {
		if (handlerId == null || handlerId.isEmpty()) {
			return;
		}
		try {
			if (handlerId.equals("2.0.090_Release_20170715")) {
				handleData20170715();
			}
			if (handlerId.equals("2.2.092_Release_20181207_patch")) {
				handleData20181207_patch();
			}
			if (handlerId.equals("2.2.092_Release_20190102_patch")) {
				handleData20190102_patch();
			}
			if (handlerId.equals("2.2.13")) {
				handleData20190122();
			}

		} catch (Exception ex) {
			// Logged only and not rethrown, so the caller cannot tell that a migration stopped
			// partway.
			log.error(OriLog.logStack(ex));
		}
	}

	/*** 处理2.0.090_Release_20170715的老数据 **/
	private void handleData20170715() {
		List<TimeFlowIS> lists = proxy.getAllTimeFlowIS();
		if (lists == null || lists.isEmpty()) {
			return;
		}
		for (int i = 0; i < lists.size(); i++) {
			TimeFlowIS tfis = lists.get(i);
			String infocat = tfis.getInfocat();
			// Only items whose infocat contains the bracketed code get a record; the others are
			// skipped.
			if (infocat.contains("[2003]")) {
				NotifyRecord notifyRecord = new NotifyRecord();
				// 7 * 24 * 60 = 10080 minutes, so the record covers the seven days that end at the
				// item's start time.
				int timelen = 7 * 24 * 60;
				Date stime = tfis.getSTARTTIME();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(stime);
				notifyRecord.setEtime(tfis.getSTARTTIME());
				calendar.add(Calendar.MINUTE, timelen * -1);
				notifyRecord.setStime(calendar.getTime());
				notifyRecord.setISID(tfis.getISID());
				notifyRecord.setNotified(false); // 未提醒
				notifyRecord.setType(0); // 时间段
				proxy.addNotifyRecord(notifyRecord);
			}
		}
	}

	/*** 处理2.2.092_Release_20181207_patch的老数据 **/
	private void handleData20181207_patch() {
		StringBuilder sql = new StringBuilder();
		// Changes every row of the table with type 3 in one statement; running it again gives the
		// same result.
		sql.append("update ").append("timeflow_timecard").append(" set ismaincard = 1 where type = 3");
		proxy.executeSQL(sql.toString());
	}

	/*** 处理2.2.092_Release_20190102_patch的老数据 **/
	private void handleData20190102_patch() {
		List<PIPSObject> pipsList = proxy.getAllPIPSObject();
		// One Calendar is reused for each object; setTime overwrites it on each pass.
		Calendar calendar = Calendar.getInstance();
		if (pipsList == null || pipsList.isEmpty()) {
			return;
		}
		for (int i = 0; i < pipsList.size(); i++) {
			PIPSObject pips = pipsList.get(i);
			String infocat = pips.getInfocat();
			String calendartype = null;
			if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null
					&& pips.getInfoSource().getSrcData().get("calendartype") != null) {
				calendartype = (String) pips.getInfoSource().getSrcData().get("calendartype");
			}
			calendar.setTime(pips.getStarttime());
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, so the checks month == 1 and day == 29 below select a
			// start on the 29th of February.
			int month = calendar.get(Calendar.MONTH);
			// A calendartype of "1" excludes the object; a missing or null calendartype lets it
			// through.
			if (infocat != null && (infocat.contains("2003") || infocat.contains("2002") || infocat.contains("2011"))
					&& month == 1 && day == 29 && (calendartype == null || !calendartype.trim().equals("1"))) {
				correctCycleViceCard(pips.getISID(), pips.getStarttime(), infocat);
				correctCycleNotifyRecord(pips.getISID(), 8, pips.getBeforetimelen(), "2003");
			} else if (infocat != null && infocat.contains("2005")) {
				String cycletype = null;
				if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null
						&& pips.getInfoSource().getSrcData().containsKey("cycletype")) {
					cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
					if (cycletype != null && (cycletype.trim().equals("5") || cycletype.trim().equals("6")
							|| cycletype.trim().equals("7") || cycletype.trim().equals("8"))) {
						if (cycletype.trim().equals("8")) {
							if (month == 1 && day == 29) {
								correctCycleViceCard(pips.getISID(), pips.getStarttime(), infocat);
								correctCycleNotifyRecord(pips.getISID(), new Integer(cycletype), pips.getBeforetimelen(),
										"2005");
							}
						} else {
							if (day == 29 || day == 30 || day == 31) {
								correctCycleViceCard(pips.getISID(), pips.getStarttime(), infocat);
								correctCycleNotifyRecord(pips.getISID(), new Integer(cycletype), pips.getBeforetimelen(),
										"2005");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rewrites the start times of every card that shares the isid, using the month and day of
	 * startTime as the target. The type string picks the rule, and a type that matches neither
	 * branch changes nothing.
	 */
	private void correctCycleViceCard(String isid, Date startTime, String type) {
		List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(isid);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (type != null && (type.contains("2003") || type.contains("2002") || type.contains("2011"))) {
			for (int i = 0; i < tfisList.size(); i++) {
				TimeFlowIS is = tfisList.get(i);
				Date start = is.getSTARTTIME();
				calendar.setTime(start);
				// Setting the day to 1 before the month keeps an out-of-range day from rolling
				// into the next month when the month is changed.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, month);
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The day is clamped to the month's length; for example, a target day of 29 in a
				// 28-day month becomes 28.
				calendar.set(Calendar.DAY_OF_MONTH, max < day ? max : day);
				is.setSTARTTIME(calendar.getTime());
				proxy.updateTimeFlowIS(is,false);
			}
		} else if (type != null && type.trim().contains("2005")) {
			// The duration is taken from the first card only and reused for every card, so each
			// moved end stays the same length of time after its new start.
			long timeGap = 0;
			for (int i = 0; i < tfisList.size(); i++) {
				TimeFlowIS is = tfisList.get(i);
				if (timeGap == 0) {
					timeGap = is.getENDTIME().getTime() - is.getSTARTTIME().getTime();
				}
				Date start = is.getSTARTTIME();
				calendar.setTime(start);
				int tmp_day = calendar.get(Calendar.DAY_OF_MONTH);
				// Cards already on the target day are left unchanged; the others go back one month
				// and have their day clamped to that month's length.
				if (tmp_day != day) {
					calendar.add(Calendar.MONTH, -1);
					int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					calendar.set(Calendar.DAY_OF_MONTH, max < day ? max : day);
					is.setSTARTTIME(calendar.getTime());
					is.setENDTIME(new Date(calendar.getTimeInMillis() + timeGap));
					proxy.updateTimeFlowIS(is,false);
				}
			}
		}

	}

	/**
	 * Deletes every notify record for the isid first, then rebuilds them from the cards that are
	 * stored now, so it must run after correctCycleViceCard has moved them.
	 */
	private void correctCycleNotifyRecord(String isid, int cycletype, Integer beforetimelen, String type) {
		proxy.removeNotifyRecordByISID(isid);
		List<TimeFlowIS> tfisList = proxy.getTimeFlowISByISID(isid);
		if (type != null && (type.contains("2003") || type.contains("2002") || type.contains("2011"))) {
			for (TimeFlowIS is : tfisList) {
				NotifyRecord record = null;
				// A null or -1 beforetimelen yields no record, so for these categories the deleted
				// records are not replaced.
				if (beforetimelen != null && beforetimelen.intValue() != -1) {
					int timelen = beforetimelen.intValue();
					record = TimeFlowEnableConsumer.createNotifyRecord(timelen, is, true);
				}
				if (null != record) {
					TimeFlowEnableConsumer.saveNotifyRecordObject(1, record);
				}
			}
		} else if (type != null && type.trim().contains("2005")) {
			for (TimeFlowIS is : tfisList) {
				// Unlike the branch above, beforetimelen and cycletype are handed on unchecked.
				TimeFlowEnableConsumer.createAndSaveNotifyRecord(is, beforetimelen, cycletype);
			}
		}
	}


	private void handleData20190122() {
		List<PIPSObject> pips = proxy.getPIPSObjectsByType(3);
		// The existing cycle records are read once, before the loop, and are not refreshed as new
		// records are saved.
		List<CycleRecord> records = proxy.getAllCycleRecord();
		if (pips == null || pips.isEmpty()) {
			return;
		}
		for (PIPSObject pi : pips) {
			if (pi.getInfoSource() == null || pi.getInfoSource().getSrcData() == null) {
				continue;
			}
			String cycletype = (String)  pi.getInfoSource().getSrcData().get("cycletype");
			// Only a non-blank cycletype other than "1" gets a cycle record.
			if (cycletype != null && !cycletype.trim().isEmpty() && !cycletype.trim().equals("1")) {
				addCycleRecord(records, pi);
			}
		}
	}

	private void addCycleRecord(List<CycleRecord> records, PIPSObject pi) {
		// If a record with the same ISID already exists, nothing is added.
		if (records != null && !records.isEmpty()) {
			for (CycleRecord record : records) {
				if (record.getISID().equals(pi.getISID())) {
					return;
				}
			}
		}
		List<TimeFlowIS> list = proxy.getTimeFlowISASCByID("isid", pi.getISID());
		if (list == null || list.isEmpty()) {
			return;
		}
		TimeFlowIS mainCard = null;
		// The main card is the first card flagged as main, or the first card in the list when none
		// is flagged.
		for (TimeFlowIS card : list) {
			if (card.isIsMainCard()) {
				mainCard = card;
				break;
			}
		}
		if (mainCard == null) {
			mainCard = list.get(0);
		}
		// The last card in the list supplies the recent start time, and the count passed is the
		// number of cards after the first; for example, 4 cards give 3.
		TimeFlowIS recentCard = list.get(list.size() - 1);
		CycleRecord cycleRecord = TimeFlowEnableConsumer.createCycleRecord(mainCard, list.size() - 1,
				recentCard.getSTARTTIME());
		TimeFlowEnableConsumer.saveCycleRecordObject(cycleRecord);
	}
}
