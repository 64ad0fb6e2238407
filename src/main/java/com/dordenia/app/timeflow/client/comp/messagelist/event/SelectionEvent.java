package com.dordenia.app.timeflow.client.comp.messagelist.event;

import java.util.EventObject;

/**
 * Event raised when a selection is made.
 */

public class SelectionEvent extends EventObject {

	/**
	 * Carries only its source and no other data.
	 */
	public SelectionEvent(final Object source) {
		super(source);
	}

}
