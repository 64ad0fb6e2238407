/*
 * Receives batches of transmitted messages and sorts them by level. Level 0 messages are forwarded
 * one by one to the message center, and level 2 messages are treated as card requests. For a level
 * 2 message whose body action is "demand", it builds a reply addressed back to the requester and
 * looks up the requested card by id among contacts and vcards. Any card it finds is serialized and
 * sent through ContactsProcessor. Every level 2 message is deleted once handling ends, whether or
 * not a reply went out.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

public class CloudMessageHandler implements TransmitListener {
	@Override
	public void transMessageReceived(TransmitEvent event) {
		List<TransMessage> msgList = event.getMsgList();
		List<TransMessage> userMsgs = new ArrayList<>();
		List<TransMessage> appMsgs = new ArrayList<>();
		for(TransMessage message : msgList) {
			// Messages with any level other than 0 or 2 go into neither list, so nothing below
			// touches them.
			if(message.getLevel() == 0) {
				userMsgs.add(message);
			}
			else if(message.getLevel() == 2) {
				appMsgs.add(message);
			}
		}
		
		if(!userMsgs.isEmpty()) {
			for(TransMessage message : userMsgs) {
				MessageCenterSender.notifyRecvMsg(message);
			}
		}
		
		if(!appMsgs.isEmpty()) {
			for(TransMessage msg : appMsgs) {
				// Only a non-null "demand" action produces a reply; any other level 2 message is
				// deleted without being marked handled.
				if(!msg.getBody().isNull("action") && msg.getBody().optString("action").equals("demand")) {
					try {
						TransMessage ret = new TransMessage();
						DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
						ret.setChannel("contact");
						// The sender object maps the user id to the full name, which is the layout
						// getSenderName reads back by sender id.
						ret.setSenderId(dordeniaCloudUser.getUserId());
						JSONObject senderObj = new JSONObject();
						senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
						ret.setSender(senderObj);
						// Sender and receiver are swapped here, and the device codes below, so the
						// reply is addressed to the requesting device.
						ret.setReceiver(msg.getSender());
						ret.setReceiverId(msg.getSenderId());
						JSONObject body = new JSONObject();
						body.put("action", "demand");
						body.put("transcode", "1");
						JSONObject data = msg.getBody().optJSONObject("data");
						String cardid = data.optString("cardid");
						// A missing cardtype defaults to -1, which tries both lookups, while 1
						// tries only contacts and 2 only vcards. If both are found, the same ret
						// is sent twice, with data, version and subject overwritten by the vcard.
						int cardtype = data.optInt("cardtype", -1);
						ret.setSrcDeviceCode(DeviceUtils.getTempDeviceCode());
						ret.setDestDeviceCode(msg.getSrcDeviceCode());
						// An empty cardid sends nothing, but the finally block still marks the
						// message handled and deletes it.
						if(!cardid.isEmpty()) {
							if(cardtype == -1 || cardtype == 1) {
								ContactsContact contact = ContactsProcessor.getContactById(cardid);
								if(contact != null) {
									JSONObject sendJson = ContactsMsgUtil.getContactSendJson(contact);
									body.put("data", sendJson);
									body.put("version", ContactsDataTransUtil.getVersionJson(contact));
									ret.setSubject(new ContactsItem(contact).getName());
									ret.setBody(body);
									ret.setLevel(2);
									ContactsProcessor.sendTransMessage(ret);
								}
							}
							if(cardtype == -1 || cardtype == 2) {
								ContactsVcard vcard = ContactsProcessor.getVcardById(cardid);
								if(vcard != null) {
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
					}
					catch(Exception ex) {
						OriLog.getLogger(CloudMessageHandler.class.getName()).error(ex);
					}
					finally {
						// Runs after an exception too, so a request that threw is still marked
						// handled and removed.
						ContactsProcessor.setTransMessageHandled(msg.getMsgid());
						ContactsProcessor.deleteTransMessage(msg.getMsgid());
					}
				}
				else {
					ContactsProcessor.deleteTransMessage(msg.getMsgid());
				}
			}
		}
	}
}
