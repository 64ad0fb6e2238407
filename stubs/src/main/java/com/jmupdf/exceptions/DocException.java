/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.exceptions;

/** A document that cannot be opened or read. */
public class DocException extends Exception {

	public DocException(String message) {
		super(message);
	}

	public DocException(String message, Throwable cause) {
		super(message, cause);
	}
}
