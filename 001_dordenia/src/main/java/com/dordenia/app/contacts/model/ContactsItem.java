/*
 * Wraps either a vcard or a contact so list views can read both through one set of getters. A
 * getter for a field both have reads the vcard when present, otherwise the contact. With neither
 * present it returns null. getStartTime and getEndTime read only the vcard.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;

import java.util.Date;

public class ContactsItem {
	private ContactsVcard vcard;
	private ContactsContact contact;

	public ContactsItem(ContactsVcard vcard) {
		this.vcard = vcard;
	}
	public ContactsItem(ContactsContact contact) {
		this.contact = contact;
	}
	public ContactsItem() {
	}
	
	/**
	 * Starts from an empty string, so the result is "" when no address is found and null if any
	 * lookup throws. If both objects are set, a contact's work address replaces the vcard's
	 * address. The contact's personal address is used only when the contact has no work address
	 * and the vcard gave none either.
	 */
	public String getEmailAddr() {
		String emailAddr = "";
		try{
			if (vcard != null && !vcard.getProperties(ContactsProperty.EMAIL).isEmpty()) {
				emailAddr = vcard.getProperties(ContactsProperty.EMAIL).get(0);
			}
			if (contact != null) {	
					if(!contact.getProperties(ContactsProperty.EMAIL_WORK).isEmpty()){
						emailAddr = contact.getProperties(ContactsProperty.EMAIL_WORK).get(0);
					}
					if(emailAddr.isEmpty()){
						if(!contact.getProperties(ContactsProperty.EMAIL_PERSONAL).isEmpty()){
							emailAddr = contact.getProperties(ContactsProperty.EMAIL_PERSONAL).get(0);
						}
					}
			}
			return emailAddr;
		} catch (Exception e) {
			return null;
		}	
	}

	public Date getEndTime() {
		if (vcard != null) {
			return vcard.getEndTime();
		}
		return null;
	}

	public byte[] getHeadPortrait() {
		if (vcard != null) {
			return vcard.getHeadPortrait();
		} else if (contact != null) {
			return contact.getHeadPortrait();
		} else {
			return null;
		}
	}

	public String getId() {
		if (vcard != null) {
			return vcard.getId();
		} else if (contact != null) {
			return contact.getId();
		} else
			return null;
	}

	/**
	 * For a contact with a null or empty name, the goods name is returned instead.
	 */
	public String getName() {
		if (vcard != null) {
			return vcard.getName();
		} else if (contact != null) {
			if (contact.getName() != null
					&& !contact.getName().isEmpty()) {
				return contact.getName();
			} else
				return contact.getGoodsName();
		} else
			return null;
	}

	/**
	 * Each source is tried only while phone is still empty. A vcard tries mobile, then PHONE. A
	 * contact tries mobile, work, PHONE and home in that order. The contact's mobile number is the
	 * exception: it always replaces a vcard number. A thrown exception gives null, and no number
	 * gives "".
	 */
	public String getPhone() {
		String phone = "";
		try{
			if (vcard != null) {
				if (!vcard.getProperties(ContactsProperty.PHONE_MOBILE).isEmpty()) {
					phone = vcard.getProperties(ContactsProperty.PHONE_MOBILE).get(0);
				}
				if (phone.isEmpty() && !vcard.getProperties(ContactsProperty.PHONE).isEmpty()) {
					phone = vcard.getProperties(ContactsProperty.PHONE).get(0);
				}
			}
			if (contact != null) {
				
					if(!contact.getProperties(ContactsProperty.PHONE_MOBILE).isEmpty()){
						phone = contact.getProperties(ContactsProperty.PHONE_MOBILE).get(0);
					}
					if(phone.isEmpty()){
						if(!contact.getProperties(ContactsProperty.PHONE_WORK).isEmpty()){
					    	phone = contact.getProperties(ContactsProperty.PHONE_WORK).get(0);
						}
					}
					if(phone.isEmpty()){
						if(!contact.getProperties(ContactsProperty.PHONE).isEmpty()){
					    	phone = contact.getProperties(ContactsProperty.PHONE).get(0);
						}
					}
					if(phone.isEmpty()){
						if(!contact.getProperties(ContactsProperty.PHONE_HOME).isEmpty()){
					    	phone = contact.getProperties(ContactsProperty.PHONE_HOME).get(0);
						}
					}
			}
			return phone;
		} catch (Exception e) {
			return null;
		}		
	}

	public Date getStartTime() {
		if (vcard != null) {
			return vcard.getStartTime();
		} else
			return null;
	}
	
	public ContactsContact getContact() {
		return contact;
	}
	
	public ContactsVcard getVcard() {
		return vcard;
	}
	
	public Date getCreateTime(){
		if (vcard != null) {
			return vcard.getCreateTime();
		} else if (contact != null) {
			return contact.getCreateTime();
		} else
			return null;
	}
	
	public Date getUpdateTime(){
		if (vcard != null) {
			return vcard.getUpdateTime();
		} else if (contact != null) {
			return contact.getUpdateTime();
		} else
			return null;
	}
	
	public String getGender() {
		if(vcard != null){
			return vcard.getGender();
		}else if(contact != null){
			return  contact.getGender();
		}else
			return null;
	}
	

}
