/*
 * Queues sync task groups and runs them one at a time on a single worker thread launched by
 * start(). addTaskGroup keeps at most one group per module id, merging a repeat into the existing
 * entry, and wakes the worker. The worker reads the head of the queue but leaves it in place while
 * it runs, so isSyncInProgress and isTaskAbort can see the running group. It removes that group
 * afterwards, even if execution throws. Around each run it updates the module's sync state through
 * SyncInfoManager and records the module id as having executed.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.MsgCenterAccessor;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncExecuteEngine {
	private Logger logger = OriLog.getLogger(SyncExecuteEngine.class);
	private static SyncExecuteEngine inst = null;
	/**
	 * Guarded by executeLock; its first element is the group being executed, or the next one to
	 * run.
	 */
	private LinkedList<SyncTaskGroup> taskGroupList;
	private Object executeLock;
	private CDSSyncExecuteEngineThread engineThread;
	/**
	 * Module ids whose groups have been taken for execution. Entries are only ever added, under
	 * recordLock.
	 */
	private List<String> executeRecordList;
	private Object recordLock;
	
	public SyncExecuteEngine(){
		taskGroupList = new LinkedList<SyncTaskGroup>();
		executeLock = new Object();
		engineThread = new CDSSyncExecuteEngineThread();
		executeRecordList = new ArrayList<String>();
		recordLock = new Object();
	}
	
	public static synchronized SyncExecuteEngine getInstance(){
		if(inst == null)
			inst =  new SyncExecuteEngine();
		return inst;
	}
	
	public void startSync(SyncTaskGroup group){
		logger.info("startsync taskgroup "+group.getModuleId()+" "+group.getListenModuleIdList().toString()+" "+group.getSyncTaskCount());
		
		//add task group to task engine
		SyncExecuteEngine.getInstance().addTaskGroup(group);
	}
	
	public void stopSync(String moduleId){
		SyncTaskGroup taskGroup = SyncExecuteEngine.getInstance().getTaskGroup(moduleId);
		if(taskGroup != null){
			taskGroup.abort(2);
		}
	}
	
	public void addTaskGroup(SyncTaskGroup taskGroup){
		synchronized(executeLock){
			int i = 0;
			boolean find = false;
			while(i < taskGroupList.size()){
				SyncTaskGroup findGroup = taskGroupList.get(i);
				// A group already queued or running for this module absorbs the new one; only its
				// listen list can change.
				if(findGroup.getModuleId().equals(taskGroup.getModuleId())){
					find = true;
					// The listen list is replaced unless the existing one is non-empty and the new
					// one is empty. Existing [A] with new [] keeps [A], while existing [] or [A]
					// with new [B] becomes [B].
					if(findGroup.getListenModuleIdList().isEmpty() || (!findGroup.getListenModuleIdList().isEmpty() && !taskGroup.getListenModuleIdList().isEmpty())){
						findGroup.setListenModuleIdList(taskGroup.getListenModuleIdList());
					}
					break;
				}
				i++;
			}
			if(!find)
				taskGroupList.add(taskGroup);
			executeLock.notify();
		}
	}
	
	public SyncTaskGroup getTaskGroup(String moduleId){
		synchronized(executeLock){
			SyncTaskGroup tarTaskGroup;
			for(int i = 0 ; i < taskGroupList.size(); i++){
				tarTaskGroup = taskGroupList.get(i);
				if(tarTaskGroup.getModuleId().equals(moduleId)){
					return tarTaskGroup;
				}
			}
		}
		return null;
	}
	
	public boolean isTaskAbort(String moduleId){
		synchronized(executeLock){
			// Stays true when the queue is empty or when the head group has no task for this
			// module.
			boolean abort = true;
			if(!taskGroupList.isEmpty()){
				SyncTaskGroup tarTaskGroup = taskGroupList.get(0);
				int taskCount = tarTaskGroup.getSyncTaskCount();
				SyncTask syncTask;
				for(int j = 0; j < taskCount; j++){
					// Tasks are fetched at positions 1 to taskCount, so getSyncTask takes a
					// 1-based index here.
					syncTask = tarTaskGroup.getSyncTask(j+1);
					if(syncTask.getModuleId().equals(moduleId)){
						abort = syncTask.isAbort();
						break;
					}
				}
			}
			return abort;
		}
	}
	
	public boolean isSyncInProgress(String moduleId){
		synchronized(executeLock){
			SyncTaskGroup tarTaskGroup;
			int taskGroupSize = taskGroupList.size();
			// An empty module id asks whether any group is queued or running at all; other ids are
			// matched against each group's listen list, not its module id.
			if(moduleId.isEmpty()){
				return (taskGroupSize > 0 ? true : false);
			}
			if(taskGroupSize > 0){
				for(int i = 0 ; i < taskGroupSize; i++){
					tarTaskGroup = taskGroupList.get(i);
					List<String> lMList = tarTaskGroup.getListenModuleIdList();
					int lmSize = lMList.size();
					for(int j = 0; j < lmSize; j++){
						if(lMList.get(j).equals(moduleId)){
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * This function return whether this task has been executed by the module
	 */
	public boolean hasTaskBeenExecutedByModule(String moduleId){
		boolean ret = false;
		synchronized(recordLock){
			ret = executeRecordList.contains(moduleId);
		}
		return ret;
	}
	
	private void recordTaskHasBeenExecutedByModule(String moduleId){
		synchronized(recordLock){
			if(!executeRecordList.contains(moduleId))
				executeRecordList.add(moduleId);
		}
	}
	
	public void start(){
		engineThread.start();
	}
	
	class CDSSyncExecuteEngineThread extends Thread{
		public CDSSyncExecuteEngineThread(){
			this.setName("CDSSyncExecuteEngineThread");
		}
		
		public void run(){
			try{
				executeTasks();
			}catch(Throwable ex){
				logger.error(OriLog.logStack(ex));
			}
		}
		
		public void executeTasks(){
			SyncTaskGroup toExeTaskGroup;
			SyncTaskGroupExecute taskExecute;
			while(true){
				try{
					toExeTaskGroup = null;
					
					//get a task group to execute
					synchronized(executeLock){
						if(taskGroupList.isEmpty()){
							try{
								executeLock.wait();
							}catch(Exception ex){
								logger.error(ex);
							}
						}
						// The head is read but not removed; it stays in the list until the finally
						// block below.
						toExeTaskGroup = taskGroupList.get(0);
					}
					
					//record the taskgroup is going to be executed by module mod
					recordTaskHasBeenExecutedByModule(toExeTaskGroup.getModuleId());
					
					//change sync state before execute
					changeSyncStateBeforeExecute(toExeTaskGroup);
					
					try{
						//execute task group
						taskExecute = new SyncTaskGroupExecute(toExeTaskGroup);
						taskExecute.executeTask();
						
						//change sync state after execute
						changeSyncStateAfterExecute(toExeTaskGroup);
						
						//notify message center that one sync task has been executed
						MsgCenterAccessor.getInstance().sendSyncExecutedMsg();
						
						taskExecute = null;
					}finally{
						//remove task group from list
						synchronized(executeLock){
							taskGroupList.remove(toExeTaskGroup);
						}
					}
				}catch(Exception ex){
					logger.error(OriLog.logStack(ex));
				}
			}
		}
		
		private void changeSyncStateBeforeExecute(SyncTaskGroup syncTaskGroup){
			int syncState = syncTaskGroup.getSyncType();
			String moduleId = syncTaskGroup.getModuleId();
			
			// Sync type 0 sets state 1 while the group runs and resets it to 0 afterwards. Any
			// other type sets state 0 before the run and leaves it unchanged after.
			if(syncState == 0)
				SyncInfoManager.getInstance().updateSyncState(moduleId, 1);
			else
				SyncInfoManager.getInstance().updateSyncState(moduleId, 0);
		}
		
		private void changeSyncStateAfterExecute(SyncTaskGroup syncTaskGroup){
			int syncState = syncTaskGroup.getSyncType();
			String moduleId = syncTaskGroup.getModuleId();
			
			if(syncState == 0)
				SyncInfoManager.getInstance().updateSyncState(moduleId, 0);
			
		}
	}
}
