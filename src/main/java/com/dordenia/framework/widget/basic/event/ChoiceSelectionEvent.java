package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 候选项选择事件：data为选中的候选项
 */
public class ChoiceSelectionEvent extends EventObject {

	private Object data;

	public ChoiceSelectionEvent(Object source, Object data) {
		super(source);
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
