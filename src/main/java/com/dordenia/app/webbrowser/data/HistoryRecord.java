/*
 * Holds one visited page as DbAccess reads and writes it. A null or empty id marks a record not
 * yet stored, and accessTime defaults to construction time.
 */
package com.dordenia.app.webbrowser.data;

import java.util.Date;

/**
 * One row of webbrowser.history; the latest visit sorts first.
 */
public class HistoryRecord implements Comparable<HistoryRecord> {

    private String id;
    private String url;
    private String title;
    private Date accessTime = new Date();

    public HistoryRecord() {
    }

    public HistoryRecord(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(Date accessTime) {
        this.accessTime = accessTime;
    }

    @Override
    public int compareTo(HistoryRecord o) {
        // The argument is compared against this, so a later accessTime comes first when sorted. A
        // null time on either side throws NullPointerException.
        return o.accessTime.compareTo(accessTime);
    }
}
