/*
 * Fixed app identifiers and the codes data sync uses to tag record types and results; interface
 * fields are implicitly public static final.
 */
package com.dordenia.app.contacts.constants;

/**
 * Name: ContactsConstants Description: The class define the variable of
 * contacts
 */
public interface ContactsConstants {
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_NAME = "OriContacts";

    public static final String APP_CHANNEL = "contact";

    /**
     * Type codes are strings running from 2 to 7, so compare them with equals, not ==.
     */
    public static final String DATASYNC_DATATYPE_CONTACT = "2";

    public static final String DATASYNC_DATATYPE_VCARD = "3";

    public static final String DATASYNC_DATATYPE_GROUP = "4";

    public static final String DATASYNC_DATATYPE_GROUPRELATION = "5";

    public static final String DATASYNC_DATATYPE_USERECORD = "6";

    public static final String DATASYNC_DATATYPE_SHARERECORD = "7";

    /**
     * Result codes are ints from 0 to 4, usable directly as switch cases.
     */
    public static final int DATASYNC_RETTYPE_SUCCESS = 0;

    public static final int DATASYNC_RETTYPE_DISENABLED = 1;

    public static final int DATASYNC_RETTYPE_UNKNOWN = 2;

    public static final int DATASYNC_RETTYPE_UNVERSION = 3;

    public static final int DATASYNC_RETTYPE_INFONODEISDELETED = 4;

}
