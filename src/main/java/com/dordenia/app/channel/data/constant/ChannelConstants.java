/*
 * Holds the shared constants as interface fields, which Java makes public, static and final, so
 * callers read them as ChannelConstants.NAME or by implementing the interface. Several groups
 * build on each other by string concatenation: channel names join a type value and a provider with
 * an underscore, and the flag, extension, attachment and statistics keys are prefixes followed by
 * a suffix. DordeniaChannelMessage takes its default handle state, transtype and level from the
 * int codes near the end.
 */
package com.dordenia.app.channel.data.constant;

public interface ChannelConstants {
	// for TaskConstant
	Integer INT_TRUE = 1;
	/**
	 * INT_TRUE and INT_FLALSE are boxed Integer values, so a comparison with an int unboxes them,
	 * while a comparison between two Integer objects should use equals.
	 */
	Integer INT_FLALSE = 0;

	// for Reference and Attachment
	String INLINE = "inline";
	String ATTACHMEMNT = "attachment";

	// for database connection
	String Channel_DB_Server = "localhost";
	int Channel_DB_Server_Port = 27017;
	/**
	 * Ends in a dot, so concatenation yields a dotted name; "user." + "abc" gives "user.abc".
	 */
	String DB_BY_User = "user.";

	String Channel_DB_Name = "channel";
	String Channel_SYSTEM_DB = "dordenia_sys";
	/**
	 * The channel names below use this underscore between the type and the provider.
	 */
	String SEPARATOR = "_";

	// for collection names
	String Channel_Collection_Message = "message";
	String Channel_Collection_ChannelContact = "contact";
	String Channel_Collection_Channel = "channel";
	String Channel_Collection_ChannelAccount = "account";
	String Channel_Collection_CommSessionStatis = "commsessionstatis";
	String Channel_Collection_ChannelHandleTask = "handletask";
	String Channel_Collection_ChannelAppInfo = "appinfo";
	String Channel_Collection_MessageBarathrum = "messagebarathrum";
 
	// for sequence
	String Channel_Sequence_TaskNo = "ChannelTaskNO";


	String QQ = "QQ";
	String WEIBO = "Weibo";
	String MAIL = "Mail";

	// for message trantype
	String TYPE_SEND = "send";
	String TYPE_RECEIVED = "received";
	String TYPE_POST = "post";
	String TYPE_COMMENT = "comment";

	// for transport channel name
	String CHANEL_NAME_GMAIL = "email_gmail";
	/**
	 * Each name is a Channel_Type value, then SEPARATOR, then a provider; "email" + "_" + "qq"
	 * gives "email_qq".
	 */
	String CHANEL_NAME_MAILQQ = "email_qq";
	String CHANEL_NAME_MAIL163 = "email_163";
	String CHANEL_NAME_GTALK = "im_gtalk";
	String CHANEL_NAME_IMQQ = "im_qq";
	String CHANEL_NAME_WEIBO = "sns_weibo";

	// for channel type
	String CHANEL_SW = "software channel";
	String CHANEL_HW = "hardware channel";
	/**
	 * These three hold the same text as Channel_Type_Email, Channel_Type_IM and Channel_Type_SNS,
	 * so String.equals treats the matching pairs as equal.
	 */
	String CHANEL_EMAIL = "email";
	String CHANEL_IM = "im";
	String CHANEL_SNS = "sns";
	String CHANEL_WS = "web service";

	String CHANNEL_PROTOCOL_POP3 = "POP3";
	String CHANNEL_PROTOCOL_IMAP4 = "IMAP4";
	String CHANNEL_PROTOCOL_SMTP = "SMTP";
	String CHANNEL_PROTOCOL_XMPP = "XMPP";
	String CHANNEL_PROTOCOL_WEBQQ = "WebQQ3";

	// for PRESENCE
	String PRESENCE_AVAILABLE = "available";
	String PRESENCE_UNAVAILABLE = "unavailable";
	String PRESENCE_ONMEETING = "on meeting";
	String PRESENCE_EXIT = "exit";
	String PRESENCE_OFFLINE = "offline";

	// for transport action
	String ACTION_RECEIVE = "receive";
	String ACTION_SEND = "send";
	String ACTION_REPLY = "reply";
	String ACTION_QUICK_REPLY = "quick reply";
	String ACTION_FORWARD = "forward";
	String ACTION_PUT_DRAFT = "Draft";
	String ACTION_NEW = "new";
	String ACTION_POST = "post";
	String ACTION_REPOST = "repost";
	String ACTION_COMMENT = "comment";
	String ACTION_CHAT = "chat";
	String ACTION_GROUPCHAT = "groupchat";

	// for message content
	String Content_Type_Text_Html = "text/html";
	String Content_Type_Text_plain = "text/plain";

	// for transport type
	String Channel_Type_Email = "email";
	String Channel_Type_IM = "im";
	String Channel_Type_SNS = "sns";

	String Weibo_ThumbNail_Pic = "weibo thumbnail pic";
	String Weibo_Middle_Pic = "weibo middle pic";
	String Weibo_Original_Pic = "weibo original pic";

	String QQ_FONT_STYLE = "QQ Font Style";

	// extensions
	String EXT_EMAIL_CC = "CC";
	String EXT_EMAIL_BCC = "BCC";
	String EXT_EMAIL_ReplyTo = "ReplyTo";
	String EXT_EMAIL_Foler = "Foler";

	/**
	 * Key prefixes: a suffix is appended directly, so "flags_" + FLAG_SEEN gives "flags_SEEN" and
	 * "extensions." + EXT_EMAIL_CC gives "extensions.CC".
	 */
	String FLAG_KEY = "flags_";
	String EXTENSION_KEY = "extensions.";
	String ATTACHMENT_KEY = "attachments.";

	String FLAG_REPLYED = "REPLYED";
	String FLAG_SIGNED = "SIGNED";
	String FLAG_SEEN = "SEEN";
	String FLAG_DONE= "DONE";
	String FLAG_TRASHED = "TRASHED";
	String FLAG_DRAFT = "DRAFT";
	String FLAG_FLAGGED = "FLAGGED";
	String FLAG_SAVED = "SAVED";
	String FLAG_REPOST = "REPOST";
	String FLAG_ALL = "ALL";
	String FLAG_UNDO = "UNDO";

	/**
	 * Each STATIS_TYPE_ constant below is this prefix plus a suffix; "STATIS_TYPE_" + "SEND"
	 * equals STATIS_TYPE_SEND.
	 */
	String STATIS_TYPE_ = "STATIS_TYPE_";
	String STATIS_TYPE_DEFAULT = "STATIS_TYPE_DEFAULT";
	String STATIS_TYPE_RECEIVE = "STATIS_TYPE_RECEIVE";
	String STATIS_TYPE_SEND = "STATIS_TYPE_SEND";
	String STATIS_TYPE_DRAFT = "STATIS_TYPE_DRAFT";
	String STATIS_TYPE_TRASHED = "STATIS_TYPE_TRASHED";
	String STATIS_TYPE_UNREAD = "STATIS_TYPE_UNREAD";
	String STATIS_TYPE_RUNREAD = "STATIS_TYPE_RUNREAD";
	String STATIS_TYPE_TUNREAD = "STATIS_TYPE_TUNREAD";
	String RECEIVE_AUTO = "Receive-Auto";
	String RECEIVE_AUTO_INTERVAL = "Receive-Auto-Interval";
	String RECEIVE_ALERT = "Receive-Alert";
	String RECEIVE_AUTO_RECEIPT = "Receive-Auto-Receipt";
	String RECEIVE_AUTO_RECEIPT_CONTENT = "Receive-Auto-Receipt-Content";
	String RE_FW_TYPE = "Re-Fw-Type";
	String RE_FW_ATTACH = "Re-Fw-Attach";
	String NEW_MAIL_FONT = "New-Mail-Font";
	String NEW_MAIL_SINGNATURE = "New-Mail-Signature";
	String SAVE_MAIL_CONTENT_PATH = "Save-Mail-Content-Path";
	String SAVE_MAIL_ATTACH_PATH = "Save-Mail-Attach--Path";
	String SAVE_AUTO_TODO = "SAVE_AUTO_TODO";
	String SAVE_AUTO_TODO_PATH = "SAVE_AUTO_TODO_PATH";
	String CHANNELACCOUNT_POLL_HIS_MONTH = "CHANNELACCOUNT_POLL_HIS_MONTH";

	String SignatureLine = "--------------------------------------------------------------------";

	String Mail_Receive_Type = "Mail_Received_Type";
	/**
	 * Mail_Receive_Type_POP has the same text as CHANNEL_PROTOCOL_POP3, but Mail_Receive_Type_IMAP
	 * is "IMAP", not "IMAP4", so those two do not compare equal.
	 */
	String Mail_Receive_Type_POP = "POP3";
	String Mail_Receive_Type_IMAP = "IMAP";
	String Mail_Receive_Server = "Receive_Server";
	String Mail_Receive_Port = "Receive_Port";
	String Mail_Receive_Auth = "Receive_Auth";

	/**
	 * Holds the same text as CHANNEL_PROTOCOL_SMTP.
	 */
	String Mail_Send_Type_SMTP = "SMTP";
	String Mail_Send_Server = "Sent_Server";
	String Mail_Send_Port = "Sent_Port";
	String Mail_Send_Auth = "Sent_Auth";
	String SMTP_AUTH = "SMTP_AUTH";
	String SMTP_AUTH_SAMEINFO_POP = "SMTP_AUTH_SAMEINFO_POP";
	String SMTP_AUTH_ACCOUNTNAME = "SMTP_AUTH_ACCOUNTNAME";
	String SMTP_AUTH_PASSWORD = "SMTP_AUTH_PASSWORD";

	String PROXY_TYPE_DIRECT = "PROXY_TYPE_DIRECT";
	String PROXY_TYPE_HTTP = "PROXY_TYPE_HTTP";
	String PROXY_TYPE_HTTP_ADDR = "PROXY_TYPE_HTTP_ADDR";
	String PROXY_TYPE_HTTP_PORT = "PROXY_TYPE_HTTP_PORT";
	String PROXY_TYPE_HTTPS = "PROXY_TYPE_HTTPS";
	String PROXY_TYPE_FTP = "PROXY_TYPE_FTP";
	String PROXY_TYPE_SOCKS = "PROXY_TYPE_SOCKS";
	String PROXY_TYPE_AUTO_PAC = "PROXY_TYPE_AUTO_PAC";
	String PROXY_TYPE_USE_BROWSER = "Proxy_TYPE_USE_BROWSER";

	String EXT_EMAIL_ReSendSuccTips = "EXT_EMAIL_ReSendSuccTips";

	/**
	 * An enum nested in an interface is implicitly public and static, so it is referenced as
	 * ChannelConstants.SearchType.
	 */
	enum SearchType {
		STYPE_TITLE, // title
		STYPE_RECEIVER, // receiver
		STYPE_SENDER, // sender
		STYPE_BODY, // content
		STYPE_ATTACH_NAME, // attach name
	}

	/**
	 * Handle states run from 0 to 3; DordeniaChannelMessage starts at UNHANDLE.
	 */
	int CYDOWCHANNEL_HANDLESTATE_UNHANDLE = 0;
	int CYDOWCHANNEL_HANDLESTATE_SAVETOLOCAL = 1;
	int CYDOWCHANNEL_HANDLESTATE_SAVETOCLOUD = 2;
	int CYDOWCHANNEL_HANDLESTATE_GIVEUP = 3;

	/**
	 * Send is 0 and receive is 1, the same values as MESSAGE_TRANSTYPE_SEND and
	 * MESSAGE_TRANSTYPE_RECEIVE; DordeniaChannelMessage starts with transtype set to send.
	 */
	int CYDOWCHANNEL_TRANSTYPE_SEND = 0;
	int CYDOWCHANNEL_TRANSTYPE_RECEIVE = 1;

	/**
	 * Levels run from 0 to 2; DordeniaChannelMessage defaults to USER.
	 */
	int CYDOWCHANNEL_LEVEL_USER = 0;
	int CYDOWCHANNEL_LEVEL_SYSTEM = 1;
	int CYDOWCHANNEL_LEVEL_APP = 2;

	/**
	 * These versions are strings, so String.compareTo orders "0.1" before "0.2" before "0.4" only
	 * while each part is one digit; "0.10" would sort before "0.2".
	 */
	String CYDOWCHANNEL_VERSION_01 = "0.1";
	String CYDOWCHANNEL_VERSION_02 = "0.2";
	String CYDOWCHANNEL_VERSION_MAX = "0.4";

	/**
	 * Keys for poll progress values: the account, the total and the current position.
	 */
	String POLL_PROGRESS_ACCOUNT = "Account";
	String POLL_PROGRESS_TOAL = "Toal";
	String POLL_PROGRESS_CURRENT = "Current";
	
	/**
	 * Same numbers as CYDOWCHANNEL_TRANSTYPE_SEND and CYDOWCHANNEL_TRANSTYPE_RECEIVE, so values
	 * from either pair are interchangeable.
	 */
	int MESSAGE_TRANSTYPE_SEND = 0;
	int MESSAGE_TRANSTYPE_RECEIVE = 1;
	
	String APP_ID = "YOUR_APP_ID";
	String APP_NAME = "OriChannel";
}
