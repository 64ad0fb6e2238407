/*
 * Runs cloud user lookups by id, by mobile number and for unregistered users by id, each as a GET
 * that carries the current access ticket. Each lookup turns a JSON array body into a list of
 * SocialUser. All three share one pattern: errors are written into the returned JSONObject rather
 * than thrown. That object always holds returncode and returnmsg, and holds result only on
 * success.
 */
package com.dordenia.framework.social.access;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CloudAccessor {
	private Logger logger = OriLog.getLogger(CloudAccessor.class);

	/**
	 * Outcomes: HTTP 200 with a non-empty body gives result plus 200 and the server message; 200
	 * with a null or empty body gives 450 and "invalidate results"; any other status and message
	 * are copied through; an exception gives -3 with the exception text.
	 */
	public JSONObject queryUserById(String userIds, int avatar) {
		JSONObject retObj = new JSONObject();
		try {
			String url = "/users/queryuser?userid=" + userIds + "&avatar=" + avatar;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token, false);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					// A body that is not a JSON array throws here and is reported as -3; an empty
					// array [] gives an empty result list with code 200.
					JSONArray array = new JSONArray(body);
					ArrayList<SocialUser> list = new ArrayList<SocialUser>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						SocialUser user = changeJsonToSocialUser(obj);
						list.add(user);
					}
					retObj.put("result", list);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			// This inner try guards the error report itself: if writing to retObj fails, the
			// failure is only logged and retObj is returned with whatever it already holds.
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	public JSONObject queryUserByMobile(String mobile, int avatar) {
		JSONObject retObj = new JSONObject();
		try {
			// The mobile number is URL-encoded as UTF-8; a null mobile throws inside the try, so
			// the call returns -3. The result codes are the same as in queryUserById.
			String url = "/users/queryuser?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&avatar=" + avatar;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token, false);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					JSONArray array = new JSONArray(body);
					ArrayList<SocialUser> list = new ArrayList<SocialUser>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						SocialUser user = changeJsonToSocialUser(obj);
						list.add(user);
					}
					retObj.put("result", list);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	/**
	 * The userid, username, mobile and email fields are copied with optString whatever it yields.
	 * fullname and avatar are set only when their value is not JSONObject.NULL, otherwise the
	 * SocialUser keeps its own default.
	 */
	private SocialUser changeJsonToSocialUser(JSONObject obj) {
		SocialUser user = new SocialUser();
		user.setUserId(obj.optString("userid"));
		user.setUserName(obj.optString("username"));
		user.setMobile(obj.optString("mobile"));
		if (!JSONObject.NULL.equals(obj.opt("fullname"))) {
			user.setFullName(obj.optString("fullname"));
		}
		user.setEmail(obj.optString("email"));
		if (!JSONObject.NULL.equals(obj.opt("avatar"))) {
			// The avatar text is turned into bytes with the platform default charset and then
			// Base64-decoded.
			user.setAvatar(Base64.decode(obj.optString("avatar").getBytes()));
		}
		return user;
	}

	/**
	 * Same flow and result codes as queryUserById, but against the queryunregister path and
	 * without an avatar flag.
	 */
	public JSONObject queryUnregisterUserById(String userIds) {
		JSONObject retObj = new JSONObject();
		try {
			String url = "/users/queryunregister?userid=" + userIds;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token, false);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					JSONArray array = new JSONArray(body);
					ArrayList<SocialUser> list = new ArrayList<SocialUser>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						SocialUser user = changeJsonToSocialUser(obj);
						list.add(user);
					}
					retObj.put("result", list);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
}
