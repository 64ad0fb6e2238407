/*
 * Offers five notice hooks for read, user check, connection and scan events; every body is empty.
 */
package com.dordenia.framework.comm.bluetooth.controller;

public class BluetoothController {

	public void serverReadEndNotice() {
		
	}

	public void clientReadEndNotice() {
		
	}
	
	public void userCheckNotice() {
		
	}
	
	/**
	 * 连接结束时的提示
	 */
	public void connectionEndNotice() {
		
	}
	
	/**
	 * 搜索蓝牙结束时的提示
	 */
	public void deviceScanEndNotice() {
		
	}
	
}
