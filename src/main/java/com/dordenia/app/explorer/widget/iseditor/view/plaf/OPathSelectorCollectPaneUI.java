/*
 * Paints a rounded, bordered panel and stacks the model's collection items as fixed-height rows
 * from the top, filling a highlight behind any row whose item reports rollover. paint fetches the
 * model from the component on first use and keeps it, and drawBackground and drawObjects both read
 * that cached model, so paint has to run before either is called directly. Each row's name is
 * passed through OPaintTool.fetchReadStringInArea with the width left after reserving margin_x on
 * both sides.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorCollectPaneModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorCollectPane;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPathSelectorCollectPaneUI extends BasicPanelUI {
	
	private OPathSelectorCollectPane comp;
	/**
	 * Set on the first paint, not in the constructor; until then drawBackground and drawObjects
	 * would throw NullPointerException.
	 */
	private OPathSelectorCollectPaneModel model;
	
	public static ComponentUI createUI(JComponent c){
		return new OPathSelectorCollectPaneUI(c);
		
	}
	
	public OPathSelectorCollectPaneUI(JComponent c){
		comp = (OPathSelectorCollectPane)c;
	}
	
	public void paint(Graphics g,JComponent c){
		if (model == null) {
			model = comp.getModel();
		}
		drawBackground(g);
		drawObjects(g);
	}
	
	public void drawBackground(Graphics g){
		int corner = model.getCorner();
		int width = comp.getWidth();
		int height = comp.getHeight();
		// Width and height are reduced by one so the border drawn at the right and bottom edges
		// stays inside the component bounds.
		RoundRectangle2D.Double rect = new RoundRectangle2D.Double(0, 0, width-1, height -1, corner, corner);
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundColor());
		RoundRectangle2D.Double borderRect = new RoundRectangle2D.Double(0, 0, width-1, height -1, corner, corner);
		Area borderArea = new Area(borderRect);
		OriPainter.drawAreaBorderWithSingleColor(g, borderArea, model.getBorderColor(), model.getBorder());
	}
	public void drawObjects(Graphics g){
		FontMetrics metrics = g.getFontMetrics(model.getFont());
		int width = comp.getWidth();
		int height = model.getItemHeight();
		int x = model.getMargin_x();
		
		List<OInnerObject> lists = model.getCollections();
		// A null or empty collection draws only the background.
		if (lists != null && !lists.isEmpty()) {
			for (int i = 0; i < lists.size(); i++) {
				OInnerObject obj = lists.get(i);
				// Rows are placed top-down at itemHeight spacing with no scroll offset; e.g.
				// itemHeight 20 puts row 3 at y = 60.
				int y = model.getItemHeight() * i;
				if (obj.isRollover()) {
					// The highlight is inset by one pixel on every side so it does not cover the
					// panel border.
					Rectangle rect = new Rectangle(1, y + 1, width -2, height - 2);
					Area area1 = new Area(rect);
					OriPainter.fillAreaWithSingleColor(g, area1, model.getColor());
				}
				String str = obj.getName();
		        int adv = metrics.stringWidth(str);
		        
		        // The usable text width reserves margin_x on both sides; e.g. width 200 and margin
		        // 10 leave 180.
		        str = OPaintTool.fetchReadStringInArea(str, width - 2*x, metrics);
			       	
		        // The advance is measured again only when the full name overflowed, so the text
		        // box matches the string actually drawn.
		        if (adv > (width -2*x)) {
		        	adv = metrics.stringWidth(str);
		        }
		        
		        Rectangle area = new Rectangle(x,y,adv,height);
		        Area areaString = new Area(area);
		        if (obj.isRollover()) {
					OriPainter.drawStringInAreaCenter(g, areaString, str, model.getFont(), model.getTextRolloverColor());
				} else {
					OriPainter.drawStringInAreaCenter(g, areaString, str, model.getFont(), model.getTextColor());
				}
			}
		}
	}
	
}
