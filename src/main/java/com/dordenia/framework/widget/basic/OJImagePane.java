/*
 * A transparent panel that paints an image as its background, stretched to fill the panel in
 * SCALED mode and otherwise drawn at its natural size at the top-left.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * 以图片为背景的面板；mode为"Scaled"时图片缩放铺满面板，其余按原尺寸画在左上角
 */
public class OJImagePane extends JPanel {

	public static final String SCALED = "Scaled";

	private Image image;
	private String mode;

	public OJImagePane(Image image, String mode) {
		this.image = image;
		this.mode = mode;
		// Not opaque, so the parent shows around an unscaled image and through any transparent
		// pixels.
		setOpaque(false);
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		// equals is called on the constant, so a null mode falls into the natural-size branch.
		if (SCALED.equals(mode)) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		} else {
			g.drawImage(image, 0, 0, this);
		}
	}
}
