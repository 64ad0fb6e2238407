/*
 * Carries one put result as a plain mutable bean. Each field is set and read through its own
 * setter and getter, with no validation or copying, so any combination of values, including nulls,
 * is stored and read back unchanged.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;

/**
 * The cloud's answer for one record put by SyncCloudAccess.putDatas: result code 0 is success,
 * updCount the record's update count in the cloud.
 */
public class SyncPutResult {
    private String dataId;
    private DataType dataType;
    /**
     * Holds 0 until setResultCode is called, so a result that was never filled in reads the same
     * as success.
     */
    private int resultCode;
    private String error;
    private int updCount;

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

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getUpdCount() {
        return updCount;
    }

    public void setUpdCount(int updCount) {
        this.updCount = updCount;
    }
}
