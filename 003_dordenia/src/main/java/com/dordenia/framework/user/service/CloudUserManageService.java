package com.dordenia.framework.user.service;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.CloudStoreSpace;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.manager.CloudUserManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Thin facade over a single CloudUserManager: every method delegates to it, and all user, session
 * and device state lives there.
 */
public class CloudUserManageService
{
	private Logger logger = OriLog.getLogger(CloudUserManageService.class);
	private static CloudUserManageService inst = null;
	private CloudUserManager userManager = new CloudUserManager();

	/**
	 * Synchronized so concurrent first calls cannot build two services, each with its own
	 * CloudUserManager.
	 */
	public synchronized static CloudUserManageService getInstance()
	{
		if (inst == null)
		{
			inst = new CloudUserManageService();
		}
		return inst;
	}

	/**
	 * 发送短信
	 * @param mobile
	 * @param type
	 */
	public JSONObject sendSms(String mobile, String type)
	{
		// 1800 and 6 are fixed for every caller. Only the mobile number and the type vary.
		JSONObject sendsms = this.userManager.sendSms(mobile, type, 1800, 6);
		return sendsms;
	}

	public JSONObject register(DordeniaCloudUser user, String smsCode)
	{
		return this.userManager.register(user, smsCode);
	}

	/**
	 * 更新用户昵称至云平台
	 * @param fullName
	 */
	public JSONObject updateFullNameToCloud(String fullName)
	{
		// If the put fails, the error is only logged and updateUserToCloud is still called with
		// whatever obj holds.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("fullname", fullName);
		}
		catch (Exception ex)
		{
			this.logger.error(OriLog.logStack(ex));
		}
		return this.userManager.updateUserToCloud(obj);
	}

	/**
	 * 更新用户头像至云平台
	 * @param userHead
	 */
	public JSONObject updateUserHeadToCloud(byte[] userHead)
	{
		JSONObject obj = new JSONObject();

		try
		{
			// The avatar bytes travel as Base64 text inside the JSON. Base64 output is ASCII, so
			// the default charset of new String does not change it.
			obj.put("avatar", new String(Base64.encode(userHead)));
		}
		catch (Exception ex)
		{
			this.logger.error(OriLog.logStack(ex));
		}
		return this.userManager.updateUserToCloud(obj);
	}

	/**
	 * 更改帐户用户密码
	 * @param oldPassword
	 * @param newPassword
	 */
	public JSONObject changePassword(String oldPassword, String newPassword)
	{
		return this.userManager.changePassword(oldPassword, newPassword);
	}

	/**
	 * 忘记密码－重置密码
	 * @param mobile
	 * @param password
	 * @param smsCode
	 * @return
	 */
	public JSONObject resetPassword(String mobile, String password, String smsCode)
	{
		return this.userManager.resetPassword(mobile, password, smsCode);
	}

	/**
	 * 更改绑定的手机号
	 * @param mobile
	 * @param password
	 * @param smsCode
	 */
	public JSONObject changeBindMobile(String mobile, String password, String smsCode)
	{
		return this.userManager.changeBindMobile(mobile, password, smsCode);
	}

	/**
	 * 获取当前登录用户的最新信息
	 * @return
	 */
	public DordeniaCloudUser getCurrentLogonUserFromCloud()
	{
		return this.userManager.getCurrentLogonUserFromCloud();
	}

	/**
	 * 根据手机号查询未注册的用户
	 * @return
	 */
	public List<DordeniaCloudUser> queryUnregisterUserByMobile(String mobile)
	{
		return this.userManager.queryUnregisterUserByMobile(mobile);
	}

	/**
	 * 根据cydowid查询未注册的用户
	 * @param cydowid
	 * @return
	 */
	public List<DordeniaCloudUser> queryUnregisterUserByCydowid(String cydowid)
	{
		return this.userManager.queryUnregisterUserByCydowid(cydowid);
	}

	/**
	 * 使用手机号登录到cydow云平台
	 * @param mobile
	 * @param password
	 * @return
	 */
	public JSONObject loginByMobileToCloud(String mobile, String password)
	{
		// The false flag marks the first argument as a mobile number. The user-ID variants pass
		// true.
		JSONObject login = this.userManager.loginToCloud(mobile, password, false);
		return login;
	}

	/**
	 * 使用用户ID登录到cydow云平台
	 * @param userId
	 * @param password
	 * @return
	 */
	public JSONObject loginByUserIDToCloud(String userId, String password)
	{
		JSONObject login = this.userManager.loginToCloud(userId, password, true);
		return login;
	}

	/**
	 * 获取ticket
	 * @return
	 */
	public String getAccessTicket()
	{
		return this.userManager.getAccessTicket();
	}

	/**
	 * 提供用户主动注销
	 * @return
	 */
	public JSONObject logout()
	{
		JSONObject logout = this.userManager.logout();
		return logout;
	}

	/**
	 * 使用手机号登录平台
	 * @param mobile
	 * @param password
	 * @return
	 */
	public boolean loginByMobileToLocal(String mobile, String password)
	{
		// Same flag convention as the cloud login: false means the first argument is a mobile
		// number.
		boolean ret = this.userManager.loginToLocal(mobile, password, false);
		return ret;
	}

	/**
	 * 使用用户ID登录平台
	 * @param userId
	 * @param password
	 * @return
	 */
	public boolean loginByUserIDToLocal(String userId, String password)
	{
		boolean ret = this.userManager.loginToLocal(userId, password, true);
		return ret;
	}

	/**
	 * 保存用户资料到本地
	 * @param user
	 */
	public boolean addUserToLocal(DordeniaCloudUser user)
	{
		return this.userManager.addUserToLocal(user);
	}

	/**
	 * 更新用户资料到本地
	 * @param user
	 */
	public boolean updateUserToLocal(DordeniaCloudUser user)
	{
		return this.userManager.updateUserToLocal(user);
	}

	/**
	 * 获取本地保存的当前用户对象。
	 * @return
	 */
	public DordeniaCloudUser getUserFromLocal()
	{
		JSONObject retUser = this.userManager.getUserFromLocal();
		// The user object sits under "result" in the response. A null result is returned as null.
		// Any other value must be a DordeniaCloudUser, or the cast throws.
		Object userObj = retUser.opt("result");
		return userObj == null ? null : (DordeniaCloudUser) userObj;
	}

	/**
	 * 获取当前登录的本地化保存的用户信息
	 * @return
	 */
	public JSONObject getUserFromLocalWithJson()
	{
		// Returns the whole response, where getUserFromLocal unwraps only "result".
		return this.userManager.getUserFromLocal();
	}

	public DordeniaCloudUser getCurrentUser()
	{
		return this.userManager.getCurrentUser();
	}

	public void setCurrentUser(DordeniaCloudUser user)
	{
		this.userManager.setCurrentUser(user);
	}

	/**
	 * 通过消息中心通知外部登录验证结果
	 * @param msgType
	 */
	public void notifyMessageCenter(String msgType)
	{
		this.userManager.notifyMessageCenter(msgType);
	}

	/**
	 * 启动自动同步用户信息至CloudServer服务
	 */
	public void startAutoSyncToCloud()
	{
		this.userManager.startAutoSyncToCloud();
	}

	/**
	 * 帐号注销
	 * @param mobile
	 * @param smscode
	 * @return
	 */
	public JSONObject unregister(String mobile, String smscode)
	{
		JSONObject ret = this.userManager.unregister(mobile, smscode);
		return ret;
	}

	/**
	 * 获取当前登录用户所有的设备信息
	 * @return
	 */
	public List<UserDevice> getAllDevicesFromCloud()
	{
		// Both this method and syncDevicesFromCloud trigger the same refresh. This one returns the
		// list; the sync variant discards it.
		return this.userManager.refreshAllDevicesFromCloud();
	}

	/**
	 * 从CloudServer拉取设备数据刷新本地
	 */
	public void syncDevicesFromCloud()
	{
		this.userManager.refreshAllDevicesFromCloud();
	}

	public int getDeviceCount()
	{
		return this.userManager.getDeviceCount();
	}

	/**
	 * 获取用户当前的角色
	 * @return
	 */
	public int getDeviceRoleType()
	{
		return this.userManager.getDeviceRoleType();
	}

	/**
	 * 存储空间使用详情
	 * @return CloudStoreSpace
	 */
	public CloudStoreSpace getStoreSpaceInfo()
	{
		return this.userManager.getStoreSpaceInfo();
	}

	/**
	 * 是否需要提示用户角色变更
	 * @return
	 */
	public boolean needShowUserDeviceRole()
	{
		return this.userManager.needShowUserDeviceRole();
	}

	/**
	 * 显示用户多角色提示信息对话框
	 */
	public void showUserDeviceRoleFrame(boolean justEnter, OBaseFrame lockFrame)
	{
		this.userManager.showUserDeviceRoleFrame(justEnter, lockFrame);
	}
}
