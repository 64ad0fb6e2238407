/*
 * Constants shared by the channel app: the frame class name and icon, display labels for accounts
 * and mail box types, sort-type and property keys, and integer codes for message-center business
 * types.
 */
package com.dordenia.app.channel.constant;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

public interface ChannelAppConstant {

	String ChnlAppFrameClass = "ChannelIFrame";

	ImageIcon FRAMEICON_CHANNEL = new ImageIcon(UIAdapterUtil.getInstance()
			.getLocalImage("/channel/app/channel.png"));

	/**
	 * Interface fields are set once, when the interface is first initialised, so these labels keep
	 * whatever strings UIAdapterUtil returned at that moment.
	 */
	String ACCOUNT_ALL = UIAdapterUtil.getInstance().getLocalString(
			"Channle_Account_All");
	String BOX_TYPE_DEFAULT = UIAdapterUtil.getInstance().getLocalString(
			"Channel_Mail_Type_Default");
	String BOX_TYPE_DRAFT = UIAdapterUtil.getInstance().getLocalString(
			"Channel_Mail_Type_Draft");
	String BOX_TYPE_TRASHED = UIAdapterUtil.getInstance().getLocalString(
			"Channel_Mail_Type_Trashed");

	String SORT_TYPE_CONTACT_TIME = "sort_contact_time";
	String SORT_TYPE_CONTACT_NAME = "sort_contact_name";
	String SORT_TYPE_MSG = "sort_msg_time";

	String APPPROPERTY_LAST_ACCOUNT = "app_last_account";
	String APPPROPERTY_LAST_SORTTYPE = "app_last_sorttype";

	/**
	 * Codes 1 to 4 are plain ints, so nothing but care keeps them distinct.
	 */
	int MSGCENTER_BIZTYPE_SENDRESULT = 1;
	int MSGCENTER_BIZTYPE_FEEDBACK = 2;
	int MSGCENTER_BIZTYPE_RECEIVE = 3;
	int MSGCENTER_BIZTYPE_TODO = 4;

	public enum MsgEditType {
		EDIT, REPLY, REPLYALL, FORWARD
	}

}
