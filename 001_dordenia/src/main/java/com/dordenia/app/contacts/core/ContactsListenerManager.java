/*
 * Single registry of ContactsListener objects that the contact and vcard managers notify after
 * each change they make.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsListenerManager {
	private static ContactsListenerManager inst;
	private List<ContactsListener> listeners;
	private ContactsListenerManager() {
		listeners = new ArrayList<ContactsListener>();
	}
	public static synchronized ContactsListenerManager getInstance() { 
		if(inst == null) {
			inst = new ContactsListenerManager();
		}
		return inst;
	}
	
	/**
	 * Backed by an ArrayList, so a listener added twice is stored twice and called twice per
	 * event.
	 */
	public boolean addContactsListenerManager(ContactsListener l){
		return this.listeners.add(l);
	}
	
	public boolean removeContactsListenerManager(ContactsListener l){
		return this.listeners.remove(l);
	}
	
	/**
	 * Calls each listener in registration order, one after another, on the caller's thread.
	 */
	public void fireChanged(ContactsEvent event){
		for(int i = 0; i < this.listeners.size(); i++){
			this.listeners.get(i).changed(event);
		}
	}
}
