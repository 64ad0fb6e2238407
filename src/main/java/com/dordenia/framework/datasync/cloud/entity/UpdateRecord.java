/*
 * A local change record with an integer handle state on top of the base fields; the sync task
 * uploads the ones that UpdateRecordManager reports as not synced.
 */
package com.dordenia.framework.datasync.cloud.entity;

public class UpdateRecord extends BaseRecord
{
	/**
	 * 处理状态
	 */
    private int handleState;

    public int getHandleState()
    {
        return handleState;
    }

    public void setHandleState(int handleState)
    {
        this.handleState = handleState;
    }
}
