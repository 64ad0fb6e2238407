/*
 * Moves contact data in both directions between the local sandbox store and a sync middleware. On
 * the sending side, getBusinessDatas turns a list of {datatype, dataid} conditions into a JSON
 * array, writes it to a "srcdata.struct" file with one ".head" file per head portrait, and keeps
 * the conditions so createOutFailItems can later map failed server results back to local items. On
 * the receiving side, handleBusinessData reads the struct file back, reattaches portrait bytes,
 * then applies records in a fixed order: contacts and vcards, then use and share records, then
 * groups and relations. Each step adds {dataid, state, code} results to one shared array and
 * counts ignored records. Failures build up in static lists shared by every call, so clearCache
 * belongs before a new round and the getters after it.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.IOUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Has only static members and is never instantiated; the failure lists below keep growing across
 * calls until clearCache empties them.
 */
public class DataSyncHelper {
    /**
     * Every handler catches its own exceptions and logs the stack here instead of throwing, so a
     * bad record never stops the whole batch.
     */
    private static Logger log = OriLog.getLogger(DataSyncHelper.class);
    /**
     * Vcards whose save or update failed while receiving; if this list is empty at the end of
     * handleVcadAndContact, the default vcard is checked again.
     */
    private static List<ContactsVcard> failVcards = new ArrayList<>();
    /**
     * Contacts that failed to be saved while receiving; requireInGroupItem takes extra head
     * portraits from these when a failed group has too few cached members.
     */
    private static List<ContactsContact> failContacts = new ArrayList<>();
    /**
     * Groups whose save or update failed in handleGroup's apply phase; they also go into
     * inFailItems.
     */
    private static List<ContactsGroup> failGroups = new ArrayList<>();
    /**
     * Relations that were not applied, either because their group or contact failed or because the
     * batch save failed; requireInGroupItem merges them into a failed group's relations.
     */
    private static List<ContactsGroupRelation> failRelations = new ArrayList<>();
    /**
     * Conditions of the last getBusinessDatas call. It is null until then and again after
     * clearCache, and createOutFailItems reads it, so that method must run after getBusinessDatas
     * in the same round.
     */
    private static JSONArray outRecords = null;
    /**
     * Local items behind records the server reported as failed on send, each carrying a localized
     * fail cause.
     */
    private static List<ContactsItem> outFailItems = new ArrayList<>();
    /**
     * Incoming contacts, vcards and groups that could not be stored locally, each carrying a
     * localized fail cause.
     */
    private static List<ContactsItem> inFailItems = new ArrayList<>();

    /**
     * Returns the static list itself, so a later clearCache also empties the list a caller already
     * holds.
     */
    public static List<ContactsItem> getOutFailItems() {
        return outFailItems;
    }

    public static List<ContactsItem> getInFailItems() {
        return inFailItems;
    }

    /**
     * Resets all send and receive failure state for a new sync round; outRecords goes back to
     * null.
     */
    public static void clearCache() {
        failVcards.clear();
        failContacts.clear();
        failGroups.clear();
        failRelations.clear();
        inFailItems.clear();
        outFailItems.clear();
        outRecords = null;
    }

    /**
     * Code 1 maps to the message for a disabled contact type; every other code, including 2 and 0,
     * maps to the unknown-failure message.
     */
    private static String getFailCause(int code) {
        if (code == 1) {
            return UIAdapterUtil.getInstance().getLocalString("Contacts_DataSync_Fail_DISENABLED");
        } else {
            return UIAdapterUtil.getInstance().getLocalString("Contacts_DataSync_Fail_UNKNOWN");
        }
    }

    /**
     * 创建发送数据失败的本地列表
     */
    public static void createOutFailItems(JSONArray array) {
        // Takes the server's per-record results for a send. Each result has dataid, state and
        // code, and state 1 means success.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Any state other than 1 counts as a failure, including a missing state, which
            // defaults to 0.
            if (jo.optInt("state", 0) != 1) {
                // Scans the remembered send conditions for the same dataid to learn the record's
                // datatype. For example, result {dataid:"a1", state:2, code:1} with condition
                // {dataid:"a1", datatype:"2"} looks up contact a1 and gives it the disabled-type
                // cause.
                for (int j = 0; j < outRecords.length(); j++) {
                    JSONObject tj = outRecords.optJSONObject(j);
                    if (jo.optString("dataid", "").equals(tj.optString("dataid", ""))) {
                        String dataType = tj.optString("datatype");
                        // Type "3" is a vcard. Its lookup skips soft-deleted rows, unlike the
                        // contact and group lookups below, which filter by id alone.
                        if (dataType.equals("3")) {
                            List<ContactsVcard> getVcards;
                            ContactsVcard selectiveVcard = new ContactsVcard();
                            selectiveVcard.setId(jo.optString("dataid", ""));
                            selectiveVcard.setDeleted(false);
                            // The probe object carries only the fields set above, and the first
                            // row found becomes the failed item.
                            getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                            if (getVcards != null && !getVcards.isEmpty()) {
                                ContactsItem ci = new ContactsItem(getVcards.get(0));
                                // A missing code defaults to 2, which selects the unknown-failure
                                // message.
                                ci.setFailCause(getFailCause(jo.optInt("code", 2)));
                                outFailItems.add(ci);
                            }
                            // Stops scanning conditions once the matching vcard entry has been
                            // handled.
                            break;
                        } else if (dataType.equals("2")) {
                            List<ContactsContact> getContacts;
                            ContactsContact selectiveContact = new ContactsContact();
                            selectiveContact.setId(jo.optString("dataid", ""));
                            getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                            if (getContacts != null && !getContacts.isEmpty()) {
                                ContactsItem ci = new ContactsItem(getContacts.get(0));
                                ci.setFailCause(getFailCause(jo.optInt("code", 2)));
                                outFailItems.add(ci);
                            }
                            break;
                        } else if (dataType.equals("4")) {
                            List<ContactsGroup> getGroups;
                            ContactsGroup selectiveGroup = new ContactsGroup();
                            selectiveGroup.setId(jo.optString("dataid", ""));
                            getGroups = (List) ContactsProcessor.getSelectiveOnes(selectiveGroup);
                            if (getGroups != null && !getGroups.isEmpty()) {
                                ContactsItem ci = new ContactsItem(getGroups.get(0));
                                ci.setFailCause(getFailCause(jo.optInt("code", 2)));
                                outFailItems.add(ci);
                            }
                        }
                        // Only the first condition with a matching dataid is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 发送接收数据失败的头像查找
     */
    private static void requireInGroupItem(ContactsItem item) {
        // Only group items get heads; contact and vcard items leave here unchanged.
        ContactsGroup group = item.getGroup();
        if (group == null) {
            return;
        }
        // The relation list is changed in place on the failed group object, and a new list is
        // attached if it has none.
        List<ContactsGroupRelation> groupRelations = group.getGroupRelations();
        if (groupRelations == null) {
            groupRelations = new ArrayList<>();
            group.setGroupRelations(groupRelations);
        }
        // Appends the relations of every cached group with the same id, so the failed group also
        // carries the relations already stored locally.
        for (ContactsGroup g : ContactsCacheManager.getAppModel().getGroups()) {
            if (g.getId().equals(group.getId())) {
                groupRelations.addAll(g.getGroupRelations());
            }
        }
        // Then adds each failed relation for this group whose contact is not yet in the list,
        // comparing by contact id alone.
        for (ContactsGroupRelation cgr : failRelations) {
            if (!cgr.getGroupId().equals(group.getId())) {
                continue;
            }
            boolean has = false;
            for (ContactsGroupRelation cogr : groupRelations) {
                if (cogr.getContactId().equals(cgr.getContactId())) {
                    has = true;
                }
            }
            if (!has) {
                groupRelations.add(cgr);
            }
        }
        // The list is attached before it is filled, so the item sees every image added below,
        // including those added before the early return.
        List<Image> heads = new ArrayList<>();
        item.setHeadsForSync(heads);
        Set<String> hasIds = new HashSet<>();
        // Takes heads from the contacts the cache links to this group, stops at four, and records
        // their ids so the next pass does not repeat them.
        for (ContactsContact con : ContactsCacheManager.getAppModel().getGroupContacts(group)) {
            hasIds.add(con.getId());
            heads.add(OFileTool.bytesToImage(con.getHeadPortrait()));
            if (heads.size() == 4) {
                break;
            }
        }
        // Fills the remaining slots from failed contacts named by the group's relations. For
        // example, with two cached heads and relations to X, Y and Z where X was already used,
        // failed contacts Y and Z bring the count to four and the method returns.
        if (heads.size() < 4) {
            for (ContactsGroupRelation cgr : groupRelations) {
                if (hasIds.contains(cgr.getContactId())) {
                    continue;
                }
                for (ContactsContact con : failContacts) {
                    if (con.getId().equals(cgr.getContactId())) {
                        heads.add(OFileTool.bytesToImage(con.getHeadPortrait()));
                        if (heads.size() == 4) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * handleBusinessData 处理同步接收的数据个结果回传
     *
     * @param files:从中间件返回的数据对象
     * @param recordList：服务器端的数据对象
     * @return 返回结果
     */
    public static JSONObject handleBusinessData(List<File> files, List<UpdateRecord> recordList) {
        // Stays empty if reading the files fails, so the caller then gets no save_results at all.
        JSONObject retObj = new JSONObject();

        JSONArray dataArray = new JSONArray();
        try {
            // Every file with the "struct" extension is parsed. If there are several, the last one
            // replaces the earlier ones, because dataArray is reassigned.
            for (File file : files) {
                if (OFileTool.getExtensionName(file.getName()).equals("struct")) {
                    List<String> readLines;
                    // try-with-resources closes the stream even when reading fails.
                    try (FileInputStream in = new FileInputStream(file)) {
                        readLines = IOUtils.readLines(in);
                    }
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined with no separator, which JSON parsing tolerates because
                    // line breaks inside it are only whitespace.
                    for (String string : readLines) {
                        sb.append(string);
                    }
                    dataArray = new JSONArray(sb.toString());
                }
            }
            // For each entry with a body, the first name in "unstructdata" is the file holding
            // that record's head portrait, matching what getBusinessDatas writes on the sending
            // side.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsono = dataArray.optJSONObject(i);
                if (jsono.opt("databody") != null) {
                    JSONObject databody = jsono.optJSONObject("databody");
                    try {
                        String fileName = "";
                        if (!databody.isNull("unstructdata")) {
                            if (databody.optJSONArray("unstructdata").length() > 0) {
                                fileName = databody.optJSONArray("unstructdata").optString(0);
                            }
                        }
                        // unstructdata is removed from every body, whether or not a file name was
                        // found, so the entity converters never see it.
                        databody.remove("unstructdata");
                        if (!fileName.isEmpty()) {
                            for (File file : files) {
                                if (file.getName().equals(fileName)) {
                                    byte[] toByteArray;
                                    try (FileInputStream in = new FileInputStream(file)) {
                                        toByteArray = IOUtils.toByteArray(in);
                                    }
                                    // The portrait's raw bytes go under "headportrait", ready for
                                    // the converters used by the handlers.
                                    databody.put("headportrait", toByteArray);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        log.error(OriLog.logStack(ex));
                    }
                }

            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return retObj;
        }
        // A single result array and a single failedContactIds list are shared by the three
        // handlers below.
        JSONArray ret = new JSONArray();
        int ignoreSum = 0;
        List<String> failedContactIds = new ArrayList<>();
        // The order matters: contacts and vcards are applied first, so that handleGroup can see
        // which contacts exist or failed when it decides about relations.
        ignoreSum += handleVcadAndContact(dataArray, recordList, ret, failedContactIds);
        ignoreSum += handleUseRecord(dataArray, recordList, ret);
        ignoreSum += handleGroup(dataArray, recordList, ret, failedContactIds);
        try {
            // save_results holds one {dataid, state, code} per reported record; save_ignore is the
            // total count of records skipped as already applied or absent.
            retObj.put("save_results", ret);
            retObj.put("save_ignore", ignoreSum);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        // Runs only after all handlers, because the heads rely on failContacts and failRelations
        // being complete.
        for (ContactsItem ci : inFailItems) {
            requireInGroupItem(ci);
        }
        return retObj;
    }

    /**
     * 将信息使用记录或分享记录的服务端数据格式转为移动端数据格式
     */
    private static JSONObject transUserecordToMobile(JSONObject record, String dataId, String cardId) {
        // Converts a locally stored use or share record into the format sent to the mobile side;
        // cardId is the id of the contact or vcard that owns the record.
        try {
            JSONObject mobileRecord = new JSONObject();
            String type = record.optString("type");
            // Type "1" becomes a use record; any other type becomes a share record.
            if (type.equals("1")) {
                mobileRecord.put("dataid", dataId);
                mobileRecord.put("type", "use");
                mobileRecord.put("taskid", cardId);
                mobileRecord.put("isid", record.optString("infoid"));
                // Use records take the receiving person and organization ("toperson",
                // "toorganization"); share records below take the sending ones.
                mobileRecord.put("personname", record.optString("toperson"));
                // A labeltime that cannot be parsed throws, which returns null from the catch, and
                // getBusinessDatas then leaves the record out.
                Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
                // labeltime is sent as epoch milliseconds, which addUseRecord and addShareRecord
                // turn back into a date on receipt.
                mobileRecord.put("labeltime", labeltime.getTime());
                mobileRecord.put("useformat", record.optString("useformat"));
                mobileRecord.put("applyevent", record.optString("applyevent"));
                mobileRecord.put("applyproc", record.optString("applyproc"));
                mobileRecord.put("destorganization", record.optString("toorganization"));
                // An empty syscall or "0" becomes "system", and any other value becomes "user";
                // for example "1" gives "user".
                String syscall = record.optString("syscall");
                if ("".equals(syscall)) {
                    syscall = "system";
                    mobileRecord.put("syscall", syscall);
                } else if (syscall.equals("0")) {
                    mobileRecord.put("syscall", "system");
                } else {
                    mobileRecord.put("syscall", "user");
                }
            } else {
                mobileRecord.put("dataid", dataId);
                mobileRecord.put("type", "share");
                mobileRecord.put("taskid", cardId);
                mobileRecord.put("isid", record.optString("infoid"));
                mobileRecord.put("personname", record.optString("fromperson"));
                // The share branch writes labeltime only when parsing gives a date.
                Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
                if (labeltime != null) {
                    mobileRecord.put("labeltime", labeltime.getTime());
                }
                mobileRecord.put("sharechannel", record.optString("sharechannel"));
                String syscall = record.optString("syscall");
                if ("".equals(syscall)) {
                    syscall = "system";
                    mobileRecord.put("syscall", syscall);
                } else if (syscall.equals("0")) {
                    mobileRecord.put("syscall", "system");
                } else {
                    mobileRecord.put("syscall", "user");
                }
                mobileRecord.put("shareformat", record.optString("shareformat"));
                mobileRecord.put("applyevent", record.optString("applyevent"));
                mobileRecord.put("applyproc", record.optString("applyproc"));
                mobileRecord.put("destorganization", record.optString("fromorganization"));
            }

            return mobileRecord;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            // The null result is how callers know to skip this record.
            return null;
        }
    }

    /**
     * Builds a single result entry. State 1 with code 0 is success, including ignored records;
     * state 2 is failure, with code 1 for a disabled contact type and code 2 for anything else.
     */
    private static JSONObject getRetJson(String dataId, int stat, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataid", dataId);
            json.put("state", stat);
            json.put("code", code);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return json;
    }

    /**
     * 保存联系人到沙盒库中
     */
    private static void saveContacts(List<ContactsContact> saveContacts, JSONArray ret, List<String> failedContactIds) {
        // The whole batch gets one success flag, so on failure every contact in it is reported
        // with code 2, put into the failure lists and added to failedContactIds. The caller clears
        // the list afterwards.
        boolean saved = ContactsProcessor.saveContacts(saveContacts);
        if (saved) {
            for (ContactsContact c : saveContacts) {
                ret.put(getRetJson(c.getId(), 1, 0));
            }
        } else {
            for (ContactsContact c : saveContacts) {
                ret.put(getRetJson(c.getId(), 2, 2));
                failContacts.add(c);
                ContactsItem ci = new ContactsItem(c);
                ci.setFailCause(getFailCause(2));
                inFailItems.add(ci);
                failedContactIds.add(c.getId());
            }
        }
    }

    /**
     * @param dataArray：传递的联系人或名片数据
     * @param recordList：资源id以及操作类型
     * @param ret：返回结果
     * @param failedContactIds：失败的联系人记录
     * @return 忽略的数据
     */
    private static int handleVcadAndContact(JSONArray dataArray, List<UpdateRecord> recordList, JSONArray ret, List<String> failedContactIds) {
        // Works in two passes over the records: all deletions first, then all additions and
        // updates. It returns how many deletions were ignored because the target was already gone.
        int ignoreSum = 0;

		/* 对名片处理，包含新增，修改，删除*/
        // 删除联系人或者名片
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();

                // A contact delete whose target is missing counts as ignored and is still reported
                // as success.
                if (dataType.equals("2")) {
                    // 联系人
                    {
                        List<ContactsContact> getContacts;
                        ContactsContact selectiveContact = new ContactsContact();
                        selectiveContact.setId(dataId);
                        // No deleted filter is set, so rows that were already soft-deleted are
                        // found here.
                        getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                        /**1：新增；2：修改；3：删除*/
                        // 删除操作
                        if (record.getRecordType() == 3) {
                            if (getContacts == null || getContacts.isEmpty()) {
                                ignoreSum++;
                                ret.put(getRetJson(dataId, 1, 0));
                            } else {
                                // A contact that is already soft-deleted is reported as success
                                // without being counted as ignored.
                                if (getContacts.get(0).getDeleted()) {
                                    ret.put(getRetJson(dataId, 1, 0));
                                } else {
                                    if (ContactsProcessor.delById(dataId, ContactsContact.class, true, true)) {
                                        ret.put(getRetJson(dataId, 1, 0));

                                    } else {
                                        ret.put(getRetJson(dataId, 2, 2));
                                    }
                                }
                            }
                        }
                    }
                } else if (dataType.equals("3")) {
                    // 名片
                    {
                        // The vcard lookup skips deleted rows, so deleting an already deleted
                        // vcard counts as ignored.
                        List<ContactsVcard> getVcards;
                        ContactsVcard selectiveVcard = new ContactsVcard();
                        selectiveVcard.setId(dataId);
                        selectiveVcard.setDeleted(false);
                        getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                        /**1：新增；2：修改；3：删除*/
                        // 删除操作
                        if (record.getRecordType() == 3) {
                            if (getVcards == null || getVcards.isEmpty()) {
                                ignoreSum++;
                                ret.put(getRetJson(dataId, 1, 0));
                            } else {
                                if (ContactsProcessor.delById(dataId, ContactsVcard.class, true, true)) {
                                    ret.put(getRetJson(dataId, 1, 0));
                                } else {
                                    ret.put(getRetJson(dataId, 2, 2));
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        // 新增或者修改联系人和名片
        List<ContactsContact> saveContacts = new ArrayList<>();

        // The second pass handles record types 1 (add) and 2 (modify); contacts the server adds
        // are collected and saved in batches.
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();

                if (dataType.equals("2")) {//联系人
                    List<ContactsContact> getContacts;
                    ContactsContact selectiveContact = new ContactsContact();
                    selectiveContact.setId(dataId);
                    // The lookup includes soft-deleted contacts, so that a deleted one can be
                    // brought back below.
                    getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                    /**1：新增；2：修改；3：删除*/
                    if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        boolean getData = false;
                        // Searches the received data for the first entry with the same datatype
                        // and a body id equal to dataId.
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject jstemp = dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");

                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                getData = true;
                                ContactsContact contact = ContactsMsgUtil.getContactFromSync(obj);
                                String nodeId = obj.optString("type");
                                // When the contact's type node is not enabled locally, the contact
                                // fails with code 1. The localized disabled message is used as a
                                // format pattern and filled with the type's name.
                                if (ContactsCacheManager.getAppModel().getContactEnabledType(nodeId) == null) {
                                    failedContactIds.add(contact.getId());
                                    ret.put(getRetJson(dataId, 2, 1));
                                    failContacts.add(contact);
                                    ContactsItem ci = new ContactsItem(contact);
                                    String typeName = ContactsCacheManager.getAppModel().getContactType(contact.getType()).getName();
                                    ci.setFailCause(String.format(getFailCause(1), typeName));
                                    inFailItems.add(ci);
                                } else if (getContacts != null && !getContacts.isEmpty()) {
                                    // 修改
                                    if (getContacts.get(0).getDeleted()) {
                                        // 删除后恢复，即新增联系人
                                        if (ContactsProcessor.delById(dataId, ContactsContact.class, true, true)) {
                                            // A soft-deleted local row is removed outright, and
                                            // the incoming contact is then saved as new, with
                                            // infoId cleared as for any new contact.
                                            contact.setInfoId(null);
                                            String saveOne = ContactsProcessor.saveOne(contact, true);
                                            // saveOne returns the new id; a null or empty id means
                                            // the save failed.
                                            if (saveOne == null || saveOne.isEmpty()) {
                                                ret.put(getRetJson(dataId, 2, 2));
                                                failContacts.add(contact);
                                                ContactsItem ci = new ContactsItem(contact);
                                                ci.setFailCause(getFailCause(2));
                                                inFailItems.add(ci);
                                                failedContactIds.add(contact.getId());
                                            } else {
                                                ret.put(getRetJson(dataId, 1, 0));
                                            }
                                        } else {
                                            ret.put(getRetJson(dataId, 2, 2));
                                            failContacts.add(contact);
                                            ContactsItem ci = new ContactsItem(contact);
                                            ci.setFailCause(getFailCause(2));
                                            inFailItems.add(ci);
                                            failedContactIds.add(contact.getId());
                                        }
                                    } else {
                                        // A live local row keeps its own infoId and creation time;
                                        // the other fields come from the incoming contact.
                                        contact.setInfoId(getContacts.get(0).getInfoId());
                                        contact.setCreateTime(getContacts.get(0).getCreateTime());
                                        // When the type is the same, a plain update is enough.
                                        // When it changed, updateContactType is used with the info
                                        // snippet the cache gives for the moved contact.
                                        if (contact.getType().equals(getContacts.get(0).getType())) {
                                            if (ContactsProcessor.updateOne(contact, true)) {
                                                ret.put(getRetJson(dataId, 1, 0));
                                            } else {
                                                ret.put(getRetJson(dataId, 2, 2));
                                                failContacts.add(contact);
                                                ContactsItem ci = new ContactsItem(contact);
                                                ci.setFailCause(getFailCause(2));
                                                inFailItems.add(ci);
                                                failedContactIds.add(contact.getId());
                                            }
                                        } else {
                                            InfoSnippet infoSnippet = ContactsCacheManager.getAppModel().getMovedInfoSnippet(contact);
                                            if (ContactsProcessor.updateContactType(contact, infoSnippet)) {
                                                ret.put(getRetJson(dataId, 1, 0));
                                            } else {
                                                ret.put(getRetJson(dataId, 2, 2));
                                                failContacts.add(contact);
                                                ContactsItem ci = new ContactsItem(contact);
                                                ci.setFailCause(getFailCause(2));
                                                inFailItems.add(ci);
                                                failedContactIds.add(contact.getId());
                                            }
                                        }
                                    }
                                } else {
                                    // 新增联系人
                                    contact.setInfoId(null);
                                    // 多资源名单多条更新联系人的时候，将这里的联系人暂存起来，多条进行批量提交
                                    saveContacts.add(contact);
                                    // 每20条记录批量提交一次
                                    if (saveContacts.size() == 20) {
                                        saveContacts(saveContacts, ret, failedContactIds);
                                        saveContacts.clear();
                                    }
                                }

                                // Only the first matching body is applied.
                                break;
                            }
                        }
                        // 没有找到对应的业务数据（资源id错误或者中间件请求失败）
                        if (!getData) {
                            // With no body, the record fails with code 2, and its id goes into
                            // failedContactIds so that relations pointing to it are reported as
                            // failed later.
                            ret.put(getRetJson(dataId, 2, 2));
                            failedContactIds.add(dataId);
                        }
                    }
                } else if (dataType.equals("3")) {

                    // Type "3" is a vcard, looked up among non-deleted rows only.
                    List<ContactsVcard> getVcards;
                    ContactsVcard selectiveVcard = new ContactsVcard();
                    selectiveVcard.setId(dataId);
                    selectiveVcard.setDeleted(false);
                    getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                    /**1：新增；2：修改；3：删除*/
                    if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        boolean getData = false;
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject jstemp = dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");

                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                getData = true;
                                ContactsVcard vcard = ContactsMsgUtil.getVcardFromSync(obj);
                                if (getVcards == null || getVcards.isEmpty()) {
                                    // 添加
                                    vcard.setInfoId(null);
                                    // An incoming default vcard competes with the local default.
                                    // If the local default was updated later, the incoming one is
                                    // stored without the flag; otherwise the local default is
                                    // updated with its flag cleared. For example, local 10:00
                                    // against incoming 09:00 gives a non-default incoming card.
                                    if (vcard.getDefaultflag()) {
                                        ContactsVcard defaultVcard = ContactsCacheManager.getAppModel().getDefaultVcard();
                                        // An incoming card with no update time always wins the
                                        // default flag.
                                        if (defaultVcard != null && vcard.getUpdateTime() != null && defaultVcard.getUpdateTime().after(vcard.getUpdateTime())) {
                                            vcard.setDefaultflag(false);
                                        } else if (defaultVcard != null) {
                                            // The flag is cleared on copyFull's result, and that
                                            // copy is what gets written.
                                            defaultVcard = defaultVcard.copyFull();
                                            defaultVcard.setDefaultflag(false);
                                            ContactsProcessor.updateOne(defaultVcard, true);
                                        }
                                    }
                                    String saveOne = ContactsProcessor.saveOne(vcard, true);
                                    if (saveOne == null || saveOne.isEmpty()) {
                                        ret.put(getRetJson(dataId, 2, 2));
                                        failVcards.add(vcard);
                                        ContactsItem ci = new ContactsItem(vcard);
                                        ci.setFailCause(getFailCause(2));
                                        inFailItems.add(ci);
                                    } else {
                                        ret.put(getRetJson(dataId, 1, 0));
                                    }

                                } else {
                                    // 修改
                                    vcard.setInfoId(getVcards.get(0).getInfoId());
                                    vcard.setCreateTime(getVcards.get(0).getCreateTime());
                                    if (vcard.getDefaultflag()) {
                                        ContactsVcard defaultVcard = ContactsCacheManager.getAppModel().getDefaultVcard();
                                        // The incoming card keeps the default flag when there is
                                        // no local default, when it is that same card, when it has
                                        // no update time, or when the local default is not newer.
                                        // The old default is then cleared unless none exists.
                                        if (defaultVcard == null || vcard.getId().equals(defaultVcard.getId())
                                                || vcard.getUpdateTime() == null
                                                || !defaultVcard.getUpdateTime().after(vcard.getUpdateTime())) {
                                            if (defaultVcard != null) {
                                                defaultVcard = defaultVcard.copyFull();
                                                defaultVcard.setDefaultflag(false);
                                                ContactsProcessor.updateOne(defaultVcard, true);
                                            }
                                        } else {
                                            vcard.setDefaultflag(false);
                                        }
                                    }
                                    if (ContactsProcessor.updateOne(vcard, true)) {
                                        ret.put(getRetJson(dataId, 1, 0));
                                    } else {
                                        ret.put(getRetJson(dataId, 2, 2));
                                        failVcards.add(vcard);
                                        ContactsItem ci = new ContactsItem(vcard);
                                        ci.setFailCause(getFailCause(2));
                                        inFailItems.add(ci);
                                    }
                                }
                                break;
                            }
                        }
                        if (!getData) {
                            // A missing vcard body is reported as failed, but the card does not go
                            // into failVcards.
                            ret.put(getRetJson(dataId, 2, 2));
                        }
                    }
                }

                // 遍历到最后一条记录，事务提交
                if (i == recordList.size() - 1 && !saveContacts.isEmpty()) {
                    saveContacts(saveContacts, ret, failedContactIds);
                    saveContacts.clear();
                }

            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // Flushes a batch that is still pending if the last record threw before reaching the flush
        // inside the loop.
        if (!saveContacts.isEmpty()) {
            saveContacts(saveContacts, ret, failedContactIds);
            saveContacts.clear();
        }
        // 没有名片同步失败时，检查并重新确定默认名片
        if (failVcards.isEmpty()) {
            ContactsCacheManager.getAppModel().checkAndMakeNewDefault();
        }
        return ignoreSum;
    }

    /**
     * Applies incoming use records (type "6") and share records (type "7"), skips every other
     * type, and returns how many records were already present locally.
     */
    private static int handleUseRecord(JSONArray dataArray, List<UpdateRecord> recordList, JSONArray ret) {
        int ignoreSum = 0;
		    /*使用记录或分享记录*/
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();
                // 使用记录
                if (!dataType.equals("6") && !dataType.equals("7")) {
                    continue;
                }
                // 该数据服务器端未取到
                boolean getData = false;
                // These bodies are matched on their "dataid" field, not on "id" as for contacts
                // and groups.
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject jstemp = dataArray.getJSONObject(j);
                    String datatypeTemp = jstemp.optString("datatype");
                    JSONObject obj = jstemp.optJSONObject("databody");

                    if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))) {
                        getData = true;
                        JSONObject requestdata = new JSONObject();
                        // Doubling single quotes keeps the id inside the literal; for example ab'c
                        // becomes dataid ='ab''c'.
                        requestdata.put("condition", "dataid ='" + escapeSqlLiteral(dataId) + "'");
                        // 判断是否已经上传，有则不上传做忽略操作
                        JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords",
                                requestdata, true);
                        // A record already stored under this dataid is not added again; it counts
                        // as ignored and is reported as success.
                        if (recordArray.length() > 0) {
                            // 沙盒数据库中取到相同dataid忽略
                            ignoreSum++;
                            ret.put(getRetJson(dataId, 1, 0));
                        } else {

                            // taskid is the id of the contact or vcard that owns the record.
                            // Non-deleted contacts are tried first, then non-deleted vcards.
                            String taskid = obj.optString("taskid");
                            List<ContactsContact> getContacts;
                            ContactsContact selectiveContact = new ContactsContact();
                            selectiveContact.setId(taskid);
                            selectiveContact.setDeleted(false);
                            getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                            // 联系人为主名单
                            if (getContacts != null && !getContacts.isEmpty()) {
                                if (dataType.equals("6")) {
                                    // 添加使用记录
                                    if (addUseRecord(getContacts.get(0).getInfoId(), obj)) {
                                        ret.put(getRetJson(dataId, 1, 0));
                                    } else {
                                        ret.put(getRetJson(dataId, 2, 2));
                                        // Leaves the data scan, just as the break further down
                                        // does after the other outcomes.
                                        break;
                                    }
                                }
                                if (dataType.equals("7")) {
                                    // 添加分享记录
                                    if (addShareRecord(getContacts.get(0).getInfoId(), obj)) {
                                        ret.put(getRetJson(dataId, 1, 0));
                                    } else {
                                        ret.put(getRetJson(dataId, 2, 2));
                                    }
                                }
                            } else {
                                // 名片为主名单
                                List<ContactsVcard> getVcards;
                                ContactsVcard selectiveVcard = new ContactsVcard();
                                selectiveVcard.setId(taskid);
                                selectiveVcard.setDeleted(false);
                                getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                                if (getVcards != null && !getVcards.isEmpty()) {
                                    if (dataType.equals("6")) {
                                        // 添加使用记录
                                        if (addUseRecord(getVcards.get(0).getInfoId(), obj)) {
                                            ret.put(getRetJson(dataId, 1, 0));
                                        } else {
                                            ret.put(getRetJson(dataId, 2, 2));
                                            break;
                                        }
                                    }
                                    if (dataType.equals("7")) {
                                        // 添加分享记录
                                        if (addShareRecord(getVcards.get(0).getInfoId(), obj)) {
                                            ret.put(getRetJson(dataId, 1, 0));
                                        } else {
                                            ret.put(getRetJson(dataId, 2, 2));
                                        }
                                    }
                                } else {
                                    // 主名单中找不到对应的联系人或名片
                                    ret.put(getRetJson(dataId, 2, 2));
                                }
                            }
                        }
                        break;
                    }
                }
                // 没有找到对应的业务数据（资源id错误或者中间件请求失败）
                if (!getData) {
                    ret.put(getRetJson(dataId, 2, 2));
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        return ignoreSum;
    }

    /**
     * Works in three passes: group deletions, then grouping group adds and updates, then grouping
     * relation changes. It then saves the groups and finally the relations, and returns the count
     * of ignored records.
     */
    private static int handleGroup(JSONArray dataArray, List<UpdateRecord> recordList, JSONArray ret, List<String> failedContactIds) {
        int ignoreSum = 0;
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();

                if (dataType.equals("4")) {
                    // 群组
                    ContactsGroup localGroup = null;
                    // The local group is found in the app model's cached groups, not through a
                    // store query.
                    for (ContactsGroup g : ContactsCacheManager.getAppModel().getGroups()) {
                        if (g.getId().equals(dataId)) {
                            localGroup = g;
                            break;
                        }
                    }
                    // Deleting a group that is not cached counts as ignored and is reported as
                    // success.
                    if (record.getRecordType() == 3) {
                        if (localGroup == null) {
                            ignoreSum++;
                            ret.put(getRetJson(dataId, 1, 0));
                        } else {
                            if (ContactsProcessor.delById(dataId, ContactsGroup.class, true, true)) {
                                ret.put(getRetJson(dataId, 1, 0));
                            } else {
                                ret.put(getRetJson(dataId, 2, 2));
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // The maps are keyed by update record so that results can be written under its dataid.
        // HashMap iteration order is unspecified, so groups and relations are applied in no fixed
        // order.
        Map<UpdateRecord, ContactsGroup> addGroups = new HashMap<>();
        Map<UpdateRecord, ContactsGroup> updateGroups = new HashMap<>();
        Map<UpdateRecord, ContactsGroupRelation> addRelations = new HashMap<>();
        Map<UpdateRecord, ContactsGroupRelation> delRelations = new HashMap<>();
        // Holds the ids of groups that could not be converted or saved; relations into these
        // groups are reported as failed.
        List<String> failedGroupIds = new ArrayList<>();
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();
                if (dataType.equals("4")) {
                    // 群组
                    ContactsGroup localGroup = null;
                    for (ContactsGroup g : ContactsCacheManager.getAppModel().getGroups()) {
                        if (g.getId().equals(dataId)) {
                            localGroup = g;
                            break;
                        }
                    }
                    if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        boolean getData = false;
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject jstemp = dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");
                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                getData = true;
                                ContactsGroup group = ContactsMsgUtil.getGroupFromSync(obj);
                                // A group the converter cannot build is only added to
                                // failedGroupIds at this stage.
                                if (group == null) {
                                    failedGroupIds.add(dataId);
                                } else if (localGroup == null) {
                                    addGroups.put(record, group);
                                } else {
                                    updateGroups.put(record, group);
                                }
                                break;
                            }
                        }
                        // 没有找到对应的业务数据（资源id错误或者中间件请求失败）
                        if (!getData) {
                            ret.put(getRetJson(dataId, 2, 2));
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        for (int i = 0; i < recordList.size(); i++) {
            try {
                UpdateRecord record = recordList.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();
                if (dataType.equals("5")) {
                    // 分组关系
                    if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        boolean getRelation = false;
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject jstemp = dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");

                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                getRelation = true;

                                ContactsGroupRelation relation = ContactsMsgUtil.getRelationFromSync(obj);
                                // At this point failedGroupIds holds only conversion failures,
                                // because group saves happen later.
                                if (failedGroupIds.contains(relation.getGroupId())) {
                                    failRelations.add(relation);
                                    ret.put(getRetJson(dataId, 2, 2));
                                } else {

                                    ContactsGroupRelation selectiveRelation = new ContactsGroupRelation();
                                    selectiveRelation.setGroupId(relation.getGroupId());
                                    selectiveRelation.setContactId(relation.getContactId());
                                    // An existing relation is looked up by its group and contact
                                    // pair, not by the record's id.
                                    List<ContactsGroupRelation> getRelations = (List) ContactsProcessor.getSelectiveOnes(selectiveRelation);
                                    if (getRelations == null || getRelations.isEmpty()) {
                                        // 新增分组关系
                                        addRelations.put(record, relation);
                                    } else {
                                        // 修改分组关系
                                        if (getRelations.get(0).getUpdateTime().before(relation.getUpdateTime())) {
                                            // An incoming relation that is newer replaces the
                                            // stored one: it is queued for saving and the old row
                                            // for deletion. For example, stored 10:00 against
                                            // incoming 11:00 is replaced, while incoming 09:00 is
                                            // simply reported as success.
                                            addRelations.put(record, relation);
                                            delRelations.put(record, getRelations.get(0));
                                        } else {
                                            ret.put(getRetJson(dataId, 1, 0));
                                        }
                                    }
                                }

                                break;
                            }
                        }
                        // 没有找到对应的业务数据（资源id错误或者中间件请求失败）
                        if (!getRelation) {
                            // A relation with no matching body counts as ignored and is reported
                            // as success, unlike groups, which fail in that case.
                            ignoreSum++;
                            ret.put(getRetJson(dataId, 1, 0));
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // Contact ids are collected after handleVcadAndContact has run, so they reflect this
        // round's contact changes as far as the cache does.
        List<String> allContactIds = new ArrayList<>();
        for (ContactsContact c : ContactsCacheManager.getAppModel().getContacts()) {
            allContactIds.add(c.getId());
        }
        // New groups are saved one at a time; a failed save adds the id to failedGroupIds, so
        // relations into that group are reported as failed.
        if (!addGroups.isEmpty()) {
            for (Map.Entry<UpdateRecord, ContactsGroup> gEntry : addGroups.entrySet()) {
                String saveOne = ContactsProcessor.saveOne(gEntry.getValue(), true);
                if (saveOne == null || saveOne.isEmpty()) {
                    ret.put(getRetJson(gEntry.getKey().getDataId(), 2, 2));
                    failGroups.add(gEntry.getValue());
                    ContactsItem ci = new ContactsItem(gEntry.getValue());
                    ci.setFailCause(getFailCause(2));
                    inFailItems.add(ci);
                    failedGroupIds.add(gEntry.getValue().getId());
                } else {
                    ret.put(getRetJson(gEntry.getKey().getDataId(), 1, 0));
                }
            }
        }
        if (!updateGroups.isEmpty()) {
            for (Map.Entry<UpdateRecord, ContactsGroup> gEntry : updateGroups.entrySet()) {
                if (ContactsProcessor.updateOne(gEntry.getValue(), true)) {
                    ret.put(getRetJson(gEntry.getKey().getDataId(), 1, 0));
                } else {
                    ret.put(getRetJson(gEntry.getKey().getDataId(), 2, 2));
                    failGroups.add(gEntry.getValue());
                    ContactsItem ci = new ContactsItem(gEntry.getValue());
                    ci.setFailCause(getFailCause(2));
                    inFailItems.add(ci);
                    failedGroupIds.add(gEntry.getValue().getId());
                }
            }
        }
        // Group ids are read after the group saves, so they reflect those saves as far as the
        // cache does.
        List<String> allGroupIds = new ArrayList<>();
        for (ContactsGroup g : ContactsCacheManager.getAppModel().getGroups()) {
            allGroupIds.add(g.getId());
        }
        if (!addRelations.isEmpty()) {
            List<ContactsGroupRelation> saveRelations = new ArrayList<>();
            List<ContactsGroupRelation> needDelRelations = new ArrayList<>();
            List<String> delRelationIds = new ArrayList<>();
            List<UpdateRecord> relationRecords = new ArrayList<>();
            for (Map.Entry<UpdateRecord, ContactsGroupRelation> rEntry : addRelations.entrySet()) {
                for (Object object : ret.getList()) {
                    ((JSONObject) object).opt("dataid").equals(rEntry.getKey().getDataId());
                }
                ContactsGroupRelation relation = rEntry.getValue();
                // When both ends exist, the relation is queued for saving together with any old
                // version it replaces, and its record waits for the batch result.
                if (allGroupIds.contains(relation.getGroupId()) && allContactIds.contains(relation.getContactId())) {
                    saveRelations.add(relation);
                    if (delRelations.get(rEntry.getKey()) != null) {
                        delRelationIds.add(delRelations.get(rEntry.getKey()).getId());
                        needDelRelations.add(delRelations.get(rEntry.getKey()));
                    }
                    relationRecords.add(rEntry.getKey());
                } else {
                    // When either end is missing but each end is known, as existing or failed, the
                    // relation fails with code 2. If an end is entirely unknown, the record only
                    // joins relationRecords.
                    if ((failedContactIds.contains(relation.getContactId()) || allContactIds.contains(relation.getContactId())) &&
                            (failedGroupIds.contains(relation.getGroupId()) || allGroupIds.contains(relation.getGroupId()))) {
                        ret.put(getRetJson(rEntry.getKey().getDataId(), 2, 2));
                        failRelations.add(relation);
                    } else {
                        relationRecords.add(rEntry.getKey());
                    }
                }
            }
            // Results for relationRecords are written only when at least one relation is queued
            // for saving.
            if (!saveRelations.isEmpty()) {
                // The old relations are deleted before the new ones are saved, and one combined
                // outcome applies to every queued record.
                if (ContactsProcessor.delByIds(delRelationIds, ContactsGroupRelation.class, true, true)
                        && ContactsProcessor.saveGroupRelations(saveRelations)) {
                    for (UpdateRecord r : relationRecords) {
                        ret.put(getRetJson(r.getDataId(), 1, 0));
                    }
                } else {
                    for (UpdateRecord r : relationRecords) {
                        ret.put(getRetJson(r.getDataId(), 2, 2));
                    }
                    // On failure, both the replaced and the new relations go to failRelations,
                    // which feeds requireInGroupItem.
                    failRelations.addAll(needDelRelations);
                    failRelations.addAll(saveRelations);
                }
            }
        }
        return ignoreSum;
    }

    /**
     * Builds a share record from the mobile-format body and passes it with the info id to the
     * addIsShareRecord service. It returns false when the info snippet is missing or on any
     * exception.
     */
    private static boolean addShareRecord(String infoId, JSONObject obj) {
        try {
            // 取当前信息片数据
            InfoSnippet info = getISById(infoId);
            if (info == null) {
                return false;
            } else {

                ShareRecord record = new ShareRecord();
                record.setDataid(obj.optString("dataid"));
                // 收取分享的人员
                record.setPersonname(obj.optString("personname"));
                // 分享时间
                record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
                // 收取分享渠道
                record.setSharechannel(obj.optString("sharechannel"));
                // 收取分享格式
                record.setShareFormat(obj.optInt("shareformat"));
                // 申请事由
                record.setApplyevent(obj.optString("applyevent"));
                // 申请过程
                record.setApplyproc(obj.optString("applyproc"));
                // 分享人员所在地域
                record.setDestorganization(obj.optString("destorganization"));
                JSONObject requestdata = new JSONObject();
                requestdata.put("infoid", infoId);
                requestdata.put("sharerecord", record);
                // A null result fails when it is unboxed to boolean, and the exception makes this
                // method return false.
                return (Boolean) Service.execute("OriExplorerService.addIsShareRecord",
                        requestdata, true);
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return false;
        }
    }

    // 添加使用记录到沙盒数据库中
    private static boolean addUseRecord(String infoId, JSONObject obj) {
        // Builds a use record from the mobile-format body and passes it with the info id to the
        // addIsLocalRecord service.
        boolean ret = true;
        try {
            InfoSnippet info = getISById(infoId);
            if (info == null) {
                return ret;
            }
            UseRecord record = new UseRecord();
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDataid(obj.optString("dataid"));
            record.setDestorganization(obj.optString("destorganization"));
            record.setDestpersonname(obj.optString("personname"));
            record.setIsid(obj.optString("isid"));
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            // processmark, syscall and type are fixed values for every received use record,
            // whatever syscall value the body carries.
            record.setProcessmark(true);
            record.setSharechannel(obj.optString("sharechannel"));
            record.setSyscall(AssignType.SYSTEM);
            record.setType(UserecordType.USED);
            // useformat is read as an int; optInt returns 0 when the value is missing.
            record.setUseFormat(obj.optInt("useformat"));
            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", infoId);
            requestdata.put("userecord", record);
            ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata,
                    true);

        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * Doubles each single quote for a quoted SQL literal, for example a'b becomes a''b. A null
     * value becomes the text "null".
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    public static InfoSnippet getISById(String srcId) {
        // For example id x'y gives the condition infoid='x''y'.
        String condition = String.format("infoid='%s'", escapeSqlLiteral(srcId));
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets(
                "*", condition, "");
        // Returns the first matching info snippet, or null when there is none.
        if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
            return null;
        } else {
            return lookInfosnippets.get(0);
        }
    }

    public static List<File> getBusinessDatas(JSONArray conditions) {
        // Kept so that createOutFailItems can find each result's datatype once the server answers.
        outRecords = conditions;
        List<File> files = new ArrayList<>();
        JSONArray retArray = new JSONArray();
        JSONObject retObj = null;
        String dataId = null;
        String dataType = null;
        JSONObject condObj = null;
        // A condition whose entity cannot be found is left out silently, and an exception skips
        // only that one condition.
        for (int j = 0; j < conditions.length(); j++) {
            try {
                condObj = conditions.optJSONObject(j);
                dataType = condObj.optString("datatype");
                dataId = condObj.optString("dataid");
				/*发送联系人相关信息*/
                if (dataType.equals("2")) {
                    // 联系人
                    retObj = new JSONObject();
                    retObj.put("datatype", dataType);
                    JSONObject dataBody = new JSONObject();
					
                    {
                        List<ContactsContact> getContacts;
                        ContactsContact selectiveContact = new ContactsContact();
                        selectiveContact.setId(dataId);
                        getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                        if (getContacts != null && !getContacts.isEmpty()) {
                            // The contact's JSON body may hold portrait bytes, which the loop
                            // further down moves into a separate file.
                            dataBody = ContactsMsgUtil.getContactSendJson(getContacts.get(0), false, false);
                            retObj.put("databody", dataBody);
                            retArray.put(retObj);
                        }
                    }
                } else if (dataType.equals("3")) {
                    // 名片
                    retObj = new JSONObject();
                    retObj.put("datatype", dataType);
                    JSONObject dataBody = new JSONObject();
                    {
                        List<ContactsVcard> getVcards;
                        ContactsVcard selectiveVcard = new ContactsVcard();
                        selectiveVcard.setId(dataId);
                        selectiveVcard.setDeleted(false);
                        getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                        if (getVcards != null && !getVcards.isEmpty()) {
                            dataBody = ContactsMsgUtil.getVcardSendJson(getVcards.get(0), false, false);
                            retObj.put("databody", dataBody);
                            retArray.put(retObj);
                        }
                    }
                }
				/*信息使用记录或者分享记录*/
                else if (dataType.equals("6") || dataType.equals("7")) {
                    {
                        retObj = new JSONObject();
                        retObj.put("datatype", dataType);
                        JSONObject dataBody = new JSONObject();
                        JSONObject requestdata = new JSONObject();
                        requestdata.put("condition", "dataid ='" + escapeSqlLiteral(dataId) + "'");
                        JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords",
                                requestdata, true);
						// 取按dataid查到的第一条记录
                        if (recordArray.length() >= 1) {
                            JSONObject record = recordArray.optJSONObject(0);
                            if (record != null) {
                                String infoId = record.optString("infoid");
                                List<ContactsContact> getContacts;
                                ContactsContact selectiveContact = new ContactsContact();
                                // The owner is found by infoId: non-deleted contacts first, then
                                // vcards with no deleted filter. With no owner, or when conversion
                                // fails, the record is not sent.
                                selectiveContact.setInfoId(infoId);
                                selectiveContact.setDeleted(false);
                                getContacts = (List) ContactsProcessor.getSelectiveOnes(selectiveContact);
                                if (getContacts != null && !getContacts.isEmpty()) {
                                    // 联系人为主名单
                                    dataBody = transUserecordToMobile(record, dataId, getContacts.get(0).getId());
                                    if (dataBody == null) {
                                        // Leaves the loop before retObj is added, so the record is
                                        // left out of retArray.
                                        continue;
                                    }
                                } else {
                                    List<ContactsVcard> getVcards;
                                    ContactsVcard selectiveVcard = new ContactsVcard();
                                    selectiveVcard.setInfoId(infoId);
                                    getVcards = (List) ContactsProcessor.getSelectiveOnes(selectiveVcard);
                                    if (getVcards != null && !getVcards.isEmpty()) {
                                        // 名片为主名单
                                        dataBody = transUserecordToMobile(record, dataId, getVcards.get(0).getId());
                                        if (dataBody == null) {
                                            continue;
                                        }
                                    } else {
                                        // 在主名单中无法读取到相关信息
                                        continue;
                                    }
                                }
                            } else {
                                continue;
                            }

                            retObj.put("databody", dataBody);
                            retArray.put(retObj);
                        }
                    }
                } else if (dataType.equals("4")) {
                    // 群组
                    retObj = new JSONObject();
                    retObj.put("datatype", dataType);
                    JSONObject dataBody = new JSONObject();
                    {
                        List<ContactsGroup> getGroups;
                        ContactsGroup selectiveGroup = new ContactsGroup();
                        selectiveGroup.setId(dataId);
                        getGroups = (List) ContactsProcessor.getSelectiveOnes(selectiveGroup);
                        if (getGroups != null && !getGroups.isEmpty()) {
                            dataBody = ContactsMsgUtil.getGroupSendJson(getGroups.get(0));
                            retObj.put("databody", dataBody);
                            retArray.put(retObj);
                        }
                    }
                } else if (dataType.equals("5")) {
                    // 分组关系
                    retObj = new JSONObject();
                    retObj.put("datatype", dataType);
                    JSONObject dataBody = new JSONObject();
                    {
                        List<ContactsGroupRelation> getRelations;
                        ContactsGroupRelation selectiveRelation = new ContactsGroupRelation();
                        selectiveRelation.setId(dataId);
                        getRelations = (List) ContactsProcessor.getSelectiveOnes(selectiveRelation);
                        if (getRelations != null && !getRelations.isEmpty()) {
                            dataBody = ContactsMsgUtil.getRelationSendJson(getRelations.get(0));
                            retObj.put("databody", dataBody);
                            retArray.put(retObj);
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

		/*如果包含头像信息，则将头像信息写入文件 */
        long tempFileName = System.currentTimeMillis();
        for (int i = 0; i < retArray.length(); i++) {
            JSONObject jsono = retArray.optJSONObject(i);
            if (jsono.opt("databody") != null) {
                JSONObject databody = jsono.optJSONObject("databody");
                // Only portraits held as raw bytes are written out; other values are left
                // unchanged.
                if (!databody.isNull("headportrait") && (databody.opt("headportrait") instanceof byte[])) {
                    // getTempPath already ends with a separator, so the name follows it directly.
                    String headFilePath = DataSyncHelper.getTempPath() + tempFileName + ".head";
                    try {
                        byte[] headportrait = (byte[]) databody.opt("headportrait");
                        if (headportrait != null && headportrait.length > 0) {
                            try (FileOutputStream out = new FileOutputStream(headFilePath)) {
                                IOUtils.write(headportrait, out);
                            }
                        }
                    } catch (Exception e) {
                        log.error(OriLog.logStack(e));
                    } finally {
                        // Runs even when the write failed. The inline portrait becomes "", and if
                        // the file exists its name is placed in unstructdata, where
                        // handleBusinessData looks for it on the receiving side.
                        try {
                            databody.put("headportrait", "");
                            databody.put("unstructdata", "");
                            File file = new File(headFilePath);
                            if (file.exists()) {
                                files.add(file);
                                JSONArray array = new JSONArray();
                                array.put(file.getName());
                                databody.put("unstructdata", array);
                            }
                        } catch (JSONException ex) {
                            log.error(OriLog.logStack(ex));
                        }
                    }
                }
            }
            tempFileName += 1;
        }

        // The struct file has a fixed name and is overwritten on every call.
        String structFilePath = DataSyncHelper.getTempPath() + File.separator + "srcdata.struct";
        try {
            try (FileOutputStream out = new FileOutputStream(structFilePath)) {
                IOUtils.write(retArray.toString(), out);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            File file = new File(structFilePath);
            // The file is handed back only if it exists, so a failed write can still return the
            // head files alone.
            if (file.exists()) {
                files.add(file);
            }
        }
        // The head files come first in the list and the struct file comes last.
        return files;
    }

    /**
     * Builds the contacts/sync folder under the platform temp directory, creates it when it does
     * not exist, and returns the path with a trailing separator.
     */
    public static String getTempPath() {
        String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts" + File.separator;
        String path = TEMP_DIR + "sync" + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
