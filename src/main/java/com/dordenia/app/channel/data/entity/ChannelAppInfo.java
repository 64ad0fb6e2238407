/*
 * Plain holder of fields whose getters and setters store or return them directly; nothing is
 * validated, defaulted or copied.
 */
package com.dordenia.app.channel.data.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * A piece of app information kept by the old generation (name, status, times, extensions).
 */
public class ChannelAppInfo {

	private String id;
	private String infoName;
	private Date createTime;
	private Date completeTime;
	private InfoStatus infoStatus;
	private String description;
	/**
	 * The setter keeps the caller's map itself, so later changes to that map show through this
	 * object, and the getter hands out the same instance.
	 */
	private HashMap<String, String> extensions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public InfoStatus getInfoStatus() {
		return infoStatus;
	}

	public void setInfoStatus(InfoStatus infoStatus) {
		this.infoStatus = infoStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public HashMap<String, String> getExtensions() {
		return extensions;
	}

	public void setExtensions(HashMap<String, String> extensions) {
		this.extensions = extensions;
	}

	/**
	 * infoStatus stays null until set, so code that switches on it must handle null first or the
	 * switch throws a NullPointerException.
	 */
	public static enum InfoStatus {
		NO_STARTED,
		COMPLETEED
	}
}
