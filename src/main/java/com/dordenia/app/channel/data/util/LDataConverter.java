/*
 * Turns the channel module's entity objects into JSONObject records, one flat key/value record per
 * entity. entityToJson checks the runtime type of its argument and hands it to one private trans
 * method per supported type. Each of those builds a new JSONObject, turns dates into strings and
 * Booleans into ints through DataStoreUtil, and stores nested maps and lists either as nested JSON
 * or as their JSON text, depending on the method. The only shared state is a lazily created
 * singleton and a static logger. Null input and a JSONException both come back as null, while an
 * unsupported type throws a RuntimeException.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelContentType;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDataConverter {

    /**
     * Shared by every caller; each trans method writes the stack text of a caught JSONException
     * here before it returns null.
     */
    protected static Logger logger = OriLog.getLogger(JDataConverter.class);
    
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static LDataConverter inst = null;
    
    /**
     * The first call creates the converter and later calls return that same object; the converter
     * keeps no per-call state, so one instance serves all conversions.
     */
    public static LDataConverter getInstance(){
        if(inst == null)
            inst = new LDataConverter();

        return inst;
    }


    /**
     * The instanceof tests run in a fixed order and the first match wins, so an object that is an
     * instance of more than one listed type goes to the earlier branch; null input returns null
     * without error.
     */
    public JSONObject entityToJson(Object entity){

        if(entity == null){return null;}

        if(entity instanceof ChannelMessage){
            return transChannelMessage(entity);
        }else if(entity instanceof Attachment){
            return transAttachment(entity);
        }else if(entity instanceof ChannelContact){
            return transChannelContact(entity);
        }else if(entity instanceof CommSessionStatis){
            return transCommSessionStatis(entity);
        }else if(entity instanceof ChannelAccount){
            return transChannelAccount(entity);
        }else if(entity instanceof ChannelHandleTask){
            return transChannelHandleTask(entity);
        }else if(entity instanceof ChannelAppInfo){
            return transChannelAppInfo(entity);
        }else if(entity instanceof ChannelDef){
            return transChannelDef(entity);
        } else if(entity instanceof ChannelMessageBarathrum){
            return transChannelMessageBarathrum(entity);
        }


        // Only a non-null object of a type not tested above reaches this line, so the caller gets
        // an unchecked exception instead of null.
        throw new RuntimeException("Object--->JSONObject converte error!");
    }

    /**
     * The two dates go through getStringFromDate. The keys toAddr, extensions and flags_* are
     * written only when their collection is non-null and non-empty, so a missing key covers both
     * the null and the empty case.
     */
    private JSONObject transChannelMessage(Object entity){
        try {
            ChannelMessage chnlmsg = (ChannelMessage) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", chnlmsg.getId());
            jsobj.put("messageID", chnlmsg.getMessageID());
            jsobj.put("accountId", chnlmsg.getAccountId());
            jsobj.put("channelName", chnlmsg.getChannelName());
            jsobj.put("sentDate", DataStoreUtil.getStringFromDate(chnlmsg.getSentDate()));
            jsobj.put("receivedDate", DataStoreUtil.getStringFromDate(chnlmsg.getReceivedDate()));
            jsobj.put("size", chnlmsg.getSize());
            jsobj.put("type", chnlmsg.getType());
            jsobj.put("fromAddr", chnlmsg.getFromAddr());

            //转发对象
            if(chnlmsg.getToAddr() != null && !chnlmsg.getToAddr().isEmpty()){
                // The recipients are stored as the array's string form, not as a nested array, so
                // a reader has to parse the toAddr value a second time.
                JSONArray array = new JSONArray();
                for(String toaddr : chnlmsg.getToAddr()){
                    array.getList().add(toaddr);
                }
                jsobj.put("toAddr", array.toString());
            }
            //扩展
            if(chnlmsg.getExtensions() != null && !chnlmsg.getExtensions().isEmpty()){
                // A List value becomes a nested array and its elements are cast to String. A
                // String value is kept as it is, and any other value is stored through toString.
                // The whole inner object is then written as text under extensions.
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,Object> en : chnlmsg.getExtensions().entrySet()){
                    Object valueobj = en.getValue();
                    if(valueobj instanceof List){
                        List<String> list = (List<String>) valueobj;
                        JSONArray array = new JSONArray();
                        for(String val : list){
                            array.getList().add(val);
                        }
                        innerObj.put(en.getKey(), array);
                    }else if(valueobj instanceof String){
                        innerObj.put(en.getKey(), (String) valueobj);
                    }else{
                        innerObj.put(en.getKey(), valueobj.toString());
                    }
                }
                jsobj.put("extensions", innerObj.toString());
            }

            //FLAG
            if(chnlmsg.getFlags() != null && !chnlmsg.getFlags().isEmpty()){
                // Flags are flattened into top-level keys with a "flags_" prefix, so a flag "seen"
                // with value 1 becomes "flags_seen": 1. None of the fixed keys in this method
                // start with that prefix, so the flags cannot overwrite them.
                for(Map.Entry<String,Integer> en : chnlmsg.getFlags().entrySet()){
                    jsobj.put("flags_"+en.getKey(), en.getValue());
                }
            }

            jsobj.put("subject", chnlmsg.getSubject());
            jsobj.put("contentType", chnlmsg.getContentType());
            // The value comes from getOriginalBody and is stored under the shorter key body.
            jsobj.put("body", chnlmsg.getOriginalBody());
            // A null Boolean is written as 0; a non-null one goes through getIntFromBoolean.
            // hascounted below follows the same rule.
            jsobj.put("hasattach", chnlmsg.hasAttachments()!=null ?
                    DataStoreUtil.getIntFromBoolean(chnlmsg.hasAttachments()) : 0);
            jsobj.put("clazz", chnlmsg.getClazz());
            jsobj.put("infoId", chnlmsg.getInfoId());
            jsobj.put("hascounted", chnlmsg.getHascounted()!=null ?
                    DataStoreUtil.getIntFromBoolean(chnlmsg.getHascounted()) : 0);

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }

    }

    /**
     * Copies the fields one to one. isDelSrcFile is the only field turned into an int; isAttchID
     * and isAttchComplete are stored exactly as their getters return them.
     */
    private JSONObject transAttachment(Object entity){
        try {
            Attachment attach = (Attachment) entity;
            JSONObject attObj = new JSONObject();

            attObj.put("id", attach.getId());
            attObj.put("messageID", attach.getMessageID());
            attObj.put("fileName", attach.getFileName());
            attObj.put("type", attach.getType());
            attObj.put("size", attach.getSize());
            attObj.put("contentId", attach.getContentId());
            attObj.put("filePath", attach.getFilePath());
            attObj.put("contentType", attach.getContentType());
            attObj.put("infoId", attach.getInfoId());
            attObj.put("isDelSrcFile", DataStoreUtil.getIntFromBoolean(attach.isDelSrcFile()));
            attObj.put("isAttchID", attach.getIsAttchID());
            attObj.put("isAttchComplete", attach.getIsAttchComplete());
            
            return attObj;
        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * contactHead is an array and is written only when it is non-null and has at least one
     * element. Otherwise the key is absent.
     */
    private JSONObject transChannelContact(Object entity){
        try {
            ChannelContact contact = (ChannelContact) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", contact.getId());
            jsobj.put("contactId", contact.getContactId());
            jsobj.put("contactType", contact.getContactType());
            jsobj.put("contactName", contact.getContactName());
            jsobj.put("contactAddr", contact.getContactAddr());
            if(contact.getContactHead()!=null && contact.getContactHead().length>0){
                jsobj.put("contactHead", contact.getContactHead());
            }
            // A null Boolean is written as 0; a non-null one goes through getIntFromBoolean.
            jsobj.put("hasLinkPipsContact", contact.getHasLinkPipsContact()!=null ?
                    DataStoreUtil.getIntFromBoolean(contact.getHasLinkPipsContact()) : 0);
            jsobj.put("pipsContactid", contact.getPipsContactid());
            
            return jsobj;
        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }


    /**
     * Unlike the extensions maps in the other methods, lastMsgIDs and statisInfo are stored as
     * nested JSONObjects rather than as text. A consumer therefore has to handle both forms across
     * entity types.
     */
    private JSONObject transCommSessionStatis(Object entity){
        try {
            CommSessionStatis statis = (CommSessionStatis) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", statis.getId());
            jsobj.put("contactId", statis.getContactId());
            jsobj.put("statisChnlAccID", statis.getStatisChnlAccID());
            jsobj.put("statisType", statis.getStatisType());
            if(statis.getLastMsgIDs()!=null && !statis.getLastMsgIDs().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,String> en : statis.getLastMsgIDs().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("lastMsgIDs", innerObj);
            }
            if(statis.getStatisInfo()!=null && !statis.getStatisInfo().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,Integer> en : statis.getStatisInfo().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("statisInfo", innerObj);
            }

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }


    /**
     * The channel type adds the type key only when it is set. policy and extensions are each
     * written as the text of an inner object, and only when they are non-empty.
     */
    private JSONObject transChannelAccount(Object entity){
        try {
            ChannelAccount account = (ChannelAccount) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", account.getId());
            jsobj.put("username", account.getUsername());
            jsobj.put("accountname", account.getAccountname());
            jsobj.put("password", account.getPassword());
            jsobj.put("chnldefref", account.getChnldefref());
            
            if(account.getChannelType()!=null){
                jsobj.put("type", account.getChannelType().getType());
            }
            if(account.getPolicy()!=null && !account.getPolicy().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,String> en : account.getPolicy().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("policy", innerObj.toString());
            }
            
            // There is no null check on the status, so the account must have one; a
            // NullPointerException here is not caught by the JSONException handler.
            jsobj.put("status", account.getStatus().getName());
            jsobj.put("cid", account.getCid());
            jsobj.put("isdefault", account.getIsdefault()!=null ?
                    DataStoreUtil.getIntFromBoolean(account.getIsdefault()) : 0);
            jsobj.put("lastReceivedDate", DataStoreUtil.getStringFromDate(account.getLastReceivedDate()));
            // isDelete goes straight to getIntFromBoolean without the null-to-0 step used for
            // isdefault.
            jsobj.put("isdelete", DataStoreUtil.getIntFromBoolean(account.isDelete()));

            if(account.getExtensions()!=null && !account.getExtensions().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,String> en : account.getExtensions().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj.toString());
            }

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * taskType and type are written as their toString form only when non-null. handleStatus is
     * always dereferenced, so a task passed in must carry a status.
     */
    private JSONObject transChannelHandleTask(Object entity){
        try {
            ChannelHandleTask task = (ChannelHandleTask) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", task.getId());
            jsobj.put("taskNo", task.getTaskNo());
            if(task.getTaskType()!=null){
                jsobj.put("taskType", task.getTaskType().toString());
            }
            jsobj.put("messageID", task.getMessageID());
            jsobj.put("accountID", task.getAccountID());

            if(task.getType()!=null){
                jsobj.put("type", task.getType().toString());
            }
            // Both times pass through getStringFromDate, like every other date in this converter.
            jsobj.put("handleTime", DataStoreUtil.getStringFromDate(task.getHandleTime()));
            jsobj.put("completeTime", DataStoreUtil.getStringFromDate(task.getCompleteTime()));
            jsobj.put("handleStatus", task.getHandleStatus().toString());
            jsobj.put("handleResult", task.getHandleResult());

            if(task.getExtensions()!=null && !task.getExtensions().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,String> en : task.getExtensions().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj.toString());
            }

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * infoStatus is dereferenced without a check, so an info object needs a status. extensions is
     * written as text only when non-empty.
     */
    private JSONObject transChannelAppInfo(Object entity){
        try {
            ChannelAppInfo info = (ChannelAppInfo) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", info.getId());
            jsobj.put("infoName", info.getInfoName());
            jsobj.put("createTime", DataStoreUtil.getStringFromDate(info.getCreateTime()));
            jsobj.put("completeTime", DataStoreUtil.getStringFromDate(info.getCompleteTime()));
            jsobj.put("infoStatus", info.getInfoStatus().toString());
            jsobj.put("description", info.getDescription());

            if(info.getExtensions() != null && !info.getExtensions().isEmpty()){
                JSONObject innerObj = new JSONObject();
                for(Map.Entry<String,String> en : info.getExtensions().entrySet()){
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj.toString());
            }

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * getType() on the definition's type is called unconditionally, so a definition needs a type.
     * protocols, contentType and actions each become JSON array text, written only when the list
     * is non-empty.
     */
    private JSONObject transChannelDef(Object entity){
        try {
            ChannelDef def = (ChannelDef) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", def.getId());
            jsobj.put("name", def.getName());
            jsobj.put("vendor", def.getVendor());
            jsobj.put("type", def.getType().getType());
            jsobj.put("status", def.getStatus());
            jsobj.put("domain", def.getDomain());
            jsobj.put("port", def.getPort());
            //协议
            if(def.getProtocols() != null && !def.getProtocols().isEmpty()){
                // Each protocol becomes a nested object with seven fields. The whole array is then
                // stored as its string form under protocols.
                JSONArray array = new JSONArray();
                for(ChannelProtocol cp : def.getProtocols()){
                    JSONObject attObj = new JSONObject();
                    attObj.put("id", cp.getId());
                    attObj.put("name", cp.getName());
                    attObj.put("type", cp.getType());
                    attObj.put("server", cp.getServer());
                    attObj.put("port", cp.getPort());
                    attObj.put("smtpauth", cp.getSmtpauth());
                    attObj.put("auth", cp.getAuth());
                    array.getList().add(attObj);
                }
                jsobj.put("protocols", array.toString());
            }

            //内容类型
            if(def.getContentType() != null && !def.getContentType().isEmpty()){
                // Only the type value of each content type is kept. For example, two entries whose
                // getType values are A and B give an array holding A then B, in list order.
                JSONArray array = new JSONArray();
                for(int i = 0; i<def.getContentType().size(); i++){
                    array.getList().add(def.getContentType().get(i).getType());
                }
                jsobj.put("contentType", array.toString());
            }
            //动作
            if(def.getActions() != null && !def.getActions().isEmpty()){
                // Only the action value of each entry is kept, in list order, the same way as the
                // content types above.
                JSONArray array = new JSONArray();
                for(int i = 0; i<def.getActions().size(); i++){
                    array.getList().add(def.getActions().get(i).getAction());
                }
                jsobj.put("actions", array.toString());
            }

            jsobj.put("policy", def.getPolicy());

            if(def.getExtension() != null && !def.getExtension().isEmpty()){
                JSONObject innerObj = new JSONObject();
                // The extension is cast to a raw Object map. Keys are stringified with toString,
                // values are put as they are, and the result is stored as text under extension.
                for(Map.Entry<Object, Object> en : ((Map<Object, Object>) def.getExtension()).entrySet()){
                    innerObj.put(en.getKey().toString(), en.getValue());
                }
                jsobj.put("extension", innerObj.toString());
            }

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Only id and messageID are written; no other field of this entity appears in the JSON.
     */
    private JSONObject transChannelMessageBarathrum(Object entity){
        try {
            ChannelMessageBarathrum chnlmb = (ChannelMessageBarathrum) entity;
            JSONObject jsobj = new JSONObject();

            jsobj.put("id", chnlmb.getId());
            jsobj.put("messageID", chnlmb.getMessageID());

            return jsobj;

        }catch (JSONException ex){
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }


}
