/*
 * Immutable pair of an int event id and an untyped data object; it does not extend EventObject, so
 * it carries no source.
 */
package com.dordenia.framework.user.event;

/**
 * <p>
 * Description: [用户状态变化事件, 事件号与数据]
 * </p>
 */
public class UserChangedEvent {

	private int id;

	private Object data;

	public UserChangedEvent(int id, Object data) {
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
