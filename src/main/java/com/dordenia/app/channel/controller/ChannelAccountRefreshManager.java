/*
 * Broadcasts a payload-free account refresh signal from one shared instance.
 * ChannelAppController.doneChannelInit calls notifyChnlAccountRefresh, which passes a new event to
 * each registered listener synchronously, in registration order. Only getInstance is synchronized;
 * adding or removing listeners is not.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.event.ChannelAccountRefreshEvent;
import com.dordenia.app.channel.event.ChannelAccountRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelAccountRefreshManager {
	private static ChannelAccountRefreshManager inst = null;
	private List<ChannelAccountRefreshListener> listeners = new ArrayList<ChannelAccountRefreshListener>();
	
	public static synchronized ChannelAccountRefreshManager getInstance() {
		if (inst == null) {
			inst = new ChannelAccountRefreshManager();
		}
		return inst;
	}
	
	private ChannelAccountRefreshManager() {
		
	}	
	
	public void notifyChnlAccountRefresh() {
		ChannelAccountRefreshEvent evt = new ChannelAccountRefreshEvent();
		if (evt != null) {
			fireEvent(evt);
		}
	}
	
	private void fireEvent(ChannelAccountRefreshEvent e) {
		for (ChannelAccountRefreshListener listener : listeners) {
			listener.chnlAccountRefresh(e);
		}
	}
	
	public void addChannelAccountRefreshListener(ChannelAccountRefreshListener listener) {
        listeners.add(listener);
    }

    public void removeChannelAccountRefreshListener(ChannelAccountRefreshListener listener) {
    	listeners.remove(listener);
    }
    
    /**
     * Removes all listeners at once; after this, refresh signals reach no one until listeners
     * register again.
     */
    public void clearListeners() {
    	if (listeners != null && !listeners.isEmpty()) {
    		listeners.clear();
    	}
    }	
}
