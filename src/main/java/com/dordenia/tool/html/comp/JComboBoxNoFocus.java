/*
 * Combo box that never becomes focusable: isFocusable always returns false, and focus requests on
 * click are turned off.
 */
package com.dordenia.tool.html.comp;

import java.util.Vector;

import javax.swing.JComboBox;

public class JComboBoxNoFocus extends JComboBox {
	public JComboBoxNoFocus(Vector vc) {
		super(vc);
		this.setRequestFocusEnabled(false);
	}
	public JComboBoxNoFocus() {
		super();
		this.setRequestFocusEnabled(false);
	}
	
	public boolean isFocusable() {
	      return false;
	  }
}
