/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.document;

import com.jmupdf.page.Page;

/** An open document: its pages are numbered from 1. */
public abstract class Document {

	public abstract int getPageCount();

	/** Page pageNumber (1 = first), or null when there is no such page. */
	public abstract Page getPage(int pageNumber);

	public abstract void close();
}
