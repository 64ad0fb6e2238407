package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 感知路径切换事件：path为切换到的路径
 */
public class OPercPathSwitchEvent extends EventObject {

	private String path;

	public OPercPathSwitchEvent(Object source) {
		super(source);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
