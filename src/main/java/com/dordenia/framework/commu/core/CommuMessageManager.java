/*
 * Keeps the local fw.commu_msg table in step with the cloud. queryLastMessageFromCloud fetches
 * light message views for a subject from a given local message id, and getLastMessageFromCloud
 * fetches full messages for a list of such views. replaceCommuMessageFromCloud then inserts
 * unknown ids and updates known ones while keeping their local handle status. getLastMessageId and
 * getOtherLastMessageId compute the highest ids seen, and the count and last-message queries
 * consider only bsntype 1, 3 and 4. Failures are logged and turned into empty lists, null or 0.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.util.CommuConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 交流平台消息管理器
 */
public class CommuMessageManager {
	private Logger logger = OriLog.getLogger(CommuMessageManager.class);
	/**
	 * Created lazily by getInstance, whose synchronized check ensures one shared instance and one
	 * pair of accessors.
	 */
	private static CommuMessageManager inst = null;
	private DbAccessor dbAccessor = null;
	private CloudAccessor cloudAccessor = null;

	private CommuMessageManager() {
		dbAccessor = new DbAccessor();
		cloudAccessor = new CloudAccessor();
	}

	/**
	 * 获取单实例
	 * 
	 * @return
	 */
	public synchronized static CommuMessageManager getInstance() {
		if (inst == null) {
			inst = new CommuMessageManager();
		}

		return inst;
	}

	/**
	 * 转义SQL字符串中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a '...' literal; e.g. a'b becomes
		// a''b, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 指定会话的消息列表
	 * 
	 * @param subjectId
	 * @return
	 */
	public List<CommuMessage> queryMessageBySubjectId(String subjectId) {
		List<CommuMessage> msgList = new ArrayList<CommuMessage>();

		try {
			// A failed query leaves the empty list, so callers see no messages rather than an
			// exception.
			msgList = dbAccessor.queryMessage("subjectid='" + escapeSql(subjectId) + "'");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return msgList;
	}

	/**
	 * 设置消息已读、已处理
	 * 
	 * @param msgId
	 * @param handleStatus
	 */
	public void setMessageHandled(int msgId, int handleStatus) {
		try {
			// Both values are ints placed unquoted; the second argument carries the whole set
			// clause and where clause after the table name.
			dbAccessor.executeUdpSql("fw.commu_msg",
					"set handlestatus=" + handleStatus + " where messageid="
							+ msgId);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 替换消息记录
	 * 
	 * @param messageList
	 */
	public void replaceCommuMessageFromCloud(List<CommuMessage> messageList) {
		try {
			if (messageList == null || messageList.isEmpty()) {
				return;
			}

			ArrayList<CommuMessage> toAddList = new ArrayList<CommuMessage>();
			StringBuilder builder = new StringBuilder();
			// Builds the id list for a single IN query, e.g. ids 7, 9, 12 give "7,9,12"; every
			// message starts as a candidate for insertion.
			for (int i = 0; i < messageList.size(); i++) {
				builder.append(messageList.get(i).getMessageId());
				if (i != messageList.size() - 1) {
					builder.append(",");
				}
				toAddList.add(messageList.get(i));
			}

			ArrayList<CommuMessage> toUpdList = new ArrayList<CommuMessage>();
			List<CommuMessage> findMsgList = dbAccessor
					.queryMessage("messageid in(" + builder.toString() + ")");
			// Each id already stored moves from the add list to the update list and takes the
			// stored handle status, so a cloud refresh does not reset local handling; e.g.
			// incoming 7, 9, 12 with 9 stored gives add 7, 12 and update 9. The break ends the
			// inner loop right after the removal.
			if (findMsgList != null && !findMsgList.isEmpty()) {
				for (int i = 0; i < findMsgList.size(); i++) {
					CommuMessage findMessage = findMsgList.get(i);
					for (int j = 0; j < toAddList.size(); j++) {
						CommuMessage curMessage = toAddList.get(j);
						if (findMessage.getMessageId() == curMessage
								.getMessageId()) {
							curMessage.setHanldeStatus(findMessage
									.getHanldeStatus());

							toUpdList.add(curMessage);
							toAddList.remove(curMessage);
							break;
						}
					}
				}
			}

			// 要添加的记录
			if (!toAddList.isEmpty()) {
				// New messages go in one batch call, while updates are written one call each.
				dbAccessor.addCommuMessageList(toAddList);
			}

			// 要更新的记录
			for (int i = 0; i < toUpdList.size(); i++) {
				CommuMessage message = toUpdList.get(i);
				dbAccessor.updateCommuMessage(message);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 获取消息
	 * 
	 * @param msgId
	 * @return
	 */
	public CommuMessage getMessageById(int msgId) {
		try {
			// Only the first row is returned, and an exception is logged and turned into null.
			List<CommuMessage> msgList = dbAccessor.queryMessage("messageid="
					+ msgId);
			if (msgList == null || msgList.isEmpty()) {
				return null;
			}

			return msgList.get(0);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 获取消息的个数
	 * 
	 * @param subjectId
	 * @return
	 */
	public int getMessageCount(String subjectId) {
		int retCount = 0;

		try {
			// Only bsntype 1, 3 and 4 are counted, the same set getLastMessageBySubjectId uses;
			// the alias msgcount is read from the first row.
			JSONArray retArray = dbAccessor.executeSelectSql(
					"fw.commu_msg",
					"count(*) as msgcount",
					"subjectid='"
							+ escapeSql(subjectId)
							+ "' and bsntype in("
							+ 1
							+ ","
							+ 3
							+ ","
							+ 4
							+ ")");
			if (retArray != null && retArray.length() > 0) {
				retCount = retArray.getJSONObject(0).optInt("msgcount");
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retCount;
	}

	/**
	 * 获取消息列表中最新的消息ID
	 * 
	 * @param cloudMessageList
	 * @param lastMsgId
	 * @return
	 */
	public int getLastMessageId(List<CommuMessage> cloudMessageList,
			int lastMsgId) {
		// Starting from lastMsgId keeps the result from falling below it; e.g. lastMsgId 10 with
		// ids 8, 14, 12 gives 14, and an empty list gives 10.
		int retMsgId = lastMsgId;

		try {
			for (int i = 0; i < cloudMessageList.size(); i++) {
				CommuMessage curMsg = cloudMessageList.get(i);
				int curMsgId = curMsg.getMessageId();
				if (curMsgId > retMsgId) {
					retMsgId = curMsgId;
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retMsgId;
	}

	/**
	 * 获取消息列表中对方最新的消息ID
	 * 
	 * @param cloudMessageList
	 * @param otherLastMsgId
	 * @param userId
	 * @return
	 */
	public int getOtherLastMessageId(List<CommuMessage> cloudMessageList,
			int otherLastMsgId, String userId) {
		// Works like getLastMessageId but skips messages whose sender equals userId; e.g. start 5,
		// message 6 from userId and 7 from another gives 7.
		int retMsgId = otherLastMsgId;

		try {
			for (int i = 0; i < cloudMessageList.size(); i++) {
				CommuMessage curMsg = cloudMessageList.get(i);
				int curMsgId = curMsg.getMessageId();
				String sender = curMsg.getSender();
				if (sender.equals(userId)) {
					continue;
				}

				if (curMsgId > retMsgId) {
					retMsgId = curMsgId;
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retMsgId;
	}

	/**
	 * 获取指定会话的最新一条消息
	 * 
	 * @param subjectId
	 */
	public CommuMessage getLastMessageBySubjectId(String subjectId) {
		try {
			String tableName = "fw.commu_msg";
			// The subquery picks the highest messageid among the subject's messages with bsntype
			// 1, 3 or 4, so at most one row comes back, and none when no such message exists.
			List<CommuMessage> retList = dbAccessor
					.queryMessage("messageid=(select max(messageid) from "
							+ tableName + " where subjectid='" + escapeSql(subjectId)
							+ "' and bsntype in(" + 1
							+ "," + 3 + ","
							+ 4 + "))");
			if (retList == null || retList.isEmpty()) {
				return null;
			}

			return retList.get(0);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return null;
	}

	/**
	 * 删除所有消息
	 * 
	 * @param subjectId
	 */
	public void deleteAllMessage(String subjectId) {
		try {
			// Messages are deleted first and drafts second; if the first delete throws, the drafts
			// are left in place.
			dbAccessor.executeDelSql("fw.commu_msg", "subjectid='"
					+ escapeSql(subjectId) + "'");
			
			// 暂存信息删除
			dbAccessor.executeDelSql("fw.commu_draftmsg", "subjectid='"
					+ escapeSql(subjectId) + "'");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 从云端获取对话的消息列表
	 * 
	 * @param subjectId
	 * @param localMsgId
	 * @return
	 */
	public List<CommuMessage> queryLastMessageFromCloud(String subjectId, int localMsgId){
		List<CommuMessage> retList = new ArrayList<CommuMessage>();
		
		try{
			// An empty list comes back both on failure and when the cloud has nothing, so the
			// result alone does not tell these apart.
			JSONObject queryObj = cloudAccessor.queryMessageBySubject(subjectId, localMsgId);
			
			int retCode = queryObj.getInt("returncode");
			String retMsg = queryObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = queryObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObj = array.optJSONObject(i);
							
							// Only id, sender, receivers and visit type are filled on these views.
							CommuMessage message = transJsonToMessageView(msgObj);
							retList.add(message);
						}
					}
				} else {
					logger.error("querymessagebysubject from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("querymessagebysubject from cloud failed: " + retCode
						+ " " + retMsg);
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("querylastmessagefromcloud meet an exception");
		}
		
		return retList;
	}

	/**
	 * 从云端获取消息
	 * 
	 * @param msgViewiewList
	 * @return
	 */
	public List<CommuMessage> getLastMessageFromCloud(
			List<CommuMessage> msgViewiewList) {
		List<CommuMessage> retList = new ArrayList<CommuMessage>();

		try {
			if (msgViewiewList == null) {
				return retList;
			}

			if (msgViewiewList.isEmpty()) {
				return retList;
			}

			// Joins the view ids into one comma list so the cloud is asked once for all of them,
			// e.g. views 3 and 5 give "3,5".
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < msgViewiewList.size(); i++) {
				builder.append(msgViewiewList.get(i).getMessageId());
				if (i != msgViewiewList.size() - 1) {
					builder.append(",");
				}
			}

			JSONObject queryObj = cloudAccessor.getMessage(builder.toString());

			int retCode = queryObj.getInt("returncode");
			String retMsg = queryObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = queryObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObj = array.optJSONObject(i);
							// If one element fails to convert, the loop ends and the list holds
							// only the messages parsed before it.
							CommuMessage message = transJsonToMessage(msgObj);
							retList.add(message);
						}
					}
				} else {
					logger.error("getmessage from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("getmessage from cloud failed: " + retCode + " "
						+ retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("getlastmessagefromcloud meet an exception");
		}

		return retList;
	}

	/**
	 * 从云端获取的JSON专为本地的消息详情
	 * 
	 * @param obj
	 * @return
	 */
	private CommuMessage transJsonToMessage(JSONObject obj) throws Exception {
		// Times use optLong, so a missing time passes 0 to OriDate.getDate; content is a JSON
		// string parsed into body and extension objects. Handle status is always set to unhandled
		// here, and replaceCommuMessageFromCloud overwrites it for ids already stored.
		CommuMessage message = new CommuMessage();

		message.setMessageId(obj.optInt("messageid"));
		message.setSubjectId(obj.optString("subjectid"));
		message.setSender(obj.optString("sender"));
		message.setReceivers(obj.optString("receivers"));
		message.setVisitType(obj.optInt("visittype"));
		message.setSubject(obj.optString("subject"));
		message.setBsnType(obj.optInt("bsntype"));
		message.setDataType(obj.optString("datatype"));

		JSONObject contentObj = new JSONObject(obj.optString("content"));
		CommuMessageContent content = new CommuMessageContent();
		content.setBody(contentObj.optJSONObject("body"));
		content.setExtension(contentObj.optJSONObject("extension"));
		message.setContent(content);

		message.setSendTime(OriDate.getDate(obj.optLong("sendtime")));
		message.setReceiveTime(OriDate.getDate(obj.optLong("receivetime")));
		message.setUpdateTime(OriDate.getDate(obj.optLong("updatetime")));
		message.setHanldeStatus(CommuConstants.MSG_HANDLESTATUS_UNHANDLED);
		message.setStatus(obj.optInt("status"));

		return message;
	}
	
	/**
	 * 从云端的JSON转化为本地的消息详情
	 * 
	 * @param obj
	 * @return
	 */
	public CommuMessage transJsonToMessageView(JSONObject obj) throws Exception {
		// Unlike transJsonToMessage, sets only the four fields needed to compare ids and senders;
		// all other fields keep the CommuMessage defaults.
		CommuMessage message = new CommuMessage();

		message.setMessageId(obj.optInt("messageid"));
		message.setSender(obj.optString("sender"));
		message.setReceivers(obj.optString("receivers"));
		message.setVisitType(obj.optInt("visittype"));

		return message;
	}
}
