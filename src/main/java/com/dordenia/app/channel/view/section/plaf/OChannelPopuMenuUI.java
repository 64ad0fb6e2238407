/*
 * Paints a popup menu: a white rounded background, then one row per model item with a highlight
 * for the selected or hovered row, an optional icon, an optional truncated name and a separator
 * between rows. update fetches the model from the component on the first paint and wraps both
 * passes in antialiasing, putting back the previous hint afterwards. Rows are painted in a space
 * shifted up by the model's scroll position, undone after the loop. Names wider than the free
 * width end in an ellipsis.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OChannelPopuMenu;
import com.dordenia.app.channel.view.section.element.ChannelPopuMenuItem;
import com.dordenia.app.channel.view.section.model.OChannelPopuMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OChannelPopuMenuUI extends BasicPanelUI {
	private OChannelPopuMenu comp;
	private OChannelPopuMenuModel model;
	
	public static ComponentUI createUI(JComponent c) {
		return new OChannelPopuMenuUI(c);
	}
	
	public OChannelPopuMenuUI(JComponent component) {
		this.comp = (OChannelPopuMenu)component;
		
	}
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		// The model is cached after the first paint and not re-read.
		if(model==null) {
			model=this.comp.getModel();
		}
		Graphics2D g2d=(Graphics2D)g;
		Object hint=g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		this.drawBackground(g2d);
		this.drawItems(g2d);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
	}

	private void drawBackground(Graphics2D g2d){
		int w=this.comp.getWidth();
		int h=this.comp.getHeight();
		
		Color clr=g2d.getColor();
		Font font=g2d.getFont();
		
		Rectangle rect=new Rectangle(0,0,w,h);
		int cornerSize=model.getRoundCornerSize();
		RoundRectangle2D r2d=new RoundRectangle2D.Double(0,0,w,h,cornerSize,cornerSize);
		
		// Fill the background white
		g2d.setColor(model.getWhite());
		g2d.fill(r2d);
		g2d.setColor(clr);
		g2d.setFont(font);
	}
	private void drawItems(Graphics2D g2d){
		Font font=g2d.getFont();
		Color clr=g2d.getColor();
		Shape clip=g2d.getClip();
		
		g2d.setFont(model.getDescFont());
		FontMetrics fmt=g2d.getFontMetrics();
		Double offsety;
		int offsetx;
		String sDrawStr;
		int lwidth;
		Image image;
		// With a scroll position of 40, an item at y=40 is drawn at the top edge.
		g2d.translate(0, -model.getScrollPos());
		for(int i=0;i<model.getItems().size();i++) {
			ChannelPopuMenuItem item=model.getItems().get(i);
			Rectangle rect=item.getArea();
			Color bgColor=null;
			Color fontColor=model.getBlack();
			// Rows start with the normal icon; selected or hovered rows switch to the hover icon,
			// and selection takes priority.
			image = image = item.getItemIcon();
			
			if(item.getSelected()){
				bgColor=model.getDeepBlue();
				fontColor=model.getWhite();
				image = item.getItemHoverIcon();
			} else if(item.getHover()){
				bgColor=model.getLightBlue();
				fontColor=model.getWhite();
				image = item.getItemHoverIcon();
			}
			
			if(bgColor!=null){
				RoundRectangle2D r2d=new RoundRectangle2D.Double(rect.x,rect.y,rect.width,rect.height,model.getRoundCornerSize(),model.getRoundCornerSize());
				OriPainter.fillAreaWithSingleColor(g2d,r2d,bgColor);			
			}		
			g2d.setColor(fontColor);
			offsety=0.0d;
			offsetx=0;
			// The icon is drawn only when both the normal and the hover icon are set, so a row
			// with just one of them shows no icon.
			if(item.getItemIcon()!=null && item.getItemHoverIcon()!=null) {
				offsety=(double)rect.y+(double)(rect.height-image.getHeight(comp))/2;
				offsetx=rect.x+model.getSpace();
				g2d.drawImage(image,offsetx,offsety.intValue(),comp);
			}
			if(item.getItemName()!=null){
				g2d.setFont(model.getBordyFont());
				fmt=g2d.getFontMetrics();
				// Centres the text box vertically, using integer halving, then adds 0.85 of the
				// font height to reach the baseline: row 40 and font 15 give 12 + 12.75, so the
				// baseline is at y+24.
				offsety=rect.y+(rect.height-fmt.getHeight())/2+(double)fmt.getHeight()*0.85;
				lwidth=0;
				// With an icon, text starts two spaces past it; without one it starts three spaces
				// in, and the width shrinks only by two spaces.
				if(item.getItemIcon()!=null && item.getItemHoverIcon()!=null) {
					lwidth=rect.width - model.getSpace() * 2 - image.getWidth(comp);
					offsetx=model.getSpace()+image.getWidth(comp)+model.getSpace()*2;
				} else {
					lwidth=rect.width - model.getSpace() * 2;
					offsetx=model.getSpace()*3;
				}
				
				sDrawStr = fetchReadStringInArea(item.getItemName(), lwidth, fmt);
				OriPainter.drawString(g2d,sDrawStr,offsetx,offsety.intValue());
			}
			
			// No separator under the last row; the line uses the row's bottom pixel row.
			if(i+1!=model.getItems().size()) {
				OriPainter.drawLine(g2d, new Point(rect.x,rect.y+rect.height-1), new Point(rect.x+rect.width,rect.y+rect.height-1), model.getSoftBlue(),1f);
			}
		}
		g2d.translate(0, model.getScrollPos());
		
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}
	/**
	 * Returns text unchanged when null or fitting; otherwise it sums character widths and cuts on
	 * an exact hit at index i to i characters, or on overflow to i-1, then appends "…".
	 */
	private String fetchReadStringInArea(String text, int cutLength,
			FontMetrics fm) {
		if ((text == null) || (fm.stringWidth(text) <= cutLength))
			return text;
		int len = 0;
		for (int i = 0; i < text.length(); ++i) {
			if ((len += fm.charWidth(text.charAt(i))) == cutLength)
				return text.substring(0, i) + "…";
			if (len > cutLength) {
				return text.substring(0, Math.max(i - 1, 0)) + "…";
			}
		}
		return text;
	}
}
