package com.dordenia.framework.desktop.msgcenter.ui;

import com.dordenia.framework.desktop.msgcenter.ODrawerCaption;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerCaptionModel;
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

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Swing UI delegate for ODrawerCaption. It paints a white background, the caption text in the
 * model's description font, and a one-pixel bottom rule.
 */
public class ODrawerCaptionUI extends BasicPanelUI {
	
	// reference to dordenia drawer caption.
	private ODrawerCaption comp;
	
	// reference to dordenia drawer caption model.
	private ODrawerCaptionModel model;
	
	/**
	 * Returns an instance of ODrawerCaptionUI.
	 * @param c	ODrawerCaption instance.
	 * @return ODrawerCaptionUI instance.
	 */
	public static ComponentUI createUI(JComponent c){
		return new ODrawerCaptionUI(c);
	}
	
	/**
	 * Constructor.
	 * @param component ODrawerCaption component.
	 */
	public ODrawerCaptionUI(JComponent component) {
		// The cast throws ClassCastException if this UI is installed on anything other than an
		// ODrawerCaption.
		this.comp = (ODrawerCaption)component;
		
	}


	/**
	 * Overwrite BasicPanelUI#update(Graphics, JComponent) method.
	 * Paints background and caption content. 
	 */
	@Override
	public void update(Graphics g, JComponent c) {
		
		super.update(g, c);
		
		// The model is fetched on first paint and then kept, so a model set on the component later
		// is not picked up.
		if (model == null)
			model = comp.getModel();
		
		Graphics2D g2d = (Graphics2D)g;
		// The caller's antialiasing hint is saved here and restored after painting, because later
		// painting shares this Graphics.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		this.drawBackground(g2d);
		
		this.drawContent(g2d);
		
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	
	

	/**
	 * Draw background for ODrawerCaption.
	 * 
	 * @param g2d	Graphics2D instance.
	 */
	private void drawBackground(Graphics2D g2d){
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		
		Rectangle rect = new Rectangle(0, 0,
				w, h);
		g2d.setColor(Color.WHITE);
		g2d.fill(rect);
		
		g2d.setColor(clr);
		g2d.setFont(font);
	}
	
	/**
	 * Draw content for ODrawerCaption.
	 * 
	 * @param g2d	Graphics2D instance.
	 */
	private void drawContent(Graphics2D g2d){
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();
		
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		g2d.setColor(Color.BLACK);
		g2d.setFont(model.getDescFont());
		FontMetrics fmt = g2d.getFontMetrics();
		// The baseline centres the line box and adds 85% of the line height as the ascent. For
		// example, h=30 and a line height of 16 give 7 + 13.6, which is drawn at 20.
		Double offsety = (h - fmt.getHeight())/2 + fmt.getHeight() * 0.85;
		int offsetx = model.getSpace();
		OriPainter.drawString(g2d, model.getText(), offsetx, offsety.intValue());
		
		// The rule is drawn at h - 1 because y = h lies just outside the component.
		OriPainter.drawLine(g2d, new Point(0, h - 1), new Point(w, h - 1), model.getBrightBlue(), 1.0f);
		
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

}
