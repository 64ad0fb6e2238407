package com.dordenia.app.channel.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Painting of the first Channel views: optimizeGraphics hands a copy of the graphics with smooth
 * shapes and text, suspendRendering gives it up when the painting is done.
 */
public class GraphicsHandler {

	public static Graphics2D optimizeGraphics(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		return g2d;
	}

	public static void suspendRendering(Graphics2D g2d) {
		g2d.dispose();
	}
}
