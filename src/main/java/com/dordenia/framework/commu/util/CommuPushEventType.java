package com.dordenia.framework.commu.util;

/**
 * 通信模块相关的事件类型类
 */
public interface CommuPushEventType {

    //成员加入
    int MEMBER_JOIN = 30107201;
    //成员已知晓
    int MEMBER_ALREAD = 30107202;
    //接收到消息
    int MSG_RECEIVE_NEWMSG = 30107301;

}
