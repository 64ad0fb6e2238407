/*
 * Turns incoming transmit messages into message-center entries and keeps their read state in step.
 * transMessageReceived checks each body's action and sends share and invite messages through
 * notifyMCForReceiveMsg and receipt messages through notifyMCForReceiptMsg. Both build a Message
 * with the same source, module, command shape and policies and hand it to MessageCenter.
 * transMessageStatusChanged finds entries by the msgid stored as their data id and marks them
 * read. Handle states 1, 2 and 3 drive both paths: new entries in those states start with no
 * unread count, and entries reaching them are marked read.
 */
package com.dordenia.app.explorer.transmit;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerTransmitListener implements TransmitListener {
	
	private Logger logger = OriLog.getLogger(ExplorerTransmitListener.class);
	/**
	 * Lazily created shared instance, guarded by the synchronized getInstance.
	 */
	private static ExplorerTransmitListener inst = null;
	
	public static synchronized ExplorerTransmitListener getInstance() {
		if (inst == null) {
			inst = new ExplorerTransmitListener();
		}
		return inst;
	}
	
	
	@Override
	public void transMessageReceived(TransmitEvent event) {
		List<TransMessage> list = event.getMsgList();
		List<TransMessage> applyList = new ArrayList<TransMessage>();
		// A message with no body, or with an action other than share, invite or receipt, gets no
		// entry; matching is exact and case-sensitive.
		for(int i = 0; i < list.size(); i++){
			JSONObject body = list.get(i).getBody();
			if(body != null){
				String action = body.optString("action");
				if(action.equals("share") || action.equals("invite")){
					this.notifyMCForReceiveMsg(list.get(i));
				}else if(action.equals("receipt")){
					this.notifyMCForReceiptMsg(list.get(i));
				}
			}
		}
	}

	/**
	 * Builds a group 6, biz type 11 entry for a receipt. The title holds the sender id as JSON,
	 * and content1 is the subject, or an empty string when the subject is null. Any exception is
	 * logged and the entry is not sent.
	 */
	@SuppressWarnings("unused")
	public void notifyMCForReceiptMsg(TransMessage transMessage){
		try{
			com.dordenia.framework.msgcenter.entity.Message message = new com.dordenia.framework.msgcenter.entity.Message();
			message.setSource("OriExplorer");
			message.setDestination("System");
			message.setModuleId("OriExplorer");
			message.setGroupId(6);
			message.setBizType(11);
			JSONObject titleJson = new JSONObject();
			titleJson.put("senderid", transMessage.getSenderId());
			message.setTitle(titleJson.toString());

			
			message.setPosTitle(" "+UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Message_Receipt_PosTitle"));
			String content1 = (transMessage.getSubject() != null) ? transMessage.getSubject() : "";
			String content2 = "";
			JSONObject content = new JSONObject();
			content.put("content1", content1);
			content.put("content2", content2);
			message.setContent(content);
			List<String> dataIds = new ArrayList<String>();
			// This msgid as data id is what transMessageStatusChanged queries on.
			dataIds.add(transMessage.getMsgid());
			message.setDataIds(dataIds);
			message.setDeletable(true);
			// Messages already in handle state 1, 2 or 3 start with an unread count of 0; other
			// states keep the Message default.
			if(transMessage.getHandleState() == 1 || transMessage.getHandleState() == 3 || transMessage.getHandleState() == 2){
				message.setUnReadCount(0);
			}
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			// params becomes [false, msgid], for example [false, "m42"] for msgid m42.
			params.put(false);
			params.put(transMessage.getMsgid());
			command.put("params", params);
			command.put("appname", "OriExplorer");
			command.put("action", "openReceiptMessage");
			command.put("openflag", false);
			message.setCommand(command.toString());
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			message.setCreatetime(transMessage.getReceiveTime());
			MessageCenter.getInstance().sendMessage(message);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	public void notifyMCForReceiveMsg(TransMessage transMessage){
		try{
			boolean isShare = ExplorerTransmitUtils.checkActionType(transMessage); //true为share类型消息，false为invite类型消息
			com.dordenia.framework.msgcenter.entity.Message message = new com.dordenia.framework.msgcenter.entity.Message();
			message.setSource("OriExplorer");
			message.setDestination("System");
			message.setModuleId("OriExplorer");
			// Share uses group 7 and biz type 4; anything else gets group 11 and biz type 5.
			message.setGroupId(isShare ? 7 : 11);
			List<String> dataIds = new ArrayList<String>();
			dataIds.add(transMessage.getMsgid());
			message.setDataIds(dataIds);
			message.setBizType(isShare ? 4 : 5);
			JSONObject title = new JSONObject();
			if(isShare){
				title.put("senderid", transMessage.getSenderId());
			}else{
				// For invites, senderid comes from inviterid inside body.data rather than the
				// transport sender. If that lookup throws, the catch below logs it and no entry is
				// sent.
				title.put("senderid", transMessage.getBody().getJSONObject("data").getString("inviterid"));
			} 
			message.setTitle(title.toString());
			
			
			JSONObject body = transMessage.getBody();
			JSONObject content = new JSONObject();
			Object data = body.opt("data");
			// Content stays an empty object when data is absent or not an object. Shares copy
			// localtitle and datatype, and invites copy only title.
			if(data != null && data instanceof JSONObject){
				if(isShare){
					content.put("localtitle", ((JSONObject)data).opt("localtitle"));
					content.put("datatype",((JSONObject)data).optInt("datatype"));
				}else{
					content.put("title", ((JSONObject)data).opt("title"));
				}
			}
			message.setContent(content.toString());	
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(false);
			params.put(transMessage.getMsgid());
			command.put("params", params);
			command.put("appname", "OriExplorer");
			command.put("action", "openNewMessage");
			command.put("openflag", false);
			message.setCommand(command.toString());
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			message.setCreatetime(transMessage.getReceiveTime());
			if(transMessage.getHandleState() == 1 || transMessage.getHandleState() == 3 || transMessage.getHandleState() == 2){
				message.setUnReadCount(0);
			}
			MessageCenter.getInstance().sendMessage(message);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	@Override
	public void transMessageStatusChanged(TransmitEvent event) {
		List<TransMessage> list = event.getMsgList();
		// A null or empty query result skips the message. Only entries with unread items are
		// marked read; those already at zero are left alone.
		for(TransMessage msg : list){
			List<com.dordenia.framework.msgcenter.entity.Message> msgList = MessageCenter.getInstance().queryMessageByData(msg.getMsgid(), null);
			if(msgList != null && !msgList.isEmpty()){
				if(msg.getHandleState() == 1 || msg.getHandleState() == 3 || msg.getHandleState() == 2){
					for(com.dordenia.framework.msgcenter.entity.Message me : msgList){
						if(me.getUnReadCount() > 0){
							MessageCenter.getInstance().setReadByMessageId(me.getId(), true);							
						}
					}
				}
			}
		}
	}

}
