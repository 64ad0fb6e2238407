/*
 * Manages accounts on a user service that answers with `returncode` 200 on success, using a
 * session token obtained by `login`. Requests other than `auth` and `userList` send `token`, so
 * `login` must succeed first. `getAllUsers` fills `nameToIdMap`, which non-admin `login` uses to
 * turn a user name into the id needed to fetch the profile into `currentUser`. Service replies are
 * turned into `DordeniaUser` by `changeJsonToDordeniaUser`, which also unpacks the nested
 * `otherinfo` JSON that `updateUser` packs. Methods catch their own exceptions and report failure
 * as "", null or false.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.db.UserManageDbAccessor;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class UserManager {
	private Logger logger = OriLog.getLogger(this.getClass());
	private UserManageDbAccessor dbAccessor = new UserManageDbAccessor();

	private String token;
	// key=userName; value=userId;
	private HashMap<String, String> nameToIdMap = new HashMap<String, String>();

	private DordeniaUser currentUser;

	/**
	 * Returns an empty list on failure. Each user it fetches also refreshes that name's entry in
	 * `nameToIdMap`.
	 */
	public List<DordeniaUser> getAllUsers() {
		List<DordeniaUser> retList = new ArrayList<DordeniaUser>();
		try {
			JSONObject retGetObj = dbAccessor.userList();
			if (retGetObj.getInt("returncode") == 200) {
				JSONArray array = retGetObj.optJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					DordeniaUser user = changeJsonToDordeniaUser(obj);
					nameToIdMap.put(user.getUserName(), user.getUserId());
					retList.add(user);
				}
			} else {
				logger.error("getallusers execute failed：" + retGetObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("getallusers execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * The top-level fields come straight from the service keys. `otherinfo` is a JSON string, and
	 * if it does not parse, the error is logged and the top-level fields are still returned.
	 */
	private DordeniaUser changeJsonToDordeniaUser(JSONObject obj) {
		DordeniaUser user = new DordeniaUser();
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
		String otherStr = obj.optString("otherinfo").trim();
		if (!otherStr.isEmpty()) {
			try {
				JSONObject otherObj = new JSONObject(otherStr);
				user.setHint(otherObj.optString("hint"));
				user.setHintanswer(otherObj.optString("hintanswer"));
				user.setActivetp(otherObj.optString("activetp"));
				user.setProvince(otherObj.optString("province"));
				user.setCity(otherObj.optString("city"));
				user.setUserhead(toUserheadBytes(otherObj.opt("userhead")));
				// These three are set only when the key is present and non-null, so the object's
				// own defaults stay otherwise.
				if (!otherObj.isNull("joinuserexpeprogram"))
					user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
				if (!otherObj.isNull("vcardcreated"))
					user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
				if (!otherObj.isNull("birthday"))
					user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
				user.setGender(otherObj.optString("gender"));
			} catch (Exception ex) {
				logger.error("changejsontocydowuser otherstr can't changeto json");
				logger.error(OriLog.logStack(ex));
			}
		}
		return user;
	}

	/**
	 * Passes a `byte[]` through unchanged and turns a JSON array of ints into bytes by narrowing
	 * each one, so 255 becomes -1. Any other value, null included, yields null.
	 */
	private byte[] toUserheadBytes(Object value) {
		if (value instanceof byte[])
			return (byte[]) value;
		if (!(value instanceof JSONArray))
			return null;
		JSONArray arr = (JSONArray) value;
		byte[] bytes = new byte[arr.length()];
		for (int i = 0; i < arr.length(); i++)
			bytes[i] = (byte) arr.optInt(i);
		return bytes;
	}

	
	/**
	 * Returns the new user id only if both the account and its user file were created, otherwise
	 * "".
	 */
	public String register(String userName, String password) {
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
			// The password is hashed by the service's `digest` call, and only that result is
			// stored.
			String newPass = encryptPassword(password);
			if (newPass == null || newPass.isEmpty()) {
				logger.error("register encryptpassword is null");
				return ret;
			}
			JSONObject data = new JSONObject();
			// The id is generated on the client before the add, so the same id can be used for the
			// file and for the rollback.
			String userId = DataStoreUtil.createGlobalID();
			data.put("userId", userId);
			data.put("userName", userName);
			data.put("userPass", newPass);
			data.put("status", 1);
			data.put("userRole", 0);
			data.put("regDate", DataStoreUtil.getStringFromDate(new Date()));
			Part[] parts = new Part[] { new StringPart("token", token), new StringPart("json", data.toString()) };
			JSONObject retAddObj = dbAccessor.addUser(parts);
			if (retAddObj.getInt("returncode") == 200) {
				JSONObject retFileObj = dbAccessor.createUserFile(userId, token);
				if (retFileObj.getInt("returncode") == 200) {
					ret = userId;
				} else {
					logger.error("register execute failed：" + retFileObj.optString("returnmsg"));
					// Removes the account just added, so a user is not left without a file. The
					// delete result is only logged.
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
	 * Returns null on empty input, on a non-200 reply or on an exception, and `register` treats
	 * null and "" alike.
	 */
	public String encryptPassword(String password) {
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

	
	public String getToken() {
		return token;
	}

	
	public DordeniaUser getUser(String userId) {
		DordeniaUser user = null;
		try {
			if (userId == null || userId.isEmpty()) {
				logger.error("getuser userId is null");
				return user;
			}
			logger.info("getuser ===》userId:" + userId);
			JSONObject retGetObj = dbAccessor.getUser(userId, token);
			if (retGetObj.getInt("returncode") == 200) {
				JSONArray array = retGetObj.optJSONArray("result");
				JSONObject userObj = array.getJSONObject(0);
				user = changeJsonToDordeniaUser(userObj);
				// The stored hash is blanked before the user is handed out.
				user.setUserPassword("");
			} else {
				logger.error("getuser getuser failed：" + retGetObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("getuser execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return user;
	}

	
	public boolean updateUser(DordeniaUser userInfo) {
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
			JSONObject data = new JSONObject();
			// Only these profile fields and `otherInfo` are sent. Name, password, status and role
			// are changed through `updateAccountField`.
			data.put("fullName", userInfo.getFullName());
			data.put("globalUID", userInfo.getGlobalUID());
			data.put("mailAdd", userInfo.getMailAdd());
			data.put("mobileNo", userInfo.getMobileNo());
			JSONObject otherInfo = new JSONObject();
			otherInfo.put("hint", userInfo.getHint());
			otherInfo.put("hintanswer", userInfo.getHintanswer());
			otherInfo.put("activetp", userInfo.getActivetp());
			otherInfo.put("province", userInfo.getProvince());
			otherInfo.put("city", userInfo.getCity());
			otherInfo.put("userhead", userInfo.getUserhead());
			otherInfo.put("joinuserexpeprogram", userInfo.getJoinUserExpeProgram());
			otherInfo.put("vcardcreated", userInfo.getvCardCreated());
			if (userInfo.getBirthday() != null)
				otherInfo.put("birthday", DataStoreUtil.getStringFromDate(userInfo.getBirthday()));
			otherInfo.put("gender", userInfo.getGender());
			// The extra fields go as one JSON string, which `changeJsonToDordeniaUser` parses back
			// from `otherinfo`.
			data.put("otherInfo", otherInfo.toString());
			Part[] parts = new Part[] { new StringPart("token", token), new StringPart("json", data.toString()) };
			JSONObject retUpdateObj = dbAccessor.updateUser(userInfo.getUserId(), parts);
			if (retUpdateObj.getInt("returncode") == 200) {
				ret = true;
				// When the logged-in user was edited, `currentUser` is reloaded from the service.
				// The password held in memory is copied over, because the reload fills it from
				// `userpass`.
				if (currentUser != null && currentUser.getUserId().equals(userInfo.getUserId())) {
					JSONObject retGetObj = dbAccessor.getUser(userInfo.getUserId(), token);
					if (retGetObj.getInt("returncode") == 200) {
						String password = currentUser.getUserPassword();
						JSONArray array = retGetObj.optJSONArray("result");
						JSONObject userObj = array.getJSONObject(0);
						currentUser = changeJsonToDordeniaUser(userObj);
						currentUser.setUserPassword(password);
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
	 * Both paths need a non-empty token from `auth`. The admin path stops there, while a user
	 * login also loads `currentUser`.
	 */
	public boolean login(String userName, String password, boolean isAdmin) {
		boolean ret = false;
		try {
			JSONObject retObj = dbAccessor.auth(userName, password);
			if (retObj.getInt("returncode") == 200) {
				token = retObj.optString("result");
				logger.info("login isadmin：" + isAdmin);
				if (!isAdmin) {
					if (token != null && !token.isEmpty()) {
						String userId = nameToIdMap.get(userName);
						// On a cache miss the full user list is fetched once to fill
						// `nameToIdMap`. If the name is still missing, `userId` stays null for the
						// `getUser` call.
						if (!nameToIdMap.containsKey(userName)) {
							this.getAllUsers();
						}
						userId = nameToIdMap.get(userName);
						JSONObject retGetObj = dbAccessor.getUser(userId, token);
						if (retGetObj.getInt("returncode") == 200) {
							JSONArray array = retGetObj.optJSONArray("result");
							JSONObject userObj = array.getJSONObject(0);
							currentUser = changeJsonToDordeniaUser(userObj);
							// Keeps the password passed in, not the value from the reply, so
							// `updateUser` can carry it over later.
							currentUser.setUserPassword(password);
							ret = true;
						} else {
							logger.error("login token getuser failed：" + retGetObj.optString("returnmsg"));
						}
					} else {
						logger.error("login token is null");
					}
				} else {
					ret = token != null && !token.isEmpty();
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
	 * logout
	 */
	public boolean logout() {
		boolean ret = false;
		try {
			if (token != null && !token.isEmpty()) {
				JSONObject retObj = dbAccessor.logout(token);
				if (retObj.getInt("returncode") == 200) {
					logger.info(retObj.optString("result"));
					token = "";
					currentUser = null;
					ret = true;
				} else {
					logger.error(retObj.optString("returnmsg"));
				}
			} else {
				logger.error("token is null,cann't do logout");
			}
		} catch (Exception ex) {
			logger.error("logout throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public DordeniaUser getCurrentUser() {
		return currentUser;
	}

	
	/**
	 * Sends a one-field JSON update under the given key, for example `{"status":0}`. Empty names
	 * and null values are rejected before any call, but `userId` is not checked.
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
			data.put(fieldName, fieldValue);
			Part[] parts = new Part[] { new StringPart("token", token), new StringPart("json", data.toString()) };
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
	 * Creates the user's file on its own, the same call that `register` makes after adding an
	 * account.
	 */
	public boolean createUserFile(String userId) {
		boolean ret = false;
		try {
			if (userId == null || userId.isEmpty()) {
				logger.error("getuser userId is null");
				return ret;
			}
			logger.info("createuserfile ===》userId:" + userId);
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
}
