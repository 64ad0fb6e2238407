/*
 * Wraps a cloud account service and a local user store behind one object that holds the session
 * ticket and the current user. Most cloud methods call the cloud accessor and rewrite a 200
 * reply's returncode to 1. Any other reply goes to handleResponse, which replaces returncode and
 * returnmsg with values parsed from the reply's result body. The ticket is set by a successful
 * loginToCloud and cleared by a failed login or a successful logout. It is sent with the update,
 * get, query, password-change and mobile-binding calls, so those depend on a prior cloud login.
 * Exceptions are logged, not thrown, so methods that return JSON can return null.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CloudUserManager {

	private Logger logger = OriLog.getLogger(this.getClass());

	private CloudUserManageDbAccessor dbAccessor;
	private CloudUserManageCloudAccessor cloudAccessor;
	/**
	 * Ticket from the last successful cloud login; null before any login, after a failed login and
	 * after a successful logout.
	 */
	private String accessTicket;
	/**
	 * Set only through setCurrentUser; loginToLocal checks passwords against it.
	 */
	private DordeniaCloudUser currentUser;
	private CloudUserAutoSyncThread autoSyncThread;

	public CloudUserManager() {
		dbAccessor = new CloudUserManageDbAccessor();
		cloudAccessor = new CloudUserManageCloudAccessor();

		// The sync thread gets this manager but does not start until startAutoSyncToCloud is
		// called.
		autoSyncThread = new CloudUserAutoSyncThread(this);
	}

	public JSONObject sendSms(String mobile, String type, int period, int length) {
		JSONObject retObj = null;

		try {
			retObj = cloudAccessor.sendsms(mobile, type, period, length);

			// A reply whose returncode is not 200 is rewritten in place by handleResponse, while a
			// 200 becomes 1, so callers test for 1 rather than 200.
			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}

		} catch (Exception ex) {
			logger.error("sendsms execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		// Null when the accessor throws, or when it returns null, because optInt on null throws
		// and is caught above.
		return retObj;
	}

	public JSONObject register(DordeniaCloudUser user, String smscode) {
		JSONObject retObj = null;

		try {
			JSONObject json = new JSONObject();
			json.put("username", user.getUserName());
			json.put("password", user.getPassword());
			json.put("mobile", user.getMobile());
			json.put("smscode", smscode);
			json.put("fullname", user.getFullName());
			// These fields describe this machine; devicetype is sent as the constant "pc".
			json.put("devicetype", "pc");
			String osVersion = OsTool.getOsVersion();
			json.put("deviceos", osVersion);
			json.put("deviceid", DeviceUtils.getDeviceId());

			retObj = cloudAccessor.register(json.toString());

			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("register execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public JSONObject loginToCloud(String loginName, String password,
			boolean isUserId) {
		JSONObject retObj = null;

		try {
			retObj = cloudAccessor.login(loginName, password, isUserId);

			if (retObj.optInt("returncode") == 200) {
				// The ticket is read from the result field before returncode is overwritten, and
				// later calls that need a session send it.
				accessTicket = retObj.optString("result");
				retObj.put("returncode", 1);
			} else {
				// Clearing on failure means a failed re-login also drops a session that was valid
				// before.
				accessTicket = null;
				this.handleResponse(retObj);
			}
		} catch (Exception ex) {
			logger.error("logintocloud throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public JSONObject updateUserToCloud(JSONObject userInfo) {
		JSONObject retObj = null;

		try {
			// Before any successful cloud login, the ticket passed here is null.
			retObj = cloudAccessor.update(userInfo, accessTicket);

			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}

		} catch (Exception ex) {
			logger.error("updateusertocloud execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public boolean loginToLocal(String loginName, String password,
			boolean isUserId) {
		boolean ret = false;

		try {
			// Only the SHA-256 hash of the given password is compared with currentUser's stored
			// password, so setCurrentUser must be called first; without it the result is false.
			if (currentUser != null) {
				String enPass = DataStoreUtil
						.encryptStrBySHA256(password);

				if (enPass.equals(currentUser.getPassword())) {
					ret = true;
				} else {
					logger.info("logintolocal passwords are not equal");
				}
			} else {
				logger.error("logintolocal currentuser is null");
			}
		} catch (Exception ex) {
			ret = false;
			logger.error("logintolocal throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return ret;
	}

	public String getAccessTicket() {
		return accessTicket;
	}

	public DordeniaCloudUser getCurrentLogonUserFromCloud() {
		DordeniaCloudUser user = null;

		try {
			JSONObject retObj = cloudAccessor.get(accessTicket);

			if (retObj.optInt("returncode") == 200) {
				// Expects the result to already hold a DordeniaCloudUser. A failed cast is caught and
				// null is returned.
				user = (DordeniaCloudUser) retObj.opt("result");
			} else {
				// getInt, unlike optInt, throws when returncode is missing; the exception is
				// caught below and null is returned.
				logger.error("getcurrentlogonuser failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("getcurrentlogonuser execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return user;
	}

	public DordeniaCloudUser getUserFromCloud(String mobile) {
		DordeniaCloudUser user = null;

		try {
			JSONObject retObj = cloudAccessor.query(mobile, accessTicket, false);

			if (retObj.optInt("returncode") == 200) {
				user = (DordeniaCloudUser) retObj.opt("result");
			} else {
				logger.error("getuserfromcloud failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("getuserfromcloud execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return user;
	}

	/**
	 * The list starts empty and is returned unchanged when the reply is not 200 or the call
	 * throws.
	 */
	public List<DordeniaCloudUser> queryUsersFromCloud(String mobiles) {
		List<DordeniaCloudUser> users = new ArrayList<DordeniaCloudUser>();

		try {
			JSONObject retObj = cloudAccessor.query(mobiles, accessTicket, true);

			if (retObj.optInt("returncode") == 200) {
				JSONArray array = retObj.optJSONArray("result");
				users = array.getList();
			} else {
				logger.error("queryusersfromcloud failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryusersfromcloud execute throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return users;
	}

	public JSONObject logout() {
		JSONObject retObj = null;

		try {
			// A null or empty ticket short-circuits to a local reply with returncode -3, and no
			// cloud call is made.
			if (accessTicket != null && !accessTicket.isEmpty()) {
				retObj = cloudAccessor.logout(accessTicket);

				if (retObj.optInt("returncode") != 200) {
					this.handleResponse(retObj);
				} else {
					// The ticket is dropped only on success; a failed logout keeps it.
					accessTicket = null;
					retObj.put("returncode", 1);
				}
			} else {
				retObj = new JSONObject();
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "accessTicket is null,cann't do logout");
				logger.error("accessTicket is null,cann't do logout");
			}
		} catch (Exception ex) {
			logger.error("logout throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public JSONObject changePassword(String oldpass, String newpass) {
		JSONObject retObj = null;

		try {
			retObj = cloudAccessor.changepass(oldpass, newpass, accessTicket);
			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("changepassword throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public JSONObject resetPassword(String mobile, String password,
			String smsCode) {
		JSONObject retObj = null;

		try {
			retObj = cloudAccessor.resetpass(mobile, password, smsCode);
			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("resetpassword throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	public JSONObject changeBindMobile(String mobile, String password,
			String smsCode) {
		JSONObject retObj = null;

		try {
			retObj = cloudAccessor
					.bindmobile(mobile, password, smsCode, accessTicket);
			if (retObj.optInt("returncode") != 200) {
				this.handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("changebindmobile throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return retObj;
	}

	/**
	 * Parses the reply's result string as JSON and copies its status, or else its error, into
	 * returncode, and its message into returnmsg; an empty result leaves the reply untouched.
	 * Example: result {"error":"401","message":"bad"} gives returncode 401 and returnmsg bad,
	 * while a non-numeric error or an unparsable body gives 999.
	 */
	private void handleResponse(JSONObject retObj) throws JSONException {
		String body = retObj.optString("result");

		if (body.isEmpty()) {
			return;
		}

		try {
			logger.info("handle response : " + body);

			JSONObject bodyObj = new JSONObject(body);
			if (!bodyObj.isNull("status")) {
				retObj.put("returncode", bodyObj.optInt("status"));
			} else if (!bodyObj.isNull("error")) {
				retObj.put("returncode",
						Integer.parseInt(bodyObj.optString("error")));
			} else {
				retObj.put("returncode", 999);
			}

			if (!bodyObj.isNull("message")) {
				retObj.put("returnmsg", bodyObj.optString("message"));
			}

		} catch (Exception ex) {
			// Any parse failure sets 999 and leaves whatever returnmsg the reply already had.
			retObj.put("returncode", 999);
			logger.error(OriLog.logStack(ex));
		}
	}

	public boolean addUserToLocal(DordeniaCloudUser user) {
		boolean ret = true;

		try {
			// The store returns an id; a null or empty id counts as failure, and so does an
			// exception.
			String rid = dbAccessor.addDordeniaCloudUserToLocal(user);

			if (rid == null || rid.isEmpty()) {
				ret = false;
			}
		} catch (Exception ex) {
			ret = false;

			logger.error("addusertolocal throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return ret;
	}

	public DordeniaCloudUser getUserFromLocal() {
		// Unlike the other local methods, this one has no exception handling, so store errors
		// reach the caller.
		DordeniaCloudUser user = dbAccessor.getDordeniaCloudUserFromLocal();
		return user;
	}

	/**
	 * Synchronized on this manager, so concurrent local updates run one at a time; addUserToLocal
	 * is not synchronized.
	 */
	public synchronized boolean updateUserToLocal(DordeniaCloudUser user) {
		boolean ret = true;

		try {
			String rid = dbAccessor.updateDordeniaCloudUserToLocal(user);

			if (rid == null || rid.isEmpty()) {
				ret = false;
			}

		} catch (Exception ex) {
			ret = false;

			logger.error("updateusertolocal throws exception");
			logger.error(OriLog.logStack(ex));
		}

		return ret;
	}

	public DordeniaCloudUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(DordeniaCloudUser user) {
		this.currentUser = user;
	}

	/**
	 * Broadcasts msgType as the command of a message from this service to System, with empty title
	 * and content and storage off; send failures are only logged.
	 */
	public void notifyMessageCenter(String msgType) {
		try {
			final Message message = new Message();
			message.setSource("CloudUserManageService");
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

	public void startAutoSyncToCloud() {
		// Starts the thread built in the constructor.
		autoSyncThread.start();
	}

}
