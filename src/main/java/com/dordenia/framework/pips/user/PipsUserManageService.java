/*
 * Exposes user operations by handing each call to one shared PipsUserManager: listing, lookup,
 * registration, login and logout, password and status updates, and token and current-user access.
 * Most methods forward directly. updatePassword and updateAccountStatus first check their
 * arguments, then write one named account field through updateAccountField. They return false when
 * a check fails or an exception is caught and logged. Login state lives in the manager, so
 * getToken and getCurrentUser reflect whichever login or logout ran last on the singleton.
 */
package com.dordenia.framework.pips.user;

import com.dordenia.framework.pips.constants.PipsConstants;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Process-wide facade over one PipsUserManager. Every caller of getInstance shares its token and
 * current user.
 */
public class PipsUserManageService {

	private Logger                                           logger      = OriLog
	                                                                         .getLogger(getClass());
	/**
	 * Created lazily on the first getInstance call and not reassigned after that.
	 */
	private static PipsUserManageService                     inst        = null;

	/**
	 * Holds all user state, and every instance method delegates to it.
	 */
	private PipsUserManager                                  userManager = new PipsUserManager();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PipsUserManageService getInstance() {
		if (inst == null) {
			inst = new PipsUserManageService();
		}
		return inst;
	}

	public List<PipsUser> getAllUsers() {
		return userManager.getAllUsers();
	}

	public PipsUser getUser(String userId) {
		return userManager.getUser(userId);
	}

	// 更新用户信息
	public boolean updateUser(PipsUser user) {
		return userManager.updateUser(user);
	}

	// 注册
	public String register(String userName, String password) {
		return userManager.register(userName, password);
	}

	// 更新密码
	public boolean updatePassword(String userId, String newPassword) {
		// Stays false unless updateAccountField reports success, so both early returns and the
		// catch block yield false.
		boolean ret = false;
		try {
			if (userId == null || userId.isEmpty()) {
				logger.error("updateuserpassword userId is null");
				return ret;
			}
			if (newPassword == null || newPassword.isEmpty()) {
				logger.error("updateuserpassword newPassword is null");
				return ret;
			}
			// The stored userPass field receives the encrypted form produced by the manager.
			String newPass = encryptPassword(newPassword);
			ret = userManager.updateAccountField(userId, "userPass", newPass);
			// The cached current user is updated only when the write succeeded and the changed
			// account is the logged-in one, and it receives the plain newPassword, not newPass.
			if (ret && userManager.getCurrentUser() != null && userId.equals(userManager.getCurrentUser().getUserId())) {
				userManager.getCurrentUser().setUserPassword(newPassword);
			}
		} catch (Exception ex) {
			logger.error("updatepassword execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 更新账号状态
	public boolean updateAccountStatus(String userId, int status) {
		boolean ret = false;
		try {
			// Only DISABLE (0) or NORMAL (1) is accepted. The userId is passed on unchecked.
			if (status != PipsConstants.ACCOUNT_STATUS_DISABLE
			        && status != PipsConstants.ACCOUNT_STATUS_NORMAL) {
				logger.error("updateaccountstatus status is invalidate");
				return ret;
			}
			// The int status is written as the value of the status field.
			ret = userManager.updateAccountField(userId, "status", status);
		} catch (Exception ex) {
			logger.error("updateaccountstatus execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 加密密码
	public String encryptPassword(String password) {
		return userManager.encryptPassword(password);
	}

	// 用户登录
	public boolean login(String userName, String password) {
		return userManager.login(userName, password, false);
	}

	// 使用内置账户登录
	public boolean adminLogin() {
		// The third argument true separates this built-in admin login from the ordinary login,
		// which passes false.
		boolean ret = userManager.login(PipsConstants.USER_ADMIN_NAME,
		        PipsConstants.USER_ADMIN_PASSWORD, true);
		return ret;
	}

	// 用户登出
	public boolean logout() {
		return userManager.logout();
	}

	// 取得令牌
	public String getToken() {
		return userManager.getToken();
	}

	// 取得当前用户
	public PipsUser getCurrentUser() {
		return userManager.getCurrentUser();
	}

	// 创建用户专属文件目录
	public boolean createUserFile(String userId) {
		return userManager.createUserFile(userId);
	}

	// 通知消息中心
	public void notifyMessageCenter(String msgType) {
		userManager.notifyMessageCenter(msgType);
	}
}
