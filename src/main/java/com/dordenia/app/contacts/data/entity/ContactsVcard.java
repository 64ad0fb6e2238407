/*
 * Mutable entity for one of the user's own vcards, with getters and setters per column and a list
 * of ContactsProperty entries. getProperties(String) filters that list by type. clone gives the
 * copy its own five Dates and its own property list, and copyFull wraps clone so that failure
 * gives null. copyNew builds on copyFull and clears identity and state fields, so the result can
 * be stored as a separate record.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One of the user's own vcards; the lower-cased field names are the columns of contacts.vcard.
 */
public class ContactsVcard implements Serializable,Cloneable {

	private String id;
	private String infoId;
	private String type;
	/**
	 * Byte arrays are not copied by clone, copyFull or copyNew, so every copy shares these arrays
	 * with the original.
	 */
	private byte[] headPortrait;
	private byte[] logo;
	private String name;
	private String gender;
	private String company;
	private String department;
	private String position;
	private String website;
	private String city;
	private String district;
	private Date birthday;
	private String calendarType;
	private String remarks;
	private Date startTime;
	private Date endTime;
	private String moreFields;
	private Date createTime;
	private Date updateTime;
	private Boolean deleted;
	/**
	 * Boolean rather than boolean, so an unset flag is null. copyNew sets it to an explicit false.
	 */
	private Boolean defaultflag;
	/**
	 * Starts empty, so a new vcard yields an empty list from getProperties(String) and an empty
	 * loop in copyNew.
	 */
	private List<ContactsProperty> properties = new ArrayList<ContactsProperty>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public byte[] getHeadPortrait() {
		return headPortrait;
	}
	public void setHeadPortrait(byte[] headPortrait) {
		this.headPortrait = headPortrait;
	}
	public byte[] getLogo() {
		return logo;
	}
	public void setLogo(byte[] logo) {
		this.logo = logo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getCalendarType() {
		return calendarType;
	}
	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getMoreFields() {
		return moreFields;
	}
	public void setMoreFields(String moreFields) {
		this.moreFields = moreFields;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public Boolean getDeleted() {
		return deleted;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	public Boolean getDefaultflag() {
		return defaultflag;
	}
	public void setDefaultflag(Boolean defaultflag) {
		this.defaultflag = defaultflag;
	}
	public List<ContactsProperty> getProperties() {
		return properties;
	}
	public void setProperties(List<ContactsProperty> properties) {
		this.properties = properties;
	}

	/**
	 * Values of the properties whose type contains the given type, e.g. "phone" gives the mobile,
	 * home and work numbers in list order.
	 */
	public List<String> getProperties(String type) {
		// Matches with case-sensitive String.contains, so an empty type selects every property. A
		// property whose getType() is null throws NullPointerException.
		List<String> ret = new ArrayList<>();
		for(ContactsProperty property : properties) {
			if(property.getType().contains(type)) {
				ret.add(property.getValue());
			}
		}
		return ret;
	}

	@Override
	protected ContactsVcard clone() throws CloneNotSupportedException {
		// super.clone shares every field by reference. The steps below replace the mutable ones.
		ContactsVcard cloneObj = (ContactsVcard) super.clone();
		if (birthday != null) {
			// Dates are mutable, so each one that is set gets its own instance in the copy.
			cloneObj.birthday = (Date) birthday.clone();
		}
		if (startTime != null) {
			cloneObj.startTime = (Date) startTime.clone();
		}
		if (endTime != null) {
			cloneObj.endTime = (Date) endTime.clone();
		}
		if (createTime != null) {
			cloneObj.createTime = (Date) createTime.clone();
		}
		if (updateTime != null) {
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		if (properties != null) {
			// A new list, filled with each property's clone(), keeps list changes on the copy away
			// from the original.
			cloneObj.properties = new ArrayList<ContactsProperty>();
			for (ContactsProperty contactsProperty : properties) {
				cloneObj.properties.add(contactsProperty.clone());
			}
		}
		return cloneObj;
	}

	/**
	 * Any exception during cloning gives null rather than propagating.
	 */
	public ContactsVcard copyFull(){
		try {
			return clone();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A copy to be saved as a new record: ids and times cleared, not deleted, not the default.
	 */
	public ContactsVcard copyNew(){
		// Works on the copy's own property list, which holds each property's clone() instead of
		// the original objects. Clearing ids below therefore leaves this vcard's properties alone.
		ContactsVcard copy = copyFull();
		// copyFull signals failure with null, and copyNew passes that on.
		if(copy==null){
			return null;
		}
		copy.setId(null);
		// Expects a non-null property list. When properties is null, clone keeps it null and this
		// loop throws NullPointerException.
		for(ContactsProperty contactsProperty : copy.getProperties()) {
			contactsProperty.setId(null);
		}
		copy.setCreateTime(null);
		copy.setUpdateTime(null);
		// Set to explicit false rather than null. infoId, type and every content field keep the
		// original's values.
		copy.setDeleted(false);
		copy.setDefaultflag(false);
		return copy;
	}

}
