package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * Plain data holder; every field stays null until its setter is called.
 */
public class TimeFlowConfig {
    /**
     * Fixed id kept as a string constant and not checked anywhere in this class.
     */
    public final static String TIMEFLOW_COLOR_ID = "64216ae03f3c1de4c4338ea3";

    private String id;
    private String dispname;
    private String status;
    /**
     * Stored and returned by reference, so changing the Date outside also changes this entity.
     */
    private Date updateTime;
    private JSONObject morefields;

    /**
     * Getter for property 'id'
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for property 'id'
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for property 'dispname'
     *
     * @return dispname
     */
    public String getDispname() {
        return dispname;
    }

    /**
     * Setter for property 'dispname'
     *
     * @param dispname
     */
    public void setDispname(String dispname) {
        this.dispname = dispname;
    }

    /**
     * Getter for property 'status'
     *
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Setter for property 'status'
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Getter for property 'updateTime'
     *
     * @return updateTime
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Setter for property 'updateTime'
     *
     * @param updateTime
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Getter for property 'morefields'
     *
     * @return morefields
     */
    public JSONObject getMorefields() {
        return morefields;
    }

    /**
     * Setter for property 'morefields'
     *
     * @param morefields
     */
    public void setMorefields(JSONObject morefields) {
        // The given object is kept as is, not copied, so later edits by the caller show up here.
        this.morefields = morefields;
    }
}
