/*
 * Singleton that connects the application to a remote user service and to a local store. It covers
 * account operations (SMS codes, register, login, profile, password, bound mobile, logout,
 * unregister), guest registration, the user's device list, and client activity records and access
 * statistics. Each cloud call goes through cloudAccessor and returns a reply JSON whose
 * "returncode" 200 is rewritten to 1; any other code is replaced by handleResponse from the body
 * held in "result". A successful loginToCloud stores the access ticket that later calls send, and
 * a successful logout or unregister clears it. Device data is cached in memory, loaded from the
 * database once and replaced as a whole on each cloud refresh. Activity records are saved locally
 * as not uploaded, then syncClientActivityRecordToCloud uploads them and marks them.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.data.ClientActivityRecord;
import com.dordenia.framework.user.data.ClientInfo;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.user.view.UserDeviceRoleTypeFrame;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Instances come only from getInstance; callers share one set of login, guest, ticket and device
 * state.
 */
public class CloudUserManager {

	private Logger logger = OriLog.getLogger(getClass());

	// db accessor
	private CloudUserManageDbAccessor dbAccessor;

	// cloud accessor
	private CloudUserManageCloudAccessor cloudAccessor;

	// access ticket
	private String accessTicket;

	// current user
	private DordeniaCloudUser currentUser;

	/**
	 * Built in the constructor with a reference to this manager, but it runs only after
	 * startAutoSyncToCloud is called.
	 */
	private CloudUserAutoSyncThread autoSyncThread;

	/**
	 * Copy-on-write, so getDeviceCount and getMasterDevice can read without taking lock while a
	 * refresh replaces the contents.
	 */
	private CopyOnWriteArrayList<UserDevice> deviceListCache;

	/**
	 * Guards the clear-and-refill in refreshAllDevicesFromCloud and the snapshot in
	 * getDeviceRoleType, so the role check sees either the whole old list or the whole new one.
	 */
	private Object lock;

	/**
	 * Set only after the first database load finishes without an exception; if the load throws, it
	 * stays false and a later refresh loads again.
	 */
	private volatile boolean hasInitDeviceCache = false;

	private static CloudUserManager inst;

	/**
	 * Cleared when a non-null user is set, and used as the fallback identity in activity sync and
	 * statistics.
	 */
	private DordeniaGuest currentGuest;

	/**
	 * Filled lazily by getClientId from the stored ClientInfo; stays null while no such record
	 * exists.
	 */
	private String clientId;

	/**
	 * Synchronized, so two threads calling this at the same time cannot both see null and build
	 * two managers.
	 */
	public static synchronized CloudUserManager getInstance() {
		if (inst == null) {
			inst = new CloudUserManager();
		}
		return inst;
	}

	/**
	 * private constructor
	 */
	private CloudUserManager() {
		lock = new Object();
		deviceListCache = new CopyOnWriteArrayList<UserDevice>();
		dbAccessor = new CloudUserManageDbAccessor();
		cloudAccessor = new CloudUserManageCloudAccessor();
		autoSyncThread = new CloudUserAutoSyncThread(this);
	}

	/**
	 * Copies every device from the database into the cache, at most once per successful load.
	 * Exceptions are logged and swallowed, so a refresh continues with whatever the cache holds.
	 */
	private void initDeviceListCache() {
		try {
			if (!hasInitDeviceCache) {
				List<UserDevice> deviceList = dbAccessor.getAllDevices();
				for (int i = 0; i < deviceList.size(); i++) {
					deviceListCache.add(deviceList.get(i));
				}
				hasInitDeviceCache = true;
			}
		} catch (Exception ex) {
			logger.error("initdevicelistcache throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * send sms to a mobile
	 * 
	 * @param mobile
	 * @param type
	 * @param period
	 * @param length
	 * @return
	 */
	public JSONObject sendSms(String mobile, String type, int period, int length) {
		// Stays null, and null is returned, when the accessor throws.
		JSONObject retObj = null;
		try {
			retObj = cloudAccessor.sendsms(mobile, type, period, length);
			// Callers test for 1, not 200, as success. For example, a reply of 200 becomes 1,
			// while a reply of 400 with a result body of {"status":403} ends up as 403. A missing
			// returncode reads as 0 and also goes through handleResponse.
			if (retObj.optInt("returncode") != 200) {
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("sendsms execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * register dordenia MyCloud user account
	 * 
	 * @param user
	 * @param smscode
	 * @return
	 */
	public JSONObject register(DordeniaCloudUser user, String smscode) {
		JSONObject retObj = null;
		try {
			// The request is sent as a JSON string; the device type, OS version and device id
			// identify the machine that registers.
			JSONObject json = new JSONObject();
			json.put("username", user.getUserName());
			json.put("password", user.getPassword());
			json.put("mobile", user.getMobile());
			json.put("smscode", smscode);

			json.put("fullname", user.getFullName());
			json.put("devicetype", DeviceUtils.getDeviceType());
			json.put("deviceos", OsTool.getOsVersion());
			json.put("deviceid", DeviceUtils.getDeviceId());

			retObj = cloudAccessor.register(json.toString());

			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("register execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * login to dordenia MyCloud
	 * 
	 * @param loginName
	 * @param password
	 * @param isUserId
	 * @return
	 */
	public JSONObject loginToCloud(String loginName, String password,
			boolean isUserId) {
		JSONObject retObj = null;
		try {
			// isUserId is passed through unchanged and tells the accessor how to treat loginName.
			retObj = cloudAccessor.login(loginName, password, isUserId);
			if (retObj.optInt("returncode") == 200) {
				// The ticket is read from "result" of a successful reply; update, get,
				// changePassword, changeBindMobile, the device refresh, logout and unregister all
				// send it.
				this.accessTicket = retObj.optString("result");
				// handle return code
				retObj.put("returncode", 1);
			} else {
				// A failed login drops any earlier ticket, so later ticket-based calls do not
				// reuse an old session.
				accessTicket = null;
				// handle return code
				handleResponse(retObj);
			}
		} catch (Exception ex) {
			logger.error("logintocloud throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * update current user to mycloud
	 * 
	 * @param userInfo
	 * @return
	 */
	public JSONObject updateUserToCloud(JSONObject userInfo) {
		JSONObject retObj = null;
		try {
			// Sends whatever ticket is held, including null; unlike logout, there is no local
			// guard here.
			retObj = cloudAccessor.update(userInfo, this.accessTicket);
			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("updateusertocloud execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * login locally by checking the password against the current user
	 * 
	 * @param loginName
	 * @param password
	 * @param isUserId
	 * @return
	 */
	public boolean loginToLocal(String loginName, String password,
			boolean isUserId) {
		boolean ret = false;
		try {
			if (currentUser != null) {
				// The plain password is hashed with SHA-256 and compared with the stored value, so
				// currentUser's password field must hold that hash. Only currentUser is checked;
				// no cloud call is made.
				String enPass = DataStoreUtil.encryptStrBySHA256(password);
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

	/**
	 * get access ticket
	 * 
	 * @return
	 */
	public String getAccessTicket() {
		return this.accessTicket;
	}

	/**
	 * get current logon user from cloud
	 * 
	 * @return
	 */
	public DordeniaCloudUser getCurrentLogonUserFromCloud() {
		DordeniaCloudUser user = null;
		try {
			JSONObject retObj = cloudAccessor.get(this.accessTicket);
			if (retObj.optInt("returncode") == 200) {
				// "result" must already hold a DordeniaCloudUser object; null is returned on any
				// failure.
				user = (DordeniaCloudUser) retObj.opt("result");
			} else {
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

	/**
	 * do logout
	 * 
	 * @return
	 */
	public JSONObject logout() {
		JSONObject retObj = null;
		try {
			// With no ticket, the cloud is not contacted and a locally built reply with returncode
			// -3 is returned instead.
			if (this.accessTicket != null && !this.accessTicket.isEmpty()) {
				retObj = cloudAccessor.logout(this.accessTicket);
				if (retObj.optInt("returncode") != 200) {
					// handle return code
					handleResponse(retObj);
				} else {
					// The ticket is cleared only on success, so a failed logout can be retried
					// with the same ticket.
					accessTicket = null;
					// handle return code
					retObj.put("returncode", 1);
				}
			} else {
				retObj = new JSONObject();
				retObj.put("returncode", -3);
				retObj.put("returnmsg",
						"accessTicket is null,cann't do logout");
				logger.error("accessTicket is null,cann't do logout");
			}
		} catch (Exception ex) {
			logger.error("logout throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * unregister dordenia MyCloud user account
	 * 
	 * @return
	 */
	public JSONObject unregister(String mobile, String smscode) {
		JSONObject retObj = null;
		try {
			// Same ticket guard and -3 reply as logout; the mobile and SMS code are sent along
			// with the ticket.
			if (this.accessTicket != null && !this.accessTicket.isEmpty()) {
				retObj = cloudAccessor.unregister(this.accessTicket, mobile,
						smscode);
				if (retObj.optInt("returncode") != 200) {
					// handle return code
					handleResponse(retObj);
				} else {
					// A successful unregister also ends the session by dropping the ticket.
					accessTicket = null;
					// handle return code
					retObj.put("returncode", 1);
				}
			} else {
				retObj = new JSONObject();
				retObj.put("returncode", -3);
				retObj.put("returnmsg",
						"accessTicket is null,cann't do unregister");
				logger.error("accessTicket is null,cann't do unregister");
			}
		} catch (Exception ex) {
			logger.error("logout throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * query unregister user by mobile
	 * 
	 * @param mobile
	 * @return
	 */
	public List<DordeniaCloudUser> queryUnregisterUserByMobile(String mobile) {
		List<DordeniaCloudUser> users = null;
		try {
			JSONObject retObj = cloudAccessor.queryUnregisterUserByMobile(mobile);
			if (retObj.optInt("returncode") == 200) {
				// A result that is not a JSONArray, or is absent, fails here; the exception is
				// caught and null is returned.
				JSONArray ret = (JSONArray) retObj.opt("result");
				users = ret.getList();
			} else {
				logger.error("queryUnregisterUserByMobile failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryUnregisterUserByMobile execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return users;
	}

	/**
	 * query unregister user by cydowid
	 * 
	 * @param cydowid
	 * @return
	 */
	public List<DordeniaCloudUser> queryUnregisterUserByCydowid(String cydowid) {
		List<DordeniaCloudUser> users = null;
		try {
			JSONObject retObj = cloudAccessor.queryUnregisterUserByCydowid(cydowid);
			if (retObj.optInt("returncode") == 200) {
				// Same handling as the mobile query: null is returned on a non-200 code or when
				// "result" cannot be read as an array.
				JSONArray ret = (JSONArray) retObj.opt("result");
				users = ret.getList();
			} else {
				logger.error("queryUnregisterUserByCydowid failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryUnregisterUserByCydowid execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return users;
	}

	/**
	 * change password
	 * 
	 * @param oldpass
	 * @param newpass
	 * @return
	 */
	public JSONObject changePassword(String oldpass, String newpass) {
		JSONObject retObj = null;
		try {
			// The old and new passwords are sent as given; the accessor receives the current
			// ticket.
			retObj = cloudAccessor.changepass(oldpass, newpass,
					this.accessTicket);
			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("changepassword throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * reset password
	 * 
	 * @param mobile
	 * @param password
	 * @param smsCode
	 * @return
	 */
	public JSONObject resetPassword(String mobile, String password,
			String smsCode) {
		JSONObject retObj = null;
		try {
			// Needs no ticket: the mobile and SMS code are passed with the new password.
			retObj = cloudAccessor.resetpass(mobile, password, smsCode);
			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("resetpassword throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * change bind mobile for user
	 * 
	 * @param mobile
	 * @param password
	 * @param smsCode
	 * @return
	 */
	public JSONObject changeBindMobile(String mobile, String password,
			String smsCode) {
		JSONObject retObj = null;
		try {
			// Sends the held ticket together with the new mobile, the password and the SMS code.
			retObj = cloudAccessor.bindmobile(mobile, password, smsCode,
					accessTicket);
			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {
				// handle return code
				retObj.put("returncode", 1);
			}
		} catch (Exception ex) {
			logger.error("changebindmobile throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * Rewrites a failed reply in place from the JSON text in "result". "status" wins over "error",
	 * and "error" is parsed as an integer. For example, {"error":"12","message":"m"} gives
	 * returncode 12 and returnmsg "m". A non-numeric error, or text that does not parse as JSON,
	 * gives 999. A body with neither key also gives 999.
	 */
	private void handleResponse(JSONObject retObj) throws JSONException {
		String body = retObj.optString("result");
		// With an empty result, the original non-200 returncode is kept and no returnmsg is added.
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
			// Any returnmsg already set before the failure is left in place; only the code is
			// forced to 999.
			retObj.put("returncode", 999);
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * add current user to local
	 * 
	 * @param user
	 * @return
	 */
	public boolean addUserToLocal(DordeniaCloudUser user) {
		boolean ret = true;
		try {
			// Success is judged by the database returning a non-empty record id; null or "" counts
			// as failure.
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

	/**
	 * get user from local
	 * 
	 * @return
	 */
	public JSONObject getUserFromLocal() {
		return dbAccessor.getDordeniaCloudUserFromLocal();
	}

	/**
	 * update current user to local
	 * 
	 * @param user
	 * @return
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

	/**
	 * get current user
	 * 
	 * @return
	 */
	public DordeniaCloudUser getCurrentUser() {
		return this.currentUser;
	}

	/**
	 * set current user
	 * 
	 * @param user
	 */
	public void setCurrentUser(DordeniaCloudUser user) {
		// Setting a user drops the guest, while setting null keeps any current guest.
		this.currentUser = user;
		if (currentUser != null) {
			currentGuest = null;
		}
	}

	/**
	 * notify messagecenter
	 * 
	 * @param msgType
	 */
	public void notifyMessageCenter(String msgType) {
		try {
			// Sends a command-only message to "System": title and content are empty, policy types
			// are 0, and storage is off, so msgType is the only payload.
			Message message = new Message();
			message.setSource("CloudUserManage");
			message.setTitle("");
			message.setContent("");
			message.setDestination("System");
			message.setDataType(0);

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

	/**
	 * start thread to auto sync database to cloud
	 */
	public void startAutoSyncToCloud() {
		// Starts the thread built in the constructor; this method does not guard against being
		// called twice.
		autoSyncThread.start();
	}

	/**
	 * get all devices for current user
	 * 
	 * @return
	 */
	public List<UserDevice> refreshAllDevicesFromCloud() {
		// Returns the cloud list, or null on any failure. The database and cache are replaced only
		// when a list arrived, so a failed call keeps the previous devices.
		List<UserDevice> deviceList = null;
		try {
			// initialize device list
			initDeviceListCache();

			JSONObject retObj = cloudAccessor.getAllDevices(accessTicket);
			if (retObj.optInt("returncode") == 200) {
				JSONArray ret = (JSONArray) retObj.opt("result");
				deviceList = ret.getList();
			} else {
				logger.error("getalldevices failed : " + retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}

			// The database replace and the cache refill happen together under lock. A reader
			// snapshotting under the same lock cannot see the cache between clear and refill.
			synchronized (lock) {
				if (deviceList != null) {

					// add to db
					dbAccessor.replaceAllDevices(deviceList);

					// add to cache
					deviceListCache.clear();
					for (int i = 0; i < deviceList.size(); i++) {
						deviceListCache.add(deviceList.get(i));
					}
				}
			}
		} catch (Exception ex) {
			logger.error("getalldevices execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return deviceList;
	}

	public int getDeviceCount() {
		return deviceListCache.size();
	}

	/**
	 * get deviceroletype : 1 master, 2 slave, 3 none
	 * 
	 * @return
	 */
	public int getDeviceRoleType() {

		// Returns 3 when the cache is empty. It returns 1 when an entry matches this machine's id
		// with type "pc" and is master, and 2 otherwise, including when no entry matches. For
		// example, a list with only a master phone gives 2.
		String deviceId = DeviceUtils.getDeviceId();

		List<UserDevice> devices;
		synchronized (lock) {
			// The snapshot is copied under lock, so the loop below works on a fixed list while
			// refreshes go on.
			devices = new ArrayList<UserDevice>(deviceListCache);
		}
		int size = devices.size();

		if (size == 0) {
			return 3;
		}

		boolean find = false;
		UserDevice device = null;

		for (int i = 0; i < devices.size(); i++) {
			device = devices.get(i);
			if (deviceId.equals(device.getDeviceId())
					&& device.getDeviceType().equals("pc")) {
				find = true;
				break;
			}
		}

		if (find) {
			// device still holds the matching entry because the loop broke on it.
			return device.isMaster() ? 1
					: 2;
		} else {
			return 2;
		}
	}

	/**
	 * get master device for a user
	 * 
	 * @return
	 */
	public UserDevice getMasterDevice() {

		// Returns the first master entry in cache order, or null when the cache is empty or has
		// none. It reads the cache directly without lock.
		int size = deviceListCache.size();

		if (size == 0) {
			return null;
		}

		boolean find = false;
		UserDevice device = null;

		for (int i = 0; i < deviceListCache.size(); i++) {
			device = deviceListCache.get(i);
			if (device.isMaster()) {
				find = true;
				break;
			}
		}

		if (find) {
			return device;
		} else {
			return null;
		}
	}

	/**
	 * decide whether to show UserDeviceRoleFrame
	 * 
	 * @return
	 */
	public boolean needShowUserDeviceRole() {
		// not login
		if (currentUser == null) {
			return false;
		}

		// if user has no device, no need to ask for current
		// computer's role
		if (getDeviceRoleType() == 3) {
			return false;
		}

		// The frame is offered at most once per stored config: any value under this key suppresses
		// it, and showUserDeviceRoleFrame writes the key.
		ParamConfig config = ParamConfigService.getInstance().getParamConfig(
				"HasShownUserDeviceRole");

		if (config == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * show UserDeviceRoleFrame
	 * 
	 * @param justEnter
	 * @param lockFrame
	 */
	public void showUserDeviceRoleFrame(final boolean justEnter,
			final OBaseFrame lockFrame) {

		// The flag is written before the frame is scheduled, so needShowUserDeviceRole returns
		// false at once, even before the frame opens.
		ParamConfigService.getInstance().addParamConfigValue(
				"HasShownUserDeviceRole", "true");

		// The frame is built and opened on the Swing event thread; the parameters are final so the
		// anonymous Runnable can read them.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				UserDeviceRoleTypeFrame frame = new UserDeviceRoleTypeFrame(
						justEnter);
				frame.open();
				if (lockFrame != null) {
					// lockFrame is optional; with null the role frame opens without locking any
					// other frame.
					frame.lockFrame(lockFrame);
				}
			}
		});
	}

	/**
	 * create a new cydowguest in db
	 * 
	 * @param guest
	 * @return
	 */
	public String createGuest(DordeniaGuest guest) {
		String rid = null;
		try {
			// Passes true, as createClientActivityRecord does for a new record, while
			// updateClientActivityRecord passes false.
			rid = dbAccessor.addOrUpdateDordeniaGuest(guest, true);
		} catch (Exception ex) {
			logger.error("addcydowguest throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	/**
	 * register a new guest
	 * 
	 * @param guestName
	 * @param mobile
	 * @param email
	 * @param avatar
	 * @return
	 */
	public String registerGuest(String guestName, String mobile, String email,
			byte[] avatar) {
		String rid = null;
		try {
			JSONObject json = new JSONObject();
			json.put("guestname", guestName);
			json.put("mobile", mobile);
			json.put("email", email);

			if (avatar != null) {
				// The avatar bytes are sent Base64 encoded; with a null avatar the key is left out
				// entirely.
				json.put("avatar", new String(Base64.encode(avatar)));
			}
			json.put("deviceid", DeviceUtils.getDeviceId());
			JSONObject retObj = cloudAccessor.registerGuest(json.toString());
			if (retObj.optInt("returncode") != 200) {
				// handle return code
				handleResponse(retObj);
			} else {

				// On success the guest is built from the inputs plus the cloud's guestid and
				// registertime. registertime must already be a Date, otherwise the cast throws and
				// null is returned.
				JSONObject regObj = retObj.getJSONObject("result");
				DordeniaGuest guest = new DordeniaGuest();
				guest.setGuestName(guestName);
				guest.setMobile(mobile);
				guest.setEmail(email);
				guest.setAvatar(avatar);
				guest.setCreateTime(new Date());
				guest.setGuestId(regObj.getString("guestid"));
				guest.setRegisterTime((Date) regObj.get("registertime"));

				rid = createGuest(guest);

				// currentGuest changes only when the local save returns an id, so a failed save
				// keeps the previous guest.
				if (rid != null && !rid.isEmpty()) {
					guest.setId(rid);
					currentGuest = guest;
				}
			}
		} catch (Exception ex) {
			logger.error("registerguest execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	public JSONObject getGuestFromLocal() {
		return dbAccessor.getDordeniaGuestFromLocal();
	}

	public DordeniaGuest getCurrentGuest() {
		return currentGuest;
	}

	public void setCurrentGuest(DordeniaGuest guest) {
		this.currentGuest = guest;
	}

	/**
	 * Allows a single ClientInfo record: returns null and logs when one exists; otherwise it
	 * stores a new record with a fresh global id and returns the database id.
	 */
	public String createClientInfo() {
		String rid = null;
		try {
			// before create new client info, check if it exists
			JSONObject ret = dbAccessor.getClientInfo();
			Object obj = ret.opt("result");
			if (obj != null) {
				ClientInfo clientInfo = (ClientInfo) obj;
				logger.error("createclientinfo failed : client exists "
						+ clientInfo.getId());
				return null;
			}

			ClientInfo clientInfo = new ClientInfo();
			clientInfo.setId(DataStoreUtil.createGlobalID());
			clientInfo.setCreateTime(new Date());
			rid = dbAccessor.addClientInfo(clientInfo);
		} catch (Exception ex) {
			logger.error("createclientinfo throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	public String createClientActivityRecord(ClientActivityRecord record) {
		String rid = null;
		try {
			// Overwrites the device, OS and version fields with this machine's values and leaves
			// the model blank. The record starts as not uploaded, so the next sync picks it up.
			record.setDeviceId(DeviceUtils.getDeviceId());
			record.setDeviceType(DeviceUtils.getDeviceType());
			record.setDeviceModel("");
			record.setDeviceName(DeviceUtils.getDeviceName());
			record.setOsType(OsTool.getOsType());
			record.setOsModel(OsTool.getOsVersion());
			record.setVersion(VersionManageService.getInstance().getVersion());
			record.setUploaded(false);
			rid = dbAccessor.addOrUpdateClientActivityRecord(record, true);
		} catch (Exception ex) {
			logger.error("createclientactivityrecord throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}

	public void updateClientActivityRecord(ClientActivityRecord record) {
		try {
			dbAccessor.addOrUpdateClientActivityRecord(record, false);

		} catch (Exception ex) {
			logger.error("updateclientactivityrecord throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}

	public List<ClientActivityRecord> getUnUploadedActivityRecord() {
		return dbAccessor.getUnUploadedActivityRecord();
	}

	/**
	 * Returns true only for a 200 reply. The event time is sent as epoch milliseconds, so a record
	 * without an event time fails here and returns false.
	 */
	public boolean uploadClientActivityRecord(ClientActivityRecord record) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("clientid", record.getClientId());
			json.put("userid", record.getUserId());
			json.put("guestid", record.getGuestId());
			json.put("deviceid", record.getDeviceId());
			json.put("devicetype", record.getDeviceType());
			json.put("devicemodel", record.getDeviceModel());
			json.put("devicename", record.getDeviceName());
			json.put("ostype", record.getOsType());
			json.put("osmodel", record.getOsModel());
			json.put("version", record.getVersion());
			json.put("eventtype", record.getEventType());
			json.put("eventtime", record.getEventTime().getTime());
			json.put("eventdata", record.getEventData());

			JSONObject retObj = cloudAccessor
					.uploadClientActivityRecord(json.toString());
			if (retObj.optInt("returncode") == 200) {
				ret = true;
			}
		} catch (Exception ex) {
			logger.error("uploadclientactivityrecord execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public String getClientId() {
		// The result is cached only once a record is found; while none exists, each call queries
		// the database again.
		if (clientId == null) {
			JSONObject ret = dbAccessor.getClientInfo();
			Object obj = ret.opt("result");
			if (obj != null) {
				ClientInfo clientInfo = (ClientInfo) obj;
				clientId = clientInfo.getId();
			}
		}
		return clientId;
	}

	/**
	 * Uploads each record not yet uploaded. A record lacking both ids first gets the current
	 * user's id, otherwise the current guest's non-empty id, and is skipped when neither exists.
	 * Only records uploaded successfully are marked and saved, so failures are retried on the next
	 * run.
	 */
	public void syncClientActivityRecordToCloud() {

		List<ClientActivityRecord> list = getUnUploadedActivityRecord();

		for (int i = 0; i < list.size(); i++) {

			ClientActivityRecord record = list.get(i);

			// if neither userId nor guestId in record
			if ((record.getUserId() == null || record.getUserId().isEmpty())
					&& (record.getGuestId() == null || record.getGuestId()
							.isEmpty())) {

				// add current userId to record if exist UserId
				if (currentUser == null) {
					// add current guestId to record if exist GuestId
					if (currentGuest != null) {
						if (currentGuest.getGuestId() == null
								|| currentGuest.getGuestId().isEmpty()) {
							// no GuestId, handle next record
							continue;
						} else {
							record.setGuestId(currentGuest.getGuestId());
						}
					} else {
						// no UserId, handle next record
						continue;
					}
				} else {
					// The filled-in user id is written to the database only together with the
					// uploaded flag, after a successful upload.
					record.setUserId(currentUser.getUserId());
				}
			}

			boolean ret = uploadClientActivityRecord(record);

			if (ret) {
				record.setUploaded(true);
				updateClientActivityRecord(record);
			}
		}

	}

	/**
	 * statistical access for client
	 */
	public void statisticsAccess() {
		try {

			// Needs an identity: with neither a user nor a guest, nothing is sent.
			if (currentUser == null && currentGuest == null) {
				return;
			}

			JSONObject json = new JSONObject();
			json.put("clientid", getClientId());
			// A logged-in user takes precedence, so a guest id is sent only when no user is set.
			if (currentUser != null) {
				json.put("userid", currentUser.getUserId());
			} else {
				json.put("guestid", currentGuest.getGuestId());
			}

			json.put("deviceid", DeviceUtils.getDeviceId());
			json.put("devicetype", DeviceUtils.getDeviceType());
			json.put("devicemodel", DeviceUtils.getDeviceModel());
			json.put("devicename", DeviceUtils.getDeviceName());
			json.put("ostype", OsTool.getOsType());
			json.put("osmodel", OsTool.getOsVersion());
			json.put("version", VersionManageService.getInstance().getVersion());
			json.put("channel", "Dordenia");

			JSONObject retObj = cloudAccessor.statisticsAccess(json.toString());
			// A failure is only logged, with the whole reply; nothing is retried or stored for
			// later.
			if (retObj.optInt("returncode") != 200) {
				logger.error("statisticsaccess failed : " + retObj.toString());
			}
		} catch (Exception ex) {
			logger.error("statisticsaccess execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
}
