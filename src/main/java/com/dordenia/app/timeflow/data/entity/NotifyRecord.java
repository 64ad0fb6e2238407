/*
 * Holds one scheduled notification: its owning ids, a start and an end time, a type and whether it
 * has fired. LDataConverter writes every field to JSON and turns the notified flag into an
 * integer.
 */
package com.dordenia.app.timeflow.data.entity;

import java.util.Date;

public class NotifyRecord {

    private String id;
    private String isid;
    private String pipsid;
    private String timecardid;
    private Date stime; //提醒时间
    private Date etime; //持续时间
    /**
     * Starts false, so a new record counts as not yet sent until setNotified(true) is called.
     */
    private boolean notified=false;
    /**
     * Defaults to 0 here instead of being left for the caller to set.
     */
    private int type=0;//是否为单次提醒

    public Date getEtime() {
        return etime;
    }

    public void setEtime(Date etime) {
        this.etime = etime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getPipsid() {
        return pipsid;
    }

    public void setPipsid(String pipsid) {
        this.pipsid = pipsid;
    }

    public Date getStime() {
        return stime;
    }

    public void setStime(Date stime) {
        this.stime = stime;
    }

    public String getTimecardid() {
        return timecardid;
    }

    public void setTimecardid(String timecardid) {
        this.timecardid = timecardid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
