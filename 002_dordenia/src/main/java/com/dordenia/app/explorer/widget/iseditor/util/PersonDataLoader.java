/*
 * Supplies contact suggestions for a typed key. Keys made of a single special character or only
 * dots are rejected. Otherwise it looks up contacts through OISEditorProcessor according to the
 * editor mode, turns each usable contact into one or more single-contact items, and then appends
 * the groups returned by the group-name lookup. In the email and cloud-ID modes an item is made
 * per matching account, and when two contacts share an account only the more recently updated one
 * is kept. The item list and item-to-contact map are working state that each query clears and
 * rebuilds, so results from an earlier query do not carry over.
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
 * 数据加载器默认实现实例
 */
public class PersonDataLoader implements DataLoader<OContactItem>
{

	/**
	 * Working list rebuilt by getContacts on each query; duplicate accounts are checked against
	 * it.
	 */
	private List<OContactItem> item = new ArrayList<OContactItem>();
	/**
	 * Links each item in the working list to the contact it came from, so a duplicate account can
	 * be settled by comparing the two contacts' update times.
	 */
	private Map<OContactItem, ContactsContact> mapContactItem = new HashMap<OContactItem, ContactsContact>();
	private OContactEditorMode contactEditorMode = null;

	/**
	 * Defaults to email-account mode.
	 */
	public PersonDataLoader()
	{
		this(OContactEditorMode.ACCOUNT_EMAIL);
	}

	/**
	 * A null mode makes the next query throw, since getContacts calls equals on it.
	 */
	public PersonDataLoader(OContactEditorMode contactEditorMode)  {
		this.contactEditorMode = contactEditorMode;
	}

	/**
	 * Returns contacts first, then groups, or an empty list when the key is rejected. The contacts
	 * are added to a new list, so this result stays intact when a later query clears the working
	 * list.
	 */
	public List<OContactItem> queryDatas(String key)
	{
		List<OContactItem> retDatas = new ArrayList<OContactItem>();
		//如果是特殊字符不执行查询操作
		if(!checkSpecialChars(key))
			return retDatas;
		retDatas.addAll(getContacts(key));
		List<ContactsGroup> contactsGroups = OISEditorProcessor.lookContactsGroupByName(key);
		if (contactsGroups != null && !contactsGroups.isEmpty())
		{
			ContactsGroup contactsGroup = null;
			OContactItem contactItem = new OContactItem();
			for (int i = 0; i < contactsGroups.size(); i++)
			{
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
	 * 过滤特殊字符
	 * @param key
	 * @return
	 */
	private boolean checkSpecialChars(String key){
		// Returns false only for a key that is exactly one of the listed characters, or that holds
		// nothing but dots, including the empty string; longer keys pass even if they contain
		// these characters. For example "..." becomes empty once dots are removed and is rejected,
		// while "a.b" and "@@" pass. A null key throws.
		boolean ret =  true;
		if(key.equals("\"") || key.equals("\\") || key.equals("/") || key.equals("\b")
				|| key.equals("\f") || key.equals("\n") || key.equals("\r") || key.equals("\t"))
			ret = false;
		if(key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*") || key.equals("@") || key.equals(".") || key.equals("%")  || key.equals("^") || key.equals("|"))
			ret = false;
		if(key.replace(".", "").isEmpty())
			ret = false;
		return ret;
	}

	private List<OContactItem> getContacts(String key)
	{
		item.clear();
		mapContactItem.clear();
		// 获取联系人
		List<ContactsContact> lookInfos = null;
	
		// Any mode other than these three leaves the lookup null, so the query yields no contacts.
		if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
		{
			lookInfos = OISEditorProcessor.lookEmailContacts(key);
		}
		else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
		{
			lookInfos = OISEditorProcessor.lookDordeniaIDContacts(key);
		}else if(contactEditorMode.equals(OContactEditorMode.NAME)){
			lookInfos = OISEditorProcessor.lookContacts(key);
		}

		if (lookInfos != null && !lookInfos.isEmpty())
		{
			ContactsContact info = null;
			String name = null;
			Date updateTime = null;
			List<String> listContactString = new ArrayList<String>();
			for (int i = 0; i < lookInfos.size(); i++)
			{
				info = lookInfos.get(i);
				updateTime = info.getUpdateTime();
				// Contacts without an update time are skipped, because the duplicate check below
				// compares update times.
				if (updateTime == null || updateTime.toString().trim().isEmpty())
				{
					continue;
				}
				
				name = info.getName();
				// Falls back to the goods name when the name is blank; a contact with neither is
				// dropped.
				if (name==null || name.trim().isEmpty())
				{
					name = info.getGoodsName();
					if (name ==null || name.trim().isEmpty())
						continue;
				}
				name = name.trim().toString();
				if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
				{
					listContactString.clear();
					listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
					// A contact with no email is still listed, with no account, and without
					// checking it against the key.
					if (listContactString == null || listContactString.isEmpty())
					{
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
				else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
				{
					listContactString.clear();
					listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
					if (listContactString == null || listContactString.isEmpty())
					{
						OContactItem contact = new OContactItem();
						contact.setContactId(info.getId());
						contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
						contact.setName(name);
						contact.setContactType(OContactType.SINGLE);
						contact.setContact(info);
						item.add(contact);
						mapContactItem.put(contact, info);
						continue;
					}
				}else if(contactEditorMode.equals(OContactEditorMode.NAME)){
					// Name mode matches on the name alone, case-insensitively, and never reaches
					// the account loop below.
					if (!name.toLowerCase().contains(key.toLowerCase()))
						continue;
					OContactItem contact = new OContactItem();
					contact.setContactId(info.getId());
					contact.setContactChannelType(null);
					contact.setName(name);
					contact.setContactType(OContactType.SINGLE);
					contact.setContact(info);
					item.add(contact);
					mapContactItem.put(contact, info);
					continue;
				}

				// Each non-blank account that contains the key, or whose contact's name does,
				// becomes its own item, so one contact with two matching addresses yields two
				// items.
				for (int j = 0; j < listContactString.size(); j++)
				{
					String innerText = listContactString.get(j);
					if (innerText == null || innerText.trim().isEmpty())
						continue;
					innerText = innerText.trim();
					if (innerText.toLowerCase().contains(key.toLowerCase()) || name.toLowerCase().contains(key.toLowerCase()))
					{
						// If an earlier item already holds this exact account, the more recently
						// updated contact wins. For example, with two contacts sharing an address
						// and updated at times 10 and 20, only the time-20 contact remains,
						// whichever comes first in the lookup. On an equal time the earlier item
						// stays.
						OContactItem sameEmailContact = getSameEmailContact(innerText);
						if (sameEmailContact != null)
						{
							ContactsContact oldInfo = mapContactItem.get(sameEmailContact);
							Date oldDate = oldInfo.getUpdateTime();
							Date newDate = updateTime;
							if (newDate.after(oldDate))
							{
								item.remove(sameEmailContact);
								mapContactItem.remove(sameEmailContact);
							}
							else
							{
								continue;
							}
						}
						OContactItem contact = new OContactItem();
						contact.setContactId(info.getId());
						contact.setName(name);
						contact.setContactType(OContactType.SINGLE);
						if(contactEditorMode.equals(OContactEditorMode.NAME)){
							contact.setContactChannelType(null);
						}else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
						{
							contact.setContactChannelType(OContactChannelType.MAIL);
							// The item keeps the contact's full email list, while contactAccount
							// is the one address that matched.
							contact.getAccounts().put(OContactChannelType.MAIL, info.getProperties(ContactsProperty.EMAIL));
							contact.setContactAccount(innerText);
						}
						else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
						{
							contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
							contact.getAccounts().put(OContactChannelType.CYDOWCLOUD, info.getProperties(ContactsProperty.CYDOWID));
							contact.setContactAccount(innerText);
						}
						contact.setContact(info);
						item.add(contact);
						mapContactItem.put(contact, info);
					}
				}
			}
			return item;
		}
		return item;
	}

	private boolean isExist(String name, String account)
	{
		boolean exist = false;
		for (int i = 0; i < item.size(); i++)
		{
			OContactItem contact = item.get(i);
			if (!contactEditorMode.equals(OContactEditorMode.NAME) && contact.getName().equals(name) && contact.getContactAccount().equals(account))
			{
				exist = true;
				break;
			}
		}

		return exist;
	}

	private OContactItem getSameEmailContact(String email)
	{
		OContactItem ret = null;
		for (int i = 0; i < item.size(); i++)
		{
			OContactItem contact = item.get(i);
			if (contact.getContactAccount() != null && contact.getContactAccount().equals(email))
			{
				ret = contact;
				break;
			}
		}
		return ret;

	}

	private boolean validateData(String data)
	{
		boolean ret = false;
		if (data != null)
		{
			data = data.trim();
			String check = "";
			if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
			{
				check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
			}
			else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
			{
				check = "^(\\d){9}+$";
			}else if(contactEditorMode.equals(OContactEditorMode.NAME)){
				check = ".*";
			}
			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(data);
			boolean r1 = mat.find();
			ret = r1;
		}
		return ret;
	}

	public OContactEditorMode getContactEditorMode()
	{
		return contactEditorMode;
	}

	/**
	 * Takes effect from the next query; items already returned keep the channel they were built
	 * with.
	 */
	public void setContactEditorMode(OContactEditorMode contactEditorMode)
	{
		this.contactEditorMode = contactEditorMode;
	}

}
