/*
 * Read-only Swing table model over a row array and a column-name array; the column count comes
 * from the names alone, so rows may be shorter than it.
 */
package com.dordenia.tool.zip.model;

import javax.swing.table.AbstractTableModel;

/**
 * 压缩包内容列表的表格模型（只读）
 */
public class OContentModel extends AbstractTableModel {

	private final Object[][] data;
	private final String[] columnNames;

	public OContentModel(Object[][] data, String[] columnNames) {
		// Null data becomes zero rows, so getRowCount and getValueAt never dereference null data.
		this.data = data == null ? new Object[0][] : data;
		this.columnNames = columnNames;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object[] line = data[row];
		// A null row, or a column past the end of a short row, reads as an empty cell.
		return line == null || column >= line.length ? null : line[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
