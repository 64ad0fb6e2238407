/*
 * Opens the explorer application at the path carried by a click on a small desktop shortcut.
 * clickODesktopShortcut reads the event's shortcut info and queues a task on the Swing event
 * thread. That task shows a wait cursor on the stored shortcut, sets three category names on the
 * desktop ball, opens "OriExplorer", runs its "location" action with that path and clears the
 * cursor.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * <p>ClassName: ExplorerShortCutSupportController.java</p>
 * 
 * <p>description: 支持ODesktopShortcutListener事件的ExplorerShortCutSupportController </p>
 *
 */
public class ExplorerShortCutSupportController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    private ODesktopShortcut comp;
	protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);

    public ExplorerShortCutSupportController(ODesktopShortcut comp) {
        this.comp = comp;
    }

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		log.info(" Explorershortcut(small ball) is clicked");
		// Final so the queued task can read it; its toString text is both logged and used as the
		// location path.
		final Object obj = e.getShortcutInfo();
		log.info(" shortcut percpath = "+obj.toString());
		Runnable runnable = new Runnable() {
			public void run() {
				// Unlike the large-ball controller, the cursor changes here only once the event
				// thread runs this task, not at click time.
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String percpath = obj.toString();
				String appname = "OriExplorer";
				// The shared desktop ball gets these categories before the application opens.
				PerceptBall.getDesktopBall().setCategorys("SEMANTIC_CONCEPT","LIFE_CONTENT","INFORMATION_CATEGORY");
				openExplorerApp(appname, null, percpath);
				comp.setCursor(null);
			}
		};
		SwingUtilities.invokeLater(runnable);

	}
    /**
     * 打开感知浏览器
     * @param appname String
     * @param data Object[]
     * @param percpath String
     */
    private void openExplorerApp(String appname, Object[] data, String percpath) {
    	log.info(" open the ExplorerApp,data="+data);
        OAppManager.getInstance().execApplication(appname, data);
        log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= "+percpath);
        OAppManager.getInstance().execAction(appname, "location", new Object[] {percpath}, true);
        log.info(" Action:location execution ends");
    }

}
