/*
 * Static helpers over TransmitService for messages with transtype 1 on the explorer channel:
 * queries, status changes, attachment loading, biz-data updates and the send-size limit. The two
 * query helpers catch and log errors and fall back to an empty list or null; the other calls leave
 * exceptions to the caller.
 */
package com.dordenia.app.explorer.transmit;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerTransmitUtils {
	
	private static Logger logger = OriLog.getLogger(ExplorerTransmitUtils.class);
	
	/**
	 * Returns an empty list if the query throws.
	 */
	public static List<TransMessage> queryTransMessage() {
		List<TransMessage> retList = new ArrayList<TransMessage>();
		try {
			String condition = "transtype=1 and channel='explorer'";
			retList = TransmitService.getInstance().queryMessage(condition);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * Returns the first match, or null when nothing matches or the query throws. A null msgId
	 * still builds a condition, because concatenation turns it into msgid='null'.
	 */
	public static TransMessage getTransMessage(String msgId) {
		try {
			// escape single quotes so the id cannot break out of the literal
			String safeId = (msgId == null) ? null : msgId.replace("'", "''");
			String condition = "msgid='" + safeId + "'"+ " and transtype=1 and channel='"
					+ "explorer" + "'";
			List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
			if (list.isEmpty()) {
				return null;
			}
			return list.get(0);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	public static int getTransMessageStatus(String msgId) throws Exception {
		return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
	}

	public static String loadTransMessageAttachment(String msgid, String attachid,
			CloudClientListener listener) throws Exception {
		return TransmitService.getInstance().loadMessageAttachment(msgid,
				attachid, listener);
	}

	/**
	 * Differs from changeTransMessageStatusToLocal only in passing true rather than false as the
	 * third argument.
	 */
	public static void changeTransMessageStatus(String msgId, int status) {
		TransmitService.getInstance().changeMessageStatus(msgId, status, true);
	}
	
	public static void changeTransMessageStatusToLocal(String msgId, int status) {
		TransmitService.getInstance().changeMessageStatus(msgId, status, false);
	}

	public static void updateMessageBizData(String msgId, JSONObject bizData) {
		TransmitService.getInstance().updateMessageBizData(msgId, bizData);
	}

	public static int getMaxSendSize() {
		return TransmitService.getInstance().getMaxSendSize();
	}
	
	/**
	 * Returns true only for the exact action share. Invite and any other value give false, so
	 * notifyMCForReceiveMsg treats every non-share as an invite.
	 */
	public static boolean checkActionType(TransMessage message){
		String action = message.getBody().optString("action");

		if(action.equals("share")){
			return true;
		}
		return false;
	}
}
