/*
 * Dispatches button actions from the pips operation settings page by action command. Four commands
 * call the page's path or file chooser with a wait cursor on the pressed component, and one opens
 * the unsaved-data list frame. setPage must be called before any chooser command arrives.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.PipsOperationPageModel;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedManager;
import com.dordenia.app.setting.view.page.PipsOperationSettingPage;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class PipsOperationPageController implements ActionListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private PipsOperationSettingPage page;
	private PipsOperationPageModel model;

	public void actionPerformed(ActionEvent e) {
		// The source is cast to JComponent so its cursor can be changed; any other source type
		// throws ClassCastException.
		JComponent comp = (JComponent) e.getSource();
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("chooseBackup")) {
			// The cursor is reset to null after the chooser returns; if the chooser throws, the
			// reset is skipped.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseBackupPath();
			comp.setCursor(null);
		} else if (actionCommand.equals("chooseRecover")) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseRecoverFile();
			comp.setCursor(null);
		} else if (actionCommand.equals("startBackup")) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseBackupPath();
			comp.setCursor(null);
		} else if (actionCommand.equals("startRecover")) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseRecoverFile();
			comp.setCursor(null);
		} else if (actionCommand.equals("startFind")) {
			FindUnsavedManager mgr = FindUnsavedManager.getInstance();
			mgr.openFindUnsavedListFrame(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);
		}
	}

	public void setModel(PipsOperationPageModel model) {
		this.model = model;
	}

	public void setPage(PipsOperationSettingPage page) {
		this.page = page;
	}
}
