/*
 * Draws one non-selectable row of black text at normal height, left-aligned at one space and
 * vertically centered. getTextBottomY works out a y position from the preferred height and caches
 * it.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TextListItem extends FoldListItem {
	private String text;
	
	private Font font;
	/**
	 * Zero means not yet computed; the first call to getTextBottomY fills it in.
	 */
	private int textBottomY = 0;
	
	private int preferredHeight = FoldListConstants.normalHeight;
	
	public TextListItem(){
		super();
		this.setPreferredSize(new Dimension(10,preferredHeight));
		font = FoldListConstants.basicFont;
		super.setSupportSelect(false);
	}
	

	public int getPreferredHeight() {
		return preferredHeight;
	}


	@Override
	protected void paintComponent(Graphics g) {
		// super.paintComponent is not called here, unlike the other rows, so only the text is
		// painted.
		int width = this.getWidth();
		int height = this.getHeight();
		g.setFont(font);
		g.setColor(Color.BLACK);
		int titleY = (height - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent();
		OriPainter.drawString((Graphics2D) g, text, this.space, titleY);
		
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}
	
	public int getTextBottomY(){
		if(textBottomY == 0){
			FontMetrics fm = this.getFontMetrics(font);
			int titleY = (preferredHeight - fm.getHeight())/2 + fm.getAscent();
			// Uses preferredHeight, not the current height, so the value stays fixed even if the
			// row is resized; it is the baseline minus half of (line height less descent).
			textBottomY = titleY - (fm.getHeight()-fm.getDescent())/2;
		}
		
		return textBottomY;
	}

}
