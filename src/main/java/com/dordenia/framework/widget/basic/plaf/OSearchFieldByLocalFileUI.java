/*
 * Search field look for the local file chooser: after the normal painting, a search button shown
 * alone is filled with the button colour and gets the small search icon drawn over it.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.model.OSearchFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * 本地文件选择窗口中的搜索框外观：只有搜索按钮时，按钮也填上按钮色，再画(白色的)搜索图标
 */
public class OSearchFieldByLocalFileUI extends OSearchFieldUI {

	public static ComponentUI createUI(JComponent c) {
		return new OSearchFieldByLocalFileUI(c);
	}

	public OSearchFieldByLocalFileUI(JComponent c) {
		super(c);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Runs after the parent's painting so the button fill covers whatever was drawn there.
		super.update(g, c);
		OSearchFieldModel model = ((OSearchField) c).getModel();
		Rectangle r = model.getSearchBtnArea();
		// Skipped when the search-and-set layout is active, when the button area is empty, or when
		// no small icon is set.
		if (model.isSearchAndSet() || r.width <= 0 || r.height <= 0 || model.getBaseSearchIconSmall() == null) {
			return;
		}
		// Corners use the model's round corner size so the fill matches the field's shape.
		Area area = new Area(new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, model.getRoundCornerSize(), model.getRoundCornerSize()));
		OriPainter.fillAreaWithSingleColor(g, area, model.getBtnColor());
		OriPainter.drawFitImage(g, model.getBaseSearchIconSmall(), area);
	}
}
