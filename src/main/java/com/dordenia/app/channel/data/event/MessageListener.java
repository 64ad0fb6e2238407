/*
 * Listener whose single change method is handed an IMessageEvent.
 */
package com.dordenia.app.channel.data.event;

import java.util.EventListener;

public interface MessageListener extends EventListener {
    void change(IMessageEvent iMessageEvent);
}
