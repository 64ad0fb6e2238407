/*
 * Entity for one parsed item of a time card, such as a trip, a stay or a reminder, linked to its
 * card and snippet by tpid and isid. Besides its typed fields it carries three JSON blobs and a
 * raw info-source map. LDataConverter.transPIPSObject flattens all of them into one JSON row,
 * storing the blobs as text and reading the map by fixed keys into a nested "infodata" object.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

public class PIPSObject {

    //	tpid（timeflowpips id），只可以作为参考，不可以作为唯一索引（id）
    private String id;
    //	(time cards id)时刻卡Id
    private String tpid;
    //	(.timeflowIS id)函数ID
    private String isid;
    //	PIPS Type类型ID 如0.00(飞机)、0.01(火车)、0.02(住宿)、0.03(快递)、0.04(租车)、0.05(就餐)、0.06(整天行程)、0.08(提醒)、0.09(证件有效期)、0.10(生日问候)、0.11(会议)、0.12(同行人出行)、0.13(节假日)
    private int type=0;
    //	表明是定时比如出车时间、入住时间 1001
    private boolean timerFlag;
    //	PIPS 标题info category，如：汤家/大会
    private String infocat;
    /**
     * Written to JSON under "inhertitle"; localtitle is written separately under its own key.
     */
    private String inhertitle;
    //	根据模板填充不同的值的title
    private String localtitle;
    //	具体如下：
//	飞机起飞时间
//	火车发车时间
//	入住时间
//	取件时间、派件时间
//	租车时间
//	餐厅时间
//	整天行程
//	提醒
//	证件有效期
//	生日问候时间 
    private Date starttime;
    //	到达时间
//	回程订票日期
//	退房日期 
    private Date endtime;
    //	@ 人
    private String destpersonname;
    //	飞机提前时长（分钟）
//	火车提前时长（分钟）
//	取件提前时长（分钟）
//	住宿提前时长（分钟）【目前16：00】
    private Integer beforetimelen;
    //	飞机延后时长（分钟）
//	火车延后时长（分钟）
//	住宿延后时长（分钟）【目前12：00】
//	返回 int 型
    private Integer aftertimelen;
    //	地址
    private String labeladdress;
    //	数据来源
    private HashMap infoSourceMap=new HashMap();
    //	真实数据
    private JSONObject origin;
    //	转换之前的
    private JSONObject presrc;
    //	更多字段
    private JSONObject moreFields;


    /**
     * Boxed, so an unset length stays null instead of 0, and callers that unbox it must check for
     * null first.
     */
    public Integer getAftertimelen() {
        return aftertimelen;
    }

    public void setAftertimelen(Integer aftertimelen) {
        this.aftertimelen = aftertimelen;
    }

    public Integer getBeforetimelen() {
        return beforetimelen;
    }

    public void setBeforetimelen(Integer beforetimelen) {
        this.beforetimelen = beforetimelen;
    }

    public String getDestpersonname() {
        return destpersonname;
    }

    public void setDestpersonname(String destpersonname) {
        this.destpersonname = destpersonname;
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

    /**
     * Returns the live map, not a copy, so entries a caller adds are seen by the converter. The
     * converter reads srcId, srcType, srcChannel, source, isPastAnchor as a Boolean, calendartype,
     * cycletype, cycleendtime as a Date, cycleunit and cyclefrequency.
     */
    public HashMap getInfoSourceMap() {
        return infoSourceMap;
    }

    /**
     * Passing null replaces the default empty map, and the converter then writes an empty
     * "infodata" object.
     */
    public void setInfoSourceMap(HashMap infoSourceMap) {
        this.infoSourceMap = infoSourceMap;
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

    public String getLabeladdress() {
        return labeladdress;
    }

    public void setLabeladdress(String labeladdress) {
        this.labeladdress = labeladdress;
    }

    public String getLocaltitle() {
        return localtitle;
    }

    public void setLocaltitle(String localtitle) {
        this.localtitle = localtitle;
    }

    public Date getStarttime() {
        return starttime;
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    public boolean isTimerFlag() {
        return timerFlag;
    }

    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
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
     * Serialized as its string form, or as "" when null.
     */
    public JSONObject getOrigin() {
        return origin;
    }

    public void setOrigin(JSONObject origin) {
        this.origin = origin;
    }

    /**
     * Serialized as its string form, or as "{}" when null, unlike origin and presrc.
     */
    public JSONObject getMoreFields(){
        return moreFields;
    }

    public void setMoreFields(JSONObject moreFields){
        this.moreFields=moreFields;
    }

    /**
     * Serialized as its string form, or as "" when null.
     */
    public JSONObject getPresrc() {
        return presrc;
    }

    public void setPresrc(JSONObject presrc) {
        this.presrc = presrc;
    }
}
