/*
 * Turns a search key into contact suggestions. queryDatas screens the key, then getContacts fills
 * the shared item list with one single-contact entry per matching account under the current editor
 * mode, and groups whose names match are appended after those entries. The contact lookup is
 * picked by contactEditorMode. When an account appears twice, the contact with the later update
 * time is kept, and mapContactItem links each item to its contact for that check. Both collections
 * are cleared at the start of each query, so a result list holds only until the next call.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.framework.widget.basic.controller.DataLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds contact items directly, one per matching account. NAME mode searches names only, and
 * there is no cloud-or-mobile mode.
 */
public class PersonDestnameDataLoader implements DataLoader<OContactItem> {

	/**
	 * Reused across queries and handed to the caller as is. getSameEmailContact and isExist scan
	 * it for duplicates.
	 */
	private List<OContactItem> item = new ArrayList<OContactItem>();
	/**
	 * Links each listed item to its source contact so that a duplicate account can compare update
	 * times. Every contact stored here has a non-null update time, because contacts without one
	 * are skipped.
	 */
	private Map<OContactItem, ContactsContact> mapContactItem = new HashMap<OContactItem, ContactsContact>();

	/**
	 * Defaults to email-account lookups until setContactEditorMode is called.
	 */
	private OContactEditorMode contactEditorMode = OContactEditorMode.ACCOUNT_EMAIL;

	@Override
	public List<OContactItem> queryDatas(String key) {

		List<OContactItem> retDatas = new ArrayList<OContactItem>();

		// A rejected key returns an empty list without any lookups, and the shared item list keeps
		// its previous results.
		if(!checkSpecialChars(key))
			return retDatas;

		// This is the loader's own item list, not a copy. Groups are appended to it, and the next
		// query clears it.
		retDatas = getContacts(key);

		// Groups are looked up by name in every mode.
		List<ContactsGroup> contactsGroups  = OISEditorProcessor.lookNameGroups(key);
		if(contactsGroups!=null && !contactsGroups.isEmpty()){
			ContactsGroup contactsGroup = null;
			OContactItem contactItem  = null;
			for(int i = 0 ;i<contactsGroups.size();i++){

				contactsGroup = contactsGroups.get(i);
				contactItem = new OContactItem();

				contactItem.setContactType(OContactType.GROUP);
				contactItem.setContactId(contactsGroup.getId());
				contactItem.setName(contactsGroup.getName());
				contactItem.setContactGroup(contactsGroup);
				
				retDatas.add(contactItem);
			}
		}

		return retDatas;
	}

	/**
	 * Rejects a key that is exactly one of the listed single characters, or one made only of dots
	 * such as "...". Longer keys such as "a*" pass. The key must be non-null.
	 */
	private boolean checkSpecialChars(String key) {
		boolean ret = true;
		if(key.equals("\"")||key.equals("\\")||key.equals("/")||key.equals("\b")||key.equals("\f")
				||key.equals("\n")||key.equals("\r")||key.equals("\t"))
			ret = false;
		if(key.equals("?")||key.equals("^")||key.equals("$")||key.equals("*")
				||key.equals("@")||key.equals(".")||key.equals("%")
				||key.equals("^")||key.equals("|"))
			ret = false;

		if(key.replace(".", "").isEmpty())
			ret = false;


		return ret;
	}

	private List<OContactItem> getContacts(String key) {

		// Because both collections are cleared here, duplicates are detected only within one
		// query.
		item.clear();
		mapContactItem.clear();
		List<ContactsContact> lookInfos = null;

		// Any other mode leaves lookInfos null, so only groups are returned.
		if( contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
			lookInfos = OISEditorProcessor.lookEmailContacts(key);
		else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
			lookInfos = OISEditorProcessor.lookCydowidContacts(key);
		else if(contactEditorMode.equals(OContactEditorMode.NAME))
			lookInfos = OISEditorProcessor.lookNameContacts(key);
		
		if(lookInfos!=null && !lookInfos.isEmpty()){

			ContactsContact info = null;
			String name = null;
			Date updateTime = null;
			List<String> listContactString = new ArrayList<String>();

			for(int i = 0 ;i<lookInfos.size();i++){

				info = lookInfos.get(i);
				updateTime = info.getUpdateTime();
				// This skip ensures every listed contact has an update time for the duplicate
				// comparison below.
				if(updateTime == null || updateTime.toString().trim().isEmpty()){
					continue;
				}
				
				name = info.getName();
				if (name == null || name.trim().isEmpty()) {// 联系人没有姓名时改用 goodsName
					name = info.getGoodsName();
					if(name==null || name.trim().isEmpty())
						continue;
				}

				name = name.trim().toString();
				// In email mode, a contact with no email is still listed once as a mail item,
				// without checking the key.
				if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)){
					listContactString.clear();
					listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
					if(listContactString==null || listContactString.isEmpty()){
						OContactItem contact = new OContactItem(); 
						contact.setContactId(info.getId());
						contact.setContactChannelType(OContactChannelType.MAIL);
						contact.setName(name);
						contact.setContactType(OContactType.SINGLE);
						contact.setContact(info);
						item.add(contact);
						mapContactItem.put(contact, info);
						continue;
					}
				}
				else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)){
					// In cloud mode, a contact without a cloud id is dropped.
					listContactString.clear();
					listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
					if(listContactString == null || listContactString.isEmpty()){
						continue;
					}
				}
				else if(contactEditorMode.equals(OContactEditorMode.NAME)){
					// In NAME mode, the trimmed name is the only entry, so each contact yields at
					// most one item.
					listContactString.clear();
					listContactString.add(name);
				}
				
				//这样保证了同一个contactitem有多个emailitem出现
				for(int j=0; j< listContactString.size(); j++){
					String innerText = listContactString.get(j);

					// Blank entries are skipped and the rest are trimmed, so accounts are matched
					// and deduplicated without surrounding spaces.
					if(innerText == null || innerText.trim().isEmpty()){
						continue;
					}

					innerText = innerText.trim();
					
					// An entry is kept if it or the contact's name contains the key, ignoring
					// case. For key "ann", a contact named "Joanna" keeps every email, while a
					// contact named "Bob" keeps only the emails that contain "ann".
					if( innerText.toLowerCase().contains(key.toLowerCase())|| name.toLowerCase().contains(key.toLowerCase()) ){
					}
					else
						continue;
					
					//如果这个email已经存在了，那么就比较updateTime，取较晚的那个
					OContactItem sameEmailContact = getSameEmailContact(innerText);
					if(sameEmailContact != null )
					{
						ContactsContact oldInfo =  mapContactItem.get(sameEmailContact);
						Date oldDate = oldInfo.getUpdateTime();
						Date newDate = updateTime;
						// Only a strictly later update time replaces the older item. On a tie, the
						// first one stays.
						if (newDate.after(oldDate) )
						{
							item.remove(sameEmailContact);
							mapContactItem.remove(sameEmailContact);
						}
						else 
							continue;
					}

					OContactItem contact = new OContactItem(); 
					contact.setContactId(info.getId());
					contact.setName(name);
					contact.setContactType(OContactType.SINGLE);
					
					if(contactEditorMode.equals(OContactEditorMode.NAME)){
						// NAME-mode items carry no channel and no account.
						contact.setContactChannelType(null);
					}
					else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)){
						contact.setContactChannelType(OContactChannelType.MAIL);
						// accounts holds all emails of the contact, while contactAccount holds
						// only this one.
						contact.getAccounts().put(OContactChannelType.MAIL, info.getProperties(ContactsProperty.EMAIL));
						contact.setContactAccount(innerText);
					}
					else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)){
						contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
						contact.getAccounts().put(OContactChannelType.CYDOWCLOUD, info.getProperties(ContactsProperty.CYDOWID));
						contact.setContactAccount(innerText);
					}
					contact.setContact(info);
					
					item.add(contact);
					mapContactItem.put(contact, info);
				}

			}

			// Both branches return the shared list itself, which is empty when the lookup found
			// nothing.
			return item;
		}
		else
			return item;
	}

	/**
	 * True when an item has a non-null account and both its name and its account exactly equal the
	 * given values. The scan stops at the first match.
	 */
	private boolean isExist(String name,String account){

		boolean exist = false;
		for (int i = 0; i < item.size(); i++) {
			OContactItem contact1 = item.get(i);
			if(contact1.getContactAccount()!=null && contact1.getName().equals(name)
					&& contact1.getContactAccount().equals(
							account)) {
					exist = true;
					break;
			}
		}
		return exist;
	}
	
	/**
	 * Returns the first item whose account equals the given text, or null. Only the email and
	 * cloud branches set an account here.
	 */
	private OContactItem getSameEmailContact(String email)
	{
		OContactItem ret = null;
		for (int i = 0; i < item.size(); i++) {
			OContactItem contact1 = item.get(i);
			if (contact1.getContactAccount() != null
					&& contact1.getContactAccount().equals(
							email)) {
				ret = contact1;
				break;
			}
		}
		return ret;
	}

	/**
	 * Picks a pattern by editor mode and tests the trimmed value, and a null value gives false.
	 * The email and cloud patterns are anchored at both ends, so find must match the whole value:
	 * "123456789" passes the cloud check and "12345678" fails it.
	 */
	private boolean validateData(String data){

		boolean ret = false;
		if(data == null)
			return ret;
		data = data.trim();

		String check = "";
		if( contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
			check ="^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
		else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
			check = "^(\\d){9}+$";
		else if(contactEditorMode.equals(OContactEditorMode.NAME))
			check = ".*";

		Pattern pat = Pattern.compile(check);
		Matcher mat = pat.matcher(data);
		ret = mat.find();

		return ret;
	}
	public OContactEditorMode getContactEditorMode() {
		return contactEditorMode;
	}
	/**
	 * Takes effect on the next query. The mode must be non-null, because getContacts calls equals
	 * on it.
	 */
	public void setContactEditorMode(OContactEditorMode contactEditorMode) {
		this.contactEditorMode = contactEditorMode;
	}
}
