package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.Date;
import org.apache.log4j.Logger;

/**
 * Copies rows from the old store into the new SQL tables, with one method per table. Each method
 * returns true only when every row was inserted. It stops at the first failure, and rows inserted
 * before that are not removed here.
 */
public class Dordenia1xto20DataMigrate {
    
    private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);

    /**
     * Each instance holds its own old-store and new-store services, and every migration method
     * shares them.
     */
    private MigrateOldService oldDbService = new MigrateOldService();
    private MigrateSQLService newSQLService = new MigrateSQLService();
    
    public boolean fw_dsync_synccount(){
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.datasync_synccount";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            // A returncode of 1 means success, for both the old and the new service. On any other
            // value nothing is inserted.
            if(ret.optInt("returncode") == 1){
                // A successful old-store reply nests the row array at result[0].result. Any other
                // shape throws and is reported as false.
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_dsync_synccount old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("synccount", oldObj.optInt("synccount"));
                insertObj.put("syncid", oldObj.optString("syncid")); 
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                // The cast requires the old value to be a Date or absent. A value of any other
                // type throws ClassCastException, which ends the method with false.
                insertObj.put("updatetime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("updatetime")));
                
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_synccount", insertObj);
                // The first rejected insert stops the loop, so the remaining rows are not
                // attempted.
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_dsync_synccount new error:"+insertRet.toString());
                    return exeRet;
                }
                // The progress text is position over total, e.g. the third of ten rows gives
                // "3/10".
                String detailMsg = String.format("同步计数器  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_dsync_synccount new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean fw_dsync_syncrecord(){
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.datasync_syncrecord";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            if(ret.optInt("returncode") == 1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_dsync_syncrecord old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("syncid", oldObj.optString("syncid")); 
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                insertObj.put("dataid", oldObj.optString("dataid"));
                // A row without datatype is stored with datatype "1".
                insertObj.put("datatype", oldObj.optString("datatype","1"));
                insertObj.put("recordtime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("recordtime")));
                insertObj.put("synctime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("synctime")));
                insertObj.put("syncstate", oldObj.optInt("syncstate"));
                insertObj.put("recordtype", oldObj.optInt("recordtype"));
                
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_syncrecord", insertObj);
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_dsync_syncrecord new error:"+insertRet.toString());
                    return exeRet;
                }
                String detailMsg = String.format("同步记录  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_dsync_syncrecord new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean fw_message(){
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.message";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            if(ret.optInt("returncode") == 1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_message old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("source", oldObj.optString("source")); 
                // The old column "type" is written to the new column "msgtype".
                insertObj.put("msgtype", oldObj.optInt("type"));
                insertObj.put("title", oldObj.optString("title"));
                insertObj.put("command", oldObj.optString("command"));
                insertObj.put("content", oldObj.optString("content"));
                insertObj.put("destination", oldObj.optString("destination"));
                insertObj.put("createtime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("createtime")));
                insertObj.put("notifytime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("notifytime")));
                // Booleans are stored as ints via DataStoreUtil. A missing flag reads as false
                // before conversion.
                insertObj.put("notified", DataStoreUtil.getIntFromBoolean(oldObj.optBoolean("notified")));
                insertObj.put("checked", DataStoreUtil.getIntFromBoolean(oldObj.optBoolean("checked")));
                JSONObject broadPolicy = new JSONObject();
                // Every message row must carry broadcastpolicy and notifyuserpolicy objects. If
                // either is absent, optJSONObject gives null, the next call throws
                // NullPointerException, and the catch ends the method with false.
                broadPolicy.put("type", oldObj.optJSONObject("broadcastpolicy").optInt("type"));
                broadPolicy.put("delay", oldObj.optJSONObject("broadcastpolicy").optInt("delay"));
                broadPolicy.put("cycle", oldObj.optJSONObject("broadcastpolicy").optString("cycle"));
                insertObj.put("broadcastpolicy", broadPolicy);
                JSONObject notifyPolicy = new JSONObject();
                notifyPolicy.put("type", oldObj.optJSONObject("notifyuserpolicy").optInt("type"));
                notifyPolicy.put("x", oldObj.optJSONObject("notifyuserpolicy").optInt("x"));
                notifyPolicy.put("y", oldObj.optJSONObject("notifyuserpolicy").optInt("y"));
                notifyPolicy.put("width", oldObj.optJSONObject("notifyuserpolicy").optInt("width"));
                notifyPolicy.put("height", oldObj.optJSONObject("notifyuserpolicy").optInt("height"));
                insertObj.put("notifyuserpolicy", notifyPolicy);
                
                JSONObject insertRet = newSQLService.insert("user.fw_message", insertObj);
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_message new error:"+insertRet.toString());
                    return exeRet;
                }
                String detailMsg = String.format("系统消息  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_message new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_account(){
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.ChannelAccount";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray accountArray = null;
            if(ret.optInt("returncode") == 1){
                accountArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_account old error: "+ret.toString());
                return exeRet;
            }
            
            if(accountArray != null && accountArray.length() > 0){
                for(int i = 0;i<accountArray.length();i++){
                    JSONObject accountObject = accountArray.getJSONObject(i);
                    // isNull is also true for an absent key, so only fields that are present and
                    // non-null get converted. The others are inserted as they are.
                    if(!accountObject.isNull("isdefault")){
                        accountObject.put("isdefault", DataStoreUtil.getIntFromBoolean(accountObject.getBoolean("isdefault")));
                    }
                    if(!accountObject.isNull("lastReceivedDate")){
                        accountObject.put("lastReceivedDate", DataStoreUtil.getStringFromDate((Date) accountObject.get("lastReceivedDate")));
                    }
                    // The old key "delete" is renamed to "isdelete", and the original key is
                    // removed so it is not inserted as well.
                    if(!accountObject.isNull("delete")){
                        accountObject.put("isdelete", DataStoreUtil.getIntFromBoolean(accountObject.getBoolean("delete")));
                        accountObject.remove("delete");
                    }
                    if(!accountObject.isNull("extensions")){
                        // Nested objects are stored as JSON text in the new table.
                        accountObject.put("extensions", accountObject.getJSONObject("extensions").toString());
                    }
                    if(!accountObject.isNull("policy")){
                        JSONObject policy = accountObject.getJSONObject("policy");
                        
                        if(!policy.isNull("SAVE_AUTO_TODO_PATH")){
                            // The stored value must split on "-" into exactly four parts, with the
                            // fourth being the node name, e.g. "a-b-c-Inbox" gives "Inbox". A node
                            // name that itself contains "-" gives more than four parts and aborts
                            // the whole account migration.
                            String[] path = policy.getString("SAVE_AUTO_TODO_PATH").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: SAVE_AUTO_TODO_PATH "+policy.getString("SAVE_AUTO_TODO_PATH"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            // Quotes are doubled so the name stays inside the SQL string literal.
                            // Only nodes with height 4 are matched, and only the first row is
                            // used. If there is no matching row, getJSONObject(0) throws, and the
                            // method returns false.
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            // Keeps only the text between the first "{" and the first "}", e.g.
                            // "{12,40,77}" becomes "12,40,77". If there is no "}" after the "{",
                            // substring throws, and the catch makes the method return false.
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            
                            policy.put("SAVE_AUTO_TODO_PATH", nodepath);
                        }
                        // Same rule as SAVE_AUTO_TODO_PATH. The dashes in this key are part of its
                        // name and are not split.
                        if(!policy.isNull("Save-Mail-Attach--Path")){
                            String[] path = policy.getString("Save-Mail-Attach--Path").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: Save-Mail-Attach--Path "+policy.getString("Save-Mail-Attach--Path"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            policy.put("Save-Mail-Attach--Path", nodepath);
                        }    
                        // Same four-part rule and node lookup as the two paths above.
                        if(!policy.isNull("Save-Mail-Content-Path")){
                            String[] path = policy.getString("Save-Mail-Content-Path").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: Save-Mail-Content-Path "+policy.getString("Save-Mail-Content-Path"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            policy.put("Save-Mail-Content-Path", nodepath);
                        }
                        
                        
                        // Runs after the path rewrites, so the stored policy text holds the
                        // resolved node paths rather than the old dash-separated values.
                        accountObject.put("policy", policy.toString());
                    }
                    // The whole old row, with the fields converted above, is inserted, so any
                    // other old columns pass through unchanged.
                    JSONObject insertRet = newSQLService.insert("user.channel_account", accountObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_account new error:"+insertRet.toString());
                        return exeRet;
                    }
                    // Progress here shows the account name instead of a count.
                    notifyMessage("邮件帐户 "+accountObject.optString("accountname"));
                    logger.info("channel_account new ret: "+ accountObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_appinfo(){
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_tempdb.ChannelAppInfo";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray appinfoArray = null;
            if(ret.optInt("returncode") == 1){
                appinfoArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_appinfo old error: "+ret.toString());
                return exeRet;
            }
            
            // An empty result inserts nothing and still returns true.
            if(appinfoArray != null && appinfoArray.length() > 0){
                for(int i = 0;i<appinfoArray.length();i++){
                    JSONObject appinfoObject = appinfoArray.getJSONObject(i);
                    if(!appinfoObject.isNull("createTime")){
                        appinfoObject.put("createTime", DataStoreUtil.getStringFromDate((Date) appinfoObject.get("createTime")));
                    }
                    if(!appinfoObject.isNull("completeTime")){
                        appinfoObject.put("completeTime", DataStoreUtil.getStringFromDate((Date) appinfoObject.get("completeTime")));
                    }
                    if(!appinfoObject.isNull("extensions")){
                        appinfoObject.put("extensions", appinfoObject.getJSONObject("extensions").toString());
                    }

                    JSONObject insertRet = newSQLService.insert("user.channel_appinfo", appinfoObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_appinfo new error:"+insertRet.toString());
                        return exeRet;
                    }
                    notifyMessage("邮件配置信息");
                    logger.info("channel_appinfo new ret: "+ appinfoObject.optString("id"));
                    
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_channelDef(){  
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.channel";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray channelArray = null;
            if(ret.optInt("returncode") == 1){
                channelArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_channelDef old error: "+ret.toString());
                return exeRet;
            }
            
            if(channelArray != null && channelArray.length() > 0){
                for(int i = 0;i<channelArray.length();i++){
                    JSONObject channelObject = channelArray.getJSONObject(i);
                    // A channel counts as already migrated when the new table has a row with the
                    // same name and domain. Quotes are doubled to keep the values inside their SQL
                    // literals.
                    JSONObject query = newSQLService.query("user.channel_channel", "name,domain", "name='"+channelObject.getString("name").replace("'", "''")+"' and domain='"+channelObject.getString("domain").replace("'", "''")+"'", "");
                    if(query.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_channelDef new error: "+query.toString());
                        return exeRet;
                    }
                    // skip channels that already exist in the new database
                    if(query.getJSONArray("result").length()>0){
                        continue;
                    }
                    if(!channelObject.isNull("protocols")){
                        JSONArray protocols = channelObject.getJSONArray("protocols");
                        JSONArray proNews = new JSONArray();
                        for(int j = 0;j<protocols.length(); j++){
                            JSONObject pro = protocols.getJSONObject(j);
                            // Each protocol loses its id before the list is stored as JSON text.
                            // The objects from the old row are changed in place.
                            pro.remove("id");
                            proNews.put(pro);
                        }
                        
                        channelObject.put("protocols", proNews.toString());
                         
                    }
                    if(!channelObject.isNull("actions")){
                        // Actions are stored as JSON array text.
                        channelObject.put("actions", channelObject.getJSONArray("actions").toString());
                    }
                    if(!channelObject.isNull("extension")){
                        channelObject.put("extension", channelObject.getJSONObject("extension").toString());
                    }
                    if(!channelObject.isNull("extensions")){
                        // Runs after the "extension" step, so when a row has both keys the
                        // "extensions" text replaces the "extension" value, and the old key is
                        // dropped.
                        channelObject.put("extension", channelObject.getJSONObject("extensions").toString());
                        channelObject.remove("extensions");
                    }
                    JSONObject insertRet = newSQLService.insert("user.channel_channel", channelObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_channelDef new error:"+insertRet.toString());
                        return exeRet;
                    }
                    // i counts skipped channels too, so the progress can jump, e.g. from 1/5 to
                    // 3/5 when the second channel already exists.
                    String detailMsg = String.format("沟通渠道配置  %d/%d", i+1,channelArray.length());
                    notifyMessage(detailMsg);
                    logger.info("channel_channelDef new ret: "+ channelObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_contact(){  
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_tempdb.ChannelContact";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray contactArray = null;
            if(ret.optInt("returncode") == 1){
                contactArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_contact old error: "+ret.toString());
                return exeRet;
            }
            
            if(contactArray != null && contactArray.length() > 0){
                for(int i = 0;i<contactArray.length();i++){
                    JSONObject contactObject = contactArray.getJSONObject(i);
                    // Only this flag is converted. All other contact fields are inserted as read.
                    if(!contactObject.isNull("hasLinkPipsContact")){
                        contactObject.put("hasLinkPipsContact", DataStoreUtil.getIntFromBoolean(contactObject.getBoolean("hasLinkPipsContact")));
                    }
                    JSONObject insertRet = newSQLService.insert("user.channel_contact", contactObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_contact new error:"+insertRet.toString());
                        return exeRet;
                    }
                    String detailMsg = String.format("沟通联系人  %d/%d", i+1,contactArray.length());
                    notifyMessage(detailMsg);
                    logger.info("channel_contact new ret: "+ contactObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
}
