/*
 * Event that carries its source and an integer type code fixed at construction.
 */
package com.dordenia.framework.init.event;

import java.util.EventObject;

/**
 * <p>
 * Description: [初始化向导的导航变化事件]
 * </p>
 */
public class NavigationChangeEvent extends EventObject {

	private int type;

	public NavigationChangeEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
