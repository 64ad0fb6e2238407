/*
 * Handles clicks on a small explorer shortcut by opening OriExplorer at the percept path carried
 * in the event, and resets the shortcut before a desktop refresh. clickODesktopShortcut reads the
 * event's shortcut info, then queues a task on the Swing event thread. That task shows a wait
 * cursor, sets three categories on the desktop ball, launches the app, runs its location action
 * with that path, and clears the cursor. desktopStartNotice does nothing here, while
 * notifyBeforeRefresh hands off to the support component.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.event.DesktopListener;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerShortCutSupportController extends OAppShortCutBasePaneController implements ODesktopShortcutListener,DesktopListener {

	private ExplorerShortcutSupport comp;

	protected static Logger log = OriLog
			.getLogger(ExplorerShortCutSupportController.class);

	public ExplorerShortCutSupportController(ExplorerShortcutSupport comp) {
		this.comp = comp;
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		log.info(" Explorershortcut(small ball) is clicked");
		
		Object obj = e.getShortcutInfo();
		// The shortcut info must not be null, because toString is called on it here on the calling
		// thread and again inside the queued task.
		log.info(" shortcut percpath = "+obj.toString());
		Runnable runnable = new Runnable() {
			public void run() {
				comp.getPercNodeShortcut().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String percpath = obj.toString();
				String appname = "OriExplorer";
				
				// The desktop ball's categories are set in the same queued task, before the app is
				// opened and the location action runs.
				PerceptBall.getDesktopBall().setCategorys("SEMANTIC_CONCEPT",
						"LIFE_CONTENT",
						"INFORMATION_CATEGORY");
				
				openExplorerApp(appname, null, percpath);
				comp.getPercNodeShortcut().setCursor(null);
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	private void openExplorerApp(String appname, Object[] data, String percpath) {
		log.info(" open the ExplorerApp,data=" + data);
		OAppManager.getInstance().execApplication(appname, data);
		log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= "
				+ percpath);
		OAppManager.getInstance().execAction(appname, "location",
				new Object[] { percpath }, true);

		log.info(" Action:location execution ends");
	}
	
	@Override
	public void desktopStartNotice() {
		
	}
	
	@Override
	public void notifyBeforeRefresh() {
		this.comp.resetShortcut();
	}

}
