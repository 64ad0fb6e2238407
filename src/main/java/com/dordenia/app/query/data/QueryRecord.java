/*
 * Holds one history entry as plain fields, each null until set.
 */
package com.dordenia.app.query.data;

import java.util.Date;

/**
 * One search of the history (table query.record): its text and when it was last made.
 */
public class QueryRecord {

    private String id;
    private String sno;
    private String content;
    private Date recordtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessors for sno are named getSNO and setSNO.
     */
    public String getSNO() {
        return sno;
    }

    public void setSNO(String sno) {
        this.sno = sno;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getRecordtime() {
        return recordtime;
    }

    /**
     * Stores the given Date object itself, not a copy.
     */
    public void setRecordtime(Date recordtime) {
        this.recordtime = recordtime;
    }
}
