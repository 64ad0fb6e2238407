/*
 * Holds one user record as mutable fields with getters and setters and no logic; every setter
 * stores its argument unchanged, with no check for null, range or format. Reference fields start
 * as null and the two int fields start at 0, so an unset record reads that way.
 */
package com.dordenia.framework.pips.user;

import java.util.Date;

/**
 * <p>
 * Description: [本地PIPS用户]
 * </p>
 */
public class PipsUser {

	private String userId;

	private String userName;

	/**
	 * Kept exactly as set; this class does no hashing or masking of the value.
	 */
	private String userPassword;

	private String fullName;

	/**
	 * Plain int with no range check; a record whose status was never set reads 0.
	 */
	private int acountStatus;

	/**
	 * Plain int with no range check; a record whose role was never set reads 0.
	 */
	private int userRole;

	/**
	 * Date is mutable and is stored by reference, so later changes to the caller's Date show up
	 * here.
	 */
	private Date regDate;

	private String globalUID;

	private String mailAdd;

	private String mobileNo;

	private String lastLoginDeviceId;

	private String activetp;

	private String province;

	private String city;

	/**
	 * Raw bytes held by reference: changing the array the caller passed in also changes this
	 * record.
	 */
	private byte[] userhead;

	/**
	 * A Boolean wrapper rather than boolean, so an unset record returns null instead of false;
	 * callers that unbox it must handle null.
	 */
	private Boolean joinUserExpeProgram;

	private Boolean vCardCreated;

	/**
	 * Mutable Date stored by reference, like regDate.
	 */
	private Date birthday;

	private String calendarType;

	private String gender;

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

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getAcountStatus() {
		return acountStatus;
	}

	public void setAcountStatus(int acountStatus) {
		this.acountStatus = acountStatus;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public String getGlobalUID() {
		return globalUID;
	}

	public void setGlobalUID(String globalUID) {
		this.globalUID = globalUID;
	}

	public String getMailAdd() {
		return mailAdd;
	}

	public void setMailAdd(String mailAdd) {
		this.mailAdd = mailAdd;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getLastLoginDeviceId() {
		return lastLoginDeviceId;
	}

	public void setLastLoginDeviceId(String lastLoginDeviceId) {
		this.lastLoginDeviceId = lastLoginDeviceId;
	}

	public String getActivetp() {
		return activetp;
	}

	public void setActivetp(String activetp) {
		this.activetp = activetp;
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

	public byte[] getUserhead() {
		return userhead;
	}

	public void setUserhead(byte[] userhead) {
		this.userhead = userhead;
	}

	public Boolean getJoinUserExpeProgram() {
		return joinUserExpeProgram;
	}

	public void setJoinUserExpeProgram(Boolean joinUserExpeProgram) {
		this.joinUserExpeProgram = joinUserExpeProgram;
	}

	/**
	 * The accessor names keep the field's lower-case v directly after get and set.
	 */
	public Boolean getvCardCreated() {
		return vCardCreated;
	}

	public void setvCardCreated(Boolean vCardCreated) {
		this.vCardCreated = vCardCreated;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
