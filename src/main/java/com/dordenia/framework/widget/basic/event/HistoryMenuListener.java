package com.dordenia.framework.widget.basic.event;

/**
 * Implemented by code that reacts to a HistoryMenuEvent. Implementors override one of the two
 * methods (the menu calls menuPerformed; newer code names it historyMenuEventPerformed).
 */
public interface HistoryMenuListener {
	public default void menuPerformed(HistoryMenuEvent event) {
		historyMenuEventPerformed(event);
	}

	public default void historyMenuEventPerformed(HistoryMenuEvent event) {
		menuPerformed(event);
	}
}
