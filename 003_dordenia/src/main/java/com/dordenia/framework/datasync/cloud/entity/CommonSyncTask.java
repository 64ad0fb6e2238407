/*
 * Runs one two-way sync of a module's records with the cloud: it checks the server state, pulls
 * the records changed remotely, settles conflicts with local edits, then pushes the local edits
 * up. The server's updcount and clearcount are matched against per-module counters kept through
 * SyncInfoManager. Pending work lives in three stores: update records (local edits not yet
 * synced), fail records (downloads to retry) and process records (downloads already applied in a
 * run that did not finish). Work is split into pages, each sent with its 1-based index and the
 * page count, and another thread may call abort at any time; the task checks isAbort between steps
 * and then returns without reaching completeSync.
 */
package com.dordenia.framework.datasync.cloud.entity;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.CloudAccessEngine;
import com.dordenia.framework.datasync.cloud.core.FailRecordManager;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.ProcessRecordManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.core.UpdateRecordManager;
import com.dordenia.framework.datasync.cloud.listener.SyncCloudClientListener;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommonSyncTask extends SyncTask {
	private Logger logger = OriLog.getLogger(CommonSyncTask.class);

	private CloudAccessEngine cloudAccessEngine;

	private SyncCloudClientListener revUpdRecordListener;

	private SyncCloudClientListener revBsnDataListener;

	private SyncCloudClientListener sendDataListener;

	/**
	 * Records per page when the module accessor returns null from pageRecords; for example 25000
	 * records give pages of 10000, 10000 and 5000.
	 */
	private final int pageSize = 10000;
	
	/**
	 * Map keys pairing a local record with its matching cloud record inside handleRecordConflict.
	 */
	private final String localKey="local";
	private final String cloudKey="cloud";

	public CommonSyncTask() {
		cloudAccessEngine = CloudAccessEngine.getInstance();
	}

	/**
	 * moduleId must be set before the call; the accessor looked up for it does the paging and data
	 * handling, and its startSync is paired with completeSync only when the run is not aborted.
	 */
	public void executeTask(String sessionId) throws Exception {
		JSONArray failArray = null;
		ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
		moduleAccessor.startSync();
		JSONObject curInfo = cloudAccessEngine.getCurrentInfo(sessionId, moduleId);
		// getCurrentInfo may take time, so an abort raised meanwhile is honoured before the reply
		// is read.
		if (isAbort()) {
			return;
		}
		String transCode = curInfo.getString("transcode");//获取服务器的信息,验证transcode是否发生变化
		int cloudUpdCount = curInfo.getInt("updcount");
		int cloudClearCount = curInfo.getInt("clearcount");
		// abort only sets the flag; the check just below ends the run with abort type 5.
		if (!transCode.equals("1")) {
			abort(5);
			this.logger.error("transcodes are not equal");
		}
		if (isAbort()) {
			return;
		}
		int localClearCount = SyncInfoManager.getInstance().getClearCount(moduleId);//获取本地的清除次数
		// A different clear count means the server side was cleared: the sync count drops to 0 so
		// everything is fetched again from 1, every local edit is flagged to upload again, and the
		// stored fail records are deleted. This must come before getSyncCount below so the reset
		// is seen.
		if (cloudClearCount != localClearCount) {//数据是否清空
			logger.error("localclearcount " + localClearCount + " cloudclearcount " + cloudClearCount);
			SyncInfoManager.getInstance().updateSyncCount(moduleId, 0);//重置为0
			UpdateRecordManager.getInstance().changeToNotSyncedByModuleId(moduleId);//修改发生变化记录的状态
			SyncInfoManager.getInstance().updateClearCount(moduleId, cloudClearCount);//更新清除次数
			FailRecordManager.getInstance().deleteAllFailRecords(moduleId);//删除错误记录表
		}
		if (isAbort()) {
			return;
		}
		int localSyncCount = SyncInfoManager.getInstance().getSyncCount(moduleId);//获取本地同步表记录的同步序列号updcount
		List<CloudUpdateRecord> cloudUpdRecords = new ArrayList<CloudUpdateRecord>();
		if (cloudUpdCount > localSyncCount) {//服务器的序列号大于本地同步表的，
			// The fetch starts right after the last synced count: local 7 and cloud 10 fetch
			// counts 8 to 10.
			localSyncCount++;
			this.revUpdRecordListener = new SyncCloudClientListener();//获取新的单证的，
			cloudUpdRecords = CloudAccessEngine.getInstance().getUpdRecordsFromCloud(sessionId, moduleId, localSyncCount, cloudUpdCount,
					revUpdRecordListener);
			if (isAbort()) {
				return;
			}
		} else {
			logger.info("localsynccount,cloudupdcount " + localSyncCount + "," + cloudUpdCount);
		}
		//获取本地单证修改,删除的，暂未同步成功的单证
		List<UpdateRecord> toPutRecords = UpdateRecordManager.getInstance().getUpdRecordsWithNotSynced(this.moduleId);
		// Drops cloud records that an interrupted earlier run already applied, so a page finished
		// before an abort is not applied twice.
		filterProcessRecords(moduleId, cloudUpdRecords);//获取正在处理的单证，并将cloudUpdRecords中相同的单证删掉，保证他们处理完成
		List<FailRecord> failRecords = FailRecordManager.getInstance().getFailRecord(moduleId);//获取错误的单证,这些都是要重新处理的
		// Cloud records come first; a fail record is added only when no cloud record has its
		// dataId, so a retry is not queued beside a fresher cloud record for the same id.
		List<BaseRecord> toGetRecords = mergeRecords(cloudUpdRecords, failRecords);//合并获取最新修改的隐私单证，删除的单证，和处理错误的单证
		// Must run before paging, because it removes entries from both toPutRecords and
		// toGetRecords in place.
		handleRecordConflict(toPutRecords, toGetRecords);
		if (!toGetRecords.isEmpty()) {//更新本地数据
			// The accessor may page the list itself; a null result falls back to fixed pages of
			// pageSize.
			Map<Integer, List<BaseRecord>> recordMap = moduleAccessor.pageRecords(toGetRecords);
			if (recordMap == null) {
				recordMap = cutListToMap(toGetRecords);
			}
			int pageCount = recordMap.size();
			for (Map.Entry<Integer, List<BaseRecord>> entry : recordMap.entrySet()) {// 分页处理
				// Map keys are 0-based but the cloud calls take 1-based indexes, so key 0 is sent
				// as page 1 of pageCount.
				int pageIndex = entry.getKey() + 1;//分页处理单证
				List<BaseRecord> pageToGetRecords = entry.getValue();//获取要处理的隐私单证信息，
				// 进行隐私下载
				List<String> dataIdList = new ArrayList<String>();
				for (int i = 0; i < pageToGetRecords.size(); i++) {
					BaseRecord record = pageToGetRecords.get(i);
					// Type 3 records are left out of the download request but still reach
					// handleBusinessDatas with their page; a page holding only type 3 makes no
					// cloud calls and passes an empty file list.
					if (record.getRecordType() != 3) {
						dataIdList.add(pageToGetRecords.get(i).getDataId());
					}
				}
				if (!dataIdList.isEmpty()) {
					CloudAccessEngine.getInstance().asyncPutBsnDataIdsToCloud(moduleId, sessionId, dataIdList, pageCount, pageIndex);
					// Polls once a second until the server reports 1 for the async request or the
					// task is aborted.
					while (true) {//轮询获取处理结果
						int ret = CloudAccessEngine.getInstance().getAsyncResultForPutBsnDataIds(sessionId);
						if (ret == 1 || isAbort()) {
							break;
						}
						Thread.sleep(1000L);
					}
				}
				// Breaking out skips the remaining pages; the check after the loop then returns
				// before the sync count moves, so the next run fetches the same range and skips
				// the pages recorded as processed.
				if (isAbort()) {
					break;
				}
				this.revBsnDataListener = new SyncCloudClientListener();
				List<File> bsnDataList = new ArrayList<File>();
				if (!dataIdList.isEmpty()) {
					bsnDataList = CloudAccessEngine.getInstance().getBsnDatasFromCloud(moduleId, sessionId, revBsnDataListener, pageCount,
							pageIndex);
				}
				if (isAbort()) {
					break;
				}
				// The returned ids are the records of this page that failed; they become fail
				// records and the rest become process records.
				List<String> failDataIdList = moduleAccessor.handleBusinessDatas(bsnDataList, pageToGetRecords);//处理隐私数据
				saveFailRecords(moduleId, pageToGetRecords, failDataIdList);//将错误的数据保存到，错误单证表
				// Saved after every page so that an abort later in the loop still leaves a record
				// of what this page applied.
				replaceProcessRecords(moduleId, pageToGetRecords, failDataIdList);//将正在被处理的单证，转移到正在处理的单证表
			}
		}
		if (isAbort()) {
			return;
		}
		// Reached only when every page finished: the process records are no longer needed and the
		// sync count jumps to the server count read at the start.
		clearProcessRecords(moduleId);//清空正在处理的单证表
		SyncInfoManager.getInstance().updateSyncCount(moduleId, cloudUpdCount);//修改更新序列号
		if (isAbort()) {
			return;
		}
		if (toPutRecords != null && !toPutRecords.isEmpty()) {//上传隐私数据
			List<BaseRecord> changeRecords = new ArrayList<BaseRecord>();
			// Copied because a List<UpdateRecord> cannot be passed where a List<BaseRecord> is
			// expected.
			for (int i = 0; i < toPutRecords.size(); i++) {
				changeRecords.add(toPutRecords.get(i));
			}
			Map<Integer, List<BaseRecord>> recordMap = moduleAccessor.pageRecords(changeRecords);
			if (recordMap == null) {
				recordMap = cutListToMap(changeRecords);
			}
			int pageCount = recordMap.size();
			for (Map.Entry<Integer, List<BaseRecord>> entry : recordMap.entrySet()) {
				int pageIndex = entry.getKey() + 1;
				List<BaseRecord> pageToPutRecords = entry.getValue();//获取要上传隐私的单证
				// 进行隐私上传
				List<File> bsnDatas = moduleAccessor.getBusinessDatas(pageToPutRecords);//获取要传输的隐私信息
				if (isAbort()) {
					break;
				}
				// A fresh listener is made for each cloud call on each page.
				this.sendDataListener = new SyncCloudClientListener();//这里注册一个检查存储空间的监听器
				CloudAccessEngine.getInstance().checkStoreSpace(moduleId, sessionId, pageToPutRecords, bsnDatas, sendDataListener, pageCount,
						pageIndex);
				if (isAbort()) {
					break;
				}
				this.sendDataListener = new SyncCloudClientListener();//这里注册一个传输完成的监听器
				JSONObject saveRet = CloudAccessEngine.getInstance().asyncPutBsnDatasToCloud(sessionId, moduleId, bsnDatas, sendDataListener,
						pageCount, pageIndex);
				if (isAbort()) {
					break;
				}
				// Storing the server's returned count after each page keeps the progress made so
				// far if a later page is aborted.
				cloudUpdCount = saveRet.getInt("updcount");//获取服务器返回的更新序列号
				SyncInfoManager.getInstance().updateSyncCount(moduleId, cloudUpdCount);//更新本地同步表的更新序列号
				// failedrecords, when present, holds dataId strings; records not in it are marked
				// synced, the others stay not synced and are uploaded again on the next run.
				failArray = saveRet.optJSONArray("failedrecords");
				if (failArray == null) {
					failArray = new JSONArray();
				}
				changeUpdRecordHandleState(pageToPutRecords, failArray);
			}
		}
		// failArray holds the ids reported for the last uploaded page, or an empty array when
		// nothing was uploaded.
		if (failArray == null) {
			failArray = new JSONArray();
		}
		moduleAccessor.completeSync(failArray);
	}

	/**
	 * Splits the list into consecutive pages keyed by i / pageSize: items 0 to 9999 go to key 0
	 * and item 10000 to key 1. An empty list gives an empty map, so the page loop does nothing; an
	 * exception is logged and the map built so far is returned.
	 */
	private Map<Integer, List<BaseRecord>> cutListToMap(List<BaseRecord> totalList) {
		Map<Integer, List<BaseRecord>> retMap = new HashMap<Integer, List<BaseRecord>>();
		try {
			int recordSize = totalList.size();
			Integer pageIndex = 0;
			List<BaseRecord> dataList = null;
			int i = 0;
			for (i = 0; i < recordSize; i++) {
				pageIndex = i / pageSize;
				dataList = retMap.get(pageIndex);
				if (dataList == null) {
					dataList = new ArrayList<BaseRecord>();
					retMap.put(pageIndex, dataList);
				}
				dataList.add(totalList.get(i));
			}
		} catch (Exception ex) {
			this.logger.error("cutlisttomap meet exception : " + OriLog.logStack(ex));
		}
		return retMap;
	}

	/**
	 * A cloud record is dropped only when a process record has the same dataId and the same
	 * recordTime to the millisecond, so a newer change to the same id is kept. After a removal,
	 * i-- makes the element shifted into slot i get checked too.
	 */
	private void filterProcessRecords(String moduleId, List<CloudUpdateRecord> cloudUpdRecords) {
		List<ProcessRecord> proRecords = ProcessRecordManager.getInstance().getProcessRecord(moduleId);
		if (proRecords != null && !proRecords.isEmpty()) {
			for (int i = 0; i < cloudUpdRecords.size(); i++) {
				CloudUpdateRecord updateRecord = cloudUpdRecords.get(i);//获取最新修改表的单证，，就是从服务器获取的需要更新的隐私单证
				for (int j = 0; j < proRecords.size(); j++) {
					ProcessRecord proRecord = proRecords.get(j);//获取本机正在处理的单证
					if (updateRecord.getDataId().equals(proRecord.getDataId()) && updateRecord.getRecordTime().getTime() == proRecord.getRecordTime().getTime()) {
						cloudUpdRecords.remove(i);
						i--;
						break;
					}
				}
			}
		}
	}

	private void clearProcessRecords(String moduleId) {
		ProcessRecordManager.getInstance().deleteAllProcessRecords(moduleId);
	}

	/**
	 * Stores each record of the page that is not listed as failed as a process record for
	 * moduleId; no store call is made when the page is empty or every record failed.
	 */
	private void replaceProcessRecords(String moduleId, List<BaseRecord> recordList, List<String> failDataIdList) {
		List<ProcessRecord> proRecords = new ArrayList<ProcessRecord>();
		for (int i = 0; i < recordList.size(); i++) {
			boolean find = false;
			BaseRecord baseRecord = recordList.get(i);
			for (int j = 0; j < failDataIdList.size(); j++) {
				String dataId = failDataIdList.get(j);
				if (dataId.equals(baseRecord.getDataId())) {
					find = true;
					break;
				}
			}
			if (!find) {
				ProcessRecord proRecord = new ProcessRecord();
				proRecord.setDataId(baseRecord.getDataId());
				proRecord.setDataType(baseRecord.getDataType());
				proRecord.setModuleId(moduleId);
				proRecord.setRecordTime(baseRecord.getRecordTime());
				proRecord.setRecordType(baseRecord.getRecordType());
				proRecords.add(proRecord);
			}
		}
		if( proRecords.size() > 0 ) {
			ProcessRecordManager.getInstance().replaceProcessRecords(proRecords);
		}
	}

	/**
	 * For example, cloud [A,B] and fail [B,C] give [A,B,C], with B taken from the cloud list.
	 */
	private List<BaseRecord> mergeRecords(List<CloudUpdateRecord> cloudUpdRecords, List<FailRecord> failRecords) {
		List<BaseRecord> retList = new ArrayList<BaseRecord>();
		for (int i = 0; i < cloudUpdRecords.size(); i++) {
			retList.add(cloudUpdRecords.get(i));
		}
		boolean existed = false;
		for (int i = 0; i < failRecords.size(); i++) {
			FailRecord fRecord = failRecords.get(i);
			existed = false;
			for (int j = 0; j < cloudUpdRecords.size(); j++) {
				CloudUpdateRecord cRecord = cloudUpdRecords.get(j);
				if (cRecord.getDataId().equals(fRecord.getDataId())) {
					existed = true;
					break;
				}
			}
			if (!existed) {
				retList.add(fRecord);
			}
		}
		return retList;
	}

	/**
	 * 处理本地记录与服务器记录中dataId相同的冲突:
	 * 1：双方记录类型同为1或同为3，两边都不再处理，本地记录标记为已同步，并从失败表删除
	 * 2：本地修改时间不早于服务器修改时间，忽略服务器记录，并从失败表删除
	 * 3：本地修改时间早于服务器修改时间，不上传本地记录，本地记录标记为已同步
	 * @param localRecords
	 * @param cloudRecords
	 */
	private void handleRecordConflict(List<UpdateRecord> localRecords, List<BaseRecord> cloudRecords) {
		// Pairs are collected first and resolved afterwards, so the removals below do not disturb
		// this scan; a local record matching several cloud records gives one pair per match.
		List<HashMap<String, BaseRecord>> findList = new ArrayList<HashMap<String, BaseRecord>>();
		for (int i = 0; i < localRecords.size(); i++) {
			BaseRecord localRecord = localRecords.get(i);
			for (int j = 0; j < cloudRecords.size(); j++) {
				BaseRecord cloudRecord = cloudRecords.get(j);
				if (localRecord.getDataId().equals(cloudRecord.getDataId())) {
					HashMap<String, BaseRecord> findMap = new HashMap<String, BaseRecord>();
					findMap.put(localKey, localRecord);
					findMap.put(cloudKey, cloudRecord);
					findList.add(findMap);
				}
			}
		}
		List<BaseRecord> localUpdRecordDbList = new ArrayList<BaseRecord>();
		List<BaseRecord> localFailRecordDbList = new ArrayList<BaseRecord>();
		for (int i = 0; i < findList.size(); i++) {
			HashMap<String, BaseRecord> findMap = findList.get(i);
			BaseRecord localRecord = findMap.get(localKey);
			BaseRecord cloudRecord = findMap.get(cloudKey);
			if ((localRecord.getRecordType() == 1 && cloudRecord.getRecordType() == 1)
					|| (localRecord.getRecordType() == 3 && cloudRecord.getRecordType() == 3)) {
				localRecords.remove((UpdateRecord) localRecord);
				cloudRecords.remove(cloudRecord);
				localUpdRecordDbList.add(localRecord);
				localFailRecordDbList.add(cloudRecord);
			} else {
				// compareTo gives 0 for equal times, which takes the first branch: the upload is
				// kept and the download is dropped.
				int compRet = localRecord.getRecordTime().compareTo(cloudRecord.getRecordTime());
				if (compRet >= 0) {
					cloudRecords.remove(cloudRecord);
					localFailRecordDbList.add(cloudRecord);
				} else {
					localRecords.remove((UpdateRecord) localRecord);
					localUpdRecordDbList.add(localRecord);
				}
			}
		}
		// Marking these local edits synced keeps getUpdRecordsWithNotSynced from returning them on
		// the next run.
		if (!localUpdRecordDbList.isEmpty()) {
			List<String> dataIdList = new ArrayList<String>();
			for (int i = 0; i < localUpdRecordDbList.size(); i++) {
				dataIdList.add(localUpdRecordDbList.get(i).getDataId());
			}
			UpdateRecordManager.getInstance().changeToSyncedByDataId(dataIdList);
		}
		// Deleting their fail records by dataId keeps the dropped downloads from being retried on
		// the next run.
		if (!localFailRecordDbList.isEmpty()) {
			List<String> dataIdList = new ArrayList<String>();
			for (int i = 0; i < localFailRecordDbList.size(); i++) {
				dataIdList.add(localFailRecordDbList.get(i).getDataId());
			}
			FailRecordManager.getInstance().deleteFailRecordByDataId(dataIdList);
		}
	}

	/**
	 * Splits the page by failDataIdList, then compares it with the stored fail records for
	 * moduleId: a new failure is added once, a failure already stored is left as it is, and a
	 * success that had a stored fail record has it deleted. Example: stored [A], page [A,B,C] and
	 * failed [B] add B and delete A.
	 */
	private void saveFailRecords(String moduleId, List<BaseRecord> recordList, List<String> failDataIdList) {
		List<FailRecord> freshFailedRecords = new ArrayList<FailRecord>();
		List<BaseRecord> freshSucRecords = new ArrayList<BaseRecord>();
		for (int i = 0; i < recordList.size(); i++) {
			BaseRecord baseRecord = recordList.get(i);
			boolean findFailed = false;
			for (int j = 0; j < failDataIdList.size(); j++) {
				String dataId = failDataIdList.get(j);
				if (dataId.equals(baseRecord.getDataId())) {
					FailRecord failRecord = new FailRecord();
					failRecord.setDataId(baseRecord.getDataId());
					failRecord.setDataType(baseRecord.getDataType());
					failRecord.setModuleId(baseRecord.getModuleId());
					failRecord.setRecordTime(baseRecord.getRecordTime());
					failRecord.setRecordType(baseRecord.getRecordType());
					freshFailedRecords.add(failRecord);
					findFailed = true;
					break;
				}
			}
			if (!findFailed) {
				freshSucRecords.add(baseRecord);
			}
		}
		List<FailRecord> curRecords = FailRecordManager.getInstance().getFailRecord(moduleId);
		FailRecord freshRecord;
		FailRecord curRecord;
		boolean find = false;
		List<FailRecord> toAddRecords = new ArrayList<FailRecord>();
		for (int i = 0; i < freshFailedRecords.size(); i++) {
			freshRecord = freshFailedRecords.get(i);
			find = false;
			for (int j = 0; j < curRecords.size(); j++) {
				curRecord = curRecords.get(j);
				if (freshRecord.getDataId().equals(curRecord.getDataId())) {
					find = true;
					break;
				}
			}
			if (!find) {
				toAddRecords.add(freshRecord);
			}
		}
		find = false;
		List<String> toDelRecords = new ArrayList<String>();
		for (int i = 0; i < freshSucRecords.size(); i++) {
			BaseRecord sucRecord = freshSucRecords.get(i);
			find = false;
			for (int j = 0; j < curRecords.size(); j++) {
				curRecord = curRecords.get(j);
				if (sucRecord.getDataId().equals(curRecord.getDataId())) {
					find = true;
					break;
				}
			}
			if (find) {
				toDelRecords.add(sucRecord.getDataId());
			}
		}
		if (!toAddRecords.isEmpty()) {
			FailRecordManager.getInstance().addFailRecords(toAddRecords);
		}
		if (!toDelRecords.isEmpty()) {
			FailRecordManager.getInstance().deleteFailRecords(toDelRecords);
		}
	}

	/**
	 * Marks as synced each uploaded record whose dataId is absent from failRet; an empty failRet
	 * marks the whole page synced.
	 */
	private void changeUpdRecordHandleState(List<BaseRecord> localUpdRecords, JSONArray failRet) throws JSONException {
		boolean find = false;
		List<BaseRecord> sucRecords = new ArrayList<BaseRecord>();
		for (int i = 0; i < localUpdRecords.size(); i++) {
			BaseRecord record = localUpdRecords.get(i);
			find = false;
			for (int j = 0; j < failRet.length(); j++) {
				if (record.getDataId().equals(failRet.getString(j))) {
					find = true;
					break;
				}
			}
			if (!find) {
				sucRecords.add(record);
			}
		}
		if (!sucRecords.isEmpty()) {
			List<String> dataIdList = new ArrayList<String>();
			for (int i = 0; i < sucRecords.size(); i++) {
				dataIdList.add(sucRecords.get(i).getDataId());
			}
			UpdateRecordManager.getInstance().changeToSyncedByDataId(dataIdList);
		}
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
