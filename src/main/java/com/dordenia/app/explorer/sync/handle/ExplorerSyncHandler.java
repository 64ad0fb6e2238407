/*
 * Synchronizes explorer nodes, groups and infos between local storage and the cloud.
 * preCompareRecord must run before compareRecord, because it fills needClearHandleStateInfos and
 * needReloadDataIds, which compareRecord reads. saveDatasToLocal groups incoming records into one
 * setter per node, group or info id and saves nodes first, then groups, then infos.
 * putDatasToCloud groups local records into putters and uploads them in batches of about 500.
 * cloudClientListener holds a listener only while a file transfer is running, so abort() can
 * cancel it, and info saves that fail are collected for saveFailedRecords.
 */
package com.dordenia.app.explorer.sync.handle;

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

import org.apache.log4j.Logger;

public class ExplorerSyncHandler extends AbstractSyncHandler {

	private Logger log = OriLog.getLogger(ExplorerSyncHandler.class);

	/**
	 * Used by calculateLocalDatasSize to fetch the sizes of unstructured info files in one call.
	 */
	private SyncDataGetter dataGetter = SyncDataGetter.getInstance();

	/**
	 * Ends with the file separator. loadUnstructToTmp appends file names to it and strips the last
	 * character to get the bare directory path.
	 */
	private String fileTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP + "infosync"
			+ DordeniaDataUtils.FILE_SEPARATOR;

	private boolean needReloadSemantic = false;

	/**
	 * Holds keys of INFOPIECE records where the cloud deleted the record but a newer local edit
	 * exists. preCompareRecord adds to it, and compareRecord returns -1 for any record of these
	 * infos. Nothing shown clears it between runs.
	 */
	private List<String> needClearHandleStateInfos = new ArrayList<String>();
	
	

	

	
	/**
	 * Downloads the unstructured file of one info into the temp directory and describes it as an
	 * UnstruData. The file is named after the info id and the "dataformat" field, so info "a1"
	 * with format "pdf" becomes "a1.pdf" in that directory. The modify date comes from
	 * "updatedtime" read as milliseconds.
	 */
	public UnstruData loadUnstructToTmp(String unstructId, JSONObject unstructJson) throws Exception {

		String infoId = SyncDataUtils.getInfoIdFromDataId(unstructId, DataType.INFO_UNSTRUCT);

		String format = unstructJson.optString("dataformat");

		String fileName = infoId + "." + format;
		
		String targetFile = fileTempDir + fileName;
		
		String filepath = fileTempDir.substring(0, fileTempDir.length() - 1);
		 
		// The listener sits in the field only for the duration of the download, so a concurrent
		// abort() can cancel this transfer; it is reset to null afterwards.
		cloudClientListener = new CloudClientListener(){
			@Override
			public void notifyPostBinaryProcess(CloudClientEvent evt) {}
		};
		
		this.getFileFromCloud(unstructId, targetFile, cloudClientListener);	
		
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
	public void start() {

	}

	/**
	 * Node records always sync. All other types sync only when SyncDataUtils accepts their full
	 * path list.
	 */
	@Override
	public boolean checkNeedSync(SyncUpdRecord record) throws Exception {
		if(record.getDataType().equals(DataType.NODE)) {
			return true;
		} else {
			return SyncDataUtils.isNeedSyncRecordFullPath(record.getFullPathList());
		}
	}

	/**
	 * A SyncException with a code other than -1 is logged by its message only. Every other
	 * exception, including code -1, is logged with its stack trace.
	 */
	@Override
	public void handleException(Exception ex) {
		if (ex instanceof SyncException
				&& ((SyncException) ex).getCode() != -1) {
			log.error("sync error: \n" + ex.getMessage());
		} else {
			log.error("sync error: ", ex);
		}
	}

	/**
	 * Any failure while reloading or deleting the temp directory is swallowed, so cleanup never
	 * makes the sync fail.
	 */
	@Override
	public void end() {
		try {
			if (this.needReloadSemantic) {
				ExplorerDataCache.getInstance().reloadSemantic();
			}

			OFileTool.deleteDirectory(fileTempDir);

		} catch (Exception ec) {
		}
	}

	/**
	 * Holds data ids of infos that were deleted locally earlier than the cloud's newer non-delete
	 * record. compareRecord returns 1 for these so they are fetched again.
	 */
	private List<String> needReloadDataIds = new ArrayList<String>();

	/**
	 * Only INFOPIECE records are examined, and only those whose key also exists locally with the
	 * opposite delete state. Equal record times match neither the after nor the before test, so
	 * they add nothing. The returned list is the shared field itself, which keeps growing across
	 * calls.
	 */
	@Override
	public List<String> preCompareRecord(
			Map<String, SyncUpdRecord> cloudNewRecords,
			Map<String, UpdrecordCompareView> localRecords) {

		for (Map.Entry<String, SyncUpdRecord> recorditem : cloudNewRecords
				.entrySet()) {
			SyncUpdRecord cloudRecord = recorditem.getValue();

			// Cloud delete versus newer local non-delete: the key is queued for clearing. Cloud
			// non-delete versus older local delete: every data id linked to the local data id is
			// queued for reload.
			if (cloudRecord.isDeleteType()
					&& cloudRecord.getDataType().equals(DataType.INFOPIECE)) {
				UpdrecordCompareView localRecord = localRecords.get(recorditem
						.getKey());
				if (localRecord != null && !localRecord.isDeleteType()) {
					if (localRecord.getRecordTime().after(
							cloudRecord.getRecordTime())) {

						needClearHandleStateInfos.add(recorditem.getKey());
					}
				}
			} else if (!cloudRecord.isDeleteType()
					&& cloudRecord.getDataType().equals(DataType.INFOPIECE)) {
				UpdrecordCompareView localRecord = localRecords.get(recorditem
						.getKey());
				if (localRecord != null && localRecord.isDeleteType()) {

					if (localRecord.getRecordTime().before(
							cloudRecord.getRecordTime())) {

						needReloadDataIds.addAll(SyncBaseService
								.getRecordDataIdsWith(localRecord.getDataId()));
					}

				}
			}
		}

		// Resets the ADD and UPDATE handle states of each info whose local edit outlived a cloud
		// delete.
		for (String infoId : needClearHandleStateInfos) {
			SyncBaseService.clearHandleState(infoId, RecordType.ADD,
					RecordType.UPDATE);
		}

		return needReloadDataIds;
	}

	/**
	 * Returns 1 when no local view exists. Otherwise the checks run in order, and the first match
	 * decides the result.
	 */
	@Override
	public long compareRecord(SyncUpdRecord cloudRecord,
			UpdrecordCompareView compareView) {

		long ret = 1;

		if (compareView != null) {

			// When sense structure merging is on, node enable and node sync records always get 1,
			// before any other check.
			if (this.executer.isNeedMergeSensestru() && (cloudRecord.getDataType().equals(DataType.NODE_ENABLE) ||
					cloudRecord.getDataType().equals(DataType.NODE_SYNC))) {
				return 1;
			}

			// A record that belongs to an info whose local edit outlived a cloud delete gets -1.
			if (!needClearHandleStateInfos.isEmpty()) {

				if (cloudRecord.isDelongInfo()
						&& needClearHandleStateInfos.contains(SyncDataUtils
								.getInfoIdFromDataId(
										cloudRecord.getDataId(),
										cloudRecord.getDataType()))) {
					return -1;
				}

			}

			if (this.needReloadDataIds.contains(cloudRecord.getDataId())) {
				return 1;
			}

			// Handle state 0 with equal update counts gives -1. Different counts give the cloud
			// time minus the local time in ms: cloud 5000 and local 3000 give 2000, and a newer
			// local record gives a negative value.
			if (compareView.getHandleState() == 0) {
				if (cloudRecord.getUpdCount().equals(
						compareView.getUpdCount())) {
					ret = -1;
				} else {
					ret = cloudRecord.getRecordTime().getTime()
							- compareView.getRecordTime().getTime();
				}
			} else {
				// Any non-zero handle state gives 0 for equal update counts and 1 otherwise,
				// whatever the record times are.
				if (cloudRecord.getUpdCount().equals(
						compareView.getUpdCount())) {
					ret = 0;
				} else {
					ret = 1;
				}
			}

		}
		return ret;
	}

	/**
	 * Sets the data size of each record. Deletes get 0. Unstructured infos are collected by info
	 * id so their file sizes can be fetched in one call. All other records are sized without extra
	 * data.
	 */
	@Override
	public void calculateLocalDatasSize(Map<String, SyncUpdRecord> recordList)
			throws Exception {

		Map<String, SyncUpdRecord> unstructInfos = new HashMap<String, SyncUpdRecord>();
		for (Map.Entry<String, SyncUpdRecord> recordItem : recordList.entrySet()) {

			if (recordItem.getValue().isDeleteType()) {
				recordItem.getValue().setDataSize(0L);
			} else {

				if (recordItem.getValue().getDataType()
						.equals(DataType.INFO_UNSTRUCT)) {
					unstructInfos.put(SyncDataUtils.getInfoIdFromDataId(recordItem
							.getKey(), DataType.INFO_UNSTRUCT), recordItem
							.getValue());
				} else {
					recordItem.getValue().setDataSize(
							SyncDataUtils.getDataSizeForPut(recordItem.getValue(),
									null));
				}
			}
		}

		// The size lookup is keyed by info id, the same key used in unstructInfos, so each record
		// finds its own entry.
		if (!unstructInfos.isEmpty()) {
			Map<String, JSONObject> infoUnstructSize = dataGetter
					.getInfoUnstructSize(new ArrayList<String>(unstructInfos
							.keySet()));

			for (Map.Entry<String, SyncUpdRecord> recordItem : unstructInfos
					.entrySet()) {

				recordItem.getValue().setDataSize(
						SyncDataUtils.getDataSizeForPut(recordItem.getValue(),
								infoUnstructSize.get(recordItem.getKey())));
			}
		}

	}


	/**
	 * Non-null only while loadUnstructToTmp or putInfos is transferring a file.
	 */
	private CloudClientListener cloudClientListener;

	@Override
	public void abort() {
		// Copies the field first, so a transfer that resets it to null between the check and
		// cancel() cannot cause a NullPointerException.
		CloudClientListener listener = cloudClientListener;
		if (listener != null) {
			listener.cancel();
		}
	}

	/**
	 * Failed records are kept under the explorer app directory, apart from the temp directory that
	 * end() deletes.
	 */
	private static final String FAILEDRECORDS_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS
			+ "explorer" + DordeniaDataUtils.FILE_SEPARATOR
			+ "infosync_failed" + DordeniaDataUtils.FILE_SEPARATOR;
	
	private static final String FAILEDRECORDS_FILENAME = "failedRecords.json";
	
	private JSONArray failedInfoRecords = new JSONArray();

	/**
	 * Removes the whole failed-records directory, not just the JSON file.
	 */
	public void clearFailedRecords(){
		OFileTool.deleteDirectory(ExplorerSyncHandler.FAILEDRECORDS_DIR);
	}
	
	/**
	 * Writes the collected failed info records as JSON indented by 2 and creates the directory
	 * first if needed. A JSONException is only logged. The count is returned even when it is 0 or
	 * the write failed.
	 */
	public int saveFailedRecords(){
		
		if(failedInfoRecords.length()>0){
			try {
			
				File dir = new File(FAILEDRECORDS_DIR);
				
				if(!dir.exists()){
					dir.mkdirs();
				}
				
				OFileTool.createFile(failedInfoRecords.toString(2).getBytes(),
						ExplorerSyncHandler.FAILEDRECORDS_DIR, ExplorerSyncHandler.FAILEDRECORDS_FILENAME);
				
			} catch (JSONException e) {
				log.error(OriLog.logStack(e));
			}
		}
		
		return failedInfoRecords.length();
		
	}

	/**
	 * Fetches the ids in chunks of 500 and merges each chunk's result into datasFromCloud. For
	 * example, 1200 ids make calls of 500, 500 and 200, and the last index flushes the remainder.
	 * Null or empty input does nothing.
	 */
	private void getDatasFromCloud(List<String> dataIds, Map<String, JSONObject> datasFromCloud) throws Exception{
		if (dataIds != null && !dataIds.isEmpty()) {
			
			List<String> batchCache = new ArrayList<String>();
			int size = dataIds.size();
			for(int i = 0; i<size; i++) {
				batchCache.add(dataIds.get(i));
				if(batchCache.size() == 500 || i == (size-1)){
					datasFromCloud.putAll(this.getDatasFromCloud(batchCache));
					batchCache.clear();
				}
			}
			
		} 
	}

	/**
	 * Validates every setter, gathers all data the setters need into one batched fetch, then saves
	 * by height. Height 2 goes first, then 3, then 4. Setters at any other height are never saved.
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

		if (!needLoadDataIds.isEmpty()) {
			this.getDatasFromCloud(needLoadDataIds, datasFromCloud);
		}

		// The sort fixes the order of setters within one height.
		Collections.sort(setters);

		int curHeight = 2;
		List<String> disabledLevl2NodeIds = new ArrayList<String>();
		List<String> disabledSyncLevl2NodeIds = new ArrayList<String>();
		while (curHeight <= 4) {
			for(NodeMultipartSyncSetter setter : setters) {
				if (setter.getHeight() == curHeight) {
					setter.doSave(datasFromCloud);

					// At height 3, a node with an enable record that the cache reports as disabled
					// goes into both lists. Otherwise, a node with a sync record that is not an
					// enabled sync node goes only into the sync list.
					if (curHeight == 3) {
						if (setter.hasEnableRecord()
								&& ExplorerDataCache.getInstance().isDisabled(setter.getNodeId())) {
							disabledLevl2NodeIds.add(setter.getNodeId());
							disabledSyncLevl2NodeIds.add(setter.getNodeId());
						} else if (setter.hasSyncRecord()
								&& !ExplorerDataCache.getInstance().isEnabledSyncNode(setter.getNodeId())) {
							disabledSyncLevl2NodeIds.add(setter.getNodeId());
						}
					}
				}
			}
			curHeight = curHeight + 1;
		}

		// Only when merging, the cache derives node ids at height 3 from the collected lists, and
		// their enable and sync flags are updated with "1".
		if (this.executer.isNeedMergeSensestru()) {
			List<String> nodeIdsByHeight = ExplorerDataCache.getInstance()
					.getDiabledNodeIdsByHeight(3, disabledLevl2NodeIds,
							"3");
			if (!nodeIdsByHeight.isEmpty()) {
				ExplorerPipsManager.getInstance().updateNodeEnable("1",
						nodeIdsByHeight, null, new Date(), true);
			}
			nodeIdsByHeight = ExplorerDataCache.getInstance()
					.getDiabledSyncNodeIdsByHeight(3, disabledSyncLevl2NodeIds,
							"3");
			if (!nodeIdsByHeight.isEmpty()) {
				ExplorerPipsManager.getInstance().updateNodeEnableSync("1",
						nodeIdsByHeight, null, new Date(), true);
			}
		}
	}

	/**
	 * Works in two phases over one shared InfosPreHandler. First every group setter and then every
	 * info setter pre-saves. Then conflicts are checked. Only after that are groups and then infos
	 * saved, so the conflict check sees every pending change before anything is written.
	 */
	private void handleInfoSetters(Map<String, GroupMultipartSyncSetter> groupSetters,
			Map<String, InfoMultipartSyncSetter> infoSetters) throws Exception{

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

		if (!needLoadDataIds.isEmpty()) {
			this.getDatasFromCloud(needLoadDataIds, datasFromCloud);
		}

		Collections.sort(groupSetterList);
		Collections.sort(infoSetterList);

		// Shared by all setters in this call. It also collects the group ids that are deleted
		// automatically at the end.
		InfosPreHandler infosPreHandler = new InfosPreHandler();

		for (GroupMultipartSyncSetter setter : groupSetterList) {
			setter.doPreSave(datasFromCloud, infosPreHandler);
		}

		for (InfoMultipartSyncSetter setter : infoSetterList) {
			setter.doPreSave(datasFromCloud, infosPreHandler);
		}

		infosPreHandler.checkAndSolveConflict();

		for (GroupMultipartSyncSetter setter : groupSetterList) {


			// The abort exception goes through the same catch, so it stops the loop only if its
			// isNeedBreak is true. Any other failure is logged, and the loop moves on to the next
			// setter.
			try {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				setter.doSave(datasFromCloud, infosPreHandler);
			} catch (Exception e) {
				if(e instanceof SyncException) {
					if(((SyncException)e).isNeedBreak()) {
						throw e;
					}
				}
				log.error(OriLog.logStack(e));
			}
		}

		for (InfoMultipartSyncSetter setter : infoSetterList) {

			try {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				setter.doSave(datasFromCloud, infosPreHandler);
			} catch (Exception e) {
				if(e instanceof SyncException) {
					if(((SyncException)e).isNeedBreak()) {
						throw e;
					}
				}
				log.error(OriLog.logStack(e));
				// For infos, a failed save also records the setter's failed record, if it has one,
				// for saveFailedRecords.
				JSONObject failedRecord = setter.getFailedRecord(datasFromCloud);
				if(failedRecord != null) {
					failedInfoRecords.put(failedRecord);
				}
			}
		}

		if (!infosPreHandler.getNeedAutoDelGroupIds().isEmpty()) {
			for (String groupId : infosPreHandler.getNeedAutoDelGroupIds()) {
				JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
				if (groupJson != null) {
					// An empty infoids string splits into one empty element, which names no info.
					String infoIds = groupJson.optString("infoids");
					String[] isIds = infoIds.split(",");
					// a group with fewer than two infos is dissolved
					if (isIds.length < 2) {
						// For "a1", info a1 is first detached from the group, and then the group
						// is deleted. For an empty string, only the group is deleted.
						if(isIds.length == 1 && !isIds[0].isEmpty()) {
							SyncDataSetter.getInstance().updateInfoGroupRelation(isIds[0], null, null);
						}
						SyncDataSetter.getInstance().deleteGroup(groupId, null);
					}
				}
			}
		}
	}
	
	/**
	 * Groups records by owning id. The three node types go by node id, the two group types by
	 * group id, and every other type by info id. A record whose id cannot be derived is dropped.
	 * Nodes are saved before groups and infos.
	 */
	@Override
	public void saveDatasToLocal(Map<String, SyncUpdRecord> putterPairs) throws Exception {
		Map<String, NodeMultipartSyncSetter> nodeSetters = new HashMap<String, NodeMultipartSyncSetter>();
		Map<String, GroupMultipartSyncSetter> groupSetters = new HashMap<String, GroupMultipartSyncSetter>();
		Map<String, InfoMultipartSyncSetter> infoSetters = new HashMap<String, InfoMultipartSyncSetter>();

		for(Map.Entry<String, SyncUpdRecord> entry : putterPairs.entrySet()) {
			switch (entry.getValue().getDataType()) {
				case NODE:
				case NODE_ENABLE:
				case NODE_SYNC: {
					String nodeId = SyncDataUtils.getNodeIdFromDataId(entry.getKey(),
							entry.getValue().getDataType());
					if (nodeId != null) {
						NodeMultipartSyncSetter nodeSetter = nodeSetters.get(nodeId);
						if (nodeSetter == null) {
							nodeSetter = new NodeMultipartSyncSetter(nodeId, this, this.executer.isNeedMergeSensestru());
							nodeSetters.put(nodeId, nodeSetter);
						}
						nodeSetter.addRecord(entry.getValue());
					}
				}
				break;
				case GROUP:
				case GROUP_NODE: {
					String groupId = SyncDataUtils.getGroupIdFromDataId(entry.getKey(),
							entry.getValue().getDataType());
					if (groupId != null) {
						GroupMultipartSyncSetter groupSetter = groupSetters.get(groupId);
						if (groupSetter == null) {
							groupSetter = new GroupMultipartSyncSetter(groupId, this);
							groupSetters.put(groupId, groupSetter);
						}
						groupSetter.addRecord(entry.getValue());
					}
				}
				break;

				default: {
					String infoId = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), entry.getValue().getDataType());
					if (infoId != null) {
						InfoMultipartSyncSetter infoSetter = infoSetters.get(infoId);
						if (infoSetter == null) {
							infoSetter = new InfoMultipartSyncSetter(infoId, this);
							infoSetters.put(infoId, infoSetter);
						}
						infoSetter.addRecord(entry.getValue());
					}
				}
				break;
			}
		}

		// Node setters run separately and before the info setters, and they use their own cloud
		// fetch.
		if(!nodeSetters.isEmpty()) {
			this.handleNodeSetters(nodeSetters);
		}

		if(!groupSetters.isEmpty() || !infoSetters.isEmpty()) {
			this.handleInfoSetters(groupSetters, infoSetters);
		}
	}

	/**
	 * Uses the same grouping as saveDatasToLocal, but with one MultipartSyncPutter per id. Uploads
	 * run in the order nodes, groups, infos.
	 */
	@Override
	public void putDatasToCloud(Map<String, SyncUpdRecord> recordList) throws Exception {
			Map<String, MultipartSyncPutter> nodePutters = new HashMap<String, MultipartSyncPutter>();
			Map<String, MultipartSyncPutter> groupPutters = new HashMap<String, MultipartSyncPutter>();
			Map<String, MultipartSyncPutter> infoPutters = new HashMap<String, MultipartSyncPutter>();

		for(Map.Entry<String, SyncUpdRecord> entry : recordList.entrySet()) {
			switch (entry.getValue().getDataType()) {
				case NODE:
				case NODE_ENABLE:
				case NODE_SYNC:
					String nodeId = SyncDataUtils.getNodeIdFromDataId(entry.getKey(), entry.getValue().getDataType());
					if(nodeId != null) {
						MultipartSyncPutter nodePutter = nodePutters.get(nodeId);
						if(nodePutter == null) {
							nodePutter = new MultipartSyncPutter(nodeId);
							nodePutters.put(nodeId, nodePutter);
						}
						nodePutter.addRecord(entry.getValue());
					}
					break;

				case GROUP:
				case GROUP_NODE:
					String groupId = SyncDataUtils.getGroupIdFromDataId(entry.getKey(), entry.getValue().getDataType());
					if(groupId != null) {
						MultipartSyncPutter groupPutter = groupPutters.get(groupId);
						if(groupPutter == null) {
							groupPutter = new MultipartSyncPutter(groupId);
							groupPutters.put(groupId, groupPutter);
						}
						groupPutter.addRecord(entry.getValue());
					}
					break;
				default:
					String infoId = SyncDataUtils.getInfoIdFromDataId(entry.getKey(), entry.getValue().getDataType());
					if(infoId != null) {
						MultipartSyncPutter infoPutter = infoPutters.get(infoId);
						if(infoPutter == null) {
							infoPutter = new MultipartSyncPutter(infoId);
							infoPutters.put(infoId, infoPutter);
						}
						infoPutter.addRecord(entry.getValue());
					}
					break;
			}
		}
		
		if(!nodePutters.isEmpty()) {
			this.putNodes(nodePutters);
		}
		if(!groupPutters.isEmpty()) {
			this.putGroups(groupPutters);
		}
		if(!infoPutters.isEmpty()) {
			this.putInfos(infoPutters);
		}
	}

	/**
	 * Uploads node data height by height, 2 to 4, in sorted order. An abort check runs before each
	 * putter. After all batches are sent, nodes that no longer need sync have their sync state
	 * cleared.
	 */
	private void putNodes(Map<String, MultipartSyncPutter> nodePutters) throws Exception{
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		Collections.sort(putters);
		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<>();
		int size = putters.size();
		int curHeight = 2;

		while (curHeight <= 4) {
			for(int i=0; i<size; i++) {
				if(executer.isAbort()) {
					throw SyncException.normalException("task has aborted", null);
				}
				MultipartSyncPutter putter = putters.get(i);

				if (putter.getHeight() != curHeight) {
					continue;
				}

				putter.addNodeDatasToBatchMap(batchPutMap);

				// One putter can add several entries, so a batch may pass 500 before it is
				// flushed. The i == size - 1 flush fires only when the last putter has the current
				// height. The code after the loop sends whatever is left.
				if(batchPutMap.size() >= 500 || i == (size - 1)) {
					this.doPutToCloud(batchPutMap);
					batchPutMap.clear();
				}
			}
			curHeight = curHeight + 1;
		}

		if(!batchPutMap.isEmpty()){
			this.doPutToCloud(batchPutMap);
			batchPutMap.clear();
		}

		this.clearSyncStateWhichNotNeedSync();
	}

	/**
	 * Holds group putters despite the parameter name. It flushes at 500 or more entries or at the
	 * last putter, so nothing is left over after the loop.
	 */
	private void putGroups(Map<String, MultipartSyncPutter> nodePutters) throws Exception{
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		Collections.sort(putters);
		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<>();
		int size = putters.size();

		for(int i=0; i<size; i++) {
			if(executer.isAbort()) {
				throw SyncException.normalException("task has aborted", null);
			}
			MultipartSyncPutter putter = putters.get(i);

			putter.addGroupDatasToBatchMap(batchPutMap);

			if(batchPutMap.size() >= 500 || i == (size - 1)) {
				this.doPutToCloud(batchPutMap);
				batchPutMap.clear();
			}
		}
	}

	/**
	 * Like putGroups, except that each unstructured info uploads its file first and flushes its
	 * batch at once. That way each batch holds at most one file id.
	 */
	private void putInfos(Map<String, MultipartSyncPutter> nodePutters) throws Exception{
		List<MultipartSyncPutter> putters = new ArrayList<MultipartSyncPutter>();
		for(MultipartSyncPutter putter : nodePutters.values()) {
			putters.add(putter);
		}
		Collections.sort(putters);

		Map<SyncUpdRecord, JSONObject> batchPutMap = new HashMap<>();
		int size = putters.size();

		for(int i=0; i<size; i++) {
			if(executer.isAbort()) {
				throw SyncException.normalException("task has aborted", null);
			}
			MultipartSyncPutter putter = putters.get(i);

			// skip unstructured infos whose temp file is missing
			if(putter.getPutUnstructRecord() != null) {
				String unstructFile = putter.getPutTempFile();

				if(unstructFile == null || unstructFile.isEmpty()) {
					continue;
				}
			}
			
			putter.addInfoDatasToBatchMap(batchPutMap);

			// A batch is also flushed right after every unstructured putter, so the file id can be
			// attached to that putter's entry before sending.
			if(batchPutMap.size() >= 500 || i == (size - 1)
					|| putter.getPutUnstructRecord() != null) {
				if(putter.getPutUnstructRecord() != null) {
					String unstructFile = putter.getPutTempFile();
					// Set for the duration of the upload so abort() can cancel it.
					cloudClientListener = new CloudClientListener() {
						@Override
						public void notifyPostBinaryProcess(CloudClientEvent event) {
						}
					};
					Integer fileId = this.putFileToCloud(putter.getPutUnstructRecord().getDataId(),
							unstructFile, cloudClientListener);
					cloudClientListener = null;

					// Relies on addInfoDatasToBatchMap having added the unstructured record as a
					// key. The returned file id is stored under "fileid" in that entry.
					batchPutMap.get(putter.getPutUnstructRecord())
							.put("fileid",fileId);
				}

				this.doPutToCloud(batchPutMap);
				batchPutMap.clear();
			}
		}

		// Sends the rest when the final putter was skipped for lacking a temp file, since the
		// last-index flush then never ran.
		if(!batchPutMap.isEmpty()){
			this.doPutToCloud(batchPutMap);
			batchPutMap.clear();
		}
	}
}
