/*
 * Runs the feedback action when the wrapped desktop shortcut is clicked, showing a wait cursor
 * around the call.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * @className: FeedbackShortCutController <br>
 * @description: 交互控制器<br>
 */
public class FeedbackShortCutController extends OAppShortCutBasePaneController {
	private ODesktopShortcut shortCut;

	public FeedbackShortCutController(ODesktopShortcut shortCut) {
		this.shortCut = shortCut;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		shortCut.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new FeedBackInterceptor().userFeedback(null);
		// Setting null makes the shortcut use its parent's cursor again.
		shortCut.setCursor(null);
	}

}
