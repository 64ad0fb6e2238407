/*
 * Turns local explorer edits into pending sync records. Nodes, info snippets, groups, annotations,
 * relations, unstructured files and use or share records are each covered. Most methods build
 * LocalUpdRecord entries from a data id, a DataType, a time and an ADD, UPDATE, DELETE or TRASHED
 * type. Each also carries the record path and need-sync flag looked up in ExplorerDataCache.
 * Derived ids for relations and sub-states come from SyncDataUtils, and the entries go to
 * SyncBaseService singly or as a batch. A lazily created singleton also counts sync-enabled nodes
 * at a height and starts a download sync for one fixed module.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.handle.SyncDataUtils;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.LocalUpdRecord;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerSyncManager {
    protected static Logger log = OriLog.getLogger(ExplorerSyncManager.class);
    private static ExplorerSyncManager inst;

    private ExplorerSyncManager() {
	
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static ExplorerSyncManager getInstance() {
	if (inst == null) {
	    inst = new ExplorerSyncManager();
	}
	return inst;
    }
    
    public int getSyncNodesCountByHeight(int height){
	// Returns 0 when no user is signed in or when any step throws; otherwise it counts cached node
	// ids matching, e.g. for height 2, the filter {"height":2,"enablesync":1}.
	int count = 0;
	try {
	    if(CloudUserManageService.getInstance().getCurrentUser() == null){
		return 0;
	    }
	    JSONObject selectiveJson = new JSONObject();
	    selectiveJson.put("height", height);
	    selectiveJson.put("enablesync", 1);
	    List<String> nodeids = ExplorerDataCache.getInstance().getNodeIdsBySelective(selectiveJson);
	    count = nodeids.size();
	} catch (Exception e) {
	   return count;
	}
	return count;
    }

    //// node对象事件处理口///////////////////////
    /**
     * 新建节点的record，包括节点，节点的enable状态，节点的syncable状态
     * 
     * @param nodeId
     */
    public void recordPercNodeAdd(String nodeId, Date recordTime) {
	// A null time defaults to now, and all three records share that one time.
	if (recordTime == null) {
	    recordTime = new Date();
	}
	List<LocalUpdRecord> records = new ArrayList<>();
	// The node, its enable-state id and its sync-state id each get an ADD record with the same
	// path and flag looked up for nodeId.
	records.add(new LocalUpdRecord(nodeId, DataType.NODE, recordTime,
		RecordType.ADD, ExplorerDataCache.getInstance()
					     .getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	records.add(new LocalUpdRecord(SyncDataUtils.getNodeEnableDataId(nodeId),
		DataType.NODE_ENABLE, recordTime, RecordType.ADD, ExplorerDataCache
			.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	records.add(new LocalUpdRecord(SyncDataUtils.getNodeSyncDataId(nodeId),
		DataType.NODE_SYNC, recordTime, RecordType.ADD, ExplorerDataCache
			.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	SyncBaseService.addUpdRecords(records);
    }

    public void recordPercNodeUpdate(String nodeId, Date recordTime) {
	// recordTime is passed on unchanged here, with no null default.
	SyncBaseService.addUpdRecord(nodeId, DataType.NODE, recordTime, RecordType.UPDATE,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
    }

    /**
     * 彻底删除节点的record，包括节点，节点的enable状态，节点的syncable状态
     * 
     * @param nodeId
     */
    public void recordPercNodeDel(String nodeId, Date recordTime) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	// Unlike the add path, no record path or sync flag is looked up; only the three ids and DELETE
	// are passed on.
	List<String> dataIds = new ArrayList<>();
	dataIds.add(nodeId);
	dataIds.add(SyncDataUtils.getNodeEnableDataId(nodeId));
	dataIds.add(SyncDataUtils.getNodeSyncDataId(nodeId));
	SyncBaseService.recordDataIdIn(dataIds, RecordType.DELETE, recordTime);
    }

    public void recordPercNodeEnable(List<String> nodeIds, Date recordTime, boolean fromLocal) {
	// fromLocal (the change was made on this client, not merged from the cloud) is recorded alike.
	if (recordTime == null) {
	    recordTime = new Date();
	}
	List<LocalUpdRecord> records = new ArrayList<>();
	// One UPDATE record per node, on its enable-state id; an empty list gives an empty batch.
	for (String nodeId : nodeIds) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getNodeEnableDataId(nodeId), DataType.NODE_ENABLE,
		    recordTime, RecordType.UPDATE, ExplorerDataCache.getInstance()
							 .getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	}
	SyncBaseService.addUpdRecords(records);
    }

    public void recordPercNodeSync(List<String> nodeIds, Date recordTime, boolean fromLocal) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	List<LocalUpdRecord> records = new ArrayList<>();
	// Same shape as the enable case, but on each node's sync-state id with NODE_SYNC.
	for (String nodeId : nodeIds) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getNodeSyncDataId(nodeId), DataType.NODE_SYNC,
		    recordTime, RecordType.UPDATE, ExplorerDataCache.getInstance()
							 .getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	}
	SyncBaseService.addUpdRecords(records);
    }

    ////////// node对象事件之外的口//////////////////////////
    // 新建收集呀
    public void recordInfoAdd(InfoSnippet info, Date recordTime) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	List<LocalUpdRecord> records = new ArrayList<>();
	// The info, its info-node relation and its annotation are added together, with path and flag
	// taken from the info's node rather than the info itself.
	records.add(new LocalUpdRecord(info.getId(), DataType.INFOPIECE,
		recordTime, RecordType.ADD, ExplorerDataCache.getInstance()
							 .getNodeInhertitlePath(info.getNodeid()),ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	records.add(new LocalUpdRecord(SyncDataUtils.getInfoNodeRelationDataId(
		info.getId(), info.getNodeid()), DataType.INFO_NODE,
		recordTime, RecordType.ADD,  ExplorerDataCache.getInstance()
							  .getNodeInhertitlePath(info.getNodeid()),ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	records.add(new LocalUpdRecord(SyncDataUtils
		.getAnnotationDataIdByInfoId(info.getId()),
		DataType.INFO_ANNOTATION, recordTime, RecordType.ADD,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(info.getNodeid()),ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	SyncBaseService.addUpdRecords(records);
    }

    // 更改收集或者序列化，版本化操作
    public void recordInfoUpd(InfoSnippet info, String oldNodeId, String fullPathList, Date recordTime) {
	// Delegates without recording the attached file.
	recordInfoUpd(info, oldNodeId, fullPathList, recordTime, false);
    }

    /**
     * fullPathList, when given, is the record path of the info's node (as sent by the cloud);
     * otherwise it is looked up in the cache. updateUnstruct also records the attached file.
     */
    public void recordInfoUpd(InfoSnippet info, String oldNodeId, String fullPathList, Date recordTime, boolean updateUnstruct) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	// A supplied path replaces the cache lookup for every record except the old-relation delete;
	// the need-sync flag is always read from the cache.
	String nodePath = fullPathList != null ? fullPathList : ExplorerDataCache.getInstance().getNodeInhertitlePath(info.getNodeid());
	List<LocalUpdRecord> records = new ArrayList<>();
	records.add(new LocalUpdRecord(info.getId(), DataType.INFOPIECE,
		recordTime, RecordType.UPDATE, nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	// 更改收集的节点
	if (!oldNodeId.equals(info.getNodeid())) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getInfoNodeRelationDataId(info.getId(), oldNodeId),
		    DataType.INFO_NODE, new Date(recordTime.getTime() - 1),
		    RecordType.DELETE, ExplorerDataCache.getInstance()
						    .getNodeInhertitlePath(oldNodeId),ExplorerDataCache.getInstance().isNeedSyncNode(oldNodeId)));
	}
	records.add(new LocalUpdRecord(SyncDataUtils.getInfoNodeRelationDataId(
		info.getId(), info.getNodeid()), DataType.INFO_NODE,
		recordTime, RecordType.UPDATE, nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	// 更改收集的组ID,包括解组包版本化操作
	if (info.getSerialGroupId() != null
		&& !info.getSerialGroupId().isEmpty()) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getInfoGroupRelationDataId(info.getId(),
			    info.getSerialGroupId()), DataType.INFO_GROUP,
		    recordTime, RecordType.UPDATE, nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	} else if (info.getVersionGroupId() != null
		&& !info.getVersionGroupId().isEmpty()) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getInfoGroupRelationDataId(info.getId(),
			    info.getVersionGroupId()), DataType.INFO_GROUP,
		    recordTime, RecordType.UPDATE, nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	}
	records.add(new LocalUpdRecord(SyncDataUtils
		.getAnnotationDataIdByInfoId(info.getId()),
		DataType.INFO_ANNOTATION, recordTime, RecordType.UPDATE,
		nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	// The unstructured-file record is added only on request, after the annotation record.
	if (updateUnstruct) {
	    records.add(new LocalUpdRecord(SyncDataUtils.getUnstructDataIdByInfoId(info.getId()),
		    DataType.INFO_UNSTRUCT, recordTime, RecordType.UPDATE, nodePath,ExplorerDataCache.getInstance().isNeedSyncNode(info.getNodeid())));
	}
	SyncBaseService.addUpdRecords(records);
    }

    // 删除收集
    public void recordInfoDel(InfoSnippet info, boolean isTrueDel, Date recordTime) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	// Only the info itself can be TRASHED instead of deleted; its node and group relation ids are
	// formed by a plain suffix and always get DELETE.
	SyncBaseService.recordDataIdWith(info.getId(),isTrueDel? RecordType.DELETE : RecordType.TRASHED, recordTime);
	SyncBaseService.recordDataIdWith(info.getId() + "_node",
		RecordType.DELETE, recordTime);
	SyncBaseService.recordDataIdWith(info.getId() + "_group",
		RecordType.DELETE, recordTime);
    }

    //收集还原时调用
    public void recordInfoRestore(InfoSnippet info, Date recordTime) {
	if (recordTime == null) {
	    recordTime = new Date();
	}
	// Restore re-records the ids as ADD; e.g. an info with an attached file and two use records
	// yields 3 + 1 + 2 = 6 ids.
	List<String> needRestoreDataIds = new ArrayList<>();
	needRestoreDataIds.add(info.getId());
	needRestoreDataIds.add(SyncDataUtils.getInfoNodeRelationDataId(info
		.getId(),info.getNodeid()));
	needRestoreDataIds.add(SyncDataUtils.getAnnotationDataIdByInfoId(info
		.getId()));
	if(info.getUnstruData() != null){
	    needRestoreDataIds.add(SyncDataUtils.getUnstructDataIdByInfoId(info.getId()));
	}
	// Each use record id is rebuilt from the info id and the use id returned for this info.
	List<String> useRecordDataIdsInInfo = SyncDataUtils.getUseRecordDataIdsInInfo(info);
	if(!useRecordDataIdsInInfo.isEmpty()){
	    for(String useId : useRecordDataIdsInInfo){
		needRestoreDataIds.add(SyncDataUtils.getInfoUseRecordDataId(info.getId(), useId));
	    }
	}
	if(!needRestoreDataIds.isEmpty()){
	    SyncBaseService.recordDataIdIn(needRestoreDataIds,RecordType.ADD, recordTime);
	}
    }

    // 编辑收集的文件
    public void recordUnstructUpd(String infoId, String nodeId, Date recordTime) {
	// Path and flag are looked up by the info's node id.
	SyncBaseService.addUpdRecord(SyncDataUtils.getUnstructDataIdByInfoId(infoId),
		DataType.INFO_UNSTRUCT, recordTime, RecordType.UPDATE, ExplorerDataCache
			.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
    }

    // 删除收集的文件
    public void recordUnstructDel(String infoId, Date recordTime) {
	// The path and flag here are looked up by info id, not by node id as in recordUnstructUpd.
	SyncBaseService.addUpdRecord(SyncDataUtils.getUnstructDataIdByInfoId(infoId),
		DataType.INFO_UNSTRUCT, recordTime, RecordType.DELETE, ExplorerDataCache
			.getInstance().getInfoRecordPath(infoId),ExplorerDataCache.getInstance().isNeedSyncInfo(infoId));
    }

    // 添加收集的备注
    public void recordAnnotationUpd(String infoId, Date recordTime) {
	// The annotation id is derived from the info id, so each info has one annotation record to
	// update.
	SyncBaseService.addUpdRecord(SyncDataUtils
		.getAnnotationDataIdByInfoId(infoId),
		DataType.INFO_ANNOTATION, recordTime, RecordType.UPDATE, ExplorerDataCache
			.getInstance().getInfoRecordPath(infoId),ExplorerDataCache.getInstance().isNeedSyncInfo(infoId));
    }

    // 建立收集的关联关系
    public void recordRelationAdd(String srcInfoId, String tgtInfoId, Date recordTime) {
	// The relation id is built from both infos, but the path and flag come from the source info
	// only.
	SyncBaseService.addUpdRecord(SyncDataUtils.getRelationDataIdByInfoIds(
		srcInfoId, tgtInfoId), DataType.INFO_RELATION, recordTime, RecordType.ADD,
		ExplorerDataCache.getInstance().getInfoRecordPath(srcInfoId),ExplorerDataCache.getInstance().isNeedSyncInfo(srcInfoId));
    }

    // 删除收集的关联关系
    public void recordRelationDel(String srcInfoId, String tgtInfoId, Date recordTime) {
	// Uses the same id derivation as recordRelationAdd, so a delete matches the earlier add for
	// the same source and target pair.
	SyncBaseService.addUpdRecord(SyncDataUtils.getRelationDataIdByInfoIds(
		srcInfoId, tgtInfoId), DataType.INFO_RELATION, recordTime,
		RecordType.DELETE, ExplorerDataCache.getInstance()
						.getInfoRecordPath(srcInfoId),ExplorerDataCache.getInstance().isNeedSyncInfo(srcInfoId));
    }

    // 历史记录
    public void recordUseRecordAdd(String infoId, UseRecord useRecord, Date recordTime) {
	// The record id combines the info id with the use record's data id.
	SyncBaseService.addUpdRecord(SyncDataUtils
		.getInfoUseRecordDataId(infoId, useRecord.getDataid()),
		DataType.INFO_USERECORD, recordTime, RecordType.ADD, ExplorerDataCache
			.getInstance().getInfoRecordPath(infoId),ExplorerDataCache.getInstance().isNeedSyncInfo(infoId));
    }

    // 分享记录
    public void recordShareRecordAdd(String infoId, ShareRecord shareRecord, Date recordTime) {
	// Share records use the same id scheme and DataType as use records, so equal data ids on a
	// share and a use record give the same record id.
	SyncBaseService.addUpdRecord(SyncDataUtils
		.getInfoUseRecordDataId(infoId, shareRecord.getDataid()),
		DataType.INFO_USERECORD, recordTime, RecordType.ADD, ExplorerDataCache
			.getInstance().getInfoRecordPath(infoId),ExplorerDataCache.getInstance().isNeedSyncInfo(infoId));
    }

    // 增加收集分组操作
    // 新建组
    public void recordGroupAdd(String groupId, String nodeId) {
	// Group methods take no time argument; every record is stamped with the current time.
	Date recordTime = new Date();
	List<LocalUpdRecord> records = new ArrayList<>();
	records.add(new LocalUpdRecord(groupId, DataType.GROUP, recordTime,
		RecordType.ADD, ExplorerDataCache.getInstance()
					     .getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	// The group and its group-node relation are added together with the same time and path.
	records.add(new LocalUpdRecord(SyncDataUtils.getGroupNodeRelationDataId(
		groupId, nodeId), DataType.GROUP_NODE, recordTime,
		RecordType.ADD, ExplorerDataCache.getInstance()
					     .getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	SyncBaseService.addUpdRecords(records);
    }

    // 编辑组，主要指修改节点操作，其他不做同步
    public void recordGroupUpd(String groupId, String nodeId, String oldNodeId) {
	Date recordTime = new Date();
	List<LocalUpdRecord> records = new ArrayList<>();
	records.add(new LocalUpdRecord(groupId, DataType.GROUP, recordTime,
		RecordType.UPDATE, ExplorerDataCache.getInstance()
						.getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	// Moving a group deletes the old group-node relation one millisecond before adding the new
	// one, e.g. 5000 ms gives 4999 ms for the delete; with an unchanged node only the group UPDATE
	// is recorded.
	if (!oldNodeId.equals(nodeId)) {
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getGroupNodeRelationDataId(groupId, oldNodeId),
		    DataType.GROUP_NODE, new Date(recordTime.getTime() - 1),
		    RecordType.DELETE, ExplorerDataCache.getInstance()
						    .getNodeInhertitlePath(oldNodeId),ExplorerDataCache.getInstance().isNeedSyncNode(oldNodeId)));
	    records.add(new LocalUpdRecord(SyncDataUtils
		    .getGroupNodeRelationDataId(groupId, nodeId),
		    DataType.GROUP_NODE, recordTime, RecordType.ADD,
		    ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId)));
	}
	SyncBaseService.addUpdRecords(records);
    }

    public void recordGroupDel(String groupId, String nodeId) {
	// Both DELETE records pass a null time on to SyncBaseService, as do the info-group relation
	// methods below.
	SyncBaseService.addUpdRecord(groupId, DataType.GROUP, null, RecordType.DELETE,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
	SyncBaseService.addUpdRecord(SyncDataUtils.getGroupNodeRelationDataId(
		groupId, nodeId), DataType.GROUP_NODE, null, RecordType.DELETE,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
    }

    // 按照收集的InfoId,GroupId更新时调用，适用于累计组内部更新收集的serial_Id，创建版本组后更新收集的versionGourpId等信息
    public void recordInfoGroupRelationUpd(String infoId, String groupId,
	    String nodeId) {
	// Only the info-group relation record is touched; the info and group records are left as they
	// are.
	SyncBaseService.addUpdRecord(SyncDataUtils.getInfoGroupRelationDataId(
		infoId, groupId), DataType.INFO_GROUP, null, RecordType.UPDATE,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
    }
    
    // 按照收集的InfoId,GroupId删除，包括解除串组包，删除版本组，删除版本收集，删除收集
    public void recordInfoGroupRelationDel(String infoId, String groupId,
	    String nodeId) {
	// Delegates with a null time.
	recordInfoGroupRelationDel(infoId, groupId, nodeId, null);
    }

    public void recordInfoGroupRelationDel(String infoId, String groupId,
	    String nodeId, Date recordTime) {
	SyncBaseService.addUpdRecord(SyncDataUtils.getInfoGroupRelationDataId(
		infoId, groupId), DataType.INFO_GROUP, recordTime, RecordType.DELETE,
		ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId),ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
    }

    public void syncSensestru() {
	// The module id is used as the listened module, the group's module, the task's constructor
	// argument and the task's module id.
	SyncTaskGroup taskGroup = new SyncTaskGroup();
	taskGroup.setSyncType(1);
	taskGroup.addListenModule("76c295a8-c1e7-406f-8842-05149d4867af");
	taskGroup.setModuleId("76c295a8-c1e7-406f-8842-05149d4867af");
	SyncTask syncTask = new ExplorerDownloadSyncTask(
		"76c295a8-c1e7-406f-8842-05149d4867af");
	// The task's module id is set after it is added to the group, before startSync hands the group
	// to the cloud sync service.
	taskGroup.addSyncTask(1, syncTask);
	syncTask.setModuleId("76c295a8-c1e7-406f-8842-05149d4867af");
	CloudDataSyncService.getInstance().startSync(taskGroup);
    }
}
