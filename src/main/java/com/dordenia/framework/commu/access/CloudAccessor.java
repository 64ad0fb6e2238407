/*
 * Client for the commu cloud endpoints. Each public method builds a query string or a JSON body
 * and hands it to get or post. These send it through CloudClientUtil with the current user's
 * access ticket, which is fetched again on every call. toResult turns a response into the return
 * envelope, and error does the same for anything thrown, so callers check returncode instead of
 * catching exceptions.
 */
package com.dordenia.framework.commu.access;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

/**
 * <p>
 * Description: [沟通室的云端接口(/commu/*). 每个调用返回 {returncode: HTTP状态, returnmsg, result: 应答体 {code, data}}; 出错时 returncode 为 -3]
 * </p>
 */
public class CloudAccessor {

	private Logger logger = Logger.getLogger(CloudAccessor.class);

	public JSONObject getRoomBySubject(String subjectId) {
		// encode turns a null subject id into an empty parameter value.
		return get("/commu/room/getbysubject?subjectid=" + encode(subjectId));
	}

	public JSONObject getRoomByUser(long timeStamp) {
		return get("/commu/room/getbyuser?timestamp=" + timeStamp);
	}

	public JSONObject createRoomBySubject(String subjectId, String subject, String moduleId, String organizer) {
		JSONObject obj = new JSONObject();
		obj.put("subjectid", subjectId);
		obj.put("subject", subject);
		obj.put("moduleid", moduleId);
		obj.put("organizer", organizer);
		return post("/commu/room/create", obj.toString());
	}

	public JSONObject batchCreateRoomToCloud(JSONArray rooms) {
		return post("/commu/room/batchcreate", rooms.toString());
	}

	public JSONObject unifyProcess(JSONArray rooms) {
		return post("/commu/room/unifyprocess", rooms.toString());
	}

	public JSONObject needUpgrade() {
		return get("/commu/room/needupgrade");
	}

	public JSONObject lastReadSign(String subjectId, int msgId) {
		JSONObject obj = new JSONObject();
		obj.put("subjectid", subjectId);
		obj.put("messageid", msgId);
		return post("/commu/message/lastread", obj.toString());
	}

	public JSONObject getMemberBySubject(String subjectId, String userId) {
		// A null userId leaves out the userid parameter entirely.
		return get("/commu/member/getbysubject?subjectid=" + encode(subjectId)
				+ (userId == null ? "" : "&userid=" + encode(userId)));
	}

	public JSONObject addMemberBySubject(String subjectId, CommuJoinWay joinWay) {
		JSONObject way = new JSONObject();
		way.put("type", joinWay.getType());
		way.put("userid", joinWay.getUserId());
		JSONObject obj = new JSONObject();
		obj.put("subjectid", subjectId);
		obj.put("joinway", way);
		return post("/commu/member/add", obj.toString());
	}

	public JSONObject sendMessageBySubject(CommuMessage message) {
		JSONObject obj = new JSONObject();
		obj.put("subjectid", message.getSubjectId());
		obj.put("receivers", message.getReceivers());
		obj.put("visittype", message.getVisitType());
		obj.put("subject", message.getSubject());
		obj.put("bsntype", message.getBsnType());
		obj.put("datatype", message.getDataType());
		CommuMessageContent content = message.getContent();
		JSONObject contentObj = new JSONObject();
		// A missing content, body or extension is sent as an empty object.
		contentObj.put("body", content == null || content.getBody() == null ? new JSONObject() : content.getBody());
		contentObj.put("extension",
				content == null || content.getExtension() == null ? new JSONObject() : content.getExtension());
		// content is serialized to text and stored as a string field, so the server receives JSON
		// nested inside a string rather than an object.
		obj.put("content", contentObj.toString());
		return post("/commu/message/send", obj.toString());
	}

	public JSONObject queryMessageBySubject(String subjectId, int localMsgId) {
		return get("/commu/message/querybysubject?subjectid=" + encode(subjectId) + "&messageid=" + localMsgId);
	}

	public JSONObject getMessage(String messageIds) {
		return get("/commu/message/get?messageids=" + encode(messageIds));
	}

	private JSONObject get(String path) {
		try {
			// Catching Throwable covers network failures, access-ticket lookup failures and bad
			// JSON from toResult, and turns each into returncode -3.
			return toResult(CloudClientUtil.get(path, CloudUserManageService.getInstance().getAccessTicket(), false));
		} catch (Throwable ex) {
			return error(ex);
		}
	}

	private JSONObject post(String path, String json) {
		try {
			return toResult(CloudClientUtil.postJson(path, json, CloudUserManageService.getInstance().getAccessTicket(),
					false));
		} catch (Throwable ex) {
			return error(ex);
		}
	}

	private JSONObject toResult(CloudResponse response) {
		JSONObject retObj = new JSONObject();
		int code = response.getReturnCode();
		retObj.put("returncode", code);
		retObj.put("returnmsg", response.getReturnMsg());
		String body = response.getBody();
		// Only status 200 carries a result. A non-empty body is parsed as JSON, and an empty or
		// null body is recast as 450 with "invalidate results". Any other status keeps its code
		// and message and gets no result key.
		if (code == 200) {
			if (body != null && body.length() > 0) {
				retObj.put("result", new JSONObject(body));
			} else {
				retObj.put("returncode", 450);
				retObj.put("returnmsg", "invalidate results");
			}
		}
		return retObj;
	}

	private JSONObject error(Throwable ex) {
		// Logs the full stack trace, then returns -3 with the exception's toString as returnmsg.
		logger.error("commu cloud call failed", ex);
		JSONObject retObj = new JSONObject();
		retObj.put("returncode", -3);
		retObj.put("returnmsg", ex.toString());
		return retObj;
	}

	private static String encode(String s) {
		try {
			// null becomes an empty string; anything else gets form-style UTF-8 encoding, in which
			// spaces become +.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
