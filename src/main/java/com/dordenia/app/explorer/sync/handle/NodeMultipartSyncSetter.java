/*
 * Groups the update records for one node (the node itself plus its enable and sync records) and
 * applies them to local storage as a unit. doValid checks whether the node exists locally and
 * lists the ids of non-delete records to load. doSave then receives that cloud data keyed by id.
 * The node record is saved first with the enable and sync data merged into it, and each merged
 * record is cleared so the later standalone steps skip it. Results collected so far are reported
 * to the handler even when a step throws.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NodeMultipartSyncSetter extends MultipartSyncSetter {

	private String nodeId;

	private SyncUpdRecord nodeRecord;

	private SyncUpdRecord enableRecord;

	private SyncUpdRecord syncRecord;

	/**
	 * Cached path depth; 0 means not yet computed by getHeight.
	 */
	private int height;

	/**
	 * Set in doValid and updated after a successful node save; it chooses add versus update and
	 * gates the standalone enable and sync steps.
	 */
	private boolean existedNode;

	private static final Pattern nodeCopyNamePattern = Pattern.compile("^（副本([1-9]\\d*)）*+");

	private boolean needMergeSensestru;

	public NodeMultipartSyncSetter(String nodeId, ExplorerSyncHandler handler, boolean needMergeSensestru) {
		super(handler);
		this.nodeId = nodeId;
		this.needMergeSensestru = needMergeSensestru;
	}

	/**
	 * Each slot keeps the last record of its type; records of any other type go only into the
	 * shared list.
	 */
	@Override
	public void addRecord(SyncUpdRecord record) {
		super.addRecord(record);
		switch (record.getDataType()) {
			case NODE:
				nodeRecord = record;
				break;
			case NODE_ENABLE:
				enableRecord = record;
				break;
			case NODE_SYNC:
				syncRecord = record;
				break;
		}
	}

	public int getHeight() {
		// Counts '[' in the first record's full path, so "[a][b][c]" gives 3; a result of 0 is
		// recomputed on every call, and an empty record list makes get(0) throw.
		if (height == 0) {
			for (char c : records.get(0).getFullPathList().toCharArray()) {
				if (c == '[') {
					height++;
				}
			}
		}
		return height;
	}

	@Override
	public void doValid() throws Exception {
		// Must run before doSave, which relies on this flag to decide between addNode and
		// updateNode.
		existedNode = ExplorerDataCache.getInstance().existNode(nodeId);

		for (SyncUpdRecord syncUpdRecord : this.records) {
			if (!syncUpdRecord.isDeleteType()) {
				needLoadDataIds.add(syncUpdRecord.getDataId());
			}
		}
	}

	public void doSave(Map<String, JSONObject> datasFromCloud) throws Exception {
		String fullPath = records.get(0).getFullPathList();
		// The whole group shares one path decision: when the path needs no sync, every record is
		// ignored and nothing is saved.
		if (!SyncDataUtils.isNeedSyncRecordFullPath(fullPath)) {
			// 无需同步，忽略所有相关更新记录
			needIgnores.addAll(records);
			ignoreRecordsNeed();
			return;
		}
		List<SyncResultRecord> resultRecords = new ArrayList<SyncResultRecord>();
		try {
			boolean enableNeedChange = false;
			boolean syncNeedChange = false;

			if (nodeRecord != null) {
				boolean saveRet = false;
				if (nodeRecord.isDeleteType()) {
					// 属性删除
					saveRet = dataSetter.deletePercNode(nodeId, nodeRecord);
				} else {
					// 属性新增或修改
					JSONObject nodeJson = SyncDataConverter.getNodeLocalData(datasFromCloud.get(nodeId));
					// 检查名字冲突
					handleNodeNameConflict(nodeJson);

					if (enableRecord != null && !enableRecord.isDeleteType()) {
						// 属性可用性修改
						nodeJson.append(
								SyncDataConverter.getNodeLocalData(
										SyncDataConverter.getNodeLocalData(datasFromCloud.get(enableRecord.getDataId()))));
						enableNeedChange = checkNodeEnableNeedChange(nodeJson);
					}

					if (syncRecord != null && !syncRecord.isDeleteType()) {
						// 属性可同步性修改
						nodeJson.append(
								SyncDataConverter.getNodeLocalData(SyncDataConverter.getNodeLocalData(datasFromCloud.get(syncRecord.getDataId()))));
						syncNeedChange = checkNodeSyncNeedChange(nodeJson);
					}

					// Uses the flag from doValid, so a node created by an earlier group after
					// validation would still be added here.
					if (existedNode) {
						saveRet = dataSetter.updateNode(nodeId, nodeJson);
					} else {
						saveRet = dataSetter.addNode(nodeId, nodeJson);
					}
				}

				if (saveRet) {
					// A successful delete leaves the node absent, so later checks treat enable and
					// sync records as belonging to a missing node.
					existedNode = !nodeRecord.isDeleteType();
					resultRecords.add(makeSyncResultOK(nodeRecord));

					if (enableRecord != null) {
						// Deleting enable or sync while the node remains is reported as an UPDATE
						// change, not as an OK delete.
						if (existedNode && enableRecord.isDeleteType()) {
							// 属性修改，删除可用性
							resultRecords.add(makeSyncResultChanged(enableRecord, RecordType.UPDATE));
						} else {
							resultRecords.add(enableNeedChange ? makeSyncResultChanged(enableRecord)
									: makeSyncResultOK(enableRecord));
						}
						// Clearing the field makes the standalone step below and hasEnableRecord
						// treat enable as done.
						enableRecord = null; // enable已处理，后续不必再处理
					}

					if (syncRecord != null) {
						if (existedNode && syncRecord.isDeleteType()) {
							// 属性修改，删除可同步性
							resultRecords.add(makeSyncResultChanged(syncRecord, RecordType.UPDATE));
						} else {
							resultRecords.add(syncNeedChange ? makeSyncResultChanged(syncRecord)
									: makeSyncResultOK(syncRecord));
						}
						syncRecord = null; // sync已处理，后续不必再处理
					}
				}
			}

			if (enableRecord != null) {
				// 防止出现不必要操作
				if (enableRecord.isDeleteType() && !existedNode) {
					needIgnores.add(enableRecord);
				} else if (!enableRecord.isDeleteType() && existedNode) {
					// 属性可用性新增或修改
					JSONObject nodeLocalData = SyncDataConverter
							.getNodeLocalData(datasFromCloud.get(enableRecord.getDataId()));
					// 完成路径更新
					nodeLocalData.put("parentidlist", ExplorerDataCache.getInstance().getParentIdList(nodeId));
					enableNeedChange = checkNodeEnableNeedChange(nodeLocalData);
					boolean updateNode = dataSetter.updateNode(nodeId, nodeLocalData);
					if (updateNode) {
						resultRecords.add(enableNeedChange ? makeSyncResultChanged(enableRecord)
								: makeSyncResultOK(enableRecord));
					}
				}
			}

			if (syncRecord != null) {
				// 防止出现不必要操作
				if (syncRecord.isDeleteType() && !existedNode) {
					needIgnores.add(syncRecord);
				} else if (!syncRecord.isDeleteType() && existedNode) {
					// 属性可同步性新增或修改
					JSONObject nodeLocalData = SyncDataConverter
							.getNodeLocalData(datasFromCloud.get(syncRecord.getDataId()));
					// 完成路径更新
					nodeLocalData.put("parentidlist", ExplorerDataCache.getInstance().getParentIdList(nodeId));
					syncNeedChange = checkNodeSyncNeedChange(nodeLocalData);
					boolean updateNode = dataSetter.updateNode(nodeId, nodeLocalData);
					if (updateNode) {
						resultRecords.add(syncNeedChange ? makeSyncResultChanged(syncRecord)
								: makeSyncResultOK(syncRecord));
					}
				}
			}

			ignoreRecordsNeed();
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Runs on both success and failure, so rows for steps that already saved are recorded
			// even if a later step throws.
			if (!resultRecords.isEmpty()) {
				mainHandler.recordSyncResult(resultRecords);
			}
		}
	}

	public String getNodeId() {
		return nodeId;
	}

	private boolean isNeedSync(JSONObject nodeJson) {
		if (nodeJson != null) {
			int height = nodeJson.optInt("height");
			if (height == 1 || nodeJson.optString("rootid").equals("3")) {
				return false;
			}
			if (height == 4) {
				return nodeJson.optInt("enablesync") == 1 && nodeJson.optInt("isdisabled") == 0;
			} else {
				return true;
			}
		}
		return false;
	}

	private void handleNodeNameConflict(JSONObject nodeJson) throws Exception {
		// Each rename bumps the copy number and the loop repeats until no clash remains; nodename
		// follows dispname only for user-defined nodes.
		String nameConflictNodeId = ExplorerDataCache.getInstance().getNameConflictNodeId(nodeJson, height);
		if (nameConflictNodeId != null) {
			JSONObject nameConflictNode = ExplorerDataCache.getInstance().getNodeJson(nameConflictNodeId);
			boolean isUserDefined = (nameConflictNode.optInt("isuserdefined") == 1);
			nameConflictNode.put("dispname", getNodeCopyName(nameConflictNode.optString("dispname")));
			if (isUserDefined) {
				nameConflictNode.put("nodename", nameConflictNode.optString("dispname"));
			}
			while (ExplorerDataCache.getInstance().getNameConflictNodeId(nameConflictNode, height) != null) {
				nameConflictNode.put("dispname", getNodeCopyName(nameConflictNode.optString("dispname")));
				if (isUserDefined) {
					nameConflictNode.put("nodename", nameConflictNode.optString("dispname"));
				}
			}
			ExplorerPipsManager.getInstance().updateNodeDispName(nameConflictNodeId,
					nameConflictNode.optString("dispname"));
		}
	}

	private boolean checkNodeEnableNeedChange(JSONObject nodeJson) throws Exception {
		boolean changed = false;
		// 合并感知仓库属性
		if (needMergeSensestru && height <= 3
				&& nodeJson.optInt("isdisabled") == 1
				&& !ExplorerDataCache.getInstance().isDisabled(nodeId)) {
			nodeJson.put("isdisabled", 0);
			changed = true;
		}
		// Parent path "[a][b]" splits on ']' into "[a" and "[b", and substring(1) strips the '['
		// to give ids a and b. Any disabled parent forces this node disabled.
		if (height >= 3) {
			// 节点依存关系
			boolean needDisable = false;
			String parentIdList = nodeJson.optString("parentidlist");
			String[] split = parentIdList.split("]");
			for (String str : split) {
				String parentId = str.substring(1);
				if (ExplorerDataCache.getInstance().isDisabled(parentId)) {
					needDisable = true;
					break;
				}
			}

			if (needDisable && nodeJson.optInt("isdisabled") == 0) {
				nodeJson.put("isdisabled", 1);
				changed = true;
			}
		}
		return changed;
	}

	private boolean checkNodeSyncNeedChange(JSONObject nodeJson) throws Exception {
		boolean changed = false;
		// 合并感知仓库属性
		if (needMergeSensestru && height <= 3
				&& nodeJson.optInt("enablesync") == 0
				&& ExplorerDataCache.getInstance().isEnabledSyncNode(nodeId)) {
			nodeJson.put("enablesync", 1);
			changed = true;
		}

		if (height >= 3) {
			// 节点依存关系
			boolean needDisable = false;
			boolean needDisableSync = false;
			String parentIdList = nodeJson.optString("parentidlist");
			String[] split = parentIdList.split("]");
			// A disabled parent ends the scan at once, while a parent without sync is only noted
			// and scanning goes on; either clears enablesync.
			for (String str : split) {
				String parentId = str.substring(1);
				if (ExplorerDataCache.getInstance().isDisabled(parentId)) {
					needDisable = true;
					needDisableSync = true;
					break;
				}
				if (!ExplorerDataCache.getInstance().isEnabledSyncNode(parentId)) {
					needDisableSync = true;
				}
			}

			if ((needDisable || needDisableSync) && nodeJson.optInt("enablesync") == 1) {
				nodeJson.put("enablesync", 0);
				changed = true;
			}
		}
		return changed;
	}

	private String getNodeCopyName(String srcName) {
		// A name already carrying the copy prefix with number 2 gets 3, because replaceFirst hits
		// the first "2", which sits in the prefix. A name without the prefix gets the number-1
		// prefix added in front.
		Matcher matcher = nodeCopyNamePattern.matcher(srcName);
		String newCopy = null;
		if (matcher.find()) {
			String copyIndex = matcher.group(1);
			newCopy = srcName.replaceFirst(copyIndex, Integer.toString(Integer.parseInt(copyIndex) + 1));
		} else {
			newCopy = "（副本1）" + srcName;
		}

		return newCopy;
	}

	/**
	 * Stays true only until doSave has handled the node record together with enable.
	 */
	public boolean hasEnableRecord() {
		return enableRecord != null;
	}

	public boolean hasSyncRecord() {
		return syncRecord != null;
	}
}
