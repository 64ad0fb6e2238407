package com.dordenia.framework.commu.util;

/**
 * 通信常量类
 */
public class CommuConstants {

    //消息处理状态-未处理
    public static final int MSG_HANDLESTATUS_UNHANDLED = 1;
    //消息处理状态-已处理
    public static final int MSG_HANDLESTATUS_HANDLED = 2;
    //消息处理状态-漠视
    public static final int MSG_HANDLESTATUS_IGNORED = 3;

    //成员加入类型-用户主动加入
    public static final int MEM_JOINTYPE_ORGANIZE = 1;
    //成员加入类型-通过其他成员感染
    public static final int MEM_JOINTYPE_SHARED = 2;
    //成员加入类型-通过服务端邀请
    public static final int MEM_JOINTYPE_INVITED = 3;

    //触发事件-消息已送达
    public static final int EVENT_MSG_SENDED = 1;
    //触发事件-消息已被接收
    public static final int EVENT_MSG_RECEIVED = 2;
    //触发事件-成员已知晓
    public static final int EVENT_MEMBER_ALREAD = 3;

    //默认消息ID
    public static final int MSGID_DEFAULT = 0;

    //默认通信室ID
    public static final int ROOMID_DEFAULT = 0;

    //默认成员ID
    public static final int MEMBERID_DEFAULT = 0;

    //数据表名-通信室
    public static final String DB_TABLE_COMMU_ROOM = "fw.commu_room";
    //数据表名-通信室成员
    public static final String DB_TABLE_COMMU_MEMBER = "fw.commu_member";
    //数据表名-消息表
    public static final String DB_TABLE_COMMU_MSG = "fw.commu_msg";
    //数据表名-消息草稿表
    public static final String DB_TABLE_COMMU_DRAFTMSG = "fw.commu_draftmsg";

    //消息可视类型-全体
    public static final int MSG_VISITTYPE_ALL = 1;
    //消息可视类型-除发送者外的部分人
    public static final int MSG_VISITTYPE_PART = 2;

    //业务类型-谈话消息
    public static final int BSNTYPE_TALK = 1;
    //业务类型-新成员加入
    public static final int BSNTYPE_MEMBERJOIN = 2;
    //业务类型-留言
    public static final int BSNTYPE_LEAVEMSG = 3;
    //业务类型-回执
    public static final int BSNTYPE_RECEIPT = 4;
    //业务类型-信息更改
    public static final int BSNTYPE_MODIFYINFO = 5;

    //数据类型-纯文本格式
    public static final String DATATYPE_TEXT_PLAIN = "text/plain";

    //锁-通信室
    public static final Object LOCK_ROOM = new Object();

}
