/*
 * Common base for update records, holding the data id, data type, last-modified time, record type
 * and full path id list as protected fields that subclass constructors assign directly. It also
 * adds two classification checks over the record type and the data type, and both checks return
 * false instead of failing when the field they test is null.
 */
package com.dordenia.app.explorer.sync.model;

import java.util.Date;

/**
 * 更新记录公共父类
 */
public class BasicUpdRecord
{
    /**
     * 数据id
     */
    protected String dataId;

    /**
     * 类型
     */
    protected DataType dataType;

    /**
     * 最后修改时间
     */
    protected Date recordTime;

    /**
     * 记录类型
     */
    protected RecordType recordType;

    /**
     * 全路径id
     */
    protected String fullPathList;

    public String getDataId()
    {
        return dataId;
    }

    public void setDataId(String dataId)
    {
        this.dataId = dataId;
    }


    public DataType getDataType()
    {
        return dataType;
    }

    public void setDataType(DataType dataType)
    {
        this.dataType = dataType;
    }

    public String getFullPathList()
    {
        return fullPathList;
    }

    public void setFullPathList(String fullPathList)
    {
        this.fullPathList = fullPathList;
    }

    public Date getRecordTime()
    {
        return recordTime;
    }

    public void setRecordTime(Date recordTime)
    {
        this.recordTime = recordTime;
    }

    public RecordType getRecordType()
    {
        return recordType;
    }

    public void setRecordType(RecordType recordType)
    {
        this.recordType = recordType;
    }

    public boolean isDeleteType()
    {
        // Returns true only for DELETE or TRASHED, so any other record type, or a null one, counts
        // as not deleted.
        return recordType != null
                && (recordType.equals(RecordType.DELETE)
                || recordType.equals(RecordType.TRASHED));
    }

    /**
     * 是否属于信息相关的数据类型
     */
    public boolean isDelongInfo()
    {
        // Returns true when dataType is one of the seven INFO-family values listed here, so
        // INFO_RELATION gives true; a null type or any type outside this list gives false.
        return dataType != null
            && (dataType.equals(DataType.INFOPIECE)
                || dataType.equals(DataType.INFO_NODE)
                || dataType.equals(DataType.INFO_GROUP)
                || dataType.equals(DataType.INFO_UNSTRUCT)
                || dataType.equals(DataType.INFO_ANNOTATION)
                || dataType.equals(DataType.INFO_RELATION)
                || dataType.equals(DataType.INFO_USERECORD));
    }
}
