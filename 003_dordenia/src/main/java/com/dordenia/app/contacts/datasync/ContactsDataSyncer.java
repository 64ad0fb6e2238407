/*
 * Gathers contacts sync failures and posts or clears their message-center notices. A single lazily
 * created instance holds failure counts that callers set. createFailedDetail separately rebuilds
 * the failed items from the failedIn and failedOut record files: inbound records become entities
 * built from their saved sync data, and outbound records become the local vcards, contacts and
 * groups they name. The send and clear methods act on two fixed message ids.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ContactsDataSyncer {

    private static Logger log = OriLog.getLogger(ContactsDataSyncer.class);

    private static ContactsDataSyncer inst;

    /**
     * Counters set from outside; createFailedDetail computes its own counts and does not read or
     * change these.
     */
    private int failedInCount;

    private int failedOutCount;

    public final static String MSGID_FAILED_INFO = "5da68174505c6840f64d1650";

    public final static String MSGID_FAILED_ABNORMAL = "5da68174505c6840f64d1651";


    private ContactsDataSyncer(){
    }

    /**
     * Creates the instance on the first call, and the synchronized getter keeps two threads from
     * each creating one.
     */
    public static synchronized ContactsDataSyncer getInstance(){
        if (inst==null){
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
     * True as soon as either counter is positive, so a single failure is enough: in 0 and out 1
     * gives true.
     */
    public boolean hasManyFailed(){
        return (failedInCount+failedOutCount)>0;
    }

    /**
     * Returns a JSONObject with failedInCount, failInItems, failedOutCount and failOutItems. Each
     * record file is handled in its own try, so a read or parse error in the inbound part is
     * logged and the outbound part still runs. Items and counts gathered before an error are kept.
     */
    public JSONObject createFailedDetail(){
        int inCount = 0;
        int outCount = 0;
        List<ContactsItem> failInItems = new ArrayList<>();
        List<ContactsItem> failOutItems = new ArrayList<>();

        JSONObject result = new JSONObject();
        List<ContactsType> types = null;
        try {
            File failedInRecordFile;
            String dataId;
            JSONArray failedRecord;
            JSONObject ret;

            // The path is the FAILEDIN value joined directly to the file name, as it is later with
            // each data id, so that value must end with a separator.
            String failedInPath = DataSyncUtil.SyncDirType.FAILEDIN+"failedIn.record";
            failedInRecordFile = new File(failedInPath);
            if(failedInRecordFile.exists()) {
                final String jsonStr = FileUtils.readFileToString(failedInRecordFile, "UTF-8");
                failedRecord = new JSONArray(jsonStr);
                for (int i = 0; i < failedRecord.length(); i++) {
                    ret = failedRecord.getJSONObject(i);
                    String dataType = ret.optString("datatype");
                    // A record without a code counts as code 2. Code 4 records are skipped, and so
                    // are data types other than "2" (contact), "3" (vcard) and "4" (group). For
                    // example, records (datatype 3, code 1), (datatype 2, code 4) and (datatype 5)
                    // give inCount 1 and one vcard item carrying code 1.
                    int code = ret.optInt("code", 2);
                    if(code==4) continue;
                    if(!(dataType.equals("3")||dataType.equals("2")||dataType.equals("4"))) continue;
                    // The count rises before the entity is built, so if building it throws, the
                    // loop ends with one more counted record than items.
                    inCount++;
                    dataId = ret.optString("dataid");
                    // Inbound entities are rebuilt from the sync data saved under FAILEDIN plus
                    // the record's data id, not from the local store.
                    File dataDir = new File(DataSyncUtil.SyncDirType.FAILEDIN + dataId);
                    JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                    if(dataType.equals("3")){
                        ContactsVcard vcard = ContactsDataTransUtil.getSyncEntity(ContactsVcard.class,obj);
                        ContactsItem contactsItem = new ContactsItem(vcard);
                        contactsItem.setSyncFailedCode(code);
                        failInItems.add(contactsItem);
                    }else if(dataType.equals("2")){
                        ContactsContact contact = ContactsDataTransUtil.getSyncEntity(ContactsContact.class,obj);
                        ContactsItem contactsItem = new ContactsItem(contact);
                        contactsItem.setSyncFailedCode(code);
                        failInItems.add(contactsItem);
                    }else if(dataType.equals("4")) {
                        ContactsGroup group = ContactsDataTransUtil.getSyncEntity(ContactsGroup.class, obj);
                        ContactsItem contactsItem = new ContactsItem(group);
                        contactsItem.setSyncFailedCode(code);
                        failInItems.add(contactsItem);
                    }else{
                        inCount--;
                    }
                }
            }
            
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        try {
            String dataId;
            JSONArray failedRecord;
            JSONObject ret;
            List<ContactsGroup> groups = null;

            String failedOutPath = DataSyncUtil.SyncDirType.FAILEDOUT+"failedOut.record";
            File failedOutRecordFile = new File(failedOutPath);
            if(failedOutRecordFile.exists()) {
                final String jsonStr = FileUtils.readFileToString(new File(failedOutPath), "UTF-8");
                failedRecord = new JSONArray(jsonStr);
                records:for (int i = 0; i < failedRecord.length(); i++) {
                    ret = failedRecord.getJSONObject(i);
                    String dataType = ret.optString("datatype");
                    int code = ret.optInt("code",2);
                    if(code==4) continue;
                    if(!(dataType.equals("3")||dataType.equals("2")||dataType.equals("4"))) continue;
                    outCount++;
                    dataId = ret.optString("dataid");
                    if(dataType.equals("3")){
                        // Outbound vcards and contacts are looked up in local data by id, and the
                        // lookup result is wrapped as returned.
                        ContactsVcard vcard = ContactsProcessor.getVcardById(dataId);
                        ContactsItem contactsItem = new ContactsItem(vcard);
                        contactsItem.setSyncFailedCode(code);
                        failOutItems.add(contactsItem);
                    }else if(dataType.equals("2")){
                        ContactsContact contact = ContactsProcessor.getContactById(dataId);
                        ContactsItem contactsItem = new ContactsItem(contact);
                        contactsItem.setSyncFailedCode(code);
                        failOutItems.add(contactsItem);
                    }else if(dataType.equals("4")){
                        // Groups are loaded once per call, on the first group record, and searched
                        // linearly; the labelled continue jumps to the next record at the first
                        // match. A group id with no match still counts in outCount but adds no
                        // item.
                        if(groups == null)
                        	groups = ContactsProcessor.getAllGroups();
                        for(ContactsGroup contactsGroup : groups){
                            if(contactsGroup.getId().equals(dataId)) {
                            	ContactsItem contactsItem = new ContactsItem(contactsGroup);
                            	contactsItem.setSyncFailedCode(code);
                            	failOutItems.add(contactsItem);
                            	continue records;
                            }
                        }
                    }else{
                        outCount--;
                    }
                }
            }

        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        try {
            // The counts are the filtered record counts, which can exceed the lengths of the item
            // lists in the cases noted above.
            result.put("failedInCount", inCount);
            result.put("failInItems", failInItems);
            result.put("failedOutCount", outCount);
            result.put("failOutItems", failOutItems);
        }catch (Exception e){
            log.error(OriLog.logStack(e));
        }

        return result;
    }

    /**
     * Deletes any message under MSGID_FAILED_INFO before posting a new one with that id and the
     * given count, so repeated calls do not leave the old notice beside the new one.
     * "openSyncFailedDetail" is the action name handed to the sender.
     */
    public void sendSyncInfoFailedMsg(int count) {
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO);
        MessageCenterSender.notifySyncMsgCenter(MSGID_FAILED_INFO, count, "openSyncFailedDetail");
    }

    /**
     * Same delete-then-post order for the abnormal-failure notice, which carries no count.
     */
    public void sendSyncAbnormalFailedMsg() {
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_ABNORMAL);
        MessageCenterSender.notifySyncAbnormalMsgCenter(MSGID_FAILED_ABNORMAL);
    }

    /**
     * Both clear methods call the two-argument deleteMessageById with true, whereas the send
     * methods use the one-argument form.
     */
    public void clearSyncInfoMsg(){
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO,true);
    }

    public void clearSyncAbnormalMsg(){
        MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_ABNORMAL,true);
    }

}
