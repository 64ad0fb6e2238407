/*
 * Holds the state behind a paged document view: the open jmupdf document, the current zoom and
 * page size, a scroll position and a small cache of rendered pages. loadDocument chooses the
 * document type from the file extension and closes any earlier document first. On success it
 * renders page 1 to learn the default page size. Zooming empties the cache, scales that default
 * size and sets the cache capacity, and getPageRenderer then renders pages at the current zoom on
 * demand and caches them by page number. loadSuc blocks zoom and page rendering until a document
 * with pages is open.
 */
package com.dordenia.tool.pdf.model;

import com.dordenia.framework.utils.UIAdapterUtil;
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
	public static final int VSCROLLBAR_WIDTH = UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBAR_WIDTH");
	public static final int HSCROLLBAR_HEIGHT = UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBAR_WIDTH");
	public static final int PAGE_SPACING = 10;
	/**
	 * Rendered pages keyed by page number; the entryRemoved override disposes every renderer that
	 * the cache removes.
	 */
	LruCache<Integer, PageRenderer> renders;
	int tpages;
	Float zoom = 1.0f;
	Float zoom_old = zoom;
	int antiAliasLevel = 10;
	Float gammaLevel = 1.0f;
	ImageType colorSetting = ImageType.IMAGE_TYPE_RGB;

	int pageWidth = 1;
	int pageHeight = 1;
	/**
	 * Size of page 1 in pixels as measured at load; pageWidth and pageHeight are these values
	 * multiplied by zoom.
	 */
	int pageDWidth;
	int pageDHeight;
	Document document = null;
	
	int xpos = 0;
	int ypos = 0;
	Boolean loadSuc;
	Boolean fitScreen;
	
	public EBookViewerModel() {
		renders = new LruCache<Integer, PageRenderer>(4) {
		    @Override
		    protected void entryRemoved(boolean evicted, Integer key, PageRenderer oldValue, PageRenderer newValue) {
		    	oldValue.dispose();
		    	oldValue = null;
		    }
		};
		loadSuc = false;
		fitScreen = false;
	}
	
	public Boolean loadDocument(String sfile, String password) throws DocException, DocSecurityException
	{
		// Any previously loaded document is closed and the view state reset before the new file is
		// opened.
		clearResource();
		int ind = sfile.lastIndexOf(".");
		if (ind == -1){
			return false;			
		}
		
		Boolean flag = false;
		// Only the text after the last dot counts, lower-cased, so "Report.PDF" gives "pdf"; an
		// unknown extension leaves document null, and false is returned.
		String filExt = sfile.substring(ind + 1).toLowerCase();
		createDocument(sfile, filExt, password);
		if(document!=null && document.getPageCount() > 0)
		{
			loadSuc = true;
			labelDefaultParam();
			flag = true;
		}
		else if(document!=null)
		{
			// A document with no pages is closed and dropped, so loadSuc stays false.
			document.close();
			document = null;
		}
		return flag;
	}
	
	public void zoom(Float zoom)
	{
		if(!loadSuc)
		{
			return;
		}
		this.zoom_old = this.zoom;
		this.zoom = zoom;
		doZoom();
		
		this.fitScreen = false;
	}
	
	private void doZoom()
	{
		// Cached pages were rendered at the old zoom, so all of them are dropped before the sizes
		// change.
		renders.trimToSize(0);
		// For example, a default width of 612 at zoom 1.25 gives 765; intValue truncates any
		// fraction.
		Float val = pageDWidth * zoom;
		pageWidth = val.intValue();
        val = pageDHeight * zoom;
        pageHeight = val.intValue();
		// At 100% and above the cache keeps only 2 pages, and below 100% it keeps 4.
		if(zoom>=1.0)
		{
			renders.resize(2);
		}
		else
		{
			renders.resize(4);
		}
	}

	private void clearResource()
	{
		// Nothing is closed before the first successful load, because document is kept only when a
		// load succeeds.
		if(loadSuc)
		{
			renders.evictAll();
			loadSuc = false;
			document.close();
			document = null;
			zoom = 1.0f;
			xpos = 0;
			ypos = 0;
			fitScreen = false;
		}
	}
	
	protected void createDocument(String sfile, String type, String password)
			throws DocException, DocSecurityException {
		if (type.equals("pdf")) {
			document = new PdfDocument(sfile, password);
		} else if (type.equals("xps")) {
			document = new XpsDocument(sfile);
		} else if (type.equals("cbz")) {
			document = new CbzDocument(sfile);
		} else {

			document = null;
		}
	}
	
	protected void labelDefaultParam() 
	{
		tpages = document.getPageCount();

		if (tpages <= 0) {
			return;
		}
		recalDefaultParam();
	}
	
	protected void recalDefaultParam() 
	{
        if(loadSuc && tpages>0)
        {
			// Pages are numbered from 1, the same numbering getPageRenderer uses for its cache
			// keys.
			Page page = document.getPage(1);
			PageRenderer render = new PageRenderer(page, zoom, 0, colorSetting);
			render.setAntiAliasLevel(antiAliasLevel);
			render.render(true);
			pageDWidth = render.getPagePixels().getWidth();
			pageDHeight = render.getPagePixels().getHeight();			
			pageWidth = pageDWidth;
			pageHeight = pageDHeight;
			
			render.getImage();
			// The render of page 1 stays in the cache, so the first request for that page reuses
			// it.
			renders.put(1, render);
        }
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

	/**
	 * Unlike zoom(Float), this method leaves zoom_old and fitScreen unchanged and does not check
	 * loadSuc.
	 */
	public void setZoom(Float zoom) {
		this.zoom = zoom;
        doZoom();
	}

	public Boolean getFitScreen() {
		return fitScreen;
	}

	public void setFitScreen(Boolean fitScreen) {
		this.fitScreen = fitScreen;
	}
	public PageRenderer getPageRenderer(int pno)
	{
		if(!loadSuc)
		{
			return null;
		}
		if(renders.hasKey(pno))
		{
			return renders.get(pno);
		}
		Page page = document.getPage(pno);
		// A page that is not cached is rendered at the current zoom; after doZoom the cache is
		// empty, so each page is rendered again at the new scale when it is first requested.
		PageRenderer render = new PageRenderer(page, zoom, 0, colorSetting);
		render.setAntiAliasLevel(antiAliasLevel);
		render.render(true);
		renders.put(pno, render);
		return render;
	}

	public Float getZoom_old() {
		return zoom_old;
	}

	public void setZoom_old(Float zoom_old) {
		this.zoom_old = zoom_old;
	}

	public void zoomIn()
	{
		this.zoom += 0.1f;
		doZoom();		
	}
	
	public void zoomOut()
	{
		// Zooming out stops once zoom drops below 0.5: a zoom of 0.5 steps to about 0.4, and any
		// further calls do nothing.
		if(this.zoom.compareTo(0.5f)>=0)
		{
			this.zoom -= 0.1f;
			doZoom();
		}

	}

	public Document getDocument() {
		return document;
	}
	
	public void close(){
		renders.evictAll();
	}
}
