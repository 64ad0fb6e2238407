/*
 * Wraps a remote account service (SMS codes, registration, login, password change and logout) and
 * a local `user.cydowclouduser` table that holds a copy of the account. Every remote call goes
 * through `dbAccessor` and returns its JSON reply to the caller, where `returncode` 1 means
 * success. A successful login keeps the returned ticket in `accessTicket` and publishes it as the
 * system property `cydowuser_token`. `getUser`, `changepass` and `logout` send that ticket, so
 * they need a prior successful login. Failed replies pass through `handleResponse`, which rewrites
 * `returncode` and `returnmsg` in place.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.db.UserCloudManageDbAccessor;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import org.apache.log4j.Logger;

public class UserCloudManager {
	private Logger logger = OriLog.getLogger(this.getClass());
	private UserCloudManageDbAccessor dbAccessor = new UserCloudManageDbAccessor();

	private String accessTicket;

	private DordeniaCloudUser currentUser;

	/**
	 * Returns the accessor's reply object itself, so any rewrite made by `handleResponse` on
	 * failure is visible to the caller.
	 */
	public JSONObject sendsms(String mobile,String type,int period,int length){
		 JSONObject sendsms = dbAccessor.sendsms(mobile, type, period, length);
		 if(sendsms.optInt("returncode")!=1){
				try {
					 handleResponse(sendsms);
				} catch (JSONException ex) {
					logger.error("sendsms execute throws exception");
					logger.error(OriLog.logStack(ex));
				}
		 }
		 return sendsms;
	 }
	 
	 /**
	  * The mobile number is sent as both `username` and `mobile`, and the device fields come from
	  * the local OS and device id. Returns null if building the request or the call throws.
	  */
	 public JSONObject registerCloudUser(DordeniaCloudUser user, String smscode) {
			JSONObject retAddObj = null;
			try {			
				JSONObject data = new JSONObject();                            
				data.put("username", user.getMobile());
				data.put("password", user.getPassword());
				data.put("mobile", user.getMobile());
				data.put("smscode", smscode);
				data.put("fullname", user.getFullName());
				data.put("devicetype", "pc");

				String osVersion = OsTool.getOsVersion();
				data.put("deviceos", osVersion);
				data.put("deviceid", DeviceUtils.getDeviceId());

				retAddObj = dbAccessor.register(data.toString());
				if(retAddObj.optInt("returncode")!=1){
					 handleResponse(retAddObj);
				}
			} catch (Exception ex) {
				logger.error("register execute throws exception");
				logger.error(OriLog.logStack(ex));
			}
			return retAddObj;
		}
	 
	/**
	 * Reads the lower-case column names that `addDordeniaCloudUserToLocal` and
	 * `updateLocalDordeniaCloudUser` write, not the camel-case keys of the remote reply.
	 */
	private DordeniaCloudUser changeJsonToDordeniaCloudUserLocal(JSONObject obj) {		
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setSno(obj.optString("sno"));
		user.setUserId(obj.optString("id"));
		user.setUserName(obj.optString("username"));
		user.setPassword(obj.optString("password"));
		user.setStatus(obj.optInt("status"));
		user.setUserRole(obj.optInt("userrole"));
		user.setFullName(obj.optString("fullname"));
		user.setEmail(obj.optString("email"));
		user.setMobile(obj.optString("mobile"));
		String otherStr = obj.optString("otherinfo").trim();
		if (!otherStr.isEmpty()) {
		}
		return user;
	}
	
	public String getAccessTicket() {		
		return accessTicket;
	}
	
	/**
	 * Sends the stored ticket and maps the first element of the `result` array. An empty array
	 * still passes the string check, so `getJSONObject(0)` throws and the catch returns null.
	 */
	public DordeniaCloudUser getUser() {
		DordeniaCloudUser user = null;
		try {		
			JSONObject retObj = dbAccessor.getUser(accessTicket);
			if (retObj.optInt("returncode") == 1) {
				if(!retObj.optJSONArray("result").toString().trim().isEmpty()){
					JSONObject jsonUser = retObj.optJSONArray("result").getJSONObject(0);
					user = changeJsonToDordeniaCloudUser(jsonUser);	
				}
			}		
		} catch (Exception ex) {
			logger.error("getuser execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return user;
	}
	/**
	 * Maps the remote reply's camel-case keys. Password, status and role are not read here.
	 */
	private DordeniaCloudUser changeJsonToDordeniaCloudUser(JSONObject obj) {
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId(obj.optString("userId"));
		user.setUserName(obj.optString("userName"));
		user.setMobile(obj.optString("mobile"));
		user.setFullName(obj.optString("fullName"));		
		user.setEmail(obj.optString("email"));
		return user;
	}
	
	public JSONObject login(String userName,String password){
		JSONObject retObj = null;
		try {			
			retObj = dbAccessor.login(userName, password);
			if(retObj.optInt("returncode") == 1){
				// On success `result` holds the ticket itself, not a JSON body.
				accessTicket = retObj.optString("result");
				DordeniaSystem.getInstance().putProperty("cydowuser_token", accessTicket);	//save								
			}else{
				// Only the system property is cleared here. The `accessTicket` field keeps
				// whatever it held before.
				DordeniaSystem.getInstance().putProperty("cydowuser_token", "");		
				handleResponse(retObj);
			}							
		} catch (Exception ex) {
			logger.error("login throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	public JSONObject loginByUserID(String userid,String password){
		JSONObject retObj = null;
		try {
			retObj = dbAccessor.loginByUserID(userid, password);
			if(retObj.optInt("returncode") == 1){
				accessTicket = retObj.optString("result");
				DordeniaSystem.getInstance().putProperty("cydowuser_token", accessTicket);	//save
			}else{
				DordeniaSystem.getInstance().putProperty("cydowuser_token", "");
				handleResponse(retObj);
			}
		} catch (Exception ex) {
			logger.error("login throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}

	/**
	 * Takes the error code from the JSON text in `result`. `status` wins over `error`, and 4 is
	 * used when neither is present or the text does not parse. For example,
	 * `{"error":"3","message":"bad code"}` sets `returncode` 3 and `returnmsg` "bad code". An
	 * empty `result` leaves the object unchanged.
	 */
	private void handleResponse(JSONObject retObj)throws JSONException{		
		String body = retObj.optString("result");
		if(body.isEmpty()){
			return;
		}
		try{
			logger.info("handle response : "+body);
			JSONObject bodyObj = new JSONObject(body);			
			if(!bodyObj.isNull("status")){
				retObj.put("returncode", bodyObj.optInt("status"));	
			}else if(!bodyObj.isNull("error")){
				// A non-numeric `error` makes `parseInt` throw, and the catch below sets 4.
				retObj.put("returncode",Integer.parseInt(bodyObj.optString("error")));	
			} else{
				retObj.put("returncode", 4);
			}
			if(!bodyObj.isNull("message")){
				retObj.put("returnmsg",bodyObj.optString("message"));	
			}
		} catch (Exception ex) {
			retObj.put("returncode", 4);
			logger.error(OriLog.logStack(ex));
		}		
	}
	
	public JSONObject logout(){
		JSONObject retObj = null;
		try {			
			// Without a ticket no remote call is made and null is returned.
			if(accessTicket!=null && !accessTicket.isEmpty()){
				retObj =  dbAccessor.logout(accessTicket);
				// The ticket and the property are cleared once the call returns, whatever the
				// reply says.
				accessTicket = null;
				DordeniaSystem.getInstance().putProperty("cydowuser_token", "");
			}else{
				logger.error("accessTicket is null,cann't do logout");			
			}
		} catch (Exception ex) {
			logger.error("logout throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return retObj;
	}
	
	 public JSONObject changepass(String oldpass,String newpass){
		 JSONObject retObj = null;	
		 try{
			 retObj = dbAccessor.changepass(oldpass, newpass,accessTicket);	
			 if(retObj.optInt("returncode")!=1){
				 handleResponse(retObj);
			 }				
		 } catch (Exception ex) {
				logger.error("login throws exception");
				logger.error(OriLog.logStack(ex));
			}
		 return retObj;
	 }
	 //addDordeniaCloudUserToLocal
	 public boolean addDordeniaCloudUserToLocal(DordeniaCloudUser user){	  	 
		 JSONObject retObj = new JSONObject();	
		try{
			JSONObject data = new JSONObject();                 			   
			data.put("id", user.getUserId());
			data.put("username", user.getUserName());
			data.put("password", user.getPassword());
			data.put("mobile", user.getMobile());
			data.put("fullname", user.getFullName());
			data.put("email", user.getEmail());
			data.put("status", user.getStatus());
			data.put("userrole", user.getUserRole());
			if(user.getOtherinfo()!=null){
				data.put("otherinfo", user.getOtherinfo().toString());
			}			
			// Success is read from the `result` field of the storage reply, not from `returncode`.
			retObj = SQLStorageService.getInstance().insert("user.cydowclouduser",data);
			if(retObj.optInt("result")!=1){
				return false;								
			}
	}catch(Throwable ex){	
		 	// Any throwable, including one from the storage layer, ends in a logged `false`.
		 	try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
				return false;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return false;
			}	
		}
		 return true;
	 }	
	 //getDordeniaCloudUserLocal
	 public DordeniaCloudUser getDordeniaCloudUserLocal(){
		 	DordeniaCloudUser user=null;		
		try{
			// Queries every column with empty condition strings and takes the first row. Null
			// comes back when there is no usable row or the query fails.
			JSONObject retObj = SQLStorageService.getInstance().query("user.cydowclouduser","*","","");				
			if(retObj.optInt("returncode") == 1){	
				if(!retObj.optJSONArray("result").toString().trim().isEmpty()){
					JSONObject jsonUser = retObj.optJSONArray("result").optJSONObject(0);//first 
					if(jsonUser!=null){
						user = changeJsonToDordeniaCloudUserLocal(jsonUser);
					}
				}					
			}
		}catch(Throwable ex){
			logger.error(OriLog.logStack(ex));
		}		 
		 return user;
	 }
	 //updateLocalDordeniaCloudUser	
	 public boolean updateLocalDordeniaCloudUser(DordeniaCloudUser user){	  	 
		 JSONObject retObj = new JSONObject();	
		try{
			JSONObject data = new JSONObject();                 			   			
			// `id` is left out of the data because it selects the row in the condition.
			data.put("username", user.getUserName());
			data.put("password", user.getPassword());
			data.put("mobile", user.getMobile());
			data.put("fullname", user.getFullName());
			data.put("email", user.getEmail());
			data.put("status", user.getStatus());
			data.put("userrole", user.getUserRole());
			if(user.getOtherinfo()!=null){
				data.put("otherinfo", user.getOtherinfo().toString());
			}	
			// quotes in the id are doubled so they cannot end the SQL literal
			String condition = "id='"+String.valueOf(user.getUserId()).replace("'", "''")+"'";
			retObj = SQLStorageService.getInstance().update("user.cydowclouduser",data,condition);
			if(retObj.optInt("result")!=1){
				return false;								
			}	
		}catch(Throwable ex){	
		 	try {
				retObj.put("returncode",-3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
				return false;
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return false;
			}	
		}	
		return true;
	 }	
}
