/*
 * Mutable record of one client activity event. It holds the record, client, user and guest ids,
 * device and OS description strings, the app version, an int event type with its time and a data
 * string, and an uploaded flag. Each setter stores its argument as given, with no checks.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [客户端活动记录(fw.client_activity_record)]
 * </p>
 */
public class ClientActivityRecord {

	private String id;

	private String clientId;

	/**
	 * userId and guestId are both kept; nothing here requires exactly one of them to be set.
	 */
	private String userId;

	private String guestId;

	private String deviceId;

	private String deviceType;

	private String deviceModel;

	private String deviceName;

	private String osType;

	private String osModel;

	private String version;

	/**
	 * eventType is a bare int code that reads 0 until set; eventData is an opaque string that is
	 * not parsed here.
	 */
	private int eventType;

	/**
	 * eventTime keeps the caller's Date without copying.
	 */
	private Date eventTime;

	private String eventData;

	/**
	 * A boolean field defaults to false, so a new record reads as not uploaded until
	 * setUploaded(true) is called.
	 */
	private boolean uploaded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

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

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsModel() {
		return osModel;
	}

	public void setOsModel(String osModel) {
		this.osModel = osModel;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventData() {
		return eventData;
	}

	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
}
