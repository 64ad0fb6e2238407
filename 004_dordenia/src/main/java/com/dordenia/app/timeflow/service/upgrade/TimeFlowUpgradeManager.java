/*
 * Runs one-off data migrations over the time-flow tables (timecard, pipsobject, notifyrecord,
 * cyclerecord) and the pips.infopiece table. The migration is chosen by an exact handler id string
 * passed to handleData. A single lazily created instance is shared through getInstance and holds
 * no state besides its logger. All reads and writes go through the DBAccess, TimeFlowObjectManager
 * and SQLStorageFactory services: some handlers work on entity objects converted by
 * OldDataConverter, and others build SQL text directly. Several handlers are multi-step and
 * order-dependent: the 2.3.2 handler removes duplicate pips objects before rebuilding the timecard
 * table and then rebuilds notify and cycle records from the rebuilt cards, and the 3.0.6 handler
 * copies pips columns into timecard before splitting those copied fields. Failures are logged
 * rather than thrown, so a handler can leave its earlier steps applied when a later one fails.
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
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Singleton: the private constructor and getInstance make every caller share one object.
 */
public class TimeFlowUpgradeManager {
    private Logger logger = OriLog.getLogger(TimeFlowUpgradeManager.class);
    /**
     * Created on the first getInstance call and never reset.
     */
    private static TimeFlowUpgradeManager instance = null;

    private TimeFlowUpgradeManager() {

    }

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized TimeFlowUpgradeManager getInstance() {
        if (instance == null) {
            instance = new TimeFlowUpgradeManager();
        }
        return instance;
    }

    /**
     * Compares handlerId with each known id in turn. Because the ids differ, at most one handler
     * runs, and an unknown id runs nothing. Null or empty ids return before any database access.
     * Any exception a handler lets escape is caught below and only logged, so callers cannot tell
     * success from failure, and whatever the handler wrote before failing stays written.
     */
    public void handleData(String handlerId) {
        if (handlerId == null || handlerId.isEmpty()) return;
        try {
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
            if (handlerId.equals("2.3.0")) {
                handleData20190621();
            }
            if (handlerId.equals("2.3.2")) {
                handleData20190906();
            }
            if (handlerId.equals("2.3.4")) {
                handleData20191023();
            }
            if (handlerId.equals("2.3.6")) {
                handleData20191219();
            }
            if (handlerId.equals("3.0.6")) {
                handleData20201130();
            }
            if (handlerId.equals("3.0.10")) {
                handleData20210312();
            }
            if (handlerId.equals("3.1.0")) {
            }
            if (handlerId.equals("3.1.2")) {
                handleData20211027();
            }
        } catch (Exception ex) {
            // logStack turns the exception's stack into the logged text; the exception is not
            // rethrown.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Marks every timecard row of type 3 as a main card with one UPDATE statement; rows of other
     * types are not touched.
     */
    private void handleData20181207_patch() {
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("timeflow.timecard")
                .append(" set ismaincard = 1 where type = 3");
        DBAccess.getInstance().excuteSQL(sql.toString());
    }


    /**
     * Runs the same update as the 2.2.092 patch handler, with the statement built by plain string
     * concatenation instead of a StringBuilder.
     */
    private void handleData20181207_patch_Ex() {
        String updateSql = "update " + "timeflow.timecard" +
                " " +
                " set ismaincard = 1 where type = 3";
        DBAccess.getInstance().excuteSQL(updateSql);
    }

    /**
     * Finds pips objects whose start day does not occur in every month or year and rewrites their
     * cards through correctCycleViceCard. An object whose infocat contains 2003, 2002 or 2011
     * qualifies when it starts on February 29 and its calendartype is absent or not "1". An object
     * containing 2005 qualifies when its cycletype is 8 and it starts on February 29, or when its
     * cycletype is 5, 6 or 7 and it starts on day 29, 30 or 31. All other pips objects are left
     * alone.
     */
    private void handleData20190102_patch() {
        List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
        // One Calendar is reused for every pips object; setTime at the top of each iteration
        // replaces the previous value, so nothing carries over between objects.
        Calendar calendar = Calendar.getInstance();
        if (pipsList != null && !pipsList.isEmpty()) {
            for (int i = 0; i < pipsList.size(); i++) {
                PIPSObject pips = pipsList.get(i);
                String infocat = pips.getInfocat();
                String calendartype = (String) pips.getInfoSourceMap().get("calendartype");
                calendar.setTime(pips.getStarttime());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, which is why it is compared with Calendar.FEBRUARY
                // rather than a literal number.
                int month = calendar.get(Calendar.MONTH);
                if (infocat != null && (infocat.contains("2003") || infocat.contains("2002") || infocat.contains("2011"))
                        && month == Calendar.FEBRUARY && day == 29 && (calendartype == null || !calendartype.trim().equals("1"))) {
                    correctCycleViceCard(pips, pips.getStarttime(), infocat);
                } else if (infocat != null && infocat.contains("2005")) {
                    String cycletype = (String) pips.getInfoSourceMap().get("cycletype");
                    if (cycletype != null && (cycletype.trim().equals("5") || cycletype.trim().equals("6") || cycletype.trim().equals("7") || cycletype.trim().equals("8"))) {
                        if (cycletype.trim().equals("8")) {
                            if (month == Calendar.FEBRUARY && day == 29) {
                                correctCycleViceCard(pips, pips.getStarttime(), infocat);
                            }
                        } else if (day == 29 || day == 30 || day == 31) {
                            correctCycleViceCard(pips, pips.getStarttime(), infocat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites the start times of every card that shares the pips object's isid. For
     * 2003/2002/2011 types, each card keeps its own year but takes the pips start month and day,
     * clamped to the month length. For 2005 types, cards whose day already equals the pips start
     * day are left as they are; the others are moved back one month and clamped, with the end time
     * rebuilt from a fixed duration. Each changed card is written immediately with updateEntity,
     * keyed by its id.
     */
    private void correctCycleViceCard(final PIPSObject pips, final Date startTime, final String type) {
        List<TimeFlowIS> tfisList = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("isid = '" + pips.getIsid() + "'");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // month and day come from the pips start, not from the card. They stay fixed for the whole
        // loop even though calendar is reused for each card below.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (type != null && (type.contains("2003") || type.contains("2002") || type.contains("2011"))) {
            for (int i = 0; i < tfisList.size(); i++) {
                TimeFlowIS is = tfisList.get(i);
                Date start = is.getStarttime();
                calendar.setTime(start);
                // The day is set to 1 before the month changes, so a card on the 31st is not
                // rolled forward by the lenient Calendar when it is switched to a shorter month;
                // the real day is set afterwards.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month);
                int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Clamps the day to the month length: a February 29 pips start gives day 28 for a
                // card in a year whose February has 28 days, and day 29 in a leap year.
                calendar.set(Calendar.DAY_OF_MONTH, max < day ? max : day);
                is.setStarttime(calendar.getTime());
                // Only the start moves in this branch; the card's end time is written back
                // unchanged.
                JSONObject data = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(is);
                DBAccess.getInstance().updateEntity(TimeFlowIS.class, data, "id = '" + is.getId() + "'");
            }
        } else if (type != null && type.trim().contains("2005")) {
            // The duration is taken from the first card with a non-zero start-to-end gap and
            // reused for every later card, so the corrected cards all keep the same length. If a
            // card has equal start and end, the gap stays 0 and the next card is measured instead.
            long timeGap = 0;
            for (int i = 0; i < tfisList.size(); i++) {
                TimeFlowIS is = tfisList.get(i);
                if (timeGap == 0) {
                    timeGap = is.getEndtime().getTime() - is.getStarttime().getTime();
                }
                Date start = is.getStarttime();
                calendar.setTime(start);
                int tmp_day = calendar.get(Calendar.DAY_OF_MONTH);
                // A card already on the pips day is kept. Otherwise the card is moved back one
                // month and its day clamped: for a pips day of 31, a card on the 3rd of the month
                // after a 28-day month ends up on the 28th of that shorter month.
                if (tmp_day != day) {
                    calendar.add(Calendar.MONTH, -1);
                    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, max < day ? max : day);
                    is.setStarttime(calendar.getTime());
                    // The end keeps the measured gap from the new start, so the card's length is
                    // preserved even when its start moves by several days.
                    is.setEndtime(new Date(calendar.getTimeInMillis() + timeGap));
                    JSONObject data = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(is);
                    DBAccess.getInstance().updateEntity(TimeFlowIS.class, data, "id = '" + is.getId() + "'");
                }
            }
        }
    }

    /**
     * Adds a cycle record for each type-3 pips object whose cycletype is set and is not "1",
     * unless one already exists for its isid; pips objects without a usable cycletype get none.
     */
    private void handleData20190122() {
        List<PIPSObject> pips = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("type = 3");
        // Read once before the loop, so the duplicate check in addCycleRecord sees only the
        // records that existed before this handler ran, not the ones it saves.
        List<CycleRecord> records = TimeFlowObjectManager.getInstance().getCycleRecordByCondition("1=1");
        if (pips != null && !pips.isEmpty()) {
            for (PIPSObject pi : pips) {
                String cycletype = (String) pi.getInfoSourceMap().get("cycletype");
                // A blank cycletype or "1" produces no record; a value such as "5" does.
                if (cycletype != null && !cycletype.trim().isEmpty() && !cycletype.trim().equals("1")) {
                    addCycleRecord(records, pi);
                }
            }
        }
    }

    /**
     * Returns early when any existing record has the same isid. Otherwise it loads the isid's
     * cards in start order and saves a record pointing at the latest card. The record's count is
     * the number of cards minus one and its recent time is that card's start: four cards give
     * count 3 and the fourth card's start. Nothing is saved when the isid has no cards.
     */
    private void addCycleRecord(List<CycleRecord> records, PIPSObject pi) {
        if (records != null && !records.isEmpty()) {
            for (CycleRecord record : records) {
                if (record.getIsid().equals(pi.getIsid())) {
                    return;
                }
            }
        }
        List<TimeFlowIS> list = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("isid = '" + pi.getIsid() + "' order by starttime");
        if (list != null && !list.isEmpty()) {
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
            // The query orders by starttime, so the last card is the one with the latest start.
            TimeFlowIS recentCard = list.get(list.size() - 1);
            CycleRecord cycleRecord = TimeFlowObjectManager.getInstance().createCycleRecord(recentCard, null, list.size() - 1, recentCard.getStarttime());
            JSONObject jsonObj = OldDataConverter.transCycleRecord_No_pipsid_type_2019_9_9(cycleRecord);
            DBAccess.getInstance().saveEntity(CycleRecord.class, jsonObj);
        }
    }

    /**
     * Rewrites cyclic pips objects (isPastAnchor set true and cycletype not "1") whose cards do
     * not all carry the past-anchor flag. For each such object, the earliest card is taken as the
     * main card, and its fields are written onto every other card whose id begins with the main
     * card's id. Pips objects with no cycletype or no isPastAnchor entry are skipped.
     */
    private void handleData20190415() {
        List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
        List<PIPSObject> cyclePips = new ArrayList<>();
        for (PIPSObject pips : pipsList) {
            Object anchorObj = pips.getInfoSourceMap().get("isPastAnchor");
            String cycletype = (String) pips.getInfoSourceMap().get("cycletype");
            // anchorObj is cast straight to boolean, so the map value must be a Boolean; any other
            // type throws, and the exception ends the handler through handleData's catch.
            if (anchorObj != null && (boolean) anchorObj && cycletype != null && !cycletype.trim().equals("1")) {
                cyclePips.add(pips);
            }
        }
        List<TimeFlowIS> errMainCards = new ArrayList<>();
        for (PIPSObject pips : cyclePips) {
            List<TimeFlowIS> tfis = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("isid = '" + pips.getIsid() + "' order by starttime asc");
            if (tfis != null && !tfis.isEmpty()) {
                // A single card without isPastAnchor is enough to mark the whole group.
                boolean error = false;
                for (TimeFlowIS is : tfis) {
                    if (!is.isIsPastAnchor()) {
                        error = true;
                        break;
                    }
                }
                if (error) {
                    // The first card of the ascending list, the one with the earliest start,
                    // stands for the main card here; its isMainCard flag is not checked.
                    errMainCards.add(tfis.get(0));
                }
            }
        }
        for (TimeFlowIS mainCard : errMainCards) {
            String mainCardId = mainCard.getId();
            // Copy the main card's shared data onto its vice cards, whose ids start with the main card id
            mainCard.setId(null);
            mainCard.setStarttime(null);
            mainCard.setEndtime(null);
            mainCard.setIsMainCard(false);
            JSONObject jsonObj = OldDataConverter.transTimeFlowIS_No_pipsid_2019_9_9(mainCard);
            // Matches ids that start with the main id and are longer: for main id "abc", rows
            // "abc1" and "abc_2" are updated, while "abc" itself is excluded by the second
            // condition.
            DBAccess.getInstance().updateEntity(TimeFlowIS.class, jsonObj,
                    "id like '" + mainCardId + "%' and id != '" + mainCardId + "'");
        }
    }

    /**
     * Turns every pips object whose cycletype starts with "11" into a non-repeating one. It drops
     * the cycle unit, frequency and end time, sets cycletype to "1", and writes the object both
     * through DBAccess and through TimeFlowObjectManager.updatePIPSObject. It then deletes the
     * cycle records for the object's isid.
     */
    private void handleData20190621() {
        List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
        for (PIPSObject pips : pipsList) {
            String cycleType = (String) pips.getInfoSourceMap().get("cycletype");
            // startsWith matches any cycletype that begins with these two characters, not only the
            // exact value "11".
            if (cycleType != null && cycleType.startsWith("11")) {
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

    /**
     * Rebuilds the time-flow data around one pips object per isid and type. Duplicates are removed
     * first, then the timecard table is rewritten with each card's pipsid, then notify and cycle
     * records are regenerated from the rewritten cards. Later steps depend on earlier ones: both
     * record rebuilds look up pips objects by the same isid-type key, and cycle records match
     * cards by the pipsid assigned in the first step.
     */
    private void handleData20190906() {
        logger.info("start timeflow upgrade : handleData20190906");
        List<PIPSObject> allPips = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("1=1");
        Map<String, PIPSObject> pipsObjMap = new HashMap<>();
        for (PIPSObject pipsObj : allPips) {
            // The key looks like "isid42-3" for isid "isid42" and type 3. Among objects with the
            // same key, the last one in the list wins: each earlier one is deleted from storage
            // when a later one replaces it in the map, so three duplicates leave only the third.
            String key = pipsObj.getIsid() + "-" + pipsObj.getType();
            PIPSObject pObj = pipsObjMap.get(key);
            if (pObj != null) {
                TimeFlowObjectManager.getInstance().deletePIPSObjectById(pObj.getId());
            }
            pipsObjMap.put(key, pipsObj);
        }
        logger.info("1.process timecard");
        processTimeCard(pipsObjMap);
        // Reloaded after processTimeCard so the cards carry the pipsid values just written; the
        // same list is shared by both record passes.
        List<TimeFlowIS> allCards = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("1=1");
        logger.info("2.process notifyrecord");
        processNotifyRecord(pipsObjMap, allCards);
        logger.info("3.process cyclerecord");
        processCycleRecord(pipsObjMap, allCards);
        logger.info("end timeflow upgrade : handleData20190906");
    }

    /**
     * Rewrites the timecard table through a copy. The current cards that match a pips object get
     * that object's id as pipsid and are written to timecard_temp. Only when every write succeeds
     * is the old table dropped and the temp table renamed into its place. Cards whose isid-type
     * key has no pips object are not copied, so they disappear with the old table.
     */
    private void processTimeCard(Map<String, PIPSObject> pipsObjMap) {
        boolean isTable = DBAccess.getInstance().checkTableExists("timeflow.timecard");
        boolean isTempTable = DBAccess.getInstance().checkTableExists("timeflow.timecard" + "_temp");
        logger.info("timeflow.timecard" + " exists：" + isTable + " " + "timeflow.timecard" + "_temp exits：" + isTempTable);
        // Without a timecard table the method only renames or reports. If the temp table exists,
        // as it does after a run that dropped timecard but did not rename, it is renamed to
        // timecard; otherwise an error is logged. No copying happens in either case.
        if (!isTable) {
            if (isTempTable) {
                // RENAME TO takes a bare table name and the renamed table stays in the timeflow
                // schema, which is why "timecard" is not schema-qualified here.
                DBAccess.getInstance().excuteSQL("ALTER TABLE " + "timeflow.timecard" + "_temp" + " RENAME TO " + "timecard");
                logger.info("isTempTable RENAME ");
            } else {
                logger.error("The table " + "timeflow.timecard" + " is not exist!");
            }
            return;
        }
        List<TimeFlowIS> allCards = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition("1=1");
        // With no cards at all, the table is left untouched and no temp table is created or
        // cleared.
        if (allCards != null && !allCards.isEmpty()) {
            // A leftover temp table is emptied so rows from an earlier run are not duplicated;
            // otherwise the temp table is created with the column set the converted cards are
            // written into, pipsid included.
            if (isTempTable) {
                Object obj = DBAccess.getInstance().excuteSQL("delete from " + "timeflow.timecard" + "_temp");
                logger.info("clean temp table :" + obj);
            } else {
                Object obj = DBAccess.getInstance().excuteSQL("CREATE TABLE " + "timeflow.timecard" + "_temp(" +
                        "SNO SERIAL PRIMARY KEY, id VARCHAR(45) NOT NULL UNIQUE, tpid VARCHAR(45),pipsid VARCHAR(45),isid VARCHAR(45),type INTEGER,title TEXT not null, inhertitle TEXT, " +
                        " infocat TEXT,  labeladdress TEXT, starttime TIMESTAMPTZ, endtime TIMESTAMPTZ,srctype INTEGER, srcchannel varchar(45)," +
                        "source TEXT,ispastanchor INTEGER, ismaincard INTEGER,calendartype VARCHAR(2) DEFAULT '0')");
                logger.info("create temp table " + obj);
            }
            // Cards without a pips object are removed in place; decrementing i makes the loop
            // revisit the index that now holds the next card, so no card is skipped after a
            // removal.
            for (int i = 0; i < allCards.size(); i++) {
                TimeFlowIS card = allCards.get(i);
                String key = card.getIsid() + "-" + card.getType();
                PIPSObject pips = pipsObjMap.get(key);
                if (pips != null) {
                    card.setPipsid(pips.getId());
                } else {
                    allCards.remove(i);
                    i--;
                }
            }
            List<JSONObject> datas = new ArrayList<>();
            for (TimeFlowIS tfis : allCards) {
                datas.add(OldDataConverter.transTimeFlowIS(tfis));
            }
            Boolean ret = false;
            if (!datas.isEmpty()) {
                int size = datas.size();
                // Writes in slices of 1000. For 2500 rows the loop saves 0–1000 and 1000–2000, and
                // the final call saves 2000–2500; for exactly 2000 rows the loop saves only 0–1000
                // and the final call saves 1000–2000. Each save is called before the &&, so every
                // slice is attempted even after one fails, and ret ends true only if all of them
                // succeed.
                if (size > 1000) {
                    int start = 0, end = 1000;
                    ret = true;
                    while (size > end) {
                        ret = DBAccess.getInstance().saveEntities("timeflow.timecard" + "_temp", datas.subList(start, end)) && ret;
                        start += 1000;
                        end += 1000;
                    }
                    ret = DBAccess.getInstance().saveEntities("timeflow.timecard" + "_temp", datas.subList(start, size)) && ret;
                } else {
                    ret = DBAccess.getInstance().saveEntities("timeflow.timecard" + "_temp", datas);
                }
            } else {
                // When every card was filtered out, an empty temp table still counts as success,
                // so the old table is replaced by an empty one.
                ret = true;
            }
            if (ret) {
                // The rename runs only when the drop returned a non-null result; otherwise the
                // rename is skipped and the temp table stays as it is.
                Object obj = DBAccess.getInstance().excuteSQL("drop table " + "timeflow.timecard");
                logger.info("delete old table " + obj);
                if (obj != null) {
                    obj = DBAccess.getInstance().excuteSQL("ALTER TABLE " + "timeflow.timecard" + "_temp" + " RENAME TO " + "timecard");
                    logger.info("alter table name " + obj);
                }
            }
        }
    }

    /**
     * Replaces every notify record with ones built from the current cards. Type 3 cards and
     * non-birthday type 1 cards use createNotifyRecord with true, and birthday type 1 cards use
     * createBirthdayNotifyRecord. A type 2 card uses true when it starts at the pips start and
     * false when it starts at the pips end. Cards without a pips object, type 2 cards matching
     * neither time, and cards of other types get no record. New records get fresh global ids and
     * are saved in slices of 1000, whose results are not checked.
     */
    private void processNotifyRecord(Map<String, PIPSObject> pipsObjMap, List<TimeFlowIS> allCards) {
        // All existing records are deleted first, even when there are no cards, so an empty card
        // list leaves the table empty.
        TimeFlowObjectManager.getInstance().deleteNotifyRecordByCondition("1=1");
        if (allCards != null && !allCards.isEmpty()) {
            List<JSONObject> datas = new ArrayList<>();
            for (TimeFlowIS card : allCards) {
                String key = card.getIsid() + "-" + card.getType();
                PIPSObject pips = pipsObjMap.get(key);
                if (pips != null) {
                    NotifyRecord notifyRecord = null;
                    if (card.getType() == 3) {
                        notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips, card, true);
                    } else if (card.getType() == 1) {
                        if (TFBizUtil.isContainBirthday(card.getInfocat())) {
                            notifyRecord = TimeFlowObjectManager.getInstance().createBirthdayNotifyRecord(pips, card, true);
                        } else {
                            notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips, card, true);
                        }
                    } else if (card.getType() == 2) {
                        // Date.equals compares exact milliseconds, so a card start that differs
                        // from the pips start by any amount does not count as the start card.
                        if (card.getStarttime().equals(pips.getStarttime())) {
                            notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips, card, true);
                        } else if (card.getStarttime().equals(pips.getEndtime())) {
                            notifyRecord = TimeFlowObjectManager.getInstance().createNotifyRecord(pips, card, false);
                        }
                    }
                    if (notifyRecord != null) {
                        notifyRecord.setId(DataStoreUtil.createGlobalID());
                        datas.add(OldDataConverter.transNotifyRecord(notifyRecord));
                    }
                }
            }
            int size = datas.size();
            if (size > 0) {
                // Uses the same slicing as processTimeCard: 1000 rows per call, with the remainder
                // saved last.
                if (size > 1000) {
                    int start = 0, end = 1000;
                    while (size > end) {
                        DBAccess.getInstance().saveEntities(NotifyRecord.class, datas.subList(start, end));
                        start += 1000;
                        end += 1000;
                    }
                    DBAccess.getInstance().saveEntities(NotifyRecord.class, datas.subList(start, size));
                } else {
                    DBAccess.getInstance().saveEntities(NotifyRecord.class, datas);
                }
            }
        }
    }

    /**
     * Replaces every cycle record. A type-3 pips object with cards gets a record unless its cycle
     * id is 1; the record points at its latest card, with count equal to the number of cards minus
     * one. A type-1 pips object with cards gets a record pointing at its main card, or at its
     * latest card when none is flagged. Type-1 and type-3 pips objects with no cards are deleted,
     * and other types are ignored. All records are saved in one call.
     */
    private void processCycleRecord(Map<String, PIPSObject> pipsObjMap, List<TimeFlowIS> allCards) {
        TimeFlowObjectManager.getInstance().deleteCycleRecordByCondition("1=1");
        List<JSONObject> datas = new ArrayList<>();
        // Orders cards by start time, earliest first; a card with a null start throws here.
        Comparator compare = new Comparator<TimeFlowIS>() {
            @Override
            public int compare(TimeFlowIS o1, TimeFlowIS o2) {
                return o1.getStarttime().compareTo(o2.getStarttime());
            }
        };
        for (Map.Entry<String, PIPSObject> pips : pipsObjMap.entrySet()) {
            PIPSObject pipsObj = pips.getValue();
            if (pipsObj.getType() == 3) {
                List<TimeFlowIS> cards = getTimeFlowISASCByPipsId(allCards, pipsObj.getId());
                if (!cards.isEmpty()) {
                    CycleInfo cycleInfo = TimeFlowObjectManager.getInstance().createCycleInfo(pipsObj);
                    // With a cycle id of 1 no record is written, but unlike the no-card case the
                    // pips object is kept.
                    if (cycleInfo.getCycleId() != 1) {
                        Collections.sort(cards, compare);
                        // count is the number of cards minus one, so a single card gives 0 and
                        // five cards give 4.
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
                } else {
                    TimeFlowObjectManager.getInstance().deletePIPSObjectById(pipsObj.getId());
                }
            } else if (pipsObj.getType() == 1) {
                List<TimeFlowIS> cards = getTimeFlowISASCByPipsId(allCards, pipsObj.getId());
                if (!cards.isEmpty()) {
                    Collections.sort(cards, compare);
                    int count = cards.size() - 1;
                    TimeFlowIS mainCard = null;
                    for (TimeFlowIS card : cards) {
                        if (card.isIsMainCard()) {
                            mainCard = card;
                            break;
                        }
                    }
                    if (mainCard == null) {
                        // With no flagged main card the latest card stands in, so every type-1
                        // record references some card.
                        mainCard = cards.get(count);
                    }
                    CycleRecord record = new CycleRecord();
                    record.setId(DataStoreUtil.createGlobalID());
                    record.setType(pipsObj.getType());
                    record.setTimecardid(mainCard.getId());
                    record.setIsid(pipsObj.getIsid());
                    record.setCount(count);
                    record.setPipsid(pipsObj.getId());
                    record.setRecentTime(mainCard.getStarttime());
                    datas.add(OldDataConverter.transCycleRecord(record));
                } else {
                    TimeFlowObjectManager.getInstance().deletePIPSObjectById(pipsObj.getId());
                }
            }
        }
        if (!datas.isEmpty()) {
            DBAccess.getInstance().saveEntities(CycleRecord.class, datas);
        }
    }

    /**
     * Collects the cards whose pipsid equals pipsId, in the order they appear in cards. It does
     * not sort, which is why both callers sort afterwards. Null or empty inputs give an empty
     * list, never null.
     */
    private static List<TimeFlowIS> getTimeFlowISASCByPipsId(final List<TimeFlowIS> cards, final String pipsId) {
        List<TimeFlowIS> list = new ArrayList<>();
        if (cards != null && !cards.isEmpty() && pipsId != null && !pipsId.isEmpty()) {
            for (TimeFlowIS card : cards) {
                if (pipsId.equals(card.getPipsid())) {
                    list.add(card);
                }
            }
        }
        return list;
    }

    /**
     * Clears the notified flag on every notify record already marked notified whose stime lies
     * after the current time. The cutoff is the current time formatted by Utils.getSDF and
     * compared with stime inside the SQL condition.
     */
    private void handleData20191023() {
        Date date = new Date();
        String curTime = Utils.getSDF().format(date);
        String condition = "notified = 1 and stime > '" + curTime + "'";
        JSONObject data = new JSONObject();
        try {
            data.put("notified", 0);
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        DBAccess.getInstance().updateEntity(NotifyRecord.class, data, condition);
    }

    /**
     * Performs the same reset as the 2.3.4 handler, issued as one raw UPDATE on the notifyrecord
     * table instead of through updateEntity.
     */
    private void handleData20191023_Ex() {
        Date date = new Date();
        String curTime = Utils.getSDF().format(date);
        String condition = "notified = 1 and stime > '" + curTime + "'";
        String updateSql = "update " + "notifyrecord" +
                " set notified = 0 where " + condition;
        DBAccess.getInstance().excuteSQL(updateSql);
    }

    /**
     * For type-1 and type-3 pips objects, moves the origin and presrc objects out of moreFields
     * into their own fields and saves the object. When the origin is non-empty, every timecard row
     * with that pipsid also gets the origin JSON text. Objects with neither key, or with no
     * moreFields, are skipped. presrc is written only to the pips object.
     */
    private void handleData20191219() {
        List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("type = 1 or type = 3");
        if (pipsList != null && !pipsList.isEmpty()) {
            for (PIPSObject pips : pipsList) {
                JSONObject moreFields = pips.getMoreFields();
                if (moreFields != null) {
                    JSONObject origin = moreFields.optJSONObject("origin");
                    JSONObject presrc = moreFields.optJSONObject("presrc");
                    if (origin == null && presrc == null) {
                        continue;
                    }
                    moreFields.remove("origin");
                    moreFields.remove("presrc");
                    pips.setOrigin(origin);
                    pips.setPresrc(presrc);
                    pips.setMoreFields(moreFields);
                    TimeFlowObjectManager.getInstance().updatePIPSObject(pips);
                    if (origin != null && origin.length() > 0) {
                        StringBuilder sql = new StringBuilder();
                        // escapeLiteral doubles single quotes so the JSON and the id can sit
                        // inside quoted SQL literals: a value it's becomes it''s.
                        sql.append("update ").append("timeflow.timecard").append(" set origin = '").append(escapeLiteral(origin.toString())).append("' where pipsid ='").append(escapeLiteral(pips.getId())).append("'");
                        DBAccess.getInstance().excuteSQL(sql.toString());
                    }
                }
            }
        }
    }


    /**
     * Moves origin and presrc directly on pipsobject rows. For each row it parses the morefields
     * text, builds one SET clause and updates the row by id, then copies a non-empty origin to the
     * row's timecards. For a row with both keys set, the clause reads like " origin = '…', presrc
     * = '…',morefields = '…'". A row whose morefields has neither key is not updated.
     */
    private void handleData20191219_Ex() {
        try {
            String select = "select * from pipsobject where type = 1 or type = 3";
            String updatePips = "update pipsobject set %s where id = '%s'";
            String updateCard = "update timecard set origin='%s' where pipsid ='%s'";
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(select);
            if (execute.optInt("returncode") == 1) {
                JSONArray jsonArray = execute.optJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StringBuilder set = new StringBuilder();
                        JSONObject json = jsonArray.optJSONObject(i);
                        String id = json.optString("id");
                        String morefieldsStr = json.optString("morefields");
                        String tempOrigin = null;
                        if (morefieldsStr != null && !morefieldsStr.isEmpty()) {
                            JSONObject morefields = new JSONObject(morefieldsStr);
                            boolean ret = false;
                            if (morefields.has("origin")) {
                                String originStr = morefields.optString("origin");
                                // The origin text must parse as a JSON object, and only a
                                // non-empty one is copied, but the key is removed from morefields
                                // either way. A parse failure throws to the catch at the end,
                                // which stops processing of all remaining rows.
                                if (originStr != null && !originStr.isEmpty() && new JSONObject(originStr).length() > 0) {
                                    set.append(" origin = '").append(escapeLiteral(originStr)).append("'");
                                    tempOrigin = originStr;
                                }
                                morefields.remove("origin");
                                ret = true;
                            }
                            if (morefields.has("presrc")) {
                                String presrcStr = morefields.optString("presrc");
                                if (presrcStr != null && !presrcStr.isEmpty() && new JSONObject(presrcStr).length() > 0) {
                                    if (set.length() > 0) {
                                        set.append(",");
                                    }
                                    set.append(" presrc = '").append(escapeLiteral(presrcStr)).append("'");
                                }
                                morefields.remove("presrc");
                                ret = true;
                            }
                            // ret marks that morefields lost a key, so the shortened morefields is
                            // written even when origin and presrc were empty and added nothing
                            // else to the clause.
                            if (ret) {
                                if (set.length() > 0) {
                                    set.append(",");
                                }
                                set.append("morefields = '").append(escapeLiteral(morefields.toString())).append("'");
                            }
                        }
                        if (set.length() > 0) {
                            DBAccess.getInstance().excuteSQL(String.format(updatePips, set.toString(), escapeLiteral(id)));
                        }
                        if (tempOrigin != null) {
                            DBAccess.getInstance().excuteSQL(String.format(updateCard, escapeLiteral(tempOrigin), escapeLiteral(id)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TimeFlowupgradeManager handle origin and presrc fail!", e);
        }
    }

    /**
     * Moves pips-level data onto timecard rows and then normalises them. First, every card gets
     * its pips object's beforetimelen, destpersonname, start and end (as infostart and infoend),
     * infodata (as cycleinfo), morefields and presrc, joined on pipsid. Then cycleinfo is cleared
     * on non-type-3 cards, and the completed flags, split-out fields and hidden end cards follow.
     * The later passes read the columns filled by the first statement, so the order must stay.
     * Elapsed time is logged in milliseconds.
     */
    private void handleData20201130() {
        logger.info("3.0.6 timeflow upgrade start! ");
        long start = System.currentTimeMillis();
        StringBuilder sql = new StringBuilder();
        // UPDATE … FROM joins timecard with pipsobject on pipsid = id; cards whose pipsid matches
        // no pips row keep their old values.
        sql.append("UPDATE timeflow.timecard SET beforetimelen = tb2.beforetimelen, destpersonname = tb2.destpersonname, infostart = tb2.starttime, infoend = tb2.endtime, cycleinfo = tb2.infodata, morefields = tb2.morefields, presrc = tb2.presrc FROM( SELECT  * FROM  timeflow.pipsobject ) tb2 WHERE  timecard.pipsid=tb2.id");
        DBAccess.getInstance().excuteSQL(sql.toString());
        logger.info("   1、pipsobject data migrate finsh! ");
        String infoDataSql = "update timeflow.timecard set cycleinfo = null where type != 3";
        DBAccess.getInstance().excuteSQL(infoDataSql);
        logger.info("   2、cycleinfo clean finsh! ");
        dealWidthCompleted();
        logger.info("   3、completed finsh! ");
        dealWidthFields();
        logger.info("   4、starttimetype、endtimetype、endremindtime finsh! ");
        dealWidthValidPush();
        logger.info("   5、valid push card finsh! ");
        long end = System.currentTimeMillis();
        logger.info("3.0.6 timeflow upgrade finish! use " + (end - start) + " ms.");
    }

    /**
     * Sets completed = 1 on 2005-category cards that their morefields record as completed. A main
     * card (ismaincard 1) qualifies when completed.main is 1. Any other card qualifies when its id
     * ends with one of the strings in completed.other, for example id "p7-2" with other ["2"]. All
     * qualifying ids are updated in one statement.
     */
    private void dealWidthCompleted() {
        try {
            // LIKE '%[2005]%' matches infocat text containing the characters [2005], square
            // brackets included.
            String selectAllTodo = "select * from timeflow.timecard where infocat like '%[2005]%'";
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectAllTodo);
            if (execute.optInt("returncode") == 1) {
                JSONArray todoArray = execute.optJSONArray("result");
                if (todoArray != null && todoArray.length() > 0) {
                    List<String> updateCompleteds = new ArrayList<>();
                    // A parse error ends the scan at that row, but ids collected before it are
                    // still updated below.
                    try {
                        for (int i = 0; i < todoArray.length(); i++) {
                            JSONObject todo = todoArray.optJSONObject(i);
                            String morefieldsStr = todo.optString("morefields");
                            if (morefieldsStr != null && !morefieldsStr.isEmpty()) {
                                JSONObject morefields = new JSONObject(morefieldsStr);
                                JSONObject completed = morefields.optJSONObject("completed");
                                if (completed != null) {
                                    int main = todo.optInt("ismaincard", 0);
                                    if (main == 1) {
                                        if (completed.optInt("main") == 1) {
                                            updateCompleteds.add(todo.optString("id"));
                                        }
                                    } else {
                                        String viceId = todo.optString("id");
                                        JSONArray others = completed.optJSONArray("other");
                                        if (others != null) {
                                            for (int j = 0; j < others.length(); j++) {
                                                if (viceId.endsWith(others.optString(j))) {
                                                    updateCompleteds.add(viceId);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }

                    if (!updateCompleteds.isEmpty()) {
                        // Builds an IN list such as ('a','b','c'), with the last id closing the
                        // parenthesis. A returncode other than 1 throws, and the outer catch logs
                        // it.
                        StringBuilder updateTodos = new StringBuilder("update timeflow.timecard set completed = 1 where id in (");
                        for (int i = 0; i < updateCompleteds.size(); i++) {
                            if (i >= updateCompleteds.size() - 1) {
                                updateTodos.append("'").append(updateCompleteds.get(i)).append("'").append(")");
                            } else {
                                updateTodos.append("'").append(updateCompleteds.get(i)).append("'").append(",");
                            }
                        }
                        execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateTodos.toString());
                        if (execute.optInt("returncode") != 1) {
                            throw new Exception(execute.optString("returnmsg"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TimeFlowupgradeManager handle completed fail!", e);
        }
    }

    /**
     * Works on type-3 cards, once per pipsid. It rebuilds cycleinfo to keep only cycletype,
     * cycleunit, cyclefrequency and cycleendtime. It moves starttimetype, endtimetype and
     * endremindtime from morefields into columns, with endremindtime becoming aftertimelen, and
     * drops completed, createtime and updatetime from morefields. Each pipsid yields one UPDATE
     * applied to all its cards; the statements are joined with semicolons and run in a single call
     * at the end.
     */
    private void dealWidthFields() {
        try {
            StringBuilder batchUpdate = new StringBuilder();
            String select = "select * from timeflow.timecard where type = 3";
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(select);
            if (execute.optInt("returncode") == 1) {
                JSONArray cardArray = execute.optJSONArray("result");
                if (cardArray != null && cardArray.length() > 0) {
                    List<String> list = new ArrayList<>();
                    String update = "update timeflow.timecard set %s where pipsid = '%s'";
                    for (int i = 0; i < cardArray.length(); i++) {
                        JSONObject todoCard = cardArray.optJSONObject(i);
                        String pipsid = todoCard.optString("pipsid");
                        // Only the first card seen for each pipsid is read. Its values are written
                        // to every card with that pipsid, all of which were filled from the same
                        // pips row by the first 3.0.6 statement.
                        if (!list.contains(pipsid)) {
                            list.add(pipsid);
                            StringBuilder set = new StringBuilder();
                            String infoDataStr = todoCard.optString("cycleinfo");
                            if (infoDataStr != null && !infoDataStr.isEmpty()) {
                                JSONObject infodata = new JSONObject(infoDataStr);
                                JSONObject cycleInfo = null;
                                if (infodata.has("cycletype")) {
                                    cycleInfo = new JSONObject();
                                    cycleInfo.put("cycletype", infodata.opt("cycletype"));
                                    if (infodata.has("cycleunit")) {
                                        cycleInfo.put("cycleunit", infodata.opt("cycleunit"));
                                    }
                                    if (infodata.has("cyclefrequency")) {
                                        cycleInfo.put("cyclefrequency", infodata.opt("cyclefrequency"));
                                    }
                                    if (infodata.has("cycleendtime")) {
                                        cycleInfo.put("cycleendtime", infodata.opt("cycleendtime"));
                                    }
                                }
                                // Without a cycletype key, cycleinfo becomes an empty string. For
                                // example, {"cycletype":"5","cycleunit":1,"x":2} becomes
                                // {"cycletype":"5","cycleunit":1}.
                                String cycleInfoStr = cycleInfo != null ? cycleInfo.toString() : "";
                                set.append("cycleinfo").append(" = ").append("'").append(escapeLiteral(cycleInfoStr)).append("' ");
                            }
                            String moreFieldsStr = todoCard.optString("morefields");
                            if (moreFieldsStr != null && !moreFieldsStr.isEmpty()) {
                                JSONObject moreFields = new JSONObject(moreFieldsStr);
                                boolean has = false;
                                if (moreFields.has("starttimetype")) {
                                    // optInt yields 0 when the value is missing or not a number.
                                    int type = moreFields.optInt("starttimetype");
                                    if (set.length() > 0) {
                                        set.append(", ");
                                    }
                                    set.append("starttimetype").append(" = ").append(type);
                                    has = true;
                                    moreFields.remove("starttimetype");
                                }
                                if (moreFields.has("endtimetype")) {
                                    int type = moreFields.optInt("endtimetype");
                                    if (set.length() > 0) {
                                        set.append(", ");
                                    }
                                    set.append("endtimetype").append(" = ").append(type);
                                    has = true;
                                    moreFields.remove("endtimetype");
                                }
                                if (moreFields.has("endremindtime")) {
                                    int type = moreFields.optInt("endremindtime");
                                    if (set.length() > 0) {
                                        set.append(", ");
                                    }
                                    set.append("aftertimelen").append(" = ").append(type);
                                    has = true;
                                    moreFields.remove("endremindtime");
                                }
                                if (moreFields.has("completed") || moreFields.has("createtime")
                                        || moreFields.has("updatetime")) {
                                    has = true;
                                    moreFields.remove("completed");
                                    moreFields.remove("createtime");
                                    moreFields.remove("updatetime");
                                }
                                if (has) {
                                    if (set.length() > 0) {
                                        set.append(", ");
                                    }
                                    set.append("morefields").append(" = ")
                                            .append("'").append(escapeLiteral(moreFields.toString())).append("'");
                                }
                                // The UPDATE is queued only inside the morefields branch, so a
                                // card with empty morefields text gets no statement, not even for
                                // its rebuilt cycleinfo.
                                String setStr = set.toString();
                                if (setStr != null && !setStr.isEmpty()) {
                                    if (batchUpdate.length() > 0) {
                                        batchUpdate.append(";");
                                    }
                                    batchUpdate.append(String.format(update, setStr, escapeLiteral(pipsid)));
                                }
                            }
                        }
                    }
                }
            }
            if (batchUpdate.length() > 0) {
                DBAccess.getInstance().excuteSQL(batchUpdate.toString());
            }
        } catch (Exception e) {
            logger.error("TimeFlowupgradeManager handle fields fail!", e);
        }
    }

    /**
     * Doubles every single quote so the value can be placed between quotes in SQL text; null stays
     * null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For each type-2 pips row with an endtime, adds a hidden card at that end time unless its
     * latest card (by start) already starts within one second of it. A pips row with no cards at
     * all also gets one. The new cards are built by createTimeCard and saved together; a failed
     * save throws and is logged by the outer catch.
     */
    private void dealWidthValidPush() {
        try {
            String pushValids = "select * from timeflow.pipsobject where type = 2";
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(pushValids);
            if (execute.optInt("returncode") == 1) {
                JSONArray validArray = execute.optJSONArray("result");
                if (validArray != null && validArray.length() > 0) {
                    List<JSONObject> cards = new ArrayList<>();
                    try {
                        String selectCards = "select * from timeflow.timecard where pipsid = '%s' order by starttime ";
                        for (int i = 0; i < validArray.length(); i++) {
                            JSONObject pushPips = validArray.optJSONObject(i);
                            String endtimeStr = pushPips.optString("endtime");
                            if (endtimeStr != null && !endtimeStr.isEmpty()) {
                                Date endTime = DataStoreUtil.getDateFromString(endtimeStr);
                                String id = pushPips.optString("id");
                                boolean push = false;
                                execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(String.format(selectCards, id));
                                if (execute.optInt("returncode") == 1) {
                                    JSONArray cardArray = execute.optJSONArray("result");
                                    if (cardArray != null && cardArray.length() > 0) {
                                        String cardEndStr = cardArray.optJSONObject(cardArray.length() - 1).optString("starttime");
                                        Date cardEnd = DataStoreUtil.getDateFromString(cardEndStr);
                                        // Within one second counts as the same moment: an end of
                                        // 10:00:00.000 and a last card at 10:00:00.400 differ by
                                        // 400 ms, so no card is added, while a last card at
                                        // 10:00:01.000 would lead to one.
                                        if (Math.abs(endTime.getTime() - cardEnd.getTime()) >= 1000) {
                                            push = true;
                                        }
                                    } else {
                                        // A pips row whose card query fails (returncode not 1)
                                        // gets no card, unlike one whose query succeeds with no
                                        // rows.
                                        push = true;
                                    }
                                }
                                if (push) {
                                    // The hidden card starts and ends at infoend, which
                                    // createTimeCard fills from the pips endtime.
                                    JSONObject pushCard = createTimeCard(pushPips);
                                    pushCard.put("hidden", 1);
                                    pushCard.put("starttime", pushCard.optString("infoend", null));
                                    pushCard.put("endtime", pushCard.optString("infoend", null));
                                    cards.add(pushCard);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // An exception stops the scan, but cards already built are still saved.
                        logger.error(OriLog.logStack(ex));
                    }
                    logger.info("create valid card count: " + cards.size());
                    if (!cards.isEmpty()) {
                        Boolean ret = DBAccess.getInstance().saveEntities("timeflow.timecard", cards);
                        if (!ret) {
                            throw new Exception("create valid expire card failed!");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TimeFlowupgradeManager handle valid push fail!", e);
        }
    }

    /**
     * Builds a timecard row as JSON from a pipsobject row: a fresh global id, localtitle as title,
     * and the pips id as pipsid. Start and end are copied both to starttime/endtime and to
     * infostart/infoend, and selected infodata keys are mapped to card columns. Missing numeric
     * fields default to 0, except aftertimelen, which defaults to -1. Missing origin and presrc
     * become "", and missing morefields becomes "{}". An exception is only logged, and the partly
     * filled object is still returned.
     */
    public JSONObject createTimeCard(JSONObject pipsobj) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", DataStoreUtil.createGlobalID());
            json.put("title", pipsobj.optString("localtitle"));
            json.put("isid", pipsobj.optString("isid"));
            json.put("pipsid", pipsobj.optString("id"));
            json.put("tpid", pipsobj.optString("tpid"));
            json.put("type", pipsobj.optInt("type"));
            json.put("infocat", pipsobj.optString("infocat"));
            json.put("inhertitle", pipsobj.optString("inhertitle"));
            json.put("destpersonname", pipsobj.optString("destpersonname"));
            json.put("starttime", pipsobj.optString("starttime", null));
            json.put("endtime", pipsobj.optString("endtime", null));
            json.put("beforetimelen", pipsobj.optInt("beforetimelen"));
            json.put("aftertimelen", pipsobj.optInt("aftertimelen", -1));
            json.put("infostart", pipsobj.optString("starttime", null));
            json.put("infoend", pipsobj.optString("endtime", null));

            json.put("starttimetype", pipsobj.optInt("starttimetype", 0));
            json.put("endtimetype", pipsobj.optInt("endtimetype", 0));

            json.put("labeladdress", pipsobj.optString("labeladdress"));
            JSONObject infodata = pipsobj.optJSONObject("infodata");
            if (infodata != null && infodata.length() > 0) {
                if (infodata.has("calendartype")) {
                    json.put("calendartype", infodata.optString("calendartype"));
                }
                if (infodata.has("source")) {
                    json.put("source", infodata.optString("source"));
                }
                if (infodata.has("isPastAnchor")) {
                    // Accepts either a boolean true or the number 1 and stores 1; anything else
                    // stores 0.
                    json.put("ispastanchor", (infodata.optBoolean("isPastAnchor") || infodata.optInt("isPastAnchor") == 1) ? 1 : 0);
                }
                if (infodata.has("srcType")) {
                    json.put("srctype", infodata.optInt("srcType"));
                }
                if (infodata.has("srcChannel")) {
                    json.put("srcchannel", infodata.optString("srcChannel"));
                }
                // A cycletype in infodata produces a nested "cycle" object, with unit and
                // frequency defaulting to 0 and end time to null.
                if (infodata.has("cycletype")) {
                    JSONObject cycle = new JSONObject();
                    cycle.put("cycletype", infodata.optString("cycletype"));
                    cycle.put("cycleunit", infodata.optInt("cycleunit"));
                    cycle.put("cyclefrequency", infodata.optInt("cyclefrequency"));
                    cycle.put("cycleendtime", infodata.optString("cycleendtime", null));
                    json.put("cycle", cycle);
                }
            }
            if (pipsobj.has("origin")) {
                json.put("origin", pipsobj.optString("origin"));
            } else {
                json.put("origin", "");
            }
            if (pipsobj.has("presrc")) {
                json.put("presrc", pipsobj.optString("presrc"));
            } else {
                json.put("presrc", "");
            }
            if (pipsobj.has("morefields")) {
                json.put("morefields", pipsobj.optString("morefields"));
            } else {
                json.put("morefields", "{}");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return json;
    }

    /**
     * Regenerates notify records for repeating type-3 cards. It reads all type-3 cards in start
     * order and keeps those whose cycleinfo has a cycletype not starting with "1". It builds new
     * start and end reminders for each, then deletes the existing notify records of the affected
     * pipsids and saves the new ones. Building happens before deleting, so an exception that
     * escapes while building leaves the old records in place.
     */
    private void handleData20210312() {
        logger.info("3.0.10 timeflow upgrade start! ");
        long start = System.currentTimeMillis();
        String selectTodo = "select * from timeflow.timecard where type = 3 order by starttime ";
        JSONArray allTodos = DBAccess.getInstance().excuteSQL(selectTodo);
        if (allTodos != null && allTodos.length() > 0) {
            List<JSONObject> cycleTodos = new ArrayList<>();
            Set<String> pipsidSet = new HashSet<>();
            for (int i = 0; i < allTodos.length(); i++) {
                JSONObject obj = allTodos.optJSONObject(i);
                String cycle = obj.optString("cycleinfo");
                // Cards without cycleinfo text are skipped; a cycleinfo that is not valid JSON, or
                // a card without pipsid, is logged and skipped.
                if (cycle == null || cycle.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject cycleObj = new JSONObject(cycle);
                    // startsWith("1") excludes "1" and also any cycletype starting with 1, such as
                    // "11".
                    if (cycleObj != null && cycleObj.optString("cycletype") != null && !cycleObj.optString("cycletype").startsWith("1")) {
                        pipsidSet.add(obj.getString("pipsid"));
                        cycleTodos.add(obj);
                    }
                } catch (JSONException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
            Date now = new Date();
            List<JSONObject> notifyRecords = new ArrayList<>();
            for (int i = 0; i < cycleTodos.size(); i++) {
                List<JSONObject> records = generateTodoNotifyRecord(cycleTodos.get(i), now);
                if (records != null && !records.isEmpty()) {
                    notifyRecords.addAll(records);
                }
            }
            logger.info("generate new notifyrecord completed!");
            // Deletes per pipsid, not per card, so every notify record of an affected pips object
            // goes, including those for cards that got no new reminder because their times have
            // passed.
            String selectRecord = "delete from timeflow.notifyrecord where pipsid='%s'";
            for (String pipsid : pipsidSet) {
                DBAccess.getInstance().excuteSQL(String.format(selectRecord, pipsid));
            }
            logger.info("delete old notifyrecord completed!");
            // Called even when no records were generated; the result is not checked.
            DBAccess.getInstance().saveEntities(NotifyRecord.class, notifyRecords);
            logger.info("add new notifyrecord completed!");
        }
        long end = System.currentTimeMillis();
        logger.info("3.0.10 timeflow upgrade finish! use " + (end - start) + " ms.");
    }

    /**
     * Builds up to two notify records for one card, each only for a future time. A start reminder
     * (type 0) is built when beforetimelen is not -1 and starttimetype is 0; an end reminder (type
     * 1) is built when aftertimelen is not -1 and endtimetype is 0. stime is the time truncated to
     * the minute minus the lead minutes, and etime is the same minute at second 10. Each part has
     * its own try, so a missing or bad starttime does not stop the end reminder.
     */
    private List<JSONObject> generateTodoNotifyRecord(final JSONObject card, final Date now) {
        List<JSONObject> result = new ArrayList<>();
        int beforeTimelen = card.optInt("beforetimelen", -1);
        int startTimeType = card.optInt("starttimetype");
        try {
            Date startTime = DataStoreUtil.getDateFromString(card.getString("starttime"));
            if (beforeTimelen != -1 && startTimeType == 0 && startTime.after(now)) {
                JSONObject startRecord = new JSONObject();
                startRecord.put("id", DataStoreUtil.createGlobalID());
                startRecord.put("isid", card.getString("isid"));
                startRecord.put("pipsid", card.getString("pipsid"));
                startRecord.put("timecardid", card.getString("id"));
                startRecord.put("type", 0);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startTime);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // For a start of 09:30:45 and a beforetimelen of 15, stime becomes 09:15:00 and
                // etime below becomes 09:30:10.
                calendar.add(Calendar.MINUTE, -beforeTimelen);
                Date sTime = calendar.getTime();
                calendar.setTime(startTime);
                calendar.set(Calendar.SECOND, 10);
                calendar.set(Calendar.MILLISECOND, 0);
                Date eTime = calendar.getTime();
                startRecord.put("stime", DataStoreUtil.getStringFromDate(sTime));
                startRecord.put("etime", DataStoreUtil.getStringFromDate(eTime));
                startRecord.put("notified", 0);
                result.add(startRecord);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        int afterTimelen = card.optInt("aftertimelen", -1);
        int endTimeType = card.optInt("endtimetype");
        try {
            Date endTime = DataStoreUtil.getDateFromString(card.getString("endtime"));
            if (afterTimelen != -1 && endTimeType == 0 && endTime.after(now)) {
                JSONObject endRecord = new JSONObject();
                endRecord.put("id", DataStoreUtil.createGlobalID());
                endRecord.put("isid", card.getString("isid"));
                endRecord.put("pipsid", card.getString("pipsid"));
                endRecord.put("timecardid", card.getString("id"));
                endRecord.put("type", 1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endTime);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // tmp keeps the truncated end so etime can be rebuilt after the subtraction: an
                // end of 18:00:20 with an aftertimelen of 30 gives stime 17:30:00 and etime
                // 18:00:10.
                Date tmp = calendar.getTime();
                calendar.add(Calendar.MINUTE, -afterTimelen);
                Date sTime = calendar.getTime();
                calendar.setTime(tmp);
                calendar.set(Calendar.SECOND, 10);
                calendar.set(Calendar.MILLISECOND, 0);
                Date eTime = calendar.getTime();
                endRecord.put("stime", DataStoreUtil.getStringFromDate(sTime));
                endRecord.put("etime", DataStoreUtil.getStringFromDate(eTime));
                endRecord.put("notified", 0);
                result.add(endRecord);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * Sets deleted = 1 on 2005-category cards that their morefields mark as deleted, following the
     * same rules as the completed pass: a main card qualifies when deleted.main is 1, and another
     * card when its id ends with an entry of deleted.other. Qualifying ids go into one UPDATE, and
     * a failure is logged.
     */
    private void handleData20210910() {
        try {
            String selectAllTodo = "select * from timeflow.timecard where infocat like '%[2005]%'";
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectAllTodo);
            if (execute.optInt("returncode") == 1) {
                JSONArray todoArray = execute.optJSONArray("result");
                if (todoArray != null && todoArray.length() > 0) {
                    List<String> updateDeleteds = new ArrayList<>();
                    try {
                        for (int i = 0; i < todoArray.length(); i++) {
                            JSONObject todo = todoArray.optJSONObject(i);
                            String morefieldsStr = todo.optString("morefields");
                            if (morefieldsStr != null && !morefieldsStr.isEmpty()) {
                                JSONObject morefields = new JSONObject(morefieldsStr);
                                JSONObject deleted = morefields.optJSONObject("deleted");
                                if (deleted != null) {
                                    int main = todo.optInt("ismaincard", 0);
                                    if (main == 1) {
                                        if (deleted.optInt("main") == 1) {
                                            updateDeleteds.add(todo.optString("id"));
                                        }
                                    } else {
                                        String viceId = todo.optString("id");
                                        JSONArray others = deleted.optJSONArray("other");
                                        if (others != null) {
                                            for (int j = 0; j < others.length(); j++) {
                                                if (viceId.endsWith(others.optString(j))) {
                                                    updateDeleteds.add(viceId);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }

                    if (!updateDeleteds.isEmpty()) {
                        StringBuilder updateTodos = new StringBuilder("update timeflow.timecard set deleted = 1 where id in (");
                        for (int i = 0; i < updateDeleteds.size(); i++) {
                            if (i >= updateDeleteds.size() - 1) {
                                updateTodos.append("'").append(updateDeleteds.get(i)).append("'").append(")");
                            } else {
                                updateTodos.append("'").append(updateDeleteds.get(i)).append("'").append(",");
                            }
                        }
                        execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateTodos.toString());
                        if (execute.optInt("returncode") != 1) {
                            throw new Exception(execute.optString("returnmsg"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TimeFlowupgradeManager handle deleted fail!", e);
        }
    }

    /**
     * Gives each 2005-category cycletype a suffix taken from the item's start: types "3" and "4"
     * get the weekday (1 Monday to 7 Sunday), types "5", "6" and "7" the day of month, and "8" the
     * month number. The first card per isid that yields a new value decides it. The new cycleinfo
     * is written to all 2005 cards of that isid, and the same cycletype goes into cycle_type of
     * the pips.infopiece row whose infoid equals that isid. Values in other forms, such as an
     * existing "3-2", are left unchanged.
     */
    private void handleData20211027() {
        try {
            JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER)
                .query("timeflow.timecard", "isid,infostart,cycleinfo", "infocat like '%[2005]%'", "");
            if (execute.optInt("returncode") == 1) {
                JSONArray todoArray = execute.optJSONArray("result");
                if (todoArray != null && todoArray.length() > 0) {
                    Map<String, JSONObject> updateTimeFlowRecord = new HashMap<>();
                    Map<String, String> cacheCycleTypes = new HashMap<>();
                    for (int i = 0; i < todoArray.length(); i++) {
                        JSONObject todo = todoArray.optJSONObject(i);
                        String isid = todo.optString("isid");
                        // An isid is skipped only once it has a computed update; if its first card
                        // yields nothing, later cards of the same isid are still examined.
                        if (isid == null || updateTimeFlowRecord.containsKey(isid)) {
                            continue;
                        }
                        String cycleInfoStr = todo.optString("cycleinfo");
                        if (cycleInfoStr != null && !cycleInfoStr.isEmpty()) {
                            JSONObject cycleInfo = new JSONObject(cycleInfoStr);
                            String cycleType = cycleInfo.optString("cycletype");
                            if (cycleType == null || cycleType.isEmpty()) {
                                continue;
                            }
                            String newCycleType = null;
                            // infostart is read with getString, so a card without it throws, and
                            // the Throwable catch at the end stops the whole handler.
                            Date infoStart = DataStoreUtil.getDateFromString(todo.getString("infostart"));
                            if (cycleType.trim().equals("3") || cycleType.trim().equals("3-")
                                || cycleType.trim().equals("4") || cycleType.trim().equals("4-")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(infoStart);
                                // Calendar numbers Sunday 1 through Saturday 7; subtracting 1 and
                                // mapping 0 to 7 gives Monday 1 through Sunday 7, so a Wednesday
                                // start turns "3" into "3-3".
                                int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                                if (dayofweek == 0) {
                                    dayofweek = 7;
                                }
                                if (cycleType.trim().equals("3") || cycleType.trim().equals("3-")) {
                                    newCycleType = "3-" + dayofweek;
                                } else {
                                    newCycleType = "4-" + dayofweek;
                                }
                            } else if (cycleType.trim().equals("5")
                                || cycleType.trim().equals("5-")
                                || cycleType.trim().equals("6")
                                || cycleType.trim().equals("6-")
                                || cycleType.trim().equals("7")
                                || cycleType.trim().equals("7-")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(infoStart);
                                // For "5" and a start on the 15th, the result is "5-15".
                                int date = calendar.get(Calendar.DAY_OF_MONTH);
                                if (cycleType.trim().equals("5")
                                    || cycleType.trim().equals("5-")) {
                                    newCycleType = "5-" + date;
                                } else if (cycleType.trim().equals("6")
                                    || cycleType.trim().equals("6-")) {
                                    newCycleType = "6-" + date;
                                } else if (cycleType.trim().equals("7")
                                    || cycleType.trim().equals("7-")) {
                                    newCycleType = "7-" + date;
                                }
                            } else if (cycleType.trim().equals("8") || cycleType.trim().equals("8-")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(infoStart);
                                // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12: "8"
                                // with a March start becomes "8-3".
                                int month = calendar.get(Calendar.MONTH) + 1;
                                newCycleType = "8-" + month;
                            }
                            if (newCycleType != null) {
                                cycleInfo.put("cycletype", newCycleType);
                                // Keyed by isid because the infopiece rows are looked up and
                                // matched by infoid against these same keys.
                                cacheCycleTypes.put(isid, newCycleType);
                                JSONObject upddata = new JSONObject();
                                upddata.put("cycleinfo", cycleInfo.toString());
                                // upddata holds only cycleinfo, so the update below changes that
                                // column alone.
                                updateTimeFlowRecord.put(isid, upddata);
                            }
                        }
                    }
                    Map<String, JSONObject> updateInfoRecord = new HashMap<>();
                    if (!cacheCycleTypes.isEmpty()) {
                        StringBuilder selects = new StringBuilder();
                        // Builds a quoted, comma-separated list of the isids that got a new
                        // cycletype, such as 'a','b', for the IN condition.
                        for (String key : cacheCycleTypes.keySet()) {
                            if (selects.length() > 0) {
                                selects.append(",");
                            }
                            selects.append("'").append(key).append("'");
                        }
                        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER)
                            .query("pips.infopiece", "infoid,structedData", "infoid in (" + selects.toString() + ")", "");
                        if (query.optInt("returncode") == 1) {
                            JSONArray array = query.optJSONArray("result");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    String infoId = json.optString("infoid");
                                    String infoCycleType = cacheCycleTypes.get(infoId);
                                    if (infoCycleType != null && !infoCycleType.trim().isEmpty()) {
                                        // structeddata must parse as a JSON object; a parse error
                                        // throws to the final catch, and no update below runs.
                                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                                        jsonStruct.put("cycle_type", infoCycleType);
                                        JSONObject upddata = new JSONObject();
                                        upddata.put("structeddata", jsonStruct.toString());
                                        updateInfoRecord.put(infoId, upddata);
                                    }
                                }
                            }
                        } else {
                            logger.error("旧数据处理-修改cycletype字段，查询信息库信息片段失败：" + query.optString("returnmsg"));
                        }
                    }

                    for (Map.Entry<String, JSONObject> entry : updateTimeFlowRecord.entrySet()) {
                        String key = entry.getKey();
                        JSONObject value = entry.getValue();
                        // Each update is restricted to 2005-category cards of that isid; a failed
                        // update is logged and the loop moves on to the next isid.
                        JSONObject result = SQLStorageFactory.getService(DataBaseType.USER).update(
                            "timeflow.timecard", value, "infocat like '%[2005]%' and isid ='" + key + "'");
                        if (result.optInt("returncode") != 1) {
                            logger.error("旧数据处理-修改cycletype字段，时间流更新失败：" + result.optString("returnmsg"));
                        }
                    }
                    for (Map.Entry<String, JSONObject> entry : updateInfoRecord.entrySet()) {
                        String key = entry.getKey();
                        JSONObject value = entry.getValue();
                        // Infopiece rows are updated after all timecard updates; failures are
                        // logged per row and do not stop the loop.
                        JSONObject result = SQLStorageFactory.getService(DataBaseType.USER)
                            .update("pips.infopiece", value, "infoid='" + key + "'");
                        if (result.optInt("returncode") != 1) {
                            logger.error("旧数据处理-修改cycle_type字段，信息库更新失败：" + result.optString("returnmsg"));
                        }
                    }
                }
            } else {
                logger.error("旧数据处理-修改cycletype字段，查询时间流待办失败：" + execute.optString("returnmsg"));
            }
        } catch (Throwable e) {
            logger.error(OriLog.logStack(e));
        }
    }
}
