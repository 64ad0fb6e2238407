/*
 * Mutable description of one device a user has logged in from: id, type, OS, model and name
 * strings, first and last login times, and a master flag.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [用户登录过的设备]
 * </p>
 */
public class UserDevice {

	private String deviceId;

	private String deviceType;

	private String deviceOs;

	private String deviceModel;

	private String deviceName;

	/**
	 * Both login Dates are kept by reference; nothing here checks that the first is not after the
	 * last.
	 */
	private Date firstloginTime;

	private Date lastloginTime;

	/**
	 * master defaults to false on a new instance; this class does not stop several devices from
	 * being marked master.
	 */
	private boolean master;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceOs() {
		return deviceOs;
	}

	public void setDeviceOs(String deviceOs) {
		this.deviceOs = deviceOs;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Date getFirstloginTime() {
		return firstloginTime;
	}

	public void setFirstloginTime(Date firstloginTime) {
		this.firstloginTime = firstloginTime;
	}

	public Date getLastloginTime() {
		return lastloginTime;
	}

	public void setLastloginTime(Date lastloginTime) {
		this.lastloginTime = lastloginTime;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}
}
