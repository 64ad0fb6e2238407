/*
 * Carries a selected path and its full name from a source object; both are fixed at construction
 * and have no setters.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;

/**
 * 路径选择器选中了一个路径：路径及其全名称
 */
public class OPathSelectorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String path;
	private String fullname;

	public OPathSelectorEvent(Object source, String path, String fullname) {
		super(source);
		this.path = path;
		this.fullname = fullname;
	}

	public String getPath() {
		return path;
	}

	public String getFullname() {
		return fullname;
	}
}
