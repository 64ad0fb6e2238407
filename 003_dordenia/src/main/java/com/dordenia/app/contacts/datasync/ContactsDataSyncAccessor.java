/*
 * Moves the contacts module's data to and from a cloud sync framework. On upload, each contact,
 * vcard, group, group relation and use or share record is turned into a file named after its data
 * id. On download, handleBusinessDatas runs five handlers on a shared copy of the record list:
 * vcards, then contacts, then use and share records, then groups, then group relations. Each
 * handler takes out the data types it owns and adds result objects with a status code to one
 * JSONArray. Contact and group ids that failed are passed on to the relation handler. The failures
 * are kept in failedInRecord until completeSync writes them, and the outgoing failures, to disk,
 * sets the failure counts and empties the work directories, which startSync also empties.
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
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.user.service.CloudUserManageService;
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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * One instance keeps failedInRecord between handleBusinessDatas and completeSync. The failed-in
 * record is only written when these two calls run in that order on the same instance.
 */
public class ContactsDataSyncAccessor implements ICloudDataSyncModuleAccessor {
private static Logger log = OriLog.getLogger(ContactsDataSyncAccessor.class);

/**
 * Keeps the failed-in and failed-out counts and sends or clears the sync failure messages.
 */
private ContactsDataSyncer dataSyncer = ContactsDataSyncer.getInstance();
/**
 * Result objects with a non-null, non-zero code from the last handleBusinessDatas run. It is set
 * to null after an abort and after completeSync has written it.
 */
private JSONArray failedInRecord;
private CloudDataSyncService syncService = CloudDataSyncService.getInstance();

/**
 * Upper size of a page in pageRecords. A list of this size or smaller is returned whole as page 0.
 */
private static final int PAGE_SIZE = 500;

@Override
public List<File> getBusinessDatas(List<BaseRecord> records) {
  // Resets the outgoing failure count before any files are built; completeSync sets it again from
  // the framework's results.
  dataSyncer.setFailedOutCount(0);

  List<File> files = new ArrayList<File>();

  long start = System.currentTimeMillis();
  for (int i = 0; i < records.size(); i++) {

    try {
      // On abort, returns the files built so far, so the caller may get a partial list.
      if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return files; }

      BaseRecord record = records.get(i);
      String dataId = record.getDataId();
      String dataType = record.getDataType();

      // This exception is caught at the bottom of the loop, logged, and the record is skipped; a
      // bad record never stops the loop.
      if (StringUtils.isEmpty(dataId) || StringUtils.isEmpty(dataType)) { throw new Exception(
          "error UpdateRecord"); }

      // The file is the GETBSD directory prefix followed by the data id, so its name equals the
      // data id. The download handlers rely on this when they match files with
      // getName().equals(dataId).
      String filePath = DataSyncUtil.SyncDirType.GETBSD + dataId;

      JSONObject syncJson = null;

      // A "2" record maps to a contact. In every branch, a record whose local entity is gone is
      // skipped by continue, with no file and no log line.
      if (dataType.equals("2")) {
        ContactsContact getContact = ContactsProcessor.getContactById(dataId);
        if (getContact == null) {
          continue;
        }
        syncJson = ContactsDataTransUtil.getSyncJson(getContact);

      } else if (dataType.equals("3")) {
        ContactsVcard getVcard = ContactsProcessor.getVcardById(dataId);
        if (getVcard == null) {
          continue;
        }
        syncJson = ContactsDataTransUtil.getSyncJson(getVcard);

      } else if (dataType.equals("6")
          || dataType.equals("7")) {

        // Use and share records are looked up by data id, with the id escaped for SQL; only the
        // first match is used.
        JSONObject requestdata = new JSONObject();
        requestdata.put("condition", "dataid ='" + StringEscapeUtils.escapeSql(dataId) + "'");
        JSONArray recordArray = (JSONArray) Service.execute(
            "OriExplorerService.lookUserecords", requestdata, true);
        if (recordArray.length() < 1) {
          continue;
        }

        UseRecordView recordView = (UseRecordView) recordArray.opt(0);
        if(recordView == null) {
          continue;
        }
        // Finds whether the record's info belongs to a contact or to a vcard. The owner's id is
        // written into data.cardid, which handleUseRecord reads back to find the owner on the
        // other side.
        ContactsContact getContact = ContactsProcessor.getContactByInfod(recordView.getInfoid());

        if (getContact != null) { // CONTACT
          syncJson = ContactsDataTransUtil.getSyncJson(recordView);
          if(syncJson==null) continue;
          syncJson.optJSONObject("data").put("cardid", getContact.getId());
        } else { // VCARD
          ContactsVcard getVcard = ContactsProcessor.getVcardByInfod(recordView.getInfoid());
          if (getVcard == null) {
            continue;
          }
          syncJson = ContactsDataTransUtil.getSyncJson(recordView);
          syncJson.optJSONObject("data").put("cardid", getVcard.getId());
        }

      } else if (dataType.equals("4")) {
        ContactsGroup getGroup = ContactsProcessor.getGroupById(dataId);
        if (getGroup == null) {
          continue;
        }
        syncJson = ContactsDataTransUtil.getSyncJson(getGroup);

      } else if (dataType.equals("5")) {
        // The relation is found by its own id through a selective query; only the first match is
        // packed.
        ContactsGroupRelation selective = new ContactsGroupRelation();
        selective.setId(dataId);
        List<ContactsGroupRelation> getRelations = ContactsProcessor
            .getGroupRelationBySelective(selective);
        if (getRelations == null || getRelations.isEmpty()) {
          continue;
        }
        syncJson = ContactsDataTransUtil.getSyncJson(getRelations.get(0));
      }

      // syncJson stays null for a data type that no branch handles, or when a converter returns
      // null. The record is then logged and skipped.
      if (syncJson == null) { throw new Exception("databody is null!"); }

      // Writes the JSON to filePath. The checks below keep out a file that is missing, a directory
      // or empty.
      DataSyncUtil.makeSyncFile(syncJson, filePath);

      File dataZip = new File(filePath);
      if (!dataZip.exists() || dataZip.isDirectory() || dataZip.length() <= 0) {
        throw new Exception("make json file failed!");
      }

      files.add(dataZip);

    } catch (Exception e) {
      log.error(OriLog.logStack(e));
      continue;
    }
  }
  // Logs the number of files and the time taken in milliseconds.
  log.info("get " + files.size() + "sync files end, use: " + (System.currentTimeMillis() - start));

  return files;
}

@Override
public List<String> handleBusinessDatas(List<File> downloadedFiles, List<BaseRecord> baseRecords) {
  // Gets one object per handled record (dataid, datatype, code, dataDir). Relation batch saves may
  // add more objects.
  JSONArray result = new JSONArray();
  List<String> failedContactIds = new ArrayList<String>();
  List<String> failedGroupIds = new ArrayList<String>();

  // Copies are made so the handlers can remove entries without changing the caller's lists. The
  // order of handlers matters: use records look up contacts and vcards, and relations check groups
  // and contacts, that the earlier handlers have just saved.
  List<File> files = new ArrayList<File>(downloadedFiles);
  List<BaseRecord> recordList = new ArrayList<BaseRecord>(baseRecords);
  // Maps a data id to a failure type from the editor processor. The vcard and contact handlers
  // check it and report code 4 or 2 instead of applying the record.
  Map<String, SyncFailedType> infoSyncFailedTypes = OISEditorProcessor.getInfoSyncFailedTypes();

  // 0、Vcad数据处理
  handleVcad(files, recordList, result, infoSyncFailedTypes);
  // 1、Contact数据处理
  handleContact(files, recordList, result, failedContactIds, infoSyncFailedTypes);
  // 2、UseRecord,Sharerecord数据处理
  handleUseRecord(files, recordList, result, failedContactIds);
  // 3、Group数据处理
  handleGroup(files, recordList, result, failedGroupIds);
  // 4、GroupRelation数据处理
  handleGroupRelation(files, recordList, result, failedContactIds, failedGroupIds);

  // Only objects whose code is present and non-zero count as failures. The whole object goes to
  // failedInRecord for completeSync; only the id is returned to the framework.
  List<String> failedDataIds = new ArrayList<String>();
  failedInRecord = new JSONArray();
  for (int i = 0; i < result.length(); i++) {

    JSONObject ret = result.optJSONObject(i);
    if (!ret.isNull("code") && ret.optInt("code") != 0) {

      failedInRecord.put(ret);
      failedDataIds.add(ret.optString("dataid"));
    }
  }

  // After an abort nothing is kept for completeSync, which also returns early on abort.
  if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
    failedInRecord = null;
  }

  return failedDataIds;
}

/**
 * dataDir is stored as a File object, not a path string; completeSync reads it back with opt and a
 * cast. If a put throws, the error is logged and the partly filled object is still returned.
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
 * @description 获取当前的默认分身
 * @return
 */
private ContactsVcard getCurDefaultVcard() {
  // Returns the first vcard with the default flag set, or null when none has it.
  List<ContactsVcard> vcards = ContactsProcessor.getAllVcards();
  for (ContactsVcard contactsVcard : vcards) {
    if (contactsVcard.getDefaultflag()) { return contactsVcard; }
  }
  return null;
}

/**
 * Any exception is swallowed, so the object may hold only the fields put before the failure. It is
 * passed to every saveOne and saveContacts call.
 */
private JSONObject getArchivedInfo() {
  JSONObject archivedInfo = new JSONObject();
  try {
    archivedInfo.put("channelType", ChannelType.CYDOWCLOUD);
    archivedInfo.put("channelAccount", CloudUserManageService.getInstance().getCurrentUser().getUserId());
  } catch (Exception e) {

  }

  return archivedInfo;
}

/**
 * Applies downloaded vcard records. Record types 1 and 2 unpack and save or update; type 3
 * deletes; any other type gets code 2. The pass keeps one local default. When an incoming default
 * clashes with the local one, the one with the later update time keeps the flag; a local default
 * that loses its flag is saved and reported as updated after the loop. A result is added for every
 * vcard, including successes.
 */
private void handleVcad(List<File> files, List<BaseRecord> recordList, JSONArray result,
    Map<String, SyncFailedType> infoSyncFailedTypes) {

  ContactsVcard defaultVcard = getCurDefaultVcard();
  // Id of a local vcard whose default flag this pass has cleared. It is dropped again if that same
  // vcard is later updated or deleted in this pass, so it is reported once at most.
  String willUpOldDefaultId = null;

  for (Iterator<BaseRecord> it = recordList.iterator(); it.hasNext();) {
    if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return; }

    BaseRecord record = it.next();
    String dataId = record.getDataId();
    String dataType = record.getDataType();

    // Records of other data types stay in the list for the handlers that follow.
    if (dataType.equals("3")) {

      int code = 0;
      // The zip is unpacked into this directory. The result keeps it so completeSync can copy it
      // to the failed-in directory when the record failed.
      File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);

      try {

        if (record.getRecordType() == 1
            || record.getRecordType() == 2) {

          // Finds the downloaded file whose name is the data id, unpacks it, and takes it out of
          // the working list so later searches are shorter.
          for (Iterator<File> fileIt = files.iterator(); fileIt.hasNext();) {

            File file = fileIt.next();
            if (file.getName().equals(dataId)) {
              ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
              fileIt.remove();
              break;
            }
          }
          JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
          boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsVcard.class,
              obj);
          // Code 3 means the sync version check on the downloaded JSON failed; nothing is saved.
          if (!checkSyncVersion) {
            code = 3;
          } else {

            ContactsVcard vcard = ContactsDataTransUtil.getSyncEntity(ContactsVcard.class, obj);

            // A failure type reported for this id comes before saving: code 4 for
            // INFONODEISDELETED, code 2 for any other type, and the vcard is not applied.
            SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
            if (infoFailedType != null) {

              if (infoFailedType.equals(SyncFailedType.INFONODEISDELETED)) {
                code = 4;
              } else {
                code = 2;
              }

            } else { // 新增或者修改

              // There is a clash only when both vcards are marked default and their ids differ.
              if (vcard.getDefaultflag() && defaultVcard != null && !defaultVcard.getId().equals( vcard.getId())) {
                // Example: if the local default was updated later than the incoming one, the
                // incoming vcard loses its flag. If the incoming one is later or equal, or has no
                // update time, the local default is cleared and saved, and its id is remembered.
                if (vcard.getUpdateTime() != null && defaultVcard.getUpdateTime().after( vcard.getUpdateTime())) {
                  vcard.setDefaultflag(false);
                } else {
                  defaultVcard.setDefaultflag(false);
                  ContactsProcessor.updateOne(defaultVcard, true);
                  willUpOldDefaultId = defaultVcard.getId();
                }
              }

              // An existing vcard keeps its local infoId and createTime. A new one has its infoId
              // set to null before saveOne, and an empty id returned by saveOne counts as failure.
              ContactsVcard oldVcard = ContactsProcessor.getVcardById(dataId);
              if (oldVcard != null) { // 本地数据库中已存在

                vcard.setInfoId(oldVcard.getInfoId());
                vcard.setCreateTime(oldVcard.getCreateTime());

                if (!ContactsProcessor.updateOne(vcard, true)) {
                  code = 2;
                } else {
                  // The vcard just updated is the one cleared earlier, so its own update already
                  // covers the change.
                  if (willUpOldDefaultId != null && willUpOldDefaultId.equals( vcard.getId())) {
                    willUpOldDefaultId = null;
                  }
                }
              } else { // 本地数据库中不存在
                vcard.setInfoId(null);
                if (StringUtils.isEmpty(ContactsProcessor.saveOne(vcard, true, getArchivedInfo()))) {
                  code = 2;
                }
              }
              // A default that was applied becomes the reference for any clash later in the same
              // batch.
              if (code == 0 && vcard.getDefaultflag()) {
                defaultVcard = vcard;
              }
            }
          }

        } else if (record.getRecordType() == 3) {
          // For a delete, a failure type on an existing vcard gives code 4 or 2, and a failed
          // delete gives 2. Otherwise the delete counts as success, even when the vcard does not
          // exist locally.
          ContactsVcard oldVcard = ContactsProcessor.getVcardById(dataId);

          SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
          if (oldVcard != null && infoFailedType != null) {

            if (infoFailedType.equals(SyncFailedType.INFONODEISDELETED)) {
              code = 4;
            } else {
              code = 2;
            }

          } else if (oldVcard != null
              && !ContactsProcessor.delById(dataId, ContactsVcard.class, true, true)) {
            code = 2;
          } else {

            // When the deleted vcard was the default, the default is looked up again for the rest
            // of the batch.
            if (defaultVcard != null && defaultVcard.getId().equals(dataId)) {
              defaultVcard = getCurDefaultVcard();
            }
            if (willUpOldDefaultId != null && willUpOldDefaultId.equals(dataId)) {
              willUpOldDefaultId = null;
            }
          }
        } else {
          // Any record type other than 1, 2 or 3 gets code 2.
          code = 2;
        }
      } catch (Exception e) {
        log.error(OriLog.logStack(e));
        code = 2;
      }
      if (dataId != null) {
        result.put(getResultJson(dataId, dataType, code, dataDir));
      }

      // in success or can't handle, delete the record from the list

      it.remove();
    }
  }

  // Reports the old default whose flag was cleared to the sync service, as a type "3" record.
  if (willUpOldDefaultId != null) {
    syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
        willUpOldDefaultId, "3");
  }

}

/**
 * True only when an enabled type has a node id equal to nodeId.
 */
private boolean checkContactType(List<ContactsType> types, String nodeId) {
  for (ContactsType contactsType : types) {
    if (contactsType.isEnabled() && contactsType.getNodeId().equals(nodeId)) { return true; }
  }
  return false;
}

/**
 * Picks the node that the info snippet is moved to when a contact's type changes. It is the last
 * child that is not user-defined, or the type's node itself when no child qualifies. Example:
 * children A (user-defined), B and C gives C. The returned snippet's id is set to the contact's
 * infoId.
 */
private InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
  Percnode percNode = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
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
 * Saves a batch in one call, so every directory in the batch gets the same code. Each directory's
 * name is its data id; on failure every id goes to failedContactIds so relations to those contacts
 * report code 2.
 */
private void saveContacts(List<ContactsContact> saveContacts, List<File> files, JSONArray result,
    List<String> failedContactIds) {
  boolean saved = ContactsProcessor.saveContacts(saveContacts, true, getArchivedInfo());
  int code = saved ? 0 : 2;
  for (File file : files) {
    String dataId = file.getName();
    if (!saved) {
      failedContactIds.add(dataId);
    }
    result.put(getResultJson(dataId, "2", code, file));
  }
}

/**
 * Looks up one id through the list-based query and returns null when nothing comes back.
 */
private ContactsContact getContact(String contactId) {
  List<String> ids = new ArrayList<String>();
  ids.add(contactId);
  List<ContactsContact> getContacts = ContactsProcessor.getContactsById(ids);
  return getContacts == null || getContacts.isEmpty() ? null : getContacts.get(0);
}

/**
 * Applies downloaded contact records the same way as vcards, with two differences. The contact's
 * type node must be enabled, or the record gets code 1. New contacts are saved in batches of 20
 * through saveContacts, which adds their results. All other records add a result only when their
 * code is non-zero.
 */
private void handleContact(List<File> files,
                           List<BaseRecord> recordList,
                           JSONArray result,
                           List<String> failedContactIds,
                           Map<String, SyncFailedType> infoSyncFailedTypes) {
  // The type list is loaded once, when the first contact needs the check.
  List<ContactsType> types = null;
  List<ContactsContact> saveContacts = new ArrayList<ContactsContact>();
  List<File> saveDataDirs = new ArrayList<File>();
  for (Iterator<BaseRecord> it = recordList.iterator(); it.hasNext();) {
    if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return; }

    BaseRecord record = it.next();
    String dataId = record.getDataId();
    String dataType = record.getDataType();
    if (dataType.equals("2")) {

      int code = 0;
      File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);

      try {

        if (record.getRecordType() == 1
            || record.getRecordType() == 2) {
          for (Iterator<File> fileIt = files.iterator(); fileIt.hasNext();) {
            File file = fileIt.next();
            if (file.getName().equals(dataId)) {
              ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
              fileIt.remove();
              break;
            }
          }
          JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
          boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsContact.class,
              obj);
          if (!checkSyncVersion) {
            code = 3;
          } else {
            ContactsContact oldContact = getContact(dataId);
            ContactsContact contact = ContactsDataTransUtil.getSyncEntity(ContactsContact.class,
                obj);
            String nodeId = contact.getType();
            if (types == null) {
              types = ContactsProcessor.getTypes(true);
            }
            if (!checkContactType(types, nodeId)) {
              code = 1;
            } else {
              SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
              if (infoFailedType != null) {
                if (infoFailedType.equals(SyncFailedType.INFONODEISDELETED)) {
                  code = 4;
                } else {
                  code = 2;
                }
              } else {
                // A new contact is queued and continue skips the result and removal below. Its
                // result comes from saveContacts when the batch is flushed; the record stays in
                // recordList, where later handlers ignore type "2".
                if (oldContact == null) {
                  contact.setInfoId(null);
                  saveContacts.add(contact);
                  saveDataDirs.add(dataDir);
                  // Example: 45 new contacts are saved as 20 and 20 inside the loop, and the last
                  // 5 after it.
                  if (saveContacts.size() == 20) {
                    saveContacts(saveContacts, saveDataDirs, result, failedContactIds);
                    saveContacts.clear();
                    saveDataDirs.clear();
                  }
                  continue;
                } else {
                  contact.setInfoId(oldContact.getInfoId());
                  contact.setCreateTime(oldContact.getCreateTime());
                  // With the same type, only the fields are updated. With a changed type, the info
                  // snippet is first moved to the new type's node and updateContactType stores
                  // both.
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

                }
              }
            }
          }
        } else if (record.getRecordType() == 3) {

          ContactsContact oldContact = getContact(dataId);
          SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
          if (oldContact != null && infoFailedType != null) {
            if (infoFailedType.equals(SyncFailedType.INFONODEISDELETED)) {
              code = 4;
            } else {
              code = 2;
            }
          } else if (oldContact != null
              && !ContactsProcessor.delById(dataId, ContactsContact.class, true, true)) {
            code = 2;
          } else {
            code = 0;
          }
        } else {
          code = 2;
        }
      } catch (Exception e) {
        log.error(OriLog.logStack(e));
        code = 2;
      }
      // Successful updates and deletes add no result object, so only failures show up for contacts
      // handled here.
      if (dataId != null && code != 0) {
        failedContactIds.add(dataId);
        result.put(getResultJson(dataId, dataType, code, dataDir));
      }
      it.remove();
    }
  }

  // Saves the contacts left over from the last batch of fewer than 20.
  if (!saveContacts.isEmpty()) {
    saveContacts(saveContacts, saveDataDirs, result, failedContactIds);
    saveContacts.clear();
    saveDataDirs.clear();
  }
}

/**
 * Applies downloaded use records ("6") and share records ("7") by adding them to the info of the
 * owning contact or vcard, which is found through data.cardid. A record already present locally is
 * skipped with no result and is not removed. Delete records keep code 0 and change nothing
 * locally.
 */
private void handleUseRecord(List<File> files, List<BaseRecord> recordList, JSONArray result,
                             List<String> failedContactIds) {

  for (Iterator<BaseRecord> it = recordList.iterator(); it.hasNext();) {
    if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return; }

    BaseRecord record = it.next();
    String dataId = record.getDataId();
    String dataType = record.getDataType();

    if (dataType.equals("6")
        || dataType.equals("7")) {
      int code = 0;
      File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);

      try {
        JSONObject requestdata = new JSONObject();
        requestdata.put("condition", "dataid ='" + StringEscapeUtils.escapeSql(dataId) + "'");
        JSONArray recordArray = (JSONArray) Service.execute(
            "OriExplorerService.lookUserecords", requestdata, true);
        // The local lookup by data id decides whether the record is already there.
        boolean exist = recordArray.length() > 0;

        if (record.getRecordType() == 1
            || record.getRecordType() == 2) {

          // Leaves the record in the list without a result object, so it is neither a success nor
          // a failure in this run.
          if (exist) {
            continue;
          }

          for (Iterator<File> fileIt = files.iterator(); fileIt.hasNext();) {
            File file = fileIt.next();
            if (file.getName().equals(dataId)) {
              ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
              fileIt.remove();
              break;
            }
          }

          JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);

          boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(UseRecordView.class,
              obj);
          if (!checkSyncVersion) {
            code = 3;
          } else {

            String cardid = null;
            cardid = obj.optJSONObject("data").optString("cardid");
            ContactsContact selectiveContact = new ContactsContact();
            selectiveContact.setId(cardid);

            // The owner's infoId is looked up first among contacts and then among vcards. If
            // neither matches, the record gets code 2.
            String infoId = null;
            ContactsContact getContact = getContact(cardid);
            if (getContact != null) {
              infoId = getContact.getInfoId();
            } else {
              ContactsVcard getVcard = ContactsProcessor.getVcardById(cardid);
              if (getVcard != null) {
                infoId = getVcard.getInfoId();
              }
            }

            if (infoId == null) {
              code = 2;
            } else {

              if (dataType.equals("6")) { // 使用记录
                if (addUseRecord(infoId, obj.optJSONObject("data"))) {

                  code = 0;
                  // A successful add is reported back to the sync service as an update of this
                  // data id and type.
                  syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, dataId, dataType, 1);

                } else {
                  code = 2;
                }
              } else { // 分享记录
                if (addShareRecord(infoId, obj.optJSONObject("data"))) {

                  code = 0;
                  syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, dataId, dataType, 1);

                } else {
                  code = 2;
                }
              }
            }
          }
        } else if (record.getRecordType() == 3) {
          // deleted records need no local handling
        } else {
          // Any record type other than 1, 2 or 3 gets code 2.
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
}

/**
 * Builds a UseRecord from the downloaded fields and adds it through
 * OriExplorerService.addIsLocalRecord. Note that personname fills destpersonname and syscall
 * defaults to "". If no info snippet matches infoId, it returns true without adding anything, so
 * the caller reports success. Any exception, including unboxing a null service result, returns
 * false.
 */
private boolean addUseRecord(String infoId, JSONObject obj) {
  boolean ret = true;
  try {
    InfoSnippet info = getISById(infoId);
    if (info == null) { return ret; }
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
    record.setSyscall(SysCallType.getType(obj.optString("syscall", "")));
    record.setType(UserecordType.USED);
    record.setUseFormat(obj.optInt("useformat"));

    JSONObject requestdata = new JSONObject();
    requestdata.put("infoid", infoId);
    requestdata.put("userecord", record);
    ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord",
        requestdata, true);
  } catch (Exception e) {
    log.error(OriLog.logStack(e));
    ret = false;
  }
  return ret;
}

/**
 * Like addUseRecord, but builds a ShareRecord for OriExplorerService.addIsShareRecord. It returns
 * false when no info snippet matches.
 */
private boolean addShareRecord(String infoId, JSONObject obj) {
  try {
    InfoSnippet info = getISById(infoId);
    if (info == null) { return false; }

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
    return (Boolean) Service.execute("OriExplorerService.addIsShareRecord",
        requestdata, true);

  } catch (Exception e) {
    log.error(OriLog.logStack(e));
    return false;
  }
}

/**
 * @param srcId
 * @return InfoSnippet
 */
public InfoSnippet getISById(String srcId) {
  String condition = String.format("infoid='%s'", StringEscapeUtils.escapeSql(srcId));
  List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
  if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) { return lookInfosnippets.get(0); }
  return null;
}

/**
 * Compares group ids only; true on the first match.
 */
private boolean existGroup(List<ContactsGroup> groups, String groupId) {
  for (ContactsGroup contactsGroup : groups) {
    if (contactsGroup.getId().equals(groupId)) { return true; }
  }
  return false;
}

/**
 * Applies downloaded group records. The local group list is loaded once and decides between update
 * and saveOne; a delete runs only for a group that exists. Deleting an absent group keeps code 0.
 * Every non-zero code adds the id to failedGroupIds for handleGroupRelation, and each group gets a
 * result object.
 */
private void handleGroup(List<File> files, List<BaseRecord> recordList, JSONArray result,
                         List<String> failedGroupIds) {
  List<ContactsGroup> groups = null;
  for (Iterator<BaseRecord> it = recordList.iterator(); it.hasNext();) {

    if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return; }

    BaseRecord record = it.next();
    String dataId = record.getDataId();
    String dataType = record.getDataType();

    if (dataType.equals("4")) {
      int code = 0;
      File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);

      try {
        // Loaded once, at the first group record, and not reloaded after saves in this loop.
        if (groups == null) {
          groups = ContactsProcessor.getAllGroups();
        }
        boolean exist = existGroup(groups, dataId);
        if (record.getRecordType() == 1
            || record.getRecordType() == 2) {
          for (Iterator<File> fileIt = files.iterator(); fileIt.hasNext();) {
            File file = fileIt.next();
            if (file.getName().equals(dataId)) {
              ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
              fileIt.remove();
              break;
            }
          }
          JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
          boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsGroup.class,
              obj);
          if (!checkSyncVersion) {
            code = 3;
          } else {
            ContactsGroup group = ContactsDataTransUtil.getSyncEntity(ContactsGroup.class, obj);
            if (exist) {

              if (ContactsProcessor.updateOne(group, true)) {

                code = 0;
              } else {
                code = 2;
              }

            } else { // 本地中还不存在
              // saveOne signals success by returning a non-empty id.
              if (!StringUtils.isEmpty(ContactsProcessor.saveOne(group, true, getArchivedInfo()))) {
                code = 0;
              } else {
                code = 2;
              }
            }
          }
        } else if (record.getRecordType() == 3) {

          if (exist) {
            if (ContactsProcessor.delById(dataId, ContactsGroup.class, true, true)) {
              code = 0;
            } else {
              code = 2;
            }
          }
        } else {
          code = 2;
        }
      } catch (Exception e) {
        log.error(OriLog.logStack(e));
        code = 2;
      }
      if (dataId != null) {

        if (code != 0) {
          failedGroupIds.add(dataId);
        }
        result.put(getResultJson(dataId, dataType, code, dataDir));
      }
      it.remove();
    }
  }
}

/**
 * Applies downloaded group relations. Groups and contact ids are loaded once, after the earlier
 * handlers have run, so they include records saved in this pass. Relations that can be inserted
 * are saved in one batch at the end.
 */
private void handleGroupRelation(List<File> files,
                                 List<BaseRecord> recordList,
                                 JSONArray result,
                                 List<String> failedContactIds,
                                 List<String> failedGroupIds) {
  List<ContactsGroup> groups = ContactsProcessor.getAllGroups();
  List<String> allContactIds = new ArrayList<String>();
  List<ContactsGroupRelation> saveRelations = new ArrayList<ContactsGroupRelation>();
  List<ContactsContact> allContacts = ContactsProcessor.getAllContacts();
  for (ContactsContact contact : allContacts) {
    allContactIds.add(contact.getId());
  }

  for (Iterator<BaseRecord> it = recordList.iterator(); it.hasNext();) {

    if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) { return; }

    BaseRecord record = it.next();
    String dataId = record.getDataId();
    String dataType = record.getDataType();

    if (dataType.equals("5")) {
      int code = 0;
      File dataDir = new File(DataSyncUtil.SyncDirType.HANDLEBSG + dataId);

      try {
        if (record.getRecordType() == 1
            || record.getRecordType() == 2) {
          for (Iterator<File> fileIt = files.iterator(); fileIt.hasNext();) {
            File file = fileIt.next();
            if (file.getName().equals(dataId)) {
              ZipUtils.unZipFiles(dataDir.getAbsolutePath(), file.getAbsolutePath());
              fileIt.remove();
              break;
            }
          }
          JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
          boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(
              ContactsGroupRelation.class, obj);
          if (!checkSyncVersion) {
            code = 3;
          } else {
            ContactsGroupRelation relation = ContactsDataTransUtil.getSyncEntity(
                ContactsGroupRelation.class, obj);

            // Looks for an existing relation by the group and contact pair, not by the relation's
            // id.
            ContactsGroupRelation selective = new ContactsGroupRelation();
            selective.setGroupId(relation.getGroupId());
            selective.setContactId(relation.getContactId());

            List<ContactsGroupRelation> getRelations = ContactsProcessor
                .getGroupRelationBySelective(selective);
            boolean exist = getRelations != null && !getRelations.isEmpty();

            if (exist) { // update
              ContactsGroupRelation oldRelation = getRelations.get(0);
              // Of two relations for the same pair, the newer one wins. If the local one is older,
              // it is deleted and reported, and the incoming one is queued. Otherwise the incoming
              // id is reported and nothing is saved.
              if (oldRelation.getUpdateTime().before(relation.getUpdateTime())) {
                ContactsProcessor.delById(oldRelation.getId(), ContactsGroupRelation.class, true,
                    true);
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, oldRelation.getId(), "5");
                saveRelations.add(relation);
              } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, relation.getId(), "5");
              }
            } else { // insert

              // A relation is queued only when both its group and its contact exist locally. If
              // each side either exists or failed earlier in this run, it gets code 2 so it is
              // retried. Example: the group exists but the contact is in failedContactIds, which
              // gives code 2. If the contact is unknown and did not fail, the code is 0 and
              // nothing is saved.
              if (existGroup(groups, relation.getGroupId())
                  && allContactIds.contains(relation.getContactId())) {
                saveRelations.add(relation);
              } else if ((existGroup(groups, relation.getGroupId()) || failedGroupIds
                  .contains(relation.getGroupId()))
                  && (allContactIds.contains(relation.getContactId()) || failedContactIds
                  .contains(relation.getContactId()))) {
                code = 2;
              }
            }
          }
        } else if (record.getRecordType() == 3) {
          // deleted relations need no local handling
        } else {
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
  // The batch result adds a second object per saved relation, with its own id and no dataDir. A
  // failed save therefore shows up as code 2 in handleBusinessDatas even though the per-record
  // object had code 0.
  if (!saveRelations.isEmpty()) {
    boolean saved = ContactsProcessor.saveGroupRelations(saveRelations, true);
    int code = saved ? 0 : 2;
    for (ContactsGroupRelation groupRelation : saveRelations) {
      result.put(getResultJson(groupRelation.getId(), "5", code, null));
    }
  }
}

/**
 * 同步结束完成一些事情
 * @param jsona
 */
@Override
public void completeSync(JSONArray jsona) {

  // On abort, the failures are dropped and the method returns before any directory, count or
  // message is changed.
  if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
    failedInRecord = null;
    return;
  }

  // The failed-in directory is emptied first, so it only holds failures from this run.
  try {
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.FAILEDIN);
  } catch (Exception e) {
    log.error(OriLog.logStack(e));
  }

  int failedInCount = 0;
  if (failedInRecord != null && failedInRecord.length() > 0) {

    for (int i = 0; i < failedInRecord.length(); i++) {

      JSONObject ret = failedInRecord.optJSONObject(i);
      if (!ret.isNull("code") && ret.optInt("code") != 0) {

        // The unpacked data of each failure is copied into the failed-in directory under the same
        // name. Entries without a dataDir, such as relation batch results, are not copied.
        File dataDir = (File) ret.opt("dataDir");
        if (dataDir != null && dataDir.exists()) {
          try {
            String filePath = DataSyncUtil.SyncDirType.FAILEDIN + dataDir.getName();
            FileUtils.copyDirectory(dataDir, new File(filePath));
          } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
          }
        }

        String dataType = ret.optString("datatype");
        // Only vcards, contacts and groups count, and code 4 is left out. Example: a contact with
        // code 4 is still copied and written to the file, but is not counted.
        int code = ret.optInt("code", 2);
        if (code != 4 && (dataType.equals("3")
            || dataType.equals("2") || dataType.equals("4"))) {
          failedInCount++;
        }
      }
    }

    // The whole failure array is written as UTF-8 text, whatever the count.
    String failedInPath = DataSyncUtil.SyncDirType.FAILEDIN + "failedIn.record";
    try {
      FileUtils.write(new File(failedInPath), failedInRecord.toString(), "UTF-8");
    } catch (IOException ex) {
      log.error(OriLog.logStack(ex));
    }
  }
  // Cleared so a later completeSync does not write the same failures again.
  failedInRecord = null;
  dataSyncer.setFailedInCount(failedInCount);

  try {
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.FAILEDOUT);
  } catch (Exception e) {
    log.error(OriLog.logStack(e));
  }

  // jsona holds the framework's upload results. Here any non-zero code counts, code 4 included,
  // for vcards, contacts and groups.
  int failedOutCount = 0;
  if (jsona != null && jsona.length() > 0) {

    for (int i = 0; i < jsona.length(); i++) {
      try {
        JSONObject ret = jsona.getJSONObject(i);
        String dataType = ret.optString("datatype");
        int code = ret.optInt("code");
        if (code != 0 && (dataType.equals("3")
            || dataType.equals("2") || dataType.equals("4"))) {
          failedOutCount++;
        }
      } catch (Exception ex) {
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

  // A failure message is sent when the two counts together are above zero; otherwise the info
  // message is cleared. The abnormal message is cleared in both cases.
  int failedCount = dataSyncer.getFailedInCount() + dataSyncer.getFailedOutCount();
  if (failedCount > 0) {
    dataSyncer.sendSyncInfoFailedMsg(failedCount);
  } else {
    dataSyncer.clearSyncInfoMsg();
  }

  dataSyncer.clearSyncAbnormalMsg();
  try {
    // Both work directories are emptied after the failed data has been copied out of HANDLEBSG.
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.HANDLEBSG);
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.GETBSD);
  } catch (Exception e) {
    log.error(OriLog.logStack(e));
  }
}

@Override
public void sendAbnormalAbortMsg() {
  // Passes the abnormal-abort notice on to the syncer's message.
  dataSyncer.sendSyncAbnormalFailedMsg();
}

@Override
public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
  // Above PAGE_SIZE, records are sorted into three buckets: type "2", type "4", and all others.
  // The buckets are joined in that order and cut into pages of PAGE_SIZE, so a page can span
  // buckets. Example: 600 contacts, 300 groups and 150 others give page 0 with 500 contacts, page
  // 1 with 100 contacts, 300 groups and 100 others, and page 2 with 50 others.
  HashMap<Integer, List<BaseRecord>> ret = new HashMap<Integer, List<BaseRecord>>();
  if (records.size() > PAGE_SIZE) {

    List<BaseRecord>[] groupByType = new List[3];

    for (int i = 0; i < records.size(); i++) {
      BaseRecord record = records.get(i);

      if (record.getDataType().equals("2")
          || record.getDataType().equals("2")) {
        if (groupByType[0] == null) {
          groupByType[0] = new ArrayList<BaseRecord>();
        }
        groupByType[0].add(record);
      } else if (record.getDataType().equals("4")) {
        if (groupByType[1] == null) {
          groupByType[1] = new ArrayList<BaseRecord>();
        }
        groupByType[1].add(record);
      } else {
        if (groupByType[2] == null) {
          groupByType[2] = new ArrayList<BaseRecord>();
        }
        groupByType[2].add(record);
      }
    }

    List<BaseRecord> pageList = new ArrayList<BaseRecord>();
    int pageIndex = 0;

    for (List<BaseRecord> list : groupByType) {
      if (list != null) {
        for (int cutFrom = 0; cutFrom < list.size();) {

          // The cut fills only the space left in the current page, clamped to the end of the
          // bucket.
          int cutTo = cutFrom + PAGE_SIZE - pageList.size();
          if (cutTo > list.size()) {
            cutTo = list.size();
          }

          pageList.addAll(list.subList(cutFrom, cutTo));
          cutFrom = cutTo;

          // A full page is stored under the next index; a part page is carried into the next
          // bucket.
          if (pageList.size() == PAGE_SIZE) {
            ret.put(pageIndex, pageList);
            pageList = new ArrayList<BaseRecord>();
            pageIndex++;
          }
        }
      }
    }
    // Stores the last part page, if any.
    if (!pageList.isEmpty()) {
      ret.put(pageIndex, pageList);
    }
  } else {
    // A small list is returned as the single page without being split.
    ret.put(0, records);
  }
  return ret;
}

@Override
public SyncTaskGroup createSyncTaskGroup() {
  // Sync type 1 for this module. Two tasks are added under keys 1 and 2.
  SyncTaskGroup taskGroup = new SyncTaskGroup();
  taskGroup.setSyncType(1);
  taskGroup.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

  // The key 1 task is built by OISEditorProcessor for this module and then given a different
  // module id. Key 2 is a plain CommonSyncTask for this module.
  SyncTask pipsSyncTask = OISEditorProcessor.createSyncTask("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
  pipsSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
  CommonSyncTask syncTask = new CommonSyncTask();
  syncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

  taskGroup.addSyncTask(1, pipsSyncTask);
  taskGroup.addSyncTask(2, syncTask);
  return taskGroup;
}

@Override
public void startSync() {
  try {
    // Empties both work directories before a run; a failure is logged and the sync goes on.
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.GETBSD);
    DataSyncUtil.mkEmptyDir(DataSyncUtil.SyncDirType.HANDLEBSG);
  } catch (Exception e) {
    log.error(OriLog.logStack(e));
  }
}

}
