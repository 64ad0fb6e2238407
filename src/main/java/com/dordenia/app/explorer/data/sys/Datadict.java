/*
 * A named dictionary with a description and a list of top-level items.
 */
package com.dordenia.app.explorer.data.sys;

import java.util.ArrayList;
import java.util.List;

/** 数据字典 */
public class Datadict {

	private String name;
	private String description;
	/**
	 * This list starts empty, so getDictItems returns null only after setDictItems(null). The
	 * getter returns the live list, so adding to it changes this dictionary.
	 */
	private List<DatadictItem> dictItems = new ArrayList<DatadictItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<DatadictItem> getDictItems() {
		return dictItems;
	}

	public void setDictItems(List<DatadictItem> dictItems) {
		this.dictItems = dictItems;
	}
}
