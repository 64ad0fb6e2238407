/*
 * Callback interface whose single changed method receives each ContactsEvent notification.
 */
package com.dordenia.app.contacts.event;

public interface ContactsListener {
    void changed(ContactsEvent event);
}
