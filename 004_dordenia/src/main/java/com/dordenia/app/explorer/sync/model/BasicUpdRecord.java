/*
 * Holds the fields every update record shares (id, data type, time, record type and path list) as
 * protected fields that subclasses can fill directly. It also sorts a record into categories
 * through null-safe checks on its record type and data type.
 */
package com.dordenia.app.explorer.sync.model;

import java.util.Date;

/**
 * 表示一条更新记录，包含供所有实体类使用的字段
 */
public class BasicUpdRecord {

    protected String dataId;

    protected DataType dataType;

    protected Date recordTime;

    protected RecordType recordType;

    protected String fullPathList;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getFullPathList() {
        return fullPathList;
    }

    public void setFullPathList(String fullPathList) {
        this.fullPathList = fullPathList;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * True only for DELETE or TRASHED; a record whose record type is still null counts as not
     * deleted.
     */
    public boolean isDeleteType()
    {
        return recordType!=null &&(recordType.equals(RecordType.DELETE) ||  recordType.equals(RecordType.TRASHED));
    }

    /**
     * True for seven data types: INFOPIECE, INFO_NODE, INFO_GROUP, INFO_UNSTRUCT, INFO_ANNOTATION,
     * INFO_RELATION and INFO_USERECORD. A null data type gives false.
     */
    public boolean isDelongInfo()
    {
        return dataType!=null && ( dataType.equals(DataType.INFOPIECE)||
        dataType.equals(DataType.INFO_NODE)||
        dataType.equals(DataType.INFO_GROUP)||
        dataType.equals(DataType.INFO_UNSTRUCT)||
        dataType.equals(DataType.INFO_ANNOTATION)||
        dataType.equals(DataType.INFO_RELATION)||
        dataType.equals(DataType.INFO_USERECORD));
    }

    /**
     * True only for GROUP, GROUP_NODE and GROUP_SORT; NODE, NODE_ENABLE, NODE_SYNC and UNKNOWN
     * fall into neither this group nor the info group.
     */
    public boolean isDelongGroup()
    {
        return dataType!=null && ( dataType.equals(DataType.GROUP) ||
                dataType.equals(DataType.GROUP_NODE)||
                dataType.equals(DataType.GROUP_SORT));
    }
}
