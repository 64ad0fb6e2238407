/*
 * Calls the cloud message service through relative URLs, each request carrying the current access
 * ticket from the cloud user service. Every request method builds its URL, sends it through
 * CloudClientUtil and folds the response into a JSONObject with returncode and returnmsg, plus
 * result for the send, fetch and get calls, so callers branch on returncode rather than on
 * exceptions. Two groups of endpoints are used, /message/... and /message/archive/...; the plain
 * fetch hands back raw JSON, while the get calls and the archive fetch convert results into
 * message entities through jsonToMessage and jsonToMessageList. messageToJson and jsonToMessage
 * translate between the entity and the service's JSON layout, with a shared utility converting
 * sender and receiver to and from full-name form.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DordeniaChannelCloudAccesser {

    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Posts the serialized message as JSON. returncode is set as follows: the service code, its
     * message and the raw body string as result when the code is 200 and the body is non-empty; 7
     * when the code is 200 but the body is null or empty; the service code and message unchanged
     * for any other code; -3 with the exception text when anything is thrown. The other request
     * methods repeat this scheme.
     */
    JSONObject sendCyChnlMessage(DordeniaChannelMessage message) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            // If messageToJson fails it returns null, the toString below then throws, and the call
            // ends with returncode -3.
            JSONObject obj = messageToJson(message);
            String url = "/message/send";

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            // code is an int, so the boxed 200 is unboxed and this is a plain numeric comparison.
            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() > 0) {
                    // The body is kept as a string, not parsed, so the caller has to parse it.
                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Fetches a channel's messages after lastMsgId; the lastmsgid parameter is left out when
     * lastMsgId is null or empty, e.g. channel a with last id 5 gives
     * /message/fetch?channel=a&lastmsgid=5.
     */
    JSONObject queryCyChnlMessageFromCloudCache(String channel, String lastMsgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            String url = "/message/fetch?channel=" + channel;
            if (lastMsgId != null && !lastMsgId.isEmpty()) {
                url += "&lastmsgid=" + lastMsgId;
            }

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() > 0) {
                    // The result is the parsed JSONArray itself, not entities; a body that is not
                    // a JSON array throws here and yields returncode -3.
                    array = new JSONArray(body);
                    retObj.put("result", array);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Gets one message by msgid and stores it as result already converted by jsonToMessage, so a
     * body without content or extensions ends as returncode -3.
     */
    JSONObject getCyChnlMessageFromCloudCache(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/get?msgid=" + msgId;

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", jsonToMessage(new JSONObject(body)));
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Deletes by msgid with a URL-only POST and sets no result. With code 200, any non-null body,
     * even an empty one, passes the check below, so returncode 7 comes back only when the body is
     * null.
     */
    JSONObject deleteCyChnlMessageFromCloudCache(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/delete?msgid=" + msgId;

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.postUrl(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() >= 0) {
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Posts /message/save for the msgid; success is judged as in the delete above and no result is
     * returned.
     */
    JSONObject storeCyChnlMessageToCloud(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/save?msgid=" + msgId;

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.postUrl(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() >= 0) {
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Same request and result shape as the other delete, against the archive endpoint.
     */
    JSONObject deleteCyChnlMessageFromCloudStore(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/archive/delete?msgid=" + msgId;

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.postUrl(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() >= 0) {
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Always asks for the channel's whole archived list by sending lastmsgid=0. The result is a
     * List of entities from jsonToMessageList, not a JSONArray.
     */
    JSONObject queryCyChnlMessageFromCloudStore(String channel) throws JSONException {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            String url = "/message/archive/fetch?";

            url += "channel=" + channel + "&lastmsgid=" + "0";

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() > 0) {
                    array = new JSONArray(body);
                    retObj.put("result", jsonToMessageList(array));
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Archive counterpart of the single get, with the same conversion through jsonToMessage and
     * the same failure on missing content.
     */
    JSONObject getCyChnlMessageFromCloudStore(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/archive/get?msgid=" + msgId;

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == Integer.valueOf(200)) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", jsonToMessage(new JSONObject(body)));
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", 7);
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
     * Builds the outgoing request: sender and receiver are converted to full-name form, and body
     * plus extensions are nested under content, which is sent as JSON text rather than an object.
     * Unlike the table form, extensions here also carry ddcode. Returns null on JSONException.
     */
    private JSONObject messageToJson(DordeniaChannelMessage message) {
        try {
            JSONObject obj = new JSONObject();

            obj.put("sender", DordeniaChannelUtils.changeJsonToFullName(message.getSender()));
            obj.put("receivers", DordeniaChannelUtils.changeJsonToFullName(message.getReceiver()));
            obj.put("channel", message.getChannel());
            obj.put("subject", message.getSubject());
            JSONObject content = new JSONObject();
            JSONObject body = message.getBody();
            content.put("body", body);
            JSONObject extensions = new JSONObject();
            extensions.put("devicetype", message.getDeviceType());
            extensions.put("deviceos", message.getDeviceOs());
            extensions.put("version", message.getVersion());
            extensions.put("description", message.getDescription());
            extensions.put("level", message.getLevel());
            extensions.put("ddcode", message.getDestDeviceCode());
            content.put("extensions", extensions);

            obj.put("content", content.toString());
            return obj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Inverse of messageToJson for one message: sender and receivers are split into an id and a
     * name object, and content is parsed from its JSON text. extensions must be an object inside
     * content, otherwise the optString calls throw NullPointerException to the caller. Neither id
     * nor send time is set. Every converted message gets the UNHANDLE handle state, the RECEIVE
     * transtype and local false.
     */
    public DordeniaChannelMessage jsonToMessage(JSONObject obj) throws JSONException {
        DordeniaChannelMessage message = new DordeniaChannelMessage();
        PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class}, new Object[]{obj.optString("msgid")});

        // optJSONObject gives null when name is absent or not an object, leaving the sender null.
        JSONObject senderObj = DordeniaChannelUtils.changeFullNameToJson(obj.optString("sender"));
        message.setSenderId(senderObj.optString("id"));
        message.setSender(senderObj.optJSONObject("name"));
        JSONObject receiverObj = DordeniaChannelUtils.changeFullNameToJson(obj.optString("receivers"));
        message.setReceiverId(receiverObj.optString("id"));
        message.setReceiver(receiverObj.optJSONObject("name"));
        message.setChannel(obj.optString("channel"));
        message.setSubject(obj.optString("subject"));

        JSONObject content = new JSONObject(obj.optString("content"));
        message.setBody(content.optJSONObject("body"));

        JSONObject extensions = content.optJSONObject("extensions");
        PrivateUtil.invoke(message, "setDeviceType", new Class[]{String.class}, new Object[]{extensions.optString("devicetype")});
        PrivateUtil.invoke(message, "setDeviceOs", new Class[]{String.class}, new Object[]{extensions.optString("deviceos")});
        PrivateUtil.invoke(message, "setVersion", new Class[]{String.class}, new Object[]{extensions.optString("version")});
        message.setDescription(extensions.optString("description"));
        message.setLevel(extensions.optInt("level"));
        // the device the message is for, "" for all (the monitor keeps it only on that device)
        message.setDestDeviceCode(extensions.optString("ddcode"));

        // receiveTime is read with optLong, so a missing field becomes 0 before OriDate.getDate
        // converts it.
        PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class}, new Object[]{OriDate.getDate(obj.optLong("receiveTime"))});
        message.setHandleState(ChannelConstants.CYDOWCHANNEL_HANDLESTATE_UNHANDLE);
        PrivateUtil.invoke(message, "setTranstype", new Class[]{Integer.class}, new Object[]{new Integer(ChannelConstants.CYDOWCHANNEL_TRANSTYPE_RECEIVE)});
        PrivateUtil.invoke(message, "setLocal", new Class[]{Boolean.class}, new Object[]{new Boolean(false)});
        return message;
    }

    /**
     * Lighter conversion for list responses: only msgid, sender id and name, channel, subject,
     * receive time and local false are set; receiver, body, extensions, handle state and transtype
     * stay unset.
     */
    public List<DordeniaChannelMessage> jsonToMessageList(JSONArray array) throws JSONException {
        List<DordeniaChannelMessage> list = new ArrayList<DordeniaChannelMessage>();
        for (int i = 0; i < array.length(); ++i) {
            DordeniaChannelMessage message = new DordeniaChannelMessage();
            // A non-object element gives null here and the next line then throws
            // NullPointerException, aborting the whole list.
            JSONObject obj = array.optJSONObject(i);
            PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class}, new Object[]{obj.optString("msgid")});

            JSONObject senderObj = DordeniaChannelUtils.changeFullNameToJson(obj.optString("sender"));
            message.setSenderId(senderObj.optString("id"));
            message.setSender(senderObj.optJSONObject("name"));
            message.setChannel(obj.optString("channel"));
            message.setSubject(obj.optString("subject"));

            PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class}, new Object[]{OriDate.getDate(obj.optLong("receiveTime"))});
            PrivateUtil.invoke(message, "setLocal", new Class[]{Boolean.class}, new Object[]{new Boolean(false)});
            list.add(message);
        }

        return list;
    }
}
