package com.dordenia.framework.msgcenter.core;

/**
 * 消息中心常量定义。
 */
public class MessageCenterConstants {
    /** 组1：时光流 */
    public static final int GROUP_TIMEFLOW = 1;

    /** 组2：通讯录 */
    public static final int GROUP_CONTACTS = 2;

    /** 组3：我的资料 */
    public static final int GROUP_EXPLORER = 3;

    /** 组4：频道 */
    public static final int GROUP_CHANNEL = 4;
    /** 组5：系统 */
    public static final int GROUP_SYSTEM = 5;

    /** 业务定义：通用的 */
    public static final int BIZTYPE_COMMON = 1;

    /** 业务定义：备份 */
    public static final int BIZTYPE_BACKUP = 2;

    /** 业务定义：清理 */
    public static final int BIZTYPE_CLEANUP = 3;

    /** 业务定义：数据同步 */
    public static final int BIZTYPE_DATASYNC = 4;

    /** 消息定义：数据同步异常，通知用户点击启动。 */
    public static final String MSGID_DATASYNC_ABORT = "5f5095eb0aacc2d89cd45066";
}
