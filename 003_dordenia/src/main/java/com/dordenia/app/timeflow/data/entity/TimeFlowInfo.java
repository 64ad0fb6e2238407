/*
 * Groups an InfoSnippet with a map of its sources and JSON extension objects. Accessors exist here
 * only for infoSnippet, infoSourceMap, moreFields, origin and presrc, and each getter returns the
 * stored reference.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.json.JSONObject;

import java.util.HashMap;

public class TimeFlowInfo {

    private InfoSnippet infoSnippet;
    /**
     * Starts as an empty raw HashMap, so getInfoSourceMap returns a usable map until
     * setInfoSourceMap replaces it, possibly with null. Being raw, it accepts keys and values of
     * any type, and readers must cast what they get.
     */
    private HashMap infoSourceMap = new HashMap();
    private JSONObject moreFields;
    private JSONObject origin;
    private String mainCardID;
    private Boolean anchor;
    private TimeCard relatedCard;
    private String source;
    private JSONObject completeds;
    private JSONObject presrc;

    public InfoSnippet getInfoSnippet() {
        return infoSnippet;
    }

    public void setInfoSnippet(InfoSnippet infoSnippet) {
        this.infoSnippet = infoSnippet;
    }

    public HashMap getInfoSourceMap() {
        return infoSourceMap;
    }

    public void setInfoSourceMap(HashMap infoSourceMap) {
        this.infoSourceMap = infoSourceMap;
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
}
