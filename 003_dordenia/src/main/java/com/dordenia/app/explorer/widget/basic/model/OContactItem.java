/*
 * Holds one contact entry: an id, a type that falls back to SINGLE when none is given, a name, a
 * chosen channel and account, and a map from each channel to its accounts. Accounts enter the map
 * through addContactAccount, which drops any value that OContactEditorUtil.retrieveData rejects,
 * or through setAccounts, which ignores null or empty maps. getDefaultContactAccount then reads
 * the first account stored for a channel. Linked ContactsContact and ContactsGroup objects and a
 * formatCheck flag are carried alongside.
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
    private String blockId;
    private String contactId;
    private OContactType contactType;
    private String name;
    private OContactChannelType contactChannelType;
    private String contactAccount;
    /**
     * Created on first use by getAccounts or addContactAccount. Each list keeps the order accounts
     * were added, and the same account can be stored twice.
     */
    private Map<OContactChannelType, List<String>> accounts; // 联系渠道 和 联系渠道下帐号

    private ContactsContact contact;
    private ContactsGroup contactGroup;

    /**
     * Starts as true and is only stored and returned by this class.
     */
    private boolean formatCheck = true;

    public OContactItem() {
        this.contactType = OContactType.SINGLE;
    }

    public OContactItem(String contactId, String name, String contactAccount) {
        // Uses the SINGLE type with no channel set.
        this(contactId, OContactType.SINGLE, name, null, contactAccount);
    }

    public OContactItem(String contactId, OContactType contactType, String name, OContactChannelType contactChannelType, String contactAccount) {
        this.contactId = contactId;
        this.contactType = contactType;
        this.name = name;
        this.contactChannelType = contactChannelType;
        this.contactAccount = contactAccount;
        // A null type becomes SINGLE, so an item built here always starts with a type;
        // setContactType can still set null later.
        if (this.contactType == null) {
            this.contactType = OContactType.SINGLE;
        }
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
     * Returns "" rather than null when the channel is null, when no accounts exist or when the
     * channel's list is missing or empty. Otherwise it returns the first account added, e.g. {X:
     * ["a", "b"]} gives "a". Calling getAccounts here creates an empty map if none existed.
     */
    public String getDefaultContactAccount(OContactChannelType channelType) {
        if (channelType == null) {
            return "";
        }
        if (getAccounts() != null && getAccounts().isEmpty() == false) {
            List<String> get = getAccounts().get(channelType);
            if (get != null && get.isEmpty() == false) {
                return get.get(0);
            }
            return "";
        }
        return "";
    }

    public Map<OContactChannelType, List<String>> getAccounts() {
        if (accounts == null) {
            accounts = new HashMap<>();
        }
        return accounts;
    }

    /**
     * A null or empty argument leaves the current map in place, so this cannot clear it. A
     * non-empty map is kept by reference, so later changes the caller makes to it show up here.
     */
    public void setAccounts(Map<OContactChannelType, List<String>> accounts) {
        if (accounts != null && accounts.isEmpty() == false) {
            this.accounts = accounts;
        }
    }


    /**
     * Skips a null channel or account, and silently drops the account when retrieveData returns
     * false. The channel's list is created on its first accepted account, and new accounts are
     * appended without checking for duplicates.
     */
    public void addContactAccount(OContactChannelType contactChannelType, String account) {
        if (contactChannelType == null || account == null) {
            return;
        }
        boolean retrieveData = OContactEditorUtil.retrieveData(account, contactChannelType);
        if (retrieveData == false) {
            return;
        }
        if (accounts == null) {
            accounts = new HashMap<>();
        }
        List<String> listAccount = accounts.get(contactChannelType);
        if (listAccount == null) {
            listAccount = new ArrayList<String>();
            accounts.put(contactChannelType, listAccount);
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
