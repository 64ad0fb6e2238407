/*
 * Table model that keeps DefaultTableModel's storage but reports every cell as not editable, so
 * JTable starts no editor.
 */
package com.dordenia.framework.widget.basic.model;

import javax.swing.table.DefaultTableModel;

/**
 * 表格数据模型：单元格不可编辑
 */
public class OTableModel extends DefaultTableModel {

	public OTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
