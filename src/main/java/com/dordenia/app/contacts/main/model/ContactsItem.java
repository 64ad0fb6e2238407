/*
 * Presents a contact, a vcard, a group or an explorer person through one shared set of getters.
 * Each constructor stores its source and then computes a lowercase pinyin key from the name once.
 * Every getter checks the source fields in a fixed order and delegates to the first non-null one,
 * or returns null when none applies. Phone, email and id lookups scan the contact's or vcard's
 * property list for the first usable value.
 */
package com.dordenia.app.contacts.main.model;

import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.person.ContactPerson;

import java.util.Date;
import java.util.List;

/**
 * One row of the contacts lists: a contact, an own vcard, a group or a person from the explorer.
 */
public class ContactsItem {

	private ContactsContact contact;
	private ContactsVcard vcard;
	private ContactsGroup group;
	private ContactPerson person;
	/**
	 * Set only at construction, so a later setPerson does not recompute it.
	 */
	private String pinyin;
	/**
	 * Stays 0 until setSyncFailedCode is called.
	 */
	private int syncFailedCode;

	public ContactsItem(ContactsContact contact) {
		this.contact = contact;
		initPinyin();
	}

	public ContactsItem(ContactsVcard vcard) {
		this.vcard = vcard;
		initPinyin();
	}

	public ContactsItem(ContactsGroup group) {
		this.group = group;
		initPinyin();
	}

	public ContactsItem(ContactPerson person) {
		this.person = person;
		initPinyin();
	}

	private void initPinyin() {
		String name = getName();
		// A null name yields an empty key rather than null, so getPinyin never returns null after
		// construction.
		pinyin = name == null ? "" : PinyinUtil.getPinyin(name).toLowerCase();
	}

	public ContactsContact getContact() {
		return contact;
	}

	public ContactsVcard getVcard() {
		return vcard;
	}

	public ContactsGroup getGroup() {
		return group;
	}

	public ContactPerson getPerson() {
		return person;
	}

	public void setPerson(ContactPerson person) {
		// On an item built from a contact, vcard or group, that source is checked first, so getId
		// and getName keep returning its values after this call.
		this.person = person;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getId() {
		if (contact != null) {
			return contact.getId();
		}
		if (vcard != null) {
			return vcard.getId();
		}
		if (group != null) {
			return group.getId();
		}
		if (person != null) {
			// For a person the id comes from its contact id.
			return person.getContactId();
		}
		return null;
	}

	public String getName() {
		if (contact != null) {
			return contact.getShowName();
		}
		if (vcard != null) {
			return vcard.getName();
		}
		if (group != null) {
			return group.getName();
		}
		if (person != null) {
			return person.getName();
		}
		return null;
	}

	public Date getUpdateTime() {
		if (contact != null) {
			return contact.getUpdateTime();
		}
		if (vcard != null) {
			return vcard.getUpdateTime();
		}
		if (group != null) {
			return group.getUpdateTime();
		}
		// A person has no update time here, so it returns null.
		return null;
	}

	public Date getCreateTime() {
		if (vcard != null) {
			return vcard.getCreateTime();
		}
		if (contact != null) {
			return contact.getCreateTime();
		}
		if (group != null) {
			return group.getCreateTime();
		}
		return null;
	}

	/** The validity of a vCard; null for the others. */
	public Date getStartTime() {
		return vcard != null ? vcard.getStartTime() : null;
	}

	public Date getEndTime() {
		return vcard != null ? vcard.getEndTime() : null;
	}

	public String getGender() {
		if (vcard != null) {
			return vcard.getGender();
		}
		return contact != null ? contact.getGender() : null;
	}

	public byte[] getHeadPortrait() {
		if (vcard != null) {
			return vcard.getHeadPortrait();
		}
		return contact != null ? contact.getHeadPortrait() : null;
	}

	private List<ContactsProperty> getProperties() {
		if (contact != null) {
			return contact.getProperties();
		}
		if (vcard != null) {
			return vcard.getProperties();
		}
		// Groups and persons carry no properties, so the phone, email and id getters return null
		// for them.
		return null;
	}

	private String getFirstProperty(String type) {
		List<ContactsProperty> properties = getProperties();
		if (properties != null) {
			for (ContactsProperty property : properties) {
				// The type is matched by substring, so any type string containing the constant
				// counts. The first match in list order wins, and null or empty values are
				// skipped.
				if (property.getType() != null && property.getType().contains(type) && property.getValue() != null
						&& !property.getValue().isEmpty()) {
					return property.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * The first phone number of the card.
	 */
	public String getPhone() {
		return getFirstProperty(ContactsProperty.PHONE);
	}

	/**
	 * The first email address of the card.
	 */
	public String getEmailAddr() {
		return getFirstProperty(ContactsProperty.EMAIL);
	}

	/**
	 * The card's Dordenia id property.
	 */
	public String getDordeniaId() {
		return getFirstProperty(ContactsProperty.CYDOWID);
	}

	public int getSyncFailedCode() {
		return syncFailedCode;
	}

	public void setSyncFailedCode(int syncFailedCode) {
		this.syncFailedCode = syncFailedCode;
	}
}
