/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.xps;

import com.jmupdf.document.Document;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.page.Page;

/** XPS has no reader here: opening one fails as a document that cannot be read. */
public class XpsDocument extends Document {

	public XpsDocument(String file) throws DocException {
		throw new DocException("XPS documents cannot be read here: " + file);
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public Page getPage(int pageNumber) {
		return null;
	}

	@Override
	public void close() {
	}
}
