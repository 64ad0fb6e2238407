/*
 * Keeps per-contact communication statistics records, keyed by contact, channel account and
 * message class, in step with mail being received, sent, drafted or moved. syncContactCache picks
 * one oper* method from the operation type. Each oper* method queries the store with fields taken
 * from the message, takes the first matching record or builds a new one, changes its counters and
 * last-message IDs, and writes it back through insertOrUpdateCommSession. All storage goes through
 * the DataAccessor singleton. Apart from its lazily created shared instance, the class holds no
 * state of its own.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.entity.CttSttOperType;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommSessionStatisManager implements ChannelConstants{
    /**
     * Created on the first getInstance call; because the getter is synchronized, concurrent first
     * calls all receive the same object.
     */
    private static CommSessionStatisManager inst = null;
    public static synchronized CommSessionStatisManager getInstance(){
        if(inst == null){
            inst = new CommSessionStatisManager();
        }
        return inst;
    }

    public List<CommSessionStatis> queryCommSession(HashMap<String,Object> query) throws Exception {
        return DataAccessor.getInstance().queryEntitys(CommSessionStatis.class,query);
    }

    /**
     * The extra info map is handed unchanged to queryEntitys, which decides what it means.
     */
    public List<CommSessionStatis> queryCommSession(HashMap<String,Object> query, HashMap<String,Object> info)throws Exception{
        return DataAccessor.getInstance().queryEntitys(CommSessionStatis.class,query,info);
    }

    /**
     * A record without an id is added, and is silently skipped if one already exists for the same
     * contact, account and type; a record with an id is updated.
     */
    public void insertOrUpdateCommSession(CommSessionStatis css)throws  Exception{
        if(css == null)return;

        // Records that the oper* methods build from scratch have no id and take the add path; the
        // add path runs its own existence check before saving.
        if(css.getId() == null){
            this.addCommSession(css);
        }else{
            this.amendCommSession(css);
        }
    }

    /**
     * Returns true whenever css is non-null; store failures come back as exceptions, not false.
     */
    public Boolean amendCommSession(CommSessionStatis css) throws Exception{
        Boolean ret = false;
        if(css == null)return ret;
        DataAccessor.getInstance().updateEntity(css,css.getId());
        ret =  true;
        return ret;
    }

    /**
     * An empty or null kvs returns false without touching the store.
     */
    public Boolean amendCommSession(String cssid, HashMap<String, Object> kvs) throws Exception{
        Boolean ret = false;
        if (kvs == null || kvs.isEmpty())
            return ret;

        // The result is whatever the accessor reports for the partial update of the given fields.
        ret = DataAccessor.getInstance().updateEntity(CommSessionStatis.class, cssid, kvs);
        return ret;
    }

    public CommSessionStatis getCommSessionStatisByID(String cssid) throws Exception{
        return DataAccessor.getInstance().getEntityByID(CommSessionStatis.class, cssid);
    }

    public void delCommSession(String cssid) throws Exception{
        DataAccessor.getInstance().deleteEntityByID(CommSessionStatis.class,cssid);
    }

    public void delCommSession(CommSessionStatis css) throws Exception{
        // css must not be null; a null argument fails with a NullPointerException when getId is
        // called.
        this.delCommSession(css.getId());
    }

    /**
     * Returns null both for a null css and when a matching record already exists; otherwise a new
     * global id is set before the save and returned.
     */
    public String addCommSession(CommSessionStatis css)throws Exception{
        String ret = null;
        if(css == null)return ret;

        // The check runs before an id is assigned, so a record skipped as a duplicate leaves here
        // with a null id and nothing is saved.
        Boolean chnlExists = this.cssExisting(css);
        if (chnlExists) {
            return ret;
        }


        // The id is set on the caller's object, so after this call css itself carries the new
        // global id as well as returning it.
        css.setId(DataStoreUtil.createGlobalID());
        DataAccessor.getInstance().saveEntity(css);
        return css.getId();
    }

    /**
     * A record counts as existing when one shares contactId, statisChnlAccID and statisType.
     */
    private Boolean cssExisting(CommSessionStatis css)throws Exception {
        Boolean ret = false;
        // These three keys are the same fields the oper* queries filter on, so a record they fail
        // to find is also judged absent here, unless one was saved in between.
        HashMap<String,Object> filters = new HashMap<String,Object>();
        filters.put("contactId",css.getContactId());
        filters.put("statisChnlAccID",css.getStatisChnlAccID());
        filters.put("statisType",css.getStatisType());

        List<CommSessionStatis> list = DataAccessor.getInstance().queryEntitys(CommSessionStatis.class, filters);
        if (list != null && list.size() > 0) {
            ret = true;
        }
        return ret;
    }


    /**
     * 合并统计字段数据，相同key的数值相加
     * @param mapdb
     * @param map
     * @return
     */
    public HashMap<String,Integer> mergeStatisNum(HashMap<String,Integer> mapdb,HashMap<String,Integer> map){
        // Builds a new map and modifies neither input. Every key from either map appears, with
        // missing sides counted as 0. For example, mapdb {RECEIVE=3, SEND=1} and map {SEND=2,
        // DRAFT=1} give {RECEIVE=3, SEND=3, DRAFT=1}. A null map, or a null value for a key that
        // is read, throws on unboxing.
        HashMap<String,Integer> mergemap = new HashMap<String,Integer>();
        Iterator<String> keysdb = mapdb.keySet().iterator();

        while(keysdb.hasNext()){
            String keydb = keysdb.next();
            Integer numdb = mapdb.get(keydb);
            Integer num = map.get(keydb);
            if(num == null){
                num = 0;
            }
            mergemap.put(keydb,numdb + num);
        }

        // mergemap holds exactly mapdb's keys at this point, so any key added here is absent from
        // mapdb. numdb is therefore always null here, falls back to 0, and the value from map is
        // copied as it is.
        Iterator<String> keys = map.keySet().iterator();
        while(keys.hasNext()){
            String key = keys.next();
            if(!mergemap.containsKey(key)){
                Integer num = map.get(key);
                Integer numdb = mapdb.get(key);
                if(numdb == null){
                    numdb = 0;
                }
                mergemap.put(key,numdb + num);
            }
        }

        return mergemap;
    }

    /**
     * The lock keeps the query-then-save steps of the oper* methods from interleaving, but only
     * for calls made through this method. An unknown operType changes nothing.
     */
    public synchronized void syncContactCache(CttSttOperType operType, ChannelMessage chnlMsg) throws Exception{
        if(operType == null || chnlMsg == null){
            return;
        }

        // The branches compare with equals in a fixed order; at most one oper* method runs per
        // call.
        if(operType.equals(CttSttOperType.TO_RECEIVE)){
            this.operToReceive(chnlMsg);
        }else if(operType.equals(CttSttOperType.TO_SEND)){
            this.operToSend(chnlMsg);
        }else if(operType.equals(CttSttOperType.TO_DRAFT)){
            this.operToDraft(chnlMsg);
        }else if(operType.equals(CttSttOperType.DRAFT_TO_NORMAL)){
            this.operDraftToNormal(chnlMsg);
        }else if(operType.equals(CttSttOperType.DRAFT_TO_TRASHED)){
            this.operDraftToTrashed(chnlMsg);
        }else if(operType.equals(CttSttOperType.NORMAL_TO_TRASHED)) {
            this.operNormalToTrashed(chnlMsg);
        }
    }


    /**
     * 更新统计：收信
     * @param chMsg
     * @throws Exception
     */
    public void operToReceive(ChannelMessage chMsg) throws Exception{
        // Received mail is counted against the sender; if several records match, only the first is
        // updated.
        HashMap<String,Object> query = new HashMap<String,Object>();
        query.put("contactId",chMsg.getFromAddr());
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());

        // The accessor is expected to return a list rather than null, because isEmpty is called on
        // the result directly.
        List<CommSessionStatis> csss = this.queryCommSession(query);
        CommSessionStatis css = null;
        if(!csss.isEmpty()){
            css = csss.get(0);
        }else{
            css = new CommSessionStatis();
            css.setContactId(chMsg.getFromAddr());
            css.setStatisChnlAccID(chMsg.getAccountId());
            css.setStatisType(chMsg.getClazz());
        }

        //更新最后消息、收信数量、未读数量
        css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
        // Counters are keyed by name strings; each received message adds exactly 1 to the receive
        // count of the single chosen record.
        css.plusStatis("STATIS_TYPE_RECEIVE",1);
        // Only messages not yet read raise the unread count.
        if(!chMsg.hasRead()){
            css.plusStatis("STATIS_TYPE_RUNREAD",1);
        }
        // An existing record takes the update path; a new one is added only if the same contact,
        // account and class still has no record.
        this.insertOrUpdateCommSession(css);
    }


    /**
     * 更新统计：发信
     * @param chMsg
     * @throws Exception
     */
    public void operToSend(ChannelMessage chMsg) throws Exception{
        // Every To and CC address is counted; an address listed in both is counted twice.
        List<String> contacts = new ArrayList<String>();
        // Both getToAddr and getCC must return collections; a null from either throws here before
        // any record is touched.
        contacts.addAll(chMsg.getToAddr());
        contacts.addAll(chMsg.getCC());

        // The map is reused: each pass only replaces contactId, keeping the account and type keys.
        HashMap<String,Object> query = new HashMap<String,Object>();
        // These two entries stay fixed for the whole loop.
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());

        for(String contactID : contacts){
            query.put("contactId",contactID);
            List<CommSessionStatis> csss = this.queryCommSession(query);
            CommSessionStatis css = null;
            if(!csss.isEmpty()){
                css = csss.get(0);
            }else{
                css = new CommSessionStatis();
                css.setContactId(contactID);
                css.setStatisChnlAccID(chMsg.getAccountId());
                css.setStatisType(chMsg.getClazz());
            }

            //更新最后消息、发信数量
            css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
            // Only the send counter and the default last-message id change; received and unread
            // counts are left as they are.
            css.plusStatis("STATIS_TYPE_SEND",1);
            this.insertOrUpdateCommSession(css);
        }
    }


    /**
     * 更新统计：发信草稿箱
     * @param chMsg
     * @throws Exception
     */
    public void operToDraft(ChannelMessage chMsg) throws Exception{
        List<String> contacts = new ArrayList<String>();
        contacts.addAll(chMsg.getToAddr());
        contacts.addAll(chMsg.getCC());

        // The query is prepared before the empty check, but with no recipients nothing is queried
        // or written.
        HashMap<String,Object> query = new HashMap<String,Object>();
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());

        // contacts is never null after the addAll calls; with no recipients nothing is written.
        if(contacts == null || contacts.isEmpty()){
            return;
        }
        for(String contactID : contacts){
            query.put("contactId",contactID);
            List<CommSessionStatis> csss = this.queryCommSession(query);
            CommSessionStatis css = null;
            if(!csss.isEmpty()){
                css = csss.get(0);
            }else{
                css = new CommSessionStatis();
                css.setContactId(contactID);
                css.setStatisChnlAccID(chMsg.getAccountId());
                css.setStatisType(chMsg.getClazz());
            }

            //更新最后消息、发信草稿箱数量
            css.setLastMsgID("STATIS_TYPE_DRAFT", chMsg.getMessageID());
            // The draft id and count use the DRAFT key rather than DEFAULT, so the last sent or
            // received message shown for the contact is unchanged by drafting.
            css.plusStatis("STATIS_TYPE_DRAFT", 1);
            this.insertOrUpdateCommSession(css);
        }
    }


    //更新统计：草稿箱->普通箱
    public void operDraftToNormal(ChannelMessage chMsg) throws Exception{
        List<String> contacts = new ArrayList<String>();
        contacts.addAll(chMsg.getToAddr());
        contacts.addAll(chMsg.getCC());

        HashMap<String,Object> query = new HashMap<String,Object>();
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());
        // Only contacts that already have a record are updated; others are skipped, not created.
        for(String contactID : contacts){
            query.put("contactId",contactID);
            List<CommSessionStatis> csss = this.queryCommSession(query);
            CommSessionStatis css = null;
            if(!csss.isEmpty()){
                css = csss.get(0);
            }else{
                continue;
            }

            //更新最后消息、草稿箱减一、发信数量加一
            String lastMsgID = this.getLastMsgID(contactID, chMsg.getAccountId(), "DRAFT", 1);
            css.setLastMsgID("STATIS_TYPE_DRAFT",lastMsgID);
            css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
            // Together with the next line, this moves one count from draft to send; the total
            // across the two counters stays the same.
            css.minusStatis("STATIS_TYPE_DRAFT", 1);
            css.plusStatis("STATIS_TYPE_SEND", 1);
            this.insertOrUpdateCommSession(css);
        }
    }


    //更新统计：草稿箱->已删除
    public void operDraftToTrashed(ChannelMessage chMsg) throws Exception{
        List<String> contacts = new ArrayList<String>();
        contacts.addAll(chMsg.getToAddr());
        contacts.addAll(chMsg.getCC());

        HashMap<String,Object> query = new HashMap<String,Object>();
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());
        // Like the draft-to-normal move, contacts without a record are skipped.
        for(String contactID : contacts){
            query.put("contactId",contactID);
            List<CommSessionStatis> csss = this.queryCommSession(query);
            CommSessionStatis css = null;
            if(!csss.isEmpty()){
                css = csss.get(0);
            }else{
                continue;
            }

            //更新最后消息、草稿数量减一、已删除数量加一
            String lastMsgID = this.getLastMsgID(contactID, chMsg.getAccountId(), "DRAFT", 1);
            css.setLastMsgID("STATIS_TYPE_DRAFT",lastMsgID);
            css.setLastMsgID("STATIS_TYPE_TRASHED", chMsg.getMessageID());
            // Moves one count from draft to trashed, mirroring the draft-to-normal move but with
            // TRASHED in place of SEND.
            css.minusStatis("STATIS_TYPE_DRAFT", 1);
            css.plusStatis("STATIS_TYPE_TRASHED", 1);
            this.insertOrUpdateCommSession(css);
        }
    }


    //更新统计：普通箱->已删除（只查询统计记录，不做更新）
    public void operNormalToTrashed(ChannelMessage chMsg) throws Exception{
        // Received mail refers to its sender, anything else to its To and CC recipients.
        List<String> contacts = new ArrayList<String>();
        if(chMsg.isReceived()){
            contacts.add(chMsg.getFromAddr());
        }else{
            // Both recipient lists must be non-null here, as in the sending paths.
            contacts.addAll(chMsg.getToAddr());
            contacts.addAll(chMsg.getCC());
        }

        HashMap<String,Object> query = new HashMap<String,Object>();
        // Only the contact entry changes from one pass to the next; the looked-up record is not
        // passed anywhere.
        query.put("statisChnlAccID",chMsg.getAccountId());
        query.put("statisType",chMsg.getClazz());
        for(String contactID : contacts){
            query.put("contactId",contactID);
            List<CommSessionStatis> csss = this.queryCommSession(query);
            CommSessionStatis css = null;
            if(!csss.isEmpty()){
                css = csss.get(0);
            }else{
                continue;
            }
        }
    }


    /**
     * 获取最后消息ID（flags过滤）
     * @param contactID
     * @param accountID
     * @param msgFlag flags过滤字段
     * @param flagValue flags过滤值
     * @return
     * @throws Exception
     */
    private String getLastMsgID(String contactID, String accountID, String msgFlag, Integer flagValue)throws Exception{
        // Builds the SQL by concatenation. contactID and accountID go through escapeSql, while
        // msgFlag and flagValue are inserted as they are, and callers here pass only the literals
        // DRAFT and 1. A row matches if the contact is the sender, the To address or
        // extensions.CC, the account matches, and the column flags_DRAFT equals 1. Rows are
        // ordered newest first by receivedDate.
        String sql = "select * from " + DataAccessor.getInstance().getTableName(ChannelMessage.class)+" where (fromAddr='"+escapeSql(contactID)+"' "
                + "or toAddr='"+escapeSql(contactID)+"' or " + "extensions" +"."+"CC" +"='"+escapeSql(contactID)+"' ) "
                + "and accountId='"+escapeSql(accountID)+"' and "
                + "flags_"+msgFlag+"="+flagValue+" "
                + "order by receivedDate desc";

        // selectExecute maps the returned rows into ChannelMessage objects.
        List<ChannelMessage> entitys = DataAccessor.getInstance().selectExecute(ChannelMessage.class,sql);

        // The first row is the newest match; an empty or null result gives null.
        if(entitys != null && !entitys.isEmpty()){
            return entitys.get(0).getMessageID();
        }
        return null;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside its quoted literal; for example,
        // O'Neil becomes O''Neil. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
