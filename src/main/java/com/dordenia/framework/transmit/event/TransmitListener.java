/*
 * Callback for received messages, with an optional no-op status-change hook.
 */
package com.dordenia.framework.transmit.event;

public interface TransmitListener {
    void transMessageReceived(TransmitEvent event);

    default void transMessageStatusChanged(TransmitEvent event) {
    }
}
