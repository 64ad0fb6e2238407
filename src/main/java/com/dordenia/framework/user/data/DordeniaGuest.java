/*
 * Mutable guest record: a row id plus a separate guestId, a name, contact fields, avatar bytes,
 * and create and register times.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [游客(fw.user_cydowguest)]
 * </p>
 */
public class DordeniaGuest {

	private String id;

	/**
	 * id and guestId are separate fields; nothing here keeps them equal.
	 */
	private String guestId;

	private String guestName;

	private String mobile;

	private String email;

	/**
	 * The avatar array and both Dates are kept by reference, so outside changes to them show
	 * through.
	 */
	private byte[] avatar;

	private Date createTime;

	/**
	 * registerTime is independent of createTime and may stay null while createTime is set.
	 */
	private Date registerTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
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

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}
}
