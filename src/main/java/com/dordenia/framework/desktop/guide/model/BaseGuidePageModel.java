/*
 * Holds a guide's ordered pages, the index of the page shown, a cached reference to that page for
 * painting, and a flag for drawing backgrounds. Selecting an index or replacing the list refreshes
 * the cached page.
 */
package com.dordenia.framework.desktop.guide.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：引导页model类
 * 
 * 
 */
public class BaseGuidePageModel {
	private int index;
	private PageElement curElement;
	private List<PageElement> listPageElement;
	private boolean showBgImg; // 是否使用背景图片

	public BaseGuidePageModel() {
		super();
		this.listPageElement = new ArrayList<PageElement>();
		this.showBgImg = true;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The index is stored before List.get runs, so an out-of-range value throws and leaves
	 * curElement unchanged.
	 */
	public void setIndex(int index) {
		this.index = index;
		this.curElement = this.listPageElement.get(index);
	}

	public void addPageElement(PageElement element) {
		this.listPageElement.add(element);
	}

	public PageElement getElement() {
		return curElement;
	}

	public List<PageElement> getListPageElement() {
		return listPageElement;
	}

	/**
	 * Always restarts at the first page, so an empty list makes get(0) throw.
	 */
	public void setListPageElement(List<PageElement> listPageElement) {
		this.listPageElement = listPageElement;
		this.index = 0;
		this.curElement = this.listPageElement.get(this.index);
	}

	/**
	 * 清理资源
	 */
	public void clearAllElements() {
		// Each element drops its images, then curElement is nulled so painting shows no page.
		for (int i = 0; i < this.listPageElement.size(); i++) {
			PageElement element = this.listPageElement.get(i);
			element.clearUIResource();
		}
		this.listPageElement.clear();
		this.curElement = null;
	}

	/**
	 * @description 是否使用背景图片
	 */
	public boolean isShowBgImg() {
		return showBgImg;
	}

	/**
	 * @description 是否使用背景图片
	 * @param showBgImg
	 */
	public void setShowBgImg(boolean showBgImg) {
		this.showBgImg = showBgImg;
	}

}
