package com.dordenia.app.explorer.widget.commu.util;

/**
 * 对话命令常量
 */
public class CommuConstant {
	
	/** 消息发送 */
	public static final String CMD_MSG_SEND = "message_send";
	/** 成员检查 */
	public static final String CMD_MEMBER_CHECK = "member_check";
	/** 成员邀请 */
	public static final String CMD_INVITED_JOIN = "invite_join";
	/** 成员列表 */
	public static final String CMD_MEMBERS  = "members";
	/** 更新信息 */
	public static final String CMD_UPD_INFO  = "upd_info";
	/** 更多 */
	public static final String CMD_MORE  = "more";
	/** 历史版本 */
	public static final String CMD_VERSONS  = "versons";
	/** 其他 */
	public static final String CMD_OTHERS  = "others";
	/** 更改群名称 */
	public static final String CMD_MODIFYNAME  = "modify_name";
	/** 冻结对话 */
	public static final String CMD_SUSPEND  = "suspend";
	/** 恢复对话 */
	public static final String CMD_RECOVERY  = "recovery";
	/** 解散群聊 */
	public static final String CMD_DISBAND  = "disband";
	/** 退出群聊 */
	public static final String CMD_QUIT  = "quit";
	/** 关闭邀请 */
	public static final String CMD_INVITE_CLOSE = "invite_close";
	/** 邀请 */
	public static final String CMD_INVITE_DORDENIA = "invite_dordenia";
	/** 邀请微信 */
	public static final String CMD_INVITE_WECHAT = "invite_wechat";
	/** 加载信息列表 */
	public static final String CMD_INFO_LOAD  = "info_load";
	/** 信息检测 */
	public static final String CMD_INFO_CHECK  = "info_check";
	
}
