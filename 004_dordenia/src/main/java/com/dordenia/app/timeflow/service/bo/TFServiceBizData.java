/*
 * Carries the business data of one time-flow item between service-layer code as a mutable bean.
 * Every field is private and is read or written only through its getter and setter, with no
 * validation, defaults or derived values. The fields cover identifiers and classification, a start
 * and an end date each paired with a type code, before and after time lengths, source details,
 * several JSON payloads, completion and deletion data, a related TimeCard, a CycleInfo and a group
 * of timetable fields. Setters store the reference they are given and getters return it as is, so
 * Date, JSONObject, CycleInfo and TimeCard objects stay shared with the caller.
 */
package com.dordenia.app.timeflow.service.bo;

import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class TFServiceBizData {
    private String title;
    private String isid;
    private String tpid;
    /**
     * type and srcType are primitive ints, so an unset value reads as 0 rather than null, unlike
     * the Integer and Boolean wrapper fields elsewhere in this class.
     */
    private int type;
    private String infocat;
    private Date infoStart;
    /**
     * Each date has its own Integer type code: infoStart goes with startTimeType and infoEnd with
     * endTimeType. The bean does not keep a pair consistent, so a date can be set while its type
     * code is still null.
     */
    private Integer startTimeType;
    private Date infoEnd;
    private Integer endTimeType;
    private String destPersonName;
    /**
     * beforeTimeLen and afterTimeLen are boxed Integers, so null (never set) is distinct from 0.
     * Assigning a null one to an int unboxes it and throws NullPointerException.
     */
    private Integer beforeTimeLen;
    private Integer afterTimeLen;
    private String address;
    private String calendarType;
    private CycleInfo cycle;
    private int srcType;
    private String srcChannel;
    private String pipsid;
    private String source;
    /**
     * anchor, infoDeleted and forceCompleted are Boolean objects with three states: true, false
     * and null. Using one directly in an if unboxes it and throws on null, while
     * Boolean.TRUE.equals(value) treats null as false.
     */
    private Boolean anchor;
    /**
     * moreFields, origin, presrc, completeds and deleteds keep the JSONObject they were set with.
     * Changes a caller makes to that object afterwards are seen through the getters.
     */
    private JSONObject moreFields;
    private JSONObject origin;
    private JSONObject presrc;
    private String mainCardID;
    private Date createTime;
    private Date updateTime;
    private JSONObject completeds;
    private JSONObject deleteds;
    private Boolean infoDeleted;
    /**
     * relateCard holds a TimeCard entity from the data layer directly rather than an id.
     */
    private TimeCard relateCard;
    private Boolean forceCompleted;

    // 课表字段
    private Date beginDate;
    /**
     * beginDate, lessonWeeks, lessonIndex and teacher have the same names and types as fields in
     * LessonTime, so values can be copied between the two classes without conversion.
     */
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

    /**
     * Returns the stored object itself, or null if it was never set. Changes made to it alter this
     * bean's state.
     */
    public JSONObject getCompleteds() {
        return completeds;
    }

    public void setCompleteds(JSONObject completeds) {
        this.completeds = completeds;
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

    /**
     * Returns 0 when setType was never called, because the field is a primitive int.
     */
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
     * Returns null when never set, so callers must check for null before unboxing.
     */
    public Boolean getInfoDeleted() {
        return infoDeleted;
    }

    public void setInfoDeleted(Boolean infoDeleted) {
        this.infoDeleted = infoDeleted;
    }
}
