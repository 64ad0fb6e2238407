/*
 * Mutable record of one deleted item: its id and type, delete time, path list and inherited title,
 * status, and further fields for template, group, version, retention, title, update time, format
 * and size. The five-argument constructor fills the deletion facts and marks the status DELETED;
 * every other field is set only through its setter. No method reads or checks another field, so
 * consistency between fields, such as status against deletetime, is left to the code that fills
 * it.
 */
package com.dordenia.app.explorer.data.recyclebin;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Date;

public class DeleteRecord {
	private int sno;
	private String dataid;
	private DataTypeEnum datatype;
	private Date deletetime;
	private String templateid;
	private String fullpathlist;
	private String inhertitlename;
	private String infocatname;
	private DeleteStatusEnum status;
	private String operid;
	private String groupid;
    private String versionname;
    private int sortno;
    /**
     * Retention is kept twice, as String retentionDays and long retentionTime; nothing here
     * converts or keeps them in step.
     */
    private String retentionDays;
    private long retentionTime;
    private String localtitle;
	private Date updatetime;
	private String dformat;
	/**
	 * dsize is a long, so sizes beyond the int range fit; it starts at 0.
	 */
	private long dsize;
	private IsView.IsViewType grouptype;
    
	/**
	 * Leaves status null, all other references null and numbers zero; callers must set status
	 * themselves.
	 */
	public DeleteRecord() {
	}

	/**
	 * The fullpathname argument is stored in inhertitlename, not in a field of its own; for
	 * example new DeleteRecord(id, type, now, list, name) gives getInhertitlename() == name and
	 * getStatus() == DELETED.
	 */
	public DeleteRecord(String dataid,DataTypeEnum datatype,Date deletetime,String fullpathlist,String fullpathname) {
		this.dataid=dataid;
		this.datatype=datatype;
		this.deletetime=deletetime;
		this.fullpathlist=fullpathlist;
		this.inhertitlename=fullpathname;
		this.status=DeleteStatusEnum.DELETED;
	}
	public int getSno() {
		return sno;
	}
	public void setSno(int sno) {
		this.sno = sno;
	}
	public String getDataid() {
		return dataid;
	}
	public void setDataid(String dataid) {
		this.dataid = dataid;
	}
	public DataTypeEnum getDatatype() {
		return datatype;
	}
	public void setDatatype(DataTypeEnum datatype) {
		this.datatype = datatype;
	}
	public Date getDeletetime() {
		return deletetime;
	}
	/**
	 * Stores the Date object itself, not a copy.
	 */
	public void setDeletetime(Date deletetime) {
		this.deletetime = deletetime;
	}
	public String getFullpathlist() {
		return fullpathlist;
	}
	public void setFullpathlist(String fullpathlist) {
		this.fullpathlist = fullpathlist;
	}
	public DeleteStatusEnum getStatus() {
		return status;
	}
	public void setStatus(DeleteStatusEnum status) {
		this.status = status;
	}
	public String getTemplateid() {
		return templateid;
	}
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getInhertitlename() {
		return inhertitlename;
	}

	public void setInhertitlename(String inhertitlename) {
		this.inhertitlename = inhertitlename;
	}

	public String getInfocatname() {
		return infocatname;
	}

	public void setInfocatname(String infocatname) {
		this.infocatname = infocatname;
	}

	public String getOperid() {
		return operid;
	}

	public void setOperid(String operid) {
		this.operid = operid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getRetentionDays() {
		return retentionDays;
	}

	public void setRetentionDays(String retentionDays) {
		this.retentionDays = retentionDays;
	}

	public long getRetentionTime() {
		return retentionTime;
	}

	public void setRetentionTime(long retentionTime) {
		this.retentionTime = retentionTime;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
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

	public IsView.IsViewType getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(IsView.IsViewType grouptype) {
		this.grouptype = grouptype;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}
    
}
