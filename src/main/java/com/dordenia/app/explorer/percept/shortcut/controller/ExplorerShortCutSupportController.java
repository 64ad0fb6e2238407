/*
 * Controls the small explorer shortcut and keeps it in step with the explorer. Clicking it sets
 * the desktop ball's categories, then opens the explorer app at the path carried in the shortcut
 * event. At desktop start the controller registers itself with OISEditorProcessor. After that,
 * explorer state changes are forwarded to the shortcut component on the Swing event thread, and
 * desktop refreshes reset the shortcut.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.event.DesktopListener;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerShortCutSupportController extends OAppShortCutBasePaneController
		implements ODesktopShortcutListener, DesktopListener, ExplorerListener {
	private ExplorerShortcutSupport comp;
	protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);

	public ExplorerShortCutSupportController(ExplorerShortcutSupport comp) {
		this.comp = comp;
	}

	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		log.info(" Explorershortcut(small ball) is clicked");
		final Object obj = e.getShortcutInfo();
		// The path comes from the shortcut info's toString, so a null info fails here before
		// anything is queued.
		log.info(" shortcut percpath = " + obj.toString());

		Runnable runnable = new Runnable() {
			public void run() {
				comp.getPercNodeShortcut().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String percpath = obj.toString();
				String appname = "OriExplorer";
				// The categories are set on the desktop ball before the app is opened and located.
				PerceptBall.getDesktopBall().setCategorys("SEMANTIC_CONCEPT", "LIFE_CONTENT", "INFORMATION_CATEGORY");
				openExplorerApp(appname, null, percpath);
				comp.getPercNodeShortcut().setCursor(null);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	private void openExplorerApp(String appname, Object[] data, String percpath) {
		log.info(" open the ExplorerApp,data=" + data);
		OAppManager.getInstance().execApplication(appname, data);
		log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= " + percpath);
		OAppManager.getInstance().execAction(appname, "location", new Object[] { percpath }, true);
		log.info(" Action:location execution ends");
	}

	public void desktopStartNotice() {
		// Registration happens here, so explorer events reach this controller only after the
		// desktop start notice.
		OISEditorProcessor.addExplorerListener(this);
	}

	@Override
	public void notifyBeforeRefresh() {
		this.comp.resetShortcut();
	}

	@Override
	public void explorerStateChanged(final ExplorerEvent ee) {
		// The component update is queued with invokeLater, so it runs on the Swing event dispatch
		// thread no matter which thread raised the event.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				comp.updateNodeChanged(ee);
			}
		});
	}
}
