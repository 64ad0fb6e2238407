/*
 * Defines numeric event codes for changes to contact-related records and a plain carrier object
 * that pairs one code with an untyped payload. A sender builds a ContactsEvent with a code and
 * data, and a receiver reads both through the getters. The codes run from 0 to 19 with no repeats.
 */
package com.dordenia.app.contacts.event;

/**
 * 提供一些通用事件
 */
public class ContactsEvent {
    public static final int VCARD_CREATE = 0;
    public static final int VCARD_UPDATE = 1;
    public static final int VCARD_DELETE = 2;

    public static final int CONTACT_CREATE = 3;
    public static final int CONTACT_UPDATE = 4;
    public static final int CONTACT_DELETE = 5;

    public static final int GROUP_CREATE = 6;
    public static final int GROUP_UPDATE = 7;
    public static final int GROUP_DELETE = 8;

    public static final int GROUPRELATION_CREATE = 9;
    public static final int GROUPRELATION_DELETE = 10;

    public static final int REFRESH_CYDOWID= 11;
    public static final int REFRESH_LATEST_CONTACT= 12;
    public static final int REFRESH_VCARD_SHARE_PERSON= 13;

    public static final int FILE_CHANGE = 14;

    public static final int SOCIALRECORD_CHANGE = 15;

    public static final int INITVCARD_CREATE = 16;
    public static final int INITVCARD_UPDATE = 17;
    public static final int INITVCARD_DELETE = 18;

    public static final int TODO_PERSON_SHARETO_CHANGE = 19;

    private int eventID;
    /**
     * Untyped payload, so a receiver has to cast it based on eventID.
     */
    private Object data;

    /**
     * eventID is not checked against the constants above, so any int is accepted; neither field
     * has a setter, so both stay fixed after construction.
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
