/*
 * Synchronises one group and the node records that say where it sits, in two phases over one
 * instance. Records arrive through addRecord; doValid lists the ids to load; doPreSave drops stale
 * node records and pre-saves the rest; doSave writes the group and applies the newest node record.
 * The fields groupRecord, lastNodeRecord and existedGroup carry state from doPreSave into doSave,
 * so doSave relies on doPreSave having run first. Dropped non-delete records are reported back
 * with a DELETE result type, and all results are handed to the main handler in one batch at the
 * end of doSave.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GroupMultipartSyncSetter extends MultipartSyncSetter {

	private Logger log = OriLog.getLogger(GroupMultipartSyncSetter.class);

	
	/**
	 * Key for both the group data in datasFromCloud and the cache and setter calls.
	 */
	private String groupId;
	/**
	 * Holds the last GROUP record added; doPreSave sets it to null when a delete targets a group
	 * that does not exist locally.
	 */
	private SyncUpdRecord groupRecord;
	private List<SyncUpdRecord> nodeRecords;
	/**
	 * Holds the newest node record kept by doPreSave; doSave sets it back to null once it has
	 * reported it alongside the group record.
	 */
	private SyncUpdRecord lastNodeRecord = null;
	
	/**
	 * Set by doPreSave from the cache, then updated by doSave to whether the group exists after
	 * each write.
	 */
	private boolean existedGroup;
	
	// preSave 会过滤掉部分 NODE record，因此记录下来计算返回
	private List<SyncResultRecord> resultsInPre;

	public GroupMultipartSyncSetter(String groupId, 
			ExplorerSyncHandler handler) {
		super(handler);
		this.groupId = groupId;
		this.nodeRecords = new ArrayList<SyncUpdRecord>();
		this.resultsInPre = new ArrayList<SyncResultRecord>();
	}

	/** 
	 * 将记录添加到记录集中，并分别记下 group record 和 node record，供 doPreSave 阶段使用。
	 */
	@Override
    public void addRecord(SyncUpdRecord record) {
		super.addRecord(record);
		switch (record.getDataType()) {
			case GROUP:
			    groupRecord = record;
				break;
			case GROUP_NODE:
				// 这里未必是last，乱的
	            nodeRecords.add(record);
				break;
			default:
				break;
		}
	}

	@Override
	public void doValid() throws Exception {
		// Only non-delete records need their cloud data loaded; deletes are handled by id alone.
		for (SyncUpdRecord syncUpdRecord : records) {
			if (!syncUpdRecord.isDeleteType()) {
				needLoadDataIds.add(syncUpdRecord.getDataId());
			}
		}
	}

	/**
	 * 预保存 group record 和最新的 node record，过时或重复的 node record 被忽略。
	 * 
	 * @throws Exception
	 */
	public void doPreSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
		// 检测信息组是否存在
		existedGroup = ExplorerDataCache.getInstance().existGroup(groupId);
		if (groupRecord != null) {
			if (groupRecord.isDeleteType()) {
				if (existedGroup) {
					// 删除前保存
					preHandler.preSave(groupRecord, datasFromCloud.get(groupId));
				} else {
					// 本地不存在该组，无需删除
					needIgnores.add(groupRecord);
					groupRecord = null;
				}
			} else {
				preHandler.preSave(groupRecord, datasFromCloud.get(groupId));
			}
		}
		// Node records apply only if the group will exist afterwards: it exists and is not being
		// deleted, or a non-delete group record will create or update it.
		if (!nodeRecords.isEmpty()) {
			// 组存在且未被删除，或组将被保存时，才处理 node 记录
			if ((existedGroup && (groupRecord == null || !groupRecord.isDeleteType()))
					|| (groupRecord != null && !groupRecord.isDeleteType())) {
				// For a group that does not exist yet there is no local node time, so only the
				// comparison between incoming records applies.
				Date localLastNodeTime = existedGroup ? dataGetter.getGroupLastNodeTime(groupId) : null;
				for (SyncUpdRecord nodeRecord : nodeRecords) {
					// Keeps one node record by time. With a local time of 15 and records at 10, 30
					// and 20 in that order, 10 is older than local, 30 becomes the newest, and 20
					// is dropped because 30 is not before it.
					if (localLastNodeTime != null && nodeRecord.getRecordTime().before(localLastNodeTime)) {
						needIgnores.add(nodeRecord);
						if (!nodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						}
					} else if (lastNodeRecord != null && !lastNodeRecord.getRecordTime().before(nodeRecord.getRecordTime())) {
						needIgnores.add(nodeRecord);
						if (!nodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						}
					} else {
						// The record it replaces is dropped and reported just like a stale one.
						if (lastNodeRecord != null) {
							needIgnores.add(lastNodeRecord);
							if (!lastNodeRecord.isDeleteType()) {
								SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
								resultChanged.setRecordType(RecordType.DELETE);
								resultsInPre.add(resultChanged);
							}
						}
						lastNodeRecord = nodeRecord;
					}
				}
				if (lastNodeRecord != null) {
					preHandler.preSave(lastNodeRecord, datasFromCloud.get(lastNodeRecord.getDataId()));
				}
			} else {
				// 跳过这些 nodes
				needIgnores.addAll(nodeRecords);
			}
		}
	}
	
	public void doSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
		List<SyncResultRecord> resultRecords = new ArrayList<SyncResultRecord>();
		try {
			if (groupRecord != null) {
				boolean saveRet = false;
				if (groupRecord.isDeleteType()) {
					saveRet = dataSetter.deleteGroup(groupId, groupRecord);
				} else {
					// 获取实际保存的分组数据
					JSONObject saveGroupJson = SyncDataConverter.getGroupLocalData(datasFromCloud.get(groupId));
					// A nodeid found by preHandler replaces the one taken from the cloud data.
					String groupNodeId = preHandler.getGroupJson(groupId).optString("nodeid"); //获取节点数据
					if (groupNodeId != null && !groupNodeId.isEmpty()) {
						// 使用预处理得到的 nodeid
						saveGroupJson.remove("nodeid");
						saveGroupJson.put("nodeid", groupNodeId);
					}
					if (existedGroup) {
					    saveRet = dataSetter.updateGroup(groupId, saveGroupJson, groupRecord);
					} else {
						saveRet = dataSetter.addGroup(groupId, saveGroupJson, groupRecord);
					}
				}
				// A failed write throws, but the finally block still reports whatever results were
				// already collected.
				if (!saveRet) {
					throw new Exception("handle info record failed.");
				}
				existedGroup = !groupRecord.isDeleteType();
				resultRecords.add(makeSyncResultOK(groupRecord));
				
				// When a group record was written, the newest node record is reported OK with it
				// and cleared, so the node-only branch below does not run.
				if (lastNodeRecord != null) {
					resultRecords.add(makeSyncResultOK(lastNodeRecord));
					lastNodeRecord = null;
				}
			}
			
			if (lastNodeRecord != null) {
				// A node delete on an existing group deletes the whole group, but only when the
				// cache marks the group as needing sync; otherwise the record is ignored.
				if (lastNodeRecord.isDeleteType() && existedGroup) {
					// 需要同步该组时，按 node 删除记录删除组
				    if(ExplorerDataCache.getInstance().isNeedSyncGroup(groupId)){
				        if (dataSetter.deleteGroup(groupId, lastNodeRecord)) {
				            existedGroup = false;
				            resultRecords.add(makeSyncResultOK(lastNodeRecord));
				        } else {
				            throw new Exception("handle group_node record(deleteGroup) failed.");
				        }
				    }
				    else{
		                needIgnores.add(lastNodeRecord);
		                if (!lastNodeRecord.isDeleteType()) {
		                	 SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
		                     resultChanged.setRecordType(RecordType.DELETE);
		                     resultsInPre.add(resultChanged);
		                }    
				    }
				} else if (existedGroup){
					// 比较组当前所在节点与 node 记录中的节点
					String curNodeId = ExplorerDataCache.getInstance().getInfoNodeId(groupId); 
					String newNodeId = SyncDataUtils.getNodeIdFromDataId(lastNodeRecord.getDataId(), DataType.INFO_NODE);
					// groupRecord is null on this path, so the group is updated with no data and
					// no record. No OK result is added when the node ids differ.
					if (!curNodeId.equals(newNodeId)) {
						dataSetter.updateGroup(groupId, null, groupRecord);
					} else {
						resultRecords.add(makeSyncResultOK(lastNodeRecord));
					}
				} else {
					needIgnores.add(lastNodeRecord);
	                if (!lastNodeRecord.isDeleteType()) {
	                	 SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
	                     resultChanged.setRecordType(RecordType.DELETE);
	                     resultsInPre.add(resultChanged);
	                }
				}
			}
			// 处理名称冲突：重命名冲突的组和信息，或将信息从组中移除
			InfosPreHandler.NameConflictRecord nameConflictRecord = preHandler.getNameConflictRecord(groupId);
			// Renames apply only while the group still exists; once it is gone, the listed infos
			// are taken out of it instead.
			if (existedGroup && nameConflictRecord != null) {
				if (!nameConflictRecord.getGroupRenames().isEmpty()) {
					dataSetter.renameConflictGroups(nameConflictRecord.getNodeId(), nameConflictRecord.getGroupRenames());
				}
				if (!nameConflictRecord.getInfoRenames().isEmpty()) {
					dataSetter.renameConflictInfos(nameConflictRecord.getNodeId(), nameConflictRecord.getInfoRenames());
				}
			} else if (!existedGroup && nameConflictRecord != null && !nameConflictRecord.getNeedRemoveFromGroup().isEmpty()) {
				dataSetter.removeInfosFromGroup(nameConflictRecord.getNodeId(), groupId, nameConflictRecord.getNeedRemoveFromGroup(), groupRecord);
            }
			ignoreRecordsNeed();
			
			// Results from doPreSave are reported together with this phase's results.
			resultRecords.addAll(resultsInPre);
		} catch (Exception ee) {
			throw ee;
		} finally {
			if (!resultRecords.isEmpty()) {
				mainHandler.recordSyncResult(resultRecords);
			}
		}
	}

}
