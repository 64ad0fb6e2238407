/*
 * Renders plain table cells with one reused opaque label. The constructor fixes the font and left
 * padding from the global UI settings. Each call resets background, foreground and text, because
 * the same component paints every cell and would otherwise carry over the previous cell's state.
 */
package com.dordenia.tool.zip.renderer;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 压缩包内容列表的普通列渲染器：隔行底色，选中行与名称列同色
 */
public class OTableCellRenderer2 extends JLabel implements TableCellRenderer {

	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	public OTableCellRenderer2() {
		setOpaque(true);
		setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		setBorder(BorderFactory.createEmptyBorder(0, uIAdapterUtil.getGlobalBaseSize("SPACING"), 0, 0));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE1"));
		} else {
			// Unselected rows alternate by index: row 0 white, row 1 the soft blue, row 2 white
			// again.
			setBackground(row % 2 == 0 ? uIAdapterUtil.getGlobalColor("WHITE") : uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		}
		setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		// A null value shows as empty text rather than the word null.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
