/*
 * Shared string constants for the contacts app: the application id, the channel name, and the
 * codes that tag each data-sync data type.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsConstants {

	// app
	public final String APP_ID = "YOUR_APP_ID";

	// channel
	public final String APP_CHANNEL = "contact";

	// data type
	public final String DATASYNC_DATATYPE_CONTACT = "2";
	public final String DATASYNC_DATATYPE_VCARD = "3";
	public final String DATASYNC_DATATYPE_USERECORD = "6";
	public final String DATASYNC_DATATYPE_SHARERECORD = "7";
	
}
