/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.exceptions;

/** An encrypted document whose password is missing or wrong. */
public class DocSecurityException extends Exception {

	public DocSecurityException(String message) {
		super(message);
	}
}
