/*
 * Paints a rounded panel showing the model's path segments left to right, with a separator arrow
 * image between neighbouring segments and a history arrow fixed at the right edge. Segment x
 * positions are computed from text widths on each paint. The separator rectangles come ready-made
 * from the model's arrowAreas. The history arrow's click rectangle is written back into the
 * model's hotspots map, so that shared state exists only after a paint. Arrow entries are keyed by
 * integer: separators use keys from 1 upward, and the key equal to the map's size is the history
 * arrow. The last segment is trimmed so that it leaves room for the history arrow.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPathSelectorUI extends BasicPanelUI {
	
	private OPathSelector comp;
	private OPathSelectorModel model;
	
	public static ComponentUI createUI(JComponent c){
		return new OPathSelectorUI(c);
		
	}
	
	public OPathSelectorUI(JComponent c){
		comp = (OPathSelector)c;
	}
	
	public void paint(Graphics g,JComponent c){
		if (model == null) {
			model = comp.getModel();
		}
		drawBackground(g);
		drawShowPathes(g);
		drawHistoryArrow(g);
	}
	
	public void drawBackground(Graphics g){
		int width = comp.getWidth() - 1;
		int height = comp.getHeight() -1;
		
		g.setColor(model.getBackgroundcolor());
		g.fillRoundRect(0, 0, width, height, model.getCornerRadius(), model.getCornerRadius());
		g.setColor(model.getBorderColor());
		g.drawRoundRect(0, 0, width, height, model.getCornerRadius(), model.getCornerRadius());
	}
	
	public void drawHistoryArrow(Graphics g){
		// The history arrow is the entry keyed by the map's size; the same key is used for its
		// hotspot below.
		Arrow arrow = model.getArrows().get((model.getArrows().keySet().size()));
		int arrowHeight = arrow.getIcon().getHeight(comp);
		int arrowWidth = arrow.getIcon().getWidth(comp);
    	int height = comp.getHeight();
    	// Centres the icon vertically; e.g. height 30 and a 16 px icon give y1 = 7.
    	int y1 = (height - arrowHeight) /2;
    	// Right-aligns the icon, leaving arrowMargin between it and the edge.
    	int x1 = comp.getWidth() - arrowWidth - model.getArrowMargin();
		Rectangle rect = new Rectangle(x1, y1, arrowWidth,
				arrowHeight);
		Area area2 = new Area(rect);
		
		OriPainter.drawFitImage(g, (BufferedImage)arrow.getIcon(), area2);
		
		// The hotspot spans the full component height, not just the icon, giving a taller click
		// target.
		Rectangle hotrect = new Rectangle(x1, 0, arrowWidth, height);
		// Rewritten on every paint so the region follows resizes; the entry is absent until the
		// first paint.
		model.getHotspots().put((model.getArrows().keySet().size()), hotrect);
	}
	public void drawShowPathes(Graphics g){
		FontMetrics metrics = g.getFontMetrics(model.getFont());
		List<String> pathes = model.getShowPathes();
		int arrowWidth = 0;
		int height = comp.getHeight();
		for (int i = 0; i < pathes.size(); i++) {
			Image arrow = null;
			String path = pathes.get(i);
			int adv = metrics.stringWidth(path);
			int x = model.getMargin_x();
			// Segment i starts at margin_x plus the widths of all earlier segments plus i gaps of
			// arrowWidth + 2*arrowMargin. Example: margin 5, arrow 10, arrowMargin 4, earlier
			// widths 40 and 30, i = 2 gives 5 + 36 + 70 = 111. Every gap uses the width of
			// separator i.
			if (i!=0) {
				arrowWidth=model.getArrows().get(i).getIcon().getWidth(comp);
				int pathsAdv = 0;
				for (int p = i-1; p>=0 ; p--) {
					String prevPath = pathes.get(p);
					int pathAdv = metrics.stringWidth(prevPath);
					pathsAdv = pathsAdv + pathAdv;
				}
				int w = i * (2*model.getArrowMargin() + arrowWidth) + pathsAdv ;
				x = x + w;
			}
			// Only the last segment is fitted. When it is also the first, arrowWidth is still 0,
			// so the history arrow's width is loaded. Otherwise it holds the width read for
			// separator i.
			if (i == pathes.size()-1) {
				if (i == 0) {
					arrowWidth = model.getArrows().get(model.getArrows().keySet().size()).getIcon().getWidth(comp);
				}
				if (adv > (comp.getWidth() - arrowWidth - model.getArrowMargin() - x)) {
					int stringWidth = comp.getWidth() - arrowWidth - model.getArrowMargin() - x;
					path = OPaintTool.fetchReadStringInArea(path, stringWidth, metrics);
					adv = metrics.stringWidth(path);
				}
			}
			Rectangle textRect = new Rectangle(x,0,adv,height);
			Area area1 = new Area(textRect);
			OriPainter.drawStringInAreaCenter(g, area1, path, model.getFont(), model.getTextColor());
			
			int next = i+1;
			// The separator after segment i has key i + 1. It is drawn only while that key is
			// below the history arrow's key, and its rectangle is looked up by the Arrow object in
			// arrowAreas.
			if (next <= (model.getArrows().keySet().size()-1)) {
				arrow = model.getArrows().get(next).getIcon();
				Rectangle rect = model.getArrowAreas().get(model.getArrows().get(next));
				Area area2 = new Area(rect);
				OriPainter.drawFitImage(g, (BufferedImage)arrow, area2);
			}
		}
	}
	

	
}
