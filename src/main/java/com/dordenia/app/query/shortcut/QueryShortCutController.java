/*
 * Handles clicks on the query shortcut. With no current cloud user, it opens a login and
 * registration frame with the system locked instead of starting the app. Otherwise, it shows a
 * wait cursor on the shortcut while OAppManager launches the OriQuery application, then clears the
 * cursor.
 */
package com.dordenia.app.query.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.view.OShortcut;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;

import org.apache.log4j.Logger;

public class QueryShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {
	protected static Logger log = OriLog.getLogger(QueryShortCutController.class);
	private OShortcut shortCut;

	public QueryShortCutController(OShortcut shortCut) {
		this.shortCut = shortCut;
	}

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent e) {
		boolean userExist = CloudUserManageService.getInstance().getCurrentUser() != null;
		if (!userExist) {
			LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
			// On this branch the click ends after the frame opens; the app is not launched by this
			// call.
			loginRegisterFrame.setLockSystem(true);
			loginRegisterFrame.open();
		} else {
			// The wait cursor covers only the execApplication call made on this thread; setting it
			// back to null makes the shortcut use its inherited cursor again.
			shortCut.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			OAppManager.getInstance().execApplication("OriQuery", null);
			shortCut.setCursor(null);
		}

	}

}
