/*
 * Keeps the in-memory state behind a message client view: user accounts with message counts,
 * contact items that group contacts, the current page of messages, checked message ids, search
 * results and messages open for editing. Data comes from static ChannelProcessor calls, using
 * MessageStatus filters built from the current account scope (getLoadAccounts) and the current
 * message type (getCurMsgStatus). Loading runs top-down: accounts, then contact items for the
 * chosen account, then messages for the chosen contact item, and each stage reads the selection
 * the stage before it set. ChannelEvents passed to dataChange patch the cached lists in place.
 * Each change is reported to registered AppModelListeners as AppModelEvents, with long work
 * wrapped in START and END pairs.
 */
package com.dordenia.app.channel.model;

import static com.dordenia.app.channel.constant.ChannelAppConstant.ACCOUNT_ALL;
import static com.dordenia.app.channel.constant.ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME;
import static com.dordenia.app.channel.constant.ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT;
import static com.dordenia.app.channel.constant.ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT;
import static com.dordenia.app.channel.constant.ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED;
import static com.dordenia.app.channel.data.event.ReceiveNotify.NOTIFY_TYPE_START;
import static com.dordenia.app.contacts.data.entity.ContactsProperty.EMAIL;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant.MsgEditType;
import com.dordenia.app.channel.data.constant.ChannelConstants.SearchType;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelEvent.EventStatus;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The load entry points and a few helpers are synchronized on this instance, while dataChange, the
 * check methods and the seen methods are not. The collections wrapped with
 * Collections.synchronizedList or synchronizedSet lock each single call, not a whole iteration.
 */
public class ChannelAppModel {
	private Logger logger = OriLog.getLogger(ChannelAppModel.class);
	
	/**
	 * Set to true only by initLoad, after the account list has been filled; read through
	 * isInitLoaded.
	 */
	private boolean initLoaded;
	/**
	 * Real accounts only, never the synthetic all-accounts entry. getLoadAccounts takes every
	 * entry from here when no single account is selected.
	 */
	private List<UserAccount> userAccounts;

	/**
	 * Display list for accounts. After sorting, the all-accounts item ranks first, so in
	 * ACCOUNT_DEL a size of 1 means no real account is left.
	 */
	private List<AccountItem> accountItems;
	/**
	 * Synthetic item whose UserAccount has id, name and account all set to ACCOUNT_ALL. It is
	 * created once and reused on later reloads, so equals checks against it keep matching.
	 */
	private AccountItem allAccountItem;
	/**
	 * Null or allAccountItem both mean every account is in scope (see getLoadAccounts and
	 * getCurAccount).
	 */
	private AccountItem curAccountItem;

	/**
	 * Holds one of the CHNL_MAIL_TYPE_* values. getCurMsgStatus turns it into the draft and
	 * trashed flags of every query filter.
	 */
	private String msgType;
	private String sortType;

	/**
	 * Flat views of what contactItems hold. refreshNewestMsg rebuilds both from the surviving
	 * items.
	 */
	private List<Contact> contacts;
	private List<ContactAccount> contactAccounts;
	
	/**
	 * Each item wraps one or more Contact records. Items whose ContactsContact is equal are merged
	 * into one (see mergeContactItems).
	 */
	private List<ContactItem> contactItems;
	/**
	 * The messages list holds pages of messages for this item only. Null means no message list is
	 * loaded.
	 */
	private ContactItem curContactItem;

	private List<AppModelListener> listeners;

	/**
	 * Latest notifications delivered through dataChange, kept so listeners can read them after the
	 * matching event fires.
	 */
	private ReceiveNotify curReceiveNotify;
	private SendNotify curSendNotify;

	/**
	 * Accounts whose poll was started by pollCurAccount or pollAllAccount. In the code shown,
	 * entries are removed only by accountPollEnd.
	 */
	private Set<UserAccount> pollAccounts;
	/**
	 * Pages of the current contact item's messages, fetched 20 at a time and kept sorted by
	 * MessageSorter.sortByDate.
	 */
	private List<ComMessage> messages;

	/**
	 * Holds message ids, not message objects. A contact item counts as checked when all of its
	 * getMessageIds entries are in this set.
	 */
	private Set<String> checkedMessages;

	/**
	 * Tells whether every ContactItem's message id set has been filled by
	 * loadMessageIdsForContact. refreshContactItems and createContactItems reset it, so the next
	 * check reloads the ids.
	 */
	private boolean hasLoadMessageIdsForContact;

	private List<ComMessage> searchResult;
	/**
	 * Total number of matches reported by countSearchMessage. removeMessages lowers it once per
	 * removed result, so hasMoreSearchResult stays in step with searchResult.
	 */
	private int searchCount;
	/**
	 * Plain HashMap keyed by the message object. Putting the same message again replaces its edit
	 * type.
	 */
	private Map<ComMessage, MsgEditType> editMessages;

	/**
	 * Stored by setSearchKey and read by searchMessage and loadMoreSearchMessages.
	 */
	private SearchType searchType;
	private String searchKey;

	/**
	 * Starts with the default message type and time sort. Every list is empty, so nothing is
	 * loaded until initLoad and loadForApp run.
	 */
	public ChannelAppModel() {
		msgType = CHNL_MAIL_TYPE_DEFAULT;
		sortType = CHNL_MAIL_SORT_TYPE_TIME;

		userAccounts = Collections.synchronizedList(new ArrayList<UserAccount>());
		accountItems = Collections.synchronizedList(new ArrayList<AccountItem>());
		contacts = Collections.synchronizedList(new ArrayList<Contact>());
		contactAccounts = Collections.synchronizedList(new ArrayList<ContactAccount>());
		contactItems = Collections.synchronizedList(new ArrayList<ContactItem>());
		pollAccounts = Collections.synchronizedSet(new HashSet<UserAccount>());
		listeners = new ArrayList<AppModelListener>();
		messages = Collections.synchronizedList(new ArrayList<ComMessage>());
		checkedMessages = Collections.synchronizedSet(new HashSet<String>());
		searchResult = Collections.synchronizedList(new ArrayList<ComMessage>());
		editMessages = new HashMap<ComMessage, MsgEditType>();

		// Hands this instance to ChannelCache as the last step of construction.
		ChannelCache.setClassSingle(this);
	}

	/**
	 * Fills userAccounts from ChannelProcessor. The list is not cleared first, so a second call
	 * appends the same accounts again.
	 */
	public void initLoad() {
		userAccounts.addAll(ChannelProcessor.getAccounts());

		initLoaded = true;
	}

	/**
	 * Rebuilds the account list: the all-accounts item, one item per user account, then counts,
	 * sort order and the default selection. allAccountItem must exist before refreshAccountItems
	 * runs, because that method writes its total.
	 */
	private void loadAccountItems() {
		accountItems.clear();

		if (allAccountItem == null) {
			UserAccount allAccount = new UserAccount();
			allAccount.setId(ACCOUNT_ALL);
			allAccount.setName(ACCOUNT_ALL);
			allAccount.setAccount(ACCOUNT_ALL);

			allAccountItem = new AccountItem(allAccount);
		}

		accountItems.add(allAccountItem);

		for (UserAccount account : userAccounts) {
			AccountItem accountItem = new AccountItem(account);
			accountItems.add(accountItem);
		}

		refreshAccountItems();

		sortAccountItems();

		// Each default account calls changeCurAccountItem, so if several accounts are default the
		// last one in sorted order wins, and each call fires CHANGE_CUR_ACCOUNT. If no account is
		// default, curAccountItem keeps its earlier value, which is null on the first load
		// (meaning all accounts).
		for (AccountItem accountItem : accountItems) {
			if (!accountItem.equals(allAccountItem) && accountItem.getAccount().getIsDefault()) {
				changeCurAccountItem(accountItem);
			}
		}
	}

	/**
	 * Puts the all item ahead of the others and default accounts ahead of non-default ones. Both
	 * items are ranked the same way and their ranks compared.
	 */
	private void sortAccountItems() {
		Collections.sort(accountItems, new Comparator<AccountItem>() {
			@Override
			public int compare(AccountItem o1, AccountItem o2) {
				// Ranks lie in 0..2, so the difference is between -2 and 2 and cannot overflow.
				// Collections.sort is stable, so accounts of equal rank keep the order in which
				// they were added.
				return accountRank(o1) - accountRank(o2);
			}
		});
	}

	/**
	 * The all-accounts entry is found by comparing its id with ACCOUNT_ALL, not by identity, so
	 * any account carrying that id ranks 0.
	 */
	private static int accountRank(AccountItem item) {
		if (item.getAccount().getId().equals(ACCOUNT_ALL)) {
			return 0;
		} else if (item.getAccount().getIsDefault()) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Sets each real account's count to its messages that are neither draft nor trashed, whatever
	 * msgType is current. The all-accounts item gets a separate total from countMsgForStatus.
	 */
	private void refreshAccountItems() {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		MessageStatus msgStatus = new MessageStatus();
		msgStatus.setDraft(false);
		msgStatus.setTrashed(false);
		msgStatuses.add(msgStatus);
		// The status filter has no account id, so the map covers all accounts keyed by account id.
		// An account missing from the map gets 0: for example, with {a1:5} and accounts a1 and a2,
		// a1 shows 5 and a2 shows 0.
		Map<String, Integer> countMessages = ChannelProcessor.countMsgForUserAcc(msgStatuses);
		for (AccountItem accountItem : accountItems) {
			UserAccount account = accountItem.getAccount();
			if (!account.getId().equals(ACCOUNT_ALL)) {
				Integer sum = countMessages.get(account.getId());
				if (sum != null) {
					accountItem.setMsgSum(sum);
				} else {
					accountItem.setMsgSum(0);
				}
			}
		}
		List<MessageStatus> msgStatuses1 = new ArrayList<MessageStatus>();
		msgStatus = new MessageStatus();
		msgStatus.setDraft(false);
		msgStatus.setTrashed(false);
		msgStatuses1.add(msgStatus);
		allAccountItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses1));
	}

	/**
	 * Returns a new object on every call because callers set account ids on it. Trash view gives
	 * trashed=true and leaves draft unset. Draft view gives trashed=false and draft=true. Any
	 * other value gives both flags false.
	 */
	private MessageStatus getCurMsgStatus() {
		MessageStatus msgStatus = new MessageStatus();
		msgStatus.setTrashed(msgType.equals(CHNL_MAIL_TYPE_TRASHED));
		if (!msgStatus.getTrashed()) {
			msgStatus.setDraft(msgType.equals(CHNL_MAIL_TYPE_DRAFT));
		}
		return msgStatus;
	}

	public List<AccountItem> getAccountItems() {
		return accountItems;
	}

	public AccountItem getCurAccountItem() {
		return curAccountItem;
	}

	/**
	 * Null stands for the all-accounts scope, both when nothing is selected and when the all item
	 * is selected.
	 */
	public UserAccount getCurAccount() {
		if (curAccountItem == null || curAccountItem.equals(allAccountItem)) {
			return null;
		} else {
			return curAccountItem.getAccount();
		}
	}

	/**
	 * Switching accounts resets message type and sort type to their defaults. No data is reloaded
	 * here; callers follow with loadForAccount, as the ACCOUNT_DEL branch does.
	 */
	public void changeCurAccountItem(AccountItem curAccountItem) {
		this.curAccountItem = curAccountItem;
		this.msgType = CHNL_MAIL_TYPE_DEFAULT;
		this.sortType = CHNL_MAIL_SORT_TYPE_TIME;

		fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_ACCOUNT, EventStatus.END));
	}

	/**
	 * The order matters. mergeContactItems reads contactAccounts filled by createContactItems.
	 * refreshNewestMsg drops items with no newest message and rebuilds contacts and
	 * contactAccounts. sortContactItems orders by the dates just set.
	 */
	private void loadContactItems() {
		createContactItems();
		mergeContactItems();
		refreshNewestMsg();
		refreshUnReadSum();
		sortContactItems();
		// With no items, curContactItem stays null (createContactItems cleared it), so
		// loadMessages then leaves the message list empty.
		if (!contactItems.isEmpty()) {
			changeCurContactItem(contactItems.get(0));
		}
	}

	// 不创建新的ContactItem对象和不变更当前的账号
	private void refreshContactItems() {
		// Keeps the current item objects. Clearing the checks fires CHECKED_REFRESH only if
		// something was checked. If refreshNewestMsg dropped the current item, curContactItem is
		// null and no recount happens.
		refreshNewestMsg();
		refreshUnReadSum();
		hasLoadMessageIdsForContact = false;
		clearChecked();

		if (curContactItem != null) {
			refreshMsgCount(curContactItem);
		}
	}

	/**
	 * Discards all contact state, then queries contact accounts with one status per account in
	 * scope, each filtered by the current message type.
	 */
	private void createContactItems() {
		contacts.clear();
		contactAccounts.clear();
		contactItems.clear();
		curContactItem = null;
		hasLoadMessageIdsForContact = false;

		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			msgStatuses.add(curMsgStatus);
		}
		contactAccounts.addAll(ChannelProcessor.getContactAccountsByStatus(msgStatuses));

		// With no contact accounts, the method stops with contacts and contactItems empty, so
		// later steps work on empty lists.
		if (contactAccounts.isEmpty()) {
			return;
		}

		// Each contact becomes one item, and the nested loop attaches every contact account whose
		// contactId matches it, so one item can start with several accounts.
		contacts.addAll(ChannelProcessor.getContactByAccs(contactAccounts));

		for (Contact contact : contacts) {
			ContactItem contactItem = new ContactItem(contact);
			contactItems.add(contactItem);

			for (ContactAccount contactAccount : contactAccounts) {
				if (contactAccount.getContactId().equals(contact.getContactId())) {
					contactItem.getAccounts().add(contactAccount);
				}
			}
		}
	}

	// 把只有邮箱但没有数据联系人的联系人和有联系人数据但没有邮箱的联系人合并起来
	private void mergeContactItems() {
		// Looks up ContactsContact records for every known address. For each address, only the
		// first record whose EMAIL values contain it is kept, so the same record can be kept more
		// than once.
		List<ContactsContact> contactsContacts = new ArrayList<ContactsContact>();
		// 取ContactsContact
		List<String> addrs = new ArrayList<String>();
		for (ContactAccount contactAccount : contactAccounts) {
			addrs.add(contactAccount.getConAccount());
		}
		// No addresses means no lookup and no merge; the same happens when the lookup returns null
		// or nothing.
		if (addrs.isEmpty()) {
			return;
		}

		List<ContactsContact> search = ChannelProcessor.getContactsContacts(addrs);
		if (search == null || search.isEmpty()) {
			return;
		}

		for (String addr : addrs) {
			for (ContactsContact contactsContact : search) {
				if (contactsContact.getProperties(EMAIL).contains(addr)) {
					contactsContacts.add(contactsContact);
					break;
				}
			}
		}
		// 整理出实际有ContactsContact的ContactItem
		for (ContactItem contactItem : contactItems) {
			// An item whose accounts match several records ends up linked to the last one matched
			// in this loop order.
			for (ContactAccount contactAccount : contactItem.getAccounts()) {
				for (ContactsContact contactsContact : contactsContacts) {
					if (contactsContact.getProperties(EMAIL).contains(contactAccount.getConAccount())) {
						contactItem.setContactsContact(contactsContact);
					}
				}
			}
		}
		// 合并ContactItem
		for (int i = 0; i < contactItems.size() - 1; i++) {
			// j runs downward, so remove(j) only shifts entries already visited. For example, with
			// [A,B,C] where A and C share a record, i=0 and j=2 merges C into A and removes it,
			// then j=1 compares B with A.
			for (int j = contactItems.size() - 1; j > i; j--) {
				if (contactItems.get(i).getContactsContact() != null && contactItems.get(j).getContactsContact() != null) {
					if (contactItems.get(i).getContactsContact().equals(contactItems.get(j).getContactsContact())) {
						contactItems.get(i).merge(contactItems.get(j));

						contactItems.remove(j);
					}
				}
			}
		}
	}

	// 合并新的后，刷新UI，并保持原来的当前的账号
	public void mergeNewContactsContact(ContactsContact contactsContact) {

		// 邮箱
		List<String> emails = contactsContact.getProperties(EMAIL);
		// 要变更的帐号
		List<ContactAccount> changeAccounts = new ArrayList<ContactAccount>();
		// 找到要变更的联系人帐号
		for (ContactAccount contactAccount : contactAccounts) {
			// 邮箱
			if (emails.contains(contactAccount.getConAccount())) {
				// Addresses are compared as exact strings with List.contains, so any difference in
				// case or spacing leaves an account unmatched.
				changeAccounts.add(contactAccount);
			}
		}
		// Remembered so a replacement current item can be picked after the removals and rebuild
		// below.
		ContactItem oldCurContactItem = curContactItem;
		// 去掉原来有要变更联系人帐号的联系人
		Iterator<ContactItem> it = contactItems.iterator();
		// An item is removed when it is already linked to a record with the same id (all its
		// accounts then join changeAccounts) or when one of its accounts has an address in the new
		// record. Accounts added by earlier items can also mark later items for removal.
		while (it.hasNext()) {
			ContactItem contactItem = it.next();
			boolean needChange = false;
			for (ContactAccount contactAccount : contactItem.getAccounts()) {
				if (contactItem.getContactsContact() != null && contactItem.getContactsContact().getId().equals(contactsContact.getId())) {
					needChange = true;
					if (!changeAccounts.contains(contactAccount)) {
						changeAccounts.add(contactAccount);
					}
				} else if (changeAccounts.contains(contactAccount)) {
					needChange = true;
				}
			}
			if (needChange) {
				if (contactItem.equals(curContactItem)) {
					curContactItem = null;
				}
				it.remove();
			}
		}

		// Only the first branch above can set needChange while adding to changeAccounts, so an
		// empty list here means no item was removed.
		if (changeAccounts.isEmpty()) {
			return;
		}

		// 重新生成联系人
		for (ContactAccount contactAccount : changeAccounts) {
			// Each changed account becomes its own new item with the first contact whose id
			// matches. Only accounts whose address is in the new record get linked to it, so only
			// those can be merged together below.
			for (Contact contact : contacts) {
				if (contact.getContactId().equals(contactAccount.getContactId())) {
					ContactItem contactItem = new ContactItem(contact);
					contactItem.getAccounts().add(contactAccount);
					if (emails.contains(contactAccount.getConAccount())) {
						contactItem.setContactsContact(contactsContact);
					}

					contactItems.add(contactItem);
					break;
				}
			}
		}
		// 合并ContactItem
		for (int i = 0; i < contactItems.size() - 1; i++) {
			// Same downward merge as in mergeContactItems, run on the mix of old items and the new
			// single-account items.
			for (int j = contactItems.size() - 1; j > i; j--) {
				if (contactItems.get(i).getContactsContact() != null && contactItems.get(j).getContactsContact() != null) {
					if (contactItems.get(i).getContactsContact().equals(contactItems.get(j).getContactsContact())) {
						contactItems.get(i).merge(contactItems.get(j));

						contactItems.remove(j);
					}
				}
			}
		}

		// A new current item is chosen only if the old one was removed. The first item that holds
		// any of the old item's accounts takes its place, and its counts are refreshed.
		if (curContactItem == null && oldCurContactItem != null) {
			for (ContactItem contactItem : contactItems) {
				for (ContactAccount contactAccount : oldCurContactItem.getAccounts()) {
					if (contactItem.getAccounts().contains(contactAccount)) {
						curContactItem = contactItem;
						refreshMsgCount(curContactItem);
						break;
					}
				}
				if (curContactItem != null) {
					// The old selected contact account is carried over only when the new current
					// item still holds it.
					if (oldCurContactItem.getCurAccount() != null && curContactItem.getAccounts().contains(oldCurContactItem.getCurAccount())) {
						curContactItem.setCurAccount(oldCurContactItem.getCurAccount());
					}
					break;
				}
			}
			// If no replacement was found, or the replacement has no selected account, the message
			// list is reloaded. loadForContact leaves it empty when curContactItem is null.
			if (curContactItem == null || curContactItem.getCurAccount() == null) {
				loadForContact();
			}
		}

		// Refreshing drops items with no newest message, which can again clear curContactItem, and
		// resets the lazily loaded message ids.
		refreshContactItems();

		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
	}

	/**
	 * Unlinks a deleted contacts record: items tied to that record id are removed and their
	 * accounts rebuilt as single-account items. mergeContactItems then relinks them through a new
	 * email lookup.
	 */
	public void delContactsContact(String id) {
		// 要变更的帐号
		List<ContactAccount> changeAccounts = new ArrayList<ContactAccount>();

		// The replacement current item found below keeps no selected contact account, and messages
		// are not reloaded here.
		ContactItem oldCurContactItem = curContactItem;
		// 去掉原来有要变更联系人帐号的联系人
		Iterator<ContactItem> it = contactItems.iterator();
		while (it.hasNext()) {
			ContactItem contactItem = it.next();
			boolean needChange = false;
			for (ContactAccount contactAccount : contactItem.getAccounts()) {
				// This matches by record id only. Items tied to another record are removed only
				// when they share an account already collected from an earlier item.
				if (contactItem.getContactsContact() != null && contactItem.getContactsContact().getId().equals(id)) {
					needChange = true;
					if (!changeAccounts.contains(contactAccount)) {
						changeAccounts.add(contactAccount);
					}
				} else if (changeAccounts.contains(contactAccount)) {
					needChange = true;
				}
			}
			if (needChange) {
				if (contactItem.equals(curContactItem)) {
					curContactItem = null;
				}
				it.remove();
			}
		}

		// No item was tied to the id, so nothing changed and no event is fired.
		if (changeAccounts.isEmpty()) {
			return;
		}

		// 重新生成联系人
		for (ContactAccount contactAccount : changeAccounts) {
			// Rebuilt items start with no ContactsContact, so only mergeContactItems can link and
			// merge them again.
			for (Contact contact : contacts) {
				if (contact.getContactId().equals(contactAccount.getContactId())) {
					ContactItem contactItem = new ContactItem(contact);
					contactItem.getAccounts().add(contactAccount);

					contactItems.add(contactItem);
					break;
				}
			}
		}

		mergeContactItems();

		// Same replacement search as in mergeNewContactsContact, but without carrying over the
		// selected contact account.
		if (curContactItem == null && oldCurContactItem != null) {
			for (ContactItem contactItem : contactItems) {
				for (ContactAccount contactAccount : oldCurContactItem.getAccounts()) {
					if (contactItem.getAccounts().contains(contactAccount)) {
						curContactItem = contactItem;
						refreshMsgCount(curContactItem);
						break;
					}
				}
				if (curContactItem != null) {
					break;
				}
			}
		}

		refreshContactItems();

		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
	}

	/**
	 * Sets each item's newest message and prunes contacts, accounts and items with no message
	 * under the current type and scope. This is where empty items leave contactItems.
	 */
	private void refreshNewestMsg() {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			msgStatuses.add(curMsgStatus);
		}
		// Returns the newest message of each contact account in scope. A message may list several
		// contact ids, so it can count for more than one contact.
		List<ComMessage> conAccNewestMsg = ChannelProcessor.getNewestMsgForConAcc(msgStatuses);

		Iterator<ContactItem> itemIt = contactItems.iterator();
		while (itemIt.hasNext()) {
			ContactItem contactItem = itemIt.next();
			contactItem.setNewestMessage(null);
			Iterator<Contact> conIt = contactItem.getContacts().iterator();
			while (conIt.hasNext()) {
				Contact contact = conIt.next();
				boolean hasMsg = false;
				// hasMsg records whether any fetched message names this contact. The newest
				// message is the one with the latest received date, and the strict before check
				// keeps the first one found when two dates are equal.
				for (ComMessage comMessage : conAccNewestMsg) {
					if (comMessage.getContactIds().contains(contact.getContactId())) {
						hasMsg = true;
					}
					if (comMessage.getContactIds().contains(contact.getContactId())) {
						if (contactItem.getNewestMessage() == null || contactItem.getNewestMessage().getReceivedDate().before(comMessage.getReceivedDate())) {
							contactItem.setNewestMessage(comMessage);
						}
					}
				}
				// A contact with no message is removed from the item and from contacts, together
				// with its contact accounts. If one of those was the selected account, the
				// selection is cleared so the item falls back to all its accounts.
				if (!hasMsg) {
					conIt.remove();
					contacts.remove(contact);
					Iterator<ContactAccount> conAccIt = contactItem.getAccounts().iterator();
					while (conAccIt.hasNext()) {
						ContactAccount contactAccount = conAccIt.next();
						if (contact.getContactId().equals(contactAccount.getContactId())) {
							conAccIt.remove();
							if (contactItem.getCurAccount() != null && contactItem.getCurAccount().equals(contactAccount)) {
								contactItem.setCurAccount(null);
							}
							contactAccounts.remove(contactAccount);
						}
					}
				}
			}
			// An item left with no newest message is removed, and if it was current,
			// curContactItem becomes null without a change event.
			if (contactItem.getNewestMessage() == null) {
				itemIt.remove();
				if (contactItem.equals(curContactItem)) {
					curContactItem = null;
				}
			}
		}

		// Rebuilt from the surviving items so that both flat lists match contactItems exactly.
		contacts.clear();
		for (ContactItem contactItem : contactItems) {
			contacts.addAll(contactItem.getContacts());
		}
		contactAccounts.clear();
		for (ContactItem contactItem : contactItems) {
			contactAccounts.addAll(contactItem.getAccounts());
		}
	}

	/**
	 * Recounts unread messages per item: a seen=false filter per account in scope, then the counts
	 * of the item's contact accounts are added up.
	 */
	private void refreshUnReadSum() {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			curMsgStatus.setSeen(false);
			msgStatuses.add(curMsgStatus);
		}
		Map<String, Integer> countMsgForConAcc = ChannelProcessor.countMsgForConAcc(msgStatuses);
		Iterator<ContactItem> it = contactItems.iterator();
		while (it.hasNext()) {
			ContactItem contactItem = it.next();
			contactItem.setUnreadSum(0);
			for (ContactAccount contactAccount : contactItem.getAccounts()) {
				// Accounts missing from the map add nothing. For example, with c1 mapped to 3 and
				// c2 missing, the item shows 3 unread.
				if (countMsgForConAcc.get(contactAccount.getConAccId()) != null) {
					contactItem.setUnreadSum(contactItem.getUnreadSum() + countMsgForConAcc.get(contactAccount.getConAccId()));
				}
			}
		}
	}

	/**
	 * Fills the item's per-account message counts and total for the current type and scope.
	 * Contact accounts with no count are pruned from the item and the flat lists, together with
	 * their contacts.
	 */
	private void refreshMsgCount(ContactItem contactItem) {
		contactItem.getAccountMsgCounts().clear();

		// One status for each pair of account in scope and contact account: 2 accounts and 3
		// contact accounts give 6 filters.
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			for (ContactAccount contactAccount : contactItem.getAccounts()) {
				MessageStatus curMsgStatus = getCurMsgStatus();
				curMsgStatus.setUserAccId(userAccount.getId());
				curMsgStatus.setConAccId(contactAccount.getConAccId());
				msgStatuses.add(curMsgStatus);
			}
		}

		// countMsgForConAcc is keyed by contact account id, so counts from several user accounts
		// come back already combined per contact account.
		Map<String, Integer> countMsgForConAcc = ChannelProcessor.countMsgForConAcc(msgStatuses);
		Iterator<ContactAccount> it = contactItem.getAccounts().iterator();
		while (it.hasNext()) {
			ContactAccount contactAccount = it.next();
			if (countMsgForConAcc.get(contactAccount.getConAccId()) != null) {
				contactItem.getAccountMsgCounts().put(contactAccount.getConAccId(), countMsgForConAcc.get(contactAccount.getConAccId()));
			} else {
				// Removing through the iterator keeps the loop valid. A selected contact account
				// removed here is not cleared from the item's current account.
				it.remove();
				contactAccounts.remove(contactAccount);
				Iterator<Contact> it1 = contactItem.getContacts().iterator();
				while (it1.hasNext()) {
					Contact contact = it1.next();
					if (contact.getContactId().equals(contactAccount.getContactId())) {
						it1.remove();
						contacts.remove(contact);
					}
				}
			}
		}

		// The total is counted with the same status list, so it matches the per-account counts
		// kept above.
		contactItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses));
	}

	/**
	 * Newest first by getMsgDate. Collections.sort is stable, so items with equal dates keep their
	 * earlier order.
	 */
	private void sortContactItems() {
		if (contactItems == null || contactItems.isEmpty()) {
			return;
		}

		Collections.sort(contactItems, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem o1, ContactItem o2) {
				// 最新的排在前面
				return o2.getMsgDate().compareTo(o1.getMsgDate());
			}
		});
	}

	public List<ContactItem> getContactItems() {
		return contactItems;
	}

	public ContactItem getCurContactItem() {
		return curContactItem;
	}

	/**
	 * The old item's selected contact account is cleared, so returning to it later shows all of
	 * its accounts. Messages are not loaded here; callers run loadForContact.
	 */
	public void changeCurContactItem(ContactItem contactItem) {
		if (curContactItem != null) {
			curContactItem.setCurAccount(null);
		}
		this.curContactItem = contactItem;

		fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_CONTACT, EventStatus.END));
	}

	/**
	 * Requires a current contact item. Accounts are matched by exact address string; no match sets
	 * the selection to null, which means all accounts of the item. No event is fired and nothing
	 * is reloaded.
	 */
	public void changeCurContactAccount(String account) {
		boolean one = false;
		for (ContactAccount contactAccount : curContactItem.getAccounts()) {
			if (contactAccount.getConAccount().equals(account)) {
				curContactItem.setCurAccount(contactAccount);
				one = true;
				break;
			}
		}

		if (!one) {
			curContactItem.setCurAccount(null);
		}
	}

	/**
	 * Runs the full load once. After loadAccountItems, accountItems always holds at least the
	 * all-accounts item, so later calls return at once. initLoad must have filled userAccounts
	 * first, or only the all-accounts item appears.
	 */
	public synchronized void loadForApp() {
		if (!accountItems.isEmpty()) {
			return;
		}

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_APP, EventStatus.START));

		loadAccountItems();

		loadContactItems();

		loadMessages();

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_APP, EventStatus.END));
	}

	/**
	 * Reloads contacts and messages for the current account selection. The account list and its
	 * counts are left untouched.
	 */
	public synchronized void loadForAccount() {
		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_ACCOUNT, EventStatus.START));

		// Search results belong to the old scope, so they are dropped. searchType and searchKey
		// are kept.
		clearSearch();

		loadContactItems();

		loadMessages();

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_ACCOUNT, EventStatus.END));
	}

	public String getMsgType() {
		return msgType;
	}

	/**
	 * Only records the type and notifies. loadForMsgType runs the reload that the new filter
	 * needs.
	 */
	public void changeMsgType(String msgType) {
		this.msgType = msgType;

		fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_MSGTYPE, EventStatus.END));
	}

	/**
	 * Same steps as loadForAccount. The type chosen through changeMsgType reaches every query
	 * through getCurMsgStatus.
	 */
	public synchronized void loadForMsgType() {
		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_MSGTYPE, EventStatus.START));

		clearSearch();

		loadContactItems();

		loadMessages();

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_MSGTYPE, EventStatus.END));
	}

	/**
	 * Reloads only the current item's first page. Contact items and counts other than the current
	 * item's are not refreshed.
	 */
	public synchronized void loadForContact() {
		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_CONTACT, EventStatus.START));

		loadMessages();

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_CONTACT, EventStatus.END));
	}

	/**
	 * Standalone query that uses a single status with only transType set to 1, with no account or
	 * message-type filter, and reads 100 messages from the given offset. It leaves the model state
	 * unchanged.
	 */
	public List<ComMessage> loadForShowTest(int offset) {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();

		MessageStatus curMsgStatus = new MessageStatus();
		curMsgStatus.setTransType(1);
		msgStatuses.add(curMsgStatus);

		List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, offset, 100);
		return getMessages;
	}

	/**
	 * Loads the first page of the current item's messages. Clearing first makes messages.size()
	 * zero, so the query starts at offset 0.
	 */
	private void loadMessages() {
		messages.clear();

		if (curContactItem == null) {
			return;
		}

		// Counting first prunes contact accounts with no messages, so the filters built below
		// cover only accounts that still have messages.
		refreshMsgCount(curContactItem);

		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();

		for (UserAccount userAccount : getLoadAccounts()) {
			// With no selected contact account, all of the item's accounts are queried. Otherwise
			// only the selected one is, for each account in scope.
			if (getCurContactItem().getCurAccount() == null) {
				for (ContactAccount contactAccount : getCurContactItem().getAccounts()) {
					MessageStatus curMsgStatus = getCurMsgStatus();
					curMsgStatus.setUserAccId(userAccount.getId());
					curMsgStatus.setConAccId(contactAccount.getConAccId());
					msgStatuses.add(curMsgStatus);
				}
			} else {
				MessageStatus curMsgStatus = getCurMsgStatus();
				curMsgStatus.setUserAccId(userAccount.getId());
				curMsgStatus.setConAccId(getCurContactItem().getCurAccount().getConAccId());
				msgStatuses.add(curMsgStatus);
			}
		}

		// The offset is the count already held and the limit is 20. loadMoreMessages uses the same
		// pattern to fetch later pages.
		List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20);
		messages.addAll(getMessages);
		MessageSorter.sortByDate(messages);
	}

	public List<ComMessage> getMessages() {
		return messages;
	}

	public String getSortType() {
		return sortType;
	}

	/**
	 * Only records the sort type and notifies. Message lists in this class are ordered with
	 * MessageSorter.sortByDate.
	 */
	public void changeSortType(String sortType) {
		this.sortType = sortType;

		fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_SORTTYPE, EventStatus.END));
	}

	public boolean isInitLoaded() {
		return initLoaded;
	}

	public List<UserAccount> getUserAccounts() {
		return userAccounts;
	}

	public void addAppModelListener(AppModelListener l) {
		listeners.add(l);
	}

	public void removeAppModelListener(AppModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Loops by index over the live list, so a listener added during a callback is also notified in
	 * the same pass.
	 */
	private void fireModelChanged(AppModelEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).appModelChange(event);
		}
	}

	/**
	 * Applies one storage event to the cached state. Each branch casts getData to the type its
	 * event carries, so a mismatched payload throws ClassCastException.
	 */
	public void dataChange(ChannelEvent ce) {
		// A new account is appended and the list re-sorted. Its message count is not refreshed
		// here.
		if (ce.getEventID() == ChannelEvent.ACCOUNT_ADD) {
			UserAccount account = (UserAccount) ce.getData();

			userAccounts.add(account);

			AccountItem accountItem = new AccountItem(account);
			accountItems.add(accountItem);

			sortAccountItems();

			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNTLIST_REFRESH, EventStatus.END));
		} else if (ce.getEventID() == ChannelEvent.ACCOUNT_UPDATE) {
			UserAccount account = (UserAccount) ce.getData();

			for (AccountItem accountItem : accountItems) {
				if (accountItem.getAccount().getId().equals(account.getId())) {
					userAccounts.remove(accountItem.getAccount());
					userAccounts.add(account);

					accountItem.setAccount(account);

					break;
				}
			}

			sortAccountItems();

			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNTLIST_REFRESH, EventStatus.END));
		} else if (ce.getEventID() == ChannelEvent.ACCOUNT_DEL) {
			UserAccount account = (UserAccount) ce.getData();

			Iterator<AccountItem> iterator = accountItems.iterator();
			while (iterator.hasNext()) {
				AccountItem accountItem = iterator.next();
				if (accountItem.getAccount().getId().equals(account.getId())) {
					if (accountItem.equals(curAccountItem)) {
						curAccountItem = null;
					}

					userAccounts.remove(accountItem.getAccount());
					iterator.remove();

					break;
				}
			}

			// Only the all-accounts item is left, so listeners get NO_ACCOUNT, and no reload or
			// count refresh follows.
			if (accountItems.size() == 1) {
				fireModelChanged(new AppModelEvent(AppModelEvent.NO_ACCOUNT, EventStatus.END));

				return;
			}

			sortAccountItems();

			refreshAccountItems();

			// Index 1 is the first real account after sorting, which is a default account if one
			// exists, and the reload follows the new selection.
			if (curAccountItem == null) {
				changeCurAccountItem(accountItems.get(1));
				loadForAccount();
			}

			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNTLIST_REFRESH, EventStatus.END));
			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
		} else if (ce.getEventID() == ChannelEvent.MSG_RECEIVE) {
			curReceiveNotify = (ReceiveNotify) ce.getData();

			// A poll ends when the current number reaches the total and the notification is not
			// the start one. For example, total 10, current 10 and a non-start type removes the
			// account from pollAccounts.
			if (curReceiveNotify.getTotalNum().intValue() == curReceiveNotify.getCurrentNum() && curReceiveNotify.getNotifyType() != NOTIFY_TYPE_START) {
				accountPollEnd(curReceiveNotify.getAccount());
			}

			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_POLL_REFRESH, EventStatus.END));
		} else if (ce.getEventID() == ChannelEvent.MSG_ADD) {
			ComMessage message = (ComMessage) ce.getData();

			addMessage(message);
		} else if (ce.getEventID() == ChannelEvent.MSG_UPDATE) {
			ComMessage message = (ComMessage) ce.getData();

			replaceMessage(message);
		} else if (ce.getEventID() == ChannelEvent.MSG_SEND) {
			curSendNotify = (SendNotify) ce.getData();

			fireModelChanged(new AppModelEvent(AppModelEvent.MSG_SEND, EventStatus.END));
		}
	}

	/**
	 * Adds a newly stored message to counts, contact items and the visible list where it belongs.
	 * Checks are cleared first because id sets and lists are about to change.
	 */
	private void addMessage(ComMessage message) {
		clearChecked();
		boolean draft = MessageHelper.isDraft(message);

		List<AccountItem> getAccountItems = getAccountItems(message);

		// 统计账户和总共的数量
		if (!draft) {
			// getAccountItems can return an item once per channel property, so the HashSet makes
			// each account go up by exactly one.
			for (AccountItem accountItem : new HashSet<AccountItem>(getAccountItems)) {
				accountItem.setMsgSum(accountItem.getMsgSum() + 1);
			}
			allAccountItem.setMsgSum(allAccountItem.getMsgSum() + 1);

			fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
		}

		// Only the default view (non-sent messages) and the draft view (drafts) take new messages
		// here. The trash view never shows a message through this path.
		if ((msgType.equals(CHNL_MAIL_TYPE_DEFAULT) && !MessageHelper.isSent(message)) || (msgType.equals(CHNL_MAIL_TYPE_DRAFT) && MessageHelper.isDraft(message))) {

			// The message must belong to the account in scope; the all-accounts scope accepts any
			// message.
			if (curAccountItem == null || curAccountItem.equals(allAccountItem) || getAccountItems.contains(curAccountItem)) {
				// True when the message names a contact id that no item holds. createContactItems
				// then adds items for those contacts.
				boolean needCreateContactItems = needCreateContactItems(message);

				if (needCreateContactItems) {
					createContactItems(message);
				}

				List<ContactItem> getContactItems = getContactItems(message);

				// The message goes into every item that holds one of its contacts. It is added to
				// the page only for the current item and only when needShowInCurList accepts it
				// under the selected contact account.
				for (ContactItem contactItem : getContactItems) {
					contactItem.addMessage(message);
					if (contactItem != null) {
						if (contactItem.equals(curContactItem) && needShowInCurList(message)) {
							messages.add(message);
							MessageSorter.sortByDate(messages);

							refreshMsgCount(curContactItem);

							fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
						}
					}
				}

				if (needCreateContactItems) {
					fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
				} else {
					fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
				}
			}
		}
	}

	// 当前ContactItem里是否需要显示这条邮件
	private boolean needShowInCurList(ComMessage message) {
		// With no current item nothing is shown. With no selected contact account every message of
		// the item is shown. Otherwise a channel property must list the selected account's id.
		if (curContactItem == null) {
			return false;
		}

		if (curContactItem.getCurAccount() == null) {
			return true;
		}

		for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
			if (msgChnlProperty.getConAccIds().contains(curContactItem.getCurAccount().getConAccId())) {
				return true;
			}
		}

		return false;
	}

	// 相当于删除原有的同ID的Message，加入新的message
	private void replaceMessage(ComMessage message) {
		// 清除所有Checked
		clearChecked();

		// Account counts exclude drafts and trashed messages, so they are recomputed only in the
		// default view. Listeners are still notified in every view.
		if (msgType.equals(CHNL_MAIL_TYPE_DEFAULT)) {
			refreshAccountItems();
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));

		// 先删除原来所有的
		for (ContactItem contactItem : contactItems) {
			// Removing the id from every item first, then re-adding it only to matching items,
			// moves a message whose contacts changed.
			contactItem.getMessageIds().remove(message.getMessageId());
		}

		List<AccountItem> getAccountItems = getAccountItems(message);
		boolean needShow = false; // 当前列表下是否要显示
		// Visible in the trash view when trashed and not sent, in the draft view when a draft, in
		// the default view when neither draft nor trashed, and in every view only when the current
		// account is all or one of the message's accounts. curAccountItem must be non-null here.
		if (((msgType.equals(CHNL_MAIL_TYPE_TRASHED) && !MessageHelper.isSent(message) && MessageHelper.isTrashed(message)) || (msgType.equals(CHNL_MAIL_TYPE_DRAFT) && MessageHelper.isDraft(message)) || (msgType.equals(CHNL_MAIL_TYPE_DEFAULT) && !MessageHelper.isDraft(message) && !MessageHelper.isTrashed(message)))
				&& (curAccountItem.equals(allAccountItem) || getAccountItems.contains(curAccountItem))) {
			needShow = true;
		}

		boolean needCreateContactItems = needCreateContactItems(message);

		// Items are created for new contacts only when the message will be visible, so hidden
		// updates add no empty items.
		if (needShow && needCreateContactItems) {
			createContactItems(message);
		}

		List<ContactItem> getContactItems = getContactItems(message);

		for (ContactItem contactItem : getContactItems) {
			contactItem.addMessage(message);
		}

		// This re-reads newest messages and unread counts after the move and can drop items whose
		// last message left this view.
		refreshContactItems();
		
		if (curContactItem != null) {
			ComMessage needChange = null;
			boolean needRefresh = false;
			Iterator<ComMessage> iterator = messages.iterator();
			while (iterator.hasNext()) {
				ComMessage comMessage = iterator.next();
				if (message.getMessageId().equals(comMessage.getMessageId())) {
					needChange = comMessage;
					break;
				}
			}
			if (needChange != null) {
				// An existing copy is swapped in place when it is still visible in the current
				// item, without re-sorting; otherwise it is removed. A message not yet listed is
				// appended and re-sorted only if it passes needShowInCurList.
				if (needShow && getContactItems.contains(curContactItem)) {
					// 替换
					messages.set(messages.indexOf(needChange), message);
				} else {
					// 删除
					messages.remove(needChange);
				}
				needRefresh = true;
			} else if (needShow && getContactItems.contains(curContactItem) && needShowInCurList(message)) {
				messages.add(message);
				MessageSorter.sortByDate(messages);
				needRefresh = true;
			}

			// Fills the page from storage when it has fallen below 20 and more exist. For example,
			// 19 shown and msgSum 35 loads 20 more starting at offset 19.
			if (messages.size() < 20 && curContactItem.getMsgSum() > messages.size()) {
				// 需要补齐前面，把后面读掉
				loadMoreMessages();
				needRefresh = true;
			}

			if (needRefresh) {
				fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
			}
		}

		if (needCreateContactItems) {
			fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
		} else {
			fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
		}
	}

	// 为消息中尚未出现的联系人创建ContactItem
	private void createContactItems(ComMessage message) {
		// Filters by the message's channel property ids and the accounts in scope, not by the
		// current message type, so this finds the contact accounts of this one message.
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
				MessageStatus curMsgStatus = new MessageStatus();
				curMsgStatus.setMsgChnlProId(msgChnlProperty.getMsgChnlProId());
				curMsgStatus.setUserAccId(userAccount.getId());
				msgStatuses.add(curMsgStatus);
			}
		}
		List<ContactAccount> conAccs = ChannelProcessor.getContactAccountsByStatus(msgStatuses);

		// Drops fetched accounts whose contact already has an account in contactAccounts, so only
		// contacts not yet present get new items.
		Iterator<ContactAccount> iterator = conAccs.iterator();
		while (iterator.hasNext()) {
			ContactAccount contactAccount = iterator.next();
			for (ContactAccount old : contactAccounts) {
				if (contactAccount.getContactId().equals(old.getContactId())) {
					iterator.remove();
					break;
				}
			}
		}
		contactAccounts.addAll(conAccs);
		
		// Each new contact becomes an item holding the new accounts with its id, and
		// mergeContactItems then joins items that share a contacts record.
		if (!conAccs.isEmpty()) {
			List<Contact> contactByAccs = ChannelProcessor.getContactByAccs(conAccs);

			contacts.addAll(contactByAccs);

			for (Contact contact : contactByAccs) {
				ContactItem contactItem = new ContactItem(contact);
				for (ContactAccount contactAccount : conAccs) {
					if (contactAccount.getContactId().equals(contact.getContactId())) {
						contactItem.getAccounts().add(contactAccount);
					}
				}

				contactItems.add(contactItem);
			}
		}

		mergeContactItems();

		// The first item becomes current directly, without CHANGE_CUR_CONTACT and without loading
		// messages.
		if (curContactItem == null) {
			curContactItem = contactItems.get(0);
		}
	}

	/**
	 * Only messages in the current page or the search results are handled; contains uses
	 * ComMessage equality. The trash view deletes permanently, and other views set trashed to
	 * true.
	 */
	public synchronized void delMessage(ComMessage message) {
		// 先判断是否存在
		if (!messages.contains(message) && !searchResult.contains(message)) {
			return;
		}

		if (msgType.equals(CHNL_MAIL_TYPE_TRASHED)) {
			ChannelProcessor.delMessageById(message.getMessageId());
		} else {
			// The selective template carries the opposite trashed flag to the set template.
			ComMessage set = new ComMessage();
			set.setTrashed(true);
			ComMessage selective = new ComMessage();
			selective.setTrashed(false);
			ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);
		}

		removeMessage(message.getMessageId());
	}

	/**
	 * Clears the trashed flag, then drops the message from the lists as delMessage does. This
	 * method does not check the current message type.
	 */
	public synchronized void restoreMessage(ComMessage message) {
		// 同上操作
		if (!messages.contains(message) && !searchResult.contains(message)) {
			return;
		}

		ComMessage set = new ComMessage();
		set.setTrashed(false);
		ComMessage selective = new ComMessage();
		selective.setTrashed(true);
		ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);

		// removeMessage takes the id, so the in-memory copy is matched by id, not by object.
		removeMessage(message.getMessageId());
	}

	/**
	 * Compares getCurMsgSum with the loaded count and needs a current contact item.
	 */
	public boolean hasMoreMessages() {
		return curContactItem.getCurMsgSum() > messages.size();
	}

	/**
	 * Loads a page only when more exist, wrapped in MSGLIST_LOADMORE START and END events.
	 */
	public void doLoadMoreMessages() {
		if (curContactItem.getCurMsgSum() > messages.size()) {
			fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_LOADMORE, EventStatus.START));

			loadMoreMessages();

			fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_LOADMORE, EventStatus.END));
		}
	}

	/**
	 * Builds the same filters as loadMessages but keeps the loaded messages. Intrinsic locks are
	 * reentrant, so calling it from synchronized delMessage or restoreMessage does not block.
	 */
	private synchronized void loadMoreMessages() {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();

		for (UserAccount userAccount : getLoadAccounts()) {
			if (getCurContactItem().getCurAccount() == null) {
				for (ContactAccount contactAccount : getCurContactItem().getAccounts()) {
					MessageStatus curMsgStatus = getCurMsgStatus();
					curMsgStatus.setUserAccId(userAccount.getId());
					curMsgStatus.setConAccId(contactAccount.getConAccId());
					msgStatuses.add(curMsgStatus);
				}
			} else {
				MessageStatus curMsgStatus = getCurMsgStatus();
				curMsgStatus.setUserAccId(userAccount.getId());
				curMsgStatus.setConAccId(getCurContactItem().getCurAccount().getConAccId());
				msgStatuses.add(curMsgStatus);
			}
		}

		// Offset messages.size() continues after the last loaded message. For example, with 40
		// held, the next 20 start at 40.
		List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20);
		messages.addAll(getMessages);
		MessageSorter.sortByDate(messages);
	}

	/**
	 * Matches by id, so a notification that carries a different UserAccount object with the same
	 * id still ends the poll. The iterator is used so matches can be removed during the loop.
	 */
	private void accountPollEnd(UserAccount acc) {
		Iterator<UserAccount> iterator = pollAccounts.iterator();
		while (iterator.hasNext()) {
			UserAccount account = iterator.next();
			if (account.getId().equals(acc.getId())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Polls only the selected account, or every account when the scope is all. Returns the
	 * accounts whose poll was started.
	 */
	public List<UserAccount> pollCurAccount() {
		if (getCurAccountItem() != null && !getCurAccountItem().equals(allAccountItem)) {
			UserAccount curAccount = getCurAccount();
			pollAccounts.add(curAccount);
			ChannelProcessor.accountPoll(getCurAccount());

			List<UserAccount> accs = new ArrayList<UserAccount>();
			accs.add(curAccount);

			return accs;
		} else {
			return pollAllAccount();
		}
	}

	/**
	 * Each account is added to pollAccounts before its poll starts, so an early completion notice
	 * can find and remove it.
	 */
	public List<UserAccount> pollAllAccount() {
		List<UserAccount> accs = new ArrayList<UserAccount>();
		for (Iterator<UserAccount> it = userAccounts.iterator(); it.hasNext();) {
			UserAccount account = it.next();

			pollAccounts.add(account);
			ChannelProcessor.accountPoll(account);

			accs.add(account);
		}

		return accs;
	}

	public Set<UserAccount> getPollAccounts() {
		return pollAccounts;
	}

	public void canPoll() {
		// 复制一份再遍历
		List<UserAccount> needCancel = new ArrayList<UserAccount>();
		needCancel.addAll(pollAccounts);

		for (Iterator<UserAccount> it = needCancel.iterator(); it.hasNext();) {
			UserAccount account = it.next();

			// Asks ChannelProcessor to cancel each account. Entries leave pollAccounts only
			// through accountPollEnd, not here.
			ChannelProcessor.cancelPoll(account);
		}
	}

	public ReceiveNotify getCurReceiveNotify() {
		return curReceiveNotify;
	}

	public SendNotify getCurSendNotify() {
		return curSendNotify;
	}

	/**
	 * Each item appears at most once, in contactItems order, because the inner loop stops at the
	 * first matching contact.
	 */
	public List<ContactItem> getContactItems(ComMessage message) {
		List<ContactItem> getContactItems = new ArrayList<ContactItem>();
		for (ContactItem contactItem : contactItems) {
			for (Contact contact : contactItem.getContacts()) {
				if (message.getContactIds().contains(contact.getContactId())) {
					getContactItems.add(contactItem);
					break;
				}
			}
		}

		return getContactItems;
	}

	/**
	 * Returns true as soon as one contact id of the message is held by no item. A message with no
	 * contact ids gives false.
	 */
	public boolean needCreateContactItems(ComMessage message) {
		for (String contactId : message.getContactIds()) {
			boolean had = false;
			for (ContactItem contactItem : contactItems) {
				for (Contact contact : contactItem.getContacts()) {
					if (contact.getContactId().equals(contactId)) {
						had = true;
						break;
					}
				}

				if (had) {
					break;
				}
			}

			if (!had) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An account item appears once per channel property that names it, so the list can hold
	 * duplicates.
	 */
	public List<AccountItem> getAccountItems(ComMessage message) {
		List<AccountItem> getAccountItems = new ArrayList<AccountItem>();

		for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
			for (AccountItem accountItem : accountItems) {
				if (msgChnlProperty.getUserAccIds().contains(accountItem.getAccount().getId())) {
					getAccountItems.add(accountItem);
				}
			}
		}

		return getAccountItems;
	}

	// 优先返回当前的ContactItem
	public ContactItem getContactItem(ComMessage message) {
		List<ContactItem> getContactItems = getContactItems(message);

		// Prefers the current item when the message belongs to several; otherwise the first match
		// in list order is returned.
		if (getContactItems.isEmpty()) {
			return null;
		} else if (getContactItems.contains(curContactItem)) {
			return curContactItem;
		} else {
			return getContactItems.get(0);
		}
	}

	// 同上
	public AccountItem getAccountItem(ComMessage message) {
		List<AccountItem> getAccountItems = getAccountItems(message);

		// Same preference order as getContactItem, applied to account items.
		if (getAccountItems.isEmpty()) {
			return null;
		} else if (getAccountItems.contains(curAccountItem)) {
			return curAccountItem;
		} else {
			return getAccountItems.get(0);
		}
	}

	/**
	 * Fills each item's message id set from pairs of message id and contact account id, using the
	 * current type and scope. A message is added to every item that holds its contact account.
	 */
	private synchronized void loadMessageIdsForContact() {
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			msgStatuses.add(curMsgStatus);
		}

		List<MessageStatus> messageIdsForConAcc = ChannelProcessor.getMessageIdsForConAcc(msgStatuses);

		for (MessageStatus messageStatus : messageIdsForConAcc) {
			for (ContactItem contactItem : contactItems) {
				for (ContactAccount contactAccount : contactItem.getAccounts()) {
					if (messageStatus.getConAccId().equals(contactAccount.getConAccId())) {
						contactItem.getMessageIds().add(messageStatus.getMessageId());
					}
				}
			}
		}

		// The ids stay valid until refreshContactItems or createContactItems reset this flag.
		hasLoadMessageIdsForContact = true;
	}

	/**
	 * Loads the message ids the first time a check needs them, wrapped in LOAD_MSGIDS_FOR_CONTACT
	 * events; later calls return until the flag is reset.
	 */
	public synchronized void loadForContactChecked() {
		if (hasLoadMessageIdsForContact) {
			return;
		}

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_MSGIDS_FOR_CONTACT, EventStatus.START));

		loadMessageIdsForContact();

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_MSGIDS_FOR_CONTACT, EventStatus.END));
	}

	public void checkContactItem(ContactItem contactItem, boolean checked) {
		// The ids must be loaded before the add or remove, or the item's id set may be empty and
		// nothing would be checked.
		loadForContactChecked();

		if (!checked) {
			checkedMessages.removeAll(contactItem.getMessageIds());
		} else {
			checkedMessages.addAll(contactItem.getMessageIds());
		}

		fireModelChanged(new AppModelEvent(AppModelEvent.CHECKED_REFRESH, EventStatus.END));
	}

	/**
	 * Loads the ids as well, because the item-level isChecked compares this set with each item's
	 * message ids.
	 */
	public void checkMessage(ComMessage message, boolean checked) {
		loadForContactChecked();

		if (!checked) {
			checkedMessages.remove(message.getMessageId());
		} else {
			checkedMessages.add(message.getMessageId());
		}

		fireModelChanged(new AppModelEvent(AppModelEvent.CHECKED_REFRESH, EventStatus.END));
	}

	public boolean isChecked(ContactItem contactItem) {
		// An item with no ids never counts as checked, since containsAll of an empty set is always
		// true.
		if (contactItem.getMessageIds().isEmpty()) {
			return false;
		}
		return checkedMessages.containsAll(contactItem.getMessageIds());
	}

	public boolean isChecked(ComMessage comMessage) {
		return checkedMessages.contains(comMessage.getMessageId());
	}

	public Set<String> getCheckedMessages() {
		return checkedMessages;
	}

	/**
	 * Fires CHECKED_REFRESH only when something was actually checked, so repeated calls send no
	 * extra events.
	 */
	public void clearChecked() {
		if (checkedMessages.isEmpty()) {
			return;
		}

		checkedMessages.clear();

		fireModelChanged(new AppModelEvent(AppModelEvent.CHECKED_REFRESH, EventStatus.END));
	}

	/**
	 * An empty list counts as all checked.
	 */
	public boolean isCheckedAll(List<ContactItem> contactItems) {
		for (ContactItem contactItem : contactItems) {
			if (!isChecked(contactItem)) {
				return false;
			}
		}
		return true;
	}

	// 对每一个Message标记
	public void delChecked() {
		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.START));

		// Copied because messageIds is reduced below, and allMessageIds keeps the full set for
		// removeMessages.
		List<String> messageIds = new ArrayList<String>();
		messageIds.addAll(checkedMessages);
		List<String> allMessageIds = new ArrayList<String>(messageIds);

		// The trash view deletes permanently; other views move the messages to trash.
		if (msgType.equals(CHNL_MAIL_TYPE_TRASHED)) {
			ChannelProcessor.delMessageByIds(messageIds);
		} else {
			ComMessage set = new ComMessage();
			set.setTrashed(true);

			// Above 200 ids, fully checked items are trashed in bulk by account filters, and only
			// the remaining ids are updated one by one. For example, 250 checked with item A
			// wholly checked (230 ids) leaves 20 ids for the per-id update.
			if (messageIds.size() > 200) {
				// 如果选择的大于200个Messages，把Message完整的全部标记，减少数据修改量
				List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
				List<ContactItem> checkedContactItems = new ArrayList<ContactItem>();
				// Loops over accounts, so a checked item is added once per account in scope.
				// removeAll below gives the same result for repeated items.
				for (UserAccount userAccount : getLoadAccounts()) {
					for (ContactItem contactItem : contactItems) {
						if (isChecked(contactItem)) {
							for (ContactAccount contactAccount : contactItem.getAccounts()) {
								MessageStatus curMsgStatus = getCurMsgStatus();
								curMsgStatus.setUserAccId(userAccount.getId());
								curMsgStatus.setConAccId(contactAccount.getConAccId());

								msgStatuses.add(curMsgStatus);
							}

							checkedContactItems.add(contactItem);
						}
					}
				}

				if (!msgStatuses.isEmpty()) {
					ChannelProcessor.updateMessageByStatus(msgStatuses, set);

					for (ContactItem contactItem : checkedContactItems) {
						messageIds.removeAll(contactItem.getMessageIds());
					}
				}
			}

			// With bulk and per-id updates combined, each checked id is updated once.
			if (!messageIds.isEmpty()) {
				ComMessage selective = new ComMessage();
				selective.setTrashed(false);
				ChannelProcessor.updateMessageByIds(messageIds, set, selective);
			}
		}

		// The full id list is used so the in-memory views drop every checked message, including
		// those covered by the bulk update.
		removeMessages(allMessageIds);

		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.END));
	}

	private void removeMessage(String messageId) {
		List<String> messageIds = new ArrayList<String>();
		messageIds.add(messageId);

		removeMessages(messageIds);
	}

	/**
	 * Drops the given message ids from contact items, the current page and search results, then
	 * refills pages that fell below 20 entries.
	 */
	private void removeMessages(List<String> messageIds) {
		clearChecked();

		// Drafts are not part of account counts, so the counts are recomputed only for the default
		// and trash views.
		if (msgType.equals(CHNL_MAIL_TYPE_DEFAULT) || msgType.equals(CHNL_MAIL_TYPE_TRASHED)) {
			refreshAccountItems();
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));

		for (ContactItem contactItem : contactItems) {
			contactItem.getMessageIds().removeAll(messageIds);
		}

		// This recomputes newest messages and unread counts, may drop emptied items and resets the
		// lazily loaded ids.
		refreshContactItems();

		if (curContactItem != null) {
			boolean needRefresh = false;

			Iterator<ComMessage> iterator = messages.iterator();
			while (iterator.hasNext()) {
				ComMessage comMessage = iterator.next();
				if (messageIds.contains(comMessage.getMessageId())) {
					iterator.remove();
					needRefresh = true;
				}
			}

			// The same page top-up as in replaceMessage. The offset is the size after removal, so
			// no message is skipped.
			if (messages.size() < 20 && curContactItem.getMsgSum() > messages.size()) {
				// 需要补齐前面，把后面读掉
				loadMoreMessages();
				needRefresh = true;
			}

			if (needRefresh) {
				fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
			}
		}

		// Fired even when the current item is null, since item counts changed above.
		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));

		// 在搜索结果中删除
		if (!searchResult.isEmpty()) {
			boolean needRefresh = false;

			Iterator<ComMessage> iterator = searchResult.iterator();
			while (iterator.hasNext()) {
				ComMessage comMessage = iterator.next();
				if (messageIds.contains(comMessage.getMessageId())) {
					iterator.remove();
					// Each removed result lowers the total, keeping hasMoreSearchResult and the
					// top-up below correct.
					--searchCount;
					needRefresh = true;
				}
			}

			if (searchResult.size() < 20 && searchCount > searchResult.size()) {
				// 需要补齐前面，把后面读掉
				loadMoreSearchMessages();
				needRefresh = true;
			}

			if (needRefresh) {
				fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
			}
		}
	}

	/**
	 * Acts on every message of the current type in scope, then clears local contact and message
	 * state without querying storage again.
	 */
	public void delAll() {
		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.START));

		// Same scope as getLoadAccounts, one filter per account with the current type.
		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : getLoadAccounts()) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			msgStatuses.add(curMsgStatus);
		}

		if (msgType.equals(CHNL_MAIL_TYPE_TRASHED)) {
			ChannelProcessor.delMessageByStatus(msgStatuses);
		} else {
			ComMessage set = new ComMessage();
			set.setTrashed(true);
			ChannelProcessor.updateMessageByStatus(msgStatuses, set);
		}

		// Only the default view's counts are adjusted. With all accounts selected everything
		// becomes zero; otherwise the current account's count is taken from the total, for example
		// 50 - 12 = 38. curAccountItem must be non-null here.
		if (msgType.equals(CHNL_MAIL_TYPE_DEFAULT)) {
			if (curAccountItem.equals(allAccountItem)) {
				for (AccountItem accountItem : accountItems) {
					accountItem.setMsgSum(0);
				}
				allAccountItem.setMsgSum(0);
			} else {
				allAccountItem.setMsgSum(allAccountItem.getMsgSum() - curAccountItem.getMsgSum());
				curAccountItem.setMsgSum(0);
			}
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));

		// Every contact and message of this type is gone, so the lists are emptied directly and no
		// current item remains.
		contactItems.clear();
		contacts.clear();
		contactAccounts.clear();
		curContactItem = null;
		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));

		messages.clear();
		fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));

		clearChecked();

		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.END));
	}

	/**
	 * Updates one message's seen flag in storage, in the item counts and on the object, then fires
	 * both refreshes.
	 */
	public void seenMessage(ComMessage message, boolean seen) {
		ComMessage set = new ComMessage();
		set.setSeen(seen);

		ComMessage selective = new ComMessage();
		// The selective template carries the opposite seen flag to the set template.
		selective.setSeen(!seen);

		ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);

		List<ContactItem> getContactItems = getContactItems(message);
		// Unread counts change by exactly one per item that holds the message, without checking
		// the message's earlier state.
		for (ContactItem contactItem : getContactItems) {
			if (seen) {
				contactItem.setUnreadSum(contactItem.getUnreadSum() - 1);
			} else {
				contactItem.setUnreadSum(contactItem.getUnreadSum() + 1);
			}
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));

		message.setSeen(seen);
		fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
	}

	/**
	 * Marks every checked message seen or unseen. It uses a bulk update above 200 ids like
	 * delChecked, then recounts unread messages instead of adjusting them.
	 */
	public void seenChecked(boolean seen) {
		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.START));

		List<String> messageIds = new ArrayList<String>();
		messageIds.addAll(checkedMessages);

		ComMessage set = new ComMessage();
		set.setSeen(seen);
		// In bulk mode, each fully checked item's accounts are updated through a filter that also
		// sets transType 1 and the opposite seen state, and their ids are then removed from the
		// per-id list.
		if (messageIds.size() > 200) {
			// 如果选择的大于200个Messages，把Message完整的全部标记，减少数据修改量
			List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
			List<ContactItem> checkedContactItems = new ArrayList<ContactItem>();
			for (UserAccount userAccount : getLoadAccounts()) {
				for (ContactItem contactItem : contactItems) {
					boolean isChecked = isChecked(contactItem);
					if (isChecked) {
						for (ContactAccount contactAccount : contactItem.getAccounts()) {
							MessageStatus curMsgStatus = getCurMsgStatus();
							curMsgStatus.setUserAccId(userAccount.getId());
							curMsgStatus.setConAccId(contactAccount.getConAccId());
							curMsgStatus.setTransType(1);
							curMsgStatus.setSeen(!seen);

							msgStatuses.add(curMsgStatus);
						}

						checkedContactItems.add(contactItem);
					}
				}
			}

			if (!msgStatuses.isEmpty()) {
				ChannelProcessor.updateMessageByStatus(msgStatuses, set);

				for (ContactItem contactItem : checkedContactItems) {
					messageIds.removeAll(contactItem.getMessageIds());
				}
			}
		}

		if (!messageIds.isEmpty()) {
			// 仅仅是改变已读就行了。
			ComMessage selective = new ComMessage();
			selective.setSeen(!seen);
			selective.setTransType(1); // 只收
			ChannelProcessor.updateMessageByIds(messageIds, set, selective);
		}

		// Recounting from storage covers both the bulk and per-id paths.
		refreshUnReadSum();
		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));

		// checkedMessages is still filled at this point, so clearChecked must stay after these
		// loops. Sent messages keep their seen flag.
		Iterator<ComMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			ComMessage comMessage = iterator.next();
			if (!MessageHelper.isSent(comMessage) && checkedMessages.contains(comMessage.getMessageId())) {
				comMessage.setSeen(seen);
			}
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));

		// 在搜索结果中修改
		if (!searchResult.isEmpty()) {
			iterator = searchResult.iterator();
			while (iterator.hasNext()) {
				ComMessage comMessage = iterator.next();
				if (!MessageHelper.isSent(comMessage) && checkedMessages.contains(comMessage.getMessageId())) {
					comMessage.setSeen(seen);
				}
			}
			fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
		}

		clearChecked();

		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.END));
	}

	/**
	 * Returns a new list on each call: every user account when the scope is null or all, otherwise
	 * only the selected account.
	 */
	public List<UserAccount> getLoadAccounts() {
		List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
		if (curAccountItem == null || curAccountItem.equals(allAccountItem)) {
			loadUserAccounts.addAll(userAccounts);
		} else {
			loadUserAccounts.add(getCurAccount());
		}

		return loadUserAccounts;
	}

	/**
	 * Marks every message of the current type in scope as seen or unseen. curAccountItem must be
	 * non-null, unlike in getLoadAccounts.
	 */
	public void seenAll(boolean seen) {
		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.START));

		List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
		// Builds the same account list as getLoadAccounts, but without the null case.
		if (curAccountItem.equals(allAccountItem)) {
			loadUserAccounts.addAll(userAccounts);
		} else {
			loadUserAccounts.add(getCurAccount());
		}

		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : loadUserAccounts) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());
			curMsgStatus.setTransType(1);
			curMsgStatus.setSeen(!seen);

			msgStatuses.add(curMsgStatus);
		}
		ComMessage set = new ComMessage();
		set.setSeen(seen);
		ChannelProcessor.updateMessageByStatus(msgStatuses, set);

		// Marking all as seen zeroes unread counts directly. Marking unseen needs a recount from
		// storage.
		if (seen) {
			for (ContactItem contactItem : contactItems) {
				contactItem.setUnreadSum(0);
			}
		} else {
			refreshUnReadSum();
		}

		fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));

		Iterator<ComMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			ComMessage comMessage = iterator.next();
			if (!MessageHelper.isSent(comMessage)) {
				comMessage.setSeen(seen);
			}
		}
		fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));

		// 在搜索结果中修改
		if (!searchResult.isEmpty()) {
			iterator = searchResult.iterator();
			while (iterator.hasNext()) {
				ComMessage comMessage = iterator.next();
				if (!MessageHelper.isSent(comMessage)) {
					comMessage.setSeen(seen);
				}
			}
			fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
		}

		clearChecked();

		fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, EventStatus.END));
	}

	public List<ComMessage> getSearchResult() {
		return searchResult;
	}

	public int getSearchCount() {
		return searchCount;
	}

	/**
	 * More results remain while the reported total exceeds the number held.
	 */
	public boolean hasMoreSearchResult() {
		return searchCount > searchResult.size();
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * Only stores the query; searchMessage must be called to run it.
	 */
	public void setSearchKey(SearchType searchType, String key) {
		this.searchType = searchType;
		this.searchKey = key;
	}

	/**
	 * Runs a new search for the stored type and key over the accounts in scope and the current
	 * message type, replacing earlier results.
	 */
	public void searchMessage() {
		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_SEARCH, EventStatus.START));

		searchResult.clear();

		List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
		if (curAccountItem.equals(allAccountItem)) {
			loadUserAccounts.addAll(userAccounts);
		} else {
			loadUserAccounts.add(getCurAccount());
		}

		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : loadUserAccounts) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());

			msgStatuses.add(curMsgStatus);
		}
		// The total is read before the first page, so hasMoreSearchResult works right after this
		// call.
		searchCount = ChannelProcessor.countSearchMessage(msgStatuses, searchType, searchKey);

		// The first page starts at offset 0 with 20 results and is sorted by date like the message
		// list.
		searchResult.addAll(ChannelProcessor.searchMessage(msgStatuses, searchType, searchKey, 0, 20));
		MessageSorter.sortByDate(searchResult);

		fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_SEARCH, EventStatus.END));
	}

	/**
	 * Rebuilds the same filters as searchMessage, so scope or type changes made between calls
	 * affect later pages.
	 */
	private synchronized void loadMoreSearchMessages() {
		List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
		if (curAccountItem.equals(allAccountItem)) {
			loadUserAccounts.addAll(userAccounts);
		} else {
			loadUserAccounts.add(getCurAccount());
		}

		List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
		for (UserAccount userAccount : loadUserAccounts) {
			MessageStatus curMsgStatus = getCurMsgStatus();
			curMsgStatus.setUserAccId(userAccount.getId());

			msgStatuses.add(curMsgStatus);
		}

		// Offset searchResult.size() continues after the results already held.
		searchResult.addAll(ChannelProcessor.searchMessage(msgStatuses, searchType, searchKey, searchResult.size(), 20));
		MessageSorter.sortByDate(searchResult);
	}

	/**
	 * Loads a page only when more exist, wrapped in SEARCH_LOADMORE START and END events.
	 */
	public void doLoadMoreSearchResult() {
		if (searchCount > searchResult.size()) {
			fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_LOADMORE, EventStatus.START));

			loadMoreSearchMessages();

			fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_LOADMORE, EventStatus.END));
		}
	}

	/**
	 * No event is fired, and searchType and searchKey are kept.
	 */
	public void clearSearch() {
		searchResult.clear();
		searchCount = 0;
	}

	/**
	 * Removal is by message key; removing a message that is not present still fires EIDT_REFRESH.
	 */
	public void removeEditMessage(ComMessage editMessage) {
		editMessages.remove(editMessage);

		fireModelChanged(new AppModelEvent(AppModelEvent.EIDT_REFRESH, EventStatus.END));
	}

	public Map<ComMessage, MsgEditType> getEditMessages() {
		return editMessages;
	}

	/**
	 * Putting a message that is already present replaces its edit type, and listeners are notified
	 * either way.
	 */
	public void editMessage(ComMessage srcMessage, MsgEditType editType) {
		editMessages.put(srcMessage, editType);

		fireModelChanged(new AppModelEvent(AppModelEvent.EIDT_REFRESH, EventStatus.END));
	}

	/**
	 * Saves the attachment's info ids, then copies them to every matching attachment in the page
	 * and the search results.
	 */
	public void updateAttachmentInfoIds(MessageAttachment attachment) {
		ChannelProcessor.updateAttachmentInfoIds(attachment);

		boolean needRefresh = false;

		for (ComMessage comMessage : messages) {
			if (comMessage.getAttachments() != null && !comMessage.getAttachments().isEmpty()) {
				for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
					if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
						messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
						// Overwritten on each match, so the flag reflects the last matching
						// attachment: one saved id triggers a refresh, while two or more do not.
						needRefresh = messageAttachment.getSavedInfoIds().size() == 1;
					}
				}
			}
		}

		if (needRefresh) {
			fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
		}

		// 从搜索结果中找到Message的附件
		if (!searchResult.isEmpty()) {
			needRefresh = false;
			for (ComMessage comMessage : searchResult) {
				if (comMessage.getAttachments() != null && !comMessage.getAttachments().isEmpty()) {
					for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
						if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
							messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
							needRefresh = messageAttachment.getSavedInfoIds().size() == 1;
						}
					}
				}
			}
			if (needRefresh) {
				fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
			}
		}
	}

	/**
	 * Saves the content info ids and copies them into matching loaded messages. No event is fired,
	 * so listeners are not told.
	 */
	public void updateContentInfoIds(MessageContent content) {
		ChannelProcessor.updateContentInfoIds(content);

		// Each message in the page and search results must have a content object, since getContent
		// is dereferenced without a null check.
		for (ComMessage comMessage : messages) {
			if (comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
				comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
			}
		}

		// 从搜索结果中找到Message的内容
		if (!searchResult.isEmpty()) {
			for (ComMessage comMessage : searchResult) {
				if (comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
					comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
				}
			}
		}
	}
}
