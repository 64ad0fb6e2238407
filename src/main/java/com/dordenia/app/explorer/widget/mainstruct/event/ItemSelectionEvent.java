package com.dordenia.app.explorer.widget.mainstruct.event;

import java.util.EventObject;

/**
 * The item picked in a text tip pane: its text.
 */
public class ItemSelectionEvent extends EventObject {

	private final String text;

	public ItemSelectionEvent(Object source, String text) {
		super(source);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
