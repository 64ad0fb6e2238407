package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 自定义项事件
 */
public class CustomItemEvent extends EventObject {

	private Object data;

	public CustomItemEvent(Object source, Object data) {
		super(source);
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
