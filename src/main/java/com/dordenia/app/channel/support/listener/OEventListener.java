package com.dordenia.app.channel.support.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * General approach of event listeners.
 *
 * @param <T>
 *            Event object type.
 */
public interface OEventListener<T extends EventObject> extends EventListener {
	/**
	 * Invoked when an event occurs.
	 *
	 * @param event
	 *            The instance of this event.
	 */
	public void onEvent(T event);
}
