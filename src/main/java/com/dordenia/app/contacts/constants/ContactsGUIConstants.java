/*
 * Shared constants for the contacts GUI. Integer ALERT_TYPE codes pick the dialog to show; for
 * example, the controller passes ALERT_TYPE_CLOSE_FRAMES to ContactsAlertFactoty.alert. Other
 * groups cover message categories and action strings, QR code types, and message-center business
 * types. Interface fields are implicitly public static final, so implementing classes can use them
 * unqualified.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsGUIConstants {

    /**
     * Simple class name of the main contacts frame, kept as a plain string.
     */
    public final static String frameClass = "ContactsIFrame";

    /**
     * Alert codes are compared by value, so no two may share a number; the current ones, 0 through
     * 32, are all distinct.
     */
    public final static int ALERT_TYPE_SAVE = 0;
    public final static int ALERT_TYPE_DEL_NO = 1;
    public final static int ALERT_TYPE_DEL_NOVCARD = 2;
    public final static int ALERT_TYPE_DEL_NOCONTACT = 3;
    public final static int ALERT_TYPE_DEL_ALL = 4;

    /**
     * These codes cover save validation and name conflicts, plus the closing of owned frames and
     * network errors.
     */
    public final static int ALERT_TYPE_SAVE_NONAME = 5;
    public final static int ALERT_TYPE_SAVE_NOGOODSNAME = 6;
    public final static int ALERT_TYPE_CLOSE_FRAMES = 7;
    public final static int ALERT_TYPE_CONFLICT_NAME = 8;
    public final static int ALERT_TYPE_CONFLICT_GOODSNAME = 9;
    public final static int ALERT_TYPE_NONET = 11;
    public final static int ALERT_TYPE_CANTDEL_INFOOPEN = 12;

    /**
     * These codes cover share, delete and remove actions on groups and members.
     */
    public final static int ALERT_TYPE_CANTSHARE_GROUPS = 13;
    public final static int ALERT_TYPE_DEL_NOVCARD_GROUPS = 14;
    public final static int ALERT_TYPE_DEL_ALL_GROUPS = 15;
    public final static int ALERT_TYPE_DEL_NO_GROUPS = 16;
    public final static int ALERT_TYPE_REMOVE_NO = 17;

    /**
     * These codes cover group renaming and conflicts, and delete or share attempts with no
     * contacts.
     */
    public final static int ALERT_TYPE_NEED_RENAME = 18;
    public final static int ALERT_TYPE_RENAME_NULL = 19;
    public final static int ALERT_TYPE_CONFLICT_GROUP = 20;
    public final static int ALERT_TYPE_DEL_NO_CONTACTS = 21;
    public final static int ALERT_TYPE_SHARE_NO_CONTACTS = 22;
    
    /**
     * These codes cover sync start, version mismatch and the outcomes of handling a message.
     */
    public final static int ALERT_TYPE_SYNC_START = 23;
    public final static int ALERT_TYPE_SYNC_UNVERSION = 24;
    public final static int ALERT_TYPE_MSGSAVE_UNVERSION = 25;
    public final static int ALERT_TYPE_MSGSAVE_SAMECONTACT = 26;
    public final static int ALERT_TYPE_MSG_HANDLED = 27;
    
    public final static int ALERT_TYPE_MSG_EXPIRED = 28;
    public final static int ALERT_TYPE_MSG_NETERR = 29;
    public final static int ALERT_TYPE_MSG_UNKNOWNERR = 30;
    public final static int ALERT_TYPE_DEL_EDIT_NOVCARD = 31;
    public final static int ALERT_TYPE_DEL_EDIT_NOCONTACT = 32;

    /**
     * The message category separates a plain contact from a vcard.
     */
    public final static int MSG_CATEGORY_CONTACT = 1;
    public final static int MSG_CATEGORY_VCARD = 2;
    
    /**
     * Actions are strings, so any comparison depends on exact spelling and case.
     */
    public final static String MSG_ACTION_SHARE = "share";
    public final static String MSG_ACTION_EXCHANGE = "exchange";
    public final static String MSG_ACTION_DEMAND = "demand";

    /**
     * These values match the MSG_CATEGORY numbers: 1 for a contact, 2 for a vcard.
     */
    public final static int QRCODE_TYPE_CONTACT = 1;
    public final static int QRCODE_TYPE_VCARD = 2; 
    
    public final static int MSGCENTER_BIZTYPE_SHARE_OUT = 1;//分享自己的联系人
    public final static int MSGCENTER_BIZTYPE_SHARE_IN_CONTACT = 2;//接收来自好友分享过来的联系人
    public final static int MSGCENTER_BIZTYPE_SYNC = 3;//接收别的客户端的同步消息
    public final static int MSGCENTER_BIZTYPE_SHARE_IN_INFO = 4;
}
