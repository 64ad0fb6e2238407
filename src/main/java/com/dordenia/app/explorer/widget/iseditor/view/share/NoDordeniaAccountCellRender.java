/*
 * Renders one OContactItem per table cell by painting it directly. It draws a rounded background,
 * then the name above the account, or only the account when the name is null.
 * getTableCellRendererComponent stores the item and selection flag and returns this one shared
 * panel. paint draws from that state, so each cell's painting depends on the values set for it
 * just before.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 没有CydowCloud账户的联系人渲染器
 * 
 */
public class NoDordeniaAccountCellRender extends JPanel implements TableCellRenderer {

	private OContactItem data;

	private boolean isSelected;
	private Color itemNormalBorderColor;// 非选中时，边框颜色
	private Color itemNormalBkColor;// 非选中时的背景色
	private Color itemHoverBorderColor;// 选中时，边框颜色
	private Color itemHoverBkColor;// 选中时，背景色
	private Font itemFont;
	private Color itemColor;
	private Color keyColor;

	private int space;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public NoDordeniaAccountCellRender() {
		this.itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.itemHoverBkColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		this.itemHoverBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		this.itemNormalBkColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		this.itemNormalBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		this.itemColor = adapter.getGlobalColor("BLACK");
		this.keyColor = adapter.getGlobalColor("DEEP_BLUE");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// For a null value the renderer returns null and keeps the previous cell's data.
		if (value == null) {
			return null;
		}
		this.data = (OContactItem) value;
		this.isSelected = isSelected;
		return this;
	}

	@Override
	public void paint(Graphics g) {
		if (data == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		// The antialiasing hint is saved and restored at the end, so the Graphics keeps its
		// earlier setting afterwards.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color bkColor;
		Color borderColor;
		Color textColor;

		if (isSelected) {
			bkColor = itemHoverBkColor;
			borderColor = itemHoverBorderColor;
			textColor = itemColor;
		} else {
			bkColor = itemNormalBkColor;
			borderColor = itemNormalBorderColor;
			textColor = itemColor;
		}
		// 绘制item
		Rectangle rect = this.getBounds();
		// The rounded rectangle covers the whole cell, with 4-pixel corner arcs.
		RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0, rect.width, rect.height, 4, 4);
		Area areaMark = new Area(r2dMark);
		OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);

		// 绘制名称信息
		g2d.setFont(itemFont);
		g2d.setColor(textColor);
		int offsetx = space * 2;
		int offsety = 0;

		if (data.getName() != null) {
			// Two lines plus a 3-pixel gap are centred, then the ascent gives the first baseline.
			// For example, height 50, font height 15 and ascent 12 give (50 - 33) / 2 = 8, so the
			// baselines are 20 and 38.
			offsety = (rect.height - g.getFontMetrics().getHeight() * 2 - 3) / 2;
			offsety = offsety + g.getFontMetrics().getAscent();
			// The name is cut to fit the width left after side margins of 2 spacing units.
			String showtext = OPaintTool.fetchReadStringInArea(data.getName(), rect.width - 2 * offsetx, g2d.getFontMetrics());
			g2d.drawString(showtext, offsetx, offsety);

			offsety += g.getFontMetrics().getHeight() + 3;

		} else {
			// A single account line is centred with the same formula using one font height.
			offsety = (rect.height - g.getFontMetrics().getHeight()) / 2;
			offsety = offsety + g.getFontMetrics().getAscent();
		}
		g2d.drawString(data.getContactAccount(), offsetx, offsety);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
}
