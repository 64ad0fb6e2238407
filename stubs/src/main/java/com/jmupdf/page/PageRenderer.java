/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.page;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import com.jmupdf.enums.ImageType;

/** Renders one page at a zoom and rotation (0, 90, 180, 270 degrees). */
public class PageRenderer {

	private Page page;
	private final float zoom;
	private final int rotation;
	private final ImageType imageType;
	private int antiAliasLevel;
	private BufferedImage image;

	public PageRenderer(Page page, float zoom, int rotation, ImageType imageType) {
		this.page = page;
		this.zoom = zoom;
		this.rotation = ((rotation % 360) + 360) % 360;
		this.imageType = imageType;
	}

	public void setAntiAliasLevel(int antiAliasLevel) {
		this.antiAliasLevel = antiAliasLevel;
	}

	public int getAntiAliasLevel() {
		return antiAliasLevel;
	}

	/**
	 * Draws the page. The image stays null when the page cannot be drawn (no page, a damaged page,
	 * no memory), which the viewer takes as a failed zoom.
	 */
	public void render(boolean wait) {
		if (page == null) {
			return;
		}
		try {
			BufferedImage drawn = page.render(zoom, imageType.getBufferedImageType());
			image = rotation == 0 ? drawn : rotate(drawn);
		} catch (Exception | OutOfMemoryError e) {
			image = null;
		}
	}

	private BufferedImage rotate(BufferedImage src) {
		boolean quarter = rotation == 90 || rotation == 270;
		int w = quarter ? src.getHeight() : src.getWidth();
		int h = quarter ? src.getWidth() : src.getHeight();
		AffineTransform at = new AffineTransform();
		at.translate(w / 2.0, h / 2.0);
		at.rotate(Math.toRadians(rotation));
		at.translate(-src.getWidth() / 2.0, -src.getHeight() / 2.0);
		BufferedImage out = new BufferedImage(w, h, src.getType());
		new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR).filter(src, out);
		return out;
	}

	public BufferedImage getImage() {
		return image;
	}

	public PagePixels getPagePixels() {
		return image == null ? new PagePixels(0, 0) : new PagePixels(image.getWidth(), image.getHeight());
	}

	public void dispose() {
		if (image != null) {
			image.flush();
		}
		image = null;
		page = null;
	}
}
