/*
 * Prepares a local user session at startup and reports progress steps 2, 3 and 4 on the startup
 * dialog. It picks the first qualifying user from the user service and logs in as admin. It then
 * either registers a default account or makes sure the existing account has a known password and
 * logs in with it. It finally records the "isnewuser" system property and loads the current cloud
 * user from local JSON.
 */
package com.dordenia.framework.launch.user;

import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class UserHandler {
	private Logger logger = OriLog.getLogger(UserHandler.class);
	private PipsUserManageService pipsUserManageService = PipsUserManageService.getInstance();
	private CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
	private StartupDialog startupDialog;

	public UserHandler(StartupDialog startupDialog) {
		this.startupDialog = startupDialog;
	}

	/**
	 * Returns false if the user list is empty, if admin login, password update, logout, user login
	 * or the cloud lookup fails, or if an exception is thrown; otherwise returns true.
	 */
	public boolean handleUser() {
		boolean ret = false;
		try {
			List<PipsUser> users = pipsUserManageService.getAllUsers();
			startupDialog.setProgress(2);
			if (users == null || users.isEmpty()) {
				logger.error("pipsusers are null");
				return ret;
			} else {
				PipsUser user = null;
				for (int i = 0; i < users.size(); i++) {
					PipsUser userItem = users.get(i);
					logger.info("userinfo : " + i + " " + userItem.getUserName() + " " + userItem.getFullName() + " "
							+ userItem.getUserRole() + " " + userItem.getAcountStatus());
					// Only the first user with role 0 and account status 1 is kept; with roles
					// [1,0,0], all active, the entry at index 1 is chosen.
					if (userItem.getUserRole() == 0 && userItem.getAcountStatus() == 1) {
						if (user == null) {
							user = userItem;
						}
					}
				}
				// 管理员登录
				boolean loginRet = pipsUserManageService.adminLogin();
				startupDialog.setProgress(3);
				logger.info("admin login,ret：" + loginRet);
				if (!loginRet) {
					return ret;
				}
				String userName = "";
				// Here register starts its own thread and handleUser does not wait for it. user
				// stays null, so the logout and login block below is skipped and isnewuser is set
				// to true.
				if (user == null) {
					// 注册
					register();
				} else {
					if (user.getBirthday() == null) {
						// birthday为空时删除该用户，再重新注册
						boolean delRet = pipsUserManageService.deleteUser(user.getUserId());
						logger.info("delete user " + user.getUserId() + ",ret：" + delRet);
						// Clearing user sends the rest of the flow down the new-user branch, the
						// same as when no user qualified.
						user = null;
						register();
					} else {
						userName = user.getUserName();
						// The password is read from the record fetched by id, not from the list
						// entry.
						PipsUser completeUser = pipsUserManageService.getUser(user.getUserId());
						// Any stored value other than this fixed one triggers a reset to "123456",
						// the password the login below relies on.
						if (!completeUser.getUserPassword().equals("7c574dfaad1858aa77c6664a7b522621cba20603")) {
							boolean updRet = pipsUserManageService.updatePassword(user.getUserId(), "123456");
							logger.info("change password,ret：" + updRet);
							if (!updRet) {
								return ret;
							}
						}
					}
				}
				// 注销管理员
				if (user != null) {
					// The admin session is ended before logging in as the existing user.
					boolean logoutRet = pipsUserManageService.logout();
					logger.info("admin logout,ret：" + logoutRet);
					if (!logoutRet) {
						return ret;
					}
					// 用已有用户登录
					loginRet = pipsUserManageService.login(userName, "123456");
					logger.info("user login,ret：" + loginRet);
					if (!loginRet) {
						return ret;
					}
				}
				startupDialog.setProgress(4);
				// 设置当前用户
				if (user != null) {
					DordeniaSystem.getInstance().putProperty("isnewuser", false);
					JSONObject cloudUserObj = cloudUserManageService.getUserFromLocalWithJson();
					int retCode = cloudUserObj.optInt("returncode");
					// Only returncode 1 counts as success; any other code aborts with false.
					if (retCode != 1) {
						logger.error("get user failed : " + retCode + " " + cloudUserObj.optString("returnmsg"));
						return ret;
					}
					Object cloudUser = cloudUserObj.opt("result");
					// A null result is only logged and still leads to success.
					if (cloudUser != null) {
						cloudUserManageService.setCurrentUser((DordeniaCloudUser) cloudUser);
					} else {
						logger.info("local cloud user is null");
					}
				} else {
					// 新注册的默认用户
					DordeniaSystem.getInstance().putProperty("isnewuser", true);
				}
				ret = true;
			}
		} catch (Exception ex) {
			logger.error("handleuser meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	private void register() {
		// The thread runs these steps in order: register "default", log the admin out, then log in
		// as "default". Each result is only logged.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// 创建新用户
				String uid = pipsUserManageService.register("default", "123456");
				logger.info("create default usercreate default user,ret：" + uid);
				boolean logoutRet = pipsUserManageService.logout();
				logger.info("after register, admin logout,ret：" + logoutRet);
				// 登录
				boolean loginRet = pipsUserManageService.login("default", "123456");
				logger.info("after register, user login,ret：" + loginRet);
			}
		});
		thread.setName("PipsUserRegAndLoginThread");
		thread.start();
	}
}
