/*
 * One code and value entry of a dictionary, forming a tree through its child list.
 */
package com.dordenia.app.explorer.data.sys;

import java.util.ArrayList;
import java.util.List;

/** 数据字典项，可有子项 */
public class DatadictItem {

	private String code;
	private String value;
	/**
	 * This list starts empty, so a leaf item has zero children rather than null. getChildren
	 * returns the list itself, so callers grow the tree through it.
	 */
	private List<DatadictItem> children = new ArrayList<DatadictItem>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<DatadictItem> getChildren() {
		return children;
	}

	public void setChildren(List<DatadictItem> children) {
		this.children = children;
	}
}
