/*
 * Singleton registry that calls every registered ContactsListener in registration order when
 * fireChanged is given an event.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsListenerManager {
	private static ContactsListenerManager inst;
	private List<ContactsListener> listeners = new ArrayList<ContactsListener>();

	private ContactsListenerManager() {
	}

	public synchronized static ContactsListenerManager getInstance() {
		if (inst == null) {
			inst = new ContactsListenerManager();
		}
		return inst;
	}

	public boolean addContactsListener(ContactsListener l) {
		return listeners.add(l);
	}

	public boolean removeContactsListener(ContactsListener l) {
		return listeners.remove(l);
	}

	public void fireChanged(ContactsEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			ContactsListener l = listeners.get(i);
			l.changed(event);
			// If the listener removed itself during changed, the next one has moved into slot i;
			// stepping i back keeps it from being skipped. Example: with [a,b], a removes itself
			// and b is now at 0.
			if (i >= listeners.size() || listeners.get(i) != l) {
				i--;
			}
		}
	}
}
