package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 文件树选择事件：选中的文件项
 */
public class FileTreePaneEvent extends EventObject {

	private Object item;

	public FileTreePaneEvent(Object source, Object item) {
		super(source);
		this.item = item;
	}

	public Object getItem() {
		return item;
	}
}
