/*
 * Pairs a module id with the listener that receives that module's sync events; the constructor
 * sets both, setters may replace either, and neither value is checked.
 */
package com.dordenia.framework.datasync.core;

import com.dordenia.framework.datasync.event.DataSyncListener;

public class DataSyncAgent {

	private DataSyncListener listener = null;//event dispatcher
	
	private String moduleId = null;//key field,identify unique module
	
	public DataSyncAgent(String moduleId,DataSyncListener listener) {
		this.moduleId = moduleId;
		this.listener = listener;
	}
	
	public DataSyncListener getListener() {
		return listener;
	}

	public void setListener(DataSyncListener listener) {
		this.listener = listener;
	}
	

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	
}
