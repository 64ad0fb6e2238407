/*
 * A time-flow record holding ids, a type, start and end dates, before/after time lengths, text
 * fields and an InfoSource. It is built either from tpid, isid and type, or from a JSONObject
 * whose present keys are copied with direct casts. toJSONObject writes the object back out, but
 * only for fields that are set and a positive type. The JSON constructor reads id, uid, isid,
 * type, tpid, the two dates, the two time lengths and source, while toJSONObject writes id, isid,
 * tpid, type, the dates, the time lengths, source and several text fields. A round trip therefore
 * keeps only the keys both sides share.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PIPSObject implements TFObject {

    private String tpid, id, uid, isid;
    /**
     * Defaults to 0, which toJSONObject treats as unset and leaves out.
     */
    private int type = 0;
    private Date starttime, endtime;
    private int timelen = 0;
    /**
     * Boxed so that null can mean absent; toJSONObject writes each of these only when it is
     * non-null.
     */
    private Integer aftertimelen, beforetimelen;
    /**
     * Held only through its accessors; neither the JSON constructor nor toJSONObject touches it.
     */
    private boolean timerFlag;
    private String labeladdress, dcontent, destpersonname, filename, inhertitle, infocat, localtitle;
    private InfoSource source;
    private String version;
    private Integer serialno;

    /**
     * Sets only the three identifiers; every other field keeps its default (null, 0 or false)
     * until a setter is called.
     */
    public PIPSObject(String tpid, String isid, int type) {
        this.tpid = tpid;
        this.isid = isid;
        this.type = type;
    }

    /**
     * Each key is read only if present, so missing keys leave fields at their defaults. Values are
     * cast to the field's class, which means a JSON value of another class raises an exception
     * that the catch below absorbs.
     */
    public PIPSObject(JSONObject tfisJSON) {
        try {
            if (tfisJSON.has("id")) {
                this.id = (String) tfisJSON.get("id");
            }
            if (tfisJSON.has("uid")) {
                this.uid = (String) tfisJSON.get("uid");
            }
            if (tfisJSON.has("isid")) {
                this.isid = (String) tfisJSON.get("isid");
            }
            if (tfisJSON.has("type")) {
                // The stored value must already be an Integer object; any other class throws
                // ClassCastException, and fields after this one stay unset.
                this.type = (Integer) tfisJSON.get("type");
            }
            if (tfisJSON.has("tpid")) {
                this.tpid = (String) tfisJSON.get("tpid");
            }

            if (tfisJSON.has("starttime")) {
                // Expects a java.util.Date object in the JSONObject, as toJSONObject puts one
                // there, not a date string.
                this.starttime = (Date) tfisJSON.get("starttime");
            }
            if (tfisJSON.has("endtime")) {
                this.endtime = (Date) tfisJSON.get("endtime");
            }

            if (tfisJSON.has("beforetimelen")) {
                // The result is autoboxed, so a present key always makes the field non-null.
                this.beforetimelen = tfisJSON.getInt("beforetimelen");
            }

            if (tfisJSON.has("aftertimelen")) {
                this.aftertimelen = tfisJSON.getInt("aftertimelen");
            }
            // Accepts an InfoSource object directly, which is what toJSONObject stores, so
            // in-process round trips take this branch.
            if (tfisJSON.has("source") && tfisJSON.get("source") instanceof InfoSource) {
                this.source = (InfoSource) tfisJSON.get("source");
            } else if (tfisJSON.has("source")) {
                // Any other source value must be a nested JSONObject; anything else fails this
                // cast and lands in the catch.
                JSONObject obj = (JSONObject) tfisJSON.get("source");
                // Rebuilds the source from srcId, srcChannel and srcType using opt accessors, so
                // missing keys do not stop construction here.
                this.source = new InfoSource(obj.optString("srcId"), obj.optString("srcChannel"), obj.optInt("srcType"));
                if (obj.has("srcData")) {
                    JSONObject js = obj.optJSONObject("srcData");
                    // Only isPastAnchor is carried from srcData into the new map; any other keys
                    // in srcData are dropped.
                    Map srcData = new HashMap();
                    srcData.put("isPastAnchor", js.get("isPastAnchor"));
                    this.source.setSrcData(srcData);
                }
            }

        } catch (Exception ex) {
            // Errors are only printed. The constructor still returns an object that holds whatever
            // fields were set before the failing key.
            System.out.println(ex.getMessage());
        }

    }

    /**
     * Reads the same uid field as getUid; setUId and setUid likewise write the same field.
     */
    public String getUId() {
        return uid;
    }

    public void setUId(String value) {
        this.uid = value;
    }

    @Override
    public String getTPID() {
        return tpid;
    }

    @Override
    public String getISID() {
        return isid;
    }

    /**
     * timelen is not read from or written to JSON by this class.
     */
    public int getTimelen() {
        return timelen;
    }

    public void setTimelen(int timelen) {
        this.timelen = timelen;
    }

    /**
     * @return the aftertimelen
     */
    public Integer getAftertimelen() {
        return aftertimelen;
    }

    /**
     * @param aftertimelen the aftertimelen to set
     */
    public void setAftertimelen(Integer aftertimelen) {
        this.aftertimelen = aftertimelen;
    }

    /**
     * @return the beforetimelen
     */
    public Integer getBeforetimelen() {
        return beforetimelen;
    }

    /**
     * @param beforetimelen the beforetimelen to set
     */
    public void setBeforetimelen(Integer beforetimelen) {
        this.beforetimelen = beforetimelen;
    }

    /**
     * @return the dcontent
     */
    public String getDcontent() {
        return dcontent;
    }

    /**
     * @param dcontent the dcontent to set
     */
    public void setDcontent(String dcontent) {
        this.dcontent = dcontent;
    }

    /**
     * @return the destpersonname
     */
    public String getDestpersonname() {
        return destpersonname;
    }

    /**
     * @param destpersonname the destpersonname to set
     */
    public void setDestpersonname(String destpersonname) {
        this.destpersonname = destpersonname;
    }

    /**
     * @return the endtime
     */
    public Date getEndtime() {
        return endtime;
    }

    /**
     * @param endtime the endtime to set
     */
    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename the filename to set
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the infocat
     */
    public String getInfocat() {
        return infocat;
    }

    /**
     * @param infocat the infocat to set
     */
    public void setInfocat(String infocat) {
        this.infocat = infocat;
    }

    /**
     * @return the inhertitle
     */
    public String getInhertitle() {
        return inhertitle;
    }

    /**
     * @param inhertitle the inhertitle to set
     */
    public void setInhertitle(String inhertitle) {
        this.inhertitle = inhertitle;
    }

    /**
     * @return the isid
     */
    public String getIsid() {
        return isid;
    }

    /**
     * @return the labeladdress
     */
    public String getLabeladdress() {
        return labeladdress;
    }

    /**
     * @param labeladdress the labeladdress to set
     */
    public void setLabeladdress(String labeladdress) {
        this.labeladdress = labeladdress;
    }

    /**
     * @return the localtitle
     */
    public String getLocaltitle() {
        return localtitle;
    }

    /**
     * @param localtitle the localtitle to set
     */
    public void setLocaltitle(String localtitle) {
        this.localtitle = localtitle;
    }

    public Integer getSerialno() {
        return serialno;
    }

    public void setSerialno(Integer serialno) {
        this.serialno = serialno;
    }

    /**
     * @return the source
     */
    public InfoSource getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(InfoSource source) {
        this.source = source;
    }

    /**
     * @return the starttime
     */
    public Date getStarttime() {
        return starttime;
    }

    /**
     * @param starttime the starttime to set
     */
    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    /**
     * @return the tpid
     */
    public String getTpid() {
        return tpid;
    }

    /**
     * @param tpid the tpid to set
     */
    public void setTpid(String tpid) {
        this.tpid = tpid;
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

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setISID(String isid) {
        this.isid = isid;
    }

    public boolean isTimerFlag() {
        return timerFlag;
    }

    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
    }

    /**
     * Builds a JSONObject from the set fields only, so absent keys on the receiving side mean null
     * or unset here.
     */
    public JSONObject toJSONObject() {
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
            // The default type 0 (or any negative value) is omitted. For example, type 3 yields
            // "type":3, while type 0 yields no key, and reading that output back leaves type at 0.
            if (type > 0) {
                obj.put("type", type);
            }
            if (this.inhertitle != null) {
                obj.put("inhertitle", inhertitle);
            }
            if (this.localtitle != null) {
                obj.put("localtitle", localtitle);
            }
            if (this.infocat != null) {
                obj.put("infocat", infocat);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (this.endtime != null) {
                // The Date object itself is stored, not a formatted string, which matches the Date
                // cast in the JSON constructor.
                obj.put("endtime", endtime);
            }

            if (this.starttime != null) {
                obj.put("starttime", starttime);
            }

            if (this.destpersonname != null) {
                obj.put("destpersonname", destpersonname);
            }

            if (this.beforetimelen != null) {
                obj.put("beforetimelen", beforetimelen);
            }
            if (this.aftertimelen != null) {
                obj.put("aftertimelen", aftertimelen);
            }
            if (this.labeladdress != null) {
                obj.put("labeladdress", labeladdress);
            }

            if (this.source != null) {
                // Stored as the InfoSource object, so the JSON constructor's instanceof branch can
                // take it back unchanged.
                obj.put("source", source);
            }
        } catch (JSONException ex) {
            // On a JSONException the whole result is discarded, and callers receive null instead
            // of a partial object.
            return null;
        }
        return obj;
    }

}
