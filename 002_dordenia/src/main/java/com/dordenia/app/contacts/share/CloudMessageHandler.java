/*
 * Receives batches of channel messages and sorts them by level. Level 0 messages are counted into
 * one message-center notice and handed to the cached app model. Level 2 messages are treated as
 * card requests: for each one whose body action is "demand", it looks up the contact and/or vcard
 * named by "cardid" in the body's data. It copies the card under a new global id and sends it back
 * on the "contact" channel to the requester's user and device. Every level-2 message is removed
 * from the local store afterwards, and those with a "demand" action are also removed from the
 * cloud.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 *       CloudMessageHandler将cloudmessage消息存入本地
 * </PRE>
 * 
 */
public class CloudMessageHandler implements DordeniaChannelListener {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void messageNotify(DordeniaChannelEvent cce) {
        List<DordeniaChannelMessage> msgList = cce.getMsgList();
        List<DordeniaChannelMessage> userMsgs = new ArrayList<DordeniaChannelMessage>();
        List<DordeniaChannelMessage> appMsgs = new ArrayList<DordeniaChannelMessage>();
        for (DordeniaChannelMessage message : msgList) {
            // Messages with any level other than 0 or 2 go into neither list, so they get no
            // notice and no reply.
            if (message.getLevel() == 0)
                userMsgs.add(message);
            else if (message.getLevel() == 2)
                appMsgs.add(message);
        }
        if (!userMsgs.isEmpty()) {
            notifyMessageCenter(userMsgs.size());
            // When no app model is cached, user messages still produce the notice but are not
            // added anywhere.
            if (ContactsCacheManager.getAppModel() != null)
                ContactsCacheManager.getAppModel().addChannelMessage(userMsgs, true);
        }
        if (!appMsgs.isEmpty()) {
            for (DordeniaChannelMessage appMsg : appMsgs) {
                // A missing or non-"demand" action means no reply is built. Such a message is only
                // deleted locally, not from the cloud, and the loop moves on.
                if (appMsg.getBody().isNull("action") || !appMsg.getBody().optString("action").equals("demand")) {
                    ContactsProcessor.deleteCyChnlMessageFromLocal(appMsg);
                    continue;
                }
                try {
                    // The reply swaps roles: the current user becomes the sender, and the
                    // request's sender becomes the receiver.
                    DordeniaChannelMessage ret = new DordeniaChannelMessage();
                    DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
                    ret.setChannel("contact");
                    ret.setSenderId(dordeniaCloudUser.getUserId());
                    JSONObject senderObj = new JSONObject();
                    // The sender is a JSON object that maps user id to full name, the same shape
                    // that the request's sender is copied into the receiver with.
                    senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
                    ret.setSender(senderObj);
                    ret.setReceiver(appMsg.getSender());
                    ret.setReceiverId(appMsg.getSenderId());

                    JSONObject body = new JSONObject();
                    body.put("action", "demand");
                    body.put("transcode", "1");
                    JSONObject data = appMsg.getBody().optJSONObject("data");
                    String cardid = data.optString("cardid");
                    // A missing cardtype defaults to -1, which searches both the contact store and
                    // the vcard store. 1 limits the search to contacts and 2 to vcards. For
                    // example, cardtype 2 with cardid "x" runs only the vcard lookup.
                    int cardtype = data.optInt("cardtype", -1);
                    ret.setSrcDeviceCode(DeviceUtils.getTempDeviceCode());
                    ret.setDestDeviceCode(appMsg.getSrcDeviceCode());
                    // With an empty cardid nothing is sent, but the finally block still deletes
                    // the request.
                    if (!cardid.isEmpty()) {
                        if (cardtype == -1 || cardtype == 1) {
                            ContactsContact selectiveContact = new ContactsContact();
                            selectiveContact.setId(cardid);
                            List<ContactsContact> getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                            if (getContacts != null && !getContacts.isEmpty()) {
                                // Only the first match is used. It is copied and given a fresh
                                // global id, so the sent record does not carry the local record's
                                // id.
                                ContactsContact contact = getContacts.get(0).copyNew();
                                contact.setId(DataStoreUtil.createGlobalID());
                                JSONObject sendJson = ContactsMsgUtil.getContactSendJson(contact, true, true);
                                body.put("data", sendJson);
                                ret.setSubject(new ContactsItem(contact).getName());
                                ret.setBody(body);
                                ret.setLevel(2);
                                ContactsProcessor.sendCyChnlMessage(ret);
                            }
                        }
                        // With cardtype -1, a card found in both stores is answered twice. The
                        // same reply object and body are reused, and the second send overwrites
                        // "data" and the subject.
                        if (cardtype == -1 || cardtype == 2) {
                            ContactsVcard selectiveVcard = new ContactsVcard();
                            selectiveVcard.setId(cardid);
                            List<ContactsVcard> getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                            if (getVcards != null && !getVcards.isEmpty()) {
                                ContactsVcard vcard = getVcards.get(0).copyNew();
                                vcard.setId(DataStoreUtil.createGlobalID());
                                JSONObject sendJson = ContactsMsgUtil.getVcardSendJson(vcard, true, true);
                                body.put("data", sendJson);
                                ret.setSubject(new ContactsItem(vcard).getName());
                                ret.setBody(body);
                                ContactsProcessor.sendCyChnlMessage(ret);
                            }
                        }

                    }

                } catch (Exception ex) {
                    OriLog.getLogger(CloudMessageHandler.class.getName()).error(ex);
                } finally {
                    // Runs on every path through a demand request: sent, not found, or thrown. The
                    // request is removed from both the cloud and the local store either way.
                    ContactsProcessor.deleteCyChnlMessageFromCloud(appMsg);
                    ContactsProcessor.deleteCyChnlMessageFromLocal(appMsg);
                }
            }
        }
    }

    /**
     * <PRE>
     *  用于显示在消息中心
     * </PRE>
     * 
     * @param num
     */
    private void notifyMessageCenter(int num) {
        // Builds one system notice announcing num new messages. Its command JSON asks
        // "OriContacts" to run "openNewCyChnlMessage" with a single false parameter.
        try {
            Message message = new Message();
            message.setSource("OriChannel");
            message.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_New_Title"));
            String content = "";
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            params.put(Boolean.FALSE);
            content = UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_New_Content");
            // The count fills the localized template, so 3 user messages put 3 into its
            // placeholder.
            content = String.format(content, num);

            command.put("appname", "OriContacts");
            command.put("params", params);
            command.put("action", "openNewCyChnlMessage");
            command.put("openflag", true);

            message.setCommand(command.toString());
            message.setContent(content);
            message.setDestination("System");
            message.setType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            MessageCenter.getInstance().sendMessage(message);
        } catch (JSONException ex) {
            OriLog.getLogger(CloudMessageHandler.class.getName()).error(ex);
        }

    }
}
