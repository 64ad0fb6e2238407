/*
 * Holds one time card as a mutable bean: IDs linking it to an internal service, a third-party
 * message and a product or tag, two separate time ranges, reminder offsets, display flags, a cycle
 * and three JSON extension objects. Each field has a plain getter and setter that stores or
 * returns the value as given, with no checks or conversion. Callers therefore own all validation
 * and keep related fields consistent with each other.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class TimeCard {

    private String id; //唯一标识
    private String isid; // 内部服务ID
    private String tpid; // 第三方消息ID
    private String pipsid; // 产品ID/标签ID/公众号ID
    /**
     * Primitive int, so a card whose type was never set reads 0 rather than null; srcType below
     * behaves the same way.
     */
    private int type; //类别
    private String infocat;
    private String inhertitle;
    private String title; //标题
    /**
     * infoStart and infoEnd describe the referenced content, while start and end below are the
     * tag's own span. The setters store each date as given without comparing it with its pair, so
     * keeping start before end is up to the caller.
     */
    private Date infoStart; // 内容时间起始点
    private Date infoEnd; // 内容时间结束点
    private Date start;  // 标签时间起始点
    private Date end; // 标签时间结束点
    /**
     * These four are boxed Integer values that start as null. Code that unboxes them into int
     * arithmetic throws NullPointerException unless a value was set first.
     */
    private Integer beforeTimeLen; //闹钟提醒提前时间
    private Integer afterTimeLen; //迟到勾取时间
    private Integer startTimeType; //开始时间类型
    private Integer endTimeType;
    private String destPersonName; //对象名称
    private String labelPersonName; //标签所属人名称
    private String section; //部门名称
    private String address; //标签消息地址
    private String calendarType; //日历类型
    private String source; //来源
    /**
     * anchor has no initializer, so it can be null, unlike main, completed and hidden below.
     * Callers testing it should compare with Boolean.TRUE or check for null before unboxing.
     */
    private Boolean anchor; //是否置顶
    private int srcType; //触发类型
    private String srcChannel; //触发通道
    /**
     * Starting at false means a fresh card reads as not main, not completed and not hidden without
     * any setter call. setMain, setCompleted and setHidden still accept null and would bring back
     * the unboxing risk.
     */
    private Boolean main = false; //是否是主卡片
    private Boolean completed = false; //是否完成
    private Boolean hidden = false; //是否隐藏
    private CycleInfo cycle; //周期标签
    private Date createTime; //创建时间
    private Date updateTime; //更改时间
    /**
     * The three JSONObject fields hold loose extension data. Their getters hand back the same
     * object, so edits made through a returned reference change this card.
     */
    private JSONObject moreFields; //扩展字段
    private JSONObject origin; //原始值，扩展字段
    private JSONObject presrc; //前置触发，扩展字段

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

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    /**
     * Returns the stored Date itself, not a copy. Mutating it, for example with setTime, changes
     * this card's createTime as well, and the same holds for every Date getter in this class.
     */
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
}
