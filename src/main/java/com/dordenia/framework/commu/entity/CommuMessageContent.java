/*
 * Holds a message's content as two JSON objects, a body and an extension, each exposed through a
 * plain getter and setter.
 */
package com.dordenia.framework.commu.entity;

import com.dordenia.platform.json.JSONObject;

public class CommuMessageContent {

    private JSONObject body;
    private JSONObject extension;

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public JSONObject getExtension() {
        return extension;
    }

    public void setExtension(JSONObject extension) {
        this.extension = extension;
    }

}
