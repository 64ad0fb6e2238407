/*
 * Pairs a checkbox, labeled by name, with an arbitrary payload object so a caller can tell which
 * data items were ticked; isSelected reads the checkbox state directly.
 */
package com.dordenia.app.explorer.percept.element;

import com.dordenia.framework.widget.basic.OCheckBox;

public class CheckBoxEle {
	private OCheckBox checkBox;
	private Object data;

	public CheckBoxEle(String name, Object userObject) {
		checkBox = new OCheckBox(name);
		this.data = userObject;
	}

	public boolean isSelected() {
		return getCheckBox().isSelected();
	}

	public OCheckBox getCheckBox() {
		return checkBox;
	}

	public Object getData() {
		return data;
	}
}
