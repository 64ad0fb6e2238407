package com.dordenia.app.timeflow.common;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * Holds a template id, an IS id and a reminder type, plus optional details. Every field except
 * tpid, isid and type starts as null, false or 0.
 */
public class PIPSObject implements TFObject {

    /**
     * id
     */
    private String id;
    /**
     * 用户ID
     */
    private String uid;
    /**
     * 模板ID
     */
    private String tpid;
    /**
     * IS ID
     */
    private String isid;
    /**
     * 提醒方式
     */
    private int type = 0;
    /**
     * start time
     */
    private Date starttime;
    /**
     * end time
     */
    private Date endtime;

    private boolean timerFlag;
    /**
     * 时长
     */
    private int timelen = 0;

    private String inhertitle;

    private String localtitle;
    /**
     * 信息分类
     */
    private String infocat;
    /**
     * 版本
     */
    private String version;
    /**
     * 序号
     */
    private Integer serialno;
    /**
     * 目的地人员姓名
     */
    private String destpersonname;

    private String dcontent;

    private String filename;
    /**
     * beforetimelen, aftertimelen and serialno are Integer and stay null until set, unlike
     * timelen, which starts at 0. Unboxing an unset one into int throws NullPointerException.
     */
    private Integer beforetimelen;

    private Integer aftertimelen;

    private String labeladdress;

    private InfoSource infoSource;

    private String source;

    /**
     * id is not set here, so getID returns null until setID is called.
     */
    public PIPSObject(String tpid, String isid, int type) {
        this.tpid = tpid;
        this.isid = isid;
        this.type = type;
    }

    /**
     * getUId/setUId and getUid/setUid read and write the same uid field, so either pair sees the
     * other's changes.
     */
    public String getUId() {
        return uid;
    }

    public void setUId(String value) {
        this.uid = value;
    }

    /**
     * getTPID and getTpid return the same field, and setTpid can replace the value given to the
     * constructor.
     */
    public String getTPID() {
        return tpid;
    }

    public String getISID() {
        return isid;
    }

    /**
     * @return the timelen
     */
    public int getTimelen() {
        return timelen;
    }

    /**
     * @param timelen the timelen to set
     */
    public void setTimelen(int timelen) {
        this.timelen = timelen;
    }

    /**
     * @return the afterTimelen
     */
    public Integer getAftertimelen() {
        return aftertimelen;
    }

    /**
     * @param afterTimelen the afterTimelen to set
     */
    public void setAftertimelen(Integer afterTimelen) {
        this.aftertimelen = afterTimelen;
    }

    /**
     * @return the beforeTimelen
     */
    public Integer getBeforetimelen() {
        return beforetimelen;
    }

    /**
     * @param beforeTimelen the beforeTimelen to set
     */
    public void setBeforetimelen(Integer beforeTimelen) {
        this.beforetimelen = beforeTimelen;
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
        // Stores the caller's Date reference, so later changes to that Date show through here.
        // setStarttime behaves the same way.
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

    /**
     * @return the serialno
     */
    public Integer getSerialno() {
        return serialno;
    }

    /**
     * @param serialno the serialno to set
     */
    public void setSerialno(Integer serialno) {
        this.serialno = serialno;
    }

    /**
     * @return the infoSource
     */
    public InfoSource getInfoSource() {
        return infoSource;
    }

    /**
     * @param infoSource the infoSource to set
     */
    public void setInfoSource(InfoSource infoSource) {
        // Keeps the given InfoSource reference as it is.
        this.infoSource = infoSource;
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

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    /**
     * The constructor sets type, and setType can replace it later.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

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

    @Override
    public String getID() {
        return id;
    }

    @Override
    public void setID(String id) {
        this.id = id;
    }

    @Override
    public void setISID(String isid) {
        this.isid = isid;
    }

    /**
     * @return the timerFlag
     */
    public boolean isTimerFlag() {
        return timerFlag;
    }

    /**
     * @param timerFlag the timerFlag to set
     */
    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
    }

    public JSONObject toJSONObject() {
        return new JSONObject();
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }
}
