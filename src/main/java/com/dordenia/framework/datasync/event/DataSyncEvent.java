/*
 * Pairs an int event type with an untyped payload; both are fixed at construction because the
 * class has no setters.
 */
package com.dordenia.framework.datasync.event;

/**
 * <p>
 * Description: [数据同步状态事件, 事件类型与数据]
 * </p>
 */
public class DataSyncEvent {

	private int eventType;

	private Object data;

	public DataSyncEvent(int eventType, Object data) {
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
