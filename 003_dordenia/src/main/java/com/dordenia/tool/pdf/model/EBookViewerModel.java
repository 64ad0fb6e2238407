/*
 * Holds the state of a paged document view: it opens a PDF, XPS or CBZ file by extension, measures
 * page 1 to size every page, and serves per-page renderers from a small LRU cache. loadDocument
 * must succeed (loadSuc) before zoom() and getPageRenderer do anything. Changing zoom rescales the
 * page size from the measured size and empties the cache, so pages re-render at the new scale. The
 * scroll offsets xpos and ypos are only stored and reset here and are read by the view when
 * painting.
 */
package com.dordenia.tool.pdf.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.jmupdf.cbz.CbzDocument;
import com.jmupdf.document.Document;
import com.jmupdf.enums.ImageType;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.exceptions.DocSecurityException;
import com.jmupdf.page.Page;
import com.jmupdf.page.PageRenderer;
import com.jmupdf.pdf.PdfDocument;
import com.jmupdf.xps.XpsDocument;

public class EBookViewerModel {
	/**
	 * Both scrollbar sizes come from the same SCROLLBAR_WIDTH base size.
	 */
	public final static int	VSCROLLBAR_WIDTH = UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBAR_WIDTH");
	public final static int	HSCROLLBAR_HEIGHT = UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBAR_WIDTH");
	/**
	 * Vertical gap in pixels above each page in the stacked layout the view paints.
	 */
	public final static int PAGE_SPACING = 10;
	
	// 显示的页面宽度与高度
	int pageWidth = 1;
	/**
	 * These start at 1 and are overwritten from page 1's rendered size once a document loads.
	 */
	int pageHeight = 1;
	
	// 页面原始宽度和高度
	int pageDWidth;
	/**
	 * Size of page 1 as rendered on load; zoom multiplies these to get pageWidth and pageHeight.
	 */
	int pageDHeight;
	
	int tpages;
	
	Float zoom = 1.0f;
	/**
	 * Zoom before the last zoom() call, which the view falls back to when a page image can't be
	 * produced.
	 */
	Float zoom_old = zoom;
	
	int antiAliasLevel = 10;
	Float gammaLevel = 1.0f;
	ImageType colorSetting = ImageType.IMAGE_TYPE_RGB;

	int xpos = 0;
	/**
	 * Scroll offsets in pixels; the view subtracts xpos horizontally and translates by ypos
	 * vertically.
	 */
	int ypos = 0;
	
	Document document = null;
	/**
	 * Renderers keyed by 1-based page number, starting with room for 4; doZoom resizes it to 2 or
	 * 4.
	 */
	LruCache<Integer, PageRenderer> renders  = new LruCache<Integer, PageRenderer>(
		4) {
		@Override
		protected void entryRemoved(boolean evicted, Integer key,
		 PageRenderer oldValue, PageRenderer newValue) {
			// Releases the renderer's resources when the cache drops its entry, so trimming or
			// evicting the cache frees rendered pages.
			oldValue.dispose();
			oldValue = null;
		};
	};
	
	Boolean loadSuc = false;
	
	Boolean fitScreen = false;
	
	public EBookViewerModel() {
	}
	
	/**
	 * Returns true only when the file opened and has at least one page. For example "Book.PDF"
	 * yields extension "pdf"; a name without a dot, an unknown extension or zero pages returns
	 * false, and opening errors are logged and also return false.
	 */
	public Boolean loadDocument(String sfile) {
		// The previous document, if any, is closed.
		clearResource();
		
		int ind = sfile.lastIndexOf(".");
		if (ind == -1) return false;
		
		Boolean flag = false;
		String filExt = sfile.substring(ind + 1).toLowerCase();
		try {
			try {
				createDocument(sfile, filExt);
				if (this.document != null && this.document.getPageCount() > 0) {
					this.loadSuc = true;
					this.labelDefaultParam();
					flag = true;
				}
			} catch (DocException ex) {
				OriLog.getLogger(EBookViewerModel.class).error(OriLog.logStack(ex));
			} catch (DocSecurityException ex) {
				OriLog.getLogger(EBookViewerModel.class).error(OriLog.logStack(ex));
			} catch(Throwable ex) {
				System.out.println(OriLog.logStack(ex));
			}
		} catch (Throwable e) {}
		return flag;
	}
	
	public void zoom(Float zoom) {
		if ( !this.loadSuc )
			return;
		// Keeps the prior zoom so a failed render can be undone, then clears fitScreen after
		// rescaling.
		this.zoom_old = this.zoom;
		this.zoom = zoom;
		this.doZoom();
		
		this.fitScreen = false;
	}
	
	private void doZoom() {
		// Drops every cached renderer because they were rendered at the old zoom.
		this.renders.trimToSize(0);
		Float val = this.pageDWidth * this.zoom;
		// The size truncates toward zero: a 600 px wide page at zoom 1.5 gives 900, at 0.5 gives
		// 300.
		this.pageWidth = val.intValue();
		val = this.pageDHeight * this.zoom;
		this.pageHeight = val.intValue();
		// The cache holds 2 renderers at zoom 1.0 or above and 4 below it.
		if (this.zoom >= 1.0)
			this.renders.resize(2);
		else
			this.renders.resize(4);
	}
	
	private void clearResource() {
		// A loaded document also resets zoom, scroll and fit state; a document that opened without
		// pages is only closed.
		if ( this.loadSuc ) {
			this.renders.evictAll();
			this.loadSuc = false;
			this.document.close();
			this.document = null;
			this.zoom = 1.0f;
			this.xpos = 0;
			this.ypos = 0;
			this.fitScreen = false;
		} else if ( this.document != null ) {
			this.document.close();
			this.document = null;
		}
	}
	
	protected void createDocument(String sfile, String type) throws DocException, DocSecurityException {
		if ( type.equals("pdf") ) {
			// Opened with an empty password; any other extension leaves document null, which
			// loadDocument treats as failure.
			this.document = new PdfDocument(sfile, "");
		} else if ( type.equals("xps") ) {
			this.document = new XpsDocument(sfile);
		} else if ( type.equals("cbz") ) {
			this.document = new CbzDocument(sfile);
		} else {
			this.document = null;
		}
	}
	
	protected void labelDefaultParam() { 
		tpages = this.document.getPageCount();
		if ( tpages <= 0 ) return ;
		
		this.recalDefaultParam();
	}
	
	protected void recalDefaultParam() {
		if ( this.loadSuc == false || this.tpages <= 0 ) return;
		
		// Renders page 1 at the current zoom to learn the pixel size used for every page, since
		// the view lays all pages out at one height.
		Page page = this.document.getPage(1);
		PageRenderer render = new PageRenderer(page, this.zoom, 0, this.colorSetting);
		render.setAntiAliasLevel(this.antiAliasLevel);
		render.render(true);

		this.pageDWidth = render.getPagePixels().getWidth();
		this.pageDHeight = render.getPagePixels().getHeight();
		
		this.pageWidth = this.pageDWidth;
		this.pageHeight = this.pageDHeight;
		
		render.getImage();
		// Caches this renderer so page 1 isn't rendered again on first paint.
		this.renders.put(1, render);
	}
	
	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getTpages() {
		return tpages;
	}

	public void setTpages(int tpages) {
		this.tpages = tpages;
	}

	public int getXpos() {
		return xpos;
	}

	public void setXpos(int xpos) {
		this.xpos = xpos;
	}

	public int getYpos() {
		return ypos;
	}

	public void setYpos(int ypos) {
		this.ypos = ypos;
	}
	
	public Boolean getLoadSuc() {
		return loadSuc;
	}
	
	public int getPageDWidth() {
		return pageDWidth;
	}

	public Float getZoom() {
		return zoom;
	}

	public void setZoom(Float zoom) {
		this.zoom = zoom;
		// Unlike zoom(), this doesn't check loadSuc, record zoom_old or clear fitScreen.
		this.doZoom();
	}
	
	public Boolean getFitScreen() {
		return fitScreen;
	}

	public void setFitScreen(Boolean fitScreen) {
		this.fitScreen = fitScreen;
	}
	
	public PageRenderer getPageRenderer(int pno) {
		if ( !this.loadSuc ) return null;
		
		// Pages are 1-based; a miss renders the page at the current zoom and caches it, which may
		// evict and dispose an older renderer.
		if (this.renders.hasKey(pno))
			return this.renders.get(pno);
		
		Page page = this.document.getPage(pno);
		PageRenderer render = new PageRenderer(page, this.zoom, 0, this.colorSetting);
		render.setAntiAliasLevel(this.antiAliasLevel);
		render.render(true);
		this.renders.put(pno, render);
		return render;
	}
	
	public Float getZoom_old() {
		return zoom_old;
	}

	public void setZoom_old(Float zoom_old) {
		this.zoom_old = zoom_old;
	}

	public void zoomIn() {
		// No upper bound, and zoom_old isn't updated here.
		this.zoom += 0.1f;
		this.doZoom();
	}
	
	public void zoomOut() {
		// Steps down by 0.1 only while zoom is at least 0.5, so it stops around 0.4.
		if ( this.zoom.compareTo((float)0.5) >= 0 ) {
			this.zoom -= 0.1f;
			this.doZoom();
		}
	}
	
	public Document getDocument() {
		return this.document;
	}
	
	/**
	 * 释放当前书籍对象占有的资源
	 */
	public void close() {
		// Evicts renderers first so they are disposed even when clearResource skips eviction
		// because loadSuc is false.
		this.renders.evictAll();
		this.clearResource();
	}
}
