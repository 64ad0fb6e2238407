/*
 * Handles the big explorer ball on the desktop. A click on it opens the explorer app and sends it
 * a location action with an empty path. The desktop start notice plays the ball's first animation
 * and wires the explorer's contact listener, cache, transmit listener and sync accessors into the
 * shared services. All of this goes through singleton managers and services; the only state held
 * here is the ball handed in at construction.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.widget.commu.ExplorerCommuListener;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.app.explorer.percept.controller.ContactSyncManager;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncAccessor;
import com.dordenia.app.explorer.transmit.ExplorerTransmitListener;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerShortCutController extends OAppShortCutBasePaneController {
	private PerceptBall percept;
	protected static Logger log = OriLog.getLogger(ExplorerShortCutController.class);

	public ExplorerShortCutController(PerceptBall percept) {
		this.percept = percept;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof PerceptBall) {
			log.info(" PerceptBall is clicked");
			// Events whose id is not 1 are dropped here, after the click has already been logged.
			if (e.getID() != 1) {
				return;
			}
			final PerceptBall source = (PerceptBall) e.getSource();
			// The wait cursor is set now and cleared only at the end of the queued task, so it
			// stays visible while the app launches.
			source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Runnable thread = new Runnable() {
				public void run() {
					String appname = "OriExplorer";
					openExplorerApp(appname, null, "");
					source.setCursor(null);
				}
			};
			// invokeLater queues the task on the Swing event dispatch thread; despite the variable
			// name, no new thread is started.
			SwingUtilities.invokeLater(thread);
		}
	}

	private void openExplorerApp(String appname, Object[] data, String percpath) {
		log.info(" open the ExplorerApp,data=" + data);
		// The location action below is issued only after execApplication returns, with percpath as
		// its single argument.
		OAppManager.getInstance().execApplication(appname, data);
		log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= " + percpath);
		OAppManager.getInstance().execAction(appname, "location", new Object[] { percpath }, true);
		log.info(" Action:location execution ends");
	}

	public void desktopStartNotice() {
		log.info(" Desktop loading complete ,execution firstAnimation");
		percept.firstAnimation();

		log.info(" Init ContactSyncManager");
		ContactSyncManager manager = new ContactSyncManager();
		OISEditorProcessor.addContactsListener(manager);

		log.info(" Initialize Explorercache objects");
		// getInstance is called only so that the cache is created at startup; the returned object
		// is discarded.
		ExplorerCache.getInstance();
		log.info(" Explorercache objects initialize end");

		TransmitService.getInstance().addTransmitListener("explorer", ExplorerTransmitListener.getInstance());
		
		// Each of the two fixed ids gets its own accessor, built with the same id it is registered
		// under.
		CloudDataSyncService.getInstance().registerAccessor("a3447940-3682-1350-c354-47e751050", new ExplorerDataSyncAccessor("a3447940-3682-1350-c354-47e751050"));
		CloudDataSyncService.getInstance().registerAccessor("76c295a8-c1e7-406f-8842-05149d4867af", new ExplorerDataSyncAccessor("76c295a8-c1e7-406f-8842-05149d4867af"));
		ExplorerCommuListener commuListener = new ExplorerCommuListener();
		// One listener object serves as both the accessor and the listener for the module id.
		CommuService.getInstance().registerAccessor(ExplorerCommuListener.MODULE_ID, commuListener);
		CommuService.getInstance().registerListener(ExplorerCommuListener.MODULE_ID, commuListener);
	}
}
