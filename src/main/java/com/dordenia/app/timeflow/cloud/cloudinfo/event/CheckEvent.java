package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventObject;

/**
 * Tells CheckListeners that a check box was set or cleared; the folder pane adds its overall
 * state (nothing, some or all checked).
 */
public class CheckEvent extends EventObject {

	private boolean check;
	private String checkState;

	public CheckEvent(Object source, boolean check) {
		super(source);
		this.check = check;
	}

	public boolean isCheck() {
		return check;
	}

	public String getCheckState() {
		return checkState;
	}

	public void setCheckState(String checkState) {
		this.checkState = checkState;
	}
}
