/*
 * Popup menu with a one-pixel empty border whose look comes from the delegate registered as
 * "ODropdownPopupMenuUI".
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.plaf.ODropdownPopupMenuUI;

import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

public class ODropdownPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = -6497888280847098839L;
	private static final String uiClassID = "ODropdownPopupMenuUI";
	public ODropdownPopupMenu() {
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}
	public void setUI(ODropdownPopupMenuUI ui) {
		super.setUI(ui);
	}
	@Override
	public ODropdownPopupMenuUI getUI() {
		// Casts the installed delegate, so a delegate of another type throws ClassCastException
		// here.
		return (ODropdownPopupMenuUI) ui;
	}
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
}
