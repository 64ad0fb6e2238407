package com.dordenia.app.channel.data.event;

/**
 * Receives a DordeniaChannelEvent and reads the message through its getMessage.
 */
public interface DordeniaChannelListener {
    void messageNotify(DordeniaChannelEvent dordeniaChannelEvent);
}
