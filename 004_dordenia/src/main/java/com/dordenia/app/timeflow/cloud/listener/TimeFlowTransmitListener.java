/*
 * Takes each batch of transmitted messages and keeps only those whose JSON body has action
 * "share". Each kept message is passed to CloudUtils.notifyMCForReceiveMsg in the batch's order.
 * Messages with no body, or with any other action, are dropped without notice. Callers reach the
 * listener through the lazily created instance from getInstance.
 */
package com.dordenia.app.timeflow.cloud.listener;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 共享数据分发处理
 */
public class TimeFlowTransmitListener implements TransmitListener {

	private Logger logger = OriLog.getLogger(TimeFlowTransmitListener.class);

	/**
	 * 保持单例
	 */
	private static TimeFlowTransmitListener inst = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; inst is only assigned
	 * here, so it is never replaced afterwards.
	 */
	public synchronized static TimeFlowTransmitListener getInstance() {
		if (inst == null)
			inst = new TimeFlowTransmitListener();
		return inst;

	}

	/**
	 * 收到消息的处理
	 */
	public void transMessageReceived(TransmitEvent event) {
		List<TransMessage> list = event.getMsgList();
		List<TransMessage> newMsgList = new ArrayList<TransMessage>();
		// All messages are filtered first and then notified, so the notification order follows the
		// event's list.
		for (int i = 0; i < list.size(); i++) {
			JSONObject body = list.get(i).getBody();
			if (body != null) {
				String action = body.optString("action");
				if (action.equals("share")) {
					newMsgList.add(list.get(i));
				}
			}
		}

		if (!newMsgList.isEmpty()) {
			//显示消息
			for (TransMessage message : newMsgList) {
				CloudUtils.notifyMCForReceiveMsg(message);
			}
		}
	}
}
