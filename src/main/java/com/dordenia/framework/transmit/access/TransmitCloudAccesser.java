/*
 * Wraps the cloud message service for the transmit layer: each public request method builds a path
 * under /message, adds the access ticket from CloudUserManageService when needed, calls
 * CloudClientUtil, and folds the outcome into a JSONObject with returncode, returnmsg and, on
 * success, result. Most message calls have a user mode that sends the ticket and a guest mode that
 * puts guestid in the query and sends no ticket. The archive calls, the batch calls and the
 * attachment download use only the ticket. Converters map between TransMessage and the service
 * JSON, where sender and receivers travel as full-name strings and content is a nested JSON
 * string. Failures inside the request methods are caught and reported as returncode -3 with the
 * exception text.
 */
package com.dordenia.framework.transmit.access;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.transmit.entity.TransMessageView;
import com.dordenia.framework.transmit.util.TransmitUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Transmit-Cloud Accesser
 */
public class TransmitCloudAccesser {
    /**
     * Per-instance logger for the runtime class; every failure caught in this class is logged here
     * as a stack trace.
     */
    private Logger logger = OriLog.getLogger(getClass());

    /**
     * Fetches the maximum send size with the user's access ticket. On success the body goes back
     * unparsed as a string under result, so callers parse it themselves.
     */
    public JSONObject getMaxSendSize() throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/maxsendsize";
            // The ticket is fetched again on every call, so each request uses whatever ticket the
            // user service holds at that moment.
            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            // Three outcomes, shared by every request method below. Status 200 with a non-empty
            // body gives result plus the HTTP code and message. Status 200 with a null or empty
            // body gives returncode 450 with "invalidate results" and no result. Any other status
            // passes the service code and message through, also without result.
            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", body);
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Sends a message by turning it into the postBinary payload with messageToJson. On success the
     * raw response body string is returned under result.
     */
    public JSONObject sendMessage(TransMessage message) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            // messageToJson returns null when building the payload throws JSONException, and that
            // null is handed to postBinary as it is.
            JSONObject sendJson = messageToJson(message);

            String url = "/message/sendmessage";
            String token = CloudUserManageService.getInstance().getAccessTicket();

            // The payload holds the "message" object plus one File entry per attachment. The last
            // argument is passed as null.
            CloudResponse response = CloudClientUtil.postBinary(url, sendJson, token, null);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", body);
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Builds a fetch query for a channel and returns the raw JSONArray body under result, without
     * converting it to TransMessage objects. Example for user mode with channel c1, lastMsgId 42,
     * empty deviceId and clientId k:
     * /message/fetch?channel=c1&lastmsgid=42&clientid=k&maxversion=0.4. Values are concatenated as
     * given with no encoding.
     */
    public JSONObject queryMessageFromCloud(String channel, String deviceId, String clientId, String lastMsgId,
                                            boolean isUserModel, String guestId) throws JSONException {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            String url = "/message/fetch?";
            if (!isUserModel) {
                // The guest prefix ends with "&" and the user prefix ends with "?", so the channel
                // parameter added next joins correctly in both modes, e.g.
                // /message/guestfetch?guestid=g1&channel=c1.
                url = "/message/guestfetch?guestid=" + guestId + "&";
            }
            url += "channel=" + channel;
            // Each optional parameter is skipped when it is null or empty, as StringUtils.isEmpty
            // reports; channel is always sent.
            if (!StringUtils.isEmpty(lastMsgId)) {
                url += ("&lastmsgid=" + lastMsgId);
            }
            if (!StringUtils.isEmpty(deviceId)) {
                url += ("&deviceid=" + deviceId);
            }
            if (!StringUtils.isEmpty(clientId)) {
                url += ("&clientid=" + clientId);
            }
            // Every fetch sends maxversion=0.4, whatever the mode or the other parameters.
            url += "&maxversion=0.4";
            CloudResponse response = null;
            // User mode uses the ticketed overload. Guest mode calls the overload without a token
            // and relies on guestid in the URL.
            if (isUserModel) {
                String token = CloudUserManageService.getInstance().getAccessTicket();
                response = CloudClientUtil.get(url, token);
            } else {
                response = CloudClientUtil.get(url);
            }
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    // A body that is not a JSON array throws here and ends as returncode -3
                    // instead of 450.
                    array = new JSONArray(body);
                    retObj.put("result", array);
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Fetches one message by id and returns it under result as a TransMessage built by
     * jsonToMessage.
     */
    public JSONObject getMessageFromCloud(String msgId, boolean isUserModel, String guestId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/get?msgid=" + msgId;
            if (!isUserModel) {
                // In guest mode the whole user URL is replaced, not extended, so guestid comes
                // before msgid.
                url = "/message/guestget?guestid=" + guestId + "&msgid=" + msgId;
            }
            CloudResponse response = null;
            if (isUserModel) {
                String token = CloudUserManageService.getInstance().getAccessTicket();
                response = CloudClientUtil.get(url, token);
            } else {
                response = CloudClientUtil.get(url);
            }
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    // Both parse steps can throw, the outer JSON object and the nested content
                    // string inside jsonToMessage. Either failure is reported as -3.
                    retObj.put("result", jsonToMessage(new JSONObject(body)));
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Posts a status change by URL only, with no request body. On success returncode and returnmsg
     * are set but no result key.
     */
    public JSONObject updateMessageStatus(String msgId, int status, boolean isUserModel, String guestId)
            throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/changestatus?msgid=" + msgId + "&status=" + status;
            if (!isUserModel) {
                url = "/message/guestchangestatus?guestid=" + guestId + "&msgid=" + msgId + "&status=" + status;
            }
            CloudResponse response = null;
            if (isUserModel) {
                String token = CloudUserManageService.getInstance().getAccessTicket();
                response = CloudClientUtil.postUrl(url, token);
            } else {
                response = CloudClientUtil.postUrl(url);
            }
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                // length() is never negative, so any non-null body counts as success here, an
                // empty one included. Only a null body yields 450. The same holds in both delete
                // methods below.
                if (body != null && body.length() >= 0) {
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Deletes a message on the service through the same user or guest split as the status update.
     * Success sets no result key.
     */
    public JSONObject deleteMessageFromCloud(String msgId, boolean isUserModel, String guestId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/delete?msgid=" + msgId;
            if (!isUserModel) {
                url = "/message/guestdelete?guestid=" + guestId + "&msgid=" + msgId;
            }
            CloudResponse response = null;
            if (isUserModel) {
                String token = CloudUserManageService.getInstance().getAccessTicket();
                response = CloudClientUtil.postUrl(url, token);
            } else {
                response = CloudClientUtil.postUrl(url);
            }

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() >= 0) {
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Deletes from the archive store. This call has no guest mode and always sends the access
     * ticket.
     */
    public JSONObject deleteMessageFromCloudStore(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {

            // The msgid value is appended as given, with no encoding.
            String url = "/message/archive/delete?msgid=" + msgId;
            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.postUrl(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() >= 0) {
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Lists archived messages for a channel and converts them with jsonToMessageList into summary
     * TransMessage objects, not full messages.
     */
    public JSONObject queryMessageFromCloudStore(String channel) throws JSONException {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            String url = "/message/archive/fetch?";
            // The archive fetch always sends lastmsgid=0 and never sends device, client or version
            // parameters.
            url += ("channel=" + channel + "&lastmsgid=0");

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {

                    // A body that is not a JSON array throws here and becomes -3.
                    array = new JSONArray(body);
                    retObj.put("result", jsonToMessageList(array));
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Fetches one archived message with the ticket and converts it through the same jsonToMessage
     * used for live messages.
     */
    public JSONObject getMessageFromCloudStore(String msgId) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {

            String url = "/message/archive/get?msgid=" + msgId;
            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    // Archived messages go through jsonToMessage, so they also get the fixed
                    // handle state, transtype and local flag it sets.
                    retObj.put("result", jsonToMessage(new JSONObject(body)));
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Builds the send payload as {"message": {...}, attachId: File, ...}. It returns null if any
     * put throws JSONException; other exceptions propagate to sendMessage's catch.
     */
    private JSONObject messageToJson(TransMessage message) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject messageObject = new JSONObject();
            // Sender and receivers are converted to the full-name string form that jsonToMessage
            // turns back with changeFullNameToJson.
            messageObject.put("sender", TransmitUtils.changeJsonToFullName(message.getSender()));
            messageObject.put("receivers", TransmitUtils.changeJsonToFullName(message.getReceiver()));
            messageObject.put("channel", message.getChannel());
            messageObject.put("subject", message.getSubject());

            // add content
            JSONObject content = new JSONObject();
            JSONObject body = message.getBody();
            // The body object is nested under content, not placed at the top level of the message.
            content.put("body", body);

            // add extensions
            JSONObject extensions = new JSONObject();
            // These extensions sit inside content and are read back from content.extensions by
            // jsonToMessage, so key names must match on both sides (sdcode, ddcode and the rest).
            extensions.put("devicetype", message.getDeviceType());
            extensions.put("deviceos", message.getDeviceOs());
            extensions.put("version", message.getVersion());
            extensions.put("description", message.getDescription());
            extensions.put("level", message.getLevel());
            extensions.put("sdcode", message.getSrcDeviceCode());
            extensions.put("ddcode", message.getDestDeviceCode());
            content.put("extensions", extensions);
            // content goes out as a JSON string, not a nested object, e.g.
            // "{\"body\":{...},\"extensions\":{...}}". The receiving side parses it again with new
            // JSONObject.
            messageObject.put("content", content.toString());

            // Two versions travel separately: getMsgVersion at the message top level and
            // getVersion inside extensions.
            messageObject.put("version", message.getMsgVersion());
            // extra is sent as a string only when present; otherwise the key is left out, and
            // jsonToMessage then leaves extra unset.
            if (message.getExtra() != null) {
                messageObject.put("extra", message.getExtra().toString());
            }
            ret.put("message", messageObject);
            // Attachment entries share the top-level key space with "message". Attach ids must
            // differ from that key and from each other, or a later put replaces the earlier value.
            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
                for (TransMessageAttachment attachment : message.getAttachments()) {
                    // Only a File object for the local path is stored. The file is not opened or
                    // checked here.
                    ret.put(attachment.getAttachId(), new File(attachment.getLocalPath()));
                }
            }
            return ret;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Rebuilds a full TransMessage from the service JSON, reversing messageToJson. Several values
     * are set by method name through PrivateUtil.invoke with explicit parameter types, so a
     * renamed setter or changed parameter type breaks only at run time.
     */
    public TransMessage jsonToMessage(JSONObject obj) throws JSONException {
        TransMessage message = new TransMessage();
        // The message id must be set first, because the attachment step below reads it back
        // through getMsgid.
        PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class},
                new Object[]{obj.optString("msgid")});

        // sender
        JSONObject senderObj = TransmitUtils.changeFullNameToJson(obj.optString("sender"));
        // The decoded sender object carries "id" and "name"; the id goes to senderId and the name
        // object to sender.
        message.setSenderId(senderObj.optString("id"));
        message.setSender(senderObj.optJSONObject("name"));
        // receiver
        JSONObject receiverObj = TransmitUtils.changeFullNameToJson(obj.optString("receivers"));
        message.setReceiverId(receiverObj.optString("id"));
        message.setReceiver(receiverObj.optJSONObject("name"));

        message.setChannel(obj.optString("channel"));
        message.setSubject(obj.optString("subject"));

        // content is itself a JSON string. Invalid JSON throws here, and the request methods
        // report it as -3.
        JSONObject content = new JSONObject(obj.optString("content"));
        message.setBody(content.optJSONObject("body"));
        // The reads below assume content carries an extensions object.
        JSONObject extensions = content.optJSONObject("extensions");
        PrivateUtil.invoke(message, "setDeviceType", new Class[]{String.class},
                new Object[]{extensions.optString("devicetype")});
        PrivateUtil.invoke(message, "setDeviceOs", new Class[]{String.class},
                new Object[]{extensions.optString("deviceos")});
        PrivateUtil.invoke(message, "setVersion", new Class[]{String.class},
                new Object[]{extensions.optString("version")});
        message.setDescription(extensions.optString("description"));
        message.setLevel(extensions.optInt("level"));
        message.setSrcDeviceCode(extensions.optString("sdcode"));
        message.setDestDeviceCode(extensions.optString("ddcode"));

        // The numeric receiveTime field becomes a Date through OriDate.getDate.
        PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class},
                new Object[]{OriDate.getDate(obj.optLong("receiveTime"))});
        // Every message built here gets handle state 0, transtype 1 and local false, whatever the
        // JSON holds.
        message.setHandleState(0);
        PrivateUtil.invoke(message, "setTranstype", new Class[]{Integer.class}, new Object[]{Integer.valueOf(1)});
        PrivateUtil.invoke(message, "setLocal", new Class[]{Boolean.class},
                new Object[]{Boolean.valueOf(false)});

        // 设置message version
        message.setMsgVersion(obj.optString("version"));

        // extra is parsed only when the key is present and not null, and its string is not empty.
        // It arrives as a JSON string, matching how messageToJson sends it.
        if (!obj.isNull("extra")) {
            String extraStr = obj.optString("extra");
            if (!extraStr.isEmpty()) {
                message.setExtra(new JSONObject(extraStr));
            }
        }

        // attachments arrive as a JSON array string. Each element becomes a TransMessageAttachment
        // tagged with this message's id.
        String attachments = obj.optString("attachments");
        if (attachments != null && !attachments.isEmpty()) {
            JSONArray attachmentsArray = new JSONArray(attachments);
            for (int i = 0; i < attachmentsArray.length(); i++) {
                message.setAttachments(jsonArrayToAttachments(message.getMsgid(), attachmentsArray));
            }
        }

        return message;
    }

    /**
     * Maps each array element to an attachment holding the given message id, attachid, filename
     * and size, with null as the last constructor argument. An empty array yields an empty list.
     */
    private List<TransMessageAttachment> jsonArrayToAttachments(String msgId, JSONArray attachmentsArray) {
        List<TransMessageAttachment> ret = new ArrayList<TransMessageAttachment>();
        if (attachmentsArray.length() > 0) {
            for (int i = 0; i < attachmentsArray.length(); i++) {
                JSONObject attachmentJson = attachmentsArray.optJSONObject(i);
                ret.add(new TransMessageAttachment(msgId,
                        attachmentJson.optString("attachid"),
                        attachmentJson.optString("filename"),
                        attachmentJson.optLong("size"), null));
            }
        }
        return ret;
    }

    /**
     * Builds lightweight archive entries. Only msgid, sender, channel, subject, receiveTime and
     * local false are filled, and receivers, content, extensions, extra and attachments are not
     * read. Order follows the array.
     */
    public List<TransMessage> jsonToMessageList(JSONArray array) throws JSONException {
        ArrayList<TransMessage> list = new ArrayList<TransMessage>();
        for (int i = 0; i < array.length(); i++) {
            TransMessage message = new TransMessage();
            // Unlike jsonToMessage, there is no fixed handle state or transtype here, and no
            // content parsing, so entries with any content shape convert.
            JSONObject obj = array.optJSONObject(i);
            PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class},
                    new Object[]{obj.optString("msgid")});

            // sender
            JSONObject senderObj = TransmitUtils.changeFullNameToJson(obj.optString("sender"));
            message.setSenderId(senderObj.optString("id"));
            message.setSender(senderObj.optJSONObject("name"));
            message.setChannel(obj.optString("channel"));
            message.setSubject(obj.optString("subject"));

            PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class},
                    new Object[]{OriDate.getDate(obj.optLong("receiveTime"))});
            PrivateUtil.invoke(message, "setLocal", new Class[]{Boolean.class},
                    new Object[]{Boolean.valueOf(false)});

            list.add(message);
        }
        return list;
    }

    /**
     * Fetches status for several messages and returns the raw JSONArray under result. Example: ids
     * [a, b, c] give /message/fetchmsgstatus?msgids=a,b,c. An empty list sends msgids= with no
     * value.
     */
    public JSONObject fetchMsgsStatusFromCloud(List<String> msgIds) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {

            String url = "/message/fetchmsgstatus?msgids=";
            for (int i = 0; i < msgIds.size(); i++) {
                url += msgIds.get(i);
                // A comma goes after every id except the last, so the list never ends in a
                // separator.
                if (i != msgIds.size() - 1) {
                    url += ",";
                }
            }

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", new JSONArray(body));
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Same comma-joined id query as fetchMsgsStatusFromCloud, but the array is converted into
     * TransMessageView objects under result.
     */
    public JSONObject getMsgViewsFromCloud(List<String> msgIds) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {
            String url = "/message/fetchmessages?msgids=";
            for (int i = 0; i < msgIds.size(); i++) {
                url += msgIds.get(i);
                if (i != msgIds.size() - 1) {
                    url += ",";
                }
            }

            String token = CloudUserManageService.getInstance().getAccessTicket();
            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == HttpStatus.SC_OK) {
                if (body != null && body.length() > 0) {
                    retObj.put("result", jsonToMsgViewList(new JSONArray(body)));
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Builds a view with the summary fields jsonToMessageList reads, plus status, version and
     * expired. The id and receive time are set through ordinary setters.
     */
    private TransMessageView jsonToMsgView(JSONObject obj) throws JSONException {
        TransMessageView view = new TransMessageView();
        view.setMsgid(obj.optString("msgid"));

        // sender
        JSONObject senderObj = TransmitUtils.changeFullNameToJson(obj.optString("sender"));
        view.setSenderId(senderObj.optString("id"));
        view.setSender(senderObj.optJSONObject("name"));
        view.setChannel(obj.optString("channel"));
        view.setSubject(obj.optString("subject"));
        view.setReceiveTime(OriDate.getDate(obj.optLong("receiveTime")));

        view.setStatus(obj.optInt("status"));
        view.setVersion(obj.optString("version"));
        // expired arrives as an int and is turned into a boolean by
        // DataStoreUtil.getBooleanFromInt.
        view.setExpired(DataStoreUtil.getBooleanFromInt(obj.optInt("expired")));
        return view;
    }

    /**
     * Converts each element in array order, so result positions match the response positions.
     */
    public List<TransMessageView> jsonToMsgViewList(JSONArray array) throws JSONException {
        ArrayList<TransMessageView> list = new ArrayList<TransMessageView>();
        for (int i = 0; i < array.length(); i++) {
            list.add(jsonToMsgView(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Downloads one attachment into target. Success is judged from the response headers, not the
     * body: at least one octet-stream header value must be present. On success result is an empty
     * string and the file content is on disk.
     */
    public JSONObject loadAttachment(String msgid, String attachid, File target, CloudClientListener listener) throws JSONException {
        JSONObject retObj = new JSONObject();
        try {

            String url = "/message/loadattachment?msgid=" + msgid + "&attachid=" + attachid;
            String token = CloudUserManageService.getInstance().getAccessTicket();
            // The call passes 3 and the listener to the CloudClientUtil overload; the same
            // listener also controls cancellation in writeToFile.
            CloudResponse response = CloudClientUtil.get(url, token, 3, listener);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();

            if (code == HttpStatus.SC_OK) {
                boolean hasFile = false;
                // Every header value is compared, not only Content-Type, case-insensitively and
                // only as the exact string application/octet-stream.
                for (Header header : response.getHeaders()) {
                    if (header.getValue().equalsIgnoreCase("application/octet-stream")) {
                        hasFile = true;
                        break;
                    }
                }

                if (hasFile) {
                    // Cancellation or an IO error while writing propagates to the catch below and
                    // becomes -3. Bytes already written stay in target.
                    writeToFile(target, response.getInputstream(), listener);
                    retObj.put("result", "");
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    // A 200 response without an octet-stream header gives 450 and writes nothing.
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
            } catch (Exception eex) {
                logger.error(OriLog.logStack(eex));
            }
        }
        return retObj;
    }

    /**
     * Copies the stream into target in chunks and checks the listener for cancellation during the
     * copy. Exceptions are rethrown unchanged, and the finally block closes the stream and file
     * and calls listener.cancel().
     */
    private void writeToFile(File target, InputStream is, CloudClientListener listener) throws Exception {
        FileOutputStream fos = null;
        try {
            // Missing parent directories are created before the file is opened.
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(target);
            // Each read takes at most 8192 bytes, so a 20,000-byte stream needs at least three
            // writes, e.g. 8192, 8192 and 3616.
            byte[] b = new byte[8 * 1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                // Cancellation is checked after each read and before its write. A cancelled copy
                // stops with only the earlier chunks on disk and throws.
                if (listener != null && listener.isCancelled()) {
                    throw new Exception("write to file caneled");
                }
                fos.write(b, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
            if (listener != null) {
                // The listener is told to cancel after a successful copy as well, and again in the
                // finally block.
                listener.cancel();
            }
        } catch (Exception ex) {
            // Rethrowing unchanged lets loadAttachment turn the failure into returncode -3 with
            // the exception text.
            throw ex;
        } finally {
            // Close and cancel run whatever the outcome. Errors here are only logged, so they
            // never hide the exception from the copy.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (listener != null) {
                    listener.cancel();
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }
}
