/*
 * Handles clicks on the main percept ball by launching the OriExplorer application and then
 * running its location action, and does setup once the desktop has started. actionPerformed reacts
 * only to events whose source is a PerceptBall and whose ID is 1. It shows a wait cursor, then
 * queues the launch on the Swing event thread. desktopStartNotice plays the ball's first
 * animation, registers a new ContactSyncManager as a contacts listener, and creates the
 * ExplorerCache instance.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.percept.controller.ContactSyncManager;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerShortCutController extends OAppShortCutBasePaneController {

	private PerceptBall percept;
	
	protected static Logger log =OriLog.getLogger(ExplorerShortCutController.class);
	
	public ExplorerShortCutController(PerceptBall percept){
		this.percept = percept;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() instanceof PerceptBall){
			log.info(" PerceptBall is clicked");
			switch(e.getID()){
			case 1:{
				final PerceptBall source = (PerceptBall)e.getSource();
				// The wait cursor is set before the task is queued, so it shows until the queued
				// task clears it; setting null makes the ball inherit its parent's cursor again.
				source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Runnable thread = new Runnable() {
					
					@Override
					public void run() {
						String appname = "OriExplorer";
						// No data and an empty path are passed, so the location action gets a
						// one-element array holding an empty string.
						openExplorerApp(appname,null,"");
						source.setCursor(null);
					}
				};
				
				SwingUtilities.invokeLater(thread);
				break;
			}
			}
		}
		
		
	}
	private void openExplorerApp(String appname, Object[] data,String percpath) {
		log.info(" open the ExplorerApp,data="+data);
		// The application is started before the location action is sent, so execAction is directed
		// at an app that execApplication has already run.
		OAppManager.getInstance().execApplication(appname, data);
		log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= "+percpath);
		OAppManager.getInstance().execAction(appname, "location", new Object[]{percpath}, true);
		log.info(" Action:location execution ends");
	}
	
	public void desktopStartNotice(){
		log.info(" Desktop loading complete ,execution firstAnimation");
		this.percept.firstAnimation();
		log.info(" Init ContactSyncManager");
     	ContactSyncManager manager = new ContactSyncManager();
	     	//注册监听器 　新建联系人监听器
        OISEditorProcessor.addContactsListener(manager);
        
        log.info(" Initialize Explorercache objects");
        // The returned instance is not kept; the call is made only so the cache is created during
        // desktop start.
        ExplorerCache.getInstance();
        log.info(" Explorercache objects initialize end");
	}
}
