/*
 * Brings one information piece and the records tied to it from cloud data into local storage, as
 * one batch keyed by a single info id. addRecord sorts incoming records by data type into single
 * slots (info, unstructured, annotation) and lists (node, group, relation, use record). doValid
 * lists the ids of non-delete records in needLoadDataIds. doPreSave reads whether the info exists
 * locally, drops stale or superseded node and group records and keeps at most one candidate of
 * each. doSave uses that state to write the info first and its dependent records after, so
 * doPreSave must run before doSave for existedInfo and the candidates to be set.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 信息片数据同步操作类
 */
public class InfoMultipartSyncSetter extends MultipartSyncSetter {

    /**
     * Also the key under which the info's own cloud JSON is looked up in datasFromCloud.
     */
    private String infoId;

    /**
     * A single slot, so a later INFOPIECE record replaces an earlier one; doPreSave sets it to
     * null when a delete targets an info that is not present locally.
     */
    private SyncUpdRecord infoRecord;

    /**
     * Holds every node record in arrival order; doPreSave reduces them to at most one survivor in
     * lastNodeRecord.
     */
    private List<SyncUpdRecord> nodeRecords;

    private List<SyncUpdRecord> groupRecords;

    /**
     * A single slot; a second unstructured record replaces the first.
     */
    private SyncUpdRecord unstructRecord;

    private List<SyncUpdRecord> relationRecords;

    /**
     * A single slot; a second annotation record replaces the first.
     */
    private SyncUpdRecord annotationRecord;

    private List<SyncUpdRecord> useRecordRecords;

    /**
     * DELETE-type results queued outside the main save steps, appended to the submitted results at
     * the end of doSave.
     */
    private List<SyncResultRecord> resultsInPre;

    /**
     * The node record that survives doPreSave's filtering; doSave reports it OK and clears it once
     * the info record is saved.
     */
    private SyncUpdRecord lastNodeRecord = null;

    /**
     * The surviving group record; cleared in doPreSave when its pre-processing fails, so doSave
     * then skips all group handling.
     */
    private SyncUpdRecord lastGroupRecord = null;

    /**
     * Set from the cache in doPreSave, then changed in doSave after an info save or a node-driven
     * delete, so later steps see the state after those writes.
     */
    private boolean existedInfo;

    /**
     * 构造函数
     *
     * @param infoId  信息片id
     * @param handler 同步处理器
     */
    public InfoMultipartSyncSetter(String infoId, ExplorerSyncHandler handler) {
        super(handler);
        this.infoId = infoId;
        // The lists start empty rather than null, so the isEmpty checks in doPreSave and doSave
        // need no null guard.
        this.nodeRecords = new ArrayList<SyncUpdRecord>();
        this.groupRecords = new ArrayList<SyncUpdRecord>();
        this.relationRecords = new ArrayList<SyncUpdRecord>();
        this.useRecordRecords = new ArrayList<SyncUpdRecord>();
        this.resultsInPre = new ArrayList<SyncResultRecord>();
    }

    /**
     * 添加需要同步的数据
     *
     * @param record 待新增的数据对象
     */
    @Override
    public void addRecord(SyncUpdRecord record) {
        super.addRecord(record);
        // A second record of a single-slot type overwrites the first, while list types accumulate.
        // Data types not matched here get no slot and take no part in the typed steps of doPreSave
        // or doSave.
        switch (record.getDataType()) {
            case INFOPIECE:
                this.infoRecord = record;
                break;
            case INFO_NODE:
                this.nodeRecords.add(record);
                break;
            case INFO_GROUP:
                this.groupRecords.add(record);
                break;
            case INFO_UNSTRUCT:
                this.unstructRecord = record;
                break;
            case INFO_RELATION:
                this.relationRecords.add(record);
                break;
            case INFO_ANNOTATION:
                this.annotationRecord = record;
                break;
            case INFO_USERECORD:
                this.useRecordRecords.add(record);
                break;
            default:
                break;
        }
    }

    /**
     * Only records that are not deletes contribute their data id to needLoadDataIds; delete
     * records are left out.
     */
    @Override
    public void doValid() throws Exception {
        for (SyncUpdRecord syncUpdRecord : this.records) {
            if (!syncUpdRecord.isDeleteType()) {
                this.needLoadDataIds.add(syncUpdRecord.getDataId());
            }
        }

    }

    /**
     * 批量执行信息数据更新 预处理
     *
     * @param datasFromCloud 云端数据源
     * @param preHandler     预处理帮助类
     * @throws Exception 操作异常
     */
    public void doPreSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
        // The cache is read once per batch here; doSave relies on this value rather than querying
        // again.
        this.existedInfo = ExplorerDataCache.getInstance().existInfo(this.infoId);
        if (null != this.infoRecord) {
            if (this.infoRecord.isDeleteType()) {
                if (this.existedInfo) {
                    // A delete of a locally existing info is still pre-processed; the map lookup
                    // yields null when the cloud sent no JSON for the info id.
                    preHandler.preSave(this.infoRecord, datasFromCloud.get(this.infoId));
                } else {
                    // 本地没有，已删除，忽略所有记录
                    this.infoRecord = null;
                    // With no local info to delete, every record in the batch is dropped, and each
                    // non-delete one also gets a DELETE result. Nulling infoRecord makes the node
                    // and group checks below ignore their records too.
                    this.needIgnores.addAll(this.records);
                    for (SyncUpdRecord record : this.records) {
                        if (!record.isDeleteType()) {
                            SyncResultRecord resultChanged = makeSyncResultDelete(record);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    }
                }
            } else {
                // 有info数据，做预处理
                preHandler.preSave(this.infoRecord, datasFromCloud.get(this.infoId));
            }
        }

        // nodeId处理
        if (!this.nodeRecords.isEmpty()) {
            /**
             * 处理逻辑：
             * 1）本地已存在info且未要求删除，或云端info未要求删除时，找出最后一个记录；
             *      早于本地信息片对应nodeId最后更新时间的记录被忽略。
             * 2）其他情况直接全部忽略
             */
            if (!(this.existedInfo && (this.infoRecord == null || !this.infoRecord.isDeleteType()))
                    && !(this.infoRecord != null && !this.infoRecord.isDeleteType())) {
                // Reached unless the info exists locally with no pending delete or a non-delete
                // cloud info record is present; for example existedInfo false with infoRecord
                // null, or a local info whose cloud record is a delete. These records are ignored
                // without any DELETE result.
                this.needIgnores.addAll(this.nodeRecords);
            } else {
                // Without a local info there is no local time, so only the ordering within the
                // batch decides which record survives.
                Date localLastNodeTime = this.existedInfo ? this.dataGetter.getInfoLastNodeTime(this.infoId) : null;
                for (SyncUpdRecord nodeRecord : this.nodeRecords) {
                    // before is strict, so with a local time of 12 a record stamped 12 is kept and
                    // one stamped 11 is dropped.
                    if (null != localLastNodeTime && nodeRecord.getRecordTime().before(localLastNodeTime)) {
                        this.needIgnores.add(nodeRecord);
                        if (!nodeRecord.isDeleteType()) {
                            // Only ignored records that are not deletes get a DELETE result;
                            // ignored delete records get none.
                            SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    } else if (null != this.lastNodeRecord && !this.lastNodeRecord.getRecordTime().before(nodeRecord.getRecordTime())) {
                        this.needIgnores.add(nodeRecord);
                        if (!nodeRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    } else {
                        // Example: times 10, 12, 12, 11 make 10 the candidate, then the first 12.
                        // The replaced 10, the second 12 and the 11 are ignored.
                        if (null != this.lastNodeRecord) {
                            // The displaced candidate is treated like any other dropped record.
                            this.needIgnores.add(this.lastNodeRecord);
                            if (!this.lastNodeRecord.isDeleteType()) {
                                SyncResultRecord resultChanged = makeSyncResultDelete(this.lastNodeRecord);
                                resultChanged.setRecordType(RecordType.DELETE);
                                this.resultsInPre.add(resultChanged);
                            }
                        }
                        this.lastNodeRecord = nodeRecord;
                    }
                }

                if (null != this.lastNodeRecord) {
                    // Only the winner is pre-processed; a failure here propagates out of
                    // doPreSave, unlike the group case below.
                    preHandler.preSave(this.lastNodeRecord, datasFromCloud.get(this.lastNodeRecord.getDataId()));
                }
            }
        }

        // groupId处理
        if (!this.groupRecords.isEmpty()) {
            /**
             * 处理逻辑：
             * 1）本地已存在info且未要求删除，或云端info未要求删除时，找出最后一个记录；
             *      早于本地信息片对应groupId最后更新时间的记录被忽略。
             * 2）其他情况直接全部忽略
             */
            if (!(this.existedInfo && (this.infoRecord == null || !this.infoRecord.isDeleteType()))
                    && !(this.infoRecord != null && !this.infoRecord.isDeleteType())) {
                // Same eligibility rule as for node records.
                this.needIgnores.addAll(this.groupRecords);
            } else {
                // Group records follow the same staleness and ordering tests as node records.
                Date localLastGroupTime = this.existedInfo ? this.dataGetter.getInfoLastGroupTime(this.infoId) : null;
                for (SyncUpdRecord groupRecord : this.groupRecords) {
                    if (null != localLastGroupTime && groupRecord.getRecordTime().before(localLastGroupTime)) {
                        this.needIgnores.add(groupRecord);
                        if (!groupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = makeSyncResultDelete(groupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    } else if (null != this.lastGroupRecord && !this.lastGroupRecord.getRecordTime().before(groupRecord.getRecordTime())) {
                        this.needIgnores.add(groupRecord);
                        if (!groupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = makeSyncResultDelete(groupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    } else {
                        this.lastGroupRecord = groupRecord;
                    }
                }

                if (null != this.lastGroupRecord) {
                    try {
                        // A pre-processing failure is absorbed here: the candidate is ignored,
                        // gets a DELETE result unless it is a delete, and is cleared so doSave
                        // neither stores nor reports it.
                        preHandler.preSave(this.lastGroupRecord, datasFromCloud.get(this.lastGroupRecord.getDataId()));
                    } catch (Exception e) {
                        // 预处理失败，均做删除处理
                        this.needIgnores.add(this.lastGroupRecord);
                        if (!this.lastGroupRecord.isDeleteType()) {
                            SyncResultRecord resultChanged = makeSyncResultDelete(this.lastGroupRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                        this.lastGroupRecord = null;
                    }
                }
            }
        }
    }

    private String getGroupNodeId(JSONObject json) {
        // The version group id takes precedence; the serial group id is read only when the version
        // one is missing or empty. For example, versiongroupid "" with serialgroupid "g1" yields
        // the cached node id for "g1", and null comes back when both are missing or empty.
        String groupId = json.optString("versiongroupid", null);
        if (null == groupId || groupId.isEmpty()) {
            groupId = json.optString("serialgroupid", null);
            if (null != groupId && !groupId.isEmpty()) {
                return ExplorerDataCache.getInstance().getGroupNodeId(groupId);
            }
        } else {
            return ExplorerDataCache.getInstance().getGroupNodeId(groupId);
        }
        return null;
    }

    /**
     * 批量执行信息数据更新
     *
     * @param datasFromCloud 云端数据
     * @param preHandler     预处理帮助类
     * @throws Exception 处理异常
     */
    public void doSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
        // Collected results are submitted in the finally block, even when a later step throws.
        List<SyncResultRecord> resultRecords = new ArrayList<SyncResultRecord>();
        // Set by an add or update of the info and fired in the finally block.
        ExplorerEvent explorerEvent = null;

        try {
            // 非结构化数据先加载到临时区，待信息片处理后保存
            UnstruData loadUnstructToTmp = null;

            if (null != this.unstructRecord && !this.unstructRecord.isDeleteType()) {
                // The temporary load happens only for a non-delete record whose info is already
                // local or is about to be written from a non-delete cloud info record, and only
                // when cloud JSON exists for it.
                if (this.existedInfo || (null != this.infoRecord && !this.infoRecord.isDeleteType())) {
                    JSONObject unstructJson = datasFromCloud.get(this.unstructRecord.getDataId());
                    if (null != unstructJson) {
                        loadUnstructToTmp = this.mainHandler.loadUnstructToTmp(this.unstructRecord.getDataId(), unstructJson);
                    }
                }
            }

            if (null != this.infoRecord) {
                boolean saveRet = false;
                if (this.infoRecord.isDeleteType()) {
                    if (this.existedInfo) {
                        // The cache decides whether a local info takes part in sync. If it does
                        // not, the whole batch is ignored and the method returns with no results,
                        // so finally records nothing.
                        boolean needSyncInfo = ExplorerDataCache.getInstance().isNeedSyncInfo(this.infoId);
                        if (needSyncInfo) {
                            saveRet = this.dataSetter.deleteInfoSnippet(this.infoId, this.infoRecord);
                        } else {
                            this.needIgnores.addAll(this.records);
                            ignoreRecordsNeed();
                            return;
                        }
                    } else {
                        // With nothing local to delete, the info delete counts as done.
                        saveRet = true;
                    }
                } else {
                    // The local form of the cloud info is merged with the pre-handler's select
                    // JSON, and dformat is removed before the write.
                    JSONObject saveInfoJson = SyncDataConverter.getInfoPieceLocalData(datasFromCloud.get(this.infoId));
                    JSONObject infoSelectJson = preHandler.getInfoSelectJson(this.infoId);
                    saveInfoJson.append(infoSelectJson);

                    saveInfoJson.remove("dformat");

                    // A non-delete annotation is written together with the info and is reported OK
                    // right after the info save.
                    if (null != this.annotationRecord && !this.annotationRecord.isDeleteType()) {
                        JSONObject annotationJson = SyncDataConverter.transAnnotationForUpdate(datasFromCloud.get(this.annotationRecord.getDataId()));
                        saveInfoJson.append(annotationJson);
                    }

                    // 组对应的nodeId与数据中的不同时，以组的为准
                    String groupNodeId = getGroupNodeId(saveInfoJson);
                    String oldNodeId = saveInfoJson.optString("nodeid");
                    // For example, an info with nodeid "n1" whose group maps to "n2" is saved
                    // under "n2"; a null or empty group node id leaves nodeid unchanged.
                    if (groupNodeId != null && !groupNodeId.isEmpty() && !groupNodeId.equals(oldNodeId)) {
                        saveInfoJson.put("nodeid", groupNodeId);
                    }

                    if (this.existedInfo) {
                        // The surviving group record is passed along with the info update.
                        explorerEvent = this.dataSetter.updateInfoSnippet(this.infoId, saveInfoJson, this.infoRecord, this.lastGroupRecord);
                        saveRet = explorerEvent != null;
                    } else {
                        // 本地没有重新插入
                        if (ExplorerDataCache.getInstance().isTrashed(this.infoId)) {// 恢复
                            this.dataSetter.restoreInfo(this.infoId, this.infoRecord);
                            // After a restore the merged cloud JSON built above is written.
                            explorerEvent = this.dataSetter.updateInfoSnippet(this.infoId, saveInfoJson, this.infoRecord, this.lastGroupRecord);
                            saveRet = explorerEvent != null;
                        } else {
                            // Neither local nor trashed, so the info is inserted as new.
                            explorerEvent = this.dataSetter.addInfoSnippet(this.infoId, saveInfoJson, this.infoRecord);
                            saveRet = explorerEvent != null;
                        }
                    }
                }

                if (!saveRet) {
                    // No result has been collected yet at this point, so the finally block records
                    // nothing for a failed info write.
                    throw new Exception("handle info record failed.");
                }

                // False after a delete, true after an add, update or restore; every later step
                // branches on this.
                this.existedInfo = !this.infoRecord.isDeleteType();
                resultRecords.add(makeSyncResultOK(this.infoRecord));

                // 信息片处理成功后，node和group记录随之完成
                if (null != this.lastNodeRecord) {
                    // Node, group and non-delete annotation records succeed with the info write
                    // and are cleared, so the standalone blocks below skip them.
                    resultRecords.add(makeSyncResultOK(this.lastNodeRecord));
                    this.lastNodeRecord = null;
                }
                if (null != this.lastGroupRecord) {
                    resultRecords.add(makeSyncResultOK(this.lastGroupRecord));
                    this.lastGroupRecord = null;
                }

                if (null != this.annotationRecord && !this.annotationRecord.isDeleteType()) {
                    resultRecords.add(makeSyncResultOK(this.annotationRecord));
                    this.annotationRecord = null;
                }
            }

            // lastNodeRecord can only still be set here when the batch has no info record, since a
            // successful info save clears it.
            if (null != this.lastNodeRecord) {
                if (this.lastNodeRecord.isDeleteType() && this.existedInfo) {
                    boolean needSyncInfo = ExplorerDataCache.getInstance().isNeedSyncInfo(this.infoId);
                    if (needSyncInfo) {
                        // A node delete on a local info removes the whole info, and only when the
                        // cache marks it for sync; existedInfo turning false changes every later
                        // step.
                        boolean deleteInfoSnippet = this.dataSetter.deleteInfoSnippet(this.infoId, this.lastNodeRecord);
                        if (deleteInfoSnippet) {
                            this.existedInfo = false;
                            resultRecords.add(makeSyncResultOK(this.lastNodeRecord));
                        }
                    }
                } else {
                    if (this.existedInfo) {
                        String curNodeId = ExplorerDataCache.getInstance().getInfoNodeId(this.infoId);
                        String newNodeId = SyncDataUtils.getNodeIdFromDataId(this.lastNodeRecord.getDataId(), DataType.INFO_NODE);
                        // The record is reported OK only when the cached node id equals the node
                        // id taken from its data id; otherwise it gets no result here.
                        if (curNodeId.equals(newNodeId)) {
                            resultRecords.add(makeSyncResultOK(this.lastNodeRecord));
                        }
                    } else {
                        this.needIgnores.add(this.lastNodeRecord);
                        if (!this.lastNodeRecord.isDeleteType()) {
                            // This DELETE result still gets submitted, because resultsInPre is
                            // merged into the results only at the end.
                            SyncResultRecord resultChanged = makeSyncResultDelete(this.lastNodeRecord);
                            resultChanged.setRecordType(RecordType.DELETE);
                            this.resultsInPre.add(resultChanged);
                        }
                    }
                }
            }

            if (null != this.lastGroupRecord) {
                // A delete clears the group relation by passing null, and a non-delete stores it
                // from cloud JSON. The record is reported OK in every case, even when the info is
                // not local.
                if (this.lastGroupRecord.isDeleteType() && this.existedInfo) {
                    // 清空信息对应组ID信息
                    this.dataSetter.updateInfoGroupRelation(this.infoId, null, this.lastGroupRecord);
                } else {
                    if (this.existedInfo) {
                        // 存储组关系
                        this.dataSetter.updateInfoGroupRelation(this.infoId, datasFromCloud.get(this.lastGroupRecord.getDataId()), this.lastGroupRecord);
                    }
                }
                resultRecords.add(makeSyncResultOK(this.lastGroupRecord));
            }

            // 信息片相关冲突对象重命名
            InfosPreHandler.NameConflictRecord nameConflictRecord = preHandler.getNameConflictRecord(this.infoId);
            // Renames run only when the info exists after the steps above; the three lists are
            // applied independently under the conflict record's node id.
            if (this.existedInfo && nameConflictRecord != null) {
                if (!nameConflictRecord.getGroupRenames().isEmpty()) {
                    this.dataSetter.renameConflictGroups(nameConflictRecord.getNodeId(), nameConflictRecord.getGroupRenames());
                }
                if (!nameConflictRecord.getInfoRenames().isEmpty()) {
                    this.dataSetter.renameConflictInfos(nameConflictRecord.getNodeId(), nameConflictRecord.getInfoRenames());
                }

                if (!nameConflictRecord.getVersionRenames().isEmpty()) {
                    this.dataSetter.renameVersionConflictInfos(nameConflictRecord.getNodeId(), nameConflictRecord.getVersionRenames());
                }
            }

            // 待恢复队列
            List<String> needRecoverToUnhandledList = new ArrayList<String>();

            if (null != this.unstructRecord) {
                if (this.unstructRecord.isDeleteType()) {
                    // A delete arriving while the info stays local and the batch carries no info
                    // record is put back as unhandled and ignored instead of applied. When the
                    // info record was handled in this batch, the delete is reported OK directly.
                    if (this.existedInfo && null == this.infoRecord) {
                        // 本地信息片仍存在，放回待处理队列并忽略该记录
                        needRecoverToUnhandledList.add(this.unstructRecord.getDataId());
                        this.needIgnores.add(this.unstructRecord);
                    } else {
                        resultRecords.add(makeSyncResultOK(this.unstructRecord));
                    }
                } else {
                    if (this.existedInfo) {
                        // The loaded data is null when the cloud JSON was missing or the info did
                        // not qualify earlier, and then nothing is saved or reported.
                        if (null != loadUnstructToTmp) {
                            boolean saveUnstruct = this.dataSetter.saveUnstruct(loadUnstructToTmp, this.unstructRecord);
                            if (saveUnstruct) {
                                resultRecords.add(makeSyncResultOK(this.unstructRecord));
                            }
                        }
                    } else {
                        if (this.unstructRecord.isDeleteType()) {
                            resultRecords.add(makeSyncResultOK(this.unstructRecord));
                        }
                    }
                }
            }

            // Reached with delete records, or with a non-delete one only when the batch had no
            // info record, since a successful info save cleared it.
            if (null != this.annotationRecord) {
                if (this.annotationRecord.isDeleteType()) {
                    if (this.existedInfo && null == this.infoRecord) {
                        // 本地信息片仍存在，放回待处理队列并忽略该记录
                        needRecoverToUnhandledList.add(this.annotationRecord.getDataId());
                        this.needIgnores.add(this.annotationRecord);
                    } else {
                        resultRecords.add(makeSyncResultOK(this.annotationRecord));
                    }
                } else {
                    if (this.existedInfo) {
                        JSONObject annotationJson = datasFromCloud.get(this.annotationRecord.getDataId());
                        // Without cloud JSON the annotation is neither written nor reported.
                        if (null != annotationJson) {
                            annotationJson = SyncDataConverter.transAnnotationForUpdate(annotationJson);
                            boolean updateAnnotation = this.dataSetter.updateAnnotation(annotationJson, this.annotationRecord);
                            if (updateAnnotation) {
                                resultRecords.add(makeSyncResultOK(this.annotationRecord));
                            }
                        }
                    }
                }
            }

            if (!this.relationRecords.isEmpty()) {
                for (SyncUpdRecord relationRecord : this.relationRecords) {
                    if (relationRecord.isDeleteType()) {
                        // Relation deletes are applied and reported OK whatever the info state.
                        this.dataSetter.deleteRelation(relationRecord.getDataId());
                        resultRecords.add(makeSyncResultOK(relationRecord));
                    } else {
                        // Non-delete relations are saved only when the info is local and cloud
                        // JSON exists; otherwise they get no result.
                        if (this.existedInfo) {
                            JSONObject relationJson = datasFromCloud.get(relationRecord.getDataId());
                            if (null != relationJson) {
                                boolean saveRelation = this.dataSetter.saveRelation(relationJson);
                                if (saveRelation) {
                                    resultRecords.add(makeSyncResultOK(relationRecord));
                                }
                            }
                        }
                    }
                }
            }

            if (!this.useRecordRecords.isEmpty()) {
                // The local use-record ids are fetched once and compared with the id taken from
                // each record's data id.
                List<String> infoUseRecordIds = this.dataGetter.getInfoUseRecordIds(this.infoId);
                for (SyncUpdRecord useRecordRecord : this.useRecordRecords) {
                    String useRecordId = SyncDataUtils.getUseRecordIdFromDataId(useRecordRecord.getDataId());
                    if (useRecordRecord.isDeleteType()) {
                        if (infoUseRecordIds.contains(useRecordId)) {
                            if (this.existedInfo && null == this.infoRecord) {
                                // 本地信息片仍存在，放回待处理队列并忽略该记录
                                needRecoverToUnhandledList.add(useRecordRecord.getDataId());
                                this.needIgnores.add(useRecordRecord);
                            } else {
                                resultRecords.add(makeSyncResultOK(useRecordRecord));
                            }
                        } else {
                            // A delete for a use record that is not local has nothing to remove
                            // and is only ignored.
                            this.needIgnores.add(useRecordRecord);
                        }
                    } else {
                        if (infoUseRecordIds.contains(useRecordId)) {
                            // A use record that is already local is reported OK without a write.
                            resultRecords.add(makeSyncResultOK(useRecordRecord));
                        } else {
                            if (this.existedInfo) {
                                // 存储UseRecord
                                JSONObject useRecordJson = datasFromCloud.get(useRecordRecord.getDataId());
                                // The cloud JSON is passed as looked up and is null when the map
                                // has no entry for the id.
                                boolean saveUseRecord = this.dataSetter.saveUseRecord(useRecordJson);
                                if (saveUseRecord) {
                                    resultRecords.add(makeSyncResultOK(useRecordRecord));
                                }
                            } else {
                                // With no local info, a new use record cannot be attached and is
                                // ignored.
                                this.needIgnores.add(useRecordRecord);
                            }
                        }
                    }
                }
            }

            if (!needRecoverToUnhandledList.isEmpty()) {
                // Deferred deletes collected above are put back as unhandled in one call.
                SyncBaseService.recoverToUnhandled(needRecoverToUnhandledList);
            }

            // This runs after all steps, so records ignored late in doSave are included.
            ignoreRecordsNeed();

            // 预处理中产生的结果记录一并提交
            resultRecords.addAll(this.resultsInPre);
        } catch (Exception e) {
            throw e;
        } finally {

            if (explorerEvent != null) {
                // The event fires before results are recorded, and both happen even after an
                // exception, so work finished before the failure is still reported.
                ExplorerListenerManager.getInstance().execute(explorerEvent);
            }

            if (!resultRecords.isEmpty()) {
                this.mainHandler.recordSyncResult(resultRecords);
            }
        }
    }

    /**
     * 获取失败数据
     *
     * @param datasFromCloud 云端数据
     * @return 失败数据
     */
    public JSONObject getFailedRecord(Map<String, JSONObject> datasFromCloud) {
        try {
            // When the batch carries a non-delete cloud info, the view comes from cloud data; a
            // missing cloud JSON falls through to the final null.
            if (null != this.infoRecord && !this.infoRecord.isDeleteType()) {
                JSONObject infoJson = datasFromCloud.get(this.infoId);
                if (null != infoJson) {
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
                        // structeddata is held as a string and parsed only to read dformat; a
                        // parse error ends in the null return.
                        JSONObject strucJson = new JSONObject(infoJson.optString("structeddata"));
                        if (strucJson.has("dformat")) {
                            selectJson.put("dformat", strucJson.opt("dformat"));
                        }
                    }
                    selectJson.put("modifydate", infoJson.opt("modifydate"));
                    failedRecord.put("dataView", selectJson);
                    // The failure type is always reported as UNKNOWN.
                    failedRecord.put("failedType", SyncFailedType.UNKNOWN.getCode());
                    return failedRecord;
                }
            } else {
                // Otherwise the view comes from the local cache, and only if existedInfo, as left
                // by doPreSave and doSave, still says the info is local.
                if (!this.existedInfo) {
                    return null;
                }
                JSONObject failedRecord = new JSONObject();

                failedRecord.put("failedType", SyncFailedType.UNKNOWN.getCode());
                failedRecord.put("dataView", ExplorerDataCache.getInstance().getInfoSelectJson(this.infoId));
                return failedRecord;
            }
        } catch (JSONException ignore) {
        }
        // Reached when a JSONException was swallowed or the cloud info JSON was missing.
        return null;
    }

}
