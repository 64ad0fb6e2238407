/*
 * Holds the message list shown for one contact and keeps it in step with the shared
 * ChannelAppModel. load clears state, copies the current contact item and its accounts, recounts
 * messages per account, then fetches a first page of 20 messages. loadMoreMessages fetches the
 * next 20 from an offset equal to the list size. The add, update, remove and seen methods patch
 * the list in place as single messages change, topping it up to a page when it falls short.
 * updateContact and locateMessage decide, from account changes or a target message id, whether to
 * recount only or reload fully.
 */
package com.dordenia.app.channel.main.message.contactmsgs;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.model.MessageSorter;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Model of one contact's message list(a folder of a contact).
 */
public class ContactMsgsModel {

    /**
     * Shared app model looked up from ChannelCache; source of the current contact item, message
     * type, load statuses and locate target.
     */
    private ChannelAppModel appModel;

    /**
     * Loaded pages of messages, kept sorted by date. As a CopyOnWriteArrayList its iterators work
     * on a snapshot, so the loops below call remove on the list itself while iterating without a
     * ConcurrentModificationException; Iterator.remove is not supported on it.
     */
    private CopyOnWriteArrayList<ComMessage> messages = new CopyOnWriteArrayList<>();

    /**
     * Contact item captured by load or updateContact; null after clear or when the app model has
     * none, which load, needShowInCurList and locateMessage check for.
     */
    private ContactItem curContactItem;

    /**
     * Currently contact accounts shown in menu and header and so on.
     */
    private List<ContactAccount> accounts;

    /**
     * Currently contact account which is
     * filtered out because contact account list may be updated after
     * load, we need it to make compare with new account list.
     */
    private ContactAccount curAccount;

    /**
     * Looks up the shared ChannelAppModel once; the model stays empty until load is called.
     */
    public ContactMsgsModel() {
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        accounts = new ArrayList<ContactAccount>();
    }

    public ContactItem getCurContactItem() {
        return curContactItem;
    }

    /**
     * Picks the localized all-messages menu label for the current mail type (default, draft or
     * trashed); any other type yields an empty string.
     */
    public String getAllMenuString() {
        String allMsgsMenu = "";
        if (appModel.getMsgType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)) {
            allMsgsMenu = UIAdapterUtil.getInstance().getLocalString("Channel_Addr_Default_All");
        }
        if (appModel.getMsgType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT)) {
            allMsgsMenu = UIAdapterUtil.getInstance().getLocalString("Channel_Addr_Draft_All");
        }
        if (appModel.getMsgType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
            allMsgsMenu = UIAdapterUtil.getInstance().getLocalString("Channel_Addr_Trashed_All");
        }
        return allMsgsMenu;
    }

    /**
     * load contact, accounts, contact account messages
     */
    public synchronized void load() {
        // clear
        clear();

        // load contact
        curContactItem = appModel.getCurContactItem();

        // With no current contact the model stays cleared, so the message list is empty.
        if (curContactItem == null) {
            return;
        }

        // load contact accounts and default set cur account
        accounts.addAll(curContactItem.getAccounts());
        // accounts is copied before reloadMsgCount prunes the item's own list, so it can still
        // hold accounts with no messages; a null curAccount means all accounts are shown.
        curAccount = curContactItem.getCurAccount();

        // load contact messages
        reloadMsgCount();
        // Counting first sets the item's message sum and drops empty accounts, so the statuses
        // built next only cover accounts that still have messages.
        List<MessageStatus> msgStatuses = getLoadStatues();

        // Offset is messages.size(), which is 0 right after clear, with a page size of 20; the
        // page is appended and the whole list re-sorted by date.
        List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20, true);
        messages.addAll(getMessages);
        MessageSorter.sortByDate(messages);
    }

    /**
     * Builds the status filters for a fetch: with no selected account the list gets one entry per
     * account for each status from the app model, tagged with that account's id; otherwise each
     * status is tagged with the selected account's id.
     */
    private List<MessageStatus> getLoadStatues() {
        // load contact all accounts messages
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        if (curContactItem.getCurAccount() == null) {
            // get statuses for all accounts
            for (ContactAccount contactAccount : curContactItem.getAccounts()) {
                for (MessageStatus messageStatus : appModel.getStatusesForAccounts()) {
                    messageStatus.setConAccId(contactAccount.getConAccId());
                    msgStatuses.add(messageStatus);
                }
            }
        } else {
            // get messages for specified account
            for (MessageStatus messageStatus : appModel.getStatusesForAccounts()) {
                messageStatus.setConAccId(curContactItem.getCurAccount().getConAccId());
                msgStatuses.add(messageStatus);
            }
        }
        return msgStatuses;
    }

    /**
     * Accounts with no counted messages are removed from the contact item, together with the
     * Contact entries left without accounts. After this call, the item's account and contact lists
     * can be shorter.
     */
    public void reloadMsgCount() {
        // Counts are rebuilt from scratch so entries for accounts pruned below do not linger.
        curContactItem.getAccountMsgCounts().clear();
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        for (ContactAccount contactAccount : curContactItem.getAccounts()) {
            for (MessageStatus messageStatus : appModel.getStatusesForAccounts()) {
                messageStatus.setConAccId(contactAccount.getConAccId());
                msgStatuses.add(messageStatus);
            }
        }
        // count
        Map<String, Integer> countMsgForConAcc = ChannelProcessor.countMsgForConAcc(msgStatuses);
        // Walks the item's accounts with their own iterator so accounts absent from the count map
        // can be removed in place. Example: accounts a1 and a2 of contact c1 and a3 of c2 with
        // counts {a1=5} keep a1, drop a2 while c1 stays because a1 remains, then drop a3 together
        // with c2.
        Iterator<ContactAccount> it = curContactItem.getAccounts().iterator();
        while (it.hasNext()) {
            ContactAccount contactAccount = it.next();
            if (countMsgForConAcc.get(contactAccount.getConAccId()) != null) {
                curContactItem.getAccountMsgCounts().put(contactAccount.getConAccId(), countMsgForConAcc.get(contactAccount.getConAccId()));
            } else {
                // remove no message account
                it.remove();

                // remove unused contact infos
                Iterator<Contact> contacts = curContactItem.getContacts().iterator();
                while (contacts.hasNext()) {
                    Contact contact = contacts.next();
                    // A contact is removed only when the dropped account belonged to it and
                    // hasAccountOfContact finds no remaining account of that contact.
                    if (contact.getContactId().equals(contactAccount.getContactId())
                            && !hasAccountOfContact(contact.getContactId())) {
                        contacts.remove();
                    }
                }
            }
        }
        // The total is stored apart from the per-account map and is what hasMoreMessages compares
        // against.
        curContactItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses));
    }

    /**
     * Linear scan of the item's remaining accounts by contact id; runs after an account was
     * removed, so it reflects the pruned list.
     */
    private boolean hasAccountOfContact(String contactId) {
        for (ContactAccount account : curContactItem.getAccounts()) {
            if (contactId.equals(account.getContactId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * load messages, add new message to list in right order and sort.
     */
    public synchronized void loadMoreMessages() {
        // get right statuses
        List<MessageStatus> msgStatuses = getLoadStatues();

        // Next page from offset equal to the list size: with 45 matching messages successive calls
        // fetch 0-19, 20-39, then 40-44.
        List<ComMessage> getMessages = ChannelProcessor.getMessagesByStatus(msgStatuses, messages.size(), 20, true);
        messages.addAll(getMessages);
        MessageSorter.sortByDate(messages);
    }

    public boolean hasMoreMessages() {
        // More remain while the item's current sum exceeds what is loaded; 45 against 40 loaded
        // gives true, 45 against 45 gives false.
        return curContactItem.getCurMsgSum() > messages.size();
    }

    public List<ComMessage> getMessages() {
        // Returns a shallow copy, so callers cannot change the list itself but share the message
        // objects.
        return new ArrayList(messages);
    }

    /**
     * Clears the selection first, so a string matching no account's conAccount leaves the item on
     * all accounts; the first match wins. It changes the app model's item, which load reads next.
     */
    public void setCuContactAccount(String acc) {
        appModel.getCurContactItem().setCurAccount(null);
        for (ContactAccount contactAccount : appModel.getCurContactItem().getAccounts()) {
            if (contactAccount.getConAccount().equals(acc)) {
                appModel.getCurContactItem().setCurAccount(contactAccount);
                break;
            }
        }
    }

    /**
     * Remove messages locally and load more if less than one load.
     */
    public void removeMessages(List<String> msgIds) {
        if (!messages.isEmpty()) {
            Iterator<ComMessage> it = messages.iterator();
            while (it.hasNext()) {
                ComMessage comMessage = it.next();
                // Matching is by message id; ids not in the list are ignored.
                if (msgIds.contains(comMessage.getMessageId())) {
                    // find and remove
                    messages.remove(comMessage);
                }
            }
        }

        // load more
        if (messages.size() < 20 && hasMoreMessages()) {
            // Tops the list back up toward a page of 20 when removals left it short and the stored
            // sum says more exist.
            loadMoreMessages();
        }
    }

    public void addMessage(ComMessage message) {
        // find out if need to add in messages
        if (!needShowInCurList(message)) {
            // Messages outside the current folder, contact or selected account are ignored.
            return;
        }

        // add new message
        // check existence first
        for (ComMessage comMessage : messages) {
            // A message whose id is already listed is not added twice.
            if (comMessage.getMessageId().equals(message.getMessageId())) {
                return;
            }
        }

        messages.add(message);
        // Appending puts the message at the end, so the list is re-sorted to restore date order.
        MessageSorter.sortByDate(messages);
    }

    public void updateMessage(ComMessage message) {
        // remove if existed
        Iterator<ComMessage> it = messages.iterator();
        while (it.hasNext()) {
            ComMessage comMessage = it.next();
            if (message.getMessageId().equals(comMessage.getMessageId())) {
                // Every entry with the same id is removed; the message is re-added below only if
                // it still belongs to this list.
                messages.remove(comMessage);
            }
        }

        // add new
        if (needShowInCurList(message)) {
            messages.add(message);
            MessageSorter.sortByDate(messages);
        }

        if (messages.isEmpty()) {
            // An empty list returns before recounting or loading more.
            return;
        }

        // Recounting refreshes the sum that hasMoreMessages compares against before topping up.
        reloadMsgCount();

        // load more
        if (hasMoreMessages() && messages.size() < 20) {
            loadMoreMessages();
        }
    }

    /**
     * Judge if need to add or update message in list.
     */
    private boolean needShowInCurList(ComMessage message) {
        // The folder check from the app model comes first, then the contact and account checks.
        if (!appModel.belongCur(message)) {
            return false;
        }

        if (curContactItem == null) {
            return false;
        }

        // With no selected account a message shows if any of its channel properties lists any of
        // the contact's account ids; otherwise it must list the selected account's id.
        if (curContactItem.getCurAccount() == null) {
            for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
                for (ContactAccount account : curContactItem.getAccounts()) {
                    if (msgChnlProperty.getConAccIds().contains(account.getConAccId())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
                if (msgChnlProperty.getConAccIds().contains(curContactItem.getCurAccount().getConAccId())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only listed messages change; the objects are modified in place, so lists returned by
     * getMessages see the new flag too.
     */
    public void seenMessages(List<String> msgIds, boolean seen) {
        if (!messages.isEmpty()) {
            for (ComMessage comMessage : messages) {
                if (msgIds.contains(comMessage.getMessageId())) {
                    comMessage.setSeen(seen);
                }
            }
        }
    }

    public void seenAll(boolean seen) {
        if (!messages.isEmpty()) {
            for (ComMessage comMessage : messages) {
                // Sent messages keep their seen flag.
                if (!MessageHelper.isSent(comMessage)) {
                    comMessage.setSeen(seen);
                }
            }
        }
    }

    /**
     * Resets all state; load calls it first so nothing from a previous contact remains.
     */
    public void clear() {
        curContactItem = null;
        accounts.clear();
        curAccount = null;
        messages.clear();
    }

    public void updateContact() {
        // 1. update value and note if need to load
        boolean change = false;
        ContactItem old = curContactItem;
        curContactItem = appModel.getCurContactItem();
        // Accounts count as changed when sizes differ or the new list holds an account not in the
        // snapshot by equals; [A,B] to [A,C] is a change, [A,B] to [B,A] is not.
        if (accounts.size() == curContactItem.getAccounts().size()) {
            for (ContactAccount contactAccount : curContactItem.getAccounts()) {
                if (!accounts.contains(contactAccount)) {
                    change = true;
                    break;
                }
            }
        } else {
            change = true;
        }

        // If the selected account is the same before and after, only counts are redone; otherwise
        // load clears and refetches the whole list.
        if (change) {
            // current be selected
            if (curAccount != null && curContactItem.getCurAccount() != null &&
                    curAccount.equals(curContactItem.getCurAccount())) {
                // only reload count
                reloadMsgCount();
            } else {
                // reload contact
                load();
            }
        } else {
            // change nothing
            curContactItem.setMsgSum(old.getMsgSum());
            // Accounts unchanged: the sum and per-account counts of the previous item are copied
            // onto the freshly fetched one instead of recounting.
            curContactItem.getAccountMsgCounts().clear();
            curContactItem.getAccountMsgCounts().putAll(old.getAccountMsgCounts());
        }
    }

    /**
     * Sets saved info ids on every message whose content id matches, since the loop does not stop
     * at the first; messages without content are skipped. Returns whether any matched.
     */
    public boolean updateContentInfoIds(MessageContent content) {
        // find out if exist
        boolean hasMatch = false;
        for (ComMessage comMessage : messages) {
            if (comMessage.getContent() != null) {
                if (comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
                    comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
                    hasMatch = true;
                }
            }
        }
        return hasMatch;
    }

    /**
     * Same as for contents, matched by attachment id across all messages and their attachments.
     */
    public boolean updateAttachmentInfoIds(MessageAttachment attachment) {
        // find out if exist
        boolean hasMatch = false;
        for (ComMessage comMessage : messages) {
            if (comMessage.getAttachments() != null && !comMessage.getAttachments().isEmpty()) {
                for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
                    if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
                        messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
                        hasMatch = true;
                    }
                }
            }
        }
        return hasMatch;
    }

    /**
     * Result codes: 0 not located here, 1 found in the first page, 2 found after loading more
     * pages, 3 the list was first reloaded for all accounts, whether or not the message was then
     * found.
     */
    public int locateMessage() {
        String locateMsgID = appModel.getLocateMsgID();
        boolean reload = false;
        if (locateMsgID != null && curContactItem != null) {
            // check the located contact is in this contact item
            boolean inCurContact = false;
            for (Contact contact : curContactItem.getContacts()) {
                if (contact.getContactId().equals(appModel.getLocateContactId())) {
                    inCurContact = true;
                    break;
                }
            }

            // The target contact is not part of this item, so nothing is loaded.
            if (!inCurContact) {
                return 0;
            }

            // different account
            if (curAccount != null && !curAccount.getContactId().equals(appModel.getLocateContactId())) {
                // The selected account belongs to a contact other than the target, so the
                // selection is cleared and the list reloaded across all accounts.
                reload = true;
                // load all
                setCuContactAccount("all");
                load();
            }

            // find out if locate msg is in current msgs
            for (ComMessage comMessage : messages) {
                if (comMessage.getMessageId().equals(locateMsgID)) {
                    // first page
                    return reload ? 3 : 1;
                }
            }

            // find out if locate msg is in load more msgs
            while (hasMoreMessages()) {
                // Pages are fetched one at a time and the whole list rescanned after each, until
                // the target appears or the sum is reached.
                loadMoreMessages();
                for (ComMessage comMessage : messages) {
                    if (comMessage.getMessageId().equals(locateMsgID)) {
                        // more pages
                        return reload ? 3 : 2;
                    }
                }
            }

            // has no message
            return reload ? 3 : 0;
        }

        // reload is still false here, so with no locate id or no contact this returns 0.
        return reload ? 3 : 0;
    }
}
