/*
 * Plain holder pairing a column's lookup key with its display name; both strings start null and
 * are stored without checks.
 */
package com.dordenia.framework.widget.basic.listView;

/**
 * 列表的列：列名(取值用)与显示名
 */
public class Column {

	private String columnName;
	private String columnShowName;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnShowName() {
		return columnShowName;
	}

	public void setColumnShowName(String columnShowName) {
		this.columnShowName = columnShowName;
	}
}
