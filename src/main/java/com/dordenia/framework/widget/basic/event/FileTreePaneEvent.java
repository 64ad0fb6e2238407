package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.util.EventObject;

/**
 * 文件树选择事件：选中的文件项
 */
public class FileTreePaneEvent extends EventObject {

	private FileItem item;

	public FileTreePaneEvent(Object source, FileItem item) {
		super(source);
		this.item = item;
	}

	public FileItem getItem() {
		return item;
	}
}
