/*
 * Transparent base panel for detail views. It reads the shared spacing and toolbar height at
 * construction, requires subclasses to implement loadData, and its action handler does nothing by
 * default.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public abstract class BaseDetailPane extends JPanel implements ActionListener {

	protected UIAdapterUtil adapterUtil;

	protected int space;

	protected int toolbarHeight;

	public BaseDetailPane() {
		super();
		this.setOpaque(false);
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	}

	public abstract void loadData(Object data);

	public void actionPerformed(ActionEvent e) {

	}
}
