/*
 * Stores one cloud user record in the local SQL table user.cydowclouduser and reads it back. The
 * add and update methods flatten a DordeniaCloudUser into a JSON row. Core fields become columns,
 * and the remaining profile fields are packed as JSON text into the otherinfo column. The read
 * method fetches the table and unpacks the first row through the private converter. Each public
 * method catches its own exceptions, logs them and reports failure as null instead of throwing.
 */
package com.dordenia.framework.user.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * Cydow云端用户系统数据库存储访问器
 * <li>操作Cydow云端用户系统相关的基本数据存储表
 * <li>Json对象与Cydow云端用户信息（DordeniaCloudUser）相互转换
 * 
 */
public class CloudUserManageDbAccessor {
    
    private Logger     logger = OriLog.getLogger(getClass());
    
    /**
     * Storage service obtained once per accessor; all three public methods go through it.
     */
    private SQLStorageService sqlservice = SQLStorageService.getInstance();
    
    /**
     * 增加Cydow云端用户信息至本地
     * 
     * @return 成功时为用户id，失败时为null
     */
    public String addDordeniaCloudUserToLocal(DordeniaCloudUser user) {
        // Stays null unless the storage reply carries returncode 1, so callers can treat null as
        // failure.
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            data.put("id", user.getUserId());
            data.put("username", user.getUserName());
            data.put("password", user.getPassword());
            data.put("mobile", user.getMobile());
            data.put("fullname", user.getFullName());
            data.put("email", user.getEmail());
            data.put("status", user.getStatus());
            data.put("userrole", user.getUserRole());
            
            //其他信息
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("province", user.getProvince());
            otherInfo.put("city", user.getCity());
            otherInfo.put("userhead", user.getUserhead());
            otherInfo.put("joinuserexpeprogram", user.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", user.getvCardCreated());
            // Birthday and calendar type are left out of otherinfo when null, so the key is absent
            // rather than stored empty; the reader's isNull checks then keep the user's defaults
            // for them.
            if(user.getBirthday()!=null){
                otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
            }
            if(user.getCalendarType()!=null){
                otherInfo.put("calendartype", user.getCalendarType());
            }
            otherInfo.put("gender", user.getGender());
            
            // The nested object is stored as its JSON string, so otherinfo is a single text column
            // that changeJsonToDordeniaCloudUserFromLocal must parse again.
            data.put("otherinfo", otherInfo.toString());
            
            //增加
            String db = CloudUserManageConstants.DB;
            String table = CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
            // The target is the qualified name "user.cydowclouduser"; the returncode in the reply
            // decides success.
            JSONObject ret = sqlservice.insert(db + "." + table, data);
            
            if (ret.getInt("returncode") == 1) {
                rid = user.getUserId();
                logger.info("addcydowcloudusertolocal execute success："+ rid);
            }else{
                logger.error("addcydowcloudusertolocal execute failed："+ ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            // Any exception thrown while building the row or inserting it yields null.
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }
    
    
    /**
     * 更新Cydow云端用户信息数据至本地存储
     * 
     * @return 成功时为用户id，失败时为null
     */
    public String updateDordeniaCloudUserToLocal(DordeniaCloudUser user) {
        String rid = null;
        try {
            // Builds the same JSON layout as addDordeniaCloudUserToLocal, so a row written by
            // either method reads back the same way.
            JSONObject data = new JSONObject();
            data.put("id", user.getUserId());
            data.put("username", user.getUserName());
            data.put("password", user.getPassword());
            data.put("mobile", user.getMobile());
            data.put("fullname", user.getFullName());
            data.put("email", user.getEmail());
            data.put("status", user.getStatus());
            data.put("userrole", user.getUserRole());
            
            //其他信息
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("province", user.getProvince());
            otherInfo.put("city", user.getCity());
            otherInfo.put("userhead", user.getUserhead());
            otherInfo.put("joinuserexpeprogram", user.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", user.getvCardCreated());
            
            if(user.getBirthday()!=null){
                otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
            }
            
            if(user.getCalendarType()!=null){
                otherInfo.put("calendartype", user.getCalendarType());
            }
            
            otherInfo.put("gender", user.getGender());
            
            data.put("otherinfo", otherInfo.toString());
            
            //条件（单引号转义）
            String db = CloudUserManageConstants.DB;
            String table = CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
            // Single quotes in the id are doubled before quoting, so an id ab'c becomes the
            // condition id='ab''c'. String.valueOf turns a null id into the text null.
            String condition = "id='"+String.valueOf(user.getUserId()).replace("'", "''")+"'";
            JSONObject ret = sqlservice.update(db + "." + table, data, condition);
            
            // The id is returned only for returncode 1; any other code is logged with its
            // returnmsg and gives null.
            if (ret.getInt("returncode") == 1) {
                rid = user.getUserId();
                logger.info("updatecydowcloudusertolocal execute success："+ rid);
            }else{
                logger.error("updatecydowcloudusertolocal execute failed："+ ret.optString("returnmsg"));
            }
            
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }
    
    
    /**
     * 查询Cydow云端用户信息数据（本地冗余存储）
     * 
     * @return Cydow云端用户信息（DordeniaCloudUser） :正常
     * @return null :失败
     */
    public DordeniaCloudUser getDordeniaCloudUserFromLocal() {
        DordeniaCloudUser user = null;
        try {
            
            String db = CloudUserManageConstants.DB;
            String table = CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
            // The empty condition and order arguments read the whole table with all columns. Only
            // the first row becomes the result, and any further rows are ignored.
            JSONObject retObj = sqlservice.query(db + "." + table, "*",
                    "", "");
            if (retObj.optInt("returncode") == 1) {
                // An empty result array yields null rather than an empty user.
                if (!retObj.optJSONArray("result").toString().trim().isEmpty()) {
                    JSONObject jsonUser = retObj.optJSONArray("result").optJSONObject(0);
                    if (jsonUser != null) {
                        user = changeJsonToDordeniaCloudUserFromLocal(jsonUser);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and the method returns null.
            logger.error(OriLog.logStack(ex));
        }
        return user;
    }

    /**
     * Json对象转换为Cydow云端用户信息（DordeniaCloudUser）
     * 
     * @return Cydow云端用户信息（DordeniaCloudUser）
     */
    private DordeniaCloudUser changeJsonToDordeniaCloudUserFromLocal(JSONObject obj) {
        DordeniaCloudUser user = new DordeniaCloudUser();
        user.setUserId(obj.optString("id"));
        user.setUserName(obj.optString("username"));
        
        // A fullname read back as the text "null" is skipped, which leaves the DordeniaCloudUser
        // default instead of that literal word.
        String fullName = obj.optString("fullname");
        if(!fullName.equals("null")){
            user.setFullName(obj.optString("fullname"));
        }
      
        user.setPassword(obj.optString("password"));
        user.setEmail(obj.optString("email"));
        
        user.setMobile(obj.optString("mobile"));
        user.setStatus(obj.optInt("status"));
        user.setUserRole(obj.optInt("userrole"));
        
        // 其他信息
        String otherStr = obj.optString("otherinfo").trim();
        // otherinfo is parsed only when it is non-blank; a blank value leaves every profile field
        // at its default.
        if (!otherStr.isEmpty()) {
            try {
                JSONObject otherObj = new JSONObject(otherStr);
                user.setProvince(otherObj.optString("province"));
                user.setCity(otherObj.optString("city"));
               
                Object userhead = otherObj.opt("userhead");
                // The head image is set only when the parsed value is already a byte array; any
                // other type leaves it unset.
                if (userhead instanceof byte[]) {
                    user.setUserhead((byte[])userhead);
                }
                
                // The isNull guards keep the user's defaults for flags, birthday and calendar type
                // that were never stored, which matches the writers that skip a null birthday and
                // a null calendar type.
                if(!otherObj.isNull("joinuserexpeprogram")){
                    user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
                }
                
                if(!otherObj.isNull("vcardcreated")){
                    user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
                }
                
                if(!otherObj.isNull("birthday")){
                    // Birthday is parsed back from the text form written by
                    // DataStoreUtil.getStringFromDate.
                    user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));

                }
                
                if(!otherObj.isNull("calendartype")){
                    user.setCalendarType(otherObj.optString("calendartype"));
                }
                
                user.setGender(otherObj.optString("gender"));
            } catch (Exception ex) {
                logger.error("changejsontocydowclouduserfromlocal execute failed");
                logger.error(OriLog.logStack(ex));
            }
        }
        return user;
    }
}
