/*
 * Wraps an OTable in an OTableScrollPane fitted with an OScrollBar whose width comes from the
 * global SCROLLBARWIDTH size, and paints a band in the header color behind the scroll pane's
 * children. The anonymous scroll pane replaces its own paintComponent with paintOffset followed by
 * paintChildren, so the band is drawn first and the table and header paint over it. The band spans
 * this pane's full width, not just the columns.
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
import javax.swing.JScrollBar;

public class OTablePane extends JPanel {
	private OTableScrollPane scrollPane;

	private UIAdapterUtil uIAdapterUtil;

	protected OTable table;

	private Color headerBgColor;

	public OTablePane() {
		setOpaque(false);
		setLayout(new BorderLayout());
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// Defaults to the global TABLE_HEADER_BLUE color; setHeaderBgColor changes what the next
		// paintOffset fills with.
		headerBgColor = uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE");
		// 包含一个表格滚动面板
		scrollPane = new OTableScrollPane() {
			protected void paintComponent(Graphics g) {
				OTablePane.this.paintOffset(g);
				super.paintChildren(g);
			}
		};
		OScrollBar osb = new OScrollBar(JScrollBar.VERTICAL,Color.black,uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH"));
		scrollPane.setVerticalScrollBar(osb);
		table = new OTable();
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().setView(table);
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

	/**
	 * Only reassigns the field; paintOffset and getTable then use the new table, while the
	 * viewport keeps the view set in the constructor.
	 */
	public void setTable(OTable table) {
		this.table = table;
	}

	/**
	 * Fills a rectangle from the top-left corner, as wide as this pane and as tall as the table
	 * header, and does nothing when the table has no header. Example: a 500-wide pane with a
	 * 28-high header gets a 500x28 band.
	 */
	public void paintOffset(Graphics g) {
		// 绘制列头背景
				if (table.getTableHeader() == null) {
					return;
				}
				Rectangle rect = new Rectangle(0, 0, getWidth(), table
						.getTableHeader().getHeight());
		Area bgArea = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, bgArea, headerBgColor);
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
