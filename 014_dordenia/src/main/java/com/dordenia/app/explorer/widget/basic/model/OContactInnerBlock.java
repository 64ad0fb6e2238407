/*
 * Holds the state of one contact block in an editor: the contact it may link to, its channel type
 * and chosen account, all known accounts grouped by channel, and the text, colour and rectangle
 * used to draw it. setContactId keeps relationContact in step with the id. addContactAccount files
 * accounts into per-channel lists, and isCanSwitchAccounts reads those lists to decide whether a
 * channel offers more than one choice. The lazy getters for accounts and blockRect never return
 * null, and clone gives the copy its own accounts map.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OContactInnerBlock implements Cloneable {

	public enum OContactItemEditMode {
		EDITING, EDITED
	};

	// 是否关联通讯录
	private boolean relationContact;
	// 号码块ID,不能改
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
	// 块显示名称
	private String caption;
	// 条目编辑状态
	private OContactItemEditMode contactItemMode;
	// 格式校验
	private boolean formatCheck = true;
	// 块显示矩形
	private Rectangle blockRect;

	// 预留，字串块接口扩展使用
	private int blockWidth;

	// 显示字符
	private String showText;
	// 显示字符颜色
	private Color colorTxt;

	private boolean showAccountSwitch;

	private ContactsContact contact;

	public OContactInnerBlock() {
		relationContact = false;
	}

	public boolean isRelationContact() {
		return relationContact;
	}

	public void setRelationContact(boolean relationContact) {
		this.relationContact = relationContact;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	/**
	 * Returns true only when the list for this channel holds at least two accounts; a null or
	 * empty map, a missing key or a single account all give false.
	 */
	public boolean isCanSwitchAccounts(OContactChannelType type) {
		if (accounts == null || accounts.isEmpty()) {
			return false;
		}
		List<String> list = accounts.get(type);
		if (list != null && list.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;

		// The link flag follows the id: null, "" or "   " clear it, while an id such as "42" sets
		// it; a later setRelationContact call can still override it.
		if (contactId == null || contactId.trim().isEmpty()) {
			relationContact = false;
		} else {
			relationContact = true;
		}
	}

	public int getBlockWidth() {
		return blockWidth;
	}

	public void setBlockWidth(int blockWidth) {
		this.blockWidth = blockWidth;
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

	public boolean isShowAccountSwitch() {
		return showAccountSwitch;
	}

	public void setShowAccountSwitch(boolean showAccountSwitch) {
		this.showAccountSwitch = showAccountSwitch;
	}

	public String getContactAccount() {
		return contactAccount;
	}

	public void setContactAccount(String contactAccount) {
		this.contactAccount = contactAccount;
	}

	/**
	 * Creates and keeps an empty map on first use so callers can add to it directly; the map
	 * returned is the field itself, not a copy.
	 */
	public Map<OContactChannelType, List<String>> getAccounts() {
		if (accounts == null)
			accounts = new HashMap<OContactChannelType, List<String>>();
		return accounts;
	}

	public void setAccounts(Map<OContactChannelType, List<String>> accounts) {
		this.accounts = accounts;
	}

	/**
	 * A null type or account is ignored, and so is any account for which
	 * OContactEditorUtil.retrieveData returns false with this type; accepted accounts are appended
	 * to that channel's list, so adding the same account twice stores it twice.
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public OContactItemEditMode getContactItemMode() {
		return contactItemMode;
	}

	public void setContactItemMode(OContactItemEditMode contactItemMode) {
		this.contactItemMode = contactItemMode;
	}

	public boolean isFormatCheck() {
		return formatCheck;
	}

	public void setFormatCheck(boolean formatCheck) {
		this.formatCheck = formatCheck;
	}

	/**
	 * Lazily creates an empty Rectangle and returns the stored instance, so changes made to the
	 * returned rectangle change this block's rectangle.
	 */
	public Rectangle getBlockRect() {
		if (blockRect == null) {
			blockRect = new Rectangle();
		}
		return blockRect;
	}

	public void setBlockRect(Rectangle blockRect) {
		this.blockRect = blockRect;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public Color getColorTxt() {
		return colorTxt;
	}

	public void setColorTxt(Color colorTxt) {
		this.colorTxt = colorTxt;
	}

	public ContactsContact getContact() {
		return contact;
	}

	public void setContact(ContactsContact contact) {
		this.contact = contact;
	}

	@Override
	public OContactInnerBlock clone() {
		OContactInnerBlock cloneObj = null;
		try {
			cloneObj = (OContactInnerBlock) super.clone();
			// getAccounts is called on the clone, so when the original has no map the clone gets a
			// fresh empty one and this check always passes.
			Map<OContactChannelType, List<String>> accountsCopy = cloneObj.getAccounts();
			if (accountsCopy != null) {
				// The new map keeps key changes from reaching the original, but the List values
				// are the same objects, so adding an account to a list in one block shows up in
				// the other.
				Map<OContactChannelType, List<String>> copiedAccounts = new HashMap<OContactChannelType, List<String>>();
				copiedAccounts.putAll(accountsCopy);
				cloneObj.setAccounts(copiedAccounts);
			}
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return cloneObj;
	}
}
