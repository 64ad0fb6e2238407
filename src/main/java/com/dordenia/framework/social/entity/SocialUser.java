/*
 * Plain holder for one social user: identity and contact strings, an avatar as raw bytes and two
 * timestamps, with getters and setters and no checks. DbAccessor fills it from fw.soc_user rows
 * and writes it back field by field.
 */
package com.dordenia.framework.social.entity;

import java.util.Date;

/**
 * <p>
 * Description: [社交用户]
 * </p>
 */
public class SocialUser {

	private String userId;

	private String userName;

	private String fullName;

	private String mobile;

	private String email;

	/**
	 * The setter keeps the array it is given, so later changes to that array show through
	 * getAvatar.
	 */
	private byte[] avatar;

	private Date createTime;

	private Date updateTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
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
}
