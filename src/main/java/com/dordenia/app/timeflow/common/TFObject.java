package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONObject;

/**
 * 所有的TFObject都应该有一个用以识别自己的ID，一个用以识别自己所属IS的ISID
 *
 */
public interface TFObject {

    /**
     * Get ID
     */
    public String getID();

    /**
     * Set ID
     */
    public void setID(String id);

    /**
     * Get IS ID
     */
    public String getISID();

    /**
     * Set IS ID
     */
    public void setISID(String isid);

    /**
     * Change object to JSONObject
     */
    public JSONObject toJSONObject();
}
