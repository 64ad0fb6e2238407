/*
 * Callback that fireAppModelChanged invokes once for each event it fires.
 */
package com.dordenia.app.contacts.model;

public interface ContactsAppModelListener {
	   public void appModelChanged(ContactsAppModelEvent event);
}
