/*
 * Carries one model change to ContactsAppModelListeners as an integer kind and an optional
 * payload. In ContactsAppModel, add and update events carry the item, delete events carry its id
 * string, and refresh and message events carry null.
 */
package com.dordenia.app.contacts.model;

public class ContactsAppModelEvent {
	public static final int VCARD_ADD           = 0;
	public static final int CONTACT_ADD         = 1;
	public static final int VCARD_UPDATE        = 2;
	public static final int CONTACT_UPDATE      = 3;
	public static final int VCARD_DEL           = 4;
	public static final int CONTACT_DEL         = 5;
	public static final int REFRESH_DEFAULT     = 6; 
	public static final int CONTACT_SORT        = 7; 
	public static final int MSG_NEW             = 8; 
	public static final int MSG_PASS            = 9; 

	private int eventID;
	private Object data;

	public ContactsAppModelEvent(int eventID, Object data) {
		this.eventID = eventID;
		this.data = data;
	}

	public int getEventID() {
		return eventID;
	}

	public Object getData() {
		return data;
	}
}
