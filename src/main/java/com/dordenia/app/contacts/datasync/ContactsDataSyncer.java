/*
 * Collects contact sync failures for display and posts or clears the matching message center
 * notice. A single lazily created instance holds incoming and outgoing failure counts, which
 * callers set and read. createFailedDetail reads the stored failure records for one module and
 * splits them by direction. It turns vcard, contact and group records into ContactsItem objects
 * and returns the counts and item lists in a JSON object.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsDataSyncer {
    private static Logger log = OriLog.getLogger(ContactsDataSyncer.class);
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static ContactsDataSyncer inst;

    //failed了多少条数据
    private int failedInCount;
    /**
     * Changed only through the setters; createFailedDetail computes its own counts and does not
     * store them here.
     */
    private int failedOutCount;

    //消息ID
    public static final String MSGID_FAILED_INFO = "5da68174505c6840f64d1650";
    //消息ID
    public static final String MSGID_FAILED_ABNORMAL_ABORT = "5da68174505c6840f64d1651";
    /**
     * Message ids used with the message center; of the three, only MSGID_FAILED_INFO is used in
     * this class.
     */
    public static final String MSGID_FAILED_SPACE_NOTENOUGH = "5da68174505c6840f64d1652";

    private ContactsDataSyncer(){
    }

    public static synchronized ContactsDataSyncer getInstance(){
        if (inst == null) {
            inst = new ContactsDataSyncer();
        }
        return inst;
    }

    public int getFailedInCount() {
        return failedInCount;
    }

    public void setFailedInCount(int failedInCount) {
        this.failedInCount = failedInCount;
    }

    public int getFailedOutCount() {
        return failedOutCount;
    }

    public void setFailedOutCount(int failedOutCount) {
        this.failedOutCount = failedOutCount;
    }

    /**
     * True when at least one failure is recorded in either direction, for example 0 in and 2 out.
     */
    public boolean hasManyFailed(){
        return failedInCount + failedOutCount > 0;
    }

    /**
     * 创建错误详情
     * @return
     */
    public JSONObject createFailedDetail(){
        String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
        // A null result from the service is treated as having no records.
        List<FailBsnData> failDatas = CloudDataSyncService.getInstance().getFailBsnDataByModuleId(moduleId);
        List<FailBsnData> receiveFailDatas = new ArrayList<>();
        List<FailBsnData> sendFailDatas = new ArrayList<>();
        if (failDatas != null) {
            for (FailBsnData data : failDatas) {
                // Records marked DOWN are incoming; any other direction, including null, is
                // treated as outgoing.
                if (data.getDirect() == FailBsnData.LoadDirection.DOWN)
                    receiveFailDatas.add(data);
                else
                    sendFailDatas.add(data);
            }
        }
        int inCount = 0, outCount = 0;
        List<ContactsItem> failInItems = new ArrayList<>(), failOutItems = new ArrayList<>();
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < receiveFailDatas.size(); i++) {
                FailBsnData ret = receiveFailDatas.get(i);
                String dataType = ret.getDataType();
                int code = ret.getFailReason();
                // Records with fail reason 4 are skipped and not counted.
                if (code == 4) {
                    continue;
                }
                // Only data types 3 (vcard), 2 (contact) and 4 (group) are handled; other types
                // are skipped before counting.
                if (!(dataType.equals("3") || dataType.equals("2") || dataType.equals("4")))
                    continue;

                inCount++;
                String id = ret.getDataId();
                String content = ret.getContent();
                // Incoming entities are rebuilt from the JSON stored in the record rather than
                // read from local data.
                JSONObject obj = new JSONObject(content);
                if (dataType.equals("3")){
                    ContactsVcard vcard =  ContactsDataTransUtil.getSyncEntity(ContactsVcard.class,obj);
                    ContactsItem contactsItem = new ContactsItem(vcard);
                    contactsItem.setSyncFailedCode(code);
                    failInItems.add(contactsItem);
                }
                else if (dataType.equals("2")) {
                    ContactsContact contact =  ContactsDataTransUtil.getSyncEntity(ContactsContact.class,obj);
                    ContactsItem contactsItem = new ContactsItem(contact);
                    contactsItem.setSyncFailedCode(code);
                    failInItems.add(contactsItem);
                }
                else if (dataType.equals("4")) {
                    ContactsGroup group=  ContactsDataTransUtil.getSyncEntity(ContactsGroup.class,obj);
                    ContactsItem contactsItem = new ContactsItem(group);
                    contactsItem.setSyncFailedCode(code);
                    failInItems.add(contactsItem);
                }
                else {
                    --inCount;
                }
            }
        }catch (Exception e){
            // An exception ends the incoming loop but keeps the count and items gathered so far,
            // and the outgoing loop still runs.
            log.error(OriLog.logStack(e));
        }
        try {
            List<ContactsGroup> groups = null;

            for (int i = 0; i < sendFailDatas.size(); i++) {
                FailBsnData ret =  sendFailDatas.get(i);;
                String dataType = ret.getDataType();
                int code = ret.getFailReason();
                if (code == 4) {
                    continue;
                }
                if (!(dataType.equals("3") || dataType.equals("2") || dataType.equals("4")))
                    continue;
                outCount++;
                String id = ret.getDataId();
                if (dataType.equals("3")){
                    // Outgoing entities are looked up locally by data id instead of being parsed
                    // from the content.
                    ContactsVcard vcard =  ContactsProcessor.getVcardById(id);
                    ContactsItem contactsItem = new ContactsItem(vcard);
                    contactsItem.setSyncFailedCode(code);
                    failOutItems.add(contactsItem);
                }
                else if (dataType.equals("2")) {
                    ContactsContact contact =  ContactsProcessor.getContactById(id);
                    ContactsItem contactsItem = new ContactsItem(contact);
                    contactsItem.setSyncFailedCode(code);
                    failOutItems.add(contactsItem);
                }
                else if (dataType.equals("4")) {
                    // All groups are fetched once, at the first group record, and then searched by
                    // id for each group record.
                    if(groups == null) {
                        groups = ContactsProcessor.getAllGroups();
                    }
                    for(ContactsGroup g : groups) {
                        if(g.getId().equals(id)) {
                            ContactsItem contactsItem = new ContactsItem(g);
                            contactsItem.setSyncFailedCode(code);
                            failOutItems.add(contactsItem);
                            break;
                        }
                    }
                }
                else {
                    --outCount;
                }
            }
        }catch (Exception e){
            log.error(OriLog.logStack(e));
        }

        try {
            // The counts are stored next to the item lists, so callers read both from this one
            // object.
            result.put("failedInCount", inCount);
            result.put("failInItems", failInItems);
            result.put("failedOutCount", outCount);
            result.put("failOutItems", failOutItems);
        }
        catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 消息中心显示同步失败消息
     * @param count 失败条数
     */
    public void sendSyncInfoFailedMsg(int count) {
        //如果消息已经存在就先删除，再重新添加一条
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO, true);
        // The last argument is the command name handed to the message center sender together with
        // the count.
        MessageCenterSender.notifySyncMsgCenter(MSGID_FAILED_INFO, count, "openSyncFailedDetail");
    }

    /**
     * 清除同步消息通知
     */
    public void clearSyncInfoMsg() {
        // Uses the same id and flag as sendSyncInfoFailedMsg, so it removes the notice that method
        // posts.
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO, true);
    }
}
