/*
 * Routes the button commands of a view with a create panel and an import panel to layout changes.
 * Each command string picks a private helper that sets the size status of both title bars, the
 * model's panel status and the create panel's edit mode together. stateChanged only redoes layout
 * and painting, so a change event from any source refreshes the view.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.widget.toolimport.comp.InfoTitlePanel;
import com.dordenia.app.explorer.widget.toolimport.comp.MainPanel;
import com.dordenia.app.explorer.widget.toolimport.model.MainPanelModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class MainPanelController implements ActionListener,ChangeListener{

	private static Logger logger = OriLog.getLogger(MainPanelController.class.getName());

	private MainPanel view;
	
	private MainPanelModel model;

	public MainPanelController(MainPanel view, MainPanelModel model) {
		this.view = view;
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Commands not matched below are ignored.
		String cmd = e.getActionCommand();

		if (cmd.equals("sort")) {
			enterEdit();
		} else if (cmd.equals("exit_edit")) {
			view.getPanelCreateTitle().setEdit(false);
		} else if (cmd.equals("size")) {
			// The size button toggles: MAX restores both panels, NORMAL maximises the create
			// panel, and any other status changes nothing.
			if (view.getPanelCreateTitle().getSizeStatus().equals(InfoTitlePanel.SizeStatus.MAX)) {
				resetAllPanel();
			} else if (view.getPanelCreateTitle().getSizeStatus().equals(InfoTitlePanel.SizeStatus.NORMAL)) {
				maxCreatePanel();
			}
		} else if (cmd.equals("max_create")) {
			maxCreatePanel();
		} else if (cmd.equals("max_import")) {
			maxImportPanel();
		} else if (cmd.equals("size_import")) {
			if (view.getPanelImportTitle().getSizeStatus().equals(InfoTitlePanel.SizeStatus.MAX)) {
				resetAllPanel();
			} else if (view.getPanelImportTitle().getSizeStatus()
					.equals(InfoTitlePanel.SizeStatus.NORMAL)) {
				maxImportPanel();
			}
		} else if (cmd.equals("sortReserve")) {
			// These three commands act on the create panel's own ordering without touching the
			// layout state.
			view.getPanelCreate().sortReserve();
		} else if (cmd.equals("moveLeft")) {
			view.getPanelCreate().moveLeft();
		} else if (cmd.equals("moveRight")) {
			view.getPanelCreate().moveRight();
		}
	}

	/**
	 * 恢复所有位置
	 */
	private void resetAllPanel() {

		// 导入面板
		view.getPanelImportTitle().setSizeStatus(InfoTitlePanel.SizeStatus.NORMAL);

		// 新建面板
		view.getPanelCreateTitle().setSizeStatus(InfoTitlePanel.SizeStatus.NORMAL);

		// Only the import panel's model status is reset here.
		model.setStatusPanelImport(MainPanelModel.PanelStatus.NORMAL);

		view.getPanelImport().setShowPercnodeList(false);

		// Saving runs only if the create title was in edit mode, so a reset outside editing writes
		// nothing.
		if (view.getPanelCreateTitle().isEdit()) {
			view.getPanelCreateTitle().setEdit(false);
			view.getPanelCreate().saveAndExitEdit();
		}

	}

	/**
	 * 编辑
	 */
	private void enterEdit() {

		view.getPanelCreateTitle().setEdit(true);

		// Entering edit also maximises the create panel and hides the import panel's percnode
		// list.
		model.setStatusPanelCreate(MainPanelModel.PanelStatus.MAX);

		// 头状态
		view.getPanelCreateTitle().setSizeStatus(InfoTitlePanel.SizeStatus.MAX);
		view.getPanelImportTitle().setSizeStatus(InfoTitlePanel.SizeStatus.NORMAL);

		// 面板状态
		view.getPanelCreate().setEdit(true);

		view.getPanelImport().setShowPercnodeList(false);

	}

	/**
	 * 最大化创建面板
	 */
	private void maxCreatePanel() {

		// 头状态
		view.getPanelCreateTitle().setSizeStatus(InfoTitlePanel.SizeStatus.MAX);
		view.getPanelImportTitle().setSizeStatus(InfoTitlePanel.SizeStatus.NORMAL);

		model.setStatusPanelCreate(MainPanelModel.PanelStatus.MAX);

	}

	/**
	 * 最大化导入面板
	 */
	private void maxImportPanel() {

		view.getPanelCreateTitle().setSizeStatus(InfoTitlePanel.SizeStatus.NORMAL);
		view.getPanelImportTitle().setSizeStatus(InfoTitlePanel.SizeStatus.MAX);
		
		model.setStatusPanelImport(MainPanelModel.PanelStatus.MAX);

		// 退出编辑
		view.getPanelCreateTitle().setEdit(false);
		// Unlike resetAllPanel, this calls saveAndExitEdit whether or not editing was active.
		view.getPanelCreate().saveAndExitEdit();

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// revalidate comes before repaint so the new sizes are laid out before drawing.
		view.revalidate();
		view.repaint();
	}

}
