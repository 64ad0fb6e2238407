/*
 * Wraps an OTable in an OTableScrollPane with a custom vertical scroll bar. The scroll pane's
 * painting first fills a strip the height of the table header in the header colour and then draws
 * its children, so that area matches the header.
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

public class OTablePane extends JPanel{
	private OTableScrollPane scrollPane;
	private UIAdapterUtil uIAdapterUtil;

	protected OTable table;

	public OTablePane() {
		setOpaque(false);
		setLayout(new BorderLayout());
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// This override skips the default background painting: it draws the header-coloured strip
		// and then the child components only.
		scrollPane = new OTableScrollPane() {
			protected void paintComponent(Graphics g) {
				paintOffset(g);
				super.paintChildren(g);
			}
		};
		// Replaces the scroll pane's own vertical bar with one whose width comes from the global
		// "SCROLLBARWIDTH" size.
		OScrollBar osb = new OScrollBar(OScrollBar.VERTICAL,
				Color.black, uIAdapterUtil
						.getGlobalBaseSize("SCROLLBARWIDTH"));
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

	public void setTable(OTable table) {
		this.table = table;
	}

	   public void paintOffset(Graphics g){
			// The strip spans the pane's full width and the header's current height, so it follows
			// header resizes; the table header must not be null here.
			Rectangle rect = new Rectangle(0,0,getWidth(),table.getTableHeader().getHeight());
			Area bgArea = new Area(rect);
			//绘制实际区域
			OriPainter.fillAreaWithSingleColor(g, bgArea, uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE"));
			rect = null;
			bgArea = null;
		}


}
