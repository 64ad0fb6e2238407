/*
 * A standard EventObject that carries its source plus a string type set once in the constructor;
 * EventObject rejects a null source.
 */
package com.dordenia.framework.desktop.guide.event;

import java.util.EventObject;

/**
 * <p>
 * Description: [引导页变化事件]
 * </p>
 */
public class GuidePageChangeEvent extends EventObject {

	private String type;

	public GuidePageChangeEvent(Object source, String type) {
		super(source);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
