package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 密码显示切换事件
 */
public class ShowPasswordEvent extends EventObject {

	private boolean show;

	public ShowPasswordEvent(Object source, boolean show) {
		super(source);
		this.show = show;
	}

	public boolean isShow() {
		return show;
	}
}
