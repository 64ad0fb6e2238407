/*
 * Looks up the contacts and groups that match a typed key, building one contact item per matching
 * account and then appending the matching groups. Unlike PersonDataLoader, it reads account lists
 * straight from contact properties and sets the channel type and accounts on each item itself.
 * queryDatas screens the key, and getContacts rebuilds the item list and its contact map. An
 * account seen twice keeps the item from the contact that was updated later.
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

public class PersonDestnameDataLoader implements DataLoader<OContactItem> {
	private List<OContactItem> item = new ArrayList<OContactItem>();
	private Map<OContactItem, ContactsContact> mapContactItem = new HashMap<OContactItem, ContactsContact>();
	/**
	 * Only ACCOUNT_EMAIL, ACCOUNT_CYDOWCLOUD and NAME trigger a person lookup; any other mode
	 * yields no people, though groups are still returned.
	 */
	private OContactEditorMode contactEditorMode = OContactEditorMode.ACCOUNT_EMAIL;

	@Override
	public List<OContactItem> queryDatas(String key) {
		List<OContactItem> retDatas = new ArrayList<OContactItem>();
		if(!checkSpecialChars(key)){
			return retDatas;
		}
		
		// 获取人员信息
		List<OContactItem> lookItemInfos = getContacts(key);
		// retDatas becomes the item field itself, not a copy, so the group entries appended below
		// are also in item until the next getContacts call clears it.
		retDatas = lookItemInfos;

		// 获取组信息
		List<ContactsGroup> contactsGroups = OISEditorProcessor.lookNameGroups(key);
		if(contactsGroups == null || contactsGroups.isEmpty()){
			return retDatas;
		}
		ContactsGroup contactsGroup = null;
		OContactItem contactItem = new OContactItem();
		for(int i=0;i<contactsGroups.size();i++) {
			contactItem = new OContactItem();
			contactsGroup = contactsGroups.get(i);
			contactItem.setContactType(OContactType.GROUP);
			contactItem.setContactId(contactsGroup.getId());
			contactItem.setName(contactsGroup.getName());
			contactItem.setContactGroup(contactsGroup);
			retDatas.add(contactItem);
		}
		return retDatas;
	}

	/**
	 * Rejects a single reserved or control character, or a key made only of dots such as "..",
	 * while "a.b" passes; key must be non-null.
	 */
	private boolean checkSpecialChars(String key) {
		boolean ret = true;
		if (key.equals("\"") || key.equals("\\") || key.equals("/")
				|| key.equals("\b") || key.equals("\f") || key.equals("\n")
				|| key.equals("\r") || key.equals("\t")) {
			ret = false;
		}
		if (key.equals("?") || key.equals("^") || key.equals("$")
				|| key.equals("*") || key.equals("@") || key.equals(".")
				|| key.equals("%") || key.equals("^") || key.equals("|")) {
			ret = false;
		}
		if(key.replace(".", "").isEmpty()){
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Clears item and the map first, so only this query's results remain.
	 */
	private List<OContactItem> getContacts(String key) {
		item.clear();
		mapContactItem.clear();
		List<ContactsContact> lookInfos = null;
		if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
			lookInfos = OISEditorProcessor.lookEmailContacts(key);
		} else if (contactEditorMode
				.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
			lookInfos = OISEditorProcessor.lookCydowidContacts(key);
		} else if (contactEditorMode.equals(OContactEditorMode.NAME)) {
			lookInfos = OISEditorProcessor.lookNameContacts(key);
		}
		if (lookInfos == null || lookInfos.isEmpty()) {
			return item;
		}
		ContactsContact info = null;
		String name = null;
		Date updateTime = null;
		List<String> listContactString = new ArrayList<String>();
		for (int i = 0; i < lookInfos.size(); i++) {
			info = lookInfos.get(i);
			updateTime = info.getUpdateTime();
			// An update time is required because duplicate accounts are resolved by comparing
			// times.
			if(updateTime == null || updateTime.toString().trim().isEmpty()) {
				continue;
			}
			name = info.getName();
			if(name == null || name.trim().isEmpty()) {
				name = info.getGoodsName();
				if(name == null || name.trim().isEmpty()) {
					continue;
				}
			}
			name = name.trim().toString();
			// In ACCOUNT_EMAIL mode, a contact without email addresses still appears once as a
			// MAIL item with no account set.
			if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
				listContactString.clear();
				listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
				if(listContactString == null || listContactString.isEmpty()) {
					// 将联系人数据对象封装到OContactItem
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
			} else if (contactEditorMode
					.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
				// In ACCOUNT_CYDOWCLOUD mode, a contact without a CYDOWID property is dropped
				// entirely.
				listContactString.clear();
				listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
				if(listContactString == null || listContactString.isEmpty()) {
					continue;
				}
			} else if (contactEditorMode.equals(OContactEditorMode.NAME)) {
				// NAME mode uses the trimmed name as the only candidate string.
				listContactString.clear();
				listContactString.add(name);
			}
			for (int j=0;j<listContactString.size();j++) {
				String innerText = listContactString.get(j);
				if (innerText == null || innerText.trim().isEmpty()) {
					continue;
				}
				innerText = innerText.trim();
				if(!innerText.toLowerCase().contains(key.toLowerCase())&&!name.toLowerCase().contains(key.toLowerCase())){
					continue;
				}
				
				// 如果Modlist中已存在属于这个人的数据对象，则有更新的存更新的
				OContactItem sameEmailContact = getSameEmailContact(innerText);
				// If an earlier item holds the same account, the newer contact replaces it; an
				// equal or older time skips this account.
				if(sameEmailContact!=null){
					ContactsContact oldInfo = mapContactItem.get(sameEmailContact);
					Date oldDate = oldInfo.getUpdateTime();
					Date newDate = updateTime;
					if(newDate.after(oldDate)){
						item.remove(sameEmailContact);
						mapContactItem.remove(sameEmailContact);
					} else {
						continue;
					}
				}
				
				// 将联系人数据对象封装到OContactItem
				OContactItem contact = new OContactItem();
				contact.setContactId(info.getId());
				contact.setName(name);
				contact.setContactType(OContactType.SINGLE);
				// NAME items get no channel type and no account. MAIL and CYDOWCLOUD items store
				// the contact's full property list under their channel and keep the matched string
				// as the selected account.
				if(contactEditorMode.equals(OContactEditorMode.NAME)){
					contact.setContactChannelType(null);
				} else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)){
					contact.setContactChannelType(OContactChannelType.MAIL);
					contact.getAccounts().put(OContactChannelType.MAIL, info.getProperties(ContactsProperty.EMAIL));
					contact.setContactAccount(innerText);
				} else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)){
					contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
					contact.getAccounts().put(OContactChannelType.CYDOWCLOUD, info.getProperties(ContactsProperty.CYDOWID));
					contact.setContactAccount(innerText);
				}
				contact.setContact(info);
				item.add(contact);
				mapContactItem.put(contact, info);
			}
		}
		return item;
	}
	
	/**
	 * 根据Account判断是否已存在数据对象
	 */
	private boolean isExist(String name, String account) {
		boolean exist = false;
		OContactItem contact = null;
		for (int i = 0; i < item.size(); i++) {
			contact = item.get(i);
			if(contact.getContactAccount() == null) {
				continue;
			}
			if (contact.getName().equals(name)
					&& contact.getContactAccount().equals(account)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * Exact, case-sensitive match on the contact account, where the first match wins; returns null
	 * when there is none.
	 */
	private OContactItem getSameEmailContact(String email){
		OContactItem ret = null;
		OContactItem contact = null;
		for(int i=0;i<item.size();i++){
			contact = item.get(i);
			if(contact.getContactAccount() == null) {
				continue;
			}
			if(contact.getContactAccount().equals(email)){
				ret = contact;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Trims the data and matches it with find against an anchored pattern for the mode, so the
	 * whole string must fit. For example, in ACCOUNT_CYDOWCLOUD mode nine digits pass and ten
	 * fail. Null data gives false.
	 */
	private boolean validateData(String data){
		boolean ret = false;
		if(data != null) {
			data = data.trim();
			String check = "";
			if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)){
				check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
			} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)){
				check = "^(\\d){9}+$";
			} else if (contactEditorMode.equals(OContactEditorMode.NAME)){
				check = ".*";
			}
			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(data);
			boolean r1 = mat.find();
			ret = r1;
		}
		return ret;
	}
	
	public OContactEditorMode getContactEditorMode() {
		return contactEditorMode;
	}

	public void setContactEditorMode(OContactEditorMode contactEditorMode) {
		// Read by the next getContacts call; the items already built are not changed.
		this.contactEditorMode = contactEditorMode;
	}

}
