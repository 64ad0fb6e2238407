/*
 * Mutable holder for one history row, filled by HistoryInfoMainPanel and read by the table's cell
 * renderer; it has no logic beyond accessors.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.framework.commu.entity.CommuSubjectInfo;

import java.util.Date;

/**
 * HistoryInfoShowData
 */
public class HistoryInfoShowData {

    /**
     * The source entity is kept next to the display fields derived from it.
     */
    private CommuSubjectInfo subjectInfo;
    private String infocat;
    private String localtitle;
    private String updator;
    private Date updatetime;
    private String dformat;
    /**
     * Defaults to 0 when never set; the renderer formats it as the size text.
     */
    private long dsize;
    /**
     * When non-empty, the renderer appends it to the title after an underscore.
     */
    private String version;
    /**
     * When non-null and nonzero, the renderer appends it to the title after an underscore, before
     * the version.
     */
    private Integer serialno;//数据流水号

    public HistoryInfoShowData() {
        super();
    }

    public String getInfocat() {
        return infocat;
    }

    public void setInfocat(String infocat) {
        this.infocat = infocat;
    }

    public String getLocaltitle() {
        return localtitle;
    }

    public void setLocaltitle(String localtitle) {
        this.localtitle = localtitle;
    }

    public CommuSubjectInfo getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(CommuSubjectInfo subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public String getDformat() {
        return dformat;
    }

    public void setDformat(String dformat) {
        this.dformat = dformat;
    }

    public long getDsize() {
        return dsize;
    }

    public void setDsize(long dsize) {
        this.dsize = dsize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getSerialno() {
        return serialno;
    }

    public void setSerialno(Integer serialno) {
        this.serialno = serialno;
    }
}
