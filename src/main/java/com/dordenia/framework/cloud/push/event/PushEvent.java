package com.dordenia.framework.cloud.push.event;

/**
 * One push message of the cloud, read from the MQTT payload {"type": 30109101, "data": ...}. Type
 * EVENT_TYPE_INIT is fired by CloudPushManager itself after each connect.
 */
public class PushEvent {

	public static final int EVENT_TYPE_INIT = 0;

	private Integer type;
	private Object data;

	public PushEvent() {
	}

	public PushEvent(Integer type, Object data) {
		this.type = type;
		this.data = data;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
