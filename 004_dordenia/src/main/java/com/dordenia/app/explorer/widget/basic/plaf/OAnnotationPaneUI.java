/*
 * Paints an annotation pane as a rounded box with a border, then, when the model has a topic, a
 * title band holding the topic text and a tip image. The model is read from the component on the
 * first update and kept after that. All colours, sizes, the font and the images come from that
 * model. update turns anti-aliasing on for its drawing and puts the previous hint back at the end,
 * and each helper restores the colour and font it changes.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.OAnnotationPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAnnotationPaneUI extends BasicPanelUI {
	private OAnnotationPane comp;
	private OAnnotationPaneModel model;

	/**
	 * Creates the UI delegate for an annotation pane.
	 * @param c
	 * @return
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OAnnotationPaneUI(c);
	}

	public OAnnotationPaneUI(JComponent c) {
		comp = (OAnnotationPane) c;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// The inherited update fills an opaque pane with its background first, so the custom
		// drawing goes on top of that fill.
		super.update(g, c);
		// The model is fetched once on the first paint and then reused; later paints do not ask
		// the component for it again.
		if (model == null) {
			model = comp.getModel();
		}
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
		drawBackground(g2d);
		
		if(model.hasTopic()){
			drawTitleToolbarAreaEx(g2d);
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private int drawTitleToolbarAreaEx(Graphics2D g2d) {
		int ret = 0;
		int width = comp.getWidth();

		Color clr = g2d.getColor();
		Font fnt = g2d.getFont();

		g2d.setColor(model.getTopicBackGroundColor());
		// The band starts at (1,1), 2px narrower and 1px shorter than the pane, so it stays inside
		// the 1px rounded border drawn by drawBackground.
		g2d.fillRect(1, 1, width-2, model.getTopicHeight()-1);
		
		g2d.setColor(model.getTopicColor());
		g2d.setFont(model.getTopicFont());
		int offsetx = model.getSpace()+2;
		// The baseline centres the font height in the band and then moves down 80% of that height;
		// for example, a band of 30 and a font height of 15 gives 7.5 + 12 = 19.5, which is drawn
		// at 19.
		Double offsety = (model.getTopicHeight() - g2d.getFontMetrics().getHeight())/2.0 + g2d.getFontMetrics().getHeight()*0.8;
		OriPainter.drawString(g2d, model.getTopic(), offsetx, offsety.intValue());

		OriPainter.drawImage(g2d, (BufferedImage)model.getImageTip(), model.getRectTip().x, model.getRectTip().y);
		
		g2d.setColor(clr);
		g2d.setFont(fnt);

		return ret;
	}

	private void drawBackground(Graphics2D g2d) {
		int width = comp.getWidth();
		int height = comp.getHeight();
		Color clr = g2d.getColor();
		g2d.setColor(model.getBackGroundColor());			
		int cornersize = model.getCornerSize();
		g2d.fillRoundRect(0, 0, width, height, cornersize, cornersize);
		g2d.setColor(model.getBorderColor());
		// The border uses width - 1 and height - 1 so its right and bottom strokes stay inside the
		// component bounds.
		g2d.drawRoundRect(0, 0, width - 1, height - 1, cornersize, cornersize);
		g2d.setColor(clr);
	}
}
