/*
 * Keeps one sync agent per module id in a map. Adding an id that is already present replaces the
 * earlier agent, getAgent returns null for an unknown id, and removing an unknown id does nothing.
 */
package com.dordenia.framework.datasync.core;

import com.dordenia.framework.datasync.event.DataSyncListener;

import java.util.HashMap;

public class DataSyncAgentManager {

	private HashMap<String,DataSyncAgent> agentMap = new HashMap<String,DataSyncAgent>();
	
	/**
	 * 
	 * 添加同步代理
	 * 
	 * @param moduleId
	 * @param listener 
	 */
	public void addAgent(String moduleId,DataSyncListener listener) {
		DataSyncAgent agent = new DataSyncAgent(moduleId,listener);
		agentMap.put(moduleId, agent);
	}
	
	/**
	 * 
	 * 移除代理
	 * 
	 * @param moduleId 
	 */
	public void removeAgent(String moduleId) {
		agentMap.remove(moduleId);
	}
	
	/**
	 * 
	 * 获取代理
	 * 
	 * @param moduleId
	 * @return 
	 */
	public DataSyncAgent getAgent(String moduleId) {
		return agentMap.get(moduleId);
	}
}
