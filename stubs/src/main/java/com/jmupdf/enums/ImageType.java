/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.enums;

import java.awt.image.BufferedImage;

/** Colour model of a rendered page. */
public enum ImageType {
	IMAGE_TYPE_RGB(BufferedImage.TYPE_INT_RGB);

	private final int bufferedImageType;

	ImageType(int bufferedImageType) {
		this.bufferedImageType = bufferedImageType;
	}

	public int getBufferedImageType() {
		return bufferedImageType;
	}
}
