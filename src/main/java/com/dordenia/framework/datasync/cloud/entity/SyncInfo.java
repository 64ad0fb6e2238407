/*
 * Plain holder of one module's sync state: the update sequence count, last sync time, state and
 * type codes, clear count and last clear time. No method checks or converts a value; each getter
 * returns what the matching setter stored. The default constructor leaves the counts and codes at
 * 0 and the dates null, so an unfilled object reads as never synced or cleared.
 */
package com.dordenia.framework.datasync.cloud.entity;

import java.util.Date;

public class SyncInfo
{
	/**
	 * 模块Id
	 */
    private String moduleId;
    
    /**
     * 更新序列号
     */
    private int syncCount;
    
    /**
     * 上次同步时间
     */
    private Date syncTime;
    
    /**
     * 状态
     */
    private int syncState;
    
    /**
     * 同步方式
     */
    private int syncType;
    
    /**
     * 清除次数
     */
    private int clearCount;
    
    /**
     * 上次清除时间
     */
    private Date clearTime;

    public SyncInfo()
    {
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    public int getSyncCount()
    {
        return syncCount;
    }

    public void setSyncCount(int syncCount)
    {
        this.syncCount = syncCount;
    }

    public Date getSyncTime()
    {
        return syncTime;
    }

    public void setSyncTime(Date syncTime)
    {
        this.syncTime = syncTime;
    }

    public int getSyncState()
    {
        return syncState;
    }

    public void setSyncState(int syncState)
    {
        this.syncState = syncState;
    }

    public int getSyncType()
    {
        return syncType;
    }

    public void setSyncType(int syncType)
    {
        this.syncType = syncType;
    }

    public int getClearCount()
    {
        return clearCount;
    }

    public void setClearCount(int clearCount)
    {
        this.clearCount = clearCount;
    }

    public Date getClearTime()
    {
        return clearTime;
    }

    public void setClearTime(Date clearTime)
    {
        this.clearTime = clearTime;
    }
}
