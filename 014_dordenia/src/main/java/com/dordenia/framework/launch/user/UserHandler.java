/*
 * Runs the startup login sequence. It reads all local users, picks a registered one, logs in as
 * admin, and then takes one of three paths: register a default account on a background thread,
 * finish or redo an interrupted registration, or reset the password and log in as the found user.
 * On the found-user path it finally loads the local cloud user, and on every successful path it
 * records "isnewuser" in DordeniaSystem. It reports progress steps 2, 3 and 4 to the StartupDialog
 * along the way. It returns true only when one of these paths completes, and any exception yields
 * false.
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

	/**
	 * All login, logout, registration and user lookups go through this one service instance. The
	 * admin login, logout and user login steps below depend on being called in that order.
	 */
	private PipsUserManageService pipsUserManageService;

	private CloudUserManageService cloudUserManageService;

	/**
	 * Receives progress steps 2 after the user list is read, 3 after admin login, and 4 once a
	 * user session is ready.
	 */
	private StartupDialog startupDialog;

	public UserHandler(StartupDialog startupDialog) {
		pipsUserManageService = PipsUserManageService.getInstance();
		cloudUserManageService = CloudUserManageService.getInstance();
		this.startupDialog = startupDialog;
	}

	/**
	 * Returns false for no users, a failed admin login, a failed password reset, a failed logout
	 * or login, or a cloud lookup whose returncode is not 1. ret becomes true only just before a
	 * successful return, so an exception always leaves it false.
	 */
	public boolean handleUser() {
		boolean ret = false;
		try {
			List<PipsUser> users = pipsUserManageService.getAllUsers();
			startupDialog.setProgress(2);
			// An empty or null list stops here before any login, with the progress already at 2.
			if (users == null || users.isEmpty()) {
				logger.error("pipsusers are null");
				return ret;
			} else {
				// 查找已注册的用户
				PipsUser user = null;
				// Every user is logged, but only the first match is kept. For example, with [role
				// 1, role 0/status 1 A, role 0/status 1 B], A is chosen.
				for (int i = 0; i < users.size(); i++) {
					PipsUser userItem = users.get(i);
					logger.info("userinfo : " + i + " " + userItem.getUserName()
							+ " " + userItem.getFullName() + " "
							+ userItem.getUserRole() + " "
							+ userItem.getAcountStatus());

					// 只取第一个角色为0并且状态为1的用户
					if (userItem.getUserRole() == 0
							&& userItem.getAcountStatus() == 1
							&& user == null) {
						user = userItem;
					}
				}

				// Admin login comes before every check, delete, password update and registration
				// below. If it fails, the method stops with false.
				boolean loginRet = pipsUserManageService.adminLogin();
				startupDialog.setProgress(3);
				logger.info("admin login,ret：" + loginRet);
				if (!loginRet) {
					return ret;
				} else {
					// 如果没有找到已注册的用户，则注册一个
					String userName = ""; // 这个username将用来记录，登录的用户名
					// register() only starts a thread and returns at once. handleUser then
					// continues with user still null, skips the logout/login block and reports
					// success with isnewuser true before the registration has finished.
					if (user == null) {
						// 注册用户，规则“default”/“123456”,注册过程在新的线程中处理
						register();
					} else {
						// 检测是否注册完成，如果注册完成，则满足登录条件，否则，需要将注册过程继续执行完成
						boolean userRegRet = pipsUserManageService
								.checkUserCompleteRegister(user.getUserId());
						if (!userRegRet) {
							logger.info("last register not complete,continue register process, userid:"
									+ user.getUserId());
							// 先从admin登出，再使用default登录，操作成功，说明这是注册成功的，只是用户状态标志位没有刷新
							// 如果操作失败，则删除之前的用户，重新进行注册
							boolean logoutRet = pipsUserManageService.logout();
							logger.info("continue register, admin logout,ret："
									+ logoutRet);

							loginRet = pipsUserManageService.login("default",
									"123456");
							logger.info("continue register, user login,ret："
									+ loginRet);
							// This path returns early and skips the cloud-user loading below.
							if (loginRet) { // 此时可以看做注册成功
								startupDialog.setProgress(4);
								// 用户刚刚新注册完，则这时要让arbor知道这个情况
								DordeniaSystem.getInstance().putProperty(
										"isnewuser", true);
								ret = true;
								return ret;
							} else {
								// After the logout above, admin login is redone before the
								// half-registered user is deleted.
								loginRet = pipsUserManageService.adminLogin();
								logger.info("continue register,admin login,ret："
										+ loginRet);
								boolean delRet = pipsUserManageService
										.deleteUser(user.getUserId()); // 删除注册失败的用户
								logger.info("continue register,delete user "
										+ user.getUserId() + ",ret：" + delRet);
								// Clearing user sends the code below down the new-user path: no
								// logout or login here, and isnewuser is set to true.
								user = null;
								register();
							}
						} else { // 注册已完成，确认用户密码为默认密码
							// userName is set only in this branch, and it is the only branch that
							// reaches the user login below with user non-null.
							userName = user.getUserName();
							PipsUser completeUser = pipsUserManageService
									.getUser(user.getUserId());
							// The stored password is compared with a fixed hash string. Any other
							// value triggers a reset, so that the later login with the fixed
							// password can succeed.
							if (completeUser.getUserPassword().equals(
									"7c4a8d09ca3762af61e59520943dc26494f8941b")) {
								// 已是默认密码的哈希值，无需修改
							} else {
								// 密码不是默认密码，则重置为默认密码
								boolean updRet = pipsUserManageService
										.updatePassword(user.getUserId(),
												"123456");
								logger.info("change password,ret：" + updRet);
								if (!updRet) {
									return ret;
								}
							}
						}
					}
					// user is still non-null only when registration was complete, so this login
					// always uses the userName read above.
					if (user != null) {
						// 先让admin退出，再以该用户登录
						boolean logoutRet = pipsUserManageService.logout();
						logger.info("admin logout,ret：" + logoutRet);

						if (!logoutRet) {
							return ret;
						} else {
							loginRet = pipsUserManageService.login(userName,
									"123456");
							logger.info("user login,ret：" + loginRet);
							// 用户密码固定为“123456”
							if (!loginRet) {
								return ret;
							}
						}
					}

					startupDialog.setProgress(4);

					if (user != null) {
						DordeniaSystem.getInstance().putProperty("isnewuser",
								false);
						// 用户不为空，才去获取cloud user
						JSONObject cloudUserObj = cloudUserManageService
								.getUserFromLocalWithJson();
						int retCode = cloudUserObj
								.optInt("returncode");
						// Only returncode 1 counts as success here. Any other code ends the method
						// with false.
						if (retCode != 1) {
							logger.error("get user failed : "
									+ retCode
									+ " "
									+ cloudUserObj
											.optString("returnmsg"));
							return ret;
						}

						// A missing result is only logged, and the method still returns true.
						Object cloudUser = cloudUserObj
								.opt("result");
						// 这里不管是否有内容，登录成功就可以进入系统
						if (cloudUser != null) {
							// If "result" is not a DordeniaCloudUser, the cast throws, and the outer
							// catch makes the method return false.
							cloudUserManageService
									.setCurrentUser((DordeniaCloudUser) cloudUser);
						} else {
							logger.info("local cloud user is null");
						}
					} else {
						// 用户为空，说明是新注册的用户
						DordeniaSystem.getInstance().putProperty("isnewuser",
								true);
					}

					// Reached on the found-user path after the cloud check, and on both paths that
					// call register().
					ret = true;
				}
			}
		} catch (Exception ex) {
			logger.error("handleuser meet exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * 在新线程中注册默认用户，然后admin登出，再以默认用户登录
	 */
	private void register() {
		// Registers the default account, logs out the admin and logs in as the new user. The
		// results are only logged, so a failure is never reported back to handleUser or the
		// dialog.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				logger.info("start create default user");
				String uid = pipsUserManageService.register("default",
						"123456");
				logger.info("create default user complete,ret：" + uid);
				boolean logoutRet = pipsUserManageService.logout();
				logger.info("after register, admin logout,ret：" + logoutRet);
				boolean loginRet = pipsUserManageService.login("default",
						"123456");
				logger.info("after register, user login,ret：" + loginRet);
			}
		});
		// The fixed thread name identifies this work in logs and thread dumps.
		thread.setName("PipsUserRegAndLoginThread");
		thread.start();
	}
}
