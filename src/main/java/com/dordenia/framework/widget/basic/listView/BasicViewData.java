/*
 * Subclasses provide storage for display values by column name through put and get; the base keeps
 * the identity, the attached business object and the child rows of a group.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表视图数据的基类：id、对应的业务数据、分组时的子数据，以及按列名存取的显示值
 */
public abstract class BasicViewData {

	private String id;
	private Object businessData;
	/**
	 * Starts as an empty list, so getSubList returns null only after setSubList(null).
	 */
	private List<? extends BasicViewData> subList = new ArrayList<BasicViewData>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getBusinessData() {
		return businessData;
	}

	public void setBusinessData(Object businessData) {
		this.businessData = businessData;
	}

	/**
	 * 分组数据的子数据列表(与本数据同类)
	 */
	@SuppressWarnings("unchecked")
	public <T extends BasicViewData> List<T> getSubList() {
		// Unchecked cast: T is whatever the caller infers, so an element of another subclass fails
		// only when it is read as T.
		return (List<T>) subList;
	}

	public void setSubList(List<? extends BasicViewData> subList) {
		this.subList = subList;
	}

	public abstract void put(String columName, Object value);

	public abstract Object get(String columName);
}
