/*
 * Handles clicks on the desktop percept ball and the desktop start-up notice. A click event with
 * ID 1 from a PerceptBall shows a wait cursor. It then queues a task on the Swing event thread
 * that launches the explorer app, runs its "location" action with an empty path, and restores the
 * cursor. desktopStartNotice starts the ball's first animation, registers a contact sync listener,
 * creates the explorer cache and registers two cloud data sync accessors.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.percept.controller.ContactSyncManager;
import com.dordenia.app.explorer.percept.sync.CloudDataSyncAccessor;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerShortCutController extends OAppShortCutBasePaneController {
	//桌面上的感知球
	private PerceptBall percept;
	protected static Logger log = OriLog.getLogger(ExplorerShortCutController.class);
	public ExplorerShortCutController(PerceptBall percept) {
		this.percept = percept;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events from any other source are ignored entirely.
		if (e.getSource() instanceof PerceptBall) {
			log.info(" PerceptBall is clicked");
			switch (e.getID()) { // 只处理ID为1的事件
			case 1:
				break;
			default:
				return;
			}
			PerceptBall source = (PerceptBall) e.getSource();
			// The cursor is set before queueing, so it shows until the queued task clears it.
			source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			//异步的open一个应用
			
			Runnable thread = new Runnable() {
				public void run() {
					String appname="OriExplorer";
					//打开感知应用
					openExplorerApp(appname, null,"");
					source.setCursor(null);
				}
			};
			// invokeLater runs the opening after this handler returns, on the event dispatch
			// thread.
			SwingUtilities.invokeLater(thread);
		}
	}

	/**
	 * Starts the app by name and only then sends it the "location" action with the given path.
	 */
	private void openExplorerApp(String appname, Object[] data,
			String percpath) {
		log.info(" open the ExplorerApp,data="+data);
		OAppManager.getInstance().execApplication(appname, data);
		log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= "+percpath);
		OAppManager.getInstance().execAction(appname, "location",
				new Object[] { percpath }, true); // 跳转到指定的感知项
		log.info(" Action:location execution ends");
	}

	public void desktopStartNotice() {
		log.info(" Desktop loading complete ,execution firstAnimation");
		percept.firstAnimation();
		log.info(" Init ContactSyncManager");
		ContactSyncManager manager = new ContactSyncManager();
		OISEditorProcessor.addContactsListener(manager);
		
		log.info(" Initialize Explorercache objects");
		// Called only for its side effect of creating the cache instance at start-up.
		ExplorerCache.getInstance();
		log.info(" Explorercache objects initialize end");
		
		//注册Accessor
		CloudDataSyncService.getInstance().registerAccessor("a3447940-3682-1350-c354-47e751050", new CloudDataSyncAccessor("a3447940-3682-1350-c354-47e751050"));
		
		// As with the registration above, the accessor is built with the same id string it is
		// registered under.
		CloudDataSyncService.getInstance().registerAccessor("76c295a8-c1e7-406f-8842-05149d4867af", new CloudDataSyncAccessor("76c295a8-c1e7-406f-8842-05149d4867af"));
	}

}
