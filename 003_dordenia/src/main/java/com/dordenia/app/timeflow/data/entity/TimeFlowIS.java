/*
 * Holds one tag as placed on the time flow, with the same kinds of IDs as TimeCard, a single start
 * and end span, titles, category, source, calendar type, the raw origin message and several flags.
 * Each field is reached through a plain getter and setter with no checks. Flags and counters are
 * primitive, so an untouched object reads false or 0 rather than null, except type, which starts
 * at -1.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class TimeFlowIS {

    private String id; // 时间线上标签的唯一标识
    private String isid; // 内部服务ID
    private String tpid; // 第三方消息ID
    private String pipsid; // 产品标签ID
    /**
     * Starts at -1 instead of the int default 0, and stays there until setType is called. This
     * lets code tell an unset type apart from one set to 0.
     */
    private int type = -1; // 时间线上标签的类型
    private Date starttime; // 标签里的开始时间
    private Date endtime; // 标签里的结束时间
    private Date createTime; //创建时间
    private String inhertitle; //标签关联引用信息的title
    private String title; //标签名称
    private String infocat; //标签所关联引用信息的分类
    private String labeladdress;
    /**
     * Primitive boolean, so unlike TimeCard's nullable anchor this flag is never null and reads
     * false until set. isMainCard and completed work the same way.
     */
    private boolean isPastAnchor; //时间线上标签前置标签
    private int srcType;
    private String srcChannel;
    private boolean isMainCard; //是否是主卡片
    private String source; //该标签引用信息的来源
    private String calendarType;
    private JSONObject origin; // 原始的消息内容
    private boolean completed; //标签所引用信息是否完成
    /**
     * No initializer, so it reads 0 until setTimeType is called.
     */
    private int timeType;

    /**
     * Sets nothing beyond the field initializers, which leaves type at -1 and every other field at
     * its Java default.
     */
    public TimeFlowIS() {
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfocat() {
        return infocat;
    }

    public void setInfocat(String infocat) {
        this.infocat = infocat;
    }

    public String getInhertitle() {
        return inhertitle;
    }

    public void setInhertitle(String inhertitle) {
        this.inhertitle = inhertitle;
    }

    /**
     * The getter is named isIsPastAnchor because the field itself begins with is. Bean tools that
     * derive property names from accessors would therefore see a property called isPastAnchor.
     */
    public boolean isIsPastAnchor() {
        return isPastAnchor;
    }

    public void setIsPastAnchor(boolean isPastAnchor) {
        this.isPastAnchor = isPastAnchor;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public String getLabeladdress() {
        return labeladdress;
    }

    public void setLabeladdress(String labeladdress) {
        this.labeladdress = labeladdress;
    }

    public boolean isIsMainCard() {
        return isMainCard;
    }

    public void setIsMainCard(boolean isMainCard) {
        this.isMainCard = isMainCard;
    }

    public String getPipsid() {
        return pipsid;
    }

    public void setPipsid(String pipsid) {
        this.pipsid = pipsid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSrcChannel() {
        return srcChannel;
    }

    public void setSrcChannel(String srcChannel) {
        this.srcChannel = srcChannel;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public Date getStarttime() {
        return starttime;
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored JSONObject itself, so edits made through it change this object's origin.
     */
    public JSONObject getOrigin() {
        return origin;
    }

    public void setOrigin(JSONObject origin) {
        this.origin = origin;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
