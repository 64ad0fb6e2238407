/*
 * Strategy that updates the given contact editor in response to a contacts event.
 */
package com.dordenia.app.explorer.widget.basic.event;

import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.widget.basic.OContactEditor;

public interface RelationContactChangeHandler {

	public void contactChanged(ContactsEvent ce, OContactEditor contactEditor);
}
