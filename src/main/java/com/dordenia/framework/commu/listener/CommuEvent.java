/*
 * Pairs an int event type with an untyped payload. The object is fixed once it is built, and
 * listeners must cast data according to eventType.
 */
package com.dordenia.framework.commu.listener;

/**
 * <p>
 * Description: [沟通事件, 事件类型与数据]
 * </p>
 */
public class CommuEvent {

	private int eventType;

	private Object data;

	/**
	 * Neither argument is checked, so a null data value is kept as it is.
	 */
	public CommuEvent(int eventType, Object data) {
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
