package com.dordenia.sysplat.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系方式: a channel (mail, sns, im, cloud) and the person's accounts on it; channelAccount is the account of ours
 * the way was found through.
 */
public class ContactWay {
    private ChannelType channelType;
    private List<String> accounts;
    private String channelAccount;

    public ContactWay() {
    }

    /** A way on the channel with the one account. */
    public ContactWay(ChannelType channelType, String account) {
        this.channelType = channelType;
        this.accounts = new ArrayList<String>();
        if (account != null) {
            this.accounts.add(account);
        }
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }

    public String getChannelAccount() {
        return channelAccount;
    }

    public void setChannelAccount(String channelAccount) {
        this.channelAccount = channelAccount;
    }
}
