/*
 * Mutable profile of a cloud user: ids and names, password, contact details, head image bytes, int
 * status and role codes, birthday, gender, location, calendar type, two nullable Boolean flags,
 * referee, sno and otherinfo. Setters store their argument as given, with no checks or copies.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [云端用户]
 * </p>
 */
public class DordeniaCloudUser {

	private String userId;

	private String userName;

	private String fullName;

	private String password;

	private String mobile;

	private String email;

	/**
	 * The getter returns the same array the setter received, so writing to it changes this user's
	 * head image.
	 */
	private byte[] userhead;

	/**
	 * status and userRole are bare int codes that read 0 until set.
	 */
	private int status;

	private int userRole;

	/**
	 * birthday keeps the caller's Date object without copying.
	 */
	private Date birthday;

	private String gender;

	private String province;

	private String city;

	private String calendarType;

	/**
	 * These are Boolean objects, so null can mean not set; unboxing a null into boolean throws
	 * NullPointerException.
	 */
	private Boolean vCardCreated;

	private Boolean joinUserExpeProgram;

	private String referee;

	private String sno;

	private String otherinfo;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public byte[] getUserhead() {
		return userhead;
	}

	public void setUserhead(byte[] userhead) {
		this.userhead = userhead;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	/**
	 * With a lowercase v after get, JavaBeans naming gives the property name vCardCreated,
	 * matching the field; getVCardCreated would give VCardCreated.
	 */
	public Boolean getvCardCreated() {
		return vCardCreated;
	}

	public void setvCardCreated(Boolean vCardCreated) {
		this.vCardCreated = vCardCreated;
	}

	public Boolean getJoinUserExpeProgram() {
		return joinUserExpeProgram;
	}

	public void setJoinUserExpeProgram(Boolean joinUserExpeProgram) {
		this.joinUserExpeProgram = joinUserExpeProgram;
	}

	public String getReferee() {
		return referee;
	}

	public void setReferee(String referee) {
		this.referee = referee;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getOtherinfo() {
		return otherinfo;
	}
}
