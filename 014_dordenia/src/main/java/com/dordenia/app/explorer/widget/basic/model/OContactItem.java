/*
 * Carries one contact or group entry for the editor: the contact id, type, name, the chosen
 * channel and account, and the accounts known for each channel, with optional contact or group
 * entities attached. The constructors default the type to SINGLE, addContactAccount builds the
 * per-channel lists, and getDefaultContactAccount reads the first entry of a list as that
 * channel's default.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OContactItem {

	// 块ID
	private String blockId;
	// 关联的通讯录ID
	private String contactId;
	// 1.Single，2.Group
	private OContactType contactType;
	// 名称
	private String name;
	// 1.email，2.mobile，比如可以切换邮箱或是手机
	private OContactChannelType contactChannelType;
	// 联系人账户，可以是能发送email或sms的账户
	private String contactAccount;
	// 一个联系人可能对应多个账户，key为contactChannelType的OContactChannelType，如email,mobile
	private Map<OContactChannelType, List<String>> accounts;
	// 格式校验
	private boolean formatCheck;

	private ContactsContact contact;

	private ContactsGroup contactGroup;

	public OContactItem() {

	}

	/**
	 * Shorthand for a single contact whose channel type is left unset.
	 */
	public OContactItem(String contactId, String name, String contactAccount) {
		this(contactId, OContactType.SINGLE, name, null, contactAccount);
	}

	public OContactItem(String contactId, OContactType contactType, String name,
				OContactChannelType contactChannelType, String contactAccount) {
		this.contactId = contactId;
		this.contactType = contactType;
		this.name = name;
		this.contactChannelType = contactChannelType;
		this.contactAccount = contactAccount;
		// A null type passed to the full constructor becomes SINGLE; the no-argument constructor
		// leaves the type null and formatCheck false.
		if (this.contactType == null)
			this.contactType = OContactType.SINGLE;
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
	 * Returns the first account filed under the channel, or "" when the channel is null or has no
	 * accounts; with email mapped to [a, b] it returns a.
	 */
	public String getDefaultContactAccount(OContactChannelType channelType) {
		if (channelType == null) {
			return "";
		}

		// getAccounts creates the map when it is missing, so here only the empty check can end the
		// method early.
		if (getAccounts() == null || getAccounts().isEmpty()) {
			return "";
		}

		List<String> get = getAccounts().get(channelType);
		if (get == null || get.isEmpty()) {
			return "";
		}

		return get.get(0);
	}

	public Map<OContactChannelType, List<String>> getAccounts() {
		if (accounts == null)
			accounts = new HashMap<OContactChannelType, List<String>>();
		return accounts;
	}

	/**
	 * A null or empty map is ignored, so the earlier map stays in place; a non-empty map is stored
	 * as given, not copied.
	 */
	public void setAccounts(Map<OContactChannelType, List<String>> accounts) {
		if (accounts == null || accounts.isEmpty()) {
			return;
		}
		this.accounts = accounts;
	}

	/**
	 * Ignores null input and any account that OContactEditorUtil.retrieveData rejects for the
	 * type; duplicates are kept, and the first accepted account for a channel becomes what
	 * getDefaultContactAccount returns.
	 */
	public void addContactAccount(OContactChannelType type, String account) {
		if (type == null || account == null)
			return;

		boolean retrieveData = OContactEditorUtil.retrieveData(account, type);
		if (!retrieveData) {
			return;
		}

		if (accounts == null)
			accounts = new HashMap<OContactChannelType, List<String>>();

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

}
