package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 搜索框事件：eventType为事件类型，data为原始事件(KeyEvent、DocumentEvent等)
 */
public class SearchFieldEvent extends EventObject {

	private int eventType;
	private Object data;

	public SearchFieldEvent(Object source, int eventType, Object data) {
		super(source);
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
