/*
 * Persists transmitted messages and per-channel receive records in two tables of the user database
 * through SQLStorageService, whose JSON results carry a returncode (the code treats 1 as success)
 * and a returnmsg. toJSONObject flattens a TransMessage into column values, packing device fields
 * into an extensions JSON string and attachments into an array; toMessage reverses that, calling
 * non-public setters by reflection. Public methods catch and log every exception and return null,
 * false, an empty list or "0" instead of throwing. Values spliced into SQL pass through
 * escapeLiteral, but the condition given to queryMessage is inserted as given.
 */
package com.dordenia.framework.transmit.access;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TransmitDbAdapter {

	private String COLLECTION_MSG = "channel.dordenia_message";
	private String COLLECTION_RCV = "channel.dordenia_rcvrecord";
	
	private SQLStorageService sqlservice;
	private Logger logger;

	public TransmitDbAdapter() {
		// The service is bound to the USER database at construction and kept for the adapter's
		// lifetime.
		sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
		logger = OriLog.getLogger(TransmitDbAdapter.class);
	}
	
	/**
	 * Returns the id actually written, either the message's own id or one generated in
	 * toJSONObject; a generated id is not stored back on msg. Returns null on failure.
	 */
	public String addMessage(TransMessage msg) {
		String id = null;
		try {
			JSONObject obj = toJSONObject(msg);
			JSONObject ret = sqlservice.insert(COLLECTION_MSG, obj);
			if (ret.getInt("returncode") == 1) {
				id = obj.optString("id");
			}else {
				logger.error("addmessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return id;
	}
	
	public boolean updateMessage(TransMessage msg) {
		boolean updRet = false;
		try {
			JSONObject obj = toJSONObject(msg);
			// The row is matched on the message's id column, while every other column is
			// overwritten from the message.
			JSONObject ret = sqlservice.update(COLLECTION_MSG, obj, "id='"+escapeLiteral(msg.getId())+"'");
			if (ret.getInt("returncode") == 1) {
				updRet = true;
			}else {
				logger.error("updatemessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return updRet;
	}
	
	/**
	 * sender and body are always turned into text with toString, so both must be set; a missing
	 * one throws, and the caller's catch logs it.
	 */
	private JSONObject toJSONObject(TransMessage message) throws JSONException {
		JSONObject obj = new JSONObject();
		String tmpId = null;
		// Messages without an id get a newly generated global id
		if (message.getId() != null && !message.getId().isEmpty()) {
			tmpId = message.getId();
		} else {
			tmpId = DataStoreUtil.createGlobalID();
		}
		obj.put("id", tmpId);
		obj.put("msgid", message.getMsgid());
		obj.put("senderid", message.getSenderId());
		obj.put("sender", message.getSender().toString());
		obj.put("receiverid", message.getReceiverId());
		obj.put("receiver", message.getReceiver());
		obj.put("usermodel", message.getUserModel());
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
		// Device and descriptive fields go into one column as JSON text, which toMessage parses
		// back into an object.
		obj.put("extensions",extensions.toString());
		if (message.getSendTime() != null) {
			obj.put("sendtime", DataStoreUtil.getStringFromDate(message.getSendTime()));
		}
		if (message.getReceiveTime() != null) {
			obj.put("receivetime", DataStoreUtil.getStringFromDate(message.getReceiveTime()));
		}
		obj.put("handlestate", message.getHandleState());
		obj.put("transtype", message.getTranstype());
		// The top-level "version" column holds the message version, while the extensions "version"
		// key holds getVersion; toMessage reads each from its own place.
		obj.put("version", message.getMsgVersion());
		if (message.getExtra() != null) {
			obj.put("extra", message.getExtra().toString());
		}
		if (message.getBizData() != null) {
			obj.put("bizdata", message.getBizData().toString());
		}
		// The attachments key is omitted for a null or empty list, and localpath is written for
		// each attachment.
		if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
			JSONArray array = new JSONArray();
			for (TransMessageAttachment attachment : message.getAttachments()) {
				JSONObject attachJson = new JSONObject();
				attachJson.put("attachid", attachment.getAttachId());
				attachJson.put("filename", attachment.getFileName());
				attachJson.put("size", attachment.getSize());
				attachJson.put("localpath", attachment.getLocalPath());
				array.put(attachJson);
			}
			obj.put("attachments", array);
		}
		return obj;
	}
	
	/**
	 * sender, body and extensions are parsed unconditionally, whereas receiver, extra and bizdata
	 * are parsed only when present and non-empty; a parse failure propagates as JSONException.
	 */
	public TransMessage toMessage(JSONObject obj) throws JSONException {
		TransMessage message = new TransMessage();
		// Setters that are not public are called reflectively
		PrivateUtil.invoke(message, "setId",new Class[]{String.class},new Object[]{obj.optString("id")});
		PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class},new Object[]{obj.optString("msgid")});
		message.setSenderId(obj.optString("senderid"));
		message.setSender(new JSONObject(obj.optString("sender")));
		message.setReceiverId(obj.optString("receiverid"));
		// receiver comes back from the table as text, so it is parsed like sender; it stays unset
		// when the key is absent, null or an empty string.
		if (!obj.isNull("receiver")) {
			String receiverStr = obj.optString("receiver");
			if (!receiverStr.isEmpty()) {
				message.setReceiver(new JSONObject(receiverStr));
			}
		}
		message.setUserModel(obj.optString("usermodel"));
		message.setChannel(obj.optString("channel"));
		message.setSubject(obj.optString("subject"));
		message.setBody(new JSONObject(obj.optString("body")));
		JSONObject extensions = new JSONObject(obj.optString("extensions"));
		PrivateUtil.invoke(message, "setDeviceType", new Class[]{String.class},new Object[]{extensions.optString("devicetype")});
		PrivateUtil.invoke(message, "setDeviceOs", new Class[]{String.class},new Object[]{extensions.optString("deviceos")});
		PrivateUtil.invoke(message, "setVersion", new Class[]{String.class},new Object[]{extensions.optString("version")});
		message.setDescription(extensions.optString("description"));
		// optInt yields 0 when the level key is absent.
		message.setLevel(extensions.optInt("level"));
		message.setSrcDeviceCode(extensions.optString("sdcode"));
		message.setDestDeviceCode(extensions.optString("ddcode"));
		PrivateUtil.invoke(message, "setSendTime", new Class[]{Date.class},new Object[]{DataStoreUtil.getDateFromString(obj.optString("sendtime"))});
		PrivateUtil.invoke(message, "setReceiveTime", new Class[]{Date.class},new Object[]{DataStoreUtil.getDateFromString(obj.optString("receivetime"))});
		message.setHandleState(obj.optInt("handlestate"));
		// optInt's result is autoboxed to Integer so it matches the Integer.class parameter type
		// of the reflective call.
		PrivateUtil.invoke(message, "setTranstype", new Class[]{Integer.class},new Object[]{obj.optInt("transtype")});
		message.setMsgVersion(obj.optString("version"));
		if (!obj.optString("bizdata").isEmpty()) {
			message.setBizData(new JSONObject(obj.optString("bizdata")));
		}
		if (!obj.isNull("extra")) {
			String extraStr = obj.optString("extra");
			if (!extraStr.isEmpty()) {
				message.setExtra(new JSONObject(extraStr));
			}
		}
		// Attachments are read back as text and parsed as a JSONArray; an absent key gives an
		// empty string and leaves the attachments unset.
		String attachments = obj.optString("attachments");
		if (attachments != null && !attachments.isEmpty()) {
			JSONArray attachmentsArray = new JSONArray(attachments);
			for (int i = 0; i < attachmentsArray.length(); i++) {
				message.setAttachments(jsonArrayToAttachments(message.getMsgid(),attachmentsArray));
			}
		}
		return message;
	}
	
	/**
	 * msgId comes from the message's msgid set earlier in toMessage; the stored localpath is not
	 * read back, and null is passed in its place.
	 */
	private List<TransMessageAttachment> jsonArrayToAttachments(String msgId,JSONArray attachmentsArray) {
		List<TransMessageAttachment> ret = new ArrayList<TransMessageAttachment>();
		if (attachmentsArray.length() > 0) {
			for (int i = 0; i < attachmentsArray.length(); i++) {
				JSONObject attachmentJson = attachmentsArray.optJSONObject(i);
				ret.add(new TransMessageAttachment(
						msgId,
						attachmentJson.optString("attachid"),
						attachmentJson.optString("filename"),
						attachmentJson.optLong("size"),
						null));
			}
		}
		return ret;
	}
	
	/**
	 * Deletes every row whose msgid matches, not the row id; success reflects the returncode only,
	 * not how many rows were removed.
	 */
	public boolean deleteMessage(String msgId) {
		try {
			JSONObject ret = sqlservice.executeSQL("delete from "+COLLECTION_MSG+" where msgid in ('"+escapeLiteral(msgId)+"')");
			if (ret.getInt("returncode") == 1) {
				return true;
			}else {
				logger.error("deletemessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * condition is raw SQL placed after "where", so the caller must quote and escape its values;
	 * null or empty selects all rows. Each message is flagged local via setLocal(true). If one row
	 * fails to parse, the loop stops and the messages already built are still returned.
	 */
	public List<TransMessage> queryMessage(String condition) {
		List<TransMessage> list = new ArrayList<TransMessage>();
		try {
			if (condition != null && condition.length() > 0) {
				condition = " where "+condition;
			}else {
				condition = "";
			}
			JSONObject ret = sqlservice.executeSQL("select * from "+COLLECTION_MSG+condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data = dataArray.getJSONObject(i);
						TransMessage message = toMessage(data);
						PrivateUtil.invoke(message, "setLocal",new Class[]{Boolean.class},new Object[]{true});
						list.add(message);
					}
				}
			}else {
				logger.error("querymessage execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}
	
	/**
	 * Upsert keyed on (usermodel, channel): an update changes only lastmsgid and receivetime (set
	 * to now), while an insert also writes both key columns. The check and the write are separate
	 * statements, and a failed check counts as "not found", so an insert is tried.
	 */
	public void addOrUpdateRcvRecord(String userModel,String channel,String lastMsgid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("lastmsgid", lastMsgid);
			obj.put("receivetime", DataStoreUtil.getStringFromDate(new Date()));
			JSONObject ret = null;
			boolean exist = checkRcvRecordExist(userModel, channel);
			if (exist) {
				ret = sqlservice.update(COLLECTION_RCV, obj, "channel='"+escapeLiteral(channel)+"' and usermodel='"+escapeLiteral(userModel)+"'");
			}else {
				obj.put("usermodel", userModel);
				obj.put("channel", channel);
				ret = sqlservice.insert(COLLECTION_RCV, obj);
			}
			if (ret.getInt("returncode") != 1) {
				logger.error("addorupdaterevrecord execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Any query error or exception is reported as false.
	 */
	public boolean checkRcvRecordExist(String userModel,String channel) {
		boolean retExist = false;
		try {
			JSONObject ret = sqlservice.executeSQL("select * from "+COLLECTION_RCV+" where "
					+ "channel='"+escapeLiteral(channel)+"' and usermodel='"+escapeLiteral(userModel)+"'");
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					retExist = true;
				}
			}else {
				logger.error("query rcvrecord execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retExist;
	}
	
	/**
	 * Falls back to "0" when no record exists or the query fails; with several matching rows, the
	 * first row's lastmsgid is used.
	 */
	public String getLastMsgId(String userModel,String channel) {
		String id = "0";
		try {
			JSONObject ret = sqlservice.executeSQL("select * from "+COLLECTION_RCV+" where "
					+ "channel='"+escapeLiteral(channel)+"' and usermodel='"+escapeLiteral(userModel)+"'");
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					id = dataArray.optJSONObject(0).optString("lastmsgid");
				}
			}else {
				logger.error("get last msgid execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return id;
	}
	
	/**
	 * Only rows with transtype 1 are selected; the concatenation yields the literal condition
	 * "transtype=1".
	 */
	public List<String> getAllRecvMsgIds() {
		List<String> ids = new ArrayList<String>();
		try {
			JSONObject ret = sqlservice.executeSQL("select msgid from "+COLLECTION_MSG
					+ " where transtype="+1+"");
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						ids.add(dataArray.optJSONObject(i).optString("msgid"));
					}
					
				}
			}else {
				logger.error("get last msgid execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ids;
	}
	
	/**
	 * Goes through queryMessage, so the result is flagged local; returns the first match, or null
	 * when there is none or the query fails.
	 */
	public TransMessage getRecvMessageById(String msgId) {
		List<TransMessage> list = queryMessage("transtype="+1+
				" and msgid='"+escapeLiteral(msgId)+"'");
		return list.isEmpty() ? null : list.get(0);
	}
	
	/**
	 * Doubles single quotes so a value stays inside its SQL literal, e.g. it's becomes it''s; null
	 * returns null, which concatenates as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
