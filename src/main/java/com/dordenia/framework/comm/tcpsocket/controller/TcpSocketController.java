package com.dordenia.framework.comm.tcpsocket.controller;

import java.util.Map;

/**
 * <p>
 * Description: [TCP通信的回调, 由具体业务的控制器覆盖]
 * </p>
 */
public class TcpSocketController {

	/**
	 * 服务端状态变化时的提示
	 */
	public void serverStateChangedNotify(int state, long clientId) {
	}

	/**
	 * 服务端读完客户端数据时的提示
	 */
	public void serverReadEndNotice(byte[] data, long clientId) {
	}

	/**
	 * 客户端读完服务端数据时的提示
	 */
	public void clientReadEndNotice(byte[] data) {
	}

	/**
	 * 搜索设备结束时的提示
	 */
	public void deviceScanEndNotice(Map<String, String> devicelist) {
	}
}
