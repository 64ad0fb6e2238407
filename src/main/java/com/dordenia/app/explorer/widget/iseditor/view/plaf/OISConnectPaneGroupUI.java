/*
 * UI delegate that paints an OISConnectPaneGroup after the basic panel update. It draws a rounded
 * background with a border and, when the model has a topic, a title band with the topic text and a
 * separator line. The model is taken from the component on the first update and then cached.
 * Antialiasing is switched on for this drawing, and the caller's setting is restored afterward.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OISConnectPaneGroupModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OISConnectPaneGroupUI extends BasicPanelUI{
	private OISConnectPaneGroup comp;
	private OISConnectPaneGroupModel model;
	
	public static ComponentUI createUI(JComponent c)
    {
        return new OISConnectPaneGroupUI(c);
    }
	
	public OISConnectPaneGroupUI(JComponent c){
		comp = (OISConnectPaneGroup)c;
	}
	
	public void update(Graphics g, JComponent c){
		super.update( g, c);
		// Fetched once. A model later replaced on the component is not seen by this delegate.
		if(model == null){
			model = comp.getModel();
		}
         Graphics2D g2d = (Graphics2D) g;
         
         // Saves the current hint so it can be restored after drawing.
         Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         
 		//绘制panel背景
 		drawBackground(g2d);
 		
 		if(model.hasTopic()){
 			drawTitleToolbarAreaEx(g2d);
 		}
 		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint); 
	}

	private void drawTitleToolbarAreaEx(Graphics2D g2d) {
		int width = comp.getWidth();
		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();
		
		g2d.setColor(model.getTopicBackGroundColor());
		// The band is twice the topic height. For example, with a topic height of 20 it fills rows
		// 1 to 39, and the separator is drawn at y = 39.
		g2d.fillRect(1, 1, width-2, model.getTopicHeight()*2-1);
		
		g2d.setColor(model.getTopicColor());
		g2d.setFont(model.getTopicFont());
		int offsetx = model.getSpace()+2;
		// The baseline is centered in the first topicHeight only: half the leftover space plus 0.8
		// of the font height. For example, (20 - 15) / 2 + 12 = 14.5, which becomes 14.
		Double offsety = (model.getTopicHeight()-g2d.getFontMetrics().getHeight())/2.0 + g2d.getFontMetrics().getHeight()*0.8;

		OriPainter.drawString(g2d, model.getTopic(), offsetx, offsety.intValue());
		
		offsety = model.getTopicHeight()*2-1.0;
        g2d.setColor(model.getBorderColor());
        g2d.drawLine(0, offsety.intValue(), width, offsety.intValue());
        
        g2d.setFont(fnt);
        g2d.setColor(clr);
	}
	
	private void drawBackground(Graphics2D g2d) {
		int width = comp.getWidth();
		int height = comp.getHeight();
		Color clr = g2d.getColor();
		
        g2d.setColor(model.getBackGroundColor());
        int cornersize = model.getCornerSize();
        // The fill is inset by one pixel, and the border is drawn on the outermost pixel around
        // it.
        g2d.fillRoundRect(1, 1, width-2, height-2, cornersize, cornersize);
        g2d.setColor(model.getBorderColor());
        g2d.drawRoundRect(0, 0, width - 1, height-1, cornersize, cornersize);
        
        g2d.setColor(clr);
	}

}
