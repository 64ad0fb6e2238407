/*
 * Stores channel messages and per-channel receive records through the USER SQL storage service,
 * converting between message objects and table rows in JSON form. Message rows keep sender and
 * body as JSON text and pack device and descriptive fields into one JSON string under
 * "extensions"; toMessage reverses this layout. A second table holds, for each channel, the last
 * received msgid and when it was recorded, and getLastMsgId reads it back so polling can resume.
 * Each public method catches and logs its own exceptions and returns null, false, an empty list or
 * "0" rather than throwing.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DordeniaChannelDbAdapter {
    private String COLLECTION_MSG = "channel.dordenia_message";

    private String COLLECTION_RCV = "channel.dordenia_rcvrecord";

    /**
     * Obtained once per adapter and used by every method for both tables.
     */
    private SQLStorageService sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
    private Logger logger = OriLog.getLogger(DordeniaChannelDbAdapter.class);

    /**
     * 将信息存储本地
     */
    public String addCyChnlMessage(DordeniaChannelMessage msg) {
        // Stays null unless the insert reports returncode 1, so any failure or exception yields
        // null.
        String id = null;
        try {
            JSONObject obj = toJSONObject(msg);
            JSONObject ret = sqlservice.insert(COLLECTION_MSG, obj);
            if (ret.getInt("returncode") == 1) {
                // Read from the built JSON rather than the message, so a newly generated global id
                // is returned when the message had none.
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
     * 更新本地存储的信息
     */
    public boolean updateCyChnlMessage(DordeniaChannelMessage msg) {
        boolean updRet = false;
        try {
            JSONObject obj = toJSONObject(msg);
            // The row is matched on the message's own id, and toJSONObject also puts that id into
            // the updated columns.
            JSONObject ret = sqlservice.update(COLLECTION_MSG, obj, "id='" + escapeSql(msg.getId()) + "'");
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

    // Doubles single quotes so a value cannot break out of a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Flattens a message into the message table's columns: id keeps the message's id or, when it
     * is null or empty, gets a new global id. Sender and body are stored as their JSON text, and
     * the seven device and descriptive fields become one JSON string. Send and receive times are
     * added only when set, so a null date leaves that column out.
     */
    private JSONObject toJSONObject(DordeniaChannelMessage message) throws JSONException {
        JSONObject obj = new JSONObject();
        String tmpId = null;
        if (message.getId() != null && !message.getId().isEmpty()) {
            tmpId = message.getId();
        } else {
            tmpId = DataStoreUtil.createGlobalID();
        }

        obj.put("id", tmpId);
        obj.put("msgid", message.getMsgid());
        obj.put("senderid", message.getSenderId());
        // A null sender or body makes toString throw, which the calling add or update catches and
        // logs.
        obj.put("sender", message.getSender().toString());
        obj.put("receiverid", message.getReceiverId());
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
        extensions.put("sdcode", message.getSrcDeviceCode());
        extensions.put("ddcode", message.getDestDeviceCode());
        // Stored as text, which is why toMessage builds it back with new JSONObject on the string
        // instead of reading a nested object.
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
     * Rebuilds a message from one table row, the inverse of toJSONObject: sender, body and
     * extensions are parsed from their JSON text and assigned, partly through public setters and
     * partly through PrivateUtil.invoke by setter name. Text in sender, body or extensions that is
     * not valid JSON throws JSONException to the caller.
     */
    public DordeniaChannelMessage toMessage(JSONObject obj) throws JSONException {
        DordeniaChannelMessage message = new DordeniaChannelMessage();
        PrivateUtil.invoke(message, "setId", new Class[] { String.class },
                new Object[] { obj.optString("id") });
        PrivateUtil.invoke(message, "setMsgid", new Class[] { String.class },
                new Object[] { obj.optString("msgid") });
        message.setSenderId(obj.optString("senderid"));
        message.setSender(new JSONObject(obj.optString("sender")));
        message.setReceiverId(obj.optString("receiverid"));
        // The receiver column may come back as a nested object or as JSON text; text is parsed
        // only when it starts with "{", otherwise the receiver is set to null.
        JSONObject receiver = obj.optJSONObject("receiver");
        String receiverText = obj.optString("receiver");
        if (receiver == null && receiverText != null && receiverText.trim().startsWith("{")) {
            receiver = new JSONObject(receiverText);
        }
        message.setReceiver(receiver);
        message.setChannel(obj.optString("channel"));
        message.setSubject(obj.optString("subject"));
        message.setBody(new JSONObject(obj.optString("body")));

        JSONObject extensions = new JSONObject(obj.optString("extensions"));
        PrivateUtil.invoke(message, "setDeviceType", new Class[] { String.class },
                new Object[] { extensions.optString("devicetype") });
        PrivateUtil.invoke(message, "setDeviceOs", new Class[] { String.class },
                new Object[] { extensions.optString("deviceos") });
        PrivateUtil.invoke(message, "setVersion", new Class[] { String.class },
                new Object[] { extensions.optString("version") });
        message.setDescription(extensions.optString("description"));
        message.setLevel(extensions.optInt("level"));
        message.setSrcDeviceCode(extensions.optString("sdcode"));
        message.setDestDeviceCode(extensions.optString("ddcode"));

        // Dates are parsed with getDateFromString, the counterpart of getStringFromDate used when
        // writing.
        PrivateUtil.invoke(message, "setSendTime", new Class[] { Date.class },
                new Object[] { DataStoreUtil.getDateFromString(obj.optString("sendtime")) });
        PrivateUtil.invoke(message, "setReceiveTime", new Class[] { Date.class },
                new Object[] { DataStoreUtil.getDateFromString(obj.optString("receivetime")) });

        message.setHandleState(obj.optInt("handlestate"));
        // The Class array has to match the setter's declared parameter type, the int that
        // setTranstype takes.
        PrivateUtil.invoke(message, "setTranstype", new Class[] { int.class },
                new Object[] { obj.optInt("transtype") });

        return message;
    }

    /**
     * A null or empty id is rejected before any SQL runs.
     */
    public boolean deleteCyChnlMessage(String id) {
        try {
            if (id == null || id.isEmpty()) {
                logger.error("id is null");
                return false;
            }
            // The one escaped id is wrapped in an IN list, e.g. id abc gives delete from
            // channel.dordenia_message where id in ('abc').
            JSONObject ret = sqlservice.executeSQL("delete from " + COLLECTION_MSG + " where id in ('" + escapeSql(id)
                    + "')");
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
     * The condition is a raw SQL fragment appended after " where "; e.g. "channel='contact'" gives
     * select * from channel.dordenia_message where channel='contact', and null or empty selects
     * every row.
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
                        // A row that fails to convert throws out of the loop into the outer catch,
                        // so the list returned holds only the rows converted before it.
                        DordeniaChannelMessage message = toMessage(data);
                        // Flags every returned message as loaded from the local table.
                        PrivateUtil.invoke(message, "setLocal", new Class[] { boolean.class },
                                new Object[] { true });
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
     * Upserts a channel's receive record: an existing row gets its lastmsgid and receivetime
     * replaced, otherwise a new row is inserted. The existence check and the write run as two
     * separate statements.
     */
    public void addOrUpdateCyChnlRcvRecord(String channel, String lastMsgid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lastmsgid", lastMsgid);
            // Receive time is always the current time, not the message's own time.
            obj.put("receivetime", DataStoreUtil.getStringFromDate(new Date()));

            JSONObject ret = null;
            boolean exist = checkRcvRecordExist(channel);
            if (exist) {
                ret = sqlservice.update(COLLECTION_RCV, obj, "channel='" + escapeSql(channel) + "'");
            } else {
                // The channel column is added only on insert, since on update it is the match
                // condition.
                obj.put("channel", channel);
                ret = sqlservice.insert(COLLECTION_RCV, obj);
            }

            // Failures are only logged; the caller is not told.
            if (ret.getInt("returncode") != 1) {
                logger.error("addorupdatecychnlrevrecord execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * True only when the query succeeds and returns at least one row; a failed query reads as no
     * record, so addOrUpdateCyChnlRcvRecord then inserts.
     */
    public boolean checkRcvRecordExist(String channel) {
        boolean retExist = false;
        try {
            JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION_RCV + " where channel='"
                    + escapeSql(channel) + "'");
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

    public String getLastMsgId(String channel) {
        // Returned when the channel has no record or the query fails, and used by the monitor as
        // the starting msgid.
        String id = "0";
        try {
            JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION_RCV + " where channel='"
                    + escapeSql(channel) + "'");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    // Only the first matching row is read if several exist.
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
}
