/*
 * Opens the explorer application when the large percept ball is clicked. Once the desktop reports
 * that it has loaded, it also starts the ball's first animation and the explorer cache.
 * actionPerformed filters the event, shows a wait cursor on the ball and defers the open to the
 * Swing event queue. There, openExplorerApp starts "OriExplorer" and then runs its "location"
 * action with an empty path. The ball passed to the constructor is used only by
 * desktopStartNotice; the click handler works on the event's source instead.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>
 * ClassName: ExplorerShortCutController.java
 * </p>
 *
 * <p>
 * description: ExplorerShortCut的的controller（ActionListener）
 * </p>
 *
 */
public class ExplorerShortCutController extends OAppShortCutBasePaneController {

	/** 大球 */
    private PerceptBall percept;
    /** log4j */
    protected static Logger log = OriLog.getLogger(ExplorerShortCutController.class);
    /**
     * Constructor of ExplorerShortCutController.
     * @param percept 大球
     */
    public ExplorerShortCutController(PerceptBall percept) {
        // Stored only for desktopStartNotice, which calls firstAnimation on it.
        this.percept = percept;
    }

    /**
     * 动作执行
     * @param e ActionEvent对象
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    	// Events from any other source are dropped before logging, so only ball events reach the
    	// log line below.
    	if(!(e.getSource()instanceof PerceptBall)){return;}
    	log.info(" PerceptBall is clicked");
        // 防止双击影响到巨球
        if (e.getID() != 1) {
            // Returning here leaves the cursor untouched, because the wait cursor is set only
            // after this check.
            return;
        }
        final PerceptBall source = (PerceptBall)e.getSource();
        source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The wait cursor is set on the calling thread before queuing, and run clears it with null
        // only after the application and its location action return.
        Runnable thread = new Runnable() {

            public void run() {
                String appname = "OriExplorer";
                openExplorerApp(appname, null, "");
                source.setCursor(null);
            }
        };
        SwingUtilities.invokeLater(thread);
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
        // Sent to the same appname that execApplication has just started, and only after that call
        // returns.
        OAppManager.getInstance().execAction(appname, "location", new Object[] {percpath}, true);
        log.info(" Action:location execution ends");
    }
	public void desktopStartNotice() {
		log.info(" Desktop loading complete ,execution firstAnimation");
        this.percept.firstAnimation();
        log.info(" Initialize Explorercache objects");
        // Called only to create the shared cache instance; the returned object is discarded.
        ExplorerCache.getInstance();
        log.info(" Explorercache objects initialize end");
	}
}
