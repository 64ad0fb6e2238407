/*
 * Pairs an int event type with an untyped payload; both are fixed at construction because the
 * class has no setters.
 */
package com.dordenia.framework.datasync.cloud.listener;

/**
 * <p>
 * Description: [云同步状态事件, 事件类型与数据]
 * </p>
 */
public class CloudDataSyncEvent {

	/**
	 * The class itself defines no codes, so any int is accepted.
	 */
	private int eventType;

	private Object data;

	public CloudDataSyncEvent(int eventType, Object data) {
		this.eventType = eventType;
		this.data = data;
	}

	public int getEventType() {
		return eventType;
	}

	public Object getData() {
		return data;
	}
}
