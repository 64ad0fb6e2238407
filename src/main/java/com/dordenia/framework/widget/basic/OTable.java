/*
 * A table set up with the global description font, rows of component height and a light-gray grid.
 * Its OTableHeader is built on the same column model, and fillsViewportHeight lets it fill a
 * scroll pane's viewport.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.JTable;

/**
 * 表格：使用全局字体、行高与网格颜色，表头为OTableHeader
 */
public class OTable extends JTable {

	public OTable() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		setRowHeight(adapter.getGlobalBaseSize("COMP_HEIGHT"));
		setGridColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		setTableHeader(new OTableHeader(getColumnModel()));
		setFillsViewportHeight(true);
	}
}
