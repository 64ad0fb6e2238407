/*
 * Holds a time card with an info id and a list of contact persons, all set in the constructor,
 * plus a note and a type that stay null until their setters are called.
 */
package com.dordenia.app.contacts.main.model.entity;

import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.timeflow.data.entity.TimeCard;

import java.util.List;

/**
 * A todo (time card) of the info snippet isid together with the persons related to that snippet.
 */
public class ContactsTodoItem {

	private String infoId;
	private TimeCard card;
	private List<ContactPerson> persons;
	private String note;
	private String type;

	/**
	 * The persons list is kept as passed, so later changes by the caller show through getPersons.
	 */
	public ContactsTodoItem(String infoId, TimeCard card, List<ContactPerson> persons) {
		this.infoId = infoId;
		this.card = card;
		this.persons = persons;
	}

	public String getInfoId() {
		return infoId;
	}

	public TimeCard getCard() {
		return card;
	}

	public List<ContactPerson> getPersons() {
		return persons;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
