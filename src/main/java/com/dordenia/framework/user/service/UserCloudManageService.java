/*
 * Lazily created singleton facade over one UserCloudManager for the cloud account: SMS codes,
 * registration, login by name or id, logout, password change, access ticket and the locally stored
 * copy of the user. Each method forwards to the manager and returns its result unchanged. The one
 * exception is changeCloudUserPassword, which catches exceptions, logs them and returns null. All
 * callers of getInstance share the one manager instance, so any session state it keeps is shared
 * too.
 */
package com.dordenia.framework.user.service;

import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.UserCloudManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 云账号业务管理服务
 */
public class UserCloudManageService {
    private Logger logger = OriLog.getLogger(this.getClass());

    private static UserCloudManageService inst = null;
    private UserCloudManager userManager = new UserCloudManager();

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized UserCloudManageService getInstance() {
        if( inst == null ) {
            inst = new UserCloudManageService();
        }
        return inst;
    }

    public JSONObject sendsms(String mobile, String type) {
        // The caller supplies only the mobile number and type. The manager always gets the fixed
        // values 1800 and 6 with them.
        return userManager.sendsms(mobile, type, 1800, 6);
    }

    /**
     * 获取当前云系统用户
     * @return
     */
    public DordeniaCloudUser getDordeniaCloudUser() {
        return userManager.getUser();
    }

    public DordeniaCloudUser getDordeniaCloudUserLocal() {
        return userManager.getDordeniaCloudUserLocal();
    }

    /**
     * 注册
     * @param user
     * @param smscode
     * @return
     */
    public JSONObject registerCloudUser(DordeniaCloudUser user, String smscode) {
        return userManager.registerCloudUser(user, smscode);
    }
    /**
     * 修改密码
     * @return
     */
    public JSONObject changeCloudUserPassword(String oldpass, String newPassword) {
        // Stays null when changepass throws, so a null return marks a failure, as distinct from
        // any JSONObject the manager returns.
        JSONObject ret = null;
        try {
            ret = userManager.changepass(oldpass, newPassword);
        }
        catch (Exception ex) {
            logger.error("updatepassword execute throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    public JSONObject login(String userName, String password) {
        return userManager.login(userName, password);
    }

    public JSONObject loginByUserID(String userid, String password) {
        return userManager.loginByUserID(userid, password);
    }

    public JSONObject logout() {
        return userManager.logout();
    }

    public String getAccessTicket() {
        return userManager.getAccessTicket();
    }

    // 用户数据存到本地
    public boolean addLocalCloudUser(DordeniaCloudUser user) {
        // Returns the manager's boolean unchanged. Callers choose between adding a new local
        // record and updating one through updateLocalCloudUser.
        return userManager.addDordeniaCloudUserToLocal(user);
    }

    public boolean updateLocalCloudUser(DordeniaCloudUser user) {
        return userManager.updateLocalDordeniaCloudUser(user);
    }

}
