/*
 * Table model that keeps a parallel list of File objects, one per row and in the same order.
 * Column 0 shows the 1-based row number. addRowData and removeRow keep the list and the rows
 * aligned by index, and refresh rewrites the numbers.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class OFileImportTableModel extends DefaultTableModel {

	private List<File> listFile = new ArrayList<File>();

	public OFileImportTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only column 4 can be edited.
		if (col == 4) {
			return true;
		}
		return false;
	}

	/**
	 * The file is added first, so listeners fired by addRow already see it in the list.
	 */
	public void addRowData(Object[] rowData, File file) {
		listFile.add(file);
		addRow(rowData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableModel#removeRow(int)
	 */
	@Override
	public void removeRow(int row) {
		// The list and the rows are removed at the same index, then renumbered. Example: removing
		// row index 1 of 4 rows leaves the numbers 1, 2, 3.
		listFile.remove(row);
		super.removeRow(row);
		refresh();
	}

	/**
	 * 刷新表格顺序改变时使用
	 */
	public void refresh() {
		Vector vector = getDataVector();
		for (int i = 0; i < vector.size(); i++) {
			Vector get = (Vector) vector.get(i);
			get.setElementAt(i + 1, 0);
		}
		fireTableDataChanged();
	}

	/**
	 * @return the listFile
	 */
	public List<File> getListFile() {
		return listFile;
	}

}
