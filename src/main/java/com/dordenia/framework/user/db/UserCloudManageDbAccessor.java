/*
 * Wraps calls to a cloud service's SMS code, auth and user endpoints. Each method builds a
 * request, posts it through CloudClientUtil and folds the reply into a new JSONObject holding
 * returncode, returnmsg and, where present, result. A 200 with a usable body maps to returncode 1,
 * with the raw body text under result; any other HTTP code is copied through along with the body
 * and message. Any Throwable, JSON errors included, becomes returncode -3 with the exception text.
 * Instances hold only a logger, so calls share no state and need no order.
 */
package com.dordenia.framework.user.db;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import org.apache.log4j.Logger;

public class UserCloudManageDbAccessor
{
	private Logger logger = OriLog.getLogger(getClass());
	
	/**
	 * Asks the service to send a code to mobile; period and length go out unchanged as request
	 * fields. On a 200 the body must be non-empty, or the result is returncode -3 with the fixed
	 * text "invalidate results". The body is stored as a string and is never parsed.
	 */
	public JSONObject sendsms(String mobile, String type, int period, int length) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("mobile", mobile);
			json.put("period", period);
			json.put("length", length);
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/vcode/sendsms", json.toString());
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			// Success is reported as 1 rather than 200, so callers should test against 1. For
			// example, a 200 reply with body {} yields returncode 1 and result "{}".
			if (code == 200)			
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				// A non-200 reply keeps the server's code, so 400 stays 400, and result holds
				// whatever body came back.
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 		
		{
			// The inner try stops a failure while writing the error fields from leaving the
			// method. Such a failure is only logged, and the caller still gets retObj, which may
			// then lack returncode.
			try 	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));	
			}
		}
		
		return retObj;
	}
	
	/**
	 * Checks smscode for mobile against the service, sending reserved as a JSON boolean. Reply
	 * handling matches sendsms, so an empty 200 body gives -3.
	 */
	public JSONObject vertifysms(String mobile, String type, String smscode, boolean reserved) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("mobile", mobile);
			json.put("smscode", smscode);
			json.put("reserved", reserved);
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/vcode/verifysms", json.toString());
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)			
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 		
		{
			try 	
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));	
			}
		}
		
		return retObj;
	}
	
	/**
	 * Logs in by phone number: userName is sent under the mobile key, beside the fixed devicetype
	 * pc and values from OsTool and DeviceUtils. If either helper throws, the call ends on the -3
	 * path.
	 */
	public JSONObject login(String userName, String password) {
		JSONObject retObj = new JSONObject();
		String msg = null;

		try {
			JSONObject json = new JSONObject();
			json.put("password", password);
			json.put("mobile", userName);
			json.put("devicetype", "pc");
			json.put("deviceos", OsTool.getOsVersion());
			json.put("deviceid", DeviceUtils.getDeviceId());
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/auth/login", json.toString());
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));				
			}
		}
		return retObj;
	}

	
	/**
	 * Sends the same request to the same endpoint as login, except that the account is named by
	 * the userid key instead of mobile.
	 */
	public JSONObject loginByUserID(String userid, String password) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("password", password);
			json.put("userid", userid);
			json.put("devicetype", "pc");
			json.put("deviceos", OsTool.getOsVersion());
			json.put("deviceid", DeviceUtils.getDeviceId());
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/auth/login", json.toString());
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
				
			} 
			else 
			{
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));				
			}
		}
		return retObj;
	}

	/**
	 * Posts an empty JSON object, {}, and hands the token to the client separately. Unlike the
	 * methods above, only a null body gives -3, so a 200 with an empty-string body still counts as
	 * success.
	 */
	public JSONObject logout(String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			JSONObject json = new JSONObject();
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/auth/logout", json.toString(), token, false);
			
			int code =response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if (body != null) 
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));				
			}
		}

		return retObj;
	}
	
	/**
	 * Forwards json as the request body exactly as given and sends no token, so the caller must
	 * supply the whole JSON text. On a 200 only a null check decides success, so an empty body
	 * yields returncode 1 with result "".
	 */
	public JSONObject register(String json) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/users/register", json);
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if (body != null)
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));				
			}
		}

		return retObj;
	}

	/**
	 * Posts an empty string, not {}, with the token. A non-empty 200 body is parsed as one JSON
	 * object and wrapped in a one-element array: body {"id":5} gives result [{"id":5}]. A body
	 * that is not a JSON object throws inside the try and ends as -3.
	 */
	public JSONObject getUser(String token) {
		JSONObject retObj = new JSONObject();
		String msg = null;
		JSONArray array = null;

		try {
			CloudResponse response = CloudClientUtil.postJson("/auth/validate", "", token, false);
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200) {
				if ((body != null) && (body.length() > 0)) {
					array = new JSONArray();
					array.put(new JSONObject(body));

					retObj.put("result", array);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} catch (Exception e2) {
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}
	
	/**
	 * Sends the two passwords as oldpassword and newpassword along with the token. Like logout, it
	 * accepts an empty 200 body as success.
	 */
	public JSONObject changepass(String oldpass, String newpass, String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("oldpassword", oldpass);
			json.put("newpassword", newpass);
			
			// post json data
			CloudResponse response = CloudClientUtil.postJson("/users/changepass", json.toString(), token, false);
			
			int code =response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if (body != null) 
				{
					retObj.put("result", body);
					retObj.put("returncode", 1);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));				
			}
		}

		return retObj;

	}
	
}
