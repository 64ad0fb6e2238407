/*
 * Mutable holder for one device address string, which stays null until setAddress is called.
 */
package com.dordenia.framework.datasync.comm;

/**
 * <p>
 * Description: [局域网内可同步的设备]
 * </p>
 */
public class EffectiveDevice {

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
