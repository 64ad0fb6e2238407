/*
 * Paints a file attachment list: a white body with a left edge line, a title bar, and a scrollable
 * area of items. The title bar shows a localized count format filled with the item count on the
 * left, and the total size as display text right-aligned. Each item is drawn in state colors with
 * its icon, a truncated title and its size right-aligned. update runs the base panel painting
 * first, then the title, then the items. Each helper saves and restores the color and font it
 * changes, and drawItems also restores the clip and translation.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OFileAttachList;
import com.dordenia.framework.widget.basic.element.FileAttachItem;
import com.dordenia.framework.widget.basic.model.OFileAttachListModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OFileAttachListUI extends BasicPanelUI {

	private OFileAttachList comp;
	private OFileAttachListModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OFileAttachListUI(c);
	}

	public OFileAttachListUI(JComponent component) {
		this.comp = (OFileAttachList) component;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);

		if (model == null) {
			model = comp.getModel();
		}

		Graphics2D g2d = (Graphics2D) g;
		// The previous antialiasing hint is saved here and put back after both helpers run.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		drawBackgroundAndTitle(g2d);
		drawItems(g2d);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private void drawBackgroundAndTitle(Graphics2D g2d) {

		int w = comp.getWidth();
		int h = comp.getHeight();

		Color clr = g2d.getColor();
		Font font = g2d.getFont();

		Rectangle rect = new Rectangle(1, 1, w - 1, h - 1);

		g2d.setColor(Color.WHITE);
		g2d.fill(rect);
		g2d.setColor(model.getTitleBlockLineColor());
		// A vertical line in the title line color runs down the left edge at x 1.
		g2d.drawLine(1, 0, 1, h);

		rect.setBounds(2, 1, comp.getWidth() - 3, model.getTitleBarHeight());
		g2d.setColor(model.getTitleBlockBgColor());
		g2d.fill(rect);
		g2d.setColor(model.getTitleBlockLineColor());
		// A horizontal line at the title bar height separates the bar from the item area.
		g2d.drawLine(1, model.getTitleBarHeight(), w, model.getTitleBarHeight());

		String sTitle = String.format(UIAdapterUtil
				.getInstance().getGlobalString("Widget_FileAttach_ShowCount"),
                model.getCount());
		String sAddition = OFileTool.byteCountToDisplaySize(model.getTotalsize());

		g2d.setFont(model.getBaseFont());
		FontMetrics fmt = g2d.getFontMetrics();

		g2d.setColor(model.getItemTextNormalColor());
		// The integer half of the leftover height plus 85% of the font height gives the baseline:
		// bar 30 and font 16 give 7 + 13.6, truncated to 20.
		Double offsety = (model.getTitleBarHeight() - fmt.getHeight()) / 2
				+ fmt.getHeight() * 0.85;
		OriPainter.drawString(g2d, sTitle, model.getSpace() * 2, offsety.intValue());

		int rwidth = fmt.stringWidth(sAddition);
		// The total size ends one space in from the right edge.
		int offsetx = comp.getWidth() - model.getSpace() - rwidth;
		g2d.setColor(model.getItemTextSoftNormalColor());
		OriPainter.drawString(g2d, sAddition, offsetx, offsety.intValue());

		g2d.setColor(clr);
		g2d.setFont(font);
	}

	private void drawItems(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		g2d.setFont(model.getBaseFont());
		FontMetrics fmt = g2d.getFontMetrics();

		// Items are clipped to the area starting one pixel below the title line.
		Rectangle farea = new Rectangle(0, model.getTitleBarHeight() + 1, comp.getWidth(), comp.getHeight()
				- model.getTitleBarHeight() - 1);
		g2d.setClip(farea);
		// Item rectangles are in unscrolled coordinates; the opposite translate after the loop
		// undoes this.
		g2d.translate(0, -model.getScrollPos());

		for (FileAttachItem item : model.getItems()) {
			Rectangle rect = item.getArea();
			Color borderColor = null, bgColor = null, fontColor = null, softFontColor = null;

			// Selected wins over pressed, which wins over hover. A normal item gets text colors
			// only, so the null border color below skips its box.
			if (item.getSelected()) {
				borderColor = model.getItemSelectedBorderColor();
				bgColor = model.getItemSelectedBgColor();
				fontColor = model.getItemTextSelectedColor();
				softFontColor = model.getItemTextSoftSelectedColor();
			} else if (item.getPressed()) {
				borderColor = model.getItemPressedBorderColor();
				bgColor = model.getItemPressedBgColor();
				fontColor = model.getItemTextPressedColor();
				softFontColor = model.getItemTextSoftPressedColor();
			} else if (item.getHover()) {
				borderColor = model.getItemHoverBorderColor();
				bgColor = model.getItemHoverBgColor();
				fontColor = model.getItemTextHoverColor();
				softFontColor = model.getItemTextSoftHoverColor();
			} else {
				fontColor = model.getItemTextNormalColor();
				softFontColor = model.getItemTextSoftNormalColor();
			}

			if (borderColor != null) {
				int borderSize = model.getItemBorderSize();
				int cornersize = model.getItemBorderCornerSize();

				RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, cornersize,
						cornersize);
				Area area = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);
				// The copy is shrunk by the border size and filled with the background, leaving a
				// ring of border color.
				Area inner = GeomOperator.centerFixShrinkCopy(area, borderSize);
				OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
			}

			Double offsety = rect.y + (rect.height - item.getIcon().getHeight(comp)) / 2.0;
			int offsetx = rect.x + model.getSpace();
			g2d.drawImage(item.getIcon(), offsetx, offsety.intValue(), comp);

			offsetx += model.getSpace();
			String sTitle = item.getTitle();
			String sAddition = OFileTool.byteCountToDisplaySize(item.getSize());

			g2d.setColor(fontColor);
			offsety = rect.y + (rect.height - fmt.getHeight()) / 2 + fmt.getHeight() * 0.85;
			// The title width is three quarters of the item width minus two spaces and the icon
			// width, floored at 0. Width 200, space 5 and icon 16 give 150 - 10 - 16 = 124.
			int lwidth = Math.max(0, rect.width * 3 / 4 - model.getSpace() * 2 - item.getIcon().getWidth(comp));
			String sDrawTitle = fetchReadStringInArea(sTitle, lwidth, fmt);

			offsetx = rect.x + model.getSpace() + item.getIcon().getWidth(comp) + model.getSpace();
			OriPainter.drawString(g2d, sDrawTitle, offsetx, offsety.intValue());

			int rwidth = fmt.stringWidth(sAddition);
			// The size text ends one space in from the item's right edge.
			offsetx = rect.x + rect.width - model.getSpace() - rwidth;
			g2d.setColor(softFontColor);
			OriPainter.drawString(g2d, sAddition, offsetx, offsety.intValue());
		}

		g2d.translate(0, model.getScrollPos());
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
		int needWidth = fmt.stringWidth(sText);
		// The text is returned unchanged only when it is strictly narrower than the width.
		if (needWidth < width) {
			return sText;
		}
		// Starts from half the estimated number of characters that fit at the average width. A
		// 40-character text 320 wide averages 8, so width 124 fits 15, halved to 7.
		int avgwidth = needWidth / sText.length();
		int scount = width / avgwidth;
		scount /= 2;
		// Space is kept for "..." and one gap, so with "..." 9 wide and space 5, 124 leaves 110.
		int leftWidth = width - fmt.stringWidth("...") - model.getSpace();

		String sTmp = sText.substring(0, scount);
		if (fmt.stringWidth(sTmp) < leftWidth) {
			// The prefix grows one character at a time until it reaches the remaining width, then
			// drops back one character so it stays under.
			for (int i = scount + 1; i < sText.length(); i++) {
				sTmp = sText.substring(0, i);
				if (fmt.stringWidth(sTmp) >= leftWidth) {
					sTmp = sText.substring(0, i - 1);
					break;
				}
			}
		}
		sTmp = sTmp.concat("...");
		return sTmp;

	}
}
