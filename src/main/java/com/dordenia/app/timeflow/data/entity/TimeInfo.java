/*
 * Bundles one info snippet with its related time card and the per-info settings around it: deleted
 * and completed markers as JSON, a forced-completion flag, timing, source and colour data, the
 * main card's ID and an update flag. Every accessor stores or returns the reference as given, with
 * no checks or copies.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.json.JSONObject;

public class TimeInfo {

    private InfoSnippet infoSnippet;
    private TimeCard relateCard;
    /**
     * deleteds and completeds have no initializer, so they are null until set, and any change made
     * through them is seen by every holder of the same object.
     */
    private JSONObject deleteds;
    private JSONObject completeds;
    /**
     * Several fields share names and types with TimeCard fields, but this class copies nothing
     * between them; each side must be set on its own.
     */
    private Integer afterTimeLen;
    /**
     * forceCompleted and anchor are boxed and start as null, unlike the primitive update flag,
     * which starts as false.
     */
    private Boolean forceCompleted;
    private Boolean anchor;
    private String source;
    private JSONObject presrc;
    private JSONObject origin;
    private JSONObject moreFields;
    /** The colours the user picked for the info's cards (main card and the others). */
    private JSONObject colors;
    private String mainCardID;
    /**
     * 标识是否有更新
     */
    private boolean update;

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

    public JSONObject getDeleteds() {
        return deleteds;
    }

    public void setDeleteds(JSONObject deleteds) {
        this.deleteds = deleteds;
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

    /**
     * Stores the card itself, not a copy; TimeCard.clone gives a separate card object, though that
     * copy still shares its dates and JSON objects.
     */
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

    public JSONObject getColors() {
        return colors;
    }

    public void setColors(JSONObject colors) {
        this.colors = colors;
    }
}
