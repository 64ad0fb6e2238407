/*
 * Subclasses RemoteDevice so that subclasses can build a device from an address through the
 * protected constructor.
 */
package com.dordenia.framework.comm.bluetooth.utils;

import javax.bluetooth.RemoteDevice;

/**
 * 继承RemoteDevice的类
 * 
 *
 */
public class BluetoothRemoteDevice extends RemoteDevice {

	/**
	 * 构造方法,返回一个RemoteDevice对象
	 * 
	 * @param deviceAddress
	 */
	protected BluetoothRemoteDevice(String deviceAddress) {
		super(deviceAddress);
	}

}
