/*
 * Client-side manager for user accounts held by a remote service. Each call goes through
 * dbAccessor and gets back a JSON reply, where a returncode of 200 means success. Failures are
 * logged and come back as null, an empty string or false rather than as exceptions. login stores
 * the session token that the other requests carry, and logout clears it, so login must come first.
 * login also sets the current user, and nameToIdMap lets login find the user's id from the name.
 * Successful profile and field updates are also copied into a local SQL table.
 */
package com.dordenia.framework.pips.user;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.pips.constants.PipsConstants;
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

public class PipsUserManager {

	private Logger                         logger        = OriLog.getLogger(getClass());
	/**
	 * Every remote request goes through this one accessor. Replies are read by their returncode,
	 * result and returnmsg keys.
	 */
	private PipsUserManageDbAccessor       dbAccessor    = new PipsUserManageDbAccessor();
	/**
	 * Session token from the last successful auth call. It stays null until login and is set to an
	 * empty string by logout. Every request except auth and userList sends it.
	 */
	private String                         token;
	/**
	 * Map from user name to user id, filled only by getAllUsers. Entries are never removed, and a
	 * repeated name overwrites the earlier id.
	 */
	private HashMap<String, String>        nameToIdMap   = new HashMap<String, String>();
	/**
	 * Set by a non-admin login, refreshed by updateUser when the ids match, and cleared by logout.
	 */
	private PipsUser                       currentUser;

	// 取得所有用户列表
	public List<PipsUser> getAllUsers() {
		// Returns null rather than an empty list on a non-200 code or any exception, so callers
		// can tell a failure apart from having no users.
		List<PipsUser> retList = new ArrayList<PipsUser>();
		try {
			JSONObject retGetObj = dbAccessor.userList();
			if (retGetObj.getInt("returncode") == 200) {
				JSONArray array = retGetObj.optJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					PipsUser user = changeJsonToDordeniaUser(obj);
					// Each listed user also refreshes the name-to-id map that login reads.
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
	 * Maps one server record with lower-case keys onto a PipsUser. If otherinfo fails to parse,
	 * the error is logged but the user is still returned, keeping the top-level fields and any
	 * extra fields set before the failure.
	 */
	private PipsUser changeJsonToDordeniaUser(JSONObject obj) {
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
		// The nested profile is stored as a JSON string. It is trimmed first so that blank text
		// skips parsing completely.
		String otherStr = obj.optString("otherinfo").trim();
		if (!otherStr.isEmpty()) {
			try {
				JSONObject otherObj = new JSONObject(otherStr);
				user.setActivetp(otherObj.optString("activetp"));
				user.setProvince(otherObj.optString("province"));
				user.setCity(otherObj.optString("city"));
				// opt returns the raw stored value. A stored array of numbers is turned back into
				// bytes. Anything else other than a byte array or null throws ClassCastException,
				// which the catch below logs.
				Object head = otherObj.opt("userhead");
				if (head instanceof JSONArray) {
					JSONArray headArr = (JSONArray) head;
					byte[] headBytes = new byte[headArr.length()];
					for (int i = 0; i < headBytes.length; i++) {
						// The cast keeps only the low 8 bits, so a stored 200 becomes -56 and 255
						// becomes -1.
						headBytes[i] = (byte) headArr.getInt(i);
					}
					head = headBytes;
				}
				user.setUserhead((byte[]) head);
				// The isNull guards keep the PipsUser defaults when a key is absent or holds JSON
				// null, instead of overwriting them with the opt getter's fallback.
				if (!otherObj.isNull("joinuserexpeprogram")) {
					user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
				}
				if (!otherObj.isNull("vcardcreated")) {
					user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
				}
				if (!otherObj.isNull("birthday")) {
					user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
				}
				if (!otherObj.isNull("calendartype")) {
					user.setCalendarType(otherObj.optString("calendartype"));
				}
				// Unlike the guarded fields above, gender is always set from whatever optString
				// returns.
				user.setGender(otherObj.optString("gender"));
			} catch (Exception ex) {
				logger.error("changejsontocydowuser otherstr can't changeto json");
				logger.error(OriLog.logStack(ex));
			}
		}
		return user;
	}

	// 注册
	public String register(String userName, String password) {
		// Returns the new user id on success. Any failure, including bad input, returns an empty
		// string.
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
			// The hash comes from the server's digest call, which needs the session token, so a
			// login must happen first.
			String newPass = encryptPassword(password);
			if (newPass == null || newPass.isEmpty()) {
				logger.error("register encryptpassword is null");
				return ret;
			}
			JSONObject data = new JSONObject();
			// The id is created here so that the same value can be used for the directory call and
			// for the rollback delete.
			String userId = DataStoreUtil.createGlobalID();
			data.put("userId", userId);
			data.put("userName", userName);
			data.put("userPass", newPass);
			data.put("status", PipsConstants.ACCOUNT_STATUS_NORMAL);
			data.put("userRole", PipsConstants.USER_ROLE_ORDINARY);
			data.put("regDate", DataStoreUtil.getStringFromDate(new Date()));
			Part[] parts = { new StringPart("token", token),
						new StringPart("json", data.toString()) };
			JSONObject retAddObj = dbAccessor.addUser(parts);
			if (retAddObj.getInt("returncode") == 200) {
				// Creating the account is a two-step process. If the user's directory cannot be
				// created, the new account is deleted so that no user exists without one.
				JSONObject retFileObj = dbAccessor.createUserFile(userId, token);
				if (retFileObj.getInt("returncode") == 200) {
					ret = userId;
				} else {
					logger.error("register execute failed：" + retFileObj.optString("returnmsg"));
					// The outcome of the delete is only logged. ret stays empty whatever the
					// outcome.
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

	// 加密密码
	public String encryptPassword(String password) {
		// Returns null when the input is empty, the server refuses, or the request throws.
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

	public PipsUser getUser(String userId) {
		PipsUser user = null;
		try {
			if (userId == null || userId.isEmpty()) {
				logger.error("getuser userId is null");
				return user;
			}
			logger.info("getuser ===》userId:" + userId);
			JSONObject retGetObj = dbAccessor.getUser(userId, token);
			if (retGetObj.getInt("returncode") == 200) {
				JSONArray array = retGetObj.optJSONArray("result");
				// Only the first record of the result array is used.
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

	// 更新用户信息
	public boolean updateUser(PipsUser userInfo) {
		boolean ret = false;
		try {
			if (userInfo == null) {
				logger.error("updateuserinfo userinfo is null");
				return ret;
			}
			// Only a null id is rejected. An empty id is passed through to the server.
			if (userInfo.getUserId() == null) {
				logger.error("updateuserinfo userid is null");
				return ret;
			}
			logger.info("updateuserinfo ===》userId:" + userInfo.getUserId());
			JSONObject data = new JSONObject();
			// Password, status, role and registration date are not included in the request, so
			// this call sends only profile data.
			data.put("userName", userInfo.getUserName());
			data.put("fullName", userInfo.getFullName());
			data.put("globalUID", userInfo.getGlobalUID());
			data.put("mailAdd", userInfo.getMailAdd());
			data.put("mobileNo", userInfo.getMobileNo());
			data.put("lastLoginDeviceId", userInfo.getLastLoginDeviceId());
			JSONObject otherInfo = new JSONObject();
			otherInfo.put("activetp", userInfo.getActivetp());
			otherInfo.put("province", userInfo.getProvince());
			otherInfo.put("city", userInfo.getCity());
			// The byte array is put into the JSON as is. When reading it back,
			// changeJsonToDordeniaUser also accepts an array of numbers.
			otherInfo.put("userhead", userInfo.getUserhead());
			otherInfo.put("joinuserexpeprogram", userInfo.getJoinUserExpeProgram());
			otherInfo.put("vcardcreated", userInfo.getvCardCreated());
			if (userInfo.getBirthday() != null) {
				otherInfo.put("birthday", DataStoreUtil.getStringFromDate(userInfo.getBirthday()));
			}
			if (userInfo.getCalendarType() != null) {
				otherInfo.put("calendartype", userInfo.getCalendarType());
			}
			otherInfo.put("gender", userInfo.getGender());
			// otherInfo is sent as a nested JSON string, the same form changeJsonToDordeniaUser
			// parses back. birthday and calendartype are left out when null, so the reader's
			// isNull checks skip them.
			data.put("otherInfo", otherInfo.toString());
			Part[] parts = { new StringPart("token", token),
						new StringPart("json", data.toString()) };
			JSONObject retUpdateObj = dbAccessor.updateUser(userInfo.getUserId(), parts);
			if (retUpdateObj.getInt("returncode") == 200) {
				ret = true;
				// The session user is reloaded from the server so that it reflects what was
				// stored. If the reload fails, the update still reports true.
				if (currentUser != null && currentUser.getUserId().equals(userInfo.getUserId())) {
					JSONObject retGetObj = dbAccessor.getUser(userInfo.getUserId(), token);
					if (retGetObj.getInt("returncode") == 200) {
						JSONArray array = retGetObj.optJSONArray("result");
						JSONObject userObj = array.getJSONObject(0);
						currentUser = changeJsonToDordeniaUser(userObj);
						ret = true;
					} else {
						logger.error("login token getuser failed：" + retGetObj.optString("returnmsg"));
					}
				}
				// Once the server accepts the update, the same data is copied into the local user
				// table. Single quotes in the id are doubled, so o'k becomes the condition
				// userid='o''k'.
				SQLStorageService.getInstance().update("user.cydowuser",data,"userid='"+String.valueOf(userInfo.getUserId()).replace("'", "''")+"'");
			} else {
				logger.error("updateuser execute failed：" + retUpdateObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("updateuserinfo execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 用户登录
	public boolean login(String userName, String password, boolean isAdmin) {
		// Admin and ordinary logins both keep the returned token. Only an ordinary login loads
		// currentUser.
		boolean ret = false;
		try {
			JSONObject retObj = dbAccessor.auth(userName, password);
			if (retObj.getInt("returncode") == 200) {
				// The token is set before the user lookup, so it stays in place even if the lookup
				// below fails and login returns false.
				token = retObj.optString("result");
				logger.info("login isadmin：" + isAdmin);
				if (!isAdmin) {
					if (token != null && !token.isEmpty()) {
						String userId = nameToIdMap.get(userName);
						// On a cache miss, the full user list is fetched to refill the map. If the
						// name is still missing after that, a null userId is passed on as is.
						if (!nameToIdMap.containsKey(userName)) {
							getAllUsers();
						}
						userId = nameToIdMap.get(userName);
						JSONObject retGetObj = dbAccessor.getUser(userId, token);
						if (retGetObj.getInt("returncode") == 200) {
							JSONArray array = retGetObj.optJSONArray("result");
							JSONObject userObj = array.getJSONObject(0);
							currentUser = changeJsonToDordeniaUser(userObj);
							ret = true;
						} else {
							logger.error("login token getuser failed：" + retGetObj.optString("returnmsg"));
						}
					} else {
						logger.error("login token is null");
					}
				} else {
					// An admin login leaves currentUser as it was.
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

	// 用户登出
	public boolean logout() {
		// On success the token becomes an empty string and currentUser becomes null. On failure
		// both stay as they were.
		boolean ret = false;
		try {
			if (token == null || token.isEmpty()) {
				logger.error("token is null,cann't do logout");
				return ret;
			}
			JSONObject retObj = dbAccessor.logout(token);
			if (retObj.getInt("returncode") == 200) {
				logger.info(retObj.optString("result"));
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

	// 取得当前用户
	public PipsUser getCurrentUser() {
		return currentUser;
	}

	// 更新指定字段
	public boolean updateAccountField(String userId, String fieldName, Object fieldValue) {
		// fieldName is used as the JSON key both for the server and for the local table update.
		// For example, ("status", 0) sends {"status":0}. userId is not checked.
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
			Part[] parts = { new StringPart("token", token),
						new StringPart("json", data.toString()) };
			JSONObject retUpdateObj = dbAccessor.updateUser(userId, parts);
			if (retUpdateObj.getInt("returncode") == 200) {
				ret = true;
				// This mirrors the change into the local table the same way updateUser does.
				// String.valueOf turns a null id into the text null.
				SQLStorageService.getInstance().update("user.cydowuser",data,"userid='"+String.valueOf(userId).replace("'", "''")+"'");
			} else {
				logger.error("updateaccountfield execute failed：" + retUpdateObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("updateaccountfield execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 创建用户专属目录
	public boolean createUserFile(String userId) {
		// Performs the same directory request that register makes, for an existing user id. It
		// returns false on empty input or a non-200 reply.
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

	// 通知消息中心
	public void notifyMessageCenter(String msgType) {
		// Sends a system-bound message whose command is msgType, with empty title and content and
		// storage turned off. Exceptions are logged and nothing is returned to the caller.
		try {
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
		} catch (Exception ex) {
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}

}
