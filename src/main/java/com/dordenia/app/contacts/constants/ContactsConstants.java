/*
 * Holds the shared constants for the contacts app: its channel, name and id strings, the string
 * codes that tag each kind of synced data, and the integer codes for a sync result.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsConstants {
    public static final String APP_CHANNEL = "contact";
    public static final String APP_NAME = "OriContacts";
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Data-type codes are strings, not ints, so callers compare them with equals.
     */
    public static final String DATASYNC_DATATYPE_CONTACT = "2";
    public static final String DATASYNC_DATATYPE_VCARD = "3";
    public static final String DATASYNC_DATATYPE_GROUP = "4";
    public static final String DATASYNC_DATATYPE_GROUPRELATION = "5";
    public static final String DATASYNC_DATATYPE_USERECORD = "6";
    public static final String DATASYNC_DATATYPE_SHARERECORD = "7";
    public static final String DATASYNC_DATATYPE_LATEST_PERSON = "9";
    public static final String DATASYNC_DATATYPE_VCARD_SHARE_PERSON = "10";
    public static final String DATASYNC_DATATYPE_INITVCARD = "11";

    /**
     * Result codes are plain ints starting at 0, in their own range apart from the data-type codes
     * above.
     */
    public static final int DATASYNC_RETTYPE_SUCCESS = 0;
    public static final int DATASYNC_RETTYPE_DISENABLED = 1;
    public static final int DATASYNC_RETTYPE_UNKNOWN = 2;
    public static final int DATASYNC_RETTYPE_UNVERSION = 3;
    public static final int DATASYNC_RETTYPE_INFONODEISDELETED = 4;
}
