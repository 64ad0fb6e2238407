/*
 * Maps module ids to sync accessors in a singleton. The map starts with one entry under System,
 * and adding an id that is already present, System included, replaces its accessor.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.access.SystemDataSyncAccessor;

import java.util.HashMap;

public class ModuleAccessorManager {
	private static ModuleAccessorManager inst = null;
	private HashMap<String,ICloudDataSyncModuleAccessor> modAceMap;
	
	public ModuleAccessorManager(){
		modAceMap = new HashMap<String, ICloudDataSyncModuleAccessor>();
		
		//put system module accessor
		modAceMap.put("System", new SystemDataSyncAccessor());
	}
	
	public static synchronized ModuleAccessorManager getInstance(){
		if(inst == null)
			inst = new ModuleAccessorManager();
		return inst;
	}
	
	public void addModuleAccessor(String moduleId,ICloudDataSyncModuleAccessor accessor){
		modAceMap.put(moduleId, accessor);
	}
	
	public ICloudDataSyncModuleAccessor getModuleAccessor(String moduleId){
		// Returns null for an unregistered id, which AutoSyncEngine treats as a reason to skip
		// that module.
		return modAceMap.get(moduleId);
	}
}
