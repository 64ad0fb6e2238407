/*
 * Carries one of five distinct integer change codes (START, BLOCK, COMPLETED, CANCEL or
 * COMPLETED_FAILED) together with the event source, so listeners can switch on the code.
 */
package com.dordenia.app.timeflow.cychnl.share;

import javax.swing.event.ChangeEvent;

public class ShareModelChangeEvent extends ChangeEvent {

	public static final int START = -1;
	public static final int COMPLETED = 1;
	public static final int BLOCK = 0;
	public static final int CANCEL = 10;
	public static final int COMPLETED_FAILED = 11;



	private int changeType;

	public ShareModelChangeEvent(int changeType, Object source) {
		super(source);
		this.changeType = changeType;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

}
