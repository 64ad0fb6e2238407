/*
 * Holds a structure template: a sequence number, id, name, condition string and description, plus
 * the lists of node ids it enables and disables. All scalar values are strings.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import java.util.List;

/** 信息库结构模板：启用与停用的节点 */
public class PipStrucTemplates {

	/**
	 * The sequence number is kept as a String, not a number.
	 */
	private String sno;
	private String id;
	private String name;
	private String condition;
	private String desc;
	/**
	 * Both node lists start empty and are returned by reference, so callers can fill them through
	 * the getters. The setters replace them outright, null included.
	 */
	private List<String> enableNodeList = new ArrayList<String>();
	private List<String> disableNodeList = new ArrayList<String>();

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<String> getEnableNodeList() {
		return enableNodeList;
	}

	public void setEnableNodeList(List<String> enableNodeList) {
		this.enableNodeList = enableNodeList;
	}

	public List<String> getDisableNodeList() {
		return disableNodeList;
	}

	public void setDisableNodeList(List<String> disableNodeList) {
		this.disableNodeList = disableNodeList;
	}
}
