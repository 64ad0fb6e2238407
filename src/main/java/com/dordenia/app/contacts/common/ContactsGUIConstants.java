/*
 * Shared constants for the contacts code: alert type codes, message categories and actions, QR
 * code types, message-center business types, and size limits. Interface fields are implicitly
 * public, static and final, so implementers and other classes read them directly. Alert codes are
 * also passed as plain ints elsewhere; ContactsComUtil.confirmAddInitialRecord passes 39, the
 * value of ALERT_TYPE_ADD_INITIALSOCIALRECORD.
 */
package com.dordenia.app.contacts.common;

public interface ContactsGUIConstants {
	/**
	 * 通讯录程序回调接口类名
	 */
	String frameClass = "ContactsIFrame";

	// --------------------- 警告类型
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
	/**
	 * The sequence skips 10, so the codes are not a continuous range.
	 */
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
	int ALERT_TYPE_SYNC_START = 23;
	int ALERT_TYPE_SYNC_UNVERSION = 24;
	int ALERT_TYPE_MSGSAVE_UNVERSION = 25;
	int ALERT_TYPE_MSGSAVE_SAMECONTACT = 26;

	int ALERT_TYPE_MSG_HANDLED = 27;// 错误消息提示
	int ALERT_TYPE_MSG_EXPIRED = 28;
	int ALERT_TYPE_MSG_NETERR = 29;
	int ALERT_TYPE_MSG_UNKNOWNERR = 30;

	int ALERT_TYPE_DEL_EDIT_NOVCARD = 31;
	int ALERT_TYPE_DEL_EDIT_NOCONTACT = 32;

	int ALERT_TYPE_MSGSAVE_SAMESENDER = 33;
	int ALERT_TYPE_SAVE_CITY_UPDATE = 34;
	int ALERT_TYPE_CONFLICT_GROUP_CHILD = 35;
	int ALERT_TYPE_REMOVE_GROUP_CONTACTS = 36;
	int ALERT_TYPE_ADD_NO_GROUPS_CONTACTS = 37;
	int ALERT_TYPE_ADD_SOCIALRECORD = 38;
	int ALERT_TYPE_ADD_INITIALSOCIALRECORD = 39;
	int ALERT_TYPE_ADD_INITIALSOCIALRECORD2 = 40;
	int ALERT_TYPE_SELECT_GROUP_NO_MORETHAN = 41;
	int ALERT_TYPE_DEL_EDIT_SOCIALRECORD = 42;
	int ALERT_TYPE_SAVE_NOEVENTNAME = 43;
	int ALERT_TYPE_DEL_SEARCH_GROUPS = 44;

	/**
	 * Written in hex as 1 and 2, so each category is a single distinct bit.
	 */
	int MSG_CATEGORY_CONTACT = 0x01;
	int MSG_CATEGORY_VCARD = 0x02;

	String MSG_ACTION_SHARE = "share";// 分享功能
	String MSG_ACTION_RECEIPT = "receipt";// 回执功能
	String MSG_ACTION_EXCHANGE = "exchange";// 交换功能
	String MSG_ACTION_DEMAND = "demand";// 请求功能

	// -----------------------------------------------------
	int QRCODE_TYPE_CONTACT = 1; // 二维码type参数，联系人
	/**
	 * The two QR types share values 1 and 2 with the message categories above but are separate
	 * constants.
	 */
	int QRCODE_TYPE_VCARD = 2; // 二维码type参数，名片

	// 消息中心 bizType
	int MSGCENTER_BIZTYPE_SHARE_OUT = 1; // 向外分享 点对点、交换
	/**
	 * The business types run from 1 to 5 with no gaps.
	 */
	int MSGCENTER_BIZTYPE_SHARE_IN_CONTACT = 2; // 外来分享 contacts
	int MSGCENTER_BIZTYPE_SYNC = 3; // 非首次登录，同步请求
	int MSGCENTER_BIZTYPE_SHARE_IN_INFO = 4; // 请求或响应
	int MSGCENTER_BIZTYPE_RECEIPT = 5; // 创建者查看

	int PHONE_MAX_LENGTH = 18;
	int NOVIP_MAXCOUNT = 3;
	int SELECT_GROUP_MAXCOUNT = 500;
}
