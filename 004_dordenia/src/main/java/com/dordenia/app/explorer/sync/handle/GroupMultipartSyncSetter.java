/*
 * Synchronizes one group's cloud records into local data. GROUP, GROUP_NODE and GROUP_SORT records
 * arrive through addRecord, doValid marks the ids of non-delete records for loading, doPreSave
 * decides which records survive, and doSave writes them. doPreSave keeps at most one node record
 * and queues the others as ignored. It must run before doSave, because it sets existedGroup and
 * lastNodeRecord, which doSave reads and changes as it applies the group, node, info, sort and
 * name-conflict steps in that order.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GroupMultipartSyncSetter extends MultipartSyncSetter {

	private Logger log = OriLog.getLogger(GroupMultipartSyncSetter.class);

	/**
	 * Key used both for the cloud data map and for every ExplorerDataCache lookup of this group.
	 */
	private String groupId;
	
	/**
	 * Set to null once doPreSave decides to ignore the group record, so doSave skips the group
	 * step.
	 */
	private SyncUpdRecord groupRecord;
	private List<SyncUpdRecord> nodeRecords;
	/**
	 * The single node record chosen by doPreSave; doSave clears it once a result for it has been
	 * recorded.
	 */
	private SyncUpdRecord lastNodeRecord = null;
	private SyncUpdRecord groupSortRecord;
	
	/**
	 * Whether the group is live locally; first read in doPreSave, then updated after each
	 * successful write in doSave.
	 */
	private boolean existedGroup;	
	/**
	 * DELETE-type results for dropped non-delete records; they are reported only when doSave
	 * reaches its last step.
	 */
	private List<SyncResultRecord> resultsInPre;
	/**
	 * Null unless set from outside; null skips the info step in doSave.
	 */
	private List<InfoMultipartSyncSetter> infoSetterList;

	public GroupMultipartSyncSetter(String groupId, ExplorerSyncHandler handler) {
		super(handler);
		this.groupId = groupId;
		this.nodeRecords = new ArrayList<SyncUpdRecord>();
		this.resultsInPre = new ArrayList<SyncResultRecord>();
	}

	@Override
	public void addRecord(SyncUpdRecord record) {
		// A later GROUP or GROUP_SORT record replaces an earlier one, while node records
		// accumulate in arrival order.
		super.addRecord(record);
		switch (record.getDataType()) {
			case GROUP:
				groupRecord = record;
				break;
			case GROUP_NODE:
				nodeRecords.add(record);
				break;
			case GROUP_SORT:
				groupSortRecord = record;
				break;
			default:
				break;
		}
	}	
	
	@Override
	public void doValid() throws Exception {
		for (SyncUpdRecord syncUpdRecord : this.records) {
			// Delete records need no cloud payload, so only the others are queued for loading.
			if (!syncUpdRecord.isDeleteType()) {
				needLoadDataIds.add(syncUpdRecord.getDataId());
			}
		}
	}
	
	public void doPreSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {
		//1. 处理group 本地存在，处理；否则忽略。 
		existedGroup = ExplorerDataCache.getInstance().existGroup(groupId);
		if (groupRecord != null) {
			if(groupRecord.isDeleteType()) {
				if(existedGroup) {
					preHandler.preSave(groupRecord, datasFromCloud.get(groupId));
				} else {
					// Deleting a group that is absent locally has nothing to remove; nulling the
					// record also keeps the node check below from counting it.
					needIgnores.add(groupRecord);
					groupRecord = null;
				}
			} else {
				preHandler.preSave(groupRecord, datasFromCloud.get(groupId));
			}
		} 
		//2. 处理node record 本地存在组 或者 本地没有组 || 删除组操作（需要到达回收站的记录）| 本地保存在回收站的组
		if (!nodeRecords.isEmpty()) {
			// Node records are handled when the group is live and not being deleted in this batch,
			// when the batch brings a non-delete group record, or when the group sits in the
			// trash.
			if((existedGroup && (groupRecord == null || !groupRecord.isDeleteType()))
					|| (groupRecord != null && !groupRecord.isDeleteType()) 
					|| (ExplorerDataCache.getInstance().isTrashedGroup(groupId))) {
				Date localLastNodeTime = null;
				if(existedGroup) {
					localLastNodeTime = dataGetter.getGroupLastNodeTime(groupId);
				}
				for (SyncUpdRecord nodeRecord : nodeRecords) {
					// Example: local node time 15 and records at 10, 30, 20 in that order; 10 is
					// dropped here, 30 becomes lastNodeRecord, and 20 is dropped by the next
					// branch.
					if(localLastNodeTime != null && nodeRecord.getRecordTime().before(localLastNodeTime)) {
						needIgnores.add(nodeRecord);
						if(!nodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						} else {
							// An ignored delete record gets no result; instead its node id is
							// passed to the pre-handler.
							preHandler.addToDeleteFromNodeIdList(groupId, SyncDataUtils.getNodeIdFromDataId(nodeRecord.getDataId(),DataType.GROUP_NODE));
						}
					} else if(lastNodeRecord != null 
							&& !lastNodeRecord.getRecordTime().before(nodeRecord.getRecordTime())) {
						needIgnores.add(nodeRecord);
						if(!nodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(nodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						} else {
							preHandler.addToDeleteFromNodeIdList(groupId, SyncDataUtils.getNodeIdFromDataId(nodeRecord.getDataId(),DataType.GROUP_NODE));
						}
					} else {
						// The newer record displaces the previous choice, which is then dropped
						// the same way.
						if (lastNodeRecord != null) {
							needIgnores.add(lastNodeRecord);
							if(!lastNodeRecord.isDeleteType()) {
								SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
								resultChanged.setRecordType(RecordType.DELETE);
								resultsInPre.add(resultChanged);
							} else {
								preHandler.addToDeleteFromNodeIdList(groupId, SyncDataUtils.getNodeIdFromDataId(lastNodeRecord.getDataId(),DataType.GROUP_NODE));
							}
						}
						lastNodeRecord = nodeRecord;
					}
				}
				if (lastNodeRecord != null) {
					try {
						preHandler.preSave(lastNodeRecord, datasFromCloud.get(lastNodeRecord.getDataId()));
						if(localLastNodeTime != null) {
							// Called only when the group existed locally with a known node time.
							SyncBaseService.updateGroupNodeRecordDelete(groupId);
						}
					} catch (Exception e) {
						log.error(e.getMessage());
						needIgnores.add(lastNodeRecord);
						if(!lastNodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						}
						// A failed pre-save removes the node record, so doSave performs no node
						// step.
						lastNodeRecord = null;
					}
				} else {
					// a group not existing locally is not saved without a node record
					if(groupRecord != null && !existedGroup) {
						needIgnores.add(groupRecord);
						groupRecord = null;
					}
				}
			} else {
				//本地不存在组
				needIgnores.addAll(nodeRecords);
			}
		}
	}
	
	public void doSave(Map<String, JSONObject> datasFromCloud, InfosPreHandler preHandler) throws Exception {

		List<SyncResultRecord> resultRecords = new ArrayList<SyncResultRecord>();
		//写入事务
		try{
			if (groupRecord != null) {
				boolean saveRet = false;
				if (groupRecord.isDeleteType()) {
					saveRet = dataSetter.deleteGroup(groupId, groupRecord.getRecordTime(), getSessionId());
				} else {
					JSONObject saveGroupJson = SyncDataConverter.getGroupLocalData(datasFromCloud.get(groupId));
					
					// A node id that the pre-handler holds for this group overrides the one from
					// the cloud data.
					String groupNodeId = preHandler.getGroupJson(groupId).optString("nodeid");
					if(groupNodeId != null && !groupNodeId.isEmpty()) {
						saveGroupJson.remove("nodeid");
						saveGroupJson.put("nodeid", groupNodeId);
					}
					
					String newNodeId = saveGroupJson.optString("nodeid");
					// The group cannot be saved under an empty or unknown node; a node removed by
					// a sync record fails all of this setter's records with INFONODEISDELETED.
					if(newNodeId.isEmpty() || !ExplorerDataCache.getInstance().existNode(newNodeId)){
						if(mainHandler.nodeIsRecordDeleted(newNodeId)) {
							mainHandler.saveRecordsErr(SyncFailedType.INFONODEISDELETED, "nodeid " + newNodeId + " is deleted", records);
							throw SyncException.nodeIsDeletedException("save group failed, nodeid " + newNodeId + " is deleted", null);
						} else {
							throw SyncException.localException("save group failed, nodeid " + newNodeId + " not existed", null);
						}
					}
					
					// A trashed group is updated with the flag set to true rather than added
					// again.
					if(existedGroup) {
						saveRet = dataSetter.updateGroup(groupId, saveGroupJson, groupRecord, false);
					} else {
						if(ExplorerDataCache.getInstance().isTrashedGroup(groupId)) {
							saveRet = dataSetter.updateGroup(groupId, saveGroupJson, groupRecord, true);
						} else {
							saveRet = dataSetter.addGroup(groupId, saveGroupJson, groupRecord);
						}
					}
				}
				if (saveRet) {
					// A saved group record also covers the node record, so both get OK results and
					// the node step below is skipped.
					existedGroup = groupRecord.isDeleteType() ? false : true;
					resultRecords.add(makeSyncResultOK(groupRecord));
					if (lastNodeRecord != null) {
						resultRecords.add(makeSyncResultOK(lastNodeRecord));
						lastNodeRecord = null;
					}
				} else {
					throw new Exception("handle group record failed.");
				}
			}

			// groupRecord is always null from here on: a saved group record clears lastNodeRecord
			// and a failed one throws.
			if (lastNodeRecord != null) {
				if(lastNodeRecord.isDeleteType() && existedGroup) {
					// A node delete removes the group only when the cache says the group needs
					// sync; otherwise the record is ignored.
					if(ExplorerDataCache.getInstance().isNeedSyncGroup(groupId)){
						if(dataSetter.deleteGroup(groupId, lastNodeRecord.getRecordTime(), getSessionId())) {
							existedGroup = false;
							resultRecords.add(makeSyncResultOK(lastNodeRecord));
						} else {
							throw new Exception("handle group_node record(deleteGroup) failed.");
						}
					} else {
						needIgnores.add(lastNodeRecord);
						if(!lastNodeRecord.isDeleteType()) {
							SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
							resultChanged.setRecordType(RecordType.DELETE);
							resultsInPre.add(resultChanged);
						} 
					}
				} else {
					if (existedGroup) {
						String curNodeId = ExplorerDataCache.getInstance().getGroupNodeId(groupId);
						String newNodeId = SyncDataUtils.getNodeIdFromDataId(lastNodeRecord.getDataId(),DataType.GROUP_NODE);
						// The group moves only when the record's node differs from the cached one;
						// an equal node just gets an OK result.
						if (!curNodeId.equals(newNodeId)) {
							JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
							// The infoids key is removed from the group JSON before the move, so
							// the update carries only the new nodeid.
							groupJson.remove("infoids");
							groupJson.put("nodeid",newNodeId);
							boolean updateGroup = dataSetter.updateGroup(groupId, groupJson, groupRecord, false);
							if(updateGroup) {
								resultRecords.add(makeSyncResultOK(lastNodeRecord));
							} else {
								throw new Exception("handle group_node record failed.");
							}
						} else {
							resultRecords.add(makeSyncResultOK(lastNodeRecord));
						}
					} else {
						// A non-delete node record on a trashed group restores it; any other case
						// with no local group drops the record.
						if(!lastNodeRecord.isDeleteType() && ExplorerDataCache.getInstance().isTrashedGroup(groupId)) {
							boolean restoreGroup = dataSetter.restoreGroup(groupId, groupRecord);
							if(restoreGroup) {
								existedGroup = true;
								resultRecords.add(makeSyncResultOK(lastNodeRecord));
							} else {
								throw new Exception("handle group_node record(restoreGroup) failed.");
							}
						} else {
							needIgnores.add(lastNodeRecord);
							if(!lastNodeRecord.isDeleteType()) {
								SyncResultRecord resultChanged = makeSyncResultDelete(lastNodeRecord);
								resultChanged.setRecordType(RecordType.DELETE);
								resultsInPre.add(resultChanged);
							} 
						}
					}
				}
			}
			
			// Looked up once so the info step can shrink its remove list before the removal below
			// uses it.
			InfosPreHandler.NameConflictRecord nameConflictRecord = preHandler.getNameConflictRecord(groupId);
			// info
			if (infoSetterList != null) {
				for (InfoMultipartSyncSetter infoSetter : infoSetterList) {
					infoSetter.doSave(datasFromCloud, preHandler);
					// An info synced in this batch is taken off the list of infos to remove from
					// the group.
					if(infoSetter.getInfoRecord() != null && nameConflictRecord != null && !nameConflictRecord.getNeedRemoveFromGroup().isEmpty()) {
						nameConflictRecord.getNeedRemoveFromGroup().remove(infoSetter.getInfoId());
					}
				}
			}

			if (groupSortRecord != null) {
				// The sort order applies only to a group that is live after the group and node
				// steps; "groupid" is stripped from the cloud data first.
				if (existedGroup && !groupSortRecord.isDeleteType()) {
					JSONObject groupSortData = datasFromCloud.get(groupSortRecord.getDataId());
					groupSortData.remove("groupid");
					handleGroupSortRecord(groupSortData, resultRecords);
				} else {
					needIgnores.add(groupSortRecord);
					if(!groupSortRecord.isDeleteType()) {
						SyncResultRecord resultChanged = makeSyncResultDelete(groupSortRecord);
						resultChanged.setRecordType(RecordType.DELETE);
						resultsInPre.add(resultChanged);
					} 
				}
			}
			
			// Renames need a live group, but removing infos from the group below does not check
			// existedGroup.
			if(existedGroup && nameConflictRecord != null) {
				if(!nameConflictRecord.getGroupRenames().isEmpty()) {
					dataSetter.renameConflictGroups(nameConflictRecord.getNodeId(), nameConflictRecord.getGroupRenames());
				}
				if(!nameConflictRecord.getInfoRenames().isEmpty()) {
					dataSetter.renameConflictInfos(nameConflictRecord.getNodeId(), nameConflictRecord.getInfoRenames());
				}
			}
			if(nameConflictRecord != null && !nameConflictRecord.getNeedRemoveFromGroup().isEmpty()) {
				dataSetter.removeInfosFromGroup(nameConflictRecord.getNodeId(), groupId, nameConflictRecord.getNeedRemoveFromGroup(), groupRecord, getSessionId());
			}
			
			// 设置需要忽略的
			ignoreRecordsNeed();
			// resultsInPre is added only on this success path; on an exception, only the results
			// gathered before the failure are reported.
			resultRecords.addAll(resultsInPre);			
			
		} catch(Exception e) {
			throw e;
		} finally {
			// Runs even when an exception escapes, so writes that already succeeded still get
			// their results recorded.
			if (!resultRecords.isEmpty()) {
				mainHandler.recordSyncResult(resultRecords);
			}
		}
	}

	/**
	 * Merges the local and cloud info orders, with the newer side first, and writes the merged
	 * order into the group. Example with no local record: cloud "a,b" and local "b,c", all in this
	 * group, merge to "a,b,c". That differs from the cloud order, so the record is marked changed
	 * and then ignored rather than marked OK.
	 */
	private void handleGroupSortRecord(JSONObject groupSortData, List<SyncResultRecord> resultRecords) throws Exception {
		// 分组排序
		JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
		
		String oldInfoids = groupJson.optString("infoids");
		String cloudInfoids = groupSortData.optString("infoids");        
		String updInfoids = cloudInfoids;
        
		// A local change record for the same sort id decides which order takes priority.
		UpdrecordCompareView updRecordLocal = SyncBaseService.getUpdrecordCompareViewById(SyncDataUtils.getGroupSortDataId(groupId));
        if(updRecordLocal != null) {
        	if(updRecordLocal.getRecordTime().after(groupSortRecord.getRecordTime())) {
        		updInfoids = mergeInfoids(oldInfoids, cloudInfoids);
        	} else {
        		updInfoids = mergeInfoids(cloudInfoids, oldInfoids);
        	}
        } else {
			// With no local change record, equal orders are written as they are and get an OK
			// result.
			if (!oldInfoids.equals(updInfoids)) {
				updInfoids = mergeInfoids(cloudInfoids, oldInfoids);
				resultRecords.add(makeSyncResultChanged(groupSortRecord));
			}
        }
        
		groupJson.put("infoids", updInfoids);
        boolean updateGroup = dataSetter.updateGroup(groupId, groupJson, groupSortRecord, false);
        if(updateGroup) {
        	// Only an order that survives the merge unchanged counts as OK.
        	if(updInfoids.equals(cloudInfoids)) {
        		resultRecords.add(makeSyncResultOK(groupSortRecord));
        	} else {
        		needIgnores.add(groupSortRecord);
        	}
        } else {
        	throw new Exception("handle group_sort record failed.");
        }
	}

	/**
	 * Returns the ids of usedInfoids, then the ids of appendInfoids that are not already present,
	 * each kept only if the cache places it in this group. Example: used "x,a" and append "b,a",
	 * with x in another group, give "a,b".
	 */
	private String mergeInfoids(String usedInfoids, String appendInfoids) {
		List<String> usedList = Utils.changeStringToList(usedInfoids);
		List<String> appendList = Utils.changeStringToList(appendInfoids);
		
		List<String> ret = new ArrayList<String>();
		
		String localGroupId = null;
		for (String infoid : usedList) {
			localGroupId = ExplorerDataCache.getInstance().getInfoGroupId(infoid);
			if(localGroupId != null && localGroupId.equals(groupId)) {
				// This check also drops duplicates inside usedInfoids.
				if(!ret.contains(infoid)) ret.add(infoid);
			}
		}
		for (String infoid : appendList) {
			if(ret.contains(infoid)) continue;
			
			localGroupId = ExplorerDataCache.getInstance().getInfoGroupId(infoid);
			if(localGroupId != null && localGroupId.equals(groupId)) {
				if(!ret.contains(infoid)) ret.add(infoid);
			}
		}
		return Utils.changeListToString(ret, "", ",");
	}

	public String getGroupId() {
		return groupId;
	}

	public List<InfoMultipartSyncSetter> getInfoSetterList() {
		return infoSetterList;
	}

	/**
	 * Must be set before doSave to include the info step; a null list skips it.
	 */
	public void setInfoSetterList(List<InfoMultipartSyncSetter> infoSetterList) {
		this.infoSetterList = infoSetterList;
	}

}
