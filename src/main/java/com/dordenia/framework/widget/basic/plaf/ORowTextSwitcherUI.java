/*
 * Paints each RowTextItem of the switcher's model as a rounded box with fill, border and centred
 * label. State colours are picked from the model for the first matching state: selected, then
 * pressed, then hover, then normal.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.ORowTextSwitcher;
import com.dordenia.framework.widget.basic.element.RowTextItem;
import com.dordenia.framework.widget.basic.model.ORowTextSwitcherModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * ORowTextSwitcher的外观：每个文字项画圆角底色与边框(选中、按下、经过、普通依次优先)，文字居中
 */
public class ORowTextSwitcherUI extends BasicPanelUI {

	/**
	 * A new UI object per component, so nothing is shared between switchers.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ORowTextSwitcherUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		ORowTextSwitcherModel model = ((ORowTextSwitcher) c).getModel();
		for (RowTextItem item : model.getItems()) {
			Color bg;
			Color border;
			int transparency;
			// Selected wins over pressed and hover, so clicking an already selected item keeps its
			// selected look.
			if (item.getSelected()) {
				bg = model.getItemSelectedBGColor();
				border = model.getItemSelectedBorderColor();
				transparency = model.getItemSelectedBGTransparency();
			} else if (item.getPressed()) {
				bg = model.getItemPressBGColor();
				border = model.getItemPressBorderColor();
				transparency = model.getItemPressBGTransparency();
			} else if (item.getHover()) {
				bg = model.getItemHoverBGColor();
				border = model.getItemHoverBorderColor();
				transparency = model.getItemHoverBGTransparency();
			} else {
				bg = model.getItemNormalBGColor();
				border = model.getItemNormalBorderColor();
				transparency = model.getItemNormalBGTransparency();
			}
			Rectangle r = item.getArea();
			// Width and height shrink by 1 so the right and bottom border pixels stay inside the
			// item; an item at (0,0,80,30) gives a 79 by 29 shape.
			Area area = new Area(new RoundRectangle2D.Double(r.x, r.y, r.width - 1, r.height - 1,
					model.getItemCornerSize(), model.getItemCornerSize()));
			// A null colour for the state skips the fill, and likewise for the border below.
			if (bg != null) {
				OriPainter.fillAreaWithSingleColor(g, area, bg, transparency);
			}
			if (border != null) {
				OriPainter.drawAreaBorderWithSingleColor(g, area, border, model.getItemBorderSize());
			}
			// Text colour depends only on selection, not on pressed or hover.
			OriPainter.drawStringInAreaCenter(g, area, item.getLabel(), model.getTxtFont(),
					item.getSelected() ? model.getTxtSelectedColor() : model.getTxtUnSelectedColor());
		}
	}
}
