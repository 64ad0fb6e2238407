/*
 * Swing table model in which each row is paired with a File, kept in a parallel list that grows
 * and shrinks with the rows, so row i maps to listFile entry i. Cells are read-only.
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
		return false;
	}

	public void addRowData(Object[] rowData, File file) {
		listFile.add(file);
		addRow(rowData);
	}

	@Override
	public void removeRow(int row) {
		listFile.remove(row);
		super.removeRow(row);
		refresh();
	}

	/** 刷新表格序号 */
	public void refresh() {
		// Overwrites column 0 of every row with its 1-based position, so after removing the middle
		// of three rows the numbers 1, 3 become 1, 2.
		Vector vector = getDataVector();
		for (int i = 0; i < vector.size(); i++) {
			Vector get = (Vector) vector.get(i);
			get.setElementAt(i + 1, 0);
		}
		fireTableDataChanged();
	}

	public List<File> getListFile() {
		return listFile;
	}

}
