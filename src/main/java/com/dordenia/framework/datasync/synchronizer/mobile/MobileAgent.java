/*
 * Holds one module's sync state: its listener, client, server, token, client id and a role that is
 * 0 for idle, 1 for client or 2 for server. startSync and closeSync change the role. closeSync
 * releases the connection that matches the role, then resets the session fields.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;

public class MobileAgent {
	private MobileClient client;
	private MobileServer server;
	
	private String token;
	
	//当前移动代理的远程事件监听器
	private DataSyncListener listener;
	
	//移动代理对应的业务模块ID
	private String moduleId;
	
	//当前移动代理的角色  0-没有连接、1-连接着其它代理，是客户端、2—连接着本地代理，是服务器
	private int role=0;
	
	//当role=0时，此字段没有意义；
	private long clientId;
	
	public DataSyncListener getDataSyncListener() {
		return listener;
	}

	public void setDataSyncListener(DataSyncListener listener) {
		this.listener = listener;
	}

	/**
	 * The client must be set first, as register does, or this call throws a NullPointerException.
	 */
	public int connectDevice(EffectiveDevice device){
		// Connects with the given address and the port the data sync server starts at, and always returns 0.
		client.connect(device.getAddress(), DataSyncConstants.PORT);
		return 0;
	}
	
	public void startSync(){
		// Only an idle agent becomes a client; an agent in role 2 keeps it.
		if(role==0)
			role=1;
	}
	
	public void closeSync(){
		// Role 0 closes nothing, but the reset below still runs.
		if(role==1){//当前为客户端
			client.closeConnect();
		}else if(role==2){//当前为服务器端
			server.closeConnect(this.moduleId);
		}
		// After the reset, clientId means nothing again and the token is an empty string, not
		// null.
		setRole(0);
		setClientId(0);
		setToken("");
	}
	
	public void setToken(String token){
		this.token=token;
	}
	
	public String getToken(){
		return token;
	}
	
	public void notifyStateChanged(DataSyncEvent dataSyncEvent){
		// Events are dropped once the listener is cleared, as unRegister does.
		if(listener!=null)
			listener.notifyStateChanged(dataSyncEvent);
	}

	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public int getRole() {
		return role;
	}
	/**
	 * Only the setter is synchronized; getRole reads without the lock.
	 */
	public synchronized void setRole(int role) {
		this.role = role;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public MobileClient getClient() {
		return client;
	}

	public void setClient(MobileClient client) {
		this.client = client;
	}

	public MobileServer getServer() {
		return server;
	}

	public void setServer(MobileServer server) {
		this.server = server;
	}
	
}
