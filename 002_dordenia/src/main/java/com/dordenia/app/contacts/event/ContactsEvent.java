/*
 * Carries one change notification as an int code with an untyped payload: codes 0 to 10 cover
 * creating, updating and deleting vCards, contacts, groups and group relations, and 11 marks a
 * refresh.
 */
package com.dordenia.app.contacts.event;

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



    public static final int REFRESH_CYDOWID = 11;




    private int eventID;
    /**
     * Receivers must cast this according to eventID; the constructor accepts any value, including
     * null, without checking it.
     */
    private Object data;

    public ContactsEvent(int eventID, Object data){
        this.eventID = eventID;
        this.data = data;
    }

    public int getEventID(){
        return eventID;
    }

    public Object getData(){
        return data;
    }
}
