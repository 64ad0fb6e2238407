package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 列表项选择事件：选中项的序号与数据
 */
public class ItemSelectionEvent extends EventObject {

	private int index;
	private Object data;

	public ItemSelectionEvent(Object source, int index, Object data) {
		super(source);
		this.index = index;
		this.data = data;
	}

	public ItemSelectionEvent(Object source, Object data) {
		this(source, -1, data);
	}

	public int getIndex() {
		return index;
	}

	public Object getData() {
		return data;
	}
}
