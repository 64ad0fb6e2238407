/*
 * Carries a change notice from the contacts model: an event code taken from the constants below
 * plus an untyped payload. Listeners branch on getEventID and cast getData to whatever that event
 * sends.
 */
package com.dordenia.app.contacts.model;

/**
 * The model event to announce the model-change to the listeners
 */
public class ContactsAppModelEvent {
	/**
	 * The codes run consecutively from 0 to 13, so a new code needs a value not already taken.
	 */
	public static final int VCARD_ADD         = 0;
	public static final int CONTACT_ADD       = 1;
	public static final int VCARD_UPDATE      = 2;
	public static final int CONTACT_UPDATE    = 3;
	public static final int VCARD_DEL         = 4;
	public static final int CONTACT_DEL       = 5;
	public static final int REFRESH_DEFAULT   = 6;
	public static final int CONTACT_SORT      = 7;
	public static final int MSG_NEW           = 8;
	public static final int MSG_PASS          = 9;
	public static final int GROUP_ADD         = 10;
	public static final int GROUP_UPDATE      = 11;
	public static final int GROUP_DEL         = 12;
	public static final int REFRESH_CYDOWID   = 13;	// 更新了云端id

	/**
	 * Not checked against the constants; the constructor accepts any int.
	 */
	private int              eventID;
	/**
	 * The payload type depends on the event, and it may be null.
	 */
	private Object           data;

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
