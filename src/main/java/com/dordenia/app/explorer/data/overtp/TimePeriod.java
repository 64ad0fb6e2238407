/*
 * Mutable bean for one period of a user: identifying strings, a status string, two boolean flags,
 * start and end Date values and an attached UserProfile. Getters return the stored references
 * directly, so a Date or profile read out is the same object kept here, and changing it changes
 * this period.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.Date;

/** 用户时段 */
public class TimePeriod {

	private String SNO;
	private String tpid;
	private String userName;
	private String name;
	private String status;
	/**
	 * Both flags start false until their setters run.
	 */
	private boolean active;
	private boolean current;
	/**
	 * Nothing here checks that stime comes before etime; either may also be null.
	 */
	private Date stime;
	private Date etime;
	private UserProfile profile;

	public String getSNO() {
		return SNO;
	}

	public void setSNO(String SNO) {
		this.SNO = SNO;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public Date getStime() {
		return stime;
	}

	public void setStime(Date stime) {
		this.stime = stime;
	}

	public Date getEtime() {
		return etime;
	}

	public void setEtime(Date etime) {
		this.etime = etime;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}
}
