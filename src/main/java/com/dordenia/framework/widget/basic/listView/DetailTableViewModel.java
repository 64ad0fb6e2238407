/*
 * Column model that also carries the view's grouping type and sort settings, defaulting to no
 * grouping, an empty sort key and descending order.
 */
package com.dordenia.framework.widget.basic.listView;

import javax.swing.table.DefaultTableColumnModel;

/**
 * DetailTableViewModel：详细列表view模型，包含视图数据类型与排序字段、排序类型
 */
public class DetailTableViewModel extends DefaultTableColumnModel {

	/**
	 * 视图数据类型
	 */
	private int viewGroupType = IListView.GROUP_NONE;
	/**
	 * 排序字段
	 */
	private String sortKey = "";
	/**
	 * 排序类型
	 */
	private int sortType = IListView.SORT_DESCENDING;

	public int getViewGroupType() {
		return viewGroupType;
	}

	public void setViewGroupType(int viewGroupType) {
		this.viewGroupType = viewGroupType;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		// Values are stored as given and no event is fired, so views do not react to these setters
		// by themselves.
		this.sortType = sortType;
	}
}
