/*
 * Keeps an in-memory list of per-module sync settings and status, loaded from the database when
 * the manager is built, and answers lookups from that list. Each setter changes the in-memory
 * entry first and then writes the whole entry back through DbAccessor. Callers share one instance
 * from getInstance, so every reader and writer works on the same entry objects. Sync type 1 marks
 * a module as auto-synced. handleLastAbnormalAbort starts a background job that resets entries
 * left in sync state 1, taking the same lock the synchronized setters use.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncInfoManager {
    private Logger logger = OriLog.getLogger(SyncInfoManager.class);
    private static SyncInfoManager inst = null;
    private DbAccessor dbAccessor;
    /**
     * Filled only by the constructor and never reloaded; later changes mutate these entry objects
     * in place.
     */
    private List<SyncInfo> infoList;

    public SyncInfoManager() {
        dbAccessor = new DbAccessor();
        infoList = new ArrayList<SyncInfo>();
        initSyncInfo();
    }

    /**
     * The first call builds the manager and loads all entries; every later call returns that same
     * object.
     */
    public static synchronized SyncInfoManager getInstance() {
        if (inst == null) {
            inst = new SyncInfoManager();
        }
        return inst;
    }

    private void initSyncInfo() {
        infoList = dbAccessor.getAllSyncInfos();
    }

    /**
     * Linear scan that returns the first entry whose module id equals the argument, or null when
     * none match; every per-module method below uses it and logs an error on null instead of
     * throwing.
     */
    public SyncInfo getSyncInfoByModuleId(String moduleId) {
        for (int i = 0; i < infoList.size(); ++i) {
            if (infoList.get(i).getModuleId().equals(moduleId)) {
                return infoList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so callers see later in-place changes to the entries.
     */
    public List<SyncInfo> getAllSyncInfos() {
        return infoList;
    }

    /**
     * The in-memory type is already changed before the write, so a failed write leaves only an
     * error log behind.
     */
    public synchronized void setSyncType(String moduleId, int syncType) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncType(syncType);
            boolean ret = dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("setsynctype updatesyncinfo: " + ret);
            }
        } else {
            logger.error("setsynctype failed: syncinfo is null");
        }
    }

    public List<String> getModulesWithAutoType() {
        ArrayList<String> retList = new ArrayList<String>();
        for (int i = 0; i < infoList.size(); ++i) {
            if (infoList.get(i).getSyncType() == 1) {
                retList.add(infoList.get(i).getModuleId());
            }
        }
        return retList;
    }

    /**
     * Returns 0 both for an unknown module and for a stored count of 0; only the error log tells
     * them apart.
     */
    public int getClearCount(String moduleId) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            return syncInfo.getClearCount();
        }
        this.logger.error("getclearcount failed: syncinfo is null");
        return 0;
    }

    /**
     * Sets the sync time to the current clock together with the new count, and both go out in one
     * update.
     */
    public synchronized void updateSyncCount(String moduleId, int syncCount) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncCount(syncCount);
            syncInfo.setSyncTime(new Date(System.currentTimeMillis()));
            boolean ret = dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                this.logger.error("updatesynccount updatesyncinfo: " + ret);
            }
        } else {
            logger.error("updatesynccount failed: syncinfo is null");
        }
    }

    public int getSyncCount(String moduleId) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            return syncInfo.getSyncCount();
        }
        logger.error("getsynccount failed: syncinfo is null");
        return 0;
    }

    public void updateClearCount(String moduleId, int clearCount) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setClearCount(clearCount);
            syncInfo.setClearTime(new Date(System.currentTimeMillis()));
            boolean ret = dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                this.logger.error("updateclearcount updatesyncinfo failed");
            }
        } else {
            this.logger.error("updateclearcount failed: syncinfo is null");
        }
    }

    /**
     * Returns as soon as the job is queued on the shared pool; the scan runs later on a pool
     * thread, and only a failure to queue is logged here.
     */
    public void handleLastAbnormalAbort() {
        try {
            FixedThreadPool.getInstance().execute(new HandleLastAbnormalAbortJob());
        } catch (Exception ex) {
            this.logger.error(OriLog.logStack(ex));
        }
    }

    class HandleLastAbnormalAbortJob implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(6000L);
                for (int i = 0; i < infoList.size(); ++i) {
                    SyncInfo syncInfo = infoList.get(i);
                    // Locks the manager for each entry, the same monitor held by setSyncType,
                    // updateSyncCount and updateSyncState, so those calls cannot change an entry
                    // while it is checked and reset.
                    synchronized (SyncInfoManager.this) {
                        if (syncInfo.getSyncState() == 1) {
                            // When SyncExecuteEngine reports that the module's task has already
                            // run, the entry stays in state 1; only the other entries get the
                            // abort message, are set to 0 and are saved.
                            boolean hasExecuted = SyncExecuteEngine.getInstance().hasTaskBeenExecutedByModule(syncInfo.getModuleId());
                            if (hasExecuted) {
                                logger.info("handlelastabnormalabortjob : task has been executed");
                            } else {
                                ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(syncInfo.getModuleId());
                                moduleAccessor.sendAbnormalAbortMsg();
                                syncInfo.setSyncState(0);
                                boolean ret = dbAccessor.updateSyncInfo(syncInfo);
                                if (!ret) {
                                    logger.error("handlelastabnormalabortjob : updatesyncinfo failed");
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the whole scan, so the entries after the failing one are not
                // checked.
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    public boolean isAutoSync(String moduleId) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            int syncType = syncInfo.getSyncType();
            // Uses the same test as getModulesWithAutoType; an unknown module counts as not auto.
            return syncType == 1;
        }
        logger.error("isautosync failed: syncinfo is null");
        return false;
    }

    public void updateSyncTime(String moduleId) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncTime(new Date());
            boolean ret = dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updatesynctime updatesyncinfo failed");
            }
        } else {
            logger.error("updateclearcount failed: syncinfo is null");
        }
    }

    public synchronized void updateSyncState(String moduleId, int syncState) {
        SyncInfo syncInfo = getSyncInfoByModuleId(moduleId);
        if (syncInfo != null) {
            syncInfo.setSyncState(syncState);
            boolean ret = dbAccessor.updateSyncInfo(syncInfo);
            if (!ret) {
                logger.error("updatesyncstate updatesyncinfo failed");
            }
        } else {
            logger.error("updatesyncstate failed: syncinfo is null");
        }
    }
}
