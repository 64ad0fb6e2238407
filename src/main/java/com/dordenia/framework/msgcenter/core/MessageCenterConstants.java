package com.dordenia.framework.msgcenter.core;

/**
 * 消息中心常量定义
 *
 */
public class MessageCenterConstants{
	//消息分组
	/**
	 * 分组:时间流
	 */
	public final static int GROUP_TIMEFLOW  = 1;
	/**
	 * 分组:通讯消息
	 */
	public final static int GROUP_CONTACTS  = 2;
	/**
	 * 分组:文件浏览器上传与下载
	 */
	public final static int GROUP_EXPLORER  = 3;
	/**
	 * 分组:频道
	 */
	public final static int GROUP_CHANNEL   = 4;
	/**
	 * 分组:系统消息
	 */
	public final static int GROUP_SYSTEM    = 5;
	
	//消息类型
	/**
	 * 分类：常规消息
	 */
	public final static int BIZTYPE_COMMON  = 1;
	/**
	 * 分类：备份提示
	 */
	public final static int BIZTYPE_BACKUP  = 2;
	/**
	 * 分类：清理提示
	 */
	public final static int BIZTYPE_CLEANUP = 3;
	/**
	 * 分类：数据同步提示
	 */
	public final static int BIZTYPE_DATASYNC = 4;
}
