/*
 * Taskbar button for switching input methods, wired to its own model and controller. The
 * controller listens to model changes and holds a reference back to this button. A popup menu gets
 * one item per entry of the model's list, each reporting to the controller. The first of the
 * model's current icons becomes the button icon, and a started timer also notifies the controller.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.desktop.taskbar.widget.controller.OInputMethodSwitcherController;
import com.dordenia.framework.desktop.taskbar.widget.model.OInputMethodSwitcherBean;
import com.dordenia.framework.desktop.taskbar.widget.model.OInputMethodSwitcherModel;
import com.dordenia.framework.desktop.widget.view.OTimer;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.util.ArrayList;

public class OInputMethodSwitcher extends OTaskbarButton {

	private OInputMethodSwitcherModel model;

	private OInputMethodSwitcherController controller;

	private OPopupMenu popupMenuInputMethod;

	public OInputMethodSwitcher() {

		super();
		init();
	}

	private void init() {

		model = new OInputMethodSwitcherModel();
		controller = new OInputMethodSwitcherController(model);

		model.addChangeListener(controller);
		controller.setSwitcher(this);

		popupMenuInputMethod = new OPopupMenu();
		// 通过model的list进行创建
		ArrayList<OInputMethodSwitcherBean> menuData = model.getListPopupMenu();
		for (OInputMethodSwitcherBean bean : menuData) {
			OMenuItem menuItem = new OMenuItem(bean.getIlName());
			// The item's name is set to the input method code, so the controller can tell which
			// method was chosen from the item itself.
			menuItem.setName(bean.getIlCode());
			popupMenuInputMethod.add(menuItem);
			menuItem.addActionListener(controller);
		}

		// The model returns an array of icons for the current method; only its first element is
		// shown at start.
		setIcon(model.getCurIcon()[0]);
		addMouseListener(controller);

		// The timer is started here and not kept in a field, so it cannot be stopped through this
		// class.
		OTimer timer = new OTimer();
		timer.addTimerChangerListener(controller);
		timer.start();
	}

	public OPopupMenu getPopupMenuInputMethod() {
		return popupMenuInputMethod;
	}
}
