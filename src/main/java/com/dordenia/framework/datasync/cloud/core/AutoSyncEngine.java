/*
 * Runs a background thread that starts sync for every module whose stored sync type is automatic,
 * with one pass every five minutes. Each pass reads the auto modules from SyncInfoManager. For
 * each module it checks network reachability and the logged-in cloud user. It then has the
 * module's accessor build a SyncTaskGroup and queues that group on SyncExecuteEngine. The thread
 * has to be started by the caller.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class AutoSyncEngine extends Thread {
    private Logger logger = OriLog.getLogger(AutoSyncEngine.class);
    /**
     * 5 * 60 * 1000 ms is 300000 ms, the wait after a finished pass and also after a failed one.
     */
    private final int SLEEPTIME = 5 * 60 * 1000;
    public AutoSyncEngine() {
        this.setName("CDSAutoSyncEngineThread");
    }

    public void run() {
        try {
            // The first pass waits a fixed 4000 ms. The loop itself only catches Exception, so an
            // Error thrown from a pass reaches this catch, is logged, and ends the thread.
            Thread.sleep(4000);
            autoSync();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    private void autoSync() {
        while(true){
            try {
                List<String> autoMs = SyncInfoManager.getInstance().getModulesWithAutoType();
                for (int i = 0; i < autoMs.size(); i++){
                    // Reachability and the login are checked again for each module, not once per
                    // pass. If the connection or login is lost partway through, the later modules
                    // are skipped and only get another chance on the next pass.
                    boolean connect = NetWorkManager.isInternetReachable();
                    if (connect){
                        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                        if (cloudUser != null) {
                            String moduleId = autoMs.get(i);
                            ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
                            if (moduleAccessor != null){
                                SyncTaskGroup taskGroup = moduleAccessor.createSyncTaskGroup();
                                logger.info("autosync: create new taskgroup " + moduleId);
                                SyncExecuteEngine.getInstance().startSync(taskGroup);
                            } else { 
                                logger.info("autosync: module accessor is null");
                            }
                        } else { 
                            logger.info("autosync: cydowuser did not login");
                        }
                    } else { 
                        logger.info("autosync: cannot connect to the internet");
                    }
                }
                
                Thread.sleep(SLEEPTIME);
            } catch (Exception ex){
                logger.error(OriLog.logStack(ex));
                try {
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException ie) {
                    logger.error(OriLog.logStack(ie));
                }
            }
        }
    }
}
