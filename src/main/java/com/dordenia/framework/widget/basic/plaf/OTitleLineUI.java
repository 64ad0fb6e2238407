/*
 * Paints an OTitleLine as its title text plus a horizontal rule. Font, colours, text and rule
 * position come from a model fetched again on every paint. Antialiasing is switched on for the
 * text and the rule, and the previous hint is restored before the panel's own paint runs.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OTitleLineModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTitleLineUI extends BasicPanelUI {
	private OTitleLine comp;
	private OTitleLineModel model;
	/**
	 * Returns a new instance of {@code OTitleLineUI} for the given
	 * {@code OTitleLine} component.
	 * 
	 * @param c the {@code OTitleLine} component
	 * @return A new {@code OTitleLineUI} instance
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OTitleLineUI(c);
	}
	// 构造函数。
	public OTitleLineUI(JComponent component){
		comp = (OTitleLine) component;
		model = comp.getModel();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// + -- 获取模型。 ------------------------------------------ //
		model = comp.getModel();
		// - -------------------------------------------------- //
		
		// + -- 绘制背景 ----------------------------------------- //
		int width = c.getWidth();
		int height = c.getHeight();
		RoundRectangle2D r2d = new RoundRectangle2D.Double(
				0, 0, width, height, 
				10, 10);
		Area APPIconText = new Area(r2d);
		// Alpha 0 makes this fill fully transparent, so whatever lies behind the title shows
		// through.
		OriPainter.fillAreaWithSingleColor(g, APPIconText, new Color(255, 255, 255, 0));
		// - -------------------------------------------------- //
		
		// + -- 绘制文字和横线 ----------------------------------------- //
		Graphics2D g2d = (Graphics2D) g;
		// The previous hint is saved so the shared Graphics goes back unchanged for later
		// painting.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setFont(model.getStringFont());
		FontMetrics fm = g2d.getFontMetrics();
		// In bottom mode the text baseline sits one font height down and the rule 1.45 heights
		// down, so a 20-pixel font puts the rule at y 29. Otherwise the rule runs along the top
		// edge at y 0 before the text is drawn.
		if(model.getLineMode().equals(OTitleLineModel.LineMode.LINE_IN_BOTTOM)){
			g2d.setColor(model.getTextColor());
			OriPainter.drawString(
					g2d, model.getNameText(), 1, fm.getHeight());
			Double pos = fm.getHeight() * 1.45;
			// The rule starts 3 pixels in and runs to the full width with a 1.2 stroke.
			OriPainter.drawLine(
					g2d, new Point(3, pos.intValue()), 
					new Point(width, pos.intValue()), 
					model.getLineColor(), 1.2f);
		}else{
			OriPainter.drawLine(g2d, new Point(3, 0), 
					new Point(width, 0), model.getLineColor(), 1.2f);
			g2d.setColor(model.getTextColor());
			OriPainter.drawString(
					g2d, model.getNameText(), 1, fm.getHeight());	
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		
		super.paint(g, c);
	}
}
