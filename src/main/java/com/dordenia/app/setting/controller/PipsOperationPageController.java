/*
 * Handles action commands from the Pips operation settings page. The backup and recover commands
 * delegate to the page's path or file choosers while a wait cursor is shown. startFind opens the
 * list of unsaved files held in the temp unsaved-data directory.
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
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every command's source is cast to JComponent, so this listener only works on Swing
		// components.
		JComponent comp = (JComponent)e.getSource();
		String actionCommand = e.getActionCommand();
		
		if(actionCommand.equals("chooseBackup")){
			// The wait cursor is shown on the clicked component while the page's chooser runs;
			// setting null afterwards makes the component inherit its parent's cursor again.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseBackupPath();
			comp.setCursor(null);
		}else if(actionCommand.equals("chooseRecover")){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseRecoverFile();
			comp.setCursor(null);
		}else if(actionCommand.equals("startBackup")){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseBackupPath();
			
			comp.setCursor(null);
		}else if(actionCommand.equals("startRecover")){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			page.chooseRecoverFile();
			comp.setCursor(null);
		}else if(actionCommand.equals("startFind")){
			// 遍历临时目录中的文件
			FindUnsavedManager mgr = FindUnsavedManager.getInstance();
			// Unlike the other commands, this one does not change the cursor.
			mgr.openFindUnsavedListFrame(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);
		}
		
	}

	public void setModel(PipsOperationPageModel model) {
		this.model = model;
	}

	/**
	 * Must be set before any backup or recover command arrives, since those branches call the page
	 * directly.
	 */
	public void setPage(PipsOperationSettingPage page) {
		this.page = page;
	}

}
