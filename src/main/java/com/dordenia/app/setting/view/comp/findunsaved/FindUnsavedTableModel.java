package com.dordenia.app.setting.view.comp.findunsaved;

import javax.swing.table.DefaultTableModel;

/**
 * 未保存文件列表的数据模型：单元格不可编辑；updateData 换行数据而保留列（列的渲染器不变）
 */
public class FindUnsavedTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public FindUnsavedTableModel(Object[][] datas, String[] columnNames) {
		super(datas, columnNames);
	}

	public void updateData(Object[][] datas) {
		// the same rows (one marked as checked): values in place, so the selection stays
		if (datas.length == getRowCount()) {
			for (int r = 0; r < datas.length; r++) {
				for (int c = 0; c < datas[r].length; c++) {
					setValueAt(datas[r][c], r, c);
				}
			}
			return;
		}
		setRowCount(0);
		for (Object[] row : datas) {
			addRow(row);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
