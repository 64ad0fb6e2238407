/*
 * Holds one menu entry; the source object, icon and text are fixed by the constructor, while
 * realText stays null until setRealText is called.
 */
package com.dordenia.app.explorer.widget.basic.model;

import java.awt.Image;

/**
 * 选项菜单中的一项：来源对象、图标、显示文字；realText 为选中后实际使用的文字（如账号）
 */
public class OItemsShowMenuData {

	private Object sourceObj;
	private Image icon;
	private String text;
	/**
	 * No fallback to text is made here, so callers get null when it is unset.
	 */
	private String realText;

	public OItemsShowMenuData(Object sourceObj, Image icon, String text) {
		this.sourceObj = sourceObj;
		this.icon = icon;
		this.text = text;
	}

	public Object getSourceObj() {
		return sourceObj;
	}

	public Image getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public String getRealText() {
		return realText;
	}

	public void setRealText(String realText) {
		this.realText = realText;
	}
}
