/*
 * Holds the first and last visible page numbers and the vertical position where the first one
 * starts; the two-argument constructor sets that position to 0.
 */
package com.dordenia.tool.pdf.model;

/**
 * 可见页面的范围（起始页与结束页）
 */
public class PageRange {
	int spage;
	int epage;
	//起始页面垂直坐标位置
	int svpos;
	
	public PageRange(int spage, int epage) {
		this(spage, epage, 0);
	}
	
	public PageRange(int spage, int epage, int svpos) {
		this.spage = spage;
		this.epage = epage;
		this.svpos = svpos;
	}
	
	public int getEpage() {
		return epage;
	}
	public void setEpage(int epage) {
		this.epage = epage;
	}
	public int getSpage() {
		return spage;
	}
	public void setSpage(int spage) {
		this.spage = spage;
	}
	
	public int getSvpos() {
		return svpos;
	}

	public void setSvpos(int svpos) {
		this.svpos = svpos;
	}
}
