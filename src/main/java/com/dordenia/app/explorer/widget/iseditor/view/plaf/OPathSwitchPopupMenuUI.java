/*
 * Delegate for OPathSwitchPopupMenu that casts its component in the constructor. Its paint
 * override draws nothing of its own.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSwitchPopupMenuModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSwitchPopupMenu;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class OPathSwitchPopupMenuUI extends BasicPopupMenuUI {

	private OPathSwitchPopupMenu comp;
	private OPathSwitchPopupMenuModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OPathSwitchPopupMenuUI(c);

	}

	public OPathSwitchPopupMenuUI(JComponent c) {
		comp = (OPathSwitchPopupMenu) c;
	}

	/**
	 * Intentionally empty; the popup's child components are still painted by Swing's normal child
	 * painting.
	 */
	public void paint(Graphics g, JComponent c) {
	}

}
