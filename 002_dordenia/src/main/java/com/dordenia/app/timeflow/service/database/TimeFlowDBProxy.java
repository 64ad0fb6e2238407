/*
 * Stores and loads the time-flow data (timecards, timecard relations, cycle records, PIPS objects,
 * notify records and history records) in six SQL tables through the shared SQLStorageService,
 * converting between entity objects and JSONObject rows. Writers build a JSONObject of column
 * values, with booleans as 1/0 and dates as DataStoreUtil strings, and treat a "returncode" of 1
 * as success. Readers rebuild entities field by field from the "result" array. Caller strings
 * placed inside quoted SQL literals pass through escapeSqlValue, while methods that take a whole
 * condition insert it as given. Timecard writers can call notifyListeners(null), inherited from
 * DataChangedSource, after a successful change.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.HistoryRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TFObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CRUD for the time flow tables.
 **/
public class TimeFlowDBProxy extends DataChangedSource{

	/**
	 * Static so that the static delCycleRecordObject can log as well as the instance methods.
	 */
	private static final Logger logger = OriLog.getLogger(TimeFlowDBProxy.class);
	private static final SimpleDateFormat ISODATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * These names are used with the sqlService insert, update, delete and query helpers; the batch
	 * insert, batch update and vice-card delete further down write timeflow_timecard and
	 * timeflow_notifyrecord directly into raw SQL instead.
	 */
	private static final String TIMEFLOWISTABLENAME = "user.timeflow_timecard";
	private static final String DB_COLLECTIONS_RELATION = "user.timeflow_timecardrelation";
	private static final String DB_COLLECTIONS_CYCLERECORD = "user.timeflow_cyclerecord";
	private static final String PIPSOBJTABLENAME = "user.timeflow_pipsobject";
	private static final String NOTIFYRECORDNAME = "user.timeflow_notifyrecord";
	private static final String HISTORYRECORDNAME = "user.timeflow_historyrecord";
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no
	 * lazy-initialisation check.
	 */
	private static final TimeFlowDBProxy mInstance = new TimeFlowDBProxy();
	/**
	 * Fetched once when the class loads and kept static so that the static delCycleRecordObject
	 * can reach the same service as the instance methods.
	 */
	private static SQLStorageService sqlService = SQLStorageService.getInstance();
	
	/**
	 * Maps an entity class to its public constructor that takes a JSONObject. retriveISFromResult
	 * fills it lazily, so the reflective lookup runs once per class.
	 */
	private Map<Class<? extends TFObject>, Constructor<?>> constructorCache = new HashMap<Class<? extends TFObject>, Constructor<?>>();

	/**
	 * Returns the one shared proxy; the private constructor means no other instance can be made.
	 */
	public static TimeFlowDBProxy getInstance(){
		return mInstance;
	}
	
	private TimeFlowDBProxy(){
	}
	
	/**
	 * Inserts one timecard row and returns its id, or "" when the service reports a returncode
	 * other than 1 or the insert throws. A non-empty id already on tfis is reused; otherwise
	 * DataStoreUtil.createGlobalID supplies one. The generated id is not set back on tfis, so the
	 * caller has to keep the return value. Listeners are notified only when notify is true and the
	 * insert succeeded.
	 */
	public String addTimeFlowIS(TimeFlowIS tfis,boolean notify){
		Date temp = tfis.getSTARTTIME();
		tfis.setSTARTTIME(temp);
		String id = "";
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			// Both a null id and an empty id count as absent and lead to a freshly generated id.
			if(tfis.getID() != null && !tfis.getID().isEmpty()){
				id = tfis.getID();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			insertObj.put("id", id);
			insertObj.put("title", tfis.getTITLE());
			insertObj.put("isid", tfis.getISID());
			insertObj.put("type",tfis.getTYPE());
			insertObj.put("infocat",tfis.getInfocat());
			insertObj.put("inhertitle",tfis.getInhertitle());
			insertObj.put("starttime",DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
			insertObj.put("endtime",DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
			// Flags are stored as the integers 1 and 0; readers turn them back into booleans with
			// DataStoreUtil.getBooleanFromInt.
			if (tfis.isPastAnchor()){
				insertObj.put("ispastanchor",1);
			}else{
				insertObj.put("ispastanchor",0);
			}
			if(tfis.isMainCard()){
				insertObj.put("ismaincard",1);
			}else{
				insertObj.put("ismaincard",0);
			}
			insertObj.put("labeladdress",tfis.getLabeladdress());
			insertObj.put("srctype",tfis.getSrcType());
			insertObj.put("srcchannel",tfis.getSrcChannel());
			insertObj.put("source", tfis.getSource());
			insertObj.put("tpid", tfis.getTPID());
			insertObj.put("calendartype", tfis.getCalendarType());
			ret = sqlService.insert(TIMEFLOWISTABLENAME, insertObj);
			// Any returncode other than 1 counts as failure, and the id is cleared so that callers
			// see "" and not an id that was never stored.
			if(ret.getInt("returncode") != 1)
			{
				logger.error("addTimeFlowIS execute failed：" + ret.optString("returnmsg"));
				id = "";
			}else{
				if(notify){
					notifyListeners(null);
				}
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			id = "";
		}
		return id;
	}

	/**
	 * Rewrites every column of the row whose id equals tfis.getID(), including ismaincard, and
	 * returns true only for returncode 1. A null tfis returns false before any database call.
	 * Listeners are notified only after a successful update with notify true.
	 */
	public boolean updateTimeFlowIS(TimeFlowIS tfis,boolean notify){
		if(tfis == null){
			return false;
		}
		JSONObject ret = null;
		try
		{
			JSONObject updateObj = new JSONObject();
			updateObj.put("id", tfis.getID());
			updateObj.put("title", tfis.getTITLE());
			updateObj.put("isid", tfis.getISID());
			updateObj.put("type",tfis.getTYPE());
			updateObj.put("infocat",tfis.getInfocat());
			updateObj.put("inhertitle",tfis.getInhertitle());
			updateObj.put("starttime",DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
			updateObj.put("endtime",DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
			if (tfis.isPastAnchor()){
				updateObj.put("ispastanchor",1);
			}else{
				updateObj.put("ispastanchor",0);
			}
			updateObj.put("labeladdress",tfis.getLabeladdress());
			updateObj.put("srctype",tfis.getSrcType());
			updateObj.put("srcchannel",tfis.getSrcChannel());
			updateObj.put("source", tfis.getSource());
			updateObj.put("tpid", tfis.getTPID());
			if(tfis.isMainCard()){
				updateObj.put("ismaincard",1);
			}else{
				updateObj.put("ismaincard",0);
			}
			updateObj.put("calendartype", tfis.getCalendarType());
			// The id is escaped into the where clause and is also part of updateObj, so the row's
			// id is written back unchanged.
			ret = sqlService.update(TIMEFLOWISTABLENAME, updateObj, "id='"+escapeSqlValue(tfis.getID())+"'");
			if(ret.getInt("returncode") != 1)
			{
				logger.error("updateTimeFlowIS execute failed：" + ret.optString("returnmsg"));
			}else{
				if (notify) {
					notifyListeners(null);
				}
				return true;
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Inserts a PIPS object row and returns its id, or "" on any failure. A null before or after
	 * length is stored as -1. The InfoSource is flattened into a nested JSONObject in the infodata
	 * column, and with no InfoSource the infodata column is left out of the insert entirely.
	 */
	public String addPIPSObject(PIPSObject pipsobject){
		String id = "";
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			if(pipsobject.getID() != null && !pipsobject.getID().isEmpty()){
				id = pipsobject.getID();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			insertObj.put("id", id);
			insertObj.put("isid", pipsobject.getISID());
			insertObj.put("type", pipsobject.getType());
			insertObj.put("infocat", pipsobject.getInfocat());
			insertObj.put("inhertitle", pipsobject.getInhertitle());
			insertObj.put("localtitle",pipsobject.getLocaltitle());
			insertObj.put("starttime",DataStoreUtil.getStringFromDate(pipsobject.getStarttime()));
			insertObj.put("endtime",DataStoreUtil.getStringFromDate(pipsobject.getEndtime()));
			insertObj.put("destpersonname",pipsobject.getDestpersonname());
			// -1 marks a missing length. The readers load it with optInt, so a length that was
			// null when stored comes back as -1, not as null.
			if(pipsobject.getBeforetimelen() != null){
				insertObj.put("beforetimelen",pipsobject.getBeforetimelen());
			}else{
				insertObj.put("beforetimelen",-1);
			}
			if(pipsobject.getAftertimelen() != null){
				insertObj.put("aftertimelen",pipsobject.getAftertimelen());
			}else{
				insertObj.put("aftertimelen",-1);
			}
			insertObj.put("labeladdress",pipsobject.getLabeladdress());
			if(pipsobject.isTimerFlag()){
				insertObj.put("timerflag",1);
			}else{
				insertObj.put("timerflag",0);
			}
			JSONObject jsobj;
			if(pipsobject.getInfoSource()!=null){
				jsobj = new JSONObject();
				jsobj.put("srcId",pipsobject.getInfoSource().getSrcId());
				jsobj.put("srcType",pipsobject.getInfoSource().getSrcType());
				jsobj.put("srcChannel",pipsobject.getInfoSource().getSrcChannel());
				// srcData is copied key by key, not as a whole, so only isPastAnchor, calendartype
				// and the cycle keys reach the stored JSON; any other keys in the map are dropped.
				Map infoData = pipsobject.getInfoSource().getSrcData();
				if(infoData!=null && infoData.size()>0){
					if(infoData.containsKey("isPastAnchor")){
						// The value is cast straight to Boolean, so a String here throws
						// ClassCastException and the outer catch makes the method return "".
						// updatePIPSObject additionally accepts the strings.
						Boolean res = (Boolean)infoData.get("isPastAnchor");
						jsobj.put("isPastAnchor",DataStoreUtil.getIntFromBoolean(res));
					}
					// A missing or null calendartype is stored as "0", and the else branch below
					// does the same for a null or empty srcData, so infodata always carries a
					// calendartype whenever an InfoSource is present.
					if(infoData.get("calendartype") != null){
						jsobj.put("calendartype",infoData.get("calendartype"));
					}else{
						jsobj.put("calendartype","0");
					}
					// cycletype and cycleendtime are put whenever the cycletype key exists, even
					// when its value is null. cycleunit and cyclefrequency follow only when
					// cycletype is non-null. Example: a map with cycletype null and cycleunit 2
					// puts cycletype and cycleendtime but not cycleunit.
					if(infoData.containsKey("cycletype")) {
						jsobj.put("cycletype", infoData.get("cycletype"));
						jsobj.put("cycleendtime", infoData.get("cycleendtime"));
						if(infoData.get("cycletype")!=null){
							if(infoData.containsKey("cycleunit")){
								jsobj.put("cycleunit", infoData.get("cycleunit"));
							}
							if(infoData.containsKey("cyclefrequency")){
								jsobj.put("cyclefrequency", infoData.get("cyclefrequency"));
							}
						}
					}
				}else{
					jsobj.put("calendartype","0");
				}
				// source is taken from the PIPS object itself, not from srcData.
				jsobj.put("source", pipsobject.getSource());
				insertObj.put("infodata",jsobj);
			}
			insertObj.put("tpid", pipsobject.getTPID());
			ret = sqlService.insert(PIPSOBJTABLENAME, insertObj);
			if(ret.getInt("returncode") != 1){
				id = "";
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			id = "";
		}
		return id;
	}

	/**
	 * Empties the whole timecard table with one raw delete statement. Failures are only logged,
	 * and listeners are not notified.
	 */
	public void removeAllTimeFlowIS(){
		try {
			JSONObject ret = sqlService.executeSQL("delete from "+TIMEFLOWISTABLENAME);
			if(ret.getInt("returncode") != 1){
				logger.error("Error remove all TimeFlowIS cause: " + ret.opt("returnmsg"));
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
	}

	/**
	 * Deletes every timecard that shares the isid. Returns false when the service reports failure
	 * or the call throws. Listeners are not notified.
	 */
	public boolean removeTimeFlowISByISID(String isid){
		boolean result = true;
		try {
			JSONObject ret = sqlService.delete(TIMEFLOWISTABLENAME,"isid = '" + escapeSqlValue(isid)+"'");
			if(ret.getInt("returncode") != 1)
			{
				logger.error("removeTimeFlowISByISID error : " + ret.opt("returnmsg"));
				result = false;
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			result = false;
		}
		return result;
	}

	/**
	 * Narrows the delete to the cards of one type; the int is appended without quotes, e.g. type =
	 * 3 and isid = 'x'.
	 */
	public boolean removeTimeFlowISByISID(String isid,int type){
		boolean result = true;
		try {
			JSONObject ret = sqlService.delete(TIMEFLOWISTABLENAME,"(type = " + type + " and isid = '"+escapeSqlValue(isid)+"')");
			if(ret.getInt("returncode") != 1)
			{
				logger.error("removeTimeFlowISByISID error : " + ret.opt("returnmsg"));
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			result = false;
		}
		return result;
	}

	/**
	 * Inserts a relation row (isid, timecardid, recentyear, count) under the given id or a newly
	 * generated one and reports returncode 1 as true. A generated id is neither returned nor set
	 * on tcRelation.
	 */
	public boolean addTimeCardRelationObject(TimeCardRelation tcRelation){
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			if(tcRelation.getID() != null && !tcRelation.getID().isEmpty()){
				insertObj.put("id", tcRelation.getID());
			}else{
				insertObj.put("id", DataStoreUtil.createGlobalID());
			}
			insertObj.put("isid", tcRelation.getISID());
			insertObj.put("timecardid", tcRelation.getTimecardid());
			insertObj.put("recentyear", tcRelation.getRecentYear());
			insertObj.put("count", tcRelation.getCount());
			ret = sqlService.insert(DB_COLLECTIONS_RELATION, insertObj);
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("addTimeCardRelationObject execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Inserts a cycle record row under the given or a generated id. recenttime is put as the
	 * object returned by getRecentTime, not converted with getStringFromDate like the timecard
	 * dates, and the readers cast it straight back to Date.
	 */
	public boolean addCycleRecordObject(CycleRecord cycleRecord){
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			if(cycleRecord.getID() != null && !cycleRecord.getID().isEmpty()){
				insertObj.put("id", cycleRecord.getID());
			}else{
				insertObj.put("id", DataStoreUtil.createGlobalID());
			}
			insertObj.put("isid", cycleRecord.getISID());
			insertObj.put("timecardid", cycleRecord.getTimecardid());
			insertObj.put("recenttime", cycleRecord.getRecentTime());
			insertObj.put("count", cycleRecord.getCount());
			ret = sqlService.insert(DB_COLLECTIONS_CYCLERECORD, insertObj);
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("addCycleRecordObject execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Deletes one relation by its id. A null or empty id returns false without running a query.
	 */
	public boolean delTimeCardRelationObject(String relationId){
		if(relationId == null || relationId.length() == 0){
			return false;
		}
		try {
			JSONObject ret = sqlService.delete(DB_COLLECTIONS_RELATION, "id = '" + escapeSqlValue(relationId) +"'");
			if(ret.getInt("returncode") == 1) return true;
			logger.error("Error remove TimeCardRelationObject: " + ret.opt("returnmsg"));
			return false;
		} catch (Exception e) {
			logger.error("Error remove TimeCardRelationObject.", e);
			return false;
		}
	}

	/**
	 * Static, unlike the other methods, so it can be called without getInstance. It depends only
	 * on the static sqlService and logger.
	 */
	public static boolean delCycleRecordObject(String relationId){
		if(relationId == null || relationId.length() == 0){
			return false;
		}
		try {
			JSONObject ret = sqlService.delete(DB_COLLECTIONS_CYCLERECORD, "id = '" + escapeSqlValue(relationId) +"'");
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("Error remove delCycleRecordObject: " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove delCycleRecordObject.", e);
			return false;
		}
	}

	/**
	 * Overwrites isid, timecardid, recentyear and count on the row with this relation's id.
	 * Returns false for null input, for a non-1 returncode or when an exception is thrown.
	 */
	public boolean updateTimeCardRelationObject(TimeCardRelation tcRelation){
		if(tcRelation == null){
			return false;
		}
		try
		{
			JSONObject ret = null;
			JSONObject insertObj = new JSONObject();
			insertObj.put("id", tcRelation.getID());
			insertObj.put("isid", tcRelation.getISID());
			insertObj.put("timecardid", tcRelation.getTimecardid());
			insertObj.put("recentyear", tcRelation.getRecentYear());
			insertObj.put("count", tcRelation.getCount());
			ret = sqlService.update(DB_COLLECTIONS_RELATION, insertObj, "id='"+escapeSqlValue(tcRelation.getID())+"'");
			if(ret.getInt("returncode") == 1)
			{
				return true;
			}else{
				logger.error("updateTimeCardRelationObject execute failed：" + ret.optString("returnmsg"));
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Same pattern as updateTimeCardRelationObject, for the cycle record table, with recenttime in
	 * place of recentyear and recenttime passed through unconverted.
	 */
	public boolean updateCycleRecordObject(CycleRecord tcRelation){
		if(tcRelation == null){
			return false;
		}
		try
		{
			JSONObject ret = null;
			JSONObject insertObj = new JSONObject();
			insertObj.put("id", tcRelation.getID());
			insertObj.put("isid", tcRelation.getISID());
			insertObj.put("timecardid", tcRelation.getTimecardid());
			insertObj.put("recenttime", tcRelation.getRecentTime());
			insertObj.put("count", tcRelation.getCount());
			ret = sqlService.update(DB_COLLECTIONS_CYCLERECORD, insertObj, "id='"+escapeSqlValue(tcRelation.getID())+"'");
			if(ret.getInt("returncode") == 1)
			{
				return true;
			}else{
				logger.error("updateCycleRecordObject execute failed：" + ret.optString("returnmsg"));
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	
	/**
	 * Returns true when any stored timecard has a start time equal to startTime under
	 * Date.compareTo, that is, at the same millisecond after the round trip through
	 * DataStoreUtil's string form. It loads the whole table through getAllTimeFlowIS on every
	 * call, so its cost grows with the number of cards.
	 */
	public boolean checkRepeat(Date startTime){
		List<TimeFlowIS> tfList = getAllTimeFlowIS();
		if(tfList != null){
			for(TimeFlowIS tfIS : tfList){
				int a = tfIS.getSTARTTIME().compareTo(startTime);
				if(a == 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Deletes the single card with this exact id. A null or empty id returns false without a
	 * query, and listeners are notified only after a successful delete with notify true.
	 */
	public boolean deleteTimeFlowIS(String id,boolean notify){
		if(id == null || id.length() == 0){
			return false;
		}
		
		try {
			JSONObject ret = sqlService.delete(TIMEFLOWISTABLENAME, "id = '" + escapeSqlValue(id) +"'");
			if(ret.getInt("returncode") != 1){
				logger.error("Error remove TimeFlowIS: " + ret.opt("returnmsg"));
				return false;
			}else{
				if(notify){
					notifyListeners(null);
				}
				return true;
			}
		} catch (Exception e) {
			logger.error("Error remove TimeFlowIS.", e);
			return false;
		}
	}
	
	/**
	 * Deletes like removeTimeFlowISByISID(String), but rejects a null or empty isid before running
	 * a query and can notify listeners after success.
	 */
	public boolean deleteTimeFlowISByISID(String isid,boolean notify){
		if(isid == null || isid.length() == 0){
			return false;
		}
		
		try {
			JSONObject ret = sqlService.delete(TIMEFLOWISTABLENAME, "isid = '" + escapeSqlValue(isid) +"'");
			if(ret.getInt("returncode") != 1){
				logger.error("Error remove TimeFlowIS: " + ret.opt("returnmsg"));
				return false;
			}else{
				if(notify){
					notifyListeners(null);
				}
				return true;
			}
		} catch (Exception e) {
			logger.error("Error remove TimeFlowIS.", e);
			return false;
		}
	}
	
	/**
	 * Writes the same columns as updateTimeFlowIS except ismaincard, and it never notifies
	 * listeners. Saving a changed past-anchor flag this way therefore leaves ismaincard out of the
	 * update object and triggers no listener refresh.
	 */
	public boolean updateMarkedState(TimeFlowIS tfis){
		if(tfis == null){
			return false;
		}
		try
		{
			JSONObject ret = null;
			JSONObject insertObj = new JSONObject();
			insertObj.put("id", tfis.getID());
			insertObj.put("title", tfis.getTITLE());
			insertObj.put("isid", tfis.getISID());
			insertObj.put("type",tfis.getTYPE());
			insertObj.put("infocat",tfis.getInfocat());
			insertObj.put("inhertitle",tfis.getInhertitle());
			insertObj.put("starttime",DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
			insertObj.put("endtime",DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
			if (tfis.isPastAnchor()){
				insertObj.put("ispastanchor",1);
			}else{
				insertObj.put("ispastanchor",0);
			}
			insertObj.put("labeladdress",tfis.getLabeladdress());
			insertObj.put("srctype",tfis.getSrcType());
			insertObj.put("srcchannel",tfis.getSrcChannel());
			insertObj.put("source", tfis.getSource());
			insertObj.put("tpid", tfis.getTPID());
			insertObj.put("calendartype", tfis.getCalendarType());
			ret = sqlService.update(TIMEFLOWISTABLENAME, insertObj, "id='"+escapeSqlValue(tfis.getID())+"'");
			if(ret.getInt("returncode") == 1)
			{
				return true;
			}else{
				logger.error("updateMarkedState execute failed：" + ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Loads every timecard row, using an empty where string and no ordering, and maps each row
	 * into a TimeFlowIS. A failed query gives an empty list, not null, and an exception part-way
	 * through returns the cards converted before it.
	 */
	public List<TimeFlowIS> getAllTimeFlowIS(){
		StringBuilder sb = new StringBuilder("");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						// The constructor takes tpid, isid, type and the two parsed dates, and the
						// setters apply the remaining columns. Flags come back from 1/0, and a
						// missing source defaults to "0". The same row mapping is repeated in
						// every TimeFlowIS reader below.
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getAllTimeFlowIS execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * Reads every cycle record. recenttime is cast straight to Date, matching
	 * addCycleRecordObject, which stores the Date object without string conversion. A row whose
	 * value is not a Date throws ClassCastException, which the catch logs, and the records read
	 * before it are returned.
	 */
	public List<CycleRecord> getAllCycleRecord(){
		List<CycleRecord> cycleRecords=new ArrayList<CycleRecord>();
		try {
			JSONObject ret = sqlService.query(DB_COLLECTIONS_CYCLERECORD, "*", "",null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						CycleRecord record = new CycleRecord(obj.optString("isid"));
						record.setID(obj.optString("id"));
						record.setCount(obj.optInt("count"));
						record.setRecentTime((Date)obj.opt("recenttime"));
						record.setTimecardid(obj.optString("timecardid"));
						record.setISID(obj.optString("isid"));
						cycleRecords.add(record);
					}
				}
			}else{
				logger.error("getAllCycleRecord execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return cycleRecords;
	}

	/**
	 * Returns the cards whose time span overlaps the range from start to end, optionally filtered
	 * by label, ordered by start time. When both dates are null no where text is built, so the
	 * query returns every card unordered.
	 */
	public List<TimeFlowIS> getTimeFlowISByDate(Date start,Date end,String label){
		StringBuilder sb = new StringBuilder("");
		if(start != null || end != null){
			StringBuilder wherestmt = new StringBuilder();
			String startDate = DataStoreUtil.getStringFromDate(start);
			String endDate = DataStoreUtil.getStringFromDate(end);
			// Three overlap tests are joined by OR: the card starts inside the range, ends inside
			// it, or spans it. With a range of 10:00 to 12:00, a card from 11:00 to 13:00 passes
			// the first test, one from 09:00 to 11:00 the second and one from 08:00 to 14:00 the
			// third, while one from 13:00 to 14:00 passes none.
			wherestmt.append("((").append("starttime >= '").append(startDate).append("'")
			.append(" and ").append("starttime <= '").append(endDate).append("')");
			wherestmt.append(" or ");
			wherestmt.append("(").append("endtime >= '").append(startDate).append("'")
			.append(" and ").append("endtime <= '").append(endDate).append("')");
			wherestmt.append(" or ");
			wherestmt.append("(").append("starttime <= '").append(startDate).append("'")
			.append(" and ").append("endtime >= '").append(endDate).append("'))");
			// The outer parentheses around the three tests make the label filter apply to all of
			// them. The label matches anywhere inside infocat, so "work" also matches "homework",
			// and an empty label skips the filter.
			if(!"".equals(label)){
				if(wherestmt.length()>0){
					wherestmt.append(" and ");
				}
				wherestmt.append("infocat like '%").append(escapeSqlValue(label)).append("%'");
			}
			// The ordering is carried inside the where string because the fourth query argument
			// stays null here.
			wherestmt.append(" order by starttime");
			sb.append(wherestmt);
		}
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getTimeFlowISByDate execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * Keeps a card when any of four OR-ed tests holds: it starts at or after start, starts at or
	 * after the current time, ends at or after start, or is a past anchor starting at or before
	 * end. Example: with start 09:00, end 18:00 and now 12:00, a card from 07:00 to 08:00 is
	 * dropped unless it is a past anchor. A null start or end returns null, not an empty list.
	 */
	public List<TimeFlowIS> getVisibleTimeFlowIS(Date start,Date end){
		if(start == null || end == null){
			logger.warn("Must specify starttime and endtime.");
			return null;
		}

		String startDate = DataStoreUtil.getStringFromDate(start);
		String endDate = DataStoreUtil.getStringFromDate(end);
		// The current time is read from the system clock on each call, so the same arguments can
		// return different cards later.
		String currentDate = DataStoreUtil.getStringFromDate(new Date());
		StringBuilder sb = new StringBuilder("starttime >= '")
		.append(startDate).append("'")
		.append(" or ").append("starttime >= '").append(currentDate).append("'")
		.append(" or ").append("endtime >= '").append(startDate).append("'")
		.append(" or ").append("(ispastanchor = 1 and starttime <= '").append(endDate).append("')")
		.append(" order by starttime");
		logger.info("getVisible:"+sb);
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getTimeFlowISByDate execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * Treats cond either as a date or as title text. A null cond returns null. If cond parses with
	 * the yyyyMMdd pattern, the result is the cards starting on or after that day; otherwise it is
	 * the cards whose title contains cond.
	 */
	public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond){
		Date condDate = new Date();
		if(cond == null){
			logger.warn("Must specify cond.");
			return null;
		}
		boolean convertSuccess = true;
		try {
			// A new SimpleDateFormat is built for each call; SimpleDateFormat is not thread-safe,
			// so a shared instance would need locking. parse(String) needs only the leading part
			// of the text to match, so a condition that begins with eight digits goes down the
			// date branch.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			condDate = format.parse(cond);
		} catch (ParseException e) {
			convertSuccess = false;
		}
		StringBuilder sb;
		// Date branch: the formatted date is wrapped in the SQL Date function. Text branch: a
		// search for meeting becomes title like '%meeting%', with any quotes in cond doubled
		// first.
		if(convertSuccess){
			String startDate = DataStoreUtil.getStringFromDate(condDate);
			sb = new StringBuilder("starttime >= Date('")
					.append(startDate).append("')");
		}else{
			sb = new StringBuilder("title like '%").append(escapeSqlValue(cond)).append("%'");
		}
		logger.info("byCond:"+sb);
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * cond is used as the where clause exactly as given, so the caller builds and quotes it. A
	 * null or empty cond is passed through to the service unchanged.
	 */
	public List<TimeFlowIS> searchTimeFlowISByCondition(String cond){
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", cond,null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("searchTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * Returns every card whose tpid equals the value. A null tpid returns null, a failed query an
	 * empty list.
	 */
	public List<TimeFlowIS> getTimeFlowISByTPID(String tpid){
		return getTimeFlowISByKeySet("tpid", tpid);
	}

	/**
	 * Returns every card sharing this isid, with the same null and failure results as
	 * getTimeFlowISByKeySet.
	 */
	public List<TimeFlowIS> getTimeFlowISByISID(String isid){
		return getTimeFlowISByKeySet("isid", isid);
	}

	/**
	 * Returns a list even though id selects at most the rows carrying that exact id; callers take
	 * the first element.
	 */
	public List<TimeFlowIS> getTimeFlowISByID(String id){
		return getTimeFlowISByKeySet("id", id);
	}
	
	/**
	 * type arrives as a String and is compared as a quoted literal, e.g. "3" gives type = '3'.
	 */
	public List<TimeFlowIS> getTimeFlowISByType(String type){
		return getTimeFlowISByKeySet("type", type);
	}

	/**
	 * Works like getTimeFlowISByKeySet for any column, sorted by starttime ascending. key is
	 * appended as it stands, so it must be a plain column name, while value is escaped into
	 * quotes. A null key or value returns null.
	 */
	public List<TimeFlowIS> getTimeFlowISASCByID(String key, String value){
		if(key == null || value == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		StringBuilder sb = new StringBuilder(key).append(" = '").append(escapeSqlValue(value)).append("' order by starttime asc");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}
	/**
	 * Adds ismaincard = 1 to the key match; with key "isid", for example, it returns only the main
	 * cards of that isid.
	 */
	public List<TimeFlowIS> getMainTimeFlowISByID(String key, String value){
		if(key == null || value == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		StringBuilder sb = new StringBuilder(key).append(" = '").append(escapeSqlValue(value)).append("' and ismaincard = 1");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}
	

	/**
	 * Shared helper for the single-column lookups above. It builds key = 'value', returns null
	 * when either argument is null and an empty list when the query fails.
	 */
	private List<TimeFlowIS> getTimeFlowISByKeySet(String key, String value){
		if(key == null || value == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		// key is appended without escaping and is expected to be a column name supplied by this
		// class's callers; only value goes through escapeSqlValue.
		StringBuilder sb = new StringBuilder(key).append(" = '").append(escapeSqlValue(value)).append("'");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}
	
	/**
	 * Loads the relation rows for one isid. A null isid returns null. Each relation's ISID is set
	 * from the argument, which equals the row's column because of the where clause.
	 */
	public List<TimeCardRelation> getTimeCardRelationByISID(String isid){
		if(isid == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		StringBuilder sb = new StringBuilder("isid").append(" = '").append(escapeSqlValue(isid)).append("'");
		List<TimeCardRelation> timecardrelationsList = new ArrayList<TimeCardRelation>();
		try {
			JSONObject ret = sqlService.query(DB_COLLECTIONS_RELATION, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeCardRelation tcrelation = new TimeCardRelation(isid);
						tcrelation.setID(obj.optString("id"));
						tcrelation.setISID(isid);
						tcrelation.setCount(obj.optInt("count"));
						tcrelation.setRecentYear(obj.optInt("recentyear"));
						tcrelation.setTimecardid(obj.optString("timecardid"));
						timecardrelationsList.add(tcrelation);
					}
				}
			}else{
				logger.error("getTimeCardRelationByISID execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardrelationsList;
	}
	
	/**
	 * Loads the cycle records for one isid. recenttime is cast to Date as in getAllCycleRecord, so
	 * a non-Date value ends the loop early with the records read so far.
	 */
	public List<CycleRecord> getCycleRecordByISID(String isid){
		if(isid == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		StringBuilder sb = new StringBuilder("isid").append(" = '").append(escapeSqlValue(isid)).append("'");
		List<CycleRecord> timecardrelationsList = new ArrayList<CycleRecord>();
		try {
			JSONObject ret = sqlService.query(DB_COLLECTIONS_CYCLERECORD, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						CycleRecord tcrelation = new CycleRecord(isid);
						tcrelation.setID(obj.optString("id"));
						tcrelation.setISID(isid);
						tcrelation.setCount(obj.optInt("count"));
						tcrelation.setRecentTime((Date)obj.opt("recenttime"));
						tcrelation.setTimecardid(obj.optString("timecardid"));
						timecardrelationsList.add(tcrelation);
					}
				}
			}else{
				logger.error("getCycleRecordByISID execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return timecardrelationsList;
	}
	

	/**
	 * Rewrites the PIPS row that has pipsobject's id and returns that id, or "" on null input, a
	 * non-1 returncode or an exception. The columns and infodata layout match addPIPSObject, so
	 * the readers handle rows from either method the same way.
	 */
	public String updatePIPSObject(PIPSObject pipsobject){
		if(pipsobject == null){
			return "";
		}
		String id = pipsobject.getID();
		JSONObject ret = null;
		try{
			JSONObject updateObj = new JSONObject();
			updateObj.put("id", id);
			if(pipsobject.isTimerFlag()){
				updateObj.put("timerflag",1);
			}else{
				updateObj.put("timerflag",0);
			}
			updateObj.put("isid", pipsobject.getISID());
			updateObj.put("type", pipsobject.getType());
			updateObj.put("infocat", pipsobject.getInfocat());
			updateObj.put("inhertitle", pipsobject.getInhertitle());
			updateObj.put("localtitle",pipsobject.getLocaltitle());
			updateObj.put("starttime",DataStoreUtil.getStringFromDate(pipsobject.getStarttime()));
			updateObj.put("endtime",DataStoreUtil.getStringFromDate(pipsobject.getEndtime()));
			updateObj.put("destpersonname",pipsobject.getDestpersonname());
			if(pipsobject.getBeforetimelen() != null){
				updateObj.put("beforetimelen",pipsobject.getBeforetimelen());
			}else{
				updateObj.put("beforetimelen",-1);
			}
			if(pipsobject.getAftertimelen() != null){
				updateObj.put("aftertimelen",pipsobject.getAftertimelen());
			}else{
				updateObj.put("aftertimelen",-1);
			}
			updateObj.put("labeladdress",pipsobject.getLabeladdress());

			JSONObject jsobj;
			if(pipsobject.getInfoSource()!=null){
				jsobj = new JSONObject();
				jsobj.put("srcId",pipsobject.getInfoSource().getSrcId());
				jsobj.put("srcType",pipsobject.getInfoSource().getSrcType());
				jsobj.put("srcChannel",pipsobject.getInfoSource().getSrcChannel());
				Map infoData = pipsobject.getInfoSource().getSrcData();
				if(infoData!=null && infoData.size()>0){
					if(infoData.containsKey("isPastAnchor")){
						Object obj = infoData.get("isPastAnchor");
						// Normalises isPastAnchor before storing it. The string "false" gives
						// false, any other string, even "0", gives true, a Boolean is used as is,
						// and any other type leaves the default false. So "no" is stored as 1,
						// while a Boolean false or an Integer 1 is stored as 0.
						Boolean res = false;
						if(obj instanceof String) {
							if(obj.equals("false")){
								res = false;
							}else {
								res = true;
							}
						}
						if(obj instanceof Boolean){
							res = (Boolean)infoData.get("isPastAnchor");
						}
						jsobj.put("isPastAnchor",DataStoreUtil.getIntFromBoolean(res));
					}
					if(infoData.get("calendartype") != null){
						jsobj.put("calendartype",infoData.get("calendartype"));
					}else{
						jsobj.put("calendartype","0");
					}

					if(infoData.containsKey("cycletype")) {
						jsobj.put("cycletype", infoData.get("cycletype"));
						jsobj.put("cycleendtime", infoData.get("cycleendtime"));
						if (infoData.get("cycletype") != null) {
							if (infoData.containsKey("cycleunit")) {
								jsobj.put("cycleunit", infoData.get("cycleunit"));
							}
							if (infoData.containsKey("cyclefrequency")) {
								jsobj.put("cyclefrequency", infoData.get("cyclefrequency"));
							}
						}
					}
				}else{
					jsobj.put("calendartype","0");
				}
				jsobj.put("source", pipsobject.getSource());
				updateObj.put("infodata", jsobj);

			}

			updateObj.put("tpid", pipsobject.getTPID());
			ret = sqlService.update(PIPSOBJTABLENAME, updateObj, "id='"+escapeSqlValue(id)+"'");
			if(ret.getInt("returncode") != 1){
				logger.error("updatePIPSObject execute failed：" + ret.optString("returnmsg"));
				id = "";
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			id = "";
		}
		return id;
	}

	
	/**
	 * Deletes one PIPS row and returns the id it was given, or "" for a null or empty id, a non-1
	 * returncode or an exception.
	 */
	public String removePIPSObject(String id){
		if(id == null || id.length() == 0){
			return "";
		}
		
		try {
			JSONObject ret = sqlService.delete(PIPSOBJTABLENAME, "id = '" + escapeSqlValue(id) +"'");
			if(ret.getInt("returncode") != 1){
				logger.error("Error remove PIPSObject: " + ret.opt("returnmsg"));
				id = "";
			}
		} catch (Exception e) {
			logger.error("Error remove PIPSObject.", e);
			id = "";
		}

		return id;
	}
	
	/**
	 * Runs raw SQL and turns its rows into entities of isClass through reflection. Returns null
	 * when the service reports failure, when total is zero or less, or when conversion fails, so
	 * callers must test for null rather than for an empty list.
	 */
	private <T extends TFObject> List<T> queryISData(String sql, Class<T> isClass){
		try {
			JSONObject ret = sqlService.executeSQL(sql);
			if(ret.getInt("returncode") != 1){
				logger.error("Error query data, SQL [ " + sql + "], cause: " + ret.opt("returnmsg"));
				return null;
			}
			// Result shape expected from executeSQL here: the first element of "result" holds a
			// total count and its own "result" array of rows.
			JSONObject result = ret.optJSONArray("result").getJSONObject(0);
			if(result.getInt("total") <= 0){
				return null;
			}
			return retriveISFromResult(result.optJSONArray("result"), isClass);
		} catch (Exception e) {
			logger.error("Error query data, SQL [" + sql + "].", e);
			return null;
		}
	}
	
	/**
	 * Builds one T per JSON row through isClass's public constructor that takes a JSONObject. A
	 * null or empty array returns null, and any reflection or constructor failure returns null,
	 * never a partial list.
	 */
	private <T extends TFObject> List<T> retriveISFromResult(JSONArray result, Class<T> isClass){
		if(result == null || result.length() <= 0){
			return null;
		}
		try {
			List<T> lst = new ArrayList<T>();
			// The constructor is looked up at most once per class and then reused for every later
			// row and call through constructorCache.
			Constructor<?> constructor = constructorCache.get(isClass);
			if(constructor == null){
				constructor = isClass.getConstructor(JSONObject.class);
				constructorCache.put(isClass, constructor);
			}
			for(int i = 0; i < result.length(); i++){
				// The cast to T is unchecked; it holds because the constructor was looked up on
				// isClass.
				lst.add((T)constructor.newInstance(result.getJSONObject(i)));
			}

			return lst;
		} catch (Exception e) {
			logger.error("Cannot convert QueryResult to List<"+isClass.getCanonicalName()+">.", e);
			return null;
		}
	}
	
	/**
	 * Inserts a notify record under the given or a generated id, with times stored as
	 * DataStoreUtil strings and notified as 1/0. Returns true only for returncode 1, and a
	 * generated id is not reported back to the caller.
	 */
	public boolean addNotifyRecord(NotifyRecord record){
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			if(record.getID() != null && !record.getID().isEmpty()){
				insertObj.put("id", record.getID());
			}else{
				insertObj.put("id", DataStoreUtil.createGlobalID());
			}
			insertObj.put("isid", record.getISID());
			insertObj.put("type", record.getType());
			insertObj.put("pipsid", record.getPipsID());
			insertObj.put("stime", DataStoreUtil.getStringFromDate(record.getStime()));
			insertObj.put("etime",DataStoreUtil.getStringFromDate(record.getEtime()));
			if(record.isNotified()){
				insertObj.put("notified",1);
			}else{
				insertObj.put("notified",0);
			}
			ret = sqlService.insert(NOTIFYRECORDNAME, insertObj);
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("addNotifyRecord execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Rewrites every column of the notify record with this id. A null record returns false before
	 * any query runs.
	 */
	public boolean updateNotifyRecord(NotifyRecord record){
		if(record == null){
			return false;
		}
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			insertObj.put("id", record.getID());
			insertObj.put("isid", record.getISID());
			insertObj.put("type", record.getType());
			insertObj.put("pipsid", record.getPipsID());
			insertObj.put("stime", DataStoreUtil.getStringFromDate(record.getStime()));
			insertObj.put("etime",DataStoreUtil.getStringFromDate(record.getEtime()));
			insertObj.put("notified", DataStoreUtil.getIntFromBoolean(record.isNotified()));
			ret = sqlService.update(NOTIFYRECORDNAME, insertObj,"id='"+escapeSqlValue(record.getID())+"'");
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("updateNotifyRecord execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Returns the first PIPS object whose id matches, or null when none matches, when pipsId is
	 * null or when the query fails.
	 */
	public PIPSObject getPIPSObjectByID(String pipsId){
		PIPSObject returnObj=null;
		List<PIPSObject> lists = getPIPSObjectByKeySet("id",pipsId);
		if(lists != null && lists.size() > 0){
			returnObj = lists.get(0);
		}
		return returnObj;
	}

	/**
	 * Loads PIPS objects whose key column equals value and rebuilds each InfoSource from the
	 * stored infodata JSON. Null arguments return null, and a failed query gives an empty list.
	 */
	public List<PIPSObject> getPIPSObjectByKeySet(String key, String value){
		if(key == null || value == null){
			logger.warn("Must specify key and value.");
			return null;
		}
		StringBuilder sb = new StringBuilder(key).append(" = '").append(escapeSqlValue(value)).append("'");
		List<PIPSObject> pipsObjectList = new ArrayList<PIPSObject>();
		try {
			JSONObject ret = sqlService.query(PIPSOBJTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						// The constructor already receives tpid, isid and type; the setters below
						// assign isid and type again, and tpid once more at the end.
						PIPSObject pipsobject = new PIPSObject(obj.optString("tpid"), obj.optString("isid"), obj.optInt("type"));
						pipsobject.setID(obj.optString("id"));
						pipsobject.setTimerFlag(DataStoreUtil.getBooleanFromInt(obj.optInt("timerflag")));
						pipsobject.setISID(obj.optString("isid"));
						pipsobject.setType(obj.optInt("type"));
						pipsobject.setInfocat(obj.optString("infocat"));
						pipsobject.setInhertitle(obj.optString("inhertitle"));
						pipsobject.setLocaltitle(obj.optString("localtitle"));
						pipsobject.setStarttime(DataStoreUtil.getDateFromString(obj.optString("starttime")));
						pipsobject.setEndtime(DataStoreUtil.getDateFromString(obj.optString("endtime")));
						pipsobject.setDestpersonname(obj.optString("destpersonname"));
						// optInt returns the stored number, so a length saved as -1 for null comes
						// back as -1.
						pipsobject.setBeforetimelen(obj.optInt("beforetimelen"));
						pipsobject.setAftertimelen(obj.optInt("aftertimelen"));
						pipsobject.setLabeladdress(obj.optString("labeladdress"));
						String infodata = obj.optString("infodata");
						JSONObject infoObj = null;
						InfoSource infoSource = null;
						if(!infodata.isEmpty()){
							infoObj = new JSONObject(infodata);
							// srcId, srcChannel and srcType are read back from the keys written by
							// addPIPSObject and updatePIPSObject.
							infoSource = new InfoSource(infoObj.optString("srcId"), infoObj.optString("srcChannel"), infoObj.optInt("srcType"));
							Map srcData = infoSource.getSrcData();
							// The new InfoSource may have no srcData map yet, so one is created
							// and attached before keys are added to it.
							if(srcData == null){
								srcData = new HashMap();
								infoSource.setSrcData(srcData);
							}
							if(infoObj.optString("calendartype") != null){
								srcData.put("calendartype",infoObj.optString("calendartype"));
							}else{
								srcData.put("calendartype","0");
							}
							// Here cycletype is kept in its string form, while getAllPIPSObject
							// and getPIPSObjectsByType keep the raw value from opt.
							String cycleType = infoObj.optString("cycletype");
							if(cycleType != null){
								srcData.put("cycletype", cycleType);
								srcData.put("cycleendtime",infoObj.opt("cycleendtime"));
								if(!infoObj.isNull("cycleunit")){
									srcData.put("cycleunit",infoObj.optInt("cycleunit"));
								}
								if(!infoObj.isNull("cyclefrequency")){
									srcData.put("cyclefrequency",infoObj.optInt("cyclefrequency"));
								}
							}
							// The 1/0 written by the writers becomes a Boolean again, and source
							// is copied both into srcData and onto the PIPS object.
							srcData.put("isPastAnchor",DataStoreUtil.getBooleanFromInt(infoObj.optInt("isPastAnchor")));
							srcData.put("source",infoObj.optString("source","0"));
							pipsobject.setSource(infoObj.optString("source","0"));
						}else{
							// An empty infodata string yields a default InfoSource with srcType 0
							// and calendartype "0". setSource is not called in this branch, so the
							// PIPS object keeps whatever source its constructor set.
							infoSource = new InfoSource();
							infoSource.setSrcType(0);
							Map srcData = new HashMap();
							srcData.put("calendartype","0");
							infoSource.setSrcData(srcData);
						}
						pipsobject.setInfoSource(infoSource);
						pipsobject.setTpid(obj.optString("tpid"));
						pipsObjectList.add(pipsobject);
					}
				}
			}else{
				logger.error("getPIPSObjectByKeySet execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return pipsObjectList;
	}

	/**
	 * Loads every PIPS row, passing a null where string, with the same mapping as
	 * getPIPSObjectByKeySet apart from the raw cycletype value noted there. A failed query gives
	 * an empty list.
	 */
	public List<PIPSObject> getAllPIPSObject()
	{
		List<PIPSObject> pipsObjectList = new ArrayList<PIPSObject>();
		try {
			JSONObject ret = sqlService.query(PIPSOBJTABLENAME, "*", null,null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						PIPSObject pipsobject = new PIPSObject(obj.optString("tpid"), obj.optString("isid"), obj.optInt("type"));
						pipsobject.setID(obj.optString("id"));
						pipsobject.setTimerFlag(DataStoreUtil.getBooleanFromInt(obj.optInt("timerflag")));
						pipsobject.setISID(obj.optString("isid"));
						pipsobject.setType(obj.optInt("type"));
						pipsobject.setInfocat(obj.optString("infocat"));
						pipsobject.setInhertitle(obj.optString("inhertitle"));
						pipsobject.setLocaltitle(obj.optString("localtitle"));
						pipsobject.setStarttime(DataStoreUtil.getDateFromString(obj.optString("starttime")));
						pipsobject.setEndtime(DataStoreUtil.getDateFromString(obj.optString("endtime")));
						pipsobject.setDestpersonname(obj.optString("destpersonname"));
						pipsobject.setBeforetimelen(obj.optInt("beforetimelen"));
						pipsobject.setAftertimelen(obj.optInt("aftertimelen"));
						pipsobject.setLabeladdress(obj.optString("labeladdress"));
						String infodata = obj.optString("infodata");
						JSONObject infoObj = null;
						InfoSource infoSource = null;
						if(!infodata.isEmpty()){
							infoObj = new JSONObject(infodata);
							infoSource = new InfoSource(infoObj.optString("srcId"), infoObj.optString("srcChannel"), infoObj.optInt("srcType"));
							Map srcData = infoSource.getSrcData();
							if(srcData == null){
								srcData = new HashMap();
								infoSource.setSrcData(srcData);
							}
							if(infoObj.optString("calendartype") != null){
								srcData.put("calendartype",infoObj.optString("calendartype"));
							}else{
								srcData.put("calendartype","0");
							}
							String cycleType = infoObj.optString("cycletype");
							if(cycleType != null){
								srcData.put("cycletype", infoObj.opt("cycletype"));
								srcData.put("cycleendtime",infoObj.opt("cycleendtime"));
								if(!infoObj.isNull("cycleunit")){
									srcData.put("cycleunit",infoObj.optInt("cycleunit"));
								}
								if(!infoObj.isNull("cyclefrequency")){
									srcData.put("cyclefrequency",infoObj.optInt("cyclefrequency"));
								}
							}
							srcData.put("isPastAnchor",DataStoreUtil.getBooleanFromInt(infoObj.optInt("isPastAnchor")));
							srcData.put("source",infoObj.optString("source","0"));
							pipsobject.setSource(infoObj.optString("source","0"));
						}else{
							infoSource = new InfoSource();
							infoSource.setSrcType(0);
							Map srcData = new HashMap();
							srcData.put("calendartype","0");
							infoSource.setSrcData(srcData);
						}
						pipsobject.setInfoSource(infoSource);
						pipsobject.setTpid(obj.optString("tpid"));
						pipsObjectList.add(pipsobject);
					}
				}
			}else{
				logger.error("getAllPIPSObject execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return pipsObjectList;
	}

	/**
	 * Loads the PIPS objects of one type with the same mapping as getAllPIPSObject.
	 */
	public List<PIPSObject> getPIPSObjectsByType(int type){
		List<PIPSObject> pipsObjectList = new ArrayList<PIPSObject>();
		// type is an int, so it is appended without quotes, e.g. type = 2.
		String sql = "type = "+type;
		try {
			JSONObject ret = sqlService.query(PIPSOBJTABLENAME, "*", sql,null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						PIPSObject pipsobject = new PIPSObject(obj.optString("tpid"), obj.optString("isid"), obj.optInt("type"));
						pipsobject.setID(obj.optString("id"));
						pipsobject.setTimerFlag(DataStoreUtil.getBooleanFromInt(obj.optInt("timerflag")));
						pipsobject.setISID(obj.optString("isid"));
						pipsobject.setType(obj.optInt("type"));
						pipsobject.setInfocat(obj.optString("infocat"));
						pipsobject.setInhertitle(obj.optString("inhertitle"));
						pipsobject.setLocaltitle(obj.optString("localtitle"));
						pipsobject.setStarttime(DataStoreUtil.getDateFromString(obj.optString("starttime")));
						pipsobject.setEndtime(DataStoreUtil.getDateFromString(obj.optString("endtime")));
						pipsobject.setDestpersonname(obj.optString("destpersonname"));
						pipsobject.setBeforetimelen(obj.optInt("beforetimelen"));
						pipsobject.setAftertimelen(obj.optInt("aftertimelen"));
						pipsobject.setLabeladdress(obj.optString("labeladdress"));
						String infodata = obj.optString("infodata");
						JSONObject infoObj = null;
						InfoSource infoSource = null;
						if(!infodata.isEmpty()){
							infoObj = new JSONObject(infodata);
							infoSource = new InfoSource(infoObj.optString("srcId"), infoObj.optString("srcChannel"), infoObj.optInt("srcType"));
							Map srcData = infoSource.getSrcData();
							if(srcData == null){
								srcData = new HashMap();
								infoSource.setSrcData(srcData);
							}
							if(infoObj.optString("calendartype") != null){
								srcData.put("calendartype",infoObj.optString("calendartype"));
							}else{
								srcData.put("calendartype","0");
							}
							String cycleType = infoObj.optString("cycletype");
							if(cycleType != null){
								srcData.put("cycletype", infoObj.opt("cycletype"));
								srcData.put("cycleendtime",infoObj.opt("cycleendtime"));
								if(!infoObj.isNull("cycleunit")){
									srcData.put("cycleunit",infoObj.optInt("cycleunit"));
								}
								if(!infoObj.isNull("cyclefrequency")){
									srcData.put("cyclefrequency",infoObj.optInt("cyclefrequency"));
								}
							}
							srcData.put("isPastAnchor",DataStoreUtil.getBooleanFromInt(infoObj.optInt("isPastAnchor")));
							srcData.put("source",infoObj.optString("source","0"));
							pipsobject.setSource(infoObj.optString("source","0"));
						}else{
							infoSource = new InfoSource();
							infoSource.setSrcType(0);
							Map srcData = new HashMap();
							srcData.put("calendartype","0");
							infoSource.setSrcData(srcData);
						}
						pipsobject.setInfoSource(infoSource);
						pipsobject.setTpid(obj.optString("tpid"));
						pipsObjectList.add(pipsobject);
					}
				}
			}else{
				logger.error("getAllPIPSObject execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return pipsObjectList;
	}
	
	/**
	 * Deletes one notify record by id. A null or empty id returns false without running a query.
	 */
	public boolean removeNotifyRecordByID(String nrid){
		if(nrid == null || nrid.length() == 0){
			return false;
		}
		try {
			JSONObject ret = sqlService.delete(NOTIFYRECORDNAME, "id = '" + escapeSqlValue(nrid) +"'");
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("Error remove NotifyRecord: " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove NotifyRecord.", e);
			return false;
		}
	}
	
	/**
	 * Deletes every notify record of the isid, whatever its pipsid.
	 */
	public boolean removeNotifyRecordByISID(String isid){
		if(isid == null || isid.length() == 0){
			return false;
		}
		try {
			JSONObject ret = sqlService.delete(NOTIFYRECORDNAME, "isid = '" + escapeSqlValue(isid) +"'");
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("removeNotifyRecordByISID error : " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("removeNotifyRecordByISID error", e);
			return false;
		}
	}

	/**
	 * Deletes the isid's records that have no PIPS link (pipsid null or blank after trim) together
	 * with those linked to pipsid. Example: for rows with pipsid '', ' ', 'p1' and 'p2', a call
	 * with pipsid 'p1' removes the first three and keeps 'p2'.
	 */
	public boolean removeNotifyRecordByISID(String isid,String pipsid){
		if(isid == null || isid.length() == 0){
			return false;
		}
		try {
			JSONObject ret = sqlService.delete(NOTIFYRECORDNAME, new StringBuilder().append("isid = '")
					.append(escapeSqlValue(isid)).append("'")
					.append(" and ((pipsid is null or trim(pipsid)='') or pipsid = '")
					.append(escapeSqlValue(pipsid)).append("')").toString());
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("removeNotifyRecordByISID error : " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("removeNotifyRecordByISID error", e);
			return false;
		}
	}
	
	/**
	 * condition is raw where text used unchanged; null or empty lists every notify record. A
	 * failed query gives an empty list.
	 */
	public List<NotifyRecord> queryNotifyRecords(String condition){
		List<NotifyRecord> recordlist = new ArrayList<NotifyRecord>();
		StringBuilder sb = new StringBuilder("");
		if(condition != null && !condition.isEmpty()){
			sb.append(condition);
		}
		try {
			JSONObject ret = sqlService.query(NOTIFYRECORDNAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						NotifyRecord record = new NotifyRecord();
						record.setID(obj.optString("id"));
						record.setISID(obj.optString("isid"));
						record.setPipsID(obj.optString("pipsid"));
						record.setType(obj.optInt("type"));
						record.setStime(DataStoreUtil.getDateFromString(obj.optString("stime")));
						record.setEtime(DataStoreUtil.getDateFromString(obj.optString("etime")));
						record.setNotified(DataStoreUtil.getBooleanFromInt(obj.optInt("notified")));
						recordlist.add(record);
					}
				}
			}else{
				logger.error("queryNotifyRecords execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return recordlist;
	}
	
	/**
	 * Uses the same row mapping as queryNotifyRecords, but builds a full select statement, adding
	 * " where " only for a non-empty condition, runs it through executeSQL and reads the rows
	 * straight from "result".
	 */
	public List<NotifyRecord> queryDispName(String condition){
		List<NotifyRecord> recordlist = new ArrayList<NotifyRecord>();
		StringBuilder sb = new StringBuilder("select * from ").append(NOTIFYRECORDNAME);
		if(condition != null && !condition.isEmpty()){
			sb.append(" where ").append(condition);
		}
		try {
			JSONObject ret = sqlService.executeSQL(sb.toString());
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						NotifyRecord record = new NotifyRecord();
						record.setID(obj.optString("id"));
						record.setISID(obj.optString("isid"));
						record.setPipsID(obj.optString("pipsid"));
						record.setType(obj.optInt("type"));
						record.setStime(DataStoreUtil.getDateFromString(obj.optString("stime")));
						record.setEtime(DataStoreUtil.getDateFromString(obj.optString("etime")));
						record.setNotified(DataStoreUtil.getBooleanFromInt(obj.optInt("notified")));
						recordlist.add(record);
					}
				}
			}else{
				logger.error("queryNotifyRecords execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return recordlist;
	}

	/**
	 * Returns the calendartype of the first timecard row whose isid matches, or null when the
	 * query fails, finds no row or throws. With a null or empty isid the where string stays empty,
	 * so the first row of the whole table supplies the value.
	 */
	public String queryCalendarTypeById(String isid){
		StringBuilder sb = new StringBuilder();
		if(isid != null && !isid.isEmpty()){
			sb.append("isid = '").append(escapeSqlValue(isid)).append("'");
		}
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") != 1){
				logger.error("queryCalendarTypeById execute failed：" + ret.optString("returnmsg"));
				return null;
			}else{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray != null && dataArray.length() > 0){
					JSONObject obj = dataArray.getJSONObject(0);
					return obj.optString("calendartype");
				}
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Calls notifyListeners(null) on demand, the same call the writers make when notify is true,
	 * so a run of writes made with notify false can end in a single notification.
	 */
	public void NotifyDataChanged() {
		notifyListeners(null);
	}
	
	/**
	 * Builds one multi-row INSERT for all the cards, or returns null for a null or empty list. Ids
	 * are reused or generated as in addTimeFlowIS, but generated ids are not written back to the
	 * objects, so callers cannot learn them.
	 */
	private String createSQLForBatchAddTimeFlowIS(List<TimeFlowIS> list){
		if(list == null || list.isEmpty()){
			return null;
		}
		StringBuilder columnName  = new StringBuilder();
		StringBuilder columnValue = new StringBuilder();
		columnName.append("insert into timeflow_timecard (id,title,isid,type,infocat,"
				+ "inhertitle,starttime,endtime,ispastanchor,"
				+ "ismaincard,labeladdress,srctype,srcchannel,"
				+ "source,tpid,calendartype) values ");
		for(int i = 0; i < list.size(); i++){
			TimeFlowIS is = list.get(i);
			String id = "";
			int ispastanchor = 0;
			int ismaincard = 0;
			if(is.getID() != null && !is.getID().isEmpty()){
				id = is.getID();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			
			if (is.isPastAnchor()){
				ispastanchor = 1;
			}else{
				ispastanchor = 0;
			}
			if(is.isMainCard()){
				ismaincard = 1;
			}else{
				ismaincard = 0;
			}
			// The first tuple opens with "(" and each later one with ",(", so the commas fall only
			// between tuples.
			if(i == 0){
				columnValue.append("(");
			}else{
				columnValue.append(",(");
			}
			// The values follow the header's column order. String columns go through
			// getColumnValue, while type and srctype are appended as bare numbers and the two
			// flags as 1/0. A null string value turns into the SQL keyword null.
			columnValue.append(getColumnValue(id)).append(",")
			.append(getColumnValue(is.getTITLE())).append(",")
			.append(getColumnValue(is.getISID())).append(",")
			.append(is.getTYPE()).append(",")
			.append(getColumnValue(is.getInfocat())).append(",")
			.append(getColumnValue(is.getInhertitle())).append(",")
			.append(getColumnValue(DataStoreUtil.getStringFromDate(is.getSTARTTIME()))).append(",")
			.append(getColumnValue(DataStoreUtil.getStringFromDate(is.getENDTIME()))).append(",")
			.append(ispastanchor).append(",")
			.append(ismaincard).append(",")
			.append(getColumnValue(is.getLabeladdress())).append(",")
			.append(is.getSrcType()).append(",")
			.append(getColumnValue(is.getSrcChannel())).append(",")
			.append(getColumnValue(is.getSource())).append(",")
			.append(getColumnValue(is.getTPID())).append(",")
			.append(getColumnValue(is.getCalendarType()));
			// The last tuple closes with ");". Two cards, for example, give values (...),(...); as
			// one statement.
			if(i == list.size()-1){
				columnValue.append(");");
			}else{
				columnValue.append(")");
			}
		}
		
		return columnName.append(columnValue).toString();
	}
	
	/**
	 * Runs the whole list as a single INSERT statement. A null or empty list returns false without
	 * touching the database, and no listeners are notified.
	 */
	public boolean batchAddTimeFlowIS(List<TimeFlowIS> list){
		boolean result = true;
		String sql = createSQLForBatchAddTimeFlowIS(list);
		if(sql == null){
			return false;
		}
		JSONObject ret = null;
		try {
			ret = sqlService.executeSQL(sql);
			if(ret.getInt("returncode") != 1)
			{
				logger.error("batchAddTimeFlowIS execute failed：" + ret.optString("returnmsg"));
				result = false;
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
			result = false;
		}
		return result;
	}
	
	/**
	 * Builds one multi-row INSERT for the notify records, in the same way as
	 * createSQLForBatchAddTimeFlowIS. Returns null for a null or empty list.
	 */
	private String createSQLForBatchAddNotifyRecord(List<NotifyRecord> list){
		if(list == null || list.isEmpty()){
			return null;
		}
		StringBuilder columnName  = new StringBuilder();
		StringBuilder columnValue = new StringBuilder();
		columnName.append("insert into timeflow_notifyrecord (id,isid,type,pipsid,stime,etime,notified) values ");
		for(int i = 0; i < list.size(); i++){
			NotifyRecord record = list.get(i);
			String id = "";
			int notified = 0;
			// A null entry is skipped and adds no tuple.
			if(record != null){
				if(record.getID() != null && !record.getID().isEmpty()){
					id = record.getID();
				}else{
					id = DataStoreUtil.createGlobalID();
				}
				if(record.isNotified()){
					notified = 1;
				}else{
					notified = 0;
				}
				
				if(i == 0){
					columnValue.append("(");
				}else{
					columnValue.append(",(");
				}
				// type and notified are appended as bare numbers, and the other values are quoted
				// through getColumnValue, with null becoming the SQL keyword null.
				columnValue.append(getColumnValue(id)).append(",")
				.append(getColumnValue(record.getISID())).append(",")
				.append(record.getType()).append(",")
				.append(getColumnValue(record.getPipsID())).append(",")
				.append(getColumnValue(DataStoreUtil.getStringFromDate(record.getStime()))).append(",")
				.append(getColumnValue(DataStoreUtil.getStringFromDate(record.getEtime()))).append(",")
				.append(notified);
				if(i == list.size()-1){
					columnValue.append(");");
				}else{
					columnValue.append(")");
				}
			}
		}
		
		return columnName.append(columnValue).toString();
	}
	
	/**
	 * Inserts all the notify records with one statement. Returns false for a null or empty list, a
	 * non-1 returncode or an exception.
	 */
	public boolean batchAddNotifyRecord(List<NotifyRecord> list){
		boolean result = true;
		String sql = createSQLForBatchAddNotifyRecord(list);
		if(sql == null){
			return false;
		}
		JSONObject ret = null;
		try {
			ret = sqlService.executeSQL(sql);
			if(ret.getInt("returncode") != 1)
			{
				logger.error("batchAddNotifyRecord execute failed：" + ret.optString("returnmsg"));
				result = false;
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
			result = false;
		}
		return result;
	}

	/**
	 * Builds an UPDATE that copies the main card's shared columns (tpid, type, titles, infocat,
	 * label, source fields, flags and calendartype) onto its vice cards. The flags are turned into
	 * 1/0 first.
	 */
	private String createSQLForBatchUpdateTimeFlowISByMainCard(TimeFlowIS is){
		StringBuilder sql = new StringBuilder();
		int ispastanchor = 0;
		int ismaincard = 0;
		if (is.isPastAnchor()){
			ispastanchor = 1;
		}else{
			ispastanchor = 0;
		}
		if(is.isMainCard()){
			ismaincard = 1;
		}else{
			ismaincard = 0;
		}
		sql.append("update ").append("timeflow_timecard").append(" set")
				.append(" tpid = ").append(getColumnValue(is.getTPID())).append(",")
				.append(" type = ").append(is.getTYPE()).append(",")

				.append(" title = ").append(getColumnValue(is.getTITLE())).append(",")
				.append(" inhertitle = ").append(getColumnValue(is.getInhertitle())).append(",")
				.append(" infocat = ").append(getColumnValue(is.getInfocat())).append(",")
				.append(" labeladdress = ").append(getColumnValue(is.getLabeladdress())).append(",")
				.append(" srctype = ").append(is.getSrcType()).append(",")
				.append(" srcchannel = ").append(getColumnValue(is.getSrcChannel())).append(",")
				.append(" source = ").append(getColumnValue(is.getSource())).append(",")

				.append(" ispastanchor = ").append(ispastanchor).append(",")
				.append(" ismaincard = ").append(ismaincard).append(",")
				.append(" calendartype = ").append(getColumnValue(is.getCalendarType()))
				.append(" where id like '").append(escapeSqlValue(is.getID())).append("%'")
				.append("and id != '").append(escapeSqlValue(is.getID())).append("'");
		return sql.toString();
	}
	
	/**
	 * Pushes the main card's shared fields to all of its vice cards in one statement and does not
	 * notify listeners.
	 */
	public boolean batchUpdateTimeFlowISByMainCard(TimeFlowIS is){
		boolean result = true;
		String sql = createSQLForBatchUpdateTimeFlowISByMainCard(is);
		if(sql == null){
			return false;
		}
		JSONObject ret = null;
		try {
			ret = sqlService.executeSQL(sql);
			if(ret.getInt("returncode") != 1)
			{
				logger.error("batchUpdateTimeFlowISByISID execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
			result = false;
		}
		return result;
	}

	/**
	 * Runs any SQL text and returns the raw service result. A non-1 returncode is logged, and an
	 * exception gives null, so callers have to check for null as well as the returncode.
	 */
	public JSONObject executeSQL(String sql){
		JSONObject ret = null;
		try {
			ret = sqlService.executeSQL(sql);
			if(ret.getInt("returncode") != 1)
			{
				logger.error("executeSQL("+sql+") execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * Deletes the vice cards whose id is mainCardId followed by exactly six characters. Main id
	 * "abc" removes "abc000001" but neither "abc" nor "abc01".
	 */
	public boolean batchDeleteViceTimeCard(String mainCardId){
		StringBuilder sql = new StringBuilder();
		// each "_" matches exactly one character after the main card id
		sql.append("delete from ").append("timeflow_timecard").append(" where id like ")
			.append("'").append(escapeSqlValue(mainCardId)).append("______").append("'");
		JSONObject ret = null;
		boolean result = true;
		try {
			ret = sqlService.executeSQL(sql.toString());
			if(ret.getInt("returncode") != 1)
			{
				logger.error("batchDeleteViceTimeCard execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));
			result = false;
		}
		return result;
	}
	
	/**
	 * Turns a value into a quoted, escaped SQL literal for the batch statements. A null value
	 * returns null, which StringBuilder.append writes as the text null and which SQL reads as
	 * NULL.
	 */
	private String getColumnValue(Object obj){
		if(obj == null){
			return null;
		}
		return "'"+escapeSqlValue(obj.toString())+"'";
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String escapeSqlValue(String value){
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Loads every past-anchor card, newest start first, with the same row mapping as
	 * getAllTimeFlowIS.
	 */
	public List<TimeFlowIS> getAllMarkedTimeFlowIS(){
		StringBuilder sb = new StringBuilder("ispastanchor").append(" = ").append(1).append(" order by starttime desc");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getAllMarkedTimeFlowIS execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}

	/**
	 * Returns the cards starting at or after futureDate, earliest first. A null futureDate returns
	 * null, and a failed query gives an empty list.
	 */
	public List<TimeFlowIS> getFutureTimeFlowIS(Date futureDate){
		if(futureDate == null){
			logger.warn("Must specify futureDate.");
			return null;
		}

		String startDate = DataStoreUtil.getStringFromDate(futureDate);
		StringBuilder sb = new StringBuilder("starttime >= '")
				.append(startDate).append("'")
				.append(" order by starttime");
		logger.info("getVisible:"+sb);
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(),null);
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),obj.optString("isid"),obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));
						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setSource(obj.optString("source", "0"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setCalendarType(obj.optString("calendartype"));
						timecardList.add(timecard);
					}
				}
			}else{
				logger.error("getFutureTimeFlowIS execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}
	
	/**
	 * condition is used unchanged as the where text, and rows come back newest first. Unlike the
	 * timecard readers, the ordering is passed as the query's fourth argument, not appended to the
	 * where string.
	 */
	public List<HistoryRecord> getHistoryRecords(String condition){
		List<HistoryRecord> retVal = new ArrayList<HistoryRecord>();
		try {
			JSONObject ret = sqlService.query(HISTORYRECORDNAME, "*", condition, "recordtime desc");
			if(ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0)
				{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						HistoryRecord record = new HistoryRecord();
						record.setId(obj.optString("id"));
						record.setContent(obj.optString("content"));
						record.setRecordtime(DataStoreUtil.getDateFromString(obj.optString("recordtime")));
						retVal.add(record);
					}					
				}
			} else {
				logger.error("getHistoryRecords execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		
		return retVal;
	}
	
	/**
	 * Inserts a history record and returns its id, reusing a non-empty id or generating one.
	 * Returns "" for a null record, a non-1 returncode or an exception.
	 */
	public String addHistoryRecord(HistoryRecord record){
		String id = "";
		if(record == null){
			return id;
		}
		JSONObject ret = null;
		try{
			if(record.getId() != null && !record.getId().isEmpty()){
				id = record.getId();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			JSONObject insertObj = new JSONObject();
			insertObj.put("id", id);
			insertObj.put("content", record.getContent());
			insertObj.put("recordtime",DataStoreUtil.getStringFromDate(record.getRecordtime()));
			ret = sqlService.insert(HISTORYRECORDNAME, insertObj);
			if(ret.getInt("returncode") != 1)
			{
				logger.error("addHistoryRecord execute failed：" + ret.optString("returnmsg"));
				id = "";
			}
		}catch(Exception ex){			
			logger.error(OriLog.logStack(ex));
			id = "";
		}
		return id;
	}
	
	/**
	 * Deletes the history rows matched by the caller's raw condition. A null or empty condition is
	 * refused before any delete runs.
	 */
	public boolean deleteHistoryRecord(String condition){
		if(condition == null || condition.isEmpty()){
			return false;
		}
		
		try {
			JSONObject ret = sqlService.delete(HISTORYRECORDNAME, condition);
			if(ret.getInt("returncode") == 1) 
				return true;
			else {
				logger.error("Error remove HistoryRecord: " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove HistoryRecord.", e);
			return false;
		}
	}
	
	/**
	 * Writes id, content and recordtime from record onto the rows matched by condition. A null
	 * record throws NullPointerException inside the try, which makes the method return false.
	 */
	public boolean updateHistoryRecord(HistoryRecord record, String condition){
		try
		{
			JSONObject data = new JSONObject();
			data.put("id", record.getId());
			data.put("content", record.getContent());
			data.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
			JSONObject ret = sqlService.update(HISTORYRECORDNAME, data, condition);
			if(ret.getInt("returncode") == 1)
			{
				return true;
			} else {
				logger.error("Error update HistoryRecord: " + ret.opt("returnmsg"));
				return false;
			}
		}catch(Exception ex){			
			logger.error("Error update HistoryRecord.", ex);
			return false;
		}
	}
}
