/*
 * Paints a pane of filter items as rounded boxes, each with an icon, its value text and, while
 * hovered, a delete image. Item rectangles come from the items themselves and are drawn shifted up
 * by the offset that setScrollPos stores. The model is read from the component at the first paint
 * and then cached.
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
		
		// With no items nothing at all is drawn, not even the border or the white fill.
		if (model.getItems().size() <= 0)
			return;

		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		int usedheight = 0;

		// The full-size fill in the border color, then the white fill inset by one pixel, leaves a
		// 1-pixel border.
		g2d.setColor(model.getBorderColor());
		g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());

		g2d.setColor(Color.white);
		g2d.fillRect(1, 1, comp.getWidth() - 2, comp.getHeight() - 2);

		// The clip trims half the corner size plus one pixel off the bottom, so height 100 with
		// corner size 8 gives a clip 95 pixels high.
		g2d.setClip(0, usedheight, comp.getWidth(),
				comp.getHeight() - usedheight - model.getCornerSize() / 2 - 1);

		// Item rectangles stay in unscrolled coordinates; the opposite translate after the loop
		// undoes this shift before the clip is cleared.
		g2d.translate(0, -scrollY);
		for (FilterItem tag : model.getItems()) {
			Rectangle rect = tag.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,
					rect.y, rect.width, rect.height, 4, 4);
			Area areaMark = new Area(r2dMark);
			OriPainter.fillAreaWithSingleColor(g2d, areaMark,
					model.getItemBackGroundColor());

			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark,
					model.getItemBorderColor(), model.getBorderSize());
			areaMark = null;
			r2dMark = null;
			rect = tag.getCatarea();
			// The offset centers the delete image's height in the category area and is used for
			// both the item icon and the delete button.
			int yaddition = (rect.height - model.getDelimg().getHeight(comp)) / 2;
			g2d.drawImage(tag.getIcon(), rect.x, rect.y + yaddition, comp);
			g2d.setColor(model.getTxtColor());
			g2d.setFont(model.getTxtFont());
			// The baseline is the font height centered in the area plus 80% of it: area height 20
			// and font height 14 give 3 + 11.2, truncated to 14.
			Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0
					+ g.getFontMetrics().getHeight() * 0.8;
			OriPainter.drawString(g2d, tag.getVal(), rect.x + rect.width + 2
					* model.getSpace(), rect.y + height.intValue());

			if (tag.getHover()) {
				rect = tag.getDelbtnarea();
				g2d.drawImage(model.getDelimg(), rect.x, rect.y + yaddition,
						comp);
			}
		}
		g2d.translate(0, scrollY);

		g2d.setClip(null);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private int drawToolBar(Graphics2D g2d) {
		int ret = 2;

		int w = comp.getWidth();
		int h = comp.getHeight();

		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();

		Double sy = 0.0;

		g2d.setColor(clr);
		g2d.setFont(fnt);

		return ret;
	}

	/**
	 * Only stores the offset; it takes effect at the next update.
	 */
	public void setScrollPos(int pos) {
		scrollY = pos;
	}
}
