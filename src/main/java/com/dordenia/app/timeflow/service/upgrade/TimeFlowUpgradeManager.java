/*
 * Runs one-time migrations of the time flow data, chosen by the version id passed to handleData on
 * a lazily created singleton. Each migration works in one of two ways: through
 * TimeFlowObjectManager and DBAccess on entity objects, or on raw JSON rows with SQL through
 * SQLStorageFactory. Several migrations load whole tables, delete derived rows and rebuild them
 * from pips objects and cards. The derived rows include notify records, cycle records and the
 * timecard table itself, so the steps inside a migration depend on running in the order written.
 * Errors are logged rather than thrown: handleData catches whatever a migration lets escape, and
 * several raw-SQL steps also catch their own.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 迭代升级数据处理类
 */
public class TimeFlowUpgradeManager {
	private Logger logger = OriLog.getLogger(TimeFlowUpgradeManager.class);

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private TimeFlowUpgradeManager() {

	}

	/**
	 * Created on the first getInstance call and reused afterwards. Apart from the logger, the
	 * class keeps no other state, so every migration works only on what it loads from the store.
	 */
	private static TimeFlowUpgradeManager instance = null;

	/**
	 * Synchronized so two threads making the first call cannot each create an instance.
	 */
	public static synchronized TimeFlowUpgradeManager getInstance() {
		if (instance == null) {
			instance = new TimeFlowUpgradeManager();
		}
		return instance;
	}

	/**
	 * 根据版本标识执行对应的旧数据处理，用户无需参与，专注于数据处理。
	 *
	 * @param handlerId
	 */
	public void handleData(String handlerId) {

		// A null or empty id returns at once without touching the store.
		if (handlerId == null || handlerId.isEmpty()) {
			return;
		}
		// Whatever a migration throws is logged here with its stack, and handleData returns
		// normally, so the caller gets no signal that a migration failed or stopped partway.
		try {
			// Each id is compared with equals in its own if, not in an else chain. Since no two of
			// the strings are equal, one call runs at most one migration, and an unknown id runs
			// none.
			if (handlerId.equals("2.2.092_Release_20181207_patch")) {
				handleData20181207_patch();
			}

			if (handlerId.equals("2.2.092_Release_20190102_patch")) {
				handleData20190102_patch();
			}

			if (handlerId.equals("2.2.13")) {
				handleData20190122();
			}

			if (handlerId.equals("2.2.15.002")) {
				handleData20190415();
			}

			if(handlerId.equals("2.3.0")){
				handleData20190621();
			}

			if(handlerId.equals("2.3.2")){
				handleData20190906();
			}

			if(handlerId.equals("2.3.4")){
				handleData20191023();
			}

			if(handlerId.equals("2.3.6")){
				handleData20191219();
			}
			if (handlerId.equals("3.0.6")) {
				handleData20201130();
			}
			if (handlerId.equals("3.0.10")) {
				handleData20210312();
			}
			// This id is matched but runs nothing.
			if (handlerId.equals("3.1.0")) {
			}

			if (handlerId.equals("3.1.2")) {
				handleData20211027();
			}
			if(handlerId.equals("4.0.0")){
				// The 4.0.0 and 4.0.3 migrations live in their own classes. A new instance is made
				// for each call, and its handleDataUpgrade does the work.
				DataUpgrade4_0_0 dataUpgrade = new DataUpgrade4_0_0();
				dataUpgrade.handleDataUpgrade();
			}

			if(handlerId.equals("4.0.3")){
				DataUpgrade4_0_3 dataUpgrade = new DataUpgrade4_0_3();
				dataUpgrade.handleDataUpgrade();
			}

			if(handlerId.equals("4.0.4")){
				// 4.0.4 版本 对之前版本的数据进行处理，如颜色、保险卡片结束时间等
				handleData20240430();
			}

			if (handlerId.equals("4.0.6")) {
				// 4.0.6 版本 对之前版本的数据进行处理，如补全周期待办的周期记录，去掉生日、名片的来源标识
				handleData20240709();
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
	}

	/**
	 * Sets ismaincard to 1 on every type 3 row of timeflow.timecard in one statement, with no
	 * per-row checks.
	 */
	private void handleData20181207_patch() {
		StringBuilder sql = new StringBuilder();
		sql.append("update ").append("timeflow.timecard").append(" set ismaincard = 1 where type = 3");
		DBAccess.getInstance().excuteSQL(sql.toString());
	}

	private void handleData20181207_patch_Ex() {
		String updateSql = "update " + "timeflow.timecard" + "  set ismaincard = 1 where type = 3";
		DBAccess.getInstance().excuteSQL(updateSql);
	}


	/**
	 * Walks every pips object and picks those whose cycle schedule may have drifted because they
	 * start on a day some months lack. Each one is passed to correctCycleViceCard with the pips
	 * start time and category.
	 */
	private void handleData20190102_patch() {
		List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
		// One Calendar is reused; setTime on each pass replaces the previous pips date before day
		// and month are read.
		Calendar calendar = Calendar.getInstance();
		if (pipsList != null && !pipsList.isEmpty()) {
			for (int i = 0; i < pipsList.size(); i++) {
				PIPSObject pips = pipsList.get(i);
				String infocat = pips.getInfocat();
				// calendartype comes from the info source map, and a trimmed value of "1" excludes
				// the card from the February 29 correction.
				String calendartype = (String) pips.getInfoSourceMap().get("calendartype");
				calendar.setTime(pips.getStarttime());
				int day = calendar.get(Calendar.DATE);
				// MONTH is zero-based, so the checks below use Calendar.FEBRUARY rather than a
				// literal month number.
				int month = calendar.get(Calendar.MONTH);
				// 起始日期为2月29日的卡片修正周期排期
				if (infocat != null && (infocat.contains("2003")
						|| infocat.contains("2002") || infocat.contains("2011"))
						&& month == Calendar.FEBRUARY && day == 29
						&& (calendartype == null || !calendartype.trim().equals("1"))) {
					// The conditions are tried in order. An infocat holding both 2002 and 2005
					// reaches the 2005 branch only when the whole first condition is false, for
					// example with a start of March 30.
					correctCycleViceCard(pips, pips.getStarttime(), infocat);
				} else if (infocat != null && infocat.contains("2005")) {
					String cycletype = (String) pips.getInfoSourceMap().get("cycletype");
					// cycletype is trimmed before each comparison, so " 5" matches. Values outside
					// 5 to 8 leave the card unchanged.
					if (cycletype != null && (cycletype.trim().equals("5")
							|| cycletype.trim().equals("6")
							|| cycletype.trim().equals("7")
							|| cycletype.trim().equals("8"))) {
						// Cycletype 8 is corrected only for a February 29 start. Cycletypes 5, 6
						// and 7 are corrected for any start on the 29th, 30th or 31st.
						if (cycletype.trim().equals("8")) {
							if (month == Calendar.FEBRUARY && day == 29) {
								correctCycleViceCard(pips, pips.getStarttime(), infocat);
							}
						} else {
							if (day == 29 || day == 30 || day == 31) {
								correctCycleViceCard(pips, pips.getStarttime(), infocat);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 修正卡片
	 *
	 * @param pips
	 * @param startTime
	 * @param type      信息类别
	 */
	private void correctCycleViceCard(PIPSObject pips, Date startTime, String type) {
		// Loads every card that shares the pips isid. month and day below come from the original
		// start, and each rewritten card is saved back by its own id.
		List<TimeFlowIS> tfisList = TimeFlowObjectManager.getInstance()
				.getTimeFlowISByCondition("isid = '" + pips.getIsid() + "'");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Cards in this branch keep their own year and month but get the original start day back.
		// Cards in the 2005 branch instead step back one month when their day has drifted away
		// from the original day.
		if (type != null && (type.contains("2003")
				|| type.contains("2002") || type.contains("2011"))) {
			for (int i = 0; i < tfisList.size(); i++) {
				TimeFlowIS is = tfisList.get(i);
				Date start = is.getStarttime();
				calendar.setTime(start);
				// 日期修正为原始日，超出当月天数时取月末

				calendar.set(Calendar.DATE, 1);
				// The day was set to 1 before the month changes, so the change cannot overflow
				// into the next month. For an original start of February 29 and a card on
				// 2021-03-15, the steps are Feb 1 2021, maximum 28, result 2021-02-28.
				calendar.set(Calendar.MONTH, month);
				int max = calendar.getActualMaximum(Calendar.DATE);
				calendar.set(Calendar.DATE, max < day ? max : day);

				is.setStarttime(calendar.getTime());
				// Only the start time changes in this branch; the end time is kept as loaded.
				JSONObject data = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(is);
				DBAccess.getInstance().updateEntity(TimeFlowIS.class, data, "id = '" + is.getId() + "'");
			}
		} else if (type != null && type.trim().contains("2005")) {
			long timeGap = 0;
			for (int i = 0; i < tfisList.size(); i++) {
				TimeFlowIS is = tfisList.get(i);
				// The duration comes from the first card with a non-zero gap and is reused for
				// every corrected card, so corrected cards keep that card's length and not their
				// own.
				if (timeGap == 0) {
					// Every card read before a non-zero gap is found needs non-null start and end
					// times.
					timeGap = is.getEndtime().getTime() - is.getStarttime().getTime();
				}
				Date start = is.getStarttime();
				calendar.setTime(start);
				// tmp_day is compared with the original day number, and a card that falls on that
				// same day number counts as correctly placed.
				int tmp_day = calendar.get(Calendar.DATE);
				// Cards already on the original day are left as they are, along with their end
				// time.
				if (tmp_day == day) {
					continue;
				}
				// A drifted card is assumed to sit one month past its intended month. For example,
				// an original day of 31 with a card on March 3 goes back to February 3, and the
				// day is then clamped to February's last day.
				calendar.add(Calendar.MONTH, -1);

				// 日期修正为原始日，超出当月天数时取月末

				int max = calendar.getActualMaximum(Calendar.DATE);
				calendar.set(Calendar.DATE, max < day ? max : day);
				is.setStarttime(calendar.getTime());
				// The end is rebuilt from the new start plus the shared gap. With a one-hour gap,
				// a start moved to Feb 28 09:00 ends at 10:00.
				is.setEndtime(new Date(calendar.getTimeInMillis() + timeGap));

				JSONObject data = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(is);
				DBAccess.getInstance().updateEntity(TimeFlowIS.class, data, "id = '" + is.getId() + "'");
			}
		}

	}

	// 处理有周期但缺少周期记录的卡片
	private void handleData20190122() {
		// Both lists are loaded once. addCycleRecord checks each type 3 pips against the same
		// records list, and records saved during this run are not added to that list.
		List<PIPSObject> pips = TimeFlowObjectManager.getInstance()
				.getPIPSObjectByCondition("type = 3");

		// 获取所有周期记录
		List<CycleRecord> records = TimeFlowObjectManager.getInstance().getCycleRecordByCondition("1=1");
		if (pips != null && !pips.isEmpty()) {
			for (PIPSObject pi : pips) {
				String cycletype = (String) pi.getInfoSourceMap().get("cycletype");
				if (cycletype == null || cycletype.trim().isEmpty()) {
					continue;
				}

				// A cycletype of "1" is treated as no cycle, so only pips with another non-blank
				// cycletype can get a record.
				if (!cycletype.trim().equals("1")) {
					// 有周期，没有周期记录则生成一个周期记录。
					addCycleRecord(records, pi);
				}
			}

		}
	}

	// 有周期，没有周期记录则生成一个周期记录。
	private void addCycleRecord(List<CycleRecord> records, PIPSObject pi) {

		// 是否已有周期记录
		if (records != null && !records.isEmpty()) {
			// Any existing record with the same isid ends the method. Each record's isid must be
			// non-null, because equals is called on it.
			for (CycleRecord record : records) {
				if (record.getIsid().equals(pi.getIsid())) {
					return;
				}
			}
		}

		// 获取所有同一个信息片段的时光飞轮卡片，如果不存在，跳过信息片段。
		List<TimeFlowIS> list = TimeFlowObjectManager.getInstance()
				.getTimeFlowISByCondition("isid = '" + pi.getIsid() + "' order by starttime");
		// The query orders cards by starttime, so the last element used below is the latest card.
		if (list == null || list.isEmpty()) {
			return;
		}

		// 找到主卡，
		TimeFlowIS mainCard = null;
		for (TimeFlowIS card : list) {
			if (card.isIsMainCard()) {
				mainCard = card;
				break;
			}
		}
		if (mainCard == null) {
			mainCard = list.get(0);
		}

		// 生成一个周期记录
		TimeFlowIS recentCard = list.get(list.size() - 1);
		// The record points at the latest card and uses its start as the recent time. count is the
		// card total minus one, so five cards give count 4.
		CycleRecord cycleRecord = TimeFlowObjectManager.getInstance().createCycleRecord(recentCard, null,
				list.size() - 1, recentCard.getStarttime());

		JSONObject jsonObj = OldDataConverter.transCycleRecord_No_pipsid_type_2019_9_9(cycleRecord);
		// The converted record is saved as a new row.
		DBAccess.getInstance().saveEntity(CycleRecord.class, jsonObj);
	}

	/*
	 * 处理周期卡片是过去锚点，但脏数据产生了错误主卡的问题
	 */
	private void handleData20190415() {
		// Collects the pips flagged isPastAnchor whose cycletype is set and not "1". For each of
		// them, if any card lacks the past-anchor flag, the earliest card by starttime is taken as
		// a wrong main card.
		List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
		List<PIPSObject> cyclePips = new ArrayList<>();
		for (PIPSObject pips : pipsList) {
			Object anchorObj = pips.getInfoSourceMap().get("isPastAnchor");
			String cycletype = (String) pips.getInfoSourceMap().get("cycletype");
			// 1.存在过去锚点 2.周期信息片段
			if (anchorObj != null && (boolean) anchorObj && cycletype != null && !cycletype.trim().equals("1")) {
				cyclePips.add(pips);
			}
		}

		List<TimeFlowIS> errMainCards = new ArrayList<>();
		// 获取所有周期的错误主卡
		for (PIPSObject pips : cyclePips) {
			List<TimeFlowIS> tfis = TimeFlowObjectManager.getInstance()
					.getTimeFlowISByCondition("isid = '" + pips.getIsid() + "' order by starttime asc");
			// A pips with no cards adds nothing, and only the first card of the ascending list can
			// be recorded per pips.
			if (tfis != null && !tfis.isEmpty()) {
				boolean error = false;
				for (TimeFlowIS is : tfis) {
					if (!is.isIsPastAnchor()) {
						error = true;
						break;
					}
				}
				if (error)
					errMainCards.add(tfis.get(0));
			}
		}

		// 将这些错误主卡id 设置为空
		for (TimeFlowIS mainCard : errMainCards) {
			// The entity is cleared in memory and used only as the update payload. The where
			// clause matches rows whose id starts with the main card id but is not equal to it.
			// For main id abc, the rows abc1 and abc-2 are updated and abc itself is not.
			String mainCardId = mainCard.getId();
			mainCard.setId(null);
			mainCard.setStarttime(null);
			mainCard.setEndtime(null);
			mainCard.setIsMainCard(false);
			JSONObject jsonObj = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(mainCard);
			DBAccess.getInstance().updateEntity(TimeFlowIS.class, jsonObj,
					"id like '" + mainCardId + "%' and id != '" + mainCardId + "'");
		}

	}

	/**
	 * Turns every pips whose cycletype starts with "11" (so "11" and "11-3" alike) into a
	 * non-cycle item. Three cycle keys are dropped and cycletype becomes "1". The row is written
	 * both by id and through updatePIPSObject, and its cycle records are deleted by isid.
	 */
	private void handleData20190621() {
		List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
		for(PIPSObject pips : pipsList){
			String cycleType = (String) pips.getInfoSourceMap().get("cycletype");
			if(cycleType != null&&cycleType.startsWith("11")){
				pips.getInfoSourceMap().remove("cycleunit");
				pips.getInfoSourceMap().remove("cyclefrequency");
				pips.getInfoSourceMap().remove("cycleendtime");
				pips.getInfoSourceMap().put("cycletype", "1");
				JSONObject jsonObj = OldDataConverter.transPIPSObject(pips);
				DBAccess.getInstance().updateEntity(PIPSObject.class, jsonObj, "id = '" + pips.getId() + "'");
				TimeFlowObjectManager.getInstance().updatePIPSObject(pips);
				TimeFlowObjectManager.getInstance().deleteCycleRecordByCondition("isid = '" + pips.getIsid() + "'");
			}
		}
	}


	private void handleData20190906(){
		logger.info("start timeflow upgrade : handleData20190906");
		// 去掉同一个信息片段多张片段的脏数据
		List<PIPSObject> allPips = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
		Map<String,PIPSObject> pipsObjMap = new HashMap<>();
		// For a repeated isid-type key, the pips already in the map is deleted and the current one
		// takes its place. With three pips A, B and C sharing a key, A is deleted when B is seen
		// and B when C is seen, and the map keeps C.
		for(PIPSObject pipsObj : allPips){
			String key = pipsObj.getIsid() + "-" + pipsObj.getType();
			PIPSObject pObj =  pipsObjMap.get(key);
			if(pObj != null){
				TimeFlowObjectManager.getInstance().deletePIPSObjectById(pObj.getId());// 删除重复的飞轮片段
			}
			pipsObjMap.put(key,pipsObj);
		}

		// 更新timecard （pipsid）
		logger.info("1.process timecard");
		// The timecard table must be rebuilt first. The cards are reloaded afterwards so that
		// notify and cycle records are built from cards that already carry their pipsid.
		processTimeCard(pipsObjMap);

		List<TimeFlowIS> allCards = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("1=1");

		// 处理 notifyrecord pipsid
		logger.info("2.process notifyrecord");
		// Both rebuild steps receive the same deduplicated map and the reloaded card list. Notify
		// records match cards to pips by the isid-type key, while cycle records match by pipsid.
		processNotifyRecord(pipsObjMap,allCards);

		// 处理cyclerecord
		logger.info("3.process cyclerecord");
		processCycleRecord(pipsObjMap,allCards);

		logger.info("end timeflow upgrade : handleData20190906");
	}

	/*
	 * 处理timecard 创建timecard_temp表，拷贝数据添加pipsid 然后删除原表，重命名timecard_temp
	 */
	private void processTimeCard(Map<String,PIPSObject> pipsObjMap) {
		// The two existence checks pick one of three paths: finish an earlier rename, report a
		// missing table, or rebuild from the current cards.
		boolean isTable = DBAccess.getInstance().checkTableExists("timeflow.timecard");
		boolean isTempTable = DBAccess.getInstance().checkTableExists("timeflow.timecard_temp");
		logger.info("timeflow.timecard exists：" + isTable + " timeflow.timecard_temp exits："+isTempTable);
		// This covers an earlier run that dropped timecard but never renamed the temp table: the
		// rename is finished here and nothing is copied.
		if(!isTable){
			if(isTempTable){
				DBAccess.getInstance().excuteSQL("ALTER TABLE timeflow.timecard_temp RENAME TO timecard");
				logger.info("isTempTable RENAME ");
			}else{
				logger.error("The table timeflow.timecard is not exist!");
			}
			return;
		}
		// Cards are read before the temp table is prepared, so an empty card set returns without
		// creating, clearing or swapping any table.
		List<TimeFlowIS> allCards = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("1=1");
		if(allCards == null || allCards.isEmpty()){
			return;
		}

		// An existing temp table is emptied and reused, so rows left by an interrupted run are not
		// copied twice.
		if(isTempTable){
			Object obj = DBAccess.getInstance().excuteSQL("delete from timeflow.timecard_temp");
			logger.info("clean temp table :" + obj);
		}else{
			// In the new table, id is UNIQUE and title is NOT NULL, and calendartype defaults to
			// '0' when a row omits it.
			Object obj = DBAccess.getInstance().excuteSQL("CREATE TABLE timeflow.timecard_temp" +
					"(SNO SERIAL PRIMARY KEY, " +
					"id VARCHAR(45) NOT NULL UNIQUE, " +
					"tpid VARCHAR(45)," +
					"pipsid VARCHAR(45),"+
					"isid VARCHAR(45),"+
					"type INTEGER,"+
					"title TEXT not null, "+
					"inhertitle TEXT, " +
					" infocat TEXT, " +
					" labeladdress TEXT, "+
					"starttime TIMESTAMPTZ, "+
					"endtime TIMESTAMPTZ,"+
					"srctype INTEGER, "+
					"srcchannel varchar(45),"+
					"source TEXT,"+
					"ispastanchor INTEGER, "+
					"ismaincard INTEGER,"+
					"calendartype VARCHAR(2) DEFAULT '0'"+
					")");
			logger.info("create temp table "+obj);
		}

		for(int i = 0; i < allCards.size(); i++){
			TimeFlowIS card = allCards.get(i);
			String key = card.getIsid() + "-" + card.getType();
			PIPSObject pips = pipsObjMap.get(key);
			if(pips !=  null){
				// The pipsid is set on the in-memory card only; rows of the old table are not
				// updated.
				card.setPipsid(pips.getId());
			}else{
				// A card whose isid-type key has no pips is removed here, and i is stepped back so
				// the next element is not skipped. Such cards never reach the new table.
				allCards.remove(i);
				i--;// 错误数据不能存入表中
			}
		}
		List<JSONObject> datas = new ArrayList<>();
		for(TimeFlowIS tfis : allCards){
			datas.add(OldDataConverter.transTimeFlowIS(tfis));
		}
		// If every card was removed above, datas is empty and ret becomes true. The old table is
		// then still dropped and replaced by the empty temp table.
		Boolean ret = false;
		if(!datas.isEmpty()){
			int size = datas.size();
			// Rows are saved in batches of 1000. For 2500 rows the loop writes [0,1000) and
			// [1000,2000), and the last call writes [2000,2500). For exactly 1000 rows the loop is
			// skipped and one call writes them all.
			int start = 0 , end = 1000;
			ret = true;
			while (size > end){
				// The save call is evaluated before && ret, so every batch is still written after
				// a failure, and a single false keeps ret false.
				ret = DBAccess.getInstance().saveEntities("timeflow.timecard_temp",datas.subList(start,end)) && ret;
				start += 1000;
				end += 1000;
			}
			// The final call writes the remainder, or the whole list when there are 1000 rows or
			// fewer; 300 rows give subList(0, 300).
			ret = DBAccess.getInstance().saveEntities("timeflow.timecard_temp",datas.subList(start,size)) && ret;
		}else{
			ret = true;
		}

		// ret is false when any saveEntities call failed. The old table is dropped only when all
		// succeeded, and the rename runs only when the drop returned a non-null result.
		if(ret){
			Object obj = DBAccess.getInstance().excuteSQL("drop table timeflow.timecard");
			logger.info("delete old table "+obj);
			if(obj != null){
				obj = DBAccess.getInstance().excuteSQL("ALTER TABLE timeflow.timecard_temp RENAME TO timecard");
				logger.info("alter table name "+obj);
			}
		}
	}

	/*
	 * 处理notifyrecord pipsid 先删除（清空）所有数据
	 */
	private void processNotifyRecord(Map<String, PIPSObject> pipsObjMap, List<TimeFlowIS> allCards) {
		// Every notify record is deleted before any are rebuilt, so cards with no matching pips
		// end up with no notify record at all.
		TimeFlowObjectManager.getInstance().deleteNotifyRecordByCondition("1=1");
		// An empty card list returns after the delete, leaving no notify records at all.
		if(allCards == null || allCards.isEmpty()){
			return;
		}
		List<JSONObject> datas = new ArrayList<>();
		for(TimeFlowIS card : allCards){
			String key = card.getIsid() + "-" + card.getType();
			PIPSObject pips = pipsObjMap.get(key);
			if(pips != null){
				NotifyRecord notifyRecord = null;
				// Type 3 and type 1 cards get a record built with true, and a type 1 card uses the
				// birthday builder when its infocat is a birthday category. Types 2 and 6 get a
				// record only when the card start equals the pips start (true) or the pips end
				// (false). Other types get none.
				if(card.getType() == 3){// pips 周期的
					notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips,card,true);
				}else if(card.getType() == 1){
					if(TFBizUtil.isContainBirthday(card.getInfocat())){
						notifyRecord = TimeFlowObjectManager.getInstance().createBirthdayNotifyRecord(pips,card,true);
					}else{
						notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips,card,true);
					}
				}else if(card.getType() == 2 || card.getType() == 6){
					// Date.equals compares to the millisecond, so a card one second away from both
					// pips times gets no record. starttime must be non-null here.
					if(card.getStarttime().equals(pips.getStarttime())){
						notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips,card,true);
					}else if(card.getStarttime().equals(pips.getEndtime())){
						notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips,card,false);
					}
				}

				if(notifyRecord != null){
					// Every saved record gets a new global id before conversion.
					notifyRecord.setId(DataStoreUtil.createGlobalID());
					datas.add(OldDataConverter.transNotifyRecord(notifyRecord));
				}
			}
		}
		int size = datas.size();
		if(size > 0){
			int start = 0 , end = 1000;
			while (size > end){
				// The batches of 1000 work as in processTimeCard, but the save results are ignored
				// here.
				DBAccess.getInstance().saveEntities(NotifyRecord.class,datas.subList(start,end));
				start += 1000;
				end += 1000;
			}
			DBAccess.getInstance().saveEntities(NotifyRecord.class,datas.subList(start,size));
		}
	}

	/*
	 * 重建周期记录
	 */
	private void processCycleRecord(Map<String,PIPSObject> pipsObjMap,List<TimeFlowIS> allCards) {
		// Every cycle record is deleted first and rebuilt from the pips map. A pips of type 3 or 1
		// that has no cards is deleted as erroneous.
		TimeFlowObjectManager.getInstance().deleteCycleRecordByCondition("1=1");
		List<JSONObject> datas = new ArrayList<>();
		// A raw Comparator passed to Collections.sort that orders cards by start time, earliest
		// first.
		Comparator compare = new Comparator<TimeFlowIS>() {
			@Override
			public int compare(TimeFlowIS o1, TimeFlowIS o2) {
				// Every card passed to this comparator needs a non-null starttime.
				return o1.getStarttime().compareTo(o2.getStarttime());
			}
		};
		// The map holds one pips per isid-type key, so at most one record is written per key.
		// Types other than 3 and 1 get no record and are not deleted by this method.
		for(Map.Entry<String,PIPSObject> pips : pipsObjMap.entrySet()){
			PIPSObject pipsObj = pips.getValue();
			if(pipsObj.getType() == 3){
				// 通过pipsid 获取所有timecard
				List<TimeFlowIS> cards = getTimeFlowISASCByPipsId(allCards,pipsObj.getId());
				if(cards.isEmpty()){
					TimeFlowObjectManager.getInstance().deletePIPSObjectById(pipsObj.getId());// 删除错误的周期信息片段
					continue;
				}
				//是否有周期
				CycleInfo cycleInfo =  TimeFlowObjectManager.getInstance().createCycleInfo(pipsObj);
				// A cycle id of 1 means no cycle, so no record is written. Otherwise count is the
				// card total minus one; for example, 4 cards give count 3, pointing at the latest
				// card.
				if(cycleInfo.getCycleId() != 1){ // 创建周期记录并保存
					// 排序获取最近一次
					Collections.sort(cards,compare);
					int count = cards.size() - 1;
					TimeFlowIS lastIS = cards.get(count);

					CycleRecord record = new CycleRecord();
					record.setId(DataStoreUtil.createGlobalID());
					record.setType(pipsObj.getType());
					record.setTimecardid(lastIS.getId());
					record.setIsid(pipsObj.getIsid());
					record.setCount(count);
					record.setPipsid(pipsObj.getId());
					record.setRecentTime(lastIS.getStarttime());
					datas.add(OldDataConverter.transCycleRecord(record));
				}
			}else if(pipsObj.getType() == 1){
				// 获取信息片段命中次数（根据时间流卡片获取）
				List<TimeFlowIS> cards = getTimeFlowISASCByPipsId(allCards,pipsObj.getId());
				if(cards.isEmpty()){
					TimeFlowObjectManager.getInstance().deletePIPSObjectById(pipsObj.getId());// 删除错误的周期信息片段
					continue;
				}
				Collections.sort(cards,compare);
				// The type 1 count is computed the same way, but the record is written whether or
				// not the pips has a cycle.
				int count = cards.size() - 1;
				TimeFlowIS mainCard = null;
				for(TimeFlowIS card  :  cards){
					if(card.isIsMainCard()){
						mainCard = card;
						break;
					}
				}
				// For type 1, the record points at the main card if there is one, else at the
				// latest card by start time.
				if(mainCard == null){
					mainCard = cards.get(count);
				}
				// 更新命中的信息片段的最近命中次数
				CycleRecord record = new CycleRecord();
				record.setId(DataStoreUtil.createGlobalID());
				record.setType(pipsObj.getType());
				record.setTimecardid(mainCard.getId());
				record.setIsid(pipsObj.getIsid());
				record.setCount(count);
				record.setPipsid(pipsObj.getId());
				record.setRecentTime(mainCard.getStarttime());
				datas.add(OldDataConverter.transCycleRecord(record));
			}
		}
		if(!datas.isEmpty()){
			// All records go out in one saveEntities call, not in batches of 1000.
			DBAccess.getInstance().saveEntities(CycleRecord.class,datas);
		}
	}

	/**
	 * Matches cards by pipsid. Returns an empty list, never null, when cards or pipsId is null or
	 * empty.
	 */
	private static List<TimeFlowIS> getTimeFlowISASCByPipsId(List<TimeFlowIS> cards, String pipsId) {
		List<TimeFlowIS> list = new ArrayList<>();
		if(cards != null && !cards.isEmpty() && pipsId != null && !pipsId.isEmpty()){
			for(TimeFlowIS card : cards){
				// Cards keep their input order, and callers sort them afterwards. A card with a
				// null pipsid does not match.
				if(pipsId.equals(card.getPipsid())){
					list.add(card);
				}
			}
		}
		return list;
	}

	/**
	 * 将提醒时间未到但已标记为已通知的记录重置为未通知
	 */
	private void handleData20191023() {
		// The current time is formatted with Utils.getSDF and placed in the condition for the
		// database to compare with stime. Rows whose reminder start is still ahead are reset to
		// notified 0.
		Date date = new Date();
		String curTime = Utils.getSDF().format(date);
		String condition = "notified = 1 and stime > '" + curTime+"'";
		JSONObject data = new JSONObject();
		try {
			data.put("notified",0);
		} catch (JSONException e) {
			logger.error(OriLog.logStack(e));
		}
		DBAccess.getInstance().updateEntity(NotifyRecord.class,data,condition);
	}

	private void handleData20191023_Ex() {
		Date date = new Date();
		String curTime = Utils.getSDF().format(date);
		String condition = "notified = 1 and stime > '" + curTime+"'";
		String updateSql = "update notifyrecord set notified = 0 where "+condition;
		DBAccess.getInstance().excuteSQL(updateSql);
	}

	// origin和presrc从morefields中剥离到pipsobject和timecard
	private void handleData20191219() {
		// Only type 1 and type 3 pips are read. Each one is saved through updatePIPSObject after
		// the two keys move out of morefields.
		List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("type = 1 or type = 3");
		if(pipsList != null && !pipsList.isEmpty()){
			for(PIPSObject pips:pipsList){
				JSONObject moreFields = pips.getMoreFields();
				if(moreFields == null){
					continue;
				}
				JSONObject origin = moreFields.optJSONObject("origin");
				JSONObject presrc = moreFields.optJSONObject("presrc");

				// When neither key yields an object, the pips is skipped and its morefields stays
				// as it is.
				if(origin == null && presrc == null){
					continue;
				}

				// 从morefields中剔除origin和presrc
				moreFields.remove("origin");
				moreFields.remove("presrc");
				pips.setOrigin(origin);
				pips.setPresrc(presrc);
				pips.setMoreFields(moreFields);
				TimeFlowObjectManager.getInstance().updatePIPSObject(pips);

				// Only a non-empty origin is pushed, as a string, to the cards matched by pipsid;
				// presrc stays on the pips.
				if(origin!=null&&origin.length()>0) {
					try {
						JSONObject data = new JSONObject();
						data.put("origin", origin.toString());
						DBAccess.getInstance().updateEntity(TimeFlowIS.class, data, "pipsid ='" + pips.getId() + "'");
					} catch (JSONException e) {
						logger.error(OriLog.logStack(e));
					}
				}
			}
		}
	}

	private void handleData20191219_Ex() {
		try {
			String select = "select * from pipsobject where type = 1 or type = 3";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(select);
			if (execute.optInt("returncode") == 1) {
				JSONArray jsonArray = execute.optJSONArray("result");
				if (jsonArray != null && jsonArray.length() > 0) {
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject set = new JSONObject();
						JSONObject json = jsonArray.optJSONObject(i);
						String id = json.optString("id");
						String morefieldsStr = json.optString("morefields");
						String tempOrigin = null;
						if(morefieldsStr != null && !morefieldsStr.isEmpty()){
							JSONObject morefields = new JSONObject(morefieldsStr);
							boolean ret = false;
							if(morefields.has("origin")){
								String originStr = morefields.optString("origin");
								if(originStr != null && !originStr.isEmpty() && new JSONObject(originStr).length() > 0){
									set.put("origin", originStr);
									tempOrigin = originStr;
								}
								morefields.remove("origin");
								ret = true;
							}
							if(morefields.has("presrc")){
								String presrcStr = morefields.optString("presrc");
								if(presrcStr != null && !presrcStr.isEmpty() && new JSONObject(presrcStr).length() > 0){
									set.put("presrc", presrcStr);
								}
								morefields.remove("presrc");
								ret = true;
							}
							if(ret){
								set.put("morefields", morefields.toString());
							}
						}
						if(set.length() > 0){
							SQLStorageFactory.getService(DataBaseType.USER).update("pipsobject", set, "id = '" + id + "'");
						}
						if(tempOrigin != null){
							JSONObject cardData = new JSONObject();
							cardData.put("origin", tempOrigin);
							SQLStorageFactory.getService(DataBaseType.USER).update("timecard", cardData, "pipsid ='" + id + "'");
						}
					}

				}

			}
		} catch (Exception e) {
			logger.error("TimeFlowupgradeManager handle origin and presrc fail!",e);
		}
	}

	/**
	 * 3.0.6 数据升级
	 * pipsobject的数据迁移到timecard中，
	 * 并处理已完成状态、morefields中的时间类型字段和有效期推送卡片
	 */
	private void handleData20201130() {
		logger.info("3.0.6 timeflow upgrade start! ");
		long start = System.currentTimeMillis();
		StringBuilder sql = new StringBuilder();
		// The UPDATE ... FROM join copies pips columns onto each card whose pipsid equals a pips
		// id. The pips starttime and endtime go to infostart and infoend, and infodata goes to
		// cycleinfo. Cards without a matching pips keep their old values.
		sql.append("UPDATE timeflow.timecard SET beforetimelen = tb2.beforetimelen, destpersonname = tb2.destpersonname, infostart = tb2.starttime, infoend = tb2.endtime, cycleinfo = tb2.infodata, morefields = tb2.morefields, presrc = tb2.presrc FROM( SELECT  * FROM  timeflow.pipsobject ) tb2 WHERE  timecard.pipsid=tb2.id");
		DBAccess.getInstance().excuteSQL(sql.toString());
		logger.info("   1、pipsobject data migrate finsh! ");

		// The join copied infodata into cycleinfo for every card type, so cycleinfo is cleared
		// again for all but type 3.
		String infoDataSql = "update timeflow.timecard set cycleinfo = null where type != 3";
		DBAccess.getInstance().excuteSQL(infoDataSql);
		logger.info("   2、cycleinfo clean finsh! ");

		// Order matters here. dealWidthCompleted reads morefields.completed, and dealWidthFields
		// later removes "completed" from morefields. Both read the columns copied from pipsobject
		// by the UPDATE above.
		dealWidthCompleted();
		logger.info("   3、completed finsh! ");
		dealWidthFields();
		logger.info("   4、starttimetype、endtimetype、endremindtime finsh! ");
		// dealWidthValidPush reads raw pipsobject rows and builds its new cards with
		// createTimeCard.
		dealWidthValidPush();
		logger.info("   5、valid push card finsh! ");
		long end = System.currentTimeMillis();
		logger.info("3.0.6 timeflow upgrade finish! use " + (end - start) + " ms.");
	}

	/**
	 * 将morefields中的已完成状态写入timecard的completed字段
	 */
	private void dealWidthCompleted() {

		// Collects the ids of 2005 cards that morefields.completed marks as done, then sets
		// completed = 1 on all of them in one statement.
		try {
			String selectAllTodo = "select * from timeflow.timecard where infocat like '%[2005]%'";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectAllTodo);
			if(execute.optInt("returncode") == 1){
				JSONArray todoArray = execute.optJSONArray("result");
				if(todoArray != null && todoArray.length() > 0){
					List<String> updateCompleteds = new ArrayList<>();
					try {
						for(int i = 0; i < todoArray.length(); i++){
							JSONObject todo = todoArray.optJSONObject(i);

							String morefieldsStr = todo.optString("morefields");
							if(morefieldsStr == null || morefieldsStr.isEmpty()){
								continue;
							}
							JSONObject morefields = new JSONObject(morefieldsStr);
							JSONObject completed = morefields.optJSONObject("completed");
							if(completed == null){
								continue;
							}

							// ismaincard defaults to 0 when absent, so such a card is checked
							// against the other list.
							int main = todo.optInt("ismaincard",0);
							if(main == 1){
								if(completed.optInt("main") == 1){
									updateCompleteds.add(todo.optString("id"));
								}
							}else{
								String viceId = todo.optString("id");
								JSONArray others = completed.optJSONArray("other");
								if(others != null){
									//并判断当前卡片是否在other里面
									for(int j = 0; j < others.length(); j++){
										// A vice card counts as completed when its id ends with
										// one of the entries in "other"; the main card uses the
										// "main" flag. An exception in this loop stops the scan,
										// but ids already collected are still updated.
										if(viceId.endsWith(others.optString(j))){
											updateCompleteds.add(viceId);
											break;
										}
									}
								}

							}
						}
					}catch (Exception ex){
						logger.error(OriLog.logStack(ex));
					}

					if(!updateCompleteds.isEmpty()){
						StringBuilder updateTodos = new StringBuilder("update timeflow.timecard set completed = 1 where id in (");
						// All collected ids go into one IN clause; the last id closes it. For ids
						// a and b the result is ('a','b').
						for (int i = 0; i < updateCompleteds.size(); i++){
							if(i >= updateCompleteds.size() -1){
								updateTodos.append("'"+updateCompleteds.get(i)+"'").append(")");
							}else{
								updateTodos.append("'"+updateCompleteds.get(i)+"'").append(",");
							}

						}
						// A non-success return code is thrown as an exception and logged by the
						// outer catch.
						execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL( updateTodos.toString());
						if(execute.optInt("returncode") != 1){
							throw new Exception(execute.optString("returnmsg"));
						}
					}


				}
			}
		}catch (Exception e){
			logger.error("TimeFlowupgradeManager handle completed fail!",e);
		}

	}

	/**
	 * morefields里面的一些字段放到timecard里面；
	 * cycleinfo只给周期任务设置
	 */
	private void dealWidthFields() {

		try {
			// Reads every type 3 card and, once per pipsid, moves cycle and timing keys out of the
			// JSON columns into their own columns.
			String select = "select * from timeflow.timecard where type = 3";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(select);
			if(execute.optInt("returncode") == 1){
				JSONArray cardArray = execute.optJSONArray("result");
				if(cardArray != null && cardArray.length() > 0){
					List<String> list = new ArrayList<>();
					for(int i = 0; i < cardArray.length(); i++){
						JSONObject todoCard = cardArray.optJSONObject(i);
						String pipsid = todoCard.optString("pipsid");
						// Only the first card of each pipsid is read, and its values are written
						// to every card with that pipsid.
						if(list.contains(pipsid)){
							continue;
						}
						list.add(pipsid);
						JSONObject set = new JSONObject();

						String infoDataStr = todoCard.optString("cycleinfo");
						if(infoDataStr != null && !infoDataStr.isEmpty()){
							JSONObject infodata = new JSONObject(infoDataStr);

							// cycleinfo is reduced to cycletype, cycleunit, cyclefrequency and
							// cycleendtime. Without a cycletype it becomes an empty string.
							JSONObject cycleInfo = null;
							if(infodata.has("cycletype")){
								cycleInfo = new JSONObject();
								cycleInfo.put("cycletype",infodata.opt("cycletype"));
								if(infodata.has("cycleunit")){
									cycleInfo.put("cycleunit",infodata.opt("cycleunit"));
								}
								if(infodata.has("cyclefrequency")){
									cycleInfo.put("cyclefrequency",infodata.opt("cyclefrequency"));
								}
								if(infodata.has("cycleendtime")){
									cycleInfo.put("cycleendtime",infodata.opt("cycleendtime"));
								}
							}
							String cycleInfoStr = cycleInfo == null ? "" : cycleInfo.toString();
							set.put("cycleinfo", cycleInfoStr);

						}
						String moreFieldsStr = todoCard.optString("morefields");
						if(moreFieldsStr != null && !moreFieldsStr.isEmpty()){
							JSONObject moreFields = new JSONObject(moreFieldsStr);

							boolean has = false;
							if(moreFields.has("starttimetype")){
								int type = moreFields.optInt("starttimetype");
								set.put("starttimetype", type);
								has = true;
								moreFields.remove("starttimetype");
							}
							if(moreFields.has("endtimetype")){
								int type = moreFields.optInt("endtimetype");
								set.put("endtimetype", type);
								has = true;
								moreFields.remove("endtimetype");
							}
							// endremindtime moves to the aftertimelen column, not to a column of
							// the same name.
							if(moreFields.has("endremindtime")){
								int type = moreFields.optInt("endremindtime");
								set.put("aftertimelen", type);
								has = true;
								moreFields.remove("endremindtime");
							}


							// completed, createtime and updatetime are dropped from morefields
							// without being copied, because completed has already been handled.
							if(moreFields.has("completed") || moreFields.has("createtime") || moreFields.has("updatetime")){
								has = true;
								moreFields.remove("completed");
								moreFields.remove("createtime");
								moreFields.remove("updatetime");
							}
							// morefields is rewritten only when at least one key was removed;
							// otherwise only the extracted columns are set.
							if(has){
								set.put("morefields", moreFields.toString());
							}

							if(set.length() > 0){
								SQLStorageFactory.getService(DataBaseType.USER).update("timeflow.timecard", set, "pipsid = '" + pipsid + "'");
							}
						}
					}

				}

			}
		}catch (Exception e){
			logger.error("TimeFlowupgradeManager handle fields fail!",e);
		}
	}

	/**
	 * For each type 2 pips that has an end time, checks its cards in start order. One hidden card
	 * is added at the pips end when the latest card does not already sit there.
	 */
	private void dealWidthValidPush() {
		try {
			String pushValids = "select * from timeflow.pipsobject where type = 2";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(pushValids);
			if(execute.optInt("returncode") == 1){
				JSONArray validArray = execute.optJSONArray("result");
				if(validArray != null && validArray.length() > 0){
					List<JSONObject> cards = new ArrayList<>();
					try {
						// %s takes the pips id, and ordering by starttime makes the last row the
						// latest card.
						String selectCards = "select * from timeflow.timecard where pipsid = '%s' order by starttime ";
						for(int i = 0; i < validArray.length(); i++){
							JSONObject pushPips = validArray.optJSONObject(i);

							String endtimeStr = pushPips.optString("endtime");
							if(endtimeStr == null || endtimeStr.isEmpty()){
								continue;
							}
							Date endTime = DataStoreUtil.getDateFromString(endtimeStr);
							String id = pushPips.optString("id");
							boolean push = false;
							// execute is reused for each card query; the pips rows were already
							// taken from it.
							execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(String.format(selectCards,id));
							if(execute.optInt("returncode") == 1){
								JSONArray cardArray = execute.optJSONArray("result");
								if(cardArray != null && cardArray.length() > 0){

									String cardEndStr = cardArray.optJSONObject(cardArray.length() - 1).optString("starttime");
									Date cardEnd = DataStoreUtil.getDateFromString(cardEndStr);
									// A hidden card is added when a type 2 pips has no cards, or
									// when its latest card's start differs from the pips end by
									// one second or more. The one-second tolerance absorbs
									// sub-second differences between the stored strings.
									if(Math.abs(endTime.getTime() - cardEnd.getTime()) >= 1000){
										push = true;
									}
								}else {
									push = true;
								}
							}

							if(push){
								JSONObject pushCard = createTimeCard(pushPips);
								pushCard.put("hidden",1);
								// 保证显示在最后
								pushCard.put("starttime",pushCard.optString("infoend",null));
								pushCard.put("endtime",pushCard.optString("infoend",null));
								cards.add(pushCard);
							}
						}
					}catch (Exception ex){
						logger.error(OriLog.logStack(ex));
					}
					logger.info("create valid card count: "+cards.size());
					if(!cards.isEmpty()){
						// All hidden cards go in one save, and a false result is thrown and logged
						// by the outer catch.
						Boolean ret = DBAccess.getInstance().saveEntities("timeflow.timecard",cards);
						if(!ret){
							throw new Exception("create valid expire card failed!");
						}
					}

				}
			}
		}catch (Exception e){
			logger.error("TimeFlowupgradeManager handle valid push fail!",e);
		}
	}

	/**
	 * Builds a timecard row from a raw pipsobject row. aftertimelen defaults to -1, while origin
	 * and presrc default to "" and morefields to "{}". On an exception the fields put so far are
	 * returned.
	 */
	public JSONObject createTimeCard(JSONObject pipsobj) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", DataStoreUtil.createGlobalID());
			// The card title comes from the pips localtitle, not from a title column.
			json.put("title", pipsobj.optString("localtitle"));
			json.put("isid", pipsobj.optString("isid")); // 信息片段id
			json.put("pipsid", pipsobj.optString("id")); // 信息片段打卡对应的pipsid
			json.put("tpid", pipsobj.optString("tpid"));
			json.put("type", pipsobj.optInt("type"));
			json.put("infocat", pipsobj.optString("infocat"));
			json.put("inhertitle", pipsobj.optString("inhertitle")); // 继承title
			json.put("destpersonname", pipsobj.optString("destpersonname"));
			// starttime and infostart both copy the pips starttime, and endtime and infoend copy
			// its endtime. dealWidthValidPush later overwrites starttime and endtime.
			json.put("starttime", pipsobj.optString("starttime", null));
			json.put("endtime", pipsobj.optString("endtime", null));
			json.put("beforetimelen", pipsobj.optInt("beforetimelen"));
			json.put("aftertimelen", pipsobj.optInt("aftertimelen",-1));
			json.put("infostart", pipsobj.optString("starttime", null));
			json.put("infoend", pipsobj.optString("endtime", null));
			json.put("starttimetype", pipsobj.optInt("starttimetype",0));
			json.put("endtimetype", pipsobj.optInt("endtimetype",0));


			json.put("labeladdress", pipsobj.optString("labeladdress"));

			JSONObject infodata = pipsobj.optJSONObject("infodata");
			// 修正数据
			if (infodata != null && infodata.length() > 0) {
				if (infodata.has("calendartype")) { // 设置生日阳历农历
					json.put("calendartype", infodata.optString("calendartype"));
				}

				if (infodata.has("source")) { // vcard source
					json.put("source", infodata.optString("source"));
				}

				if (infodata.has("isPastAnchor")) {
					// isPastAnchor counts as set when it reads as boolean true or as the integer
					// 1, and it is stored as 1 or 0.
					json.put("ispastanchor", (infodata.optBoolean("isPastAnchor") || infodata.optInt("isPastAnchor") == 1) ? 1 : 0);
				}

				if (infodata.has("srcType")) {
					json.put("srctype", infodata.optInt("srcType"));
				}
				if (infodata.has("srcChannel")) {
					json.put("srcchannel",
							infodata.optString("srcChannel"));
				}
				// The four cycle keys are nested in an object stored under the key cycle.
				// cycleunit and cyclefrequency fall back to optInt's default when missing.
				if (infodata.has("cycletype")) {
					JSONObject cycle = new JSONObject();
					cycle.put("cycletype",
							infodata.optString("cycletype"));
					cycle.put("cycleunit",
							infodata.optInt("cycleunit"));
					cycle.put("cyclefrequency",
							infodata.optInt("cyclefrequency"));
					cycle.put("cycleendtime",
							infodata.optString("cycleendtime", null));
					json.put("cycle", cycle);
				}
			}

			// 添加origin
			if (pipsobj.has("origin")) {
				json.put("origin", pipsobj.optString("origin"));
			} else {
				json.put("origin", "");
			}
			if(pipsobj.has("presrc")){
				json.put("presrc", pipsobj.optString("presrc"));
			}else {
				json.put("presrc", "");
			}

			if (pipsobj.has("morefields")) {
				json.put("morefields", pipsobj.optString("morefields"));
			}else {
				json.put("morefields", "{}");
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return json;
	}

	private void handleData20210312() {
		logger.info("3.0.10 timeflow upgrade start! ");
		long start = System.currentTimeMillis();
		// Regenerates notify records for type 3 cards whose cycleinfo cycletype exists and does
		// not start with "1". Every record of the affected pipsids is replaced.
		String selectTodo = "select * from timeflow.timecard where type = 3 order by starttime ";
		JSONArray allTodos = DBAccess.getInstance().excuteSQL(selectTodo);
		if (allTodos != null && allTodos.length() > 0) {
			List<JSONObject> cycleTodos = new ArrayList<>();
			Set<String> pipsidSet = new HashSet<>();
			for (int i = 0; i < allTodos.length(); i++) {
				JSONObject obj = allTodos.optJSONObject(i);
				String cycle = obj.optString("cycleinfo");
				if (cycle != null && !cycle.trim().isEmpty()) {
					try {
						JSONObject cycleObj = new JSONObject(cycle);
						// Only type 3 cards whose cycletype does not start with "1" have their
						// notify records regenerated.
						if(cycleObj != null && cycleObj.optString("cycletype") != null && !cycleObj.optString("cycletype").startsWith("1")){
							pipsidSet.add(obj.getString("pipsid"));
							cycleTodos.add(obj);
						}
					} catch (JSONException ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}
			// One instant is used for every card, so all of them are judged against the same now.
			Date now = new Date();
			List<JSONObject> notifyRecords = new ArrayList<>();
			for (int i = 0; i < cycleTodos.size(); i++) {
				List<JSONObject> records = generateTodoNotifyRecord(cycleTodos.get(i),now);
				if(records != null && !records.isEmpty()){
					notifyRecords.addAll(records);
				}
			}
			logger.info("generate new notifyrecord completed!");
			// New records are built before the old ones are deleted for each affected pipsid.
			String selectRecord = "delete from timeflow.notifyrecord where pipsid='%s'";
			// pipsidSet holds each affected pipsid once, however many cards it has. Deletion
			// removes all of that pips's records, including those of cards whose times have passed
			// and that got no new record.
			for(String pipsid : pipsidSet){
				DBAccess.getInstance().excuteSQL(String.format(selectRecord,pipsid));
			}
			logger.info("delete old notifyrecord completed!");
			DBAccess.getInstance().saveEntities(NotifyRecord.class,notifyRecords);
			logger.info("add new notifyrecord completed!");
		}
		long end = System.currentTimeMillis();
		logger.info("3.0.10 timeflow upgrade finish! use " + (end - start) + " ms.");
	}



	private List<JSONObject> generateTodoNotifyRecord(JSONObject card,Date now){
		// Holds up to two records for the card: a start record of type 0 and an end record of type
		// 1.
		List<JSONObject> result = new ArrayList<>();
		// A value of -1 means no advance notice. A record is built only when starttimetype is 0
		// and the start is still in the future.
		int beforeTimelen = card.optInt("beforetimelen",-1);//通知时间起点：开始时间提前通知，beforetimelen 分钟为单位，如果为-1表示不用提前通知
		int startTimeType = card.optInt("starttimetype");
		try {
			Date startTime = DataStoreUtil.getDateFromString(card.getString("starttime"));
			if(beforeTimelen != -1 && startTimeType == 0 && startTime.after(now)){
				JSONObject startRecord = new JSONObject();
				startRecord.put("id",DataStoreUtil.createGlobalID());
				startRecord.put("isid",card.getString("isid"));
				startRecord.put("pipsid",card.getString("pipsid"));
				startRecord.put("timecardid",card.getString("id"));
				startRecord.put("type",0);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startTime);
				// The notice window runs from the start minute minus beforetimelen up to 10
				// seconds past the start minute. For example, a start at 10:30:45 with 15 minutes
				// gives stime 10:15:00 and etime 10:30:10.
				calendar.set(Calendar.SECOND,0);
				calendar.set(Calendar.MILLISECOND,0);
				calendar.add(Calendar.MINUTE,-beforeTimelen);
				Date sTime = calendar.getTime();
				// The calendar is reset to the raw start so that etime is not shifted by
				// beforetimelen.
				calendar.setTime(startTime);
				calendar.set(Calendar.SECOND,10);
				calendar.set(Calendar.MILLISECOND,0);
				Date eTime = calendar.getTime();
				startRecord.put("stime",DataStoreUtil.getStringFromDate(sTime));
				startRecord.put("etime",DataStoreUtil.getStringFromDate(eTime));
				startRecord.put("notified",0);

				result.add(startRecord);
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// The end record follows the same rules with aftertimelen and endtimetype. It sits in its
		// own try so that a bad start time still leaves the end record built.
		int afterTimelen = card.optInt("aftertimelen",-1);//通知时间终点：结束时间提前通知，aftertimelen 分钟为单位，如果为-1表示不用提前通知
		int endTimeType = card.optInt("endtimetype");
		try {
			Date endTime = DataStoreUtil.getDateFromString(card.getString("endtime"));
			if(afterTimelen != -1 && endTimeType == 0 && endTime.after(now)){
				JSONObject endRecord = new JSONObject();
				endRecord.put("id",DataStoreUtil.createGlobalID());
				endRecord.put("isid",card.getString("isid"));
				endRecord.put("pipsid",card.getString("pipsid"));
				endRecord.put("timecardid",card.getString("id"));
				endRecord.put("type",1);


				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endTime);
				calendar.set(Calendar.SECOND,0);
				calendar.set(Calendar.MILLISECOND,0);
				// For example, an end at 18:00:20 with aftertimelen 30 gives stime 17:30:00 and
				// etime 18:00:10.
				Date tmp = calendar.getTime();
				calendar.add(Calendar.MINUTE,-afterTimelen);
				Date sTime = calendar.getTime();
				// tmp holds the end with its seconds cleared, so etime is the end minute plus 10
				// seconds.
				calendar.setTime(tmp);
				calendar.set(Calendar.SECOND,10);
				calendar.set(Calendar.MILLISECOND,0);
				Date eTime = calendar.getTime();
				endRecord.put("stime",DataStoreUtil.getStringFromDate(sTime));
				endRecord.put("etime",DataStoreUtil.getStringFromDate(eTime));
				endRecord.put("notified",0);

				result.add(endRecord);
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}

		return result;
	}

	private void handleData20210910(){
		try {
			String selectAllTodo = "select * from timeflow.timecard where infocat like '%[2005]%'";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectAllTodo);
			if(execute.optInt("returncode") == 1){
				JSONArray todoArray = execute.optJSONArray("result");
				if(todoArray != null && todoArray.length() > 0){
					List<String> updateDeleteds = new ArrayList<>();
					try {
						for(int i = 0; i < todoArray.length(); i++){
							JSONObject todo = todoArray.optJSONObject(i);

							String morefieldsStr = todo.optString("morefields");
							if(morefieldsStr == null || morefieldsStr.isEmpty()){
								continue;
							}
							JSONObject morefields = new JSONObject(morefieldsStr);
							JSONObject deleted = morefields.optJSONObject("deleted");
							if(deleted == null){
								continue;
							}

							int main = todo.optInt("ismaincard",0);
							if(main == 1){
								if(deleted.optInt("main") == 1){
									updateDeleteds.add(todo.optString("id"));
								}
							}else{
								String viceId = todo.optString("id");
								JSONArray others = deleted.optJSONArray("other");
								if(others != null){
									//并判断当前卡片是否在other里面
									for(int j = 0; j < others.length(); j++){
										if(viceId.endsWith(others.optString(j))){
											updateDeleteds.add(viceId);
											break;
										}
									}
								}

							}
						}
					}catch (Exception ex){
						logger.error(OriLog.logStack(ex));
					}

					if(!updateDeleteds.isEmpty()){
						StringBuilder updateTodos = new StringBuilder("update timeflow.timecard set deleted = 1 where id in (");
						for (int i = 0; i < updateDeleteds.size(); i++){
							if(i >= updateDeleteds.size() -1){
								updateTodos.append("'"+updateDeleteds.get(i)+"'").append(")");
							}else{
								updateTodos.append("'"+updateDeleteds.get(i)+"'").append(",");
							}
						}
						execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL( updateTodos.toString());
						if(execute.optInt("returncode") != 1){
							throw new Exception(execute.optString("returnmsg"));
						}
					}
				}
			}
		}catch (Exception e){
			logger.error("TimeFlowupgradeManager handle deleted fail!",e);
		}
	}


	// 周期类型追加具体的星期、日期或月份，并同步到信息库
	private void handleData20211027(){
		try {
			// Only isid, infostart and cycleinfo are read for each 2005 card.
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).query("timeflow.timecard","isid,infostart,cycleinfo","infocat like '%[2005]%'","");
			if(execute.optInt("returncode") == 1){
				JSONArray todoArray = execute.optJSONArray("result");
				if(todoArray != null && todoArray.length() > 0){
					Map<String,JSONObject> updateTimeFlowRecord = new HashMap<>();
					// Maps each isid to its new cycletype. The same values are later written to
					// the info store rows whose infoid equals the isid.
					Map<String,String> cacheCycleTypes = new HashMap<>();
					for(int i = 0; i < todoArray.length(); i++){
						JSONObject todo = todoArray.optJSONObject(i);
						String isid = todo.optString("isid");
						// Only the first card of each isid decides the new cycletype. That value
						// is then written to every 2005 card with this isid.
						if(isid == null || updateTimeFlowRecord.containsKey(isid)){
							continue;
						}

						String cycleInfoStr = todo.optString("cycleinfo");
						if(cycleInfoStr == null || cycleInfoStr.isEmpty()){
							continue;
						}
						JSONObject cycleInfo = new JSONObject(cycleInfoStr);
						String cycleType = cycleInfo.optString("cycletype");
						if(cycleType == null || cycleType.isEmpty()){
							continue;
						}
						String newCycleType = null;
						// An exception from reading or parsing infostart reaches the outer catch
						// and ends the whole method before any update is written.
						Date infoStart = DataStoreUtil.getDateFromString(todo.getString("infostart"));
						// Only bare or dash-terminated types are extended; a value such as "3-5"
						// is left unchanged.
						if(cycleType.trim().equals("3") || cycleType.trim().equals("3-") || cycleType.trim().equals("4") || cycleType.trim().equals("4-")){
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(infoStart);
							// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting one and
							// mapping 0 to 7 gives Monday=1 through Sunday=7, so a cycletype "3"
							// starting on a Sunday becomes "3-7".
							int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
							if(dayofweek == 0){
								dayofweek = 7;
							}
							if(cycleType.trim().equals("3") || cycleType.trim().equals("3-")){
								// The new value is the base digit, a dash and the day of week, so
								// "4-" on a Wednesday gives "4-3".
								newCycleType = "3-"+dayofweek;
							}else{
								newCycleType = "4-"+dayofweek;
							}
						}else if(cycleType.trim().equals("5") || cycleType.trim().equals("5-") || cycleType.trim().equals("6") ||cycleType.trim().equals("6-")|| cycleType.trim().equals("7") || cycleType.trim().equals("7-")){
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(infoStart);
							// For a start on the 31st, "5" or "5-" becomes "5-31".
							int date = calendar.get(Calendar.DATE);
							if(cycleType.trim().equals("5") || cycleType.trim().equals("5-") ){
								newCycleType = "5-"+date;
							}else if(cycleType.trim().equals("6") || cycleType.trim().equals("6-")){
								newCycleType = "6-"+date;
							}else if(cycleType.trim().equals("7") || cycleType.trim().equals("7-")){
								newCycleType = "7-"+date;
							}
						}else if(cycleType.trim().equals("8") || cycleType.trim().equals("8-")){
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(infoStart);
							// MONTH is zero-based, so a start in March turns "8" into "8-3".
							int month = calendar.get(Calendar.MONTH)+1;
							newCycleType = "8-"+month;
						}
						// An isid whose type matches none of the forms gets no entry, so a later
						// card with the same isid is still examined.
						if(newCycleType != null){
							cycleInfo.put("cycletype",newCycleType);
							cacheCycleTypes.put(isid,newCycleType);
							JSONObject upddata = new JSONObject();
							upddata.put("cycleinfo",cycleInfo.toString());
							updateTimeFlowRecord.put(isid,upddata);
						}
					}
					Map<String,JSONObject> updateInfoRecord = new HashMap<>();
					if(!cacheCycleTypes.isEmpty()){
						// The isids are quoted and comma-joined for an IN clause, so isids a and b
						// give 'a','b'.
						StringBuilder selects = new StringBuilder();
						for(String key : cacheCycleTypes.keySet()){
							if(selects.length() > 0){
								selects.append(",");
							}
							selects.append("'").append(key).append("'");
						}
						// 查询信息片段
						JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece","infoid,structedData","infoid in ("+selects.toString()+")","");
						if(query.optInt("returncode") == 1){
							JSONArray array = query.optJSONArray("result");
							if(array != null && array.length() > 0){
								for(int i = 0; i < array.length(); i++){
									JSONObject json = array.optJSONObject(i);
									String infoId = json.optString("infoid");
									// Info pieces whose id got no new type are skipped.
									String infoCycleType = cacheCycleTypes.get(infoId);
									if(infoCycleType == null || infoCycleType.trim().isEmpty()){
										continue;
									}
									// The stored structeddata string is parsed, given the new
									// cycle_type and written back whole. The info store uses the
									// key cycle_type, while cards use cycletype.
									JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
									jsonStruct.put("cycle_type",infoCycleType);
									JSONObject upddata = new JSONObject();
									upddata.put("structeddata",jsonStruct.toString());
									updateInfoRecord.put(infoId,upddata);
								}
							}
						}else{
							logger.error("旧数据处理-修改cycletype字段，查询信息库信息片段失败："+query.optString("returnmsg"));
						}
					}

					// A failed update is only logged, and the remaining isids are still processed.
					for(Map.Entry<String,JSONObject> entry : updateTimeFlowRecord.entrySet()){
						String key = entry.getKey();
						JSONObject value = entry.getValue();
						// The infocat filter limits the update to the 2005 cards of that isid.
						JSONObject result = SQLStorageFactory.getService(DataBaseType.USER).update("timeflow.timecard",value,"infocat like '%[2005]%' and isid ='"+key+"'");
						if(result.optInt("returncode") != 1){
							logger.error("旧数据处理-修改cycletype字段，时间流更新失败："+result.optString("returnmsg"));
						}
					}
					for(Map.Entry<String,JSONObject> entry : updateInfoRecord.entrySet()){
						String key = entry.getKey();
						JSONObject value = entry.getValue();
						JSONObject result = SQLStorageFactory.getService(DataBaseType.USER).update("pips.infopiece",value,"infoid='"+key+"'");
						if(result.optInt("returncode") != 1){
							logger.error("旧数据处理-修改cycle_type字段，信息库更新失败："+result.optString("returnmsg"));
						}
					}
				}
			}else{
				logger.error("旧数据处理-修改cycletype字段，查询时间流待办失败："+execute.optString("returnmsg"));
			}
		}catch (Throwable e){
			logger.error(OriLog.logStack(e));
		}


	}

	/*
		1. 颜色属性从morefields中提取到color字段，按pipsid更新
		2. 保险卡片（type 7）结束时间与开始时间保持一致
	 */
	private void handleData20240430() {
		try {

			// Selects cards of categories 2005, 2003 and 1583 for the color step.
			String sql = "select * from timeflow.timecard where infocat like '%[2005]%' or infocat like '%[2003]%' or infocat like '%[1583]%'";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if(execute.optInt("returncode") == 1){
				JSONArray array = execute.optJSONArray("result");
				if(array != null && array.length() > 0){
					// Cards are grouped by pipsid, and the first card's type and morefields decide
					// the color written to every card in the group.
					Map<String,List<JSONObject>> group = new HashMap<>();
					for(int i = 0; i < array.length(); i++){
						JSONObject cardJson = array.optJSONObject(i);
						String pipsid = cardJson.optString("pipsid");
						List<JSONObject> list = group.get(pipsid);
						if(list == null){
							list = new ArrayList<>();
							list.add(cardJson);
							group.put(pipsid,list);
						}else{
							list.add(cardJson);
						}
					}

					for(Map.Entry<String,List<JSONObject>> entry: group.entrySet()){
						JSONObject defaultColor = new JSONObject();
						String key = entry.getKey();
						List<JSONObject> value = entry.getValue();
						// Only the first card's type picks the defaults, and only its colors are
						// read.
						JSONObject cardJson = value.get(0);
						int type = cardJson.optInt("type");
						// Types 3 and 5 default to 100, type 1 to 102, and other types get an
						// empty color object.
						if (type == 3 || type == 5) {
							defaultColor.put("color1", 100);
							defaultColor.put("color2", 100);
						} else if(type == 1) {
							defaultColor.put("color1", 102);
							defaultColor.put("color2", 102);
						}
						String morefieldsStr = cardJson.optString("morefields");
						JSONObject morefields = null;
						if(morefieldsStr != null && !morefieldsStr.trim().isEmpty()){
							morefields = new JSONObject(morefieldsStr);
							if(morefields!=null && morefields.optJSONObject("colors")!= null && morefields.optJSONObject("colors").length()>0){
								JSONObject colors = morefields.optJSONObject("colors");
								// Type 1 reads colors.color1 and colors.color2 directly, while
								// other types read them from colors.def. A zero value counts as
								// unset and keeps the default.
								if(type == 1){
									int color1 = colors.optInt("color1", 0);
									int color2 = colors.optInt("color2", 0);
									if(color1 != 0){
										defaultColor.put("color1", color1);
									}
									if(color2 != 0){
										defaultColor.put("color2", color2);
									}
								}else{
									JSONObject def = colors.optJSONObject("def");
									if(def != null && def.length() > 0){
										int color1 = def.optInt("color1", 0);
										int color2 = def.optInt("color2", 0);
										if(color1 != 0){
											defaultColor.put("color1", color1);
										}
										if(color2 != 0){
											defaultColor.put("color2", color2);
										}
									}
								}
							}
							// colors is removed from morefields, since color now has its own
							// column.
							morefields.remove("colors");
						}
						// An empty morefields string leaves morefields null, and it is written
						// back as an empty object.
						if(morefields == null){
							morefields = new JSONObject();
						}
						JSONObject upddata = new JSONObject();
						upddata.put("morefields", morefields.toString());
						// color is stored as a JSON string. For a type 3 group whose colors.def
						// has color1 5 and color2 0, the result is color1 5 and color2 100.
						upddata.put("color", defaultColor.toString());
						// Each group is written with one update keyed by its pipsid.
						execute = SQLStorageFactory.getService(DataBaseType.USER).update("timeflow.timecard", upddata, "pipsid = '" + key + "'");
						if(execute.optInt("returncode") != 1){
							// A failed update throws and stops the remaining groups; the type 7
							// pass below still runs.
							throw new Exception(execute.optString("returnmsg"));
						}
					}
				}
			}
		}catch (Exception e){
			logger.error("TimeFlowupgradeManager handle color fail!",e);
		}

		try {

			// 保险节点修正 结束时间改同开始时间
			String sql = "select * from timeflow.timecard where type = 7";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if(execute.optInt("returncode") == 1) {
				JSONArray array = execute.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject cardJson = array.optJSONObject(i);
						String id = cardJson.optString("id");
						String starttime = cardJson.optString("starttime");
						String endtime = cardJson.optString("endtime");
						// starttime and endtime are compared as strings, and endtime is
						// overwritten with the start string.
						if(!Objects.equals(starttime, endtime)){
							// 抹平结束时间
							String updateSql = "update timeflow.timecard set endtime = '"+starttime+"' where id = '"+id+"'";
							// A failed row update is only logged, and the loop moves on to the
							// next card.
							execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateSql);
							if(execute.optInt("returncode") != 1){
								logger.error(execute.optString("returnmsg"));
							}
						}
					}
				}
			}
		}catch (Exception ex){
			logger.error("TimeFlowupgradeManager handle insurance endtime fail!",ex);
		}
	}

	/**
	 * The two steps catch their own exceptions, so the source update runs even when filling cycle
	 * records fails.
	 */
	private void handleData20240709() {

		// 1.周期待办补充cyclerecord
		fillCycleRecord();

		// 2.生日和名片的source置为'0'
		updateSourceInBirthAndVcard();
	}

	/**
	 * cycleType 2，2-，3，3-，4，4-，5，5-，6，6-，7，7-，8，8-
	 *
	 * 仅处理周期待办，将已经有命中孩子的父节点补充到cyclerecord中（判断条件：pipsid没有在周期记录中）
	 */
	private void fillCycleRecord() {
		try {

			// Reads type 3 2005 cards ordered by starttime. For each pipsid with a cycle and no
			// cycle record, it inserts a record that points at the latest card.
			String sql = "select * from timeflow.timecard where type = 3 and infocat like '%[2005]%' order by starttime";
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if(execute.optInt("returncode") == 1){
				JSONArray array = execute.optJSONArray("result");
				if(array != null && array.length() > 0){
					// 按pipsid分组，取最晚的一个待办
					Map<String,List<JSONObject>> cards = new HashMap<>();
					for(int i = 0; i < array.length(); i++){
						JSONObject cardJson = array.optJSONObject(i);
						String pipsid = cardJson.optString("pipsid");
						// Cards without a pipsid are left out of the grouping.
						if(pipsid != null && !pipsid.isEmpty()){
							List<JSONObject> list = cards.get(pipsid);
							if(list == null){
								list = new ArrayList<>();
								list.add(cardJson);
								cards.put(pipsid,  list);
							}else{
								list.add(cardJson);
							}
						}
					}
					String select = "select * from timeflow.cyclerecord where pipsid = '%s'";
					for(Map.Entry<String,List<JSONObject>> entry : cards.entrySet()){
						String pipsid = entry.getKey();
						// The query is ordered by starttime, so the last card in each group is the
						// latest one and becomes timecardid and recenttime.
						JSONObject todo = entry.getValue().get(entry.getValue().size() - 1);
						String cycleInfo = todo.optString("cycleinfo");
						if(cycleInfo == null || cycleInfo.isEmpty()){
							continue;
						}
						JSONObject cycle = new JSONObject(cycleInfo);
						String cycleType = cycle.optString("cycletype");
						if(cycleType == null ||cycleType.isEmpty()){
							continue;
						}
						// 分解cycleType
						String[] splits = cycleType.split("-");
						int cycleId = 1;
						if(splits.length == 1){
							// A non-numeric leading part makes parseInt throw, which ends the
							// whole method through the outer catch.
							cycleId = Integer.parseInt(splits[0]);
						}else if(splits.length == 2){
							cycleId = Integer.parseInt(splits[0]);
						}
						if(cycleId > 1){
							String sqlForSelect = String.format(select,pipsid);
							JSONObject exe = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sqlForSelect);
							if(exe.optInt("returncode") == 1){
								JSONArray ret = exe.optJSONArray("result");
								// A record is inserted only when the query succeeds and finds none
								// for this pipsid.
								if(ret == null || ret.length() == 0){
									// do insert
									JSONObject cycleRecord = new JSONObject();
									cycleRecord.put("id",DataStoreUtil.createGlobalID());
									cycleRecord.put("isid",todo.optString("isid"));
									cycleRecord.put("pipsid",todo.optString("pipsid"));
									cycleRecord.put("timecardid",todo.optString("id"));
									cycleRecord.put("type",todo.optInt("type"));
									// recenttime takes the latest card's starttime string as it
									// was read.
									cycleRecord.put("recenttime",todo.optString("starttime"));
									// For example, 3 cards give count 2.
									cycleRecord.put("count",entry.getValue().size() - 1);
									SQLStorageFactory.getService(DataBaseType.USER).insert("timeflow.cyclerecord",cycleRecord);
								}
							}
						}
					}

				}
			}
		}catch (Exception ex){
			logger.error("TimeFlowupgradeManager handle add cyclerecord fail!",ex);
		}
	}

	/**
	 * 把生日，名片的source置为'0'
	 */
	private void updateSourceInBirthAndVcard() {
		try {
			// One statement covers type 2 cards with 1580 and type 1 cards with 2002 or 2011.
			// Other cards keep their source.
			String removeSourceSql = "update timeflow.timecard set source = '0' where (type = 2 and infocat like '%[1580]%') or (type = 1 and (infocat like '%[2002]%' or infocat like '%[2011]%'))";
			// A non-success return code is only logged.
			JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(removeSourceSql);
			if(execute.optInt("returncode") != 1){
				logger.error(execute.optString("returnmsg"));
			}
		}catch (Exception ex){
			logger.error("TimeFlowupgradeManager updateSourceInBirthAndVcard fail!",ex);
		}
	}
}
