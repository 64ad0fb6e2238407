/*
 * Opens and closes one outgoing TCP connection for an agent through a TcpSocketManager, which is
 * driven by this client's own MobileClientController.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.comm.tcpsocket.TcpSocketManager;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class MobileClient {
	private static Logger logger= OriLog.getLogger(MobileClient.class);
	
	private TcpSocketManager socketManager;
	private MobileClientController controller;
	
	public MobileClient(){
		controller=new MobileClientController();
		socketManager=new TcpSocketManager(controller);
	}
	
	public void connect(String host, int port){
		socketManager.connection(host, port);
	}
	
	public void closeConnect(){
		socketManager.closeConnClient();
	}
}
