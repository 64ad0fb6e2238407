package com.dordenia.framework.comm.tcpsocket;

import com.dordenia.framework.comm.tcpsocket.controller.TcpSocketController;
import com.dordenia.framework.comm.tcpsocket.model.TcpSocketModel;

/**
 * Tcp-Socket管理埃类
 * 
 *
 */
public class TcpSocketManager {

	/**
	 * socket服务端对象
	 */
	private TcpSocketServer socketService = null;
	
	/**
	 * socket客户端对象
	 */
	private TcpSocketClient socketClient = null;
	
	/**
	 * 属性类
	 */
	private TcpSocketModel model = null;
	
	/**
	 * 控制类
	 */
	private TcpSocketController controller = null;
	
	/**
	 * 构造方法
	 * @param controller 控制类的实例
	 */
	public TcpSocketManager(TcpSocketController controller) {
		this.model = new TcpSocketModel();
		this.controller = controller;
		socketService = new TcpSocketServer(model, this.controller);
		socketClient = new TcpSocketClient(model, this.controller);
	}
	
	/**
	 * 启动服务
	 * @param port 端口号
	 * @param serverName 服务实例名称
	 */
	public void startService(int port, String serverName) {
		
		socketService.startService(port, serverName);
	}
	
	/**
	 * 服务发送数据到客户端
	 * @param buffer 需要发送的数据
	 * @param clientId 客户端所在的线程的id
	 */
	public boolean serverSend(byte[] buffer, long clientId) {

		return socketService.send(buffer, clientId);
	}
	
	/**
	 * 关闭与某个客户端的连接
	 * @param clientId 客户端所在的线程的id
	 */
	public void closeConnServer(long clientId) {

		socketService.closeConn(clientId);
	}
	
	/**
	 * 关闭服务
	 */
	public void closeServer() {
		
		socketService.closeServer();
	}
	
	/**
	 * 寻找市面设备列表
	 * @param port 连接的端口号
	 */
	public void searchDeviceList(int port) {

		socketClient.searchDeviceList(port);
	}
	
	/**
	 * 客户端连接服务端
	 * @param host 服务端主机名
	 * @param port 服务端端口号
	 * @return 0.成功;1.无法连接到指定的主机;2.无法对这 Socket 创建输入流
	 */
	public String connection(String host, int port) {
		
		return socketClient.connection(host, port);
	}
	
	/**
	 * 客户端发送数据给服务端
	 * @param buffer 需要发送的数据
	 * @return true or false
	 */
	public boolean clientSend(byte[] buffer) {

		return socketClient.send(buffer);
	}
	
	/**
	 * 关闭远端连接
	 */
	public void closeConnClient() {

		socketClient.closeConn();
	}
	
	/**
	 * 关闭设备搜索
	 */
	public void closeSearchThread() {
		
		socketClient.closeSearchThread();
	}
	
}
