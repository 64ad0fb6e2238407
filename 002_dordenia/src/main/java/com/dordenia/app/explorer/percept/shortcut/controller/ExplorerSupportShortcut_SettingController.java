/*
 * Handles clicks on the explorer settings shortcut by asking the OriSetting application to select
 * the node shortcut setting page in its left menu. The click handler queues a task on the Swing
 * event thread. That task shows a wait cursor on the shortcut component, sends the
 * selectLeftMenuItem action with a map holding the item id, and then clears the cursor.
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

public class ExplorerSupportShortcut_SettingController extends OAppShortCutBasePaneController implements ODesktopShortcutListener{

	private JComponent comp;

	protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);

	public ExplorerSupportShortcut_SettingController(ExplorerSupportShortcut_Setting shortcut) {
		// Only the inner shortcut component is kept, and it is the component whose cursor changes
		// while a click is handled.
		this.comp = shortcut.getShortcut();
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		log.info(" Explorershortcut(small ball) is clicked");
		
		Runnable runnable = new Runnable() {
			public void run() {
				comp.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				HashMap<String,Object> msg = new HashMap<String,Object> ();
				// The action gets a single map argument whose itemid key names the page to select.
				msg.put("itemid", "OriExplorer.NodeShortcutSettingPage");
				OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg},true);
				
				comp.setCursor(null);
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

}
