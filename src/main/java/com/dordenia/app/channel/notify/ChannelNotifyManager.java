/*
 * Keeps one process-wide list of channel listeners and passes each channel event to all of them.
 * getInstance creates the single instance on first use, under the class lock. Adding and removing
 * listeners take no lock, and notifyChange calls the listeners in registration order on the
 * caller's thread.
 */
package com.dordenia.app.channel.notify;

import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ChannelNotifyManager {
    @SuppressWarnings("unused")
    private Logger logger = OriLog.getLogger(ChannelNotifyManager.class);

    private static ChannelNotifyManager inst = null;

    private List<ChannelListener> listeners;

    private ChannelNotifyManager() {
        listeners = new ArrayList<ChannelListener>();
    }

    public synchronized static ChannelNotifyManager getInstance() {
        if (inst == null) {
            inst = new ChannelNotifyManager();
        }
        return inst;
    }

    public boolean addChannelListener(ChannelListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice per event.
        return listeners.add(listener);
    }

    public boolean removeChannelListener(ChannelListener listener) {
        return listeners.remove(listener);
    }

    public void notifyChange(ChannelEvent event) {
        // Adding or removing a listener while this loop runs, including from inside dataChange,
        // makes the ArrayList iterator throw ConcurrentModificationException.
        for (ChannelListener listener : listeners) {
            listener.dataChange(event);
        }
    }
}
