/*
 * Paints a list of filter items inside a one-pixel frame. Each item is a rounded block with an
 * icon, its value text and, on hover, a delete image. Items are drawn at their stored areas
 * shifted up by scrollY, which setScrollPos sets. The model is fetched from the component on the
 * first paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OFilterPane;
import com.dordenia.framework.widget.basic.element.FilterItem;
import com.dordenia.framework.widget.basic.model.OFilterPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

@Deprecated
public class OFilterPaneUI extends BasicPanelUI {
	private OFilterPane comp;
	private OFilterPaneModel model;
	private int scrollY;

	public static ComponentUI createUI(JComponent c) {
		return new OFilterPaneUI(c);
	}

	public OFilterPaneUI(JComponent com) {
		comp = (OFilterPane) com;
		scrollY = 0;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		if (model == null) {
			model = comp.getModel();
		}
		// With no items it returns before painting anything, background included.
		if (model.getItems().size() <= 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;

		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int usedheight = 0;
		g2d.setColor(model.getBorderColor());
		// Filling the whole area with the border colour and then white inset by 1 px leaves a 1 px
		// frame.
		g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
		// 画底色
		g2d.setColor(Color.white);
		g2d.fillRect(1, 1, comp.getWidth() - 2, comp.getHeight() - 2);
		// The clip stops half a corner size plus 1 px above the bottom, so items do not spill into
		// the lower edge.
		g2d.setClip(0, usedheight, comp.getWidth(), comp.getHeight()
				- usedheight - model.getCornerSize() / 2 - 1);
		g2d.translate(0, -scrollY);
		for (FilterItem tag : model.getItems()) {
			Rectangle rect = tag.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,
					rect.y, rect.width, rect.height, 4.0, 4.0);
			Area areaMark = new Area(r2dMark);
			// 画色块
			OriPainter.fillAreaWithSingleColor(g2d, areaMark,
					model.getItemBackGroundColor());
			// 边框
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark,
					model.getItemBorderColor(), model.getBorderSize());
			areaMark = null;
			r2dMark = null;
			rect = tag.getCatarea();
			// The offset is computed from the delete image height and reused to place both the
			// icon and the delete image.
			int yaddition = (rect.height - model.getDelimg().getHeight(comp)) / 2;
			g2d.drawImage(tag.getIcon(), rect.x, rect.y + yaddition, comp);
			// 写问题
			g2d.setColor(model.getTxtColor());
			g2d.setFont(model.getTxtFont());
			// rect is now the icon cell, so the text is centred against it: centre the font height
			// in the cell, then add 80% of it.
			Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0
					+ g.getFontMetrics().getHeight() * 0.8;
			// Text starts right of the icon cell plus two spacings; for example, cell x 4, width
			// 16 and space 3 give x 26.
			OriPainter.drawString(g2d, tag.getVal(), rect.x + rect.width + 2
					* model.getSpace(), rect.y + height.intValue());
			// The delete image shows only on the item the pointer is over.
			if (tag.getHover()) {
				rect = tag.getDelbtnarea();
				g2d.drawImage(model.getDelimg(), rect.x, rect.y + yaddition,
						comp);
			}
		}
		// Undoes the scroll shift and clip so later painting uses plain coordinates.
		g2d.translate(0, scrollY);
		g2d.setClip(null);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private int drawToolBar(Graphics2D g2d) {
		int ret = 2;
		int cantainWidth = comp.getWidth();
		int cantainHeight = comp.getHeight();
		
		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();

			Double.valueOf(0);

			g2d.setColor(clr);
			g2d.setFont(fnt);

		return ret;
	}

	public void setScrollPos(int pos) {
		// The value is only stored; it takes effect on the next paint, which this method does not
		// request.
		scrollY = pos;
	}
}
