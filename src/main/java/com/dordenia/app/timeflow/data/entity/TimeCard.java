/*
 * Carries one time card as mutable state: title, start and end dates, place, flags for main,
 * completed, hidden, deleted and info-deleted, source and timing details, an optional repeat rule
 * and several JSON blobs. Each field has a plain getter and setter pair that stores or returns the
 * reference as given, with no checks. clone copies all thirty-seven fields into a new card but
 * shares every mutable object with the original, so the two cards stay linked through their dates,
 * JSON objects and repeat rule.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class TimeCard {

    /**
     * 时间卡片ID
     */
    private String id;

    /**
     * 时间卡片标题
     */
    private String title;

    /**
     * 时间卡片的起始时间
     */
    private Date start;

    /**
     * 时间卡片的结束时间
     */
    private Date end;

    /**
     * 时间卡片的地点
     */
    private String address;

    private String isid;

    /**
     * Like completed, hidden, deleted and infoDeleted, this boxed flag starts as false, but its
     * setter accepts null, so code that unboxes the getter's result directly can throw
     * NullPointerException.
     */
    private Boolean main = false;

    /**
     * 是否已经完成
     */
    private Boolean completed = false;

    /**
     * 是否隐藏
     */
    private Boolean hidden = false;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 时间卡片的信息分类
     */
    private String infocat;

    /**
     * 时间卡片的类型
     */
    private int type;

    private String section;

    /**
     * A second start and end pair kept apart from start and end; nothing in this class relates the
     * two pairs or checks their order.
     */
    private Date infoStart;

    private Date infoEnd;

    /**
     * 起始时间类型
     */
    private Integer startTimeType;

    /**
     * 结束时间类型
     */
    private Integer endTimeType;

    private String pipsid;

    private String destPersonName;

    private String labelPersonName;

    /**
     * 周期信息
     */
    private CycleInfo cycle;

    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0;
     * type behaves the same way.
     */
    private int srcType;

    private String srcChannel;

    private String source;

    /**
     * presrc, color, origin and moreFields are JSONObject references stored as given, so a change
     * made through one holder is seen by every card sharing the object.
     */
    private JSONObject presrc;

    /** The card's own colours ({"color1":..,"color2":..}); null keeps the node's default. */
    private JSONObject color;

    private JSONObject origin;

    private String calendarType;

    /**
     * Unlike the other boxed flags, anchor has no initializer and stays null until set.
     */
    private Boolean anchor;

    /**
     * 信息源的提前时长
     */
    private Integer beforeTimeLen;

    /**
     * 信息源的滞后时长
     */
    private Integer afterTimeLen;

    private String tpid;

    private String inhertitle;

    private JSONObject moreFields;

    /**
     * 是否删除
     */
    private Boolean deleted = false;

    /**
     * 信息源删除
     */
    private Boolean infoDeleted = false;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * afterTimeLen, beforeTimeLen, startTimeType and endTimeType are boxed Integers with no
     * initializer, so null marks a value never set, distinct from 0.
     */
    public Integer getAfterTimeLen() {
        return afterTimeLen;
    }

    public void setAfterTimeLen(Integer afterTimeLen) {
        this.afterTimeLen = afterTimeLen;
    }

    public Boolean getAnchor() {
        return anchor;
    }

    public void setAnchor(Boolean anchor) {
        this.anchor = anchor;
    }

    public Integer getBeforeTimeLen() {
        return beforeTimeLen;
    }

    public void setBeforeTimeLen(Integer beforeTimeLen) {
        this.beforeTimeLen = beforeTimeLen;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public CycleInfo getCycle() {
        return cycle;
    }

    public void setCycle(CycleInfo cycle) {
        this.cycle = cycle;
    }

    public String getDestPersonName() {
        return destPersonName;
    }

    public void setDestPersonName(String destPersonName) {
        this.destPersonName = destPersonName;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Integer getEndTimeType() {
        return endTimeType;
    }

    public void setEndTimeType(Integer endTimeType) {
        this.endTimeType = endTimeType;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getInfoEnd() {
        return infoEnd;
    }

    public void setInfoEnd(Date infoEnd) {
        this.infoEnd = infoEnd;
    }

    public Date getInfoStart() {
        return infoStart;
    }

    public void setInfoStart(Date infoStart) {
        this.infoStart = infoStart;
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

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public Boolean getMain() {
        return main;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }

    public JSONObject getMoreFields() {
        return moreFields;
    }

    public void setMoreFields(JSONObject moreFields) {
        this.moreFields = moreFields;
    }

    public JSONObject getOrigin() {
        return origin;
    }

    public void setOrigin(JSONObject origin) {
        this.origin = origin;
    }

    public String getPipsid() {
        return pipsid;
    }

    public void setPipsid(String pipsid) {
        this.pipsid = pipsid;
    }

    public JSONObject getColor() {
        return color;
    }

    public void setColor(JSONObject color) {
        this.color = color;
    }

    public JSONObject getPresrc() {
        return presrc;
    }

    public void setPresrc(JSONObject presrc) {
        this.presrc = presrc;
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

    public Date getStart() {
        // Returns the live Date; calling setTime on it changes this card and any clone that shares
        // it.
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Integer getStartTimeType() {
        return startTimeType;
    }

    public void setStartTimeType(Integer startTimeType) {
        this.startTimeType = startTimeType;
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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getLabelPersonName() {
        return labelPersonName;
    }

    public void setLabelPersonName(String labelPersonName) {
        this.labelPersonName = labelPersonName;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getInfoDeleted() {
        return infoDeleted;
    }

    public void setInfoDeleted(Boolean infoDeleted) {
        this.infoDeleted = infoDeleted;
    }

    /**
     * Overrides Object.clone with a public, covariant version that throws no checked exception and
     * never calls super.clone, so the class works without implementing Cloneable.
     */
    @Override
    public TimeCard clone() {
        // The new card begins with the field defaults, and every setter below overwrites them,
        // copying nulls over the false defaults where the original holds null.
        TimeCard clone = new TimeCard();
        // One setter per field; a field added to the class but left out of this list comes back
        // from clone with its default value, such as null or false.
        clone.setAddress(getAddress());
        clone.setAfterTimeLen(getAfterTimeLen());
        clone.setAnchor(getAnchor());
        clone.setBeforeTimeLen(getBeforeTimeLen());
        clone.setCalendarType(getCalendarType());
        clone.setCompleted(getCompleted());
        // createTime and updateTime are copied unchanged, so the clone reports the same creation
        // and update moments as the original.
        clone.setCreateTime(getCreateTime());
        // The repeat rule is passed by reference, so both cards hold the same CycleInfo and the
        // same deadline Date.
        clone.setCycle(getCycle());
        clone.setDeleted(getDeleted());
        clone.setDestPersonName(getDestPersonName());
        clone.setEnd(getEnd());
        clone.setEndTimeType(getEndTimeType());
        clone.setHidden(getHidden());
        clone.setId(getId());
        clone.setInfoDeleted(getInfoDeleted());
        clone.setInfoEnd(getInfoEnd());
        clone.setInfoStart(getInfoStart());
        clone.setInfocat(getInfocat());
        clone.setInhertitle(getInhertitle());
        clone.setIsid(getIsid());
        clone.setLabelPersonName(getLabelPersonName());
        clone.setMain(getMain());
        // The JSON objects are shared as well, so a key put into the clone's moreFields also
        // appears in the original's.
        clone.setMoreFields(getMoreFields());
        clone.setOrigin(getOrigin());
        clone.setPipsid(getPipsid());
        clone.setPresrc(getPresrc());
        clone.setColor(getColor());
        clone.setSection(getSection());
        clone.setSource(getSource());
        clone.setSrcChannel(getSrcChannel());
        clone.setSrcType(getSrcType());
        // start and end, like the other Date fields, are copied as references; to move the clone
        // without moving the original, give it new Date objects through the setters.
        clone.setStart(getStart());
        clone.setStartTimeType(getStartTimeType());
        clone.setTitle(getTitle());
        clone.setTpid(getTpid());
        clone.setType(getType());
        clone.setUpdateTime(getUpdateTime());
        return clone;
    }
}
