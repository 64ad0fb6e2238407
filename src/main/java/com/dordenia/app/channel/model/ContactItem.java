/*
 * Groups the messages exchanged with one correspondent into a single list entry and keeps running
 * tallies as messages arrive. addMessage updates the newest message, the set of message ids, the
 * total and unread counts, and a per-account count keyed by the contact-account ids of each
 * message's first channel property. merge folds another item's contacts, accounts and tallies into
 * this one. The getters read these tallies: the name comes from the address-book entry or the
 * first contact, and the subject and date come from the newest message. Only the message-id set is
 * synchronized; the other fields are plain.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按照联系人归类，显示邮件列表
 *
 */
public class ContactItem {
	//可能包含多个联系人的信息
	private List<Contact> contacts = new ArrayList<Contact>();
	//联系人下有哪些账号
	private List<ContactAccount> accounts;
	//当前账号
	private ContactAccount curAccount;
	//联系人下最新一封邮件的属性
	private ComMessage newestMessage;
	//未读邮件的数目
	private int unreadSum;
	//邮件总数
	private int msgSum;
	//记录不同账号的邮件数量
	private Map<String, Integer> accountMsgCounts;
	//该联系人下的邮件ID集合
	private Set<String> messageIds;
	//地址本联系人属性，可能为空
	private ContactsContact contactsContact;

	/**
	 * The starting contact becomes the first entry of contacts, which getName falls back to when
	 * no address-book entry is set.
	 */
	public ContactItem(Contact contact) {
		contacts.add(contact);
		accounts = new ArrayList<ContactAccount>();
		accountMsgCounts = new HashMap<String, Integer>();
		messageIds = Collections.synchronizedSet(new HashSet<String>());
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContactsContact(ContactsContact contactsContact) {
		this.contactsContact = contactsContact;
	}

	public ContactsContact getContactsContact() {
		return contactsContact;
	}

	/**
	 * 获取联系人名字
	 * 如果首先是通讯录中的联系人，则获取通讯录信息
	 * 否则获取邮箱信息
	 */
	public String getName() {
		// The address-book name wins over the mailbox contact name, and an empty string is
		// returned when neither exists.
		if (contactsContact != null) {
			return contactsContact.getName();
		}
		if (contacts.size() > 0) {
			return contacts.get(0).getContactName();
		}
		return "";
	}

	public ComMessage getNewestMessage() {
		return newestMessage;
	}

	public void setNewestMessage(ComMessage newestMessage) {
		this.newestMessage = newestMessage;
	}

	/**
	 * 添加联系人邮件
	 */
	public void addMessage(ComMessage message) {
		// Only a strictly later received date replaces the current newest message, so among
		// messages with equal dates the first one added is kept.
		if (newestMessage == null || message.getReceivedDate().after(newestMessage.getReceivedDate())) {
			newestMessage = message;
		}
		messageIds.add(message.getMessageId());
		msgSum++;
		// A message counts as unread only when MessageHelper reports it as not seen.
		if (!MessageHelper.isSeen(message)) {
			unreadSum++;
        }
        // Only the first channel property's account ids are counted, and a message listed under
        // ids A and B adds one to each, so A:1 and B:1 while msgSum rises by just 1.
        for (String conAccId : message.getMsgChnlProperties().get(0).getConAccIds()) {
            if (accountMsgCounts.containsKey(conAccId)) {
                accountMsgCounts.put(conAccId, accountMsgCounts.get(conAccId) + 1);
            } else {
                accountMsgCounts.put(conAccId, 1);
            }
        }
	}

    public int getCurMsgSum() {
        // With no selected account the total over all accounts is returned; this reads the field
        // directly, so the single-account fallback of getCurAccount does not apply here.
        if (curAccount == null) {
            return msgSum;
        }
        return accountMsgCounts.get(curAccount.getConAccId());
    }

	public int getMsgSum() {
		return msgSum;
	}

	public void setMsgSum(int msgSum) {
		this.msgSum = msgSum;
	}

	public int getUnreadSum() {
		return unreadSum;
	}

	public void setUnreadSum(int unreadSum) {
		this.unreadSum = unreadSum;
	}

	public String getMsgSubject() {
		// A null, empty or whitespace-only subject, or no message at all, is shown as a localized
		// placeholder.
		if (newestMessage == null || newestMessage.getSubject() == null || "".equals(newestMessage.getSubject().trim())) {
			return UIAdapterUtil.getInstance().getGlobalString("Widget_ContactFolder_NoTitleMsg");
		}
		return newestMessage.getSubject();
	}

	public List<ContactAccount> getAccounts() {
		return accounts;
	}

	public Date getMsgDate() {
		//传输类型 1 为收到的邮件
		if (newestMessage.getTransType() == ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE) {
			return newestMessage.getReceivedDate();
		} else {
			return newestMessage.getSentDate();
		}
	}

	/**
	 * 获取联系人头像
	 */
	public Image getContactHeadIcon() {
		return ChannelCache.getContactHead(contactsContact);
	}

	public Map<String, Integer> getAccountMsgCounts() {
		return accountMsgCounts;
	}

	public Set<String> getMessageIds() {
		return messageIds;
	}

    /**
     * Contact and account lists are appended and the sums added, while the newest message is
     * chosen by received date with the same rule as addMessage.
     */
    public void merge(ContactItem item) {
        contacts.addAll(item.getContacts());
        accounts.addAll(item.getAccounts());
        msgSum += item.getMsgSum();
        unreadSum += item.getUnreadSum();
        messageIds.addAll(item.getMessageIds());
        accountMsgCounts.putAll(item.getAccountMsgCounts());
        if (item.getNewestMessage() != null) {
            if (newestMessage == null || item.getNewestMessage().getReceivedDate().after(newestMessage.getReceivedDate())) {
                newestMessage = item.getNewestMessage();
            }
        }
    }

    /**
     * An explicit selection comes first; otherwise a single account is used implicitly, and with
     * zero or several accounts and none selected the result is null.
     */
    public ContactAccount getCurAccount() {
        if (curAccount != null) {
            return curAccount;
        }
        if (accounts.size() == 1) {
            return accounts.get(0);
        }
        return null;
    }

    public void setCurAccount(ContactAccount curAccount) {
        this.curAccount = curAccount;
    }
}
