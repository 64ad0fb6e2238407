/*
 * Opens a spreadsheet in an OOfficeExplorer editor and shows either the editor or a tip pane
 * chosen by the load result code. openTool checks the path and editor, then on the event thread
 * clears the pane and runs task, which maps each DsoDocObjHelper code to a view. Depending on the
 * pane, its buttons continue loading, retry, open the settings page, or open a download website
 * through the app manager. closeTool drops the editor, so a later openTool only shows the
 * init-failure message.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class OExcelToolPane extends OBaseToolPane {

	private OOfficeExplorer editor;
	/**
	 * Code from the last loadDocument, reused by the tip panes to pick their message text.
	 */
	private int loadResult;

	/**
	 * The editor is created up front and the waiting view is shown until openTool replaces it.
	 */
	public OExcelToolPane() {
		editor = new OOfficeExplorer();
		this.setLayout(new BorderLayout());
		showWaitingPane();
	}

	@Override
	public void openTool(final String path) {
		// An empty path is only logged, leaving the waiting view in place.
		if (path == null || path.equals("")) {
			logger.error(adapter.getLocalString("FilePath_NULL"));
			return;
		}
		if (editor == null) {
			logger.error(adapter.getLocalString("Tool_Init_Fail"));
			showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
			return;
		}
		this.filePath = path;
		// Runs after the current event, clearing the waiting view before loading.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				OExcelToolPane.this.removeAll();
				OExcelToolPane.this.task();
			}
		});
	}

	/**
	 * Any code not matched below falls to the last branch, which both shows and logs the helper's
	 * message.
	 */
	private void task() {
		loadResult = editor.loadDocument(filePath);
		if (loadResult == DsoDocObjHelper.SUCCESS) {
			showToolPane(editor);
		} else if (loadResult == DsoDocObjHelper.FAILURE_FIRST_NOTIFIED) {
			showFirstNotifiedPane();
		} else if (loadResult == DsoDocObjHelper.FAILURE_CHANGE_SET) {
			showChangeSetPane();
		} else if (loadResult == DsoDocObjHelper.FAILURE_SERVERBUSY) {
			showErrorMsgPane();
		} else if (loadResult == DsoDocObjHelper.FAILURE_NO_INSTALL_ALL) {
			showNoInstallAll();
		} else {
			showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
			logger.error("OfficeExcelEditor Load Failed:"
					+ DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
		}
	}

	/**
	 * 提示加载问题，用户点击继续后，正常打开文档。
	 */
	public void showErrorMsgPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
				adapter.getLocalString("Office_Btn_Continue"));
		// Continue bypasses loadDocument and calls load directly, then shows the editor and clears
		// the tool manager's flag if it is set.
		pane.getbYes().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				editor.load(filePath);
				OExcelToolPane.this.removeAll();
				OExcelToolPane.this.showToolPane(editor);
				// wps相关设置
				if (ToolManager.getToolManager().isExcelFlag()) {
					ToolManager.getToolManager().setExcelFlag(false);
				}
			}
		});
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * 首次使用，进行下提醒。
	 */
	public void showFirstNotifiedPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
				adapter.getGlobalString("Global_Topic_Setting"),
				adapter.getGlobalString("Global_Button_Know"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});
		// Retries the whole load, so the new result may lead to another tip pane.
		pane.getbNo().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OExcelToolPane.this.removeAll();
				task();
			}
		});
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * 提示用户到设置中修改。
	 */
	public void showChangeSetPane() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
				adapter.getGlobalString("Global_Topic_Setting"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openSettingApp();
			}
		});
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	public void showNoInstallAll() {
		OfficeTipPane pane = new OfficeTipPane(
				new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
				DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
				adapter.getGlobalString("ToolManager_Download_WPS"));
		pane.getbYes().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openBrowserApp();
			}
		});
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Asks the settings app to select this tool's page in its left menu.
	 */
	private void openSettingApp() {
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("itemid", "OriOffice.ToolSettingPage");
		OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
				new Object[] { msg }, true);
	}

	/**
	 * Starts the browser app, then asks it to visit the site address taken from the global
	 * strings.
	 */
	private void openBrowserApp() {
		OAppManager.getInstance().execApplication("OriWebBrowser", new Object[] { false });
		String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
		OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[] { webSite },
				true);
	}

	@Override
	public void closeTool() {
		// The editor is left null, so a later openTool shows the init-failure pane.
		editor.close();
		editor = null;
	}

}
