/*
 * Holds byte arrays for a user name, a password and input data, plus a device list. The device
 * list stays null until the first addDeviceList call. Each getter returns the stored reference as
 * set, and nothing is copied.
 */
package com.dordenia.framework.comm.bluetooth.model;

import com.dordenia.framework.comm.bluetooth.utils.BluetoothRemoteDevice;

import java.util.Vector;

/**
 * 藍芽模组的属性类
 * 
 *
 */
public class BluetoothModel {

	private byte[] userNameData = null;
	
	private byte[] pwdData = null;
	
	private byte[] inputData = null;
	
	private Vector<BluetoothRemoteDevice> deviceList = null;
	
	public byte[] getUserNameData() {
		return userNameData;
	}

	public void setUserNameData(byte[] userNameData) {
		this.userNameData = userNameData;
	}

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public void setInputData(byte[] inputData) {
		this.inputData = inputData;
	}

	public byte[] getInputData() {
		return inputData;
	}
	
    /**
     * Returns null rather than an empty list when no device has been added yet.
     */
    public Vector<BluetoothRemoteDevice> getDeviceList() {
		return deviceList;
	}
    
	public void addDeviceList(BluetoothRemoteDevice device) {
		//列表在首次添加时创建
		if (deviceList == null) {
			deviceList = new Vector<BluetoothRemoteDevice>();
		}
		deviceList.add(device);
	}
	
}
