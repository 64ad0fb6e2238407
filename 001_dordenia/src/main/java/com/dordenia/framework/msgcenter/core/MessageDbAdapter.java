/*
 * Persists messages as JSON rows through SQLStorageService. toJSONObject flattens a Message,
 * including its broadcast and notify policies as nested objects, and toMessage rebuilds one from a
 * result row. Inserts and updates use the user.fw_message name, while delete and query build raw
 * SQL against fw_message. Every public method catches and logs exceptions, reporting failure as
 * null, false or an empty list instead of throwing.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 消息的数据库访问类
 */
public class MessageDbAdapter {
	private String DBNAME = "user";
	private String COLLECTION = "fw_message";
	private String DBNAME_COLLECTION = this.DBNAME +"."+ this.COLLECTION;	
	private SQLStorageService sqlservice = SQLStorageService.getInstance();
	
	private Logger logger = OriLog.getLogger(MessageDbAdapter.class);

	public String addOrUpdateMessage(Message msg){
		String msgid = null;
		try {
			JSONObject obj = toJSONObject(msg);
			JSONObject ret = null;
			// A message without an id is inserted under an id generated in toJSONObject. One with
			// an id updates the row matching it, with single quotes doubled, so O'K becomes
			// 'O''K'.
			if(msg.getId()==null || msg.getId().isEmpty()){
				ret = sqlservice.insert(DBNAME_COLLECTION, obj);
			}else{
				String sql = "id='" + msg.getId().replace("'", "''")+"'";
				ret = sqlservice.update(DBNAME_COLLECTION, obj, sql);
			}
			// A returncode of 1 counts as success; the id is read from obj, so a new insert
			// reports the generated id.
			if(ret.getInt("returncode")==1){
				msgid = obj.optString("id");
			}else{
				logger.error("addorupdatemessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}		
		return msgid;		
	}	
	
	private JSONObject toJSONObject(Message message) throws JSONException {
		JSONObject obj = new JSONObject();
		String tmpId = null;
		if(message.getId()!=null && !message.getId().isEmpty()){
			tmpId = message.getId();
		}else{
			// Only the JSON gets this id; the Message keeps its empty id, and addOrUpdateMessage
			// passes the new id back for the caller to set.
			tmpId = DataStoreUtil.createGlobalID();
		}
		obj.put("id",tmpId);
		obj.put("source", message.getSource());
		obj.put("msgtype", message.getType());
		obj.put("title", message.getTitle());
		obj.put("command", message.getCommand());
		// The content is written as its toString text, and toMessage reads it back as a string.
		obj.put("content", message.getContent().toString());
		obj.put("destination", message.getDestination());
		obj.put("createtime", DataStoreUtil.getStringFromDate(message.getCreatetime()));
		obj.put("notifytime", DataStoreUtil.getStringFromDate(message.getNotifytime()));
		obj.put("notified", DataStoreUtil.getIntFromBoolean(message.isNotified()));
		obj.put("checked", DataStoreUtil.getIntFromBoolean(message.isChecked()));
		JSONObject broadPolicy = new JSONObject();
		broadPolicy.put("type", message.getBroadcastPolicy().getType());
		broadPolicy.put("delay", message.getBroadcastPolicy().getDelay());
		broadPolicy.put("cycle", message.getBroadcastPolicy().getCycle());
		obj.put("broadcastpolicy", broadPolicy);
		JSONObject notifyPolicy = new JSONObject();
		notifyPolicy.put("type", message.getNotifyUserPolicy().getType());
		// Rectangle's getX, getY, getWidth and getHeight return doubles; toMessage reads these
		// back with optInt.
		notifyPolicy.put("x", message.getNotifyUserPolicy().getArea().getX());
		notifyPolicy.put("y", message.getNotifyUserPolicy().getArea().getY());
		notifyPolicy.put("width", message.getNotifyUserPolicy().getArea().getWidth());
		notifyPolicy.put("height", message.getNotifyUserPolicy().getArea().getHeight());
		obj.put("notifyuserpolicy", notifyPolicy);
		return obj;
	}
	
	private Message toMessage(JSONObject obj) throws JSONException {
		Message message = new Message();
		message.setId(obj.optString("id"));
		message.setSource(obj.optString("source"));
		message.setType(obj.optInt("msgtype"));
		message.setTitle(obj.optString("title"));
		message.setCommand(obj.optString("command"));
		message.setContent(obj.optString("content"));
		message.setDestination(obj.optString("destination"));
		message.setCreatetime(DataStoreUtil.getDateFromString(obj.optString("createtime")));
		message.setNotifytime(DataStoreUtil.getDateFromString(obj.optString("notifytime")));
		message.setNotified(DataStoreUtil.getBooleanFromInt(obj.optInt("notified")));
		message.setChecked(DataStoreUtil.getBooleanFromInt(obj.optInt("checked")));
		// The nested policies are parsed again from their text form and copied into the policy
		// objects the new Message already holds.
		JSONObject broadPolicy = new JSONObject(obj.optString("broadcastpolicy"));
		message.getBroadcastPolicy().setType(broadPolicy.optInt("type"));
		message.getBroadcastPolicy().setDelay(broadPolicy.optInt("delay"));
		message.getBroadcastPolicy().setCycle(broadPolicy.optString("cycle"));
		JSONObject notifyPolicy = new JSONObject(obj.optString("notifyuserpolicy"));
		message.getNotifyUserPolicy().setType(notifyPolicy.optInt("type"));
		message.getNotifyUserPolicy().setArea(new Rectangle(notifyPolicy.optInt("x"),
			notifyPolicy.optInt("y"),notifyPolicy.optInt("width"),notifyPolicy.optInt("height")));
		return message;
	}		
	
	public boolean deleteMessage(String msgId) {
		try {
			if(msgId==null || msgId.isEmpty()){
				logger.error("message id is null");
				return false;
			}
			// msgId must already be a quoted, comma-separated list such as 'a','b', as
			// MessageManager builds it, giving delete from fw_message where id in ('a','b').
			JSONObject ret = sqlservice.executeSQL("delete from "+COLLECTION+" where id in ("+msgId+")");
			if(ret.getInt("returncode")==1){
				return true;
			}else{
				logger.error("deletemessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	public List<Message> queryMessage(String condition) {
		List<Message> list = new ArrayList<Message>();
		try {
			// A non-empty condition is raw SQL appended after where, so notified=0 gives select *
			// from fw_message where notified=0; a null or empty condition selects every row.
			if(condition!=null && condition.length()>0){
				condition = " where "+condition;
			}else{
				condition = "";
			}
			JSONObject ret = sqlservice.executeSQL("select * from "+COLLECTION+condition);
			if(ret.getInt("returncode")==1){
				JSONArray dataArray = ret.getJSONArray("result");
				// Rows are converted in order; a failure on any row is caught below, and the
				// method returns the rows converted before it.
				if(dataArray!=null && dataArray.length()>0){
					for(int i=0,len=dataArray.length();i<len;i++){
						JSONObject data = (JSONObject) dataArray.getJSONObject(i);
						Message message = toMessage(data);
						list.add(message);
					}
				}
			}else{
				logger.error("querymessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}		
		return list;
	}
	
	
}
