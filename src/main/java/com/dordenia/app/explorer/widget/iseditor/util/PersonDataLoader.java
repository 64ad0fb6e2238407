/*
 * Turns a search key into contact and group suggestions for a contact editor. queryDatas rejects
 * keys that are a single listed special character, then getContacts runs the lookup chosen by the
 * editor mode and expands each contact into one item per account. Items sharing an account keep
 * only the contact with the later update time, and group items found by name are appended after
 * the contacts. The three collections are cleared and rebuilt on every query, so they hold the
 * state of the latest query only.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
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

public class PersonDataLoader implements DataLoader<OContactItem> {

	/**
	 * Results of the latest getContacts call; getSameEmailContact scans it for duplicate accounts.
	 */
	private List<OContactItem> item = new ArrayList<OContactItem>();
	
	/**
	 * Links each result item to its source contact, so a duplicate account can compare update
	 * times.
	 */
	private Map<OContactItem, ContactsContact> mapContactItem = new HashMap<OContactItem, ContactsContact>();
	
	/**
	 * Keyed by contact id; in NAME mode a contact already present skips its further accounts, so
	 * each contact adds at most one matched account item.
	 */
	private Map<String, ContactsContact> mapContactId = new HashMap<String, ContactsContact>(); 
	
	private OContactEditorMode contactEditorMode;

	public PersonDataLoader(){
		this(OContactEditorMode.ACCOUNT_EMAIL);
	}
	public PersonDataLoader(OContactEditorMode contactEditorMode){
		this.contactEditorMode = contactEditorMode;
	}
	@Override
	public List<OContactItem> queryDatas(String key) {

		List<OContactItem> retDatas = new ArrayList<OContactItem>();

		// A rejected key returns an empty list without any lookup.
		if(!checkSpecialChars(key))
			return retDatas;

		retDatas.addAll(getContacts(key));

		// Each group becomes a GROUP item whose contact id is the group id.
		List<ContactsGroup> contactsGroups  = OISEditorProcessor.lookNameGroups(key);
		if(contactsGroups!=null && !contactsGroups.isEmpty()){
			ContactsGroup contactsGroup = null;
			OContactItem contactItem  = null;
			for(int i = 0 ;i<contactsGroups.size();i++){
				contactItem = new OContactItem();
				contactsGroup = contactsGroups.get(i);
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
	 * False when the whole key is one of the listed characters or consists only of dots: "a.b"
	 * passes, "..." and "" fail. The key must not be null, since equals is called on it.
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

		// Clearing first keeps results and duplicate checks from an earlier key out of this query.
		item.clear();
		mapContactItem.clear();
		mapContactId.clear();
		
		List<ContactsContact> lookInfos = null;
		// A mode not listed here leaves lookInfos null, so the result is empty.
		if( contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
			lookInfos = OISEditorProcessor.lookEmailContacts(key);
		else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
			lookInfos = OISEditorProcessor.lookCydowidContacts(key);
		else if(contactEditorMode.equals(OContactEditorMode.NAME)){
			lookInfos = OISEditorProcessor.lookNameOrAccountsContacts(key);	
		}
		else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)){
			lookInfos = OISEditorProcessor.lookCydowidOrPhoneContacts(key);
		}

		if(lookInfos!=null && !lookInfos.isEmpty()){

			ContactsContact info = null;
			String name = null;
			Date updateTime = null;
			List<String> listContactString = new ArrayList<String>();

			for(int i = 0 ;i<lookInfos.size();i++){

				info = lookInfos.get(i);
				updateTime = info.getUpdateTime();
				// Contacts without an update time are skipped; the duplicate check below compares
				// update times.
				if(updateTime == null || updateTime.toString().trim().isEmpty()){
					continue;
				}
				
				name = info.getName();
				if (name == null || name.trim().isEmpty()) {// 联系人没有姓名时改用 goodsName
					name = info.getGoodsName();
					if(name==null || name.trim().isEmpty())
						continue;
				}
				
				name = name.trim();
				
				Map<String,String> mapCydowidToPhone = new HashMap<String, String>();
				OContactEditorUtil.getAccounts(info, contactEditorMode,listContactString,mapCydowidToPhone);
				
				// NAME mode drops a contact with no accounts whose name lacks the key
				// (case-insensitive); with no accounts but a matching name it becomes a default
				// item.
				if(contactEditorMode.equals(OContactEditorMode.NAME)){
					if(!name.toLowerCase().contains(key.toLowerCase()) && listContactString.isEmpty())
						continue;
					else {
						if(listContactString==null || listContactString.isEmpty()){
							OContactItem contact = OContactEditorUtil.createDefaultContactItem(info, name,contactEditorMode); 
							item.add(contact);
							mapContactItem.put(contact, info);
							continue;
						}
					}
				}
				else{ 
					// In other modes a contact with no accounts becomes a default item whatever
					// the key.
					if(listContactString==null || listContactString.isEmpty()){
						OContactItem contact = OContactEditorUtil.createDefaultContactItem(info, name,contactEditorMode); 
						item.add(contact);
						mapContactItem.put(contact, info);
						continue;
					}
				}
				
				for(int j=0; j< listContactString.size(); j++){
					String innerText = listContactString.get(j);

					if(innerText == null || innerText.trim().isEmpty()){
						continue;
					}

					innerText = innerText.trim();
					
					//如果这个email已经存在了，那么就比较updateTime，取较晚的那个
					OContactItem sameEmailContact = getSameEmailContact(innerText);
					if(sameEmailContact != null )
					{
						ContactsContact oldInfo =  mapContactItem.get(sameEmailContact);
						Date oldDate = oldInfo.getUpdateTime();
						Date newDate = updateTime;
						// Only a strictly later contact replaces the older item, and this happens
						// before the match test below; equal or earlier times keep the existing
						// item.
						if (newDate.after(oldDate) )
						{
							item.remove(sameEmailContact);
							mapContactItem.remove(sameEmailContact);
						}
						else 
							continue;
					}

					OContactItem contact = OContactEditorUtil.convertToContactItem(info, contactEditorMode,listContactString,mapCydowidToPhone);
					contact.setContactAccount(innerText);
					
					boolean isMatch = false;
					// Matches on the name (case-insensitive), the account, or the phone mapped to
					// that account (both case-sensitive); e.g. key "138" with account "123456789"
					// mapped to "13800000000" matches through the phone.
					if( contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE) ) {
						if( name.toLowerCase().contains(key.toLowerCase())  ){
							isMatch = true;
						}
						else {
							Map<String, String> map = contact.getMapCydowidMobile();
							if( innerText.contains(key) ){
								isMatch = true;
							}
							else if( map!=null && !map.isEmpty() && map.get(innerText)!=null && map.get(innerText).contains(key) ){
								isMatch = true;
							}
						}
					}
					else if(contactEditorMode.equals(OContactEditorMode.NAME)){
						if(mapContactId.get(contact.getContactId())!=null)
							continue;
						if(name.toLowerCase().contains(key.toLowerCase())){
							isMatch = true;
						}
						else if( innerText.contains(key) ){
							isMatch = true;
						}
					}

					else 
						isMatch = true;
					
					if(isMatch) {
						item.add(contact);
						mapContactItem.put(contact, info);
						mapContactId.put(contact.getContactId(), info);
					}
				}

			}

			return item;
		}
		else
			return item;
	}
	
	private  boolean isExist(String name,String account){

		boolean exist = false;
		for (int i = 0; i < item.size(); i++) {
			OContactItem contact1 = item.get(i);
			if(!contactEditorMode.equals(OContactEditorMode.NAME)){
				if ( contact1.getName().equals(name)
						&& contact1.getContactAccount().equals(
								account)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Returns the first item whose account equals the given text exactly (case-sensitive); items
	 * with a null account are passed over.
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
	 * A new mode takes effect from the next query; current results are left unchanged.
	 */
	public void setContactEditorMode(OContactEditorMode contactEditorMode) {
		this.contactEditorMode = contactEditorMode;
	}
}
