/*
 * Holds one shared, ordered list of TimeFlowListener objects and delivers each fired TimeFlowEvent
 * to them in the order they were registered.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;

import java.util.ArrayList;
import java.util.List;

public class TimeFlowListenerManager {
	private static TimeFlowListenerManager instance = null;

	/**
	 * Duplicates are allowed: a listener added twice is notified twice.
	 */
	private List<TimeFlowListener> listeners;

	private TimeFlowListenerManager() {
		listeners = new ArrayList<TimeFlowListener>();
	}

	public static synchronized TimeFlowListenerManager getInstance() {
		if (instance == null) {
			instance = new TimeFlowListenerManager();
		}
		return instance;
	}

	public boolean addTimeFlowListener(TimeFlowListener l) {
		return listeners.add(l);
	}

	public boolean removeTimeFlowListener(TimeFlowListener l) {
		return listeners.remove(l);
	}
	
	public boolean removeTimeFlowListenerByClass(Class clazz) {
		// Returns true when nothing matches; otherwise it returns the result of the last removal.
		boolean ret = true;

		for (int i = 0; i < listeners.size(); i++) {
			TimeFlowListener listener = listeners.get(i);
			// Needs an exact class match, so subclasses are kept.
			if (listener.getClass() == clazz) {
				ret = listeners.remove(listener);
				// Steps back so the element shifted into slot i is also checked.
				i--;
			}
		}
		return ret;
	}

	public void fireChanged(TimeFlowEvent event) {
		// The size is read again on each pass, so a listener added during dispatch also gets the
		// event.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).timeFlowChanged(event);
		}
	}
}
