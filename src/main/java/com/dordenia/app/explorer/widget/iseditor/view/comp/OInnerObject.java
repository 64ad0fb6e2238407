/*
 * Plain mutable holder for a node item's name, level, path and rollover flag, with no logic beyond
 * getters and setters.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

/** 路径选择面板中的一个节点项：显示名、层级、路径，及鼠标是否悬停 */
public class OInnerObject {

	private String name;
	private int level;
	private String path;
	private boolean rollover;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isRollover() {
		return rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}

	/**
	 * Only name and level are set here, so path starts null and rollover false until their setters
	 * run.
	 */
	public OInnerObject(String name, int level) {
		this.name = name;
		this.level = level;
	}
}
