/*
 * Holds the shared integer and string codes of the contacts screens: alert types, message
 * categories and actions, QR code types and message-center business types. Classes read them as
 * static constants, and the interface has no behaviour of its own.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsGUIConstants {

	/**
	 * Simple name of the contacts frame class, stored as text rather than as a class reference.
	 */
	public static final String frameClass = "ContactsIFrame";
	
	/**
	 * Alert codes passed to ContactsAlertFactoty.alert to pick the message to show, as the
	 * controller does with ALERT_TYPE_CLOSE_FRAMES when it refuses a close; each code must stay
	 * distinct from the others.
	 */
	public static final int ALERT_TYPE_SAVE = 0;

	public static final int ALERT_TYPE_DEL_NO = 1;

    public static final int ALERT_TYPE_DEL_NOVCARD = 2;

	public static final int ALERT_TYPE_DEL_NOCONTACT = 3;

	public static final int ALERT_TYPE_DEL_ALL = 4;

	public static final int ALERT_TYPE_SAVE_NONAME = 5;

	public static final int ALERT_TYPE_SAVE_NOGOODSNAME = 6;

	public static final int ALERT_TYPE_CLOSE_FRAMES = 7;

	public static final int ALERT_TYPE_CONFLICT_NAME = 8;

	public static final int ALERT_TYPE_CONFLICT_GOODSNAME = 9;

    public static final int ALERT_TYPE_NONET = 11;

    public static final int ALERT_TYPE_CANTDEL_INFOOPEN = 12;

    public static final int ALERT_TYPE_CANTSHARE_GROUPS = 13;

    public static final int ALERT_TYPE_DEL_NOVCARD_GROUPS = 14;

    public static final int ALERT_TYPE_DEL_ALL_GROUPS = 15;

    public static final int ALERT_TYPE_DEL_NO_GROUPS = 16;

    public static final int ALERT_TYPE_REMOVE_NO = 17;

    public static final int ALERT_TYPE_NEED_RENAME = 18;

    public static final int ALERT_TYPE_RENAME_NULL = 19;

    public static final int ALERT_TYPE_CONFLICT_GROUP = 20;

    public static final int ALERT_TYPE_DEL_NO_CONTACTS = 21;

    public static final int ALERT_TYPE_SHARE_NO_CONTACTS = 22;

    public static final int ALERT_TYPE_SYNC_START = 23;

	public static final int ALERT_TYPE_SYNC_UNVERSION = 24;
	
	public static final int ALERT_TYPE_MSGSAVE_UNVERSION = 25;
	
	public static final int ALERT_TYPE_MSGSAVE_SAMECONTACT = 26;
	
	public static final int ALERT_TYPE_MSG_HANDLED = 27;
	
	public static final int ALERT_TYPE_MSG_EXPIRED = 28;
	
	public static final int ALERT_TYPE_MSG_NETERR = 29;
	
	public static final int ALERT_TYPE_MSG_UNKNOWNERR = 30;

    /**
     * Message categories use the values 1 and 2, as the QR code types below do, so a bare number
     * does not tell which of the two sets it came from.
     */
    public static final int MSG_CATEGORY_CONTACT = 1;

	public static final int MSG_CATEGORY_VCARD = 2;
	
	public static final String MSG_ACTION_SHARE = "share";
	
	public static final String MSG_ACTION_EXCHANGE = "exchange";
	
	public static final String MSG_ACTION_DEMAND = "demand";

    public static final int QRCODE_TYPE_CONTACT = 1;

	public static final int QRCODE_TYPE_VCARD = 2;
	
	/**
	 * Business type codes for message-center entries, numbered 1 to 4.
	 */
	public static final int MSGCENTER_BIZTYPE_SHARE_OUT = 1;
	
	public static final int MSGCENTER_BIZTYPE_SHARE_IN_CONTACT = 2;
	
	public static final int MSGCENTER_BIZTYPE_SYNC = 3;

    public static final int MSGCENTER_BIZTYPE_SHARE_IN_INFO = 4;
}
