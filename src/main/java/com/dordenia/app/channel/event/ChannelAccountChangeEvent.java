/*
 * Carries one ChannelAccount to ChannelAccountChangeListener implementations; only the constructor
 * assigns it, and afterwards it is only read.
 */
package com.dordenia.app.channel.event;

import com.dordenia.app.channel.data.entity.ChannelAccount;

public class ChannelAccountChangeEvent {

    private ChannelAccount changedAccount;
    
    public ChannelAccountChangeEvent(ChannelAccount newAccount){
        
        changedAccount = newAccount;
    }

    public ChannelAccount getChangedAccount() {
        
        return changedAccount;
    }
}
