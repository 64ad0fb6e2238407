/*
 * Wraps a single vcard, contact or group behind one set of getters, so callers can read ids,
 * names, times and contact details without checking which kind they hold. Each constructor sets
 * only one of the three fields, and the no-argument one sets none. Most getters test the fields in
 * the order vcard, contact, group, and return null when none is set. Property lookups go through
 * the private property-list helper and scan the list several times in a fixed order of preference.
 * Company, school and grade ask the cached contact type's template which meaning the contact's
 * company and department fields carry.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsItem {

	private ContactsVcard vcard;
	private ContactsContact contact;
	private ContactsGroup group;

	public ContactsItem (ContactsVcard vcard) {
		this.vcard = vcard;
	}

	public ContactsItem (ContactsContact contact) {
		this.contact = contact;
	}

	public ContactsItem (ContactsGroup group) {
		this.group = group;
	}

    public ContactsItem() {
    }

    /**
     * Returns the value of the first property whose type equals the default id type. Failing that,
     * it returns the id looked up from the first phone-like property, or an empty string. It
     * returns null if any step throws, for example on a property whose type is null.
     */
    public String getDordeniaId() {
		String cydowid = "";
		try {
			if (!this.getProperties().isEmpty()) {
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
						return p.getValue();
					}
				}
				for (ContactsProperty p : this.getProperties()) {
					// This check uses contains rather than equals, so any type whose text includes
					// the phone marker matches.
					if (p.getType().contains(ContactsProperty.PHONE)) {
						return ContactsProcessor.getDordeniaIdByPhone(p.getValue(), false);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return cydowid;
	}

    /**
     * A work email wins even when a personal email comes earlier in the list, because the whole
     * list is scanned for work before any personal entry is considered.
     */
    public String getEmailAddr() {
		String emailAddr = "";
		try {
			if (!this.getProperties().isEmpty()) {
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.EMAIL_WORK)) {
						return p.getValue();
					}
				}
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {
						return p.getValue();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return emailAddr;
	}
	
	public Date getEndTime(){
		if (vcard != null) {
			return vcard.getEndTime();
		}
		return null;
	}

	/**
	 * A group has no portrait of its own, so a group item yields null here.
	 */
	public byte[] getHeadPortrait() {
		if (vcard != null) {
			return vcard.getHeadPortrait();
		} else if (contact != null) {
			return contact.getHeadPortrait();
		}
		return null;
	}

	public List<Image> getGroupHeads() {
		List<Image> images = new ArrayList<>();
		if (group != null) {
			// Collects the heads of at most four group members.
			for (ContactsContact con : ContactsCacheManager.getAppModel().getGroupContacts(group)) {
				// Portraits are taken in the order the cache returns the group's members, so which
				// four appear depends on that order.
				images.add(OFileTool.bytesToImage(con.getHeadPortrait()));
				if (images.size() == 4) {
					break;
				}
			}
		}
		return images;
	}

	/**
	 * A non-group item counts as 0. Otherwise the relation count fills the localized template's
	 * placeholder, e.g. 5 relations puts 5 into it.
	 */
	public String getGroupMemberSum() {
		int sum = 0;
		if (group != null) {
			sum = group.getGroupRelations().size();
		}
		return String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_Group_Sum_Str"), sum);
	}

	public String getId() {
		if (vcard != null) {
			return vcard.getId();
		} else if (contact != null) {
			return contact.getId();
		} else if (group != null) {
			return group.getId();
		}
		return null;
	}

	public String getName() {
		if (vcard != null) {
			return vcard.getName();
        } else if (contact != null) {
            // A contact with a null or empty name falls back to its goods name.
            if(contact.getName()!=null&&!contact.getName().isEmpty()) {
                return contact.getName();
            }else{
                return contact.getGoodsName();
            }
        } else if (group != null) {
			return group.getName();
		}
		return null;

	}

	/**
	 * An item with no vcard or contact gets a fresh empty list, so the property lookups find
	 * nothing and return an empty string.
	 */
	private List<ContactsProperty> getProperties() {
		if (vcard != null) {
			return vcard.getProperties();
		} else if (contact != null) {
			return contact.getProperties();
		}
		return new ArrayList<>();
	}

	/**
	 * The order of preference is mobile, then work, then home; the first match in each pass wins.
	 */
	public String getPhone() {
		String phone = "";
		try {
			if (!this.getProperties().isEmpty()) {
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_MOBILE)) {
						return p.getValue();
					}
				}
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_WORK)) {
						return p.getValue();
					}
				}
				for (ContactsProperty p : this.getProperties()) {
					if (p.getType().equals(ContactsProperty.PHONE_HOME)) {
						return p.getValue();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return phone;
	}

	public String getCompany() {
		if (vcard != null) {
			return vcard.getCompany();
		} else if(contact != null && !(ContactsCacheManager.getAppModel().getContactType(contact.getType()).getTemplate().equals("03"))){
			return contact.getCompany();
		}
		return null;
	}

	public String getSchool() {
		if (contact != null && ContactsCacheManager.getAppModel().getContactType(contact.getType()).getTemplate().equals("03")) {
			return contact.getCompany();
		}
		return null;
	}

	public String getGrade() {
		if (contact != null && ContactsCacheManager.getAppModel().getContactType(contact.getType()).getTemplate().equals("03")) {
			// For template "03" contacts, the department field holds the grade.
			return contact.getDepartment();
		}
		return null;
	}

	public Date getStartTime() {
		if (vcard != null) {
			return vcard.getStartTime();
		}
		return null;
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

	public Date getCreateTime() {
		if (vcard != null) {
			return vcard.getCreateTime();
		} else if (contact != null) {
			return contact.getCreateTime();
		} else if (group != null) {
			return group.getCreateTime();
		}
		return null;
	}

	public Date getUpdateTime() {
		if (vcard != null) {
			return vcard.getUpdateTime();
		} else if (contact != null) {
			return contact.getUpdateTime();
		} else if (group != null) {
			return group.getUpdateTime();
		}
		return null;
	}
	
	public String getGender(){
		if (vcard != null) {
			return vcard.getGender();
		} else if (contact != null) {
			return contact.getGender();
		}
		return null;
	}
}
