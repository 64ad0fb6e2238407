/*
 * Connects the sync framework to the local explorer data in both directions. saveDatasToLocal
 * groups incoming cloud records into one setter per node, group or info id, validates them,
 * fetches their payloads in batches of 500, then saves nodes by height before groups and infos.
 * putDatasToCloud groups local records into putters the same way and uploads nodes, groups, infos
 * and finally group-sort records, in batches of 500, with unstructured files uploaded separately.
 * preCompareRecord fills the conflict lists that compareRecord later reads, so it must run first.
 * Failed info saves collect in memory until saveFailedRecords writes them to disk.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.sync.base.AbstractSyncHandler;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.framework.cloud.CloudClientEvent;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

/**
 * executer and sessionId are used below but not declared here, so they come from
 * AbstractSyncHandler.
 */
public class ExplorerSyncHandler extends AbstractSyncHandler {
	
	private Logger log = OriLog.getLogger(ExplorerSyncHandler.class);
	
	/**
	 * Used only by calculateLocalDatasSize to look up unstructured data sizes in one call.
	 */
	private SyncDataGetter dataGetter = SyncDataGetter.getInstance();
	
	
	/**
	 * Ends with a separator: loadUnstructToTmp appends file names to it and strips the last
	 * character to get the bare directory, and end() deletes the whole directory.
	 */
	private String fileTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP +
								"infosync" + DordeniaDataUtils.FILE_SEPARATOR;
	
	/**
	 * When true, end() reloads semantic data in ExplorerDataCache before it removes the temp
	 * directory.
	 */
	private boolean needReloadSemantic;
	
	private static final String FAILEDRECORDS_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS + 
		"explorer" + DordeniaDataUtils.FILE_SEPARATOR + "infosync_failed" + DordeniaDataUtils.FILE_SEPARATOR;
	private static final String FAILEDRECORDS_FILENAME = "failedRecords.json";
	/**
	 * Failed info records from every handleInfoSetters call collect here; saveFailedRecords writes
	 * them out and returns how many there are.
	 */
	private JSONArray failedInfoRecords = new JSONArray();
	/**
	 * Holds the listener of the file transfer in progress so that abort() can cancel it; it is set
	 * back to null once the transfer call returns.
	 */
	private CloudClientListener cloudClientListener;
	
	/**
	 * Info ids where a cloud delete is older than a local change; filled by preCompareRecord and
	 * read by compareRecord.
	 */
	private List<String> needClearHandleStateInfos = new ArrayList<String>(); 
	private List<String> needClearHandleStateGroups = new ArrayList<String>(); 
	/**
	 * Data ids to take from the cloud because a local delete is older than a cloud change;
	 * preCompareRecord returns this list and compareRecord reads it.
	 */
	private List<String> needReloadDataIds = new ArrayList<String>(); 
	/**
	 * Latest record time per group id seen in one preCompareRecord pass; flushed to
	 * ExplorerInfoGroupManager and then cleared at the end of that pass.
	 */
	private Map<String, Date> groupMultUpdatedTimeCache = new HashMap<String, Date>(); 
	
	@Override
	public void saveDatasToLocal(Map<String, SyncUpdRecord> records) throws Exception {
		// One setter per id, so several record kinds for the same node, group or info (for example
		// NODE and NODE_ENABLE) are saved together.
		Map<String, NodeMultipartSyncSetter> nodeSetters = new HashMap<String, NodeMultipartSyncSetter>();
		Map<String, GroupMultipartSyncSetter> groupSetters = new HashMap<String, GroupMultipartSyncSetter>();
		Map<String, InfoMultipartSyncSetter> infoSetters = new HashMap<String, InfoMultipartSyncSetter>();
		
		String nodeId = null;
		String groupId = null;
		String infoId = null;
		for (Entry<String, SyncUpdRecord> entry : records.entrySet()) {
			switch (entry.getValue().getDataType()) {
			case NODE:
			case NODE_ENABLE:
			case NODE_SYNC:
				nodeId = SyncDataUtils.getNodeIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				// A record whose node id cannot be taken from its data id is skipped and saved by
				// no setter.
				if(nodeId == null)
					continue;
				NodeMultipartSyncSetter nodeSetter = nodeSetters.get(nodeId);
				if(nodeSetter == null) {
					nodeSetter = new NodeMultipartSyncSetter(nodeId, this, isNeedMergeSensestru());
					nodeSetters.put(nodeId, nodeSetter);
				}
				nodeSetter.setSessionId(sessionId);
				nodeSetter.addRecord(entry.getValue());
				break;
			case GROUP:
			case GROUP_NODE:
			case GROUP_SORT:
				groupId = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(groupId == null)
					continue;
				GroupMultipartSyncSetter groupSetter = groupSetters.get(groupId);
				if(groupSetter == null) {
					groupSetter = new GroupMultipartSyncSetter(groupId, this);
					groupSetters.put(groupId, groupSetter);
				}
				groupSetter.setSessionId(sessionId);
				groupSetter.addRecord(entry.getValue());
				break;
			default:
				infoId = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(infoId == null)
					continue;
				InfoMultipartSyncSetter infoSetter = infoSetters.get(infoId);
				if(infoSetter == null) {
					infoSetter = new InfoMultipartSyncSetter(infoId, this);
					infoSetters.put(infoId, infoSetter);
				}
				infoSetter.setSessionId(sessionId);
				infoSetter.addRecord(entry.getValue());
				break;
			}
		}
		
		// The node phase, including its enable and sync follow-up, finishes before any group or
		// info setter runs.
		if(!nodeSetters.isEmpty()) {
			handleNodeSetters(nodeSetters);
		}
		
		if(!groupSetters.isEmpty() || !infoSetters.isEmpty()) {
			handleInfoSetters(groupSetters, infoSetters);
		}
	}
	
	/**
	 * Splits the id list into batches of 500 and merges each answer into datasFromCloud. For 1,200
	 * ids it sends 500, 500 and then 200 ids, the last batch being cut by i == size-1. The batch
	 * list is cleared and reused after each call, so the inherited single-batch fetch must not
	 * keep it.
	 */
	private void getDatasFromCloud(List<String> dataIds, Map<String, JSONObject> datasFromCloud) throws Exception {
		if(dataIds != null && !dataIds.isEmpty()) {
	    	List<String> batchCache = new ArrayList<String>();
	    	int size = dataIds.size();
	    	for(int i=0; i<size; i++) {
	    		batchCache.add(dataIds.get(i));
	    		if(batchCache.size() == 500 || i == size-1) {
	    			datasFromCloud.putAll(getDatasFromCloud(batchCache));
	    			batchCache.clear();
	    		}
	    	}
		}
	}
	
	/**
	 * Validates every node setter and fetches all the payloads they need in one batched load. It
	 * then saves setters by height, all of height 2, then 3, then 4; a setter with any other
	 * height is never saved.
	 */
	private void handleNodeSetters(Map<String, NodeMultipartSyncSetter> nodeSetters) throws Exception {
		List<String> needLoadDataIds = new ArrayList<String>();
		Map<String, JSONObject> datasFromCloud = new HashMap<String, JSONObject>();
		List<NodeMultipartSyncSetter> setters = new ArrayList<NodeMultipartSyncSetter>();
		for(NodeMultipartSyncSetter setter : nodeSetters.values()) {
			setter.doValid();
			needLoadDataIds.addAll(setter.getNeedLoadDataIds());
			setters.add(setter);
		}
		if(!needLoadDataIds.isEmpty()) {
			getDatasFromCloud(needLoadDataIds, datasFromCloud);
		}
		
		// Sorting uses the setters' own ordering, which decides the save order within each height.
		Collections.sort(setters);
		
		List<String> disabledLevl2NodeIds = new ArrayList<String>();
		List<String> disabledSyncLevl2NodeIds = new ArrayList<String>();
		boolean hasEnableRecord = false;
		boolean hasSyncRecord = false;
		for(int curHeight=2; curHeight<=4; curHeight++) {
			for(NodeMultipartSyncSetter setter : setters) {
				if(setter.getHeight() == curHeight) {
					// Both flags are read before doSave runs, and only the height-3 checks below
					// use them.
					hasEnableRecord = setter.hasEnableRecord();
					hasSyncRecord = setter.hasSyncRecord();
					setter.doSave(datasFromCloud);
					// At height 3 a node that had an enable record and is now disabled goes into
					// both lists, because disabling also counts as disabling sync. A node that
					// only had a sync record and no longer has sync enabled goes into the sync
					// list only.
					if(curHeight == 3) {
						if(hasEnableRecord && ExplorerDataCache.getInstance().isDisabled(setter.getNodeId())) {
							disabledLevl2NodeIds.add(setter.getNodeId());
							disabledSyncLevl2NodeIds.add(setter.getNodeId());
						} else if(hasSyncRecord && !ExplorerDataCache.getInstance().isEnabledSyncNode(setter.getNodeId())) {
							disabledSyncLevl2NodeIds.add(setter.getNodeId());
						}
					}
				}
			}
		}
		
		if(isNeedMergeSensestru()) {
			// The cache turns the collected height-3 ids into the ids to update, and
			// ExplorerPipsManager applies them; nothing is called when the result is empty.
			List<String> nodeIdsByHeight = ExplorerDataCache.getInstance().getDiabledNodeIdsByHeight(
					3, disabledLevl2NodeIds, "3");
			if(!nodeIdsByHeight.isEmpty()) {
				ExplorerPipsManager.getInstance().updateNodeEnable("1", nodeIdsByHeight, null, null, false);
			}
			
			nodeIdsByHeight = ExplorerDataCache.getInstance().getDiabledSyncNodeIdsByHeight(
					3, disabledSyncLevl2NodeIds, "3");
			if(!nodeIdsByHeight.isEmpty()) {
				ExplorerPipsManager.getInstance().updateNodeEnableSync("1", nodeIdsByHeight, null, null, false);
			}
			
			updateFirstSyncState();
		}
		
		// Runs after every node phase, whether or not merging is on.
		clearSyncStateWhichNotNeedSync();
	}

	/**
	 * Works in phases: validate, fetch payloads in one batched load, sort, pre-save groups and
	 * then infos into one shared InfosPreHandler, resolve conflicts, save groups with their
	 * attached infos, save the other infos, and finally delete groups marked for auto-delete.
	 */
	private void handleInfoSetters(Map<String, GroupMultipartSyncSetter> groupSetters, 
			Map<String, InfoMultipartSyncSetter> infoSetters) throws Exception {
		List<String> needLoadDataIds = new ArrayList<String>();
		Map<String, JSONObject> datasFromCloud = new HashMap<String, JSONObject>();
		List<GroupMultipartSyncSetter> groupSetterList = new ArrayList<GroupMultipartSyncSetter>();
		List<InfoMultipartSyncSetter> infoSetterList = new ArrayList<InfoMultipartSyncSetter>();
		for(GroupMultipartSyncSetter setter : groupSetters.values()) {
			setter.doValid();
			needLoadDataIds.addAll(setter.getNeedLoadDataIds());
			groupSetterList.add(setter);
		}
		for(InfoMultipartSyncSetter setter : infoSetters.values()) {
			setter.doValid();
			needLoadDataIds.addAll(setter.getNeedLoadDataIds());
			infoSetterList.add(setter);
		}
		if(!needLoadDataIds.isEmpty()) {
			getDatasFromCloud(needLoadDataIds, datasFromCloud);
		}
		
		Collections.sort(groupSetterList);
		Collections.sort(infoSetterList);
		
		// Shared by all group and info setters; it collects what checkAndSolveConflict resolves
		// and the group ids marked for auto-delete.
		InfosPreHandler infosPreHandler = new InfosPreHandler();
		for(GroupMultipartSyncSetter setter : groupSetterList) {
			setter.doPreSave(datasFromCloud, infosPreHandler);
		}
		
		for(InfoMultipartSyncSetter setter : infoSetterList) {
			setter.doPreSave(datasFromCloud, infosPreHandler);
		}
		
		// Must run after every doPreSave and before any doSave, so that saves see the resolved
		// state.
		infosPreHandler.checkAndSolveConflict();
		
		for(GroupMultipartSyncSetter setter : groupSetterList) {
			// Each group is saved inside its own try block: a failure is logged and the loop goes
			// on, unless it is a SyncException whose isNeedBreak is true, which is rethrown.
			try {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				// move info setters whose last group record belongs to this group under the group setter
				for(int i=0;i<infoSetterList.size();i++) {
					InfoMultipartSyncSetter infoSetter = infoSetterList.get(i);
					if(infoSetter.getLastGroupRecord() != null) {
						String groupId = SyncDataUtils.getGroupIdFromDataId(infoSetter.getLastGroupRecord().getDataId(),
								infoSetter.getLastGroupRecord().getDataType());
						if(setter.getGroupId().equals(groupId)) {
							if(setter.getInfoSetterList() == null) {
								setter.setInfoSetterList(new ArrayList<InfoMultipartSyncSetter>());
							}
							setter.getInfoSetterList().add(infoSetter);
							// Removing the current element shifts the next one into index i, and
							// i-- makes the loop read that index again. An info moved here is
							// saved by this group's setter and skipped by the later info loop.
							infoSetterList.remove(infoSetter);
							i--;
						}
					}
				}
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				setter.doSave(datasFromCloud, infosPreHandler);
			} catch (Exception e) {
				if(e instanceof SyncException && ((SyncException) e).isNeedBreak()) {
					throw e;
				}
				log.error(OriLog.logStack(e));
			}
		}
		
		// Saves the infos not attached to any group. A SyncException with needBreak is rethrown;
		// one marked not-to-notify is only logged; any other failure is logged and its failed
		// record, if there is one, is queued for saveFailedRecords.
		for(InfoMultipartSyncSetter setter : infoSetterList) {
			try {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				setter.doSave(datasFromCloud, infosPreHandler);
			} catch (Exception e) {
				if(e instanceof SyncException) {
					SyncException syncException = (SyncException) e;
					if(syncException.isNeedBreak()) {
						throw e;
					}
					if(syncException.isNotNeedNotify()) {
						log.error(e);
						continue;
					}
				}
				log.error(OriLog.logStack(e));
				JSONObject failedRecord = setter.getFailedRecord(datasFromCloud);
				if(failedRecord != null) {
					failedInfoRecords.put(failedRecord);
				}
			}
		}
		
		// A marked group is deleted when its infoids string has fewer than two entries. "a" splits
		// to ["a"], so that info's group link is updated first and then the group is deleted; ""
		// splits to [""], so only the group is deleted; "a,b" has two entries and the group is
		// kept.
		if(!infosPreHandler.getNeedAutoDelGroupIds().isEmpty()) {
			String infoIds, groupId;
			String[] isIds;
			JSONObject groupJson;
			for(String groupId2 : infosPreHandler.getNeedAutoDelGroupIds()) {
				groupId = groupId2;
				groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
				if(groupJson != null) {
					infoIds = groupJson.optString("infoids");
					isIds = infoIds.split(",");
					if(isIds.length < 2) {
						if(isIds.length == 1 && !isIds[0].isEmpty()) {
							SyncDataSetter.getInstance().updateInfoGroupRelation(isIds[0], null, null, true);
						}
						SyncDataSetter.getInstance().deleteGroup(groupId, null, getSessionId());
					}
				}
			}
		}
	}
	
	/**
	 * Downloads the unstructured file of an info into the temp dir as infoId.format and returns an
	 * UnstruData that points at it. The modify date is read from the JSON's "updatedtime" in
	 * milliseconds.
	 */
	public UnstruData loadUnstructToTmp(String unstructId, JSONObject unstructJson) throws Exception {
		String infoId = SyncDataUtils.getInfoIdFromDataId(unstructId, DataType.INFO_UNSTRUCT);
		String format = unstructJson.optString("dataformat");
		String fileName = infoId + "." + format;
		String targetFile = fileTempDir + fileName;
		String filepath = fileTempDir.substring(0, fileTempDir.length() - 1);
		// The callback does nothing; the listener is kept in the field only so that abort() can
		// cancel the download.
		cloudClientListener = new CloudClientListener() {
			public void notifyPostBinaryProcess (CloudClientEvent event) {
            }
		};
		getFileFromCloud(unstructId, targetFile, cloudClientListener);
		cloudClientListener = null;
		
		UnstruData unstruData = new UnstruData();
		unstruData.setInfoId(infoId);
		unstruData.setFormat(format);
		unstruData.setOrignalFilePath(filepath);
		unstruData.setOrignalFileName(fileName);
		unstruData.setPath(targetFile);
		unstruData.setModifyDate(new Date(unstructJson.optLong("updatedtime")));
		
		return unstruData;
	}

	@Override
	public void putDatasToCloud(Map<String, SyncUpdRecord> records) throws Exception {
		// GROUP_SORT records get their own map so they are uploaded after infos, while GROUP and
		// GROUP_NODE records are uploaded before infos.
		Map<String, MultipartSyncPutter> nodePutters = new HashMap<String, MultipartSyncPutter>();
		Map<String, MultipartSyncPutter> groupPutters = new HashMap<String, MultipartSyncPutter>();
		Map<String, MultipartSyncPutter> groupSortPutters = new HashMap<String, MultipartSyncPutter>();
		Map<String, MultipartSyncPutter> infoPutters = new HashMap<String, MultipartSyncPutter>();
		MultipartSyncPutter putter;
		String nodeId = null;
		String groupId = null;
		String infoId = null;
		for (Entry<String, SyncUpdRecord> entry : records.entrySet()) {
			switch (entry.getValue().getDataType()) {
			case NODE:
			case NODE_ENABLE:
			case NODE_SYNC:
				nodeId = SyncDataUtils.getNodeIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(nodeId == null)
					continue;
				MultipartSyncPutter nodePutter = nodePutters.get(nodeId);
				if(nodePutter == null) {
					nodePutter = new MultipartSyncPutter(nodeId);
					nodePutters.put(nodeId, nodePutter);
				}
				putter = nodePutter;
				break;
			case GROUP:
			case GROUP_NODE:
				groupId = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(groupId == null)
					continue;
				MultipartSyncPutter groupPutter = groupPutters.get(groupId);
				if(groupPutter == null) {
					groupPutter = new MultipartSyncPutter(groupId);
					groupPutters.put(groupId, groupPutter);
				}
				putter = groupPutter;
				break;
			case GROUP_SORT:
				groupId = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(groupId == null)
					continue;
				MultipartSyncPutter groupSortPutter = groupSortPutters.get(groupId);
				if(groupSortPutter == null) {
					groupSortPutter = new MultipartSyncPutter(groupId);
					groupSortPutters.put(groupId, groupSortPutter);
				}
				putter = groupSortPutter;
				break;
			default:
				infoId = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), entry.getValue().getDataType());
				if(infoId == null)
					continue;
				MultipartSyncPutter infoPutter = infoPutters.get(infoId);
				if(infoPutter == null) {
					infoPutter = new MultipartSyncPutter(infoId);
					infoPutters.put(infoId, infoPutter);
				}
				putter = infoPutter;
				break;
			}
			
			// Reached only when an id was found, because every null-id case uses continue.
			putter.addRecord(entry.getValue());
		}
		
		if(!nodePutters.isEmpty()) {
			putNodes(nodePutters);
		}
		
		if(!groupPutters.isEmpty()) {
			putGroups(groupPutters);
		}
		
		if(!infoPutters.isEmpty()) {
			putInfos(infoPutters);
		}
		
		if(!groupSortPutters.isEmpty()) {
			putGroups(groupSortPutters);
		}
	}
	
	/**
	 * Sends node records by height, 2 then 3 then 4. A batch is sent when it holds 500 or more
	 * records, or when the last putter in the list matches the current height. Records left when
	 * that last putter has another height wait for the next send, and the check after the loops
	 * sends whatever is still left.
	 */
	private void putNodes(Map<String, MultipartSyncPutter> nodePutters) throws Exception {
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		
		Collections.sort(putters);
		
		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<SyncUpdRecord, JSONObject>();
		int size = putters.size();
		for(int curHeight=2; curHeight<=4; curHeight++) {
			for(int i=0; i<size; i++) {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				
				MultipartSyncPutter putter = putters.get(i);
				if(putter.getHeight() == curHeight) {
					putter.addNodeDatasToBatchMap(batchPutMap);
					// The limit is checked after a whole putter is added, so one batch can go past
					// 500 by that putter's record count.
					if(batchPutMap.size() >= 500 || i == size-1) {
						doPutToCloud(batchPutMap);
						batchPutMap.clear();
					}
				}
			}
		}
		
		if(!batchPutMap.isEmpty()) {
			doPutToCloud(batchPutMap);
			batchPutMap.clear();
		}

		if(isNeedMergeSensestru()) {
			updateFirstSyncState();
		}
		
		clearSyncStateWhichNotNeedSync();
	}
	
	/**
	 * Despite the parameter name, this receives the group or group-sort putters; it makes one
	 * pass, sending at 500 records or at the last putter.
	 */
	private void putGroups(Map<String, MultipartSyncPutter> nodePutters) throws Exception {
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		
		Collections.sort(putters);
		
		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<SyncUpdRecord, JSONObject>();
		int size = putters.size();
		for(int i=0; i<size; i++) {
			if(executer.isAbort()) {
				throw SyncException.normalException("task has aborted", null);
			}
			
			MultipartSyncPutter putter = putters.get(i);
			putter.addGroupDatasToBatchMap(batchPutMap);
			if(batchPutMap.size() >= 500 || i == size-1) {
				doPutToCloud(batchPutMap);
				batchPutMap.clear();
			}
		}
	}
	
	/**
	 * An unstructured putter with no temp file is skipped. Any other unstructured putter ends its
	 * batch: its file is uploaded first, and the returned file id is written into that record's
	 * JSON as "fileid" before the batch is sent.
	 */
	private void putInfos(Map<String, MultipartSyncPutter> nodePutters) throws Exception {
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		
		Collections.sort(putters);
		
		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<SyncUpdRecord, JSONObject>();
		int size = putters.size();
		for(int i=0; i<size; i++) {
			if(executer.isAbort()) {
				throw SyncException.normalException("task has aborted", null);
			}
			
			MultipartSyncPutter putter = putters.get(i);
			// skip unstructured records whose temp file is missing
			if(putter.getPutUnstructRecord() != null) {
				String unstructFile = putter.getPutTempFile();
				if(unstructFile == null || unstructFile.isEmpty()) {
					continue;
				}
			}
			
			putter.addInfoDatasToBatchMap(batchPutMap);
			// When the last putter is skipped, this index check never fires, so the check after
			// the loop sends what is left.
			if(batchPutMap.size() >= 500 || i == size-1 || putter.getPutUnstructRecord() != null) {
				if(putter.getPutUnstructRecord() != null) {
					String unstructFile = putter.getPutTempFile();
					if(unstructFile != null && !unstructFile.isEmpty()) {
						cloudClientListener = new CloudClientListener() {
							public void notifyPostBinaryProcess (CloudClientEvent event) {
			                }
						};
						Integer fileId = putFileToCloud(putter.getPutUnstructRecord().getDataId(), unstructFile, cloudClientListener);
						cloudClientListener = null;
						
						// If the batch holds no JSON for the unstructured record, the error is
						// logged and the batch is still sent without a "fileid".
						if(batchPutMap.get(putter.getPutUnstructRecord()) != null) {
							batchPutMap.get(putter.getPutUnstructRecord()).put("fileid", fileId);
						} else {
							log.error("batchPutMap.get(putter.getPutUnstructRecord()) is null:" + putter.getPutUnstructRecord().toString());
						}
					}
				}
				
				doPutToCloud(batchPutMap);
				batchPutMap.clear();
			}
		}
		
		if(!batchPutMap.isEmpty()) {
			doPutToCloud(batchPutMap);
			batchPutMap.clear();
		}
	}
	
	@Override
	public boolean checkNeedSync(SyncUpdRecord record) throws Exception {
		if(record.getDataType().equals(DataType.NODE)) {
			return true;
		} else {
			if(record.getFullPathList() == null || record.getFullPathList().isEmpty()) {
				return false;
			} else {
				return SyncDataUtils.isNeedSyncRecordFullPath(record.getFullPathList());
			}
		}
	}
	
	@Override
	public void start() {
	}
	
	@Override
	public void handleException(Exception e) {
		log.error(OriLog.logStack(e));
	}
	
	/**
	 * Any exception is swallowed, so end() never throws, and a failed reload also skips deleting
	 * the temp dir.
	 */
	@Override
	public void end() {
		try {
			if(needReloadSemantic) {
				ExplorerDataCache.getInstance().reloadSemantic();
			}
			
			OFileTool.deleteDirectory(fileTempDir);
		} catch (Exception e) {
		}
	}

	/**
	 * Checks INFOPIECE and GROUP records for delete conflicts before the per-record comparison. If
	 * the cloud deletes at t=100 but the local change is at t=105, the id is added to a clear list
	 * so that local data is kept. If the local delete is older than a cloud change, every data id
	 * tied to that id is added to the reload list.
	 */
	@Override
	public List<String> preCompareRecord(Map<String, SyncUpdRecord> cloudNewRecords,
			Map<String, UpdrecordCompareView> localRecords) {
		for(Entry<String, SyncUpdRecord> entry : cloudNewRecords.entrySet()) {
			SyncUpdRecord cloudRecord = entry.getValue();
			String dataid = null;
			if(cloudRecord.isDeleteType() && cloudRecord.getDataType().equals(DataType.INFOPIECE)) {
				UpdrecordCompareView localRecord = localRecords.get(entry.getKey());
				if(localRecord != null && !localRecord.isDeleteType() && localRecord.getRecordTime().after(cloudRecord.getRecordTime())) {
					dataid = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), DataType.INFOPIECE);
					if(dataid != null)
						needClearHandleStateInfos.add(dataid);
				}
			} else if(!cloudRecord.isDeleteType() && cloudRecord.getDataType().equals(DataType.INFOPIECE)) {
				UpdrecordCompareView localRecord = localRecords.get(entry.getKey());
				if(localRecord != null && localRecord.isDeleteType() && localRecord.getRecordTime().before(cloudRecord.getRecordTime())) {
					dataid = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), DataType.INFOPIECE);
					if(dataid != null)
						needReloadDataIds.addAll(SyncBaseService.getRecordDataIdsWith(dataid));
				}
			}
			
			if(cloudRecord.isDeleteType() && cloudRecord.getDataType().equals(DataType.GROUP)) {
				UpdrecordCompareView localRecord = localRecords.get(entry.getKey());
				if(localRecord != null && !localRecord.isDeleteType() && localRecord.getRecordTime().after(cloudRecord.getRecordTime())) {
					dataid = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), DataType.GROUP);
					if(dataid != null)
						needClearHandleStateGroups.add(dataid);
				}
			} else if(!cloudRecord.isDeleteType() && cloudRecord.getDataType().equals(DataType.GROUP)) {
				UpdrecordCompareView localRecord = localRecords.get(entry.getKey());
				if(localRecord != null && localRecord.isDeleteType() && localRecord.getRecordTime().before(cloudRecord.getRecordTime())) {
					dataid = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), DataType.GROUP);
					if(dataid != null)
						needReloadDataIds.addAll(SyncBaseService.getRecordDataIdsWith(dataid));
				}
			}
			
			// GROUP, INFO_GROUP and GROUP_SORT records all raise the group's latest time; only a
			// later time replaces a cached one.
			if(cloudRecord.getDataType().equals(DataType.GROUP)) {
				String groupId = SyncDataUtils.getGroupIdFromDataId(cloudRecord.getDataId(), DataType.GROUP);
				Date groupMultUpdatedTime = groupMultUpdatedTimeCache.get(groupId);
				if(groupMultUpdatedTime == null || groupMultUpdatedTime.before(cloudRecord.getRecordTime())) {
					groupMultUpdatedTimeCache.put(groupId, cloudRecord.getRecordTime());
				}
			}
			
			if(cloudRecord.getDataType().equals(DataType.INFO_GROUP)) {
				String groupId = SyncDataUtils.getGroupIdFromDataId(cloudRecord.getDataId(), DataType.INFO_GROUP);
				Date groupMultUpdatedTime = groupMultUpdatedTimeCache.get(groupId);
				if(groupMultUpdatedTime == null || groupMultUpdatedTime.before(cloudRecord.getRecordTime())) {
					groupMultUpdatedTimeCache.put(groupId, cloudRecord.getRecordTime());
				}
			}
			
			if(cloudRecord.getDataType().equals(DataType.GROUP_SORT)) {
				String groupId = SyncDataUtils.getGroupIdFromDataId(cloudRecord.getDataId(), DataType.GROUP_SORT);
				Date groupMultUpdatedTime = groupMultUpdatedTimeCache.get(groupId);
				if(groupMultUpdatedTime == null || groupMultUpdatedTime.before(cloudRecord.getRecordTime())) {
					groupMultUpdatedTimeCache.put(groupId, cloudRecord.getRecordTime());
				}
			}
		}
		
		// Clears the ADD and UPDATE handle states of each conflicted info and group.
		for(String infoId : needClearHandleStateInfos) {
			SyncBaseService.clearHandleState(infoId, RecordType.ADD, RecordType.UPDATE);
		}
		
		for(String groupId : needClearHandleStateGroups) {
			SyncBaseService.clearHandleState(groupId, RecordType.ADD, RecordType.UPDATE);
		}
		
		if(!groupMultUpdatedTimeCache.isEmpty()) {
			ExplorerInfoGroupManager.getInstance().updateGroupMultUpdateTimes(groupMultUpdatedTimeCache, true);
			groupMultUpdatedTimeCache.clear();
		}
		
		// The same list object is returned that compareRecord later checks with contains.
		return needReloadDataIds;
	}

	/**
	 * Returns -1 for any record of an info or group in the clear lists. Returns 1 when there is no
	 * local view, when merging applies to NODE_ENABLE or NODE_SYNC, for reload ids, and for a
	 * GROUP_SORT where neither side is a delete. Otherwise, with handle state 0, equal update
	 * counts give -1 and different ones give cloud time minus local time in ms (cloud 5000, local
	 * 3000 gives 2000). With any other state, equal counts give 0 and different ones give 1.
	 */
	@Override
	public long compareRecord(SyncUpdRecord cloudRecord, UpdrecordCompareView localCompareView) {
		long ret = 1;
		if(!needClearHandleStateInfos.isEmpty() && 
			cloudRecord.isDelongInfo() && 
			needClearHandleStateInfos.contains(SyncDataUtils.getInfoIdFromDataId(cloudRecord.getDataId(), 
					cloudRecord.getDataType()))) {
			return -1;
		}
		
		if(!needClearHandleStateGroups.isEmpty() && 
			cloudRecord.isDelongGroup() && 
			needClearHandleStateGroups.contains(SyncDataUtils.getGroupIdFromDataId(cloudRecord.getDataId(), 
					cloudRecord.getDataType()))) {
			return -1;
		}
		
		if(localCompareView == null) {
			ret = 1;
		} else {
			if(isNeedMergeSensestru() && (cloudRecord.getDataType().equals(DataType.NODE_ENABLE) || 
					cloudRecord.getDataType().equals(DataType.NODE_SYNC))) {
				return 1;
			}
			
			if(needReloadDataIds.contains(cloudRecord.getDataId())) {
				return 1;
			}
			
			if(cloudRecord.getDataType().equals(DataType.GROUP_SORT) && 
					!cloudRecord.isDeleteType() && !localCompareView.isDeleteType()) {
				return 1;
			}
			
			if(localCompareView.getHandleState() == 0) {
				if(cloudRecord.getUpdCount().equals(localCompareView.getUpdCount())) {
					ret = -1;
				} else {
					ret = cloudRecord.getRecordTime().getTime() - localCompareView.getRecordTime().getTime();
				}
			} else {
				if(cloudRecord.getUpdCount().equals(localCompareView.getUpdCount())) {
					ret = 0;
				} else {
					ret = 1;
				}
			}
		}
		
		return ret;
	}

	@Override
	public void calculateLocalDatasSize(Map<String, SyncUpdRecord> records)
			throws Exception {
		// Delete records are set to size 0. Unstructured records are gathered by info id so their
		// sizes come from one lookup; all other records are sized from the record alone.
		Map<String, SyncUpdRecord> unstructInfos = new HashMap<String, SyncUpdRecord>();
		for(Entry<String, SyncUpdRecord> entry : records.entrySet()) {
			if(entry.getValue().isDeleteType()) {
				entry.getValue().setDataSize(0L);
			} else if(entry.getValue().getDataType().equals(DataType.INFO_UNSTRUCT)) {
				unstructInfos.put(SyncDataUtils.getInfoIdFromDataId(entry.getKey(), DataType.INFO_UNSTRUCT), 
						entry.getValue());
			} else {
				entry.getValue().setDataSize(SyncDataUtils.getDataSizeForPut(entry.getValue(), null)); 
			}
		}
		
		if(!unstructInfos.isEmpty()) {
			Map<String, JSONObject> infoUnstructSize = dataGetter.getInfoUnstructSize(
					new ArrayList<String>(unstructInfos.keySet()));
			for(Entry<String, SyncUpdRecord> entry : unstructInfos.entrySet()) {
				// An info missing from the lookup result passes null into the size calculation.
				entry.getValue().setDataSize(
						SyncDataUtils.getDataSizeForPut(entry.getValue(), infoUnstructSize.get(entry.getKey())));
			}
		}
	}
	
	@Override
	public void abort() {
		// Cancels the upload or download in progress, if any; it does nothing when no transfer is
		// running.
		if(cloudClientListener != null) {
			cloudClientListener.cancel();
		}
	}
	
	public void clearFailedRecords() {
		OFileTool.deleteDirectory(FAILEDRECORDS_DIR);
	}
	
	/**
	 * Writes the collected records as JSON indented by 2, creating the directory if needed. A
	 * JSONException is only logged, and the count is returned whether or not the write worked.
	 */
	public int saveFailedRecords() {
		if(failedInfoRecords.length() > 0) {
			try {
				File dir = new File(FAILEDRECORDS_DIR);
				if(!dir.exists()) {
					dir.mkdirs();
				}
				OFileTool.createFile(failedInfoRecords.toString(2).getBytes(), 
						FAILEDRECORDS_DIR, FAILEDRECORDS_FILENAME);
			} catch (JSONException e) {
				log.error(OriLog.logStack(e));
			}
		}
		
		return failedInfoRecords.length();
	}
}
