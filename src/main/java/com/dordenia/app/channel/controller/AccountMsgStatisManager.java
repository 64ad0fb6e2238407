/*
 * Broadcasts changes in an account's message count from one shared instance.
 * notifyAccountMsgStatis wraps the added count and the account id in an event, and fireEvent
 * passes it to each registered listener synchronously, in registration order. Only getInstance is
 * synchronized; the listener list is a plain ArrayList.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.event.AccountMsgStatisEvent;
import com.dordenia.app.channel.event.AccountMsgStatisListener;

import java.util.ArrayList;
import java.util.List;

public class AccountMsgStatisManager {
	
	private static AccountMsgStatisManager inst = null;
	private List<AccountMsgStatisListener> listeners = new ArrayList<AccountMsgStatisListener>();
	
	public static synchronized AccountMsgStatisManager getInstance() {
		if (inst == null) {
			inst = new AccountMsgStatisManager();
		}
		return inst;
	}
	
	private AccountMsgStatisManager() {
		
	}
	
	public void notifyAccountMsgStatis(Integer msgAddNum, String accountID) {
		AccountMsgStatisEvent evt = new AccountMsgStatisEvent(msgAddNum, accountID);
		if (evt != null) {
			fireEvent(evt);
		}
	}
	
	private void fireEvent(AccountMsgStatisEvent e) {
		for (AccountMsgStatisListener listener : listeners) {
			listener.accountMsgStatis(e);
		}
	}
	
	public void addAccountMsgStatisListener(AccountMsgStatisListener listener) {
        listeners.add(listener);
    }

    public void removeAccountMsgStatisListener(AccountMsgStatisListener listener) {
    	listeners.remove(listener);
    }
    
    /**
     * Drops every registered listener, which ends all later notifications until listeners register
     * again.
     */
    public void clearListeners() {
    	if (listeners != null && !listeners.isEmpty()) {
    		listeners.clear();
    	}
    }		
}
