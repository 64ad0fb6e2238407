/*
 * Paints an account menu: a white rounded background, then one row per model item with a highlight
 * for the selected or hovered row, a head icon laid over a shared background icon, a username
 * line, an account-name line with an optional message count, and a separator between rows. update
 * fetches the model from the component on the first paint, switches antialiasing on for both
 * passes and puts the previous hint back afterwards. Rows are painted in a space shifted up by the
 * model's scroll position, and the shift is undone after the loop. Text wider than the room beside
 * the icons is cut to fit and ends in an ellipsis.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OChannelAccountMenu;
import com.dordenia.app.channel.view.section.element.ChannelAccountMenuItem;
import com.dordenia.app.channel.view.section.model.OChannelAccountMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OChannelAccountMenuUI extends BasicPanelUI {
	private OChannelAccountMenu comp;
	private OChannelAccountMenuModel model;
	
	public static ComponentUI createUI(JComponent c) {
		return new OChannelAccountMenuUI(c);
	}
	
	public OChannelAccountMenuUI(JComponent component) {
		this.comp = (OChannelAccountMenu)component;
		
	}
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		// The model is cached after the first paint, so a model later set on the component is not
		// picked up here.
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
		// Item areas are in content coordinates, so with a scroll position of 40 an item at y=40
		// lands at the top edge; the shift is reversed after the loop.
		g2d.translate(0, -model.getScrollPos());
		for(int i=0;i<model.getItems().size();i++) {
			ChannelAccountMenuItem item=model.getItems().get(i);
			Rectangle rect=item.getArea();
			Color bgColor=null;
			Color fontColor=model.getBlack();  
			
			// Selection takes priority over hover; a row that is neither gets no fill and black
			// text.
			if(item.getSelected()){
				bgColor=model.getDeepBlue();
				fontColor=model.getWhite();
			} else if(item.getHover()){
				bgColor=model.getLightBlue();
				fontColor=model.getWhite();
			}
			
			if(bgColor!=null){
				RoundRectangle2D r2d=new RoundRectangle2D.Double(rect.x,rect.y,rect.width,rect.height,model.getRoundCornerSize(),model.getRoundCornerSize());
				OriPainter.fillAreaWithSingleColor(g2d,r2d,bgColor);			
			}		
			g2d.setColor(fontColor);
			// Centres the background icon vertically: a 50 px row with a 40 px icon gives an
			// offset of 5.
			offsety=(double)rect.y + (double)(rect.height-model.getContactHeadBgIcon().getHeight(comp))/2;
			offsetx=rect.x+model.getSpace();
			g2d.drawImage(model.getContactHeadBgIcon(),offsetx,offsety.intValue(),comp);
			
			// The account head icon sits 4 px right of and 1 px above the centred position so that
			// it lands inside the background icon.
			offsety=(double)rect.y + (double)(rect.height-item.getAccountHeadIcon().getHeight(comp))/2 - 1;
			offsetx=rect.x+model.getSpace()+4;
			g2d.drawImage(item.getAccountHeadIcon(),offsetx,offsety.intValue(),comp);
			
			g2d.setFont(model.getBordyFont());
			fmt=g2d.getFontMetrics();
			// Username baseline is a third of the spare height plus 0.65 of the font height, e.g.
			// y 0, row 60, font 20 gives 13.33 + 13 = 26.
			offsety=(double)rect.y+(double)(rect.height-fmt.getHeight())*(1.0/3)+(double)fmt.getHeight()*0.65;
			// Room for text is the row width minus three spaces and the background icon's width;
			// both text lines share it.
			lwidth=rect.width - model.getSpace() * 3 - model.getContactHeadBgIcon().getWidth(comp);
			sDrawStr = fetchReadStringInArea(item.getUsername(), lwidth, fmt);
			offsetx=model.getSpace()+model.getContactHeadBgIcon().getWidth(comp)+model.getSpace()*2;
			OriPainter.drawString(g2d,sDrawStr,offsetx,offsety.intValue());
			
			g2d.setFont(model.getDescFont());
			fmt=g2d.getFontMetrics();
			offsety=(double)rect.y+(double)(rect.height-fmt.getHeight())*(2.0/3)+(double)fmt.getHeight();
			String text=item.getAccountName();
			// The count is appended in full-width parentheses only when present and positive, so 3
			// gives "name（3）".
			if(item.getMsgNum()!=null && item.getMsgNum()>0) {
				text = text + "（"+item.getMsgNum()+"）";
			}
			sDrawStr = fetchReadStringInArea(text, lwidth, fmt);
			OriPainter.drawString(g2d,sDrawStr,offsetx,offsety.intValue());
			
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
	 * Returns text unchanged when it is null or fits; otherwise it sums character widths until the
	 * limit. An exact hit at index i keeps the first i characters, and an overflow keeps i-1, e.g.
	 * limit 20 with 6 px characters overflows at i=3 (24) and gives two characters plus "…".
	 * Overflowing on the first character yields just "…".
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
