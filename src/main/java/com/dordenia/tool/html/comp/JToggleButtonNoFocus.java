/*
 * Despite its name, a plain JButton that never takes focus. updateUI always installs
 * OMetalButtonUI, so a look-and-feel change keeps that UI instead of the default button UI.
 */
package com.dordenia.tool.html.comp;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class JToggleButtonNoFocus extends JButton {
	public JToggleButtonNoFocus() {
		super();
		setRequestFocusEnabled(false);	
	}

	public JToggleButtonNoFocus(Action a) {
		super(a);
		setRequestFocusEnabled(false);
	}

	public JToggleButtonNoFocus(Icon icon) {
		super(icon);
		setRequestFocusEnabled(false);
	}

	public JToggleButtonNoFocus(String text) {
		super(text);
		setRequestFocusEnabled(false);
	}

	public JToggleButtonNoFocus(String text, Icon icon) {
		super(text,icon);
		setRequestFocusEnabled(false);
	}

	public boolean isFocusable() {
	      return false;
	  }

	public void updateUI() {
		setUI(OMetalButtonUI.createUI(this));
	}
		
}
