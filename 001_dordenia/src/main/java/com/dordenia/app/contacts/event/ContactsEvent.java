/*
 * Holds one contact change as an integer event code and an untyped payload, both set in the
 * constructor and read through getters.
 */
package com.dordenia.app.contacts.event;

/**
 * 联系人操作事件
 */

public class ContactsEvent {
    public static final int ADD = 0;
    public static final int UPDATE = 2;
    public static final int DELETE = 4;
    private int eventID;
    private Object data;

    /**
     * Any int is accepted as eventID, not only ADD, UPDATE or DELETE.
     */
    public ContactsEvent(int eventID, Object data) {
        this.eventID = eventID;
        this.data = data;
    }

    public int getEventID() {
        return eventID;
    }

    public Object getData() {
        return data;
    }
}
