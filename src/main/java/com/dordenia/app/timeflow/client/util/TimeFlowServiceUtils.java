/*
 * Gives the rest of the client plain static methods for reaching the time flow service on the
 * platform bus, so callers never build requests themselves. Each bus method copies its arguments
 * into a new JSONObject, passes it to Service.execute, and casts the reply to the declared return
 * type. The only state shared across methods is the static logger. getTimeCardByInfoId builds on
 * the same condition query that getTimeCardByCondition exposes, using toSqlLiteral to quote the
 * id. getCurrentUserId is the one method that asks the cloud user service rather than the bus.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Client facade over the OriTimeFlowService bus. Every call packs its arguments into a JSONObject
 * under fixed keys and names the target as "OriTimeFlowService.<method>". The key strings, such as
 * "searchkey", "nodeid", "begincard" and "firechange", are part of the request, so renaming one
 * changes what the service receives. Failures are logged and swallowed. Object results fall back
 * to null and boolean results to false, so false means either a refusal or an error.
 */
public class TimeFlowServiceUtils {
    /**
     * Shared by every catch block. Failures show up only here, because each method returns a
     * fallback value instead of rethrowing.
     */
    private final static Logger logger = OriLog.getLogger(TimeFlowServiceUtils.class);

    /**
     * 初始化服务
     */
    public static void init() {
        try {
            // A fresh request object is built on each call, so no request data is kept between
            // calls.
            JSONObject Info = new JSONObject();
            // Sends an empty request, so only the method name "OriTimeFlowService.init" reaches
            // the service. The reply is ignored.
            Service.execute("OriTimeFlowService.init", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    public static void addTimeFlowListener(TimeFlowListener listener){
        try {
            JSONObject Info = new JSONObject();
            // The listener object itself is placed in the request rather than any id for it.
            // Removal later uses the same key and method shape.
            Info.put("listener", listener);
            // Any exception from registration is logged and dropped, so the caller cannot tell
            // whether the listener was added.
            Service.execute("OriTimeFlowService.addTimeFlowListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    public static void removeTimeFlowListener(TimeFlowListener listener){
        try {
            JSONObject Info = new JSONObject();
            // Uses the same "listener" key as registration, so the same instance must be passed to
            // remove it.
            Info.put("listener", listener);
            Service.execute("OriTimeFlowService.removeTimeFlowListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    public static void removeTimeFlowListenerByClass(Class clazz){
        try {
            JSONObject Info = new JSONObject();
            // Sends the Class object under "class". Which listeners that matches is up to the
            // service.
            Info.put("class", clazz);
            Service.execute("OriTimeFlowService.removeTimeFlowListenerByClass", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    /**
     * The condition text is forwarded unchanged. Any literal inside it must be quoted by the
     * caller, as getTimeCardByInfoId does with toSqlLiteral.
     */
    public static List<TimeCard> getTimeCardByCondition(String condition) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // The generic cast checks only that the reply is a List. A reply of another type
            // throws ClassCastException, which the catch turns into null. Element types are not
            // checked until the caller reads them.
            return (List<TimeCard>) Service.execute("OriTimeFlowService.getTimeCardByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    /**
     * Returns the earliest-starting card for the info id that is neither deleted nor has its info
     * deleted. It returns null when no card qualifies or the lookup fails. A null list from the
     * service also ends in null, because the loop then throws into the catch.
     */
    public static TimeCard getTimeCardByInfoId(String infoId) {
        try {
            JSONObject Info = new JSONObject();
            // The id goes through toSqlLiteral because it is spliced into the condition text
            // rather than sent as its own key. Ascending start time makes the first card that
            // survives the filter the earliest one.
            Info.put("condition", "isid=" + toSqlLiteral(infoId) + " order by starttime asc");
            // Calls the same service method as getTimeCardByCondition, but directly, so a failure
            // here is logged once by this method's own catch.
            List<TimeCard> timeCardList = (List<TimeCard>) Service.execute("OriTimeFlowService.getTimeCardByCondition", Info, true);
            // An empty list skips the loop and reaches the null return below. If every card is
            // flagged deleted, the loop also ends with no return.
            for (TimeCard timeCard : timeCardList) {
                // && binds tighter than ||, so this reads (info deleted is true) or (deleted is
                // true). A null flag counts as not deleted.
                if (timeCard.getInfoDeleted() != null && timeCard.getInfoDeleted()
                        || (timeCard.getDeleted() != null && timeCard.getDeleted())) {
                    // A flagged card is skipped rather than ending the search, so a later,
                    // undeleted card can still be returned.
                    continue;
                }
                return timeCard;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        // Reached when no card qualifies and after a logged failure alike, so callers cannot tell
        // the two apart.
        return null;
    }
    /**
     * Renders a string as a single-quoted literal with embedded quotes doubled, e.g. O'Neil
     * becomes 'O''Neil'. Null becomes the bare keyword NULL, without quotes.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        // Escapes only single quotes. Each one is doubled, so a value with two quotes gains two
        // characters plus the surrounding pair.
        return "'" + value.replace("'", "''") + "'";
    }
    /** The time flow's cards as the older TimeFlowIS (rows of timeflow.timecard) that match the condition. */
    public static List<TimeFlowIS> getTimeFlowISByCondition(String condition) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // Same condition-string request as the TimeCard query, but a different service method
            // and result type.
            return (List<TimeFlowIS>) Service.execute("OriTimeFlowService.getTimeFlowISByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static TimeFlowIS getTimeFlowISById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // A reply that is not a TimeFlowIS throws ClassCastException and is reported as null,
            // the same as a failed call. A null reply casts without error and is returned as null.
            return (TimeFlowIS) Service.execute("OriTimeFlowService.getTimeFlowISById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static PIPSObject getPIPSObjectById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Same "id" request shape as the other by-id lookups. Only the method name picks the
            // object type.
            return (PIPSObject) Service.execute("OriTimeFlowService.getPIPSObjectById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static TimeCard getTimeCardById(String id){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Returns the card with this id whatever its deleted flags. getTimeCardByInfoId is the
            // one that filters them.
            return (TimeCard) Service.execute("OriTimeFlowService.getTimeCardById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<NotifyRecord> getNotifyRecordByCondition(String condition) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // The condition is sent as raw text, so any literal in it must already be quoted by
            // the caller.
            return (List<NotifyRecord>) Service.execute("OriTimeFlowService.getNotifyRecordByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static boolean updateNotifyRecord(NotifyRecord notifyRecord) {
        try {
            JSONObject Info = new JSONObject();
            // The record object is sent whole under "notifyRecord", which uses camel case unlike
            // most keys here.
            Info.put("notifyRecord", notifyRecord);
            // The cast unboxes the reply, so a null reply throws here and is reported as false
            // through the catch. The same holds for every boolean method in this class.
            return (boolean) Service.execute("OriTimeFlowService.updateNotifyRecord", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            // Also returned when the service replies false, so a caller checking the result cannot
            // tell refusal from error.
            return false;
        }
    }
    public static boolean updateNotifyRecordByCondition(Map<String, Object> data, String condition) {
        try {
            JSONObject Info = new JSONObject();
            // The map is wrapped in a JSONObject so the update data travels as one nested object
            // under "data".
            Info.put("data", new JSONObject(data));
            // The condition picks which rows receive the data. It is forwarded unchanged, like the
            // other condition parameters.
            Info.put("condition", condition);
            return (boolean) Service.execute("OriTimeFlowService.updateNotifyRecordByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static List<TimeCard> searchByCondition(String condition){
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // Same request shape as getTimeCardByCondition, but routed to a separate service
            // method, so the two may return different cards for the same condition.
            return (List<TimeCard>) Service.execute("OriTimeFlowService.searchByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static Map<TimePercnode, List<TimePercnode>> getTimePercnode(int type, boolean reload, boolean containdeleted, boolean containdisabled) {
        try {
            JSONObject Info = new JSONObject();
            // The four arguments travel as separate keys, with type as a number and the three
            // flags as booleans, unconverted.
            Info.put("type", type);
            Info.put("reload", reload);
            Info.put("containdeleted", containdeleted);
            Info.put("containdisabled", containdisabled);
            // Only the Map type is checked by the cast. Keys and list elements are trusted as
            // TimePercnode until the caller uses them.
            return (Map<TimePercnode, List<TimePercnode>>) Service.execute("OriTimeFlowService.getTimePercnode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static String getNodeName(String infocat, boolean searchmatch) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infocat", infocat);
            // searchmatch is sent as a boolean alongside the category string. The service decides
            // how it changes the lookup.
            Info.put("searchmatch", searchmatch);
            return (String) Service.execute("OriTimeFlowService.getNodeName", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<String> getMatchNode(String searchKey) {
        try {
            JSONObject Info = new JSONObject();
            // The parameter name searchKey is sent under the lowercase key "searchkey".
            Info.put("searchkey", searchKey);
            return (List<String>) Service.execute("OriTimeFlowService.getMatchNode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<TimeFlowFestivals> getTimeFlowFestivals(Date start, Date end) {
        try {
            JSONObject Info = new JSONObject();
            // Both ends of the range are placed in the request as Date objects rather than
            // formatted strings.
            Info.put("start", start);
            Info.put("end", end);
            return (List<TimeFlowFestivals>) Service.execute("OriTimeFlowService.getTimeFlowFestivals", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static TimeFlowFestivals getRecentFestivals() {
        try {
            JSONObject Info = new JSONObject();
            // Takes no arguments, so the request is empty and only the method name matters.
            return (TimeFlowFestivals) Service.execute("OriTimeFlowService.getRecentFestivals", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static String getToday() {
        try {
            JSONObject Info = new JSONObject();
            // Returns the service's string as is. Its format is set by the service, not here.
            return (String) Service.execute("OriTimeFlowService.getToday", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<TimeCard> getTimeCardByDate(Date start, Date end, String nodeId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("start", start);
            Info.put("end", end);
            // nodeId goes out under "nodeid" beside the two dates, which use the same keys as the
            // festival and visible-card queries.
            Info.put("nodeid", nodeId);
            return (List<TimeCard>) Service.execute("OriTimeFlowService.getTimeCardByDate", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<TimeCard> getVisibleTimeCard(Date start, Date end) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("start", start);
            Info.put("end", end);
            // The same start and end keys as getTimeCardByDate, but without a node id.
            return (List<TimeCard>) Service.execute("OriTimeFlowService.getVisibleTimeCard", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static List<TimeCard> getVisibleTimeCardByCondition(String condition){
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // The condition is forwarded unchanged, as in the other condition-based queries.
            return (List<TimeCard>) Service.execute("OriTimeFlowService.getVisibleTimeCardByCondition", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static TimeFlowFestivals checkOneDayIsFestivals(Date date) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("date", date);
            // Null comes back both on failure and whenever the service itself replies null, so a
            // null result alone does not show which happened.
            return (TimeFlowFestivals) Service.execute("OriTimeFlowService.checkOneDayIsFestivals", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * false covers both "not a lunar festival" and a failed call.
     */
    public static boolean isLunarFestival(Date date) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("date", date);
            // A null reply fails the unboxing cast and lands in the catch, which also yields
            // false.
            return (boolean) Service.execute("OriTimeFlowService.isLunarFestival", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static List<HistoryRecord> getHistoryRecords(String condition){
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // The condition text selects history rows. Quoting literals in it is the caller's job.
            return (List<HistoryRecord>) Service.execute("OriTimeFlowService.getHistoryRecords", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static boolean updateHistoryRecord(HistoryRecord record, String condition){
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            // Both the record and the condition are sent. The condition chooses which stored rows
            // the record's values are written to.
            Info.put("condition", condition);
            return (boolean) Service.execute("OriTimeFlowService.updateHistoryRecord", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static String addHistoryRecord(HistoryRecord record){
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            // The reply is cast to String. Null stands for a failed add, since the catch returns
            // null.
            return (String) Service.execute("OriTimeFlowService.addHistoryRecord", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static boolean deleteHistoryRecord(String condition){
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // Deletes by condition text alone, so the condition decides how many rows are
            // affected.
            return (boolean) Service.execute("OriTimeFlowService.deleteHistoryRecord", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static List<String> batchAddTimeInfo(List<TimeInfo> infos, boolean sync){
        try {
            JSONObject Info = new JSONObject();
            // Typed as Object so the call binds to put(String, Object). This keeps the list itself
            // as the value even if a collection overload of put exists.
            Object objs = infos;
            Info.put("infos", objs);
            // The service takes the sync flag as 1 or 0 rather than a boolean. The other boolean
            // sync parameters below are converted the same way.
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            // One string per added info is expected back as a List. The cast checks only the List
            // type.
            return (List<String>) Service.execute("OriTimeFlowService.batchAddTimeInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static String addTimeInfo(TimeInfo info, boolean sync){
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            // For example, sync=true becomes 1 and false becomes 0 before it is put under "sync".
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            // Returns the service's string reply, or null after a logged failure.
            return (String) Service.execute("OriTimeFlowService.addTimeInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static String updateTimeInfo(TimeInfo info, boolean sync){
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            // The "updateUnstruData" key is absent from this request. How the service treats a
            // missing key is up to the service.
            return (String) Service.execute("OriTimeFlowService.updateTimeInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    /**
     * Same service call as the two-argument form, plus updateUnstruData. The two-argument form
     * leaves that key out of the request entirely.
     */
    public static String updateTimeInfo(TimeInfo info, boolean sync, boolean updateUnstruData){
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            // Unlike sync, this flag is sent as a plain boolean with no 1/0 conversion.
            Info.put("updateUnstruData", updateUnstruData);
            return (String) Service.execute("OriTimeFlowService.updateTimeInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    /**
     * The caller's flags go out under lowercase keys ("begincard", "firechange", "keepsource"),
     * while actionType keeps its camel-case key.
     */
    public static String updateTodoInfo(TimeInfo info, TimeFlowConstants.ActionType actionType, TimeCard beginCard, boolean create, boolean fireChange, boolean sync, boolean keepSource){
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            // The enum constant is placed in the request as an object, not as its name or ordinal.
            Info.put("actionType", actionType);
            // beginCard may be any TimeCard, including null. It is passed through with no check
            // here.
            Info.put("begincard", beginCard);
            Info.put("create", create);
            Info.put("firechange", fireChange);
            Info.put("keepsource", keepSource);
            int bySync = sync ? 1 : 0;
            // Only sync is converted to 1 or 0. The other three flags in this request stay
            // booleans.
            Info.put("sync", bySync);
            return (String) Service.execute("OriTimeFlowService.updateTodoInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static boolean deleteTimeInfo(String isid, boolean onlyDelTimeFlow, boolean sync){
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            // onlyDelTimeFlow keeps its camel-case key and boolean type, while sync is converted
            // to 1 or 0.
            Info.put("onlyDelTimeFlow", onlyDelTimeFlow);
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            return (boolean) Service.execute("OriTimeFlowService.deleteTimeInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setCardDeleted(String isid, String pipsid, List<String> ids){
        try {
            JSONObject Info = new JSONObject();
            // Both isid and pipsid are sent together with the id list. This method does not check
            // whether any of them is null or empty.
            Info.put("isid", isid);
            Info.put("pipsid", pipsid);
            // Cast to Object for the same overload reason as in batchAddTimeInfo.
            Info.put("ids", (Object) ids);
            return (boolean) Service.execute("OriTimeFlowService.setCardDeleted", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setCompletedCardDeleted(String isid, String pipsid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            Info.put("pipsid", pipsid);
            // Takes no id list, unlike setCardDeleted, so which cards are affected is decided by
            // the service from the two ids.
            return (boolean) Service.execute("OriTimeFlowService.setCompletedCardDeleted", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setCardInfoDeleted(String isid, String operid, boolean sync){
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            int bySync = sync ? 1 : 0;
            Info.put("sync", bySync);
            // Key order in the request does not matter, because the service reads each value by
            // name.
            Info.put("operid", operid);
            return (boolean) Service.execute("OriTimeFlowService.setCardInfoDeleted", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setCompletedById(String id, boolean completed){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // The flag is sent as a plain boolean, so false asks to mark the card not completed.
            Info.put("completed", completed);
            return (boolean) Service.execute("OriTimeFlowService.setCompletedById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setColorById(String id, int selectIndex){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // The index is sent as a number under "selectindex". Its meaning and range are the
            // service's to check.
            Info.put("selectindex", selectIndex);
            return (boolean) Service.execute("OriTimeFlowService.setColorById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean setAnchorById(String id, boolean anchor){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // The anchor flag is sent unconverted, as a boolean.
            Info.put("anchor", anchor);
            return (boolean) Service.execute("OriTimeFlowService.setAnchorById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static JSONObject getCompleteds(String pipsid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("pipsid", pipsid);
            // Returns the service's JSONObject unwrapped. Its keys depend on the service, and
            // failure gives null.
            return (JSONObject) Service.execute("OriTimeFlowService.getCompleteds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static JSONObject getColors(String pipsid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("pipsid", pipsid);
            // Same request and return shape as getCompleteds, with only the method name changed.
            return (JSONObject) Service.execute("OriTimeFlowService.getColors", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static JSONObject getDeleteds(String pipsid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("pipsid", pipsid);
            // Also keyed only by pipsid. The returned object is passed to the caller without
            // inspection.
            return (JSONObject) Service.execute("OriTimeFlowService.getDeleteds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static AppProperty getProperty(String propertyKey){
        try {
            JSONObject Info = new JSONObject();
            // Looks the property up by key string. A missing property and a failed call may both
            // show as null.
            Info.put("propertykey", propertyKey);
            return (AppProperty) Service.execute("OriTimeFlowService.getProperty", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    public static boolean setProperty(AppProperty property){
        try {
            JSONObject Info = new JSONObject();
            // The whole AppProperty object is sent, so its key and value travel together.
            Info.put("property", property);
            return (boolean) Service.execute("OriTimeFlowService.setProperty", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    /**
     * Unlike the other methods this has no catch. A failure in the user service propagates, and a
     * null current user throws NullPointerException.
     */
    public static String getCurrentUserId(){
        // Goes straight to the user service singleton and does not use the bus, so this is the
        // only method here that the bus being down does not affect.
        DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
        return user.getUserId();
    }
    public static boolean syncUpdate(SyncInfo syncInfo){
        try {
            JSONObject Info = new JSONObject();
            // The sync payload is sent as the object itself under "syncinfo".
            Info.put("syncinfo", syncInfo);
            return (boolean) Service.execute("OriTimeFlowService.syncUpdate", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static TimeFlowConfig getTimeFlowConfig(String id){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Null after a failure, and also when the service's reply is itself null.
            return (TimeFlowConfig) Service.execute("OriTimeFlowService.getTimeFlowConfig", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    /**
     * Here sync is already an int and is sent as given, without the 1/0 conversion used by the
     * boolean variants.
     */
    public static boolean deleteTimeFlowConfig(String id, int sync){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // A caller passing true/false semantics must convert to 1 or 0 first. The int is
            // forwarded as given.
            Info.put("sync", sync);
            return (boolean) Service.execute("OriTimeFlowService.deleteTimeFlowConfig", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    /**
     * sync is sent as the caller's int, as in deleteTimeFlowConfig.
     */
    public static boolean setTimeFlowConfig(TimeFlowConfig config, int sync){
        try {
            JSONObject Info = new JSONObject();
            // The config object goes out under "timeflowconfig", a name unlike the parameter's.
            Info.put("timeflowconfig", config);
            Info.put("sync", sync);
            return (boolean) Service.execute("OriTimeFlowService.setTimeFlowConfig", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    public static boolean loadSharePersons(boolean fireEvent){
        try {
            JSONObject Info = new JSONObject();
            // fireEvent is sent as a boolean under "fireevent". Whether listeners are notified is
            // up to the service.
            Info.put("fireevent", fireEvent);
            return (boolean) Service.execute("OriTimeFlowService.loadSharePersons", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
    /**
     * Falls back to an empty string, not null, when the call fails.
     */
    public static String getSharePersonName(String infoId){
        try {
            JSONObject Info = new JSONObject();
            Info.put("infoid", infoId);
            // A null reply casts to null without throwing, so the caller can still get null here.
            // The empty string comes only from the catch.
            return (String) Service.execute("OriTimeFlowService.getSharePersonName", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return "";
        }
    }
}
