/*
 * Hosts an OTable inside an OTableScrollPane that fills the panel, with a custom vertical scroll
 * bar sized from the global scroll bar width. The scroll pane's painting is routed to paintOffset,
 * which fills a band as tall as the table header with headerBgColor, and then to the children, so
 * the header strip keeps one color across the whole panel width. Replacing the table through
 * setTable also swaps the viewport view.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JPanel;

/**
 * OE表pane。
 * 
 *
 */
public class OTablePane extends JPanel {

	private OTableScrollPane scrollPane;
	
	private UIAdapterUtil uIAdapterUtil;// OE皮肤管理工具
	
	protected OTable table;



	private Color headerBgColor;// 表头绘制颜色

	public OTablePane() {
		this(new OTable());
	}

	/*
	 * 使用指定的表格创建面板
	 */
	public OTablePane(OTable table) {
		setOpaque(false);
		this.setLayout(new BorderLayout());
		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.headerBgColor = this.uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE");
		// The anonymous subclass skips the superclass background painting: it draws the
		// header-colored band first and the children afterwards, so the table and scroll bars
		// appear on top of the band.
		this.scrollPane = new OTableScrollPane() {
			@Override
			protected void paintComponent(Graphics g) {
				OTablePane.this.paintOffset(g);
				// 如果不画子面板，会造成上下左右滚动条及交换区域不显示
				super.paintChildren(g);
			}
		};

		OScrollBar osb = new OScrollBar(OScrollBar.VERTICAL, Color.black, uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH"));
		this.scrollPane.setVerticalScrollBar(osb);

		this.table = table;

		this.add(this.scrollPane, BorderLayout.CENTER);

		this.scrollPane.getViewport().setView(this.table);
	}

	public OTableScrollPane getScrollPane() {
		return scrollPane;
	}

	public void setScrollPane(OTableScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public OTable getTable() {
		return table;
	}

	public void setTable(OTable table) {
		this.table = table;
		this.scrollPane.getViewport().setView(this.table);
	}

	/**
	 * 用表头颜色填充表头高度的背景区域
	 * 
	 * @param g
	 */
	public void paintOffset(Graphics g) {
		if (this.table.getTableHeader() == null)
			return;
		// The band starts at the top-left corner, spans this panel's width rather than the
		// table's, and is exactly as tall as the header; with no header the method returns before
		// painting anything.
		Rectangle rect = new Rectangle(0, 0, this.getWidth(), this.table
				.getTableHeader().getHeight());
		Area bgArea = new Area(rect);

		OriPainter.fillAreaWithSingleColor(g, bgArea, this.headerBgColor);
		rect = null;
		bgArea = null;

	}

	public Color getHeaderBgColor() {
		return headerBgColor;
	}

	public void setHeaderBgColor(Color headerBgColor) {
		this.headerBgColor = headerBgColor;
	}
}
