/*
 * Sends an info item as email and, when asked, posts a result notice to the message center. share
 * turns the JSON fields into a draft via ChnlInfoConverter and requires backOutMessage to return
 * true. It then marks the message so its send-result notice is ignored, sends it, and picks the
 * success or error notice text from notifyData by the send result.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.MessageTransManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * <p>Title: ChnlInfoShareHelper</p>
 * <p>Description: 通道信息分享辅助类</p>
 */
public class ChnlInfoShareHelper {
	/**
	 * Returns false without sending when the recipient field is empty or backOutMessage returns
	 * false; otherwise it returns the send result.
	 */
	public static boolean share(JSONObject shareData){
		String destpersonname = shareData.optString("destpersonname");//接收人邮箱
		if (destpersonname == null || destpersonname.isEmpty()) {
			return false;
		}
		String localtitle = shareData.optString("localtitle");//事项名称
		String dcontent = shareData.optString("dcontent");//事项明细
		String filename = shareData.optString("filename");//附件
		JSONObject notifyData = null;
	    //转化消息
	     ComMessage message = ChnlInfoConverter.getInfoMessage(destpersonname, localtitle, dcontent, filename);
	     // The ignore entry is registered after this check and before sendMessage.
	     boolean backOutMessage = MessageTransManager.getInstance().backOutMessage(message);
	     if (backOutMessage == false) {
			return false;
	     }
		//忽略处理中的消息发送结果通知
		MessageTransManager.getInstance().addIngoreResult(message.getMessageId());
	    //调用通道服务，发送消息
	    boolean sent = MessageTransManager.getInstance().sendMessage(message, true);
    	notifyData = shareData.optJSONObject("notifyData");
    	// A notice is posted only when notifyData exists and its toMsgCenter flag is true; the
    	// flag defaults to false.
    	if (notifyData != null && notifyData.optBoolean("toMsgCenter",false)) {
    		String notifyTitle = sent?notifyData.optString("notifyTitleSucc"):notifyData.optString("notifyTitleError");
    		String notifyContent = sent?notifyData.optString("notifyContentSucc"):notifyData.optString("notifyContentError");
			ChnlInfoShareHelper.toMsgCenter(notifyTitle, notifyContent, message);
		}
		return sent;
	}

	/**
	 * Posts a system notice to the message center. The open command for the channel app is
	 * attached only when a sent message is given, and failures are logged rather than thrown.
	 */
	public static void toMsgCenter(String notifyTitle,String notifyContent,ComMessage sendMsg) {
		try {
			// 发送消息通知
			Message message = new Message();
			message.setSource("OriChannel");
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);
			message.setDestination("System");
			message.setType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			if (sendMsg != null) {
				JSONObject command = new JSONObject();
				command.put("appname", "OriChannel");
				command.put("params", new JSONArray());
				command.put("action", "");
				command.put("openflag", true);
				message.setCommand(command.toString());
			}
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			OriLog.getLogger(ChnlInfoShareHelper.class).error(OriLog.logStack(e));
		}
	
	}

}
