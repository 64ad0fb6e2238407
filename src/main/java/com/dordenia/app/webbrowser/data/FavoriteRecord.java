/*
 * Holds one favourite as DbAccess reads and writes it. A null or empty id marks a record not yet
 * stored, and createdTime defaults to the moment the record is built.
 */
package com.dordenia.app.webbrowser.data;

import java.util.Date;

/**
 * One row of webbrowser.favorite; the latest saved sorts first.
 */
public class FavoriteRecord implements Comparable<FavoriteRecord> {

    private String id;
    private String url;
    private String title;
    private String desc;
    private String tag;
    /**
     * Defaults to now, so a record made in memory carries its creation time unless
     * queryFavoriteRecords sets the stored one.
     */
    private Date createdTime = new Date();

    public FavoriteRecord() {
    }

    public FavoriteRecord(String url, String title) {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public int compareTo(FavoriteRecord o) {
        // The argument is compared against this, which gives descending order: a record from 10:05
        // sorts before one from 10:00. A null createdTime on either side throws
        // NullPointerException.
        return o.createdTime.compareTo(createdTime);
    }
}
