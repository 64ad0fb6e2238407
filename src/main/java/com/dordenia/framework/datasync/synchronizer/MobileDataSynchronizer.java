/*
 * Links business modules with mobile peers over TCP. One MobileServer, started in the constructor,
 * is shared by every registered module, and a MobileAgentManager maps each module id to its
 * MobileAgent, which also gets its own MobileClient. startSync and closeSync act only on agents
 * that register put in that map. getServerIpAndPort reports the address that peers should connect
 * to.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileAgent;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileAgentManager;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileClient;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileServer;
import com.dordenia.platform.util.log.OriLog;

import java.net.InetAddress;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class MobileDataSynchronizer extends DataSynchronizer {
	private static Logger logger= OriLog.getLogger(MobileDataSynchronizer.class);
	
	private MobileAgentManager agentManager;
	private MobileServer server;
	
	/**
	 * Starting the server here means that constructing this class binds the listening port.
	 */
	public MobileDataSynchronizer(){
		name="mobile";
		agentManager=new MobileAgentManager();
		server=new MobileServer(agentManager);
		server.start();
	}
	
	public void register(String moduleId, DataSyncListener dataSyncListener) {
		logger.info("register moduleId : "+moduleId);
		
		MobileAgent agent=new MobileAgent();
		agent.setModuleId(moduleId);
		agent.setDataSyncListener(dataSyncListener);
		// Registering a module id that is already present replaces the earlier agent.
		agentManager.addAgent(agent);
		
		MobileClient client=new MobileClient();
		agent.setClient(client);
		agent.setServer(server);
	}

	public void unRegister(String moduleId) {
		// Module ids that are not registered are ignored.
		MobileAgent agent=agentManager.removeAgent(moduleId);
		if(agent!=null){
			agent.setModuleId(null);
			agent.setDataSyncListener(null);
			agent.closeSync();
			MobileClient client=agent.getClient();
			client=null;
			agent.setClient(null);
			agent.setServer(null);
			agent=null;
		}
	}

	public int checkSyncEnvironment() {
		return 0;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null.
	 */
	public List<EffectiveDevice> getEffectiveDevice() {
		return null;
	}
	
	
	public void startSync(String moduleId, EffectiveDevice device){
		// A null or empty module id or a null device is ignored, as is a module with no registered
		// agent.
		if(moduleId==null || moduleId.isEmpty() || device==null)
		
		return;
		
		MobileAgent agent=getMobileAgent(moduleId);
		if(agent!=null){
			agent.connectDevice(device);
			// The role becomes client only if the agent was idle.
			agent.startSync();
		}
	}
	
	public void closeSync(String moduleId){
		MobileAgent agent=getMobileAgent(moduleId);
		if(agent!=null)
			agent.closeSync();
	}
	
	public MobileAgent getMobileAgent(String moduleId){
		return agentManager.getAgent(moduleId);
	}
	
	/**
	 * Returns JSON text with ip, subnet_mask and port, all as strings, or an empty string when no
	 * local address is found or the lookup throws. The port includes any tryStart increments.
	 */
	public String getServerIpAndPort(){
		InetAddress address=NetWorkUtils.getLocalNetAddress();
		if(address==null){
    		logger.error("address is null");
    		return "";
    	}
		JSONObject obj=new JSONObject();
		try {
			String ip=NetWorkUtils.getLocalIP(address);
			String subnetMask=NetWorkUtils.getIPv4SubNetMask(address);
			String port=String.valueOf(server.getPort());
    		logger.info("server 's ip and sunmask and port "+ip+":"+subnetMask+":"+port);

			obj.put("ip", ip);
			obj.put("subnet_mask", subnetMask);
			obj.put("port", port);
			return obj.toString();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return "";
	}
}
