/*
 * Mutable record tying a node and info id to a group, local title, info type, version and serial
 * data, plus init and read flags and an execution time. Setters store values as given and no
 * method relates one field to another, so callers keep them consistent.
 */
package com.dordenia.app.explorer.data.sys;

import com.dordenia.app.explorer.data.constant.InfoType;

import java.util.Date;

public class InitInfoRecord {
	/**
	 * sno and serialno are separate int fields, both 0 until set; they are not derived from each
	 * other.
	 */
	private int sno;
	private String id;
	private String nodeid;
	private String groupname;
	private String localtitle;
	private InfoType infotype;
	private int serialno;
	private String versionname;
	private String infoid;
	/**
	 * Both flags start false, so a new record reads as neither init nor read until the setters
	 * change them.
	 */
	private boolean init;
	private boolean read;
	/**
	 * exetime holds whatever Date is passed in, by reference, and stays null if never set.
	 */
	private Date exetime;	

	/**
	 * These three string fields are independent of versionname and serialno; nothing here fills
	 * one from another.
	 */
	private String versionCode;
	private String versionGroupId;
	private String serialGroupId;
	
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public InfoType getInfotype() {
		return infotype;
	}
	public void setInfotype(InfoType infotype) {
		this.infotype = infotype;
	}
	public boolean isInit() {
		return init;
	}
	public void setInit(boolean init) {
		this.init = init;
	}
	public String getLocaltitle() {
		return localtitle;
	}
	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public int getSerialno() {
		return serialno;
	}
	public void setSerialno(int serialno) {
		this.serialno = serialno;
	}
	public int getSno() {
		return sno;
	}
	public void setSno(int sno) {
		this.sno = sno;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public Date getExetime() {
		return exetime;
	}
	public void setExetime(Date exetime) {
		this.exetime = exetime;
	}
	public String getVersionGroupId() {
		return versionGroupId;
	}
	public void setVersionGroupId(String versionGroupId) {
		this.versionGroupId = versionGroupId;
	}
	public String getSerialGroupId() {
		return serialGroupId;
	}
	public void setSerialGroupId(String serialGroupId) {
		this.serialGroupId = serialGroupId;
	}
}
