package com.dordenia.app.channel.data.entity;

/**
 * A correspondent, stored in channel.contact; the addresses are its ContactAccount rows.
 */
public class Contact {

	private String contactId;
	private String contactName;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

}
