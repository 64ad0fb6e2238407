/*
 * Builds message-center entries for the contacts module and hands them to MessageCenter. Each
 * method fills a Message with the same routing fields (module and source OriContacts, destination
 * System, data type 0, broadcast type 0, notify-user type 2) and a group and biz type pair for the
 * kind of entry: share result 2/1, received message 2/2 or 2/4, sync 5/3. The content is a JSON
 * payload. The command is a JSON object with appname, params, action and openflag that says what
 * to open when the entry is clicked. Errors are logged rather than thrown to the caller.
 */
package com.dordenia.app.contacts.tomsgcenter;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.commons.lang.StringUtils;

/**
 * 消息中心信息提交
 *
 */
public class MessageCenterSender {
    
    /**
     * Reports the outcome of a share: the content carries the titles and receivers strings plus
     * code 0 and title "success" when isSuc is true, or code -1 and title "fail" otherwise. No id
     * is set on this message, unlike the other three methods.
     */
    public static void notifyShareResult(String titles,String receivers,boolean isSuc,boolean isDordeniaCloudType)
    {
        try {
            Message msg = new Message();

            msg.setModuleId("OriContacts");
            msg.setGroupId(2);
            msg.setBizType(1);
            msg.setSource("OriContacts");
            msg.setDestination("System");

            msg.setDataType(0);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);

            JSONObject jo=new JSONObject();
            jo.put("titles",titles);
            jo.put("receivers",receivers);
            jo.put("code", isSuc?0:-1);
            msg.setTitle(isSuc?"success":"fail");
            msg.setContent(jo.toString());

            JSONObject cmdojb = new JSONObject();

            JSONArray params = new JSONArray();
            // The command's params list holds just Boolean.FALSE, the same single param as the
            // sync reminder; the action is left empty.
            params.put(Boolean.FALSE);
            // Clicking the message opens OriContacts for Dordenia cloud shares and OriChannel for
            // anything else.
            cmdojb.put("appname", isDordeniaCloudType?"OriContacts":"OriChannel");
            cmdojb.put("params", params);
            cmdojb.put("action", "");
            cmdojb.put("openflag", true);
            
            msg.setCommand(cmdojb.toString());
            
            MessageCenter.getInstance().sendMessage(msg);
        } catch (Exception ex) {
            // Any exception, including JSON errors and failures inside sendMessage, ends here and
            // is only logged with the exception object.
            OriLog.getLogger(MessageCenterSender.class.getName()).error(ex);
        }
    }
    
    /**
     * 给消息中心提交一条新消息
     */
    public static void notifyRecvMsg(DordeniaChannelMessage dordeniaChannelMessage)
    {
        // Turns one received channel message into a message-center entry whose creation time is
        // the channel message's receive time rather than the current time.
        try {
            Message msg= new Message();
            msg.setCreatetime(dordeniaChannelMessage.getReceiveTime());
            // The id must be set here because it is read back below and passed in the command
            // params, so the opened app gets both the channel message id and this entry's own id.
            msg.setId(DataStoreUtil.createGlobalID());
            msg.setModuleId("OriContacts");
            msg.setGroupId(2);
            msg.setSource("OriContacts");
            msg.setDestination("System");
            msg.setDataType(0);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);

            // Supported messages become biz type 2, with the shared contact parsed from the body
            // and its name, phone and Dordenia ID in the content. Any other message becomes biz
            // type 4, with just localtitle and typedispname copied from the body. Both cases use
            // the sender name as the title.
            if(ContactsMsgUtil.checkMessageSupport(dordeniaChannelMessage)) {
                msg.setBizType(2);
                msg.setTitle(ContactsMsgUtil.getSenderName(dordeniaChannelMessage));
                    ContactsContact contact = ContactsMsgUtil.getContactFromShare(dordeniaChannelMessage.getBody());
                ContactsItem item=new ContactsItem(contact);
                JSONObject jo=new JSONObject();
                jo.put("name",item.getName());
                jo.put("phone",item.getPhone());
                jo.put("cydowid",item.getDordeniaId());
                msg.setContent(jo.toString());
            }else {
                msg.setBizType(4);
                msg.setTitle(ContactsMsgUtil.getSenderName(dordeniaChannelMessage));

                JSONObject jobdy = dordeniaChannelMessage.getBody();

                JSONObject jo = new JSONObject();
                jo.put("localtitle",jobdy.opt("localtitle"));
                jo.put("typedispname",jobdy.opt("typedispname"));
                msg.setContent(jo.toString());
            }

            JSONObject cmdojb = new JSONObject();

            JSONArray params = new JSONArray();
            params.put(dordeniaChannelMessage.getMsgid());
            params.put(msg.getId());
            cmdojb.put("appname", "OriContacts");
            cmdojb.put("params", params);
            // Clicking reopens OriContacts with the openNewCyChnlMessage action and the two ids
            // [channel msgid, entry id] in that order.
            cmdojb.put("action", "openNewCyChnlMessage");
            cmdojb.put("openflag", true);
            
            msg.setCommand(cmdojb.toString());
            
            // This is the only entry built in this class that is marked as not deletable.
            msg.setDeletable(false);
            
            MessageCenter.getInstance().sendMessage(msg);
        } catch (Exception ex) {
            OriLog.getLogger(MessageCenterSender.class.getName()).error(ex);
        }
    }
    
    /**
     * 发送同步提醒
     * @param msgID 消息ID
     * @param failedCount 同步失败次数
     * @param action 点击打开后的动作，为空时使用""
     */
    public static void notifySyncMsgCenter(String msgID, int failedCount, String action) {        
        // Posts a sync reminder under the caller's msgID, so the caller controls the id of the
        // entry. The content carries only failedCount, and a click opens OriContacts with the
        // given action.
        try {
            Message msg= new Message();
            msg.setModuleId("OriContacts");
            msg.setGroupId(5);
            msg.setBizType(3);
            msg.setSource("OriContacts");
            msg.setDestination("System");
            msg.setDataType(0);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);
            msg.setId(msgID);
            msg.setTitle("sync");

            JSONObject contentJSONobj = new JSONObject();
            contentJSONobj.put("failedCount", failedCount);  
            msg.setContent(contentJSONobj.toString());

            //框架命令
            JSONObject cmdojb = new JSONObject();

            cmdojb.put("appname", "OriContacts");
            JSONArray params = new JSONArray();
            params.put(Boolean.FALSE);
            cmdojb.put("params", params);
            // StringUtils.isEmpty is true for both null and "", so either one gives an empty
            // action string instead of a null value in the JSON.
            cmdojb.put("action", StringUtils.isEmpty(action)?"":action);
            cmdojb.put("openflag", true);
            msg.setCommand(cmdojb.toString());
            
            MessageCenter.getInstance().sendMessage(msg);
        } catch (Exception ex) {
            // Here the log gets the stack text from OriLog.logStack, while the two methods above
            // log the exception object directly.
            OriLog.getLogger(MessageCenterSender.class).error(OriLog.logStack(ex));
        }
    }
    
    /**
     * Posts a sync entry with the same group, biz type and title as notifySyncMsgCenter, but with
     * failedCount fixed at 0. Its command opens OriSetting with the selectLeftMenuItem action and
     * the param {itemid: OriSetting.SyncSettingPage}, which lands the user on the sync settings
     * page.
     */
    public static void notifySyncAbnormalMsgCenter(String msgID){
        try {
            Message msg = new Message();
            msg.setId(msgID);

            msg.setModuleId("OriContacts");
            msg.setGroupId(5);
            msg.setBizType(3);
            msg.setDestination("System");
            msg.setDataType(0);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);
            msg.setSource("OriContacts");
            msg.setTitle("sync");

            JSONObject contentJSONobj = new JSONObject();
            contentJSONobj.put("failedCount", 0);
            msg.setContent(contentJSONobj.toString());
            
            JSONObject cmdojb = new JSONObject();
            cmdojb.put("appname", "OriSetting");
            JSONObject param =new JSONObject();
            param.put("itemid", "OriSetting.SyncSettingPage");
            JSONArray params = new JSONArray();
            params.put(param);
            cmdojb.put("params", params);
            cmdojb.put("action", "selectLeftMenuItem");
            cmdojb.put("openflag", true);
            msg.setCommand(cmdojb.toString());

            MessageCenter.getInstance().sendMessage(msg);
        } catch (JSONException ex) { 
            OriLog.getLogger(MessageCenterSender.class).error(OriLog.logStack(ex));   
        }
    }
}
