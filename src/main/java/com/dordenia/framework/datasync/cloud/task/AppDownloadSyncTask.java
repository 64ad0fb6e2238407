/*
 * Runs the download half of a module's cloud sync. It first checks the cloud's current counters
 * against local sync info, then fetches the cloud update records newer than the local sync count,
 * adds earlier failed records and resolves clashes with local unsynced changes. The local changes
 * that survive are cached in the task group under "app_putrecord_" plus the module id, where the
 * upload task reads them. The remaining records are fetched page by page as business data files
 * and handed to the module accessor. Their outcomes go into the fail and process record tables
 * before the local sync count is advanced.
 */
package com.dordenia.framework.datasync.cloud.task;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.CloudAccessEngine;
import com.dordenia.framework.datasync.cloud.core.FailRecordManager;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.ProcessRecordManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.core.UpdateRecordManager;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.CloudUpdateRecord;
import com.dordenia.framework.datasync.cloud.entity.FailRecord;
import com.dordenia.framework.datasync.cloud.entity.ProcessRecord;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.framework.datasync.cloud.listener.SyncCloudClientListener;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AppDownloadSyncTask extends SyncTask {
  private Logger logger = OriLog.getLogger(AppDownloadSyncTask.class);
  private CloudAccessEngine cloudAccessEngine;
  private SyncCloudClientListener revUpdRecordListener;
  private SyncCloudClientListener revBsnDataListener;
  private SyncCloudClientListener sendDataListener;
  /**
   * Records per page when the module accessor returns no paging of its own; see cutListToMap.
   */
  private final int pageSize = 10000;

  /**
   * Map keys that pair a local record with the cloud record of the same data id inside
   * handleRecordConflict.
   */
  private final String localKey = "local";
  private final String cloudKey = "cloud";

  /**
   * Marks the task as a download and sets needCheckCloudSpace to false, where the upload task sets
   * it to true.
   */
  public AppDownloadSyncTask() {
    cloudAccessEngine = CloudAccessEngine.getInstance();
    syncDirectionType = CloudDataSyncConstants.SYNC_DIRECTION_DOWNLOAD;
    needCheckCloudSpace = false;
  }

  /**
   * Steps run in a fixed order: cloud counters, clear-count reset, fetch of new update records,
   * filtering and merging, conflict handling, then the paged download. The sync count is only
   * advanced at the very end, after every page has finished without an abort.
   */
  @Override
  public void executeTask(boolean checkSpace) throws Exception {
    String sessionId = syncTaskGroup.getSessionId();
    ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
    moduleAccessor.startSync();

    // The cloud answers with transcode, updcount and clearcount; updcount is the top of the record
    // range fetched below, and a transcode other than "1" aborts with code 5.
    JSONObject curInfo = cloudAccessEngine.getCurrentInfo(sessionId, moduleId);
    if (isAbort()) {
      return;
    }
    String transCode = curInfo.getString("transcode");
    int cloudUpdCount = curInfo.getInt("updcount");
    int cloudClearCount = curInfo.getInt("clearcount");
    if (!transCode.equals("1")) {
      abort(5);
      logger.error("transcodes are not equal");
    }
    if (isAbort()) {
      return;
    }
    // A negative stored clear count is rejected and aborts with code 2.
    int localClearCount = SyncInfoManager.getInstance().getClearCount(moduleId);
    if (localClearCount < 0) {
      logger.error("localclearcount is invalid");
      abort(2);
    }
    if (isAbort()) {
      return;
    }
    // When the cloud clear count is higher, local progress is reset: the sync count goes to 0 so
    // every cloud record from 1 is fetched again, all local update records become unsynced so they
    // are sent again, and the old fail records are dropped.
    if (cloudClearCount > localClearCount) {
      logger.error("localclearcount " + localClearCount + " cloudclearcount " + cloudClearCount);
      SyncInfoManager.getInstance().updateSyncCount(moduleId, 0);
      UpdateRecordManager.getInstance().changeToNotSyncedByModuleId(moduleId);
      SyncInfoManager.getInstance().updateClearCount(moduleId, cloudClearCount);
      FailRecordManager.getInstance().deleteAllFailRecords(moduleId);
    }

    if (isAbort()) {
      return;
    }
    int localSyncCount = SyncInfoManager.getInstance().getSyncCount(moduleId);
    List<CloudUpdateRecord> cloudUpdRecords = new ArrayList<CloudUpdateRecord>();
    logger.info("localsynccount,cloudupdcount " + localSyncCount + "," + cloudUpdCount);
    // Fetches only the records past the local sync count, so local 40 and cloud 55 asks for
    // records 41 to 55. With equal counts the list stays empty and only fail records are retried.
    if (cloudUpdCount > localSyncCount) {
      // 本地已同步的流水数据后的流水数据
      localSyncCount = localSyncCount + 1;
      revUpdRecordListener = new SyncCloudClientListener();
      cloudUpdRecords = CloudAccessEngine.getInstance()
          .getUpdRecordsFromCloud(sessionId, moduleId, localSyncCount, cloudUpdCount, revUpdRecordListener);
      if (isAbort()) {
        return;
      }
    }

    // Local changes not yet sent to the cloud; handleRecordConflict may remove entries from this
    // list before it is cached.
    List<UpdateRecord> toPutRecords = UpdateRecordManager.getInstance().getUpdRecordsWithNotSynced(moduleId);
    // Drops the cloud records already handled in an interrupted earlier run, so their data is not
    // fetched twice.
    filterProcessRecords(moduleId, cloudUpdRecords);
    // 获取本地失败的流水数据记录
    List<FailRecord> failRecords = FailRecordManager.getInstance().getFailRecord(moduleId);
    List<BaseRecord> toGetRecords = mergeRecords(cloudUpdRecords, failRecords);
    // Must run before the cache put, because it removes from toPutRecords the local changes that
    // lose to a newer cloud change.
    handleRecordConflict(toPutRecords, toGetRecords);
    String cacheKey = "app_putrecord_" + moduleId;
    // AppUploadSyncTask reads this list back under the same key.
    syncTaskGroup.putSyncTaskCacheData(cacheKey, toPutRecords);
    if (!toGetRecords.isEmpty()) {
      // Module-specific paging takes precedence; a null result falls back to fixed pages of
      // pageSize records.
      Map<Integer, List<BaseRecord>> recordMap = moduleAccessor.pageRecords(toGetRecords);
      if (recordMap == null) {
        recordMap = cutListToMap(toGetRecords);
      }
      int pageCount = recordMap.size();
      for (Map.Entry<Integer, List<BaseRecord>> entry : recordMap.entrySet()) {
        // Page keys start at 0, but the cloud calls take a 1-based page index together with the
        // total page count.
        int pageIndex = entry.getKey() + 1;
        List<BaseRecord> pageToGetRecords = entry.getValue();

        List<String> dataIdList = new ArrayList<String>();

        for (int i = 0; i < pageToGetRecords.size(); i++) {
          BaseRecord record = pageToGetRecords.get(i);
          // 删除操作，数据已从云端删除，不需要再发送business data id
          if (record.getRecordType() != CloudDataSyncConstants.RECORD_TYPE_DEL) {
            dataIdList.add(pageToGetRecords.get(i).getDataId());
          }
        }
        // 发送需要拉取的业务数据ID（分页）
        if (!dataIdList.isEmpty()) {
          CloudAccessEngine.getInstance().asyncPutBsnDataIdsToCloud(moduleId, sessionId, dataIdList, pageCount,
              pageIndex);

          // 等待云端处理完后
          while (true) {
            int ret = CloudAccessEngine.getInstance().getAsyncResultForPutBsnDataIds(sessionId);
            if (ret == 1 || isAbort()) {
              break;
            }
            Thread.sleep(1000);
          }
        }

        // An abort here or below leaves the loop, and the return after the loop then skips
        // clearing process records and advancing the sync count, so the next run skips the pages
        // already finished through filterProcessRecords.
        if (isAbort()) {
          break;
        }

        // 获取业务数据(流式获取)
        revBsnDataListener = new SyncCloudClientListener();
        List<File> bsnDataList = new ArrayList<File>();
        // A page made only of deletions sends no ids and fetches no files, but its records still
        // go to the module with an empty file list.
        if (!dataIdList.isEmpty()) {
          bsnDataList = CloudAccessEngine.getInstance().getBsnDatasFromCloud(moduleId, sessionId, revBsnDataListener,
              pageCount, pageIndex);
        }

        // The module returns the data ids it failed to handle. Those become fail records, which
        // mergeRecords retries in a later run, while the rest of the page is written as process
        // records.
        if (isAbort()) {
          break;
        }

        // 业务解析后，数据库保存，清理临时文件
        List<String> failDataIdList = moduleAccessor.handleBusinessDatas(bsnDataList, pageToGetRecords);

        // 保存同步失败的记录
        // 本地流水数据表，记录下失败数据状态
        saveFailRecords(moduleId, pageToGetRecords, failDataIdList);
        // 将处理成功的流水记录添加到流水缓冲表
        replaceProcessRecords(moduleId, pageToGetRecords, failDataIdList);
      }
    }
    if (isAbort()) {
      return;
    }
    // Process records only cover a half-finished run, so once every page is done they are cleared
    // and the sync count jumps to the cloud's updcount.
    clearProcessRecords(moduleId);
    SyncInfoManager.getInstance().updateSyncCount(moduleId, cloudUpdCount);
  }

  /**
   * Splits the list into consecutive chunks keyed by i / pageSize, so 25000 records give keys 0, 1
   * and 2 holding 10000, 10000 and 5000. An empty list yields an empty map.
   */
  private Map<Integer, List<BaseRecord>> cutListToMap(List<BaseRecord> totalList) {
    Map<Integer, List<BaseRecord>> retMap = new HashMap<Integer, List<BaseRecord>>();
    try {
      int recordSize = totalList.size();
      Integer pageIndex = 0;
      for (int i = 0; i < recordSize; i++) {
        pageIndex = i / pageSize;
        List dataList = retMap.get(pageIndex);
        if (dataList == null) {
          dataList = new ArrayList<BaseRecord>();
          retMap.put(pageIndex, dataList);
        }
        dataList.add(totalList.get(i));
      }
    } catch (Exception ex) {
      // An exception is logged, and the pages built up to that point are returned.
      logger.error("cutlisttomap meet exception : " + OriLog.logStack(ex));
    }
    return retMap;
  }

  /**
   * Removes in place every cloud record whose data id and record time both match a stored process
   * record. i is stepped back after a removal so the element that slides into slot i is not
   * skipped. Nothing happens when the process table is null or empty.
   */
  private void filterProcessRecords(String moduleId, List<CloudUpdateRecord> cloudUpdRecords) {
    List<ProcessRecord> proRecords = ProcessRecordManager.getInstance().getProcessRecord(moduleId);

    if (proRecords != null && !proRecords.isEmpty()) {
      for (int i = 0; i < cloudUpdRecords.size(); i++) {
        CloudUpdateRecord updateRecord = cloudUpdRecords.get(i);
        for (int j = 0; j < proRecords.size(); j++) {
          ProcessRecord proRecord = proRecords.get(j);
          if (updateRecord.getDataId().equals(proRecord.getDataId())
              && updateRecord.getRecordTime().getTime() == proRecord.getRecordTime().getTime()) {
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
   * Writes a process record for each record on the page whose data id is not in failDataIdList;
   * filterProcessRecords later uses these to skip the same records if the run is cut short.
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
    if (proRecords.size() > 0) {
      ProcessRecordManager.getInstance().replaceProcessRecords(proRecords);
    }
  }

  /**
   * Returns the cloud records followed by the fail records whose data id is not among them, so a
   * cloud record replaces a failed attempt at the same data. For example, cloud A, B and fails B,
   * C give A, B, C, with B taken from the cloud.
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
   * Pairs every local and cloud record that share a data id and decides each pair, removing the
   * loser in place from its list. The local list is toPutRecords and the cloud list is
   * toGetRecords.
   */
  private void handleRecordConflict(List<UpdateRecord> localRecords, List<BaseRecord> cloudRecords) {
    // 获取本地和云端的流水表中相同的数据（查找相同数据）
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

    // 相同数据的处理
    List<BaseRecord> localUpdRecordDbList = new ArrayList<BaseRecord>();
    List<BaseRecord> localFailRecordDbList = new ArrayList<BaseRecord>();
    for (int i = 0; i < findList.size(); i++) {
      HashMap<String, BaseRecord> findMap = findList.get(i);
      BaseRecord localRecord = findMap.get(localKey);
      BaseRecord cloudRecord = findMap.get(cloudKey);
      // 覆盖
      if (localRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_ADD && cloudRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_ADD
          || localRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_DEL && cloudRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_DEL) {
        localRecords.remove((UpdateRecord) localRecord);
        cloudRecords.remove(cloudRecord);
        localUpdRecordDbList.add(localRecord);
        // 云端与本地数据一致，同时从本地流水失败表中删除该数据
        localFailRecordDbList.add(cloudRecord);
        continue;
      }
      // 时间晚覆盖时间早
      // 后过滤
      int compRet = localRecord.getRecordTime().compareTo(cloudRecord.getRecordTime());
      if (compRet >= 0) {
        cloudRecords.remove(cloudRecord);
        // A local win also clears any fail record for that id, since that cloud record will no
        // longer be fetched.
        localFailRecordDbList.add(cloudRecord);
      } else {
        localRecords.remove((UpdateRecord) localRecord);
        localUpdRecordDbList.add(localRecord);
      }
    }
    // 前覆盖后过滤处理
    if (!localUpdRecordDbList.isEmpty()) {
      List<String> dataIdList = new ArrayList<String>();
      for (int i = 0; i < localUpdRecordDbList.size(); i++) {
        dataIdList.add(localUpdRecordDbList.get(i).getDataId());
      }
      UpdateRecordManager.getInstance().changeToSyncedByDataId(dataIdList);
    }
    if (!localFailRecordDbList.isEmpty()) {
      List<String> dataIdList = new ArrayList<String>();
      for (int i = 0; i < localFailRecordDbList.size(); i++) {
        dataIdList.add(localFailRecordDbList.get(i).getDataId());
      }
      FailRecordManager.getInstance().deleteFailRecordByDataId(dataIdList);
    }
  }

  /**
   * Splits the page into failed and succeeded records by data id, then compares them with the
   * current fail table. Failures not yet stored are added, and succeeded records that still have a
   * fail entry have it deleted. A failure that is already stored keeps its stored entry unchanged.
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
    // 计算新增的数据
    boolean find = false;
    List<FailRecord> toAddRecords = new ArrayList<FailRecord>();
    for (int i = 0; i < freshFailedRecords.size(); i++) {
      FailRecord freshRecord = freshFailedRecords.get(i);
      find = false;
      for (int j = 0; j < curRecords.size(); j++) {
        FailRecord curRecord = curRecords.get(j);
        if (freshRecord.getDataId().equals(curRecord.getDataId())) {
          find = true;
          break;
        }
      }
      if (!find) {
        toAddRecords.add(freshRecord);
      }
    }
    // 计算已经处理的数据，在剩余失败流水表是是否存在
    find = false;
    List<String> toDelRecords = new ArrayList<String>();
    for (int i = 0; i < freshSucRecords.size(); i++) {
      BaseRecord freshRecord = freshSucRecords.get(i);
      find = false;
      for (int j = 0; j < curRecords.size(); j++) {
        FailRecord curRecord = curRecords.get(j);
        if (freshRecord.getDataId().equals(curRecord.getDataId())) {
          find = true;
          break;
        }
      }
      if (find) {
        toDelRecords.add(freshRecord.getDataId());
      }
    }

    // 处理新增流水记录表
    if (!toAddRecords.isEmpty()) {
      FailRecordManager.getInstance().addFailRecords(toAddRecords);
    }
    // 处理原有流水记录表
    if (!toDelRecords.isEmpty()) {
      FailRecordManager.getInstance().deleteFailRecords(toDelRecords);
    }
  }

  @Override
  public String getModuleId() {
    return moduleId;
  }

  @Override
  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }
}
