/*
 * Stores channel messages as rows of a message table and keeps one receive record per channel, all
 * through the shared SQL storage service. Writes go through toJSONObject, which flattens the
 * entity into column values, and reads come back through toMessage, which parses the JSON text
 * columns and sets protected fields by reflection. The receive record holds the last message id of
 * a channel: addOrUpdateCyChnlRcvRecord checks for a row before choosing update or insert, and
 * getLastMsgId reads it back. Apart from toMessage, each public method catches its own exceptions,
 * logs them and returns a fallback (null, false, an empty list, "0" or nothing) instead of
 * throwing.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DordeniaChannelDbAdapter {

    /**
     * Insert and update address the table through the "user."-qualified names built here, while
     * the raw SQL in delete and the selects uses the bare table names.
     */
    private String DBNAME = "user";
    private String COLLECTION_MSG = "channel_dordenia_message";
    private String DBNAME_COLLECTION_MSG = DBNAME + "." + COLLECTION_MSG;
    private String COLLECTION_RCV = "channel_dordenia_rcvrecord";
    private String DBNAME_COLLECTION_RCV = DBNAME + "." + COLLECTION_RCV;
    private SQLStorageService sqlservice = SQLStorageService.getInstance();
    private Logger logger = OriLog.getLogger(DordeniaChannelDbAdapter.class);

    /**
     * Returns the id written to the row, or null when the service reports a returncode other than
     * 1 or anything throws. The id is taken from the JSON built here, so a message without an id
     * gets a freshly generated global id that the caller learns only from this return value; the
     * entity itself is not updated.
     */
    public String addCyChnlMessage(DordeniaChannelMessage msg) {
        String id = null;

        try {
            JSONObject obj = toJSONObject(msg);
            JSONObject ret = sqlservice.insert(DBNAME_COLLECTION_MSG, obj);
            if (ret.getInt("returncode") == 1) {
                id = obj.optString("id");
            } else {
                logger.error("addcychnlmessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return id;
    }

    /**
     * Rewrites all columns of the row matching the message id, because toJSONObject always emits
     * the full column set, including a newly generated id if the message has none. Returns true
     * only on returncode 1.
     */
    public boolean updateCyChnlMessage(DordeniaChannelMessage msg) {
        boolean updRet = false;
        try {
            JSONObject obj = toJSONObject(msg);
            // escapeSql doubles single quotes before the id goes inside the literal, e.g. id a'b
            // becomes id='a''b'.
            JSONObject ret = sqlservice.update(DBNAME_COLLECTION_MSG, obj, "id='" + escapeSql(msg.getId()) + "'");
            if (ret.getInt("returncode") == 1) {
                updRet = true;
            } else {
                logger.error("updatecychnlmessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return updRet;
    }

    /**
     * Builds the column map for one row. Sender and body are stored as JSON text via toString, and
     * the five device and display fields are packed into a single extensions JSON text column;
     * toMessage reverses both. Send and receive times are written only when set, so null dates
     * leave those columns out of the insert or update.
     */
    private JSONObject toJSONObject(DordeniaChannelMessage message) throws JSONException {
        JSONObject obj = new JSONObject();

        String tmpId = null;
        if (message.getId() == null || message.getId().isEmpty()) {
            tmpId = DataStoreUtil.createGlobalID();
        } else {
            tmpId = message.getId();
        }
        obj.put("id", tmpId);
        obj.put("msgid", message.getMsgid());
        obj.put("senderid", message.getSenderId());
        obj.put("sender", message.getSender().toString());
        obj.put("receiverid", message.getReceiverId());
        // Unlike sender, receiver is put as the value itself; toMessage accepts it back either as
        // a nested object or as JSON text.
        obj.put("receiver", message.getReceiver());
        obj.put("channel", message.getChannel());
        obj.put("subject", message.getSubject());
        obj.put("body", message.getBody().toString());
        JSONObject extensions = new JSONObject();
        extensions.put("devicetype", message.getDeviceType());
        extensions.put("deviceos", message.getDeviceOs());
        extensions.put("version", message.getVersion());
        extensions.put("description", message.getDescription());
        extensions.put("level", message.getLevel());
        obj.put("extensions", extensions.toString());
        if (message.getSendTime() != null) {
            obj.put("sendtime", DataStoreUtil.getStringFromDate(message.getSendTime()));
        }
        if (message.getReceiveTime() != null) {
            obj.put("receivetime", DataStoreUtil.getStringFromDate(message.getReceiveTime()));
        }
        obj.put("handlestate", message.getHandleState());
        obj.put("transtype", message.getTranstype());

        return obj;
    }

    /**
     * Rebuilds an entity from one stored row. Id, msgid, device fields, times and transtype are
     * set through PrivateUtil.invoke by setter name and parameter type, so renaming those setters
     * breaks this mapping only at run time. Sender, body and extensions must hold JSON object
     * text; a missing or non-object value makes the JSONObject constructor throw, and that
     * exception reaches the caller.
     */
    public DordeniaChannelMessage toMessage(JSONObject obj) throws JSONException {
        DordeniaChannelMessage message = new DordeniaChannelMessage();

        PrivateUtil.invoke(message, "setId", new Class[]{String.class}, new Object[]{obj.optString("id")});
        PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class}, new Object[]{obj.optString("msgid")});
        message.setSenderId(obj.optString("senderid"));
        message.setSender(new JSONObject(obj.optString("sender")));
        message.setReceiverId(obj.optString("receiverid"));
        JSONObject receiver = obj.optJSONObject("receiver");
        String receiverText = obj.optString("receiver");
        // Text is parsed only when it starts with "{" after trimming; any other text leaves the
        // receiver null.
        if (receiver == null && receiverText != null && receiverText.trim().startsWith("{")) {
            receiver = new JSONObject(receiverText);
        }
        message.setReceiver(receiver);
        message.setChannel(obj.optString("channel"));
        message.setSubject(obj.optString("subject"));

        message.setBody(new JSONObject(obj.optString("body")));
        JSONObject extensions = new JSONObject(obj.optString("extensions"));
        PrivateUtil.invoke(message, "setDeviceType", new Class[]{String.class}, new Object[]{extensions.optString("devicetype")});
        PrivateUtil.invoke(message, "setDeviceOs", new Class[]{String.class}, new Object[]{extensions.optString("deviceos")});
        PrivateUtil.invoke(message, "setVersion", new Class[]{String.class}, new Object[]{extensions.optString("version")});
        message.setDescription(extensions.optString("description"));
        message.setLevel(extensions.optInt("level"));

        PrivateUtil.invoke(message, "setSendTime", new Class[]{Date.class}, new Object[]{DataStoreUtil.getDateFromString(obj.optString("sendtime"))});
        PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class}, new Object[]{DataStoreUtil.getDateFromString(obj.optString("receivetime"))});
        message.setHandleState(obj.optInt("handlestate"));
        PrivateUtil.invoke(message, "setTranstype", new Class[]{Integer.class}, new Object[]{obj.optInt("transtype")});
        return message;
    }

    /**
     * id may be a comma-separated list: a,'b' is turned by quoteIdList into 'a','b' for the IN
     * clause. A null or empty id returns false before any SQL runs.
     */
    public boolean deleteCyChnlMessage(String id) {
        try {
            if (id == null || id.isEmpty()) {
                logger.error("id is null");
                return false;
            }
            JSONObject ret = sqlservice.executeSQL("delete from " + COLLECTION_MSG + " where id in (" + quoteIdList(id) + ")");
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("deletecychnlmessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return false;
    }


    /**
     * condition is raw SQL placed after WHERE, e.g. "channel='x'" gives select * from
     * channel_dordenia_message where channel='x'; null or empty selects every row.
     */
    public List<DordeniaChannelMessage> queryCyChnlMessage(String condition) {
        List<DordeniaChannelMessage> list = new ArrayList<DordeniaChannelMessage>();
        try {
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION_MSG + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        // A row that toMessage cannot parse throws out of the loop into the catch
                        // below, so the returned list holds only the rows converted before it.
                        DordeniaChannelMessage message = toMessage(data);
                        // Rows read from the table are flagged local true, whereas messages built
                        // from cloud responses are flagged false.
                        PrivateUtil.invoke(message, "setLocal", new Class[]{Boolean.class}, new Object[]{new Boolean(true)});
                        list.add(message);
                    }
                }
            } else {
                logger.error("querycychnlmessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return list;
    }

    /**
     * The existence check and the write are separate calls: update by channel if a row was found,
     * otherwise insert with the channel column added. If the existence query itself fails it
     * reports false, so an insert is attempted. Failures are only logged.
     */
    public void addOrUpdateCyChnlRcvRecord(String channel, String lastMsgid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lastmsgid", lastMsgid);
            // receivetime records when this method ran, not when any message arrived.
            obj.put("receivetime", DataStoreUtil.getStringFromDate(new Date()));
            JSONObject ret = null;
            boolean exist = checkRcvRecordExist(channel);
            if (exist == true) {
                ret = sqlservice.update(DBNAME_COLLECTION_RCV, obj, "channel='" + escapeSql(channel) + "'");
            } else {
                obj.put("channel", channel);
                ret = sqlservice.insert(DBNAME_COLLECTION_RCV, obj);
            }

            if (ret.getInt("returncode") != 1) {
                logger.error("addorupdatecychnlrevrecord execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public boolean checkRcvRecordExist(String channel) {
        boolean retExist = false;
        try {
            JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION_RCV + " where channel='" + escapeSql(channel) + "'");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    retExist = true;
                }
            } else {
                logger.error("query cychnl rcvrecord execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retExist;
    }

    /**
     * Returns lastmsgid of the first matching row, or "0" when no record exists or the query
     * fails.
     */
    public String getLastMsgId(String channel) {
        String id = "0";
        try {
            JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION_RCV + " where channel='" + escapeSql(channel) + "'");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    id = dataArray.optJSONObject(0).optString("lastmsgid");
                }
            } else {
                logger.error("get last msgid execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return id;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Turns a comma-separated id list (bare or quoted) into quoted SQL literals.
    private String quoteIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String v = part.trim();
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                // A single-quoted part has its doubled quotes undone first, so escapeSql does not
                // double them twice: 'a''b' ends as 'a''b', not 'a''''b'. Double-quoted parts are
                // only stripped. An empty part, as in a,,b, still yields ''.
                v = v.substring(1, v.length() - 1).replace("''", "'");
            } else if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeSql(v)).append("'");
        }
        return sb.toString();
    }

}
