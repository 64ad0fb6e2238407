/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.page;

import java.awt.image.BufferedImage;

/** One page of a document, drawn by the document's own reader. */
public abstract class Page {

	/** Draws the page at zoom (1 = one pixel a point), in the given BufferedImage type. */
	public abstract BufferedImage render(float zoom, int imageType) throws Exception;
}
