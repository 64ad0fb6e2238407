/*
 * Caches every SyncInfo row from the database at construction and serves the per-module sync type,
 * counts, times and state. Updates change the cached object and then write the whole row back
 * through DbAccessor. The engines read auto modules here and write sync state here around each
 * group. HandleLastAbnormalAbortJob, scheduled by handleLastAbnormalAbort, finds modules still
 * marked as syncing that have not run in this process. For each one it sends an abnormal-abort
 * message and resets the state.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.access.MsgCenterAccessor;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncInfoManager {
    private Logger logger = OriLog.getLogger(SyncInfoManager.class);
    
    private static SyncInfoManager inst = null;
    
    private DbAccessor dbAccessor = new DbAccessor();
    
    /**
     * Replaced by the rows loaded in the constructor. After that the list is only read, and
     * entries are changed in place.
     */
    private List<SyncInfo> infoList = new ArrayList<SyncInfo>();
    
    public static synchronized SyncInfoManager getInstance() {
        if (inst == null) {
            inst = new SyncInfoManager();
        }
        
        return inst;
    }
    
    /**
     * Rows are read once. Later changes are seen only if they go through this class's setters.
     */
    public SyncInfoManager() {
        initSyncInfo();
    }
    
    private void initSyncInfo(){
        infoList = this.dbAccessor.getAllSyncInfos();
    }
    
    /**
     * A linear scan that returns the first entry with this module id, or null if there is none.
     */
    public SyncInfo getSyncInfoByModuleId(String moduleId){
        for (int i = 0;i < this.infoList.size(); i++) {
            if (this.infoList.get(i).getModuleId().equals(moduleId)) {
                return this.infoList.get(i);
            }
        }
        
        return null;
    }
    
    /**
     * Returns the cached list itself, so changes to its entries change the cache.
     */
    public List<SyncInfo> getAllSyncInfos(){
        return this.infoList;
    }
    
    /**
     * The cached entry is changed before the write. If the write fails, the failure is only logged
     * and the cache keeps the new type.
     */
    public synchronized void setSyncType(String moduleId, int syncType) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncType(syncType);
            boolean ret = this.dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("setsynctype updatesyncinfo: "+ ret);
            }
        } else {
            logger.error("setsynctype failed: syncinfo is null");
        }
    }
    
    /**
     * Builds a fresh list on each call, in cache order, of modules whose type equals
     * SYNCTYPE_AUTO.
     */
    public List<String> getModulesWithAutoType() {
        ArrayList<String> retList = new ArrayList<String>();
        for (int i = 0;i < this.infoList.size(); i++) {
            if (this.infoList.get(i).getSyncType() == CloudDataSyncConstants.SYNCTYPE_AUTO) {
                retList.add(this.infoList.get(i).getModuleId());
            }
        }
        
        return retList;
    }
    
    /**
     * Returns -1 for an unknown module, while getSyncCount returns 0 for one.
     */
    public int getClearCount(String moduleId){
        SyncInfo syncInfo = getSyncInfoByModuleId( moduleId);
        if (syncInfo != null) {
           return  syncInfo.getClearCount();
        } else {
            logger.error("getclearcount failed: syncinfo is null");
            return -1;
        }
    }
    
    /**
     * Also stamps the sync time with the current time in the same row write.
     */
    public synchronized void updateSyncCount(String moduleId, int syncCount){
        SyncInfo syncInfo = getSyncInfoByModuleId( moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncCount(syncCount);
            syncInfo.setSyncTime(new Date());
            boolean ret = this.dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updatesynccount updatesyncinfo: " + ret);
            }
        } else {
            logger.error("updatesynccount failed: syncinfo is null");
        }
    }
    
    public int getSyncCount(String moduleId) {
        SyncInfo syncInfo = getSyncInfoByModuleId( moduleId);
        if (syncInfo != null) {
            return syncInfo.getSyncCount();
        } else {
            logger.error("getsynccount failed: syncinfo is null");
            return 0;
        }
    }
    
    /**
     * Also stamps the clear time with the current time in the same row write.
     */
    public void updateClearCount(String moduleId, int clearCount){
        SyncInfo syncInfo = getSyncInfoByModuleId( moduleId);
        if (syncInfo != null) {
            syncInfo.setClearCount(clearCount);
            syncInfo.setClearTime(new Date());
            boolean ret = this.dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updateclearcount updatesyncinfo failed");
            }
        } else {
            logger.error("updateclearcount failed: syncinfo is null");
        }
    }
    
    /**
     * Returns at once, because the job runs on the shared pool. Only a failure to submit the job
     * is caught here.
     */
    public void handleLastAbnormalAbort(){
        try {
            FixedThreadPool.getInstance().execute(new HandleLastAbnormalAbortJob());
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * Compares the stored type with the literal 1.
     */
    public boolean isAutoSync(String moduleId){
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            int syncType = syncInfo.getSyncType();
            return (syncType == 1);
        } else {
            logger.error("isautosync failed: syncinfo is null");
            return false;
        }
    }
    
    public void updateSyncTime(String moduleId){
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncTime(new Date());
            boolean ret = this.dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updatesynctime updatesyncinfo failed");
            }
        } else {
            logger.error("updatesynctime failed: syncinfo is null");
        }
    }
    
    /**
     * Called by SyncExecuteEngine's worker before and after each group.
     */
    public synchronized void updateSyncState(String moduleId, int syncState) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncState(syncState);
            boolean ret = this.dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updatesyncstate updatesyncinfo failed");
            }
        } else {
            logger.error("updatesyncstate failed: syncinfo is null");
        }
    }

    /**
     * Reports modules left in the syncing state that have not been picked up by SyncExecuteEngine
     * in this process. For each one it sends an abnormal-abort message, deletes the module's
     * space-not-enough message, and persists the state as not syncing.
     */
    class HandleLastAbnormalAbortJob implements Runnable {

        @Override
        public void run() {
            try {
                // A fixed 6000 ms delay comes before any check. Modules the execute engine starts
                // within that time are recorded there and skipped below.
                Thread.sleep(6000);
                for(int i = 0; i< infoList.size(); i++){
                    SyncInfo syncInfo = infoList.get(i);
                    // Each entry is checked and reset while holding the same monitor as
                    // setSyncType, updateSyncCount and updateSyncState. Those updates cannot
                    // change the state between the check and the reset.
                    synchronized (SyncInfoManager.this) {
                        if (syncInfo.getSyncState() == CloudDataSyncConstants.SYNCSTATE_SYNCING) {
                            // check the syncengine in execute
                            boolean hasExecuted =  SyncExecuteEngine.getInstance().hasTaskBeenExecutedByModule(syncInfo.getModuleId());
                            if (hasExecuted) {
                                logger.info("handlelastabnormalabortjob : task has been executed");
                            } else {
                                // send an abort msg & delete last msg
                                ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(syncInfo.getModuleId());
                                // Message ids come from the module's own accessor, so each module
                                // sends and deletes its own messages.
                                String msgId = moduleAccessor.getMessageId(CloudDataSyncConstants.MSG_TYPE_ABNORMAL_ABORT);
                                MsgCenterAccessor.getInstance().sendAbnormalAbortMsg(msgId, moduleAccessor.getMessageTitle());
                                msgId = moduleAccessor.getMessageId(CloudDataSyncConstants.MSG_TYPE_SPACE_NOTENOUGH);
                                MsgCenterAccessor.getInstance().deleteMessage(msgId);
                                // The reset is made in the cache first. If the write fails, only
                                // the cached entry shows the module as not syncing.
                                syncInfo.setSyncState(CloudDataSyncConstants.SYNCSTATE_NOSYNC);
                                boolean ret = dbAccessor.updateSyncInfo(syncInfo);
                                if (!ret) {
                                    logger.error("handlelastabnormalabortjob : updatesyncinfo failed");
                                }
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        
    }
}
