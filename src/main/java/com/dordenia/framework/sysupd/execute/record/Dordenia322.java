/*
 * Upgrades stored data to 3.2.2 as soon as the class is constructed. It first runs a user-database
 * script and a template-database script. It then reads every row of fw.message, rewrites the rows
 * it recognises by module id and biz type, and inserts one fw.message_relation row linking each
 * handled message to its source data id. A failed initial query stops the message pass. A failure
 * on one row is logged and the loop moves on to the next row.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cydow版本号 3.2.2
 * 
 * 执行顺序:
 * 1、更新表
 * 2、更新message，生成message_relation
 * （1）OriExplorer biztype:10 (扫一扫，讨论圈)
 * 	非群主 groupid 为 10
 *	群主 groupid 为 9
 *	CommuService.getUnReadMessageCount(int roomId)：未读消息数
 *	CommuService.getRoom(int roomId)：判断群主
 *	CommuService.getLastMessageByRoomIds(int[] roomIds)：获取最后一条消息ID，存入bizdata{messageid}
 * (2)普通卡片，根据moduleid和biztype完成操作。
 *	OriContacts biztype:2、4
 *	OriExplorer biztype:4、5 (5为讨论圈邀请)
 *	OriTimeFlow biztype:9、11
 * (3)CloudSpace、OriVip 的消息
 * @Class Name Dordenia322.java
 */
public class Dordenia322 extends BaseRecord {
	
	private Logger logger = OriLog.getLogger(Dordenia322.class);
	
	private final String version = "3.2.2";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia322_user.sql";
	private final String tplSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia322_template.sql";
	
	/**
	 * Every read, update and insert in the message pass goes through this user-database service.
	 */
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	private Map<String, Integer> roomIdMap = new HashMap<String, Integer>();
	private Map<String, String> msgContentMap = new HashMap<String, String>();

	
	/**
	 * @Description 	构造
	 */
	public Dordenia322() {
		
		// The scripts run before the message pass, so the pass reads and writes the tables as the
		// scripts leave them.
		this.executeSql();
		
		logger.info("start mc update");
		
		this.updateMsgCenter();
		
		logger.info("end mc update");
	}
	
	/**
	 * 执行SQL文件
	 */
	private void executeSql() {
		
		// The user script goes to the USER database and the template script to the TEMPLATE
		// database.
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.USER);	
		UpdExecuteUtil.executeSql(tplSqlPath, DataBaseType.TEMPLATE);	
		
	}
	
	/**
	 * @Description 	按照新格式更新消息中心
	 */
	private void updateMsgCenter() {
		
		try {
			
			//查找所有消息
			String sql = "SELECT * FROM fw.message";
			// The result object holds returncode (1 means success), returnmsg and the rows under
			// "result".
			JSONObject ret = sqlService.executeSQL(sql);
			
			// Any returncode other than 1 is logged and ends the whole pass, so no message is
			// rewritten.
			if (!(ret.getInt("returncode") == 1)) {
				logger.error("query message execute failed：" + ret.optString("returnmsg"));
				return;
			}
			
			//逐条更新消息并记录关联
			JSONArray dataArray = ret.getJSONArray("result");
			// A missing or empty result means there is nothing to convert.
			if (dataArray == null || dataArray.length() <= 0) {
				return;
			}
				
			for (int i=0; i<dataArray.length(); i++) {
				
				// Each row has its own try, so a missing key or bad command JSON only skips that
				// message.
				try {
				JSONObject dataObj = dataArray.getJSONObject(i);
				
				String moduleId = dataObj.getString("moduleid");
				int bizType = dataObj.getInt("biztype");
				
				// These stay unset for rows that match no branch, and the check before the insert
				// then skips the relation.
				String relation_dataId = null;
				String relation_msgId = null;
				String relation_moduleId = null;
				int relation_bizType = -1;
				int relation_groupId = 0;
				int relation_deletable = 1;
				
				// Discussion-circle cards keep the room id at params[1] of the JSON in the command
				// column.
				if ("OriExplorer".equals(moduleId) && bizType == 10) {//扫一扫，讨论圈
					
					JSONObject commandObj = new JSONObject(dataObj.getString("command"));
					JSONArray paramsArray = commandObj.getJSONArray("params");
					int roomId = paramsArray.getInt(1);
				
					CommuRoom room = CommuService.getInstance().getRoom(roomId);
					
					if (room == null) {
						// An unknown room skips the row entirely: no update and no relation.
						continue;
					}
					
					// The group is 10 by default and becomes 9 when the current user is the room's
					// organizer. For example, an organizer sees groupid 9.
					int groupId = 10;
					DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
					if (cloudUser != null && cloudUser.getUserId().equals(room.getOrganizer())) {
						groupId = 9;
					}
					
					//未读消息数
					int unreadCount = CommuService.getInstance().getUnReadMessageCount(roomId);
					// The unread count of the room is stored in the checked column.
					dataObj.put("checked", unreadCount);
					dataObj.put("groupid", groupId);
					dataObj.put("source", "OriExplorer");
					
					//最后一条消息id
					CommuMessage lastMessage = CommuService.getInstance().getLastMessageByRoomIds(new int[]{roomId});
					int messageId = lastMessage.getMessageId();
					JSONObject bizDataJson = new JSONObject();
					bizDataJson.put("messageid", messageId);
					
					// bizdata is stored as a JSON string, for example {"messageid":42} when the
					// room's last message has id 42.
					dataObj.put("bizdata", bizDataJson.toString());
					
					// The update is keyed by the row id. A failed update is only logged, and the
					// relation below is still inserted.
					ret = sqlService.update("fw.message", dataObj, "id='" + dataObj.getString("id") + "'");
					if (!(ret.getInt("returncode") == 1)) {
						logger.error("update message execute failed：" + ret.optString("returnmsg"));
					}
					
					//记录
					relation_dataId = roomId + "";
					relation_msgId = dataObj.getString("id");
					relation_moduleId = moduleId;
					relation_bizType = bizType;
					relation_groupId = groupId;
					relation_deletable = dataObj.getInt("deletable");
					
				} else if (
						("OriContacts".equals(moduleId) && (bizType == 2 || bizType == 4)) || 
						("OriExplorer".equals(moduleId) && bizType == 4) || 
						("OriTimeFlow".equals(moduleId) && (bizType == 9 || bizType == 11)) ||
						("OriExplorer".equals(moduleId) && bizType == 5)
						) {//联系人消息、OriExplorer通知、时间流消息、讨论圈邀请
					
					
					JSONObject commandObj = new JSONObject(dataObj.getString("command"));
					JSONArray paramsArray = commandObj.getJSONArray("params");
					
					boolean isContactMsg = "OriContacts".equals(moduleId) && (bizType == 2 || bizType == 4);
					boolean isInvited = "OriExplorer".equals(moduleId) && bizType == 5;
					// Contact cards take the data id from params[0], and every other card in this
					// branch takes it from params[1].
					String dataId = paramsArray.getString(isContactMsg ? 0 : (isInvited ? 1 : 1));
					if (dataId != null && ! dataId.isEmpty()) {
						// Looks up the transmitted message whose msgid equals the data id with
						// transtype 1. Only the first match is used.
						String condition = "msgid='" + dataId + "' and transtype=1";
						List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
						if (!list.isEmpty()) {
							TransMessage tMsg = list.get(0);
							String senderId = null;
							
							// Invitations take the sender from body.data.inviterid, and other
							// cards take it from the transmitted message's sender.
							if (isInvited) {
								
								senderId = tMsg.getBody().getJSONObject("data").getString("inviterid");
								
							} else {
								
								senderId = tMsg.getSenderId();
							}
							JSONObject subTitleObj = new JSONObject();
							subTitleObj.put("senderid", senderId);
							// The title column must already hold a JSON object. Its "title" field
							// is replaced by a JSON string, so {"title":"x"} becomes
							// {"title":"{\"senderid\":\"u1\"}"}. An empty title leaves the row as
							// it was.
							if (dataObj.getString("title") != null && ! dataObj.getString("title").isEmpty()) {
								JSONObject titleObj = new JSONObject(dataObj.getString("title"));
								titleObj.put("title", subTitleObj.toString());
								dataObj.put("title", titleObj.toString());
								
								ret = sqlService.update("fw.message", dataObj, "id='" + dataObj.getString("id") + "'");
								if (!(ret.getInt("returncode") == 1)) {
									logger.error("update message execute failed：" + ret.optString("returnmsg"));
								}
							}
						}
					}
					// The relation is recorded even when no transmitted message was found. A null
					// data id is dropped by the check below.
					relation_dataId = dataId;
					relation_msgId = dataObj.getString("id");
					relation_moduleId = moduleId;
					relation_bizType = bizType;
					// Unlike the room branch, these rows keep the groupid already stored in the
					// message.
					relation_groupId = dataObj.getInt("groupid");
					relation_deletable = dataObj.getInt("deletable");
					
				} else if (
						"CloudSpace".equals(moduleId) || 
						"OriVip".equals(moduleId) 
						) {//CloudSpace、OriVip 消息
					
					JSONObject commandObj = new JSONObject(dataObj.getString("command"));
					JSONArray paramsArray = commandObj.getJSONArray("params");
					// CloudSpace and OriVip cards carry an object at params[0]. When it is not an
					// object, no relation is recorded.
					JSONObject data = paramsArray.optJSONObject(0);
					if (data != null) {
						// A missing msgId yields null, and the check below then skips the
						// relation.
						String dataId = data.optString("msgId", null);
						
						//记录
						relation_dataId = dataId;
						relation_msgId = dataObj.getString("id");
						relation_moduleId = moduleId;
						relation_bizType = bizType;
						relation_groupId = dataObj.getInt("groupid");
						relation_deletable = dataObj.getInt("deletable");
					}
				}
				
				// A relation is written only when a branch set all four keys.
				if (relation_dataId != null && relation_msgId != null && relation_moduleId != null && relation_bizType != -1) {
					
					JSONObject relationData = this.createRelation(relation_msgId, relation_dataId, 
								relation_moduleId, relation_bizType, relation_groupId, relation_deletable);
					// createRelation returns null only when building the JSON fails, and that row
					// is skipped.
					if (relationData == null) {
						continue;
					}
					ret = sqlService.insert("fw.message_relation", relationData);
					if (!(ret.getInt("returncode") == 1)) {
						logger.error("insert message_relation execute failed：" + ret.optString("returnmsg"));
					}
				}
				} catch (Exception rowEx) {
					logger.error(OriLog.logStack(rowEx));
				}
				
			}
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
	}
	
	/**
	 * Builds one message_relation row with a fresh global id. Each call makes a new id, so running
	 * the pass again adds further rows.
	 */
	private JSONObject createRelation(String msgId, String dataId, String moduleId, int bizType, int groupId, int deletable) {
		
		try {
			
			JSONObject relation = new JSONObject();
			relation.put("id", DataStoreUtil.createGlobalID());
			relation.put("msgid", msgId);
			relation.put("dataid", dataId);
			relation.put("moduleid", moduleId);
			relation.put("biztype", bizType);
			relation.put("groupid", groupId);
			relation.put("deletable", deletable);
			return relation;
			
		} catch (JSONException e) {
			return null;
		}
		
	}
}
