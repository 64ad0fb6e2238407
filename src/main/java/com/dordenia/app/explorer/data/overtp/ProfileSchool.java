/*
 * Plain bean with three String properties, all null until set; the setters accept any value, null
 * or empty included, without checks.
 */
package com.dordenia.app.explorer.data.overtp;

/** 用户资料中的学校：校名、专业、学历 */
public class ProfileSchool {

	private String name;
	private String profession;
	private String degree;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}
}
