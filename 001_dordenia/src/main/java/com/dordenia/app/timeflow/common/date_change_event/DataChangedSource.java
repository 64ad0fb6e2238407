/*
 * Keeps a lazily created set of listeners; fireDataChanged wraps the change kind in one event
 * sourced from this object and hands it to each registered listener.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class DataChangedSource {
	/**
	 * Stays null until the first listener is added, so every other method returns early until
	 * then.
	 */
	private Collection listeners;

	public void addDataChangedListener(DataChangedListener l) {
		if (this.listeners == null) {
			// A HashSet ignores a repeated add, so a listener gets one call per event, in no fixed
			// order.
			this.listeners = new HashSet();
		}

		this.listeners.add(l);
	}

	public void removeDataChangedListener(DataChangedListener l) {
		if (this.listeners == null) {
			return;
		}

		this.listeners.remove(l);
	}

	public void fireDataChanged(DataChangedType kind) {
		if (this.listeners == null) {
			return;
		}

		DataChangedEvent ev = new DataChangedEvent(this, kind);
		notifyListeners(ev);
	}

	protected void notifyListeners(DataChangedEvent ev) {
		if (this.listeners == null) {
			return;
		}

		Iterator iter = this.listeners.iterator();
		while (iter.hasNext()) {
			DataChangedListener l = (DataChangedListener) iter.next();
			l.dataChanged(ev);
		}
	}
}
