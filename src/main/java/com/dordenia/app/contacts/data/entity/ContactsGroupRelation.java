/*
 * Mutable record of one contact's membership in one group, holding both ids, an update time and a
 * removed flag. The four-argument constructor fills id, groupId, contactId and updateTime, and
 * clone copies the record with its own Date.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Membership of a contact in a group (relationFields: id, groupid, contactid, updatetime, removed).
 */
public class ContactsGroupRelation implements Serializable,Cloneable {

	private String SNO;
	private String id;
	private String groupId;
	private String contactId;
	private Date updateTime;
	private Boolean removed;

	public ContactsGroupRelation() {
	}

	/**
	 * SNO and removed are not set here and stay null until their setters are called.
	 */
	public ContactsGroupRelation(String id, String groupId, String contactId, Date updateTime) {
		this.id = id;
		this.groupId = groupId;
		this.contactId = contactId;
		this.updateTime = updateTime;
	}

	public String getSNO() {
		return SNO;
	}
	public void setSNO(String SNO) {
		this.SNO = SNO;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public Boolean getRemoved() {
		return removed;
	}
	public void setRemoved(Boolean removed) {
		this.removed = removed;
	}

	@Override
	public ContactsGroupRelation clone() throws CloneNotSupportedException {
		// This clone is public, unlike the other entities' clone, but still declares the checked
		// CloneNotSupportedException that callers must catch or declare.
		ContactsGroupRelation cloneObj = (ContactsGroupRelation) super.clone();
		if (updateTime != null) {
			// The copy gets its own Date, so changing the copy's update time leaves the original's
			// unchanged.
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		return cloneObj;
	}

}
