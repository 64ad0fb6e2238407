/*
 * Holds a count and a most recent Date for an isid and timecardid pair, and copies these to and
 * from a raw Map or a JSONObject under the keys id, isid, timecardid, count and recenttime. Both
 * readers copy only the keys that are present and cast each value, so the source must already hold
 * String, Integer and Date objects under those keys. Both writers leave out null fields and any
 * count that is not positive, so a record with count 0 reads back with the same default of 0.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CycleRecord {
    /*
     * id：唯一标识符
     * isid：该TPIS的isid
     * timecardid：时间卡id
     * count：出现次数
     * recenttime：最临近的出现时间
     */

    private String id;
    private String isid;
    private String timecardid;
    private int count;
    private Date recentTime;

    /**
     * Sets only isid; id, timecardid and recentTime stay null and count stays 0 until the setters
     * are called.
     */
    public CycleRecord(String isid) {
        this.isid = isid;
    }

    /**
     * Takes a raw Map. Any exception is caught and only its message is printed, including a
     * ClassCastException from a wrongly typed value or a NullPointerException from a null map. The
     * caller then gets a partly filled object: fields read before the failing key are kept and
     * later ones stay at their defaults.
     */
    public CycleRecord(Map tfisJSON) {

        try {
            if (tfisJSON.containsKey("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.containsKey("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.containsKey("timecardid")) {
                this.timecardid = (String) tfisJSON.get("timecardid");
            }
            if (tfisJSON.containsKey("count")) {
                // The cast to Integer is unboxed into the int field, so a Long or String value
                // fails the cast and a null value fails the unboxing, and both are caught below.
                this.count = (Integer) tfisJSON.get("count");
            }
            if (tfisJSON.containsKey("recenttime")) {
                this.recentTime = (Date) tfisJSON.get("recenttime");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Follows the same rules as the Map constructor, using has and get on the JSONObject. Because
     * every Exception is caught, a bad value still leaves a partial object rather than failing the
     * caller.
     */
    public CycleRecord(JSONObject tfisJSON) {
        try {
            if (tfisJSON.has("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.has("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.has("timecardid")) {
                this.timecardid = (String) tfisJSON.get("timecardid");
            }
            if (tfisJSON.has("count")) {
                this.count = (Integer) tfisJSON.get("count");
            }
            if (tfisJSON.has("recenttime")) {
                this.recentTime = (Date) tfisJSON.get("recenttime");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Builds a fresh raw HashMap on each call. Its keys match the ones the Map constructor reads,
     * so its result can be passed back in.
     */
    public final HashMap toHashMap() {
        HashMap obj = new HashMap();
        try {

            if (this.id != null) {
                obj.put("id", this.id);
            }

            if (this.isid != null) {
                obj.put("isid", this.isid);
            }

            if (this.timecardid != null) {
                obj.put("timecardid", this.timecardid);
            }

            // Only a positive count is written. For example, setCount(0) or setCount(-3) leaves
            // the key out, so reading the map back gives 0 and a negative count is lost.
            if (this.count > 0) {
                obj.put("count", this.count);
            }
            if (this.recentTime != null) {
                // The Date object itself is stored, not formatted text, which is what the readers'
                // cast to Date needs.
                obj.put("recenttime", this.recentTime);
            }

            return obj;
        } catch (Exception ex) {
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Writes the same keys under the same conditions as toHashMap. A JSONException is logged at
     * SEVERE and null is returned, so callers must check for null.
     */
    public final JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {

            if (this.id != null) {
                obj.put("id", this.id);
            }

            if (this.isid != null) {
                obj.put("isid", this.isid);
            }

            if (this.timecardid != null) {
                obj.put("timecardid", this.timecardid);
            }

            if (this.count > 0) {
                obj.put("count", this.count);
            }
            if (this.recentTime != null) {
                obj.put("recenttime", this.recentTime);
            }

            return obj;
        } catch (JSONException ex) {
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the recentTime
     */
    public Date getRecentTime() {
        return recentTime;
    }

    /**
     * @param recentTime the recentTime to set
     */
    public void setRecentTime(Date recentTime) {
        this.recentTime = recentTime;
    }

    /**
     * @return the timecardid
     */
    public String getTimecardid() {
        return timecardid;
    }

    /**
     * @param timecardid the timecardid to set
     */
    public void setTimecardid(String timecardid) {
        this.timecardid = timecardid;
    }

    /**
     * @return the id
     */
    public String getID() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setID(String id) {
        this.id = id;
    }

    /**
     * @return the isid
     */
    public String getISID() {
        return isid;
    }

    /**
     * @param isid the isid to set
     */
    public void setISID(String isid) {
        this.isid = isid;
    }

}
