/*
 * Holds one time-flow item's data as a mutable bean: private fields with paired getters and
 * setters and no other logic. Every accessor reads or writes its field directly, with no
 * validation, defaulting or copying. Nothing in the class ties fields to each other, so keeping
 * them consistent is left to whoever fills the bean.
 */
package com.dordenia.app.timeflow.service.bo;

import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * There are no equals, hashCode or toString overrides, so instances compare by identity. Two beans
 * holding the same values are not equal.
 */
public class TFServiceBizData {
    private String title;
    private String isid;
    private String tpid;
    /**
     * type is a primitive int, so a bean whose setter was never called reports 0. Callers cannot
     * tell an unset value from an explicit 0.
     */
    private int type;
    private String infocat;
    /**
     * infoStart and infoEnd are stored exactly as passed; nothing checks that either is non-null
     * or that the end comes after the start.
     */
    private Date infoStart;
    /**
     * startTimeType and endTimeType are boxed, so null means unset. Unboxing a null value into an
     * int throws NullPointerException.
     */
    private Integer startTimeType;
    private Date infoEnd;
    private Integer endTimeType;
    private String destPersonName;
    private String labelPersonName;


    /**
     * beforeTimeLen and afterTimeLen are also Integer, so their getters can return null and
     * callers must check before doing arithmetic.
     */
    private Integer beforeTimeLen;
    private Integer afterTimeLen;
    private String address;
    private String calendarType;
    /**
     * The cycle object is held by reference, so changes made through the caller's copy show up
     * here as well.
     */
    private CycleInfo cycle;

    /**
     * srcType is a primitive int like type and defaults to 0 when never set.
     */
    private int srcType;
    private String srcChannel;
    private String pipsid;
    private String source;
    /**
     * anchor is a Boolean with three states: true, false or null. A test such as if (getAnchor())
     * throws NullPointerException while it is unset.
     */
    private Boolean anchor;

    /**
     * The JSONObject fields are shared with the caller. Mutating an object returned by a getter
     * changes this bean's state without any setter call.
     */
    private JSONObject moreFields;
    private JSONObject origin;
    private JSONObject presrc;

    private String mainCardID;

    /**
     * createTime and updateTime are mutable Date instances stored by reference. Calling setTime on
     * a value obtained from a getter alters this bean.
     */
    private Date createTime;
    private Date updateTime;

    private JSONObject completeds;

    private JSONObject colors;
    /**
     * hiddens keeps the list passed in; it may be null, and additions or removals made through
     * either reference are seen by both holders.
     */
    private List<Boolean> hiddens;
    private JSONObject deleteds;
    /**
     * infoDeleted, like forceCompleted further down, is a nullable Boolean, so null must be
     * handled separately from false.
     */
    private Boolean infoDeleted;

    /**
     * relateCard stores the given TimeCard reference as is, with no copy.
     */
    private TimeCard relateCard;

    private Boolean forceCompleted;


    /**
     * beginDate shares its Date with the caller as the other date fields do. lessonWeeks and
     * lessonIndex are plain strings that are never parsed here.
     */
    private Date beginDate;
    private String lessonWeeks;
    private String lessonIndex;
    private String teacher;



    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public JSONObject getCompleteds() {
        return completeds;
    }

    public void setCompleteds(JSONObject completeds) {
        this.completeds = completeds;
    }

    public JSONObject getColors() {
        return colors;
    }

    public void setColors(JSONObject colors) {
        this.colors = colors;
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

    public String getLabelPersonName() {
        return labelPersonName;
    }

    public void setLabelPersonName(String labelPersonName) {
        this.labelPersonName = labelPersonName;
    }

    public Integer getEndTimeType() {
        return endTimeType;
    }

    public void setEndTimeType(Integer endTimeType) {
        this.endTimeType = endTimeType;
    }

    public Boolean getForceCompleted() {
        return forceCompleted;
    }

    public void setForceCompleted(Boolean forceCompleted) {
        this.forceCompleted = forceCompleted;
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

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public String getMainCardID() {
        return mainCardID;
    }

    public void setMainCardID(String mainCardID) {
        this.mainCardID = mainCardID;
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

    public JSONObject getPresrc() {
        return presrc;
    }

    public void setPresrc(JSONObject presrc) {
        this.presrc = presrc;
    }

    public TimeCard getRelateCard() {
        return relateCard;
    }

    public void setRelateCard(TimeCard relateCard) {
        this.relateCard = relateCard;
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

    public String getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(String lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public String getLessonWeeks() {
        return lessonWeeks;
    }

    public void setLessonWeeks(String lessonWeeks) {
        this.lessonWeeks = lessonWeeks;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public JSONObject getDeleteds() {
        return deleteds;
    }

    public void setDeleteds(JSONObject deleteds) {
        this.deleteds = deleteds;
    }

    /**
     * Returns the live list rather than a copy, so edits by the caller change this bean.
     */
    public List<Boolean> getHiddens() {
        return hiddens;
    }

    public void setHiddens(List<Boolean> hiddens) {
        this.hiddens = hiddens;
    }

    public Boolean getInfoDeleted() {
        return infoDeleted;
    }

    public void setInfoDeleted(Boolean infoDeleted) {
        this.infoDeleted = infoDeleted;
    }
}
