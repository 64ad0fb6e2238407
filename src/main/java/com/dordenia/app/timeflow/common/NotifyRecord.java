/*
 * Holds one notification entry for an isid and a pipsid: a start time, an end time, a notified
 * flag and an integer type, read from and written to a JSONObject. The JSON constructor fills only
 * the keys that are present. toJSONObject writes id, isid, pipsid and the two times only when they
 * are non-null, but always writes notified and type. Times are kept as Date objects and the flag
 * as a Boolean, not as text.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotifyRecord implements TFObject {

    /**
     *
     * id：唯一标识符<br>
     * isid:提醒对应的IS的ID<br>
     * pipsid:提醒对应的pipsid<br>
     * stime:开始提醒时间<br>
     * etime:结束提醒时间<br>
     * notified：是否已提醒<br>
     * type：提醒类型<br>
     */
    private String id;
    private String isid;
    private String pipsid;

    private Date stime;
    private Date etime;
    private boolean notified;

    private int type;

    /**
     * Sets notified to false and type to 0, the same values the JSON constructor leaves when those
     * keys are absent; the ids and times stay null for the setters to fill.
     */
    public NotifyRecord() {
        this.notified = false;
        this.type = 0;
    }

    /**
     * Only JSONException is caught and logged. A ClassCastException from a wrongly typed value, or
     * a NullPointerException from unboxing a null notified value, is thrown out of the
     * constructor.
     */
    public NotifyRecord(JSONObject tfisJSON) {
        try {
            if (tfisJSON.has("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.has("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.has("pipsid")) {
                this.pipsid = (String) tfisJSON.get("pipsid");
            }
            if (tfisJSON.has("stime")) {
                this.stime = (Date) tfisJSON.get("stime");
            }
            if (tfisJSON.has("etime")) {
                this.etime = (Date) tfisJSON.get("etime");
            }
            if (tfisJSON.has("notified")) {
                // The value must be a Boolean object; it is unboxed into the primitive field.
                this.notified = (Boolean) tfisJSON.get("notified");
            }
            if (tfisJSON.has("type")) {
                // Unlike the other keys, type is read with optInt instead of a cast.
                this.type = tfisJSON.optInt("type");
            }
        } catch (JSONException ex) {
            Logger.getLogger(NotifyRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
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

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            if (this.id != null) {
                obj.put("id", this.id);
            }
            if (this.isid != null) {
                obj.put("isid", this.isid);
            }

            if (this.pipsid != null) {
                obj.put("pipsid", this.pipsid);
            }

            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (this.stime != null) {
                obj.put("stime", this.stime);
            }

            if (this.etime != null) {
                obj.put("etime", this.etime);
            }
            // notified and type are written even when false and 0, so a round trip through the
            // JSON constructor keeps them exactly.
            obj.put("notified", notified);
            obj.put("type", type);

            return obj;
        } catch (JSONException ex) {
            // On a JSONException this logs at SEVERE and returns null rather than a partly filled
            // object.
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * @return the starttime
     */
    public Date getStime() {
        return stime;
    }

    /**
     * @param starttime the starttime to set
     */
    public void setStime(Date starttime) {
        this.stime = starttime;
    }

    /**
     * @return the endtime
     */
    public Date getEtime() {
        return etime;
    }

    /**
     * @param endtime the endtime to set
     */
    public void setEtime(Date endtime) {
        this.etime = endtime;
    }

    /**
     * @return the notified
     */
    public boolean isNotified() {
        return notified;
    }

    /**
     * @param notified the notified to set
     */
    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    /**
     * @return the pipsid
     */
    public String getPipsID() {
        return pipsid;
    }

    /**
     * @param pipsid the pipsid to set
     */
    public void setPipsID(String pipsid) {
        this.pipsid = pipsid;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

}
