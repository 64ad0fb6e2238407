/*
 * Plain bean linking a contact id to one account on a channel: account id, account string, display
 * name and ChannelType. Every field starts null, and setters store values without checks.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.sysplat.common.data.ChannelType;

public class ContactAccount {

    private String contactId;
    private String conAccId;
    private String conAccount;
    private String conAccName;
    /**
     * channelType is null until set, and nothing here checks that it matches the account values.
     */
    private ChannelType channelType;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getConAccId() {
        return conAccId;
    }

    public void setConAccId(String conAccId) {
        this.conAccId = conAccId;
    }

    public String getConAccName() {
        return conAccName;
    }

    public void setConAccName(String conAccName) {
        this.conAccName = conAccName;
    }

    public String getConAccount() {
        return conAccount;
    }

    public void setConAccount(String conAccount) {
        this.conAccount = conAccount;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
