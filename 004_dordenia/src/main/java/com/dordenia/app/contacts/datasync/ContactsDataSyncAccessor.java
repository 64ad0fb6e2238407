/*
 * Moves the contacts module's records between local storage and the cloud sync service. On upload,
 * getBusinessDatas turns each changed record into a JSON sync file. On download,
 * handleBusinessDatas unzips the received files and applies them in a fixed order: vcards,
 * contacts, use/share records, groups, then group relations. Each applied record gets a numeric
 * result code, and the non-zero ones are kept in failedInRecord. completeSync then archives the
 * failed inbound and outbound entries, updates the failure counts and message, and empties the
 * working directories that startSync prepared. Every loop checks the sync service's abort flag and
 * stops early when it is set.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactsDataSyncAccessor implements ICloudDataSyncModuleAccessor {
    private static final Logger log = OriLog.getLogger(ContactsDataSyncAccessor.class);
    /**
     * Passed to every abort check and every recordUpdate call, and set on the task group, so all
     * of this module's traffic is tagged with the same id.
     */
    private static final String MODULE_ID = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
    /**
     * Shared singleton that holds the inbound and outbound failure counts and sends or clears the
     * failure message that completeSync decides on.
     */
    private final ContactsDataSyncer dataSyncer = ContactsDataSyncer.getInstance();
    /**
     * Written by handleBusinessDatas with only the non-zero result entries, then read and reset to
     * null by completeSync. It is therefore only meaningful between those two calls, and is nulled
     * whenever the sync is aborted.
     */
    private JSONArray failedInRecord;
    private final CloudDataSyncService syncService = CloudDataSyncService.getInstance();
    /**
     * Upper size of one page built by pageRecords; lists at or below this size are not split.
     */
    private static final int PAGE_SIZE = 500;

    // doubles single quotes so a value cannot break out of a quoted condition literal
    private static String escapeSqlValue(String value) {
        // A null value passes through unchanged, so a concatenated condition would contain the
        // text null between the quotes, e.g. dataid ='null'.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public List<File> getBusinessDatas(List<BaseRecord> modifyRecords) {
        // Resets the outbound failure count at the start of each upload pass; completeSync sets
        // the final value later.
        dataSyncer.setFailedOutCount(0);
        List<File> syncs = new ArrayList<>();
        long start = System.currentTimeMillis();
        for (int i=0; i<modifyRecords.size(); i++) {
            try {
                // On abort the files built so far are returned, so the caller receives a partial
                // list rather than nothing.
                if (syncService.isSyncAbort(MODULE_ID)) {
                    return syncs;
                }
                File syncZipDir;
                JSONObject syncJson = null;
                BaseRecord record = modifyRecords.get(i);
                String dataId = record.getDataId();
                String dataType = record.getDataType();
                // A record without an id or a type throws here; the catch below logs it and moves
                // on to the next record.
                if (StringUtils.isEmpty(dataId) ||
                        StringUtils.isEmpty(dataType)) {
                    throw new Exception("error UpdateRecord");
                }
                // The output path is the GETBSD working directory joined with the data id. The
                // download side matches incoming files by this bare data id.
                String fileName = DataSyncUtil.SyncDirType.GETBSD + dataId;
                switch (dataType) {
                    case "2": {
                        ContactsContact getContact = ContactsProcessor.getContactById(dataId);
                        if (getContact == null) {
                            // The change was recorded but the contact has since disappeared
                            // locally, so no file is produced and no error is logged.
                            continue;
                        }
                        syncJson = ContactsDataTransUtil.getSyncJson(getContact);
                    } break;
                    case "3": {
                        ContactsVcard getVcard = ContactsProcessor.getVcardById(dataId);
                        if (getVcard == null) {
                            continue;
                        }
                        syncJson = ContactsDataTransUtil.getSyncJson(getVcard);
                    } break;
                    case "6":
                    case "7": {
                        JSONObject requestdata = new JSONObject();
                        // Use and share records are fetched through the explorer service by a text
                        // condition, so the id is quoted after escaping.
                        requestdata.put("condition", "dataid ='" + escapeSqlValue(dataId) + "'");
                        JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata, true);
                        if (recordArray.length() < 1) {
                            continue;
                        }
                        // Only the first matching record view is used, even if the condition
                        // matches several rows.
                        UseRecordView recordView = (UseRecordView) recordArray.opt(0);
                        if (recordView == null) {
                            continue;
                        }
                        // A use or share record belongs to either a contact or a vcard through its
                        // info id. The owner is searched among contacts first, then among vcards,
                        // and the record is skipped if neither owns it.
                        ContactsContact getContact = ContactsProcessor.getContactByInfod(recordView.getInfoid());
                        if (getContact != null) {
                            syncJson = ContactsDataTransUtil.getSyncJson(recordView);
                            if (syncJson == null) {
                                continue;
                            }
                            // Adds the owner's id as cardid inside the data object;
                            // handleUseRecord reads this field back to find the local info id on
                            // the receiving side.
                            syncJson.optJSONObject("data")
                                    .put("cardid", getContact.getId());
                        } else {
                            ContactsVcard getVcard = ContactsProcessor.getVcardByInfod(recordView.getInfoid());
                            if (getVcard != null) {
                                syncJson = ContactsDataTransUtil.getSyncJson(recordView);
                                syncJson.optJSONObject("data")
                                        .put("cardid", getVcard.getId());
                            } else {
                                continue;
                            }
                        }
                    } break;
                    case "4": {
                        ContactsGroup getGroup = ContactsProcessor.getGroupById(dataId);
                        if (getGroup == null) {
                            continue;
                        }
                        syncJson = ContactsDataTransUtil.getSyncJson(getGroup);
                    } break;
                    case "5": {
                        ContactsGroupRelation selective = new ContactsGroupRelation();
                        selective.setId(dataId);
                        // The relation is looked up with a selective query that sets only the id,
                        // and only the first match is serialised.
                        List<ContactsGroupRelation> getRelations = ContactsProcessor.getGroupRelationBySelective(selective);
                        if (getRelations == null || getRelations.isEmpty()) {
                            continue;
                        }
                        syncJson = ContactsDataTransUtil.getSyncJson(getRelations.get(0));
                    } break;
                }
                // Any data type outside the switch cases also arrives here with a null body and is
                // logged as a failure.
                if (syncJson == null) {
                    throw new Exception("databody is null!");
                }
                // makeSyncFile writes to fileName, and the File check that follows rejects a
                // missing path, a directory or a zero-length file before it is handed back to the
                // caller.
                DataSyncUtil.makeSyncFile(syncJson, fileName);
                syncZipDir = new File(fileName);
                if (!syncZipDir.exists() || syncZipDir.isDirectory() || syncZipDir.length() <= 0) {
                    throw new Exception("make json file failed!");
                }
                syncs.add(syncZipDir);
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
        log.info("get " + syncs.size() + "sync files end, use: " + (System.currentTimeMillis() - start));
        return syncs;
    }

    @Override
    public List<String> handleBusinessDatas(List<File> syncs, List<BaseRecord> records) {
        JSONArray result = new JSONArray();
        List<String> failedContactIds = new ArrayList<>();
        List<String> failedGroupIds = new ArrayList<>();
        // Handlers remove entries as they consume them (it.remove / it1.remove), so they work on
        // copies and the caller's lists are left untouched.
        List<File> syncsCopy = new ArrayList<>(syncs);
        List<BaseRecord> recordsCopy = new ArrayList<>(records);
        // Failure flags keyed by data id, consulted by the vcard and contact handlers to refuse
        // changes to nodes that failed elsewhere. The order of the handlers that follow matters.
        // Use records resolve cardid against contacts and vcards that were already applied.
        // Relations need the groups and contacts saved before them, plus the failed-id lists the
        // earlier handlers filled in.
        Map<String, SyncFailedType> infoSyncFailedTypes = OISEditorProcessor.getInfoSyncFailedTypes();

        // process vcard
        handleVcad(syncsCopy, recordsCopy, result, infoSyncFailedTypes);

        // process contact
        handleContact(syncsCopy, recordsCopy, result, failedContactIds, infoSyncFailedTypes);

        //process record
        handleUseRecord(syncsCopy, recordsCopy, result, failedContactIds);

        // process group
        handleGroup(syncsCopy, recordsCopy, result, failedGroupIds);

        //handle contacts and groups add later
        handleGroupRelation(syncsCopy, recordsCopy, result, failedContactIds, failedGroupIds);

        List<String> failedDataIds = new ArrayList<>();
        failedInRecord = new JSONArray();
        // Entries with no code or code 0 are successes; everything else is both returned and kept
        // for completeSync.
        for (int i=0; i<result.length(); i++) {
            JSONObject ret = result.optJSONObject(i);
            if (ret.isNull("code") || ret.optInt("code") == 0) {
                continue;
            }
            failedInRecord.put(ret);
            failedDataIds.add(ret.optString("dataid"));
        }
        // After an abort the collected failures are discarded, so completeSync writes no failed-in
        // archive for this run.
        if (syncService.isSyncAbort(MODULE_ID)) {
            failedInRecord = null;
        }
        return failedDataIds;
    }

    /**
     * Builds a result entry for one record. It stores the File object itself under dataDir, which
     * completeSync later reads back with a cast to File. Codes used by the handlers: 0 success, 1
     * contact type not enabled, 2 failure, 3 sync version check failed, 4 info node deleted.
     */
    private JSONObject getResultJson(String dataId, String dataType, int code, File dataDir) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataid", dataId);
            json.put("datatype", dataType);
            json.put("code", code);
            json.put("dataDir", dataDir);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return json;
    }

    /**
     * Returns the first local vcard whose default flag is set, or null if none is set.
     */
    private ContactsVcard getCurDefaultVcard() {
        List<ContactsVcard> vcards = ContactsProcessor.getAllVcards();
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getDefaultflag()) {
                return contactsVcard;
            }
        }
        return null;
    }

    /**
     * Channel data attached to new saves: the cloud channel type plus the current cloud user's id.
     * A JSON error leaves the object partly filled and is otherwise ignored.
     */
    private JSONObject getArchivedInfo() {
        JSONObject archivedInfo = new JSONObject();
        try {
            archivedInfo.put("channelType", ChannelType.CYDOWCLOUD);
            archivedInfo.put("channelAccount", CloudUserManageService.getInstance().getCurrentUser().getUserId());
        } catch (JSONException ignored) {}
        return archivedInfo;
    }

    /**
     * Applies downloaded vcards (type "3"). Record types 1 and 2 are both treated as
     * insert-or-update, and type 3 deletes. The handler also keeps at most one default vcard
     * locally. When an incoming default wins over the local one, the local vcard is demoted, and
     * that demotion is reported back to the sync service after the loop.
     */
    private void handleVcad(List<File> syncsCopy,
                            List<BaseRecord> recordsCopy,
                            JSONArray result,
                            Map<String, SyncFailedType> infoSyncFailedTypes) {
        // Tracks the current default across the loop, so a later incoming default is compared with
        // one accepted earlier in the same batch.
        ContactsVcard defaultVcard = getCurDefaultVcard();
        // Id of a local vcard demoted in this batch that must still be reported. It is cleared if
        // the batch itself overwrites or deletes that vcard.
        String willUpOldDefaultId = null;
        Iterator<BaseRecord> it = recordsCopy.iterator();
        while (it.hasNext()) {
            if (syncService.isSyncAbort(MODULE_ID)) {
                return;
            }
            BaseRecord record = it.next();
            String dataId = record.getDataId();
            String dataType = record.getDataType();
            // Records of other types are left in the list for the handlers that run later.
            if (!dataType.equals("3")) {
                continue;
            }
            int code = 0;
            // Each record unzips into its own HANDLEBSG directory named by its data id;
            // completeSync copies this directory when the record fails.
            File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);
            try {
                switch (record.getRecordType()) {
                    case 1:
                    case 2: {
                        // Finds the received file whose name equals the data id, unzips it, and
                        // drops it from the copy so later searches scan fewer files.
                        Iterator<File> it1 = syncsCopy.iterator();
                        while (it1.hasNext()) {
                            File file = it1.next();
                            if (file.getName().equals(dataId)) {
                                ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
                                it1.remove();
                                break;
                            }
                        }
                        JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                        // A body whose sync version does not pass the check is not applied and
                        // gets code 3.
                        boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsVcard.class, obj);
                        if (!checkSyncVersion) {
                            code = 3;
                            break;
                        }
                        ContactsVcard vcard = ContactsDataTransUtil.getSyncEntity(ContactsVcard.class, obj);
                        // A failure flag for this id stops the update: code 4 if the info node was
                        // deleted, otherwise code 2.
                        SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
                        if (infoFailedType != null) {
                            code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            break;
                        }
                        // 如果不是当前用户默认Vcard
                        if (vcard.getDefaultflag() &&
                                defaultVcard != null &&
                                !defaultVcard.getId().equals(vcard.getId())) {
                            // 如果当前用户默认Vcard的修改时间要晚于即将更新/插入的数据
                            if (vcard.getUpdateTime() != null
                                    && defaultVcard.getUpdateTime().after(vcard.getUpdateTime())) {
                                // 设置更新/插入的VCard非默认
                                vcard.setDefaultflag(false);
                            } else {
                                // 设置当前默认Vcard非默认
                                defaultVcard.setDefaultflag(false);
                                // Reached when the incoming default has no update time, or its
                                // update time is not earlier than the local default's. For
                                // example, local default updated at 10:00 and incoming at 11:00:
                                // the local vcard is saved as non-default and its id remembered.
                                // Had the incoming time been 09:00, the incoming vcard would have
                                // been demoted instead, and nothing would be saved here.
                                ContactsProcessor.updateOne(defaultVcard, true);
                                willUpOldDefaultId = defaultVcard.getId();
                            }
                        }
                        // An existing local vcard keeps its local info id and creation time; only
                        // the remaining fields come from the cloud copy.
                        ContactsVcard oldVcard = ContactsProcessor.getVcardById(dataId);
                        if (oldVcard != null) {
                            vcard.setInfoId(oldVcard.getInfoId());
                            vcard.setCreateTime(oldVcard.getCreateTime());
                            if (!ContactsProcessor.updateOne(vcard, true)) {
                                code = 2;
                            } else if (willUpOldDefaultId != null && willUpOldDefaultId.equals(vcard.getId())) {
                                willUpOldDefaultId = null;
                            }
                        } else {
                            // A new vcard is saved without an info id. An empty id returned by
                            // saveOne is counted as a failure.
                            vcard.setInfoId(null);
                            if (StringUtils.isEmpty(ContactsProcessor.saveOne(vcard, true, getArchivedInfo()))) {
                                code = 2;
                            }
                        }
                        // 如果没有失败,且是默认Vcard
                        if (code == 0 && vcard.getDefaultflag()) {
                            // Only a successfully stored default becomes the reference for the
                            // rest of the batch.
                            defaultVcard = vcard;
                        }
                    } break;
                    case 3: {
                        ContactsVcard oldVcard = ContactsProcessor.getVcardById(dataId);
                        SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
                        // A delete is refused when the vcard still exists and its id is flagged as
                        // failed, using the same 4-or-2 rule as updates.
                        if (oldVcard != null && infoFailedType != null) {
                            code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            break;
                        }
                        // Deleting a vcard that is already absent counts as success with code 0.
                        if (oldVcard != null && !ContactsProcessor.delById2(dataId, ContactsVcard.class,false, true)) {
                            code = 2;
                            break;
                        }
                        // 如果要删除的数据是默认Vcard
                        if (defaultVcard != null && defaultVcard.getId().equals(dataId)) {
                            // The deleted vcard was the tracked default, so the tracked default is
                            // re-read from storage, which may give null.
                            defaultVcard = getCurDefaultVcard();
                        }
                        // 如果要删除的数据是被标记非默认
                        if (willUpOldDefaultId != null && willUpOldDefaultId.equals(dataId)) {
                            willUpOldDefaultId = null;
                        }
                    } break;
                    default:
                        code = 2;
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
                code = 2;
            }
            // Every vcard record gets a result entry, successes included; handleBusinessDatas
            // filters out the zero codes afterwards.
            if (dataId != null) {
                result.put(getResultJson(dataId, dataType, code, dataDir));
            }
            it.remove();
        }
        // Reports the demoted local vcard as a type-2 change of data type "3" so the sync service
        // knows it changed.
        if (willUpOldDefaultId != null) {
            syncService.recordUpdate(MODULE_ID, 2, willUpOldDefaultId, "3");
        }
    }

    /**
     * True only if an enabled type has this node id; a contact whose type is missing or disabled
     * gets code 1.
     */
    private boolean checkContactType(List<ContactsType> types, String nodeId) {
        return types.stream()
                .anyMatch(contactsType -> contactsType.isEnabled()
                        && contactsType.getNodeId().equals(nodeId));
    }

    /**
     * Moves the contact's info snippet under the node for its new type and returns it carrying the
     * contact's info id. The target node is the last child that is not user-defined; with no such
     * child, the type node itself is used.
     */
    private InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
        Percnode percNode = OISEditorProcessor.getPercNode(
                null,
                contact.getType(),
                false,
                false);
        List<Percnode> children = percNode.getChildren();
        String toNode = percNode.getId();
        if (!children.isEmpty()) {
            for (Percnode child : children) {
                if (!child.isIsUserDefined()) {
                    toNode = child.getId();
                }
            }
        }
        InfoSnippet infoSnippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
        infoSnippet.setId(contact.getInfoId());
        return infoSnippet;
    }

    /**
     * Saves one batch of new contacts in a single call, so the whole batch shares one outcome.
     * Every contact in the batch gets a result entry with code 0 or 2, and on failure every id is
     * added to failedContactIds. The data id is taken from the directory name, which equals the
     * record's data id.
     */
    private void saveContacts(List<ContactsContact> saveContacts, List<File> saveDataDirs, JSONArray result, List<String> failedContactIds) {
        boolean saved = ContactsProcessor.saveContacts(saveContacts, true, getArchivedInfo());
        int code = saved ? 0 : 2;
        saveDataDirs.forEach(dir -> {
            String dataId = dir.getName();
            if (!saved) {
                failedContactIds.add(dataId);
            }
            result.put(getResultJson(dataId, "2", code, dir));
        });
    }

    /**
     * Looks up a single contact through the list query and returns the first hit, or null when
     * there is none.
     */
    private ContactsContact getContact(String contactId) {
        List<String> ids = new ArrayList<>();
        ids.add(contactId);
        List<ContactsContact> getContacts = ContactsProcessor.getContactsById(ids);
        return (getContacts != null && !getContacts.isEmpty()) ? getContacts.get(0) : null;
    }

    /**
     * Applies downloaded contacts (type "2"). Existing contacts are updated at once, and contacts
     * whose type changed have their info snippet moved first. New contacts are collected and saved
     * in batches of 20. Failed ids go into failedContactIds so handleGroupRelation can tell a
     * failed contact from a missing one.
     */
    private void handleContact(List<File> syncsCopy,
                               List<BaseRecord> recordsCopy,
                               JSONArray result,
                               List<String> failedContactIds,
                               Map<String, SyncFailedType> infoSyncFailedTypes) {
        // The enabled types are loaded on the first contact that needs them and then reused for
        // the whole loop.
        List<ContactsType> types = null;
        List<ContactsContact> saveContacts = new ArrayList<>();
        List<File> saveDataDirs = new ArrayList<>();
        Iterator<BaseRecord> it = recordsCopy.iterator();
        while (it.hasNext()) {
            if (syncService.isSyncAbort(MODULE_ID)) {
                return;
            }
            BaseRecord record = it.next();
            String dataId = record.getDataId();
            String dataType = record.getDataType();
            if (!dataType.equals("2")) {
                continue;
            }
            int code = 0;
            File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);
            try {
                switch (record.getRecordType()) {
                    case 1:
                    case 2: {
                        Iterator<File> it1 = syncsCopy.iterator();
                        while (it1.hasNext()) {
                            File file = it1.next();
                            if (file.getName().equals(dataId)) {
                                ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
                                it1.remove();
                                break;
                            }
                        }
                        JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                        boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsContact.class, obj);
                        if (!checkSyncVersion) {
                            code = 3;
                            break;
                        }
                        // The local copy is read before parsing, because its info id and creation
                        // time must survive the update.
                        ContactsContact oldContact = getContact(dataId);
                        ContactsContact contact = ContactsDataTransUtil.getSyncEntity(ContactsContact.class, obj);
                        String nodeId = contact.getType();
                        if (types == null) {
                            types = ContactsProcessor.getTypes(true);
                        }
                        if (!checkContactType(types, nodeId)) {
                            code = 1;
                            break;
                        }
                        SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
                        if (infoFailedType != null) {
                            code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            break;
                        }
                        if (oldContact != null) {
                            contact.setInfoId(oldContact.getInfoId());
                            contact.setCreateTime(oldContact.getCreateTime());
                            // Same type: a plain update. Changed type: the info snippet is moved
                            // to the new type's node, and the contact is updated together with it.
                            if (contact.getType().equals(oldContact.getType())) {
                                if (!ContactsProcessor.updateOne(contact, true)) {
                                    code = 2;
                                }
                            } else {
                                InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
                                if (!ContactsProcessor.updateContactType(contact, infoSnippet, true)) {
                                    code = 2;
                                }
                            }
                        } else {
                            // New contacts are not written one by one but queued with their unzip
                            // directory, so saveContacts can name them in its result entries.
                            contact.setInfoId(null);
                            saveContacts.add(contact);
                            saveDataDirs.add(dataDir);
                            // For example, the 20th queued contact triggers a save of all 20 and
                            // empties the queue; any remainder is flushed after the loop.
                            if (saveContacts.size() == 20) {
                                saveContacts(saveContacts, saveDataDirs, result, failedContactIds);
                                saveContacts.clear();
                                saveDataDirs.clear();
                            }
                            // Skips the result handling below, because saveContacts writes the
                            // result entry for a queued contact whether it succeeds or fails.
                            continue;
                        }
                    } break;
                    case 3: {
                        ContactsContact oldContact = getContact(dataId);
                        SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
                        // Same rule as for vcards: a delete is refused when the contact still
                        // exists and its id is flagged as failed.
                        if (oldContact != null && infoFailedType != null) {
                            code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            break;
                        }
                        if (oldContact != null && !ContactsProcessor.delById2(dataId, ContactsContact.class, false, true)) {
                            code = 2;
                        }
                    } break;
                    default:
                        code = 2;
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
                code = 2;
            }
            // Only failures are recorded here. Successful updates and deletes produce no result
            // entry, and new contacts are reported by saveContacts.
            if (dataId != null && code != 0) {
                failedContactIds.add(dataId);
                result.put(getResultJson(dataId, dataType, code, dataDir));
            }
            it.remove();
        }
        // Flushes the final partial batch, e.g. 47 new contacts give batches of 20, 20 and then 7
        // here.
        if (!saveContacts.isEmpty()) {
            saveContacts(saveContacts, saveDataDirs, result, failedContactIds);
            saveContacts.clear();
            saveDataDirs.clear();
        }
    }

    /**
     * Applies downloaded use ("6") and share ("7") records. Records that already exist locally are
     * skipped, and deletes are accepted without any local change. Each new record is attached to
     * the info id of the contact or vcard named in its cardid field, and on success the change is
     * reported to the sync service.
     */
    private void handleUseRecord(List<File> syncsCopy, List<BaseRecord> recordsCopy, JSONArray result, List<String> failedContactIds) {
        Iterator<BaseRecord> it = recordsCopy.iterator();
        while (it.hasNext()) {
            if (syncService.isSyncAbort(MODULE_ID)) {
                return;
            }
            BaseRecord record = it.next();
            String dataId = record.getDataId();
            String dataType = record.getDataType();
            if (!dataType.equals("6")
                    && !dataType.equals("7")) {
                continue;
            }
            int code = 0;
            File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);
            try {
                JSONObject requestdata = new JSONObject();
                requestdata.put("condition", "dataid ='" + escapeSqlValue(dataId) + "'");
                // The lookup happens before the switch, so the existence check runs for every
                // record type, including deletes.
                JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata, true);
                boolean exist = recordArray.length() > 0;
                switch (record.getRecordType()) {
                    case 1:
                    case 2: {
                        // Already present: continue skips both the result entry and it.remove, so
                        // the record stays in the copy but has no outcome.
                        if (exist) {
                            continue;
                        }
                        Iterator<File> it1 = syncsCopy.iterator();
                        while (it1.hasNext()) {
                            File file = it1.next();
                            if (file.getName().equals(dataId)) {
                                ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
                                it1.remove();
                                break;
                            }
                        }
                        JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                        boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(UseRecordView.class, obj);
                        if (!checkSyncVersion) {
                            code = 3;
                            break;
                        }
                        // cardid is the owner id that getBusinessDatas added on the sending side.
                        String cardid = obj.optJSONObject("data").optString("cardid");
                        ContactsContact selectiveContact = new ContactsContact();
                        selectiveContact.setId(cardid);
                        String infoId = null;
                        // The card id is resolved as a contact first, then as a vcard; with
                        // neither, infoId stays null and the record gets code 2.
                        ContactsContact getContact = getContact(cardid);
                        if (getContact != null) {
                            infoId = getContact.getInfoId();
                        } else {
                            ContactsVcard getVcard = ContactsProcessor.getVcardById(cardid);
                            if (getVcard != null) {
                                infoId = getVcard.getInfoId();
                            }
                        }
                        if (infoId != null) {
                            if (dataType.equals("6")) {
                                if (!addUseRecord(infoId, obj.optJSONObject("data"))) {
                                    code = 2;
                                }
                            } else {
                                if (!addShareRecord(infoId, obj.optJSONObject("data"))) {
                                    code = 2;
                                }
                            }
                            if (code == 0) {
                                // Reports the stored record back to the sync service with change
                                // type 1 and the extra argument 1.
                                syncService.recordUpdate(MODULE_ID, 1, dataId, dataType, 1);
                            }
                        } else {
                            code = 2;
                        }
                    } break;
                    case 3:
                        // Deletes of use and share records are accepted with code 0 and change
                        // nothing locally.
                        break;
                    default:
                        code = 2;
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
                code = 2;
            }
            if (dataId != null) {
                result.put(getResultJson(dataId, dataType, code, dataDir));
            }
            it.remove();
        }
    }

    /**
     * Builds a used-type record from the downloaded fields and stores it through the explorer
     * service. If no info snippet exists for infoId, nothing is added and the method returns true.
     * Any exception returns false.
     */
    private boolean addUseRecord(String infoId, JSONObject obj) {
        boolean ret = true;
        try {
            if (getISById(infoId) == null) {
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
            record.setProcessmark(true);
            record.setSharechannel(obj.optString("sharechannel"));
            // A missing syscall field is passed to getType as an empty string.
            record.setSyscall(SysCallType.getType(obj.optString("syscall", "")));
            record.setType(UserecordType.USED);
            record.setUseFormat(obj.optInt("useformat"));
            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", infoId);
            requestdata.put("userecord", record);
            // The service result is cast to Boolean and returned as the success flag.
            ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata, true);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            ret = false;
        }
        return ret;
    }

    /**
     * Same pattern for share records, except that a missing info snippet returns false, which the
     * caller turns into code 2.
     */
    private boolean addShareRecord(String infoId, JSONObject obj) {
        try {
            if (getISById(infoId) == null) {
                return false;
            }
            ShareRecord record = new ShareRecord();
            record.setDataid(obj.optString("dataid"));
            record.setPersonname(obj.optString("personname"));
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            record.setSharechannel(obj.optString("sharechannel"));
            record.setShareFormat(obj.optInt("shareformat"));
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDestorganization(obj.optString("destorganization"));
            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", infoId);
            requestdata.put("sharerecord", record);
            return (Boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata, true);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return false;
        }
    }

    /**
     * Looks up an info snippet by id with an escaped condition and returns the first match, or
     * null.
     */
    public InfoSnippet getISById(String srcId) {
        String condition = String.format("infoid='%s'", escapeSqlValue(srcId));
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
        if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
            return lookInfosnippets.get(0);
        }
        return null;
    }

    /**
     * True if any group in the list has this id.
     */
    private boolean existGroup(List<ContactsGroup> groups, String groupId) {
        return groups.stream().anyMatch(contactsGroup -> contactsGroup.getId().equals(groupId));
    }

    /**
     * Applies downloaded groups (type "4"). Insert or update is chosen by whether the group exists
     * locally, and a delete only acts on an existing group. Failed ids go into failedGroupIds for
     * the relation handler.
     */
    private void handleGroup(List<File> syncsCopy,
                             List<BaseRecord> recordsCopy,
                             JSONArray result,
                             List<String> failedGroupIds) {
        // The group list is loaded once per call and not refreshed, so groups saved earlier in the
        // same loop do not show up in it.
        List<ContactsGroup> groups = null;
        Iterator<BaseRecord> it = recordsCopy.iterator();
        while (it.hasNext()) {
            if (syncService.isSyncAbort(MODULE_ID)) {
                return;
            }
            BaseRecord record = it.next();
            String dataId = record.getDataId();
            String dataType = record.getDataType();
            if (!dataType.equals("4")) {
                continue;
            }
            int code = 0;
            File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);
            try {
                if (groups == null) {
                    groups = ContactsProcessor.getAllGroups();
                }
                // Existence decides both paths: update or save for record types 1 and 2, and
                // whether a delete is attempted for type 3.
                boolean exist = existGroup(groups, dataId);
                switch (record.getRecordType()) {
                    case 1:
                    case 2: {
                        Iterator<File> it1 = syncsCopy.iterator();
                        while (it1.hasNext()) {
                            File file = it1.next();
                            if (file.getName().equals(dataId)) {
                                ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
                                it1.remove();
                                break;
                            }
                        }
                        JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                        boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsGroup.class, obj);
                        if (!checkSyncVersion) {
                            code = 3;
                            break;
                        }
                        ContactsGroup group = ContactsDataTransUtil.getSyncEntity(ContactsGroup.class, obj);
                        if (exist) {
                            if (!ContactsProcessor.updateOne(group, true)) {
                                code = 2;
                            }
                        } else if (StringUtils.isEmpty(ContactsProcessor.saveOne(group, true, getArchivedInfo()))) {
                            code = 2;
                        }
                    } break;
                    case 3: {
                        // Deleting an absent group counts as success.
                        if (exist && !ContactsProcessor.delById2(dataId, ContactsGroup.class, false, true)) {
                            code = 2;
                        }
                    } break;
                    default:
                        code = 2;
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
                code = 2;
            }
            // Every group record gets a result entry; failures are also listed so relations
            // pointing at them can be marked as failed.
            if (dataId != null) {
                if (code != 0) {
                    failedGroupIds.add(dataId);
                }
                result.put(getResultJson(dataId, dataType, code, dataDir));
            }
            it.remove();
        }
    }

    /**
     * Applies downloaded group relations (type "5"). Groups and contacts are read once, after the
     * earlier handlers have saved theirs, and new relations are saved in one batch at the end. A
     * relation that matches an existing group/contact pair is settled by update time: the newer
     * one stays and the other is reported as a type-3 change.
     */
    private void handleGroupRelation(List<File> syncsCopy,
                                     List<BaseRecord> recordsCopy,
                                     JSONArray result,
                                     List<String> failedContactIds,
                                     List<String> failedGroupIds) {
        // All contact batches were already flushed in handleContact, so this snapshot includes the
        // contacts saved in this pass.
        List<ContactsGroup> groups = ContactsProcessor.getAllGroups();
        List<String> allContactIds = new ArrayList<>();
        List<ContactsGroupRelation> saveRelations = new ArrayList<>();
        ContactsProcessor.getAllContacts().forEach(contact -> allContactIds.add(contact.getId()));
        Iterator<BaseRecord> it = recordsCopy.iterator();
        while (it.hasNext()) {
            if (syncService.isSyncAbort(MODULE_ID)) {
                return;
            }
            BaseRecord record = it.next();
            String dataId = record.getDataId();
            String dataType = record.getDataType();
            if (!dataType.equals("5")) {
                continue;
            }
            int code = 0;
            File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);
            try {
                switch (record.getRecordType()) {
                    case 1:
                    case 2: {
                        Iterator<File> it1 = syncsCopy.iterator();
                        while (it1.hasNext()) {
                            File file = it1.next();
                            if (file.getName().equals(dataId)) {
                                ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
                                it1.remove();
                                break;
                            }
                        }
                        JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
                        boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsGroupRelation.class, obj);
                        if (!checkSyncVersion) {
                            code = 3;
                            break;
                        }
                        ContactsGroupRelation relation = ContactsDataTransUtil.getSyncEntity(ContactsGroupRelation.class, obj);
                        ContactsGroupRelation selective = new ContactsGroupRelation();
                        selective.setGroupId(relation.getGroupId());
                        selective.setContactId(relation.getContactId());
                        List<ContactsGroupRelation> getRelations = ContactsProcessor.getGroupRelationBySelective(selective);
                        if (getRelations == null || getRelations.isEmpty()) {
                            // Both ends exist: the relation is queued. If one end is absent and it
                            // did not fail to sync, the relation is dropped with code 0. If an end
                            // is missing because it failed in this pass, e.g. its group id is in
                            // failedGroupIds, the relation gets code 2.
                            if ((existGroup(groups, relation.getGroupId()) && allContactIds.contains(relation.getContactId()))) {
                                saveRelations.add(relation);
                            } else if ((!existGroup(groups, relation.getGroupId()) && !failedGroupIds.contains(relation.getGroupId()))
                                    || (!allContactIds.contains(relation.getContactId()) && !failedContactIds.contains(relation.getContactId()))) {
                                // group or contact is missing without having failed to sync: nothing to save
                            } else {
                                code = 2;
                            }
                        } else {
                            ContactsGroupRelation oldRelation = getRelations.get(0);
                            // The newer relation wins. A newer incoming relation replaces the
                            // local one, whose removal is reported; otherwise the incoming id
                            // itself is reported as a type-3 change.
                            if (oldRelation.getUpdateTime().before(relation.getUpdateTime())) {
                                ContactsProcessor.delById2(oldRelation.getId(), ContactsGroupRelation.class, true, true);
                                syncService.recordUpdate(MODULE_ID, 3, oldRelation.getId(), "5");
                                saveRelations.add(relation);
                            } else {
                                syncService.recordUpdate(MODULE_ID, 3, relation.getId(), "5");
                            }
                        }
                    } break;
                    case 3:
                        // Relation deletes are accepted with code 0 and change nothing locally.
                        break;
                    default:
                        code = 2;
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
                code = 2;
            }
            if (dataId != null) {
                result.put(getResultJson(dataId, dataType, code, dataDir));
            }
            it.remove();
        }
        if (!saveRelations.isEmpty()) {
            // One save call decides the code for every queued relation. Each one then gets a
            // second result entry, keyed by its relation id and with no directory to archive.
            boolean saved = ContactsProcessor.saveGroupRelations(saveRelations, true);
            int code = saved ? 0 : 2;
            saveRelations.forEach(groupRelation -> result.put(getResultJson(groupRelation.getId(), "5", code, null)));
        }
    }

    @Override
    public void completeSync(JSONArray jsona) {
        // On abort nothing is archived and the counts are left unchanged.
        if (syncService.isSyncAbort(MODULE_ID)) {
            failedInRecord = null;
            return;
        }
        try {
            // FAILEDIN is emptied first, so it only ever holds the failures of the latest run.
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.FAILEDIN);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        int failedInCount = 0;
        if (failedInRecord != null && failedInRecord.length() > 0) {
            for (int i=0; i<failedInRecord.length(); i++) {
                JSONObject ret = failedInRecord.optJSONObject(i);
                if (ret.isNull("code") || ret.optInt("code") == 0) {
                    continue;
                }
                // The directory was stored as a File object by getResultJson. Its unzipped content
                // is copied under FAILEDIN with the same name when it still exists.
                File dataDir = (File) ret.opt("dataDir");
                if (dataDir != null && dataDir.exists()) {
                    try {
                        String filePath = DataSyncUtil.SyncDirType.FAILEDIN + dataDir.getName();
                        FileUtils.copyDirectory(dataDir, new File(filePath));
                    } catch (IOException ex) {
                        log.error(OriLog.logStack(ex));
                    }
                }
                String dataType = ret.optString("datatype");
                // An entry without a readable code is treated as 2. Code 4 (info node deleted) and
                // types other than "2", "3" and "4" are not counted.
                int code = ret.optInt("code", 2);
                if (code != 4 && (dataType.equals("3")
                        || dataType.equals("2")
                        || dataType.equals("4"))) {
                    failedInCount++;
                }
            }
            // The full list of failed entries is written as UTF-8 JSON next to the copied
            // directories.
            String failedInPath = DataSyncUtil.SyncDirType.FAILEDIN + "failedIn.record";
            try {
                FileUtils.write(new File(failedInPath), failedInRecord.toString(), "UTF-8");
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        failedInRecord = null;
        dataSyncer.setFailedInCount(failedInCount);
        try {
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.FAILEDOUT);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        int failedOutCount = 0;
        // The outbound results are counted the same way, except that every non-zero code counts,
        // code 4 included; the whole array is written to FAILEDOUT.
        if (jsona != null && jsona.length() > 0) {
            for (int i=0; i<jsona.length(); i++) {
                try {
                    JSONObject ret = jsona.getJSONObject(i);
                    String dataType = ret.optString("datatype");
                    int code = ret.optInt("code");
                    if (code != 0 && (dataType.equals("3")
                            || dataType.equals("2")
                            || dataType.equals("4"))) {
                        failedOutCount++;
                    }
                } catch (JSONException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            String failedOutPath = DataSyncUtil.SyncDirType.FAILEDOUT + "failedOut.record";
            try {
                FileUtils.write(new File(failedOutPath), jsona.toString(), "UTF-8");
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        dataSyncer.setFailedOutCount(failedOutCount);
        // The sum of both counts decides between showing the failure message and clearing it; e.g.
        // 2 inbound plus 1 outbound sends a message for 3.
        int failedCount = dataSyncer.getFailedInCount() + dataSyncer.getFailedOutCount();
        if (failedCount > 0) {
            dataSyncer.sendSyncInfoFailedMsg(failedCount);
        } else {
            dataSyncer.clearSyncInfoMsg();
        }
        try {
            // The unzip and upload working directories are emptied after the archive copies have
            // been made.
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.HANDLEBSG);
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.GETBSD);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    @Override
    public String getMessageTitle() {
        return UIAdapterUtil.getInstance().getLocalString("Contacts_Sync_MsgCenter_Title");
    }

    @Override
    public String getMessageId(int msgType) {
        switch (msgType) {
            case 1: return "5da68174505c6840f64d1651";
            case 2: return "5da68174505c6840f64d1652";
        }
        return null;
    }

    /**
     * Splits large record lists into pages of at most PAGE_SIZE, keyed 0, 1, 2 and so on, filled
     * bucket by bucket in a fixed order. For example, 700 records of type "2", 300 of type "4" and
     * 200 others give page 0 with 500 of the first bucket, page 1 with the remaining 200 plus all
     * 300 of the second bucket, and page 2 with the last 200.
     */
    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
        HashMap<Integer, List<BaseRecord>> ret = new HashMap<>();
        if (records.size() > PAGE_SIZE) {
            // Three buckets: type "2", type "4", and everything else; an empty bucket stays null
            // and is skipped.
            List<BaseRecord>[] groupByType = new List[3];
            for (int i=0; i<records.size(); i++) {
                BaseRecord record = records.get(i);
                if (record.getDataType().equals("2")
                        || record.getDataType().equals("2")) {
                    if (groupByType[0] == null) {
                        groupByType[0] = new ArrayList<>();
                    }
                    groupByType[0].add(record);
                } else if (record.getDataType().equals("4")) {
                    if (groupByType[1] == null) {
                        groupByType[1] = new ArrayList<>();
                    }
                    groupByType[1].add(record);
                } else {
                    if (groupByType[2] == null) {
                        groupByType[2] = new ArrayList<>();
                    }
                    groupByType[2].add(record);
                }
            }
            List<BaseRecord> pageList = new ArrayList<>();
            int pageIndex = 0;
            for (List<BaseRecord> list : groupByType) {
                if (list == null) {
                    continue;
                }
                int cutFrom = 0, cutTo;
                while (cutFrom < list.size()) {
                    // Takes only as many records as the current page still has room for, capped at
                    // what is left in the bucket. For example, a page holding 200 records with a
                    // bucket of 300 gives cutTo = 0 + 500 - 200 = 300.
                    cutTo = cutFrom + PAGE_SIZE - pageList.size();
                    if (cutTo > list.size()) {
                        cutTo = list.size();
                    }
                    pageList.addAll(list.subList(cutFrom, cutTo));
                    cutFrom = cutTo;
                    // A full page is stored and a new one started; a partly filled page carries
                    // over into the next bucket.
                    if (pageList.size() == PAGE_SIZE) {
                        ret.put(pageIndex, pageList);
                        pageList = new ArrayList<>();
                        ++pageIndex;
                    }
                }
            }
            if (!pageList.isEmpty()) {
                ret.put(pageIndex, pageList);
            }
        } else {
            // At or below PAGE_SIZE, the input list itself becomes page 0.
            ret.put(0, records);
        }
        return ret;
    }

    @Override
    public SyncTaskGroup createSyncTaskGroup() {
        SyncTaskGroup taskGroup = new SyncTaskGroup();
        taskGroup.setSyncType(1);
        taskGroup.setModuleId(MODULE_ID);
        SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask(MODULE_ID, 1);
        pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
        AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
        appDownloadSyncTask.setModuleId(MODULE_ID);
        SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask(MODULE_ID, 2);
        pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
        AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
        appUploadSyncTask.setModuleId(MODULE_ID);
        // The keys 1 to 4 fix the step order, with both downloads placed before both uploads.
        taskGroup.addSyncTask(1, pipsDownloadSyncTask);
        taskGroup.addSyncTask(2, appDownloadSyncTask);
        taskGroup.addSyncTask(3, pipsUploadSyncTask);
        taskGroup.addSyncTask(4, appUploadSyncTask);
        return taskGroup;
    }

    @Override
    public void startSync() {
        try {
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.GETBSD);
            DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.HANDLEBSG);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
}
