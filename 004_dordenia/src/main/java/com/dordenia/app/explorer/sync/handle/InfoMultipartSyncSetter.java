/*
 * Applies one info item's batch of pushed sync records to local storage in two passes. addRecord
 * sorts each record by data type into single slots (the info piece, its unstructured data, its
 * annotation) and lists (node, group, relation and use records). doPreSave then decides which
 * records survive, keeping at most one node and one group record and marking the rest ignored.
 * doSave writes the info first and its child data after, gathering per-record results that its
 * finally block reports. doPreSave has to run before doSave, since doSave reads existedInfo,
 * lastNodeRecord and lastGroupRecord as doPreSave left them, while getFailedRecord builds a view
 * of the info for failure reporting.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InfoMultipartSyncSetter extends MultipartSyncSetter {
    private Logger log = OriLog.getLogger(InfoMultipartSyncSetter.class);

    /**
     * Id of the info piece; it is also the key for the info's own cloud data in datasFromCloud and
     * for every cache lookup in this class.
     */
    private String infoId;
    /**
     * Null when no info piece record was added, or after doPreSave drops it because there is
     * nothing local to delete or the cloud data is missing or flagged deleted.
     */
    private SyncUpdRecord infoRecord;

    private List<SyncUpdRecord> nodeRecords;
    private List<SyncUpdRecord> groupRecords;
    private SyncUpdRecord unstructRecord;
    private List<SyncUpdRecord> relationRecords;
    private SyncUpdRecord annotationRecord;
    private List<SyncUpdRecord> useRecordRecords;

    /**
     * Node record kept by doPreSave; doSave clears it when the info save already answers it, so
     * the separate node step is skipped.
     */
    private SyncUpdRecord lastNodeRecord = null;
    /**
     * Group record kept by doPreSave, or null when none survives or its pre-save threw.
     */
    private SyncUpdRecord lastGroupRecord = null;

    /**
     * Read from the cache in doPreSave, then updated in doSave as the info is added, deleted or
     * restored, so later steps in doSave act on the state left by earlier ones; getFailedRecord
     * reads it as well.
     */
    private boolean existedInfo;

    /**
     * DELETE-type results for non-delete records dropped during pre-save, and for a node record
     * dropped in doSave; they join doSave's results only when doSave reaches its end without
     * throwing.
     */
    private List<SyncResultRecord> resultsInPre;

    public InfoMultipartSyncSetter(String infoId, ExplorerSyncHandler handler) {
        super(handler);
        this.infoId = infoId;
        nodeRecords = new ArrayList<>();
        groupRecords = new ArrayList<>();
        relationRecords = new ArrayList<>();
        useRecordRecords = new ArrayList<>();
        resultsInPre = new ArrayList<>();
    }

    /**
     * After the base class takes the record, it is bucketed by data type: for the info piece,
     * unstructured data and annotation a later record overwrites an earlier one, while node,
     * group, relation and use records all accumulate in arrival order. Other data types get no
     * slot here.
     */
    @Override
    public void addRecord(SyncUpdRecord record) {
        super.addRecord(record);
        switch (record.getDataType()) {
        case INFOPIECE:
            infoRecord = record;
            break;
        case INFO_NODE:
            nodeRecords.add(record);
            break;
        case INFO_GROUP:
            groupRecords.add(record);
            break;
        case INFO_UNSTRUCT:
            unstructRecord = record;
            break;
        case INFO_RELATION:
            relationRecords.add(record);
            break;
        case INFO_ANNOTATION:
            annotationRecord = record;
            break;
        case INFO_USERECORD:
            useRecordRecords.add(record);
            break;
        default:
            break;
        }
    }

    /**
     * Collects the data id of each non-delete record into needLoadDataIds; delete records are left
     * out.
     */
    @Override
    public void doValid() throws Exception {
        for (SyncUpdRecord syncUpdRecord : records) {
            if (!syncUpdRecord.isDeleteType()) {
                needLoadDataIds.add(syncUpdRecord.getDataId());
            }
        }
    }

    /**
     * Every dropped record goes into needIgnores, and a dropped non-delete record also gets a
     * DELETE-type result in resultsInPre. Surviving info, node and group records are handed to
     * preHandler.preSave together with their cloud data.
     */
    public void doPreSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
        // Local existence is read once here; the conditions below and all of doSave start from
        // this value.
        existedInfo = ExplorerDataCache.getInstance().existInfo(infoId);
        if (infoRecord != null) {
            if (infoRecord.isDeleteType()) {
                if (existedInfo) { // 本地info存在，处理推送记录
                    preHandler.preSave(infoRecord, datasFromCloud.get(infoId));
                } else {
                    // Deleting an info that is not here needs no work, so every record in the
                    // batch is ignored and each non-delete one is answered with a DELETE result.
                    infoRecord = null;
                    needIgnores.addAll(records);
                    for (SyncUpdRecord record : records) {
                        if (!record.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(record);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        }
                    }
                }
            } else {
                JSONObject get = datasFromCloud.get(infoId);
                // optInt yields 0 when deleteflag is absent, so only an explicit 1 counts as
                // deleted; then, or with no cloud data, the info record is dropped but, unlike the
                // delete case, not added to needIgnores.
                if (get != null && get.optInt("deleteflag") != 1) {
                    preHandler.preSave(infoRecord, get);
                } else {
                    infoRecord = null;
                }
            }
        }
        // 遍历处理node的进入树操作
        if (!nodeRecords.isEmpty()) {
            // Node records matter only when the info will exist after this batch (present locally
            // and not being deleted, or arriving as a non-delete record) or sits in the trash,
            // where a node record can restore it.
            if ((existedInfo && (infoRecord == null || !infoRecord.isDeleteType()))
                    || (infoRecord != null && !infoRecord.isDeleteType())
                    || ExplorerDataCache.getInstance().isTrashed(infoId)) {
                // 获取当且info的上次推送的加入时间
                Date localLastNodeTime = this.dataGetter.getInfoLastNodeTime(infoId);
                for (SyncUpdRecord nodeRecord : nodeRecords) {
                    // One node record is kept: records strictly older than the local last node
                    // time are dropped, and among the rest the first-listed one with the greatest
                    // time wins. Example: with no local time and records at 5, 3, 7, 7 in that
                    // order, 5 is taken, 3 is dropped, the first 7 replaces 5, and the second 7 is
                    // dropped because the kept one is not before it.
                    if (localLastNodeTime != null && nodeRecord.getRecordTime().before(localLastNodeTime)) {
                        // 1. 如果上次的加入时间存在，则比上次的加入时间早的，忽略
                        needIgnores.add(nodeRecord);
                        if (!nodeRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(nodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        } else {
                            // A dropped delete-type node record still hands its node id to
                            // preHandler's delete list instead of getting a result.
                            preHandler.addToDeleteFromNodeIdList(infoId,
                                    SyncDataUtils.getNodeIdFromDataId(nodeRecord.getDataId(), DataType.INFO_NODE));
                        }
                    } else if (lastNodeRecord != null
                            && !lastNodeRecord.getRecordTime().before(nodeRecord.getRecordTime())) {
                        // 2. lastNodeRecord 不为空，并且时间比nodeRecord晚的（注意等于则只保留第一条）
                        needIgnores.add(nodeRecord);
                        if (!nodeRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(nodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        } else {
                            preHandler.addToDeleteFromNodeIdList(infoId,
                                    SyncDataUtils.getNodeIdFromDataId(nodeRecord.getDataId(), DataType.INFO_NODE));
                        }
                    } else {
                        if (lastNodeRecord != null) {
                            needIgnores.add(lastNodeRecord);
                            if (!lastNodeRecord.isDeleteType()) {
                                SyncResultRecord resultChanged = this.makeSyncResultDelete(lastNodeRecord);
                                resultChanged.setRecordType(RecordType.DELETE);
                                resultsInPre.add(resultChanged);
                            } else {
                                preHandler.addToDeleteFromNodeIdList(infoId,
                                        SyncDataUtils.getNodeIdFromDataId(lastNodeRecord.getDataId(), DataType.INFO_NODE));
                            }
                        }
                        lastNodeRecord = nodeRecord;
                    }
                }
                // The kept record is pre-saved; the stored node record is updated only when a
                // local last node time existed, and a throwing pre-save drops the record like any
                // other loser.
                if (lastNodeRecord != null) {
                    try {
                        preHandler.preSave(lastNodeRecord, datasFromCloud.get(lastNodeRecord.getDataId()));
                        if (localLastNodeTime != null) {
                            SyncBaseService.updateInfoNodeRecordDelete(infoId); // 更新对应node的加入记录
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        needIgnores.add(lastNodeRecord);
                        if (!lastNodeRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(lastNodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        }
                        lastNodeRecord = null;
                        // A new info whose only node record failed cannot be placed, so the info
                        // record and the whole batch are ignored.
                        if (infoRecord != null && !existedInfo) {
                            infoRecord = null;
                            needIgnores.addAll(records);
                        }
                    }
                } else {
                    // Same rule when the time filter dropped every node record.
                    if (infoRecord != null && !existedInfo) {
                        infoRecord = null;
                        needIgnores.addAll(records);
                    }
                }
            } else {
                // 没有info记录需要处理，则忽略node记录
                needIgnores.addAll(nodeRecords);
            }
        }
        if (!groupRecords.isEmpty()) {
            // Groups use the same selection as nodes, but without the trashed case, without
            // passing dropped delete ids to preHandler, and a failed group pre-save leaves the
            // info record in place.
            if ((existedInfo && (infoRecord == null || !infoRecord.isDeleteType())
                    || (infoRecord != null && !infoRecord.isDeleteType()))) {
                Date localLastGroupTime = this.dataGetter.getInfoLastGroupTime(infoId);
                for (SyncUpdRecord groupRecord : groupRecords) {
                    if (localLastGroupTime != null && groupRecord.getRecordTime().before(localLastGroupTime)) {
                        needIgnores.add(groupRecord);
                        if (!groupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(groupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        }
                    } else if (lastGroupRecord != null
                            && !lastGroupRecord.getRecordTime().before(groupRecord.getRecordTime())) {
                        needIgnores.add(groupRecord);
                        if (!groupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(groupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        }
                    } else {
                        if (lastGroupRecord != null) {
                            needIgnores.add(lastGroupRecord);
                            if (!lastGroupRecord.isDeleteType()) {
                                SyncResultRecord resultChanged = this.makeSyncResultDelete(lastGroupRecord);
                                resultChanged.setRecordType(RecordType.DELETE);
                                resultsInPre.add(resultChanged);
                            }
                        }
                        lastGroupRecord = groupRecord;
                    }
                }
                if (lastGroupRecord != null) {
                    try {
                        preHandler.preSave(lastGroupRecord, datasFromCloud.get(lastGroupRecord.getDataId()));
                        if (localLastGroupTime != null) {
                            SyncBaseService.updateInfoGroupRecordDelete(infoId); // 更新对应group的加入记录
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        needIgnores.add(lastGroupRecord);
                        if (!lastGroupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = this.makeSyncResultDelete(lastGroupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            resultsInPre.add(resultChanged);
                        }
                        lastGroupRecord = null;
                    }
                }
            } else {
                // With no info to attach groups to, all group records are ignored.
                needIgnores.addAll(groupRecords);
            }
        }
    }

    /**
     * Resolves, through the cache, the node that owns the info's group, preferring versiongroupid
     * over serialgroupid; an absent or empty id falls through, and null means neither id is set.
     */
    private String getGroupNodeId(JSONObject json) {
        String groupId = json.optString("versiongroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return ExplorerDataCache.getInstance().getGroupNodeId(groupId);
        }
        groupId = json.optString("serialgroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return ExplorerDataCache.getInstance().getGroupNodeId(groupId);
        }
        return null;
    }

    /**
     * Writes in a fixed order: info piece, node record, group record, name-conflict renames, then
     * unstructured data, annotation, relations and use records, with resultRecords gathering OK
     * results along the way. The finally block fires the info event, reports whatever results were
     * gathered even when a step threw or returned early, and records a node move when the group
     * forced a new node id.
     */
    public void doSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
        List<SyncResultRecord> resultRecords = new ArrayList<>();
        ExplorerEvent explorerEvent = null;
        boolean nodeChanged = false;
        String oldNodeId = null;
        try {
            UnstruData loadUnstructToTmp = null;
            if (infoRecord != null) {
                boolean saveRet = false;
                if (infoRecord.isDeleteType()) {
                    if (existedInfo) {
                        boolean needSyncInfo = ExplorerDataCache.getInstance().isNeedSyncInfo(infoId);
                        // An info the cache says need not be synced is left untouched: the whole
                        // batch is ignored and nothing is reported.
                        if (!needSyncInfo) {
                            needIgnores.addAll(records);
                            ignoreRecordsNeed();
                            return;
                        }
                        saveRet = this.dataSetter.deleteInfoSnippet(infoId, infoRecord, getSessionId());
                    } else {
                        // There is nothing local to delete, so the delete counts as done.
                        saveRet = true;
                    }
                } else if (lastNodeRecord == null || !lastNodeRecord.isDeleteType()) {
                    // 仅对pieceinfo和标注信息进行转换
                    JSONObject saveInfoJson = SyncDataConverter.getInfoPieceLocalData(datasFromCloud.get(infoId));
                    // Local selection fields from preHandler are added to the converted cloud data
                    // before saving.
                    JSONObject infoSelectJson = preHandler.getInfoSelectJson(infoId);
                    saveInfoJson.append(infoSelectJson);
                    // 移除影响的推送信息
                    saveInfoJson.remove("dformat");
                    saveInfoJson.remove("dsize");
                    // 如果有对应的说明信息
                    if (annotationRecord != null && !annotationRecord.isDeleteType()) {
                        JSONObject annotationJson = SyncDataConverter
                                .transAnnotationForUpdate(datasFromCloud.get(annotationRecord.getDataId()));
                        saveInfoJson.append(annotationJson);
                    }
                    // A group kept under another node moves the info there, and nodeChanged with
                    // oldNodeId feed the update record in finally. Example: nodeid A with a
                    // version group whose node is B gives nodeid B and nodeChanged true.
                    String groupNodeId = getGroupNodeId(saveInfoJson);
                    oldNodeId = saveInfoJson.optString("nodeid");
                    if (groupNodeId != null && !groupNodeId.isEmpty() && !groupNodeId.equals(oldNodeId)) {
                        saveInfoJson.put("nodeid", groupNodeId);
                        nodeChanged = true;
                    }
                    String newNodeId = saveInfoJson.optString("nodeid");
                    // The target node must exist locally; if it was removed by a recorded delete,
                    // every record is saved as failed with INFONODEISDELETED before throwing,
                    // otherwise a local exception is thrown.
                    if (newNodeId.isEmpty() || !ExplorerDataCache.getInstance().existNode(newNodeId)) {
                        if (mainHandler.nodeIsRecordDeleted(newNodeId)) { // nodeid
                                                                          // is
                                                                          // deleted
                            mainHandler.saveRecordsErr(SyncFailedType.INFONODEISDELETED,
                                    "nodeid " + newNodeId + " is deleted", records);
                            throw SyncException.nodeIsDeletedException(
                                    "save info failed, nodeid " + newNodeId + " is deleted", null);
                        } else {
                            throw SyncException.localException("save info failed, nodeid " + newNodeId + " not existed",
                                    null);
                        }
                    }
                    // 节点未同步的情况下，不再进行处理
                    if (!newNodeId.isEmpty() && !ExplorerDataCache.getInstance().isEnabledSyncNode(newNodeId)) {
                        // The node exists but is not enabled for sync, so the method returns
                        // without results and without marking any record ignored.
                        return;
                    }
                    // Unstructured data is staged into a temporary object here and stored only
                    // after the info itself is saved.
                    if (unstructRecord != null && !unstructRecord.isDeleteType()
                            && (existedInfo || (infoRecord != null && !infoRecord.isDeleteType()))) {
                        JSONObject unstructJson = datasFromCloud.get(unstructRecord.getDataId());
                        if (unstructJson != null) {
                            loadUnstructToTmp = mainHandler.loadUnstructToTmp(unstructRecord.getDataId(), unstructJson);
                        }
                    }
                    // An existing info is updated, a trashed one is updated with the last flag
                    // true, and otherwise the info is added; a null event means the write failed.
                    if (existedInfo) {
                        explorerEvent = this.dataSetter.updateInfoSnippet(infoId, saveInfoJson, infoRecord,
                                lastGroupRecord, false);
                        saveRet = explorerEvent == null ? false : true;
                    } else {
                        if (ExplorerDataCache.getInstance().isTrashed(infoId)) {
                            explorerEvent = this.dataSetter.updateInfoSnippet(infoId, saveInfoJson, infoRecord,
                                    lastGroupRecord, true);
                            saveRet = explorerEvent == null ? false : true;
                        } else {
                            explorerEvent = this.dataSetter.addInfoSnippet(infoId, saveInfoJson, infoRecord);
                            saveRet = explorerEvent == null ? false : true;
                        }
                    }
                }
                if (saveRet) { // 处理成功后，记录回复结果
                    // existedInfo now reflects the outcome, so later steps act on a deleted or
                    // newly added info.
                    this.existedInfo = !infoRecord.isDeleteType();
                    resultRecords.add(makeSyncResultOK(infoRecord));
                    if (lastNodeRecord != null) {
                        resultRecords.add(makeSyncResultOK(lastNodeRecord));
                        // Clearing the node and annotation records settles them: the annotation
                        // was merged into the saved info, and the node step below is skipped.
                        lastNodeRecord = null;
                    }
                    if (annotationRecord != null && !annotationRecord.isDeleteType()) {
                        resultRecords.add(makeSyncResultOK(annotationRecord));
                        annotationRecord = null;
                    }
                } else {
                    // With a delete-type node record, a failed or skipped info save is not an
                    // error: every other record is ignored and the node record goes on to delete
                    // the info below.
                    if (lastNodeRecord != null && lastNodeRecord.isDeleteType()) {
                        needIgnores.addAll(records);
                        needIgnores.remove(lastNodeRecord);
                    } else {
                        throw new Exception("handle info record failed.");
                    }
                }
            } else {
                // Without an info record the unstructured data is staged only when the info exists
                // locally and the kept node record does not delete it.
                if (unstructRecord != null && !unstructRecord.isDeleteType()
                        && (lastNodeRecord == null || !lastNodeRecord.isDeleteType())
                        && (existedInfo || (infoRecord != null && !infoRecord.isDeleteType()))) {
                    JSONObject unstructJson = datasFromCloud.get(unstructRecord.getDataId());
                    if (unstructJson != null) {
                        loadUnstructToTmp = mainHandler.loadUnstructToTmp(unstructRecord.getDataId(), unstructJson);
                    }
                }
            }
            // Node step, reached only when the info step did not already settle the kept node
            // record.
            if (lastNodeRecord != null) {
                if (lastNodeRecord.isDeleteType()) {
                    // A delete node record removes the whole info snippet when the cache says the
                    // info needs sync; otherwise the record gets no result and is not ignored.
                    if (existedInfo) {
                        boolean needSyncInfo = ExplorerDataCache.getInstance().isNeedSyncInfo(infoId);
                        if (needSyncInfo) {
                            boolean deleteInfoSnippet = this.dataSetter.deleteInfoSnippet(infoId, lastNodeRecord,
                                    getSessionId());
                            if (deleteInfoSnippet) {
                                resultRecords.add(makeSyncResultOK(lastNodeRecord));
                                this.existedInfo = false;
                            } else {
                                throw new Exception("handle deleteInfoSnippet record failed.");
                            }
                        }
                    } else {
                        needIgnores.add(lastNodeRecord);
                    }
                } else {
                    // For an existing info the node record is answered OK only when the cache
                    // already places the info in that node; otherwise it gets no result.
                    if (existedInfo) { 
                        String curNodeId = ExplorerDataCache.getInstance().getInfoNodeId(infoId);
                        String newNodeId = SyncDataUtils.getNodeIdFromDataId(lastNodeRecord.getDataId(), DataType.INFO_NODE);
                        if(curNodeId.equals(newNodeId)){
                            resultRecords.add(makeSyncResultOK(lastNodeRecord));
                        }
                    } else {
                        // A non-delete node record for an info in the trash restores it; for an
                        // info neither present nor trashed it is ignored and answered with a
                        // DELETE result.
                        if (ExplorerDataCache.getInstance().isTrashed(infoId)) {
                            boolean restoreInfo = this.dataSetter.restoreInfo(infoId, lastNodeRecord);
                            if (restoreInfo) {
                                resultRecords.add(makeSyncResultOK(lastNodeRecord));
                                this.existedInfo = true;
                            } else {
                                throw new Exception("handle info lastNodeRecord(restore) failed.");
                            }
                        } else {
                            needIgnores.add(lastNodeRecord);
                            if (!lastNodeRecord.isDeleteType()) {
                                SyncResultRecord resultChanged = this.makeSyncResultDelete(lastNodeRecord);
                                resultChanged.setRecordType(RecordType.DELETE);
                                resultsInPre.add(resultChanged);
                            }
                        }
                    }
                }
            }
            // The group relation is written only when the info exists, but the group record is
            // answered OK in every case.
            if (lastGroupRecord != null) {
                if (lastGroupRecord.isDeleteType()) {
                    if (existedInfo) {
                        String newGroupId = SyncDataUtils.getGroupIdFromDataId(lastGroupRecord.getDataId(),
                                DataType.INFO_GROUP);
                        this.dataSetter.deleteInfoGroupRelation(infoId, newGroupId, lastGroupRecord.getRecordTime(),
                                false);
                    }
                } else {
                    if (existedInfo) {
                        this.dataSetter.updateInfoGroupRelation(infoId, datasFromCloud.get(lastGroupRecord.getDataId()),
                                lastGroupRecord.getRecordTime(), false);
                    }
                }
                resultRecords.add(makeSyncResultOK(lastGroupRecord));
            }
            // 处理重名问题
            InfosPreHandler.NameConflictRecord nameConflictRecord = preHandler.getNameConflictRecord(infoId);
            // Renames that preHandler collected for this info are applied under the conflict's
            // node, separately for groups, infos and versions, and only when the info exists at
            // this point.
            if (existedInfo && nameConflictRecord != null) {
                if (!nameConflictRecord.getGroupRenames().isEmpty()) {
                    this.dataSetter.renameConflictGroups(nameConflictRecord.getNodeId(),
                            nameConflictRecord.getGroupRenames());
                }
                if (!nameConflictRecord.getInfoRenames().isEmpty()) {
                    this.dataSetter.renameConflictInfos(nameConflictRecord.getNodeId(),
                            nameConflictRecord.getInfoRenames());
                }
                if (!nameConflictRecord.getVersionRenames().isEmpty()) {
                    this.dataSetter.renameVersionConflictInfos(nameConflictRecord.getNodeId(),
                            nameConflictRecord.getVersionRenames());
                }
            }
            // 处理info相关子信息
            List<String> needRecoverToUnhandledList = new ArrayList<>();
            // Child records share one rule: a delete that arrives without an info record, for an
            // info that exists, is deferred through needRecoverToUnhandledList and ignored for
            // now; other cases depend on existedInfo as the steps above left it.
            if (unstructRecord != null) {
                if (unstructRecord.isDeleteType()) {
                    if (existedInfo && infoRecord == null) {
                        needRecoverToUnhandledList.add(unstructRecord.getDataId());
                        needIgnores.add(unstructRecord);
                    } else if (existedInfo) {
                        // The unstructured data is deleted only when the info record is in the
                        // batch; a failed delete leaves the record without a result.
                        boolean deleted = this.dataSetter.deleteUnstruct(infoId, unstructRecord);
                        if (deleted) {
                            resultRecords.add(makeSyncResultOK(unstructRecord));
                        }
                    } else {
                        // No local info means no local data to remove, so the delete is answered
                        // OK.
                        resultRecords.add(makeSyncResultOK(unstructRecord));
                    }
                } else {
                    if (existedInfo) {
                        // Stored only if it was staged earlier; a null stage, from missing cloud
                        // data or skipped staging, leaves the record without a result.
                        if (loadUnstructToTmp != null) {
                            boolean saved = this.dataSetter.saveUnstruct(loadUnstructToTmp, unstructRecord);
                            if (saved) {
                                resultRecords.add(makeSyncResultOK(unstructRecord));
                            }
                        }
                    } else {
                        // The info does not exist, so the record is answered OK without storing
                        // anything.
                        resultRecords.add(makeSyncResultOK(unstructRecord));
                    }
                }
            }
            if (annotationRecord != null) {
                if (annotationRecord.isDeleteType()) {
                    if (existedInfo && infoRecord == null) {
                        needRecoverToUnhandledList.add(annotationRecord.getDataId());
                        needIgnores.add(annotationRecord);
                    } else {
                        // The delete is answered OK without any local delete call.
                        resultRecords.add(makeSyncResultOK(annotationRecord));
                    }
                } else {
                    // A non-delete annotation still set here was not merged into an info save; a
                    // missing info, a missing cloud payload or a failed update leaves the record
                    // without a result.
                    if (existedInfo) {
                        JSONObject annotationJson = datasFromCloud.get(annotationRecord.getDataId());
                        if (annotationJson != null) {
                            annotationJson = SyncDataConverter.transAnnotationForUpdate(annotationJson);
                            boolean updated = this.dataSetter.updateAnnotation(annotationJson, annotationRecord);
                            if (updated) {
                                resultRecords.add(makeSyncResultOK(annotationRecord));
                            }
                        }
                    }
                }
            }
            if (!relationRecords.isEmpty()) {
                // 关联关系可以多次迭代保存
                for (SyncUpdRecord relationRecord : relationRecords) {
                    // Relation deletes are always answered OK, deleting locally only when the info
                    // exists; saves need the info and its cloud data and are answered only on
                    // success.
                    if (relationRecord.isDeleteType()) {
                        if (existedInfo) {
                            this.dataSetter.deleteRelation(relationRecord.getDataId());
                        }
                        resultRecords.add(makeSyncResultOK(relationRecord));
                    } else {
                        if (existedInfo) {
                            JSONObject relationJson = datasFromCloud.get(relationRecord.getDataId());
                            if (relationJson != null) {
                                boolean saved = this.dataSetter.saveRelation(relationJson);
                                if (saved) {
                                    resultRecords.add(makeSyncResultOK(relationRecord));
                                }
                            }
                        }
                    }
                }
            }
            if (!useRecordRecords.isEmpty()) {
                // Use record ids already stored for the info decide each case: a known id answers
                // a non-delete record OK without saving, and an unknown id makes a delete record
                // ignored.
                List<String> infoUseRecordIds = this.dataGetter.getInfoUseRecordIds(infoId);
                for (SyncUpdRecord useRecordRecord : useRecordRecords) {
                    String useRecordId = SyncDataUtils.getUseRecordIdFromDataId(useRecordRecord.getDataId());
                    if (useRecordRecord.isDeleteType()) {
                        if (infoUseRecordIds.contains(useRecordId)) {
                            // Deferred like the unstructured and annotation deletes above.
                            if (existedInfo && infoRecord == null) {
                                needRecoverToUnhandledList.add(useRecordRecord.getDataId());
                                needIgnores.add(useRecordRecord);
                            } else {
                                resultRecords.add(makeSyncResultOK(useRecordRecord));
                            }
                        } else {
                            needIgnores.add(useRecordRecord);
                        }
                    } else {
                        if (infoUseRecordIds.contains(useRecordId)) {
                            resultRecords.add(makeSyncResultOK(useRecordRecord));
                        } else {
                            // An unknown use record is saved only for an existing info and
                            // answered only on success; without the info it is ignored.
                            if (existedInfo) {
                                JSONObject useRecordJson = datasFromCloud.get(useRecordRecord.getDataId());
                                boolean saved = this.dataSetter.saveUseRecord(useRecordJson);
                                if (saved) {
                                    resultRecords.add(makeSyncResultOK(useRecordRecord));
                                }
                            } else {
                                needIgnores.add(useRecordRecord);
                            }
                        }
                    }
                }
            }

            // Deferred deletes are handed back to the unhandled state in a single call.
            if (!needRecoverToUnhandledList.isEmpty()) {
                SyncBaseService.recoverToUnhandled(needRecoverToUnhandledList);
            }

            ignoreRecordsNeed();

            // resultsInPre joins the results only here, so an exception earlier in doSave leaves
            // those DELETE results unreported.
            resultRecords.addAll(this.resultsInPre);
        } catch (Exception e) {
            throw e;
        } finally {
            // The event fires even when a later step threw, because the info write itself has
            // already happened.
            if (explorerEvent != null) {
                ExplorerListenerManager.getInstance().execute(explorerEvent);
            }
            if (!resultRecords.isEmpty()) {
                mainHandler.recordSyncResult(resultRecords);
            }
            if (nodeChanged && explorerEvent != null) {
                // The saved InfoSnippet is taken from the event's info parameter to record the
                // move from oldNodeId; infoRecord is non-null here because nodeChanged is set only
                // while that record is being saved.
                InfoSnippet is = (InfoSnippet)explorerEvent.getParams().get("info");
                ExplorerSyncManager.getInstance().recordInfoUpd(is, oldNodeId, infoRecord.getFullPathList(), is.getModifyDate());
            }
        }
    }

    /**
     * Builds a failure entry with a dataView and the UNKNOWN failed type. A non-delete info record
     * takes its view from the converted cloud data; otherwise an info that exists locally uses the
     * cache's select json. Null comes back when neither applies, including a non-delete info
     * record with no cloud data, and on any JSONException.
     */
    public JSONObject getFailedRecord(Map<String, JSONObject> datasFromCloud) {
        try {
            if (infoRecord != null && !infoRecord.isDeleteType()) {
                JSONObject infoJson = datasFromCloud.get(infoId);
                if (infoJson != null) {
                    infoJson = SyncDataConverter.getInfoPieceLocalData(infoJson);
                                
                    JSONObject failedRecord = new JSONObject();
                    JSONObject selectJson = new JSONObject();
                    
                    selectJson.put("infoid", infoJson.opt("infoid"));
                    selectJson.put("localtitle", infoJson.opt("localtitle"));
                    
                    selectJson.put("nodeidlist", infoJson.opt("nodeidlist"));
                    selectJson.put("versiongroupid", infoJson.opt("versiongroupid"));
                    selectJson.put("serialgroupid", infoJson.opt("serialgroupid"));
                    selectJson.put("nodeid", infoJson.opt("nodeid"));
                    selectJson.put("serialno", infoJson.opt("serialno"));
                    selectJson.put("versionname", infoJson.opt("versionname"));
                    if (infoJson.has("structeddata")) {
                        // structeddata holds a JSON string; it is parsed only to copy its dformat
                        // into the view.
                        JSONObject updStructedJson = new JSONObject(infoJson.optString("structeddata"));
                        if (updStructedJson.has("dformat")) {
                            selectJson.put("dformat", updStructedJson.opt("dformat"));
                        }
                    }
                    selectJson.put("modifydate", infoJson.opt("modifydate"));
                    
                    failedRecord.put("dataView", selectJson);
                    failedRecord.put("failedType", SyncFailedType.UNKNOWN.getCode());
                    
                    return failedRecord;
                }
            } else if (existedInfo) {
                JSONObject failedRecord = new JSONObject();
                failedRecord.put("failedType", SyncFailedType.UNKNOWN.getCode());
                failedRecord.put("dataView", ExplorerDataCache.getInstance().getInfoSelectJson(infoId));
                return failedRecord;
            }
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getInfoId() {
        return infoId;
    }

    /**
     * Null once doPreSave has dropped the info record.
     */
    public SyncUpdRecord getInfoRecord() {
        return infoRecord;
    }

    /**
     * Recomputes the latest group record over every group record added, independent of doPreSave:
     * it applies no local-time filter and no failure handling, so it can differ from the
     * lastGroupRecord field. The strict before check keeps the first of equal times; example times
     * 4, 9, 9 return the first 9.
     */
    public SyncUpdRecord getLastGroupRecord() {
        SyncUpdRecord lastGroupRecordTemp = null;
        if (!groupRecords.isEmpty()) {
            for (SyncUpdRecord groupRecord : groupRecords) {
                if (lastGroupRecordTemp == null || lastGroupRecordTemp.getRecordTime().before(groupRecord.getRecordTime())) {
                    lastGroupRecordTemp = groupRecord;
                }
            }
        }
        return lastGroupRecordTemp;
    }
}
