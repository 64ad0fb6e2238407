/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;

import com.jmupdf.document.Document;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.exceptions.DocSecurityException;
import com.jmupdf.page.Page;

/** A PDF file, read and drawn by PDFBox. */
public class PdfDocument extends Document {

	private PDDocument doc;
	private List<?> pages;

	public PdfDocument(String file, String password) throws DocException, DocSecurityException {
		try {
			doc = PDDocument.load(new File(file));
		} catch (IOException e) {
			throw new DocException("cannot read " + file, e);
		}
		if (doc.isEncrypted()) {
			try {
				doc.openProtection(new StandardDecryptionMaterial(password == null ? "" : password));
			} catch (Exception e) {
				close();
				throw new DocSecurityException("wrong password for " + file);
			}
		}
		pages = doc.getDocumentCatalog().getAllPages();
	}

	@Override
	public int getPageCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Page getPage(int pageNumber) {
		if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
			return null;
		}
		final PDPage page = (PDPage) pages.get(pageNumber - 1);
		return new Page() {
			@Override
			public BufferedImage render(float zoom, int imageType) throws IOException {
				// PDFBox draws at a resolution in dots an inch; zoom 1 is one pixel a point (72 dpi).
				return page.convertToImage(imageType, Math.max(1, Math.round(72 * zoom)));
			}
		};
	}

	@Override
	public void close() {
		if (doc != null) {
			try {
				doc.close();
			} catch (IOException e) {
				// already unreadable; nothing left to free
			}
			doc = null;
			pages = null;
		}
	}
}
