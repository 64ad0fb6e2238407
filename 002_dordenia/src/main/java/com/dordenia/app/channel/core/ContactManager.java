/*
 * Keeps an in-memory cache of contacts and their channel accounts, filled from DataAccess on the
 * first lookup, and answers account and contact lookups from that cache. When no account matches a
 * mail address, or no empty account exists, it creates a contact and a linked email account, saves
 * both and appends them to the cache so later lookups find them. The load runs under the instance
 * lock and is gated by the needLoad flag. Both lists are synchronized wrappers, so single add
 * calls are thread-safe.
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
    /**
     * Every cached contact, in load order followed by contacts created here; getNameByAccount and
     * getContactByAccs scan it linearly.
     */
    private List<Contact> contacts = Collections.synchronizedList(new ArrayList<Contact>());
    private List<ContactAccount> contactAccounts = Collections.synchronizedList(new ArrayList<ContactAccount>());
    /**
     * Stays true until initLoad finishes; each lookup method checks it under the instance lock
     * before reading the cache.
     */
    private boolean needLoad = true;

    /**
     * Lazy singleton; the static lock ensures two first callers receive the same instance.
     */
    public static synchronized ContactManager getInstance(){
        if(inst == null){
            inst = new ContactManager();
        }
        return inst;
    }

    private ContactManager(){
    }

    /**
     * Reads every Contact and every ContactAccount row (no filter, no order) and appends them to
     * the cache, then clears needLoad so the lookups below skip reloading.
     */
    public void initLoad() {
        synchronized (this){
            contacts.addAll(DataAccess.getInstance().get(Contact.class, null, null));
            contactAccounts.addAll(DataAccess.getInstance().get(ContactAccount.class, null, null));
            needLoad = false;
        }
    }

    /**
     * Goes to DataAccess directly and does not use the cache.
     */
    public List<ContactAccount> getContactAccountsByStatus(List<MessageStatus> msgStatuses){
        return DataAccess.getInstance().getContactAccounts(msgStatuses);
    }

    public List<ContactAccount> searchContactAccount(String key, ChannelType channelType) {
        synchronized (this){
            if(needLoad){
                initLoad();
            }
        }
        List<ContactAccount> ret = new ArrayList<>();
        // Iterating a synchronized list needs the list's own lock for the whole loop; the wrapper
        // only guards single calls.
        synchronized (contactAccounts){
        for (ContactAccount contactAccount: contactAccounts){
            // The channel must match exactly, but the key only has to occur somewhere in the
            // account text: key "abc" matches "xabcy".
            if(contactAccount.getChannelType().equals(channelType) && contactAccount.getConAccount().contains(key)){
                ret.add(contactAccount);
            }
        }
        }
        return ret;
    }

    /**
     * Needs an exact match on channel and account text, then returns the name of the cached
     * contact with that account's contact id. If a matching account has no cached contact, the
     * scan moves on to later accounts.
     */
    public String getNameByAccount(String account, ChannelType channelType) {
        synchronized (this){
            if(needLoad){
                initLoad();
            }
        }
        for (ContactAccount contactAccount: contactAccounts){
            if(contactAccount.getChannelType().equals(channelType) && contactAccount.getConAccount().equals(account)){
                for (Contact contact: contacts){
                    if(contact.getContactId().equals(contactAccount.getContactId())){
                        return contact.getContactName();
                    }
                }
            }
        }
        // Returns an empty string, not null, when nothing matches.
        return "";
    }

    public List<Contact> getContactByAccs(List<ContactAccount> conAccounts) {
        synchronized (this){
            if(needLoad){
                initLoad();
            }
        }
        // Several accounts can share one contact id, so this list may hold the same id more than
        // once.
        List<String> contactids = new ArrayList<>();
        for (ContactAccount contactAccount: conAccounts){
            contactids.add(contactAccount.getContactId());
        }
        // Walks the cache, not the id list, so each contact appears at most once and in cache
        // order; an empty input list gives an empty result.
        List<Contact> ret = new ArrayList<>();
        for (Contact contact: contacts){
            if(contactids.contains(contact.getContactId())){
                ret.add(contact);
            }
        }
        return ret;
    }

    public ContactAccount getContactAccByMailAddr(String addr) {
        // Unlike the other lookups, the search and the create both run under the instance lock, so
        // two concurrent calls for the same new address cannot both create it.
        synchronized (this){
            if(needLoad){
                initLoad();
            }
        // Compares the extracted address with the account text of every channel type, not only
        // email.
        for (ContactAccount contactAccount: contactAccounts){
            if(contactAccount.getConAccount().equals(ChannelMailUtil.extractAddress(addr))){
                return contactAccount;
            }
        }
        // 无此account，需新建
        // 新建contact
        Contact contact = new Contact();
        // The contact is created and saved first because the new account needs its id.
        contact.setContactId(DataStoreUtil.createGlobalID());
        contact.setContactName(ChannelMailUtil.extractName(addr));
        DataAccess.getInstance().saveEntity(contact);
        // Appending to the cache makes the next call with the same address take the lookup branch
        // above.
        contacts.add(contact);
        // 新建contactAccount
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
    }

    public ContactAccount getEmptyContactAcc() {
        synchronized (this){
            if(needLoad){
                initLoad();
            }
        }
        // Returns the first cached account whose text is empty, whatever its channel type.
        for (ContactAccount contactAccount: contactAccounts){
            if(contactAccount.getConAccount().isEmpty()){
                return contactAccount;
            }
        }
        // 无此account，需新建
        // 新建contact
        Contact contact = new Contact();
        // Builds a nameless contact and an email account with empty text, which the loop above
        // then finds on later calls.
        contact.setContactId(DataStoreUtil.createGlobalID());
        contact.setContactName("");
        DataAccess.getInstance().saveEntity(contact);
        contacts.add(contact);
        // 新建contactAccount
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
