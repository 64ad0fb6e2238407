/*
 * Hosts the tool-import panel in an internal frame and controls how the tool shuts down. Closing
 * starts at closeTool(), which sets closeTool and runs doBeforeCloseTool(). If the
 * "istoolimportsaving" property is true, that method shows or raises a warning and stops there.
 * Otherwise it opens a confirm dialog whose OK button sets closeFrame and closes this frame. The
 * dialog's close() override then tears down the tool's shared state, but only when both flags are
 * set.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.widget.toolimport.comp.MainPanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;

public class ToolImportMainFrame extends OBaseFrame {
	private UIAdapterUtil adapter;
	private MainPanel workPane;
	private OBaseFrameExecuter executer;
	private boolean closeTool;
	private boolean closeFrame;
	private OConfirmFrame confirm;

	public ToolImportMainFrame() {
		super();
		adapter = UIAdapterUtil.getInstance();
		this.setClosable(true);
		this.setIconifiable(true);
		this.setMaximizable(false);
		this.setSize(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_WIDTH"), adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_HEIGHT"));

		this.setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
		this.setTitleFont(adapter.getGlobalFont("SMALL_TITLE_FONT"));
		this.setHasIconBgColor(false);
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/toolimport/titleicon.png")));

		closeTool = false;
		closeFrame = false;
		
		workPane = new MainPanel();
		// The panel's controller gets a reference back to this frame.
		workPane.getPanelImport().getController().setMainframe(this);
		getContentPane().add(workPane, BorderLayout.CENTER);
	}


	/**
	 * Resets the result of any earlier dialog, so only a new OK press can allow the teardown.
	 */
	private void doBeforeCloseTool() {
		closeFrame = false;
		Object property = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
		// The property is cast straight to Boolean, so any value stored under this key must be a
		// Boolean.
		if (property != null && (Boolean) property) {
			// An alert that is already visible is brought to the front instead of opening a second
			// one, and closeTool is cleared so nothing is torn down.
			if (ToolImportManager.getInstance().getAlertMainFrame() != null
					&& ToolImportManager.getInstance().getAlertMainFrame().isVisible()) {
				ToolImportManager.getInstance().getAlertMainFrame().active();
				closeTool = false;
				return;
			} else {
				OAlertFrame showToolAlertFrame = ToolImportUtil.showToolAlertFrame(adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_Saving"),
						OConfirmFrame.ConfirmType.WARN);
				ToolImportManager.getInstance().setAlertMainFrame(showToolAlertFrame);
				closeTool = false;
				return;
			}
		}

		String tipMsg = "";
		if (this.workPane.getPanelImport().getFileTablePane().getListFile().isEmpty()) {
			tipMsg = adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_Eixt");
		} else {
			tipMsg = adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_ExitHasFile");
		}
		// The same rule applies to the confirm dialog: a visible one is raised and no new dialog
		// is built.
		if (confirm != null && confirm.isVisible()) {
			confirm.active();
			return;
		}
		confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", tipMsg, OConfirmFrame.ConfirmType.CONFIRM
				, new boolean[] { false, true, true }, false, true) {
			@Override
			public void close() {
				super.close();
				// close() runs however the dialog ends, Cancel included. Teardown happens only
				// after OK set closeFrame while closeTool is still true. Any other close clears
				// closeTool again.
				if (ToolImportMainFrame.this.closeFrame && ToolImportMainFrame.this.closeTool) {
					ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
					if (setFrame!=null && setFrame.isVisible()) {
						setFrame.close();
					}
					ToolImportManager.getInstance().closeToolImportSuspendFrame();
					ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
					DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
					ToolImportManager.getInstance().notifyMessageCenter("exit_toolimport");
					ToolImportManager.getInstance().setMainframe(null);
				} else {
					ToolImportMainFrame.this.closeTool = false;
				}
			}

		};

		confirm.setBottomTipMsg(adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_ReOpen"));
		confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// The "No" button is relabelled OK and acts as the confirming button, while the close
		// button becomes Cancel.
		confirm.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
		confirm.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// closeFrame must be set before confirm.close(), because the overridden close()
				// reads it to decide on teardown.
				closeFrame = true;
				confirm.close();
				ToolImportMainFrame.this.doClose();
			}
		});
		ToolImportUtil.showToolBaseFrame(confirm);
	}

	
	public void doClose() {
		this.close();
	}

	public void closeTool() {
		closeTool = true;
		doBeforeCloseTool();
	}
	
	public void addFiles(List<File> files) {
		this.workPane.getPanelImport().addFiles(files);
	}
	
	public void refreshPercnodeList() {
		this.workPane.getPanelImport().refreshPercnodeList();
	}
}
