/*
 * Maps Message objects to rows of the fw.message table through the user-database SQL storage
 * service. Inserts and updates serialize a message into a JSON object in which title, broadcast
 * policy and notify policy are nested objects, and queries rebuild messages with toMessage.
 * Deletes, queries and counts take a raw SQL condition that is appended after WHERE. Each public
 * operation catches exceptions, logs the cause and reports failure through its return value: a
 * null id, false, an empty list or zero.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据库访问层。负责和数据表交互。
 */
public class MessageDbAdapter {

    /** 数据表表名 */
    private String DB_TABLE = "fw.message";

    /** 数据表操作服务 */
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /** 日志对象 */
    private Logger logger = OriLog.getLogger(MessageDbAdapter.class);

    /**
     * 添加一个消息。
     * 
     * @param msg 增加的消息
     * @return 增加成功时为消息Id，失败时为null
     */
    public String addMessage(Message msg) {
        String msgid = null;
        try {
            JSONObject obj = toJSONObject(msg);
            // Success is a returncode of 1 in the service reply. The returned id is read from the
            // JSON built here, so a message that had no id gets back the global id generated for
            // it.
            JSONObject ret = sqlService.insert(DB_TABLE, obj);
            if (ret.getInt("returncode") == 1) {
                msgid = obj.optString("id");
            } else {
                logger.error("addmessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return msgid;
    }

    /**
     * 根据消息Id删除该消息。
     * 
     * @param msgId 消息Id
     * @return 删除是否成功
     */
    public boolean deleteMessageById(String msgId) {
        try {
            // msgId arrives already quoted, for example 'a','b' from MessageManager, and is placed
            // inside IN (...) as is.
            if (msgId == null || msgId.isEmpty()) {
                logger.error("message id is null");
                return false;
            }
            JSONObject ret = sqlService.executeSQL("delete from " + DB_TABLE + " where id in (" + msgId + ")");
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("deletemessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 根据SQL语句删除消息。
     * 
     * @param condition SQL语句删除条件
     * @return 删除是否成功
     */
    public boolean deleteMessageByCondition(String condition) {
        try {
            // A null or empty condition drops WHERE entirely, so the statement applies to every
            // row in the table.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("delete from " + DB_TABLE + condition);
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("deletemessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 根据消息Id更新消息。
     * 
     * @param msg 消息
     * @return 更新成功时为消息Id，失败时为null
     */
    public String updateMessage(Message msg) {
        String msgid = null;
        try {
            JSONObject obj = toJSONObject(msg);
            // 转义Id中的单引号
            String escapedId = String.valueOf(msg.getId()).replace("'", "''");
            JSONObject ret = sqlService.update(DB_TABLE, obj, "id='" + escapedId + "'");
            if (ret.getInt("returncode") == 1) {
                // Returns the id written in the payload, which equals the message's own id
                // whenever that id was non-empty.
                msgid = obj.optString("id");
            } else {
                logger.error("updatemessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return msgid;
    }

    /**
     * 根据SQL语句查询消息。
     * 
     * @param condition SQL语句查询条件
     * @return 消息列表
     */
    public List<Message> queryMessage(String condition) {
        List<Message> list = new ArrayList<Message>();
        try {
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // Example: the condition notified=0 gives select * from fw.message where notified=0.
            JSONObject ret = sqlService.executeSQL("select * from " + DB_TABLE + condition);
            if (ret.getInt("returncode") == 1) {
                // 数据转换
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        // A row that fails to convert throws and leaves the loop, so the list
                        // returned holds only the rows parsed before it.
                        Message message = toMessage(data);
                        list.add(message);
                    }
                }
            } else {
                logger.error("querymessage execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return list;
    }

    /**
     * 根据SQL语句统计消息个数。
     * 
     * @param condition SQL语句查询条件
     * @return 消息个数
     */
    public int countMessage(String condition) {
        int result = 0;
        try {
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // The count is read from the alias total in the first result row; a failed query or an
            // empty result leaves 0.
            JSONObject ret = sqlService.executeSQL("select count(*) as total from " + DB_TABLE + condition);
            if (ret.getInt("returncode") == 1) {
                // 数据转换
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject data = dataArray.getJSONObject(0);
                    result = data.getInt("total");
                }
            } else {
                logger.error("querymessage execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 将消息对象转换到JSON数据。
     * 
     * @param message 消息对象
     * @return JSON数据
     * @throws JSONException 转换异常
     */
    private JSONObject toJSONObject(Message message) throws JSONException {
        JSONObject obj = new JSONObject();
        String tmpId = null;
        // A non-empty existing id is kept; otherwise a new global id is generated, so every
        // payload carries an id.
        if (message.getId() != null && !message.getId().isEmpty()) {
            tmpId = message.getId();
        } else {
            tmpId = DataStoreUtil.createGlobalID();
        }
        obj.put("id", tmpId);
        obj.put("source", message.getSource());
        obj.put("destination", message.getDestination());
        // The three title parts go into one nested JSON object in the title column, and toMessage
        // parses them back out.
        JSONObject titleJson = new JSONObject();
        titleJson.put("pretitle", message.getPreTitle());
        titleJson.put("title", message.getTitle());
        titleJson.put("postitle", message.getPosTitle());
        obj.put("title", titleJson);
        // Content is stored as its toString text, so a null content throws NullPointerException,
        // which the calling method catches and logs.
        obj.put("content", message.getContent().toString());
        obj.put("command", message.getCommand());
        obj.put("groupid", message.getGroupId());
        obj.put("moduleid", message.getModuleId());
        obj.put("biztype", message.getBizType());
        obj.put("msgtype", message.getDataType());
        obj.put("createtime", DataStoreUtil.getStringFromDate(message.getCreatetime()));
        obj.put("notifytime", DataStoreUtil.getStringFromDate(message.getNotifytime()));
        // Booleans are stored as ints through DataStoreUtil and turned back into booleans by
        // getBooleanFromInt in toMessage.
        obj.put("notified", DataStoreUtil.getIntFromBoolean(message.isNotified()));
        obj.put("checked", DataStoreUtil.getIntFromBoolean(message.isChecked()));
        obj.put("deletable", DataStoreUtil.getIntFromBoolean(message.isDeletable()));
        JSONObject broadPolicy = new JSONObject();
        broadPolicy.put("type", message.getBroadcastPolicy().getType());
        broadPolicy.put("delay", message.getBroadcastPolicy().getDelay());
        broadPolicy.put("cycle", message.getBroadcastPolicy().getCycle());
        obj.put("broadcastpolicy", broadPolicy);
        JSONObject notifyPolicy = new JSONObject();
        notifyPolicy.put("type", message.getNotifyUserPolicy().getType());
        // The notify area is flattened to x, y, width and height keys, and toMessage rebuilds it
        // as a Rectangle.
        notifyPolicy.put("x", message.getNotifyUserPolicy().getArea().getX());
        notifyPolicy.put("y", message.getNotifyUserPolicy().getArea().getY());
        notifyPolicy.put("width", message.getNotifyUserPolicy().getArea().getWidth());
        notifyPolicy.put("height", message.getNotifyUserPolicy().getArea().getHeight());
        obj.put("notifyuserpolicy", notifyPolicy);
        return obj;
    }

    /**
     * 将JSON对象转换到消息对象。
     * 
     * @param obj JSON对象
     * @return 消息对象
     * @throws JSONException 转换异常
     */
    private Message toMessage(JSONObject obj) throws JSONException {
        Message message = new Message();
        message.setId(obj.optString("id"));
        message.setSource(obj.optString("source"));
        message.setDestination(obj.optString("destination"));
        // Nested columns are read as strings and parsed again as JSON objects; a parse error
        // propagates as JSONException to queryMessage, which stops reading further rows.
        JSONObject titleJson = new JSONObject(obj.optString("title"));
        message.setPreTitle(titleJson.optString("pretitle"));
        message.setTitle(titleJson.optString("title"));
        message.setPosTitle(titleJson.optString("postitle"));
        // Content comes back as a String, which matches the String casts in the display accessors.
        message.setContent(obj.optString("content"));
        message.setCommand(obj.optString("command"));
        message.setGroupId(obj.optInt("groupid"));
        // 模块信息
        message.setModuleId(obj.optString("moduleid"));
        // 业务类型
        message.setBizType(obj.optInt("biztype"));

        message.setDataType(obj.optInt("msgtype"));
        message.setCreatetime(DataStoreUtil.getDateFromString(obj.optString("createtime")));
        message.setNotifytime(DataStoreUtil.getDateFromString(obj.optString("notifytime")));
        message.setNotified(DataStoreUtil.getBooleanFromInt(obj.optInt("notified")));
        message.setChecked(DataStoreUtil.getBooleanFromInt(obj.optInt("checked")));
        message.setDeletable(DataStoreUtil.getBooleanFromInt(obj.optInt("deletable")));
        JSONObject broadPolicy = new JSONObject(obj.optString("broadcastpolicy"));
        message.getBroadcastPolicy().setType(broadPolicy.optInt("type"));
        message.getBroadcastPolicy().setDelay(broadPolicy.optInt("delay"));
        message.getBroadcastPolicy().setCycle(broadPolicy.optString("cycle"));
        JSONObject notifyPolicy = new JSONObject(obj.optString("notifyuserpolicy"));
        message.getNotifyUserPolicy().setType(notifyPolicy.optInt("type"));
        message.getNotifyUserPolicy().setArea(
                new Rectangle(notifyPolicy.optInt("x"), notifyPolicy.optInt("y"), notifyPolicy.optInt("width"),
                        notifyPolicy.optInt("height")));
        return message;
    }
}
