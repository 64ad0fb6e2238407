/*
 * Keeps a count and a most recent year for an isid and timecardid pair, and copies these to and
 * from a raw Map or a JSONObject under the keys id, isid, timecardid, count and recentYear. It
 * follows the same rules as the other count record in this package, but the year key is camel case
 * and the year is an int rather than a Date. Both readers copy only the keys that are present and
 * cast each value. Both writers leave out null strings and any count or year that is not positive.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeCardRelation implements TFObject {

    /*
     * id：唯一标识符
     * isid：该TPIS的isid
     * timecardid：时间卡id
     * count：出现次数
     * recentYear：最临近的出现年份
     */
    private String id;
    private String isid;
    private String timecardid;
    private int count;
    private int recentYear;

    /**
     * Sets only isid; count and recentYear start at 0, which the writers treat as absent.
     */
    public TimeCardRelation(String isid) {
        this.isid = isid;
    }

    /**
     * Catches every Exception and prints only its message, so a wrongly typed value or a null map
     * leaves a partly filled object instead of failing the caller.
     */
    public TimeCardRelation(Map tfisJSON) {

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
                // The value must be an Integer object; a Long, a String or a null fails the cast
                // or the unboxing, and the catch below handles it.
                this.count = (Integer) tfisJSON.get("count");
            }
            if (tfisJSON.containsKey("recentYear")) {
                // The key is read as recentYear in camel case, while the other keys are lower
                // case; the writers use the same spelling.
                this.recentYear = (Integer) tfisJSON.get("recentYear");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Follows the same rules as the Map constructor, using has and get, and also catches every
     * Exception.
     */
    public TimeCardRelation(JSONObject tfisJSON) {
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
            if (tfisJSON.has("recentYear")) {
                this.recentYear = (Integer) tfisJSON.get("recentYear");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Returns a fresh raw HashMap whose keys match those the Map constructor reads.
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

            if (this.count > 0) {
                obj.put("count", this.count);
            }
            // Only a positive year is written, so recentYear 0 and negative years are left out and
            // read back as 0.
            if (this.recentYear > 0) {
                obj.put("recentYear", this.recentYear);
            }

            return obj;
        } catch (Exception ex) {
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Implements TFObject with the same key rules as toHashMap. A JSONException is logged at
     * SEVERE and the method returns null.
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
            if (this.recentYear > 0) {
                obj.put("recentYear", this.recentYear);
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
     * @return the recentYear
     */
    public int getRecentYear() {
        return recentYear;
    }

    /**
     * @param recentYear the recentYear to set
     */
    public void setRecentYear(int recentYear) {
        this.recentYear = recentYear;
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
    @Override
    public String getID() {
        return id;
    }

    /**
     * @param id the id to set
     */
    @Override
    public void setID(String id) {
        this.id = id;
    }

    /**
     * @return the isid
     */
    @Override
    public String getISID() {
        return isid;
    }

    /**
     * @param isid the isid to set
     */
    @Override
    public void setISID(String isid) {
        this.isid = isid;
    }

}
