/*
 * Runs the upload half of a module's cloud sync, sending the local changes that the download task
 * cached under "app_putrecord_" plus the module id. calculateSpaceChange loads each page's
 * business data files from the module accessor and stores them under "app_bsndata_" plus the
 * module id, keyed by page. It also sums the cloud space each page needs. executeTask reads those
 * stored files back, so it depends on calculateSpaceChange having run for the same group. It sends
 * the files page by page, updates the local sync count from each reply, marks accepted changes
 * synced and passes all failed ids to the module's completeSync.
 */
package com.dordenia.framework.datasync.cloud.task;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.CloudAccessEngine;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.framework.datasync.cloud.core.UpdateRecordManager;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.framework.datasync.cloud.listener.SyncCloudClientListener;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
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

public class AppUploadSyncTask extends SyncTask {
  private Logger logger = OriLog.getLogger(AppUploadSyncTask.class);
  private CloudAccessEngine cloudAccessEngine;
  private SyncCloudClientListener sendDataListener;
  private final int pageSize = 10000;

  /**
   * Marks the task as an upload and sets needCheckCloudSpace to true, where the download task sets
   * it to false.
   */
  public AppUploadSyncTask() {
    cloudAccessEngine = CloudAccessEngine.getInstance();
    syncDirectionType = CloudDataSyncConstants.SYNC_DIRECTION_UPLOAD;
    needCheckCloudSpace = true;
  }

  @Override
  public void executeTask(boolean checkSpace) throws Exception {
    // When the space check did not pass, nothing is sent and completeSync is not called.
    if (!checkSpace) {
      return;
    }
    String sessionId = syncTaskGroup.getSessionId();
    JSONArray failArray = null;
    ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);

    // 发送本地流水表中未处理的数据到云端
    String cacheRecordKey = "app_putrecord_" + moduleId;
    List<UpdateRecord> toPutRecords = (List<UpdateRecord>) syncTaskGroup.getSyncTaskCacheData(cacheRecordKey);
    if (toPutRecords != null && !toPutRecords.isEmpty()) {
      String cacheBsnDataKey = "app_bsndata_" + moduleId;
      HashMap<Integer, List<File>> bsnDataMap = (HashMap<Integer, List<File>>) syncTaskGroup
          .getSyncTaskCacheData(cacheBsnDataKey);

      List<BaseRecord> changeRecords = new ArrayList<BaseRecord>();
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
        List<BaseRecord> pageToPutRecords = entry.getValue();
        // Files are looked up by the same zero-based page key that calculateSpaceChange used when
        // it stored them.
        List<File> bsnDatas = bsnDataMap.get(entry.getKey());


        if (isAbort()) {
          break;
        }

        // 发送要上传的业务和业务数据到云端
        sendDataListener = new SyncCloudClientListener();
        JSONObject saveRet = CloudAccessEngine.getInstance().asyncPutBsnDatasToCloud(sessionId, moduleId, bsnDatas,
            sendDataListener, pageCount, pageIndex);

        if (isAbort()) {
          break;
        }

        // 处理完成后，保存结果
        int cloudUpdCount = saveRet.getInt("updcount");
        SyncInfoManager.getInstance().updateSyncCount(moduleId, cloudUpdCount);

        // Failed ids from all pages are gathered into one array; when a reply has no
        // failedrecords, nothing is added.
        JSONArray pageFailArray = saveRet.optJSONArray("failedrecords");
        if (pageFailArray != null) {
          if (failArray == null) {
            failArray = new JSONArray();
          }
          for (int k = 0; k < pageFailArray.length(); k++) {
            failArray.put(pageFailArray.get(k));
          }
        }
        // 本地流水数据表，记录下失败数据状态
        changeUpdateRecordHandleStateForUpload(pageToPutRecords, pageFailArray);
      }
    }

    // completeSync gets an empty array rather than null when nothing failed or nothing was sent.
    if (failArray == null) {
      failArray = new JSONArray();
    }
    moduleAccessor.completeSync(failArray);
  }

  /**
   * Uses the same chunking as the download task: consecutive groups of pageSize records, keyed
   * from 0.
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
      logger.error("cutlisttomap meet exception : " + OriLog.logStack(ex));
    }
    return retMap;
  }

  /**
   * Marks as synced every record whose data id is not a string in failRet. Failed records stay
   * unsynced, so the next download's getUpdRecordsWithNotSynced lists them again.
   */
  private void changeUpdateRecordHandleStateForUpload(List<BaseRecord> localUpdRecords, JSONArray failRet)
      throws JSONException {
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

  @Override
  public String getModuleId() {
    return moduleId;
  }

  @Override
  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  @Override
  public long calculateSpaceChange() {
    long changeSpace = 0;
    ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
    String sessionId = syncTaskGroup.getSessionId();
    // 计算本地流水表中未处理的数据所需的云端空间
    String cacheRecordKey = "app_putrecord_" + moduleId;
    List<UpdateRecord> toPutRecords = (List<UpdateRecord>) syncTaskGroup.getSyncTaskCacheData(cacheRecordKey);
    if (toPutRecords != null && !toPutRecords.isEmpty()) {
      String cacheBsnDataKey = "app_bsndata_" + moduleId;
      HashMap<Integer, List<File>> bsnDataMap = new HashMap<Integer, List<File>>();
      syncTaskGroup.putSyncTaskCacheData(cacheBsnDataKey, bsnDataMap);

      List<BaseRecord> changeRecords = new ArrayList<BaseRecord>();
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
        List<BaseRecord> pageToPutRecords = entry.getValue();

        // 拿到业务数据
        List<File> bsnDatas = moduleAccessor.getBusinessDatas(pageToPutRecords);
        bsnDataMap.put(entry.getKey(), bsnDatas);
        if (isAbort()) {
          break;
        }

        // 计算空间
        sendDataListener = new SyncCloudClientListener();
        // Each page's cloud estimate is added to the running total, using the same 1-based page
        // index and page count as executeTask.
        changeSpace += CloudAccessEngine.getInstance().calculateSpaceChange(moduleId, sessionId, pageToPutRecords,
            bsnDatas, sendDataListener, pageCount, pageIndex);
        if (isAbort()) {
          break;
        }
      }
    }
    return changeSpace;
  }
}
