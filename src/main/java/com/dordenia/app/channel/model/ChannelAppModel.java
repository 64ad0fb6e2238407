/*
 * Holds the view state of the channel mail app and keeps it in step with ChannelProcessor. The
 * state is an account list led by a synthetic "all" item, a contact list grouped through
 * address-book contacts, the current contact's message pages, search results, checked message ids
 * and open edits. loadForApp builds account items, then contact items, then the first page of
 * messages. loadForAccount, loadForMsgType and loadForContact redo the later steps after the
 * current account, tab or contact changes. The current account (through getLoadAccounts) and the
 * current tab (through getCurMsgStatus) decide the MessageStatus filters that the queries here
 * send. dataChange feeds external channel events into the same state, and changes are announced to
 * AppModelListeners as START/END events through fireModelChanged.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.constant.ChannelConstants;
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
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.platform.json.JSONObject;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class ChannelAppModel {

    private Logger logger = OriLog.getLogger(ChannelAppModel.class);

    /**
     * Set only by initLoad, once the user accounts have been read; exposed through isInitLoaded.
     */
    private boolean initLoaded;
    /**
     * The real user accounts, without the "all" entry; getLoadAccounts and pollAllAccount take
     * their account set from here.
     */
    private CopyOnWriteArrayList<UserAccount> userAccounts;
    /**
     * Once loaded, index 0 holds allAccountItem, then the default account, then the rest, as
     * sortAccountItems orders them; code relies on index 1 being the first real account.
     */
    private CopyOnWriteArrayList<AccountItem> accountItems;
    /**
     * Synthetic item whose account id, name and address are all ACCOUNT_ALL. It stays null until
     * loadAccountItems runs, and dataChange treats null as "lists not built yet".
     */
    private AccountItem allAccountItem;
    /**
     * Null or allAccountItem both mean every user account is loaded; getLoadAccounts and belongCur
     * treat the two the same.
     */
    private AccountItem curAccountItem;
    /**
     * Current tab, compared against the DEFAULT, DRAFT and TRASHED constants; changeCurAccountItem
     * resets it to DEFAULT.
     */
    private String msgType = ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT;
    private String sortType = ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME;
    /**
     * Flat lists of the contacts and contact accounts behind contactItems; refreshNewestMsg
     * rebuilds both from the surviving items so they match the list shown.
     */
    private CopyOnWriteArrayList<Contact> contacts;
    private CopyOnWriteArrayList<ContactAccount> contactAccounts;
    private CopyOnWriteArrayList<ContactItem> contactItems;
    /**
     * Item whose messages fill messages; while null, loadMessages leaves the list empty.
     */
    private ContactItem curContactItem;
    /**
     * Plain list walked by index in fireModelChanged; listeners run on whatever thread fires the
     * event.
     */
    private List<AppModelListener> listeners;
    private ReceiveNotify curReceiveNotify;
    private SendNotify curSendNotify;
    /**
     * Accounts being polled: added when a poll is started, removed by accountPollEnd once a
     * receive notification reports the last item.
     */
    private CopyOnWriteArraySet<UserAccount> pollAccounts;
    /**
     * Pages of the current contact's messages, grown 20 at a time from offset messages.size() and
     * kept in MessageSorter.sortByDate order.
     */
    private CopyOnWriteArrayList<ComMessage> messages;
    /**
     * Holds message ids rather than messages, so checks survive when message objects are replaced;
     * getCheckedMessages hands out this live set.
     */
    private CopyOnWriteArraySet<String> checkedMessages;
    /**
     * True once each item's messageIds was filled by loadMessageIdsForContact; rebuilding or
     * refreshing the contact list resets it so the next check reloads the ids.
     */
    private boolean hasLoadMessageIdsForContact;
    private CopyOnWriteArrayList<ComMessage> searchResult;
    /**
     * Total hits from countSearchMessage, decremented as results are removed; compared with
     * searchResult.size() to decide whether more pages exist.
     */
    private int searchCount;
    /**
     * Messages opened for editing with their edit type; getEditMessages returns this live map.
     */
    private Map<ComMessage, ChannelAppConstant.MsgEditType> editMessages;
    private ChannelConstants.SearchType searchType;
    private String searchKey;
    /**
     * The message to show, set by the locate action ("account", "msgid", "subject"); null when
     * none.
     */
    private JSONObject locateJson;

    /**
     * 获得单实例
     */
    public ChannelAppModel() {
        userAccounts = new CopyOnWriteArrayList<UserAccount>();
        accountItems = new CopyOnWriteArrayList<AccountItem>();
        contacts = new CopyOnWriteArrayList<Contact>();
        contactAccounts = new CopyOnWriteArrayList<ContactAccount>();
        contactItems = new CopyOnWriteArrayList<ContactItem>();
        pollAccounts = new CopyOnWriteArraySet<UserAccount>();
        listeners = new ArrayList<AppModelListener>();
        messages = new CopyOnWriteArrayList<ComMessage>();
        checkedMessages = new CopyOnWriteArraySet<String>();
        searchResult = new CopyOnWriteArrayList<ComMessage>();
        editMessages = new HashMap<ComMessage, ChannelAppConstant.MsgEditType>();
        // Registers this instance with ChannelCache only after every collection above exists.
        ChannelCache.setClassSingle(this);
    }

    /**
     * 程序初始加载
     */
    public void initLoad() {
        // Only user accounts are read here; the account items, contacts and messages are built
        // later by loadForApp.
        userAccounts.addAll(ChannelProcessor.getAccounts());
        initLoaded = true;
    }

    /**
     * 加载账户列表
     */
    private void loadAccountItems() {
        // The list is rebuilt, but allAccountItem is created once and reused, so equality checks
        // against it stay valid across reloads.
        accountItems.clear();
        if (allAccountItem == null) {
            UserAccount allAccount = new UserAccount();
            allAccount.setId(ChannelAppConstant.ACCOUNT_ALL);
            allAccount.setName(ChannelAppConstant.ACCOUNT_ALL);
            allAccount.setAccount(ChannelAppConstant.ACCOUNT_ALL);
            allAccountItem = new AccountItem(allAccount);
        }
        accountItems.add(allAccountItem);
        for (UserAccount userAccount : userAccounts) {
            AccountItem accountItem = new AccountItem(userAccount);
            accountItems.add(accountItem);
        }
        // Counts are set before sorting; the sort looks only at the "all" id and the default flag.
        refreshAccountItems();
        sortAccountItems();
        // With more than one account flagged default, the last one in list order ends up current;
        // each match fires CHANGE_CUR_ACCOUNT.
        for (AccountItem accountItem : accountItems) {
            if (!accountItem.equals(allAccountItem) && accountItem.getAccount().getIsDefault()) {
                changeCurAccountItem(accountItem);
            }
        }
        if (curAccountItem == null) {
            // Index 1 is the first real account, since sorting put the "all" item at index 0.
            changeCurAccountItem(accountItems.get(1));
        }
        // A located message's account overrides the default choice made above.
        AccountItem locateItem = getLocateAccountItem();
        if (locateItem != null) {
            changeCurAccountItem(locateItem);
        }
    }

    /**
     * The item of the account the locate data names, or null.
     */
    private AccountItem getLocateAccountItem() {
        // Reads the field once into a local, so the null check and the lookup see the same object.
        JSONObject locate = locateJson;
        if (locate == null || locate.isNull("account")) {
            return null;
        }
        for (AccountItem accountItem : accountItems) {
            // Matches by account address (getAccount), not by id, and never returns the "all"
            // item.
            if (!accountItem.equals(allAccountItem) && locate.optString("account").equals(accountItem.getAccount().getAccount())) {
                return accountItem;
            }
        }
        return null;
    }

    /**
     * Sets the message to show; with refresh (the app is open) its account is made current and
     * loaded.
     */
    public void setLocateJson(JSONObject locateJson, boolean refresh) {
        // Without refresh the data is only stored, and the next loadAccountItems picks the account
        // up. With refresh but no matching account, nothing is reloaded.
        this.locateJson = locateJson;
        AccountItem locateItem = getLocateAccountItem();
        if (refresh && locateItem != null) {
            changeCurAccountItem(locateItem);
            loadForAccount();
        }
    }

    public void clearLocate() {
        locateJson = null;
    }

    /**
     * The id of the located account, or null.
     */
    public String getLocateUserAccountID() {
        AccountItem locateItem = getLocateAccountItem();
        return locateItem == null ? null : locateItem.getAccount().getId();
    }

    /**
     * The id of the located message, or null.
     */
    public String getLocateMsgID() {
        JSONObject locate = locateJson;
        // optString with a null fallback yields null when "msgid" is absent.
        return locate == null ? null : locate.optString("msgid", null);
    }

    /**
     * The first contact of the located message, or null.
     */
    public String getLocateContactId() {
        String msgId = getLocateMsgID();
        if (msgId == null) {
            return null;
        }
        // The filter carries only the message id. Asking for offset 0 and one message fetches that
        // message, whose first contact id is returned.
        MessageStatus msgStatus = new MessageStatus();
        msgStatus.setMessageId(msgId);
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        msgStatuses.add(msgStatus);
        List<ComMessage> found = ChannelProcessor.getMessagesByStatus(msgStatuses, 0, 1);
        if (found == null || found.isEmpty() || found.get(0).getContactIds() == null || found.get(0).getContactIds().isEmpty()) {
            return null;
        }
        return found.get(0).getContactIds().get(0);
    }

    /**
     * All accounts are polled on opening unless a message is located.
     */
    public boolean isNeedInitPoll() {
        // A located message suppresses the initial poll of all accounts.
        return locateJson == null;
    }

    /**
     * The statuses of the current tab, one for each account loaded.
     */
    public List<MessageStatus> getStatusesForAccounts() {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            // A fresh status per account carries the current tab flags. For example, with "all"
            // selected over three accounts this yields three statuses that differ only in user
            // account id.
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            msgStatuses.add(curMsgStatus);
        }
        return msgStatuses;
    }

    /**
     * Whether the message is of the current tab (trash, drafts or the rest) and of an account
     * loaded.
     */
    public boolean belongCur(ComMessage message) {
        // Trash tab: the message must be trashed. Any other tab: it must not be trashed, and its
        // draft flag must equal "tab is DRAFT". A trashed draft therefore belongs only to the
        // trash tab.
        boolean inTab;
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            inTab = MessageHelper.isTrashed(message);
        } else {
            inTab = !MessageHelper.isTrashed(message) && MessageHelper.isDraft(message) == msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT);
        }
        // With no account or "all" selected, any account passes; otherwise one of the message's
        // channel properties must name the current account.
        return inTab && (curAccountItem == null || curAccountItem.equals(allAccountItem) || getAccountItems(message).contains(curAccountItem));
    }

    /**
     * Makes the default account current and loads it.
     */
    public void changeToDefaultAccount() {
        // If no account is flagged default, nothing changes and nothing is loaded.
        for (AccountItem accountItem : accountItems) {
            if (!accountItem.equals(allAccountItem) && accountItem.getAccount().getIsDefault()) {
                changeCurAccountItem(accountItem);
                loadForAccount();
                return;
            }
        }
    }

    /**
     * 账户列表排序，把所有置于首，默认账户置于第二
     */
    private synchronized void sortAccountItems() {
        // Sorts a copy and then replaces the contents. Collections.sort is stable, so accounts of
        // equal rank keep their insertion order.
        List<AccountItem> ais = new ArrayList<AccountItem>(accountItems);
        Collections.sort(ais, new Comparator<AccountItem>() {
            public int compare(AccountItem o1, AccountItem o2) {
                return accountRank(o1) - accountRank(o2);
            }
        });
        accountItems.clear();
        accountItems.addAll(ais);
    }

    /**
     * Rank 0 is the "all" item, 1 the default account and 2 every other account; the comparator
     * subtracts ranks, which stay between 0 and 2.
     */
    private static int accountRank(AccountItem item) {
        if (item.getAccount().getId().equals(ChannelAppConstant.ACCOUNT_ALL)) {
            return 0;
        }
        if (item.getAccount().getIsDefault()) {
            return 1;
        }
        return 2;
    }

    /**
     * 账户列表刷新各账户邮件总数
     */
    private void refreshAccountItems() {
        // Counts only non-draft, non-trashed messages, keyed by user account id; an account
        // missing from the map gets 0.
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        MessageStatus msgStatus = new MessageStatus();
        msgStatus.setDraft(false);
        msgStatus.setTrashed(false);
        msgStatuses.add(msgStatus);
        Map<String, Integer> countMessages = ChannelProcessor.countMsgForUserAcc(msgStatuses);
        for (AccountItem accountItem : accountItems) {
            UserAccount account = accountItem.getAccount();
            if (account.getId().equals(ChannelAppConstant.ACCOUNT_ALL)) {
                continue;
            }
            Integer sum = countMessages.get(account.getId());
            if (sum != null) {
                accountItem.setMsgSum(sum);
            } else {
                accountItem.setMsgSum(0);
            }
        }
        msgStatuses = new ArrayList<MessageStatus>();
        msgStatus = new MessageStatus();
        msgStatus.setDraft(false);
        msgStatus.setTrashed(false);
        msgStatuses.add(msgStatus);
        // The "all" total comes from its own status count, not from summing the per-account
        // numbers above.
        allAccountItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses));
    }

    /**
     * 获取根据邮件标签页配置的消息状态
     */
    private MessageStatus getCurMsgStatus() {
        MessageStatus msgStatus = new MessageStatus();
        // Trash tab: trashed true and the draft flag left as a new MessageStatus has it, so drafts
        // and non-drafts both match. DRAFT tab: trashed false and draft true. DEFAULT tab: both
        // false.
        msgStatus.setTrashed(msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED));
        if (!msgStatus.getTrashed()) {
            msgStatus.setDraft(msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT));
        }
        return msgStatus;
    }

    /**
     * 获取程序账户列表
     */
    public List<AccountItem> getAccountItems() {
        return new ArrayList<AccountItem>(accountItems);
    }

    /**
     * 获取选中账户
     */
    public AccountItem getCurAccountItem() {
        return curAccountItem;
    }

    /**
     * 获取选中真实账户
     */
    public UserAccount getCurAccount() {
        // Null both when nothing is selected and when "all" is selected, so callers get a real
        // account or nothing.
        if (curAccountItem == null || curAccountItem.equals(allAccountItem)) {
            return null;
        } else {
            return curAccountItem.getAccount();
        }
    }

    /**
     * 改变选中账户
     */
    public void changeCurAccountItem(AccountItem curAccountItem) {
        this.curAccountItem = curAccountItem;
        // Switching account resets tab and sort order but loads nothing; callers such as
        // changeToDefaultAccount follow with loadForAccount.
        msgType = ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT;
        sortType = ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME;
        fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_ACCOUNT, EventStatus.END));
    }

    //->拉取后展示联系人

    /**
     * 加载联系人列表
     */
    private void loadContactItems() {
        // createContactItems fills contactAccounts, which mergeContactItems needs.
        // refreshNewestMsg then drops items with no message in the tab, before unread counts and
        // the newest-first sort.
        createContactItems();
        mergeContactItems();
        refreshNewestMsg();
        refreshUnReadSum();
        sortContactItems();
        if (!contactItems.isEmpty()) {
            // Selecting here fires CHANGE_CUR_CONTACT but loads no messages. Callers run
            // loadMessages next. A located message's contact is chosen over the newest.
            ContactItem curItem = contactItems.get(0);
            String locateContactId = getLocateContactId();
            // There is no break, so if several items hold the located contact the last one wins; a
            // null locateContactId matches nothing and the newest item stays.
            for (ContactItem contactItem : contactItems) {
                for (Contact contact : contactItem.getContacts()) {
                    if (contact.getContactId().equals(locateContactId)) {
                        curItem = contactItem;
                    }
                }
            }
            changeCurContactItem(curItem);
        }
    }

    /**
     * 联系人列表刷新
     */
    private void refreshContactItems() {
        // Recounts newest messages and unread sums without rebuilding items. It also forces
        // message ids to reload and clears checks, which fires CHECKED_REFRESH if any were set.
        refreshNewestMsg();
        refreshUnReadSum();
        hasLoadMessageIdsForContact = false;
        clearChecked();
        if (curContactItem != null) {
            refreshMsgCount(curContactItem);
        }
    }

    /**
     * 创建联系人列表
     */
    private void createContactItems() {
        // Full rebuild, which also drops the current contact; loadContactItems chooses a new one
        // afterwards.
        contacts.clear();
        contactAccounts.clear();
        contactItems.clear();
        curContactItem = null;
        hasLoadMessageIdsForContact = false;
        // One status per loaded account with the current tab flags; contact accounts are fetched
        // for all of them at once.
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            msgStatuses.add(curMsgStatus);
        }
        contactAccounts.addAll(ChannelProcessor.getContactAccountsByStatus(msgStatuses));
        if (!contactAccounts.isEmpty()) {
            contacts.addAll(ChannelProcessor.getContactByAccs(contactAccounts));
            // Each Contact becomes its own item holding its matching contact accounts; grouping
            // across contacts happens later in mergeContactItems.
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
    }

    /**
     * 联系人列表合并
     */
    private void mergeContactItems() {
        List<ContactsContact> contactsContacts = new ArrayList<ContactsContact>();
        List<String> addrs = new ArrayList<String>();
        for (ContactAccount contactAccount : contactAccounts) {
            addrs.add(contactAccount.getConAccount());
        }
        if (!addrs.isEmpty()) {
            List<ContactsContact> search = ChannelProcessor.getContactsContacts(addrs);
            if (search != null && !search.isEmpty()) {
                // For each address, takes the first address-book contact whose EMAIL values
                // contain it. Two addresses of the same contact add that contact twice, which only
                // repeats work below.
                for (String addr : addrs) {
                    for (ContactsContact contactsContact : search) {
                        if (contactsContact.getProperties(ContactsProperty.EMAIL).contains(addr)) {
                            contactsContacts.add(contactsContact);
                            break;
                        }
                    }
                }
                // An item takes the contact of any of its accounts; if its accounts match
                // different contacts, the last match wins.
                for (ContactItem contactItem : contactItems) {
                    for (ContactAccount contactAccount : contactItem.getAccounts()) {
                        for (ContactsContact contactsContact : contactsContacts) {
                            if (contactsContact.getProperties(ContactsProperty.EMAIL).contains(contactAccount.getConAccount())) {
                                contactItem.setContactsContact(contactsContact);
                            }
                        }
                    }
                }
                // Pairwise merge of items bound to equal address-book contacts. j runs down from
                // the end so remove(j) never shifts a position the inner loop still has to visit.
                // For items A, B, C where A and C share a contact: C merges into A and is removed,
                // then B is compared with A.
                for (int i = 0; i < contactItems.size() - 1; i++) {
                    for (int j = contactItems.size() - 1; j > i; j--) {
                        if (contactItems.get(i).getContactsContact() != null
                            && contactItems.get(j).getContactsContact() != null
                            && contactItems.get(i).getContactsContact().equals(contactItems.get(j).getContactsContact())) {
                            contactItems.get(i).merge(contactItems.get(j));
                            contactItems.remove(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * 合并新增的联系人
     */
    public void mergeNewContactsContact(ContactsContact contactsContact) {
        // Re-groups the list after an address-book contact is added or changed. It starts from
        // contact accounts whose address is among the contact's emails.
        List<String> emails = contactsContact.getProperties(ContactsProperty.EMAIL);
        List<ContactAccount> changeAccounts = new ArrayList<ContactAccount>();
        for (ContactAccount contactAccount : contactAccounts) {
            if (emails.contains(contactAccount.getConAccount())) {
                changeAccounts.add(contactAccount);
            }
        }
        ContactItem oldCurContactItem = curContactItem;
        // Drops every item already bound to this contact (matched by id) or owning one of the
        // affected accounts. Accounts of bound items join changeAccounts so they are regrouped.
        // Removing while iterating works because the CopyOnWriteArrayList iterator walks a
        // snapshot.
        for (ContactItem contactItem : contactItems) {
            boolean needChange = false;
            for (ContactAccount contactAccount : contactItem.getAccounts()) {
                if (contactItem.getContactsContact() != null && contactItem.getContactsContact().getId().equals(contactsContact.getId())) {
                    needChange = true;
                    if (!changeAccounts.contains(contactAccount)) {
                        changeAccounts.add(contactAccount);
                    }
                } else {
                    if (changeAccounts.contains(contactAccount)) {
                        needChange = true;
                    }
                }
            }
            if (needChange) {
                if (contactItem.equals(curContactItem)) {
                    curContactItem = null;
                }
                contactItems.remove(contactItem);
            }
        }
        if (!changeAccounts.isEmpty()) {
            // Re-creates one single-account item per affected account, bound to the contact when
            // its address is one of the emails. An account whose Contact is not in contacts gets
            // no item.
            for (ContactAccount contactAccount : changeAccounts) {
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
            for (int i = 0; i < contactItems.size() - 1; i++) {
                for (int j = contactItems.size() - 1; j > i; j--) {
                    if (contactItems.get(i).getContactsContact() != null
                        && contactItems.get(j).getContactsContact() != null
                        && contactItems.get(i).getContactsContact().equals(contactItems.get(j).getContactsContact())) {
                        contactItems.get(i).merge(contactItems.get(j));
                        contactItems.remove(j);
                    }
                }
            }
            // Restores the selection to the new item sharing an account with the old current item,
            // and keeps its chosen contact account if that account is still present.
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
                        if (oldCurContactItem.getCurAccount() != null && curContactItem.getAccounts().contains(oldCurContactItem.getCurAccount())) {
                            curContactItem.setCurAccount(oldCurContactItem.getCurAccount());
                        }
                        break;
                    }
                }
                // With no item recovered or no chosen account, loadForContact reloads the list;
                // with no current item this just empties it.
                if (curContactItem == null || curContactItem.getCurAccount() == null) {
                    loadForContact();
                }
            }
            refreshContactItems();
            fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
        }
    }

    /**
     * 删除联系人
     */
    public void delContactsContact(String id) {
        // Undoes an address-book contact: items bound to that id are split back into one item per
        // contact account. mergeContactItems then regroups them against the remaining address-book
        // data.
        List<ContactAccount> changeAccounts = new ArrayList<ContactAccount>();
        ContactItem oldCurContactItem = curContactItem;
        for (ContactItem contactItem : contactItems) {
            boolean needChange = false;
            for (ContactAccount contactAccount : contactItem.getAccounts()) {
                if (contactItem.getContactsContact() != null && contactItem.getContactsContact().getId().equals(id)) {
                    needChange = true;
                    if (!changeAccounts.contains(contactAccount)) {
                        changeAccounts.add(contactAccount);
                    }
                } else {
                    if (changeAccounts.contains(contactAccount)) {
                        needChange = true;
                    }
                }
            }
            if (needChange) {
                if (contactItem.equals(curContactItem)) {
                    curContactItem = null;
                }
                contactItems.remove(contactItem);
            }
        }
        if (!changeAccounts.isEmpty()) {
            for (ContactAccount contactAccount : changeAccounts) {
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
            // The selection moves to the first item sharing an account with the old current item;
            // the chosen contact account is not carried over and messages are not reloaded here.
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
            fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, AppModelEvent.EventStatus.END));
        }
    }

    /**
     * 刷新各联系人最新邮件
     */
    private void refreshNewestMsg() {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            msgStatuses.add(curMsgStatus);
        }
        // One query gives the newest message per contact account within the loaded accounts and
        // current tab.
        List<ComMessage> conAccNewestMsg = ChannelProcessor.getNewestMsgForConAcc(msgStatuses);
        boolean hasMsg;
        for (Iterator<ContactItem> itemIt = contactItems.iterator(); itemIt.hasNext(); ) {
            ContactItem contactItem = itemIt.next();
            contactItem.setNewestMessage(null);
            for (Iterator<Contact> conIt = contactItem.getContacts().iterator(); conIt.hasNext(); ) {
                Contact contact = conIt.next();
                hasMsg = false;
                // An item's newest message is the latest received among those naming any of its
                // contacts. For messages received at times 5 and 9, the time-9 one wins.
                for (ComMessage comMessage : conAccNewestMsg) {
                    if (comMessage.getContactIds().contains(contact.getContactId())) {
                        hasMsg = true;
                    }
                    if (comMessage.getContactIds().contains(contact.getContactId())
                        && (contactItem.getNewestMessage() == null || contactItem.getNewestMessage().getReceivedDate().before(comMessage.getReceivedDate()))) {
                        contactItem.setNewestMessage(comMessage);
                    }
                }
                // A contact with no message in the tab leaves the item along with its contact
                // accounts. If one of those was the item's chosen account, the choice is cleared
                // so filters fall back to all accounts.
                if (!hasMsg) {
                    conIt.remove();
                    contacts.remove(contact);
                    for (Iterator<ContactAccount> conAccIt = contactItem.getAccounts().iterator(); conAccIt.hasNext(); ) {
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
            // Items left with no newest message are removed; if it was the current item, the
            // selection becomes null.
            if (contactItem.getNewestMessage() == null) {
                contactItems.remove(contactItem);
                if (contactItem.equals(curContactItem)) {
                    curContactItem = null;
                }
            }
        }
        // Rebuilds the flat contact and account lists from the surviving items so they hold
        // nothing that was pruned above.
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
     * 刷新各联系人未读数
     */
    private void refreshUnReadSum() {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            // seen=false restricts the count to unread messages; counts come back keyed by contact
            // account id.
            curMsgStatus.setSeen(false);
            msgStatuses.add(curMsgStatus);
        }
        Map<String, Integer> countMsgForConAcc = ChannelProcessor.countMsgForConAcc(msgStatuses);
        for (ContactItem contactItem : contactItems) {
            contactItem.setUnreadSum(0);
            for (ContactAccount contactAccount : contactItem.getAccounts()) {
                if (countMsgForConAcc.get(contactAccount.getConAccId()) != null) {
                    // An item's unread sum is the total over its contact accounts; accounts
                    // missing from the map add nothing.
                    contactItem.setUnreadSum(contactItem.getUnreadSum() + countMsgForConAcc.get(contactAccount.getConAccId()));
                }
            }
        }
    }

    //->选择联系人后展示邮件

    /**
     * 刷新消息数
     */
    private void refreshMsgCount(ContactItem contactItem) {
        contactItem.getAccountMsgCounts().clear();
        // One status per loaded account and contact account pair. For example, two loaded accounts
        // and three contact accounts give six statuses.
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            for (ContactAccount contactAccount : contactItem.getAccounts()) {
                MessageStatus curMsgStatus = getCurMsgStatus();
                curMsgStatus.setUserAccId(userAccount.getId());
                curMsgStatus.setConAccId(contactAccount.getConAccId());
                msgStatuses.add(curMsgStatus);
            }
        }
        Map<String, Integer> countMsgForConAcc = ChannelProcessor.countMsgForConAcc(msgStatuses);
        for (Iterator<ContactAccount> it = contactItem.getAccounts().iterator(); it.hasNext(); ) {
            ContactAccount contactAccount = it.next();
            if (countMsgForConAcc.get(contactAccount.getConAccId()) != null) {
                contactItem.getAccountMsgCounts().put(contactAccount.getConAccId(), countMsgForConAcc.get(contactAccount.getConAccId()));
            } else {
                // A contact account with no messages in the tab is dropped from the item and flat
                // lists, along with the Contact that owns it.
                it.remove();
                contactAccounts.remove(contactAccount);
                for (Iterator<Contact> it1 = contactItem.getContacts().iterator(); it1.hasNext(); ) {
                    Contact contact = it1.next();
                    if (contact.getContactId().equals(contactAccount.getContactId())) {
                        it1.remove();
                        contacts.remove(contact);
                    }
                }
            }
        }
        // msgSum counts every message matching the statuses built above. Later callers compare it
        // with messages.size() to decide whether to load more.
        contactItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses));
    }

    /**
     * 联系人列表根据最新邮件日期排序
     */
    private synchronized void sortContactItems() {
        if (contactItems == null || contactItems.isEmpty()) {
            return;
        }
        // Sorts a copy newest first (o2 against o1) and then replaces the contents.
        ArrayList<ContactItem> cis = new ArrayList<ContactItem>(contactItems);
        Collections.sort(cis, new Comparator<ContactItem>() {
            public int compare(ContactItem o1, ContactItem o2) {
                return o2.getMsgDate().compareTo(o1.getMsgDate());
            }
        });
        contactItems.clear();
        contactItems.addAll(cis);
    }

    /**
     * 获取联系人列表
     */
    public List<ContactItem> getContactItems() {
        return new ArrayList<ContactItem>(contactItems);
    }

    /**
     * 获取当前联系人
     */
    public ContactItem getCurContactItem() {
        return curContactItem;
    }

    /**
     * 改变当前联系人
     */
    public void changeCurContactItem(ContactItem contactItem) {
        if (curContactItem != null) {
            // Clears the previous item's chosen account, so coming back to it starts with all of
            // its accounts. No messages are loaded here.
            curContactItem.setCurAccount(null);
        }
        curContactItem = contactItem;
        fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_CONTACT, AppModelEvent.EventStatus.END));
    }

    /**
     * 改变联系人选中账户
     */
    public void changeCurContactAccount(String account) {
        // Requires a current item. An address that matches none of its accounts clears the choice,
        // which widens later message filters to all of its accounts; nothing is reloaded here.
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

    //->选择账户后展示邮件

    /**
     * 程序加载
     */
    public synchronized void loadForApp() {
        // Acts as a one-time guard: after the first load the list holds at least the "all" item,
        // so later calls return without events.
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
     * 按选中账户加载
     */
    public synchronized void loadForAccount() {
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_ACCOUNT, EventStatus.START));
        // Drops the previous search, then rebuilds contacts and messages for the account chosen by
        // changeCurAccountItem; the account list itself is kept.
        clearSearch();
        loadContactItems();
        loadMessages();
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_ACCOUNT, EventStatus.END));
    }

    //--->选择标签页展示邮件

    /**
     * 获取当前标签页
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * 改变标签页
     */
    public void changeMsgType(String msgType) {
        // Only records the tab and fires CHANGE_CUR_MSGTYPE; loadForMsgType does the reload.
        this.msgType = msgType;
        fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_MSGTYPE, EventStatus.END));
    }

    /**
     * 改变展示类型
     */
    public synchronized void loadForMsgType() {
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_MSGTYPE, EventStatus.START));
        clearSearch();
        loadContactItems();
        loadMessages();
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_MSGTYPE, EventStatus.END));
    }

    //---->选择联系人展示邮件

    /**
     * 改变消息列表
     */
    public synchronized void loadForContact() {
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_CONTACT, EventStatus.START));
        // Reloads only the message list; the contact list and counts are left as they are.
        loadMessages();
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_FOR_CONTACT, EventStatus.END));
    }

    /**
     * 加载消息列表
     */
    private synchronized void loadMessages() {
        messages.clear();
        // With no current contact, the list stays empty and no query runs.
        if (curContactItem == null) {
            return;
        }
        // Runs first so contact accounts with no messages in the tab are pruned before the filter
        // below is built from getAccounts.
        refreshMsgCount(curContactItem);
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            // Without a chosen contact account, every account of the item is queried; otherwise
            // only the chosen one.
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
                curMsgStatus.setConAccId((getCurContactItem().getCurAccount().getConAccId()));
                msgStatuses.add(curMsgStatus);
            }
        }
        // messages was just cleared, so the offset is 0 and this fetches the first page of 20.
        List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20);
        messages.addAll(getMessages);
        MessageSorter.sortByDate(messages);
    }

    /**
     * 获取消息列表
     */
    public List<ComMessage> getMessages() {
        return new ArrayList<ComMessage>(messages);
    }

    //----->消息列表按类型排序

    /**
     * 获取排序类型
     */
    public String getSortType() {
        return sortType;
    }

    /**
     * 改变排序类型
     */
    public void changeSortType(String sortType) {
        this.sortType = sortType;
        fireModelChanged(new AppModelEvent(AppModelEvent.CHANGE_CUR_SORTTYPE, EventStatus.END));
    }

    /**
     * 是否加载了app数据
     */
    public boolean isInitLoaded() {
        return initLoaded;
    }

    //------>程序工具类方法

    /**
     * 获取程序账户列表：不含所有账户
     */
    public List<UserAccount> getUserAccounts() {
        return new ArrayList<UserAccount>(userAccounts);
    }

    //------->模型监听

    /**
     * 添加模型监听
     */
    public void addAppModelListener(AppModelListener l) {
        listeners.add(l);
    }

    /**
     * 删除模型监听
     */
    public void removeAppModelListener(AppModelListener l) {
        listeners.remove(l);
    }

    /**
     * 通知模型监听
     */
    private void fireModelChanged(AppModelEvent event) {
        // Re-reads the size on each pass, so a listener added during dispatch is also called for
        // this event.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).appModelChange(event);
        }
    }

    //-------->渠道数据监听

    /**
     * 外部数据响应
     */
    public void dataChange(ChannelEvent ce) {
        // The account and message lists are built by loadForApp: until the main frame has loaded
        // them (a feedback mail sent with it never opened) a message event has nothing to update.
        if (allAccountItem == null && (ce.getEventID() == ChannelEvent.MSG_ADD || ce.getEventID() == ChannelEvent.MSG_UPDATE)) {
            return;
        }
        //只更新帐号管理数据
        if (ce.getEventID() == ChannelEvent.ACCOUNT_ADD) {
            // The account always joins userAccounts; an item is added only once the account list
            // exists.
            UserAccount account = (UserAccount) ce.getData();
            userAccounts.add(account);
            if (allAccountItem != null) {
                AccountItem accountItem = new AccountItem(account);
                accountItems.add(accountItem);
            }
            sortAccountItems();
            fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNTLIST_REFRESH, EventStatus.END));
        }
        else if (ce.getEventID() == ChannelEvent.ACCOUNT_UPDATE) {
            UserAccount account = (UserAccount) ce.getData();
            // Matched by id. The new object replaces the old one in userAccounts and in the item,
            // and the list is re-sorted because the default flag may have changed.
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
        }
        else if (ce.getEventID() == ChannelEvent.ACCOUNT_DEL) {
            UserAccount account = (UserAccount) ce.getData();
            // Before the lists are built, only userAccounts is updated, matched by id;
            // CopyOnWriteArrayList allows removing while iterating.
            if (allAccountItem == null) {
                for (UserAccount userAccount : userAccounts) {
                    if (userAccount.getId().equals(account.getId())) {
                        userAccounts.remove(userAccount);
                    }
                }
                return;
            }
            for (Iterator<AccountItem> it = accountItems.iterator(); it.hasNext(); ) {
                AccountItem accountItem = it.next();
                if (accountItem.getAccount().getId().equals(account.getId())) {
                    if (accountItem.equals(curAccountItem)) {
                        curAccountItem = null;
                    }
                    userAccounts.remove(accountItem.getAccount());
                    accountItems.remove(accountItem);
                    break;
                }
            }
            // Only the "all" item is left, so NO_ACCOUNT is announced instead of a refresh.
            if (accountItems.size() == 1) {
                fireModelChanged(new AppModelEvent(AppModelEvent.NO_ACCOUNT, EventStatus.END));
            } else {
                sortAccountItems();
                refreshAccountItems();
                // If the deleted account was current, the first remaining real account (index 1)
                // becomes current and is loaded.
                if(curAccountItem==null){
                    changeCurAccountItem(accountItems.get(1));
                    loadForAccount();
                }
                fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNTLIST_REFRESH, EventStatus.END));
                fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
            }
        }
        //渠道拉取消息
        else if (ce.getEventID() == ChannelEvent.MSG_RECEIVE) {
            curReceiveNotify = (ReceiveNotify) ce.getData();
            // Polling of the account ends when the current number reaches the total, except on the
            // start notification. For example, 0 of 0 at start keeps polling, while a later 0 of 0
            // ends it.
            if (curReceiveNotify.getTotalNum().intValue() == curReceiveNotify.getCurrentNum()
                && curReceiveNotify.getNotifyType() != ReceiveNotify.NOTIFY_TYPE_START) {
                accountPollEnd(curReceiveNotify.getAccount());
            }
            fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_POLL_REFRESH, EventStatus.END));
        }
        //渠道新增消息
        else if (ce.getEventID() == ChannelEvent.MSG_ADD) {
            ComMessage message = (ComMessage) ce.getData();
            addMessage(message);
        }
        //渠道更新消息
        else if (ce.getEventID() == ChannelEvent.MSG_UPDATE) {
            ComMessage message = (ComMessage) ce.getData();
            replaceMessage(message);
        }
        //发送通知
        else if (ce.getEventID() == ChannelEvent.MSG_SEND) {
            curSendNotify = (SendNotify) ce.getData();
            fireModelChanged(new AppModelEvent(AppModelEvent.MSG_SEND, EventStatus.END));
        }
    }

    //--->新消息

    /**
     * 收到新消息
     */
    private synchronized void addMessage(ComMessage message) {
        clearChecked();
        boolean draft = MessageHelper.isDraft(message);
        List<AccountItem> getAccountItems = getAccountItems(message);
        if (!draft) {
            // The HashSet removes repeats, since getAccountItems lists an account once per channel
            // property that names it; the "all" total always gains one.
            for (AccountItem accountItem : new HashSet<AccountItem>(getAccountItems)) {
                accountItem.setMsgSum(accountItem.getMsgSum() + 1);
            }
            allAccountItem.setMsgSum(allAccountItem.getMsgSum() + 1);
            fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
        }
        // New messages show only in the default tab (if not sent) or the draft tab (if a draft);
        // the trash tab ignores them.
        if ((msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT) && (!MessageHelper.isSent(message)))
            || (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT) && MessageHelper.isDraft(message))) {
            if (curAccountItem == null || curAccountItem.equals(allAccountItem) || getAccountItems.contains(curAccountItem)) {
                // A message naming a contact no item holds first makes new items, so
                // getContactItems below can find it.
                boolean needCreateContactItems = needCreateContactItems(message);
                if (needCreateContactItems) {
                    createContactItems(message);
                }
                List<ContactItem> getContactItems = getContactItems(message);
                for (ContactItem contactItem : getContactItems) {
                    contactItem.addMessage(message);
                    // Only the current item's list gains the message, and only when it matches the
                    // chosen contact account; each match re-sorts and recounts that item.
                    if ((contactItem != null && contactItem.equals(curContactItem) && needShowInCurList(message))) {
                        messages.add(message);
                        MessageSorter.sortByDate(messages);
                        refreshMsgCount(curContactItem);
                        fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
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

    /**
     * 判断新增消息是否需要加入当前展示列表
     */
    private boolean needShowInCurList(ComMessage message) {
        if (curContactItem == null) {
            return false;
        }
        // With no chosen contact account, every message of the item belongs in the list; otherwise
        // a channel property must carry that account's id.
        if (curContactItem.getCurAccount() == null) {
            return true;
        } else {
            for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
                if (msgChnlProperty.getConAccIds().contains(curContactItem.getCurAccount().getConAccId())) {
                    return true;
                }
            }
        }
        return false;
    }

    //--->更新消息

    /**
     * 修改消息，完全替换
     */
    private synchronized void replaceMessage(ComMessage message) {
        clearChecked();
        // Account counts are recounted only in the default tab, yet ACCOUNT_REFRESH is fired in
        // every tab.
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)) {
            refreshAccountItems();
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
        // Drops the id from every item's cached ids; addMessage below puts it back only in the
        // items that now hold the message.
        for (ContactItem contactItem : contactItems) {
            contactItem.getMessageIds().remove(message.getMessageId());
        }
        List<AccountItem> getAccountItems = getAccountItems(message);
        boolean needShow = false;
        boolean needCreateContactItems;
        // needShow asks whether the updated message fits the current tab and account. Trash needs
        // trashed and not sent, drafts need a draft, default needs neither draft nor trashed.
        // curAccountItem must be set here, since it is dereferenced.
        if ((msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED) && !MessageHelper.isSent(message) && MessageHelper.isTrashed(message))
            || (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT) && MessageHelper.isDraft(message))
            || (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT) && (!MessageHelper.isDraft(message) && !MessageHelper.isTrashed(message)))) {
            if (curAccountItem.equals(allAccountItem) || getAccountItems.contains(curAccountItem)) {
                needShow = true;
            }
        }
        // Computed even when not shown, because it also picks between CONTACTLIST_REFRESH and
        // CONTACT_REFRESH at the end.
        needCreateContactItems = needCreateContactItems(message);
        if (needShow && needCreateContactItems) {
            createContactItems(message);
        }
        List<ContactItem> getContactItems = getContactItems(message);
        for (ContactItem contactItem : getContactItems) {
            contactItem.addMessage(message);
        }
        refreshContactItems();
        if (curContactItem != null) {
            boolean needRefresh = false;
            ComMessage needChange = null;
            for (ComMessage comMessage : messages) {
                if (message.getMessageId().equals(comMessage.getMessageId())) {
                    needChange = comMessage;
                    break;
                }
            }
            // A copy already in the list is replaced in place if it still fits the current item,
            // and removed otherwise.
            if (needChange != null) {
                if (needShow && getContactItems.contains(curContactItem)) {
                    messages.set(messages.indexOf(needChange), message);
                } else {
                    messages.remove(needChange);
                }
                needRefresh = true;
            } else {
                if (needShow && getContactItems.contains(curContactItem) && needShowInCurList(message)) {
                    messages.add(message);
                    MessageSorter.sortByDate(messages);
                    needRefresh = true;
                }
            }
            // Tops the list back up when it holds fewer than 20 and the item's recounted msgSum
            // says more exist.
            if (messages.size() < 20 && curContactItem.getMsgSum() > messages.size()) {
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

    /**
     * 新消息导致添加联系人列表
     */
    private void createContactItems(ComMessage message) {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            // Filters by each channel property of the message and loaded account, with no tab
            // flags.
            for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
                MessageStatus curMsgStatus = new MessageStatus();
                curMsgStatus.setMsgChnlProId(msgChnlProperty.getMsgChnlProId());
                curMsgStatus.setUserAccId(userAccount.getId());
                msgStatuses.add(curMsgStatus);
            }
        }
        List<ContactAccount> conAccs = ChannelProcessor.getContactAccountsByStatus(msgStatuses);
        // Keeps only contact accounts whose contact has none in the list yet, so existing contacts
        // are not duplicated.
        for (Iterator<ContactAccount> iterator = conAccs.iterator(); iterator.hasNext(); ) {
            ContactAccount contactAccount = iterator.next();
            for (Iterator<ContactAccount> it = contactAccounts.iterator(); it.hasNext(); ) {
                ContactAccount old = it.next();
                if (contactAccount.getContactId().equals(old.getContactId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        contactAccounts.addAll(conAccs);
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
        // New items are merged with existing ones through the address book; if nothing is
        // selected, the first item becomes current without firing CHANGE_CUR_CONTACT.
        mergeContactItems();
        if(curContactItem==null) {
            curContactItem = contactItems.get(0);
        }
    }

    //->删除消息

    /**
     * 删除消息
     */
    public synchronized void delMessage(ComMessage message) {
        // Ignores messages that are neither in the list nor in the search results.
        if (!messages.contains(message) && !searchResult.contains(message)) {
            return;
        }
        // In the trash tab the message is deleted for good; elsewhere it is only marked trashed.
        // The second object carries the opposite flag, the same pairing used by restoreMessage and
        // the seen updates.
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            ChannelProcessor.delMessageById(message.getMessageId());
        } else {
            ComMessage set = new ComMessage();
            set.setTrashed(true);
            ComMessage selective = new ComMessage();
            selective.setTrashed(false);
            ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);
        }
        // Removing it from the local lists also refreshes counts and tops up the pages.
        removeMessage(message.getMessageId());
    }

    /**
     * 恢复消息
     */
    public synchronized void restoreMessage(ComMessage message) {
        if (!messages.contains(message) && !searchResult.contains(message)) {
            return;
        }
        // Clears the trashed flag; removeMessage then drops the message from the trash tab's
        // lists.
        ComMessage set = new ComMessage();
        set.setTrashed(false);
        ComMessage selective = new ComMessage();
        selective.setTrashed(true);
        ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);
        removeMessage(message.getMessageId());
    }

    //-->消息加载

    /**
     * 是否更多消息未加载
     */
    public boolean hasMoreMessages() {
        // Requires a current item; compares its getCurMsgSum with the messages already loaded.
        return curContactItem.getCurMsgSum() > messages.size();
    }

    /**
     * 渐进流程：加载更多邮件
     */
    public void doLoadMoreMessages() {
        if (curContactItem.getCurMsgSum() > messages.size()) {
            fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_LOADMORE, EventStatus.START));
            loadMoreMessages();
            fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_LOADMORE, EventStatus.END));
        }
    }

    /**
     * 加载更多消息列表
     */
    private synchronized void loadMoreMessages() {
        // Builds the same filter as loadMessages, but keeps the loaded pages.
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
                curMsgStatus.setConAccId((getCurContactItem().getCurAccount().getConAccId()));
                msgStatuses.add(curMsgStatus);
            }
        }
        // Uses the current size as the offset. For example, with 20 loaded it asks for the 20 that
        // follow, then re-sorts the whole list.
        List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20);
        messages.addAll(getMessages);
        MessageSorter.sortByDate(messages);
    }

    //-->拉取邮件

    /**
     * 帐号拉取结束
     */
    private void accountPollEnd(UserAccount acc) {
        for (UserAccount userAccount : pollAccounts) {
            // Matched by id, so a different object for the same account still ends its poll;
            // CopyOnWriteArraySet allows removal while iterating.
            if (userAccount.getId().equals(acc.getId())) {
                pollAccounts.remove(userAccount);
            }
        }
    }

    /**
     * 拉取当前帐号收邮件
     */
    public List<UserAccount> pollCurAccount() {
        if (getCurAccountItem() == null || getCurAccountItem().equals(allAccountItem)) {
            return pollAllAccount();
        } else {
            UserAccount curAccount = getCurAccount();
            // The account joins pollAccounts before accountPoll is called, so the set already
            // holds it when that poll's notifications come in.
            pollAccounts.add(curAccount);
            ChannelProcessor.accountPoll(getCurAccount());
            List<UserAccount> accs = new ArrayList<UserAccount>();
            accs.add(curAccount);
            return accs;
        }
    }

    /**
     * 拉取所有程序帐号的收邮件
     */
    public List<UserAccount> pollAllAccount() {
        List<UserAccount> accs = new ArrayList<UserAccount>();
        // Every user account is marked and polled; the returned list names them in userAccounts
        // order.
        for (UserAccount account : userAccounts) {
            pollAccounts.add(account);
            ChannelProcessor.accountPoll(account);
            accs.add(account);
        }
        return accs;
    }

    /**
     * 获取正在拉取的邮件帐户集合
     */
    public Set<UserAccount> getPollAccounts() {
        return new HashSet<UserAccount>(pollAccounts);
    }

    /**
     * 取消拉取
     */
    public void cancelPoll() {
        // Requests cancellation for a copy of the set; entries leave pollAccounts only through
        // accountPollEnd.
        List<UserAccount> needCancel = new ArrayList<UserAccount>(pollAccounts);
        for (UserAccount userAccount : needCancel) {
            ChannelProcessor.cancelPoll(userAccount);
        }
    }

    /**
     * 获取当前获取到的消息
     */
    public ReceiveNotify getCurReceiveNotify() {
        return curReceiveNotify;
    }

    /**
     * 获取当前发送消息返回
     */
    public SendNotify getCurSendNotify() {
        return curSendNotify;
    }

    /**
     * 获取联系人集合
     */
    public List<ContactItem> getContactItems(ComMessage message) {
        List<ContactItem> getContactItems = new ArrayList<ContactItem>();
        for (ContactItem contactItem : contactItems) {
            for (Contact contact : contactItem.getContacts()) {
                // An item is listed once, even if several of its contacts appear on the message.
                if (message.getContactIds().contains(contact.getContactId())) {
                    getContactItems.add(contactItem);
                    break;
                }
            }
        }
        return getContactItems;
    }

    /**
     * 判断联系人集合中是否有未包含联系人
     */
    public boolean needCreateContactItems(ComMessage message) {
        // True as soon as one contact id of the message has no item; a message with no contact ids
        // returns false.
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
     * 获取邮件所在用户账户
     */
    public List<AccountItem> getAccountItems(ComMessage message) {
        List<AccountItem> getAccountItems = new ArrayList<AccountItem>();
        for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
            for (Iterator<AccountItem> it = accountItems.iterator(); it.hasNext(); ) {
                AccountItem accountItem = it.next();
                // An account appears once for each channel property that names it, so the list can
                // repeat items.
                if (msgChnlProperty.getUserAccIds().contains(accountItem.getAccount().getId())) {
                    getAccountItems.add(accountItem);
                }
            }
        }
        return getAccountItems;
    }

    /**
     * 获取邮件所在联系人
     */
    public ContactItem getContactItem(ComMessage message) {
        List<ContactItem> getContactItems = getContactItems(message);
        if (getContactItems.isEmpty()) {
            return null;
        } else if (getContactItems.contains(curContactItem)) {
            return curContactItem;
        } else {
            return getContactItems.get(0);
        }
    }

    /**
     * 获取邮件所在用户账户
     */
    public AccountItem getAccountItem(ComMessage message) {
        List<AccountItem> getAccountItems = getAccountItems(message);
        if (getAccountItems.isEmpty()) {
            return null;
        } else if (getAccountItems.contains(curAccountItem)) {
            return curAccountItem;
        } else {
            return getAccountItems.get(0);
        }
    }

    /**
     * 加载联系人下的消息id
     */
    private synchronized void loadMessageIdsForContact() {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            msgStatuses.add(curMsgStatus);
        }
        // One query returns contact account and message id pairs for the whole tab. Each id is
        // added to every item holding that contact account.
        List<MessageStatus> messageIdsForConAcc = ChannelProcessor.getMessageIdsForConAcc(msgStatuses);
        for (MessageStatus messageStatus : messageIdsForConAcc) {
            for (Iterator<ContactItem> it = contactItems.iterator(); it.hasNext(); ) {
                ContactItem contactItem = it.next();
                for (ContactAccount contactAccount : contactItem.getAccounts()) {
                    if (messageStatus.getConAccId().equals(contactAccount.getConAccId())) {
                        contactItem.getMessageIds().add(messageStatus.getMessageId());
                    }
                }
            }
        }
        hasLoadMessageIdsForContact = true;
    }

    /**
     * 改变消息列表选择
     */
    public synchronized void loadForContactChecked() {
        // Ids are loaded once per contact-list state; createContactItems and refreshContactItems
        // reset the flag.
        if (hasLoadMessageIdsForContact) {
            return;
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_MSGIDS_FOR_CONTACT, EventStatus.START));
        loadMessageIdsForContact();
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_MSGIDS_FOR_CONTACT, EventStatus.END));
    }

    public void checkContactItem(ContactItem contactItem, boolean checked) {
        // Ids are loaded before use; otherwise the item's messageIds could be empty and checking
        // it would select nothing.
        loadForContactChecked();
        if (!checked) {
            checkedMessages.removeAll(contactItem.getMessageIds());
        } else {
            checkedMessages.addAll(contactItem.getMessageIds());
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.CHECKED_REFRESH, EventStatus.END));
    }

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
        // An item with no known ids never counts as checked; otherwise all of its ids must be
        // checked.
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

    public void clearChecked() {
        // Fires CHECKED_REFRESH only when something was actually checked.
        if (checkedMessages.isEmpty()) {
            return;
        }
        checkedMessages.clear();
        fireModelChanged(new AppModelEvent(AppModelEvent.CHECKED_REFRESH, EventStatus.END));
    }

    public boolean isCheckedAll(List<ContactItem> contactItems) {
        // An empty list counts as all checked.
        for (ContactItem contactItem : contactItems) {
            if (!isChecked(contactItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除选择的邮件
     */
    public void delChecked() {
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.START));
        List<String> messageIds = new ArrayList<String>();
        messageIds.addAll(checkedMessages);
        // Kept whole for removeMessages, because messageIds shrinks below when whole items are
        // handled by status.
        List<String> allMessageIds = new ArrayList<String>(messageIds);
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            ChannelProcessor.delMessageByIds(messageIds);
        } else {
            ComMessage set = new ComMessage();
            set.setTrashed(true);
            // Above 200 ids, fully checked items are trashed with one status filter per loaded
            // account and contact account, and their ids are dropped from the list. For example,
            // 250 checked ids where item A holds 230 leaves 20 ids to update by id.
            if (messageIds.size() > 200) {
                List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
                List<ContactItem> checkedContactItems = new ArrayList<ContactItem>();
                for (UserAccount userAccount : getLoadAccounts()) {
                    for (Iterator<ContactItem> it = contactItems.iterator(); it.hasNext(); ) {
                        ContactItem contactItem = it.next();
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
            if (!messageIds.isEmpty()) {
                ComMessage selective = new ComMessage();
                selective.setTrashed(false);
                ChannelProcessor.updateMessageByIds(messageIds, set, selective);
            }
        }
        removeMessages(allMessageIds);
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.END));
    }

    /**
     * 移除消息
     */
    private void removeMessage(String messageId) {
        // Wraps a single id so deletes and restores take the same path as batch removal.
        List<String> messageIds = new ArrayList<String>();
        messageIds.add(messageId);
        removeMessages(messageIds);
    }

    /**
     * 移除已删除消息
     */
    private void removeMessages(List<String> messageIds) {
        clearChecked();
        // Account counts are recounted in the default and trash tabs, the tabs whose account sums
        // a removal can change.
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)
            || msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            refreshAccountItems();
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.ACCOUNT_REFRESH, EventStatus.END));
        for (ContactItem contactItem : contactItems) {
            contactItem.getMessageIds().removeAll(messageIds);
        }
        // Recounts the contacts after the ids were dropped; items emptied by the removal leave the
        // list, and the current item's msgSum is recounted.
        refreshContactItems();
        if (curContactItem != null) {
            boolean needRefresh = false;
            for (Iterator<ComMessage> it = messages.iterator(); it.hasNext(); ) {
                ComMessage comMessage = it.next();
                if (messageIds.contains(comMessage.getMessageId())) {
                    // Removing while iterating works on the CopyOnWriteArrayList snapshot.
                    messages.remove(comMessage);
                    needRefresh = true;
                }
            }
            // Tops up to a page. For example, 20 shown, 3 removed and 27 left in msgSum gives 17 <
            // 20, so up to 20 more are fetched from offset 17.
            if (messages.size() < 20 && curContactItem.getMsgSum() > messages.size()) {
                loadMoreMessages();
                needRefresh = true;
            }
            if (needRefresh) {
                fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
            }
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
        if (!searchResult.isEmpty()) {
            boolean needRefresh = false;
            for (Iterator<ComMessage> it = searchResult.iterator(); it.hasNext(); ) {
                ComMessage comMessage = it.next();
                if (messageIds.contains(comMessage.getMessageId())) {
                    searchResult.remove(comMessage);
                    // Each removed hit lowers the total, so hasMoreSearchResult stays in line with
                    // what remains.
                    searchCount--;
                    needRefresh = true;
                }
            }
            if (searchResult.size() < 20 && searchCount > searchResult.size()) {
                loadMoreSearchMessages();
                needRefresh = true;
            }
            if (needRefresh) {
                fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
            }
        }
    }

    /**
     * 删除全部
     */
    public void delAll() {
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.START));
        // Acts on the whole tab of every loaded account, not only the current contact.
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : getLoadAccounts()) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            msgStatuses.add(curMsgStatus);
        }
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            ChannelProcessor.delMessageByStatus(msgStatuses);
        } else {
            ComMessage set = new ComMessage();
            set.setTrashed(true);
            ChannelProcessor.updateMessageByStatus(msgStatuses, set);
        }
        // In the default tab the counts are set locally instead of re-queried: "all" zeroes every
        // item, while a single account is subtracted from the "all" total and zeroed.
        if (msgType.equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)) {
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
        // Nothing is left in the tab, so the contact list, selection and messages are cleared
        // without a reload.
        contactItems.clear();
        contacts.clear();
        contactAccounts.clear();
        curContactItem = null;
        fireModelChanged(new AppModelEvent(AppModelEvent.CONTACTLIST_REFRESH, EventStatus.END));
        messages.clear();
        fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
        clearChecked();
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.END));
    }

    /**
     * 单个的已读与未读
     */
    public void seenMessage(ComMessage message, boolean seen) {
        ComMessage set = new ComMessage();
        set.setSeen(seen);
        ComMessage selective = new ComMessage();
        selective.setSeen(!seen);
        ChannelProcessor.updateMessageById(message.getMessageId(), set, selective);
        // Unread sums of the message's items move by one in memory instead of being recounted.
        List<ContactItem> getContactItems = getContactItems(message);
        for (ContactItem contactItem : getContactItems) {
            if (seen) {
                contactItem.setUnreadSum(contactItem.getUnreadSum() - 1);
            } else {
                contactItem.setUnreadSum(contactItem.getUnreadSum() + 1);
            }
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
        // The flag is set on the passed object, and MSGLIST_REFRESH lets views showing it repaint.
        message.setSeen(seen);
        fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
    }

    /**
     * 批量的已读与未读
     */
    public void seenChecked(boolean seen) {
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.START));
        List<String> messageIds = new ArrayList<String>();
        messageIds.addAll(checkedMessages);
        ComMessage set = new ComMessage();
        set.setSeen(seen);
        // Above 200 ids, fully checked items are updated by status filter, limited to received
        // messages in the opposite seen state. The remaining ids are then updated one batch by id.
        if (messageIds.size() > 200) {
            List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
            List<ContactItem> checkedContactItems = new ArrayList<ContactItem>();
            for (UserAccount userAccount : getLoadAccounts()) {
                for (Iterator<ContactItem> it = contactItems.iterator(); it.hasNext(); ) {
                    ContactItem contactItem = it.next();
                    if (isChecked(contactItem)) {
                        for (ContactAccount contactAccount : contactItem.getAccounts()) {
                            MessageStatus curMsgStatus = getCurMsgStatus();
                            curMsgStatus.setUserAccId(userAccount.getId());
                            curMsgStatus.setConAccId(contactAccount.getConAccId());
                            curMsgStatus.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);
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
            ComMessage selective = new ComMessage();
            selective.setSeen(!seen);
            selective.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);
            ChannelProcessor.updateMessageByIds(messageIds, set, selective);
        }
        // Unread sums are recounted from ChannelProcessor, not adjusted locally.
        refreshUnReadSum();
        fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
        // Local copies follow the change only for checked, non-sent messages, the same
        // received-only scope as the update.
        for (ComMessage comMessage : messages) {
            if (!MessageHelper.isSent(comMessage)) {
                if (checkedMessages.contains(comMessage.getMessageId())) {
                    comMessage.setSeen(seen);
                }
            }
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
        if (!searchResult.isEmpty()) {
            for (ComMessage comMessage : searchResult) {
                if (!MessageHelper.isSent(comMessage)) {
                    if (checkedMessages.contains(comMessage.getMessageId())) {
                        comMessage.setSeen(seen);
                    }
                }
            }
            fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
        }
        // Cleared last, because the loops above still read checkedMessages.
        clearChecked();
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.END));
    }

    /**
     * 获取根据账户配置的加载账户
     */
    public List<UserAccount> getLoadAccounts() {
        List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
        // Null or "all" loads every user account; otherwise only the current one. Nearly every
        // query here builds its statuses from this list.
        if (curAccountItem == null || curAccountItem.equals(allAccountItem)) {
            loadUserAccounts.addAll(userAccounts);
        } else {
            loadUserAccounts.add(getCurAccount());
        }
        return loadUserAccounts;
    }

    /**
     * 全部的已读与未读
     */
    public void seenAll(boolean seen) {
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.START));
        List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
        // curAccountItem must be set here; unlike getLoadAccounts, a null selection is not treated
        // as "all".
        if (curAccountItem.equals(allAccountItem)) {
            loadUserAccounts.addAll(userAccounts);
        } else {
            loadUserAccounts.add(getCurAccount());
        }
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (UserAccount userAccount : loadUserAccounts) {
            MessageStatus curMsgStatus = getCurMsgStatus();
            curMsgStatus.setUserAccId(userAccount.getId());
            curMsgStatus.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);
            curMsgStatus.setSeen(!seen);
            msgStatuses.add(curMsgStatus);
        }
        ComMessage set = new ComMessage();
        set.setSeen(seen);
        ChannelProcessor.updateMessageByStatus(msgStatuses, set);
        // Marking everything seen leaves no unread message, so sums are zeroed without a query;
        // marking unread needs a real recount.
        if (seen) {
            for (ContactItem contactItem : contactItems) {
                contactItem.setUnreadSum(0);
            }
        } else {
            refreshUnReadSum();
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.CONTACT_REFRESH, EventStatus.END));
        // Only received messages change, matching the transfer-type filter of the update.
        for (ComMessage comMessage : messages) {
            if (!MessageHelper.isSent(comMessage)) {
                comMessage.setSeen(seen);
            }
        }
        fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
        if (!searchResult.isEmpty()) {
            for (ComMessage comMessage : searchResult) {
                if (!MessageHelper.isSent(comMessage)) {
                    comMessage.setSeen(seen);
                }
            }
            fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
        }
        clearChecked();
        fireModelChanged(new AppModelEvent(AppModelEvent.HANDLE_DATA, AppModelEvent.EventStatus.END));
    }

    /**
     * 获取当前的搜索结果
     */
    public List<ComMessage> getSearchResult() {
        return new ArrayList<ComMessage>(searchResult);
    }

    /**
     * 获取当前的搜索数量
     */
    public int getSearchCount() {
        return searchCount;
    }

    /**
     * 是否还有更多搜索结果
     */
    public boolean hasMoreSearchResult() {
        // True while fewer hits are loaded than searchCount reports.
        return searchCount > searchResult.size();
    }

    public ChannelConstants.SearchType getSearchType() {
        return searchType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(ChannelConstants.SearchType searchType, String key) {
        // Stores the search only; searchMessage runs it.
        this.searchType = searchType;
        searchKey = key;
    }

    /**
     * 搜索
     */
    public void searchMessage() {
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_SEARCH, EventStatus.START));
        searchResult.clear();
        List<UserAccount> loadUserAccounts = new ArrayList<UserAccount>();
        // curAccountItem must be set here; "all" searches every user account.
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
        // The total is counted first, then the first 20 hits are fetched from offset 0 and sorted.
        searchCount = ChannelProcessor.countSearchMessage(msgStatuses, searchType, searchKey);
        searchResult.addAll(ChannelProcessor.searchMessage(msgStatuses, searchType, searchKey, 0, 20));
        MessageSorter.sortByDate(searchResult);
        fireModelChanged(new AppModelEvent(AppModelEvent.LOAD_SEARCH, EventStatus.END));
    }

    /**
     * 搜索更多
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
        // Fetches the next 20 hits from the current result count and re-sorts the whole list.
        searchResult.addAll(ChannelProcessor.searchMessage(msgStatuses, searchType, searchKey, searchResult.size(), 20));
        MessageSorter.sortByDate(searchResult);
    }

    /**
     * 搜索加载更多
     */
    public void doLoadMoreSearchResult() {
        if (searchCount > searchResult.size()) {
            fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_LOADMORE, EventStatus.START));
            loadMoreSearchMessages();
            fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_LOADMORE, EventStatus.END));
        }
    }

    /**
     * 清理搜索结果
     */
    public void clearSearch() {
        // searchType and searchKey are kept; only results and count reset.
        searchResult.clear();
        searchCount = 0;
    }

    /**
     * 移除编辑的邮件
     */
    public void removeEditMessage(ComMessage editMessage) {
        // Fires EIDT_REFRESH even when the message was not being edited.
        editMessages.remove(editMessage);
        fireModelChanged(new AppModelEvent(AppModelEvent.EIDT_REFRESH, EventStatus.END));
    }

    /**
     * 获取编辑的邮件，没编辑完成时一直保留
     */
    public Map<ComMessage, ChannelAppConstant.MsgEditType> getEditMessages() {
        return editMessages;
    }

    /**
     * 编辑邮件
     */
    public void editMessage(ComMessage srcMessage, ChannelAppConstant.MsgEditType editType) {
        // Editing the same message again replaces its stored edit type.
        editMessages.put(srcMessage, editType);
        fireModelChanged(new AppModelEvent(AppModelEvent.EIDT_REFRESH, EventStatus.END));
    }

    /**
     * 保存附件信息<br/>
     * 更新消息展示的附件
     */
    public void updateAttachmentInfoIds(MessageAttachment attachment) {
        // Persists first, then patches matching attachment copies in the message list and the
        // search results.
        ChannelProcessor.updateAttachmentInfoIds(attachment);
        boolean needRefresh = false;
        for (ComMessage comMessage : messages) {
            if (comMessage.getAttachments() == null || comMessage.getAttachments().isEmpty()) {
                continue;
            }
            for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
                if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
                    messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
                    // The refresh flag follows the last matching attachment and is true only when
                    // it now has exactly one saved id. For example, saving a second copy makes the
                    // size 2 and fires no list refresh.
                    needRefresh = messageAttachment.getSavedInfoIds().size() == 1;
                }
            }
        }
        if (needRefresh) {
            fireModelChanged(new AppModelEvent(AppModelEvent.MSGLIST_REFRESH, EventStatus.END));
        }
        if (!searchResult.isEmpty()) {
            needRefresh = false;
            for (ComMessage comMessage : searchResult) {
                if (comMessage.getAttachments() == null || comMessage.getAttachments().isEmpty()) {
                    continue;
                }
                for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
                    if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
                        messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
                        needRefresh = messageAttachment.getSavedInfoIds().size() == 1;
                    }
                }
            }
            if (needRefresh) {
                fireModelChanged(new AppModelEvent(AppModelEvent.SEARCH_REFRESH, EventStatus.END));
            }
        }
    }

    /**
     * 保存内容信息<br/>
     * 更新消息内容
     */
    public void updateContentInfoIds(MessageContent content) {
        // Persists, then updates the matching content copies in memory. No event is fired, so
        // views see the change on their next read.
        ChannelProcessor.updateContentInfoIds(content);
        for (ComMessage comMessage : messages) {
            if (comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
                comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
            }
        }
        if (!searchResult.isEmpty()) {
            for (ComMessage comMessage : searchResult) {
                if (comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
                    comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
                }
            }
        }
    }
}
