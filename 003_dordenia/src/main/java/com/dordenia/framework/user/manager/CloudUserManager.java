/*
 * Holds the session state, which is the access ticket and the current user record, and wraps the
 * cloud account calls: SMS, register, login, profile update, password, mobile binding, logout and
 * unregister. Most of these rewrite a cloud code of 200 to 1 and replace any other code with a
 * status decoded from the reply body. Login stores the ticket that later calls pass to the cloud,
 * and a successful logout or unregister clears it. A copy-on-write device cache is first filled
 * from the local database and then replaced by cloud refreshes, and the current PC's role is
 * derived from it. The background sync thread is built in the constructor but runs only after
 * startAutoSyncToCloud.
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
import com.dordenia.framework.user.data.CloudStoreSpace;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.user.view.UserDeviceRoleTypeFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CloudUserManager {
	private Logger logger = OriLog.getLogger(this.getClass());
	private CloudUserManageDbAccessor dbAccessor;
	private CloudUserManageCloudAccessor cloudAccessor;
	/**
	 * Set by a successful login and used by every ticket-based call; a failed login, a successful
	 * logout and a successful unregister all set it to null.
	 */
	private String accessTicket;
	private DordeniaCloudUser currentUser;
	private CloudUserAutoSyncThread autoSyncThread;

	private CopyOnWriteArrayList<UserDevice> deviceListCache;
	/**
	 * Guards replacing both the database copy and the cache, so a reader that copies the cache
	 * under this lock never sees a half-rebuilt list.
	 */
	private Object lock;
	/**
	 * Becomes true once the first database load finishes; it is volatile because the sync thread
	 * and other callers both read it.
	 */
	private volatile boolean hasInitDeviceCache = false;

	public CloudUserManager() {
		this.lock = new Object();

		this.deviceListCache = new CopyOnWriteArrayList<UserDevice>();

		this.dbAccessor = new CloudUserManageDbAccessor();
		this.cloudAccessor = new CloudUserManageCloudAccessor();

		// The thread is only created here, and since a Thread object can be started once,
		// startAutoSyncToCloud must be called at most once.
		this.autoSyncThread = new CloudUserAutoSyncThread(this);
	}

	private void initDeviceListCache() {
		try {
			// If the database load throws, the flag stays false and the next refresh tries the
			// load again.
			if (hasInitDeviceCache == false) {
				List<UserDevice> deviceList = this.dbAccessor.getAllDevices();
				for (int i = 0; i < deviceList.size(); i++) {
					this.deviceListCache.add(deviceList.get(i));
				}

				this.hasInitDeviceCache = true;
			}
		} catch (Exception e) {
			this.logger.error("initdevicelistcache throws exception");
			this.logger.error(OriLog.logStack(e));
		}
	}

	public JSONObject sendSms(String mobile,String type,int period,int length)
	{
		// Stays null when the accessor call throws, so callers of this and the similar methods
		// below must handle a null reply.
		JSONObject retObj = null;
		
		try {
			retObj = this.cloudAccessor.sendsms(mobile,type,period,length);
			
			// On success the caller sees returncode 1 rather than 200; any other code is
			// overwritten by handleResponse.
			if(retObj.optInt("returncode")!=200)
			{
				handleResponse(retObj);
			}else
			{
				retObj.put("returncode", 1);
			}
			
		} catch (Exception e) {
			this.logger.error("sendsms execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public JSONObject register(DordeniaCloudUser user,String smscode)
	{
		JSONObject retObj = null;
		try{
			JSONObject json = new JSONObject();
			json.put("username", user.getUserName());
			json.put("password", user.getPassword());
			json.put("mobile", user.getMobile());
			json.put("smscode", smscode);
			json.put("fullname", user.getFullName());
			// Describes this PC: the type is fixed to pc and the device id is the same one that
			// getDeviceRoleType matches against.
			json.put("devicetype", "pc");
			
			// 操作系统版本和设备唯一标识
			String osVersion = OsTool.getOsVersion();
			json.put("deviceos", osVersion);
			json.put("deviceid", DeviceUtils.getDeviceId());
			
			retObj = this.cloudAccessor.register(json.toString());
			
			if(retObj.optInt("returncode")!=200)
			{
				handleResponse(retObj);
			}else
			{
				retObj.put("returncode", 1);
			}
			
		}catch(Exception e){ 
			this.logger.error("register execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public JSONObject loginToCloud(String loginName, String password, boolean isUserId) {
		JSONObject retObj = null;

		try {
			retObj = this.cloudAccessor.login(loginName, password, isUserId);

			if (retObj.optInt("returncode") == 200) {
				// The result string of a 200 reply becomes the ticket that later calls send.
				this.accessTicket = retObj.optString("result");
				retObj.put("returncode", 1);
			} else {
				// Dropping the ticket makes logout and unregister return -3 locally until the next
				// successful login.
				this.accessTicket = null;

				handleResponse(retObj);
			}
		} catch (Exception e) {
			this.logger.error("logintocloud throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return retObj;
	}
	
	public JSONObject updateUserToCloud(JSONObject userInfo){
		JSONObject retObj = null;
		
		try{
			
			retObj = this.cloudAccessor.update(userInfo,this.accessTicket);
			
			if (retObj.optInt("returncode") != 200) {
				
				handleResponse(retObj);
			} else {
				retObj.put("returncode", 1);
			}
			
		}catch(Exception e){
			this.logger.error("updateusertocloud execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public boolean loginToLocal(String loginName, String password, boolean isUserId) {
		boolean ret = false;

		try {
			if (this.currentUser != null) {
				// Checks the password offline by hashing it with SHA-256 and comparing it with
				// currentUser's stored password, so that field must already hold the hash and
				// currentUser must be set.
				String enPass = DataStoreUtil.encryptStrBySHA256(password);
				
				if (enPass.equals(this.currentUser.getPassword()))
					ret = true;
				else
					this.logger.info("logintolocal passwords are not equal");
			} else {
				this.logger.error("logintolocal currentuser is null");
			}
		} catch (Exception e) {
			ret = false;
			this.logger.error("logintolocal throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return ret;
	}

	public String getAccessTicket() {
		return this.accessTicket;
	}

	public DordeniaCloudUser getCurrentLogonUserFromCloud() {
		DordeniaCloudUser user = null;

		try {
			JSONObject retObj = this.cloudAccessor.get(this.accessTicket);
			if (retObj.optInt("returncode") == 200) {
				// The result must already hold a DordeniaCloudUser object; any other type throws
				// ClassCastException, caught below, and null is returned.
				user = (DordeniaCloudUser) retObj.opt("result");
			} else {
				this.logger.error("getcurrentlogonuser failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception e) {
			this.logger.error("getcurrentlogonuser execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return user;
	}
	
	public JSONObject logout()
	{
		JSONObject retObj = null;
		
		try {
			// With no ticket, no cloud call is made and a local reply with returncode -3 is
			// returned instead.
			if(this.accessTicket!=null && !this.accessTicket.isEmpty())
			{
				retObj = this.cloudAccessor.logout(this.accessTicket);
				
				if(retObj.optInt("returncode")!=200)
				{
					handleResponse(retObj);
				}else
				{
					// The ticket is cleared only on success, so a failed logout keeps the session.
					this.accessTicket = null;
					retObj.put("returncode", 1);
				}
					
			}else
			{
				retObj = new JSONObject();
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "accessTicket is null,cann't do logout");
				this.logger.error("accessTicket is null,cann't do logout");
			}
		} catch (Exception e) {
			this.logger.error("logout throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public JSONObject unregister(String mobile,String smscode)
	{
		JSONObject retObj = null;
		
		try {
			if(this.accessTicket!=null && !this.accessTicket.isEmpty())
			{
				retObj = this.cloudAccessor.unregister(this.accessTicket,mobile,smscode);
				
				if(retObj.optInt("returncode")!=200)
				{
					handleResponse(retObj);
				}else
				{
					this.accessTicket = null;
					retObj.put("returncode", 1);
				}
					
			}else
			{
				retObj = new JSONObject();
				retObj.put("returncode", -3);
				retObj.put("returnmsg", "accessTicket is null,cann't do unregister");
				this.logger.error("accessTicket is null,cann't do unregister");
			}
		} catch (Exception e) {
			this.logger.error("logout throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public List<DordeniaCloudUser> queryUnregisterUserByMobile(String mobile) {
		List<DordeniaCloudUser> users = null;

		try {
			JSONObject retObj = this.cloudAccessor.queryUnregisterUserByMobile(mobile);
			if (retObj.optInt("returncode") == 200) {
				// A reply other than 200 is logged and null is returned, and so is any exception,
				// such as a failed cast of the result.
				JSONArray ret = (JSONArray) retObj.opt("result");
				users = ret.getList();
			} else {
				this.logger.error("queryUnregisterUserByMobile failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception e) {
			this.logger
					.error("queryUnregisterUserByMobile execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return users;
	}

	public List<DordeniaCloudUser> queryUnregisterUserByCydowid(String cydowid) {
		List<DordeniaCloudUser> users = null;

		try {
			JSONObject retObj = this.cloudAccessor.queryUnregisterUserByCydowid(cydowid);
			if (retObj.optInt("returncode") == 200) {
				JSONArray ret = (JSONArray) retObj.opt("result");
				users = ret.getList();
			} else {
				this.logger.error("queryUnregisterUserByCydowid failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception e) {
			this.logger.error("queryUnregisterUserByCydowid execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return users;
	}
	
	public JSONObject changePassword(String oldpass,String newpass)
	{
		JSONObject retObj = null;
		
		try {
			retObj = this.cloudAccessor.changepass(oldpass, newpass, this.accessTicket);
			
			if(retObj.optInt("returncode")!=200)
			{
				handleResponse(retObj);
			}else
			{
				retObj.put("returncode", 1);
			}
				
		}catch (Exception e) {
			this.logger.error("changepassword throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public JSONObject resetPassword(String mobile,String password,String smsCode)
	{
		JSONObject retObj = null;
		
		try {
			retObj = this.cloudAccessor.resetpass(mobile, password, smsCode);
			
			if(retObj.optInt("returncode")!=200)
			{
				handleResponse(retObj);
			}else
			{
				retObj.put("returncode", 1);
			}
				
		}catch (Exception e) {
			this.logger.error("resetpassword throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	public JSONObject changeBindMobile(String mobile,String password,String smsCode)
	{
		JSONObject retObj = null;
		
		try {
			retObj = this.cloudAccessor.bindmobile(mobile, password, smsCode, this.accessTicket);
			
			if(retObj.optInt("returncode")!=200)
			{
				handleResponse(retObj);
			}else
			{
				retObj.put("returncode", 1);
			}
				
		}catch (Exception e) {
			this.logger.error("changebindmobile throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return retObj;
	}
	
	/**
	 * Replaces returncode using the JSON body held in result. status wins, then error parsed as an
	 * int, otherwise 999, and message becomes returnmsg when present. For example, a body of
	 * {"error":"401","message":"bad"} gives returncode 401 and returnmsg bad. A non-numeric error
	 * or an unparsable body gives 999, and an empty result string leaves the original code
	 * unchanged.
	 */
	private void handleResponse(JSONObject retObj) throws JSONException
	{
		String body = retObj.optString("result");
		if(body.isEmpty())
		{
			return;
		}else
		{
			try {
				this.logger.info("handle response : "+body);
				
				JSONObject bodyObj = new JSONObject(body);
				if(!bodyObj.isNull("status"))
				{
					retObj.put("returncode", bodyObj.optInt("status"));
				}else if(!bodyObj.isNull("error"))
				{
					retObj.put("returncode",Integer.parseInt(bodyObj.optString("error")));
				}else
				{
					retObj.put("returncode", 999);
				}
				
				if(!bodyObj.isNull("message"))
				{
					retObj.put("returnmsg", bodyObj.optString("message"));
				}
				
			}catch(Exception e)
			{
				retObj.put("returncode", 999);
				this.logger.error(OriLog.logStack(e));
			}
		}
	}
	
	/**
	 * Success means the accessor returned a non-empty id; a null or empty id, or an exception,
	 * gives false.
	 */
	public boolean addUserToLocal(DordeniaCloudUser user) {
		boolean ret = true;
		
		try {
			String rid = this.dbAccessor.addDordeniaCloudUserToLocal(user);
			if (rid == null || rid.isEmpty())
				ret = false;
		} catch (Exception e) {
			ret = false;
			this.logger.error("addusertolocal throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return ret;
	}

	public JSONObject getUserFromLocal() {
		JSONObject userObj = this.dbAccessor.getDordeniaCloudUserFromLocal();
		return userObj;
	}

	/**
	 * Synchronized so that the sync thread and other callers do not write the user record at the
	 * same time through this method.
	 */
	public synchronized boolean updateUserToLocal(DordeniaCloudUser user) {
		boolean ret = true;
		
		try {
			String rid = this.dbAccessor.updateDordeniaCloudUserToLocal(user);
			if (rid == null || rid.isEmpty())
				ret = false;
		} catch (Exception e) {
			ret = false;
			this.logger.error("updateusertolocal throws exception");
			this.logger.error(OriLog.logStack(e));
		}
		
		return ret;
	}

	public DordeniaCloudUser getCurrentUser() {
		return this.currentUser;
	}

	public void setCurrentUser(DordeniaCloudUser user) {
		this.currentUser = user;
	}
	
	//通知消息中心
	public void notifyMessageCenter(String msgType) {
		try {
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
			this.logger.error("notify messagecenter throws exception");
			this.logger.error(OriLog.logStack(ex));
		}
	}
	
	public void startAutoSyncToCloud() {
		this.autoSyncThread.start();
	}
	
	public List<UserDevice> refreshAllDevicesFromCloud() {
		List<UserDevice> deviceList = null;

		try {
			// The database copy is loaded first, so the cache still has data when the cloud call
			// below fails.
			this.initDeviceListCache();

			JSONObject retObj = this.cloudAccessor.getAllDevices(this.accessTicket);
			if (retObj.optInt("returncode") == 200) {
				JSONArray ret = (JSONArray) retObj.opt("result");
				deviceList = ret.getList();
			} else {
				this.logger.error("getalldevices failed : "
						+ retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}

			// The database and the cache are replaced together under the lock; when the cloud call
			// failed, deviceList is null and both keep their old contents.
			synchronized (this.lock) {
				if (deviceList != null) {
					this.dbAccessor.replaceAllDevices(deviceList);

					this.deviceListCache.clear();
					for (int i = 0; i < deviceList.size(); i++) {
						this.deviceListCache.add(deviceList.get(i));
					}
				}
			}
		} catch (Exception e) {
			this.logger.error("getalldevices execute throws exception");
			this.logger.error(OriLog.logStack(e));
		}

		return deviceList;
	}
	
	public int getDeviceCount() {
		return this.deviceListCache.size();
	}
	
	/**
	 * Derives this PC's role from a snapshot of the cache. It returns 3 when no devices are
	 * cached, 1 when an entry with this device id and type pc is master, and 2 otherwise. For
	 * example, a cache of a phone plus this PC marked not master gives 2.
	 */
	public int getDeviceRoleType() {
		String deviceId = DeviceUtils.getDeviceId();
		List<UserDevice> devices;
		synchronized (this.lock) {
			// Copying under the lock gives the loop a consistent list even while a refresh
			// rebuilds the cache.
			devices = new ArrayList<UserDevice>(this.deviceListCache);
		}
		int size = devices.size();
		if (size == 0) {// 没有设备
			return 3;
		} else {// 至少有一个设备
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

			if (find)
				return device.isMaster() ? 1 : 2;
			else
				return 2;
		}
	}
	
	public CloudStoreSpace getStoreSpaceInfo() {
		CloudStoreSpace space = null;
		try {
			JSONObject getRet = this.cloudAccessor.getStoreSpaceInfo(this.accessTicket);
			
			int retCode = getRet.getInt("returncode");
			String retMsg = getRet.optString("returnmsg");
			if(retCode == 200) {
				JSONObject retObj = getRet.optJSONObject("result");
				// A 200 reply wraps a second status: its result object must carry code 0 before
				// its data holds the space figures.
				if(retObj.optInt("code") == 0) {
					space = changeJsonToStoreSpace(retObj.optJSONObject("data"));
				}else {
					this.logger.error("getstorespaceinfo inner failed: " + retObj.toString());
				}
			}else {
				this.logger.error("getstorespaceinfo failed: " + retCode + " " + retMsg);
			}
		}catch(Exception ex) {
			this.logger.error(OriLog.logStack(ex));
			this.logger.error("getsessioncount meet an exception");
		}
		
		return space;
	}
	
	private CloudStoreSpace changeJsonToStoreSpace(JSONObject obj) throws Exception {
		CloudStoreSpace storeSpace = new CloudStoreSpace();
		
		storeSpace.setTotalSpace(obj.optLong("totalspace"));
		storeSpace.setUsedSpace(obj.optLong("usedspace"));
		// updatetime is read as a long and passed to OriDate.getDate, and the two space figures
		// are read as longs.
		storeSpace.setUpdateTime(OriDate.getDate(obj.optLong("updatetime")));
		
		return storeSpace;
	}
	
	/**
	 * True only when a user is set, at least one device is cached (role not 3), and no
	 * HasShownUserDeviceRole setting exists yet.
	 */
	public boolean needShowUserDeviceRole() {
		boolean ret = false;
		
		if(this.currentUser == null) {
			ret = false;
		}else {
			int roleType = getDeviceRoleType();
			if(roleType == 3) {
				ret = false;
			}else {
				//检查是否显示过角色选择页面
				ParamConfig config = ParamConfigService.getInstance().getParamConfig("HasShownUserDeviceRole");
				if(config == null) {
					ret = true;
				}else {
					ret = false;
				}
			}
			
		}
		
		return ret;
	}
	
	public void showUserDeviceRoleFrame(boolean justEnter,OBaseFrame lockFrame) {
		// The setting is stored before the frame opens, so needShowUserDeviceRole returns false
		// from this call on, even if the frame fails to show.
		ParamConfigService.getInstance().addParamConfigValue("HasShownUserDeviceRole", "true");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The frame is built on the Swing event thread via invokeLater, and lockFrame,
				// when given, is passed to it after it opens.
				UserDeviceRoleTypeFrame frame = new UserDeviceRoleTypeFrame(justEnter);
				frame.open();
				if(lockFrame != null)
					frame.lockFrame(lockFrame);
			}
		});
	}
}
