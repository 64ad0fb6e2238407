/*
 * Mutable record of a person the vcard was shared with, holding channel details, a local contact
 * id and two timestamps. compareTo orders by updateTime, not by an event time, and puts the most
 * recently updated first. clone gives the copy its own Dates, and copyFull wraps it so that
 * failure gives null.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.Date;

import com.dordenia.sysplat.common.data.ChannelType;

/**
 * A person the user's vcard was shared with (vcardSharePersonFields).
 */
public class ContactsVcardSharePerson implements Serializable,Cloneable,Comparable<ContactsVcardSharePerson> {

	private String id;
	private ChannelType channelType;
	private String channelAccount;
	private String username;
	private String userid;
	private String localContactid;
	private Date createTime;
	private Date updateTime;
	private String moreFields;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ChannelType getChannelType() {
		return channelType;
	}
	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}
	public String getChannelAccount() {
		return channelAccount;
	}
	public void setChannelAccount(String channelAccount) {
		this.channelAccount = channelAccount;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getLocalContactid() {
		return localContactid;
	}
	public void setLocalContactid(String localContactid) {
		this.localContactid = localContactid;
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
	public String getMoreFields() {
		return moreFields;
	}
	public void setMoreFields(String moreFields) {
		this.moreFields = moreFields;
	}

	@Override
	protected ContactsVcardSharePerson clone() throws CloneNotSupportedException {
		// Only the two Dates are replaced; the other fields stay shared references, which for
		// Strings is harmless.
		ContactsVcardSharePerson cloneObj = (ContactsVcardSharePerson) super.clone();
		if (createTime != null) {
			cloneObj.createTime = (Date) createTime.clone();
		}
		if (updateTime != null) {
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		return cloneObj;
	}

	/**
	 * Returns null instead of throwing when cloning fails, so callers must check the result.
	 */
	public ContactsVcardSharePerson copyFull(){
		try {
			return clone();
		} catch (Exception e) {
			return null;
		}
	}

	/** Latest first; entries without a time go last. */
	@Override
	public int compareTo(ContactsVcardSharePerson o) {
		// Traced case by case: both null gives 0; only this null gives 1, so this sorts after;
		// only other null gives -1, so this sorts before.
		if (updateTime == null || o.updateTime == null) {
			return updateTime == null ? (o.updateTime == null ? 0 : 1) : -1;
		}
		// Reversed for descending order. With this updated at 09:00 and o at 12:00, the result is
		// positive and this sorts after o. Two people with equal updateTime compare as 0 although
		// equals is not overridden.
		return o.updateTime.compareTo(updateTime);
	}

}
