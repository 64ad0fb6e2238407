/*
 * Manages user accounts through a remote accessor whose JSON replies carry "returncode", "result"
 * and "returnmsg", with 200 meaning success. A successful login stores the token that register,
 * getUser, updateUser, updateAccountField, createUserFile, deleteUser, encryptPassword and logout
 * then pass along, so login has to come before those calls. The manager keeps two pieces of shared
 * state: a name-to-id cache filled by getAllUsers and read by login, and the current user, which
 * login sets, updateUser refreshes and logout clears. Status changes and database drops bypass the
 * accessor and run SQL on the SYS storage service, where returncode 1 means success. Most methods
 * catch exceptions and log them, reporting failure as null, an empty string or false.
 */
package com.dordenia.framework.pips.user;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class PipsUserManager {
    private Logger logger = OriLog.getLogger(getClass());
    private PipsUserManageDbAccessor dbAccessor;
    /**
     * Null until the first login that authenticates, then the "result" string of the auth reply;
     * logout resets it to "" rather than null.
     */
    private String token;
    /**
     * Maps user name to user id; getAllUsers adds entries but nothing here removes them, so ids of
     * deleted users stay cached.
     */
    private HashMap<String, String> nameToIdMap;
    /**
     * Set only by a non-admin login, replaced by updateUser when it edits this same user, and set
     * to null by logout.
     */
    private PipsUser currentUser;

    /**
     * Used by updateUserStatus; deleteUserDatabase asks the factory for its own SYS service
     * instead.
     */
    private SQLStorageService sysDbService;

    public PipsUserManager() {
        sysDbService = SQLStorageFactory.getService(DataBaseType.SYS);
        dbAccessor = new PipsUserManageDbAccessor();
        nameToIdMap = new HashMap<>();
    }

    /**
     * 获取所有用户
     */
    public java.util.List<PipsUser> getAllUsers() {
        java.util.List<PipsUser> retList = new ArrayList<PipsUser>();
        try {
            // Failure yields null, not an empty list, so callers must tell null apart from a
            // server that returned no users.
            JSONObject retGetObj = dbAccessor.userList();
            if (retGetObj.getInt("returncode") == 200) {
                JSONArray array = retGetObj.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PipsUser user = changeJsonToDordeniaUser(obj);
                    // Each listed user refreshes the cache; if two entries share a name, the later
                    // one's id wins.
                    nameToIdMap.put(user.getUserName(), user.getUserId());
                    retList.add(user);
                }
            } else {
                logger.error("getallusers execute failed：" + retGetObj.optString("returnmsg"));
                retList = null;
            }
        } catch (Exception ex) {
            logger.error("getallusers execute throws exception");
            logger.error(OriLog.logStack(ex));
            retList = null;
        }
        return retList;
    }

    /**
     * JSON对象转成用户类型
     *
     * @param obj
     * @return
     */
    private PipsUser changeJsonToDordeniaUser(JSONObject obj) {
        // Reads the flat columns first, then the nested "otherinfo" JSON text, so a broken
        // otherinfo still leaves a user with its base fields.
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

        // When otherinfo is blank after trimming, none of the extra profile fields are set and
        // PipsUser keeps its own defaults for them.
        String otherStr = obj.optString("otherinfo").trim();
        if (!otherStr.isEmpty()) {
            // Setters run one by one, so a failure partway through leaves the fields before it set
            // and the rest unset; the user is still returned.
            try {
                JSONObject otherObj = new JSONObject(otherStr);
                user.setActivetp(otherObj.optString("activetp"));
                user.setProvince(otherObj.optString("province"));
                user.setCity(otherObj.optString("city"));
                // The head image is kept as text and turned back into binary here; updateUser does
                // the reverse with binaryToString.
                user.setUserhead(Utils.stringToBinary(otherObj.optString("userhead")));
                // These four fields are only set when their key is present and not null, whereas
                // activetp, province, city, userhead and gender are always set from the parsed
                // object.
                if (!otherObj.isNull("joinuserexpeprogram"))
                    user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
                if (!otherObj.isNull("vcardcreated"))
                    user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
                if (!otherObj.isNull("birthday"))
                    user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
                if (!otherObj.isNull("calendartype"))
                    user.setCalendarType(otherObj.optString("calendartype"));
                user.setGender(otherObj.optString("gender"));
            } catch (Exception ex) {
                logger.error("changejsontocydowuser otherstr can't changeto json");
                logger.error(OriLog.logStack(ex));
            }
        }
        return user;
    }

    /**
     * 注册用户
     *
     * @param userName
     * @param password
     * @return 返回该用户id
     */
    public String register(String userName, String password) {
        // Returns the new user id on success and "" on every failure path, including invalid input
        // and exceptions.
        String ret = "";
        try {
            if (userName == null || userName.isEmpty()) {
                logger.error("register username is null");
                return ret;
            }
            if (password == null || password.isEmpty()) {
                logger.error("register password is null");
                return ret;
            }
            logger.info("register ===》userName:" + userName);
            // The password is digested by the server before it is stored; if the digest comes back
            // null or empty, registration stops without contacting addUser.
            String newPass = encryptPassword(password);
            if (newPass == null || newPass.isEmpty()) {
                logger.error("register encryptpassword is null");
                return ret;
            }

            JSONObject data = new JSONObject();
            // The id is generated here rather than by the server so the same value can be used for
            // the file area and for deleting the record if that step fails.
            String userId = DataStoreUtil.createGlobalID();
            data.put("userId", userId);
            data.put("userName", userName);
            data.put("userPass", newPass);
            // New accounts start with status 1 and role 0.
            data.put("status", 1);
            data.put("userRole", 0);
            data.put("regDate", DataStoreUtil.getStringFromDate(new Date()));

            // The add request is multipart: a "token" part and a "json" part holding the record.
            Part[] parts = new Part[]{
                    new StringPart("token", token),
                    new StringPart("json", data.toString())
            };
            JSONObject retAddObj = dbAccessor.addUser(parts);
            if (retAddObj.getInt("returncode") == 200) {
                // Creating the file area is the second step; if it fails the just-added user is
                // deleted, the delete result is only logged and "" is still returned.
                JSONObject retFileObj = dbAccessor.createUserFile(userId, token);
                if (retFileObj.getInt("returncode") == 200) {
                    ret = userId;
                } else {
                    logger.error("register execute failed：" + retFileObj.optString("returnmsg"));
                    JSONObject retDelObj = dbAccessor.deleteUser(userId, token);
                    logger.info("delete user：" + userId + " result：" + retDelObj.optString("returnmsg"));
                }
            } else {
                logger.error("register execute failed：" + retAddObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("register execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 通过服务端摘要接口对用户密码加密
     *
     * @param password
     * @return
     */
    public String encryptPassword(String password) {
        // Unlike register, failure here returns null rather than "", which is why register checks
        // for both.
        String ret = null;
        try {
            if (password == null || password.isEmpty()) {
                logger.error("encryptpassword password is null");
                return ret;
            }
            JSONObject retGetObj = dbAccessor.digest(password, token);
            if (retGetObj.getInt("returncode") == 200) {
                ret = retGetObj.optString("result");
            } else {
                logger.error("encryptpassword failed：" + retGetObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("encryptpassword execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 获取[用户认证]后得到的Token值
     */

    public String getToken() {
        return this.token;
    }

    /**
     * 根据用户id获取用户详细
     */

    public PipsUser getUser(String userId) {
        PipsUser user = null;
        try {
            if (userId == null || userId.isEmpty()) {
                logger.error("getuser userId is null");
                return user;
            }
            logger.info("getuser ===》userId:" + userId);
            // Sends the stored token, so a fresh manager without a login sends a null token.
            JSONObject retGetObj = dbAccessor.getUser(userId, token);
            if (retGetObj.getInt("returncode") == 200) {
                // 解析数据
                JSONArray array = retGetObj.optJSONArray("result");
                // Only the first entry of the result array is used; any exception while reading it
                // is caught and null is returned.
                JSONObject userObj = array.getJSONObject(0);
                user = changeJsonToDordeniaUser(userObj);
            } else {
                logger.error("getuser getuser failed：" + retGetObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("getuser execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return user;
    }

    /**
     * 更新用户信息
     *
     * @return
     */
    public boolean updateUser(PipsUser userInfo) {
        boolean ret = false;
        try {
            if (userInfo == null) {
                logger.error("updateuserinfo userinfo is null");
                return ret;
            }
            if (userInfo.getUserId() == null) {
                logger.error("updateuserinfo userid is null");
                return ret;
            }
            logger.info("updateuserinfo ===》userId:" + userInfo.getUserId());
            // Keys written here are camelCase ("userName") while reads use lowercase ("username");
            // password, status, role and regDate are not sent by this method.
            JSONObject data = new JSONObject();
            data.put("userName", userInfo.getUserName());
            data.put("fullName", userInfo.getFullName());
            data.put("globalUID", userInfo.getGlobalUID());
            data.put("mailAdd", userInfo.getMailAdd());
            data.put("mobileNo", userInfo.getMobileNo());
            data.put("lastLoginDeviceId", userInfo.getLastLoginDeviceId());

            // Packs the extra profile fields into one JSON string under "otherInfo", the same keys
            // changeJsonToDordeniaUser reads back.
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("activetp", userInfo.getActivetp());
            otherInfo.put("province", userInfo.getProvince());
            otherInfo.put("city", userInfo.getCity());
            otherInfo.put("userhead", Utils.binaryToString(userInfo.getUserhead()));
            otherInfo.put("joinuserexpeprogram", userInfo.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", userInfo.getvCardCreated());
            // Birthday and calendar type are left out when null, which matches the isNull checks
            // on the read side.
            if (userInfo.getBirthday() != null)
                otherInfo.put("birthday", DataStoreUtil.getStringFromDate(userInfo.getBirthday()));
            if (userInfo.getCalendarType() != null)
                otherInfo.put("calendartype", userInfo.getCalendarType());
            otherInfo.put("gender", userInfo.getGender());


            data.put("otherInfo", otherInfo.toString());

            Part[] parts = new Part[]{
                    new StringPart("token", token),
                    new StringPart("json", data.toString())
            };
            JSONObject retUpdateObj = dbAccessor.updateUser(userInfo.getUserId(), parts);
            if (retUpdateObj.getInt("returncode") == 200) {
                ret = true;
                // When the edited user is the logged-in one, the record is reloaded so currentUser
                // holds what the server stored; a failed reload is only logged and the result
                // stays true because the update itself succeeded.
                if (currentUser != null && currentUser.getUserId().equals(userInfo.getUserId())) {
                    JSONObject retGetObj = dbAccessor.getUser(userInfo.getUserId(), token);
                    if (retGetObj.getInt("returncode") == 200) {
                        // 解析数据
                        JSONArray array = retGetObj.optJSONArray("result");
                        JSONObject userObj = array.getJSONObject(0);
                        currentUser = changeJsonToDordeniaUser(userObj);
                        ret = true;
                    } else {
                        logger.error("login token getuser failed：" + retGetObj.optString("returnmsg"));
                    }
                }
            } else {
                logger.error("updateuser execute failed：" + retUpdateObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("updateuserinfo execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 登陆
     *
     * @param userName
     * @param password
     * @return
     */
    public boolean login(String userName, String password, boolean isAdmin) {
        boolean ret = false;
        try {
            // Authentication uses the user name and password as given; the token is taken from
            // "result" before any later check.
            JSONObject retObj = dbAccessor.auth(userName, password);
            if (retObj.getInt("returncode") == 200) {
                token = retObj.optString("result");
                logger.info("login isadmin：" + isAdmin);

                // An admin login ends once the token is stored and leaves currentUser untouched.
                if (!isAdmin) {
                    if (token != null && !token.isEmpty()) {
                        String userId = nameToIdMap.get(userName);
                        // On a cache miss the whole user list is fetched once to fill the cache; a
                        // name still missing afterwards yields a null id for getUser.
                        if (!nameToIdMap.containsKey(userName))
                            getAllUsers();
                        userId = nameToIdMap.get(userName);

                        JSONObject retGetObj = dbAccessor.getUser(userId, token);
                        if (retGetObj.getInt("returncode") == 200) {
                            // 解析数据
                            JSONArray array = retGetObj.optJSONArray("result");
                            JSONObject userObj = array.getJSONObject(0);
                            // The token stays set even when this lookup fails, so login can return
                            // false while a token is held.
                            currentUser = changeJsonToDordeniaUser(userObj);
                            ret = true;
                        } else {
                            logger.error("login token getuser failed：" + retGetObj.optString("returnmsg"));
                        }
                    } else {
                        logger.error("login token is null");
                    }
                } else {
                    ret = true;
                }
            } else {
                logger.error(retObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("login throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }


    /**
     * 退出登录
     * 标记废除当前Token
     */
    public boolean logout() {
        boolean ret = false;
        try {
            // Needs a token from an earlier login; because logout resets it to "", a second logout
            // is refused by this check without a server call.
            if (token == null || token.isEmpty()) {
                logger.error("token is null,cann't do logout");
                return ret;
            }
            JSONObject retObj = dbAccessor.logout(token);
            if (retObj.getInt("returncode") == 200) {
                logger.info(retObj.optString("result"));
                // Token and current user are cleared only after the server accepts the logout, so
                // a failed call keeps the session state.
                token = "";
                currentUser = null;
                ret = true;
            } else {
                logger.error(retObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("logout throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 获取当前登陆用户
     */
    public PipsUser getCurrentUser() {
        return this.currentUser;
    }

    /**
     * 更新用户指定信息
     */
    public boolean updateAccountField(String userId, String fieldName, Object fieldValue) {
        boolean ret = false;
        try {
            if (fieldName == null || fieldName.isEmpty()) {
                logger.error("updateaccountfield fieldName is null");
                return ret;
            }
            if (fieldValue == null) {
                logger.error("updateaccountfield fieldValue is null");
                return ret;
            }
            logger.info("updateaccountfield ===》fieldName:" + fieldName + " fieldValue：" + fieldValue);
            JSONObject data = new JSONObject();
            // The field name becomes the JSON key as given, e.g. fieldName "status" with value 2
            // sends {"status":2}; currentUser is not reloaded afterwards, unlike in updateUser.
            data.put(fieldName, fieldValue);

            Part[] parts = new Part[]{
                    new StringPart("token", token),
                    new StringPart("json", data.toString())
            };
            JSONObject retUpdateObj = dbAccessor.updateUser(userId, parts);
            if (retUpdateObj.getInt("returncode") == 200) {
                ret = true;
            } else {
                logger.error("updateaccountfield execute failed：" + retUpdateObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("updateaccountfield execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 为指定用户创建文件目录
     */
    public boolean createUserFile(String userId) {
        boolean ret = false;
        try {
            if (userId == null || userId.isEmpty()) {
                logger.error("getuser userId is null");
                return ret;
            }
            logger.info("createuserfile ===》userId:" + userId);
            // Same call register makes after adding a user, exposed so a file area can be created
            // separately.
            JSONObject retFileObj = dbAccessor.createUserFile(userId, token);
            if (retFileObj.getInt("returncode") == 200) {
                ret = true;
            } else {
                logger.error("createuserfile execute failed：" + retFileObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("createuserfile execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Sends a command-only message from "PipsUserManage" to "System" with empty title and content;
     * msgType becomes the command.
     */
    public void notifyMessageCenter(String msgType) {
        try {
            Message message = new Message();
            message.setSource("PipsUserManage");
            message.setTitle("");
            message.setContent("");
            message.setDestination("System");
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(0);
            message.setCommand(msgType);
            // The message is not kept in storage, and any sending error is only logged, so callers
            // get no signal of failure.
            message.setStorage(false);
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex) {
            logger.error("notify messagecenter throws exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Writes the status column directly through SQL; exceptions from executeSQL are not caught
     * here.
     */
    public boolean updateUserStatus(String userId, int status) {
        // escape the id before it goes into the SQL literal
        String safeUserId = userId == null ? null : userId.replace("\\", "\\\\").replace("'", "''");
        String sql = "update cydowuser set status=" + status + " where userid='" + safeUserId + "';";
        JSONObject executeSQL = sysDbService.executeSQL(sql);
        // The SQL service reports success as returncode 1, not 200 as the accessor does.
        if (executeSQL.optInt("returncode") == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteUser(String userId) {
        boolean ret = false;
        try {
            if (userId == null || userId.isEmpty()) {
                logger.error("deleteuser userid is null");
                return ret;
            }
            logger.info("deleteuser ===》userId:" + userId);

            // The server record is removed first and the user database dropped afterwards, so
            // false can mean the record is gone but the database drop failed.
            JSONObject retDelObj = dbAccessor.deleteUser(userId, token);
            if (retDelObj.getInt("returncode") == 200) {

                // delete user database
                ret = deleteUserDatabase(userId);
            } else {
                logger.error("deleteuser execute failed：" + retDelObj.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error("deleteuser execute throws exception");
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    public boolean deleteUserDatabase(String userId) {
        // the id becomes part of a database name, so only plain identifier characters are allowed
        if (userId == null || !userId.matches("[A-Za-z0-9_]+")) {
            logger.error("deleteUserDatabase error:invalid userId");
            return false;
        }
        SQLStorageService service = SQLStorageFactory.getService(DataBaseType.SYS);
        // The database name is "ci_user_" plus the id, e.g. ci_user_ab12; IF EXISTS lets a user
        // without a database still count as success.
        JSONObject executeSQL = service.executeSQL("DROP DATABASE IF EXISTS ci_user_" + userId);
        if (executeSQL.optInt("returncode") == 1) {
            return true;
        } else {
            logger.error("deleteUserDatabase error:" + executeSQL.optString("returnmsg"));
            return false;
        }
    }
}
