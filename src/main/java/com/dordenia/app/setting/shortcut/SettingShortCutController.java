/*
 * Reacts to the settings desktop shortcut. A click launches the OriSetting app on the event
 * thread. The desktop start notice runs unsaved data detection and then starts the cloud space
 * message handler.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.app.setting.msgcenter.CloudSpaceSysMsgHandler;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedManager;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.utils.DordeniaDataUtils;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SettingShortCutController extends OAppShortCutBasePaneController
		implements ODesktopShortcutListener {

	private JComponent comp;

	public SettingShortCutController(SettingShortCut comp1) {
		super();
		// Keeps the shortcut component rather than the pane, because the wait cursor is shown on
		// the shortcut.
		this.comp = comp1.getShortcut();
	}

	public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
		// 在invokeLater中启动设置应用
		Runnable runnable = new Runnable() {
			public void run() {
				// The wait cursor stays while execApplication runs on the event thread; setting
				// null afterwards restores the inherited cursor.
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String appname = "OriSetting";
				OAppManager.getInstance().execApplication(appname, null);
				comp.setCursor(null);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * 桌面调用的方法
	 */
	 @Override
	public void desktopStartNotice() {
	 	FindUnsavedUtils.getUnsavedISData();
		// Collects unsaved data first, then scans the unsaved temp directory.
		FindUnsavedManager.getInstance().detectProcess(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);

     	// Each call creates a new handler instance and registers it with the cloud message
     	// manager.
     	new CloudSpaceSysMsgHandler().init();
	}

}
