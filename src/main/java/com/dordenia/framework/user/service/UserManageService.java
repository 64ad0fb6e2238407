/*
 * Singleton service over one UserManager for local user accounts: listing, registration, login and
 * logout, password and status changes, and user files. updatePassword checks its input, stores the
 * encrypted password through updateAccountField, and then keeps the logged-in user object in step
 * with the plain new password. checkUserValidate compares credentials against that in-memory
 * current user, not storage, so it depends on a login having set it. After a successful login, the
 * username and password are written as DordeniaSystem properties. Input errors and exceptions are
 * logged and reported as false.
 */
package com.dordenia.framework.user.service;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.manager.UserManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户业务管理服务
 */
public class UserManageService {
    private Logger logger = OriLog.getLogger(this.getClass());

    private static UserManageService inst = null;
    private UserManager userManager = new UserManager();

    public static synchronized UserManageService getInstance() {
        if( inst == null ) {
            inst = new UserManageService();
        }
        return inst;
    }

    public List<DordeniaUser> getAllUsers() {
        return userManager.getAllUsers();
    }

    public DordeniaUser getUser(String userId) {
        return userManager.getUser(userId);
    }

    /**
     * 更新用户信息
     * @param user
     * @return
     */
    public boolean updateUser(DordeniaUser user) {
        return userManager.updateUser(user);
    }

    /**
     * 用户注册
     *
     * @param userName 用户名
     * @param password 密码
     * @return 注册生成的用户唯一id
     */
    public String register(String userName, String password) {
        return userManager.register(userName, password);
    }

    /**
     * 修改用户密码
     *
     * @param userId 要修改密码的用户id
     * @param newPassword 新密码
     * @return
     */
    public boolean updatePassword(String userId, String newPassword) {
        boolean ret = false;

        try {
            // Empty strings are rejected the same way as null. For example, updatePassword("",
            // "x") returns false before storage is touched.
            if (userId == null || userId.isEmpty()) {
                logger.error("updateuserpassword userId is null");
                return ret;
            }

            if (newPassword == null || newPassword.isEmpty()) {
                logger.error("updateuserpassword newPassword is null");
                return ret;
            }

            // The stored "userPass" field gets the encrypted value, while the in-memory user below
            // keeps the plain text that checkUserValidate compares against.
            String newPass = encryptPassword(newPassword);
            ret = userManager.updateAccountField(userId, "userPass", newPass);
            if (ret) {
                // The in-memory user is touched only after storage succeeded, and only when it is
                // the user whose password changed. It may be null when no one is logged in.
                DordeniaUser current = userManager.getCurrentUser();
                if (current != null && userId.equals(current.getUserId())) {
                    current.setUserPassword(newPassword);
                }
            }
        }
        catch (Exception ex) {
            logger.error("updatepassword execute throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * 修改用户账户状态
     *
     * @param userId 用户id
     * @param status 新状态
     * @return
     */
    public boolean updateAccountStatus(String userId, int status) {
        boolean ret = false;

        try {
            // Only 0 and 1 are accepted. A status of 2 is logged and returns false without a
            // write. userId is not checked here and is passed to updateAccountField as given.
            if (status != 0 && status != 1) {
                logger.error("updateaccountstatus status is invalidate");
                return ret;
            }

            ret = userManager.updateAccountField(userId, "status", status);
        }
        catch (Exception ex) {
            logger.error("updateaccountstatus execute throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * 加密密码
     *
     * @param password
     * @return
     */
    public String encryptPassword(String password) {
        return userManager.encryptPassword(password);
    }

    /**
     * 检测用户的合法性
     *
     * @param userName
     * @param password
     * @return
     */
    public boolean checkUserValidate(String userName, String password) {
        boolean ret = false;

        try {
            // Empty strings count as missing, so checkUserValidate("a", "") returns false.
            if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                logger.error("checkuservalidate username or password is null");
                return ret;
            }

            DordeniaUser user = getCurrentUser();
            // The plain password is compared with the current user's stored value. If no user is
            // logged in, the call on the null user throws, the catch logs it, and false is
            // returned.
            if (userName.equals(user.getUserName()) && password.equals(user.getUserPassword())) {
                ret = true;
            }
        }
        catch (Exception ex) {
            logger.error("checkuservalidate execute throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * 用户登录
     *
     * @param userName
     * @param password
     * @return
     */
    public boolean login(String userName, String password) {
        // DordeniaSystem properties are written only after the manager reports success, so a
        // failed login leaves any earlier values in place.
        boolean ret = userManager.login(userName, password, false);
        if (ret) {
            DordeniaSystem.getInstance().putProperty("username", userName);
            DordeniaSystem.getInstance().putProperty("password", password);
        }
        return ret;
    }

    public boolean adminLogin() {
        // Logs in to a fixed account with true as the third argument, where login passes false. On
        // success it stores the same fixed values as properties.
        boolean ret = userManager.login("nm", "123456", true);
        if (ret) {
            DordeniaSystem.getInstance().putProperty("username", "nm");
            DordeniaSystem.getInstance().putProperty("password", "123456");
        }

        return ret;
    }

    /**
     * 用户退出
     *
     * @return
     */
    public boolean logout() {
        // Only the manager's logout runs here. The username and password properties set at login
        // are left as they are.
        return userManager.logout();
    }

    public String getToken() {
        return userManager.getToken();
    }

    /**
     * 获取当前登录的用户
     * @return 当前用户
     */
    public DordeniaUser getCurrentUser() {
        return userManager.getCurrentUser();
    }

    /**
     * 为用户创建文件
     * @return true成功 false失败
     */
    public boolean createUserFile(String userId) {
        return userManager.createUserFile(userId);
    }
}
