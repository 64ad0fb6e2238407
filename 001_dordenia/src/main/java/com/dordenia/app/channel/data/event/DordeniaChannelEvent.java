/*
 * Wraps a single DordeniaChannelMessage, given at construction, in an event object that exposes it
 * through getMessage and has no setter.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;

public class DordeniaChannelEvent {
    private DordeniaChannelMessage message;

    public DordeniaChannelEvent(DordeniaChannelMessage message) {
        this.message = message;
    }

    public DordeniaChannelMessage getMessage() {
        return this.message;
    }
}
