/*
 * Replacement for JMuPDF (MuPDF over JNI: PDF, XPS and CBZ pages), which is not served: only the
 * members the PDF tool calls. PDF pages are handed on to PDFBox 1.8, CBZ pages are the images in the
 * archive, XPS is not read.
 */
package com.jmupdf.cbz;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import com.jmupdf.document.Document;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.page.Page;

/** A comic book archive: a zip whose images, in name order, are the pages. */
public class CbzDocument extends Document {

	private ZipFile zip;
	private final List<ZipEntry> images = new ArrayList<ZipEntry>();

	public CbzDocument(String file) throws DocException {
		try {
			zip = new ZipFile(file);
		} catch (IOException e) {
			throw new DocException("cannot read " + file, e);
		}
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
			ZipEntry entry = en.nextElement();
			String name = entry.getName().toLowerCase();
			if (!entry.isDirectory() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp"))) {
				images.add(entry);
			}
		}
		Collections.sort(images, new Comparator<ZipEntry>() {
			@Override
			public int compare(ZipEntry a, ZipEntry b) {
				return a.getName().compareTo(b.getName());
			}
		});
	}

	@Override
	public int getPageCount() {
		return images.size();
	}

	@Override
	public Page getPage(int pageNumber) {
		if (zip == null || pageNumber < 1 || pageNumber > images.size()) {
			return null;
		}
		final ZipEntry entry = images.get(pageNumber - 1);
		return new Page() {
			@Override
			public BufferedImage render(float zoom, int imageType) throws IOException {
				BufferedImage src;
				try (InputStream in = zip.getInputStream(entry)) {
					src = ImageIO.read(in);
				}
				if (src == null) {
					throw new IOException("not an image: " + entry.getName());
				}
				int w = Math.max(1, Math.round(src.getWidth() * zoom));
				int h = Math.max(1, Math.round(src.getHeight() * zoom));
				BufferedImage out = new BufferedImage(w, h, imageType);
				Graphics2D g = out.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(src, 0, 0, w, h, null);
				g.dispose();
				return out;
			}
		};
	}

	@Override
	public void close() {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				// nothing left to free
			}
			zip = null;
		}
	}
}
