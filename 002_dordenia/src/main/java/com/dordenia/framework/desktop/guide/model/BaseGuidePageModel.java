/*
 * Holds the ordered guide pages and which one is showing, caching the current element so callers
 * read it without indexing the list again.
 */
package com.dordenia.framework.desktop.guide.model;

import java.util.ArrayList;
import java.util.List;

public class BaseGuidePageModel {
	private int index;
	private PageElement curElement;
	
	/** 页面元素集合 */
	private List<PageElement> listPageElement=new ArrayList<PageElement>();
	
	/** 获取当前显示的引导页面索引 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * 设置当前显示的引导页面索引
	 * 从0至listPageElement.size()-1
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
		// List.get throws IndexOutOfBoundsException outside 0..size-1, after index has already
		// been assigned.
		this.curElement=listPageElement.get(index);
	}
	
	/** 添加页面元素 */
	public void addPageElement(PageElement pageElement){
		this.listPageElement.add(pageElement);
	}
	
	/** 获取当前页面元素 */
	public PageElement getElement(){
		return this.curElement;
	}
	
	/** 获取页面元素集合 */
	public List<PageElement> getListPageElement() {
		return listPageElement;
	}
	
	/** 设置页面元素集合，同时重置当前显示页面索引为0 */
	public void setListPageElement(List<PageElement> listPageElement) {
		this.listPageElement = listPageElement;
		this.index=0;
		// Throws on an empty list, after the list and index have already been replaced.
		this.curElement=listPageElement.get(this.index);
	}
}
