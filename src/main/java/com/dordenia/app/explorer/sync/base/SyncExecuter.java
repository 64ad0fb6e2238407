/*
 * Runs sync sessions between the local store and the cloud for a list of subtasks, passing the
 * actual data movement to an AbstractSyncHandler. Download pretreatment checks the cloud transcode
 * and clear count. Download then pulls cloud records newer than the stored update count, filters
 * them by each subtask's allow and the handler's checkNeedSync, keeps a local staging area of
 * cloud records up to date, compares them with local snapshots and hands the rest to the handler
 * to save. Upload branches on CheckSpaceType, and its CHECK branch uploads the localNewRecords
 * left by calculateSpaceChange, so that method has to run first. Counters live in the static
 * syncLocalInfo JSON, which every instance shares, and each update is stored through
 * SyncLocalAccess and then appended to that cache.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.CheckSpaceType;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncTaskType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 同步任务体
 * 
 */
public class SyncExecuter extends SyncTask {

    /** 日志. */
    protected static Logger log = OriLog.getLogger(SyncExecuter.class);

    /** 任务 */
    protected List<SyncExecuterSubTask> tasks;
    //本地云端信息缓存
    private static JSONObject syncLocalInfo;

    /**
     * Both access objects are the singletons fetched in the constructor.
     */
    private SyncCloudAccess cloudAccess;
    private SyncLocalAccess localAccess;
    //云端新记录
    private Map<String, SyncUpdRecord> cloudNewRecords;
    //本地新记录
    private Map<String, SyncUpdRecord> localNewRecords;
    //本地数据快照,用于比较
    private Map<String, UpdrecordCompareView> localRecords;
    /**同步执行时的同步会话ID */
    protected String sessionId;
    /**是否正在执行同步 */
    private boolean running;

    /**同步处理器 */
    protected AbstractSyncHandler syncHandler;

    /**
     * 同步任务体.
     */
    protected SyncExecuter(AbstractSyncHandler syncHandler) {
        super();
        // The handler is optional here, but every do* method calls syncHandler without a null
        // check, so setSyncHandler has to be called before any of them when null was passed.
        if (syncHandler != null) {
            this.syncHandler = syncHandler;
            syncHandler.executer = this;
        }
        localAccess = SyncLocalAccess.getInstance();
        cloudAccess = SyncCloudAccess.getInstance();
        tasks = new ArrayList<SyncExecuterSubTask>();
        //1.保存有变化的本地、云端的同步信息
        try {
            // The class-level lock makes concurrent constructions load syncLocalInfo only once. If
            // loading throws, the error is only logged and the cache stays null, so the next
            // construction tries again.
            synchronized (SyncExecuter.class) {
                if (syncLocalInfo == null) {
                    syncLocalInfo = localAccess.getSyncLocalInfo();
                    log.info("getSyncLocalInfo " + syncLocalInfo.toString());
                }
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Sets the sync handler.
     *
     * @param syncHandler the new sync handler
     */
    public void setSyncHandler(AbstractSyncHandler syncHandler) {
        // Unlike the constructor, this has no null check, and it also points the handler's
        // executer back at this instance.
        this.syncHandler = syncHandler;
        syncHandler.executer = this;
    }

    /**
     * Being synchronized on the instance, this method and the other do* methods never overlap on
     * one executer, because each takes the same lock.
     */
    protected synchronized void doDownloadPretreatment(String sessionId) {
        long usetime = System.currentTimeMillis();
        try {
            this.sessionId = sessionId;
            syncHandler.setSessionId(sessionId);
            log.info("start download infosync session: " + sessionId);
            // running is reset in the finally block, so it is true only while a session body is
            // executing.
            running = true;
            //0、启动handler
            syncHandler.start();
            //2.从云端同步信息,检查本地和云端的版本
            JSONObject cloudSyncInfo = cloudAccess.getSyncInfo("1");
            //检查本地和云端版本是否一致
            if (!cloudSyncInfo.optString("transcode", "1").equals("1")) {
                // The default "1" means a cloud reply with no transcode passes the check. Any
                // other value aborts with 5, and the thrown SyncException is then caught below,
                // which hands it to the handler and aborts again with its code.
                abort(5);
                throw SyncException.transcodeException("transcodes are not equal", null);
            }
            //3.保存此时本地和云端的信息(更新相关信息)
            int cloudClearCount = cloudSyncInfo.optInt("clearcount");
            //云端清除计数大于本地时,清空本地同步状态
            if (cloudClearCount > getLocalLastClearCount()) {
                log.info("localClearCount " + getLocalLastClearCount() + " cloudClearCount " + cloudClearCount);
                clearAllSync(cloudClearCount, new Date(cloudSyncInfo.optLong("cleartime")));
            }
        } catch (Exception ex) {
            // This error path is shared by the three do* methods. A SyncException code of -1 is
            // mapped to 2, and any other exception type also aborts with 2.
            syncHandler.handleException(ex);
            if (ex instanceof SyncException) {
                int abortType = ((SyncException) ex).getCode();
                if (abortType == -1) {
                    abortType = 2;
                }
                abort(abortType);
                return;
            }
            abort(2);
            return;
        } finally {
            log.info("end download pretreatment session: " + sessionId);
            // Because finally runs even after the returns in catch, handler.end() and
            // running=false happen on every path, aborted sessions included.
            syncHandler.end();
            running = false;
            usetime = System.currentTimeMillis() - usetime;
            log.info("done download pretreatment, use time " + usetime);
        }
    }

    /**
     * 本次同步是否需要合并本地与云端的节点结构
     */
    public boolean isNeedMergeSensestru() {
        return syncHandler.isNeedMergeSensestru();
    }

    /**
     * 从云端同步数据到本地
     */
    protected synchronized void doDownloadSync(String sessionId) {
        long usetime = System.currentTimeMillis();
        try {
            this.sessionId = sessionId;
            syncHandler.setSessionId(sessionId);
            log.info("start download infosync session: " + sessionId);
            running = true;
            //0、启动handler
            syncHandler.start();
            JSONObject cloudSyncInfo = cloudAccess.getSyncInfo("1");

            // optInt yields 0 when firstsync is missing, so a fresh install counts as needing the
            // structure merge.
            boolean needmersense = (getLocalFirstSync() == 0);

            //如果需要合并但本地可同步记录为0,则不再合并
            if (needmersense && localAccess.getSenseEnableRecordsCount() == 0) {
                log.info("needMergeSensestru but localAccess.getSenseEnableRecordsCount()=0");
                needmersense = false;
                updateFirstSyncState(1);
            }

            //设置本次同步是否需要合并
            syncHandler.setNeedMergeSensestru(needmersense);
            log.info("needMergeSensestru " + needmersense);

            //开始同步
            for (SyncExecuterSubTask suntask : tasks) {
                // getCloudRecord refills the cloudNewRecords field for this subtask, and the loop
                // below works on that field.
                getCloudRecord(cloudSyncInfo, suntask);
                //云端有数据新增
                if (cloudNewRecords != null && !cloudNewRecords.isEmpty()) {
                    Iterator<Map.Entry<String, SyncUpdRecord>> csri = cloudNewRecords.entrySet().iterator();
                    while (csri.hasNext()) {
                        Map.Entry<String, SyncUpdRecord> e = csri.next();
                        //不允许此任务同步
                        if (!suntask.allow(e.getValue())) {
                            csri.remove();
                            continue;
                        }
                        //再过滤一边
                        if (!syncHandler.checkNeedSync(e.getValue())) {
                            csri.remove();
                            continue;
                        }
                    }
                    //检查过滤完后还有无记录要下载
                    if (cloudNewRecords != null && !cloudNewRecords.isEmpty()) {
                        syncHandler.saveDatasToLocal(cloudNewRecords);
                    }
                }
                // isAbort comes from SyncTask, and this check runs after each subtask so that an
                // abort raised during saving skips the remaining subtasks. The finally block still
                // runs.
                if (isAbort()) {
                    return;
                }
            }
        } catch (Exception ex) {
            syncHandler.handleException(ex);
            if (ex instanceof SyncException) {
                int abortType = ((SyncException) ex).getCode();
                if (abortType == -1) {
                    abortType = 2;
                }
                abort(abortType);
                return;
            }
            abort(2);
            return;
        } finally {
            log.info("end download infosync session: " + sessionId);
            syncHandler.end();
            running = false;
            usetime = System.currentTimeMillis() - usetime;
            log.info("done download infosync, use time " + usetime);
        }
    }

    /**
     * 上传本地数据到云端
     * @param sessionId 会话ID
     * @param uploadTypeReq 上传类型,是否检测空间
     */
    protected synchronized void doUploadSync(String sessionId, CheckSpaceType uploadTypeReq) {
        long usetime = System.currentTimeMillis();
        try {
            this.sessionId = sessionId;
            syncHandler.setSessionId(sessionId);
            log.info("start upload infosync session: " + sessionId);
            running = true;
            //0、启动handler
            syncHandler.start();
            //开始上传
            for (SyncExecuterSubTask suntask : tasks) {
                // With NO_CHECK, only NODE subtasks that are also marked NO_CHECK upload anything.
                // With CHECK, each OTHERS subtask passes the same localNewRecords map, which stays
                // null unless calculateSpaceChange ran, and NODE subtasks marked CHECK upload
                // nodes. A null uploadTypeReq matches neither branch, so nothing is uploaded.
                if (uploadTypeReq == CheckSpaceType.NO_CHECK) {
                    //同步时没有空间限制，只处理Node数据
                    if (suntask.getSyncTaskType() == SyncTaskType.NODE
                            && suntask.getCheckSpaceType() == CheckSpaceType.NO_CHECK) {
                        this.doSyncNodeData(suntask);
                    }
                    continue;
                } else if (uploadTypeReq == CheckSpaceType.CHECK) {
                    if (suntask.getSyncTaskType() == SyncTaskType.OTHERS) {
                        if (localNewRecords != null && !localNewRecords.isEmpty()) {
                            syncHandler.putDatasToCloud(localNewRecords);
                        }
                    } else if (suntask.getSyncTaskType() == SyncTaskType.NODE
                            && suntask.getCheckSpaceType() == CheckSpaceType.CHECK) {
                        this.doSyncNodeData(suntask);
                    }
                    continue;
                }
            }
        } catch (Exception ex) {
            syncHandler.handleException(ex);
            if (ex instanceof SyncException) {
                int abortType = ((SyncException) ex).getCode();
                if (abortType == -1) {
                    abortType = 2;
                }
                abort(abortType);
                return;
            }
            abort(2);
            return;
        } finally {
            log.info("end upload infosync session: " + sessionId);
            syncHandler.end();
            running = false;
            usetime = System.currentTimeMillis() - usetime;
            log.info("done upload infosync, use time " + usetime);
        }
    }

    /**
     * 同步Node数据
     * @param suntask
     * @throws Exception
     */
    private void doSyncNodeData(SyncExecuterSubTask suntask) throws Exception {
        // Node records are re-read from local storage on each call, so every subtask filters a
        // fresh map. The map goes to putDatasToCloud even if filtering left it empty.
        Map<String, SyncUpdRecord> needSyncNodes = localAccess.getNeedSyncNodeRecords();
        if (needSyncNodes != null && !needSyncNodes.isEmpty()) {
            Iterator<Map.Entry<String, SyncUpdRecord>> csri = needSyncNodes.entrySet().iterator();
            while (csri.hasNext()) {
                Map.Entry<String, SyncUpdRecord> e = csri.next();
                //不允许此任务同步
                if (!suntask.allow(e.getValue())) {
                    csri.remove();
                    continue;
                }
                //再过滤一边
                if (!syncHandler.checkNeedSync(e.getValue())) {
                    csri.remove();
                    continue;
                }
            }
            syncHandler.putDatasToCloud(needSyncNodes);
        }
    }

    /**
     * 从云端获取不同步的记录
     * @param cloudSyncInfo
     * @param suntask
     * @throws Exception
     */
    private void getCloudRecord(JSONObject cloudSyncInfo, SyncExecuterSubTask suntask) throws Exception {
        //获取本地记录同步计数
        boolean firstSyc = false;
        // optInt yields 0 for a missing lastupdcount, which marks a first sync and is passed to
        // getRecords.
        int localSyncCount = getLocalLastUpdCount();
        if (localSyncCount == 0)
            firstSyc = true;

        int cloudSyncCount = cloudSyncInfo.optInt("updcount");
        /*************************************************************************************/
        /*****云端暂存区的记录维护*****************************************************************/
        /*************************************************************************************/
        //所有本轮同步的记录，待添加到云端暂存区
        Map<String, SyncUpdRecord> needAddTmp = new HashMap<String, SyncUpdRecord>();
        if (localSyncCount < cloudSyncCount) {
            log.info("lastUpdCount " + localSyncCount + " cloudSyncCount " + cloudSyncCount);
            //本地同步记录计数小于云端同步记录计数,则需要同步
            //获取云端更新的数据
            cloudNewRecords = cloudAccess.getRecords(sessionId, localSyncCount + 1, firstSyc);
            Iterator<Map.Entry<String, SyncUpdRecord>> csri = cloudNewRecords.entrySet().iterator();
            while (csri.hasNext()) {
                Map.Entry<String, SyncUpdRecord> e = csri.next();
                // Every fetched record goes into needAddTmp before the allow check, so records
                // this subtask rejects are still staged for the other subtasks.
                needAddTmp.put(e.getKey(), e.getValue());
                if (!suntask.allow(e.getValue())) {
                    csri.remove();
                }
            }
        } else {
            cloudNewRecords = new HashMap<String, SyncUpdRecord>();
        }
        //所有本轮同步中无需同步的记录，待移除出云端暂存区
        List<String> needClearTmp = new ArrayList<String>();
        //需重新下载最新记录内容的
        List<String> needReloadTmp = new ArrayList<String>();

        // Staged entries that were fetched again this round are cleared and then re-added with the
        // fresh copy. Older staged entries that this subtask allows are re-requested by id.
        Map<String, SyncUpdRecord> crtmps = localAccess.getCloudRecordsTmp();
        for (Map.Entry<String, SyncUpdRecord> e : crtmps.entrySet()) {
            //若在本次需要下载的记录内，则记录到待移除的列表中
            if (needAddTmp.containsKey(e.getKey())) {
                needClearTmp.add(e.getKey());
                continue;
            }
            //此同步阶段(Executer)支持此Record需要重新下载,则需要记录到待重新下载的列表中
            if (suntask.allow(e.getValue())) {
                needReloadTmp.add(e.getKey());
            }
        }

        //重新下载最新的Record，若云端已删除则也要清除出暂存区
        if (!needReloadTmp.isEmpty()) {
            // A reloaded record that comes back is queued for download. One missing from the reply
            // is taken as deleted in the cloud and is cleared from staging.
            Map<String, SyncUpdRecord> reDatas = cloudAccess.getRecordsByDataIds(sessionId, needReloadTmp);
            for (String reD : needReloadTmp) {
                SyncUpdRecord uprec = reDatas.get(reD);
                if (uprec != null) {
                    log.error("needReloadTmp SyncUpdRecord " + uprec.getPutJson().toString());
                    cloudNewRecords.put(reD, uprec);
                } else {
                    needClearTmp.add(reD);
                }
            }
        }

        /*************************************************************************************/
        /*****判断云端记录是否需要同步*****************************************************************/
        /*************************************************************************************/
        if (cloudNewRecords != null && !cloudNewRecords.isEmpty()) {
            //获取本地数据用于比较
            List<String> dataIds = new ArrayList<String>(cloudNewRecords.keySet());
            // The snapshot map only has entries for records that exist locally, so
            // localRecords.get below can return null for new records.
            localRecords = localAccess.getUpdrecordCompareViewByIds(dataIds);
            //比较之前预处理遍历(如果是没同步完的组)
            List<String> reDrDataIds = syncHandler.preCompareRecord(cloudNewRecords, localRecords);
            //从云端取出实体记录
            if (!reDrDataIds.isEmpty()) {
                Map<String, SyncUpdRecord> reDatas = cloudAccess.getRecordsByDataIds(sessionId, reDrDataIds);
                cloudNewRecords.putAll(reDatas);
            }

            //获取比较结果
            if (!localRecords.isEmpty()) {
                Iterator<Map.Entry<String, SyncUpdRecord>> csri = cloudNewRecords.entrySet().iterator();
                while (csri.hasNext()) {
                    //比较云端和本地记录
                    Map.Entry<String, SyncUpdRecord> e = csri.next();
                    boolean cpb = false;
                    // GROUP_SORT records are never compared, so they always stay in the download
                    // set.
                    if (DataType.GROUP_SORT.equals(e.getValue().getDataType())) {
                        cpb = true;//不比较
                    }

                    if (cpb) {
                        //分组排序记录直接保留
                    } else if (syncHandler.compareRecord(e.getValue(), localRecords.get(e.getKey())) <= 0) {
                        //比本地记录旧,需要丢弃
                        csri.remove();
                        needAddTmp.remove(e.getKey());//不存入暂存区
                        needClearTmp.add(e.getKey());//从暂存区移除
                    }
                }
            }
        }

        /*************************************************************************************/
        /*****设置暂存区记录*****************************************************************************/
        /*************************************************************************************/
        //将无需同步(暂存区)的记录从暂存区移除
        if (!needClearTmp.isEmpty()) {
            localAccess.clearCloudRecordsTmp(needClearTmp);
        }
        //将需要同步的记录存入暂存区
        if (!needAddTmp.isEmpty()) {
            localAccess.addCloudRecordsTmp(new ArrayList<SyncUpdRecord>(needAddTmp.values()));
        }

        // The count is advanced only after the staging writes. If anything above throws, the
        // stored count stays put and the next session fetches from the same point.
        if (localSyncCount < cloudSyncCount) {
            updateLastSyncState(cloudSyncCount, null, null);
        }
    }

    /**
     * 上传到云端之后处理
     * @param results
     */
    protected void afterPutToLocal(List<SyncPutResult> results) throws Exception {
        //将上传成功的记录回写到本地
        List<SyncPutResult> upLocalRecords = new ArrayList<SyncPutResult>();
        // Only results with code 0 are written back locally, and the highest updCount among them
        // becomes lastupdcount. Example: counts 21, 23 and 22 store 23. When nothing succeeded, or
        // every updCount is 0, the counter is left alone.
        Iterator<SyncPutResult> putit = results.iterator();
        SyncPutResult putres = null;
        while (putit.hasNext()) {
            putres = putit.next();
            if (putres.getResultCode() == 0) {
                upLocalRecords.add(putres);
            }
        }
        if (!upLocalRecords.isEmpty()) {
            localAccess.updByPutResults(upLocalRecords);

            int curPutSyncCount = 0;
            for (SyncPutResult result : upLocalRecords) {
                if (result.getResultCode() == 0) {
                    if (curPutSyncCount < result.getUpdCount()) {
                        curPutSyncCount = result.getUpdCount();
                    }
                }
            }
            if (curPutSyncCount > 0) {
                updateLastSyncState(curPutSyncCount, null, null);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 获取本地最后清除计数
     */
    private int getLocalLastClearCount() {
        // optInt gives 0 when the key is absent, so a missing clear count means any positive cloud
        // clear count triggers clearAllSync.
        return syncLocalInfo.optInt("lastclearcount");
    }

    /**
     * 获取最后更新计数
     */
    private int getLocalLastUpdCount() {
        return syncLocalInfo.optInt("lastupdcount");
    }

    private int getLocalFirstSync() {
        return syncLocalInfo.optInt("firstsync");
    }

    /**
     * This resets lastupdcount to 0 and records the new clear count and time. The same object is
     * appended to the static cache so that the getters see the new values without reloading.
     */
    private void clearAllSync(int clearCount, Date clearTime) throws Exception {
        JSONObject upJsono = new JSONObject();
        upJsono.put("lastupdcount", 0);
        upJsono.put("lastclearcount", clearCount);
        upJsono.put("lastcleartime", DataStoreUtil.getStringFromDate(clearTime));
        SyncLocalAccess.getInstance().updateSyncLocalInfo(upJsono, true);
        syncLocalInfo.append(upJsono);
    }

    /**
     * Only non-null arguments are written. If all three are null, nothing is stored or appended.
     */
    private void updateLastSyncState(Integer lastUpdCount, Date lastSyncTime, Integer lastSyncState) throws Exception {
        JSONObject upJsono = new JSONObject();
        if (lastUpdCount != null)
            upJsono.put("lastupdcount", lastUpdCount);
        if (lastSyncTime != null)
            upJsono.put("lastsynctime", DataStoreUtil.getStringFromDate(lastSyncTime));
        if (lastSyncState != null)
            upJsono.put("lastsyncstate", lastSyncState);
        if (upJsono.length() == 0)
            return;

        SyncLocalAccess.getInstance().updateSyncLocalInfo(upJsono, false);
        syncLocalInfo.append(upJsono);
    }

    /**
     * Public so that callers other than the download session can also mark the first-sync state,
     * which the download checks through getLocalFirstSync.
     */
    public void updateFirstSyncState(int firstsync) throws Exception {
        log.info("updateFirstSyncState " + firstsync);
        JSONObject upJsono = new JSONObject();
        upJsono.put("firstsync", firstsync);
        SyncLocalAccess.getInstance().updateSyncLocalInfo(upJsono, false);
        syncLocalInfo.append(upJsono);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SyncExecuter { ");
        sb.append("tasks [");
        for (SyncExecuterSubTask task : tasks) {
            sb.append(task.toString()).append(" ");
        }
        sb.append("]");
        return sb.toString();
    }

    /** 
     * @see com.dordenia.framework.datasync.cloud.task.SyncTask#abort(int)
     */
    @Override
    public void abort(int type) {
        // Besides the SyncTask abort, a set handler is told as well. This class uses 2 for general
        // failures and 5 for a transcode mismatch.
        super.abort(type);
        if (this.syncHandler != null) {
            syncHandler.abort();
        }
    }

    /**
     * 获取变化的存储空间
     * @return
     */
    public long calculateSpaceChange() {
        // Each CHECK subtask reloads localNewRecords from local storage and filters it, replacing
        // the previous result, so only the last CHECK subtask's filtered map is left. That map is
        // the one the CHECK upload later sends.
        try {
            for (SyncExecuterSubTask suntask : this.tasks) {
                if (CheckSpaceType.CHECK == suntask.getCheckSpaceType()) {//所有需要检查空间的数据

                    localNewRecords = localAccess.getNeedSyncRecords();

                    if (localNewRecords != null && !localNewRecords.isEmpty()) {
                        Iterator<Map.Entry<String, SyncUpdRecord>> csri = localNewRecords.entrySet().iterator();
                        while (csri.hasNext()) {
                            Map.Entry<String, SyncUpdRecord> e = csri.next();
                            //不允许此任务同步
                            if (!suntask.allow(e.getValue())) {
                                csri.remove();
                                continue;
                            }
                            //再过滤一边
                            if (!syncHandler.checkNeedSync(e.getValue())) {
                                csri.remove();
                                continue;
                            }
                        }
                    }
                }
            }
            // With nothing left to upload the change is 0. Otherwise the handler fills in local
            // sizes before the cloud is asked, using the sessionId left by the last session.
            if (localNewRecords == null || localNewRecords.isEmpty())
                return 0;
            //计算本地数据变化量
            syncHandler.calculateLocalDatasSize(localNewRecords);
            //向云端询问本地数据变化量，看空间是否够用
            return cloudAccess.calculateSpaceChange(sessionId, localNewRecords);
        } catch (Exception e) {
            // On failure the session aborts with 2 and the method returns 0.
            log.error("infosync failed : calculatespacechange meet exception " + OriLog.logStack(e));
            abort(2);
        }
        return 0;
    }

}
