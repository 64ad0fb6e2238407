/*
 * Turns cloud-space system notifications into message-center messages. After init registers the
 * handler under 1002000, only events with id 1 are converted. notifyRecvMsg builds a message whose
 * command asks the OriSetting app to run handleCloudSpaceSysMsg with the notification's msgId.
 * Types listed in onlyOneNoticeMap reuse one fixed message id, so each keeps at most one message:
 * the previous message is looked up, its notification status is changed, and it is deleted before
 * the new one is sent under the same id.
 */
package com.dordenia.app.setting.msgcenter;

import com.dordenia.app.setting.constants.CloudSpaceSysMsgType;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.system.SystemNotification;
import com.dordenia.framework.transmit.system.SystemNotificationEvent;
import com.dordenia.framework.transmit.system.SystemNotificationListener;
import com.dordenia.framework.transmit.system.SystemNotificationManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CloudSpaceSysMsgHandler implements SystemNotificationListener {

	private static Logger logger = OriLog
			.getLogger(CloudSpaceSysMsgHandler.class);

	/**
	 * Maps each single-instance notice type to the message id reused for it. Types not listed here
	 * get a fresh global id for each notification.
	 */
	private Map<CloudSpaceSysMsgType, String> onlyOneNoticeMap;

	public CloudSpaceSysMsgHandler() {
		this.onlyOneNoticeMap = new HashMap<CloudSpaceSysMsgType, String>();
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_BUY_SUCCESS,
				"61b43b03cae27616d1aa4c64");
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_WILL_EXPIRE,
				"61b43bcdcae27616d1aa4c65");
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_EXPIRED,
				"61b43bcdcae27616d1aa4c66");
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_AUTO_RENEW_FAILED,
				"61b43bcdcae27616d1aa4c67");
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_WILL_CLEAR,
				"61b43bcdcae27616d1aa4c68");
		this.onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_CLEARED,
				"61b43bcdcae27616d1aa4c69");
	}

	public void init() {
		SystemNotificationManager.getInstance().addSystemNotificationListener(
				1002000, this);
	}

	public void systemNotified(SystemNotificationEvent event) {
		if (event.getId() == 1) {
			notifyRecvMsg((SystemNotification) event.getData());
		}
	}

	/**
	 * Synchronized so that two notifications on this handler cannot interleave the look-up, delete
	 * and send for a shared id. Any exception, such as one from a null body, is logged and the
	 * message is not sent.
	 */
	public synchronized void notifyRecvMsg(SystemNotification notification) {
		try {
			Message message = new Message();

			message.setCreatetime(notification.getReceiveTime());

			message.setSource("CloudSpace");

			message.setModuleId("CloudSpace");

			message.setGroupId(6);

			message.setDestination("System");

			message.setDataType(0);

			message.getBroadcastPolicy().setType(0);

			message.getNotifyUserPolicy().setType(2);

			List<String> dataIdList = new ArrayList<String>();
			dataIdList.add(notification.getMsgid());

			message.setDataIds(dataIdList);

			// A null or empty subject falls back to the default global title.
			message.setTitle(StringUtils.isEmpty(notification.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : notification.getSubject());

			// Only text/plain bodies are shown; any other data type is replaced by a localized
			// not-supported text.
			if (notification.getBody().getDataType().equals("text/plain")) {
				message.setContent(notification.getBody().getData());
			} else {
				message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
			}
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			JSONObject param = new JSONObject();
			param.put("msgId", notification.getMsgid());
			params.put(param);
			command.put("appname", "OriSetting");
			command.put("params", params);
			command.put("action", "handleCloudSpaceSysMsg");
			command.put("openflag", false);
			message.setCommand(command.toString());

			CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType.byValue(notification.getBody().getType());
			if (this.onlyOneNoticeMap.containsKey(msgType)) {
				
				// 查询之前的同类型通知，取得msgId和MessageId，删除系统消息，修改通知

				String onlyNoticeId = this.onlyOneNoticeMap.get(msgType);
				
				List<Message> queryMessage = MessageCenter.getInstance().queryMessage("id='" + onlyNoticeId + "'");
				if (queryMessage != null && !queryMessage.isEmpty()) {
					try {
						// The old notification's msgId is read back from params[0] of the previous
						// message's command, which has the same shape as the command built above.
						// If this fails, the error is logged and the old message is still deleted.
						JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
						String msgId = lastCommand.optJSONArray("params").optJSONObject(0).optString("msgId");
						CloudSpaceUtils.changeMessageStatus(msgId, 3, true);
					} catch (Exception e) {
						logger.error("try delete msg.", e);
					}
					
					MessageCenter.getInstance().deleteMessageById(onlyNoticeId, true);
				}
				
				message.setId(onlyNoticeId);

			} else {
				message.setId(DataStoreUtil.createGlobalID());
			}

			// Handle states 1, 2 and 3 give the message an unread count of 0. Any other state
			// leaves the count at whatever Message holds by default.
			if(notification.getHandleState() == 1 
					|| notification.getHandleState() == 3
					|| notification.getHandleState() == 2) {
				message.setUnReadCount(0);
			}
			
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

}
