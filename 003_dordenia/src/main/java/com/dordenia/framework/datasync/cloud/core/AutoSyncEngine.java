/*
 * Runs a background thread that waits 4 seconds, then loops forever. Every five minutes it fetches
 * the modules marked for automatic sync, asks each module's accessor for a new SyncTaskGroup and
 * queues it on SyncExecuteEngine. A module is skipped for that round when the internet is
 * unreachable, no cloud user is logged in, or no accessor is registered for it.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class AutoSyncEngine extends Thread {
	private Logger logger = OriLog.getLogger(AutoSyncEngine.class);
	/**
	 * 5*60*1000 = 300000 ms, so five minutes pass between rounds.
	 */
	private final int SLEEPTIME = 5*60*1000;
	
	public AutoSyncEngine(){
		this.setName("CDSAutoSyncEngineThread");
	}
	
	public void run(){
		try{
			Thread.sleep(4000);
			autoSync();
		}catch(Throwable ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void autoSync(){
		List<String> autoMs;
		SyncTaskGroup taskGroup;
		ICloudDataSyncModuleAccessor moduleAccessor;
		while(true){
			try{
				autoMs = SyncInfoManager.getInstance().getModulesWithAutoType();
				for(int i = 0; i < autoMs.size(); i++){
					// Connectivity and login are rechecked for every module, so a connection lost
					// mid-round skips only the modules handled after that point.
					boolean connect = NetWorkManager.isInternetReachable();
					if(!connect){
						logger.info("autosync: cannot connect to the internet");
						continue;
					}
					DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
					if(cloudUser == null){
						logger.info("autosync: cydowuser did not login");
						continue;
					}
					String moduleId = autoMs.get(i);
					moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
					if(moduleAccessor == null){
						logger.info("autosync: module accessor is null");
						continue;
					}
					
					taskGroup = moduleAccessor.createSyncTaskGroup();
					logger.info("autosync: create new taskgroup "+moduleId);
					SyncExecuteEngine.getInstance().startSync(taskGroup);
				}
				Thread.sleep(SLEEPTIME);
			}catch(Exception ex){
				logger.error(OriLog.logStack(ex));
				// Sleeping after a failure as well keeps a round that keeps failing from repeating
				// without pause.
				try{
					Thread.sleep(SLEEPTIME);
				}catch(InterruptedException ie){
					logger.error(OriLog.logStack(ie));
				}
			}
		}
	}
}
