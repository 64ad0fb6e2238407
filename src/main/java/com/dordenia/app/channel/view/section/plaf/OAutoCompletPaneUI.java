/*
 * Paints an auto-completion popup panel from its model: an optional title band on top, then one
 * rounded box per list item at the rectangle that item already holds. update turns antialiasing on
 * and restores the previous hint on both of its exits. Each row can show a "name：" prefix, then
 * the model's text clipped with an ellipsis to the room left, then optionally the item name.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OAutoCompletPane;
import com.dordenia.app.channel.view.section.model.OAutoCompletPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAutoCompletPaneUI extends BasicPanelUI{

	
	public static ComponentUI createUI(JComponent comp){
		return new OAutoCompletPaneUI(comp);
	}
	
	public OAutoCompletPaneUI(JComponent c) {
		comp = (OAutoCompletPane)c;
	}

	private OAutoCompletPane comp;
	private OAutoCompletPaneModel model;
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		// The model is fetched on the first paint rather than in the constructor, and kept for
		// later paints.
		if (model==null)
			model = comp.getModel();
		
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setFont(model.getItemFont());
		List<OAutoCompletPaneModel.ItemData> items = model.getListItems();
		// With no items even the title is skipped, and the saved hint must be put back before
		// returning.
		if (items==null || items.isEmpty()){
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			return;
		}
		
		if(model.getTitle()!=null && !model.getTitle().isEmpty()){
			// The band takes its width from the first item's area, so it lines up with the rows
			// below.
			int titleHeight = g2d.getFontMetrics().getHeight()+model.getSpace();
			Rectangle rect = new Rectangle(0,0,items.get(0).getArea().width,titleHeight);
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
			Area areaMark = new Area(r2dMark);
			OriPainter.fillAreaWithSingleColor(g2d, areaMark, model.getItemNormalBkColor());
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, model.getItemNormalBorderColor(), 1);
			g2d.setColor(Color.BLACK);
			g2d.setFont(model.getItemFont());
			// The baseline is the centring offset plus 80% of the font height; a 20 px band with a
			// 16 px font gives (20-16)/2 + 12.8 = 14.8, truncated to 14.
			Double height = (rect.height-g2d.getFontMetrics().getHeight())/2d + (g2d.getFontMetrics().getHeight() * 0.8);
			OriPainter.drawString(g2d, model.getTitle(), rect.x+model.getSpace(), rect.y + height.intValue());
			OriPainter.drawLine(g2d, new Point(rect.x,rect.y + rect.height-1),new Point(rect.x+rect.width,rect.y + rect.height-1),model.getLineColor(),1);
		}
		for(OAutoCompletPaneModel.ItemData item : items){
			Rectangle rect = item.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
			Area areaMark = new Area(r2dMark);			
			Color bkColor;
			Color borderColor;
			Color textColor;
			Image icon;
			// Hovered rows swap colours, so the normal background colour becomes the text colour
			// over the hover fill.
			if (item.isHover()){
				bkColor = model.getItemHoverBkColor();
				borderColor = model.getItemHoverBorderColor();
				textColor = model.getItemNormalBkColor();
				icon = item.getImage();				
			}
			else {
				bkColor = model.getItemNormalBkColor();
				borderColor = model.getItemNormalBorderColor();
				textColor = model.getItemColor();
				icon = item.getIconBlue();
			}
				
			OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, borderColor, 1);
			areaMark = null;
			r2dMark = null;
			int offsetx = rect.x + model.getSpace();
			Double height = (rect.height-g2d.getFontMetrics().getHeight())/2d  + (g2d.getFontMetrics().getHeight() * 0.8);
			int offsety = rect.y + height.intValue();
			
			g2d.setColor(textColor);
			g2d.setFont(model.getItemFont());
			FontMetrics fmt = g2d.getFontMetrics();
			// Only whether icon is null matters here: it decides whether the "name：" prefix is
			// drawn, and the image itself is not painted.
			if(icon!=null){
				String iconText = item.getName()+"：";
				OriPainter.drawString(g2d, iconText, offsetx, offsety);	
				offsetx += fmt.stringWidth(iconText)+model.getSpace();
			}
			if(model.getText()!=null){
				
				// Room for the text is the row width minus six spacings with a prefix or three
				// without, minus the widths of the prefix and the trailing name when those are
				// drawn.
				int lwidth = 0;
				if(icon!=null){
					String iconText = item.getName()+"：";
					if (model.isDrawItemName()){
						lwidth = rect.width - model.getSpace()*6 - fmt.stringWidth(item.getName()) - fmt.stringWidth(iconText);
					}
					else {
						lwidth = rect.width - model.getSpace()*6 -  fmt.stringWidth(iconText);
					}
				}
				else {
					if (model.isDrawItemName()){
						lwidth = rect.width - model.getSpace()*3  - fmt.stringWidth(item.getName());
					}
					else {
						lwidth = rect.width - model.getSpace()*3;
					}
				}
				
				String sDrawStr = fetchReadStringInArea(model.getText(), lwidth, fmt);
				
				OriPainter.drawString(g2d, sDrawStr, offsetx, offsety);
				offsetx += fmt.stringWidth(sDrawStr)+model.getSpace()/2;
			}
			if (model.isDrawItemName()){
				OriPainter.drawString(g2d, item.getName(), offsetx, offsety);
			}
			
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	/**
	 * Null or fitting text comes back unchanged. Otherwise character widths are summed until they
	 * reach cutLength. An exact hit keeps the characters before i, and an overshoot also drops the
	 * one before i. With 7 px characters and cutLength 20 the sums are 7, 14, 21, so i=2
	 * overshoots and one character plus "…" is kept.
	 */
	private String fetchReadStringInArea(String text,int cutLength, FontMetrics fm){
		if( text!=null && fm.stringWidth(text) > cutLength){
			int len =0;
			for(int i=0;i< text.length();i++){				
				len += fm.charWidth(text.charAt(i));
				if(len==cutLength)
					return text.substring(0, i) + "…";
				else if (len> cutLength)
					return text.substring(0, Math.max(0, i-1)) + "…";
			}
		}		
		return text;
	}

}
