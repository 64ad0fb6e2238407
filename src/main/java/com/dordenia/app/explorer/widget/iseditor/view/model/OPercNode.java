/*
 * Plain mutable holder for one path level: its name, full name, parent's full name, level and
 * child names, with only getters and setters.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import java.util.ArrayList;

/** 路径切换按钮中的一级路径：名称、全名、上级全名、层级及下级名称 */
public class OPercNode {

	private String name;
	private String fullName;
	private String parentName;
	private int level;
	/**
	 * Starts as an empty list, so getChildren returns a list until setChildren replaces it.
	 */
	private ArrayList<String> children = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this node's children.
	 */
	public ArrayList<String> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<String> children) {
		this.children = children;
	}
}
