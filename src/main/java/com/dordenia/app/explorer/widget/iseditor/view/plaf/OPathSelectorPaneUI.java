/*
 * Paints a rounded, bordered panel listing the model's nodes as fixed-height rows, with a
 * separator line between rows and a fill behind any rolled-over row. As in the collect pane, the
 * model is cached from the component on the first paint, and both drawing methods depend on it.
 * Text here reserves margin_x only on the left, and the box width is clamped before the name is
 * fitted.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorPaneModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorPane;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPathSelectorPaneUI extends BasicPanelUI {
	
	private OPathSelectorPane comp;
	private OPathSelectorPaneModel model;
	
	public static ComponentUI createUI(JComponent c){
		return new OPathSelectorPaneUI(c);
		
	}
	
	public OPathSelectorPaneUI(JComponent c){
		comp = (OPathSelectorPane)c;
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
		RoundRectangle2D.Double rect = new RoundRectangle2D.Double(0, 0, width-1, height -1, corner, corner);
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, model.getBackgroundColor());
		RoundRectangle2D.Double borderRect = new RoundRectangle2D.Double(0, 0, width-1, height -1, corner, corner);
		Area borderArea = new Area(borderRect);
		OriPainter.drawAreaBorderWithSingleColor(g, borderArea, model.getBorderColor(), model.getBorder());
	}
	public void drawObjects(Graphics g){
		FontMetrics metrics = g.getFontMetrics(model.getFont());
		int corner = model.getCorner();
		int width = comp.getWidth();
		int height = model.getItemHeight();
		int x = model.getMargin_x();
		
		List<OInnerObject> lists = model.getNodes();
		// getNodes must return a non-null list; an empty list leaves just the background.
		for (int i = 0; i < lists.size(); i++) {
			OInnerObject obj = lists.get(i);
			int y = model.getItemHeight() * i;
			if (obj.isRollover()) {
				// The highlight starts one pixel in and runs width - 1 pixels, so it reaches the
				// right edge.
				Rectangle rect = new Rectangle(1, y + 1, width - 1, height - 1);
				Area area1 = new Area(rect);
				OriPainter.fillAreaWithSingleColor(g, area1, model.getColor());
			}
			// A line is drawn at the top of every row except the first, so lines appear only
			// between rows.
			if (i != 0){
				Point p1 = new Point(0,y);
				Point p2 = new Point(width,y);
				OriPainter.drawLine(g, p1, p2, model.getBorderColor(), model.getBorder());
			}
			String str = obj.getName();
	        int adv = metrics.stringWidth(str);
	       	// Clamping keeps the text box inside the row; e.g. width 200, margin 10 and a 250 px
	       	// name give a 190 px box.
	       	if (adv > (width - x)) {
	       		adv = width - x;
	       	}
	       	
	       	str = OPaintTool.fetchReadStringInArea(str, width - x, metrics);
		       	
	        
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
