/*
 * Callback that receives each system notification routed to its type root.
 */
package com.dordenia.framework.transmit.system;

public interface SystemNotificationListener {
    void systemNotified(SystemNotificationEvent event);
}
