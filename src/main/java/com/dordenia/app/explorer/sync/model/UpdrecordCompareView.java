/*
 * Read-only comparison view of an update record built from a JSON object, carrying the id,
 * handling state, update count, time and record type, with no setters. Unlike SyncUpdRecord it
 * does not extend BasicUpdRecord, and it parses recordtime only as a date string.
 */
package com.dordenia.app.explorer.sync.model;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * 更新记录比较对象
 *
 */
public class UpdrecordCompareView
{
    /**
     *数据标识
     */
    private String dataId;

    /**
     * 处理状态
     */
    private int handleState;

    /**
     * 更新个数
     */
    private int updCount;

    /**
     * 最后修改时间
     */
    private Date recordTime;

    /**
     * 记录类型
     */
    private RecordType recordType;

    /**
     * 构造函数
     * @param json
     */
    public UpdrecordCompareView(JSONObject json)
    {
        this.dataId = json.optString("dataid");
        this.handleState = json.optInt("handlestate");
        this.updCount = json.optInt("updcount");
        this.recordTime = DataStoreUtil.getDateFromString(json.optString("recordtime"));
        this.recordType = RecordType.getByValue(json.optInt("recordtype"));
    }

    public String getDataId()
    {
        return dataId;
    }

    public int getHandleState()
    {
        return handleState;
    }

    public Date getRecordTime()
    {
        return recordTime;
    }

    public int getUpdCount()
    {
        return updCount;
    }

    public RecordType getRecordType()
    {
        return recordType;
    }

    /**
     * Same rule as BasicUpdRecord.isDeleteType: DELETE or TRASHED counts as deleted, and a null
     * type does not.
     */
    public boolean isDeleteType()
    {
        return recordType != null
                && (recordType.equals(RecordType.DELETE)
                || recordType.equals(RecordType.TRASHED));
    }
}
