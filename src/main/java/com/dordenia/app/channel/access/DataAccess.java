/*
 * Maps the channel entity classes onto SQL tables and builds SQL text to save, update, query,
 * count, search and delete messages, and to store files as large objects. Entities become JSON
 * through JsonUtil. getFilter and getSets turn those field maps into where and set clauses, and
 * the SQLStorageService runs the statements, reporting success as returncode 1. Lists of
 * MessageStatus act as OR groups of AND filters over the status table, which selects the messages
 * to read, update or delete. Callers obtain the single instance through getInstance, whose
 * constructor fills the shared service fields. Failures are logged and reported as false, zero, an
 * empty list or null.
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
 * Holds one lazily created instance. Instance methods pick their table from the class map, and the
 * static helpers build clause text without touching the database.
 */
public class DataAccess {

    protected static Logger logger = OriLog.getLogger(DataAccess.class);

    /**
     * Set once by getInstance and shared by all callers afterwards.
     */
    private static DataAccess inst = null;

    /**
     * Static but assigned in the private constructor, so instance methods can use it only after
     * getInstance has run.
     */
    private static SQLStorageService service;

    private static FileStorageService fileStorageService;

    /**
     * Maps each entity class to its schema-qualified table. Every entity class passed to the
     * generic methods must be registered here.
     */
    private HashMap<Class, String> tableName = new HashMap<Class, String>();

    /**
     * Synchronized so concurrent first calls cannot build two instances and reassign the static
     * services twice.
     */
    public synchronized static DataAccess getInstance() {
        if (inst == null) {
            inst = new DataAccess();
        }
        return inst;
    }

    /**
     * Connects to the USER database type, then registers the table name for each entity class,
     * including the platform's ChannelDef.
     */
    private DataAccess() {
        service = SQLStorageFactory.getService(DataBaseType.USER);
        fileStorageService = FileStorageService.getInstance();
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
     * Wraps the entity in a one-element list so single and batch saves share the same insert
     * builder and return value.
     */
    public <T> Boolean saveEntity(T entity) {
        List<T> entities = new ArrayList<T>();
        entities.add(entity);
        return saveEntities(entities);
    }

    /**
     * Builds one multi-row insert for a list of entities of one class and returns true only if the
     * store reports returncode 1. A JSON error yields false.
     */
    public <T> Boolean saveEntities(List<T> entities) {
        Boolean ret = false;
        // A null or empty list counts as success without any database call.
        if(entities == null || entities.isEmpty()){
            return true;
        }
        try {
            // The column list is the union of every entity's JSON keys, so rows with different
            // populated fields still share one column order.
            Set<String> keySet = new HashSet<String>();
            for (Object object : entities) {
                JSONObject json = JsonUtil.entityToJson(object);
                keySet.addAll(json.getMap().keySet());
            }

            // The set is fixed into a list so the header and every value tuple iterate the keys in
            // the same order.
            List<String> keys = new ArrayList<String>(keySet);
            String fields = " (";
            String values = "values ";
            for (String key : keys) {
                fields += ""+key+",";
            }
            // Drops the trailing comma left by the loop.
            fields = fields.substring(0, fields.length()-1);
            fields += ") ";
            // Each entity is converted to JSON again here. Its values are written in key order, so
            // a key that isNull flags becomes SQL null in that position.
            for (Object object : entities) {
                JSONObject json = JsonUtil.entityToJson(object);
                values += "(";
                for(String key : keys){
                    // Example: for keys (id, seen) and an entity {id:"a", seen:1}, the tuple is
                    // ('a',1). Only Integer values go in unquoted. Strings and other objects are
                    // escaped and quoted, and byte arrays are wrapped as 'binary(...)'.
                    if(json.isNull(key)){
                        values += "null,";
                    } else if(json.opt(key) instanceof String){
                        values +="'"+DataStoreUtil.sqlEscapeSingleQuote(json.optString(key))+"',";
                    } else if(json.opt(key) instanceof byte[]){
                        values +="'binary("+Utils.binaryToString((byte[])json.opt(key))+")',";
                    } else if(json.opt(key) instanceof Integer){
                        values += json.opt(key) + ",";
                    } else {
                        values +="'"+DataStoreUtil.sqlEscapeSingleQuote(json.opt(key).toString())+"',";
                    }
                }
                // Removes the comma after the tuple's last value before closing it. The later
                // substring removes the comma after the last tuple.
                values = values.substring(0, values.length()-1);
                values += "),";
            }
            values = values.substring(0, values.length()-1);

            // The table is taken from the first entity's class, so the whole list must be one
            // registered entity type.
            String sql = "insert into "+tableName.get(entities.get(0).getClass())+fields+values;
            JSONObject saveRet = service.executeSQL(sql);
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
     * Deletes the rows whose columns equal all of the selective entity's JSON fields, joined with
     * AND by getFilter. A null selective throws inside the try and returns false.
     */
    public <T> Boolean delEntity(T selective) {
        Boolean ret = false;
        try {
            JSONObject saveRet = service.delete(tableName.get(selective.getClass()), getFilter(JsonUtil.entityToJson(selective).getMap()));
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
     * Updates rows matching selective with the fields of entity. It returns true without a
     * statement when entity yields no set clause.
     */
    public <T> Boolean updateEntity(T entity, T selective) {
        Boolean ret = false;
        try {
            String sets = getSets(JsonUtil.entityToJson(entity));
            if(sets.isEmpty()) return true;
            String condition = getFilter(JsonUtil.entityToJson(selective).getMap());
            // With no selective fields, no where clause is added, so the update applies to every
            // row of the table.
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            JSONObject saveRet = service.executeSQL("update " + tableName.get(entity.getClass()) + " set "+sets+condition);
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
     * Selects all columns ("*") and converts each returned row back into an entity of clazz.
     */
    public <T> List<T> get(Class<T> clazz, HashMap<String, Object> filters, String orderby){
        return get(clazz, "*", filters, orderby);
    }

    /**
     * Turns the filter map into an AND condition with getFilter before querying.
     */
    public <T> List<T> get(Class<T> clazz, String fieldlists, HashMap<String, Object> filters, String orderby){
        return get(clazz, fieldlists, getFilter(filters), orderby);
    }

    /**
     * Passes the raw condition and order text to service.query. A failing returncode, a missing
     * result array or a JSON error all give an empty list.
     */
    public <T> List<T> get(Class<T> clazz, String fieldlists, String condition, String orderby){
        List<T> entitys = new ArrayList<T>();
        try {
            JSONObject query = service.query(tableName.get(clazz), fieldlists, condition, orderby);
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
     * Counts distinct messages per user account among the status rows that match any of the given
     * statuses. The map key is the useraccid text.
     */
    public Map<String, Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses){
        Map<String, Integer> counts = new HashMap<String, Integer>();
        try {
            String condition = "";
            // Each status contributes "or (a = .. and b = ..)". Statuses with no fields are
            // skipped. Example: statuses {useraccid:'u1'} and {useraccid:'u2'} give "or (useraccid
            // = 'u1')or (useraccid = 'u2')".
            for(MessageStatus msgStatus : msgStatuses){
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if(!filterString.isEmpty()){
                    condition += "or (" + filterString + ")";
                }
            }
            // Removes only the first "or", which is the leading one, leaving " (useraccid =
            // 'u1')or (useraccid = 'u2')". When no group was added, no where clause is added and
            // all rows are counted.
            condition = condition.replaceFirst("or", "");
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            // Distinct messageid means a message with several matching status rows for one account
            // counts once. A null list throws inside the try and yields an empty map.
            condition += " group by useraccid";
            String sql = "select useraccid, count(distinct messageid) as count from " +
                    tableName.get(MessageStatus.class) + condition;
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        counts.put(dataArray.optJSONObject(i).optString("useraccid"),
                                dataArray.optJSONObject(i).optInt("count"));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        return counts;
    }

    /**
     * Returns the number of distinct messages whose status rows match any given status, or 0 when
     * the query fails or returns no row.
     */
    public Integer countMsgForStatus(List<MessageStatus> msgStatuses){
        try {
            String condition = "";
            for(MessageStatus msgStatus : msgStatuses){
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if(!filterString.isEmpty()){
                    condition += "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            String sql = "select count(distinct messageid) as count from " +
                    tableName.get(MessageStatus.class) + condition;
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    return dataArray.optJSONObject(0).optInt("count");
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        return 0;
    }

    /**
     * Same grouping as countMsgForUserAcc but keyed by contact account id.
     */
    public Map<String, Integer> countMsgForConAcc(List<MessageStatus> msgStatuses){
        Map<String, Integer> counts = new HashMap<String, Integer>();
        try {
            String condition = "";
            for(MessageStatus msgStatus : msgStatuses){
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if(!filterString.isEmpty()){
                    condition += "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            condition += " group by conaccid";
            String sql = "select conaccid, count(distinct messageid) as count from " +
                    tableName.get(MessageStatus.class) + condition;
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        counts.put(dataArray.optJSONObject(i).optString("conaccid"),
                                dataArray.optJSONObject(i).optInt("count"));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        return counts;
    }

    /**
     * Only JSONException is caught here, so msgStatuses must not be null.
     */
    public List<String> getConAccIds(List<MessageStatus> msgStatuses){
        List<String> conAccIds = new ArrayList<String>();
        try {
            String condition = "";
            for(MessageStatus msgStatus : msgStatuses){
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if(!filterString.isEmpty()){
                    condition += "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            // No distinct is applied, so one id is returned per matching status row and the list
            // can hold duplicates.
            String sql = "select conaccid from " + tableName.get(MessageStatus.class) + condition;
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        conAccIds.add(dataArray.optJSONObject(i).optString("conaccid"));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return conAccIds;
    }

    /**
     * Returns, for each contact account among the matching status rows, the message(s) with the
     * latest receiveddate.
     */
    public List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses){
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        try {
            String condition = "";
            for(MessageStatus msgStatus : msgStatuses){
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if(!filterString.isEmpty()){
                    condition += "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            // Subquery b finds each conaccid's maximum receiveddate within the filtered rows.
            // Joining back to every status row a with the same conaccid and date yields the
            // message ids, so ties at the same date return several messages.
            String sql = "select * from "+tableName.get(ComMessage.class)+
                    " where messageid in (select a.messageid from "+tableName.get(MessageStatus.class)+" a " +
                    "inner join (select conaccid, max(receiveddate) as receiveddate from "+
                    tableName.get(MessageStatus.class) + condition + " group by conaccid) b " +
                    "on a.conaccid=b.conaccid and a.receiveddate=b.receiveddate)";
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Pages through messages selected by status filters, newest first. A null or empty status list
     * applies no filter.
     */
    public List<ComMessage> getMessages(List<MessageStatus> msgStatuses, int offset, int limit){
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        try {
            String condition = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition += "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }

            // Limit and offset apply to status rows in the inner query. Example: offset 20, limit
            // 10 picks status rows 21 to 30 by receiveddate. The outer order by is needed because
            // "in" does not keep the inner order.
            JSONObject query = service.executeSQL("select * from " + tableName.get(ComMessage.class) +
                    " where messageid in (select messageid from " + tableName.get(MessageStatus.class) + condition +
                    " order by receiveddate desc limit " + limit + " offset " + offset + ")" +
                    " order by receiveddate desc");
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * fieldList goes straight into the select list, so the returned entities carry only those
     * columns.
     */
    public List<MessageStatus> getMessageStatus(List<MessageStatus> msgStatuses, String fieldList){
        List<MessageStatus> entitys = new ArrayList<MessageStatus>();
        try {
            String condition = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition += "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }

            JSONObject query = service.executeSQL("select "+fieldList+" from "+tableName.get(MessageStatus.class)+condition);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), MessageStatus.class));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Updates the given messages and then mirrors seen, draft and trashed onto their status rows.
     * An empty id list or empty set returns true without a statement.
     */
    public boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective){
        if(messageIds == null || messageIds.isEmpty()){
            return true;
        }
        try {
            HashMap<String, Object> filter = new HashMap<String, Object>();
            // The id list becomes "messageid in (...)" through getFilter's List branch.
            filter.put("messageid", messageIds);
            // putAll runs after the id list, so a messageid inside selective would replace the
            // list in this first filter.
            filter.putAll(JsonUtil.entityToJson(selective).getMap());
            String condition = getFilter(filter);

            String sets = getSets(JsonUtil.entityToJson(set));
            if(sets.isEmpty()) return true;

            JSONObject query = service.executeSQL("update "+tableName.get(ComMessage.class)+" set "+
                    sets+" where "+condition);
            // When the message update fails, the status update is not attempted.
            boolean ret = (query.getInt("returncode") == 1);
            if(!ret)
                return ret;

            // Only seen, draft and trashed are copied to the status table. If set has none of
            // them, only the message table is updated.
            MessageStatus cs = new MessageStatus();
            cs.setSeen(set.getSeen());
            cs.setDraft(set.getDraft());
            cs.setTrashed(set.getTrashed());
            sets = getSets(JsonUtil.entityToJson(cs));
            if(sets.isEmpty()) return ret;

            // The status rows are matched on selective's seen, draft, transType and trashed. A
            // null selective keeps the message-level filter built above.
            if(selective != null){
                cs = new MessageStatus();
                cs.setSeen(selective.getSeen());
                cs.setDraft(selective.getDraft());
                cs.setTransType(selective.getTransType());
                cs.setTrashed(selective.getTrashed());
                filter = new HashMap<String, Object>();
                filter.putAll(JsonUtil.entityToJson(cs).getMap());
            }
            // The id list is put last so it always constrains the status update.
            filter.put("messageid", messageIds);
            condition = getFilter(filter);
            query = service.executeSQL("update "+
                    tableName.get(MessageStatus.class)+" set "+sets+" where "+condition);
            return query.getInt("returncode") == 1;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Updates the messages whose status rows match any given status, then applies seen, draft and
     * trashed to those same status rows with the same condition.
     */
    public boolean updateMessageByStatus(List<MessageStatus> msgStatuses,ComMessage set){
        if(msgStatuses == null || msgStatuses.isEmpty()){
            return true;
        }
        try {
            String condition = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition += "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }

            String sets = getSets(JsonUtil.entityToJson(set));
            if(sets.isEmpty()) return true;

            // If no status contributed a filter, the subquery covers every status row. The later
            // status update then has no where clause and touches all status rows.
            JSONObject query = service.executeSQL("update "+tableName.get(ComMessage.class)+" set "+
                    sets+" where messageid in (select messageid from "+tableName.get(MessageStatus.class)+condition+")");
            boolean ret = (query.getInt("returncode") == 1);
            if(!ret)
                return ret;

            MessageStatus cs = new MessageStatus();
            cs.setSeen(set.getSeen());
            cs.setDraft(set.getDraft());
            cs.setTrashed(set.getTrashed());
            sets = getSets(JsonUtil.entityToJson(cs));
            if(sets.isEmpty()) return ret;

            // Runs only after the message update reported success.
            query = service.executeSQL("update "+
                    tableName.get(MessageStatus.class)+" set "+sets+condition);
            return query.getInt("returncode") == 1;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Deletes messages and everything hanging off them in batches of 1000 ids. It returns true
     * only if every batch reports success, and later batches still run after a failure.
     */
    public boolean delMessageByIds(List<String> messageIds) {
        if(messageIds == null || messageIds.isEmpty()){
            return true;
        }
        try {
            HashMap<String, Object> filter = new HashMap<String, Object>();
            boolean ret = true;
            // Example: 2500 ids give slices 0-1000, 1000-2000 and then 2000-2500, where toIndex
            // becomes 500.
            int toIndex = 1000;
            for(int i = 0; i < messageIds.size(); i += 1000){
                if(i + 1000 > messageIds.size()){
                    toIndex = messageIds.size() - i;
                }
                // The filter map is reused, and each batch overwrites its messageid entry.
                filter.put("messageid", messageIds.subList(i,i + toIndex));
                String condition = getFilter(filter);
                String sql = "";

                // lo_unlink removes the large objects as their owner may (a plain delete from
                // pg_largeobject needs a superuser).
                sql += "select lo_unlink(data) from channel.file where id in " +
                        "(select attachid from "+tableName.get(MessageAttachment.class)+" where "+condition+");";
                // File rows are found through the attachment table, so these statements must run
                // before the attachment rows are deleted.
                sql += "delete from channel.file where id in " +
                        "(select attachid from "+tableName.get(MessageAttachment.class)+" where "+condition+");";
                sql += "delete from "+tableName.get(MessageAttachment.class)+" where "+condition+";";

                sql += "delete from "+tableName.get(MessageContent.class)+" where "+condition+";";

                sql += "delete from "+tableName.get(MessageStatus.class)+" where "+condition+";";

                // Email metadata is reached through msgchnlproperty, so it is removed before that
                // table's rows. The message rows go last, after all dependents.
                sql += "delete from "+tableName.get(EMailMeta.class)+" where msgchnlproid in " +
                        "(select msgchnlproid from "+tableName.get(MsgChnlProperty.class)+" where "+condition+");";
                sql += "delete from "+tableName.get(MsgChnlProperty.class)+" where "+condition+";";

                sql += "delete from "+tableName.get(ComMessage.class)+" where "+condition+";";

                JSONObject query = service.executeSQL(sql);
                // Keeps ret false once any batch fails.
                ret = (query.getInt("returncode") == 1) && ret;
            }
            return ret;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Collects the message ids of matching status rows, deletes them with delMessageByIds, then
     * removes messages left with unknown user accounts. Only the first deletion decides the
     * result.
     */
    public boolean delMessageByStatus(List<MessageStatus> msgStatuses){
        if(msgStatuses == null || msgStatuses.isEmpty()){
            return true;
        }
        try {
            String condition = "";
            if(msgStatuses != null && !msgStatuses.isEmpty()) {
                for (MessageStatus msgStatus : msgStatuses) {
                    String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                    if (!filterString.isEmpty()) {
                        condition += "or (" + filterString + ")";
                    }
                }
                condition = condition.replaceFirst("or", "");
            }
            if(!condition.isEmpty()){
                condition = " where "+condition;
            }
            // Ids are not deduplicated, and repeated values in the "in" list select the same rows.
            // An empty result makes delMessageByIds return true.
            JSONObject query = service.executeSQL("select messageid from "+tableName.get(MessageStatus.class)+condition);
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
            checkAndClearMsgs();
            return delRet;
        } catch (Exception ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Finds status rows whose useraccid no longer exists in the user account table and deletes
     * their messages. Failures are only logged.
     */
    private void checkAndClearMsgs() {
        try {
            JSONObject query = service.executeSQL("select messageid from "+tableName.get(MessageStatus.class)+
                    " where useraccid not in (select id from "+tableName.get(UserAccount.class)+")");
            List<String> messageIds = new ArrayList<String>();
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        messageIds.add(dataArray.optJSONObject(i).optString("messageid"));
                    }
                }
            }
            delMessageByIds(messageIds);
        } catch (JSONException ex) {
            logger.error(ex);
        }

    }

    /**
     * Runs the search query built by getSearchSql with newest-first paging. An unsupported search
     * type gives an empty list.
     */
    public List<ComMessage> searchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType,
                                          String key, int offset, int limit){
        List<ComMessage> entitys = new ArrayList<ComMessage>();
        try {
            String sql = getSearchSql(msgStatuses, searchType, key);
            if(sql.isEmpty()){
                return entitys;
            }

            // The appended clause sorts the whole result by receiveddate and then applies limit
            // and offset.
            sql += "order by receiveddate desc limit "+limit+" offset "+offset;
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        entitys.add(JsonUtil.jsonToEntity(dataArray.optJSONObject(i), ComMessage.class));
                    }
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return entitys;
    }

    /**
     * Builds a select over the message table restricted to messages whose status rows match any
     * given status, plus a LIKE test chosen by searchType. It returns "" for any other type.
     */
    private String getSearchSql(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key) {
        // the search key is embedded in like patterns below
        if(key != null){
            key = DataStoreUtil.sqlEscapeSingleQuote(key);
        }
        String condition = "";
        if(msgStatuses != null && !msgStatuses.isEmpty()) {
            for (MessageStatus msgStatus : msgStatuses) {
                String filterString = getFilter(JsonUtil.entityToJson(msgStatus).getMap());
                if (!filterString.isEmpty()) {
                    condition += "or (" + filterString + ")";
                }
            }
            condition = condition.replaceFirst("or", "");
        }
        if(!condition.isEmpty()){
            condition = " where "+condition;
        }
        String sql = "";
        switch (searchType){
            case STYPE_TITLE:
                sql = "select * from "+tableName.get(ComMessage.class)+
                        " where (subject like '%"+key+"%') " +
                        "and messageid in (select messageid from "+
                        tableName.get(MessageStatus.class)+condition+")";
                break;
            // Matches receivers in two ways: tos or ccs containing the key, or tos or ccs
            // containing the account of a contact whose name contains the key. Email metadata a is
            // crossed with contact accounts b to test the second case.
            case STYPE_RECEIVER:
                sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in (select messageid from " +
                        tableName.get(MessageStatus.class) + " where msgchnlproid in " +
                        "(select distinct a.msgchnlproid from " + tableName.get(EMailMeta.class) + " a, " +
                        tableName.get(ContactAccount.class) + " b where msgchnlproid in " +
                        "(select distinct msgchnlproid from " + tableName.get(MessageStatus.class) + condition + ") " +
                        "and (a.tos like '%"+key+"%' or a.ccs like '%"+key+"%' or " +
                        "((a.tos like '%'||b.conaccount||'%' or a.ccs like '%'||b.conaccount||'%') " +
                        "and b.contactid in (select contactid from " +
                        tableName.get(Contact.class) + " where contactname like '%"+key+"%'))" +
                        ")" +
                        ")" +
                        ")";
                break;
            // Same as the receiver case but tests only the froms column.
            case STYPE_SENDER:
                sql = "select * from " + tableName.get(ComMessage.class) + " where messageid in (select messageid from " +
                        tableName.get(MessageStatus.class) + " where msgchnlproid in " +
                        "(select distinct a.msgchnlproid from " + tableName.get(EMailMeta.class) + " a, " +
                        tableName.get(ContactAccount.class) + " b where msgchnlproid in " +
                        "(select distinct msgchnlproid from " + tableName.get(MessageStatus.class) + condition + ") " +
                        "and (a.froms like '%"+key+"%' or " +
                        "(a.froms like '%'||b.conaccount||'%' and b.contactid in " +
                        "(select contactid from " + tableName.get(Contact.class) + " where contactname like '%"+key+"%'))" +
                        ")" +
                        ")" +
                        ")";
                break;
            // Matches messages whose content simplebody contains the key.
            case STYPE_BODY:
                sql = "select * from "+tableName.get(ComMessage.class)+
                        " where messageid in (select messageid from "+
                        tableName.get(MessageStatus.class)+condition+") " +
                        "and messageid in (select messageid from "+
                        tableName.get(MessageContent.class)+" where simplebody like '%"+key+"%')";
                break;
            // Matches messages having an attachment whose filename contains the key.
            case STYPE_ATTACH_NAME:
                sql = "select * from "+tableName.get(ComMessage.class)+
                        " where messageid in (select messageid from "+
                        tableName.get(MessageStatus.class)+condition+") " +
                        "and messageid in (select messageid from "+
                        tableName.get(MessageAttachment.class)+" where filename like '%"+key+"%')";
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * Counts search hits by reusing getSearchSql and returns 0 for an unsupported type or a failed
     * query.
     */
    public int countSearchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key){
        try {
            String sql = getSearchSql(msgStatuses, searchType, key);
            if(sql.isEmpty()){
                return 0;
            }

            // Each generated query begins with "select * from" on the message table, so replacing
            // only the first occurrence turns the outer select into a row count and leaves
            // subqueries intact.
            sql = sql.replaceFirst("select \\*", "select count(*) as count");
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    return dataArray.optJSONObject(0).optInt("count");
                }
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return 0;
    }

    /**
     * Stores a local file as a large object under the given id. It returns true only if the row
     * insert, the upload and the oid update all succeed.
     */
    public boolean saveFile(String file, String id) {
        boolean set = false;
        try {
            if (file == null || id == null) {
                return set;
            }
            // A "file:" URI is turned into a filesystem path first, e.g. file:/dir/a.txt becomes
            // /dir/a.txt, because the upload takes a plain path.
            if (file.startsWith("file:")) {
                File filePath = new File(new URI(file));
                file = filePath.getAbsolutePath();
                filePath = null;
            }
            JSONObject save = new JSONObject();
            save.put("id", id);
            // The row is inserted before the upload, so its data column is filled in only by the
            // later update.
            JSONObject saveRet = service.insert("channel.file", save);
            if (saveRet.getInt("returncode") != 1) {
                return false;
            }
            long oid = 0;
            JSONObject uploadRet = fileStorageService.uploadFileToLargeObject(file);
            if (uploadRet.getInt("returncode") == 1) {
                oid = uploadRet.optLong("result");
                // Links the uploaded large object to the row by writing its oid into the data
                // column.
                uploadRet = service.executeSQL("update channel.file set data=" + oid + " where id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'");
                if (uploadRet.getInt("returncode") == 1) {
                    set = true;
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return set;
    }

    /**
     * Writes the large object stored under id into the given local file, accepting a "file:" URI
     * as in saveFile. A missing row or failed download returns false.
     */
    public boolean getFile(String file, String id) {
        boolean set = false;
        try {
            if (file == null || id == null) {
                return set;
            }
            if (file.startsWith("file:")) {
                File filePath = new File(new URI(file));
                file = filePath.getAbsolutePath();
                filePath = null;
            }
            long oid = 0;
            // The first matching row's data column supplies the large-object oid to download.
            JSONObject downloadRet = service.executeSQL("select data from channel.file where id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'");
            if (downloadRet.getInt("returncode") == 1) {
                JSONArray dataArray = downloadRet.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    oid = dataArray.optJSONObject(0).optLong("data");
                    downloadRet = fileStorageService.downloadFileFromLargeObject(oid, file);
                    if (downloadRet.getInt("returncode") == 1) {
                        set = true;
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return set;
    }

    /**
     * Qualifies every key as prefix.key before building the condition. Example: prefix "a" and
     * {messageid:"x"} give "a.messageid = 'x'".
     */
    public static String getFilter(Map<String, Object> filters, String prefix) {
        if(prefix != null && !prefix.isEmpty()) {
            HashMap<String, Object> newFilters = new HashMap<String, Object>();
            for(String key : filters.keySet()){
                newFilters.put(prefix+"."+key, filters.get(key));
            }
            return getFilter(newFilters);
        } else {
            return getFilter(filters);
        }
    }

    /**
     * Builds an AND-joined condition from a field map, with one clause per key in the map's
     * iteration order. It returns "" for a null or empty map.
     */
    public static String getFilter(Map<String, Object> filters) {
        if (filters != null && !filters.isEmpty()) {
            Set<String> keys = filters.keySet();
            StringBuilder filter = new StringBuilder();
            String and = " and ";
            String value;
            for (String key : keys) {
                if (filter.length() > 0) {
                    filter.append(and);
                }
                Object value_ = filters.get(key);
                // List values get "in" and all others "=". Example: {messageid:["m1","m2"]} gives
                // "messageid in ('m1','m2')".
                if (value_ instanceof List) {
                    filter.append(key).append(" in ");
                } else {
                    filter.append(key).append(" = ");
                }
                // A null value is written as the literal null after "=".
                if (value_ == null) {
                    filter.append("null");
                } else {
                    if (value_ instanceof Integer) {
                        value = "" + (Integer) value_;
                    } else if (value_ instanceof Float) {
                        value = "" + (Float) value_;
                    } else if (value_ instanceof Double) {
                        value = "" + (Double) value_;
                    } else if (value_ instanceof Long) {
                        value = "" + (Long) value_;
                    } else if (value_ instanceof Date) {
                        value = "'" + DataStoreUtil.getStringFromDate((Date) value_) + "'";
                    } else if (value_ instanceof Boolean) {
                        // Booleans are stored as 1 or 0.
                        value = ((Boolean) value_) ? "1" : "0";
                    } else if(value_ instanceof List){
                        // List elements are cast to String, escaped and single-quoted one by one,
                        // so a non-String element would fail the cast.
                        List<String> list = (List<String>) value_;
                        value = "(";
                        for(int i = 0; i < list.size(); i++){
                            String string = list.get(i);
                            if(i>0){
                                value += ",";
                            }
                            value += "'"+(string == null ? null : DataStoreUtil.sqlEscapeSingleQuote(string))+"'";
                        }
                        value += ")";
                    } else {
                        // Any other type, such as String, is escaped, quoted and appended
                        // directly. continue skips the shared append below.
                        filter.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(value_.toString())).append("'");
                        continue;
                    }
                    if (value != null) {
                        filter.append(value.toString());
                    }
                }
            }
            return filter.toString();
        }
        return "";
    }

    /**
     * Builds the comma-separated "col = value" list of an update from a JSON object, using the
     * same literal rules as getFilter. It returns "" for null or empty input, which the update
     * methods treat as nothing to update.
     */
    public static String getSets(JSONObject jsono) {
        if (jsono != null && jsono.length() != 0) {
            Set<String> keys = jsono.getMap().keySet();
            StringBuilder set = new StringBuilder("");
            String and = " , ";
            String value;
            for (String key : keys) {
                if (set.length() > 0) {
                    set.append(and);
                }
                set.append(key).append(" = ");
                Object value_ = jsono.opt(key);
                if (value_ == null) {
                    set.append("null");
                } else {
                    if (value_ instanceof Integer) {
                        value = "" + (Integer) value_;
                    } else if (value_ instanceof Float) {
                        value = "" + (Float) value_;
                    } else if (value_ instanceof Double) {
                        value = "" + (Double) value_;
                    } else if (value_ instanceof Long) {
                        value = "" + (Long) value_;
                    } else if (value_ instanceof Date) {
                        // Dates are formatted by DataStoreUtil and quoted.
                        set.append("'").append(DataStoreUtil.getStringFromDate((Date) value_)).append("'");
                        continue;
                    } else if (value_ instanceof Boolean) {
                        value = ((Boolean) value_) ? "1" : "0";
                    } else if (value_ instanceof byte[]){
                        set.append("'").append(Utils.binaryToString((byte[]) value_)).append("'");
                        continue;
                    } else {
                        set.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(value_.toString())).append("'");
                        continue;
                    }
                    set.append(value.toString());
                }
            }
            return set.toString();
        }
        return "";
    }

    /**
     * Builds an OR-joined LIKE condition that matches each non-empty value anywhere in its column.
     * It returns null for a null or empty map, and "" if every value is skipped.
     */
    public static String getLike(HashMap<String, Object> filters) {
        if (filters != null && !filters.isEmpty()) {
            Set<String> keys = filters.keySet();
            StringBuilder filter = new StringBuilder();
            String and = " or ";
            for (String key : keys) {
                Object value_ = filters.get(key);
                if(value_ == null){
                    continue;
                }
                // Strips double quotes and square brackets from the value's text before matching.
                // Example: ["abc"] becomes abc, giving "col like '%abc%'".
                String like = value_.toString().replaceAll("\"","").replaceAll("[\\[\\]]", "");
                if(like.isEmpty()){
                    continue;
                }
                if (filter.length() > 0) {
                    filter.append(and);
                }
                filter.append(key).append(" like ");
                filter.append("'%").append(DataStoreUtil.sqlEscapeSingleQuote(like)).append("%'");
            }
            return filter.toString();
        }
        return null;
    }

    /**
     * Returns the live class-to-table map, so changes made through it affect every later lookup.
     */
    public HashMap<Class, String> getClazzMap(){
        return this.tableName;
    }

    /**
     * Runs arbitrary SQL and returns its result array. It returns null on a failing returncode or
     * a JSON error.
     */
    public JSONArray excuteSql(String sql) {
        try {
            JSONObject query = service.executeSQL(sql);
            if (query.getInt("returncode") == 1) {
                return query.optJSONArray("result");
            }
        } catch (JSONException ex) {
            logger.error(ex);
        }
        return null;
    }

}
