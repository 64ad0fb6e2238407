/*
 * Exposes one process-wide CloudUserManager through a lazily created singleton, mostly by
 * forwarding each call unchanged. A few methods add fixed arguments: SMS sends use period 1800 and
 * length 6. The login pairs choose mobile or user-id login with a flag. The two profile updates
 * build the one-field JSON body sent to the cloud.
 */
package com.dordenia.framework.user.service;

import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.CloudUserManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.util.List;

import org.apache.log4j.Logger;

public class CloudUserManageService {

	private Logger logger;

	/**
	 * Created on the first getInstance call, but the public constructor still allows further
	 * instances, each with its own manager, ticket and current user.
	 */
	private static CloudUserManageService inst = null;

	private CloudUserManager userManager;

	public CloudUserManageService() {
		logger = OriLog.getLogger(CloudUserManageService.class);

		userManager = new CloudUserManager();
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public synchronized static CloudUserManageService getInstance() {
		if (inst == null) {
			inst = new CloudUserManageService();
		}
		return inst;
	}

	public JSONObject sendSms(String mobile, String type) {
		JSONObject sendsms = userManager.sendSms(mobile, type, 1800, 6);
		return sendsms;
	}

	public JSONObject register(DordeniaCloudUser user, String smsCode) {
		return userManager.register(user, smsCode);
	}

	/**
	 * If put throws, an empty object is still sent to the cloud.
	 */
	public JSONObject updateFullNameToCloud(String fullName) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fullname", fullName);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return userManager.updateUserToCloud(obj);
	}

	public JSONObject updateUserHeadToCloud(byte[] userHead) {
		JSONObject obj = new JSONObject();
		try {
			// The image bytes are Base64 encoded into the avatar field; if this throws, an empty
			// object is sent instead.
			obj.put("avatar", new String(Base64.encode(userHead)));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return userManager.updateUserToCloud(obj);
	}

	public JSONObject changePassword(String oldPassword, String newPassword) {
		return userManager.changePassword(oldPassword, newPassword);
	}

	public JSONObject resetPassword(String mobile, String password,
			String smsCode) {
		return userManager.resetPassword(mobile, password, smsCode);
	}

	public JSONObject changeBindMobile(String mobile, String password,
			String smsCode) {
		return userManager.changeBindMobile(mobile, password, smsCode);
	}

	public DordeniaCloudUser getCurrentLogonUserFromCloud() {
		return userManager.getCurrentLogonUserFromCloud();
	}

	public DordeniaCloudUser getUserFromCloud(String mobile) {
		return userManager.getUserFromCloud(mobile);
	}

	public List<DordeniaCloudUser> queryUsersFromCloud(String mobiles) {
		return userManager.queryUsersFromCloud(mobiles);
	}

	public JSONObject loginByMobileToCloud(String mobile, String password) {
		// The flag false means the login name is a mobile number; loginByUserIDToCloud passes
		// true.
		JSONObject login = userManager.loginToCloud(mobile, password, false);
		return login;
	}

	public JSONObject loginByUserIDToCloud(String userId, String password) {
		JSONObject login = userManager.loginToCloud(userId, password, true);
		return login;
	}

	public String getAccessTicket() {
		// Null until a cloud login succeeds.
		return userManager.getAccessTicket();
	}

	public JSONObject logout() {
		JSONObject logout = userManager.logout();
		return logout;
	}

	public boolean loginByMobileToLocal(String mobile, String password) {
		// Checks only against the manager's current user, which must be set with setCurrentUser
		// beforehand.
		boolean ret = userManager.loginToLocal(mobile, password, false);
		return ret;
	}

	public boolean loginByUserIDToLocal(String userId, String password) {
		boolean ret = userManager.loginToLocal(userId, password, true);
		return ret;
	}

	public boolean addUserToLocal(DordeniaCloudUser user) {
		return userManager.addUserToLocal(user);
	}

	public boolean updateUserToLocal(DordeniaCloudUser user) {
		return userManager.updateUserToLocal(user);
	}

	public DordeniaCloudUser getUserFromLocal() {
		return userManager.getUserFromLocal();
	}

	public DordeniaCloudUser getCurrentUser() {
		return userManager.getCurrentUser();
	}

	public void setCurrentUser(DordeniaCloudUser user) {
		userManager.setCurrentUser(user);
	}

	public void notifyMessageCenter(String msgType) {
		userManager.notifyMessageCenter(msgType);
	}

	public void startAutoSyncToCloud() {
		// Starts the manager's sync thread, which was created when this service was constructed.
		userManager.startAutoSyncToCloud();
	}

}
