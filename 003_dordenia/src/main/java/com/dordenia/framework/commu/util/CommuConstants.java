/*
 * Holds the communication module's shared integer codes for message handling status, member join
 * type, local events, visibility and business type. It also holds the default ids, the
 * schema-qualified table names, the plain-text data type and one lock object.
 */
package com.dordenia.framework.commu.util;

public class CommuConstants {
   // 消息处理状态：未处理、已处理、弃置
   public static final int MSG_HANDLESTATUS_UNHANDLED = 1;
   public static final int MSG_HANDLESTATUS_HANDLED = 2;
   public static final int MSG_HANDLESTATUS_IGNORED = 3;

   // 会话参与人的加入方式：主动发起、共享加入、被动受邀加入
   public static final int MEM_JOINTYPE_ORGANIZE = 1;
   public static final int MEM_JOINTYPE_SHARED = 2;
   public static final int MEM_JOINTYPE_INVITED = 3;

   // 本地事件类型：即将发送某条消息，收到某条消息
   public static final int EVENT_MSG_SENDED = 1;
   public static final int EVENT_MSG_RECEIVED = 2;

   // 默认的消息ID
   public static final int MSGID_DEFAULT = 0;

   // 默认的会话ID
   public static final int ROOMID_DEFAULT = 0;

   // 默认的房间人员ID
   public static final int MEMBERID_DEFAULT = 0;

   // 上述的业务实体对应的数据库表
   public static final String DB_TABLE_COMMU_ROOM = "fw.commu_room";
   public static final String DB_TABLE_COMMU_MEMBER = "fw.commu_member";
   public static final String DB_TABLE_COMMU_MSG = "fw.commu_msg";
   public static final String DB_TABLE_COMMU_DRAFTMSG = "fw.commu_draftmsg";

   // 消息的可见范围：所有人可见、部分人可见
   public static final int MSG_VISITTYPE_ALL = 1;
   public static final int MSG_VISITTYPE_PART = 2;

   // 消息的业务类型：闲聊、入房消息、留言、回执消息、会话信息变更
   public static final int BSNTYPE_TALK = 1;
   public static final int BSNTYPE_MEMBERJOIN = 2;
   public static final int BSNTYPE_LEAVEMSG = 3;
   public static final int BSNTYPE_RECEIPT = 4;
   public static final int BSNTYPE_MODIFYINFO = 5;

   // 消息的数据类型
   public static final String DATATYPE_TEXT_PLAIN = "text/plain";

   // 对象锁
   public static final Object LOCK_ROOM = new Object();
}
