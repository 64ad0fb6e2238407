/*
 * Paints a rounded panel with an optional title band, taking colors, fonts, sizes and text from
 * the component's model. update lets the basic panel UI paint first and then turns antialiasing
 * on. It fills and outlines the background, draws the title band only when the model has a topic,
 * and finally restores the caller's antialiasing hint. Each helper puts back the color and font it
 * changes.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.OAnnotationPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAnnotationPaneUI extends BasicPanelUI{
	public static ComponentUI createUI(JComponent c){
		return new OAnnotationPaneUI(c);
	}
	
	private OAnnotationPane comp;
	
	private OAnnotationPaneModel model;
	
	public OAnnotationPaneUI(JComponent com) {
		this.comp = (OAnnotationPane)com;
	}
	
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		// The model is fetched once and cached; g must be a Graphics2D for the cast below.
		if(this.model == null){
			this.model = this.comp.getModel();
		}
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		drawBackground(g2d);
		
		//绘制主题区域
		if(this.model.hasTopic()){
			drawTitleToolbarAreaEx(g2d);
		}
		
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
	}
	/**
	 * Insets the band one pixel from the left, right and top so the border stays visible; always
	 * returns 0.
	 */
	private int drawTitleToolbarAreaEx(Graphics2D g2d){
		int ret = 0;
		int width = this.comp.getWidth();
		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();
		g2d.setColor(this.model.getTopicBackGroundColor());
		g2d.fillRect(1, 1, width-2, this.model.getTopicHeight()-1);
		g2d.setColor(this.model.getTopicColor());
		g2d.setFont(this.model.getTopicFont());
		int offsetx = this.model.getSpace() + 2;
		// Centers the font height in the band and adds 80% of it as the baseline; a band of 30
		// with font height 20 gives 5 + 16 = 21.
		Double offsety = ((this.model.getTopicHeight() - g2d.getFontMetrics().getHeight()) / 2.0 + g2d.getFontMetrics().getHeight() * 0.8);
		OriPainter.drawString(g2d, this.model.getTopic(), offsetx, offsety.intValue());
		
		g2d.setColor(clr);
		g2d.setFont(fnt);
		return ret;
	}
	private void drawBackground(Graphics2D g2d) {
		int width = this.comp.getWidth();
		int height = this.comp.getHeight();
		Color clr = g2d.getColor();
		g2d.setColor(this.model.getBackGroundColor());
		
		int cornersize = this.model.getCornerSize();
		g2d.fillRoundRect(0, 0, width, height, cornersize, cornersize);
		g2d.setColor(this.model.getBorderColor());
		// Uses width-1 and height-1 because drawRoundRect covers one pixel more on the right and
		// bottom than fillRoundRect.
		g2d.drawRoundRect(0, 0, width-1, height-1, cornersize, cornersize);
		g2d.setColor(clr);
	}
}
