/*
 * Stores and reads time-flow cards, time-card relations, PIPS objects and notification records in
 * four tables through one shared SQLStorageService. On a write, each domain object is turned into
 * a JSONObject of column values; on a read, each result row is rebuilt into an object with
 * optString and optInt. Each storage call returns a JSONObject whose "returncode" of 1 means
 * success. A different code or an exception is not thrown: the method reports it as an empty
 * string, false, null or an empty list, usually with a log entry. Adding a card, updating it
 * through updateTimeFlowIS and deleting one card call the inherited notifyListeners so
 * DataChangedSource listeners can react. Where clauses are built by concatenating quoted literals
 * passed through escapeSqlLiteral, and history-record calls are handed to TimeFlowObjectManager1.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TFObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One eagerly created instance serves all callers of getInstance, so the listeners reached by
 * notifyListeners and the constructor cache are shared process-wide.
 */
public class TimeFlowDBProxy extends DataChangedSource{
	private static final Logger logger = OriLog.getLogger(TimeFlowDBProxy.class);
	
	private final static SimpleDateFormat ISODATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Table names used by the method groups: cards, card relations, PIPS objects and notification
	 * records. Renaming one changes every insert, update, delete and query for that group at once.
	 */
	private final static String TIMEFLOWISTABLENAME = "user.timeflow_timecard";
	private final static String DB_COLLECTIONS_RELATION =  "user.timeflow_timecardrelation";
	private final static String PIPSOBJTABLENAME = "user.timeflow_pipsobject";
	private final static String NOTIFYRECORDNAME = "user.timeflow_notifyrecord";

	private static final TimeFlowDBProxy mInstance = new TimeFlowDBProxy();
	
	private SQLStorageService sqlService;

	/**
	 * Maps each TFObject subclass to its public constructor that takes a JSONObject.
	 * retriveISFromResult then resolves it by reflection only on the first conversion for that
	 * class and reuses it afterwards.
	 */
	private Map<Class<? extends TFObject>, Constructor<?>> constructorCache = new HashMap<Class<? extends TFObject>, Constructor<?>>();

	public static TimeFlowDBProxy getInstance() {
		return mInstance;
	}

	private TimeFlowDBProxy() {
		// The storage service is fetched once here and used by every method; nothing reassigns it.
		sqlService = SQLStorageService.getInstance();
	}

	//单引号转义为两个单引号，避免拼接SQL时出错
	private static String escapeSqlLiteral(String value) {
		// Doubling each quote keeps a value such as O'Neil inside its quoted literal as O''Neil. A
		// null value passes through as null, and StringBuilder.append then writes the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	@SuppressWarnings("unused")
	public String addTimeFlowIS(TimeFlowIS tfis) {
		Date startTime= tfis.getSTARTTIME();
	       // Each pass reloads every card through checkRepeat. If 10:00:00 and 10:00:01 are both
	       // taken, the loop runs twice and stores 10:00:02. The adjusted time is written back
	       // into tfis, so the caller's object changes even when the insert later fails.
	       while(checkRepeat(startTime))
	       {
	    	   startTime = OriDate.dateAdd(startTime, Calendar.SECOND, 1);
	       }
	       tfis.setSTARTTIME(startTime);
		
		String id = "";
		JSONObject ret = null;
		try {
			JSONObject insertObj = new JSONObject();
			// A caller-supplied non-empty id is kept; otherwise a new global id is generated.
			// Either way, that id is what the method returns on success.
			if (tfis.getID() != null && !tfis.getID().isEmpty()) {
				id = tfis.getID();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			insertObj.put("id",id);
			insertObj.put("title",
					tfis.getTITLE());
			insertObj.put("isid",
					tfis.getISID());
			insertObj.put("type",
					tfis.getTYPE());

			insertObj.put("infocat",
					tfis.getInfocat());
			insertObj.put("inhertitle",
					tfis.getInhertitle());

			// Dates are stored as the strings DataStoreUtil produces, and the readers below turn
			// them back with getDateFromString. Both sides must keep using the same format.
			insertObj.put("starttime",
					DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
			insertObj.put("endtime",
					DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
			// Boolean flags are stored as 1 or 0; the readers map them back with
			// getBooleanFromInt, and a missing column reads as 0, which is false.
			if (tfis.isPastAnchor()) {
				insertObj.put("ispastanchor", 1);
			} else {
				insertObj.put("ispastanchor", 0);
			}
			
			if (tfis.isMainCard()) {
				insertObj.put("ismaincard", 1);
			} else {
				insertObj.put("ismaincard", 0);
			}

			insertObj.put("labeladdress",
					tfis.getLabeladdress());

			insertObj.put("srctype",
					tfis.getSrcType());
			insertObj.put("srcchannel",
					tfis.getSrcChannel());
			
			insertObj.put("tpid",
					tfis.getTPID());

			ret = sqlService.insert(TIMEFLOWISTABLENAME,
					insertObj);
			
			// Listeners are told of the change only after a successful insert, with a null
			// argument rather than the new card.
			if (ret.getInt("returncode") == 1) {
				notifyListeners(null);
			} else {
				logger.error("addTimeFlowIS execute failed：" + ret.optString("returnmsg"));
				// Clearing the id makes an empty string the single failure signal for callers,
				// whether the store refused the row or an exception was thrown.
				id = "";
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			id = "";
		}
		return id;
	}
	/**
	 * Overwrites the row whose id equals tfis.getID() with the same columns addTimeFlowIS writes,
	 * including id and ismaincard. Unlike the add, it does not shift the start time to avoid
	 * duplicates. It returns true and notifies listeners only on success; a null card returns
	 * false at once.
	 */
	public boolean updateTimeFlowIS(TimeFlowIS tfis)
	{
		if(tfis == null)
		{
			return false;
		}
		JSONObject ret = null;
		try {
			JSONObject updateObj = new JSONObject();
			updateObj.put("id",
					tfis.getID());
			updateObj.put("title",
					tfis.getTITLE());
			updateObj.put("isid",
					tfis.getISID());
			updateObj.put("type",
					tfis.getTYPE());
			updateObj.put("infocat",
					tfis.getInfocat());
			updateObj.put("inhertitle",
					tfis.getInhertitle());

			updateObj.put("starttime",
					DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
			updateObj.put("endtime",
					DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
			if (tfis.isPastAnchor()) {
				updateObj.put("ispastanchor", 1);
			} else {
				updateObj.put("ispastanchor", 0);
			}
			updateObj.put("labeladdress",
					tfis.getLabeladdress());
			updateObj.put("srctype",
					tfis.getSrcType());
			updateObj.put("srcchannel",
					tfis.getSrcChannel());
			
			updateObj.put("tpid",
					tfis.getTPID());
			if (tfis.isMainCard()) {
				updateObj.put("ismaincard", 1);
			} else {
				updateObj.put("ismaincard", 0);
			}
			// The row is matched by id only, so an id that matches no row still reaches the store.
			// The result then depends on the returncode the service gives.
			ret = sqlService.update(TIMEFLOWISTABLENAME, updateObj, "id='" + escapeSqlLiteral(tfis.getID()) + "'");
			
			if(ret.getInt("returncode") == 1)
			{
				notifyListeners(null);
				return true;
			}else
			{
				logger.error("updateTimeFlowIS execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Inserts a PIPS object and returns its id, or an empty string if the store rejects the row or
	 * anything throws. A null argument therefore also yields an empty string. No listeners are
	 * notified for this table.
	 */
	public String addPIPSObject(PIPSObject pipsobject){
		String id = "";
		JSONObject ret  = null;
		try{
			JSONObject insertObj = new JSONObject();
			if (pipsobject.getID() != null && !pipsobject.getID().isEmpty()) {
				id = pipsobject.getID();
			}else{
				id = DataStoreUtil.createGlobalID();
			}
			
			insertObj.put("id", id);
			insertObj.put("isid", pipsobject.getISID());
			insertObj.put("type", pipsobject.getType());
			
			insertObj.put("infocat", pipsobject.getInfocat());
			insertObj.put("inhertitle", pipsobject.getInhertitle());
			insertObj.put("localtitle", pipsobject.getLocaltitle());
			
			insertObj.put("starttime", DataStoreUtil.getStringFromDate(pipsobject.getStarttime()));
			insertObj.put("endtime", DataStoreUtil.getStringFromDate(pipsobject.getEndtime()));
			
			insertObj.put("destpersonname", pipsobject.getDestpersonname());

			// A missing before-length is stored as -1. The reader gets it back with optInt, so it
			// returns as -1, not as null.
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

			insertObj.put("labeladdress", pipsobject.getLabeladdress());
			
			if(pipsobject.isTimerFlag()){
				insertObj.put("timerflag",1);
			}else{
				insertObj.put("timerflag",0);
			}
			
			// The info source is saved as a nested JSON object under "infodata" with keys srcId,
			// srcType and srcChannel. getPIPSObjectByKeySet reads those same keys back.
			if(pipsobject.getInfoSource() != null)
			{
				JSONObject jsobj = new JSONObject();
				jsobj.put("srcId",pipsobject.getInfoSource().getSrcId());
				jsobj.put("srcType",pipsobject.getInfoSource().getSrcType());
				jsobj.put("srcChannel",pipsobject.getInfoSource().getSrcChannel());
				
				Map infoData = pipsobject.getInfoSource().getSrcData();
				if(infoData != null && infoData.size() > 0)
				{
					if(infoData.containsKey("isPastAnchor"))
					{
						// Here the isPastAnchor entry must be a Boolean. Any other type throws
						// ClassCastException, and the outer catch turns that into an empty id.
						// updatePIPSObject accepts strings as well.
						Boolean res = (Boolean)infoData.get("isPastAnchor");
						jsobj.put("isPastAnchor",DataStoreUtil.getIntFromBoolean(res.booleanValue()));
					}
				}
				insertObj.put("infodata",jsobj);
			}
			
			insertObj.put("tpid",
					pipsobject.getTPID());

			ret = sqlService.insert(PIPSOBJTABLENAME, insertObj);
			
			// Unlike the other inserts, a rejected row here only clears the id; it writes no log
			// entry.
			if(ret.getInt("returncode") != 1)
			{
				id = "";
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			id = "";
			
		}	
		return id;
	}
	
	/**
	 * Deletes every card row with one raw statement. It neither notifies listeners nor reports
	 * failure to the caller; errors are only logged.
	 */
	public void removeAllTimeFlowIS(){
		try {
			JSONObject ret = sqlService.executeSQL("delete from " + TIMEFLOWISTABLENAME);
			if (ret.getInt("returncode") != 1) {
				logger.error("Error remove all TimeFlowIS cause: " + ret.opt("returnmsg"));
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
	}
	
	/**
	 * Inserts a relation row and returns true on success. When no id is given, a new one is
	 * generated but not set on tcRelation, so the caller cannot learn it from this call.
	 */
	public boolean addTimeCardRelationObject(TimeCardRelation tcRelation)
	{
		JSONObject ret = null;
		try {
			JSONObject insertObj = new JSONObject();
			if (tcRelation.getID() != null && !tcRelation.getID().isEmpty()) {
				insertObj.put("id",tcRelation.getID());
			}else{
				insertObj.put("id",DataStoreUtil.createGlobalID());
			}
			insertObj.put("isid",tcRelation.getISID());
			insertObj.put("timecardid", tcRelation.getTimecardid());
			insertObj.put("recentyear",tcRelation.getRecentYear());
			insertObj.put("count",tcRelation.getCount());
			
			ret = sqlService.insert(DB_COLLECTIONS_RELATION, insertObj);
			if(ret.getInt("returncode") == 1)
			{
				return true;
			}else
			{
				logger.error("addTimeCardRelationObject execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * A null or empty id returns false before any storage call, so it never issues a delete
	 * without a target.
	 */
	public boolean delTimeCardRelationObject(String relationId)
	{
		if (relationId == null || relationId.length() == 0)
			return false;
		
		try {
			JSONObject ret = sqlService.delete(DB_COLLECTIONS_RELATION, "id = '" + escapeSqlLiteral(relationId) + "'");
			if (ret.getInt("returncode") == 1) {
				return true;
			} else {
				logger.error("Error remove TimeCardRelationObject: "
						+ ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove TimeCardRelationObject.", e);
			return false;
		}
	}
	
	/**
	 * Rewrites every column of the relation row matched by tcRelation.getID() and returns true on
	 * success; a null relation returns false.
	 */
	public boolean updateTimeCardRelationObject(TimeCardRelation tcRelation)
	{
		if(tcRelation == null){
			return false;
		}
		try{
			JSONObject ret = null;
			JSONObject insertObj = new JSONObject();
			insertObj.put("id",tcRelation.getID());
			insertObj.put("isid",tcRelation.getISID());
			insertObj.put("timecardid", tcRelation.getTimecardid());
			insertObj.put("recentyear",tcRelation.getRecentYear());
			insertObj.put("count",tcRelation.getCount());
			
			ret = sqlService.update(DB_COLLECTIONS_RELATION, insertObj, "id='" + escapeSqlLiteral(tcRelation.getID()) + "'");
			
			if(ret.getInt("returncode") == 1)
			{
				return true;
			}else
			{
				logger.error("updateTimeCardRelationObject execute failed：" + ret.optString("returnmsg"));
				return false;
			}
			
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}		
	}
	
		/**
		 * Loads every stored card and compares start times with Date.compareTo, so only identical
		 * instants down to the millisecond count as a repeat. addTimeFlowIS calls this once per
		 * candidate second, and each call queries the whole card table again.
		 */
		public boolean checkRepeat(Date startTime){
			
				List<TimeFlowIS> tfList = getAllTimeFlowIS();
				if(tfList!=null) {
					for (TimeFlowIS tfIS : tfList){
						int comparison = tfIS.getSTARTTIME().compareTo(startTime);
						if(comparison==0){
							return true;
						}
					}
				}
				return false;
		}
	
	/**
	 * Deletes one card by id and, on success only, notifies listeners. A null or empty id returns
	 * false without touching the store.
	 */
	public boolean deleteTimeFlowIS(String id) {
		if (id == null || id.length() == 0)
			return false;

		try {
			JSONObject ret = sqlService.delete(TIMEFLOWISTABLENAME, "id = '" + escapeSqlLiteral(id) + "'");
			if (ret.getInt("returncode") == 1) {
				notifyListeners(null);
				return true;
			} else {
				logger.error("Error remove TimeFlowIS: " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove TimeFlowIS.", e);
			return false;
		}
	}
	
	/**
	 * Rewrites the card row matched by id with the same columns as updateTimeFlowIS except
	 * ismaincard, which keeps its stored value. Unlike updateTimeFlowIS, it does not notify
	 * listeners.
	 */
	public boolean updateMarkedState(TimeFlowIS tfis) {
		if(tfis == null){
			return false;
		}
		JSONObject ret = null;
	    try{
	    	JSONObject insertObj = new JSONObject();
	    	insertObj.put("id",tfis.getID());
	    	insertObj.put("title",tfis.getTITLE());
	    	insertObj.put("isid",tfis.getISID());
	    	insertObj.put("type",tfis.getTYPE());
	    	insertObj.put("infocat",tfis.getInfocat());
	    	insertObj.put("inhertitle",tfis.getInhertitle());
	    	insertObj.put("starttime",DataStoreUtil.getStringFromDate(tfis.getSTARTTIME()));
	    	insertObj.put("endtime",DataStoreUtil.getStringFromDate(tfis.getENDTIME()));
	    	if(tfis.isPastAnchor()){
	    		insertObj.put("ispastanchor",1);
	    	}
	    	else{
	    		insertObj.put("ispastanchor",0);
	    	}
	    	insertObj.put("labeladdress",tfis.getLabeladdress());
	    	insertObj.put("srctype",tfis.getSrcType());
	    	insertObj.put("srcchannel",tfis.getSrcChannel());
	    	insertObj.put("tpid",tfis.getTPID());
	    	
	    	ret = sqlService.update(TIMEFLOWISTABLENAME, insertObj, "id='" + escapeSqlLiteral(tfis.getID()) + "'");
			
			if(ret.getInt("returncode") == 1)
			{ 
				return true;
			}else
			{
				logger.error("updateMarkedState execute failed：" + ret.optString("returnmsg"));
				return false;
			}
	     }catch(Exception ex){
	         logger.error(OriLog.logStack(ex));
	         return false;
	    }
	}

	/**
	 * Queries the card table with an empty condition and maps every row to a TimeFlowIS. It
	 * returns an empty list, never null, when there are no rows, the store fails or an exception
	 * occurs.
	 */
	public List<TimeFlowIS> getAllTimeFlowIS() {
		StringBuilder sb = new StringBuilder("");
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();

		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(), null);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {

						JSONObject obj = dataArray.getJSONObject(i);
						// The constructor takes tpid, isid, type, start and end in that order; the
						// other fields are filled by setters. Missing string columns come back as
						// "" and missing int columns as 0.
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),
								obj.optString("isid"),
								obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),
								DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));

						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));

						timecardList.add(timecard);
					}
				}
			} else {
				logger.error("getAllTimeFlowIS execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return timecardList;
	}
	
	/**
	 * Returns cards that overlap the range and, when label is non-empty, whose infocat contains
	 * it, sorted by start time. If start and end are both null, no condition is built and every
	 * card is returned unsorted.
	 */
	public List<TimeFlowIS> getTimeFlowISByDate(Date start,Date end,String label)
	{
		StringBuilder sb = new StringBuilder("");

		if(start != null || end != null){
			
			StringBuilder wherestmt = new StringBuilder();
			String startDate =  DataStoreUtil.getStringFromDate(start);
			String endDate = DataStoreUtil.getStringFromDate(end);
			
			// Three cases are ORed inside one outer pair of parentheses. With a range of 10:00 to
			// 12:00, a card from 10:30 to 13:00 matches the first case (start inside) and one from
			// 09:00 to 10:30 matches the second (end inside). One from 09:00 to 13:00 matches only
			// the third, because it spans the whole range.
			wherestmt.append("((")

			.append("starttime >= '").append(startDate).append("'").append(" and ").append("starttime <= '").append(endDate).append("')")
		
			.append(" or ")
			
			.append("(").append("endtime >= '").append(startDate).append("'").append(" and ").append("endtime <= '").append(endDate).append("')") 

			.append(" or ") 
			
			.append("(").append("starttime <= '").append(startDate).append("'").append(" and ").append("endtime >= '").append(endDate).append("'))");
			
			// Because the date cases sit in their own parentheses, the label filter is ANDed with
			// the whole overlap test rather than with its last case. The label is escaped and
			// wrapped in % for a substring match.
			if(!"".equals(label)){

				if (wherestmt.length() > 0) {	
					wherestmt.append(" and ");
				}
				
				wherestmt.append("infocat like '%").append(escapeSqlLiteral(label)).append("%'");
			}

			// The ordering is appended to the condition string itself, so it must stay the last
			// piece added to wherestmt.
			wherestmt.append(" order by starttime");

			sb.append(wherestmt);
		}


		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();

		try {
			JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(), null);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {

						JSONObject obj = dataArray.getJSONObject(i);
						TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),
								obj.optString("isid"),
								obj.optInt("type"),
								DataStoreUtil.getDateFromString(obj.optString("starttime")),
								DataStoreUtil.getDateFromString(obj.optString("endtime")));
						timecard.setID(obj.optString("id"));
						timecard.setTITLE(obj.optString("title"));
						timecard.setInfocat(obj.optString("infocat"));
						timecard.setInhertitle(obj.optString("inhertitle"));
						timecard.setLabeladdress(obj.optString("labeladdress"));

						timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));

						timecard.setSrcChannel(obj.optString("srcchannel"));
						timecard.setSrcType(obj.optInt("srctype"));
						timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
						
						timecardList.add(timecard);
					}
				}
			} else {
				logger.error("getTimeFlowISByDate execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return timecardList;
	}
	//根据日期和时间范围，获得区间内的相关事件
	public List<TimeFlowIS> getVisibleTimeFlowIS(Date start ,Date end){
		if( start == null || end == null){
			logger.warn("Must specify starttime and endtime.");
			return null;
		}else{
			String startDate =  DataStoreUtil.getStringFromDate(start);
			String endDate = DataStoreUtil.getStringFromDate(end);
		
			StringBuilder sb = new StringBuilder("starttime >= '")
					.append(startDate).append("'")
					.append(" or ").append("endtime >= '").append(startDate).append("'").append(" or ")
					.append("(ispastanchor = 1 and starttime <= '").append(endDate).append("')")
					.append(" order by starttime");

			logger.info("getVisible:" + sb);
			List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
			try {
				JSONObject ret = sqlService
						.query(TIMEFLOWISTABLENAME, "*", sb.toString(), null);
				if (ret.getInt("returncode") == 1) {
					JSONArray dataArray = ret.getJSONArray("result");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {

							JSONObject obj = dataArray.getJSONObject(i);
							TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),
									obj.optString("isid"),
									obj.optInt("type"),
									DataStoreUtil.getDateFromString(obj.optString("starttime")),
									DataStoreUtil.getDateFromString(obj.optString("endtime")));
							timecard.setID(obj.optString("id"));
							timecard.setTITLE(obj.optString("title"));
							timecard.setInfocat(obj.optString("infocat"));
							timecard.setInhertitle(obj.optString("inhertitle"));
							timecard.setLabeladdress(obj.optString("labeladdress"));

							timecard.setPastAnchor(DataStoreUtil
									.getBooleanFromInt(obj.optInt("ispastanchor")));

							timecard.setSrcChannel(obj.optString("srcchannel"));
							timecard.setSrcType(obj.optInt("srctype"));
							timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
							
							timecardList.add(timecard);
						}
					}
				} else {
					logger.error("getTimeFlowISByDate execute failed：" + ret.optString("returnmsg"));
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			return timecardList;
		}
	}
	//根据输入获得相关事件，cond为日期(yyyyMMdd)或者标题中的文字
	public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond){
		
		// This initial value is replaced when the parse succeeds and is not read when it fails.
		Date condDate = new Date();
		if( cond == null){
			logger.warn("Must specify cond.");
			return null;
		}else{
			boolean convertSuccess = true;
			try{
				// SimpleDateFormat.parse(String) is lenient by default and ignores trailing text.
				// So any cond whose first eight characters are digits takes the date branch, and
				// out-of-range month or day values roll over instead of failing.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			    condDate = format.parse(cond);
			}catch (ParseException e) {
				convertSuccess=false;
			}
			
			StringBuilder sb = new StringBuilder("");
			//若cond为日期，则搜索从该日期起的所有事件
			if(convertSuccess){
				String startDate =  DataStoreUtil.getStringFromDate(condDate);
				// The date branch keeps cards starting on or after that day. It wraps the literal
				// in a Date() call, which the other queries here do not use.
				sb = new StringBuilder("starttime >= Date('").append(startDate).append("')");
			}else{
				//若cond为任意字符串，则搜索所有title带有该字符串的事件
				sb = new StringBuilder("title like '%").append(escapeSqlLiteral(cond)).append("%'");
			}
			logger.info("byCond:" + sb);
			List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
			try {
					JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(), null);
					if (ret.getInt("returncode") == 1) {
						JSONArray dataArray = ret.getJSONArray("result");
						if (dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {

								JSONObject obj = dataArray.getJSONObject(i);
								TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),
										obj.optString("isid"),
										obj.optInt("type"),
										DataStoreUtil.getDateFromString(obj.optString("starttime")),
										DataStoreUtil.getDateFromString(obj.optString("endtime")));
								timecard.setID(obj.optString("id"));
								timecard.setTITLE(obj.optString("title"));
								timecard.setInfocat(obj.optString("infocat"));
								timecard.setInhertitle(obj.optString("inhertitle"));
								timecard.setLabeladdress(obj.optString("labeladdress"));

								timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
								timecard.setSrcChannel(obj.optString("srcchannel"));
								timecard.setSrcType(obj.optInt("srctype"));
								timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
								
								timecardList.add(timecard);
							}
						}
					} else {
						logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
					}
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
				return timecardList;
		}
	}
	
	
	/**
	 * Returns every card whose tpid equals the argument; a null tpid yields null.
	 */
	public List<TimeFlowIS> getTimeFlowISByTPID(String tpid){
		return getTimeFlowISByKeySet("tpid",tpid);
	}
	
	public List<TimeFlowIS> getTimeFlowISByISID(String isid){
		return getTimeFlowISByKeySet("isid",isid);
	}
	
	public List<TimeFlowIS> getTimeFlowISByID(String id){
		return getTimeFlowISByKeySet("id",id);
	}
	
	//更为通用的代码
	private List<TimeFlowIS> getTimeFlowISByKeySet(String key,String value)
	{
		if(key == null || value == null)
		{
			logger.warn("Must specify key and value.");
			return null;
		}
		
		StringBuilder sb = new StringBuilder(key)
		.append(" = '").append(escapeSqlLiteral(value)).append("'");
		
		List<TimeFlowIS> timecardList = new ArrayList<TimeFlowIS>();
		try {
				JSONObject ret = sqlService.query(TIMEFLOWISTABLENAME, "*", sb.toString(), null);
				
				if (ret.getInt("returncode") == 1) {
					JSONArray dataArray = ret.getJSONArray("result");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
	
							JSONObject obj = dataArray.getJSONObject(i);
							TimeFlowIS timecard = new TimeFlowIS(obj.optString("tpid"),
									obj.optString("isid"),
									obj.optInt("type"),
									DataStoreUtil.getDateFromString(obj.optString("starttime")),
									DataStoreUtil.getDateFromString(obj.optString("endtime")));
							timecard.setID(obj.optString("id"));
							timecard.setTITLE(obj.optString("title"));
							timecard.setInfocat(obj.optString("infocat"));
							timecard.setInhertitle(obj.optString("inhertitle"));
							timecard.setLabeladdress(obj.optString("labeladdress"));

							timecard.setPastAnchor(DataStoreUtil.getBooleanFromInt(obj.optInt("ispastanchor")));
							timecard.setMainCard(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaincard")));
							timecard.setSrcChannel(obj.optString("srcchannel"));
							timecard.setSrcType(obj.optInt("srctype"));
							timecardList.add(timecard);
						}
					}
				} else {
					logger.error("getVisibleTimeFlowISByCond execute failed：" + ret.optString("returnmsg"));
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			return timecardList;
	}
	
	/**
	 * Lists relation rows for one isid. Each relation's ISID comes from the argument rather than
	 * the row, which is equivalent because the query matches on that column. A null isid returns
	 * null.
	 */
	public List<TimeCardRelation> getTimeCardRelationByISID(String isid){
		if(isid == null)
		{
			logger.warn("Must specify key and value.");
			return null;
		}
		
		StringBuilder sb = new StringBuilder("isid")
		.append(" = '").append(escapeSqlLiteral(isid)).append("'");
		List<TimeCardRelation> timecardrelationsList = new ArrayList<TimeCardRelation>();
		try {
				JSONObject ret = sqlService.query(DB_COLLECTIONS_RELATION, "*", sb.toString(), null);
				
				if (ret.getInt("returncode") == 1) {
					JSONArray dataArray = ret.getJSONArray("result");
					if (dataArray != null && dataArray.length() > 0) {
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
				} else {
					logger.error("getTimeCardRelationByISID execute failed：" + ret.optString("returnmsg"));
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			return timecardrelationsList;
	}
	
	/**
	 * Rewrites the PIPS row matched by its id and returns that id on success or an empty string
	 * otherwise. The id is not checked for null or emptiness before the update.
	 */
	public String updatePIPSObject(PIPSObject pipsobject){
		if(pipsobject == null)
		{
			return "";
		}
		
		String id = pipsobject.getID();
		JSONObject ret = null;
		try{
			JSONObject updateObj = new JSONObject();
	    	updateObj.put("id",id);
	    	if(pipsobject.isTimerFlag()){
				updateObj.put("timerflag",1);
			}else{
				updateObj.put("timerflag",0);
			}
	    	updateObj.put("isid", pipsobject.getISID());
	    	updateObj.put("type", pipsobject.getType());
	    	
	    	updateObj.put("infocat", pipsobject.getInfocat());
	    	updateObj.put("inhertitle", pipsobject.getInhertitle());
	    	updateObj.put("localtitle", pipsobject.getLocaltitle());
	    	
	    	updateObj.put("starttime", DataStoreUtil.getStringFromDate(pipsobject.getStarttime()));
	    	updateObj.put("endtime", DataStoreUtil.getStringFromDate(pipsobject.getEndtime()));
	    	
	    	updateObj.put("destpersonname", pipsobject.getDestpersonname());
			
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

	    	updateObj.put("labeladdress", pipsobject.getLabeladdress());
	    	
	    	if(pipsobject.getInfoSource() != null)
			{
				JSONObject jsobj = new JSONObject();
				jsobj.put("srcId",pipsobject.getInfoSource().getSrcId());
				jsobj.put("srcType",pipsobject.getInfoSource().getSrcType());
				jsobj.put("srcChannel",pipsobject.getInfoSource().getSrcChannel());
				
				Map infoData = pipsobject.getInfoSource().getSrcData();
				if(infoData != null && infoData.size() > 0)
				{
					if(infoData.containsKey("isPastAnchor"))
					{
						// Accepts isPastAnchor as a String or a Boolean. Only the exact string
						// "false" maps to false, so "False" or "no" map to true. Any other type
						// leaves the default false.
						Object obj = infoData.get("isPastAnchor");
						Boolean res = false;
						if(obj instanceof String){
							if(obj.equals("false")){
								res = false;
							}else{
								res = true;
							}
						}
						if(obj instanceof Boolean){
							res = (Boolean)infoData.get("isPastAnchor");
						}
						jsobj.put("isPastAnchor",DataStoreUtil.getIntFromBoolean(res.booleanValue()));
					}
				}
				updateObj.put("infodata",jsobj);
			}
	    	updateObj.put("tpid",pipsobject.getTPID());
	    	
	    	// Because the row is matched by the object's own id, the id column written above is
	    	// the value already stored.
	    	ret = sqlService.update(PIPSOBJTABLENAME, updateObj, "id='" + escapeSqlLiteral(id) + "'");
			if(ret.getInt("returncode") == 1)
			{
				return id; 
			}else
			{
				logger.error("updatePIPSObject execute failed：" + ret.optString("returnmsg"));
				return  "";
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return "";
		}
	}
	
	/**
	 * Deletes a PIPS row and echoes its id on success, or returns an empty string for a null or
	 * empty id or a failure.
	 */
	public String removePIPSObject(String id){
		if (id == null || id.length() == 0)
			return "";

		try {
			JSONObject ret = sqlService.delete(PIPSOBJTABLENAME, "id = '" + escapeSqlLiteral(id) + "'");
			if (ret.getInt("returncode") == 1) {
				return id;
			} else {
				logger.error("Error remove PIPSObject: " + ret.opt("returnmsg"));
				return "";
			}
		} catch (Exception e) {
			logger.error("Error remove PIPSObject.", e);
			return "";

		}
	}
	
	@SuppressWarnings("unused")
	private <T extends TFObject> List<T> queryISData(String sql, Class<T> isClass) {
		try {
			JSONObject ret = sqlService.executeSQL(sql);
			if (ret.getInt("returncode") != 1) {
				logger.error("Error query data, SQL [ " + sql +  "], cause: " + ret.opt("returnmsg"));
				return null;
			}

			JSONObject result = ret.optJSONArray("result").getJSONObject(0);
			if (result.getInt("total") <= 0) {
				return null;
			}

			return retriveISFromResult(result.optJSONArray("result"), isClass);
		} catch (Exception e) {
			logger.error("Error query data, SQL [" + sql + "].", e);
			return null;
		}
	}

	/**
	 * Builds one T per row by calling T's public JSONObject constructor. It returns null for an
	 * empty or null array, or when the class lacks that constructor or construction throws. The
	 * whole list is discarded if any single row fails.
	 */
	private <T extends TFObject> List<T> retriveISFromResult(JSONArray result, Class<T> isClass) {
		if(result != null && result.length() > 0) {
			try {
				List<T> lst = new ArrayList<T>();
				Constructor constructor = constructorCache.get(isClass);
				if (constructor == null) {
					constructor = isClass.getConstructor(JSONObject.class);
					constructorCache.put(isClass, constructor);
				}
				for(int i = 0; i < result.length(); i++) {
					lst.add((T) constructor.newInstance(result.getJSONObject(i)));
				}
				return lst;
			} catch (Exception e) {
				logger.error("Cannot convert QueryResult to List<" + isClass.getCanonicalName() + ">.", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Inserts a notification record with the usual id rule and the notified flag as 1 or 0; it
	 * returns true only when the store accepts it.
	 */
	public boolean addNotifyRecord(NotifyRecord record)
	{
		JSONObject ret = null;
		try {
			JSONObject insertObj = new JSONObject();
			if (record.getID() != null && !record.getID().isEmpty()) {
				insertObj.put("id",record.getID());
			}else{
				insertObj.put("id",DataStoreUtil.createGlobalID());
			}
			insertObj.put("isid",record.getISID());
			insertObj.put("type", record.getType());
			insertObj.put("pipsid",record.getPipsID());
			
			insertObj.put("stime",DataStoreUtil.getStringFromDate(record.getStime()));
			insertObj.put("etime",DataStoreUtil.getStringFromDate(record.getEtime()));
			
			if(record.isNotified()){
				insertObj.put("notified",1);
			}else{
				insertObj.put("notified",0);
			}
			
			ret = sqlService.insert(NOTIFYRECORDNAME,insertObj);
			if(ret.getInt("returncode") == 1){
				return true;
			}else{
				logger.error("addNotifyRecord execute failed：" + ret.optString("returnmsg"));
				return false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	
	
	/**
	 * Rewrites all columns of the notification row matched by record.getID(); a null record
	 * returns false before any storage call.
	 */
	public boolean updateNotifyRecord(NotifyRecord record)
	{
		if(record == null){
			return false;
		}
		JSONObject ret = null;
		try{
			JSONObject insertObj = new JSONObject();
			insertObj.put("id",record.getID());
			insertObj.put("isid",record.getISID());
			insertObj.put("type", record.getType());
			insertObj.put("pipsid",record.getPipsID());
			
			insertObj.put("stime",DataStoreUtil.getStringFromDate(record.getStime()));
			insertObj.put("etime",DataStoreUtil.getStringFromDate(record.getEtime()));
			
			// Writes the same 1 or 0 that addNotifyRecord's explicit branch produces, through the
			// shared helper.
			insertObj.put("notified",DataStoreUtil.getIntFromBoolean(record.isNotified()));
			
			ret = sqlService.update(NOTIFYRECORDNAME,insertObj,"id='"+escapeSqlLiteral(record.getID())+"'");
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
	 * Returns the first object whose id matches, or null when none match or the lookup fails.
	 */
	public PIPSObject getPIPSObjectByID(String pipsId){
		PIPSObject returnObj = null;
		List<PIPSObject> lists = getPIPSObjectByKeySet("id",pipsId);
		if(lists != null && lists.size() >0){
			returnObj = lists.get(0);
		}
		return returnObj;
	}
	
	
	/**
	 * Public, so the key reaches the query unescaped as a column name and must be a real column
	 * chosen by the caller; only the value is escaped. A null key or value returns null.
	 */
	public List<PIPSObject> getPIPSObjectByKeySet(String key,String value){
		if(key == null || value == null)
		{
			logger.warn("Must specify key and value.");
			return null;
		}
		
		StringBuilder sb = new StringBuilder(key)
		.append(" = '").append(escapeSqlLiteral(value)).append("'");
		
		List<PIPSObject> pipsObjectList = new ArrayList<PIPSObject>();
		try {
				JSONObject ret = sqlService.query(PIPSOBJTABLENAME, "*", sb.toString(), null);
				
				if (ret.getInt("returncode") == 1) {
					JSONArray dataArray = ret.getJSONArray("result");
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
	
							JSONObject obj = dataArray.getJSONObject(i);
							PIPSObject pipsobject = new PIPSObject(obj.optString("tpid"),
									obj.optString("isid"),
									obj.optInt("type"));
	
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

							// The stored "infodata" may come back as a nested JSONObject or as its
							// JSON text, depending on the store; text is parsed, and an empty
							// string is treated as absent.
							Object infodata = obj.opt("infodata");
							JSONObject info = null;
							if (infodata instanceof JSONObject) {
								info = (JSONObject) infodata;
							} else if (infodata instanceof String && !((String) infodata).isEmpty()) {
								info = new JSONObject((String) infodata);
							}

							if (info != null) {
								InfoSource source = new InfoSource(info.optString("srcId"),
										info.optString("srcChannel"),
										info.optInt("srcType"));
								// srcData is set only when the stored info holds isPastAnchor, so
								// a source saved without that key reads back with no srcData at
								// all.
								if (info.opt("isPastAnchor") != null) {
									Map srcData = new HashMap();
									srcData.put("isPastAnchor", DataStoreUtil.getBooleanFromInt(info.optInt("isPastAnchor")));
									source.setSrcData(srcData);
								}
								pipsobject.setInfoSource(source);
							} else {
								pipsobject.setInfoSource(new InfoSource(obj.optString("srcid"),
										obj.optString("srcchannel"),
										obj.optInt("srctype")));
							}
	
							pipsobject.setTpid(obj.optString("tpid"));
							
							pipsObjectList.add(pipsobject);
						}
					}
				} else {
					logger.error("getPIPSObjectByKeySet execute failed：" + ret.optString("returnmsg"));
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			return pipsObjectList;
	} 
	
	/**
	 * Deletes one notification record by id; a null or empty id returns false without a storage
	 * call.
	 */
	public boolean removeNotifyRecordByID(String nrid)
	{
		if (nrid == null || nrid.length() == 0)
			return false;
		try {
			JSONObject ret = sqlService.delete(NOTIFYRECORDNAME, "id = '" + escapeSqlLiteral(nrid) + "'");
			if (ret.getInt("returncode") == 1) {
				return true;
			} else {
				logger.error("Error remove NotifyRecord: " + ret.opt("returnmsg"));
				return false;
			}
		} catch (Exception e) {
			logger.error("Error remove NotifyRecord.", e);
			return false;
		}
	}
	
	/**
	 * The condition is passed verbatim as the where clause and is not escaped, so any literals in
	 * it must already be quoted and escaped by the caller. A null or empty condition queries every
	 * record.
	 */
	public List<NotifyRecord> queryNotifyRecords(String condition)
	{
		List<NotifyRecord> recordlist = new ArrayList<NotifyRecord>();
		StringBuilder sb = new StringBuilder("");
		if(condition != null && !condition.isEmpty()){
			sb.append(condition);
		}
		try{
        	JSONObject ret = sqlService.query(NOTIFYRECORDNAME, "*", sb.toString(), null);

         	if (ret.getInt("returncode") == 1) {
         		JSONArray dataArray = ret.getJSONArray("result");
         	    if (dataArray != null && dataArray.length() > 0) {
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
            } else {
                logger.error("queryNotifyRecords execute failed："  + ret.optString("returnmsg"));
            }
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
        }
        return recordlist;
	}
		
		/**
		 * Maps rows the same way as queryNotifyRecords but builds a complete select statement and
		 * runs it through executeSQL. It reads the rows straight from the top-level "result"
		 * array, unlike queryISData. The condition is appended verbatim after "where".
		 */
		public List<NotifyRecord> queryDispName(String condition)
		{
			List<NotifyRecord> recordlist = new ArrayList<NotifyRecord>();
			
			StringBuilder sb = new StringBuilder("select * from ").append(NOTIFYRECORDNAME);
			if(condition != null && !condition.isEmpty()){
				sb.append(" where ").append(condition);
			}
	
			try{
	        	JSONObject ret = sqlService.executeSQL(sb.toString());
	
	         	if (ret.getInt("returncode") == 1) {
	         		JSONArray dataArray = ret.getJSONArray("result");
	         	    if (dataArray != null && dataArray.length() > 0) {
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
	            } else {
	                logger.error("queryNotifyRecords execute failed："  + ret.optString("returnmsg"));
	            }
	        }catch(Exception ex){
	            logger.error(OriLog.logStack(ex));
	        }
	        return recordlist;
		}

	/**
	 * The search history lives in timeflow.historyrecord, which TimeFlowObjectManager1 keeps; these
	 * hand on to it.
	 */
	public List<HistoryRecord> getHistoryRecords(String condition) {
		return TimeFlowObjectManager1.getInstance().getHistoryRecords(condition);
	}

	public String addHistoryRecord(HistoryRecord record) {
		return TimeFlowObjectManager1.getInstance().saveHistoryRecord(record);
	}

	/**
	 * The condition string goes to the manager unchanged, so its format and escaping follow that
	 * manager's rules.
	 */
	public boolean deleteHistoryRecord(String condition) {
		return TimeFlowObjectManager1.getInstance().deleteHistoryRecord(condition);
	}

	public boolean updateHistoryRecord(HistoryRecord record, String condition) {
		return TimeFlowObjectManager1.getInstance().updateHistoryRecord(record, condition);
	}
	}
