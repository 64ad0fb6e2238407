/*
 * Shared constants for the contacts GUI: int codes for alert kinds, category and action values for
 * messages, QR code kinds and message-center business types, all implicitly public static final as
 * interface fields.
 */
package com.dordenia.app.contacts.constants;

/**
 * 应用内GUI用常量
 */
public interface ContactsGUIConstants {
	public final static String frameClass = "ContactsIFrame";
	/**
	 * Alert codes are distinct ints passed as the alert kind; for example the controller passes
	 * ALERT_TYPE_CLOSE_FRAMES (7) with its frame to ContactsAlertFactoty.alert. Values run from 0
	 * to 26, and no constant here takes 10.
	 */
	public final static int ALERT_TYPE_SAVE = 0;
	public final static int ALERT_TYPE_DEL_NO = 1;
	public final static int ALERT_TYPE_DEL_NOVCARD = 2;
	public final static int ALERT_TYPE_DEL_NOCONTACT = 3;
	public final static int ALERT_TYPE_DEL_ALL = 4;
	public final static int ALERT_TYPE_SAVE_NONAME = 5;
	public final static int ALERT_TYPE_SAVE_NOGOODSNAME = 6;
	public final static int ALERT_TYPE_CLOSE_FRAMES = 7;
	public final static int ALERT_TYPE_CONFLICT_NAME = 8;
	public final static int ALERT_TYPE_CONFLICT_GOODSNAME = 9;
	public final static int ALERT_TYPE_NONET = 11;
	public final static int ALERT_TYPE_CANTDEL_INFOOPEN = 12;
	public final static int ALERT_TYPE_CANTSHARE_GROUPS = 13;
	public final static int ALERT_TYPE_DEL_NOVCARD_GROUPS = 14;
	public final static int ALERT_TYPE_DEL_ALL_GROUPS = 15;
	public final static int ALERT_TYPE_DEL_NO_GROUPS = 16;
	public final static int ALERT_TYPE_REMOVE_NO = 17;
	public final static int ALERT_TYPE_NEED_RENAME = 18;
	public final static int ALERT_TYPE_RENAME_NULL = 19;
	public final static int ALERT_TYPE_CONFLICT_GROUP = 20;
	public final static int ALERT_TYPE_DEL_NO_CONTACTS = 21;
	public final static int ALERT_TYPE_SHARE_NO_CONTACTS = 22;
	public final static int ALERT_TYPE_SYNC_START = 23;
	public final static int ALERT_TYPE_SYNC_UNVERSION=24;
	public final static int ALERT_TYPE_MSGSAVE_UNVERSION = 25;
	public final static int ALERT_TYPE_MSGSAVE_SAMECONTACT = 26;
	// 消息category
	public static final int MSG_CATEGORY_CONTACT = 1;
	public static final int MSG_CATEGORY_VCARD = 2;
	// 消息action
	public static final String MSG_ACTION_SHARE = "share";
	public static final String MSG_ACTION_EXCHANGE = "exchange";
	public static final String MSG_ACTION_DEMAND = "demand";
	// 二维码类型
	public final static int QRCODE_TYPE_CONTACT = 1;
	public final static int QRCODE_TYPE_VCARD = 2;
	// 消息定义
	public final static int MSGCENTER_BIZTYPE_SHARE_OUT = 1;
	public final static int MSGCENTER_BIZTYPE_SHARE_IN = 2;
	public final static int MSGCENTER_BIZTYPE_SYNC = 3;

}
