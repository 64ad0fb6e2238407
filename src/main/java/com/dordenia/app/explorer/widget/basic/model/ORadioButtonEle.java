/*
 * Pairs a radio button with a data object, so a caller can read whether that button is selected
 * together with the value tied to it.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.widget.basic.ORadioButton;

public class ORadioButtonEle {

	private ORadioButton radioButton;
	private Object data;

	public ORadioButtonEle(ORadioButton radioButton,Object data) {
		this.radioButton = radioButton;
		this.data = data;
	}

	public boolean isSelected() {
		
		return getRadioButton().isSelected();
	}

	public ORadioButton getRadioButton() {
		return radioButton;
	}

	public Object getData() {
		return data;
	}
}
