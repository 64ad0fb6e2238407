/*
 * Runs one two-way sync pass for a module between local storage and a cloud service. It first
 * reads the cloud's transcode, update count and clear count, stopping unless the transcode is "1".
 * It resets local sync state when the clear counts differ, then fetches cloud update records
 * numbered after the local sync count. Those records are merged with earlier fail records and
 * checked against unsynced local updates, and the survivors are downloaded and applied page by
 * page. Local updates are then uploaded page by page. Progress is kept in singleton managers (sync
 * info, update, fail and process records), and isAbort() is checked between steps so a run can
 * stop part-way.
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

public class CommonSyncTask extends SyncTask {
    private Logger logger = OriLog.getLogger(CommonSyncTask.class);
    /**
     * Each listener field is replaced by a new instance before every cloud call that takes one, so
     * a field only refers to the listener of the latest call.
     */
    private SyncCloudClientListener revUpdRecordListener;
    private SyncCloudClientListener revBsnDataListener;
    private SyncCloudClientListener sendDataListener;
    private CloudAccessEngine cloudAccessEngine;
    /**
     * Fallback page size used by cutListToMap when the module accessor's pageRecords returns null.
     */
    private final int pageSize = 10000;
    //1.local：本地未同步的更新纪录
    //2.cloud：云端下行的更新纪录、失败纪录
    private final String localKey = "local";
    /**
     * Map keys that pair a local update record with a cloud record of the same dataId inside
     * handleRecordConflict.
     */
    private final String cloudKey = "cloud";

    public CommonSyncTask() {
        cloudAccessEngine = CloudAccessEngine.getInstance();
    }

    @Override
    public void executeTask(String sessionId) throws Exception {
        JSONArray failArray = null;
        // moduleId is the inherited field set through setModuleId, so it must be set before this
        // runs. startSync is called before any cloud access, and completeSync is reached only when
        // no abort return is taken.
        ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
        moduleAccessor.startSync();
        //获取云端的transcode、updcount、clearcount
        JSONObject curInfo = cloudAccessEngine.getCurrentInfo(sessionId,moduleId);
        if(isAbort()){
            return;
        }
        String transCode = curInfo.getString("transcode");
        int cloudUpdCount = curInfo.getInt("updcount");
        int cloudClearCount = curInfo.getInt("clearcount");
        //transcode不为1时中止同步
        if(!transCode.equals("1")){
            // Abort code 5 is raised before logging; the isAbort check just below then ends the
            // run.
            abort(5);
            logger.error("transcodes are not equal");
        }
        if(isAbort()){
            return;
        }
        //判断本地clearcount与云端是否一致
        int localClearCount = SyncInfoManager.getInstance().getClearCount(moduleId);
        // A clear count mismatch resets local state. The sync count becomes 0, every local update
        // record is marked not synced so it is uploaded again, the cloud clear count is adopted
        // and all fail records are dropped. This must happen before the sync count is read below,
        // so that all cloud update records are fetched again starting from 1.
        if(cloudClearCount != localClearCount){
            logger.error("localclearcount "+ localClearCount + " cloudclearcount " + cloudClearCount);
            SyncInfoManager.getInstance().updateSyncCount(moduleId,0);
            UpdateRecordManager.getInstance().changeToNotSyncedByModuleId(moduleId);
            SyncInfoManager.getInstance().updateClearCount(moduleId,cloudClearCount);
            FailRecordManager.getInstance().deleteAllFailRecords(moduleId);
        }
        if(isAbort()){
            return;
        }
        //判断本地synccount与云端updcount是否一致
        int localSyncCount = SyncInfoManager.getInstance().getSyncCount(moduleId);
        List<CloudUpdateRecord> cloudUpdRecords = new ArrayList<>();
        // Fetches only the records after the local count. For example, with a local count of 40
        // and a cloud count of 45, the request runs from 41 up to 45.
        if(cloudUpdCount > localSyncCount){
            //读取updatecount的递增结果
            localSyncCount ++;
            revUpdRecordListener = new SyncCloudClientListener();
            cloudUpdRecords = CloudAccessEngine.getInstance().getUpdRecordsFromCloud(sessionId, moduleId,localSyncCount,cloudUpdCount,revUpdRecordListener);
            if(isAbort()){
                return;
            }
        }
        else {
            // Nothing is fetched here and cloudUpdRecords stays empty, but stored fail records are
            // still retried below.
            logger.info("localsynccount,cloudupdcount "+ localSyncCount + ","+ cloudUpdCount);
        }
        // Read before conflict handling, which removes entries from this list that should no
        // longer be uploaded.
        List<UpdateRecord> toPutRecords = UpdateRecordManager.getInstance().getUpdRecordsWithNotSynced(moduleId);
        // Process records are written per page and cleared only after the whole download phase
        // ends. Filtering against them skips records already applied by a run that aborted
        // part-way.
        filterProcessRecords(moduleId,cloudUpdRecords);

        List<FailRecord> failRecords = FailRecordManager.getInstance().getFailRecord(moduleId);

        //整合所有待处理的record：失败纪录 + 更新纪录，对于重复的，以更新纪录优先
        List<BaseRecord> toGetRecords = mergeRecords(cloudUpdRecords,failRecords);

        // Mutates both lists in place and updates the database for the records it drops.
        handleRecordConflict(toPutRecords,toGetRecords);
        if(!toGetRecords.isEmpty()) {
            // Page keys are zero-based; the cloud calls receive key+1 as the page index together
            // with the total page count.
            Map<Integer, List<BaseRecord>> recordMap = moduleAccessor.pageRecords(toGetRecords);
            if(recordMap == null){
                recordMap = cutListToMap(toGetRecords);
            }
            int pageCount = recordMap.size();
            for (Map.Entry<Integer, List<BaseRecord>> entry : recordMap.entrySet()) {
                int pageIndex = entry.getKey()+1;
                List<BaseRecord> pageToGetRecords = entry.getValue();

                List<String> dataIdList = new ArrayList<>();
                for (int i = 0; i < pageToGetRecords.size(); i++) {
                    BaseRecord record = pageToGetRecords.get(i);
                    // Delete records have no business data to download, so they add no dataId but
                    // still reach handleBusinessDatas with the rest of the page.
                    if (record.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_DEL) {
                        continue;
                    }
                    dataIdList.add(pageToGetRecords.get(i).getDataId());
                }
                // A page made only of deletes skips both the prepare call and the download,
                // leaving bsnDataList empty.
                if (!dataIdList.isEmpty()) {
                    //通知服务端准备下载
                    CloudAccessEngine.getInstance().asyncPutBsnDataIdsToCloud(moduleId, sessionId, dataIdList, pageCount, pageIndex);
                    int ret;
                    // Polls once a second until the prepare result is 1. No limit other than an
                    // abort ends the wait.
                    while (true) {
                        ret = CloudAccessEngine.getInstance().getAsyncResultForPutBsnDataIds(sessionId);
                        if (ret == 1) {
                            break;
                        }
                        if (isAbort()) {
                            break;
                        }
                        Thread.sleep(1000);
                    }
                }
                if (isAbort()) {
                    // Leaves the page loop; the abort check after the loop then returns without
                    // clearing process records or moving the sync count.
                    break;
                }

                revBsnDataListener = new SyncCloudClientListener();
                List<File> bsnDataList = new ArrayList<>();
                if(!dataIdList.isEmpty()) {
                    bsnDataList = CloudAccessEngine.getInstance().getBsnDatasFromCloud(moduleId, sessionId, revBsnDataListener, pageCount, pageIndex);
                }
                if(isAbort()){
                    break;
                }
                // The accessor returns the dataIds it failed to apply. Fail records and process
                // records are updated per page so an interrupted run keeps the progress of
                // finished pages.
                List<String> failDataIdList = moduleAccessor.handleBusinessDatas(bsnDataList,pageToGetRecords);
                saveFailRecords(moduleId,pageToGetRecords,failDataIdList);
                replaceProcessRecords(moduleId,pageToGetRecords,failDataIdList);
            }
        }
        if(isAbort()){
            return;
        }
        // Runs only after every page finished without abort. From then on the cloud update count
        // counts as fully applied.
        clearProcessRecords(moduleId);
        //更新本地sync count
        SyncInfoManager.getInstance().updateSyncCount(moduleId,cloudUpdCount);

        if(isAbort()){
            return;
        }
        if(toPutRecords != null && !toPutRecords.isEmpty()){
            List<BaseRecord> changeRecords = new ArrayList<>();
            // Copied into a List<BaseRecord> because pageRecords and cutListToMap take that
            // element type.
            for(int i=0;i<toPutRecords.size();i++){
                changeRecords.add(toPutRecords.get(i));
            }
            Map<Integer, List<BaseRecord>> recordMap = moduleAccessor.pageRecords(changeRecords);
            if(recordMap == null){
                recordMap = cutListToMap(changeRecords);
            }
            int pageCount = recordMap.size();
            for (Map.Entry<Integer, List<BaseRecord>> entry : recordMap.entrySet()) {
                int pageIndex = entry.getKey()+1;
                List<BaseRecord> pageToPutRecords = entry.getValue();
                List<File> bsnDatas = moduleAccessor.getBusinessDatas(pageToPutRecords);
                if(isAbort()){
                    break;
                }
                //检查是否超过存储空间
                sendDataListener = new SyncCloudClientListener();
                // Any space problem reported by this call shows up through isAbort below, before
                // anything is uploaded.
                CloudAccessEngine.getInstance().checkStoreSpace(moduleId, sessionId, pageToPutRecords, bsnDatas, sendDataListener,pageCount,pageIndex);
                if(isAbort()){
                    break;
                }
                //上行数据至服务端
                sendDataListener = new SyncCloudClientListener();
                JSONObject saveRet = CloudAccessEngine.getInstance().asyncPutBsnDatasToCloud(sessionId, moduleId, bsnDatas, sendDataListener,pageCount,pageIndex);
                if(isAbort()){
                    break;
                }
                // The cloud returns its new update count after each uploaded page. Storing it at
                // once means the next run requests only cloud records numbered after it.
                cloudUpdCount = saveRet.getInt("updcount");
                SyncInfoManager.getInstance().updateSyncCount(moduleId,cloudUpdCount);
                // Overwritten on each page, so completeSync receives the failed-record array of
                // the last uploaded page.
                failArray = saveRet.optJSONArray("failedrecords");
                //将上行成功的本地更新纪录改为已同步
                changeUpdRecordHandleState(pageToPutRecords,failArray);
            }
        }
        // completeSync gets an empty array when nothing was uploaded.
        if(failArray == null){
            failArray = new JSONArray();
        }
        moduleAccessor.completeSync(failArray);
    }

    /**
     * Splits the list into pages of pageSize keyed by i / pageSize. For example, 25,000 records
     * give page 0 (indexes 0–9,999), page 1 (10,000–19,999) and page 2 (20,000–24,999). An
     * exception is logged and the map built so far is returned.
     */
    private Map<Integer,List<BaseRecord>> cutListToMap(List<BaseRecord> totalList){
        Map<Integer,List<BaseRecord>> retMap = new HashMap<>();
        try{
            int recordSize = totalList.size();
            Integer pageIndex = 0;
            for(int i=0;i<recordSize;i++){
                pageIndex = i / pageSize;
                List dataList = retMap.get(pageIndex);
                if(dataList == null){
                    dataList = new ArrayList();
                    retMap.put(pageIndex,dataList);
                }
                dataList.add(totalList.get(i));
            }
        }catch(Exception ex){
            logger.error("cutlisttomap meet exception : " + OriLog.logStack(ex));
        }
        return retMap;
    }

    /**
     * Removes, in place, each cloud record whose dataId and exact record time in milliseconds
     * match a stored process record. The i-- after a removal makes the loop revisit the element
     * that shifted into slot i.
     */
    private void filterProcessRecords(String moduleId,List<CloudUpdateRecord> cloudUpdRecords){
        List<ProcessRecord> proRecords = ProcessRecordManager.getInstance().getProcessRecord(moduleId);
        if(proRecords != null && !proRecords.isEmpty()){
            for(int i=0;i<cloudUpdRecords.size();i++){
                CloudUpdateRecord updateRecord = cloudUpdRecords.get(i);
                for(int j=0;j<proRecords.size();j++){
                    ProcessRecord proRecord = proRecords.get(j);
                    if(updateRecord.getDataId().equals(proRecord.getDataId()) && updateRecord.getRecordTime().getTime() == proRecord.getRecordTime().getTime()){
                        cloudUpdRecords.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called only after all download pages succeed, so process records left by an aborted run stay
     * available for filtering next time.
     */
    private void clearProcessRecords(String moduleId){
        ProcessRecordManager.getInstance().deleteAllProcessRecords(moduleId);
    }

    /**
     * Builds process records for the records in this page that were applied, meaning those whose
     * dataId is not in failDataIdList, and hands them to the process record manager.
     */
    private void replaceProcessRecords(String moduleId,List<BaseRecord> recordList,List<String> failDataIdList){
        List<ProcessRecord> proRecords = new ArrayList<>();
        for(int i=0;i<recordList.size();i++){
            boolean find = false;
            BaseRecord baseRecord = recordList.get(i);
            for(int j=0;j<failDataIdList.size();j++){
                String dataId = failDataIdList.get(j);
                if(dataId.equals(baseRecord.getDataId())){
                    find = true;
                    break;
                }
            }
            if(!find){
                ProcessRecord proRecord = new ProcessRecord();
                proRecord.setDataId(baseRecord.getDataId());
                proRecord.setDataType(baseRecord.getDataType());
                proRecord.setModuleId(moduleId);
                proRecord.setRecordTime(baseRecord.getRecordTime());
                proRecord.setRecordType(baseRecord.getRecordType());
                proRecords.add(proRecord);
            }
        }
        ProcessRecordManager.getInstance().replaceProcessRecords(proRecords);
    }

    /**
     * Cloud records come first. A fail record is added only when no cloud record has the same
     * dataId. For example, cloud {A, B} and fail {B, C} give A, B (the cloud record), C.
     */
    private List<BaseRecord> mergeRecords(List<CloudUpdateRecord> cloudUpdRecords,List<FailRecord> failRecords){
        List<BaseRecord> retList = new ArrayList<>();
        for(int i=0;i<cloudUpdRecords.size();i++){
            retList.add(cloudUpdRecords.get(i));
        }
        boolean existed = false;
        for(int i=0;i<failRecords.size();i++){
            FailRecord fRecord = failRecords.get(i);
            existed = false;
            for(int j=0;j<cloudUpdRecords.size();j++){
                CloudUpdateRecord cRecord = cloudUpdRecords.get(j);
                if(cRecord.getDataId().equals(fRecord.getDataId())){
                    existed = true;
                    break;
                }
            }
            if(!existed){
                retList.add(fRecord);
            }
        }
        return retList;
    }

    /**
     * Pairs are collected first and resolved afterwards, so removing entries does not disturb the
     * scan.
     */
    private void handleRecordConflict(List<UpdateRecord> localRecords,List<BaseRecord> cloudRecords){
        //1.存在同一个DataID，则比较上行下行数据的记录时间
        //2.如果下行晚，才进行执行，并将上行记录修改为已同步
        //3.如果上行晚或者相同时间，则删除下行纪录及对应的失败纪录
        List<HashMap<String,BaseRecord>> findList = new ArrayList<>();
        for(int i=0;i<localRecords.size();i++){
            BaseRecord localRecord = localRecords.get(i);
            for(int j=0;j<cloudRecords.size();j++){
                BaseRecord cloudRecord = cloudRecords.get(j);
                if(localRecord.getDataId().equals(cloudRecord.getDataId())){
                    HashMap<String,BaseRecord> findMap = new HashMap<>();
                    findMap.put(localKey,localRecord);
                    findMap.put(cloudKey,cloudRecord);
                    findList.add(findMap);
                }
            }
        }
        List<BaseRecord> localUpdRecordDbList = new ArrayList<>();
        List<BaseRecord> localFailRecordDbList = new ArrayList<>();
        for(int i=0;i<findList.size();i++){
            HashMap<String,BaseRecord>  findMap = findList.get(i);
            BaseRecord localRecord = findMap.get(localKey);
            BaseRecord cloudRecord = findMap.get(cloudKey);
            // && binds tighter than ||, so this reads as (ADD and ADD) or (DEL and DEL). In both
            // cases the two sides already agree, so neither is transferred.
            if((localRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_ADD && cloudRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_ADD) ||
                    localRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_DEL && cloudRecord.getRecordType() == CloudDataSyncConstants.RECORD_TYPE_DEL
                    ){
                localRecords.remove(localRecord);
                cloudRecords.remove(cloudRecord);
                localUpdRecordDbList.add(localRecord);
                localFailRecordDbList.add(cloudRecord);
            }
            else {
                // The later record wins, and a tie goes to the local side. For example, local at
                // 10:05 against cloud at 10:00 drops the cloud record, and the local update is
                // still uploaded.
                int compRet = localRecord.getRecordTime().compareTo(cloudRecord.getRecordTime());
                if (compRet >= 0) {
                    cloudRecords.remove(cloudRecord);
                    localFailRecordDbList.add(cloudRecord);
                } else {
                    localRecords.remove(localRecord);
                    localUpdRecordDbList.add(localRecord);
                }
            }
        }
        //将不再上行的本地更新纪录更改为已同步
        if(!localUpdRecordDbList.isEmpty()){
            List<String> dataIdList = new ArrayList<>();
            for(int i=0;i<localUpdRecordDbList.size();i++){
                dataIdList.add(localUpdRecordDbList.get(i).getDataId());
            }
            // Marking these as synced keeps them out of the next unsynced query, so they are never
            // uploaded.
            UpdateRecordManager.getInstance().changeToSyncedByDataId(dataIdList);
        }
        //删除不再下行的失败纪录
        if(!localFailRecordDbList.isEmpty()){
            List<String> dataIdList = new ArrayList<>();
            for(int i=0;i<localFailRecordDbList.size();i++){
                dataIdList.add(localFailRecordDbList.get(i).getDataId());
            }
            // Dropping the fail records stops the discarded cloud records from being retried in
            // later runs.
            FailRecordManager.getInstance().deleteFailRecordByDataId(dataIdList);
        }
    }

    /**
     * Makes the stored fail records for this page's records match the dataIds that failed in this
     * page. New ones are added, and stored ones in this page that did not fail again are deleted.
     */
    private void saveFailRecords(String moduleId,List<BaseRecord> recordList,List<String> failDataIdList){
        List<FailRecord> freshRecords = new ArrayList<>();
        //获取本次新鲜的失败纪录
        for(int i=0;i<failDataIdList.size();i++){
            String dataId = failDataIdList.get(i);
            for(int j=0;j<recordList.size();j++){
                BaseRecord record = recordList.get(j);
                if(dataId.equals(record.getDataId())){
                    FailRecord failRecord = new FailRecord();
                    failRecord.setDataId(record.getDataId());
                    failRecord.setDataType(record.getDataType());
                    failRecord.setModuleId(record.getModuleId());
                    failRecord.setRecordTime(record.getRecordTime());
                    failRecord.setRecordType(record.getRecordType());
                    freshRecords.add(failRecord);
                    break;
                }
            }
        }
        //获取本地此前保存的失败纪录
        List<FailRecord> curRecords = FailRecordManager.getInstance().getFailRecord(moduleId);

        //1.识别本次全新的失败纪录、需要新增的失败纪录
        //2.识别已存在的需要删除的失败纪录
        boolean find = false;
        List<FailRecord> toAddRecords = new ArrayList<>();
        for (int i = 0; i < freshRecords.size(); i++) {
            FailRecord freshRecord = freshRecords.get(i);
            find = false;
            for (int j = 0; j < curRecords.size(); j++) {
                FailRecord curRecord = curRecords.get(j);
                if (freshRecord.getDataId().equals(curRecord.getDataId())) {
                    find = true;
                    break;
                }
            }
            // A fresh failure that is already stored is not added again, so each dataId keeps a
            // single fail record.
            if (!find) {
                toAddRecords.add(freshRecord);
            }
        }

        List<String> toDelRecords = new ArrayList<>();
        for (int i = 0; i < curRecords.size(); i++) {
            FailRecord curRecord = curRecords.get(i);
            find = false;
            for (int j = 0; j < freshRecords.size(); j++) {
                FailRecord freshRecord = freshRecords.get(j);
                if (curRecord.getDataId().equals(freshRecord.getDataId())) {
                    find = true;
                    break;
                }
            }
            // Only fail records whose dataId is in this page may be deleted. Without isInPage,
            // fail records belonging to pages not yet handled would be removed before they are
            // retried.
            if (!find && isInPage(curRecord.getDataId(), recordList)) {
                toDelRecords.add(curRecord.getDataId());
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
     * Linear scan that compares dataIds by equals.
     */
    private boolean isInPage(String dataId, List<BaseRecord> recordList) {
        for (int i = 0; i < recordList.size(); i++) {
            if (dataId.equals(recordList.get(i).getDataId())) {
                return true;
            }
        }
        return false;
    }

    private void changeUpdRecordHandleState(List<BaseRecord> localUpdRecords,JSONArray failRet) throws JSONException {
        //上行失败的本地更新纪录，暂不做处理
        //将上行成功项改为已同步
        boolean find = false;
        List<BaseRecord> sucRecords = new ArrayList<>();
        for (int i = 0; i < localUpdRecords.size(); i++) {
            BaseRecord record = localUpdRecords.get(i);
            find = false;
            // A null failRet counts as no failures, so every record in the page is marked synced.
            for (int j = 0; failRet != null && j < failRet.length(); j++) {
                if (record.getDataId().equals(failRet.getString(j))) {
                    find = true;
                    break;
                }
            }
            // Records that failed stay not synced, so the next run's unsynced query picks them up
            // for upload again.
            if (!find) {
                sucRecords.add(record);
            }
        }

        if (!sucRecords.isEmpty()) {
            List<String> dataIdList = new ArrayList<>();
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
        // Writes the inherited field that executeTask reads to pick the accessor and the module's
        // sync state.
        this.moduleId = moduleId;
    }
}
