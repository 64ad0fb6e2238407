/*
 * Paints a drawer caption bar: a white fill, a check image on the left, the model's text, an
 * expanded or folded icon near the right, and a bright blue line along the bottom. update takes
 * the model from the component on the first paint, turns antialiasing on while drawing, and
 * restores the old hint. Each paint stores the check image's rectangle in the model.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.ui;

import com.dordenia.app.timeflow.cloud.cloudinfo.ODrawerCaption;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerCaptionModel;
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

public class OCaptionUI extends BasicPanelUI {

	private ODrawerCaption comp;
	private ODrawerCaptionModel model;
	
	public static ComponentUI createUI(JComponent c) {
		return new OCaptionUI(c);
	}
	
	public OCaptionUI(JComponent com) {
		comp = (ODrawerCaption)com;
	}
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		
		if (model == null) {
			model = comp.getModel();
		}
		
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				             RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The whole bar is filled white after super.update, whatever the component's background.
		drawBackground(g2d);
		drawContent(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	private void drawBackground(Graphics2D g2d) {
		int w = comp.getWidth();
		int h = comp.getHeight();
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(Color.WHITE);
        g2d.fill(rect);
        g2d.setColor(clr);
		g2d.setFont(font);
	}
	
	private void drawContent(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();
		
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		// draw check button
		Image check = null;
		if (model.isCheck()) {
			check = UIAdapterUtil.getInstance().getLocalImage("timeflow/toolbar/checked.png");
		} else {
			check = UIAdapterUtil.getInstance().getLocalImage("timeflow/toolbar/unchecked.png");
		}
		int offsetx = model.getSpace() * 2;
		// Centres the check image vertically. The image and its stored rectangle use the same
		// position.
		Double offsety = (h - check.getHeight(comp)) / 2.0;
		g2d.drawImage(check, offsetx, offsety.intValue(), comp);
		model.setCheckArea(new Rectangle(offsetx, offsety.intValue(),
										 check.getWidth(comp), check.getHeight(comp)));
	
		// draw description text
		g2d.setColor(Color.BLACK);
		g2d.setFont(model.getDescFont());
		FontMetrics fmt = g2d.getFontMetrics();
		// Computes the text baseline. With a height of 40 and a 20-pixel line, (40 - 20) / 2 = 10
		// plus 0.85 × 20 = 17 gives 27. The first part is integer division.
		offsety = (h - fmt.getHeight()) / 2 + fmt.getHeight() * 0.85d;
		offsetx = model.getSpace() * 4 + check.getWidth(comp);
		OriPainter.drawString(g2d, model.getText(), offsetx, offsety.intValue());
		
		// draw expanded or folder button
		Image image = null;
		if (model.isExpanded()) {
			image = model.getIconExpanded();
		} else {
			image = model.getIconFoldered();
		}
		offsety = (h - image.getHeight(comp)) / 2.0;
		// Places the icon so its right edge sits eight spacings from the bar's right side.
		offsetx = w - image.getWidth(comp) - model.getSpace() * 8;
		g2d.drawImage(image, offsetx, offsety.intValue(), comp);
		
		// draw line
		OriPainter.drawLine(g2d, new Point(0, h - 1), new Point(w, h - 1),
				            model.getBrightBlue(), 1.0f);
		
		// restore graphic state
		g2d.setClip(clip);
		// Restores the font, colour and clip saved at the start of drawContent.
		g2d.setColor(clr);
		g2d.setFont(font);
	}
}
