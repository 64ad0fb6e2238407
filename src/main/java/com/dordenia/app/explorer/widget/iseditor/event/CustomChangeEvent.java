/*
 * Wraps a change type name and an optional data map around the source object, as a standard
 * EventObject.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;
import java.util.Map;

/**
 * 自定义的状态变化事件：变化类型名及随之传递的数据
 */
public class CustomChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String changeType;
	/**
	 * Stays null until setData is called, so readers of getData must handle null.
	 */
	private Map<String, Object> data;

	public CustomChangeEvent(Object source, String changeType) {
		super(source);
		this.changeType = changeType;
	}

	public String getChangeType() {
		return changeType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
