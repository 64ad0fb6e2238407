/*
 * Event passed to system-notification listeners, holding an event kind and a payload;
 * SystemNotificationManager uses EVENT_RECEIVED with the SystemNotification as data.
 */
package com.dordenia.framework.transmit.system;

public class SystemNotificationEvent {
    public static final int EVENT_RECEIVED = 1;

    private int id;
    private Object data;

    public SystemNotificationEvent(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public static int getEVENT_RECEIVED() {
        return EVENT_RECEIVED;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
