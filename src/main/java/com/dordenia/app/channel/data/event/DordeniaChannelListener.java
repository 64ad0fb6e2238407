package com.dordenia.app.channel.data.event;

/**
 * Callback contract for receiving channel events.
 */
public interface DordeniaChannelListener {

    /**
     * Handles one DordeniaChannelEvent passed to this listener.
     */
    void messageNotify(DordeniaChannelEvent event);
}
