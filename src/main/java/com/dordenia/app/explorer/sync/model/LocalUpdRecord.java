/*
 * Update record for local data that adds a needsync flag, set once in the constructor together
 * with all inherited fields.
 */
package com.dordenia.app.explorer.sync.model;

import java.util.Date;

public class LocalUpdRecord extends BasicUpdRecord{
    /**
     * Boxed, so it may be null; it has no setter, and the getter returns it as stored.
     */
    private Boolean needsync;

    public LocalUpdRecord(String dataId,DataType dataType,Date recordTime,RecordType recordType,String fullPathList,Boolean needsync){
        this.dataId = dataId;
        this.dataType = dataType;
        this.recordTime = recordTime;
        this.recordType = recordType;
        this.fullPathList = fullPathList;
        this.needsync = needsync;
    }

    public Boolean getNeedsync() {
        return needsync;
    }
}
