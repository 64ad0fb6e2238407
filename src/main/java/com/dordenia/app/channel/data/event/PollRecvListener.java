/*
 * Listener whose single pollRecv method is handed a PollRecvEvent.
 */
package com.dordenia.app.channel.data.event;

import java.util.EventListener;

public interface PollRecvListener extends EventListener {
    void pollRecv(PollRecvEvent pollRecvEvent);
}
