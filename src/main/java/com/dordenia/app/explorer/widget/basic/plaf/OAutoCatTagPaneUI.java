/*
 * Paints a vertically scrollable list of tags beneath a top offset, with a button strip along the
 * bottom. update paints the basic panel, enables antialiasing, and clips to the space between the
 * top offset from drawToolBar and the bottom corner. It then shifts drawing up by the offset
 * stored through setScrollPos. Each tag gets a rounded box, an icon, its text and, while hovered,
 * a delete image, followed by an optional separator line. Finally the shift is undone, the button
 * strip is filled, and the clip and antialiasing hint are reset. Tag rectangles from the model are
 * in unscrolled coordinates.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OAutoCatTagPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OAutoCatTagPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAutoCatTagPaneUI extends BasicPanelUI{
	public static ComponentUI createUI(JComponent c){
		return new OAutoCatTagPaneUI(c);
	}
	
	private OAutoCatTagPane comp;
	
	private OAutoCatTagPaneModel model;

	/**
	 * Pixels the content is scrolled down, 0 showing the top; a value set through setScrollPos
	 * takes effect on the next paint.
	 */
	private int scrollY;
	
	public OAutoCatTagPaneUI(JComponent com) {
		this.comp = (OAutoCatTagPane)com;
		this.scrollY = 0;
	}
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		if(this.model == null){
			this.model = this.comp.getModel();
		}
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		int usedheight = drawToolBar(g2d);
		// clip the paint-area
		g2d.setClip(0, usedheight, this.comp.getWidth(), this.comp.getHeight() - usedheight - this.model.getCornerSize()/2 - 1);
		g2d.translate(0, -this.scrollY);
		
		for(AnnoTag tag : this.model.getTags()){
			Rectangle rect = tag.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,rect.y,rect.width,rect.height,4.0,4.0);
			Area areaMark =new Area(r2dMark);
			OriPainter.fillAreaWithSingleColor(g2d, areaMark, this.model.getItemBackGroundColor());
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, this.model.getItemBorderColor(), this.model.getBorderSize());
			areaMark = null;
			r2dMark = null;
			rect = tag.getCatarea();
			// Centers the icon vertically in its category rectangle; the same offset is reused for
			// the delete image.
			int yaddition = (rect.height - tag.getIcon().getHeight(comp)) / 2;
			g2d.drawImage(tag.getIcon(), rect.x, rect.y + yaddition, comp);

			g2d.setColor(this.model.getTxtColor());
			g2d.setFont(this.model.getTxtFont());
			// Baseline is the centered font height plus 80% of it, measured with the font just
			// set.
			Double height = ((rect.height - g.getFontMetrics().getHeight()) / 2.0) + (g.getFontMetrics().getHeight() * 0.8);
			// Text starts two spacing units to the right of the category rectangle.
			OriPainter.drawString(g2d, tag.getVal(), rect.x + rect.width + (2 * this.model.getSpace()), rect.y + height.intValue());
			if(tag.getHover()){
				rect = tag.getDelbtnarea();
				g2d.drawImage(this.model.getDelimg(), rect.x, rect.y + yaddition, comp);
			}
		}

		if(this.model.needDrawSeperator()){
			g2d.setColor(this.model.getBorderColor());
			int ypos = this.model.getSepPosition();
			int offsetx = 10;
			g2d.drawLine(offsetx, ypos, this.comp.getWidth() - offsetx * 2, ypos);
		}
		
		// Undoing the scroll shift first keeps the button strip at the bottom whatever the scroll
		// offset.
		g2d.translate(0, this.scrollY);
		g2d.setColor(this.model.getBtnAreaColor());
		g2d.fillRect(2, this.comp.getHeight() - this.model.getButtonAreaHeight(), this.comp.getWidth() - 4, this.model.getButtonAreaHeight());
		g2d.setClip(null);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
	}
	private int drawToolBar(Graphics2D g2d){
		// Returns a fixed 2-pixel top offset; the color and font it saves are put back unchanged.
		int ret = 2;
		int width = this.comp.getWidth();
		int height = this.comp.getHeight();
		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();
		Double offsety = 0.0;
		g2d.setColor(clr);
		g2d.setFont(fnt);
		return ret;
	}
	public void setScrollPos(int pos) {
		this.scrollY = pos;
	}
}
