/*
 * Draws a foldable group header: the title at gapLeft on the left and the count text right-aligned
 * just before the fold control. Its background is the same when plain, hovered or selected, and it
 * cannot be selected. The title and count are set from outside before painting. A bottom line is
 * drawn only in one rounding state held by the base class.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * 分组标题
 *
 */
public class TitleListItem extends FoldListItem{
	private String title;
	private String count;
	private Font font;
	private int gapLeft;
	
	public TitleListItem(){
		// One space shorter than a normal row.
		this.setPreferredSize(new Dimension(10,FoldListConstants.normalHeight-space));
		bgColor = Color.WHITE;
		// Hover and selected backgrounds equal the plain one, so the header never highlights.
		hoverBgColor = bgColor;
		selectedBgColor = bgColor;
		font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		super.supportFold = true;
		this.gapLeft = 3*space;
		super.setSupportSelect(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int width = this.getWidth();
		int height = this.getHeight();
		g.setFont(font);
		g.setColor(Color.BLACK);
		
		int titleY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
		OriPainter.drawString((Graphics2D) g ,title, gapLeft, titleY);
		
		// count must be non-null, since its width is measured here.
		int countTextWidth = g.getFontMetrics().stringWidth(count);
		// Right-aligned to end one space left of the fold control, e.g. foldRect.x 260, space 2,
		// count width 20 gives x = 238.
		OriPainter.drawString((Graphics2D) g ,count, (foldRect.x - space - countTextWidth), titleY);
		
		// The separator appears only when roundUp is set and roundDown is not.
		if(roundUp && !roundDown){
			OriPainter.drawLine(g, new Point(1, height - 1), new Point(width - 2, height - 1), separatorColor, 1f);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getGapLeft() {
		return gapLeft;
	}

	public void setGapLeft(int gapLeft) {
		this.gapLeft = gapLeft;
	}

}
