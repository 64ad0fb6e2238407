/*
 * Receives batches of transmitted messages and sorts them by level: level-0 messages go to the
 * message center as receipts or as received messages, depending on the body's "action". Level-2
 * messages with a "demand" action are answered by looking up the requested card and sending its
 * data back to the requester's user and device. Each level-2 message is deleted once processed,
 * and answered ones are marked handled first. On status changes, unread message-center entries for
 * the message are marked read for handle states 1, 2 and 3.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class  handles dordenia cloud events for contacts module.
 */
public class CloudMessageHandler implements TransmitListener {
	/**
	 * Called when messages received.
	 * 
	 * @param event
	 *            The event which carry messages.
	 */
	public void transMessageReceived(final TransmitEvent event) {
		List<TransMessage> msgList = event.getMsgList();
		List<TransMessage> userMsgs = new ArrayList<TransMessage>();
		List<TransMessage> appMsgs = new ArrayList<TransMessage>();
		for (TransMessage message : msgList) {
			// Messages with any level other than 0 or 2 land in neither list and are ignored.
			if (message.getLevel() == 0) {
				userMsgs.add(message);
			} else if (message.getLevel() == 2) {
				appMsgs.add(message);
			}
		}

		if (!userMsgs.isEmpty()) {
			for (TransMessage dordeniaChannelMessage : userMsgs) {
				JSONObject body = dordeniaChannelMessage.getBody();
				// A missing body or action becomes "", so such messages take the notifyRecvMsg
				// path rather than the receipt path.
				String action = body == null ? "" : body.optString("action", "");
				if ("receipt".equals(action)) {
					MessageCenterSender.notifyReceiptMsg(dordeniaChannelMessage);
				} else {
					MessageCenterSender.notifyRecvMsg(dordeniaChannelMessage);
				}

			}
		}

		if (!appMsgs.isEmpty()) {
			for (TransMessage appMsg : appMsgs) {
				// A message with no body, a null action or an action other than "demand" is
				// deleted without a reply.
				if (appMsg.getBody() == null || appMsg.getBody().isNull("action")
						|| !appMsg.getBody().optString("action").equals("demand")) {
					// 不支持此条消息，删除
					ContactsProcessor.deleteTransMessage(appMsg.getMsgid());
					continue;
				}

				// 处理demand请求
				try {
					// 生成消息
					TransMessage ret = new TransMessage();
					// The reply runs from the current cloud user back to the requester's sender id
					// and source device; any exception while building it is caught below.
					DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
					ret.setChannel("contact");
					ret.setSenderId(dordeniaCloudUser.getUserId());
					JSONObject senderObj = new JSONObject();
					senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
					ret.setSender(senderObj);
					ret.setReceiver(appMsg.getSender());
					ret.setReceiverId(appMsg.getSenderId());
					JSONObject body = new JSONObject();
					body.put("action", "demand");
					body.put("transcode", "1");

					// 获取data数据
					JSONObject data = appMsg.getBody().optJSONObject("data");
					String cardid = data.optString("cardid");
					// A missing cardtype defaults to -1, meaning both kinds are tried: 1 looks up
					// a contact only, 2 a vcard only, and -1 both, so one demand can send two
					// replies.
					int cardtype = data.optInt("cardtype", -1);
					ret.setSrcDeviceCode(DeviceUtils.getTempDeviceCode());
					ret.setDestDeviceCode(appMsg.getSrcDeviceCode());

					if (!cardid.isEmpty()) {
						if (cardtype == -1 || cardtype == 1) {
							// 交互卡片
							ContactsContact contact = ContactsProcessor.getContactById(cardid);
							if (contact != null) {
								JSONObject sendJson = ContactsMsgUtil.getContactSendJson(contact);
								// The vcard branch below reuses ret and body, putting its own
								// data, version and subject over these values.
								body.put("data", sendJson);
								body.put("version", ContactsDataTransUtil.getVersionJson(contact));
								ret.setSubject(new ContactsItem(contact).getName());
								ret.setBody(body);
								ret.setLevel(2);
								ContactsProcessor.sendTransMessage(ret);
							}
						}
						if (cardtype == -1 || cardtype == 2) {
							// 私有卡片
							ContactsVcard vcard = ContactsProcessor.getVcardById(cardid);
							if (vcard != null) {
								JSONObject sendJson = ContactsMsgUtil.getVcardSendJson(vcard);
								body.put("data", sendJson);
								body.put("version", ContactsDataTransUtil.getVersionJson(vcard));
								ret.setSubject(new ContactsItem(vcard).getName());
								ret.setBody(body);
								ret.setLevel(2);
								ContactsProcessor.sendTransMessage(ret);
							}
						}
					}
				} catch (Exception ex) {
					OriLog.getLogger(CloudMessageHandler.class.getName()).error(ex);
				} finally {
					// Runs whether a reply was sent, skipped or failed, so the demand is marked
					// handled and removed in every case.
					ContactsProcessor.setTransMessageHandled(appMsg.getMsgid());
					ContactsProcessor.deleteTransMessage(appMsg.getMsgid());
				}

			}
		}

	}

	/**
	 * Called when message status change.
	 * 
	 * @param event
	 *            The event which carry message status.
	 */
	public void transMessageStatusChanged(final TransmitEvent event) {
		// For handle states 1, 2 and 3, unread message center entries of the message are marked as read
		List<TransMessage> msgList = event.getMsgList();
		for (TransMessage msg : msgList) {
			// Message-center entries are found by using the transmitted message id as the query
			// data.
			List<Message> msgList1 = MessageCenter.getInstance()
					.queryMessageByData(msg.getMsgid(), null);
			if (msgList1 != null && !msgList1.isEmpty()) {
				// Other handle states leave entries unchanged, and only entries with a positive
				// unread count are updated.
				if (msg.getHandleState() == 1 || msg.getHandleState() == 3||msg.getHandleState() == 2) {
					for (Message me : msgList1) {
						if(me.getUnReadCount() >0){
							MessageCenter.getInstance().setReadByMessageId(me.getId(), true);
						}
					}
				}
			}
		}
	}
}
