package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 类型切换模型变化事件：type为变化的属性名
 */
public class TypeSwitchModelEvent extends EventObject {

	private String type;

	public TypeSwitchModelEvent(Object source, String type) {
		super(source);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
