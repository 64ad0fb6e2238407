/*
 * Base renderer that returns one transparent panel for every cell; subclasses draw the card for
 * the current data and report its height.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 图标列表单元格渲染器的基类：子类按单元格数据绘制卡片，并给出卡片高度
 */
public class IconTablelCellRenderer extends JPanel implements TableCellRenderer {

	public IconTablelCellRenderer() {
		// Transparent so the table's own background shows around the card.
		setOpaque(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The same panel instance serves every cell; value, selection and focus are ignored here.
		return this;
	}

	/**
	 * 单元格(卡片)的高度
	 * @param data 单元格数据
	 */
	public int calculateCellHeight(Object data) {
		// Default: the same global component height for every cell, whatever the data.
		return UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
	}
}
