/*
 * Holds the state of one contact block in an editor: which contact it refers to, which channel and
 * account it shows, the candidate accounts per channel, and the layout data (rectangle, width,
 * text, color) used to draw it. Setting a non-blank contact id marks the block as a linked
 * contact. Candidates are added through addContactAccount, which keeps only those
 * OContactEditorUtil.retrieveData accepts, and isCanSwitchAccounts reads them back to decide
 * whether switching is possible. The accounts map and block rectangle are created lazily. clone
 * copies both maps so the copy can take new channel keys without touching the original.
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

/**
 * 联系人字符块数据对象
 * 
 */
public class OContactInnerBlock implements Cloneable {
	/**
	 * 是否是一个联系人
	 */
	private boolean relationContact;
	/**
	 * 字符块ID, 用于删除当前的字符块
	 */
	private String blockId;
	/**
	 * 连系人ID, 用于保存后删除当前的联系人
	 */
	private String contactId;
	/**
	 * 连系人Type
	 */
	private OContactType contactType;
	/**
	 * 联系人姓名
	 */
	private String name;
	/**
	 * 联系人编辑渠道: 邮件/云/手机
	 */
	private OContactChannelType contactChannelType;
	/**
	 * 字符块是否支持显示切换联系方式选择框
	 */
	private boolean showAccountSwitch;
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
	 * 字符标题 - 需要输入的信息文本
	 */
	private String caption;
	/**
	 * 确认字符块编辑模式
	 */
	private OContactItemEditMode contactItemMode;
	/**
	 * 是否需要进行邮件/姓名格式检测
	 */
	private boolean formatCheck = true;
	/**
	 * 当前字符所占区域
	 */
	private Rectangle blockRect;
	/**
	 * 字符块占据宽度
	 */
	private int blockWidth;
	/**
	 * 字符块显示文本
	 */
	private String showText;
	/**
	 * 字符块文本颜色
	 */
	private Color colorTxt;
	/**
	 * 联系人实体
	 */
	private ContactsContact contact;

	public enum OContactItemEditMode {
		/**
		 * 编辑模式
		 */
		EDITING,
		/**
		 * 显示模式
		 */
		EDITED;
	}

	/**
	 * Starts unlinked with an empty cydowid-to-mobile map; the accounts map and the rectangle stay
	 * null until first requested.
	 */
	public OContactInnerBlock() {
		// 默认不是联系人
		relationContact = false;
		mapCydowidMobile = new HashMap<String, String>();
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
	 * Needs at least two candidates under the given channel: a single listed account, a missing
	 * channel or no accounts at all gives false.
	 */
	public boolean isCanSwitchAccounts(OContactChannelType type) {
		if (accounts == null || accounts.isEmpty()) {
			return false;
		}

		List<String> list = accounts.get(type);
		if (list == null || list.size() <= 1) {// 要切换至少得有两个
			return false;
		}

		return true;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;

		// A blank or all-whitespace id unlinks the block, so relationContact follows the id rather
		// than being set on its own here.
		if (contactId != null && !contactId.trim().isEmpty()) {
			relationContact = true;
		} else {
			relationContact = false;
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
	 * Creates an empty map on first call, so callers can put into the result without a null check.
	 */
	public Map<OContactChannelType, List<String>> getAccounts() {
		if (accounts == null) {
			accounts = new HashMap<OContactChannelType, List<String>>();
		}

		return accounts;
	}

	public void setAccounts(Map<OContactChannelType, List<String>> accounts) {
		this.accounts = accounts;
	}

	public void addContactAccount(OContactChannelType type, String account) {
		if (type == null || account == null) {
			return;
		}

		// An account that OContactEditorUtil.retrieveData rejects is dropped silently; duplicates
		// are not checked, so the same account can be listed twice.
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
	 * Returns a zero-sized rectangle until one is set, so layout code can write into it directly.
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

	public Map<String, String> getMapCydowidMobile() {
		return mapCydowidMobile;
	}

	public void setMapCydowidMobile(Map<String, String> mapCydowidMobile) {
		this.mapCydowidMobile = mapCydowidMobile;
	}

	@Override
	public OContactInnerBlock clone() {
		OContactInnerBlock cloneObj = null;
		try {
			// super.clone copies fields by reference; the maps are copied below, but each account
			// list stays shared with the original, so adding to a list affects both.
			cloneObj = (OContactInnerBlock) super.clone();
			// getAccounts creates an empty map on the clone if the original had none, so a
			// successful clone always ends up with its own accounts map.
			Map<OContactChannelType, List<String>> clonedAccounts = cloneObj
					.getAccounts();
			if (clonedAccounts != null) {
				Map<OContactChannelType, List<String>> accountsCopy = new HashMap<>();
				accountsCopy.putAll(clonedAccounts);
				cloneObj.setAccounts(accountsCopy);
			}
			Map<String, String> clonedMapCydowidMobile = cloneObj
					.getMapCydowidMobile();
			if (clonedMapCydowidMobile != null) {
				Map<String, String> mapCydowidMobileCopy = new HashMap<>();
				mapCydowidMobileCopy.putAll(clonedMapCydowidMobile);
				cloneObj.setMapCydowidMobile(mapCydowidMobileCopy);
			}
		} catch (Exception ex) {
			// If cloning throws, the error is logged and null is returned.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

		return cloneObj;
	}
}
