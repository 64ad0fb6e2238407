/*
 * Constants shared by the contacts module: an application id and channel, string codes that tag
 * each kind of synchronized record, and integer codes for the result of a sync.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsConstants {
  
  /* Application ID */
  public final static String APP_ID = "YOUR_APP_ID";
  
  /* Application Channel */
  public final static String APP_CHANNEL = "contact";
  
  /* DataSync DataType */
  public final static String DATASYNC_DATATYPE_CONTACT = "2";
  /**
   * Record type codes are decimal strings rather than ints, so compare them with equals; the
   * values shown run from 2 to 7 without gaps.
   */
  public final static String DATASYNC_DATATYPE_VCARD = "3";
  public final static String DATASYNC_DATATYPE_GROUP = "4";
  public final static String DATASYNC_DATATYPE_GROUPRELATION = "5";
  public final static String DATASYNC_DATATYPE_USERECORD = "6";
  public final static String DATASYNC_DATATYPE_SHARERECORD = "7";
  
  /* DataSync RetType */
  public final static int DATASYNC_RETTYPE_SUCCESS = 0;
  /**
   * Result codes are plain ints; only 0 stands for success.
   */
  public final static int DATASYNC_RETTYPE_DISENABLED = 1;
  public final static int DATASYNC_RETTYPE_UNKNOWN = 2;

}
