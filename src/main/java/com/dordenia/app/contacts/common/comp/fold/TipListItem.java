/*
 * Draws a non-selectable tip: an info icon centered below a top gap, with one line of centered
 * black text under it. The preferred height is the sum of the gap, the icon height, the text
 * height and the gap between icon and text. setGapTop recomputes that height so the row keeps
 * fitting its content.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TipListItem extends FoldListItem{
	public String text;
	private BufferedImage iconImage;
	private Font font;
	/**
	 * Blank pixels above the icon; set through the constructor or setGapTop.
	 */
	private int gapTop = 0;
	private int iconTextGap = 0;
	
	public TipListItem(String text,int gapTop){
		this.text = text;
		iconImage = (BufferedImage) adapterUtil.getLocalImage("/contacts/widget/info.png");
		font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		this.gapTop = gapTop;
		iconTextGap = 2*space;
		// Example: gapTop 20, icon 32, text height 16 and an icon-text gap of 4 give a preferred
		// height of 72.
		super.setPreferredSize(new Dimension(10,gapTop+iconImage.getHeight()+adapterUtil.getStringH(font)+iconTextGap));
		super.setSupportSelect(false);
	}
	@Override
	protected void paintComponent(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();
		g.setFont(font);
		g.setColor(Color.BLACK);
		
		g.drawImage(iconImage, (width-iconImage.getWidth())/2,gapTop,null);
		
		int textWidth = g.getFontMetrics().stringWidth(text);
		// The text line box starts iconTextGap below the icon; adding the ascent turns that top
		// into a baseline.
		int textY = gapTop + iconImage.getHeight() + iconTextGap + g.getFontMetrics().getAscent();
		OriPainter.drawString((Graphics2D) g ,text, (width - textWidth) / 2, textY);
		
		
	}
	
	public int getGapTop() {
		return gapTop;
	}
	public void setGapTop(int gapTop) {
		this.gapTop = gapTop;
		// Same height formula as the constructor; the two must stay in step.
		super.setPreferredSize(new Dimension(10,gapTop+iconImage.getHeight()+adapterUtil.getStringH(font)+iconTextGap));
	}

}
