package com.dordenia.framework.widget.basic.event;

/**
 * Implemented by code that reacts to a HistoryMenuEvent.
 */
public interface HistoryMenuListener {
	public void menuPerformed(HistoryMenuEvent event);
}
