/*
 * One button in a page navigator: previous, next or a numbered page. It holds its area, hover,
 * pressed and selected flags, and a needed width. The static factories set the type. getSName
 * turns the item into its label: a localized string for previous and next, and the page number
 * otherwise.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class PageNaviItem {
	public enum NaviItemType {NEXTPAGE, PREVIOUSPAGE, PAGE};
	NaviItemType type;
	int page;
	Rectangle area;
	Boolean hover;
	Boolean pressed;
	Boolean selected;
	int needwidth;
	
	public PageNaviItem() {
		super();
		// The page defaults to 1, and the previous and next factories keep that value because they
		// do not set a page.
		page = 1;
		type = NaviItemType.PAGE;
		area = new Rectangle();
		hover = false;
		pressed = false;
		selected = false;
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(int x, int y, int w, int h) {
		area.setBounds(x, y, w, h);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public NaviItemType getType() {
		return type;
	}

	public void setType(NaviItemType type) {
		this.type = type;
	}
	
	public static PageNaviItem createPrevPageNaviItem(){
		PageNaviItem ret = new PageNaviItem();
		ret.setType(NaviItemType.PREVIOUSPAGE);
		return ret;
	}
	
	public static PageNaviItem createNextPageNaviItem(){
		PageNaviItem ret = new PageNaviItem();
		ret.setType(NaviItemType.NEXTPAGE);
		return ret;
	}	
	
	public static PageNaviItem createPageNaviItem(int page){
		PageNaviItem ret = new PageNaviItem();
		ret.setType(NaviItemType.PAGE);
		ret.setPage(page);
		return ret;
	}

	public Boolean getHover() {
		return hover;
	}

	public void setHover(Boolean hover) {
		this.hover = hover;
	}

	public Boolean getPressed() {
		return pressed;
	}

	public void setPressed(Boolean pressed) {
		this.pressed = pressed;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * The next and previous labels come from the global string table by key; a page item shows its
	 * number, so page 12 gives "12".
	 */
	public String getSName(){
		if(type.equals(NaviItemType.NEXTPAGE)) {
			return UIAdapterUtil.getInstance().getGlobalString("Widget_Nextpage");
		}else if(type.equals(NaviItemType.PREVIOUSPAGE)) {
			return UIAdapterUtil.getInstance().getGlobalString("Widget_Previouspage");
		}else {
			return String.format("%d", page);
		}
	}

	public int getNeedwidth() {
		return needwidth;
	}

	public void setNeedwidth(int needwidth) {
		this.needwidth = needwidth;
	}
}
