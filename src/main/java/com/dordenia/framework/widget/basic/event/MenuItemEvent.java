package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 菜单项事件：事件源为菜单数据，type为事件类型
 */
public class MenuItemEvent extends EventObject {

	private int type;

	public MenuItemEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
