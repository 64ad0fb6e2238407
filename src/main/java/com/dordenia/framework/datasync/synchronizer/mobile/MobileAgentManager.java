/*
 * Maps module ids to agents in a plain HashMap without locking; adding an existing id replaces the
 * agent, and unknown ids return null.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import java.util.HashMap;

public class MobileAgentManager {
	//key--模块ID，value--代理
	private HashMap<String, MobileAgent> map=new HashMap<String, MobileAgent>();
	
	public void addAgent(MobileAgent agent){
		map.put(agent.getModuleId(), agent);
	}
	
	public MobileAgent removeAgent(String moduleId){
		return map.remove(moduleId);
	}
	
	public MobileAgent getAgent(String moduleId){
		return map.get(moduleId);
	}
}
