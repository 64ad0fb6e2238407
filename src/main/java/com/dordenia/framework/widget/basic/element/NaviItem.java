/*
 * A list item for a left or right page-turn control, with its direction fixed at construction.
 */
package com.dordenia.framework.widget.basic.element;

/**
 * 列表左右翻页的导航项
 */
public class NaviItem extends BaseItem {

	public enum NaviType {
		LEFT, RIGHT
	}

	private NaviType type;

	public NaviItem(NaviType type) {
		super();
		this.type = type;
	}

	public NaviType getType() {
		return type;
	}
}
