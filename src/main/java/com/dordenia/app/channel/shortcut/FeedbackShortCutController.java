/*
 * Opens the feedback window when the feedback shortcut is clicked, and shows a wait cursor on that
 * shortcut while the call runs.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.feedback.FeedbackController;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class FeedbackShortCutController extends OAppShortCutBasePaneController{

	private ODesktopShortcut shortCut;
	
	public FeedbackShortCutController(ODesktopShortcut shortCut){
		this.shortCut = shortCut;
	}
	
	public void mouseClicked(MouseEvent e){
		// wait cursor while the feedback window is created
		shortCut.setCursor(Cursor.getPredefinedCursor(3));
		ChannelCache.getClassSingle(FeedbackController.class).createFeedback();
		// A null cursor makes the component use its parent's cursor again; this line runs once
		// createFeedback returns.
		shortCut.setCursor(null);
	}

}
