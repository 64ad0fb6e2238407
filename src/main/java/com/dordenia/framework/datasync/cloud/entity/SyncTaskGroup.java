/*
 * Holds the sync tasks run under one session, keyed by an Integer index, together with the module
 * ids the group listens to. abort marks the group aborted, drops its session id and passes the
 * abort type on to every task, whose running executeTask sees it through its own flag. The abort
 * flag, abort type and session id are volatile so that a change made by one thread is seen by
 * others. addListenModule ignores ids already present, while setListenModuleIdList replaces the
 * whole list with the one given.
 */
package com.dordenia.framework.datasync.cloud.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncTaskGroup {

	private String moduleId;

	private int syncType;

	private volatile boolean abort = false;

	private volatile int abortType = 2;

	private volatile String sessionId;

	private List<String> listenModuleIdList;

	private HashMap<Integer, SyncTask> syncTaskMap;

	public SyncTaskGroup() {
		this.listenModuleIdList = new ArrayList<String>();
		this.syncTaskMap = new HashMap<Integer, SyncTask>();
	}

	public int getSyncType() {
		return syncType;
	}

	public void setSyncType(int syncType) {
		this.syncType = syncType;
	}

	public boolean isAbort() {
		return abort;
	}

	/**
	 * Tasks are looked up by keys 1 to the task count, so they are expected to be added under
	 * consecutive indexes starting at 1.
	 */
	public void abort(int abortType) {
		this.abort = true;
		this.abortType = abortType;
		this.sessionId = null;
		SyncTask task;
		int taskCount = this.getSyncTaskCount();
		for (int i = 0; i < taskCount; i++) {
			task = this.syncTaskMap.get(i + 1);
			task.abort(abortType);
		}
	}

	public int getAbortType() {
		return abortType;
	}

	public void setAbortType(int abortType) {
		this.abortType = abortType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void addListenModule(String moduleId) {
		if (!this.listenModuleIdList.contains(moduleId)) {
			this.listenModuleIdList.add(moduleId);
		}
	}

	public boolean isListenModuleExist(String moduleId) {
		return this.listenModuleIdList.contains(moduleId);
	}

	public void addSyncTask(Integer index, SyncTask task) {
		this.syncTaskMap.put(index, task);
	}

	public int getSyncTaskCount() {
		return this.syncTaskMap.size();
	}

	public SyncTask getSyncTask(Integer index) {
		return this.syncTaskMap.get(index);
	}

	public List<String> getListenModuleIdList() {
		return listenModuleIdList;
	}

	public void setListenModuleIdList(List<String> listenModuleIdList) {
		this.listenModuleIdList = listenModuleIdList;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
