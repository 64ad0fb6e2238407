package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Time flow service utils
 */
public class TimeFlowServiceUtils {
	/**
	 * Every method below except getCurrentUserId sends one JSONObject to the service named
	 * "OriTimeFlowService." plus the method name, then casts whatever comes back. Any exception,
	 * including a failed cast, is logged here and turned into null or false. Callers never see it
	 * and cannot tell a failure from a service that returned null or false itself.
	 */
	private static final Logger logger = OriLog.getLogger(TimeFlowServiceUtils.class);
	
	/**
	 * Init
	 */
	public static void init() {
		try {
			JSONObject Info = new JSONObject();
			Service.execute("OriTimeFlowService.init", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Add Time flow listener
	 * 
	 * @param listener
	 */
	public static void addTimeFlowListener(TimeFlowListener listener) {
		try {
			JSONObject param = new JSONObject();
			param.put("listener", listener);
			Service.execute("OriTimeFlowService.addTimeFlowListener", param, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Remove time flow listener
	 * 
	 * @param listener
	 */
	public static void removeTimeFlowListener(TimeFlowListener listener) {
		try {
			JSONObject data = new JSONObject();
			data.put("listener", listener);
			Service.execute("OriTimeFlowService.removeTimeFlowListener", data, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Remove time flow listener by class
	 * 
	 * @param cls
	 */
	public static void removeTimeFlowListenerByClass(Class cls) {
		try {
			JSONObject data = new JSONObject();
			data.put("class", cls);
			Service.execute("OriTimeFlowService.removeTimeFlowListenerByClass", data, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Get time flow info item card
	 * 
	 * @param condition
	 * @return List of {@link TimeCard}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeCard> getTimeCardByCondition(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.getTimeCardByCondition", data, true);
			// The unchecked cast checks only that the result is a List, not its elements. A wrong
			// element type fails later in the caller, outside this try, where nothing here catches
			// it.
			return (List<TimeCard>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Gets the time flow information card according to the card id
	 * 
	 * @param id
	 *            card id
	 * @return {@link TimeCard}
	 */
	public static TimeCard getTimeCardById(String id) {
		try {
			JSONObject data = new JSONObject();
			data.put("id", id);
			Object result = Service.execute("OriTimeFlowService.getTimeCardById", data, true);
			// Null means either no card came back or the call failed; the two cannot be told
			// apart.
			return (TimeCard) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Obtain information based on query conditions
	 * 
	 * @param condition
	 * @return list of {@link NotifyRecord}
	 */
	@SuppressWarnings("unchecked")
	public static List<NotifyRecord> getNotifyRecordByCondition(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.getNotifyRecordByCondition", data, true);
			return (List<NotifyRecord>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Save reminder information
	 * 
	 * @param notifyRecord
	 */
	public static boolean updateNotifyRecord(NotifyRecord notifyRecord) {
		try {
			JSONObject data = new JSONObject();
			data.put("notifyRecord", notifyRecord);
			Object result = Service.execute("OriTimeFlowService.updateNotifyRecord", data, true);
			// Casting an Object to boolean unboxes a Boolean. A null result throws
			// NullPointerException and any other type throws ClassCastException; both are caught
			// below, so the method then returns false.
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Update notification service information
	 * 
	 * @param datas
	 * @param condition
	 */
	public static boolean updateNotifyRecordByCondition(Map<String, Object> datas, String condition) {
		try {
			JSONObject param = new JSONObject();
			// The map is wrapped in its own JSONObject under "data", while the condition stays a
			// plain string beside it.
			param.put("data", new JSONObject(datas));
			param.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.updateNotifyRecordByCondition",
					param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Retrieves information according to the search condition
	 * 
	 * @param condition
	 * @return {@link List} of {@link TimeCard}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeCard> searchByCondition(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.searchByCondition", data, true);
			return (List<TimeCard>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get a list of TimeFlowTypes based on condition
	 * 
	 * @param type
	 * @param reload
	 * @return list of {@link TimeFlowType}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeFlowType> getTimeFlowType(int type, boolean reload, boolean containdeleted,
			boolean containdisabled) {
		try {
			JSONObject data = new JSONObject();
			data.put("type", type);
			data.put("reload", reload);
			data.put("containdeleted", containdeleted);
			data.put("containdisabled", containdisabled);
			Object result = Service.execute("OriTimeFlowService.getTimeFlowType", data, true);
			return (List<TimeFlowType>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get holiday information within this time period
	 * 
	 * @param start
	 * @param end
	 * @return list of {@link TimeFlowFestivals}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeFlowFestivals> getTimeFlowFestivals(Date start, Date end) {
		try {
			JSONObject data = new JSONObject();
			data.put("start", start);
			data.put("end", end);
			Object result = Service.execute("OriTimeFlowService.getTimeFlowFestivals", data, true);
			return (List<TimeFlowFestivals>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get the next holiday information from today
	 * 
	 * @return {@link TimeFlowFestivals}
	 */
	public static TimeFlowFestivals getRecentFestivals() {
		try {
			JSONObject data = new JSONObject();
			Object result = Service.execute("OriTimeFlowService.getRecentFestivals", data, true);
			return (TimeFlowFestivals) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * gets the current date
	 * 
	 * @return date string
	 */
	public static String getToday() {
		try {
			JSONObject data = new JSONObject();
			Object result = Service.execute("OriTimeFlowService.getToday", data, true);
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get Time flow information card
	 * 
	 * @param start
	 * @param end
	 * @return {@link List} of {@link TimeCard}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeCard> getTimeCardByDate(Date start, Date end, String nodeId) {
		try {
			JSONObject data = new JSONObject();
			data.put("start", start);
			data.put("end", end);
			// The key is "nodeid" in lower case. The key string, not the Java parameter name, is
			// what the service receives, so renaming the parameter is harmless but changing the
			// key is not.
			data.put("nodeid", nodeId);
			Object result = Service.execute("OriTimeFlowService.getTimeCardByDate", data, true);
			return (List<TimeCard>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}

	}

	/**
	 * Gets the currently visible information within this time period
	 * 
	 * @param start
	 * @param end
	 * 
	 * @return {@link List} of {@link TimeCard}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeCard> getVisibleTimeCard(Date start, Date end) {
		try {
			JSONObject data = new JSONObject();
			data.put("start", start);
			data.put("end", end);
			Object result = Service.execute("OriTimeFlowService.getVisibleTimeCard", data, true);
			return (List<TimeCard>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get a list of currently visible entries based on conditions
	 * 
	 * @param condition
	 * @return {@link List} of {@link TimeCard}
	 */
	@SuppressWarnings("unchecked")
	public static List<TimeCard> getVisibleTimeCardByCondition(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.getVisibleTimeCardByCondition", data,
					true);
			return (List<TimeCard>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Check whether a day is a holiday
	 * 
	 * @param date
	 * @return {@link TimeFlowFestivals} Object of the date
	 */
	public static TimeFlowFestivals checkOneDayIsFestivals(Date date) {
		try {
			JSONObject data = new JSONObject();
			data.put("date", date);
			Object result = Service.execute("OriTimeFlowService.checkOneDayIsFestivals", data, true);
			return (TimeFlowFestivals) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static boolean isLunarFestival(Date date) {
		try {
			JSONObject data = new JSONObject();
			data.put("date", date);
			Object result = Service.execute("OriTimeFlowService.isLunarFestival", data, true);
			// False also comes back when the call fails, so false does not prove the date is no
			// lunar festival.
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Get historical request information
	 * 
	 * @param condition
	 * @return {@link List} of {@link HistoryRecord}
	 */
	@SuppressWarnings("unchecked")
	public static List<HistoryRecord> getHistoryRecords(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.getHistoryRecords", data, true);
			return (List<HistoryRecord>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * updated historical request information
	 * 
	 * @param record
	 *            updated {@link HistoryRecord} information
	 * @param condition
	 * @return true if saved successfully
	 */
	public static boolean updateHistoryRecord(HistoryRecord record, String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("record", record);
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.updateHistoryRecord", data, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Add historical request information
	 * 
	 * @param record
	 *            Added {@link HistoryRecord} information
	 * @return ID of added data
	 */
	public static String addHistoryRecord(HistoryRecord record) {
		try {
			JSONObject data = new JSONObject();
			data.put("record", record);
			Object result = Service.execute("OriTimeFlowService.addHistoryRecord", data, true);
			// The returned id is null when the call fails, so check it before using it as a
			// reference.
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Delete historical request information
	 * 
	 * @param condition
	 * @return true if the deletion is successful
	 */
	public static boolean deleteHistoryRecord(String condition) {
		try {
			JSONObject data = new JSONObject();
			data.put("condition", condition);
			Object result = Service.execute("OriTimeFlowService.deleteHistoryRecord", data, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Batch add {@link TimeInfo}
	 * 
	 * @param infos
	 * @return list of ISId
	 */
	@SuppressWarnings("unchecked")
	public static List<String> batchAddTimeInfo(List<TimeInfo> infos, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			// passed as a plain object, not converted to a JSON array
			param.put("infos", (Object) infos);
			// sync travels as the integer 1 or 0, not as a boolean like the other flags. Every
			// method with a sync parameter uses this same form.
			param.put("sync", sync ? 1 : 0);
			Object result = Service.execute("OriTimeFlowService.batchAddTimeInfo", param, true);
			return (List<String>) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Add {@link TimeInfo}
	 * 
	 * @param info
	 * @return ISID of TimeInfo
	 */
	public static String addTimeInfo(TimeInfo info, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			param.put("info", info);
			param.put("sync", sync ? 1 : 0);
			Object result = Service.execute("OriTimeFlowService.addTimeInfo", param, true);
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * <b> Update {@link TimeInfo} data</b>
	 * 
	 * @param info
	 * @return ISID of update TimeInfo
	 */
	public static String updateTimeInfo(TimeInfo info, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			param.put("info", info);
			param.put("sync", sync ? 1 : 0);
			// This calls the same service as the three-argument overload. Here "updateUnstruData"
			// is left out of the payload entirely rather than sent as false.
			Object result = Service.execute("OriTimeFlowService.updateTimeInfo", param, true);
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 
	 * <b> Update {@link TimeInfo} data</b>
	 * 
	 * @param info
	 * @param sync
	 * @param updateUnstruData
	 * @return ISID of update TimeInfo
	 */
	public static String updateTimeInfo(TimeInfo info, boolean sync, boolean updateUnstruData) {
		try {
			JSONObject param = new JSONObject();
			param.put("info", info);
			param.put("sync", sync ? 1 : 0);
			param.put("updateUnstruData", updateUnstruData);
			Object result = Service.execute("OriTimeFlowService.updateTimeInfo", param, true);
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * <b>Update todo</b>
	 * 
	 * @param info
	 * @param actionType
	 * @param beginCard
	 * @param create
	 * @param fireChange
	 *            if the update message should be sent
	 * @return ISID of update TimeInfo
	 */
	public static String updateTodoInfo(TimeInfo info, TimeFlowConstants.ActionType actionType, TimeCard beginCard,
			boolean create, boolean fireChange, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			param.put("info", info);
			// actionType is put as the enum constant itself, not as its name.
			param.put("actionType", actionType);
			// The keys "begincard" and "firechange" are lower case although the parameters are
			// camel case.
			param.put("begincard", beginCard);
			param.put("create", create);
			param.put("firechange", fireChange);
			param.put("sync", sync ? 1 : 0);
			Object result = Service.execute("OriTimeFlowService.updateTodoInfo", param, true);
			return (String) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 
	 * According to the ISID within TimeInfo, set the data to deleted
	 * 
	 * @param isid
	 * @param onlyDelTimeFlow
	 * @return true if success delete
	 */

	public static boolean deleteTimeInfo(String isid, boolean onlyDelTimeFlow, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			param.put("isid", isid);
			param.put("onlyDelTimeFlow", onlyDelTimeFlow);
			param.put("sync", sync ? 1 : 0);
			Object result = Service.execute("OriTimeFlowService.deleteTimeInfo", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Set Time flow cards deleted
	 * 
	 * @param isid
	 * @param pipsid
	 * @param ids
	 * @return true if the setting is successful
	 */
	public static boolean setCardDeleted(String isid, String pipsid, List<String> ids) {
		try {
			JSONObject param = new JSONObject();
			param.put("isid", isid);
			param.put("pipsid", pipsid);
			// passed as a plain object, not converted to a JSON array
			param.put("ids", (Object) ids);
			Object result = Service.execute("OriTimeFlowService.setCardDeleted", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Delete completed timeCard
	 * 
	 * @param isid
	 * @param pipsid
	 * @return true if deleted successfully
	 */
	public static boolean setCompletedCardDeleted(String isid, String pipsid) {
		try {
			JSONObject param = new JSONObject();
			param.put("isid", isid);
			param.put("pipsid", pipsid);
			Object result = Service.execute("OriTimeFlowService.setCompletedCardDeleted", param,
					true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * set {@link TimeInfo} logical status
	 * 
	 * @param isid
	 * @param operid
	 * @param sync
	 * @return true if success setting
	 */
	public static boolean setCardInfoDeleted(String isid, String operid, boolean sync) {
		try {
			JSONObject param = new JSONObject();
			param.put("isid", isid);
			param.put("sync", sync ? 1 : 0);
			param.put("operid", operid);
			Object result = Service.execute("OriTimeFlowService.setCardInfoDeleted", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean setCompletedById(String instanceId, boolean completed) {
		try {
			JSONObject param = new JSONObject();
			// The instance id travels under the plain key "id", as in setAnchorById.
			param.put("id", instanceId);
			param.put("completed", completed);
			Object result = Service.execute("OriTimeFlowService.setCompletedById", param,
					true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean setAnchorById(String instanceId, boolean anchor) {
		try {
			JSONObject param = new JSONObject();
			param.put("id", instanceId);
			param.put("anchor", anchor);
			Object result = Service.execute("OriTimeFlowService.setAnchorById", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Get all completed {@link TimeCard}
	 * 
	 * @param pipsid
	 * @return {@link JSONObject}
	 */
	public static JSONObject getCompleteds(String pipsid) {
		try {
			JSONObject param = new JSONObject();
			param.put("pipsid", pipsid);
			Object result = Service.execute("OriTimeFlowService.getCompleteds", param, true);
			// The result must already be a JSONObject; any other type gives a ClassCastException
			// and so a null return.
			return (JSONObject) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * get deleted {@link TimeCard}
	 * 
	 * @param pipsid
	 * @return {@link JSONObject}
	 */
	public static JSONObject getDeleteds(String pipsid) {
		try {
			JSONObject param = new JSONObject();
			param.put("pipsid", pipsid);
			Object result = Service.execute("OriTimeFlowService.getDeleteds", param, true);
			return (JSONObject) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Get properties
	 * 
	 * @param propertyKey
	 * @return {@link AppProperty}
	 */
	public static AppProperty getProperty(String propertyKey) {
		try {
			JSONObject param = new JSONObject();
			param.put("propertykey", propertyKey);
			Object result = Service.execute("OriTimeFlowService.getProperty", param, true);
			return (AppProperty) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Set properties
	 * 
	 * @param property
	 * @return true if set successfully
	 */
	public static boolean setProperty(AppProperty property) {
		try {
			JSONObject param = new JSONObject();
			param.put("property", property);
			Object result = Service.execute("OriTimeFlowService.setProperty", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Get current user id
	 * 
	 * @return String
	 */
	public static String getCurrentUserId() {
		// This is not wrapped in try like the service calls, so an exception from the user service
		// reaches the caller. If getCurrentUser() returns null, getUserId throws
		// NullPointerException.
		return CloudUserManageService.getInstance().getCurrentUser().getUserId();
	}

	/**
	 * Sync the {@link SyncInfo}
	 * 
	 * @param syncInfo
	 * @return true if sync success
	 */
	public static boolean syncUpdate(SyncInfo syncInfo) {
		try {
			JSONObject param = new JSONObject();
			param.put("syncinfo", syncInfo);
			Object result = Service.execute("OriTimeFlowService.syncUpdate", param, true);
			return (boolean) result;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

}
