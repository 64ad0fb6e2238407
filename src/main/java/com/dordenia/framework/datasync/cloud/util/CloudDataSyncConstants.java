/*
 * Shared constants for cloud data sync: sync types and states, database table names, record change
 * kinds, event and task-result codes, temp directory paths, message-center identifiers,
 * space-check results, a block size and sync directions. Event codes and task-result codes are
 * separate numberings, so a value from one must be mapped to the other rather than passed across.
 */
package com.dordenia.framework.datasync.cloud.util;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public class CloudDataSyncConstants {
    public static final String TRANSCODE = "1";

    public static final int SYNCTYPE_MANU = 0;
    public static final int SYNCTYPE_AUTO = 1;

    public static final int SYNCSTATE_NOSYNC = 0;
    public static final int SYNCSTATE_SYNCING = 1;

    public static final int HANDLESTATE_NOTSYNCED = 0;//记录未被处理的状态
    public static final int HANDLESTATE_SYNCED = 1;//记录已经被处理的状态,云端同步记录用

    public static final String DB_TABLE_SYNCINFO = "fw.dsync_cl_syncinfo";
    public static final String DB_TABLE_UPDRECORD = "fw.dsync_cl_updrecord";
    public static final String DB_TABLE_FAILRECORD = "fw.dsync_cl_failrecord";
    public static final String DB_TABLE_PROCESSRECORD = "fw.dsync_cl_processrecord";

    /**
     * Change kind of a recorded row: 1 add, 2 update, 3 delete.
     */
    public static final int RECORD_TYPE_ADD = 1;
    public static final int RECORD_TYPE_UPD = 2;
    public static final int RECORD_TYPE_DEL = 3;
    /**
     * ************************ sync event *****************************
     */
    public static final int EVENT_START = 0;
    /**
     * The abort events run from 4 to 8 while the matching task results run from 1 to 5, so a
     * network abort is task result 3 but event 6.
     */
    public static final int EVENT_WAITING = 1;
    public static final int EVENT_PROCESSING = 2;
    public static final int EVENT_COMPLETE = 3;
    public static final int EVENT_ABORT_NORMAL = 4;  //同步用户主动中断
    public static final int EVENT_ABORT_ABNORMAL = 5;  //同步异常中断
    public static final int EVENT_ABORT_NETWORK = 6; //同步网络异常中断
    public static final int EVENT_ABORT_STORESPACE = 7;//同步空间不足中断
    public static final int EVENT_ABORT_TRANSCODE = 8; //同步文件转码中断

    /** **************** sync task execute result **********************/
    public static final int SYNCTASK_OK = 0;
    /**
     * SYNCTASK_ABORT_ABNORMAL from this block is the default abort type of both SyncTask and
     * SyncTaskGroup.
     */
    public static final int SYNCTASK_ABORT_NORMAL = 1;
    public static final int SYNCTASK_ABORT_ABNORMAL = 2;
    public static final int SYNCTASK_ABORT_NETWORK = 3;         //同步网络中断
    public static final int SYNCTASK_ABORT_STORESPACE = 4;      //同步空间不足中断
    public static final int SYNCTASK_ABORT_TRANSCODE = 5;       //转码中断

    /************* 同步静态文件路径 ******************************/
    public static final String DATASYNC_TEMPDIR = "datasync_cloud";
    /**
     * Plain concatenation: DIR_DORDENIA_TEMP is followed directly by datasync_cloud, then the
     * platform separator and send or receive.
     */
    public static final String DATASYNC_TEMPDIR_SEND = DordeniaDataUtils.DIR_DORDENIA_TEMP + DATASYNC_TEMPDIR + File.separator + "send";
    /**
     * Built the same way as the send path, but ending in receive.
     */
    public static final String DATASYNC_TEMPDIR_RECEIVE = DordeniaDataUtils.DIR_DORDENIA_TEMP + DATASYNC_TEMPDIR + File.separator + "receive";

    public static final String MSGCENTER_SOURCE = "CloudDataSync";
    public static final String MSGCENTER_COMMAND_SYNC_EXECUTED = "sync_executed";

    public static final int CHECKSPACE_NOTENOUGH = 0;
    public static final int CHECKSPACE_ENOUGH = 1;

    /**
     * 100 MiB, or 104,857,600 bytes. The product is computed in int, and it fits below the int
     * limit before being widened to long.
     */
    public static final long BLOCK_MAXLENGTH = 100 * 1024 * 1024;

    public static final int TIME_ASYNCWAIT = 1000;

    /**
     * Directions start at 1, so a syncDirectionType left at its default of 0 matches neither
     * value.
     */
    public static final int SYNC_DIRECTION_DOWNLOAD = 1;
    public static final int SYNC_DIRECTION_UPLOAD = 2;

    public static final String KEY_CACHE_APP_PUTRECORD = "app_putrecord_";
    public static final String KEY_CACHE_APP_BSNDATA = "app_bsndata_";


    public static final int MSG_TYPE_ABNORMAL_ABORT = 1;       //MsgCenter消息分类：同步异常中断
    public static final int MSG_TYPE_SPACE_NOTENOUGH = 2;      //MsgCenter消息分类：云盘空间不足消息

    /**
     * Paired with MSG_TYPE_ABNORMAL_ABORT and MSG_TYPE_SPACE_NOTENOUGH in the same order.
     */
    public static final String MSG_ID_ABNORMAL_ABORT = "5f5095eb0aacc2d89cd45066";   // MsgCenter消息ID：同步异常中断
    public static final String MSG_ID_SPACE_NOTENOUGH = "5f5095eb0aacc2d89cd45067";  // MsgCenter消息ID：云盘空间不足消息

}
