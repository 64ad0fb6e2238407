/*
 * OComboBox filled from an item array that refuses focus, both through setFocusable(false) and
 * through an isFocusable override.
 */
package com.dordenia.tool.html.comp;

import com.dordenia.framework.widget.basic.OComboBox;

public class OComboBoxNoFocus extends OComboBox {
	public OComboBoxNoFocus(Object[] itemArray) {
		super(itemArray);
		this.setFocusable(false);		
	}
	
	public boolean isFocusable() {
		return false;
	}
}
