/*
 * Result of synchronizing one update record, adding to the shared record fields a handling state,
 * an update count and the same needs-sync flag as the local record. All fields are set by the one
 * constructor and can be changed later through setters.
 */
package com.dordenia.app.explorer.sync.model;

import java.util.Date;

/**
 * 更新记录同步结果
 *
 */
public class SyncResultRecord extends BasicUpdRecord
{
    /**
     * 处理状态
     */
    private int handleState;

    /**
     * 本地记录是否需要同步标识
     * true：需要同步，false：不需要同步
     */
    private boolean needsync;

    /**
     * 更新数目
     */
    private int updCount;

    /**
     * 构造函数
     */
    public SyncResultRecord(String  dataId,DataType dataType,
                            Date recordTime,RecordType recordType,
                            int handleState,int updCount,
                            String fullPathList,boolean needsync)
    {
        this.dataId = dataId;
        this.dataType = dataType;
        this.recordTime = recordTime;
        this.recordType = recordType;
        // handleState is a bare int, and this class gives no meaning to its values.
        this.handleState = handleState;
        // updCount is a primitive int here, unlike the nullable Integer in SyncUpdRecord, so it
        // always has a value.
        this.updCount = updCount;
        this.fullPathList = fullPathList;
        this.needsync = needsync;
    }

    public int getHandleState()
    {
        return handleState;
    }

    public void setHandleState(int handleState)
    {
        this.handleState = handleState;
    }


    public boolean isNeedsync()
    {
        return needsync;
    }


    public void setNeedsync(boolean needsync)
    {
        this.needsync = needsync;
    }

    public int getUpdCount()
    {
        return updCount;
    }

    public void setUpdCount(int updCount)
    {
        this.updCount = updCount;
    }


}
