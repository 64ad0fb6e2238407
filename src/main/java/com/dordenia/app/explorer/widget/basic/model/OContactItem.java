/*
 * Carries one contact or group entry between the contact lookup and the editor: its id, display
 * name, chosen channel and account, the candidate accounts per channel, a cydowid-to-mobile map,
 * and the backing contact or group entity. Constructors default the type to SINGLE. The account
 * and cydowid maps are created lazily and their setters ignore null, so their getters never return
 * null. setDefaultContactAccount picks the first candidate of the current channel, and
 * getGroupContactCount counts the relations of the attached group.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据类
 * 
 */
public class OContactItem {
	/**
	 * 字符块Id
	 */
	private String blockId;
	/**
	 * 联系人Id
	 */
	private String contactId;
	/**
	 * 联系人类型 - 单人/组
	 */
	private OContactType contactType;
	/**
	 * 显示名称
	 */
	private String name;
	/**
	 * 联系人账号类型 - 邮件/云/手机
	 */
	private OContactChannelType contactChannelType;
	/**
	 * 联系人账号
	 */
	private String contactAccount;
	/**
	 * 可选地址列表信息
	 */
	private Map<OContactChannelType, List<String>> accounts;
	/**
	 * cydowid手机对应关系
	 */
	private Map<String, String> mapCydowidMobile;
	/**
	 * 是否需要进行格式检测
	 */
	private boolean formatCheck = true;
	/**
	 * 联系人实体
	 */
	private ContactsContact contact;
	/**
	 * 群组实体
	 */
	private ContactsGroup contactGroup;

	/**
	 * Leaves both maps null; their getters create them on demand.
	 */
	public OContactItem() {
		contactType = OContactType.SINGLE;
	}

	/**
	 * Shorthand for a single contact whose channel is not yet chosen.
	 */
	public OContactItem(String contactId, String name, String contactAccount) {
		this(contactId, OContactType.SINGLE, name, null, contactAccount);
	}

	public OContactItem(String contactId, OContactType contactType,String name, OContactChannelType contactChannelType, String contactAccount) {
		this.contactId = contactId;
		this.contactType = contactType;
		this.name = name;
		this.contactChannelType = contactChannelType;
		this.contactAccount = contactAccount;

		// A null type passed here falls back to SINGLE; setContactType does not apply this
		// default.
		if (this.contactType == null) {
			this.contactType = OContactType.SINGLE;
		}
		
		mapCydowidMobile = new HashMap<String, String>();
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getContactId() {
		return contactId;
	}

	/**
	 * Unlike the block model, setting an id here changes no linked flag.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public OContactType getContactType() {
		return contactType;
	}

	public void setContactType(OContactType contactType) {
		this.contactType = contactType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取cydowid手机对应关系
	 * 
	 * @return cydowid手机对应关系
	 */
	public Map<String, String> getMapCydowidMobile() {
		if(null == mapCydowidMobile){
			mapCydowidMobile = new HashMap<String, String>();
		}
		return mapCydowidMobile;
	}

	/**
	 * 设置cydowid手机对应关系
	 * 
	 * @param mapCydowidMobile
	 *            cydowid手机对应关系
	 */
	public void setMapCydowidMobile(Map<String, String> mapCydowidMobile) {
		// Null is ignored and the current map is kept, so the field is never set back to null.
		if(null == mapCydowidMobile){
			return;
		}
		this.mapCydowidMobile = mapCydowidMobile;
	}

	public OContactChannelType getContactChannelType() {
		return contactChannelType;
	}

	public void setContactChannelType(OContactChannelType contactChannelType) {
		this.contactChannelType = contactChannelType;
	}

	public String getContactAccount() {
		return contactAccount;
	}

	public void setContactAccount(String contactAccount) {
		this.contactAccount = contactAccount;
	}

	/**
	 * Overwrites the account with an empty string when the channel is null or has no candidates.
	 */
	public void setDefaultContactAccount() {
		this.contactAccount = getDefaultContactAccount(this.contactChannelType);
	}

	/**
	 * Returns the first candidate for the channel: with MAIL mapped to [first, second], MAIL gives
	 * first and MOBILE gives an empty string.
	 */
	public String getDefaultContactAccount(OContactChannelType channelType) {
		if (channelType == null) {
			return "";
		}
		if (getAccounts() == null || getAccounts().isEmpty()) {
			return "";
		}

		List<String> channelAccounts = getAccounts().get(channelType);
		if (channelAccounts == null || channelAccounts.isEmpty()) {
			return "";
		}

		return channelAccounts.get(0);
	}

	public Map<OContactChannelType, List<String>> getAccounts() {
		if (accounts == null) {
			accounts = new HashMap<OContactChannelType, List<String>>();
		}
		return accounts;
	}

	/**
	 * Null is ignored so getAccounts keeps returning the existing map.
	 */
	public void setAccounts(Map<OContactChannelType, List<String>> accounts) {
		if (accounts == null) {
			return;
		}
		this.accounts = accounts;
	}

	public void addContactAccount(OContactChannelType type, String account) {
		if (type == null || account == null) {
			return;
		}

		// Only accounts accepted by OContactEditorUtil.retrieveData are kept; no duplicate check
		// is made, and each channel's list is created on its first add.
		boolean retrieveData = OContactEditorUtil.retrieveData(account, type);
		if (!retrieveData) {
			return;
		}

		if (accounts == null) {
			accounts = new HashMap<OContactChannelType, List<String>>();
		}
		List<String> listAccount = accounts.get(type);
		if (listAccount == null) {
			listAccount = new ArrayList<String>();
			accounts.put(type, listAccount);
		}
		listAccount.add(account);
	}

	public boolean isFormatCheck() {
		return formatCheck;
	}

	public void setFormatCheck(boolean formatCheck) {
		this.formatCheck = formatCheck;
	}

	public ContactsContact getContact() {
		return contact;
	}

	public void setContact(ContactsContact contact) {
		this.contact = contact;
	}

	public ContactsGroup getContactGroup() {
		return contactGroup;
	}

	public void setContactGroup(ContactsGroup contactGroup) {
		this.contactGroup = contactGroup;
	}

	/** The number of contacts in the group this item stands for (0 for a single contact). */
	public int getGroupContactCount() {
		// Counts group relations, so a group without relations also gives 0.
		if (contactGroup == null || contactGroup.getGroupRelations() == null) {
			return 0;
		}
		return contactGroup.getGroupRelations().size();
	}
}
