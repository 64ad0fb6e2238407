/*
 * Connects the transmit layer to system notifications: each received message, in list order and on
 * the calling thread, becomes a SystemNotification handed to the manager.
 */
package com.dordenia.framework.transmit.system;

import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;

public class SystemTransmitListener implements TransmitListener {
    @Override
    public void transMessageReceived(TransmitEvent event) {
        // A null list is skipped; only id, subject, body and the two times are passed on.
        if (event.getMsgList() != null)
            event.getMsgList().forEach(m -> {
                SystemNotificationManager.getInstance().notifyToListeners(new SystemNotification<>(m.getMsgid(),
                        m.getSubject(),
                        m.getBody(),
                        m.getSendTime(),
                        m.getReceiveTime()));
            });
    }
}
