/*
 * Records a repeating reminder's progress: the snippet, pips item and time card it belongs to, its
 * reminder type, how many reminders are needed and the most recent reminder time. LDataConverter
 * copies all seven fields into JSON.
 */
package com.dordenia.app.timeflow.data.entity;

import java.util.Date;

public class CycleRecord {

    private String id;
    private String isid;
    private String pipsid;
    private String timecardid;
    private int type; //1准点提醒2重复提醒3间隔提醒
    private int count;// 需要提醒次数
    /**
     * LDataConverter formats this through DataStoreUtil.getStringFromDate and writes it under the
     * key "recenttime".
     */
    private Date recentTime; //最近提醒时间

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public Date getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(Date recentTime) {
        this.recentTime = recentTime;
    }

    public String getTimecardid() {
        return timecardid;
    }

    public void setTimecardid(String timecardid) {
        this.timecardid = timecardid;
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

    public String getPipsid() {
        return pipsid;
    }

    public void setPipsid(String pipsid) {
        this.pipsid = pipsid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
