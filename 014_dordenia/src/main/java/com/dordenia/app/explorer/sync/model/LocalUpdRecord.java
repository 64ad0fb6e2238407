/*
 * Local-side update record that adds, to the shared BasicUpdRecord fields, a flag telling whether
 * the record still has to be synchronized.
 */
package com.dordenia.app.explorer.sync.model;

import java.util.Date;

/**
 * 本地更新记录对象
 *
 */
public class LocalUpdRecord extends BasicUpdRecord
{

    /**
     * 本地记录是否需要同步标识
     * true：需要同步，false：不需要同步
     */
    private boolean needsync;

    /**
     * 构造函数
     */
    public LocalUpdRecord(String  dataId,DataType dataType,
                          Date recordTime,RecordType recordType,
                          String fullPathList,boolean needsync)
    {
        // Inherited protected fields are assigned directly with no checks, so any of them may
        // start out null.
        this.dataId = dataId;
        this.dataType = dataType;
        this.recordTime = recordTime;
        this.recordType = recordType;
        this.fullPathList = fullPathList;
        this.needsync = needsync;
    }


    public boolean isNeedsync()
    {
        return needsync;
    }


    public void setNeedsync(boolean needsync)
    {
        this.needsync = needsync;
    }

}
