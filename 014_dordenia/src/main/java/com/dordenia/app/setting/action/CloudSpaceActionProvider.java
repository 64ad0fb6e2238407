/*
 * Turns a cloud-space system message into a UI action, and opens the cloud-space frame on request.
 * handleCloudSpaceSysMsg reads the message id from the JSON argument and fetches the stored
 * TransMessage through CloudSpaceUtils. It dispatches that message in handleTransMessage, then
 * marks it with status 1. handleTransMessage wraps the message in a SystemNotification. Only for a
 * type that CloudSpaceSysMsgType recognises does it open the cloud space on action 1 or show the
 * detail text on action 2. showCloudSpace ignores its arguments.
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

public class CloudSpaceActionProvider
{
	private Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * 处理云空间系统消息，参数是(JSONObject json, String noticeId)，json 中包含 'msgId':消息id
	 * 
	 * @param params
	 */
	public void handleCloudSpaceSysMsg(Object[] params)
	{
		// Returns unless params holds at least two elements. params[0] must be a JSONObject and
		// params[1] a String, or the cast fails and is logged below.
		if (params == null || params.length < 2)
		{
			return;
		}

		try
		{
			JSONObject param = (JSONObject) params[0];
			String msgId = param.optString("msgId");

			String noticeId = (String) params[1];
			// Both ids must be non-empty; an empty one ends the call before the message is fetched
			// or its status changed.
			if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(noticeId))
			{
				return;
			}

			handleTransMessage(CloudSpaceUtils.getTransMessage(msgId));
			// This runs after the dispatch, so the status changes even when handleTransMessage
			// caught an exception or found no known type.
			CloudSpaceUtils.changeMessageStatus(msgId, 1, true);
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * handle msg
	 * 
	 * @param msg
	 */
	private void handleTransMessage(TransMessage msg)
	{
		if (msg != null)
		{
			try
			{
				SystemNotification sysMessage = new SystemNotification(msg.getMsgid(),
						msg.getSubject(), msg.getBody(), msg.getSendTime(), msg.getReceiveTime(),
						msg.getHandleState());
				CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType
						.byValue(sysMessage.getBody().getType());
				if (msgType != null)
				{
					int action = sysMessage.getBody().getAction();
					String dataDetail = null;
					if (sysMessage.getBody().getDataDetail() != null)
					{
						dataDetail = sysMessage.getBody().getDataDetail().toString();
					}

					// 1: 打开云空间, 2: 显示消息详情
					if (action == 1)
					{
						CloudSpaceUtils.openCloudSpaceFrame(null);
					}
					else if (action == 2)
					{
						if (!StringUtils.isEmpty(dataDetail))
						{
							CloudSpaceUtils.showSysMsgDetailFrame(dataDetail);
						}
					}
				}
			}
			catch (Exception ex)
			{
				logger.error(OriLog.logStack(ex));
			}
		}
		else
		{
			// A missing message still opens the cloud-space frame, whereas an unknown type does
			// nothing.
			CloudSpaceUtils.openCloudSpaceFrame(null);
		}
	}

	public void showCloudSpace(Object[] params)
	{
		CloudSpaceUtils.openCloudSpaceFrame(null);
	}
}
