/*
 * Bean for the profile attached to a time period: contact, birthday, location and role fields,
 * plus nested live, school and work parts. Every getter hands back its own field directly, so the
 * userhead array and the birthday Date are shared with the caller, and editing them changes this
 * profile.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.Date;

/** 时段所附的用户资料（additionalinfo），含生活、学校、工作 */
public class UserProfile {

	private String pipstpl;
	private String email;
	/**
	 * userhead holds raw bytes; this class does not read, copy or check them.
	 */
	private byte[] userhead;
	private Date birthday;
	private String gender;
	private String country;
	private String province;
	private String city;
	private String role;
	/**
	 * The nested parts start null, so callers must check before reading through them; for example,
	 * getSchool().getName() throws NullPointerException on a profile whose school was never set.
	 */
	private ProfileLive live;
	private ProfileSchool school;
	private ProfileWork work;

	public String getPipstpl() {
		return pipstpl;
	}

	public void setPipstpl(String pipstpl) {
		this.pipstpl = pipstpl;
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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public ProfileLive getLive() {
		return live;
	}

	public void setLive(ProfileLive live) {
		this.live = live;
	}

	public ProfileSchool getSchool() {
		return school;
	}

	public void setSchool(ProfileSchool school) {
		this.school = school;
	}

	public ProfileWork getWork() {
		return work;
	}

	public void setWork(ProfileWork work) {
		this.work = work;
	}
}
