/*
 * Drives the taskbar input-method switcher through the model's input method. A left click opens
 * the switcher's popup menu above the component. Choosing a menu item stores that item's name as
 * the current code and activates it. A property change reads the thread's current input language
 * back into the model's icon, and a change event shows the first icon and repaints. setSwitcher
 * must be called before any click or change event arrives.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.widget.model.OInputMethodSwitcherModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OInputMethodSwitcher;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;

public class OInputMethodSwitcherController extends DordeniaBasePanelController {
	private OInputMethodSwitcher switcher;
	private OInputMethodSwitcherModel model;

	public OInputMethodSwitcherController(OInputMethodSwitcherModel model) {
		this.model = model;
	}

	public void setModel(OInputMethodSwitcherModel model) {
		this.model = model;
	}

	public void setSwitcher(OInputMethodSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Events with the meta flag set, which Swing sets for the right button, do nothing.
		if (e.isMetaDown()) {
			return;
		}
		int count = model.getListPopupMenu().size();
		int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		// A negative y places the menu above the switcher, one row taller than the entries minus
		// the spacing: with COMP_HEIGHT 30, three entries and SPACING 5 the offset is -(30*4-5) =
		// -115.
		switcher.getPopupMenuInputMethod().show(switcher, 0, -(compH * (count + 1) - space));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JMenuItem item = (JMenuItem) e.getSource();
		// The menu item's name carries the language code.
		String ilCode = item.getName();
		model.setCurilCode(ilCode);
		model.getInputMethod().activeInputLanguage(ilCode);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String ilName = model.getInputMethod().getCurrentThreadInputLanguage();
		model.setCurIconByName(ilName);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Only the first entry of the current icon array is shown.
		switcher.setIcon(model.getCurIcon()[0]);
		switcher.repaint();
	}
}
