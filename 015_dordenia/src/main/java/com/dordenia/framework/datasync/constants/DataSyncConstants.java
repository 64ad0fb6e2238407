/*
 * Holds the shared constants of the data sync module: event and phase codes, record types, sync
 * states, session and transfer status codes, table names for the sync bookkeeping, and temp
 * directories for transferred data. The integer codes are checked numerically elsewhere; for
 * example, UpdateRecordManager range-checks the record types. Session and transfer statuses are
 * kept as digit strings instead. DataSyncDb builds its SQL from the database and table names here.
 * The directory paths are computed once, when the class loads.
 */
package com.dordenia.framework.datasync.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public class DataSyncConstants {

	public final static String TRANSCODE = "5";
	public static final String DEVICE_MOBILE = "mobile";
	public final static String SYNCHRONIZER_TYPE_MSIC="mobile-server-internet-clouddatachannel";
	public final static String SYNCHRONIZER_TYPE_CCIH="cloud-client-internet-http";
	
	public static final int PORT = 2206;
	public static final int EVENT_START = 0;
	public static final int EVENT_PROCESSING = 1;
	public static final int EVENT_COMPLETE = 2;
	public static final int EVENT_ABORT = 3;
	
	/**
	 * The three record types are contiguous, 1 to 3. UpdateRecordManager.recordUpdate drops any
	 * type below ADD or above DEL, so a new type placed outside that range would be silently
	 * ignored there.
	 */
	public static final int RECORD_TYPE_ADD = 1;	// 新增记录；
	public static final int RECORD_TYPE_UPD = 2;	// 更新记录；
	public static final int RECORD_TYPE_DEL = 3;	// 删除记录；
	
	
	public static final String SERVER_NAME = "DataSyncServer";
	/**
	 * DataSyncDb uses this as a schema prefix, writing db.table, for its inserts and updates. Its
	 * selects and deletes use the bare table name.
	 */
	public static final String DB = "user";
	public static final String DB_COL_UPDCOUNT = "fw_dsync_updcount";//模块更新计数表
	public static final String DB_COL_SYNCCOUNT = "fw_dsync_synccount";//模块同步计数表
	public static final String DB_COL_UPDRECORD = "fw_dsync_updrecord";//单据更新记录表
	public static final String DB_COL_SYNCRECORD = "fw_dsync_syncrecord";//单据同步记录表
	/**
	 * A key/value table. DataSyncDb stores the sync id here as a row whose name column is SYNC_ID
	 * and whose val column holds the id.
	 */
	public static final String DB_COL_IDENTIFY = "fw_identify";
	
	public static final int SYNC_STATE_SUCCUSS = 1;
	public static final int SYNC_STATE_FAIL = 2;
	
	public static final int AGENT_ROLE_NONE = 0;
	public static final int AGENT_ROLE_CLIENT = 1;
	public static final int AGENT_ROLE_SERVER = 2;
	
	public static final int PERIOD_INIT = 0;//初始化阶段
	public static final int PERIOD_CONNECT = 1;//建立连接阶段
	public static final int PERIOD_CHECK = 2;//认证阶段
	public static final int PERIOD_TRANSFER = 3;//获取变化量阶段
	public static final int PERIOD_SAVE = 4;//更新数据阶段
	public static final int PERIOD_COMPLETE = 5;//提交阶段
	
	public static final String SAVE_SUCCESS_OUT = "success_out";//保存出去成功
	public static final String SAVE_FAIL_OUT = "fail_out";//保存出去失败
	public static final String SAVE_SUCCESS_IN = "success_in";//保存进来成功
	public static final String SAVE_FAIL_IN = "fail_in";//保存进来失败
	public static final String BUSINESSDATA_SAVE_RESULTS = "save_results";//服务器端回传，作为业务处理结果记录，每条记录的格式为dataid，syncstate
	public static final String BUSINESSDATA_SAVE_IGNORE = "save_ignore";//忽略的数据信息
	public static final String SYNC_ID = "syncid";
	
	
	public static final int CDC_EVENT_SESSION_CREATE = 0;
	public static final int CDC_EVENT_SESSION_CONNECT = 1;
	public static final int CDC_EVENT_SESSION_FINISH = 2;
	public static final int CDC_EVENT_SESSION_ABORT = 3;
	public static final int CDC_EVENT_TRANS_DOWNLOAD = 4;
	
	/**
	 * These statuses are Strings, not ints, so callers comparing them must use equals rather than
	 * ==.
	 */
	public static final String CDC_SESSION_STATUS_CREATE = "0";//会话创建
	public static final String CDC_SESSION_STATUS_ACCEPT = "1";//会话请求
	public static final String CDC_SESSION_STATUS_FINISH_ASK = "2";//单方提交
	public static final String CDC_SESSION_STATUS_FINISH_CONFIRM = "3";//双方提交
	public static final String CDC_SESSION_STATUS_FINISH_ALREADY = "4";//已提交
	public static final String CDC_SESSION_STATUS_ABORT = "5";//会话异常终止
	
	public static final String CDC_SESSION_OPPOSITE_STATUS_ABNORMAL = "0";//对端连接异常
	public static final String CDC_SESSION_OPPOSITE_STATUS_NORMAL = "1";//对端连接正常
	/**
	 * This is the four-letter text null, which is distinct from a Java null reference.
	 */
	public static final String CDC_SESSION_OPPOSITE_STATUS_NULL = "null";//初始化默认值
	
	public static final String CDC_TRANS_STATUS_START = "0";//初始状态
	public static final String CDC_TRANS_STATUS_UPLOADING = "1";//正在上传
	public static final String CDC_TRANS_STATUS_UPLOAD = "2";//上传完成，待下载确认
	public static final String CDC_TRANS_STATUS_DOWNLOADING = "3";//正在下载
	public static final String CDC_TRANS_STATUS_DOWNLOAD = "4";//下载完成，待确认
	public static final String CDC_TRANS_STATUS_FEEDBACK = "5";//反馈完成，待同步端
	public static final String CDC_TRANS_STATUS_FINISH = "6";//处理
	
	public static final String CDC_TRANS_TEMPDIR = "datasync_cdc";
	/**
	 * Built at class load from DordeniaDataUtils, so these are not inlined like the literals. The
	 * subdirectory is appended straight after DIR_DORDENIA_TEMP with no separator, so the path is
	 * only right if that value ends in one.
	 */
	public static final String CDC_TRANS_TEMPDIR_SEND = DordeniaDataUtils.DIR_DORDENIA_TEMP + CDC_TRANS_TEMPDIR + File.separator + "send";
	public static final String CDC_TRANS_TEMPDIR_RECEIVE = DordeniaDataUtils.DIR_DORDENIA_TEMP + CDC_TRANS_TEMPDIR + File.separator + "receive";
	
	/**
	 * Same rule as above: DIR_DORDENIA_TEMP must already end in a separator.
	 */
	public final static String DATASYNC_TEMPDIR_MSIC = DordeniaDataUtils.DIR_DORDENIA_TEMP+ "datasync_msic";
	
	/**
	 * Both factors are int literals, so 2097152 * 10 is computed in int arithmetic as 20971520.
	 * That fits below Integer.MAX_VALUE and is only then widened to long.
	 */
	public static final long CDC_TRANS_BLOCK_MAXLENGTH = 2097152 * 10;//上传数据分块大小
	public static final String DATASYNC_DATAFILE_FORMAT = ".datasync";
}
