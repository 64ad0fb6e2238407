/*
 * Mutable entity for one contact card, with plain getters and setters for each column and a list
 * of ContactsProperty entries for multi-valued data. getProperties(String) filters that list by
 * type, and getShowName picks the label to display. clone gives the copy its own Date objects and
 * its own property list. copyFull is the public way to get that copy and returns null instead of
 * throwing.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A contact card; the lower-cased field names are the columns of contacts.contact.
 */
public class ContactsContact implements Serializable,Cloneable {

	private String id;
	private String infoId;
	private String type;
	/**
	 * Neither clone nor copyFull copies these byte arrays, so a copy shares them with the
	 * original, and writing into one array's bytes shows in both.
	 */
	private byte[] headPortrait;
	private byte[] logo;
	private String goodsName;
	private String name;
	private String gender;
	private Date birthday;
	private String calendarType;
	private String company;
	private String department;
	private String position;
	private String comWebsite;
	private String city;
	private String district;
	private String nativePlace;
	private String eduBackground;
	private String degree;
	private String interests;
	private String meetOccasion;
	private String remarks;
	private String importance;
	private String initialrecordid;
	private String maritalStatus;
	private String childStatus;
	private String anotherNames;
	private String origin;
	private String presrc;
	private String moreFields;
	private Date createTime;
	private Date updateTime;
	/**
	 * A Boolean, so null is a third state besides true and false; unboxing a null value into a
	 * boolean throws NullPointerException.
	 */
	private Boolean deleted;
	/**
	 * Starts as an empty list, so getProperties(String) on a new contact returns an empty list.
	 * After setProperties(null), that loop throws NullPointerException, although clone skips a
	 * null list.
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
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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
	public String getComWebsite() {
		return comWebsite;
	}
	public void setComWebsite(String comWebsite) {
		this.comWebsite = comWebsite;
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
	public String getNativePlace() {
		return nativePlace;
	}
	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public String getEduBackground() {
		return eduBackground;
	}
	public void setEduBackground(String eduBackground) {
		this.eduBackground = eduBackground;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getInterests() {
		return interests;
	}
	public void setInterests(String interests) {
		this.interests = interests;
	}
	public String getMeetOccasion() {
		return meetOccasion;
	}
	public void setMeetOccasion(String meetOccasion) {
		this.meetOccasion = meetOccasion;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getImportance() {
		return importance;
	}
	public void setImportance(String importance) {
		this.importance = importance;
	}
	public String getInitialrecordid() {
		return initialrecordid;
	}
	public void setInitialrecordid(String initialrecordid) {
		this.initialrecordid = initialrecordid;
	}
	public String getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public String getChildStatus() {
		return childStatus;
	}
	public void setChildStatus(String childStatus) {
		this.childStatus = childStatus;
	}
	public String getAnotherNames() {
		return anotherNames;
	}
	public void setAnotherNames(String anotherNames) {
		this.anotherNames = anotherNames;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getPresrc() {
		return presrc;
	}
	public void setPresrc(String presrc) {
		this.presrc = presrc;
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
	public List<ContactsProperty> getProperties() {
		// Returns the live list rather than a copy, so callers that add to or remove from it
		// change this contact directly.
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
		// Matches with String.contains, which is case-sensitive. An empty type matches every
		// property, because contains("") is always true. A property whose getType() is null throws
		// NullPointerException here.
		List<String> ret = new ArrayList<>();
		for(ContactsProperty property : properties) {
			if(property.getType().contains(type)) {
				ret.add(property.getValue());
			}
		}
		return ret;
	}

	/**
	 * The name, or the goods name when the contact has no name.
	 */
	public String getShowName() {
		// The trim check makes a blank name such as "  " fall back to goodsName. A name that
		// passes is returned untrimmed, and the result is null when both are missing.
		if (name != null && !name.trim().isEmpty()) {
			return name;
		}
		return goodsName;
	}

	@Override
	protected ContactsContact clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference. That is harmless for immutable Strings, but
		// mutable Dates and the list need replacing below.
		ContactsContact cloneObj = (ContactsContact) super.clone();
		if (birthday != null) {
			// Date is mutable, so without its own instance a setTime on the copy's birthday would
			// also change the original.
			cloneObj.birthday = (Date) birthday.clone();
		}
		if (createTime != null) {
			cloneObj.createTime = (Date) createTime.clone();
		}
		if (updateTime != null) {
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		if (properties != null) {
			// A fresh list means adding to or removing from the copy's properties leaves the
			// original's list untouched. Each element is replaced by that property's own clone().
			cloneObj.properties = new ArrayList<ContactsProperty>();
			for (ContactsProperty contactsProperty : properties) {
				cloneObj.properties.add(contactsProperty.clone());
			}
		}
		return cloneObj;
	}

	/**
	 * Public wrapper around the protected clone. Any exception, including one from a property's
	 * clone(), is swallowed and gives null, so callers must check for null.
	 */
	public ContactsContact copyFull(){
		try {
			return clone();
		} catch (Exception e) {
			return null;
		}
	}

}
