/*
 * Paints table body cells as flat labels. getTableCellRendererComponent stores the cell value, the
 * selection flag and the chosen background on this one shared instance. paintComponent then fills
 * the whole bounds with that background and draws the value's text inset by the global spacing.
 * Colours, font and spacing come from the UIAdapterUtil singleton at construction, so each paint
 * depends on the latest getTableCellRendererComponent call.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 单元格渲染器
 *
 */
public class OTableEffectCellRenderer extends JLabel implements TableCellRenderer
{
	/** 单元格的值 */
	private Object value;
	/** 是否选中 */
	private boolean selected;
	/** 背景色 */
	private Color bgColor;
	/** 选中色 */
	private Color selectedColor;
	/** 空白间隔 */
	private int space;

	/** 界面适配器 */
	private UIAdapterUtil uIAdapterUtil;

	public OTableEffectCellRenderer()
	{
		// 背景色
		setBackground(Color.WHITE);
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// 设定选中色
		selectedColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		// This starting background only matters if a paint happens before any cell is rendered,
		// because every getTableCellRendererComponent call replaces it.
		bgColor = uIAdapterUtil.getGlobalColor("WHITE");
		setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		this.value = value;
		selected = isSelected;
		// Selected cells take the selection color. Unselected rows alternate by index, with even
		// rows white and odd rows soft blue.
		if (isSelected)
		{
			bgColor = selectedColor;
		}
		else
		{
			// 两种色交错排列
			bgColor = row % 2 == 0 ? uIAdapterUtil.getGlobalColor("WHITE") : uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		}
		// The same instance is returned for every cell, so all per-cell state lives in the fields
		// just set, and paintComponent reads it back.
		return this;
	}

	public void paintComponent(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		// 填充背景
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;
		area = null;
		// 如果单元格无值，则不显示文字
		if (value == null)
		{
			// A null value leaves only the background fill, with no text.
			return;
		}
		// 文字起点X坐标
		rect = new Rectangle(space, 0, width, height);
		// The text box starts space pixels from the left and keeps the cell's full height, so
		// OriPainter places the text inside that box.
		area = new Area(rect);
		// 文本
		String text = value.toString();
		// 文本画笔颜色
		g.setColor(uIAdapterUtil.getGlobalColor("BLACK"));
		// 文本绘制
		if (selected)
		{
			// Selected cells draw white text on the selection fill, and other cells draw black.
			OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("WHITE"));
		}
		else
		{
			OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("BLACK"));
		}
		rect = null;
		area = null;

	}

	public Color getBgColor()
	{
		return bgColor;
	}

	/**
	 * Takes effect only until the next getTableCellRendererComponent call, which always assigns
	 * bgColor again.
	 */
	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}

	public Color getSelectedColor()
	{
		return selectedColor;
	}

	/**
	 * A new selection colour shows at the next render of a selected cell.
	 */
	public void setSelectedColor(Color selectedColor)
	{
		this.selectedColor = selectedColor;
	}
}
