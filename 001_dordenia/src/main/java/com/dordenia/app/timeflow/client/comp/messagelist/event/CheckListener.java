package com.dordenia.app.timeflow.client.comp.messagelist.event;

/**
 * Receives the check-all state whenever it is set or reported.
 */
public interface CheckListener{
	public void checkChanged(CheckEvent event);
}
