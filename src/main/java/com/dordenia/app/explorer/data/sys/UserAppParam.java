/*
 * Bean that links an application's id and name and a device name to a serial number and one
 * UserAppParamList.
 */
package com.dordenia.app.explorer.data.sys;

/** 应用在某设备上的用户参数 */
public class UserAppParam {

	private String sno;
	private String appId;
	private String appName;
	private String deviceName;
	/**
	 * Created eagerly, so getParamList returns an object until setParamList replaces it, possibly
	 * with null. The getter hands back the same instance, which is then shared with the caller.
	 */
	private UserAppParamList paramList = new UserAppParamList();

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public UserAppParamList getParamList() {
		return paramList;
	}

	public void setParamList(UserAppParamList paramList) {
		this.paramList = paramList;
	}
}
