/*
 * Holds one sync listener per module id in a singleton map. Adding a listener for an id that
 * already has one replaces it, and looking up an unregistered id returns null.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;

import java.util.HashMap;

public class DataSyncListenerManager {
	private static DataSyncListenerManager inst = null;
	private HashMap<String,CloudDataSyncListener> listenerMap;
	
	public DataSyncListenerManager(){
		listenerMap = new HashMap<String, CloudDataSyncListener>();
	}
	
	public static synchronized DataSyncListenerManager getInstance(){
		if(inst == null)
			inst = new DataSyncListenerManager();
		return inst;
	}
	
	public void addDataSyncListener(String moduleId,CloudDataSyncListener listener){
		listenerMap.put(moduleId, listener);
	}
	
	public CloudDataSyncListener getDataSyncListener(String moduleId){
		return listenerMap.get(moduleId);
	}
	
	public void removeDataSyncListener(String moduleId){
		listenerMap.remove(moduleId);
	}
}
