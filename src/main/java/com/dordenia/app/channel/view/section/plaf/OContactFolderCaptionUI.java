/*
 * Paints a folder caption bar: a flat coloured background, a checked or unchecked box at the left,
 * an expand or fold icon at the right, the model text right-aligned just before that icon and a
 * bottom line. update fetches the model from the component on the first paint and wraps the
 * painting in antialiasing, putting back the previous hint afterwards. Each paint passes the check
 * box's painted bounds back to the component, so they follow its current size.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OContactFolderCaption;
import com.dordenia.app.channel.view.section.model.OContactFolderCaptionModel;
import com.dordenia.framework.utils.UIAdapterUtil;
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

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OContactFolderCaptionUI extends BasicPanelUI {
	private OContactFolderCaption comp;
	private OContactFolderCaptionModel model;
	
	public static ComponentUI createUI(JComponent c) {
		return new OContactFolderCaptionUI(c);
	}

	public OContactFolderCaptionUI(JComponent c) {
		this.comp=(OContactFolderCaption)c;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		if(model==null) {
			// The model is cached after the first paint and not re-read.
			model=this.comp.getModel();
		}
		Graphics2D g2d=(Graphics2D)g;
		Object hint=g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		this.drawBackground(g2d);
		this.drawContent(g2d);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
	}
	private void drawBackground(Graphics2D g2d){
		int w=this.comp.getWidth();
		int h=this.comp.getHeight();
		
		Color clr=g2d.getColor();
		Font font=g2d.getFont();
		
		Rectangle rect=new Rectangle(0,0,w,h);
		// Fill the background with the contact data colour
		g2d.setColor(model.getContactDataBlue());
		g2d.fill(rect);
		g2d.setColor(clr);
		g2d.setFont(font);
	}
	private void drawContent(Graphics2D g2d){
		Font font=g2d.getFont();
		Color clr=g2d.getColor();
		Shape clip=g2d.getClip();
		int w=this.comp.getWidth();
		int h=this.comp.getHeight();
		Image check=null;
		// Checked state picks between two images loaded through the shared UI adapter.
		if(model.isChecked()) {
			check=UIAdapterUtil.getInstance().getLocalImage("channel/content/mail/checked.png");
		} else {
			check=UIAdapterUtil.getInstance().getLocalImage("channel/content/mail/unchecked.png");
		}
		int offsetx=model.getSpace()*2;
		Double offsety=(double)(h-check.getHeight(comp))/2;
		g2d.drawImage(check, offsetx, offsety.intValue(), comp);
		// Bounds match exactly where the check image was drawn on this paint.
		comp.setCheckArea(new Rectangle(offsetx, offsety.intValue(), check.getWidth(comp),check.getHeight(comp)));
		Image image=null;
		if(model.isExpanded()) {
			image=model.getIconExpanded();
		} else {
			image=model.getIconFoldered();
		}
		offsety=(double)(h-image.getHeight(comp))/2;
		// The icon is right-aligned with a margin of two spaces.
		offsetx=w-image.getWidth(comp)-model.getSpace()*2;
		g2d.drawImage(image, offsetx, offsety.intValue(), comp);
	
		
		g2d.setColor(model.getBrightBlue());
		g2d.setFont(model.getDescFont());
		FontMetrics fmt=g2d.getFontMetrics();
		// Text ends one space before the icon: width 200, icon 16 and space 5 put the icon at 174,
		// so 50 px of text starts at 119.
		offsetx=offsetx-fmt.stringWidth(model.getText())-model.getSpace();
		// The spare height is halved with integer division, then 0.85 of the font height is added
		// to reach the baseline.
		offsety=(h-fmt.getHeight())/2+(double)fmt.getHeight()*0.85;
		OriPainter.drawString(g2d, model.getText(), offsetx, offsety.intValue());
		
		// The bottom line is drawn on the last pixel row, h-1, so it stays inside the component.
		OriPainter.drawLine(g2d, new Point(0,h-1), new Point(w,h-1), model.getContactLineBlue(),1f);
		
		
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}
}
