/*
 * Stores Message objects as rows of the fw_message collection through SQLStorageService,
 * converting between Message and JSONObject in both directions. Inserts and updates go through the
 * service's insert and update calls against "user.fw_message". Deletes, queries and counts build
 * SQL text against the bare collection name. Every public method catches exceptions and logs them,
 * returning null, false, an empty or partial list, or 0 instead of throwing. A returncode of 1 in
 * the service reply is the only value treated as success.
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
 * MessageCenter的消息DB持久化适配类.
 */
public class MessageDbAdapter 
{

	private String                       DBNAME = "user";
	private String                   COLLECTION = "fw_message";
	/**
	 * Fields initialize in order, so DBNAME and COLLECTION are already set here and the value is
	 * "user.fw_message".
	 */
	private String            DBNAME_COLLECTION = DBNAME + "." + COLLECTION;
	private SQLStorageService        sqlservice = SQLStorageService.getInstance();
	private Logger                       logger = OriLog.getLogger(MessageDbAdapter.class);
	
	/**
	 * 插入或更新消息对象到sqlstorage
	 * @param    msg    Message消息体对象.
	 * @return          操作结果消息ID:null-失败,其他-msg.id或者处理中生成的id
	 */
	public String  addOrUpdateMessage(Message msg)
	{
		String msgid = null;
		try
		{
			// The JSON is built before branching, so a new message already carries a generated id
			// in obj; the id returned below comes from obj, not from msg.
			JSONObject obj = toJSONObject(msg);
			JSONObject ret = null;
			if (msg.getId() != null && !msg.getId().isEmpty())
			{
				// Single quotes in the id are doubled for the SQL literal, so O'Neil becomes
				// 'O''Neil'.
				ret = sqlservice.update(DBNAME_COLLECTION, obj, "id='"+msg.getId().replace("'", "''")+"'");
			}
			else 
			{
				ret = sqlservice.insert(DBNAME_COLLECTION, obj);
			}			
			
			// Any returncode other than 1 is logged, and msgid stays null.
			if (ret.getInt("returncode") == 1)
				msgid = obj.optString("id");
			else
				logger.error("addorupdatemessage execute failed：" + ret.optString("returnmsg"));
		}
		catch (Exception ex)
		{
			// On any exception the error is logged and null is returned, the same result as a
			// failed write.
			logger.error(OriLog.logStack(ex));
		}
		return msgid;
	}	
	
	/**
	 * 将Java对象Message的所有非Map核心属性抽取出来，生成sqlStorage JSON对象
	 * @param message
	 * @return  JSONObject
	 * @throws JSONException
	 */
	private JSONObject toJSONObject(Message message) throws JSONException
	{
		JSONObject obj = new JSONObject();
		String tmpId = null;
		// A missing or empty id gets a new global id; that id goes only into the JSON and is never
		// set on the Message itself.
		if (message.getId() != null && !message.getId().isEmpty())
			tmpId = message.getId();
		else
			tmpId = DataStoreUtil.createGlobalID();
		obj.put("id", tmpId);
		obj.put("source", message.getSource());
		obj.put("msgtype", message.getType());
		obj.put("title", message.getTitle());
		obj.put("command", message.getCommand());
		// Content is stored as its toString text, and toMessage reads it back as a plain string.
		obj.put("content", message.getContent().toString());
		obj.put("destination", message.getDestination());
		// Dates go through DataStoreUtil as strings, and toMessage parses them back with
		// getDateFromString.
		obj.put("createtime", DataStoreUtil.getStringFromDate(message.getCreatetime()));
		obj.put("notifytime", DataStoreUtil.getStringFromDate(message.getNotifytime()));
		// Booleans are stored as ints and are read back with getBooleanFromInt.
		obj.put("notified", DataStoreUtil.getIntFromBoolean(message.isNotified()));
		obj.put("checked", DataStoreUtil.getIntFromBoolean(message.isChecked()));
	
		//广播策略对象
		JSONObject broadPolicy = new JSONObject();
		broadPolicy.put("type", message.getBroadcastPolicy().getType());
		broadPolicy.put("delay", message.getBroadcastPolicy().getDelay());
		broadPolicy.put("cycle", message.getBroadcastPolicy().getCycle());
		obj.put("broadcastpolicy", broadPolicy);
		
		//消息通知策略对象
		JSONObject notifyPolicy = new JSONObject();
		notifyPolicy.put("type", message.getNotifyUserPolicy().getType());
		notifyPolicy.put("x", message.getNotifyUserPolicy().getArea().getX());
		notifyPolicy.put("y", message.getNotifyUserPolicy().getArea().getY());
		notifyPolicy.put("width", message.getNotifyUserPolicy().getArea().getWidth());
		notifyPolicy.put("height", message.getNotifyUserPolicy().getArea().getHeight());
		obj.put("notifyuserpolicy", notifyPolicy);
		
		return obj;
	}	
	
	/**
	 * 将JSONObject创建Java对象Message
	 * @param   obj  JSONObject
	 * @return       Message
	 * @throws JSONException
	 */
	private Message toMessage(JSONObject obj) throws JSONException
	{
		Message message = new Message();
		// The opt accessors are used so that a missing column does not stop the whole row from
		// converting.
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
	
	    //广播策略对象
		JSONObject broadPolicy = new JSONObject(obj.optString("broadcastpolicy"));
		message.getBroadcastPolicy().setType(broadPolicy.optInt("type"));
		message.getBroadcastPolicy().setDelay(broadPolicy.optInt("delay"));
		message.getBroadcastPolicy().setCycle(broadPolicy.optString("cycle"));
		
		//消息通知策略对象
		JSONObject notifyPolicy = new JSONObject(obj.optString("notifyuserpolicy"));
		message.getNotifyUserPolicy().setType(notifyPolicy.optInt("type"));
		// The area is rebuilt as a new Rectangle from the four stored values, read as ints.
		message.getNotifyUserPolicy().setArea(new Rectangle(notifyPolicy.optInt("x"), notifyPolicy.optInt("y"), 
				notifyPolicy.optInt("width"), notifyPolicy.optInt("height")));

		return message;
	}	
	
	/**
	 * 删除消息DB存储, msgId有效
	 * @param  msgId - 被删除的消息ID列表,逗号分隔.
	 * @return     true|false
	 */
	public boolean  deleteMessageById(String msgId)
	{
		try
		{
			// A null or empty id is logged and returns false, and no SQL is run.
			if (msgId == null || msgId.isEmpty())
			{
				logger.error("message id is null");
				return false;
			}			
			//msgId的形式为'1234..','432..',...
			JSONObject ret = sqlservice.executeSQL("delete from " + COLLECTION + " where id in (" + msgId + ")");
			if (ret.getInt("returncode") == 1)
				return true;
			else
				logger.error("deletemessage execute failed：" + ret.optString("returnmsg"));
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * 删除消息DB存储, msgId无效。通过外部条件删除消息.
	 * @param    condition    删除条件.
	 * @return	true|false
	 */
	public boolean  deleteMessageByCondition(String condition)
	{
		try
		{
			// A null or empty condition produces no where clause, so every row in the collection
			// is deleted.
			if (condition != null && condition.length() > 0)
				condition = " where " + condition;
			else
				condition = "";
			
			JSONObject ret = sqlservice.executeSQL("delete from " + COLLECTION + condition);
			if (ret.getInt("returncode") == 1)
				return true;
			else
				logger.error("deletemessage execute failed：" + ret.optString("returnmsg"));
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 查询消息DB存储, msgId无效.
	 * @param    condition   查询条件
	 * @return	 List
	 */
	public List<Message>  queryMessage(String condition)
	{
		List<Message> list = new ArrayList<Message>();
		try
		{
			// As with deletion, an empty condition selects all rows.
			if (condition != null && condition.length() > 0)
				condition = " where " + condition;
			else
				condition = "";
			
			JSONObject ret = sqlservice.executeSQL("select * from " + COLLECTION + condition);
			if (ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if  (dataArray != null && dataArray.length() > 0)
				{
					// Each row is converted in turn; if one conversion throws, the catch below
					// returns the messages already added, so the result can be a partial list.
					for (int i = 0; i < dataArray.length(); i++)
					{
						JSONObject data = dataArray.getJSONObject(i);
						Message message = toMessage(data);
						list.add(message);
					}
				}				
			}
			else
				logger.error("querymessage execute failed：" + ret.optString("returnmsg"));
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}

	
	/**
	 * 统计查询条件下的消息个数.
	 * @param    condition  统计条件
	 * @return              统计结果数
	 */
	public int  countMessage(String condition)
	{
		int result = 0;
		try
		{
			if (condition != null && condition.length() > 0)
				condition = " where " + condition;
			else
				condition = "";
			
			// The count is aliased as total so that it can be read by name from the first result
			// row.
			JSONObject ret = sqlservice.executeSQL("select count(*) as total from " + COLLECTION + condition);
			if (ret.getInt("returncode") == 1)
			{
				JSONArray dataArray = ret.getJSONArray("result");
				if  (dataArray != null && dataArray.length() > 0)
				{
					JSONObject data = dataArray.getJSONObject(0);
					result = data.getInt("total");
				}
			}
			else
				logger.error("querymessage execute failed：" + ret.optString("returnmsg"));
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		// A failure also returns 0, which looks the same as a real count of zero.
		return result;
	}
	
}
