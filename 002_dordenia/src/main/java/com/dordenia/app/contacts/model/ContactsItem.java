/*
 * Wraps one contacts record, which is a vcard, a contact or a group, behind a single set of
 * getters. The getters check the vcard first, then the contact, then the group, and return null or
 * an empty value when the wrapped type lacks the field. Property lookups walk the record's
 * property list in a fixed type priority and return the first match. A lowercased search keyword
 * changes which phone, address, company or position lines getShowLines reports and which name
 * getName shows. The fail cause, sync heads and share person are extra state that callers set and
 * read.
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
	/**
	 * Set by callers and read back through getFailCause; no logic in this class uses it.
	 */
	private String failCause;
	private List<Image> headsForSync;
	/**
	 * Stored lowercase, or null when no search is active; the matching code lowercases values
	 * before calling contains.
	 */
	private String keyword;
	private String sharePerson;

	public ContactsItem(ContactsVcard vcard) {
		super();
		this.vcard = vcard;
	}

	public ContactsItem(ContactsContact contact) {
		super();
		this.contact = contact;
	}

	public ContactsItem(ContactsGroup group) {
		super();
		this.group = group;
	}
	
	/**
	 * Leaves all three records null, so getId, getName and the time getters return null and
	 * property lookups see an empty list.
	 */
	public ContactsItem() {
		super();
	}

	/**
	 * Returns the value of the first CYDOWID_DEFAULT property. Failing that, it looks up an id
	 * through ContactsProcessor from the first property whose type contains PHONE. It returns ""
	 * when neither exists or the item has no properties, and null if anything throws, such as a
	 * null property type.
	 */
	public String getDordeniaId(){
		String cydowid = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
						return cp.getValue();
					}
				}
				for (ContactsProperty phoneProperty : getProperties()) {
					if (phoneProperty.getType().contains(ContactsProperty.PHONE)) {
						return ContactsProcessor.getDordeniaIdByPhone(phoneProperty.getValue(), false);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return cydowid;
	}
	
	/**
	 * The keyword is lowercased once here, so every later match is case-insensitive against
	 * lowercased values.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		if (keyword!=null) {
			this.keyword = keyword.toLowerCase();
		}
	}
	
	/**
	 * Builds the subtitle lines, skipping null or empty values. A contact without a keyword shows
	 * company, phone and email, except type "1151", which shows company, department and phone. A
	 * contact with a keyword shows one phone line (a matching phone, else the first phone), then
	 * the first of company, address or position that contains the keyword, then the share-person
	 * line. A vcard shows company, phone and email, and a group or empty item shows nothing.
	 * Example: keyword "138", mobile "13800", company "Acme", no matching address or position
	 * gives ["13800"].
	 */
	public List<String> getShowLines() {
		List<String> lines = new ArrayList<String>();
		if(contact!=null) {
			//联系人
			if (keyword == null) {
				if (!contact.getType().equals("1151")) {
					getNormalLines(lines);
				}else{
					//物品
					String line = getCompany();
				    if (line != null && !line.isEmpty()) {
					    lines.add(line);
				    }
					line = contact.getDepartment();
				    if (line != null && !line.isEmpty()) {
					    lines.add(line);
				    }
				    line = getPhone();
				    if (line != null && !line.isEmpty()) {
					    lines.add(line);
				    }
				}
			}else{
				// getPhoneWithKey returns "" when no phone matches, so the plain phone fallback
				// runs.
				String line = getPhoneWithKey(keyword);
				if (line != null && !line.isEmpty()) {
				    lines.add(line);
				}else{
					line = getPhone();
				    if (line != null && !line.isEmpty()) {
					    lines.add(line);
				    }
				}
				
				line = getCompany();
			    if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
				    lines.add(line);
			    }else{
			    	// Reached only when the company is missing or does not contain the keyword;
			    	// position is tried only after the address also fails.
			    	line = getAddressWithKey(keyword);
					if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
					    lines.add(line);
					}else{
						line = contact.getPosition();
					    if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
						    lines.add(line);
					    }
					}
			    }
			    
			    // Appended after any matches whenever a share person is set, prefixed by the
			    // localized label.
			    if (sharePerson!=null&&!sharePerson.isEmpty()) {
			    	line = UIAdapterUtil.getInstance().getLocalString("Contacts_Search_Person_Label")+sharePerson;
					lines.add(line);
				}
			}
			
		}else if (vcard != null) {
			//我的云片
			getNormalLines(lines);
		}
		return lines;
	}

	/**
	 * Appends company, phone and email in that order, each only if it is non-null and non-empty.
	 */
	private void getNormalLines(List<String> lines) {
		String line = getCompany();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}
		line = getPhone();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}
		line = getEmailAddr();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}
	}
	
	/**
	 * The key must already be lowercase, as setKeyword ensures. Mobile numbers are tried first,
	 * then work, then home, and within each type the first value containing the key wins. Returns
	 * "" if none match and null on any exception.
	 */
	private String getPhoneWithKey(String key) {
		String phone = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.PHONE_MOBILE)&&cp.getValue().toLowerCase().contains(key)) {
						return cp.getValue();
					}
				}
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.PHONE_WORK)&&cp.getValue().toLowerCase().contains(key)) {
						return cp.getValue();
					}
				}
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.PHONE_HOME)&&cp.getValue().toLowerCase().contains(key)) {
						return cp.getValue();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return phone;
	}
	
	/**
	 * Tries work addresses before home addresses, with the same matching and return rules as
	 * getPhoneWithKey.
	 */
	private String getAddressWithKey(String key) {
		String addr = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.ADDRESS_WORK)&&cp.getValue().toLowerCase().contains(key)) {
						return cp.getValue();
					}
				}
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.ADDRESS_HOME)&&cp.getValue().toLowerCase().contains(key)) {
						return cp.getValue();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return addr;
	}
	
	/**
	 * A work email is preferred over a personal one; returns "" when neither exists and null on
	 * any exception.
	 */
	public String getEmailAddr(){
		String emailAddr = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.EMAIL_WORK)) {
						return cp.getValue();
					}
				}
				for (ContactsProperty cp : getProperties()) {
					if (cp.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {
						return cp.getValue();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		
		return emailAddr;
	}
	
	public Date getEndTime(){
		if(vcard!=null){
			return vcard.getEndTime();
		}
		return null;
	}
	
	public byte[] getHeadPortrait(){
		if(vcard!=null){
			return vcard.getHeadPortrait();
		}else if(contact!=null){
			return contact.getHeadPortrait();
		}
		return null;
	}
	
	/**
	 * Takes the head portraits of the group's members from the cached app model, in the order
	 * given, and stops at four. A non-group item gets an empty list.
	 */
	public List<Image> getGroupHeads(){
		List<Image> images = new ArrayList<Image>();
		if (group!=null) {
			for (ContactsContact con : ContactsCacheManager.getAppModel().getGroupContacts(group)) {
				images.add(OFileTool.bytesToImage(con.getHeadPortrait()));
				if (images.size()==4) {
					return images;
				}
			}
		}
		return images;
	}
	
	public List<Image> getHeadsForSync() {
		return headsForSync;
	}

	public void setHeadsForSync(List<Image> headsForSync) {
		this.headsForSync = headsForSync;
	}

	/**
	 * Fills the localized count format with the number of group relations, or 0 for non-group
	 * items.
	 */
	public String getGroupMemberSum(){
		int sum = 0;
		if (group!=null) {
			sum = group.getGroupRelations().size();
		}
		return String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_Group_Sum_Str"), sum);
	}

	public String getId(){
		if(vcard!=null){
			return vcard.getId();
		}else if(contact!=null){
			return contact.getId();
		}else if(group!=null){
			return group.getId();
		}
		return null;
	}

	/**
	 * With a keyword, the name is preferred when it contains the keyword, then the goods name when
	 * it does. Otherwise the non-empty name is returned, else the goods name, even if that is
	 * null.
	 */
	public String getName() {
		if (vcard != null) {
			return vcard.getName();
		} else if (contact != null) {
			if (keyword != null) {
				if (contact.getName() != null && !contact.getName().isEmpty()
						&& contact.getName().toLowerCase().contains(keyword)) {
					return contact.getName();
				}else if (contact.getGoodsName()!=null&&contact.getGoodsName().toLowerCase().contains(keyword)) {
					return contact.getGoodsName();
				}
			}
			
			if (contact.getName()!=null&&!contact.getName().isEmpty()) {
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
	 * Groups and empty items get a new empty list, so the property lookups find nothing and return
	 * their "" defaults.
	 */
	private List<ContactsProperty> getProperties(){
		if(vcard!=null){
			return vcard.getProperties();
		}else if(contact!=null){
			return contact.getProperties();
		}
		return new ArrayList<ContactsProperty>();
	}
	
    /**
     * Tries mobile, then work, then home, and the first property of each type wins; returns "" if
     * none exist and null on any exception.
     */
    private String getPhone(){
    	String phone = "";
    	try {
    		if (!getProperties().isEmpty()) {
    			for (ContactsProperty cp : getProperties()) {
    				if (cp.getType().equals(ContactsProperty.PHONE_MOBILE)) {
    					return cp.getValue();
    				}
    			}
    			for (ContactsProperty cp : getProperties()) {
    				if (cp.getType().equals(ContactsProperty.PHONE_WORK)) {
    					return cp.getValue();
    				}
    			}
    			for (ContactsProperty cp : getProperties()) {
    				if (cp.getType().equals(ContactsProperty.PHONE_HOME)) {
    					return cp.getValue();
    				}
    			}
    		}
		} catch (Exception e) {
			return null;
		}
    	
    	
    	return phone;
    }
    
    private String getCompany(){
    	if(vcard!=null){
			return vcard.getCompany();
		}else if(contact!=null){
			return contact.getCompany();
		}
    	return null;
    }
    
	/**
	 * Only vcards carry start and end times; every other item gives null.
	 */
	public Date getStartTime() {
		if(vcard!=null){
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

	/**
	 * Uses the same vcard, contact, group priority as getId.
	 */
	public Date getCreateTime(){
		if(vcard!=null){
			return vcard.getCreateTime();
		}else if(contact!=null){
			return contact.getCreateTime();
		}else if(group!=null){
			return group.getCreateTime();
		}
		return null;
	}
	
	public Date getUpdateTime(){
		if(vcard!=null){
			return vcard.getUpdateTime();
		}else if(contact!=null){
			return contact.getUpdateTime();
		}else if(group!=null){
			return group.getUpdateTime();
		}
		return null;
	}
	
	public boolean isDefaultVcard(){
		if(vcard!=null){
			return vcard.getDefaultflag();
		}
		return false;
	}

	public String getGender() {
		if(vcard!=null){
			return vcard.getGender();
		}else if(contact!=null){
			return contact.getGender();
		}
		return null;
	}

	public String getFailCause() {
		return failCause;
	}

	public void setFailCause(String failCause) {
		this.failCause = failCause;
	}

	public void setSharePerson(String sharePerson) {
		this.sharePerson = sharePerson;
	}
	
}
