/*
 * One label is reused for every cell: each call resets background and text before returning
 * itself, so nothing from an earlier row carries over.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 未保存文件列表的文字列：隔行白色/淡蓝底，选中行淡蓝色（同 FindUnsavedTitleColumnRenderer）
 */
public class FindUnsavedSelectionRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private Color selectedColor = adapter.getGlobalColor("SOFT_BLUE1");

	public FindUnsavedSelectionRenderer() {
		// Without opacity the label would skip painting its background, and neither the stripes
		// nor the selection color would show.
		setOpaque(true);
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		int space = adapter.getGlobalBaseSize("SPACING");
		setBorder(BorderFactory.createEmptyBorder(0, space, 0, space));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Parity follows the row index passed in, so row 0 is white; selection overrides the
		// stripe.
		Color bg = row % 2 == 0 ? adapter.getGlobalColor("WHITE") : adapter.getGlobalColor("SOFT_BLUE");
		setBackground(isSelected ? selectedColor : bg);
		setText(value == null ? "" : value.toString());
		return this;
	}
}
