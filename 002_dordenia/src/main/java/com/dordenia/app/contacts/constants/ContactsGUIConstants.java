/*
 * Holds shared constants for the contacts UI: the frame class name passed to every frame and alert
 * built here, the integer alert codes handed to ContactsAlertFactoty.alert, and the codes for
 * message actions, message categories and QR code types.
 */
package com.dordenia.app.contacts.constants;

public interface  ContactsGUIConstants {
        String frameClass = "ContactsIFrame";

	/**
	 * The alert codes run from 0 to 22 with no gaps or repeats, so each value selects exactly one
	 * alert.
	 */
	int ALERT_TYPE_SAVE = 0;
        int ALERT_TYPE_DEL_NO = 1;
        int ALERT_TYPE_DEL_NOVCARD = 2;
        int ALERT_TYPE_DEL_NOCONTACT = 3;
	int ALERT_TYPE_DEL_ALL = 4;
        int ALERT_TYPE_SAVE_NONAME = 5;
        int ALERT_TYPE_SAVE_NOGOODSNAME = 6;
	int ALERT_TYPE_CLOSE_FRAMES = 7;
        int ALERT_TYPE_CONFLICT_NAME = 8;
        int ALERT_TYPE_CONFLICT_GOODSNAME = 9;
        int ALERT_TYPE_NOMSG = 10;
        int ALERT_TYPE_NONET = 11;
        int ALERT_TYPE_CANTDEL_INFOOPEN = 12;
        int ALERT_TYPE_CANTSHARE_GROUPS = 13;
        int ALERT_TYPE_DEL_NOVCARD_GROUPS = 14;
        int ALERT_TYPE_DEL_ALL_GROUPS = 15;
        int ALERT_TYPE_DEL_NO_GROUPS = 16;
        int ALERT_TYPE_REMOVE_NO = 17;
        int ALERT_TYPE_NEED_RENAME = 18;
        int ALERT_TYPE_RENAME_NULL = 19;
        int ALERT_TYPE_CONFLICT_GROUP = 20;
        int ALERT_TYPE_DEL_NO_CONTACTS = 21;
        int ALERT_TYPE_SHARE_NO_CONTACTS = 22;

        String MSG_ACTION_SHARE = "share";
        String MSG_ACTION_EXCHANGE = "exchange";
        String MSG_ACTION_DEMAND = "demand";

        /**
         * Contact is 1 and vcard is 2 in both this category set and the QR code type set below.
         */
        int MSG_CATEGORY_CONTACT = 1;
        int MSG_CATEGORY_VCARD = 2;

        int QRCODE_TYPE_CONTACT = 1;
        int QRCODE_TYPE_VCARD = 2;
}
