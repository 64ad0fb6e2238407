/*
 * Runs the listening TCP service for mobile sync from DataSyncConstants.PORT and lets agents drop
 * their server-side connection. It shares the synchronizer's MobileAgentManager and passes itself
 * to its controller.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.comm.tcpsocket.TcpSocketManager;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class MobileServer {
	private static Logger logger= OriLog.getLogger(MobileServer.class);
	
	private MobileAgentManager agentManager;
	private TcpSocketManager socketManager;
	private MobileServerController controller;
	private int port;
	
	public MobileServer(MobileAgentManager agentManager){
		this.agentManager=agentManager;
		controller=new MobileServerController(this);
		socketManager=new TcpSocketManager(controller);
		port=DataSyncConstants.PORT;
	}
	
	public void start(){
		socketManager.startService(port, "DataSyncServer");
		logger.info("MobileServer start at port "+port);
	}
	
	public void tryStart(){
		// Each call tries the next port and stops once the port is more than 500 above the base,
		// so base+501 is the last port tried.
		if(port-DataSyncConstants.PORT>500){
			return;
		}
		port++;
		socketManager.startService(port, "DataSyncServer");
		logger.info("MobileServer try to start at port "+port);
	}
	
	public MobileAgentManager getAgentManager(){
		return agentManager;
	}
	
	public TcpSocketManager getSocketManager(){
		return socketManager;
	}
	
	public MobileServerController getController(){
		return controller;
	}
	
	public int getPort(){
		return port;
	}

	public void closeConnect(String moduleId){
		MobileAgent agent=agentManager.getAgent(moduleId);
		// Only a registered module has its connection data cleared.
		if(agent!=null){
			controller.clearDataAndConnection(moduleId);
		}
	}
}
