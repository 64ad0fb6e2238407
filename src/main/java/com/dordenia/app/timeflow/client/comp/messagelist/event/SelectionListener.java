package com.dordenia.app.timeflow.client.comp.messagelist.event;

/**
 * Catches the events when a selection is made.
 */

public interface SelectionListener {
	
	/**
	 * Called once for each selection that is made.
	 */
	public void SelectionChanged(SelectionEvent event);

}
