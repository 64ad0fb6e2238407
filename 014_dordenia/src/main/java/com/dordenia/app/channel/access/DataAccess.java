/*
 * Maps channel entities (user and contact accounts, contacts, messages with their content,
 * attachments, statuses and mail metadata) onto tables of the user SQL store, building most
 * statements as SQL strings. Entities become JSON through JsonUtil. Their JSON keys feed INSERT
 * column lists, UPDATE set clauses via getSets and WHERE conditions via getFilter, and result rows
 * are turned back into entities with JsonUtil.jsonToEntity. Message queries filter on the status
 * table: each MessageStatus in a list forms an AND group, and the groups are joined with OR. Each
 * store reply is judged by its returncode, where 1 means success. Files are kept as large objects
 * whose ids are stored in channel.file.
 */
package com.dordenia.app.channel.access;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.JsonUtil;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton. The constructor binds the two static service fields and fills the
 * class-to-table map; the static SQL string helpers further down use neither service field.
 */
public class DataAccess {
    protected static Logger logger = OriLog.getLogger(DataAccess.class);

    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static DataAccess inst = null;
    /**
     * Static, yet assigned only when the constructor runs.
     */
    private static SQLStorageService service;
    private static FileStorageService fileStorageService;
    /**
     * Class-to-table lookup used by every entity method. A class missing from it yields null,
     * which string concatenation writes into the SQL as the word null.
     */
    private HashMap<Class, String> tableName = new HashMap<Class, String>();

    /**
     * synchronized so that concurrent first calls build only one instance and run the constructor
     * once.
     */
    public static synchronized DataAccess getInstance() {
        if (inst == null) {
            inst = new DataAccess();
        }
        return inst;
    }

    private DataAccess() {
        service = SQLStorageFactory.getService(DataBaseType.USER);
        fileStorageService = FileStorageService.getInstance();

        // Table names carry the channel schema prefix; some SQL below also names channel.file and
        // pg_catalog.pg_largeobject directly rather than through this map.
        tableName.put(UserAccount.class, "channel.useraccount");
        tableName.put(Contact.class, "channel.contact");
        tableName.put(ContactAccount.class, "channel.contactaccount");
        tableName.put(ComMessage.class, "channel.message");
        tableName.put(MessageContent.class, "channel.msgcontent");
        tableName.put(MessageAttachment.class, "channel.msgattachment");
        tableName.put(MsgChnlProperty.class, "channel.msgchnlproperty");
        tableName.put(MessageStatus.class, "channel.msgstatus");
        tableName.put(EMailMeta.class, "channel.emailmeta");
        tableName.put(ChannelDef.class, "channel.channel");
        tableName.put(AppProperty.class, "channel.property");
    }

    /**
     * Wraps the entity in a one-element list so single and batch inserts share one SQL builder.
     */
    public <T> Boolean saveEntity(T entity) {
        List<T> entities = new ArrayList<T>();
        entities.add(entity);

        return saveEntities(entities);
    }

    /**
     * Builds one multi-row INSERT for the whole list. The target table comes from the first
     * entity's class, so all entities are expected to be of that class. A null or empty list
     * returns true without touching the store, and a JSONException returns false.
     */
    public <T> Boolean saveEntities(List<T> entities) {
        Boolean ret = false;
        JSONObject saveRet = null;

        if (entities == null || entities.isEmpty()) {
            return true;
        }

        try {

            // Union of JSON keys over all entities, so one column list covers entities that carry
            // different fields.
            Set<String> keySet = new HashSet<String>();
            // get all the keys in the list.
            for (Object object : entities) {
                JSONObject json = JsonUtil.entityToJson(object);
                keySet.addAll(json.getMap().keySet());
            }
            // Frozen into a list so the column list and each row's values follow the same
            // sequence; HashSet order itself is unspecified.
            List<String> keys = new ArrayList<String>(keySet);

            String fields = " (";
            // cause we may have some entities without some column, so the sql must like: insert into
            // table(key1,..., key n) values(value1, '', ..., valuen), ('', value2, ..,
            // valuen), ....
            for (String key : keys) {
                fields = fields + key + ",";
            }
            // Drops the trailing comma; with keys id and subject, " (id,subject," becomes "
            // (id,subject" before ") " is added.
            fields = fields.substring(0, fields.length() - 1);
            fields = fields + ") ";

            String values = "values ";
            for (Object object : entities) {
                // Each entity is converted to JSON a second time, since only the key set was kept
                // from the first pass.
                JSONObject json = JsonUtil.entityToJson(object);
                values = values + "(";
                for (String key : keys) {
                    // Keys reported as null are written as SQL null, not as a quoted value.
                    if (json.isNull(key)) {
                        values = values +  "null,";
                        continue;
                    } else if (json.opt(key) instanceof String) {
                        values = values + "'" + DataStoreUtil.sqlEscapeSingleQuote(json.optString(key)) + "',";
                    } else if (json.opt(key) instanceof byte[]) {
                        // Byte arrays are stored as quoted text of the form 'binary(...)' built by
                        // Utils.binaryToString.
                        values = values + "'binary(" + Utils.binaryToString(((byte[]) json.opt(key))) + ")',";
                    } else if (json.opt(key) instanceof Integer) {
                        // Only Integer goes unquoted. Long, Boolean and other types fall to the
                        // quoted toString branch, so true is written as 'true' here, unlike
                        // getFilter and getSets, which write 1 or 0.
                        values = values + json.opt(key) + ",";
                    } else {
                        values = values + "'" + DataStoreUtil.sqlEscapeSingleQuote(json.opt(key).toString()) + "',";
                    }
                }
                // Replaces the row's trailing comma with "),"; after the loop the last comma is
                // cut.
                values = values.substring(0, values.length() - 1);
                values = values + "),";

            }
            values = values.substring(0, values.length() - 1);

            // Example result: insert into channel.message (id,subject) values ('1','a'),('2','b').
            String sql = "insert into " + tableName.get(entities.get(0).getClass()) + fields + values;
            saveRet = service.executeSQL(sql);
            // Only returncode 1 counts as success; any other code leaves false without logging.
            if (saveRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (JSONException ex) {
            logger.error(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Deletes rows of the entity's table that match every key in the selective entity's JSON,
     * joined with AND by getFilter. Any exception is logged and gives false.
     */
    public <T> Boolean delEntity(T selective) {
        Boolean ret = false;
        JSONObject saveRet = null;
        try {
            saveRet = service.delete(tableName.get(selective.getClass()),
                    getFilter(JsonUtil.entityToJson(selective).getMap()));
            if (saveRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Sets the keys in entity's JSON on rows of entity's table that match selective's keys. When
     * there is nothing to set, it returns true and runs no SQL.
     */
    public <T> Boolean updateEntity(T entity, T selective) {
        Boolean ret = false;
        JSONObject saveRet = null;
        try {
            String sets = getSets(JsonUtil.entityToJson(entity));
            if (sets.isEmpty()) {
                return true;
            }
            String condition = getFilter(JsonUtil.entityToJson(selective).getMap());
            // With an empty condition no where clause is added, so the update reaches every row of
            // the table.
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }
            saveRet = service.executeSQL(
                    "update " + tableName.get(entity.getClass()) + " set "
                            + sets + condition);
            if (saveRet.getInt("returncode") == 1) {
                ret = true;
            }
        } catch (Exception ex) {
            logger.error(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Selects all columns through the field-list overload.
     */
    public <T> List<T> get(Class<T> clazz, HashMap<String, Object> filters, String orderby) {
        return get(clazz, "*", filters, orderby);
    }

    /**
     * getFilter turns the map into an AND condition; a null or empty map yields "".
     */
    public <T> List<T> get(Class<T> clazz, String fieldlists, HashMap<String, Object> filters, String orderby) {
        return get(clazz, fieldlists, getFilter(filters), orderby);
    }

    /**
     * Runs the query through the service's query call and converts each result row to clazz. A
     * failed returncode, a missing result array or a JSONException all give an empty list, so
     * callers cannot tell a failure from no matches.
     */
    public <T> List<T> get(Class<T> clazz, String fieldlists, String condition, String orderby) {
        List<T> entitys = new ArrayList<T>();
        JSONObject query = null;
        try {
            query = service.query(tableName.get(clazz), fieldlists, condition, orderby);

            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {

                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), clazz));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return entitys;

    }

    /**
     * Counts distinct messages per user account among status rows that match any of the given
     * statuses, keyed by useraccid. An empty list, or statuses with no keys, leaves no where
     * clause, so all status rows are counted. Any exception, including one from a null list,
     * yields the map built so far.
     */
    public Map<String, Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        JSONObject query = null;
        try {
            String condition = "";
            String filterString = "";
            for (MessageStatus msgStatus : msgStatuses) {
                filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    // Each group is prefixed with "or". For example, {useraccid:'u1'} and
                    // {useraccid:'u2'} give "or (useraccid = 'u1')or (useraccid = 'u2')".
                    condition = condition + "or (" + filterString + ")";
                }
            }
            // When the condition is non-empty it starts with "or", so replaceFirst removes exactly
            // that leading one, leaving " (useraccid = 'u1')or (useraccid = 'u2')".
            condition = condition.replaceFirst("or", "");
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }
            // group by is appended even without a where clause, in which case the grouping runs
            // over the whole status table.
            condition = condition + " group by useraccid";

            String sql = "select useraccid, count(distinct messageid) as count from " + tableName.get(MessageStatus.class) + condition;
            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        counts.put(dataArray.optJSONObject(i).optString("useraccid"), dataArray.optJSONObject(i).optInt("count"));
                    }
                }
            }
        } catch(Exception ex) {
            logger.error(ex);
        }
        return counts;
    }

    /**
     * Uses the same OR-of-AND condition as countMsgForUserAcc but returns one total of distinct
     * message ids. It returns 0 on a failed returncode, on no rows, or on any exception.
     */
    public Integer countMsgForStatus(List<MessageStatus> msgStatuses) {
        JSONObject query = null;
        try {
            String condition = "";
            String filterString = "";
            for (MessageStatus msgStatus : msgStatuses) {
                filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition = condition + "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }
            String sql = "select count(distinct messageid) as count from " + tableName.get(MessageStatus.class) + condition;
            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    return dataArray.optJSONObject(0).optInt("count");
                }
            }
        } catch(Exception ex) {
            logger.error(ex);
        }
        return 0;
    }

    /**
     * Like countMsgForUserAcc, but grouped and keyed by conaccid.
     */
    public Map<String, Integer> countMsgForConAcc(List<MessageStatus> msgStatuses) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        JSONObject query = null;
        try {
            String condition = "";
            String filterString = "";
            for (MessageStatus msgStatus : msgStatuses) {
                filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition = condition + "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }
            condition = condition + " group by conaccid";

            String sql = "select conaccid, count(distinct messageid) as count from " + tableName.get(MessageStatus.class) + condition;
            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        counts.put(dataArray.optJSONObject(i).optString("conaccid"), dataArray.optJSONObject(i).optInt("count"));
                    }
                }
            }
        } catch(Exception ex) {
            logger.error(ex);
        }
        return counts;
    }

    /**
     * Returns the conaccid of every matching status row without distinct, so one contact account
     * can appear several times. Only JSONException is caught; other exceptions, such as one from a
     * null list, reach the caller.
     */
    public List<String> getConAccIds(List<MessageStatus> msgStatuses) {
        List<String> conAccIds = new ArrayList<String>();
        JSONObject query = null;
        try {
            String condition = "";
            String filterString = "";
            for (MessageStatus msgStatus : msgStatuses) {
                filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition = condition + "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }
            String sql = "select conaccid from " + tableName.get(MessageStatus.class) + condition;
            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        conAccIds.add(dataArray.optJSONObject(i).optString("conaccid"));
                    }
                }
            }
        } catch(JSONException ex) {
            logger.error(ex);
        }
        return conAccIds;
    }

    /**
     * For each contact account among the matching status rows, finds the latest receiveddate, then
     * returns the messages whose status rows have that account and date. A tie on the date returns
     * several messages for one account.
     */
    public List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses) {
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        JSONObject query = null;
        try {

            String condition = "";
            String filterString = "";
            for (MessageStatus msgStatus : msgStatuses) {
                filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition = condition + "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }

            // The condition limits only the grouped subquery b. Alias a is joined on conaccid and
            // receiveddate alone, so a status row of any user account with the same pair adds its
            // message.
            String sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in ("
                    + "select a.messageid from " + tableName.get(MessageStatus.class) + " a "
                    + "inner join (select conaccid, max(receiveddate) as receiveddate from " + tableName.get(MessageStatus.class)
                    + condition+ " group by conaccid) b "
                    + "on a.conaccid=b.conaccid and a.receiveddate=b.receiveddate)";

            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add((ComMessage)JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch(JSONException ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Pages through messages of matching status rows, newest first. A null or empty list pages
     * over all statuses. The outer select sorts the fetched messages again by their own
     * receiveddate.
     */
    public List<ComMessage> getMessages(List<MessageStatus> msgStatuses, int offset, int limit) {
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        JSONObject query = null;
        try {

            String condition = "";
            String filterString = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition = condition + "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }

            // limit and offset apply to status rows in the inner select. With limit 20 and offset
            // 40, it takes status rows 41 to 60 by descending receiveddate. A message with several
            // matching status rows takes several of those slots, so the page may hold fewer than
            // 20 messages.
            String sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in ("
                    + "select messageid from " + tableName.get(MessageStatus.class) + condition
                    + " order by receiveddate desc limit " + limit + " offset " + offset
                    + ") order by receiveddate desc";

            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch(Exception ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Selects the given columns, passed as raw SQL text such as "messageid, seen", from status
     * rows matching any of the statuses. Each entity is built from only those columns.
     */
    public List<MessageStatus> getMessageStatus(List<MessageStatus> msgStatuses, String fieldList) {
        List<MessageStatus> entitys = new ArrayList<MessageStatus>();
        JSONObject query = null;
        try {

            String condition = "";
            String filterString = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition = condition + "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }

            String sql = "select " + fieldList + " from " + tableName.get(MessageStatus.class) + condition;

            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), MessageStatus.class));
                    }
                }
            }
        } catch(Exception ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Updates messages by id in two steps. First, the message table gets every key of set, on rows
     * whose id is in messageIds and which match selective's keys. Then, if set carries seen, draft
     * or trashed, status rows get those flags. The two statements are separate calls, so a failure
     * in the second leaves the first applied. An empty id list or an empty set returns true.
     */
    public boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective) {
        if (messageIds == null || messageIds.isEmpty()) {
            return true;
        }

        boolean ret = false;
        JSONObject query = null;
        try {
            String sets = "";
            String condition = "";

            HashMap<String, Object> filter = new HashMap<String, Object>();
            // messageid is put before selective's keys, so a messageid key in selective's JSON
            // would replace the list; the list is put again before the second update.
            filter.put("messageid", messageIds);
            filter.putAll(JsonUtil.entityToJson(selective).getMap());
            // The List value makes getFilter write "messageid in ('m1','m2')", ANDed with
            // selective's keys.
            condition = getFilter(filter);
            sets = getSets(JsonUtil.entityToJson(set));
            if (sets.isEmpty()) {
                return true;
            }

            query = service.executeSQL("update " + tableName.get(ComMessage.class) + " set " + sets + " where " + condition);
            ret = query.getInt("returncode") == 1? true:false;

            if(!ret) {
                return ret;
            }

            // Only seen, draft and trashed reach the status table; other keys of set stay on the
            // message row.
            MessageStatus cs = new MessageStatus();
            cs.setSeen(set.getSeen());
            cs.setDraft(set.getDraft());
            cs.setTrashed(set.getTrashed());
            sets = getSets(JsonUtil.entityToJson(cs));
            if (sets.isEmpty()) {
                return ret;
            }

            // With selective present, the status filter is rebuilt from only its seen, draft,
            // transType and trashed; otherwise the first filter map is reused.
            if(selective!=null) {
                cs = new MessageStatus();
                cs.setSeen(selective.getSeen());
                cs.setDraft(selective.getDraft());
                cs.setTransType(selective.getTransType());
                cs.setTrashed(selective.getTrashed());

                filter = new HashMap<String, Object>();
                filter.putAll(JsonUtil.entityToJson(cs).getMap());
            }
            filter.put("messageid", messageIds);
            condition = getFilter(filter);
            query = service.executeSQL("update " + tableName.get(MessageStatus.class) + " set " + sets + " where " + condition);
            ret = query.getInt("returncode") == 1? true:false;
        } catch(Exception ex) {
            logger.error(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Updates messages reached through matching status rows, then the seen, draft and trashed
     * flags of those same status rows. The message update runs first because its subquery finds
     * ids through the same condition, which the status update could stop matching if it ran
     * earlier.
     */
    public boolean updateMessageByStatus(List<MessageStatus> msgStatuses, ComMessage set) {
        if (msgStatuses == null || msgStatuses.isEmpty()) {
            return true;
        }

        boolean ret = false;
        JSONObject query = null;
        try {
            String sets = "";
            String condition = "";
            String filterString = "";

            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition = condition + "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }

            sets = getSets(JsonUtil.entityToJson(set));
            if (sets.isEmpty()) {
                return true;
            }

            // With an empty condition the subquery returns every status row's message id, so all
            // messages that have a status are updated.
            query = service.executeSQL("update " + tableName.get(ComMessage.class) + " set " + sets + " where messageid in ("
                    + "select messageid from " + tableName.get(MessageStatus.class) + condition + ")");

            ret = query.getInt("returncode") == 1? true:false;

            if(!ret) {
                return ret;
            }

            MessageStatus cs = new MessageStatus();
            cs.setSeen(set.getSeen());
            cs.setDraft(set.getDraft());
            cs.setTrashed(set.getTrashed());

            sets = getSets(JsonUtil.entityToJson(cs));
            if (sets.isEmpty()) {
                return ret;
            }

            // condition already begins with " where "; if it is empty, all status rows are
            // updated.
            query = service.executeSQL("update " + tableName.get(MessageStatus.class) + " set " + sets + condition);

            ret = query.getInt("returncode") == 1? true:false;
        } catch(Exception ex) {
            logger.error(ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Deletes messages and their related rows in batches of 1000 ids, with one multi-statement SQL
     * string per batch. It returns true only if every batch reports returncode 1. Later batches
     * still run after one fails, and an exception stops the loop with false after earlier batches
     * have executed.
     */
    public boolean delMessageByIds(List<String> messageIds) {
        if (messageIds == null || messageIds.isEmpty()) {
            return true;
        }

        boolean ret = true;
        JSONObject query = null;
        try {
            String sql = "";
            String condition = "";

            HashMap<String, Object> filter = new HashMap<String, Object>();
            // delete in batches of 1000 ids
            int toIndex = 1000;
            // Example with 2500 ids: the first two batches take 0-999 and 1000-1999 with toIndex
            // 1000. Then i + 1000 exceeds 2500, toIndex becomes 500, and the last batch takes
            // 2000-2499.
            for(int i = 0; i < messageIds.size();i += 1000) {
                if(i + 1000 > messageIds.size()){
                    toIndex = messageIds.size() - i;
                }
                // The same map is reused, so each put replaces the previous batch's ids.
                filter.put("messageid", messageIds.subList(i,i+toIndex));
                condition = getFilter(filter);

                sql = "";
                // Large objects and channel.file rows are found only through attachment rows, so
                // they are deleted first; deleting the attachments earlier would leave them
                // unreachable. pg_catalog.pg_largeobject is PostgreSQL's large-object table.
                sql = sql + "delete from pg_catalog.pg_largeobject where loid in (select data from channel.file where id in (select attachid from "+tableName.get(MessageAttachment.class)+" where " + condition + "))" +";";
                sql = sql + "delete from channel.file where id in (select attachid from " + tableName.get(MessageAttachment.class) + " where " + condition +")" +";";

                sql = sql +"delete from " + tableName.get(MessageAttachment.class) +" where "+condition +";";
                sql = sql +"delete from " + tableName.get(MessageContent.class) +" where "+condition+";";
                sql = sql +"delete from " + tableName.get(MessageStatus.class) + " where "+condition +";";
                // Mail metadata is found through the message-channel property rows, so it is
                // deleted before those rows; the message rows go last.
                sql = sql +"delete from "+tableName.get(EMailMeta.class) +" where msgchnlproid in (select msgchnlproid from "+tableName.get(MsgChnlProperty.class) +" where "+condition+")"+";";
                sql = sql +"delete from "+tableName.get(MsgChnlProperty.class) +" where "+condition+";";
                sql = sql +"delete from "+tableName.get(ComMessage.class) +" where "+condition+";";

                query = service.executeSQL(sql);
                // ret starts true, so ANDing across batches gives false if any batch failed.
                ret = query.getInt("returncode") == 1 && ret;
            }
        } catch(Exception ex) {
            logger.error(ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Deletes every message referenced by a matching status row, including status rows of other
     * user accounts for those messages. It then clears messages whose statuses point at user
     * accounts that no longer exist. A failed select leaves the id list empty, which
     * delMessageByIds reports as true. Only delMessageByIds' result is returned.
     */
    public boolean delMessageByStatus(List<MessageStatus> msgStatuses) {
        if (msgStatuses == null || msgStatuses.isEmpty()) {
            return true;
        }

        boolean ret = false;
        JSONObject query = null;
        try {
            String condition = "";
            String filterString = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition = condition + "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if (!condition.isEmpty()) {
                condition = " where " + condition;
            }

            // May list a message id once per matching status row; repeats are harmless inside the
            // in list.
            query = service.executeSQL("select messageid from " + tableName.get(MessageStatus.class) + condition);
            List<String> messageIds = new ArrayList<String>();
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        messageIds.add(dataArray.optJSONObject(i).optString("messageid"));
                    }
                }
            }

            boolean delRet = delMessageByIds(messageIds);

            // Runs regardless of delRet; it selects its own orphaned ids.
            checkAndClearMsgs();

            return delRet;
        } catch(Exception ex) {
            logger.error(ex);
        }
        // Reached only after a caught exception, returning false.
        return ret;
    }

    /**
     * 删除不再属于任何用户账号的消息
     */
    private void checkAndClearMsgs() {
        JSONObject query = null;
        try {
            // Selects status rows whose useraccid matches no user account id. A null useraccid
            // makes NOT IN evaluate to unknown, so such rows are not selected.
            query = service.executeSQL("select messageid from " + tableName.get(MessageStatus.class)
                    + " where useraccid not in (select id from " + tableName.get(UserAccount.class) + ")");
            List<String> messageIds = new ArrayList<String>();

            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        messageIds.add(dataArray.optJSONObject(i).optString("messageid"));
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

            // delMessageByIds removes these messages from every table, including status rows of
            // accounts that still exist.
            delMessageByIds(messageIds);
        } catch(JSONException ex) {
            logger.error(ex);
        }
        return;
    }

    /**
     * 按搜索类型分页查询消息
     */
    public List<ComMessage> searchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key, int offset, int limit) {
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        JSONObject query = null;
        try {
            // A search type not handled by getSearchSql gives "" and an empty list.
            String sql = getSearchSql(msgStatuses, searchType, key);
            if(sql.isEmpty()) {
                return entitys;
            }

            // Paging is appended straight after the search SQL's closing bracket. With offset 40
            // and limit 20, results 41 to 60 by descending receiveddate are returned.
            sql = sql + "order by receiveddate desc limit " + limit + " offset " + offset;

            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch(JSONException ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Builds the unpaged select for a search. The status filter decides which messages are
     * eligible, and the search type decides which text column is matched with LIKE '%key%'.
     */
    private String getSearchSql(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key) {
        String condition = "";
        String filterString = "";
        if(msgStatuses != null && !msgStatuses.isEmpty()) {
            for (MessageStatus msgStatus : msgStatuses) {
                filterString =getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition = condition + "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
        }
        if (!condition.isEmpty()) {
            condition = " where " + condition;
        }

        // the search key is embedded in string literals
        if (key != null) {
            // Only single quotes are escaped, so % and _ in key still act as LIKE wildcards; a
            // null key is concatenated as the text null.
            key = DataStoreUtil.sqlEscapeSingleQuote(key);
        }

        String sql = "";
        switch (searchType) {
            case STYPE_TITLE:
                sql = "select * from " + tableName.get(ComMessage.class) + " where (" +
                        "subject like '%" + key + "%') and " + "messageid in (select messageid from " + tableName.get(MessageStatus.class) + condition +")";
                break;
            case STYPE_RECEIVER:
                // A mail matches when its tos or ccs contains key, or contains the address of a
                // contact account whose contact name contains key. The matching msgchnlproid
                // values select status rows, and through them messages; that outer status select
                // is not limited by condition.
                sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in (" +
                        "select messageid from " + tableName.get(MessageStatus.class) + " where msgchnlproid in (" +
                        "select distinct a.msgchnlproid from " + tableName.get(EMailMeta.class) + " a, " + tableName.get(ContactAccount.class) + " b " +
                        "where msgchnlproid in (select distinct msgchnlproid from " + tableName.get(MessageStatus.class) + condition + ") and (" +
                        "a.tos like '%" + key + "%' or " +
                        "a.ccs like '%" + key +    "%' or ((a.tos like '%'||b.conaccount||'%' or a.ccs like '%'||b.conaccount||'%') and " +
                        "b.contactid in (select contactid from " + tableName.get(Contact.class) + " where contactname like '%" + key + "%')))))";
                break;
            case STYPE_SENDER:
                // Works like the receiver search, but on the froms column only.
                sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in (" +
                        "select messageid from " + tableName.get(MessageStatus.class) + " where msgchnlproid in (" +
                        "select distinct a.msgchnlproid from " + tableName.get(EMailMeta.class) + " a, " + tableName.get(ContactAccount.class) + " b " +
                        "where msgchnlproid in (select distinct msgchnlproid from " + tableName.get(MessageStatus.class) + condition + ") and (" +
                        "a.froms like '%" + key + "%' or " +
                        "(a.froms like '%'||b.conaccount||'%' and " +
                        "b.contactid in (select contactid from " + tableName.get(Contact.class) + " where contactname like '%" + key + "%')))))";
                break;
            case STYPE_BODY:
                // Matches simplebody in the content table; a message also needs a matching status
                // row.
                sql = "select * from " + tableName.get(ComMessage.class) + " where " +
                        "messageid in (select messageid from " + tableName.get(MessageStatus.class) + condition + ") and " +
                        "messageid in (select messageid from " + tableName.get(MessageContent.class) + " where " +
                        "simplebody like '%" + key + "%')";
                break;
            case STYPE_ATTACH_NAME:
                // Matches filename in the attachment table, with the same status restriction.
                sql = "select * from " + tableName.get(ComMessage.class) + " where " +
                        "messageid in (select messageid from " + tableName.get(MessageStatus.class) + condition + ") and " +
                        "messageid in (select messageid from " + tableName.get(MessageAttachment.class) + " where " +
                        "filename like '%" + key + "%')";
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * 计算搜索结果数量，步骤和查询函数相同。
     */
    public int countSearchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key) {
        try {
            String sql = getSearchSql(msgStatuses, searchType, key);
            if(sql.isEmpty()) {
                return 0;
            }

            // Every search SQL starts with "select * from", and key only appears later, so the
            // first asterisk is the select list: "select * from channel.message where ..." becomes
            // "select count(*) as count from channel.message where ...". No paging is added, so
            // the count covers all matches.
            sql = sql.replaceFirst("\\*", "count(*) as count");

            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    return dataArray.optJSONObject(0).optInt("count");
                }
            }
            return 0;
        } catch(JSONException ex) {
            logger.error(ex);
        }
        return 0;
    }

    /**
     * Stores a local file as a large object. It inserts a channel.file row with the id, uploads
     * the file, then writes the returned object id into that row's data column. If the upload or
     * the final update fails, the row stays without data and false is returned. A null path or id
     * returns false.
     */
    public boolean saveFile(String file, String id) {
        boolean set = false;
        JSONObject query = null;
        JSONObject save = null;

        try {
            if (file == null || id == null) {
                return set;
            }

            // A file: URI is turned into a plain absolute path before it is handed to the upload.
            if(file.startsWith("file:")) {
                File filePath = new File(new URI(file));
                file = filePath.getAbsolutePath();
                filePath = null;
            }
            save = new JSONObject();
            save.put("id", id);
            query = service.insert("channel.file", save);
            if(query.getInt("returncode") != 1) {
                return false;
            }

            long oid = 0;
            JSONObject uploadRet = fileStorageService.uploadFileToLargeObject(file);
            if(uploadRet.getInt("returncode") == 1) {
                oid = uploadRet.optLong("result");
                // The object id is numeric and written bare; the id is escaped and quoted.
                uploadRet = service.executeSQL("update channel.file set data="+oid+" where id='"+DataStoreUtil.sqlEscapeSingleQuote(id)+"'");
                if(uploadRet.getInt("returncode") == 1) {
                    set = true;
                }
            }
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return set;
    }

    /**
     * Reverse of saveFile: reads the large-object id stored for id in channel.file and downloads
     * that object to the path in file. No row for the id returns false.
     */
    public boolean getFile(String file, String id) {
        boolean set = false;

        try {
            if (file == null || id == null) {
                return set;
            }
            if(file.startsWith("file:")) {
                File filePath = new File(new URI(file));
                file = filePath.getAbsolutePath();
                filePath = null;
            }

            long oid = 0;
            JSONObject downloadRet = service.executeSQL("select data from channel.file where id='"+DataStoreUtil.sqlEscapeSingleQuote(id)+"'");
            if(downloadRet.getInt("returncode") == 1) {
                JSONArray dataArray = downloadRet.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    oid = dataArray.optJSONObject(0).optLong("data");
                    downloadRet = fileStorageService.downloadFileFromLargeObject(oid, file);
                    if(downloadRet.getInt("returncode") == 1) {
                        set = true;
                    }
                }
            }
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return set;
    }

    /**
     * Qualifies each key with the prefix before building the AND condition; prefix "a" with
     * {messageid:'m1'} gives "a.messageid = 'm1'". A null or empty prefix leaves keys unchanged.
     */
    public static String getFilter(HashMap<String, Object> filters, String prefix) {
        if(prefix != null && !prefix.isEmpty()) {
            HashMap<String, Object> newFilters = new HashMap<String, Object>();
            for (String key: filters.keySet()) {
                newFilters.put(prefix + "." + key, filters.get(key));
            }
            return getFilter(newFilters);
        } else {
            return getFilter(filters);
        }
    }

    /**
     * Builds an AND condition from a map. Numbers are written bare, Booleans as 1 or 0, dates
     * quoted via DataStoreUtil, Lists as an in list of quoted strings, and other values as
     * escaped, quoted text. A null or empty map gives "". Example: {messageid:['m1','m2'],
     * seen:true} gives "messageid in ('m1','m2') and seen = 1", in the map's iteration order.
     */
    public static String getFilter(HashMap<String, Object> filters) {
        String ret = "";
        if(filters == null || filters.isEmpty()) {
            return ret;
        }

        Set<String> keys = filters.keySet();
        StringBuilder filter = new StringBuilder();
        String and = " and ";
        for (String key : keys) {
            if (filter.length() > 0) {
                filter.append(and);
            }
            Object value = filters.get(key);
            // The operator is chosen before the null check, so a null value gets "= null", which
            // SQL evaluates as unknown and so matches no row.
            if(value instanceof List) {
                filter.append(key).append(" in ");
            } else {
                filter.append(key).append(" = ");
            }

            if (value == null) {
                filter.append("null");
                continue;
            }

            String val = null;
            if (value instanceof Integer) {
                val = (Integer) value + "";

            } else if (value instanceof Float) {
                val = (Float) value + "";

            } else if (value instanceof Double) {
                val = (Double) value + "";

            } else if (value instanceof Long) {
                val = (Long) value + "";

            } else if (value instanceof java.util.Date) {

                val="'" + DataStoreUtil.getStringFromDate((Date) value) + "'";

            } else if (value instanceof Boolean) {
                val = ((Boolean) value ? "1" : "0");
            } else if(value instanceof List) {
                // Elements are cast to String, and an empty list gives "key in ()". A null element
                // is concatenated inside quotes, giving the string 'null'.
                List<String> list = (List<String>)value;
                val = "(";
                for(int i = 0; i < list.size(); i ++){
                    String string = list.get(i);
                    if(i > 0){
                        val = val + ",";
                    }
                    val = val + "'" + (string == null ? null : DataStoreUtil.sqlEscapeSingleQuote(string)) + "'";
                }
                val = val + ")";
            } else {
                // This fallback writes straight into the builder and leaves val null, so the
                // append below is skipped.
                filter.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(value.toString())).append("'");
            }

            if (val != null) {
                filter.append(val.toString());
            }
        }
        return filter.toString();
    }

    /**
     * Builds the set list of an UPDATE from a JSON object's entries, joined by " , ". Numbers are
     * written bare, Booleans as 1 or 0, dates and byte arrays quoted, and other values escaped and
     * quoted. Example: {seen:true, subject:"hi"} gives "seen = 1 , subject = 'hi'". A null or
     * empty object gives "", which callers treat as nothing to update.
     */
    public static String getSets(JSONObject jsono) {
        if (jsono == null || jsono.length() == 0) {
            return "";
        }
        Set<String> keys = jsono.getMap().keySet();

        StringBuilder set = new StringBuilder("");
        String and = " , ";
        for (String key : keys) {
            if (set.length() > 0) {
                set.append(and);
            }
            set.append(key);

            set.append(" = ");
            Object value = jsono.opt(key);
            if (value == null) {
                set.append("null");
                continue;
            }

            String val = null;
            if (value instanceof Integer) {
                val = (Integer) value + "";

            } else if (value instanceof Float) {
                val = (Float) value + "";

            } else if (value instanceof Double) {
                val = (Double) value + "";

            } else if (value instanceof Long) {
                val = (Long) value + "";

            } else if (value instanceof java.util.Date) {
                set.append("'").append(DataStoreUtil.getStringFromDate((java.util.Date) value)).append("'");

            } else if (value instanceof Boolean) {
                val = ((Boolean) value ? "1" : "0");

            } else if(value instanceof byte[]) {
                // Byte arrays are written as the quoted Utils.binaryToString text, without the
                // binary(...) wrapper used in saveEntities.
                set.append("'").append(Utils.binaryToString((byte[]) value)).append("'");

            } else {
                set.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(value.toString())).append("'");
            }

            if (val != null) {
                set.append(val.toString());
            }
        }

        return set.toString();

    }
    /**
     * Builds an OR of LIKE '%value%' terms. Double quotes and square brackets are stripped from
     * each value's text first, so the JSON-array text ["bob"] searches for bob and ["a","b"] for
     * a,b. Null values and values that are empty after stripping are skipped. A null or empty map
     * returns null, but a map whose values are all skipped returns "".
     */
    public static String getLike(HashMap<String, Object> filters) {
        if (filters == null || filters.isEmpty()) {
            return null;
        }

        Set<String> keys = filters.keySet();
        StringBuilder filter = new StringBuilder();
        String and = " or ";
        for (String key : keys) {
            Object value = filters.get(key);
            if (value == null) {
                continue;
            } else if (value.toString().replaceAll("\"", "").replaceAll("[\\[\\]]", "").isEmpty()){
                continue;
            }
            String like = value.toString().replaceAll("\"", "").replaceAll("[\\[\\]]", "");

            if (filter.length() > 0) {
                filter.append(and);
            }
            filter.append(key).append(" like ");
            filter.append("'%").append(DataStoreUtil.sqlEscapeSingleQuote(like)).append("%'");
        }

        return filter.toString();
    }

    /**
     * Returns the instance's own map, not a copy, so changes made through it affect every later
     * table lookup.
     */
    public HashMap<Class, String> getClazzMap() {
        return tableName;
    }

    /**
     * Runs the given SQL and returns its result array when returncode is 1; otherwise, or on a
     * JSONException, returns null. A successful statement with no result array also yields null
     * from optJSONArray.
     */
    public JSONArray excuteSql(String sql){
        JSONObject query = null;
        try {
            query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                return dataArray;
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return null;
    }

}
