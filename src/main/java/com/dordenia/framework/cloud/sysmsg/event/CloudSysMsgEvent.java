package com.dordenia.framework.cloud.sysmsg.event;

/**
 * A system message handed to the listeners of its type group; data is the CloudSysMsg.
 */
public class CloudSysMsgEvent {

	private int id;
	private Object data;

	public CloudSysMsgEvent(int id, Object data) {
		this.id = id;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public Object getData() {
		return data;
	}
}
