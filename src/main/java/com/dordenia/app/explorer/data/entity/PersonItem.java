/*
 * Holds one person within a piece of information, either a contact or a group, with ids, type and
 * code numbers, and a list of contact ways. Cloning gives a copy whose contact-way list can be
 * changed without touching the original's list.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import com.dordenia.sysplat.common.data.ContactWay;
import java.util.List;

/** 信息中的一个人员：联系人或群组，及其联系方式 */
public class PersonItem implements Cloneable {

	private String name;
	private int code;
	private String groupName;
	private String groupId;
	private String contactId;
	private String infoId;
	private int contactType;
	/**
	 * This list starts as null, not empty, until it is set, so callers must check for null before
	 * using it.
	 */
	private List<ContactWay> contactWays;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public List<ContactWay> getContactWays() {
		return contactWays;
	}

	public void setContactWays(List<ContactWay> contactWays) {
		this.contactWays = contactWays;
	}

	@Override
	public PersonItem clone() {
		try {
			PersonItem copy = (PersonItem) super.clone();
			if (contactWays != null) {
				// The list is copied but the ContactWay objects in it are not. Adding or removing
				// entries on the copy leaves the original alone, but edits to a shared ContactWay
				// show in both.
				copy.contactWays = new ArrayList<ContactWay>(contactWays);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable. It is rethrown unchecked
			// so that clone() declares no exception.
			throw new IllegalStateException(e);
		}
	}
}
