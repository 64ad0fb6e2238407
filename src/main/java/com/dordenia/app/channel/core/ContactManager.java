/*
 * Keeps in-memory copies of every contact and contact account, loaded once when the singleton is
 * created, and answers lookups by scanning them. A contact account points to its contact through
 * contactId, which getNameByAccount follows to resolve a display name. getContactAccByMailAddr and
 * getEmptyContactAcc create a contact plus an email contact account when nothing matches. They
 * save each one through DataAccess before adding it to the cache, so both lists stay in step with
 * storage. getContactAccountsByStatus asks the data layer for account ids and then filters the
 * cache by them.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactManager {

    private Logger logger = OriLog.getLogger(ContactManager.class);

    private static ContactManager inst;

    private List<Contact> contacts = Collections
            .synchronizedList(new ArrayList<Contact>());
    /**
     * Each entry refers to a contact in the list above by contactId; the create methods add the
     * contact first and the account second.
     */
    private List<ContactAccount> contactAccounts = Collections
            .synchronizedList(new ArrayList<ContactAccount>());

    public static synchronized ContactManager getInstance() {
        if (inst == null)
            inst = new ContactManager();
        return inst;
    }

    private ContactManager() {
        // init contacts
        contacts.addAll(DataAccess.getInstance().get(Contact.class, null,
                null));
        contactAccounts.addAll(DataAccess.getInstance().get(
                ContactAccount.class, null, null));
    }

    /**
     * Finding ids for the given statuses is left to DataAccess; only accounts already cached are
     * returned, and an empty id list yields an empty result.
     */
    public List<ContactAccount> getContactAccountsByStatus(
            List<MessageStatus> msgStatuses) {
        // first get conAccIds that have messages in the given statuses.
        List<String> conAccIds = DataAccess.getInstance().getConAccIds(
                msgStatuses);
        return this.getConAccsByIds(conAccIds);
    }

    /**
     * Case-insensitive substring match limited to one channel type: key "ANN" matches an account
     * "Joanna". The list's lock is held while iterating.
     */
    public List<ContactAccount> searchContactAccount(String key,
            ChannelType channelType) {
        List<ContactAccount> ret = new ArrayList<ContactAccount>();
        synchronized (contactAccounts) {
        for (ContactAccount contactAccount : contactAccounts) {
            if (contactAccount.getChannelType().equals(channelType)
                    && contactAccount.getConAccount().toLowerCase()
                    .contains(key.toLowerCase()))
                ret.add(contactAccount);
        }
        }

        return ret;
    }

    /**
     * Exact, case-sensitive account match, then the first contact with that account's contactId
     * supplies the name. An empty string, not null, comes back when no account or contact matches.
     */
    public String getNameByAccount(String account, ChannelType channelType) {

        for (ContactAccount contactAccount : contactAccounts) {
            if (contactAccount.getChannelType().equals(channelType)
                    && contactAccount.getConAccount().equals(account)) {
                for (Contact contact : contacts) {
                    if (contact.getContactId().equals(
                            contactAccount.getContactId()))
                        return contact.getContactName();
                }
            }
        }

        return "";
    }

    /**
     * Returns the contacts whose contactId appears in conIds, keeping cache order; each check is a
     * List.contains scan.
     */
    public List<Contact> getContactByAccs(List<String> conIds) {

        List<Contact> ret = new ArrayList<Contact>();

        for (Contact contact : contacts) {
            if (conIds.contains(contact.getContactId()))
                ret.add(contact);
        }

        return ret;
    }

    /**
     * Filters cached accounts by their own conAccId, keeping cache order.
     */
    public List<ContactAccount> getConAccsByIds(List<String> conAccIds) {

        List<ContactAccount> ret = new ArrayList<ContactAccount>();

        for (ContactAccount contactAccount : contactAccounts) {
            if (conAccIds.contains(contactAccount.getConAccId()))
                ret.add(contactAccount);
        }

        return ret;
    }

    /**
     * Filters cached accounts by the contact they belong to, so one contact id can yield several
     * accounts.
     */
    public List<ContactAccount> getConAccsByConIds(List<String> conIds) {

        List<ContactAccount> ret = new ArrayList<ContactAccount>();

        for (ContactAccount contactAccount : contactAccounts) {
            if (conIds.contains(contactAccount.getContactId()))
                ret.add(contactAccount);
        }

        return ret;
    }

    /**
     * Looks for an account whose conAccount exactly equals the address extracted from addr,
     * without checking channel type. When none matches, it creates and stores a new contact and an
     * email account, both named from the name part of addr.
     */
    public synchronized ContactAccount getContactAccByMailAddr(String addr) {

        for (ContactAccount contactAccount : contactAccounts) {
            if (contactAccount.getConAccount().equals(
                    ChannelMailUtil.extractAddress(addr))) {
                return contactAccount;
            }
        }

        // The contact is saved and cached before the account so the account's contactId refers to
        // a stored contact.
        Contact contact = new Contact();
        contact.setContactId(DataStoreUtil.createGlobalID());
        contact.setContactName(ChannelMailUtil.extractName(addr));
        DataAccess.getInstance().saveEntity(contact);
        contacts.add(contact);

        ContactAccount contactAccount = new ContactAccount();
        contactAccount.setConAccId(DataStoreUtil.createGlobalID());
        contactAccount.setContactId(contact.getContactId());
        contactAccount.setChannelType(ChannelType.EMAIL);
        contactAccount.setConAccount(ChannelMailUtil.extractAddress(addr));
        contactAccount.setConAccName(ChannelMailUtil.extractName(addr));
        DataAccess.getInstance().saveEntity(contactAccount);
        contactAccounts.add(contactAccount);

        return contactAccount;
    }

    /**
     * Reuses the first account with an empty conAccount, whatever its channel type; only when none
     * exists is a blank contact with a blank email account created. Later calls then return that
     * account.
     */
    public ContactAccount getEmptyContactAcc() {

        for (ContactAccount contactAccount : contactAccounts) {
            if (contactAccount.getConAccount().isEmpty()) {
                return contactAccount;
            }
        }

        Contact contact = new Contact();
        contact.setContactId(DataStoreUtil.createGlobalID());
        contact.setContactName("");
        DataAccess.getInstance().saveEntity(contact);
        contacts.add(contact);

        ContactAccount contactAccount = new ContactAccount();
        contactAccount.setConAccId(DataStoreUtil.createGlobalID());
        contactAccount.setContactId(contact.getContactId());
        contactAccount.setChannelType(ChannelType.EMAIL);
        contactAccount.setConAccount("");
        contactAccount.setConAccName("");
        DataAccess.getInstance().saveEntity(contactAccount);
        contactAccounts.add(contactAccount);

        return contactAccount;
    }

}
