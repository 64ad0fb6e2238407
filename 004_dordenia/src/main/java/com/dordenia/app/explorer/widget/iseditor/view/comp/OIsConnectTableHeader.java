/*
 * Builds a table header that shows an "add" button pinned to its right edge and gives the first
 * column a renderer painted as a flat coloured strip with a one-pixel bottom border. The
 * constructor lays out the button with MigLayout and installs the shared renderer on column 0. The
 * renderer returns itself for every call. Its paint step fills the background, draws the border
 * line and paints its children, with no text drawn from the stored cell value. Callers reach the
 * button through getBtnAdd to attach listeners.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class OIsConnectTableHeader extends JTableHeader{

	private OIsConnectHeaderRenderer headerRenderer = new OIsConnectHeaderRenderer();
	private OButtonEx btnAdd;
	
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	
	public OIsConnectTableHeader(TableColumnModel columnModel) {
		super(columnModel);
		//居中居右
		setLayout(new MigLayout("insets 0","[100%,right]","[100%,center]"));
		int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		String addMemoText = uIAdapterUtil.getLocalString("Pips_Memo_AddContent");
		btnAdd = new OButtonEx(addMemoText,OButtonExModel.ButtonLevel.PAGE,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// Listeners attached to the button can tell its events apart by this command string.
		btnAdd.setActionCommand("ISADD");
		// The button gets a fixed width 20 pixels narrower than getButtonW reports for the
		// localized text at the button's font.
		int width = uIAdapterUtil.getButtonW("PAGE", btnAdd.getBtnFont(), addMemoText)-20;
		int height = btnAdd.getDefaultSize().height;
		// Uses the header height at construction time and is clamped at 0, so the top gap is never
		// negative.
		int top = Math.max(0, (getHeight()-height)/2);
		// In MigLayout, "w N!" and "h N!" fix minimum, preferred and maximum size to N, so the
		// button keeps the computed size whatever the header width.
		add(btnAdd,"w "+width+"!, h "+height+"!,gapright "+space+",gaptop "+top);
		
		// Only column 0 gets the custom renderer. The column model must already hold at least one
		// column, or getColumn(0) throws.
		getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
	}

	public OIsConnectHeaderRenderer getHeaderRenderer() {
		return headerRenderer;
	}

	/**
	 * Replaces only the field; column 0 keeps the renderer installed by the constructor.
	 */
	public void setHeaderRenderer(OIsConnectHeaderRenderer headerRenderer) {
		this.headerRenderer = headerRenderer;
	}

	public OButtonEx getBtnAdd() {
		return btnAdd;
	}

	/**
	 * Replaces only the field; the button already added to the header stays in place.
	 */
	public void setBtnAdd(OButtonEx btnAdd) {
		this.btnAdd = btnAdd;
	}

	class OIsConnectHeaderRenderer extends JPanel implements TableCellRenderer {

		private Color bgColor ;

		private Object value;

		private int space;

		//占位
		private Rectangle addButtonRect;
		
		private boolean hover;
		
		private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
		
		public OIsConnectHeaderRenderer() {
			//获取交互背景色
			bgColor = uIAdapterUtil.getLocalColor("TITLE_CYAN");

			setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
			// 各边距
			space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// One renderer instance serves every call, so this field holds whichever value was
			// rendered last.
			this.value = value;
			return this;
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			int width = getWidth();
			int height = getHeight();
			Rectangle rect = new Rectangle(0, 0, this.getWidth(), this.getHeight());
			Area area = new Area(rect);
			// Covers the whole renderer bounds with the title colour before the border is drawn on
			// top.
			OriPainter.fillAreaWithSingleColor(g, area, bgColor);
			
			g.setColor(uIAdapterUtil.getLocalColor("BORDER_CYAN"));
			// The line sits on the last pixel row (height-1), so it stays inside the component's
			// bounds.
			g.drawLine(0, height-1, width, height-1);
			// Calls paintChildren rather than super.paintComponent, so the panel's own background
			// painting is skipped and only the custom fill shows.
			super.paintChildren(g);			
		}
		
		public Rectangle getAddButtonRect(){
			return addButtonRect;
		}

		public boolean isHover() {
			return hover;
		}

		public void setHover(boolean hover) {
			this.hover = hover;
		}
	}
}
