/*
 * Holds the shared constants of the data sync framework: record type codes, event, role and period
 * codes, database collection names, channel session and transfer status strings, temporary
 * directory paths and a block size limit. Each group is compared by plain int or string value, so
 * values must stay distinct within a group. The record type codes also act as an inclusive range
 * in UpdateRecordManager.recordUpdate.
 */
package com.dordenia.framework.datasync.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public class DataSyncConstants {
	
	public final static String TRANSCODE = "8";
//存储设备
	public final static String DEVICE_MOBILE = "mobile";
	
//模块注册接口
	//同步接口：cloud-client    同步协议：internet    传输类型：http
	public final static String SYNCHRONIZER_TYPE_CCIH = "cloud-client-internet-http";
	//同步接口：mobile-server   同步协议：internet    传输类型：CloudDataChannel
	public final static String SYNCHRONIZER_TYPE_MSIC = "mobile-server-internet-clouddatachannel";
	
//更新记录上报接口
	//数据上报端口
	public final static int PORT = 2206;
	
//事件接口
	public final static int EVENT_START = 0;
	/**
	 * Event codes run 0 to 3 in order of an event's life, with abort last.
	 */
	public final static int EVENT_PROCESSING = 1;
	public final static int EVENT_COMPLETE = 2;
	public final static int EVENT_ABORT = 3;
	
//更新记录类型
	public final static int RECORD_TYPE_ADD = 1;
	/**
	 * Update must stay numerically between add and delete, because recordUpdate accepts only
	 * values inside that inclusive range; it is also the only type whose existing record is reused
	 * instead of added again.
	 */
	public final static int RECORD_TYPE_UPD = 2;
	public final static int RECORD_TYPE_DEL = 3;
	
	
	public final static String SERVER_NAME = "DataSyncServer";
	
	public final static String DB = "user";
	
	public final static String DB_COL_UPDCOUNT = "fw_dsync_updcount";
	
	public final static String DB_COL_SYNCCOUNT = "fw_dsync_synccount";
	
	public final static String DB_COL_UPDRECORD = "fw_dsync_updrecord";
	
	public final static String DB_COL_SYNCRECORD = "fw_dsync_syncrecord";
	
	public final static String DB_COL_IDENTIFY = "fw_identify";
	

    /**
     * Sync state codes start at 1, so 0 matches neither success nor fail.
     */
    public final static int SYNC_STATE_SUCCUSS = 1;
    
    public final static int SYNC_STATE_FAIL = 2;
    
//状态
    //DataSyncAgent无角色
    public final static int AGENT_ROLE_NONE = 0;
    
    //DataSyncAgent作为客户端
    public final static int AGENT_ROLE_CLIENT = 1;
    
    //DataSyncAgent作为服务端
    public final static int AGENT_ROLE_SERVER = 2;
    
//周期
    //初始状态
    public final static int PERIOD_INIT = 0;
    
    //已建立连接
    public final static int PERIOD_CONNECT = 1;
    
    //数据校验成功
    public final static int PERIOD_CHECK = 2;
    
    //数据传输成功
    public final static int PERIOD_TRANSFER = 3;
    
    //数据保存成功
    public final static int PERIOD_SAVE = 4;
    
    //同步完成，一切ok
    public final static int PERIOD_COMPLETE = 5;
    
//同步返回值类型
    
    public final static String SYNCRET_PC_TO_MOBILE = "pctomobile";
    
    public final static String SYNCRET_MOBILE_TO_PC = "mobiletopc";

//业务数据保存结果/保存忽略
	
	public final static String BUSINESSDATA_SAVE_RESULTS = "save_results";
	
	public final static String BUSINESSDATA_SAVE_IGNORE = "save_ignore";
	
//key_syncid
	public final static String SYNC_ID = "syncid";
	
//CloudDataChannel
	public final static int CDC_EVENT_SESSION_CREATE = 0;
	
	public final static int CDC_EVENT_SESSION_CONNECT = 1;
	
	public final static int CDC_EVENT_SESSION_FINISH = 2;
	
	public final static int CDC_EVENT_SESSION_ABORT = 3;
	
	public final static int CDC_EVENT_TRANS_DOWNLOAD = 4;
	
//CloudDataChannelSession
	public final static String CDC_SESSION_STATUS_CREATE = "0";
	
	/**
	 * Session and transfer statuses are strings such as "0" to "6", not ints, so they are compared
	 * with equals rather than ==.
	 */
	public final static String CDC_SESSION_STATUS_ACCEPT = "1";
	
	public final static String CDC_SESSION_STATUS_FINISH_ASK = "2";
	
	public final static String CDC_SESSION_STATUS_FINISH_CONFIRM = "3";
	
	public final static String CDC_SESSION_STATUS_FINISH_ALREADY = "4";
	
	public final static String CDC_SESSION_STATUS_ABORT = "5";
	
	public final static String CDC_SESSION_OPPOSITE_STATUS_ABNORMAL = "0";
	
	public final static String CDC_SESSION_OPPOSITE_STATUS_NORMAL = "1";
	
	/**
	 * This is the four-character string "null", not a null reference, so a check for it must
	 * compare against this constant.
	 */
	public final static String CDC_SESSION_OPPOSITE_STATUS_NULL = "null";
	
//CloudDataChannelTrans
	public final static String CDC_TRANS_STATUS_START = "0";
	
	public final static String CDC_TRANS_STATUS_UPLOADING = "1";
	
	public final static String CDC_TRANS_STATUS_UPLOAD = "2";
	
	public final static String CDC_TRANS_STATUS_DOWNLOADING = "3";
	
	public final static String CDC_TRANS_STATUS_DOWNLOAD = "4";
	
	public final static String CDC_TRANS_STATUS_FEEDBACK = "5";
	
	public final static String CDC_TRANS_STATUS_FINISH = "6";
	
	public final static String CDC_TRANS_TEMPDIR = "datasync_cdc";
	
	/**
	 * Built once at class load by concatenation; no separator is inserted after the shared temp
	 * prefix, so the path is well formed only if that prefix ends with one.
	 */
	public final static String CDC_TRANS_TEMPDIR_SEND = 
			DordeniaDataUtils.DIR_DORDENIA_TEMP + CDC_TRANS_TEMPDIR + File.separator + "send";
	
	public final static String CDC_TRANS_TEMPDIR_RECEIVE = 
			DordeniaDataUtils.DIR_DORDENIA_TEMP + CDC_TRANS_TEMPDIR + File.separator + "receive";
	
	/**
	 * Uses the same temp prefix as the channel paths but sits in its own directory, without send
	 * or receive subfolders.
	 */
	public final static String DATASYNC_TEMPDIR_MSIC = 
			DordeniaDataUtils.DIR_DORDENIA_TEMP + "datasync_msic";
	
	/**
	 * Equals 20 × 1024 × 1024 bytes, held as a long so it can be compared directly with file and
	 * stream lengths.
	 */
	public final static long CDC_TRANS_BLOCK_MAXLENGTH = 20971520;//20MB


	/**
	 * Includes the leading dot, so it is appended to a base name as it stands.
	 */
	public final static String DATASYNC_DATAFILE_FORMAT = ".datasync";
	
}
