/*
 * Extends SyncInfo with the fields a lesson sync adds: a pin flag, a source, the course completion
 * records and card colours. Each is reached through a plain getter and setter.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

public class LessonSyncInfo extends SyncInfo {

    /**
     * No initializer, so this is null until set, and callers must handle null before unboxing it.
     */
    private Boolean anchor; //是否置顶
    private String source;
    private JSONObject completeds; //课程完成记录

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The lesson's card colours, as TimeInfo carries them. */
    private JSONObject colors;

    public JSONObject getColors() {
        return colors;
    }

    public void setColors(JSONObject colors) {
        this.colors = colors;
    }
}
