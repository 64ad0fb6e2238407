/*
 * Swing ChangeEvent that carries a ChangeEventType tag, NORMAL by default; GeneralPageModel sets
 * the tag before firing so listeners can tell which setting changed.
 */
package com.dordenia.app.setting.event;

import javax.swing.event.ChangeEvent;

public class CustomChangeEvent extends ChangeEvent {
	public enum ChangeEventType {
		LINKUPDATE, NORMAL, DATESTYLE, HOURS, BUTTON, CURTIMEPERIOD
	}

	private ChangeEventType type = ChangeEventType.NORMAL;

	public CustomChangeEvent(Object source) {
		super(source);
	}

	public ChangeEventType getType() {
		return type;
	}

	public void setType(ChangeEventType type) {
		this.type = type;
	}

}
