/*
 * Turns a cloud-space system notification into an on-screen action. handleCloudSpaceSysMsg takes a
 * message id from the arguments and loads the stored message. handleTransMessage then either opens
 * the cloud space frame or shows the message detail. After handling, the message is passed to
 * tryGiveupMsg. showCloudSpace opens the frame directly.
 */
package com.dordenia.app.setting.action;

import com.dordenia.app.setting.constants.CloudSpaceSysMsgType;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.system.SystemNotification;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CloudSpaceActionProvider {

	private Logger logger = OriLog.getLogger(getClass());

	/**
	 * Needs at least three arguments: a JSONObject carrying "msgId" first, then a String notice
	 * id. If either id is empty, nothing happens.
	 */
	public void handleCloudSpaceSysMsg(Object[] args) {
		if (args != null && args.length > 2) {
			try {
				JSONObject param = (JSONObject) args[0];
				String msgId = param.optString("msgId");
				String noticeId = (String) args[1];
				if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(noticeId)) {
					return;
				}

				handleTransMessage(CloudSpaceUtils.getTransMessage(msgId));
				// Runs after handling even when handleTransMessage caught an error, because that
				// method never rethrows.
				CloudSpaceUtils.tryGiveupMsg(msgId);
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}

	}

	private void handleTransMessage(TransMessage msg) {
		if (msg != null) {
			try {
				SystemNotification sysMessage = new SystemNotification( msg.getMsgid(),msg.getSubject(),msg.getBody(),msg.getSendTime(),msg.getReceiveTime());
				// A type that byValue does not recognise returns null, and the message is then
				// ignored.
				CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType.byValue(sysMessage.getBody().getType());
				if( msgType != null  ){
					int action = sysMessage.getBody().getAction();
					String dataDetail = null;
					if (sysMessage.getBody().getDataDetail() != null) {
						dataDetail = sysMessage.getBody().getDataDetail().toString();
					}

					// Action 1 opens the frame and action 2 shows a non-empty detail. Any other
					// action does nothing.
					if (action == 1) {
						CloudSpaceUtils.openCloudSpaceFrame(null);
					}else if (action == 2 && !StringUtils.isEmpty(dataDetail)) {
						CloudSpaceUtils.showSysMsgDetailFrame(dataDetail);
					}
				}

			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		} else {
			// A missing message falls back to opening the cloud space frame.
			CloudSpaceUtils.openCloudSpaceFrame(null);
		}
	}

	public void showCloudSpace(Object[] args) {
		CloudSpaceUtils.openCloudSpaceFrame(null);
	}
}
