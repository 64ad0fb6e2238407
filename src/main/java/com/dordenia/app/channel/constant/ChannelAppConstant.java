/*
 * Constants shared by the channel app: the frame class name, the frame icon and localized display
 * strings. Each is read once through UIAdapterUtil when the interface is first initialized.
 * Interface fields are implicitly final, so these values stay fixed afterwards.
 */
package com.dordenia.app.channel.constant;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

public interface ChannelAppConstant {

    /**
     * Frame class name that FeedbackController passes when it builds its ONormalFrame.
     */
    public static String ChnlAppFrameClass = "ChannelIFrame";

    public static ImageIcon FRAMEICON_CHANNEL = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/channel/app/channel.png"));//ICON

    public static String ACCOUNT_ALL = UIAdapterUtil.getInstance().getLocalString("Channle_Account_All");//所有账号显示名称

    public static String CHNL_MAIL_TYPE_DEFAULT = UIAdapterUtil.getInstance().getLocalString("Channel_Mail_Type_Default");//收件箱
    public static String CHNL_MAIL_TYPE_DRAFT = UIAdapterUtil.getInstance().getLocalString("Channel_Mail_Type_Draft");//草稿箱
    public static String CHNL_MAIL_TYPE_TRASHED = UIAdapterUtil.getInstance().getLocalString("Channel_Mail_Type_Trashed");//废件箱

    public static String CHNL_MAIL_SORT_TYPE_TIME = UIAdapterUtil.getInstance().getLocalString("Channel_Mail_Sort_Type_Time");//按照时间排序
    public static String CHNL_MAIL_SORT_TYPE_NAME = UIAdapterUtil.getInstance().getLocalString("Channel_Mail_Sort_Type_Name");//按照人名排序

    //编辑器控制变量
    public static enum MsgEditType {
        EDIT, REPLY, REPLYALL, FORWARD
    }
}
