package com.dordenia.app.explorer.percept.event;

/**
 * The button of a selected-items alert dialog that was clicked.
 */
public class OSelectedAlertDialogEvent {

	public static final int FIRSTBUTTON = 1;
	public static final int SECONDBUTTON = 2;

	private final int type;

	public OSelectedAlertDialogEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
