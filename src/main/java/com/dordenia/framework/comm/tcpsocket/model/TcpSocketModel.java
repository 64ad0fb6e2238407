/*
 * Holds what TCP communication produced: devices found by a scan, mapped from name to address in
 * insertion order, and the latest byte arrays received on the server and client sides. The arrays
 * are stored and returned as given, without copying.
 */
package com.dordenia.framework.comm.tcpsocket.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Description: [TCP通信的数据: 搜索到的设备与收到的数据]
 * </p>
 */
public class TcpSocketModel {

	/** 搜索到的设备: 设备名 -> 地址 */
	private Map<String, String> devicelist = new LinkedHashMap<String, String>();

	/** 服务端收到的客户端数据 */
	private byte[] inputFromClientData;

	/** 客户端收到的服务端数据 */
	private byte[] inputFromServerData;

	/**
	 * Returns the live map, so changes made by a caller change the model's list.
	 */
	public Map<String, String> getDevicelist() {
		return devicelist;
	}

	/**
	 * A repeated name overwrites its address but keeps its first position in the order.
	 */
	public void addDevicelist(String name, String address) {
		devicelist.put(name, address);
	}

	public byte[] getInputFromClientData() {
		return inputFromClientData;
	}

	public void setInputFromClientData(byte[] inputFromClientData) {
		this.inputFromClientData = inputFromClientData;
	}

	public byte[] getInputFromServerData() {
		return inputFromServerData;
	}

	public void setInputFromServerData(byte[] inputFromServerData) {
		this.inputFromServerData = inputFromServerData;
	}
}
