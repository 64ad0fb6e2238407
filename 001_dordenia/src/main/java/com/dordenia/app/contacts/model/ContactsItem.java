package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;

import java.util.Date;

/**
 * Wraps either a card or a contact. Getters prefer the card, and an item built empty returns null
 * from every getter.
 */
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
	 * Returns "" when no address exists. Any exception, such as a null list, yields null instead.
	 */
	public String getEmailAddr() {
		String emailAddr = "";
		try{
			if (vcard != null && !vcard.getEmailAddr().isEmpty()) {
				emailAddr = vcard.getEmailAddr().get(0);
			}
			if (contact != null) {	
					// A job address overrides a personal one.
					if(!contact.getJobInfo().getJobEmailAddr().isEmpty()){
						emailAddr = contact.getJobInfo().getJobEmailAddr().get(0);
					}
					if(emailAddr.isEmpty()){
						if(!contact.getBasicInfo().getOwnEmailAddr().isEmpty()){
							emailAddr = contact.getBasicInfo().getOwnEmailAddr().get(0);
						}
					}
			}
			return emailAddr;
		} catch (Exception e) {
			return null;
		}	
	}

	/**
	 * Only cards carry a validity period, so contacts give null.
	 */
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
			return contact.getBasicInfo().getHeadPortrait();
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

	public String getName() {
		if (vcard != null) {
			return vcard.getName();
		} else if (contact != null) {
			// A null or empty name falls back to the brand name.
			if (contact.getBasicInfo().getName() != null
					&& !contact.getBasicInfo().getName().isEmpty()) {
				return contact.getBasicInfo().getName();
			} else
				return contact.getBasicInfo().getGoodsName();
		} else
			return null;
	}

	/**
	 * Card order is mobile, then fixed phone. Contact order is mobile, job, fixed, then home
	 * phone, each used only while phone is still empty.
	 */
	public String getPhone() {
		String phone = "";
		try{
			if (vcard != null) {
				if (!vcard.getMobilePhone().isEmpty()) {
					phone = vcard.getMobilePhone().get(0);
				}
				if (phone.isEmpty() && !vcard.getFixPhone().isEmpty()) {
					phone = vcard.getFixPhone().get(0);
				}
			}
			if (contact != null) {
				
					if(!contact.getBasicInfo().getMobilePhone().isEmpty()){
						phone = contact.getBasicInfo().getMobilePhone().get(0);
					}
					if(phone.isEmpty()){
						if(!contact.getJobInfo().getJobPhone().isEmpty()){
					    	phone = contact.getJobInfo().getJobPhone().get(0);
						}
					}
					if(phone.isEmpty()){
						if(!contact.getBasicInfo().getFixPhone().isEmpty()){
					    	phone = contact.getBasicInfo().getFixPhone().get(0);
						}
					}
					if(phone.isEmpty()){
						if(!contact.getOtherInfo().getHomePhone().isEmpty()){
					    	phone = contact.getOtherInfo().getHomePhone().get(0);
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
			return  contact.getBasicInfo().getGender();
		}else
			return null;
	}
	

}
