/*
 * Manages user accounts through a remote user service reached via PipsUserManageDbAccessor, and
 * treats a reply as successful only when its "returncode" is 200. Replies are turned into PipsUser
 * objects, and successful updates are also copied into the local "user.cydowuser" table. Three
 * fields are shared session state. The token is set by login, cleared by logout and passed on
 * every later call. The name-to-id cache is filled by getAllUsers and read by login. The current
 * user is set by login, refreshed by updateUser and cleared by logout. Public methods catch every
 * exception, log it and return null, false or "" instead of throwing.
 */
package com.dordenia.framework.pips.user;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class PipsUserManager {
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Every remote request goes through this per-instance accessor. Its replies are JSON objects
     * carrying "returncode" and either "result" or "returnmsg".
     */
    private PipsUserManageDbAccessor dbAccessor = new PipsUserManageDbAccessor();
    /**
     * Stays null until a login succeeds, and logout sets it to "" rather than null. Calls made
     * before login therefore pass a null token.
     */
    private String token;
    /**
     * Maps usernames to user ids. Only getAllUsers writes to it, nothing removes entries, and a
     * repeated username keeps the id seen last.
     */
    private HashMap<String,String> nameToIdMap = new HashMap<String,String>();
    /**
     * Set only by a non-admin login, replaced with fresh service data when updateUser changes this
     * same user, and nulled by a successful logout.
     */
    private PipsUser currentUser;

    /**
     * Returns null, not an empty list, when the service reports an error or any exception occurs,
     * so callers must check for null before iterating.
     */
    public List<PipsUser> getAllUsers(){
        List<PipsUser> retList = new ArrayList<PipsUser>();
        try{
            JSONObject retGetObj = dbAccessor.userList();
            if(retGetObj.getInt("returncode")== 200){
                //OK
                JSONArray array = retGetObj.optJSONArray("result");
                for(int i=0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    PipsUser user = changeJsonToDordeniaUser(obj);
                    // The cache is filled while iterating. If a later element throws, the entries
                    // already added stay in the map even though the method returns null.
                    nameToIdMap.put(user.getUserName(), user.getUserId());
                    retList.add(user);
                }
            }else{
                logger.error("getallusers execute failed："+retGetObj.optString("returnmsg"));
                retList = null;
            }
        }catch(Exception ex){
            logger.error("getallusers execute throws exception");
            logger.error(OriLog.logStack(ex));
            retList = null;
        }
        return retList;
    }

    /**
     * Copies the top-level columns, then parses "otherinfo" as a second JSON document held as
     * text. If that parse or any nested read throws, the error is logged and the user is returned
     * with whatever fields were already set.
     */
    private PipsUser changeJsonToDordeniaUser(JSONObject obj){
        PipsUser user = new PipsUser();
        user.setUserId(obj.optString("userid"));
        user.setUserName(obj.optString("username"));
        user.setUserPassword(obj.optString("userpass"));
        user.setAcountStatus(obj.optInt("status"));
        user.setRegDate(DataStoreUtil.getDateFromString(obj.optString("regdate")));
        user.setUserRole(obj.optInt("userrole"));
        user.setFullName(obj.optString("fullname"));
        user.setGlobalUID(obj.optString("globaluid"));
        user.setMailAdd(obj.optString("mailadd"));
        user.setMobileNo(obj.optString("mobileno"));
        user.setLastLoginDeviceId(obj.optString("lastlogindeviceid"));

        // Blank or whitespace-only otherinfo skips the nested parse, leaving the extended profile
        // fields at PipsUser's defaults.
        String otherStr = obj.optString("otherinfo").trim();
        if(!otherStr.isEmpty()){
            try{
                JSONObject otherObj = new JSONObject(otherStr);
                user.setActivetp(otherObj.optString("activetp"));
                user.setProvince(otherObj.optString("province"));
                user.setCity(otherObj.optString("city"));
                JSONArray headArr = otherObj.optJSONArray("userhead");
                if(headArr != null){
                    // Each stored number is narrowed to a byte by a plain cast. For example, 200
                    // becomes -56, because only the low 8 bits are kept.
                    byte[] head = new byte[headArr.length()];
                    for(int k=0;k<head.length;k++){
                        head[k] = (byte)headArr.optInt(k);
                    }
                    user.setUserhead(head);
                }
                // For these four keys, an absent or null value leaves the PipsUser default
                // untouched. Activetp, province, city and gender are set whatever the value.
                if(!otherObj.isNull("joinuserexpeprogram")){
                    user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
                }

                if(!otherObj.isNull("vcardcreated")){
                    user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
                }
                if(!otherObj.isNull("birthday")){
                    user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
                }
                if(!otherObj.isNull("calendartype")){
                    user.setCalendarType(otherObj.optString("calendartype"));
                }
                user.setGender(otherObj.optString("gender"));
            }catch(Exception ex){
                logger.error("changejsontocydowuser otherstr can't changeto json");
                logger.error(OriLog.logStack(ex));
            }
        }

        return user;
    }

    /**
     * Returns the new user id only when both the account and its user file were created, and "" in
     * every other case. If file creation fails, the just-added account is deleted again so no
     * account is left without its file.
     */
    public String register(String userName,String password){
        String ret = "";
        try{
            if (userName == null || userName.isEmpty()) {
                logger.error("register username is null");
                return ret;
            }
            if (password == null || password.isEmpty()) {
                logger.error("register password is null");
                return ret;
            }
            logger.info("register ===》userName:"+userName);
            // The stored password is the digest returned by the service, not the plain text, so a
            // failed digest call stops registration before anything is written.
            String newPass = encryptPassword(password);
            if(newPass == null || newPass.isEmpty()){
                logger.error("register encryptpassword is null");
                return ret;
            }
            JSONObject data = new JSONObject();
            // The id is made locally before the add request so that the same value can be used for
            // file creation and for the rollback delete.
            String userId = DataStoreUtil.createGlobalID();
            data.put("userId",userId);
            data.put("userName",userName);
            data.put("userPass",newPass);
            // New accounts are written with status 1 and role 0, and the registration date is the
            // current time formatted by DataStoreUtil.
            data.put("status", 1);
            data.put("userRole",0);
            data.put("regDate",DataStoreUtil.getStringFromDate(new Date()));
			
            Part []parts = {new StringPart("token", token),new StringPart("json", data.toString())};	 
            JSONObject retAddObj =  dbAccessor.addUser(parts);
            if(retAddObj.getInt("returncode")== 200){
				//OK
                JSONObject retFileObj =  dbAccessor.createUserFile(userId,token);
                if(retFileObj.getInt("returncode") == 200){
                    ret = userId;
                }else{
                    logger.error("register execute failed："+retFileObj.optString("returnmsg"));
                    //delete user
                    JSONObject retDelObj =  dbAccessor.deleteUser(userId,token);
                    logger.info("delete user："+userId+" result："+retDelObj.optString("returnmsg"));
                }
            }else{
                logger.error("register execute failed："+retAddObj.optString("returnmsg"));
            }
        }catch (Exception ex){
            logger.error("register execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Hashing is done remotely through the digest call using the current token. The result is null
     * for empty input, an error reply or an exception, and register treats null or "" as failure.
     */
    public String encryptPassword(String password){
        String ret = null;
        try{
            if (password != null && !password.isEmpty()) {
                JSONObject retGetObj = dbAccessor.digest(password, token);
                if (retGetObj.getInt("returncode") == 200) {
                    //OK
                    ret = retGetObj.optString("result");
                }else{
                    logger.error("encryptpassword failed："+retGetObj.optString("returnmsg"));
                }
            }else{
                logger.error("encryptpassword password is null");
            }
        }catch (Exception ex){
            logger.error("encryptpassword execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    public String getToken(){
        return this.token;
    }

    /**
     * Reads only the first element of the "result" array. It returns null for an empty id, an
     * error reply or any exception while reading the reply.
     */
    public PipsUser getUser(String userId){
        PipsUser user = null;
        try{
            if (userId == null || userId.isEmpty()) {
                logger.error("getuser userId is null");
                return user;
            }
            logger.info("getuser ===》userId:"+userId);
            JSONObject retGetObj = dbAccessor.getUser(userId, token);
            if (retGetObj.getInt("returncode") == 200) {
                //OK
                JSONArray array = retGetObj.optJSONArray("result");
                JSONObject userObj = array.getJSONObject(0);
                user = changeJsonToDordeniaUser(userObj);
            }else{
                logger.error("getuser getuser failed："+retGetObj.optString("returnmsg"));
            }
        }catch (Exception ex){
            logger.error("getuser execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return user;
    }

    /**
     * Only the profile fields listed below are sent. Password, status, role and registration date
     * are not part of this request, and the id is checked only for null, not for emptiness.
     */
    public boolean updateUser(PipsUser userInfo){
        boolean ret = false;
        try{
            if(userInfo == null){
                logger.error("updateuserinfo userinfo is null");
                return ret;
            }
            if(userInfo.getUserId() == null){
                logger.error("updateuserinfo userid is null");
                return ret;
            }
            logger.info("updateuserinfo ===》userId:"+userInfo.getUserId());
            JSONObject data = new JSONObject();
            data.put("userName", userInfo.getUserName());
            data.put("fullName", userInfo.getFullName());
            data.put("globalUID", userInfo.getGlobalUID());
            data.put("mailAdd", userInfo.getMailAdd());
            data.put("mobileNo", userInfo.getMobileNo());
            data.put("lastLoginDeviceId", userInfo.getLastLoginDeviceId());

            // Fields such as birthday and calendar type are packed into a nested object. Those two
            // are added only when non-null, so changeJsonToDordeniaUser's isNull checks skip them
            // on the way back.
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("activetp", userInfo.getActivetp());
            otherInfo.put("province", userInfo.getProvince());
            otherInfo.put("city", userInfo.getCity());
            otherInfo.put("userhead", userInfo.getUserhead());
            otherInfo.put("joinuserexpeprogram", userInfo.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", userInfo.getvCardCreated());
            if(userInfo.getBirthday() != null){
                otherInfo.put("birthday",DataStoreUtil.getStringFromDate(userInfo.getBirthday()));
            }
            if(userInfo.getCalendarType()!=null){
                otherInfo.put("calendartype",userInfo.getCalendarType());
            }
            otherInfo.put("gender",userInfo.getGender());

            // otherInfo goes out as a JSON string, matching how changeJsonToDordeniaUser reads
            // "otherinfo" back as text before parsing it.
            data.put("otherInfo",otherInfo.toString());

            Part[] parts = {new StringPart("token", token), new StringPart("json", data.toString())};
            JSONObject retUpdateObj = dbAccessor.updateUser(userInfo.getUserId(), parts);
            // Once the remote update succeeds the result is true, and a failed refresh of
            // currentUser below is only logged without changing it.
            if (retUpdateObj.getInt("returncode") == 200) {
                ret = true;
                // When the edited account is the logged-in one, it is re-read from the service
                // instead of copying userInfo. currentUser then reflects what the service actually
                // stored.
                if (currentUser != null
                        && currentUser.getUserId().equals(userInfo.getUserId())) {
                    JSONObject retGetObj = dbAccessor.getUser(userInfo.getUserId(), token);
                    if (retGetObj.getInt("returncode") == 200) {
                        //OK
                        JSONArray array = retGetObj.optJSONArray("result");
                        JSONObject userObj = array.getJSONObject(0);
                        currentUser = changeJsonToDordeniaUser(userObj);
                        ret = true;
                    } else {
                        logger.error("login token getuser failed："+retGetObj.optString("returnmsg"));
                    }
                }
                // The local mirror runs only after the remote update returned 200. Single quotes
                // in the id are doubled for the SQL literal, so o'k becomes userid='o''k'.
                SQLStorageService.getInstance().update("user.cydowuser",data,"userid='"+userInfo.getUserId().replace("'", "''")+"'");
            }else{
                logger.error("updateuser execute failed："+retUpdateObj.optString("returnmsg"));
            }
        }catch (Exception ex){
            logger.error("updateuserinfo execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Uses the auth call to get a token. An admin login succeeds as soon as the token arrives. A
     * normal login must also resolve the user and load it into currentUser.
     */
    public boolean login(String userName,String password,boolean isAdmin){
        boolean ret = false;
        try{
            //获取token
            JSONObject retObj = dbAccessor.auth(userName, password);
            if (retObj.getInt("returncode") == 200) {
                //token ok
                token = retObj.optString("result");
                logger.info("login isadmin："+isAdmin);

                if(!isAdmin){
                    //使用token获取用户
                    if(token != null && !token.isEmpty()){
                        String userId = nameToIdMap.get(userName);
                        // On a cache miss the full user list is reloaded with the new token, so
                        // accounts added since the last load can be found by name.
                        if(!nameToIdMap.containsKey(userName)){//如果没有数据，就取一下
                            getAllUsers();
                        }
                        userId = nameToIdMap.get(userName);
                        JSONObject retGetObj = dbAccessor.getUser(userId, token);
                        if (retGetObj.getInt("returncode") == 200) {
                            //OK
                            JSONArray array = retGetObj.optJSONArray("result");
                            JSONObject userObj = array.getJSONObject(0);
                            currentUser = changeJsonToDordeniaUser(userObj);
                            ret = true;
                        }else{
                            logger.error("login token getuser failed："+retGetObj.optString("returnmsg"));
                        }
                    }else{
                        logger.error("login token is null");
                    }
                }else{
                    ret = true;
                }

            }else{
                logger.error(retObj.optString("returnmsg"));
            }
        }catch (Exception ex){
            logger.error("login throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * Needs a non-empty token. Only a 200 reply clears the token and currentUser, so after a
     * failed logout the session is kept and the call can be repeated.
     */
    public boolean logout(){
        boolean ret = false;
        try{
            if(token != null && !token.isEmpty()){
                JSONObject retObj = dbAccessor.logout(token);
                if (retObj.getInt("returncode") == 200) {
                    //logout ok
                    logger.info(retObj.optString("result"));
                    // Set to "" rather than null, and both this check and later requests treat it
                    // like having no token.
                    token = "";
                    currentUser = null;
                    ret = true;
                }else{
                    logger.error(retObj.optString("returnmsg"));
                }
            }else{
                logger.error("token is null,cann't do logout");
            }
        }catch (Exception ex){
            logger.error("logout throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    public PipsUser getCurrentUser(){
        return currentUser;
    }

    /**
     * Sends a single field, with fieldName used unchanged as the JSON key for both the remote
     * update and the local table update.
     */
    public boolean updateAccountField(String userId,String fieldName,Object fieldValue){
        boolean ret = false;
        try{
            if (fieldName == null || fieldName.isEmpty()) {
                logger.error("updateaccountfield fieldName is null");
                return ret;
            }
            // A null value is refused, so this method cannot be used to clear a field to null.
            if(fieldValue == null){
                logger.error("updateaccountfield fieldValue is null");
                return ret;
            }
            logger.info("updateaccountfield ===》fieldName:"+fieldName+" fieldValue："+fieldValue);
            JSONObject data = new JSONObject();
            data.put(fieldName,fieldValue);
            Part []parts = {new StringPart("token", token),new StringPart("json", data.toString())};
            JSONObject retUpdateObj =  dbAccessor.updateUser(userId,parts);
            if(retUpdateObj.getInt("returncode")==200){
                ret = true;
                // String.valueOf turns a null userId into the text "null", so the local where
                // clause becomes userid='null' instead of throwing.
                SQLStorageService.getInstance().update("user.cydowuser",data,"userid='"+String.valueOf(userId).replace("'", "''")+"'");
            }else{
                logger.error("updateaccountfield execute failed："+retUpdateObj.optString("returnmsg"));
            }
        }catch(Exception ex){
            logger.error("updateaccountfield execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Asks the service to create the user file for an existing account, the same step register
     * performs after adding the account.
     */
    public boolean createUserFile(String userId){
        boolean ret = false;
        try{
            if (userId == null || userId.isEmpty()) {
                logger.error("getuser userId is null");
                return ret;
            }
            logger.info("createuserfile ===》userId:"+userId);
            JSONObject retFileObj =  dbAccessor.createUserFile(userId, token);
            if (retFileObj.getInt("returncode") == 200) {
                ret = true;
            }else{
                logger.error("createuserfile execute failed："+retFileObj.optString("returnmsg"));
            }
        }catch(Exception ex){
            logger.error("createuserfile execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }


    /**
     * Sends a broadcast to the "System" destination with msgType as its command and empty title
     * and content. Storage is off, and failures are only logged.
     */
    public void notifyMessageCenter(String msgType){
        try{
            Message message = new Message();
            message.setSource("PipsUserManageService");
            message.setTitle("");
            message.setContent("");

            message.setDestination("System");

            message.setType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(0);
            message.setCommand(msgType);
            message.setStorage(false);
            MessageCenter.getInstance().sendMessage(message);
        }catch(Exception ex){
            logger.error("notify messagecenter throws exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Runs the local size check before any remote call, so a refused check leaves the account
     * untouched. Local files are removed only after the remote delete succeeds, and their removal
     * does not change the result.
     */
    public boolean deleteUser(String userId){
        boolean ret = false;
        try{
            if (userId == null || userId.isEmpty()) {
                logger.error("deleteuser userid is null");
                return ret;
            }
            logger.info("deleteuser ===》userId:"+userId);
            boolean canDel = checkCanDeleteUser(userId);
            if(!canDel){
                logger.error("can not delete the user");
                return ret;
            }
            JSONObject retDelObj = dbAccessor.deleteUser(userId,token);
            if(retDelObj.getInt("returncode")==200){
                ret = true;
                deleteUserFiles(userId);
            }else{
                logger.error("deleteuser execute failed："+retDelObj.optString("returnmsg"));
            }
        }catch(Exception ex){
            logger.error("deleteuser execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Allows deletion only while the combined size of this user's "user_" entries in the database
     * directory is below twice the size of user.db. For example, with user.db at 10 MB, 15 MB of
     * user entries passes, while 20 MB or more is refused.
     */
    private boolean checkCanDeleteUser(String userId){
        boolean ret = false;
        File dbDir = new File(DataStoreConstants.PATH_DB);
        long userDbSize = 0; //user.db文件大小
        long userXXXDbSize = 0;//user_{userId} 文件大小之和
        try{
            // A missing directory, a missing user.db or an exception leaves ret false. With
            // user.db absent its size stays 0, and no sum can be below 0.
            if(dbDir.isDirectory()){
                File []subFiles = dbDir.listFiles();
                for(int i=0;i<subFiles.length;i++){
                    File subFile = subFiles[i];
                    String fileName = subFile.getName();
                    if(fileName.equals("user.db")){
                        userDbSize = subFile.length();
                    }else{
                        if(fileName.startsWith("user_"+userId)){
                            userXXXDbSize += OFileTool.getFileSize(subFile);
                        }
                    }
                }
                if(userXXXDbSize < userDbSize*2){
                    ret = true;
                }
            }
        }catch(Exception ex){
            logger.error("checkcandeleteuser execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Removes every entry in the database directory whose name starts with "user_" followed by the
     * id, logging each result. A failed deletion is not retried or reported to the caller.
     */
    private void deleteUserFiles(String userId){
        File dbDir = new File(DataStoreConstants.PATH_DB);
        try{
            if(dbDir.isDirectory()){
                File []subFiles = dbDir.listFiles();
                for(int i=0;i<subFiles.length;i++){
                    File subFile = subFiles[i];
                    if(subFile.getName().startsWith("user_"+userId)){
                        boolean delDbRet = deleteRecursively(subFiles[i]);
                        logger.info("delete userfile "+subFile.getName()+" ret："+delDbRet);
                    }
                }
            }
        }catch(Exception ex){
            logger.error("deleteuserfiles execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Deletes children before the entry itself, because File.delete fails on a directory that
     * still has contents. A symbolic link is removed as a link without entering its target. Only
     * the top entry's delete result is returned, and failures of children are ignored.
     */
    private boolean deleteRecursively(File file){
        File []children = file.listFiles();
        if(children != null && !Files.isSymbolicLink(file.toPath())){
            for(File child : children){
                deleteRecursively(child);
            }
        }
        return file.delete();
    }


}
