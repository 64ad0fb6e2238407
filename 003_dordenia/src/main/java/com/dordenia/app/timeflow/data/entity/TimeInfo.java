/*
 * Carries a tag's snippet together with its related TimeCard, the main card's ID, completion
 * records, extension JSON and several flags. Each field has a plain getter and setter with no
 * checks. Object getters return the stored reference, so callers sharing a TimeInfo also share its
 * card and JSON objects.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.json.JSONObject;

//timeCard对应的时间信息，包括关联卡片、anchor及completed信息
public class TimeInfo {

    private InfoSnippet infoSnippet; //标签对应的信息
    private JSONObject completeds; //课程完成记录
    private JSONObject origin; //扩展字段
    private JSONObject presrc; //扩展字段
    private JSONObject moreFields; //扩展字段
    private String mainCardID; //主卡片ID
    /**
     * Boxed like TimeCard's field of the same name, so a null here can be passed straight to
     * TimeCard.setAfterTimeLen without unboxing.
     */
    private Integer afterTimeLen; //迟到勾取时间
    private TimeCard relateCard; //time card
    private String source; //time card来源
    /**
     * anchor and forceCompleted have no initializer, so each has three states: null when unset,
     * true or false. Unboxing either one in a plain if throws NullPointerException when it is
     * null.
     */
    private Boolean anchor; //是否置顶
    private Boolean forceCompleted; //是否强制完成
    /**
     * Primitive boolean, so it stays false until setUpdate(true) is called.
     */
    private boolean update; //是否包含需要更新的内容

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

    public JSONObject getCompleteds() {
        return completeds;
    }

    public void setCompleteds(JSONObject completeds) {
        this.completeds = completeds;
    }

    public Boolean getForceCompleted() {
        return forceCompleted;
    }

    public void setForceCompleted(Boolean forceCompleted) {
        this.forceCompleted = forceCompleted;
    }

    public InfoSnippet getInfoSnippet() {
        return infoSnippet;
    }

    public void setInfoSnippet(InfoSnippet infoSnippet) {
        this.infoSnippet = infoSnippet;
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

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
