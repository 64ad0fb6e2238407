/*
 * Handles the desktop shortcut for the settings application. A click launches the settings frame
 * class through the app manager. The desktop start notice collects unsaved data and then starts
 * detection on its temp directory. The constructor keeps only the shortcut's inner component,
 * which is used for the wait cursor.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.app.setting.util.SettingConstants;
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

public class SettingShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {
	private JComponent comp;

	public SettingShortCutController(SettingShortCut comp) {
		this.comp = comp.getShortcut();
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
		// The work is queued with invokeLater, so the launch runs later on the event dispatch
		// thread. The wait cursor is set and cleared there, around the launch call.
		Runnable runnable = new Runnable() {
			public void run() {
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String appname = SettingConstants.FRAMECLASS_SETTING;
				OAppManager.getInstance().execApplication(appname, null);
				comp.setCursor(null);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	@Override
	public void desktopStartNotice() {
		FindUnsavedUtils.getUnsavedISData();
		FindUnsavedManager.getInstance().detectProcess(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);
	}

}
