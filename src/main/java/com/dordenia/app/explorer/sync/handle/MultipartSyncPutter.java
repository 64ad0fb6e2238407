/*
 * Collects the sync update records that share one id, remembers the earliest record time among
 * them, and turns each record into a JSON payload in a batch map shared with the caller, keyed by
 * record. The three add methods cover node, group and info data types. Each fetches data through
 * the SyncDataGetter singleton, and delete-type records are mapped to null with size zero. If an
 * exception escapes a method's loop, every record of this putter is removed from the map, so the
 * putter's records leave the batch together. For unstructured info, the record is kept and a temp
 * file is loaded lazily on first request. Putters sort by earliest record time.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MultipartSyncPutter implements Comparable<MultipartSyncPutter> {
	private Logger log = OriLog.getLogger(ExplorerSyncHandler.class);
	
	private String id;
	/**
	 * Null until the first addRecord call; afterwards it holds the minimum record time seen so
	 * far.
	 */
	protected Date firstRecordTime;
	protected List<SyncUpdRecord> records;
	/**
	 * Cached value where 0 means not yet computed.
	 */
	private int height;
	
	protected final static String fileTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP + "infosync"
			+ DordeniaDataUtils.FILE_SEPARATOR;
	
	private SyncDataGetter dataGetter;
	/**
	 * Set only by addInfoDatasToBatchMap when it meets an INFO_UNSTRUCT record; a later such
	 * record replaces an earlier one.
	 */
	private SyncUpdRecord putUnstructRecord;
	private String putTempFile;
	
	public MultipartSyncPutter(String id) {
		this.id = id;
		this.records = new ArrayList<>();
		this.dataGetter = SyncDataGetter.getInstance();
	}
	
	public void addRecord(SyncUpdRecord record) {
		records.add(record);
		
		// Example: records added at 10:05 and then at 10:01 leave firstRecordTime at 10:01,
		// because the second time is before the stored one.
		if(firstRecordTime == null
				|| firstRecordTime.after(record.getRecordTime())) {
			firstRecordTime = record.getRecordTime();
		}
	}
	
	public void addNodeDatasToBatchMap(Map<SyncUpdRecord, JSONObject> batchPutMap) throws Exception {
		try {
			for(SyncUpdRecord record : records) {
				if(!record.isDeleteType()) {
					JSONObject data = null;
					switch(record.getDataType()) {
						case NODE:
							// The payload comes from this putter's id, not the record's data id,
							// so every NODE record here yields the same node data.
							data = dataGetter.getSyncNodeJson(id);
							break;
						case NODE_ENABLE:
							data = dataGetter.getSyncNodeEnableJson(id, record);
							break;
						case NODE_SYNC:
							data = dataGetter.getSyncNodeEnableSyncJson(id, record);
							break;
						default:
							break;
					}
					if(data != null) {
						record.setDataSize(SyncDataUtils.getDataSizeForPut(record, data));
						batchPutMap.put(record, data);
					} else {
						// This throw is caught below, which drops all of this putter's records
						// from the batch, not only this one.
						throw SyncException.localException("put record not found data: " + record.getDataType() + " " + record.getDataId(), null);
					}
					
				} else {
					// Deletes carry no payload, so the map value is null and the size is counted
					// as zero.
					record.setDataSize(0L);
					batchPutMap.put(record, null);
				}
			}
		} catch(Exception e) {
			//某条更新含有异常数据，剔除并记录日志
			for(SyncUpdRecord record : records) {
				// Removes entries this loop already added for earlier records, so the map never
				// holds only part of this putter's records.
				batchPutMap.remove(record);
			}
			log.error(OriLog.logStack(e));
		}
	}
	
	public void addGroupDatasToBatchMap(Map<SyncUpdRecord, JSONObject> batchPutMap) throws Exception {
		try {
			for(SyncUpdRecord record : records) {
				if(!record.isDeleteType()) {
					JSONObject data = null;
					try {
						switch(record.getDataType()) {
						case GROUP:
							data = dataGetter.getSyncGroupJson(id);
							break;
						case GROUP_NODE:
							data = dataGetter.getSyncGroupNodeJson(id);
							break;
						case GROUP_SORT:
							data = dataGetter.getSyncGroupSortJson(id);
							break;
						default:
							break;
						}
					} catch(SyncException syncException) {
						//此类错误仅记录日志
						log.error("put record not found data: " + record.getDataType() + " " + record.getDataId(), null);
						// Only a code of -3 also deletes the pending update record. Either way
						// this record stays out of the map and the loop goes on with the next
						// record.
						if(syncException.getCode() == -3) {
							log.error("delete sync updrecord: " + record.getDataType() + " " + record.getDataId(), null);
							SyncBaseService.deleteSyncUpdrecord(record.getDataId());
						}
					}
					
					if(data != null) {
						record.setDataSize(SyncDataUtils.getDataSizeForPut(record, data));
						batchPutMap.put(record, data);
					}
				} else {
					record.setDataSize(0L);
					batchPutMap.put(record, null);
				}
			}
		} catch(Exception e) {
			//某条更新含有异常数据，剔除并记录日志
			for(SyncUpdRecord record : records) {
				batchPutMap.remove(record);
			}
			log.error(OriLog.logStack(e));
		}
	}
	
	public void addInfoDatasToBatchMap(Map<SyncUpdRecord, JSONObject> batchPutMap) throws Exception {
		try {
			for(SyncUpdRecord record : records) {
				if(!record.isDeleteType()) {
					JSONObject data = null;
					try {
						switch(record.getDataType()) {
						case INFOPIECE:
							data = dataGetter.getSyncInfoJson(id);
							break;
						case INFO_NODE:
							data = dataGetter.getSyncInfoNodeJson(id);
							break;
						case INFO_GROUP:
							data = dataGetter.getSyncInfoGroupJson(id);
							break;
						case INFO_UNSTRUCT:
							data = dataGetter.getSyncUnstructJson(id);
							putUnstructRecord = record;
							break;
						case INFO_ANNOTATION:
							data = dataGetter.getSyncAnnotationJson(id);
							break;
						case INFO_RELATION:
							String[] infoIds = SyncDataUtils.getInfoIdsFromRelationDataId(record.getDataId());
							
							// Skips the relation when the second id parsed from the relation data
							// id is not marked for sync. Data stays null, so the record is left
							// out silently.
							if(!ExplorerDataCache.getInstance().isNeedSyncInfo(infoIds[1])) {
								break;
							}	
							data = dataGetter.getSyncRelationJson(record.getDataId());
							break;
						case INFO_USERECORD:
							data = dataGetter.getSyncUseRecordJson(SyncDataUtils.getUseRecordIdFromDataId(record.getDataId()));
							break;
						default:
							break;
						}
					} catch(SyncException syncException) {
						//此类错误仅记录日志
						log.error("put record not found data: " + record.getDataType() + " " + record.getDataId(), null);
						if(syncException.getCode() == -3) {
							SyncBaseService.deleteSyncUpdrecord(record.getDataId());
						}
					}
					
					if(data != null) {
						record.setDataSize(SyncDataUtils.getDataSizeForPut(record, data));
						batchPutMap.put(record, data);
					}
				} else {
					record.setDataSize(0L);
					batchPutMap.put(record, null);
				}
			}
		} catch(Exception e) {
			//某条更新含有异常数据，剔除并记录日志
			for(SyncUpdRecord record : records) {
				batchPutMap.remove(record);
			}
			log.error(OriLog.logStack(e));
		}
	}
	
	public SyncUpdRecord getPutUnstructRecord() {
		return this.putUnstructRecord;
	}
	
	public String getPutTempFile() {
		// The load runs at most once per putter, because the result is cached, including the empty
		// string returned on failure.
		if(putTempFile == null) {
			putTempFile = makePutTempFile();
		}
		return putTempFile;
	}
	
	private String makePutTempFile() {
		// The file name is the current time in milliseconds, placed under the shared infosync temp
		// directory.
		String targetFile = fileTempDir + System.currentTimeMillis();
		boolean loadUnstruData = ExplorerPipsManager.getInstance().loadUnstruData(id, targetFile);
		if(!loadUnstruData){
			log.error("load unstruct faild: " + id);
			return "";
		} else {
			return targetFile;
		}
	}
	
	public int getHeight() {
		if(height == 0) {
			// Height is the number of '[' characters in the first record's full path list. For
			// example "[a][b][c]" gives 3, and a path with no brackets is recounted on each call.
			for(char c : records.get(0).getFullPathList().toCharArray()) {
				if(c == '[') {
					height++;
				}
			}
		}
		return height;
	}
	
	@Override
	public int compareTo(MultipartSyncPutter o) {
		// A putter with no records yet sorts before any other.
		if(firstRecordTime == null) {
			return -1;
		}
		return this.firstRecordTime.compareTo(o.firstRecordTime);
	}
}
