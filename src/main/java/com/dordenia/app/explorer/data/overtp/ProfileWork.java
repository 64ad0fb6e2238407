/*
 * Plain bean with three String properties, all null until set; the setters accept any value, null
 * or empty included, without checks.
 */
package com.dordenia.app.explorer.data.overtp;

/** 用户资料中的工作：单位、部门、职位 */
public class ProfileWork {

	private String name;
	private String department;
	private String position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
