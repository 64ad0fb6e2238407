/*
 * Plain holder with no checks; setters store values as given, and nothing here keeps a single
 * active entry per id.
 */
package com.dordenia.framework.widget.util;

import javax.swing.JComponent;

/**
 * 视图容器管理(ContainerManager)中的一项：视图类型id、视图、序号，active表示该类型当前活动的视图
 */
public class ContainerData {

	private String id;
	private JComponent editor;
	private boolean active;
	private int index;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JComponent getEditor() {
		return editor;
	}

	public void setEditor(JComponent editor) {
		this.editor = editor;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
