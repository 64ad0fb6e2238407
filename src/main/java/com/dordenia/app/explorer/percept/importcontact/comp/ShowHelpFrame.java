/*
 * Help window sized from two base sizes looked up by key, whose work pane is the scroll pane of a
 * ViewHelpPane that loads the help page when constructed; it cannot be iconified.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ShowHelpFrame extends ONormalFrame {
	private ViewHelpPane viewHelpPane;

	public ShowHelpFrame(String title, String frameClass) {
		super(title, frameClass, false, new boolean[]{false, false, false});

		init();
	}

	private void init() {
		setSize(UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_SHOWHELP_WIDTH"),
				UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_SHOWHELP_HEIGHT"));
		viewHelpPane = new ViewHelpPane();
		setWorkPane(viewHelpPane.getScrollPane());
		setIconifiable(false);
	}

}
