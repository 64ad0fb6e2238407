/*
 * Client side of the cloud user-management HTTP API: each public method builds one request, sends
 * it through CloudClientUtil (postJson or get, passing a session ticket where the endpoint needs
 * one) and turns the reply into a value for the caller. Most methods return a JSONObject holding
 * returncode, returnmsg and usually result: the HTTP code and body on a normal reply, 450 when a
 * 200 reply has no usable body, and -3 with the exception text when anything throws. The methods
 * for space, VIP state, contracts and abilities instead decode a CloudApiResponse envelope with
 * Jackson and return its data, or null or false on any failure. The class keeps no session of its
 * own: tickets come from the caller or from the CloudUserManageService singleton, and only the
 * logger and the configured ObjectMapper are shared between calls.
 */
package com.dordenia.framework.user.cloud;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.cloud.data.CloudApiResponse;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.SignedContract;
import com.dordenia.framework.user.data.UserAbility;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.data.UserVipState;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stateless apart from its two fields, so one instance can serve many calls; every method makes
 * exactly one request and never retries.
 */
public class CloudUserManageCloudAccessor {
	private Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * Maps snake_case JSON names such as goods_type onto camelCase bean properties and ignores
	 * unknown fields, so extra fields in a server reply do not make the envelope-style methods
	 * fail; an ObjectMapper configured once like this can be shared across threads.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	// 发送短信验证码
	public JSONObject sendsms(String mobile, String type, int period, int length) {
		// Built before the try so the catch block can still fill in -3 and the same object is
		// always returned, never null.
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("mobile", mobile);
			json.put("period", period);
			json.put("length", length);
			// No ticket is passed, so this endpoint is called without a session; period and length
			// are sent as plain numbers for the server to interpret.
			CloudResponse response = CloudClientUtil.postJson("/vcode/sendsms", json.toString());
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			// Only HTTP 200 counts as success; any other code is handed back as is, together with
			// the server message and body.
			if (code == 200) {
				// Unlike logout and most later methods, an empty body here is rejected too, so a
				// 200 reply with body "" yields returncode 450 and no result key.
				if (body != null && body.length() > 0) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				// On a non-200 reply the raw body is still copied into result so the caller can
				// read any error detail; it may be null, in which case the put may not add the
				// key.
				retObj.put("result", body);
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			// put can itself throw, so it is wrapped again; if it fails, the partly filled retObj
			// is still returned and only the log records the cause.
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

	// 验证短信验证码
	public JSONObject vertifysms(String mobile, String type, String smscode, boolean reserved) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("mobile", mobile);
			json.put("smscode", smscode);
			// The reserved flag is forwarded unchanged for the server to act on.
			json.put("reserved", reserved);
			// Same reply handling as sendsms: 200 with a non-empty body gives result, 200 with a
			// null or empty body gives 450.
			CloudResponse response = CloudClientUtil.postJson("/vcode/verifysms", json.toString());
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 登录
	public JSONObject login(String loginName, String password, boolean isUserId) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			// isUserId chooses the key the login name is sent under: true sends {"userid": name},
			// false sends {"mobile": name}; the other key is left out entirely.
			if (isUserId)
				json.put("userid", loginName);
			else
				json.put("mobile", loginName);
			json.put("password", password);
			// Device type, OS, id, model and name are read from the local machine on each call and
			// sent with the credentials; devicemodel carries the OS version string.
			json.put("devicetype", DeviceUtils.getDeviceType());
			json.put("deviceos", OsTool.getOsType());
			json.put("deviceid", DeviceUtils.getDeviceId());
			json.put("devicemodel", OsTool.getOsVersion());
			json.put("devicename", DeviceUtils.getDeviceName());
			CloudResponse response = CloudClientUtil.postJson("/auth/login", json.toString());
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				// The result on success is the raw body string; any ticket in it must be parsed
				// out by the caller.
				if (body != null && body.length() > 0) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 登出
	public JSONObject logout(String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			// Sends an empty JSON object "{}" as the body; the ticket alone identifies the session
			// to end.
			CloudResponse response = CloudClientUtil.postJson("/auth/logout", json.toString(), ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				// Only null is rejected here, so a 200 reply with an empty body still counts as
				// success with result "".
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 取消注册
	public JSONObject unregister(String ticket, String mobile, String smscode) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("smscode", smscode);
			// Needs both the session ticket and an SMS code for the mobile number.
			CloudResponse response = CloudClientUtil.postJson("/users/unregister", json.toString(), ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	public JSONObject queryUnregisterUserByCydowid(String cydowid) {
		JSONObject retObj = new JSONObject();
		try {
			// cydowid is appended to the query string as given, while the by-mobile variant
			// URL-encodes its value.
			CloudResponse response = CloudClientUtil.get("/users/queryunregister?userid=" + cydowid);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					List<DordeniaCloudUser> ret = new ArrayList<DordeniaCloudUser>();
					// A body that is not a JSON array makes this constructor throw, which is
					// reported as -3.
					JSONArray array = new JSONArray(body);
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// optJSONObject gives null for an element that is not an object; the
							// converter then throws on its first call, so one bad element turns
							// the whole reply into -3 rather than skipping it. An empty array
							// yields an empty list.
							ret.add(changeJsonToDordeniaCloudUser(array.optJSONObject(i)));
						}
					}
					// Unlike most methods, result here is a List of DordeniaCloudUser, not the raw
					// body string.
					retObj.put("result", ret);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	public JSONObject queryUnregisterUserByMobile(String mobile) {
		JSONObject retObj = new JSONObject();
		try {
			// The mobile is URL-encoded as UTF-8 so characters such as + or spaces survive the
			// query string; a null mobile throws inside encode and becomes -3.
			CloudResponse response = CloudClientUtil.get("/users/queryunregister?mobile=" + URLEncoder.encode(mobile, "UTF-8"));
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					List<DordeniaCloudUser> ret = new ArrayList<DordeniaCloudUser>();
					JSONArray array = new JSONArray(body);
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							ret.add(changeJsonToDordeniaCloudUser(array.optJSONObject(i)));
						}
					}
					// As in the by-id variant, result is a List of DordeniaCloudUser built from
					// the array body.
					retObj.put("result", ret);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 注册用户信息
	public JSONObject register(String json) {
		JSONObject retObj = new JSONObject();
		try {
			// The caller supplies the complete request body as a JSON string; it is sent
			// unchanged, with no ticket.
			CloudResponse response = CloudClientUtil.postJson("/users/register", json);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 更新用户资料
	public JSONObject update(JSONObject obj, String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			String url = "/users/update";
			// obj is serialized as given; a null obj throws here and is reported as -3.
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				// Unlike most methods, a non-200 reply sets only returncode and returnmsg, with no
				// result key.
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

	// 获取用户基本信息
	public JSONObject get(String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			// A 200 reply with a null or empty body gives 450, since there is nothing to convert.
			CloudResponse response = CloudClientUtil.get("/users/get", ticket, false);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					// result is a parsed DordeniaCloudUser. A body that is not a JSON object throws
					// and becomes -3.
					retObj.put("result", changeJsonToDordeniaCloudUser(new JSONObject(body)));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 更改密码
	public JSONObject changepass(String oldpass, String newpass, String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("oldpassword", oldpass);
			json.put("newpassword", newpass);
			// Both passwords are sent in the body, and the ticket identifies whose password
			// changes.
			CloudResponse response = CloudClientUtil.postJson("/users/changepass", json.toString(), ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 重置密码
	public JSONObject resetpass(String mobile, String password, String smsCode) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("password", password);
			json.put("smscode", smsCode);
			// No ticket is sent: the SMS code for the mobile number is what authorizes the reset.
			CloudResponse response = CloudClientUtil.postJson("/users/resetpass", json.toString());
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 绑定手机
	public JSONObject bindmobile(String mobile, String password, String smscode, String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("password", password);
			obj.put("smscode", smscode);
			String url = "/users/bindmobile";
			// Authenticated by both the ticket and the SMS code sent to the new mobile.
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				// As in update, a non-200 reply leaves out the result key.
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

	// json转CydowCloudUser
	private DordeniaCloudUser changeJsonToDordeniaCloudUser(JSONObject obj) {
		// Throws a NullPointerException if obj is null; the public callers rely on their catch to
		// turn that into -3.
		DordeniaCloudUser user = new DordeniaCloudUser();
		// userid, username, mobile and email are copied through optString with no null check, so
		// their value for a missing or null field is whatever optString returns.
		user.setUserId(obj.optString("userid"));
		user.setUserName(obj.optString("username"));
		user.setMobile(obj.optString("mobile"));
		// fullname is only set when the field does not hold JSON null, so the user's own default
		// is kept in that case.
		if (!JSONObject.NULL.equals(obj.opt("fullname")))
			user.setFullName(obj.optString("fullname"));
		user.setEmail(obj.optString("email"));
		if (!JSONObject.NULL.equals(obj.opt("avatar"))) {
			// The avatar arrives as base64 text; it is decoded into raw bytes and stored as the
			// user head, and text that does not decode makes the whole conversion fail.
			byte[] avatarBytes = Base64.decode(obj.optString("avatar").getBytes());
			user.setUserhead(avatarBytes);
		}
		return user;
	}

	// 获取已登陆用户的所有设备
	public JSONObject getAllDevices(String ticket) {
		JSONObject retObj = new JSONObject();
		try {
			// The reply body is expected to be a JSON array with one object per device.
			CloudResponse response = CloudClientUtil.get("/users/getalldevices", ticket);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null && body.length() > 0) {
					// A body that is not an array, or that contains a non-object element, throws
					// and becomes -3.
					retObj.put("result", changeJsonToUserDevice(new JSONArray(body)));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// json to UserDevice list
	private List<UserDevice> changeJsonToUserDevice(JSONArray array) throws Exception {
		// Declared to throw so that a malformed element aborts the whole list instead of producing
		// a partial one.
		List<UserDevice> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws when an element is not an object, unlike the optJSONObject used
			// by the unregister queries.
			JSONObject obj = array.getJSONObject(i);
			UserDevice device = new UserDevice();
			device.setDeviceId(obj.optString("deviceid"));
			device.setDeviceType(obj.optString("devicetype"));
			device.setDeviceOs(obj.optString("deviceos"));
			if (!JSONObject.NULL.equals(obj.opt("devicemodel")))
				device.setDeviceModel(obj.optString("devicemodel"));
			if (!JSONObject.NULL.equals(obj.opt("devicename")))
				device.setDeviceName(obj.optString("devicename"));
			// firstlogintime is converted only when present and non-null; lastlogintime below is
			// always converted from optLong without such a check.
			if (!JSONObject.NULL.equals(obj.opt("firstlogintime")))
				device.setFirstloginTime(OriDate.getDate(obj.optLong("firstlogintime")));
			device.setLastloginTime(OriDate.getDate(obj.optLong("lastlogintime")));
			// The master flag is read with optBoolean, so a missing field takes that method's
			// default.
			device.setMaster(obj.optBoolean("master"));
			list.add(device);
		}
		return list;
	}

	/**
	 * 获取云盘空间使用情况
	 * @return
	 */
	public CloudSpaceState getCloudSpaceState() {
		// Uses the access ticket held by the CloudUserManageService singleton rather than a
		// parameter, so it only works once that service holds a valid ticket.
		CloudResponse get = CloudClientUtil.get("/space/state", CloudUserManageService.getInstance().getAccessTicket());
		// A non-200 reply returns null without logging anything; only parse errors and nonzero API
		// codes are logged.
		if (get.getReturnCode() == 200) {
			try {
				CloudApiResponse<CloudSpaceState> response = objectMapper
						.readValue(get.getBody(), new TypeReference<CloudApiResponse<CloudSpaceState>>() {
						});
				// The envelope code is separate from the HTTP status: 0 means success, anything
				// else is thrown as "code: msg" and caught just below.
				if (response.getCode() != 0) {
					throw new Exception(response.getCode() + ": " + response.getMsg());
				}
				// The data may be null even on success if the envelope carries none; callers must
				// handle null in every case.
				return response.getData();
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return null;
	}

	/**
	 * 获取会员权益的状况
	 * @return
	 */
	public UserVipState getUserVipState() {
		// Same pattern as getCloudSpaceState: singleton ticket, HTTP 200, envelope code 0,
		// otherwise null.
		CloudResponse get = CloudClientUtil.get("/vip/vipstate", CloudUserManageService.getInstance().getAccessTicket());
		if (get.getReturnCode() == 200) {
			try {
				CloudApiResponse<UserVipState> response = objectMapper
						.readValue(get.getBody(), new TypeReference<CloudApiResponse<UserVipState>>() {
						});
				if (response.getCode() != 0) {
					throw new Exception(response.getCode() + ": " + response.getMsg());
				}
				return response.getData();
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return null;
	}

	/**
	 * 获取当前用户签署合约的情况
	 * @return
	 */
	public List<SignedContract> getSignedContract(GoodsType goodsType) {
		String url = "/goods/getsignedcontract";
		// A null goodsType sends no filter; otherwise the query becomes, for example,
		// "/goods/getsignedcontract?goods_type=" followed by goodsType.getValue().
		if (goodsType != null) {
			url += ("?goods_type=" + goodsType.getValue());
		}
		CloudResponse get = CloudClientUtil.get(url, CloudUserManageService.getInstance().getAccessTicket());
		if (get.getReturnCode() == 200) {
			try {
				// The envelope data is a JSON array decoded into a List of SignedContract; any
				// failure returns null rather than an empty list.
				CloudApiResponse<List<SignedContract>> response = objectMapper.readValue(get.getBody(),
						new TypeReference<CloudApiResponse<List<SignedContract>>>() {
						});
				if (response.getCode() != 0) {
					throw new Exception(response.getCode() + ": " + response.getMsg());
				}
				return response.getData();
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return null;
	}

	/**
	 * 根据合约ID解约
	 * @param contractIds
	 * @return
	 */
	public boolean cancelContracts(List<Integer> contractIds) {
		// An empty list returns false at once without a request.
		if (!contractIds.isEmpty()) {
			try {
				// The ids are serialized as a bare JSON array, for example [12, 15], and sent as
				// the body.
				CloudResponse post = CloudClientUtil.postJson("/goods/cancelcontract", objectMapper.writeValueAsString(contractIds),
						CloudUserManageService.getInstance().getAccessTicket());
				if (post.getReturnCode() == 200) {
					CloudApiResponse<Object> response = objectMapper.readValue(post.getBody(),
							new TypeReference<CloudApiResponse<Object>>() {
							});
					// Only an envelope code of 0 returns true; a nonzero code and a non-200 HTTP
					// status are both thrown, logged below and end in false.
					if (response.getCode() == 0) {
						return true;
					} else {
						throw new Exception(response.getCode() + ": " + response.getMsg());
					}
				} else {
					throw new Exception(post.getReturnCode() + ": " + post.getReturnMsg());
				}
			} catch (Exception e) {
				// Logs the exception object itself rather than a formatted stack string, unlike
				// the other methods.
				logger.error("cancelContracts Exception: ", e);
			}
		}
		return false;
	}

	/**
	 * 获取当前用户对应的应用权限
	 * @param ticket
	 * @return
	 */
	public List<UserAbility> getAbilities(String ticket) {
		// Authorization uses the ticket passed in by the caller.
		CloudResponse get = CloudClientUtil.get("/access/abilities", ticket);
		// Same envelope handling as the other list methods: any failure returns null.
		if (get.getReturnCode() == 200) {
			try {
				CloudApiResponse<List<UserAbility>> response = objectMapper
						.readValue(get.getBody(), new TypeReference<CloudApiResponse<List<UserAbility>>>() {
						});
				if (response.getCode() != 0) {
					throw new Exception(response.getCode() + ": " + response.getMsg());
				}
				return response.getData();
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return null;
	}

	// 注册访客用户信息
	public JSONObject registerGuest(String json) {
		JSONObject retObj = new JSONObject();
		try {
			CloudResponse response = CloudClientUtil.postJson("/users/guest/register", json);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					// The body must be a JSON object; otherwise the constructor throws and the
					// call reports -3.
					JSONObject obj = new JSONObject(body);
					// registertime is read as a long and replaced in place by a Date, so result
					// holds the parsed object with that one field converted and every other field
					// as sent.
					Date registerTime = OriDate.getDate(obj.optLong("registertime"));
					obj.put("registertime", registerTime);
					retObj.put("result", obj);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	// 上传客户端活动记录
	public JSONObject uploadClientActivityRecord(String json) {
		JSONObject retObj = new JSONObject();
		try {
			// Sent without a ticket; the caller's JSON string goes through unchanged and the raw
			// reply body is returned as result.
			CloudResponse response = CloudClientUtil.postJson("/users/client/addactivity", json);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

	//统计用户访问
	public JSONObject statisticsAccess(String json) {
		JSONObject retObj = new JSONObject();
		try {
			// Same handling as uploadClientActivityRecord: no ticket, body sent unchanged, and a
			// 200 reply with a null body gives 450.
			CloudResponse response = CloudClientUtil.postJson("/users/statistics/addaccess", json);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", 450);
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
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
}
