/*
 * A time-flow entry with ids, a type, start and end dates, titles, a category, a label address,
 * source type and channel, and two flags. It can be built from positional arguments, a Map or a
 * JSONObject, and it is written out by toHashMap or toJSONObject. Both writers emit the same key
 * set that both readers accept, so an entry round-trips through either form, apart from a type of
 * 0 or less. The Map constructor prints and absorbs errors, while the JSON constructor rethrows
 * them as IllegalArgumentException.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeFlowIS implements TFObject {

    private String tpid, id, isid;
    /**
     * -1 marks an unset type; both writers omit any type that is not positive.
     */
    private int type = -1;
    private Date starttime, endtime;
    private String inhertitle, title, infocat;
    private boolean isPastAnchor;
    private boolean isMainCard;
    private String labeladdress;
    /**
     * Defaults to 0, and both writers include it whenever it is not negative, so an unset srcType
     * still goes out as 0.
     */
    private int srcType;

    public String getSrcChannel() {
        return srcChannel;
    }

    public void setSrcChannel(String srcChannel) {
        this.srcChannel = srcChannel;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public boolean isMainCard() {
        return isMainCard;
    }

    public void setMainCard(boolean isMainCard) {
        this.isMainCard = isMainCard;
    }
    /**
     * Ordinary instance state, read by both map and JSON constructors and written by both writers
     * when non-null.
     */
    private String srcChannel;

    /**
     * Fields not given here stay at their defaults: id, titles, category, label address and
     * channel are null, srcType is 0 and isMainCard is false.
     */
    public TimeFlowIS(String tpid, String isid, int type, Date start, Date end) {
        this.tpid = tpid;
        this.isid = isid;
        this.type = type;
        this.starttime = start;
        this.endtime = end;
        this.isPastAnchor = false;
    }

    /**
     * Reads the same keys that toHashMap writes, so its output can be passed back in. Values must
     * already have the field's class (String, Integer, Boolean, Date), or the cast throws and the
     * catch below stops reading.
     */
    public TimeFlowIS(Map tfisJSON) {
        try {
            if (tfisJSON.containsKey("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.containsKey("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.containsKey("type")) {
                // Unboxes the Integer; a null value here throws, which the catch absorbs, leaving
                // later keys unread.
                this.type = (Integer) tfisJSON.get("type");
            }
            if (tfisJSON.containsKey("tpid")) {
                this.tpid = (String) tfisJSON.get("tpid");
            }
            if (tfisJSON.containsKey("title")) {
                this.title = (String) tfisJSON.get("title");
            }
            if (tfisJSON.containsKey("inhertitle")) {
                this.inhertitle = (String) tfisJSON.get("inhertitle");
            }
            if (tfisJSON.containsKey("infocat")) {
                this.infocat = (String) tfisJSON.get("infocat");
            }
            if (tfisJSON.containsKey("isPastAnchor")) {
                // Unboxing a null Boolean throws, so a key mapped to null aborts the remaining
                // reads.
                this.isPastAnchor = (Boolean) tfisJSON.get("isPastAnchor");
            }
            if (tfisJSON.containsKey("isMainCard")) {
                this.isMainCard = (Boolean) tfisJSON.get("isMainCard");
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (tfisJSON.containsKey("starttime")) {
                this.starttime = (Date) tfisJSON.get("starttime");
            }
            if (tfisJSON.containsKey("endtime")) {
                this.endtime = (Date) tfisJSON.get("endtime");
            }
            if (tfisJSON.containsKey("labeladdress")) {
                // A key that is present but mapped to null becomes an empty string, so the writers
                // will then emit "" rather than omit the key.
                this.labeladdress = tfisJSON.get("labeladdress") == null ? "" : (String) tfisJSON.get("labeladdress");

            }
            if (tfisJSON.containsKey("srcType")) {
                this.srcType = (Integer) tfisJSON.get("srcType");
            }
            if (tfisJSON.containsKey("srcChannel")) {
                this.srcChannel = (String) tfisJSON.get("srcChannel");
            }

        } catch (Exception ex) {
            // Only the message is printed; the object survives with the fields read before the
            // failure.
            System.out.println(ex.getMessage());
        }

    }

    /**
     * Same key set as the Map constructor, but any failure is rethrown, so no partially filled
     * object is returned.
     */
    public TimeFlowIS(JSONObject tfisJSON) {
        try {
            if (tfisJSON.has("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.has("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.has("type")) {
                this.type = (Integer) tfisJSON.get("type");
            }
            if (tfisJSON.has("tpid")) {
                this.tpid = (String) tfisJSON.get("tpid");
            }
            if (tfisJSON.has("title")) {
                this.title = (String) tfisJSON.get("title");
            }
            if (tfisJSON.has("inhertitle")) {
                this.inhertitle = (String) tfisJSON.get("inhertitle");
            }
            if (tfisJSON.has("infocat")) {
                this.infocat = (String) tfisJSON.get("infocat");
            }
            if (tfisJSON.has("isPastAnchor")) {
                // Read with getBoolean rather than a cast, unlike the Map constructor.
                this.isPastAnchor = tfisJSON.getBoolean("isPastAnchor");
            }

            if (tfisJSON.has("isMainCard")) {
                this.isMainCard = tfisJSON.getBoolean("isMainCard");
            }

            if (tfisJSON.has("starttime")) {
                this.starttime = (Date) tfisJSON.get("starttime");
            }
            if (tfisJSON.has("endtime")) {
                this.endtime = (Date) tfisJSON.get("endtime");
            }
            if (tfisJSON.has("labeladdress")) {
                // An explicit JSON null becomes "", matching the Map constructor's null handling.
                this.labeladdress = (tfisJSON.isNull("labeladdress") ? "" : tfisJSON.optString("labeladdress"));

            }
            if (tfisJSON.has("srcType")) {
                this.srcType = (Integer) tfisJSON.get("srcType");
            }
            if (tfisJSON.has("srcChannel")) {
                this.srcChannel = (String) tfisJSON.get("srcChannel");
            }

        } catch (Exception ex) {
            // Wraps the cause and keeps its message, so callers see an IllegalArgumentException
            // for any bad key.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }

    }

    public void setInhertitle(String value) {
        this.inhertitle = value;
    }

    public void setInfocat(String value) {
        this.infocat = value;
    }

    public String getInfocat() {
        return this.infocat;
    }

    public String getInhertitle() {
        return inhertitle;
    }

    public boolean isPastAnchor() {
        return isPastAnchor;
    }

    public void setPastAnchor(boolean isPastAnchor) {
        this.isPastAnchor = isPastAnchor;
    }

    public String getTPID() {
        return tpid;
    }

    public String getISID() {
        return isid;
    }

    public void setISID(String isid) {
        this.isid = isid;
    }

    /**
     * Returns -1 if no constructor or input supplied a type.
     */
    public int getTYPE() {
        return type;
    }

    public Date getSTARTTIME() {
        return starttime;
    }

    public Date getENDTIME() {
        return endtime;
    }

    public void setSTARTTIME(Date start) {
        this.starttime = start;
    }

    public void setENDTIME(Date end) {
        this.endtime = end;
    }

    public String getTITLE() {
        return title;
    }

    public void setTITLE(String title) {
        this.title = title;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return this.id;
    }

    /**
     * Produces a raw HashMap with Date objects and Java primitives boxed as-is, suitable for the
     * Map constructor. Any exception is logged, and null is returned.
     */
    public final HashMap toHashMap() {
        HashMap obj = new HashMap();
        try {
            if (this.id != null) {
                obj.put("id", id);
            }
            if (this.isid != null) {
                obj.put("isid", isid);
            }
            if (this.tpid != null) {
                obj.put("tpid", tpid);
            }
            // A type of 0 or -1 is dropped. For example, an entry read with type 0 is rebuilt with
            // the default -1.
            if (type > 0) {
                obj.put("type", type);
            }
            if (this.title != null) {
                obj.put("title", title);
            }
            if (this.inhertitle != null) {
                obj.put("inhertitle", inhertitle);
            }
            if (this.infocat != null) {
                obj.put("infocat", infocat);
            }
            // Both flags are written unconditionally, so the readers always see an explicit false
            // rather than a missing key.
            obj.put("isPastAnchor", isPastAnchor);
            obj.put("isMainCard", isMainCard);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (this.starttime != null) {
                obj.put("starttime", starttime);
            }
            if (this.endtime != null) {
                obj.put("endtime", endtime);
            }
            if (this.labeladdress != null) {
                obj.put("labeladdress", labeladdress);
            }
            // True for the default 0, so srcType is written unless it was set negative.
            if (this.srcType > -1) {
                obj.put("srcType", srcType);
            }
            if (this.srcChannel != null) {
                obj.put("srcChannel", srcChannel);
            }
        } catch (Exception ex) {
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return obj;
    }

    /**
     * Emits exactly the keys of toHashMap, under the same conditions, into a JSONObject; the JSON
     * constructor reads them back.
     */
    public final JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            if (this.id != null) {
                obj.put("id", id);
            }
            if (this.isid != null) {
                obj.put("isid", isid);
            }
            if (this.tpid != null) {
                obj.put("tpid", tpid);
            }
            if (type > 0) {
                obj.put("type", type);
            }
            if (this.title != null) {
                obj.put("title", title);
            }
            if (this.inhertitle != null) {
                obj.put("inhertitle", inhertitle);
            }
            if (this.infocat != null) {
                obj.put("infocat", infocat);
            }
            obj.put("isPastAnchor", isPastAnchor);
            obj.put("isMainCard", isMainCard);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (this.starttime != null) {
                obj.put("starttime", starttime);
            }
            if (this.endtime != null) {
                obj.put("endtime", endtime);
            }
            if (this.labeladdress != null) {
                obj.put("labeladdress", labeladdress);
            }
            if (this.srcType > -1) {
                obj.put("srcType", srcType);
            }
            if (this.srcChannel != null) {
                obj.put("srcChannel", srcChannel);
            }
            return obj;
        } catch (JSONException ex) {
            // Logs the failure and returns null instead of a partially filled object.
            Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String getLabeladdress() {
        return labeladdress;
    }

    public void setLabeladdress(String labeladdress) {
        this.labeladdress = labeladdress;
    }

}
