/*
 * Holds the parts shared by serial and version groups of information: type, id, name, node, member
 * information ids, timestamps and a delete flag. The type is fixed when the object is built and
 * has no setter.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.InfoType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 信息组：serial组与version组的共同部分 */
public class InfoGroup {

	private InfoType type;
	private String id;
	private String groupName;
	private String nodeid;
	/**
	 * The list starts empty so callers can add ids without a null check. The getter returns this
	 * list itself, so changes made through it change the group.
	 */
	private List<String> infoids = new ArrayList<String>();
	private Date createDate;
	private Date updatedTime;
	/**
	 * This is only a flag; setting it removes nothing from the group.
	 */
	private boolean delete;

	public InfoGroup(InfoType type) {
		this.type = type;
	}

	public InfoType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public List<String> getInfoids() {
		return infoids;
	}

	public void setInfoids(List<String> infoids) {
		// The setter replaces the list by reference, so the group then shares the caller's list.
		// Passing null undoes the empty default.
		this.infoids = infoids;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
