package com.dordenia.framework.datasync.cloud.util;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * 云端数据同步相关的常量
 */
public class CloudDataSyncConstants {
	
	public static final String TRANSCODE = "1";
	
	/* 同步类型/模式 */
	public static final int SYNCTYPE_MANU = 0;	// 手动同步
	public static final int SYNCTYPE_AUTO = 1;	// 自动同步
	
	/* 同步状态 */
	public static final int SYNCSTATE_NOSYNC = 0;		// 非同步状态/数据未加载/模块未开启
	public static final int SYNCSTATE_SYNCING = 1;		// 同步状态
	
	/* 更新记录处理状态 */
	public static final int HANDLESTATE_NOTSYNCED = 0;	// 未同步
	public static final int HANDLESTATE_SYNCED = 1;		// 已同步
	
	/* 表 */
	public static final String DB_TABLE_SYNCINFO = "fw.dsync_cl_syncinfo"; // 同步信息表
	public static final String DB_TABLE_UPDRECORD = "fw.dsync_cl_updrecord"; // 更新记录表
	public static final String DB_TABLE_FAILRECORD = "fw.dsync_cl_failrecord"; // 失败记录表
	public static final String DB_TABLE_PROCESSRECORD = "fw.dsync_cl_processrecord"; // 处理（影响）进程记录表

	/* 数据变更操作类型 */
	public static final int RECORD_TYPE_ADD = 1;
	public static final int RECORD_TYPE_UPD = 2;
	public static final int RECORD_TYPE_DEL = 3;
	
	/* 一次同步包括多个事件（每个事件关系到同步进度） */
	public static final int EVENT_START = 0; // 同步开始
	public static final int EVENT_WAITING = 1; // 等待块
	public static final int EVENT_PROCESSING = 2; // 块中部分结束（增加总体进度）
	public static final int EVENT_COMPLETE = 3; // 块结束（增加总体进度）
	public static final int EVENT_ABORT_NORMAL = 4; // 同步被中断（用户手动停止、终止）
	public static final int EVENT_ABORT_ABNORMAL = 5; // 同步被中断（同步异常中断；网络中断；占用空间不足）
	public static final int EVENT_ABORT_NETWORK = 6; // 同步被中断（网络不可用终止）
	public static final int EVENT_ABORT_STORESPACE = 7; // 同步被中断（占用空间不足终止）
	public static final int EVENT_ABORT_TRANSCODE = 8; // 同步被中断（转码异常终止）
	
	/* 同步任务状态描述 */
	public static final int SYNCTASK_OK = 0; // 正常
	/**
	 * These task codes do not match the EVENT_ABORT_* values (a normal abort is 4 as an event but
	 * 1 as a task), so converting between them needs an explicit mapping.
	 */
	public static final int SYNCTASK_ABORT_NORMAL = 1; // 异常中断（可重试）
	public static final int SYNCTASK_ABORT_ABNORMAL = 2; // 异常中断（不可重试）
	public static final int SYNCTASK_ABORT_NETWORK = 3; // 异常中断（网络异常）
	public static final int SYNCTASK_ABORT_STORESPACE = 4; // 异常中断（占用空间不足）
	public static final int SYNCTASK_ABORT_TRANSCODE = 5; // 异常中断（转码异常）

	/* 客户端路径相关 */
	public static final String DATASYNC_TEMPDIR = "datasync_cloud";
	/**
	 * No separator is inserted after DIR_DORDENIA_TEMP, so these paths rely on that constant ending
	 * with one. Send and receive sit under the same datasync_cloud folder.
	 */
	public static final String DATASYNC_TEMPDIR_SEND = DordeniaDataUtils.DIR_DORDENIA_TEMP + DATASYNC_TEMPDIR + File.separator + "send";
	public static final String DATASYNC_TEMPDIR_RECEIVE = DordeniaDataUtils.DIR_DORDENIA_TEMP + DATASYNC_TEMPDIR + File.separator + "receive";

	/* 消息中心相关 */
	public static final String MSGCENTER_SOURCE = "CloudDataSync";
	public static final String MSGCENTER_COMMAND_SYNC_EXECUTED = "sync_executed";

	/* 同步检查内容 */
	public static final int CHECKSPACE_NOTENOUGH = 0;	// 空间不足
	public static final int CHECKSPACE_ENOUGH = 1;		// 空间充足

	/* 同步块大小 */
	public static final long BLOCK_MAXLENGTH = 1024*1024*100; //  100M
	public static final int TIME_ASYNCWAIT = 1000;

}
