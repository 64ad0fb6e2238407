/*
 * Holds the integer and string codes used for message transmission. These cover handling states 0
 * to 3, message levels, version strings, send or receive direction, a not-found return code and
 * the attachment root directory. ATTACH_DIR appends transmit and messageattachment folders to the
 * shared temp directory. It ends with a separator, so callers add message and attachment ids
 * directly.
 */
package com.dordenia.framework.transmit.util;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public class TransmitConstants {

    //消息处理状态
    public final static int HANDLESTATE_UNHANDLE = 0;//未处理
    public final static int HANDLESTATE_READ =  1;//已读
    public final static int HANDLESTATE_HANDLED = 2;//已处理
    public final static int HANDLESTATE_DELETED = 3;//已删除



    //消息级别
    public final static int MESSAGE_LEVEL_USER = 0;//用户消息
    public final static int MESSAGEL_LEVEL_SYSTEM = 1;//系统消息
    public final static int MESSAGE_LEVEL_APP = 2;//APP消息


    //消息版本
    public final static String MESSAGE_VERSION_01 = "0.1" ;//初始版本
    public final static String MESSAGE_VERSION_02 = "0.2" ;//0.2版本
    public final static String MESSAGE_VERSION_MAX = "0.4" ;//最大版本

    //消息传输类型
    public final static int MESSAGE_TRANSTYPE_SEND = 0;//发送消息
    public final static int MESSAGE_TRANSTYPE_RECEIVE = 1;//接收消息

    //7*消息相关
    public final static int RC_NOT_FIND_MESSAGE = 700001;//找不到消息

    //消息附件路径
    public final static String ATTACH_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "transmit"+ File.separator + "messageattachment" + File.separator ;//消息附件路径


}
