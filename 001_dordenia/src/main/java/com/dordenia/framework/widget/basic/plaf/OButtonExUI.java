/*
 * Paints a rounded button in one of four states, checked in this order: disabled, pressed,
 * rollover, normal. paint reads the model on first use, turns on antialiasing and passes the size,
 * border and corner values to drawButton. drawButton fills an outer rounded rectangle in the deep
 * border colour and an inset one in the soft colour, overlays the state's background image, then
 * centres the text. getImage keeps one cached image per state and rebuilds it through createImage
 * whenever the size changes.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class OButtonExUI extends BasicButtonUI implements ChangeListener {

	private OButtonEx comp;
	private OButtonExModel model;
	/**
	 * Per-state background caches, each sized to the inner rectangle plus one pixel.
	 */
	private BufferedImage bgNormalImage;
	private BufferedImage bgHoverImage;
	private BufferedImage bgPressedImage;
	private BufferedImage bgDisabledImage;

	public static ComponentUI createUI(JComponent c) {
		return new OButtonExUI(c);
	}

	public OButtonExUI(JComponent component) {
		comp = (OButtonEx) component;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// The model is fetched lazily on the first paint and reused afterwards, so the button's
		// model must be an OButtonExModel by then.
		if (model == null) {
			model = (OButtonExModel) comp.getModel();
		}

		Graphics2D g2d = (Graphics2D) g;
		// The previous antialias hint is saved so it can be restored after drawing, leaving the
		// Graphics as it was.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int width = comp.getWidth();
		int height = comp.getHeight();
		int borderSize = model.getBorderSize();
		int cornerSize = model.getCornerSize();

		drawButton(g2d, width, height, borderSize, cornerSize);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	protected void drawButton(Graphics2D g2d, int w, int h, int borderSize, int cornerSize) {
		RoundRectangle2D outer = new RoundRectangle2D.Double(0.0, 0.0, w, h, cornerSize, cornerSize);
		// The inset shape leaves a ring of the outer fill visible as the border; for a 100x30
		// button with border 2 it is 96x26 at (2,2).
		RoundRectangle2D inner = new RoundRectangle2D.Double(borderSize, borderSize, w - borderSize * 2, h - borderSize * 2, cornerSize, cornerSize);

		Color borderDeepColor = null;
		Color borderSoftColor = null;
		BufferedImage bgImg = null;
		Color fontColor = null;
		g2d.setFont(model.getBtnFont());
		// type keys the cache in getImage; any value other than hover, press and normal selects
		// the disabled image.
		String type = null;
		if (model.isEnabled()) {
			if (model.isPressed()) {
				borderDeepColor = model.getBorderPressedDeepColor();
				borderSoftColor = model.getBorderPressedSoftColor();
				type = "press";

				fontColor = model.getBtnPressedTxtColor();
			} else if (model.isRollover()) {
				borderDeepColor = model.getBorderHoverDeepColor();
				borderSoftColor = model.getBorderHoverSoftColor();
				type = "hover";

				fontColor = model.getBtnHoverTxtColor();
			} else {
				borderDeepColor = model.getBorderNormalDeepColor();
				borderSoftColor = model.getBorderNormalSoftColor();
				type = "normal";

				fontColor = model.getBtnNormalTxtColor();
			}
		} else {
			borderDeepColor = model.getBorderDisabledDeepColor();
			borderSoftColor = model.getBorderDisabledSoftColor();
			type = "disable";

			fontColor = model.getBtnDisabledTxtColor();
		}

		g2d.setColor(borderDeepColor);
		g2d.fill(outer);

		g2d.setColor(borderSoftColor);
		g2d.fill(inner);

		int offsetx = 0;
		int offsety = 0;
		g2d.drawImage(getImage(inner, type), offsetx, offsety, comp);

		FontMetrics fmt = g2d.getFontMetrics();
		int needWidth = fmt.stringWidth(comp.getText());

		// The baseline is half the free height plus the ascent; for example height 30, font height
		// 16 and ascent 12 give (30-16)/2+12 = 19. The halving is integer division, done before
		// the double is formed.
		offsetx = (comp.getWidth() - needWidth) / 2;
		Double y = (comp.getHeight() - fmt.getHeight()) / 2 + fmt.getAscent() * 1.0;
		g2d.setColor(fontColor);

		OriPainter.drawString(g2d, comp.getText(), offsetx, y.intValue());
	}

	/**
	 * Keeps one image per state and rebuilds it only when the cached width or height no longer
	 * equals the inner width or height + 1, which matches createImage's size.
	 */
	private BufferedImage getImage(RoundRectangle2D inner, String type) {
		BufferedImage image = null;
		BufferedImage img = null;
		if (type.equals("hover")) {
			if (bgHoverImage == null || bgHoverImage.getWidth() != inner.getWidth() + 1
					|| bgHoverImage.getHeight() != inner.getHeight() + 1) {
				// The model's source image is read only when rebuilding, so a new image is not
				// picked up while the cached size still matches.
				img = model.getBgHoverImage();
				bgHoverImage = createImage(inner, img);
			}
			image = bgHoverImage;
		} else if (type.equals("press")) {
			if (bgPressedImage == null || bgPressedImage.getWidth() != inner.getWidth() + 1
					|| bgPressedImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgPressedImage();
				bgPressedImage = createImage(inner, img);
			}
			image = bgPressedImage;
		} else if (type.equals("normal")) {
			if (bgNormalImage == null || bgNormalImage.getWidth() != inner.getWidth() + 1
					|| bgNormalImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgNormalImage();
				bgNormalImage = createImage(inner, img);
			}
			image = bgNormalImage;
		} else {
			if (bgDisabledImage == null || bgDisabledImage.getWidth() != inner.getWidth() + 1
					|| bgDisabledImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgDisabledImage();
				bgDisabledImage = createImage(inner, img);
			}
			image = bgDisabledImage;
		}
		return image;
	}

	private BufferedImage createImage(RoundRectangle2D inner, BufferedImage image) {
		// The cast truncates before adding one, so a 96.0 by 26.0 inner rectangle gives a 97x27
		// ARGB image, transparent wherever nothing is drawn.
		int w = (int) inner.getWidth() + 1;
		int h = (int) inner.getHeight() + 1;
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setClip(inner);
		int offsety = 0;
		// Tiles the source horizontally at its own width and stretches each tile to the full
		// height. The source must be non-null with a positive width for the loop to advance.
		for (int i = 0; i <= w; i += image.getWidth()) {
			g.drawImage(image, i, offsety, image.getWidth(), h, comp);

		}
		g.dispose();
		return result;
	}

	/**
	 * A model change only requests a repaint, because paint reads all state again.
	 */
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
