/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.page;

/** Size in pixels of a rendered page. */
public class PagePixels {

	private final int width;
	private final int height;

	public PagePixels(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
