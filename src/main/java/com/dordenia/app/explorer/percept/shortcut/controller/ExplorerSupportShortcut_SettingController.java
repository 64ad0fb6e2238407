/*
 * Opens the settings app at the explorer's node shortcut page when this shortcut is clicked. It
 * does so by running the selectLeftMenuItem action with a one-entry map that names that item; the
 * event's contents are not used.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.percept.shortcut.ExplorerSupportShortcut_Setting;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerSupportShortcut_SettingController extends OAppShortCutBasePaneController
		implements ODesktopShortcutListener {
	private JComponent comp;
	protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);

	public ExplorerSupportShortcut_SettingController(ExplorerSupportShortcut_Setting shortcut) {
		// Only the inner component from getShortcut is kept, and the wait cursor is shown on it
		// while the action runs.
		this.comp = shortcut.getShortcut();
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		log.info(" Explorershortcut(small ball) is clicked");

		Runnable runnable = new Runnable() {
			public void run() {
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				HashMap<String, Object> msg = new HashMap<String, Object>();
				// The map holds a single itemid entry and is passed as the action's only argument.
				msg.put("itemid", "OriExplorer.NodeShortcutSettingPage");
				OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
				comp.setCursor(null);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

}
