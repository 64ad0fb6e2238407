/*
 * Forms one entry point for account, device, guest, client-record, VIP, access and contract
 * operations, mostly by passing calls straight to CloudUserManager and a few other manager
 * singletons. The service holds no user state of its own. It fetches the user, space and listener
 * managers once in the constructor, while VipManager, AccessManager and GoodsManager are looked up
 * on each call. syncUserInfosFromCloud is the one method that combines several managers: it
 * refreshes devices on the caller's thread, then reloads VIP and access state on a pool thread
 * before notifying listeners.
 */
package com.dordenia.framework.user.service;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.constants.PayChannel;
import com.dordenia.framework.user.data.ClientActivityRecord;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.data.UserVipState;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.CloudSpaceManager;
import com.dordenia.framework.user.manager.CloudUserManager;
import com.dordenia.framework.user.manager.GoodsManager;
import com.dordenia.framework.user.manager.UserListenerManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.util.List;

import org.apache.log4j.Logger;

public class CloudUserManageService {

    private Logger logger = OriLog.getLogger(CloudUserManageService.class);

    private static CloudUserManageService inst = null;
    private CloudUserManager userManager;
    private CloudSpaceManager spaceManager;

    private UserListenerManager userListenerManager;

    public static synchronized CloudUserManageService getInstance() {
        if (inst == null) {
            inst = new CloudUserManageService();
        }
        return inst;
    }

    /**
     * Fetching the manager singletons here creates any that do not exist yet, which runs their
     * constructors.
     */
    public CloudUserManageService() {
        this.userManager = CloudUserManager.getInstance();
        this.spaceManager = CloudSpaceManager.getInstance();
        this.userListenerManager = UserListenerManager.getInstance();
    }

    public JSONObject sendSms(String mobile, String type) {
        // Callers cannot choose the two trailing arguments; every SMS request uses 1800 and 6.
        return this.userManager.sendSms(mobile, type, 1800, 6);
    }

    public JSONObject register(DordeniaCloudUser accountInfo, String smsCodes) {
        return this.userManager.register(accountInfo, smsCodes);
    }

    /**
     * Builds an update holding only fullname; if building it throws, the error is logged and an
     * empty object is still sent.
     */
    public JSONObject updateFullNameToCloud(String fullname) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fullname", fullname);
        } catch (Exception ex) {
            this.logger.error(OriLog.logStack(ex));
        }
        return this.userManager.updateUserToCloud(obj);
    }

    /**
     * Sends the avatar bytes as Base64 text under avatar; as with fullname, a failure while
     * building the object is logged and the call still goes out without that field.
     */
    public JSONObject updateUserHeadToCloud(byte[] userHead) {
        JSONObject obj = new JSONObject();
        try {
            // 同步时需要转成base64字符串
            obj.put("avatar", new String(Base64.encode(userHead)));
        } catch (Exception ex) {
            this.logger.error(OriLog.logStack(ex));
        }
        return this.userManager.updateUserToCloud(obj);
    }

    public JSONObject changePassword(String oldPassword, String newPassword) {
        return this.userManager.changePassword(oldPassword, newPassword);
    }

    public JSONObject resetPassword(String mobilePhone, String newPassword, String smsCode) {
        return this.userManager.resetPassword(mobilePhone, newPassword, smsCode);
    }

    public JSONObject changeBindMobile(String mobilePhone, String password, String smsCode) {
        return this.userManager.changeBindMobile(mobilePhone, password, smsCode);
    }

    public DordeniaCloudUser getCurrentLogonUserFromCloud() {
        return this.userManager.getCurrentLogonUserFromCloud();
    }

    public List<DordeniaCloudUser> queryUnregisterUserByMobile(String mobile) {
        return this.userManager.queryUnregisterUserByMobile(mobile);
    }

    public List<DordeniaCloudUser> queryUnregisterUserByCydowid(String userId) {
        return this.userManager.queryUnregisterUserByCydowid(userId);
    }

    public JSONObject loginByMobileToCloud(String mobile, String password) {
        // The third argument tells loginToCloud which kind of identifier was given: false for a
        // mobile number here, true for a user ID in loginByUserIDToCloud.
        return this.userManager.loginToCloud(mobile, password, false);
    }

    public JSONObject loginByUserIDToCloud(String userId, String password) {
        return this.userManager.loginToCloud(userId, password, true);
    }

    public String getAccessTicket() {
        return this.userManager.getAccessTicket();
    }

    public JSONObject logout() {
        return this.userManager.logout();
    }

    public boolean loginByMobileToLocal(String mobile, String password) {
        // Uses the same flag rule as the cloud logins: false for a mobile number, true for a user
        // ID.
        return this.userManager.loginToLocal(mobile, password, false);
    }

    public boolean loginByUserIDToLocal(String userId, String password) {
        return this.userManager.loginToLocal(userId, password, true);
    }

    public boolean addUserToLocal(DordeniaCloudUser u){
        return this.userManager.addUserToLocal(u);
    }

    public boolean updateUserToLocal(DordeniaCloudUser u){
        return this.userManager.updateUserToLocal(u);
    }

    public DordeniaCloudUser getUserFromLocal() {
        JSONObject retUser = this.userManager.getUserFromLocal();
        // A missing "result" gives null; any other value must be a DordeniaCloudUser or the cast
        // throws.
        Object userObj = retUser.opt("result");
        return userObj == null ? null : (DordeniaCloudUser) userObj;
    }

    /**
     * Returns the raw reply from getUserFromLocal, the wrapper that the getUserFromLocal method
     * above unpacks through its result key.
     */
    public JSONObject getUserFromLocalWithJson() {
        return this.userManager.getUserFromLocal();
    }

    public DordeniaCloudUser getCurrentUser() {
        return this.userManager.getCurrentUser();
    }

    /**
     * 是否用户模式
     */
    public boolean isUserModel() {
        // Reports user mode purely from whether getCurrentUser returns a non-null user.
        return this.userManager.getCurrentUser() != null;
    }

    public void setCurrentUser(DordeniaCloudUser user) {
        this.userManager.setCurrentUser(user);
    }

    public void notifyMessageCenter(String type) {
        this.userManager.notifyMessageCenter(type);
    }

    public void startAutoSyncToCloud() {
        this.userManager.startAutoSyncToCloud();
    }

    public JSONObject unregister(String mobile, String smscode) {
        return this.userManager.unregister(mobile, smscode);
    }

    public List<UserDevice> getAllDevicesFromCloud() {
        // Each call runs refreshAllDevicesFromCloud, the same step syncUserInfosFromCloud starts
        // with, and returns its result.
        return this.userManager.refreshAllDevicesFromCloud();
    }

	/**
	 * 从云端同步相关信息
	 */
	public void syncUserInfosFromCloud() {
		// 所有终端
		this.userManager.refreshAllDevicesFromCloud();

		// 其他
		try {
			// 放到线程池里处理
			FixedThreadPool.getInstance().execute(() -> {
				// Runs on a pool thread after the device refresh has returned. VIP state reloads
				// before access state, and VipManager fires its own event if the VIP state
				// changed; the event with code 1 is fired only after both reloads finish.
				VipManager.getInstance().reloadFromCloud();
				AccessManager.getInstance().reloadFromCloud();

				// 通知刷新
				fireUserStateChanged(new UserChangedEvent(1, null));
			});
		} catch (Exception ex) {
			// Only a failure to hand the task to the pool is caught here; an exception from the
			// device refresh above is outside the try and reaches the caller, and one thrown
			// inside the task happens on the pool thread.
			logger.error(OriLog.logStack(ex));
		}
	}

    public int getDeviceCount() {
        return this.userManager.getDeviceCount();
    }

    public int getDeviceRoleType() {
        return this.userManager.getDeviceRoleType();
    }

    public UserDevice getMasterDevice() {
        return this.userManager.getMasterDevice();
    }

    public CloudSpaceState getCloudSpaceState() {
        // Space state comes from CloudSpaceManager, the only call in this service that uses that
        // manager.
        return this.spaceManager.getCloudSpaceState();
    }

    public boolean needShowUserDeviceRole() {
        return this.userManager.needShowUserDeviceRole();
    }

    public void showUserDeviceRoleFrame(boolean forceSelectRole, OBaseFrame returnFrame) {
        this.userManager.showUserDeviceRoleFrame(forceSelectRole, returnFrame);
    }

    /**
     * 获取当前的用户vip状态
     * 
     * @return
     */
    public UserVipState getUserVipState() {
        // VipManager parses a new copy from its cached JSON each time, so changing the returned
        // object does not affect the cached state.
        return VipManager.getInstance().getUserVipState();
    }

    /**
     * 是否vip
     * 
     * @return
     */
    public boolean isVip() {
        // Reads VipManager's parsed state directly; the result is true only when its status is
        // EFFECTIVE, and false when nothing is cached.
        return VipManager.getInstance().isVip();
    }

    /**
     * 取消签约
     * 
     * @param goodsType
     * @return
     */
    public boolean cancelContracts(GoodsType goodsType) {
        // The pay channel is fixed to WEIXIN, so contracts signed through any other channel are
        // never matched by this call.
        return GoodsManager.getInstance().cancelContracts(PayChannel.WEIXIN, goodsType);
    }

    /**
     * 是否可以访问对应的资源
     * 
     * @param abilityId
     * @return
     */
    public boolean isAccessableAbility(String abilityId) {
        return AccessManager.getInstance().isAccessableAbility(abilityId);
    }

    public void addUserChangedListener(UserChangedListener l) {
        // This is the same instance as the userListenerManager field, since both come from
        // UserListenerManager.getInstance.
        UserListenerManager.getInstance().addUserChangedListener(l);
    }

    public void removeUserChangedListener(UserChangedListener l) {
        UserListenerManager.getInstance().removeUserChangedListener(l);
    }

    /*dordenia guest 相关操作 - begin */
    /**
     * 注册Guest
     * @param guestName guest名称
     * @param mobile 手机号
     * @param email 邮箱
     * @param avatar 头像图片字节流
     * @return 注册结果
     */
    public String registerGuest(String guestName,String mobile,String email,byte[] avatar){
        return this.userManager.registerGuest(guestName,mobile,email,avatar);
    }


    public DordeniaGuest getGuestFromLocal() {
        JSONObject retguest = this.userManager.getGuestFromLocal();
        // A missing "result" gives null; any other value must be a DordeniaGuest or the cast throws.
        Object guestObj = retguest.opt("result");
        return guestObj == null ? null : (DordeniaGuest) guestObj;
    }

    public DordeniaGuest getCurrentGuest() {
        return this.userManager.getCurrentGuest();
    }

    public void setCurrentGuest(DordeniaGuest user) {
        this.userManager.setCurrentGuest(user);
    }
    /*dordenia guest 相关操作 - end */

    /*client info 相关操作 - begin */
    /**
     * 创建终端信息
     */
    public String createClientInfo(){
        return this.userManager.createClientInfo();
    }

    public String getClientId(){
        return this.userManager.getClientId();
    }
    /*client info 相关操作 - end */

    /*client activity record相关操作 - begin */
    /**
     * 创建客户端的行为数据
     * @param clientActivityRecord
     * @return
     */
    public String createClientActivityRecord(ClientActivityRecord clientActivityRecord){
       return this.userManager.createClientActivityRecord(clientActivityRecord);
    }

    /**
     * 将本地记录的行为数据 同步到云端
     */
    public void syncClientActivityRecordToCloud(){
        this.userManager.syncClientActivityRecordToCloud();
    }
    /*client activity record相关操作 - end */


    public void fireUserStateChanged(UserChangedEvent event) {
        // Events from any caller, including the sync task above, go through the shared listener
        // list, so listeners added through addUserChangedListener receive them.
        this.userListenerManager.fireUserStateChanged(event);
    }

    public void statisticsAccess() {
        this.userManager.statisticsAccess();
    }
}
